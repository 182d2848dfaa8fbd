/*
 * Carries one notification message: its id, subject, content, time, type code, approval and active
 * flags, publisher id and full name, source and comment. It is a plain bean whose setters only
 * assign values. toString builds one summary line ending in a carriage return and line feed.
 */
package asi.edms.data;

public class NotifyMessage
{
  private int id = 0;
  private String subject = null;
  private String content = null;
  private java.util.Date dateTime = null;
  /**
   * A new message starts with type "I" and counts as approved and active until the setters change
   * these values.
   */
  private String type = "I";
  private boolean approved = true;
  
  private String publisherId = null;
  private String publisherFullName = null;
  /**
   * The boolean is read through isActive and written through setActive, which gives it the bean
   * property name active.
   */
  private boolean isActive = true;
  private String source = null;
  private String comment = null;

  public NotifyMessage()
  {
  }
  
  public boolean isApproved()
  {
    return approved;
  }
  public void setApproved(boolean approved)
  {
    this.approved = approved;
  }
  public java.lang.String getContent()
  {
    return content;
  }
  public void setContent(java.lang.String content)
  {
    this.content = content;
  }
  public java.util.Date getDateTime()
  {
    return dateTime;
  }
  public void setDateTime(java.util.Date dateTime)
  {
    this.dateTime = dateTime;
  }
  public int getId()
  {
    return id;
  }
  public void setId(int id)
  {
    this.id = id;
  }
  
  public boolean isActive()
  {
    return isActive;
  }
  public void setActive(boolean isActive)
  {
    this.isActive = isActive;
  }
  public java.lang.String getSubject()
  {
    return subject;
  }
  public void setSubject(java.lang.String subject)
  {
    this.subject = subject;
  }   
  
  /**
   * Get notification publisher's userId.
   *
   */
  public java.lang.String getPublisherId(){
    return publisherId;
  }
  
  /**
   * Set notification publisher.
   */
  public void setPublisherId(java.lang.String publisherId){
    this.publisherId = publisherId;
  }
  
  /**
   * Get notification publisher's full name.
   *
   */
  public java.lang.String getPublisherFullName(){
    return publisherFullName;
  }
  
  /**
   * Set notification publisher.
   */
  public void setPublisherFullName(java.lang.String publisherFullName){
    this.publisherFullName = publisherFullName;
  }
  
  
  public java.lang.String getType()
  {
    return type;
  }
  public void setType(java.lang.String type)
  {
    this.type = type;
  }
  public void setSource(java.lang.String source)
  {
	this.source = source;
  }
  public java.lang.String getSource()
  {
	return source;
  }
  
  public void setComment(String comment)
  {
	this.comment = comment;
  }
  public String getComment()
  {
	return comment;
  }
  
  /**
   * Joins id, subject, content, time, type, the two flags and the publisher fields with "; " and
   * leaves out source and comment; null values print as "null", so a fresh message starts "ID=0;
   * Subject=null; Content=null".
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("ID=");
    buff.append(id);
    buff.append("; Subject=");
    buff.append(subject);
    buff.append("; Content=");
    buff.append(content);
    buff.append("; DateTime=");
    buff.append(dateTime);
    buff.append("; Type=");
    buff.append(type);
    buff.append("; approved=");
    buff.append(approved);
    buff.append("; publisherId=");
    buff.append(publisherId);
    buff.append("; publisherFullName=");
    buff.append(publisherFullName);
    buff.append("; isActive=");
    buff.append(isActive);
    buff.append("\r\n");
    return buff.toString();
  }
}
