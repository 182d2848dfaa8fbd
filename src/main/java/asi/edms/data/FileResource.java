/*
 * Holds a file resource's id, name, type, OCR and PDF flags, path, ACL flag, file id and task name
 * as fields with getters and setters. The fields are protected, so subclasses and code in this
 * package can also set them directly.
 */
package asi.edms.data;

public class FileResource
{
	protected String id = null;
	protected String name = null;
	/**
	 * These defaults hold for both constructors: type "C", OCR off, PDF on, ACL off.
	 */
	protected String type = "C";
	protected boolean ocrEnabled = false;
	protected boolean pdfEnabled = true;
	protected String path = null;
	protected boolean aclFlag = false;
	protected String fileId = null;
	protected String taskName = null;
	
	public FileResource()
	{
	
	}
	
	/**
	 * id has no setter, so outside direct field access it is fixed here, or left null by the
	 * no-argument constructor.
	 */
	public FileResource(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getType()
	{
		return type;
	}
	
	public boolean getOcrEnabled()
	{
		return ocrEnabled;
	}
	
	public boolean getPdfEnabled()
	{
		return pdfEnabled;
	}
	
	public String getPath()
	{
		return path;	
	}
	
	public boolean getAclFlag()
	{
		return aclFlag;	
	}
	
	public String getFileId()
	{
		return fileId;	
	}
	
	public String getTaskName()
	{
		return taskName;	
	}
	
	public void setName (String name)
	{
		this.name = name;
	}
	
	public void setType (String type)
	{
		this.type = type;
	}
	
	public void setOcrEnabled (boolean ocrEnabled)
	{
		this.ocrEnabled = ocrEnabled;
	}
	
	public void setPdfEnabled (boolean pdfEnabled) 
	{
		this.pdfEnabled = pdfEnabled;
	}
	
	public void setPath(String path)
	{
		this.path = path;	
	}
	
	public void setAclFlag (boolean aclFlag) 
	{
		this.aclFlag = aclFlag; 
	}
	
	public void setFileId(String fileId)
	{
		this.fileId=fileId;
	}
	
	public void setTaskName(String name)
	{
		this.taskName = name;
	}
	
	/**
	 * Returns the name, which is null when it was never set.
	 */
	public String toString()
	{
		return this.name;
	}
	
}
