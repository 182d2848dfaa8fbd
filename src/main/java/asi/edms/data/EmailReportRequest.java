/*
 * Carries the date range, sort choice and paging for an email report. With no setters, the values
 * are fixed by the constructor, and toString lists them all for logs.
 */
package asi.edms.data;

import java.sql.Date;

public class EmailReportRequest {
	
	private Date startDate = null;
	private Date endDate = null;
	private int sortType = 1;
	private int sortOrder = 0;
	private int pageSize = 0;
	private int pageNum = 0;	
	
	/**
	 * Leaves both dates null, sort type 1, and sort order, page size and page number 0.
	 */
	public EmailReportRequest() {		
	}
	
	public EmailReportRequest(Date startDate, Date endDate, int sortType,
							  int sortOrder, int pageSize, int pageNum) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.sortType = sortType;
		this.sortOrder = sortOrder;
		this.pageSize = pageSize;
		this.pageNum = pageNum;
	}

	public String toString() {	
		return "EmailReportRequest: startDate:" +  startDate + ", endDate:" + endDate + ", sortType:" +
						sortType + ", sortOrder:" + sortOrder + ", pageSize:" + pageSize + ", pageNum:" +
						pageNum;		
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
