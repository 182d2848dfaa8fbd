package asi.edms.data;

import java.sql.Timestamp;

/**
 * Data structure that represents a single document import request
 */
public class  DocImportRecord
{
  
	/**
	 * Stays 0 until setId is called. The other object fields stay null until set.
	 */
	private int id=0; 
	private String resourceType=null;
	private String resourceName=null; 
	private String fileLocation=null;
	private String statusText=null;
	/**
	 * The creating and last user ids have setters but no getters.
	 */
	private String createUserId=null;
	/**
	 * Start and end times are set separately, and no order between them is checked.
	 */
	private Timestamp startTime=null;
	private String lastUserId=null;
	private Timestamp endTime=null;
	/**
	 * The file size in bytes, kept independently of the start and end times.
	 */
	private long size=0;
	private String refCode=null;
	/**
	 * Public fields with no accessors; callers write and read them directly.
	 */
	public int targetResourceId=0;
	public String label=null;
	public String targetPath=null;

	
	public Timestamp getStartTime()
	{
		return this.startTime;
	}
    
    public int getId()
    {
        return this.id;
    }

	public String getFileLocation() {
		return fileLocation;
	}

	public Timestamp getEndTime() {
		return endTime;
	}
	
	public long getSize()
	{
		return this.size;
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
		// Stores the caller's Timestamp object itself, not a copy. The same holds for setEndTime
		// and both getters.
		this.startTime = value;
	}
    
    public void setCreateUserId( String value )
    {
        this.createUserId = value;
    }    

    public void setId( int value )
    {
        this.id = value;
    }

	public void setFileLocation(String string) {
		fileLocation = string;
	}

	public void setEndTime(Timestamp timestamp) {
		endTime = timestamp;
	}
	

	public void setLastUserId(String value)
	{
		this.lastUserId = value;
	}
	
	public void setSize(long value)
	{
		this.size = value;
	}

   public void setStatusText( String value )
   {
        statusText = value;
   }    

	/**
	 * set the resource type 
	 */
	public void setResourceType( String type )
	{
		resourceType = type;
	}

	public String getResourceType()
	{
		return resourceType;
	}	

	/**
	 * set the resource name 
	 */
	public void setResourceName( String name )
	{
		resourceName = name;
	}

	public String getResourceName()
	{
		return resourceName;
	}	
	
}
