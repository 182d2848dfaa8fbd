package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.EmailMessage;
import asi.edms.common.DocUtils;
import asi.edms.data.MessageRecord;
import asi.edms.data.Operator;
import asi.edms.data.SettingEntry;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class will support operations to provide message composing functions.
 * Message composing actions are not limited in using external mail send.
 *
 */
public class MessageComposeService {

	private asi.edmsapi.EdmsMessageManager mailDataService = null;
	private asi.edmsapi.MessageManager mailSender = null;
	private static MessageComposeService instance = null;
	private static String lock = "block";
	private asi.utility.Logger logger = null;
	  
	/**
	 * Each action constant takes its value from a differently named HttpEmailService constant.
	 * Dispatch compares these values, so changing a value there changes which branch runs here.
	 */
	private static final String ACTION_NONE = HttpEmailService.NEW_TYPE;
	private static final String ACTION_REPLY = HttpEmailService.NEW_MESSAGE_TYPE;
	private static final String ACTION_REPLY_ALL = HttpEmailService.REPLY_TYPE;
	private static final String ACTION_REPLY_ALL_WITH_CC = HttpEmailService.REPLY_ALL_TYPE;
	private static final String ACTION_FORWARD = HttpEmailService.FORWARD_TYPE;
	private static final String ACTION_FORWARD_WITH_ATTACHMENTS = HttpEmailService.OPEN_EXTERNAL_DRAFT_TYPE;
	private static final String ACTION_DRAFT = HttpEmailService.OPEN_INTERNAL_DRAFT_TYPE;
	
	/**
	 * The lookups run in order. If one throws, the exception is only printed, and the fields not
	 * yet assigned stay null.
	 */
	private MessageComposeService() {
		try {
    		logger = asi.utility.Logger.getInstance();
    		mailDataService = EdmsMessageManager.getInstance();
    		mailSender = MessageManager.getInstance();
    	} catch (Exception ex) {
    	    ex.printStackTrace();
    	}
	} 
	
	/**
	 * Returns the shared instance, creating it when none exists yet.
	 */
	public static MessageComposeService getInstance() {
		if (instance == null) {
			synchronized(lock) {
			    instance = new MessageComposeService();  
			}   
		}
		return instance;
	}
  
  /** 
   * 
   * Handles send dispatch actions
   * 
   * @param request
   * @param response
   * @param session
   * @param renderer
   * @param messageRecord
   * @param action
   * @param sendNow
   * @throws Exception
   */
  private void dispatchSend(HttpServletRequest request, HttpServletResponse response, 
	      UserSession session, TemplateRenderer renderer, 
	      MessageRecord messageRecord, String action, boolean sendNow) throws Exception {
    // Sending skips all form filling. The outcome text from sendMessage becomes the sentInfo query
    // value of the redirect to the message list.
    if (sendNow) {
        String sentInfo = sendMessage(session, request, messageRecord);
        response.sendRedirect(request.getRequestURI() + "?action=MESSAGES_REQUEST&sentInfo=" + sentInfo);
    }
    else {
	    // ACTION_NONE, or any value matching no branch below, leaves the compose form without
	    // prefilled fields.
	    if (!action.equals(ACTION_NONE)) {
	    	// In the external form this value fills To with the original sender only and quotes
	    	// the original.
	    	if (action.equals(ACTION_REPLY_ALL)) {
	    		setReplyFields(renderer, messageRecord);
	    	} 
	    	else if (action.equals(ACTION_REPLY_ALL_WITH_CC)) {
	    		// This value addresses the sender plus all original To recipients and keeps the
	    		// original Cc list.
	    		setReplyAllFields(renderer, session, messageRecord);
	        }
	    	else if (action.equals(ACTION_FORWARD)) {
	    		setForwardFields(renderer, messageRecord);
	        }
	        else if (action.equals(ACTION_FORWARD_WITH_ATTACHMENTS)) {
	        	// This relies on loadComposeMessage having set the draft id from msgId, because
	        	// the attachments are looked up by that id.
	        	setDraftWithAttachments(renderer, messageRecord);
	        }
	    }
    }
  }
  
  /** 
   * 
   * Handles other non-send dispatch actions
   * 
   * @param request
   * @param session
   * @param renderer
   * @param currentRecord
   * @param action
   * @throws Exception
   */
  private void dispatchAction(HttpServletRequest request, UserSession session, 
          TemplateRenderer renderer, MessageRecord currentRecord, 
          String action) throws Exception {
      
      // Internal forms address recipients as option elements built from the record owner, not as
      // address text.
      if (action.equals(ACTION_REPLY)) {
    	  setSelectedUserFields(renderer, session, currentRecord);
      }
      else if (action.equals(ACTION_REPLY_ALL)) {
          setReplyWithSender(renderer, session, currentRecord);
      }
      else if (action.equals(ACTION_REPLY_ALL_WITH_CC)) {
    	  setQuotedReplyFields(renderer, session, currentRecord);
      }
      else if (action.equals(ACTION_FORWARD)) {
    	  setForwardFields(renderer, currentRecord);
      }
      else if (action.equals(ACTION_DRAFT)) {
    	  // setEditFields sets selectedUserList after setSelectedUserFields has, so the stored
    	  // recipient list is the value set last.
    	  setEditFields(renderer, session, currentRecord); 
      }
  }
  
  /** 
   * 
   * Sets values to template fields - shared among various operations
   * 
   * @param renderer
   * @param actionURL
   * @param sessionId
   * @param treatment
   * @param source
   * @param toUsers
   * @param locale
   * @throws Exception
   */
  private void setCommonFields(TemplateRenderer renderer, String actionURL, String sessionId, 
                              String treatment, String source, String toUsers, Locale locale) throws Exception {
      
      // renderComposePage calls this after dispatch. So a toUser request value, when present, is
      // set after any ToUsers value chosen by the dispatch branch.
      renderer.set("actionURL", actionURL);
      renderer.set("treatment", treatment);
      
      String labelPar = treatment;
      // ACTION_REPLY_ALL_WITH_CC uses the label key "ReplyAll". Every other treatment uses its own
      // value as the key, including null.
      if (treatment != null && treatment.equals(ACTION_REPLY_ALL_WITH_CC)) {
          labelPar = "ReplyAll";
      }
      // The label comes from the same "G17." group that renderComposePage populates.
      renderer.set("treatmentLabel", LabelResources.getInstance().getLabel("G17.", locale, labelPar)); 
      
      renderer.set("source", source);
      if (toUsers != null) {
          renderer.set("ToUsers", toUsers);
      }
  }
  
  /** 
   * 
   * Sets values to template fields for reply (back to sender)
   * 
   * @param renderer
   * @param messageRecord
   * @throws Exception
   */
  private void setReplyFields(TemplateRenderer renderer, MessageRecord messageRecord) throws Exception {
	  
	  // "RE: " is added every time, so replying to "RE: Budget" gives "RE: RE: Budget".
	  renderer.set("ToUsers", htmlText(messageRecord.getFrom()));
      renderer.set("Subject", "RE: " + htmlText(messageRecord.getSubject()));
	  renderer.set("MessageBody", buildQuotedText(messageRecord));
  }
  
  /** 
   * 
   * Sets values to template fields for reply (back to sender)
   * 
   * @param renderer
   * @param session
   * @param messageRecord
   * @throws Exception
   */
  private void setReplyWithSender(TemplateRenderer renderer, UserSession session, 
		                          MessageRecord messageRecord) throws Exception {
      setSelectedUserFields(renderer, session, messageRecord);
      renderer.set("Subject", "RE: " + htmlText(messageRecord.getSubject()));
      renderer.set("MessageBody", buildQuotedText(messageRecord));
  }
  
  /** 
   * 
   * Sets the values of template fields for reply all with cc
   * 
   * @param renderer
   * @param session
   * @param messageRecord
   * @throws Exception
   */
  private void setReplyAllFields(TemplateRenderer renderer, UserSession session, 
		  MessageRecord messageRecord) throws Exception {
    // From and To are joined with a comma: "a@x" and "b@y,c@z" give "a@x,b@y,c@z". A null part
    // appears as the text "null".
    renderer.set("ToUsers", htmlText(buildSentInfo(session, messageRecord)));
    renderer.set("CCUsers", htmlText(messageRecord.getCc()));
    renderer.set("Subject", "RE: " + htmlText(messageRecord.getSubject()));
    renderer.set("MessageBody", buildQuotedText(messageRecord));
  }
  
  /** 
   * 
   * Sets values to template fields for reply all with message body quoted
   * 
   * @param renderer
   * @param session
   * @param messageRecord
   * @throws Exception
   */
  private void setQuotedReplyFields(TemplateRenderer renderer, UserSession session, 
                             MessageRecord messageRecord) throws Exception {
	  setSelectedUserFields(renderer, session, messageRecord);
	  renderer.set("Subject", "RE: " + htmlText(messageRecord.getSubject()));
	  renderer.set("MessageBody", buildQuotedText(messageRecord));
  }
  
  /** 
   * 
   * Sets values to template fields for forwarding the original message
   * 
   * 
   */
  private void setForwardFields(TemplateRenderer renderer, MessageRecord messageRecord) throws Exception {
	  // A forward prefills no recipients, only the "FW: " subject and the quoted original.
	  renderer.set("Subject", "FW: " + htmlText(messageRecord.getSubject()));
	  renderer.set("MessageBody", buildQuotedText(messageRecord));
  }
  
  /**
   * 
   * Sets values to template fields from the stored message
   * 
   * Includes the attachments of the stored message
   * 
   * 
   */
  private void setDraftWithAttachments(TemplateRenderer renderer, MessageRecord messageRecord) throws Exception {
      renderer.set("ToUsers", htmlText(messageRecord.getTo()));
      renderer.set("CCUsers", htmlText(messageRecord.getCc()));
      renderer.set("bccUsers", htmlText(messageRecord.getBcc()));
      renderer.set("Subject", htmlText(messageRecord.getSubject()));
      renderer.set("MessageBody", htmlText(messageRecord.getBody()));
      
      // Handle the attachments
      List attachmentRecords = mailDataService.listAttachments(messageRecord.getDraftId());
        
      if (attachmentRecords != null) {
          // Attachment codes are joined with ":", so codes 12 and 40 give "12:40". The label lists
          // each escaped name followed by "<br>".
          String     filesstr = "";
          String     filelabel = "";
          SettingEntry entry = null;
          for (int i = 0; i < attachmentRecords.size(); i++) {
              entry = (SettingEntry)(attachmentRecords.get(i));
              if (i == 0) {
                  filesstr = String.valueOf(entry.getCode());
              }
              else {
                  filesstr += ":" + String.valueOf(entry.getCode());                    
              }    
                    
              filelabel += htmlText(entry.getName()) + "<br>";
          }
            
          renderer.set("attachedFiles", filesstr);
          renderer.set("attachedLabel", filelabel);
            
          // With no attachments, attachedFiles and attachedLabel are set to "" and attachedExist
          // stays unset.
          if (!filesstr.equals("")) {
              renderer.set("attachedExist", "yes");
          }
      }
  }
  
  /** 
   * 
   * Sets values to template fields for editing an unsent message 
   * 
   * @param renderer
   * @param session
   * @param messageRecord
   * @throws Exception
   */
  private void setEditFields(TemplateRenderer renderer, UserSession session, 
		  				MessageRecord messageRecord) throws Exception {
    setSelectedUserFields(renderer, session, messageRecord);
    
    // The draft id equals msgId only for the draft treatments handled in loadComposeMessage.
    int messageId = messageRecord.getDraftId();
	renderer.set("selectedUserList", buildOperatorOptions(messageId));
	renderer.set("Subject", htmlText(messageRecord.getSubject()));
	renderer.set("MessageBody", htmlText(messageRecord.getBody()));
	
	// Handle the attachments
	List attachmentRecords = mailDataService.listAttachments(messageId);
	
	// This uses the same attachment format as setDraftWithAttachments: codes joined by ":" and
	// names each followed by "<br>".
	if (attachmentRecords != null) {
		String     filesstr = "";
		String     filelabel = "";
		SettingEntry entry = null;
		for (int i = 0; i < attachmentRecords.size(); i++) {
			entry = (SettingEntry)(attachmentRecords.get(i));
			if (i == 0) {
				filesstr = String.valueOf(entry.getCode());
			}
			else {
				filesstr += ":" + String.valueOf(entry.getCode());		    	
			}	    	

			filelabel += htmlText(entry.getName()) + "<br>";
		}
		
		renderer.set("attachedFiles", filesstr);
		renderer.set("attachedLabel", filelabel);
		
		if (!filesstr.equals("")) {
			renderer.set("attachedExist", "yes");
		}
	}

  }
  
  /** 
   * 
   * Sets values to template fields for the single quoted recipient
   *
   * @param renderer
   * @param session
   * @param messageRecord
   * @throws Exception
   */
  private void setSelectedUserFields(TemplateRenderer renderer, UserSession session, 
		  				MessageRecord messageRecord) throws Exception {
	  // The option value is the owner id with ":P" appended, following the "id:type" form used by
	  // buildOperatorOptions. The option is set only when both the sender line and the owner are
	  // present.
	  if (messageRecord != null) {
		  String  userName = messageRecord.getSenderLine();
		  String  userId   = messageRecord.getOwner();
		  if (userName != null && userId != null) { 
			 String  thequote =  (new StringBuilder("<option value=\"")).append(htmlText(userId)).append(":P\">").toString();
		     thequote += htmlText(userName);
			 thequote += (new StringBuilder("</option>")).toString();		  
		     renderer.set("selectedUserList", thequote);
		  }
	  }
	  
	  // groupList is set even when the record is null.
	  renderer.set("groupList", WebFormHelper.buildGroupOptions(session));
  }
  
  /** 
   * 
   * Queries for the operators associated with the given message id
   * and returns them as HTML option elements
   * 
   * @param messageId
   * @return
   */
  private String buildOperatorOptions(int messageId) throws Exception {
      // Each option value is "operatorID:operatorType". For example, id 7 with type P gives "7:P".
      // Only the full name shown between the tags is escaped.
      List operatorList = mailDataService.listMessageRecipients(messageId);
	  Operator       operator = null;
	  String         options = "";
	  
	  for (int i = 0; i < operatorList.size(); i++) {
		  operator = (Operator)(operatorList.get(i));
		  options += (new StringBuilder("<option value=\"")).append(operator.getOperatorID()).
		  append(":").append(operator.getOperatorType()).append("\">").toString();
		  options += htmlText(operator.getOperatorFullName());
		  options += (new StringBuilder("</option>")).toString();
	  } 
	  return options;
  }
  
  /** 
   * 
   * Joins the sender address and the recipient addresses of the message record
   * 
   * @param session
   * @param messageRecord
   * @return
   * @throws Exception
   */
  private String buildSentInfo(UserSession session, MessageRecord messageRecord) throws Exception {
      return messageRecord.getFrom() + "," + messageRecord.getTo();
  }
  
  /** 
   * 
   * Formats a quoted representation of the current message record 
   * 
   * @param messageRecord
   * @return
   */
  private String buildQuotedText(MessageRecord messageRecord) {
      
      // Three leading line breaks leave room above the quote for the new text. Every line ends in
      // CRLF.
      String quotedText = "\r\n\r\n\r\n-----Original Message-----\r\n";

      // The parts are escaped before the literal "<" and ">" around the address are added, so
      // those two brackets stay unescaped.
      String fromAddress = htmlText(messageRecord.getFrom());
	  String fromName = htmlText(messageRecord.getSenderLine());
      
      String toAddress = htmlText(getSenderEmail(messageRecord));
      String subject = htmlText(messageRecord.getSubject());
      String content = htmlText(messageRecord.getBody());
      String sendDate = DocUtils.formatTimestamp(messageRecord.getCreateDate());
      
      // The From line is left out when From is null. The name form "Name <address>" is used only
      // for a non-empty sender line.
      if (fromAddress != null) {
          if (fromName != null && !fromName.equals("")) {
              quotedText += "From: " + fromName + " <" + fromAddress + ">\r\n";
          }
          else {
            quotedText += "From: " + fromAddress + "\r\n";
          }
      }
      
      // A null subject or body is written as the text "null" by string concatenation.
      quotedText += "To: " + toAddress + "\r\n";
      quotedText += "Subject: " + subject + "\r\n";
      quotedText += "Date: " + sendDate + "\r\n";
      
      quotedText += "\r\n";
      quotedText += content;
      
      return quotedText;
  }
  
  /** 
   * 
   * Returns the address shown in the "To" line of a quoted message record. 
   * 
   * @param messageRecord
   * @return
   */
  private String getSenderEmail(MessageRecord messageRecord) {
      // For records labelled CommonConstants.SENT_DEPARTMENT, the recipient line replaces To. A
      // null or empty result falls back to CommonConstants.DEFAULT_ADDRESS.
      String address = messageRecord.getTo();
      String department = messageRecord.getLabel();
	  if (department != null && department.equals(CommonConstants.SENT_DEPARTMENT)) {
		  address = messageRecord.getRecipientLine();
      }
	  if (address == null || address.equals("")) {
		  address = CommonConstants.DEFAULT_ADDRESS;
	  }
	  return address;
  }

  /** 
   * 
   * Sends a message using the specified MessageRecord
   * 
   * @param session
   * @param request
   * @param messageRecord
   * @return String 
   * @throws Exception
   */
  private String sendMessage(UserSession session, HttpServletRequest request,
	     MessageRecord messageRecord) throws Exception {

	  // Send failures are returned as text rather than thrown. Exceptions from buildAddress other
	  // than AddressException, and from saveMessage, still propagate.
	  String returnMessage = "Message has been successfully sent.";
	  
	  InternetAddress sender = null;
	  try {
		  sender = mailDataService.buildAddress(session.userId);
	  }
	  catch (AddressException ex) {
		  // The doubled backslashes put the two-character sequences \r and \n into the text, not
		  // line breaks. This early return also skips the replaceAll at the end.
		  return "You don't have a valid email address. \\r\\nPlease update it from My Profile.";
	  }
	  boolean sent = true; 
  
	  String userId = session.userId;
	  String subject = messageRecord.getSubject();
	  String message = messageRecord.getBody();
	  String fromAddress = messageRecord.getFrom();
	  String toAddress = messageRecord.getTo();
	  String ccAddress = messageRecord.getCc();
	  String bccAddress = messageRecord.getBcc();
	  String attachments = messageRecord.getReference();
	
	  try {	    		
		  // The sender address is built from the session user. The record's From value is only
		  // stored with the saved copy.
		  mailSender.sendEmailWithAttachments(sender, 
                                 toAddress, 
                                 ccAddress, 
                                 bccAddress, 
                                 subject, 
                                 message, 
                                 attachments);
	  }
	  catch (AuthenticationFailedException ex) {  
		  // AuthenticationFailedException and SendFailedException extend MessagingException, so
		  // their catches must precede its catch. All three return the exception's own message.
		  sent = false;
		  returnMessage = ex.getMessage();
	  }
	  catch (SendFailedException ex) {  
		  sent = false;
		  returnMessage = ex.getMessage();
	  }
	  catch (MessagingException ex) {  
		  sent = false;
		  returnMessage = ex.getMessage();
	  } 
	  catch (Exception ex) {
		  // Something else has failed.
		  sent = false;
		  returnMessage = "Unexpected Occured. Sending Message Failed.\\r\\n" +
		  		          "Please try it later. Thanks.";
	  }
	  if (sent) {      
		  // A copy is saved only after a successful send, filed under READ_FOLDER_CODE with
		  // FILTER_CODE_E.
		  String translatedFolderName = HttpEmailService.READ_FOLDER_CODE; 
		  // Build the email message with the sent values and save it
		  EmailMessage emailRecord = mailSender.buildRecordShort(userId,
		                  null,
		                  subject, 
		                  message, 
		                  translatedFolderName, 
		                  HttpEmailService.NEW_FILTER_CODE, 
		                  userId, 
		                  userId, 
		                  session.getRowLanguage(),
		                  fromAddress,
		                  toAddress,
		                  ccAddress,
		                  bccAddress,
		                  HttpEmailService.FILTER_CODE_E);
		  		mailDataService.saveMessage(session, emailRecord);   
	  }
	  // "\r\n" contains no regex metacharacters, so each literal CRLF in an exception message
	  // becomes a space. This keeps the redirect value on one line.
	  returnMessage = returnMessage.replaceAll("\r\n", " ");
	  return returnMessage;
  }
  
  /**
   * 
   * Renders the message composition page 
   * 
   * @param session
   * @param request
   * @param response
   * @throws Exception
   */
  public void renderComposePage(UserSession session, HttpServletRequest request, 
                                HttpServletResponse response) throws Exception {
      
      // Set common fields for template
      String actionURL = request.getRequestURI();
      String sessionId = session.getSessionId();
      PrintWriter out  = response.getWriter();
      
      // Extract template
      TemplateRegistry templates = TemplateLoader.getTemplates();
      
      // Treatment is related to action, toUsers is requested addresses.
      // Source is used to delineate internal from external message
      String  treatment = request.getParameter("treatment");
      String  source    = request.getParameter("source");
      // Only a source equal to FILTER_CODE_E selects the external form. A missing or other value
      // selects the internal one.
      boolean external = (source != null && source.equals(HttpEmailService.FILTER_CODE_E));
      
      String saveMsgToDraft = request.getParameter("saveMsg");
      // sendNow holds only for saveMsg "DOSAVE", and only the external branch acts on it.
      boolean sendNow = (saveMsgToDraft != null && saveMsgToDraft.equals("DOSAVE"));
      
      String toUsers  = request.getParameter("toUser");
      
      // The record is loaded before the template is chosen. A msgId of zero or less yields an
      // empty MessageRecord.
      MessageRecord currentRecord = loadComposeMessage(session, request, sendNow);    
      
      TemplateRenderer renderer = null;
      if (external) {
    	  renderer = templates.get("oe_message_compose_external").createRenderer();
      }
      else {
          renderer = templates.get("oe_message_compose_internal").createRenderer();
      }
          
      if (external) {
    	  dispatchSend(request, response, session, renderer, currentRecord, treatment, sendNow);
      }
      else {
          dispatchAction(request, session, renderer, currentRecord, treatment);
      }
      
      // Labels are populated after dispatch and before the common fields, which are set last.
      LabelResources.getInstance().populateLabels(renderer, "G17.", session.getLocale());
      setCommonFields(renderer, actionURL, sessionId, treatment, source, toUsers, session.getLocale());
      renderer.write(out);
  }
  
  /** 
   * 
   * Loads the message specified by the "msgId" passed in the servlet request
   * Sets the message record fields
   * 
   * @param session
   * @param request
   * @param sendNow
   * @return
   * @throws Exception
   */
  private MessageRecord loadComposeMessage(UserSession session, HttpServletRequest request, 
		  				boolean sendNow) throws Exception {

	  MessageRecord currentRecord = new MessageRecord();
	  String  treatment = request.getParameter("treatment");
	  // A msgId of zero or less leaves the new, empty record in place.
	  int messageId = WebFormHelper.getIntParameterOrZero(request, "msgId");
	  if (messageId > 0) {
		  currentRecord = mailDataService.getMessage(session, messageId);	  
	  }
	  
	  // When a draft is opened, the draft id of the record keeps the messageId
	  // for the later retrieval of its attachments
	  if (treatment != null && (treatment.equals("openExternalDraft") || 
			                    treatment.equals("openInternalDraft")) &&
	      messageId > 0) {
		  // The draft id keeps msgId only for the two draft treatments. Other treatments leave the
		  // record's draft id as loaded.
		  currentRecord.setDraftId(messageId);
	  }
	  
	  return currentRecord;
  }

  /**
   * Null stays null, so callers can still test for a missing value after escaping.
   */
  private static String htmlText(String value) {
      return value == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(value);
  }
}
