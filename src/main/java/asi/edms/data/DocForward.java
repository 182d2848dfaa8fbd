/*
 * Holds one forwarded-document record built on Resource: sender and recipient ids and names,
 * subject, content, type, note, page count, status, comment and two timestamps.
 * DocForwardDao.saveForward reads its getters in a fixed order to fill the insert procedure's
 * arguments, then writes the generated id back through setForwardId. Every setter only assigns, so
 * any field may stay null or zero and nothing checks the values before they reach the database.
 */
package asi.edms.data;

import java.sql.Timestamp;

public class DocForward extends Resource
{
  /**
   * Zero until the constructor or setForwardId supplies a value; saveForward overwrites it with
   * the id returned by the database.
   */
  protected int forwardId = 0;
  /**
   * Id of the resource being forwarded, bound as the first procedure argument by saveForward.
   */
  protected int resourceId = 0;
  protected String fromUserId = null;
  protected String toUserId = null;
  protected String subject = null;
  protected String content = null;
  protected int type = 0;
  protected String note = null;
  protected String fromName = null;
  protected String toName = null;
  protected int pageCount = 0;
  protected String status = null;
  protected java.sql.Timestamp sentTime = null;
  protected String comment = null;
  protected java.sql.Timestamp dueTime = null;
  protected String extra = null;
  protected PersonInfo fromUser = null;
  protected PersonInfo toUser = null;
  protected FileData source = null;
  protected String remark = null;

  /**
   * Only the id is set here; every other field keeps its default of null or zero until its own
   * setter runs.
   */
  public DocForward(int forwardId)
  {
    this.forwardId = forwardId;
  }
  public int getResourceId()
  {
    return resourceId;
  }
  public java.lang.String getFromUserId()
  {
    return fromUserId;
  }
  public java.lang.String getToUserId()
  {
    return toUserId;
  }
  public java.lang.String getSubject()
  {
    return subject;
  }
  public java.lang.String getContent()
  {
    return content;
  }
  public int getType()
  {
    return type;
  }
  public java.lang.String getNote()
  {
    return note;
  }
  public java.lang.String getFromName()
  {
    return fromName;
  }
  public java.lang.String getToName()
  {
    return toName;
  }
  public int getPageCount()
  {
    return pageCount;
  }
  public java.lang.String getStatus()
  {
    return status;
  }
  public java.sql.Timestamp getSentTime()
  {
    return sentTime;
  }
  public java.lang.String getComment()
  {
    return comment;
  }
  public java.sql.Timestamp getDueTime()
  {
    return dueTime;
  }
 
  public void setForwardId(int forwardId)
  {
    this.forwardId = forwardId;
  }
  /**
   * Changing the order in which saveForward reads these values would shift them into the wrong
   * procedure arguments, so new fields are best added at the end of that binding list.
   */
  public void setResourceId(int resourceId)
  {
    this.resourceId = resourceId;
  }
  public void setFromUserId(java.lang.String fromUserId)
  {
    this.fromUserId = fromUserId;
  }
  public void setToUserId(java.lang.String toUserId)
  {
    this.toUserId = toUserId;
  }
  public void setSubject(java.lang.String subject)
  {
    this.subject = subject;
  }
  public void setContent(java.lang.String content)
  {
    this.content = content;
  }
  public void setType(int type)
  {
    this.type = type;
  }
  public void setNote(java.lang.String note)
  {
    this.note = note;
  }
  public void setFromName(java.lang.String fromName)
  {
    this.fromName = fromName;
  }
  public void setToName(java.lang.String toName)
  {
    this.toName = toName;
  }
  public void setPageCount(int pageCount)
  {
    this.pageCount = pageCount;
  }
  public void setStatus(java.lang.String status)
  {
    this.status = status;
  }
  public void setComment(java.lang.String comment)
  {
    this.comment = comment;
  }
  
  public void setExtra(String extra)
  {
    this.extra = extra;
  }
  
  /**
   * Reports only the forward id, so an id of 42 prints as "FORWARD ID:42", and two forwards with
   * equal ids print alike whatever their other fields hold.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("FORWARD ID:");
    buff.append(forwardId);
    return buff.toString();
  }
}
