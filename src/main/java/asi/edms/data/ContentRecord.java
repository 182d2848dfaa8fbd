/*
 * Mutable record for one content item, read and filled through plain accessors. Whether it counts
 * as active or disabled depends on the activeFlag text, and type decides whether the body field is
 * shown as body or as subject.
 */
package asi.edms.data;

/*********************************************************************
 * Content Record
 *
 *
 */

public class ContentRecord
{
  protected int statusCode = 0;
  protected int type = 0;
  protected int count = 0;
  protected String activeFlag = null;
  protected String folderName = null;
  protected String title = null;
  protected String content = null;
  protected String date = null;
  protected String body = null;
  protected String publisher = null;
  protected String owner = null;
  protected boolean enabled = false;
  
  /**
   * Both must hold: enabled is true and activeFlag is "1". When enabled is false, short-circuiting
   * skips the string check; otherwise a null activeFlag throws NullPointerException.
   */
  public boolean isActive() 
  {
    return enabled && activeFlag.equals("1");
  }

  /**
   * Looks only at the flag, not at enabled, so a record can be neither active nor disabled, for
   * example when enabled is false and the flag is "1".
   */
  public boolean isDisabled()
  {
    return  activeFlag.equals("0");
  }

  public int getStatusCode() 
  {
    return statusCode;
  }

  public int getType() 
  {
    return type;
  }

  public int getCount() 
  {
    return count;
  }

  public String getActiveFlag() 
  {
    return activeFlag;
  }
  
  public String getFolderName() 
  {
    return folderName;
  }

  public String getTitle() 
  {
    return title;
  }

  public String getContent() 
  {
    return content;
  }

  public String getDate() 
  {
    return date;
  }

  public String getPublisher() 
  {
    return publisher;
  }

  public String getOwner() 
  {
    return owner;
  }

  /**
   * With type 2 the body text is hidden here and returned by getSubject instead; with any other
   * type, body "Hi" gives "Hi" here and "" from getSubject.
   */
  public String getBody() 
  {
    return type == 2 ? "" : body;
  }

  /**
   * The mirror of getBody: one stored field serves as the subject for type 2 and as the body for
   * every other type.
   */
  public String getSubject() 
  {
    return (type == 2 ? body : "");
  }

  public void setEnabled(boolean enabled) 
  {
    this.enabled = enabled;
  }

  public void setStatusCode(int statusCode) 
  {
    this.statusCode = statusCode;
  }

  public void setCount(int count) 
  {
     this.count = count;
  }

  public void setType(int type) 
  {
     this.type = type;
  }

  public void setActiveFlag(String activeFlag) 
  {
    this.activeFlag = activeFlag;
  }

  public void setFolderName(String folderName) 
  {
    this.folderName = folderName;
  }

  public void setTitle(String title) 
  {
     this.title = title; 
  }

  public void setContent(String content) 
  {
    this.content = content;
  }

  public void setDate(String date) 
  {
    this.date = date;
  }
  
  public void setBody(String body) 
  {
    this.body = body;
  }

  public void setPublisher(String publisher) 
  {
    this.publisher = publisher;
  }

  public void setOwner(String owner) 
  {
     this.owner = owner;
  } 
}
