/*
 * Carries the parameters of a user access report query: a start and end date, a sort type and
 * order, and a page size and page number. Values enter only through the six-argument constructor
 * and are read through getters, since the class has no setters.
 */
package asi.edms.data;

import java.sql.Date;

public class UserAccessReportRequest {

    private Date startDate = null;
    private Date endDate = null;
    /**
     * Without constructor arguments, sortType is 1, sortOrder, pageSize and pageNum are 0, and
     * both dates are null.
     */
    private int sortType = 1;
    private int sortOrder = 0;
    private int pageSize = 0;
    private int pageNum = 0;

    public UserAccessReportRequest() {

    }

    /**
     * Stores each argument as given, with no range or null check, so an end date before the start
     * date or a zero page size is kept as passed.
     */
    public UserAccessReportRequest(Date startDate, Date endDate, 
            int sortType, int sortOrder, int pageSize, int pageNum) {

        this.startDate = startDate;
        this.endDate = endDate;
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
        this.pageNum = pageNum;

    }

    /**
     * The prefix reads "UserReportRequest", so log output does not tell the two
     * request classes apart.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("UserReportRequest: startDate:").append(startDate)
           .append(", endDate:").append(endDate).append(", sortType:")
           .append(sortType).append(", sortOrder:").append(sortOrder)
           .append(", pageSize:").append(pageSize).append(", pageNum:")
           .append(pageNum);
        return buf.toString();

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
