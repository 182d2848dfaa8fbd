package asi.edms.data;

/**
 * This class holds one row of the document report: the resource's type, 
 * name and id, with the operation fields of ReportData.
 */

public class ValueRange extends ReportData
{
    
    private String resourceType="";
    private String resourceName="";
    private int resourceId=0;
    
    
    public ValueRange()
    {
    }
	/**
	 * sets the resource type if the given value is set
	 */
	public void setResourceType(String value) {
	    // Values that isValueSet rejects leave the current resource type, which defaults to "",
	    // unchanged.
	    if(isValueSet(value))
			this.resourceType = value;
	}

	public String getResourceType() {
		return resourceType;
	}
	/**
	 * sets the resource name if the given value is set
	 */
	public void setResourceName(String value) {
	    // Same rule as the resource type: a rejected value keeps the old resource name.
	    if(isValueSet(value))
	    	this.resourceName = value;		
	}

	public String getResourceName() {
		return resourceName;
	}
    
    /**
     * method to set the resource id
     */
	public void setResourceId(int value)
	{
		this.resourceId = value;
	}
	
	/**
	 * method to get the resource id
	 */
	public int getResourceId()
	{
		return this.resourceId;
	}
	
}
