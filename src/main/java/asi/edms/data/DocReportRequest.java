/*
 * Carries the parameters of a document report query: a start and end date, a sort type and order,
 * and a page size and page number. Values are set only through the six-argument constructor and
 * read back through getters, since the class has no setters.
 */
package asi.edms.data;

import java.sql.Date;

public class DocReportRequest {

    private Date startDate = null;
    private Date endDate = null;
    /**
     * Before any argument is given, sortType starts at 1 while sortOrder, pageSize and pageNum
     * start at 0 and both dates are null.
     */
    private int sortType = 1;
    private int sortOrder = 0;
    private int pageSize = 0;
    private int pageNum = 0;

    public DocReportRequest() {

    }

    /**
     * Stores each argument as given, with no range or null check: d1 becomes startDate, d2 becomes
     * endDate and sortBy becomes sortType.
     */
    public DocReportRequest(Date d1, Date d2, int sortBy, int sortOrder,
       int pageSize, int pageNum) {

        this.startDate = d1;
        this.endDate = d2;
        this.sortType = sortBy;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
        this.pageNum = pageNum;

    }

    /**
     * A null date is appended as the text "null", so an empty request still prints every field.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("DocReportRequest: startDate:").append(startDate)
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
