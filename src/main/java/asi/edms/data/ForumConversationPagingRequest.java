/*
 * Immutable request for one page of a forum topic, set only through the constructor. toString
 * prints all three values, so new ForumConversationPagingRequest(7, 20, 1) gives
 * "ForumConversationPagingRequest: topicId:7, pageSize:20, pageNum:1".
 */
package asi.edms.data;

/***********************************************************************
 * Holder for topic/page size/page number of a forum conversation
 * page request
 *
 **/

public class ForumConversationPagingRequest
{
  private int topicId = 0;
  private int pageSize = 0;
  private int pageNum = 0;


  /**
   * Leaves topic, page size and page number at 0; no setters exist, so an instance built this way
   * stays all zero.
   */
  public ForumConversationPagingRequest ()
  {
  }

  public ForumConversationPagingRequest (int topicId, int pageSize, int pageNum)
  {
    this.topicId = topicId;
    this.pageSize = pageSize;
    this.pageNum = pageNum;
  }

  public String toString ()
  {
    StringBuffer sb = new StringBuffer();
    sb.append ("ForumConversationPagingRequest: ");
    sb.append ("topicId:" + topicId + ", ");
    sb.append ("pageSize:" + pageSize + ", ");
    sb.append ("pageNum:" + pageNum);

    return sb.toString();
  }

  public int getTopicId ()
  {
    return this.topicId;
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
