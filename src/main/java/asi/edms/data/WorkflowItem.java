/*
 * Plain holder for one workflow assignment entry: its status id and status, start and end dates,
 * the assignments object, an owner workflow reference and a list of items. It does no checking;
 * every field can be set, and all except ownerRef can be read back.
 */
package asi.edms.data;

public class WorkflowItem {

	private int asgnStatusId = 0;
	private WFAssignments assignments = null;
	private WorkflowInfo ownerRef = null;
	/**
	 * A new item starts with status 1, not 0.
	 */
	private int status = 1;
	private java.util.Date startDate = null;
	private java.util.Date endDate = null;
	private java.util.List items = null;
	
	
	public WorkflowItem() {
		
	}

	public java.util.Date getEndDate() {
		return endDate;
	}

	public java.util.Date getStartDate() {
		return startDate;
	}

	public int getStatus() {
		return status;
	}

	public int getAsgnStatusId() {
		return asgnStatusId;
	}

	public WFAssignments getAssignments() {
		return this.assignments;
	}


	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAsgnStatusId(int asgnStatusId) {
		this.asgnStatusId = asgnStatusId;
	}


	public void setAssignments(WFAssignments assignments) {
		this.assignments = assignments;
	}
	
	public void setOwnerRef(WorkflowInfo owner) {
		this.ownerRef = owner;
	}
	
	public java.util.List getItems() {
		return items;
	}
	
	public void setItems(java.util.List items) {
		this.items = items;
	}
}
