package asi.edms.data;

import java.sql.Date;

/**
 * Plain holder for one workflow transaction; every field starts unset, with an action type of -1
 * and numeric fields of 0.
 */
public class WFTransaction {
	private int transactionId = 0;
	/**
	 * Starts at -1, not 0, so a transaction never given an action type can be told apart from one
	 * of type 0.
	 */
	private int actionType = -1;
	private int attachmentId = 0;
	/**
	 * Has no getter or setter, so it stays 0 for every instance.
	 */
	private int version = 0;
	
	private String actionUserId = null;
	private String ipAddress = null;
	private String attachmentName = null;
	private String message = null;
	
	private Date actionDate = null;
	
	private WorkflowItem assignment = null;
	
	public WFTransaction() {
		super();
	}

	public int getTransactionId() {
		return transactionId;
	}

	public String getActionUserId() {
		return actionUserId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public WorkflowItem getAssignment() {
		return assignment;
	}

	public int getActionType() {
		return actionType;
	}

	public Date getActionDate() {
		return actionDate;
	}

	public int getAttachmentId() {
		return attachmentId;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public String getMessage() {
		return message;
	}

	public void setTransactionId(int i) {
		transactionId = i;
	}

	public void setActionUserId(String string) {
		actionUserId = string;
	}

	public void setIpAddress(String string) {
		ipAddress = string;
	}

	public void setAssignment(WorkflowItem assignmentStatus) {
		assignment = assignmentStatus;
	}

	public void setActionType(int i) {
		actionType = i;
	}

	public void setActionDate(Date date) {
		actionDate = date;
	}

	public void setAttachmentId(int i) {
		attachmentId = i;
	}

	public void setAttachmentName(String string) {
		attachmentName = string;
	}

	public void setMessage(String string) {
		message = string;
	}

}
