/*
 * Holds one event row: its id, date, name, link and description. Depending on which constructor
 * built it, it also holds either the user and domain it belongs to, or the event type, task and
 * assignment it concerns. Fields not set by the chosen constructor keep their defaults of zero or
 * null.
 */
package asi.edms.data;

public class EventRecord{
	private int eventId = 0;
	private String eventDate = null;
	private String eventName = null;
	private String eventLink = null;
	private int eventType = 0;
	private String eventDesc = null;
	private String userId = null;
	private String domainId = null;
	private int taskId = 0;
	private int assignmentId = 0;

	/**
	 * Builds a user- and domain-scoped event; eventType, taskId and assignmentId stay 0 until
	 * their setters are called.
	 */
	public EventRecord(int eventId, String eventDate, String eventName,
			String eventLink, String eventDesc, String userId, String domainId) {
		super();
		this.eventId = eventId;
		this.eventDate = eventDate;
		this.eventName = eventName;
		this.eventLink = eventLink;
		this.eventDesc = eventDesc;
		this.userId = userId;
		this.domainId = domainId;
	}
	
	/**
	 * Builds a task-scoped event; userId stays null until setUserId is called, and domainId stays
	 * null because it has no setter.
	 */
	public EventRecord(int eventId, String eventDate, String eventName,
			String eventLink, String eventDesc, int eventType, int taskId, int assignmentId) {
		super();
		this.eventId = eventId;
		this.eventDate = eventDate;
		this.eventName = eventName;
		this.eventLink = eventLink;
		this.eventDesc = eventDesc;
		this.eventType = eventType;
		this.taskId = taskId;
		this.assignmentId = assignmentId;
	}
	
	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(int assignmentId) {
		this.assignmentId = assignmentId;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
		
	public int getEventId() {
		return eventId;
	}

	public String getEventDate() {
		return eventDate;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventLink() {
		return eventLink;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public String getUserId() {
		return userId;
	}

	public String getDomainId() {
		return domainId;
	}
		
	public void setUserId(String userId) {
		this.userId = userId;
	}
			
	/**
	 * Joins every field as name=value pairs separated by "; ", for example "eventId=7;
	 * eventDate=...; ...; assignmentId=0". Null strings print as "null" rather than failing.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("eventId=");
		sb.append(eventId);
		sb.append("; eventDate=");
		sb.append(eventDate);
		sb.append("; eventName=");
		sb.append(eventName);
		sb.append("; eventLink=");
		sb.append(eventLink);
		sb.append("; eventType=");
		sb.append(eventType);
		sb.append("; eventDesc=");
		sb.append(eventDesc);
		sb.append("; userId=");
		sb.append(userId);
		sb.append("; domainId=");
		sb.append(domainId);
		sb.append("; taskId=");
		sb.append(taskId);
		sb.append("; assignmentId=");
		sb.append(assignmentId);
		return sb.toString();
	}
}
