package asi.edms.data;

import java.sql.Date;

/**
 * Plain holder for one workflow transaction; every field starts unset, with a page number of -1
 * and numeric fields of 0.
 */
public class WFTransaction {
	private int status = 0;
	/**
	 * Starts at -1, not 0, so a transaction never given a page can be told apart from one on page
	 * 0.
	 */
	private int pageNumber = -1;
	private int count = 0;
	/**
	 * Has no getter or setter, so it stays 0 for every instance.
	 */
	private int version = 0;
	
	private String title = null;
	private String recipient = null;
	private String message = null;
	private String note = null;
	
	private Date sentDate = null;
	
	private WorkflowItem assignment = null;
	
	public WFTransaction() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getRecipient() {
		return recipient;
	}

	public WorkflowItem getAssignment() {
		return assignment;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public int getCount() {
		return count;
	}

	public String getMessage() {
		return message;
	}

	public String getNote() {
		return note;
	}

	public void setStatus(int i) {
		status = i;
	}

	public void setTitle(String string) {
		title = string;
	}

	public void setRecipient(String string) {
		recipient = string;
	}

	public void setAssignment(WorkflowItem assignmentStatus) {
		assignment = assignmentStatus;
	}

	public void setPageNumber(int i) {
		pageNumber = i;
	}

	public void setSentDate(Date date) {
		sentDate = date;
	}

	public void setCount(int i) {
		count = i;
	}

	public void setMessage(String string) {
		message = string;
	}

	public void setNote(String string) {
		note = string;
	}

}
