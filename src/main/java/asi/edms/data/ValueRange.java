package asi.edms.data;

/**
 * This class holds a string value range for a given report header 
 * column.
 */

public class ValueRange extends ReportData
{
    
    private String startValue="";
    private String endValue="";
    private int rangeSize=0;
    
    
    public ValueRange()
    {
    }
	/**
	 * sets the start value if the given value is set
	 */
	public void setStartValue(String value) {
	    // Values that isValueSet rejects leave the current start value, which defaults to "",
	    // unchanged.
	    if(isValueSet(value))
			this.startValue = value;
	}

	public String getStartValue() {
		return startValue;
	}
	/**
	 * sets the end value if the given value is set
	 */
	public void setEndValue(String value) {
	    // Same rule as the start value: a rejected value keeps the old end value.
	    if(isValueSet(value))
	    	this.endValue = value;		
	}

	public String getEndValue() {
		return endValue;
	}
    
    /**
     * method to set the rangeSize value
     */
	public void setRangeSize(int value)
	{
		this.rangeSize = value;
	}
	
	/**
	 * method to get the rangeSize value
	 */
	public int getRangeSize()
	{
		return this.rangeSize;
	}
	
}
