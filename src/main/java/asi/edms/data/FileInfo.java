package asi.edms.data;

/******************************************************************************
 * File Info.
 *
 **/

public class FileInfo
{
  protected int folderId = 0;
  protected int version = 0;
  protected String fileName = null;
  protected String description = null;
  protected String owner = null;
  protected String path = null;
  /**
   * The default status is "F" for a new instance.
   */
  protected String status = "F";
  protected String extension = null;

  public int getFolderId()
  {
    return this.folderId;
  }

  public int getVersion()
  {
    return this.version;
  }

  public String getFileName()
  {
    return this.fileName;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getOwner()
  {
    return this.owner;
  }

  public String getPath()
  {
    return this.path;
  }

  public String getStatus()
  {
    return this.status;
  }

  public String getExtension()
  {
    return this.extension;
  }

  public void setFolderId(int fid)
  {
    this.folderId = fid;
  }

  public void setVersion(int version)
  {
    this.version = version;
  }

  public void setFileName(String f)
  {
    this.fileName = f;
  }

  public void setDescription(String desc)
  {
    this.description = desc;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public void setStatus(String s)
  {
    this.status = s;
  }

  public void setExtension(String ext)
  {
    this.extension = ext;
  }
} /* FileInfo */
