/*
 * Mutable report row for one sent email: subject, sender, recipients, the acting user's login and
 * id, the sent date as text, and two numeric ids; each getter returns the field as set.
 */
package asi.edms.data;

/**
 * Report data object for the email history.
 */
public class EmailReportEntry{
	private String subject;
	private String sender;
	private String recipients;

	private String userLogin;
	private String userId; 
	private String sentDate;
	private int actionType = 0;
	private int resourceId = 0;
		
	/**
	 * Every string starts as an empty string rather than null, so getters return "" until a setter
	 * is given another value, and both ints start at 0.
	 */
	public EmailReportEntry() {
		super();
		subject = "";
		sender = "";
		recipients = "";	
		userLogin = "";
		userId = "";
		sentDate = "";
		// Repeats the field initializers, so the two ints are 0 whichever path sets them.
		actionType = 0;
		resourceId = 0;
	}
	
	/**
	 * Returns fixed text that contains no field values, so it cannot tell two entries apart.
	 */
	public String toString(){
		return "Report Data: Email History Data";
	}
	
	
	public String getSender(){
		return sender;
	}
	
	/* Getter setter methods */
	public String getRecipients(){
		return recipients;
	}
	
	public String getSentDate(){
		return sentDate;
	}	

	public String getUserLogin(){
		return userLogin;
	}

	public String getUserId(){
		return userId;
	}
	
	public String getSubject(){
		return subject;
	}

	public int getActionType(){
		return actionType;
	}	
	
	public int getResourceId(){
		return resourceId;
	}
	
	
	
	
	public void setSender(String str){
		sender =  str;
	}

	
	
	
	public void setRecipients(String str){
		recipients =  str;
	}
	
	public void setSentDate(String str){
		sentDate =  str;
	}	
	public void setUserLogin(String str){
		userLogin =  str;
	}

	public void setUserId(String str){
		userId =  str;
	}	
	
	public void setSubject(String str){
		subject =  str;
	}
	
	public void setActionType(int i){
		actionType =  i;
	}
	public void setResourceId(int i){
		resourceId =  i;
	}

	
	
}
