package asi.edms.data;

/**
 * Submission details of a document version: approval, publisher and time.
 */
public class DocSubmission
{
  /**
   * Submissions start unapproved until setApproved(true) is called.
   */
  private boolean approved = false;
  private String publisherName = null;
  private String publisherId = null;
  private java.util.Date submitTime = null;
  /**
   * Versions start at 1 for a new submission.
   */
  private int version = 1;
  private String remark = null;

  public void setApproved(boolean approved)
  {
    this.approved = approved;
  }
  public boolean isApproved()
  {
    return approved;
  }
  public java.lang.String getPublisherName()
  {
    return publisherName;
  }
  public void setPublisherName(java.lang.String publisherName)
  {
    this.publisherName = publisherName;
  }
  public java.util.Date getSubmitTime()
  {
    return submitTime;
  }
  public void setSubmitTime(java.util.Date submitTime)
  {
    this.submitTime = submitTime;
  }
  public int getVersion()
  {
    return version;
  }
  public void setVersion(int version)
  {
    this.version = version;
  }
  public java.lang.String getRemark()
  {
    return remark;
  }
  public void setRemark(java.lang.String remark)
  {
    this.remark = remark;
  }
}
