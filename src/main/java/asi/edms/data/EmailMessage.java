/*
 * Holds one mail message on top of Resource: addresses, subject and body, folder and mailbox,
 * category, status, attachments, retry count and a recipient list. Callers either build an empty
 * message and fill it through setters, or use the full constructor, which takes the fields of a
 * sent mail in one call. Fields are stored and returned as given, with no checks or copies.
 * toString and printSummary give short text views for logs and the console.
 */
package asi.edms.data;

import asi.edms.common.CommonConstants;
import java.io.File;
import java.sql.Timestamp;
import java.util.List;

/**
 * Mail message data. folder and mailbox start at the common defaults. getName and setName use the
 * messageName field.
 */
public class EmailMessage extends Resource {

    /**
     * Stays 0 until set, including after the full constructor, which does not take an id.
     */
    protected
    int messageId = 0;
    protected String messageName = null;
    protected String owner = null;
    protected String subject = null;
    protected String body = null;
    protected String folder = CommonConstants.DEFAULT_FOLDER;
    protected String mailbox = CommonConstants.DEFAULT_MAILBOX;

    protected String docId = null;
    protected Timestamp createDate = null;
    protected String modifiedBy = null;
    protected Timestamp modifiedDate = null;
    protected String priority = null;
    /**
     * The address fields are single strings; nothing here splits them or checks several addresses
     * within one.
     */
    protected String from = null;
    protected String cc = null;
    protected String to = null;
    protected String bcc = null;
    //contains categories
    protected String category = null;

    //status of the message
    protected int status = 0;

    //attachments
    protected File[] attachments = null;
    /**
     * Kept apart from the attachments array and not derived from its length. The full constructor
     * takes both as separate arguments, so they agree only if the caller passes matching values.
     */
    protected int attachmentCount = 0;

    protected String contentType = null;
    /**
     * Starts at 0 and changes only through setRetryCount.
     */
    protected int retryCount = 0;
    protected String reference = null;
    /**
     * A raw List whose element type is not fixed here.
     */
    protected java.util.List recipients =null;



    public
    EmailMessage() {
    }

    //getter functions
    public
    int getMessageId() {
        return this.messageId;
    }

    public
    String getName() {
        return this.messageName;
    }

    public
    String getOwner() {
        return this.owner;
    }

    public
    String getSubject() {
        return this.subject;
    }

    public
    String getBody() {
        return this.body;
    }

    /**
     * Returns the default folder unless setFolder replaced it, possibly with null.
     */
    public
    String getFolder() {
        return this.folder;
    }

    public
    String getMailbox() {
        return this.mailbox;
    }

    public
    String getDocId() {
        return this.docId;
    }

    public
    Timestamp getCreateDate() {
        return this.createDate;
    }

    public
    String getModifiedBy() {
        return this.modifiedBy;
    }

    public
    Timestamp getModifiedDate() {
        return this.modifiedDate;
    }

    public
    String getFrom() {
        return this.from;
    }

    public
    String getCc() {
        return this.cc;
    }

    public
    String getTo() {
        return this.to;
    }

    public
    String getBcc() {
        return this.bcc;
    }

    public
    String getCategory() {
        return this.category;
    }

    public
    int getStatus() {
        return this.status;
    }

    public
    String getReference() {
        return this.reference;
    }

    public List getRecipients(){
    	
    return this.recipients;	
    }

    
    //Setter functions 
    public
    void setMessageId(int value) {
        this.messageId = value;
    }

    public
    void setName(String value) {
        this.messageName = value;
    }

    public
    void setOwner(String value) {
        this.owner = value;
    }

    public
    void setSubject(String value) {
        this.subject = value;
    }

    public
    void setBody(String value) {
        this.body = value;
    }

    public
    void setFolder(String value) {
        this.folder = value;
    }

    public
    void setMailbox(String value) {
        this.mailbox = value;
    }

    public
    void setDocId(String value) {
        this.docId = value;
    }

    public
    void setCreateDate(Timestamp date) {
        this.createDate = date;
    }

    public
    void setModifiedBy(String value) {
        this.modifiedBy = value;
    }

    public
    void setModifiedDate(Timestamp date) {
        this.modifiedDate = date;
    }

    public
    String getPriority() {
        return priority;
    }

    public
    void setPriority(String value) {
        priority = value;
    }

    public
    void setFrom(String value) {
        this.from = value;
    }

    public
    void setCc(String value) {
        this.cc = value;
    }

    public
    void setTo(String value) {
        this.to = value;
    }

    public
    void setBcc(String value) {
        this.bcc = value;
    }

    public
    void setCategory(String value) {
        this.category = value;
    }

    public
    void setStatus(int value) {
        this.status = value;
    }


    public
    int getAttachmentCount() {
        return this.attachmentCount;
    }

    public
    void setAttachmentCount(int value) {
        this.attachmentCount = value;
    }

    public
    String getContentType() {
        return this.contentType;
    }

    public
    int getRetryCount() {
        return this.retryCount;
    }
    
    //setter function for recipients 
   
    public void setRecipients(java.util.List iv_recipients){
    	
    	// The list is kept by reference, so later changes the caller makes to it show through
    	// getRecipients.
    	this.recipients = iv_recipients;
    }

    public void setRetryCount(int retryCount){
    this.retryCount = retryCount;

    }
    
    public void setReference(String ref){
        this.reference = ref;

    }
    
   
    //Utility functions
    public
    String toString() {
        // Shows only the id, for example "Message ID:0" for a message whose id was never set.
        return "Message ID:" + this.messageId;
    }

    /**
     * Writes subject, create date, body, From and To to standard output; null fields print as
     * "null".
     */
    public
    void printSummary() {
        System.out.println("subject: " + this.subject);
        System.out.println("createDate: " + this.createDate);
        System.out.println("message: " + this.body);
        System.out.println("From: " + this.from);
        System.out.println("To: " + this.to);
    }

    /**
     * Maps sentDate onto createDate. Everything not passed here keeps its default: id 0, status 0,
     * retry count 0, folder and mailbox at the common defaults, and the other strings null.
     */
    public EmailMessage(String docId, String contentType, String subject, String body, Timestamp sentDate,
                                     String from, String to, File[] files, int filecount) {

        this.subject=subject;
        this.body=body;
        this.createDate = sentDate;
    	this.from=from;
        this.to=to;
        this.attachments = files;
        this.attachmentCount = filecount;
        this.docId=docId;
        this.contentType=contentType;
    }
}
