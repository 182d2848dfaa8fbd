/*
 * A plain data holder for one workflow step: every field starts at zero, null or false and changes
 * only through its setter, and no method checks or converts what it is given. Lists, dates and the
 * nested objects are kept by reference. A caller that later mutates a list or date it passed in,
 * or one it got from a getter, therefore changes this object's state too.
 */
package asi.edms.data;

import java.util.Date;
import java.util.List;

/**
 * One normal step of a workflow template: a WF_Assignments row whose WF_Action_ID is above 0,
 * with its operators, notification options, matrix and the status of the running assignment.
 */
public class WFAssignments
{
	/**
	 * Stays 0 until setWfAssignmentId runs; nothing here assigns an id on its own.
	 */
	private int wfAssignmentId = 0;
	/**
	 * prevId, agreeId and rejectId hold step ids as bare ints with 0 as the unset value; nothing
	 * here checks that they name an existing step.
	 */
	private int prevId = 0;
	private int agreeId = 0;
	private int rejectId = 0;
	private int typeId = 0;
	/**
	 * duration is a bare number and durationType is kept beside it; nothing in this class combines
	 * the two.
	 */
	private int duration = 0;
	private int durationType = 0;
	private int notificationPolicy = 0;
	private int status = 0;
	private String name = null;
	private boolean notifyAll = false;
	private boolean notifyNextStep = false;
	private boolean reviewActionEnabled = false;
	private Date scheduleStartDate = null;
	private Date scheduleEndDate = null;
	/**
	 * Raw List types, so element types are not checked on set and readers must cast whatever was
	 * stored.
	 */
	private List wfAssignmentOperator = null;
	private List matrix = null;
	private WorkflowDefinition wfTemplate = null;
	/**
	 * commentAllow and attachmentAllow are bytes rather than booleans, so any byte value set is
	 * kept and returned unchanged.
	 */
	private byte commentAllow = 0;
	private byte attachmentAllow = 0;
	/**
	 * Three independent PagedResults, one per notification suffix; each stays null until its own
	 * setter runs.
	 */
	private PagedResults wfNotifyPre = null;
	private PagedResults wfNotifyPost = null;
	private PagedResults wfNotifyImm = null;
	/**
	 * Held apart from the int status field above; setting one never updates the other.
	 */
	private WorkflowItem wfAsgnStatus = null;

	public WFAssignments()
	{
	}

	public int getWfAssignmentId() { return wfAssignmentId; }
	public void setWfAssignmentId(int wfAssignmentId) { this.wfAssignmentId = wfAssignmentId; }

	public int getPrevId() { return prevId; }
	public void setPrevId(int prevId) { this.prevId = prevId; }

	public int getAgreeId() { return agreeId; }
	public void setAgreeId(int agreeId) { this.agreeId = agreeId; }

	public int getRejectId() { return rejectId; }
	public void setRejectId(int rejectId) { this.rejectId = rejectId; }

	public int getTypeId() { return typeId; }
	public void setTypeId(int typeId) { this.typeId = typeId; }

	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }

	public int getDurationType() { return durationType; }
	public void setDurationType(int durationType) { this.durationType = durationType; }

	public int getNotificationPolicy() { return notificationPolicy; }
	public void setNotificationPolicy(int notificationPolicy) { this.notificationPolicy = notificationPolicy; }

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public boolean isNotifyAll() { return notifyAll; }
	public void setNotifyAll(boolean notifyAll) { this.notifyAll = notifyAll; }

	public boolean isNotifyNextStep() { return notifyNextStep; }
	public void setNotifyNextStep(boolean notifyNextStep) { this.notifyNextStep = notifyNextStep; }

	/**
	 * Uses the get prefix instead of is, unlike notifyAll and notifyNextStep, so callers must ask
	 * for getReviewActionEnabled.
	 */
	public boolean getReviewActionEnabled() { return reviewActionEnabled; }
	public void setReviewActionEnabled(boolean reviewActionEnabled) { this.reviewActionEnabled = reviewActionEnabled; }

	public Date getScheduleStartDate() { return scheduleStartDate; }
	public void setScheduleStartDate(Date scheduleStartDate) { this.scheduleStartDate = scheduleStartDate; }

	public Date getScheduleEndDate() { return scheduleEndDate; }
	public void setScheduleEndDate(Date scheduleEndDate) { this.scheduleEndDate = scheduleEndDate; }

	public List getWfAssignmentOperator() { return wfAssignmentOperator; }
	public void setWfAssignmentOperator(List wfAssignmentOperator) { this.wfAssignmentOperator = wfAssignmentOperator; }

	public List getMatrix() { return matrix; }
	public void setMatrix(List matrix) { this.matrix = matrix; }

	public WorkflowDefinition getWfTemplate() { return wfTemplate; }
	public void setWfTemplate(WorkflowDefinition wfTemplate) { this.wfTemplate = wfTemplate; }

	public byte getCommentAllow() { return commentAllow; }
	public void setCommentAllow(byte commentAllow) { this.commentAllow = commentAllow; }

	public byte getAttachmentAllow() { return attachmentAllow; }
	public void setAttachmentAllow(byte attachmentAllow) { this.attachmentAllow = attachmentAllow; }

	public PagedResults getWfNotifyPre() { return wfNotifyPre; }
	public void setWfNotifyPre(PagedResults wfNotifyPre) { this.wfNotifyPre = wfNotifyPre; }

	public PagedResults getWfNotifyPost() { return wfNotifyPost; }
	public void setWfNotifyPost(PagedResults wfNotifyPost) { this.wfNotifyPost = wfNotifyPost; }

	public PagedResults getWfNotifyImm() { return wfNotifyImm; }
	public void setWfNotifyImm(PagedResults wfNotifyImm) { this.wfNotifyImm = wfNotifyImm; }

	public WorkflowItem getWfAsgnStatus() { return wfAsgnStatus; }
	public void setWfAsgnStatus(WorkflowItem wfAsgnStatus) { this.wfAsgnStatus = wfAsgnStatus; }
}
