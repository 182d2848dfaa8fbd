/*
 * Carries the settings for one user report: a date range, sort type, sort order, page size and
 * page number. With no setters, the values are fixed once built, apart from the mutable Date
 * objects.
 */
package asi.edms.data;

import java.sql.Date;

/**
 * A simple class to define all of the variables for a specific user report request
 */
public class UserReportRequest {
  /**
   * These are java.sql.Date values, not java.util.Date.
   */
  private Date startDate = null;
  private Date endDate = null;
  private int sortType = 1;
  private int sortOrder = 0;
  private int pageSize = 0;
  private int pageNum = 0;

  /**
   * Keeps the field defaults: null dates, sortType 1, and 0 for sortOrder, pageSize and pageNum.
   */
  public UserReportRequest() {

  }
  public UserReportRequest( Date startDate, Date endDate, int sortType,
                            int sortOrder, int pageSize, int pageNum) {
    this.startDate = startDate;
    this.endDate = endDate;
    this.sortType = sortType;
    this.sortOrder = sortOrder;
    this.pageSize = pageSize;
    this.pageNum = pageNum;
  }

  /**
   * Lists every field in declaration order; null dates print as "null".
   */
  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append( "UserReportRequest: ")
    .append( "startDate:").append( this.startDate)
    .append( ", endDate:").append( this.endDate)
    .append( ", sortType:").append( this.sortType)
    .append( ", sortOrder:").append( this.sortOrder)
    .append( ", pageSize:").append( this.pageSize)
    .append( ", pageNum:").append( this.pageNum);
    return b.toString();
  }

  public Date getEndDate() {
    return endDate;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public int getSortType() {
    return sortType;
  }

  public Date getStartDate() {
    return startDate;
  }

  public int getPageNum() {
    return pageNum;
  }

  public int getPageSize() {
    return pageSize;
  }
}
