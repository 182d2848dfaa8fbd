/*
 * Immutable request for one page of a message box, identified by an int flag, set only through the
 * constructor. new MessagesPagingRequest(1, 20, 3) prints as "MessagesPagingRequest: boxFlag:1,
 * pageSize:20, pageNum:3".
 */
package asi.edms.data;

/***********************************************************************
 * Holder for box flag/page size/page number of a messages
 * page request
 *
 **/

public class MessagesPagingRequest
{
  private int boxFlag = 0;
  private int pageSize = 0;
  private int pageNum = 0;


  /**
   * All three values stay 0, because the class offers no setters.
   */
  public MessagesPagingRequest ()
  {
  }

  public MessagesPagingRequest (int boxFlag, int pageSize, int pageNum)
  {
    this.boxFlag = boxFlag;
    this.pageSize = pageSize;
    this.pageNum = pageNum;
  }

  public String toString ()
  {
    StringBuffer sb = new StringBuffer();
    sb.append ("MessagesPagingRequest: ");
    sb.append ("boxFlag:" + boxFlag + ", ");
    sb.append ("pageSize:" + pageSize + ", ");
    sb.append ("pageNum:" + pageNum);

    return sb.toString();
  }

  public int getBoxFlag ()
  {
    return this.boxFlag;
  }

  public int getPageNum ()
  {
    return this.pageNum;
  }

  public int getPageSize ()
  {
    return this.pageSize;
  }
}
