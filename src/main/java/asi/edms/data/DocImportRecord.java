package asi.edms.data;

import java.sql.Timestamp;

/**
 * Data structure that represents a single data query 
 */
public class  DocImportRecord
{
  
	private int state=0; 
	private String keyName=null;
	private String ownerCode=null; 
	private String typeCode=null;
	private String statusText=null;
	/**
	 * Note and detail have setters but no getters.
	 */
	private String note=null;
	private Timestamp startTime=null;
	private String detail=null;
	private Timestamp endTime=null;
	/**
	 * Kept independently of start and end times; nothing here derives it from them.
	 */
	private long elapsedMs=0;
	private String refCode=null;
	/**
	 * Public fields with no accessors; callers write and read them directly.
	 */
	public int pageIndex=0;
	public String label=null;
	public String tag=null;

	
	public Timestamp getStartTime()
	{
		return this.startTime;
	}
    
    public int getState()
    {
        return this.state;
    }

	public String getTypeCode() {
		return typeCode;
	}

	public Timestamp getEndTime() {
		return endTime;
	}
	
	public long getElapsedMs()
	{
		return this.elapsedMs;
	}
	/**
	 * Get the status text for this instance
	 * 
	 * @return String
	 */
	public String getStatusText()
	{
		return this.statusText;
	}

	/**
	 * Set the start time for this instance
	 * 
	 * @param value the start time to set
	 */
	public void setStartTime(Timestamp value)
	{
		this.startTime = value;
	}
    
    public void setNote( String value )
    {
        this.note = value;
    }    

    public void setState( int value )
    {
        this.state = value;
    }

	public void setTypeCode(String string) {
		typeCode = string;
	}

	public void setEndTime(Timestamp timestamp) {
		endTime = timestamp;
	}
	

	public void setDetail(String value)
	{
		this.detail = value;
	}
	
	public void setElapsedMs(long value)
	{
		this.elapsedMs = value;
	}

   public void setStatusText( String value )
   {
        statusText = value;
   }    

	/**
	 * set the key name 
	 */
	public void setKeyName( String name )
	{
		keyName = name;
	}

	public String getKeyName()
	{
		return keyName;
	}	

	/**
	 * set the owner code 
	 */
	public void setOwnerCode( String name )
	{
		ownerCode = name;
	}

	public String getOwnerCode()
	{
		return ownerCode;
	}	
	
}
