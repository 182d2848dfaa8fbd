/*
 * Mutable record for one file or resource entry: its deletion and resource ids, name, parent path,
 * delete time, user login, type and domain, each with a getter and a setter that store the value
 * without checks.
 */
package asi.edms.data;

/******************************************************************************
 * File Info.
 *
 **/

public class FileInfo
{
  protected int deletionId = 0;
  protected int resourceId = 0;
  protected String fileName = null;
  protected String parentPath = null;
  /**
   * Kept as text; nothing here parses or validates it.
   */
  protected String deleteTime = null;
  protected String userLogin = null;
  /**
   * The default resource type is "F" for a new instance.
   */
  protected String resourceType = "F";
  protected String domainId = null;

  public int getDeletionId()
  {
    return this.deletionId;
  }

  public int getResourceId()
  {
    return this.resourceId;
  }

  public String getFileName()
  {
    return this.fileName;
  }

  public String getParentPath()
  {
    return this.parentPath;
  }

  public String getDeleteTime()
  {
    return this.deleteTime;
  }

  public String getUserLogin()
  {
    return this.userLogin;
  }

  public String getResourceType()
  {
    return this.resourceType;
  }

  public String getDomainId()
  {
    return this.domainId;
  }

  public void setDeletionId(int fid)
  {
    this.deletionId = fid;
  }

  public void setResourceId(int resourceId)
  {
    this.resourceId = resourceId;
  }

  public void setFileName(String f)
  {
    this.fileName = f;
  }

  public void setParentPath(String desc)
  {
    this.parentPath = desc;
  }

  public void setDeleteTime(String deleteTime)
  {
    this.deleteTime = deleteTime;
  }

  public void setUserLogin(String userLogin)
  {
    this.userLogin = userLogin;
  }

  public void setResourceType(String s)
  {
    this.resourceType = s;
  }

  public void setDomainId(String ext)
  {
    this.domainId = ext;
  }
} /* FileInfo */
