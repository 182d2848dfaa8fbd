package asi.edms.data;

/**
 * Report data object for the email history.
 */
public class EmailReportEntry{
	/**
	 * Every text field starts as an empty string rather than null, so a report can show an unset
	 * value without a null check.
	 */
	private String subject;
	private String sender;
	private String recipients;

	private String cc;
	private String body; 
	/**
	 * Kept as already formatted text, not a date type, so no date formatting is done here.
	 */
	private String sentDate;
	private int pageCount = 0;
	private int attachmentCount = 0;
		
	public EmailReportEntry() {
		super();
		subject = "";
		sender = "";
		recipients = "";	
		cc = "";
		body = "";
		sentDate = "";
		pageCount = 0;
		attachmentCount = 0;
	}
	
	/**
	 * Returns a fixed label, not the field values, so it shows no data in logs.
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

	public String getCc(){
		return cc;
	}

	public String getBody(){
		return body;
	}
	
	public String getSubject(){
		return subject;
	}

	public int getPageCount(){
		return pageCount;
	}	
	
	public int getAttachmentCount(){
		return attachmentCount;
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
	public void setCc(String str){
		cc =  str;
	}

	public void setBody(String str){
		body =  str;
	}	
	
	public void setSubject(String str){
		subject =  str;
	}
	
	public void setPageCount(int i){
		pageCount =  i;
	}
	public void setAttachmentCount(int i){
		attachmentCount =  i;
	}

	
	
}
