package asi.edms.data;

/**
 * Lock details of a document version: whether it is locked, by whom and since when.
 */
public class DocSubmission
{
  /**
   * A version starts unlocked until setLocked(true) is called.
   */
  private boolean locked = false;
  private String ownerName = null;
  private String publisherId = null;
  private java.util.Date lockTime = null;
  /**
   * The lock type starts at 1.
   */
  private int lockType = 1;
  private String ownerId = null;

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }
  public boolean isLocked()
  {
    return locked;
  }
  public java.lang.String getOwnerName()
  {
    return ownerName;
  }
  public void setOwnerName(java.lang.String ownerName)
  {
    this.ownerName = ownerName;
  }
  public java.util.Date getLockTime()
  {
    return lockTime;
  }
  public void setLockTime(java.util.Date lockTime)
  {
    this.lockTime = lockTime;
  }
  public int getLockType()
  {
    return lockType;
  }
  public void setLockType(int lockType)
  {
    this.lockType = lockType;
  }
  public java.lang.String getOwnerId()
  {
    return ownerId;
  }
  public void setOwnerId(java.lang.String ownerId)
  {
    this.ownerId = ownerId;
  }
}
