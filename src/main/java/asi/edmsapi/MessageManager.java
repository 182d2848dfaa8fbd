/*
 * Sends the document system's outgoing mail: password notices, document and attachment forwards,
 * workflow summaries and packages, subscription and reminder notices, registration and archive
 * requests. A lazily created singleton holds mail settings read from AppConfig and StatusCache,
 * and reloadSettings refreshes them. Recipient lists are assembled as comma-separated To, Cc and
 * Bcc strings, either from user ids resolved through DocumentMgr or from third-party address
 * entries. sendEmailToAddresses then splits the To list into batches and sends each through
 * dispatchEmail. Bodies come from named templates filled by renderTemplate or by hand-built HTML.
 * Forward actions also write DocForward records, archived mailbox messages and DocAudit entries
 * per recipient.
 */
package asi.edmsapi;

import asi.edms.data.DocAudit;
import asi.edms.data.Operator;
import asi.edms.data.WFTemplateContribution;
import asi.edms.data.DocForward;
import asi.edms.data.DocUtil;
import asi.edms.data.MailDataAccess;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentClass;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.EmailMessage;
import asi.edms.data.UserDataAccess;
import asi.edms.data.TypedResource;
import asi.edms.data.ForwardUserItem;
import asi.edms.data.StatusCache;
import asi.edms.data.FileData;
import asi.edms.data.AuditEntry;
import asi.edms.data.LookupItem;
import asi.edms.data.TemplateVariable;
import asi.edms.data.Recipients;
import asi.edms.data.UserSession;
import asi.edms.data.UserProfile;
import asi.edms.data.LoginNotFoundException;
import asi.edms.common.AccessManager;
import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.common.MailSender;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;

/**
 * Extends DocUtils; every public entry point either builds a body and hands it to a private send
 * helper, or stores mailbox and audit records, or both, depending on a type code.
 */
public class MessageManager extends DocUtils {

	/**
	 * Shared instance, created and configured on the first getInstance call.
	 */
	private static MessageManager instance = null;

	/**
	 * Monitor object that getInstance synchronizes on while constructing the instance.
	 */
	private static String instanceLock = "block";

	private Logger logger2 = null;

	/**
	 * Filled lazily by the public send methods; several private helpers instead fetch
	 * DocumentMgr.getInstance() into a local of the same name.
	 */
	private DocumentMgr dataManager = null;

	/**
	 * Filled lazily by the password methods before a new password is generated and encrypted.
	 */
	private AccessManager passwordHelper = null;

	/**
	 * Each send helper builds its own local MailSender; this field is only set to null in their
	 * finally blocks.
	 */
	private MailSender mailSender = null;

	private AppConfig appConfig = null;

	/**
	 * Chooses between the "_html" and "_text" variants of the password and forward-document
	 * templates.
	 */
	private boolean htmlEnabled = false;

	private String defaultReceiverEmail = null;

	private String defaultSenderEmail = null;

	private String footerUrl = null;

	/**
	 * Used both as a subject prefix and as the footer text placed into several templates.
	 */
	private String footerMessage = null;

	private MessageManager() {
	}

	/**
	 * Builds the instance and calls loadSettings on the first call; an exception from loadSettings
	 * propagates to the caller.
	 */
	public static MessageManager getInstance() throws Exception {
		if (MessageManager.instance == null) {
			synchronized (MessageManager.instanceLock) {
				MessageManager.instance = new MessageManager();
				MessageManager.instance.loadSettings();
			}
		}
		return MessageManager.instance;
	}

	/**
	 * Reads the logger, configuration and mail settings; the sender, footer URL and footer message
	 * come from StatusCache, the HTML flag from DocUtil.
	 */
	private void loadSettings() throws Exception {
		this.logger2 = Logger.getInstance();

		this.appConfig = AppConfig.getInstance();

		this.htmlEnabled = DocUtil.isEmailHtml();

		this.defaultReceiverEmail = appConfig.getProperty("Email.DefaultAllReceipterEmail");

		this.defaultSenderEmail = StatusCache.getValue("Email_DefaultSender");

		this.footerUrl = StatusCache.getValue("Email_FooterURL");

		this.footerMessage = StatusCache.getValue("Email_FooterMsg");
	}

	/**
	 * Re-reads the same mail settings without replacing the logger or the AppConfig instance
	 * captured by loadSettings, so settings changed at runtime take effect on later sends.
	 */
	public void reloadSettings() throws Exception {
		this.htmlEnabled = DocUtil.isEmailHtml();

		this.defaultReceiverEmail = this.appConfig.getProperty("Email.DefaultAllReceipterEmail");

		this.defaultSenderEmail = StatusCache.getValue("Email_DefaultSender");

		this.footerUrl = StatusCache.getValue("Email_FooterURL");

		this.footerMessage = StatusCache.getValue("Email_FooterMsg");
	}

	/**
	 * Resets a user's password and mails it. The profile is found by login id in the given domain,
	 * a random string is generated, and its encrypted form is stored through setLastName and saved
	 * before any mail is sent. If sending then fails, the exception is logged and rethrown, but
	 * the stored value has already been replaced. The mail goes to the address from
	 * getDepartment().
	 */
	public void sendPasswordByLoginId(String loginId, String domainId) throws LoginNotFoundException, Exception {
		String subject = null;
		String body = null;
		String send_account_name = null;
		String receive_account_name = null;
		UserProfile re;

		subject = footerMessage + " Password";
		String docUrl = footerUrl;

		String cc = null;
		String bcc = null;
		String username = " ";
		String userText = null;
		if (dataManager == null)
			dataManager = DocumentMgr.getInstance();
		if (passwordHelper == null)
			passwordHelper = AccessManager.getInstance();

		// Fails fast with LoginNotFoundException before anything is changed when the login id is
		// unknown.
		if (dataManager.hasLink(loginId) == false) {
			throw new LoginNotFoundException("Login ID not found:" + loginId);
		}

		re = dataManager.findLink(loginId, domainId);

		String newPassword = passwordHelper.generateRandomString();
		String encrypted = passwordHelper.encrypt(newPassword);

		re.setLastName(encrypted);
		dataManager.saveLink(re, domainId);

		try {
			send_account_name = this.defaultSenderEmail;

			// Without a configured default sender, a fixed display-name address is used instead.
			if (null == send_account_name) {
				logger2.warn("There is no value for Email.DefaultSenderEmail in the system. " + "System is using the default value: info@mailer.example");
				send_account_name = "Docs Mailer<info@mailer.example>";
			}

			// Phone and fax joined by a space are passed as the template's userName value, not the
			// username variable, which stays a single space.
			userText = re.getPhone() + " " + re.getFax();
			body = this.buildPasswordHtml(subject, username, userText, docUrl, loginId, newPassword);

			receive_account_name = re.getDepartment();
			sendEmailToAddresses(send_account_name, receive_account_name, cc, bcc, subject, body, null);
			logger2.info("MsgMgr:sendPassword:loginId:" + loginId + ", From:" + send_account_name + ", To:" + receive_account_name);
		} catch (Exception e) {
			logger2.error("MsgMgr:sendPassword:", e);
			throw e;
		}
	}

	/**
	 * Same reset-and-mail flow as sendPasswordByLoginId, but the profile is loaded by user id with
	 * no existence check, and the login shown in the mail is taken from getFirstName().
	 */
	public void sendPasswordByUserId(String userId, String domainId) throws LoginNotFoundException, Exception {
		String subject = null;
		String body = null;
		String send_account_name = null;
		String receive_account_name = null;
		UserProfile re;

		subject = footerMessage + " Password";
		String docUrl = footerUrl;

		String cc = null;
		String bcc = null;
		String username = " ";
		String userText = null;
		if (dataManager == null)
			dataManager = DocumentMgr.getInstance();
		if (passwordHelper == null)
			passwordHelper = AccessManager.getInstance();

		re = dataManager.loadLink(userId);

		String newPassword = passwordHelper.generateRandomString();
		String encrypted = passwordHelper.encrypt(newPassword);

		re.setLastName(encrypted);
		dataManager.saveLink(re, domainId);

		try {
			send_account_name = this.defaultSenderEmail;

			// Unlike the login-id variant, no warning is logged when the fixed sender is used.
			if (null == send_account_name) {
				send_account_name = "Docs Mailer<info@mailer.example>";
			}

			userText = re.getPhone() + " " + re.getFax();
			body = this.buildPasswordHtml(subject, username, userText, docUrl, re.getFirstName(), newPassword);

			receive_account_name = re.getDepartment();
			sendEmailToAddresses(send_account_name, receive_account_name, cc, bcc, subject, body, null);
			logger2.info("MsgMgr:sendPassword:userId:" + userId + ", From:" + send_account_name + ", To:" + receive_account_name);
		} catch (Exception e) {
			logger2.error("MsgMgr:sendPassword:", e);
			throw e;
		}
	}

	/**
	 * Mails a password the caller already has; nothing is generated or saved here. The profile is
	 * loaded by user id only to obtain the login name, the greeting text and the recipient address
	 * from getDepartment().
	 */
	public void sendPasswordToAddress(String userId, String password) throws LoginNotFoundException, Exception {
		String subject = null;
		String body = null;
		String send_account_name = null;
		String receive_account_name = null;
		UserProfile re;

		subject = this.footerMessage + " Password";
		String docUrl = this.footerUrl;

		String cc = null;
		String bcc = null;
		String username = " ";
		String userText = null;
		if (dataManager == null)
			dataManager = DocumentMgr.getInstance();

		re = dataManager.loadLink(userId);

		String loginName = re.getFirstName();

		try {
			send_account_name = this.defaultSenderEmail;

			if (null == send_account_name) {
				logger2.warn("There is no value for Email.DefaultSenderEmail in the system. " + "System is using the default value: info@mailer.example");
				send_account_name = "Docs Mailer<info@mailer.example>";
			}

			userText = re.getPhone() + " " + re.getFax();
			body = this.buildPasswordHtml(subject, username, userText, docUrl, loginName, password);

			receive_account_name = re.getDepartment();
			sendEmailToAddresses(send_account_name, receive_account_name, cc, bcc, subject, body, null);
			logger2.info("MsgMgr:sendPassword:loginId:" + loginName + ", From:" + send_account_name + ", To:" + receive_account_name);
		} catch (Exception e) {
			logger2.error("MsgMgr:sendPassword:", e);
			throw e;
		}
	}

	/**
	 * Deletes each path in a '#'-separated list, for example "a.tmp#b.tmp" removes both files. A
	 * null or empty string does nothing, and the boolean result of File.delete is ignored, so a
	 * missing file is skipped silently.
	 */
	public void deleteTempFiles(String files) throws Exception {
		try {
			String[] list = null;
			if (files != null && !("").equals(files)) {
				list = files.split("#");
				File tempfile = null;
				for (int i = 0; i < list.length; i++) {
					tempfile = new File(list[i]);
					tempfile.delete();
				}
			}
		} catch (NullPointerException ne) {
			logger2.error("MsgMgr:copyFileAction:IOException:", ne);
			throw ne;
		}
	}

	/**
	 * Builds the To, Cc and Bcc lists for a document forward and, for every recipient, writes one
	 * DocForward record per attachment. When type is "M" or "B" an archived mailbox message is
	 * also stored for each internal user. The returned Recipients holds null for any list that
	 * received no address.
	 */
	private Recipients resolveAttachmentRecipients(UserSession session, String subject, String body, String path, List attList, List targetedUsers, List thirdPartyEmails, String type) throws Exception {
		ForwardUserItem lite;
		TypedResource res;

		// mail types: 1 => To, 2 => CC, 3 => Bcc
		int mailType = 0;
		String toList = null;
		String ccList = null;
		String bccList = null;
		String receipter = null;
		String account_name = null;
		DocForward record = null;
		DocumentMgr dataManager = DocumentMgr.getInstance();
		Recipients addresses = null;

		String splitter = ",";
		String userText = null;
		String URL = null;

		// Base download link; each attachment record appends its resource id plus the sender's
		// user and domain ids.
		URL = StatusCache.getValue("Email_FooterURL") + path + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=";

		// A null DocumentMgr yields a null Recipients, which callers dereference directly.
		if (dataManager == null) {
			return addresses;
		}

		if (targetedUsers != null) {

			for (int j = 0; j < targetedUsers.size(); j++) {
				lite = (ForwardUserItem) targetedUsers.get(j);
				receipter = lite.getUserId();
				userText = lite.getStatus();
				// The item's name field carries the mail type as a number; a non-numeric value
				// throws NumberFormatException and aborts the whole forward.
				mailType = Integer.parseInt(lite.getName());

				// Status "P" resolves the address through buildPath and anything else through
				// combinePath.
				if (userText != null && userText.equals("P")) {
					account_name = dataManager.buildPath(receipter, session.getDomainId());
				} else {
					account_name = dataManager.combinePath(receipter, session.getDomainId());
				}

				// A user without an address is only logged; the loop still writes that user's
				// attachment records and archived message below.
				if (account_name == null) {
					logger2.warn("Per_ID: " + receipter + ". System doesn't have his/her email account.\n\n");
				} else if (mailType == 1) {
					if (toList == null)
						toList = account_name;
					else
						toList += (splitter + account_name);
				} else if (mailType == 2) {
					if (ccList == null)
						ccList = account_name;
					else
						ccList += (splitter + account_name);
				} else if (mailType == 3) {
					if (bccList == null)
						bccList = account_name;
					else
						bccList += (splitter + account_name);
				}

				// One record per recipient and per attachment, e.g. two users and three files give
				// six records.
				if (attList != null && attList.size() > 0) {
					for (int i = 0; i < attList.size(); i++) {
						FileData data = (FileData) attList.get(i);
						record = new DocForward(0);
						record.setResourceId(data.getFileResourceId());
						record.setFromUserId(session.userId);
						record.setToUserId(receipter);
						record.setType(mailType);
						record.setNote(URL + data.getFileResourceId() + "&userId=" + session.userId + "&domainId=" + session.domainId);
						record.setFromName(subject);
						record.setToName(body);
						record.setPageCount(800210);
						record.setStatus(session.userId);
						record.setComment(session.userId);
						record.setExtra("EN");
						dataManager.convertRecord(session, record);
					}
				}

				// Archives under the user id, passing the item's status as userText.
				if (type.equals("M") || type.equals("B")) {
					// archive message
					recordArchivedMessage(session, subject, body, receipter, userText);
				}

			}
		}

		// Third-party entries: getName is stored as the record subject, getType is the mail type,
		// and getValue is the address itself.
		if (thirdPartyEmails != null) {
			for (int i = 0; i < thirdPartyEmails.size(); i++) {
				res = (TypedResource) thirdPartyEmails.get(i);
				receipter = res.getName();
				mailType = Integer.parseInt(res.getType());
				userText = res.getValue();
				// An unknown mail type adds the address to no list but still writes the attachment
				// records below.
				if (mailType == 1) {
					if (toList == null)
						toList = userText;
					else
						toList += (splitter + userText);
				} else if (mailType == 2) {
					if (ccList == null)
						ccList = userText;
					else
						ccList += (splitter + userText);
				} else if (mailType == 3) {
					if (bccList == null)
						bccList = userText;
					else
						bccList += (splitter + userText);
				}
				if (attList != null && attList.size() > 0) {
					for (int j = 0; j < attList.size(); j++) {
						FileData data = (FileData) attList.get(j);
						record = new DocForward(0);
						record.setResourceId(data.getFileResourceId());
						record.setFromUserId(session.userId);
						// No internal user exists for a third-party address, so the address goes
						// into the record content instead.
						record.setToUserId(null);
						record.setSubject(receipter);
						record.setContent(userText);
						record.setType(mailType);
						record.setNote(URL + data.getFileResourceId() + "&userId=" + session.userId + "&domainId=" + session.domainId);
						record.setFromName(subject);
						record.setToName(body);
						record.setPageCount(800210);
						record.setStatus(session.userId);
						record.setComment(session.userId);
						record.setExtra("EN");
						dataManager.convertRecord(session, record);
					}
				}
			}
		}

		addresses = new Recipients(toList, ccList, bccList);

		return addresses;
	}

	/**
	 * Same address assembly as resolveAttachmentRecipients, without any records or archiving. Here
	 * an internal user with no address is skipped with continue.
	 */
	private Recipients resolveEmailAddresses(UserSession session, List targetedUsers, List thirdPartyEmails) throws Exception {
		ForwardUserItem lite;
		TypedResource res;

		// mail types: 1 => To, 2 => CC, 3 => Bcc
		int mailType = 0;
		String toList = null;
		String ccList = null;
		String bccList = null;
		String receipter = null;
		String account_name = null;
		DocumentMgr dataManager = DocumentMgr.getInstance();
		Recipients addresses = null;

		String splitter = ",";
		String userText = null;

		if (dataManager == null) {
			return addresses;
		}

		if (targetedUsers != null) {
			for (int j = 0; j < targetedUsers.size(); j++) {
				lite = (ForwardUserItem) targetedUsers.get(j);
				receipter = lite.getUserId();
				userText = lite.getStatus();
				mailType = Integer.parseInt(lite.getName());

				if (userText != null && userText.equals("P")) {
					account_name = dataManager.buildPath(receipter, session.getDomainId());
				} else {
					account_name = dataManager.combinePath(receipter, session.getDomainId());
				}

				if (account_name == null) {
					logger2.warn("Per_ID: " + receipter + ". System doesn't have his/her email account.\n\n");
					continue;
				}

				if (mailType == 1) {
					if (toList == null)
						toList = account_name;
					else
						toList += (splitter + account_name);
				} else if (mailType == 2) {
					if (ccList == null)
						ccList = account_name;
					else
						ccList += (splitter + account_name);
				} else if (mailType == 3) {
					if (bccList == null)
						bccList = account_name;
					else
						bccList += (splitter + account_name);
				}
			}
		}

		if (thirdPartyEmails != null) {
			for (int i = 0; i < thirdPartyEmails.size(); i++) {
				res = (TypedResource) thirdPartyEmails.get(i);
				receipter = res.getName();
				mailType = Integer.parseInt(res.getType());
				userText = res.getValue();

				if (mailType == 1) {
					if (toList == null)
						toList = userText;
					else
						toList += (splitter + userText);
				} else if (mailType == 2) {
					if (ccList == null)
						ccList = userText;
					else
						ccList += (splitter + userText);
				} else if (mailType == 3) {
					if (bccList == null)
						bccList = userText;
					else
						bccList += (splitter + userText);
				}
			}
		}

		addresses = new Recipients(toList, ccList, bccList);

		return addresses;
	}

	/**
	 * Forwards attached documents. Type "E" mails download links, "M" stores in-system messages
	 * only, and "B" does both; a null type returns at once. Every resolved address is then audited
	 * through notifyRecipients, including for type "M" where no mail is sent.
	 */
	public void forwardDocumentToUsers(UserSession session, List targetedUsers, List thirdPartyEmails, String msg, String note, String path, List attList, String type) throws Exception {
		String topic = null;
		String body = null;
		String send_account_name = null;
		String text = null;

		try {
			if (type == null)
				return;

			String userId = null;
			String domain_name = null;
			if (dataManager == null)
				dataManager = DocumentMgr.getInstance();

			userId = session.userId;
			DocumentMgr.getInstance().sanitizeName(userId);
			send_account_name = WebFormHelper.buildNameWithAddress(userId);
			domain_name = session.fullName;

			// The mail body holds the download-link table; it stays null for "M".
			if (type.equals("E") || type.equals("B")) {
				body = buildDownloadLinksHtml(session, note, domain_name, path, attList);
			}
			// The in-system message body is the link list; it stays null for "E" and is passed as
			// the DocForward body.
			if (type.equals("M") || type.equals("B")) {
				topic = buildForwardListHtml(session, note, domain_name, path, attList);
			}

			Recipients addresses = resolveAttachmentRecipients(session, msg, topic, path, attList, targetedUsers, thirdPartyEmails, type);

			// Any type other than "M" mails, including unknown codes, which send with a null body.
			if (!type.equals("M")) {
				this.sendEmailToAddresses(send_account_name, addresses.getTo(), addresses.getCc(), addresses.getBcc(), msg, body, text);
			}

			notifyRecipients(session, 0, 16, msg, addresses);

			// text is never assigned after its declaration, so the mail carries no attachment and
			// the log shows null.
			logger2.info("MsgMgr:sendForwardUsers:FR_Name:" + text + ", From:" + send_account_name + ", To:" + addresses.getTo() + session.toString());
		} catch (Exception e) {
			logger2.error("DocumentMgr:sendForwardUsers:", e);
			throw e;
		}
	}

	/**
	 * Mails the files listed in path, '#'-separated, to the resolved recipients, then deletes
	 * those files and audits each address. If sending throws before the delete, the files are
	 * kept.
	 */
	public void forwardAttachmentToUsers(UserSession session, List targetedUsers, List thirdPartyEmails, String msg, String note, String path) throws Exception {
		String body = null;

		String send_account_name = null;

		try {
			body = note;
			if (dataManager == null)
				dataManager = DocumentMgr.getInstance();

			String userId = session.userId;
			DocumentMgr.getInstance().sanitizeName(userId);
			send_account_name = WebFormHelper.buildNameWithAddress(userId);

			Recipients addresses = resolveEmailAddresses(session, targetedUsers, thirdPartyEmails);

			this.sendEmailToAddresses(send_account_name, addresses.getTo(), addresses.getCc(), addresses.getBcc(), msg, body, path);

			// delete the attachment files once they are sent
			this.deleteTempFiles(path);

			notifyRecipients(session, 0, 16, msg, addresses);

			logger2.info("MsgMgr:sendAttachmentForwardUsers:" + path + ", From:" + send_account_name + ", To:" + addresses.getTo() + session.toString());
		} catch (Exception e) {
			logger2.error("DocumentMgr:sendAttachmentForwardUsers:", e);
			throw e;
		}
	}

	/**
	 * Notifies users about one stored resource. recordId is turned into a resource path by
	 * DocUtil.getResourcePath. Type "E" renders the forward-document template, while "M" and "B"
	 * render the message-box template. Mail goes To-only unless the type is "M", and a null or
	 * blank type returns without doing anything.
	 */
	public void notifyUsers(UserSession session, List targetedUsers, String msg, String note, String path, int recordId, String type) throws Exception {
		String body = null;
		String send_account_name = null;

		try {
			String text = "";
			String userId = null;
			String domain_name = null;
			if (type == null || (type != null && type.trim().length() == 0))
				return;
			if (dataManager == null)
				dataManager = DocumentMgr.getInstance();

			userId = session.userId;
			send_account_name = WebFormHelper.buildNameWithAddress(userId);

			domain_name = session.fullName;
			text = DocUtil.getResourcePath(session, recordId);
			if (type.equals("E")) {
				// The path argument fills docUrl, and the resource path text is split into file
				// name and folder inside the builder.
				body = buildForwardDocumentHtml(note, domain_name, path, text, true);
			} else if (type.equals("M") || type.equals("B")) {
				body = buildDocumentTextHtml(note, domain_name, path, text, true);
			}

			Recipients addresses = collectUserEmails(session, targetedUsers, msg, body, type);

			if (!type.equals("M")) {
				sendEmailToAddresses(send_account_name, addresses.getTo(), null, null, msg, body, null);
			}
			logger2.info("MsgMgr:notifyUsers:FR_ID:" + recordId + ", From:" + send_account_name + ", To:" + addresses.getTo() + session.toString());
		} catch (Exception e) {
			logger2.error("DocumentMgr:notifyUsers:", e);
			throw e;
		}
	}

	/**
	 * Puts every resolved user address into the To list and, for "M" or "B", archives the message
	 * per user even when the address is missing. targetedUsers is iterated without a null check,
	 * so it must not be null.
	 */
	private Recipients collectUserEmails(UserSession session, List targetedUsers, String msg, String body, String type) throws Exception {
		ForwardUserItem lite;

		// all addresses go to the "To:" list
		String toList = null;
		String receipter = null;

		String account_name = null;
		String userText = null;
		DocumentMgr dataManager = DocumentMgr.getInstance();
		Recipients addresses = null;
		String splitter = ",";
		String domainId = session.getDomainId();

		if (dataManager == null) {
			return addresses;
		}

		for (int j = 0; j < targetedUsers.size(); j++) {
			lite = (ForwardUserItem) targetedUsers.get(j);
			receipter = lite.getUserId();
			userText = lite.getStatus();

			if (userText != null && userText.equals("P")) {
				account_name = dataManager.buildPath(receipter, domainId);
			} else {
				account_name = dataManager.combinePath(receipter, domainId);
			}

			if (account_name == null) {
				logger2.warn("Per_ID: " + receipter + ". System doesn't have his/her email account.\n\n");
			} else if (toList == null)
				toList = account_name;
			else
				toList += (splitter + account_name);

			if (type.equals("M") || type.equals("B")) {
				// archive message
				recordArchivedMessage(session, msg, body, receipter, userText);
			}
		}

		addresses = new Recipients(toList, null, null);

		return addresses;
	}

	/**
	 * Mails login details from the default sender to the address in sender, using the HTML
	 * registration template. Any failure is printed and swallowed, so callers never see it.
	 */
	public void sendRegistrationNotify(String person, String sender, String username, String password, String domainname) {
		String templateId = "oe_messagebody_send_register_notify_html";
		String send_account_name = this.defaultSenderEmail;
		String subject = "Registration Information" + " @ " + this.footerMessage;

		String logMessage = "MsgMgr:sendMsgByEmail:From:" + send_account_name + ", To:" + sender;
		String stackTrace = "MsgMgr:sendRegNotifyEmail:";

		TemplateVariable[] values = new TemplateVariable[5];
		int i = 0;

		values[i++] = new TemplateVariable("firstName", person);
		values[i++] = new TemplateVariable("userName", username);

		values[i++] = new TemplateVariable("password", password);
		values[i++] = new TemplateVariable("domainName", domainname);
		values[i++] = new TemplateVariable("msgFooterMsg", this.footerMessage);
		try {
			sendTemplateMailLogged(send_account_name, sender, subject, templateId, values, true, logMessage, stackTrace);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mails an online-archive request from the session user to the system account from
	 * UserDataAccess; data names the archive. Send failures are printed and not rethrown.
	 */
	public void sendArchiveRequestNotify(UserSession session, String data) throws Exception {
		String adminId = UserDataAccess.getSystemPerId();
		String send_account_name = WebFormHelper.buildNameWithAddress(session.userId);
		String receive_account_name = WebFormHelper.buildNameWithAddress(adminId);
		String subject = "Request for online archive";
		String templateId = "oe_messagebody_send_archive_request_notify";

		String logMessage = "MsgMgr:sendArchiveRequestForOnlineEmail:From:" + send_account_name + ", To:" + receive_account_name;
		String stackTrace = "MsgMgr:sendArchiveRequestForOnlineEmail:";

		String fromName = session.fullName;
		String toName = DocumentMgr.getInstance().sanitizeName(adminId);
		String domainName = session.domainName;

		TemplateVariable[] values = new TemplateVariable[4];

		int i = 0;
		values[i++] = new TemplateVariable("toName", toName);
		values[i++] = new TemplateVariable("fromName", fromName);
		values[i++] = new TemplateVariable("domainName", domainName);
		values[i++] = new TemplateVariable("archiveName", data);
		try {
			sendTemplateMailLogged(send_account_name, receive_account_name, subject, templateId, values, true, logMessage, stackTrace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a message in the archive folder and mailbox, owned by the recipient and sent in the
	 * session user's name. It then audits the new record with action code 55. If MailDataAccess
	 * has no instance nothing is stored.
	 */
	public void recordArchivedMessage(UserSession session, String subject, String body, String recipientId, String userText) throws Exception {
		MailDataAccess mailManager = MailDataAccess.getInstance();

		if (mailManager != null) {

			// record the message in the mailbox
			EmailMessage record = new EmailMessage();
			record.setName(session.userId);
			record.setOwner(recipientId);
			record.setSubject(subject);
			record.setBody(body);
			record.setFolder(CommonConstants.ARCHIVE_FOLDER);
			record.setMailbox(CommonConstants.ARCHIVE_MAILBOX);
			record.setDocId(session.userId);
			record.setModifiedBy(session.userId);
			// The cast chooses the Timestamp overload of setModifiedDate for the null value.
			record.setModifiedDate((Timestamp) null);
			record.setPriority("EN");

			int recordId = mailManager.insertMessage(session, record, userText);
			DocAudit.audit(session, recordId, 55, subject, DocumentMgr.getInstance().encodeName(recipientId));

		}
	}

	/** Mails a workflow notice from the session's user to a person ("P") or to the members of a group. */
	public void sendNotice(UserSession session, String subject, String body, String receiverId, String receiverType) throws Exception {
		DocumentMgr dm = DocumentMgr.getInstance();
		// Any receiverType other than "G", including null, resolves through buildPath.
		String to = "G".equals(receiverType) ? dm.combinePath(receiverId, session.getDomainId()) : dm.buildPath(receiverId, session.getDomainId());
		sendEmail(WebFormHelper.buildNameWithAddress(session.userId), to, null, null, subject, body);
	}

	/**
	 * Sends one plain message with Bcc given as a list. It returns without sending when To, Cc and
	 * Bcc are all null. Send errors are printed and logged as warnings, not rethrown.
	 */
	public void sendEmail(String send_account_name, String receive_account_name, String cc, List bcc, String subject, String body) throws Exception {
		try {
			if (receive_account_name == null && cc == null && bcc == null)
				return;

			MailSender mailSender = new MailSender(AppConfig.getInstance());
			mailSender.initSession();
			mailSender.setSubject(subject);
			mailSender.addBodyText(body);
			mailSender.setTo(receive_account_name);
			mailSender.setCc(cc);
			mailSender.setBccList(bcc);
			mailSender.setFrom(send_account_name);

			logger2.info("MsgSendMail:Send Email:[from]" + send_account_name + ",[to]" + receive_account_name + ",[cc]" + cc + ",[bcc]" + bcc + ",[subject]" + subject);
			mailSender.send();
			mailSender = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger2.warn(ex.toString());
		} finally {
			// The local MailSender is out of scope here, so this clears the field of the same
			// name.
			mailSender = null;
		}
	}

	/**
	 * Sends one message with a sender given as an InternetAddress and '#'-separated file paths as
	 * attachments. Unlike sendEmail, any failure is rethrown to the caller.
	 */
	public void sendEmailWithAttachments(InternetAddress send_account_name, String receive_account_name, String cc, String bcc, String subject, String body, String path)
			throws AuthenticationFailedException, SendFailedException, MessagingException, Exception {
		String[] list = null;
		try {
			if (receive_account_name == null && cc == null && bcc == null)
				return;

			MailSender mailSender = new MailSender(AppConfig.getInstance());
			mailSender.initSession();
			mailSender.setSubject(subject);
			mailSender.addBodyText(body);
			mailSender.setTo(receive_account_name);
			mailSender.setCc(cc);
			mailSender.setBcc(bcc);
			mailSender.setFromAddress(send_account_name);

			if (path != null && !("").equals(path)) {
				list = path.split("#");
				for (int i = 0; i < list.length; i++) {
					mailSender.attachFile(list[i]);
				}
			}

			logger2.info("MsgSendMail:Send Email:[from]" + send_account_name + ",[to]" + receive_account_name + ",[cc]" + cc + ",[bcc]" + bcc + ",[subject]" + subject);
			mailSender.send();
			mailSender = null;
		} catch (Exception ex) {
			throw ex;
		} finally {
			mailSender = null;
		}
	}

	/**
	 * Builds, attaches and sends a single message; failures are logged and swallowed, so a caller
	 * looping over batches continues with the next one.
	 */
	private void dispatchEmail(String send_account_name, String receive_account_name, String cc, String bcc, String subject, String body, String path) throws Exception {
		try {
			String[] list = null;
			MailSender mailSender = new MailSender(AppConfig.getInstance());
			mailSender.initSession();
			mailSender.setSubject(subject);
			mailSender.addBodyText(body);
			mailSender.setTo(receive_account_name);
			mailSender.setCc(cc);
			mailSender.setBcc(bcc);
			mailSender.setFrom(send_account_name);

			if (path != null && !("").equals(path)) {
				list = path.split("#");
				for (int i = 0; i < list.length; i++) {
					mailSender.attachFile(list[i]);
				}
			}
			logger2.info("MsgSendMail:Send Email:[from]" + send_account_name + ",[to]" + receive_account_name + ",[cc]" + cc + ",[bcc]" + bcc + ",[subject]" + subject);
			mailSender.send();
		} catch (Exception ne) {
			logger2.error("MsgSendMail:Error", ne);
		} finally {
			mailSender = null;
		}
	}

	/**
	 * With no To list, one message goes to Cc/Bcc if either is set. Otherwise the To list is split
	 * into batches and one message is sent per batch, with Cc and Bcc only on the first. For
	 * example, a limit of 2 with To "a,b,c" and Cc "x" sends "a,b" with Cc "x", then "c" alone.
	 */
	private void sendEmailToAddresses(String send_account_name, String receive_account_name, String cc, String bcc, String subject, String body, String path) throws Exception {
		try {
			if (receive_account_name == null) {
				if (cc != null || bcc != null)
					this.dispatchEmail(send_account_name, null, cc, bcc, subject, body, path);
				return;
			}
			ArrayList addressList = splitAddressBatches(receive_account_name);
			for (int j = 0; j < addressList.size(); j++) {
				if (j > 0) {
					// cc and bcc should be blank for the subsequent messages
					cc = null;
					bcc = null;
				}

				String toAddresses = (String) addressList.get(j);
				this.dispatchEmail(send_account_name, toAddresses, cc, bcc, subject, body, path);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the address unchanged when InternetAddress.parse accepts it; otherwise logs the
	 * error and returns "", which leaves an empty slot in the batch.
	 */
	private String validateEmail(String email) {
		String mail_addr = "";
		try {
			InternetAddress.parse(email);
			mail_addr = email;

		} catch (Exception e) {
			logger2.error("MsgMgr:validateEmail:", e);
		}
		return mail_addr;
	}

	// groups the addresses into comma separated batches of at most the configured receiver limit
	private ArrayList splitAddressBatches(String receiptors) throws Exception {
		ArrayList toList = new ArrayList();

		String rcpt[] = {};
		try {
			String mail_addr = null;
			StringBuffer batch = new StringBuffer("");

			int maxReceiptCount = DocUtil.getEmailReceiverLimit();
			int messageReceiptCount = 0;

			rcpt = receiptors.split(",");

			for (int i = 0; i < rcpt.length; i++) {
				mail_addr = validateEmail(rcpt[i]);

				if (messageReceiptCount < maxReceiptCount - 1) {
					if (i == rcpt.length - 1) {
						batch.append(mail_addr);
						toList.add(batch.toString());
					} else {
						batch.append(mail_addr).append(",");
						messageReceiptCount++;
					}
				} else {
					messageReceiptCount = 0;
					batch.append(mail_addr);
					toList.add(batch.toString());
					batch = new StringBuffer("");
				}
			}
		} catch (Exception e) {
			throw e;
		}

		return toList;
	}

	/**
	 * Builds the HTML download table for an "E" or "B" forward: one row per file with its link,
	 * document classes joined by "; ", a sanitized subject or "N/A", and the archive time. The
	 * rows go into the download-link template together with the sender's notes. An empty or null
	 * file list returns "".
	 */
	private String buildDownloadLinksHtml(UserSession session, String text, String domain_name, String path, List fileList) throws Exception {
		String body = "";
		if (fileList == null || fileList.size() == 0)
			return body;

		FileData data;

		String base = null;
		String clazz = null;
		StringBuffer fileLinks = null;

		base = StatusCache.getValue("Email_FooterURL") + path + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=";
		fileLinks = new StringBuffer();
		for (int i = 0; i < fileList.size(); i++) {
			data = (FileData) fileList.get(i);
			String url = "<a href='" + base + data.getFileResourceId() + "&userId=" + session.userId + "&domainId=" + session.domainId + "'>";
			// Row classes alternate starting with "fbOdd" at index 0.
			clazz = (i % 2 == 0) ? "fbOdd" : "fbEven";
			fileLinks.append("<tr class='" + clazz + "' >");
			fileLinks.append("<td>");
			fileLinks.append(url);
			fileLinks.append(data.getFileName());
			fileLinks.append("</a></td><td align=\"center\">");

			List categories = EdmsDocumentClassManager.getInstance().getFileDocumentClasses(session.getDomainId(), data.getFileResourceId());
			DocumentClass category;
			if (categories != null) {
				for (int j = 0; j < categories.size(); j++) {
					category = (DocumentClass) categories.get(j);
					if (j > 0)
						fileLinks.append("; ");
					fileLinks.append(category.getName());
				}
			}

			fileLinks.append("</td><td align=\"center\">");
			String title;
			try {
				title = DocumentMgr.getInstance().sanitizeName(data.subject);
			} catch (Exception e) {
				title = "N/A";
			}
			fileLinks.append(title);
			fileLinks.append("</td><td align=\"center\">");

			fileLinks.append(WebFormHelper.formatDateTime(data.archivedTime, 2, session.getLocale()));
			fileLinks.append("</td></tr>");
		}

		String templateId = "oe_messagebody_send_download_link_html";

		TemplateVariable[] values = new TemplateVariable[3];

		int i = 0;
		values[i++] = new TemplateVariable("documentList", fileLinks.toString());
		values[i++] = new TemplateVariable("EmailForwardURL", WebFormHelper.emailFooterUrl());
		// Notes are HTML-escaped before CRLF pairs become <BR>, so the inserted tags are not
		// escaped.
		values[i++] = new TemplateVariable("senderNotes", "<p>Additional notes from " + domain_name + ":<p><dir>" + escapeHtml(text).replaceAll("\r\n", "<BR>") + "</dir>");
		body = renderTemplate(templateId, values);
		return body;
	}

	/**
	 * Fills the HTML or text forward-document template depending on htmlEnabled, splitting path at
	 * the last backslash into file name and folder. Any error, such as a missing template, is
	 * printed and yields "".
	 */
	private String buildForwardDocumentHtml(String note, String fullName, String footerURL, String path, boolean allowURL) {
		String body = "";
		String templateId = "";

		if (this.htmlEnabled) {
			templateId = "oe_messagebody_forward_document_html";
		} else {
			templateId = "oe_messagebody_forward_document_text";
		}

		try {
			TemplateRenderer renderer = TemplateLoader.getTemplates().get(templateId).createRenderer();

			renderer.set("fullName", fullName);
			renderer.set("fileName", fileNameOf(path));
			renderer.set("footerMsg", footerMessage);
			renderer.set("path", parentPathOf(path));
			renderer.set("docUrl", footerURL);
			renderer.set("EmailForwardURL", WebFormHelper.emailFooterUrl());
			if (note != null && !("").equals(note)) {
				renderer.set("senderNotes", escapeHtml(note).replaceAll("\r\n", "<BR>"));
			}
			body = renderer.toString();

		} catch (Exception ne) {
			System.out.println(ne.getMessage());
		}
		return body;
	}

	/**
	 * Builds the in-system message body: a comma-separated list of blue download links that open
	 * in a named window, placed into the message-box list template. Empty or null input returns
	 * "", and template errors print and return "".
	 */
	private String buildForwardListHtml(UserSession session, String note, String domain_name, String path, List fileList) {
		String body = "";
		if (fileList == null || fileList.size() == 0)
			return body;

		FileData data;

		String base = null;
		String templateId = "oe_messagebox_forward_document_text2";
		StringBuffer fileLinks = null;

		base = StatusCache.getValue("Email_FooterURL") + path + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=";
		fileLinks = new StringBuffer();
		for (int i = 0; i < fileList.size(); i++) {
			data = (FileData) fileList.get(i);
			String url = "<a href='" + base + data.getFileResourceId() + "&userId=" + session.userId + "&domainId=" + session.domainId + "'  target='openedms'>";
			if (i > 0)
				fileLinks.append(", ");
			fileLinks.append(url);
			fileLinks.append("<font color=#0000FF>");
			fileLinks.append(data.getFileName());
			fileLinks.append("</font></a>");
		}

		try {
			TemplateRenderer renderer = TemplateLoader.getTemplates().get(templateId).createRenderer();

			renderer.set("fullName", domain_name);
			renderer.set("fileNameList", fileLinks.toString());
			renderer.set("footerMsg", footerMessage);

			if (note != null && !("").equals(note)) {
				renderer.set("senderNotes", "Additional notes from " + domain_name + ":<p><dir>" + escapeHtml(note) + "</dir>");
			}
			body = renderer.toString();

		} catch (Exception ne) {
			System.out.println(ne.getMessage());
		}
		return body;
	}

	/**
	 * Message-box version of buildForwardDocumentHtml; it always uses the text template and sets
	 * no forward URL.
	 */
	private String buildDocumentTextHtml(String note, String fullName, String footerURL, String path, boolean allowURL) {
		String body = "";
		String templateId = "oe_messagebox_forward_document_text";

		try {
			TemplateRenderer renderer = TemplateLoader.getTemplates().get(templateId).createRenderer();

			renderer.set("fullName", fullName);
			renderer.set("fileName", fileNameOf(path));
			renderer.set("footerMsg", footerMessage);
			renderer.set("path", parentPathOf(path));
			renderer.set("docUrl", footerURL);

			if (note != null && !("").equals(note)) {
				renderer.set("senderNotes", "Additional notes from " + fullName + ":<p><dir>" + escapeHtml(note) + "</dir>");
			}
			body = renderer.toString();

		} catch (Exception ne) {
			System.out.println(ne.getMessage());
		}
		return body;
	}

	/**
	 * Fills the HTML or text password template. The phone argument fills userName, and the
	 * username argument is not placed in the template. Rendering errors are printed and produce an
	 * empty body.
	 */
	private String buildPasswordHtml(String msg, String username, String phone, String footerURL, String loginID, String password) {
		String body = "";
		String templateId = "";
		if (this.htmlEnabled) {
			templateId = "oe_messagebody_send_password_html";
		} else {
			templateId = "oe_messagebody_send_password_text";
		}

		TemplateVariable[] values = new TemplateVariable[5];

		int i = 0;
		values[i++] = new TemplateVariable("userName", phone);
		values[i++] = new TemplateVariable("loginId", loginID);
		values[i++] = new TemplateVariable("password", password);
		values[i++] = new TemplateVariable("docUrl", footerURL);
		values[i++] = new TemplateVariable("msgFooterMsg", this.footerMessage);
		try {
			body = renderTemplate(templateId, values);
		} catch (Exception ne) {
			System.out.println(ne.getMessage());
		}
		return body;
	}

	/**
	 * Mails the subscription owner that a subscribed event happened, from the default sender. The
	 * event time comes from getRecordDate().toString(), so a null date throws before sending.
	 */
	public void sendSubscriptionNotice(AuditEntry subscription) throws Exception {
		String mailFrom = StatusCache.getValue("Email_DefaultSender");
		String mailTo = subscription.getOwner();
		String topic = "Event Notification";

		String templateID = "oe_messagebody_send_document_subscription_html";
		TemplateLoader.getTemplates().get(templateID).createRenderer();

		TemplateVariable[] values = new TemplateVariable[6];
		int i = 0;

		String state = "";

		// The count is matched as a single event flag, e.g. 32 gives "approved". Combined values
		// such as 3 fall to the default and leave the verb empty.
		switch (subscription.getCount()) {
		case 1:
			state = "read";
			break;
		case 2:
			state = "commented";
			break;
		case 8:
			state = "deleted";
			break;
		case 4:
			state = "updated";
			break;
		case 16:
			state = "reviewed";
			break;
		case 32:
			state = "approved";
			break;
		case 64:
			state = "rejected";
			break;
		default:
			state = "";
			break;
		}

		String msgEvent = subscription.getRecordDate().toString();
		values[i++] = new TemplateVariable("fullpath", subscription.getCode());
		values[i++] = new TemplateVariable("finished", state);

		values[i++] = new TemplateVariable("publisher", subscription.getSubject());
		values[i++] = new TemplateVariable("subscriber", subscription.getStatus());
		values[i++] = new TemplateVariable("happend", msgEvent);
		values[i++] = new TemplateVariable("EmailForwardURL", WebFormHelper.emailFooterUrl());

		sendTemplateMail(mailFrom, mailTo, topic, templateID, values);
	}

	/**
	 * Mails a workflow reminder from the default sender to the address in getType(); baseURL comes
	 * straight from configuration.
	 */
	public void sendWorkflowReminder(LookupItem remind) throws Exception {
		String mailFrom = StatusCache.getValue("Email_DefaultSender");
		String mailTo = remind.getType();
		String topic = "Workflow Reminder";

		String templateID = "oe_messagebody_workflow_reminder";
		TemplateLoader.getTemplates().get(templateID).createRenderer();

		TemplateVariable[] values = new TemplateVariable[6];
		int i = 0;

		values[i++] = new TemplateVariable("fullName", remind.getDescription() + " " + remind.getPath());
		values[i++] = new TemplateVariable("taskName", remind.getName());
		values[i++] = new TemplateVariable("asgnName", remind.getCode());

		values[i++] = new TemplateVariable("reminderId", String.valueOf(remind.getId()));
		values[i++] = new TemplateVariable("EmailForwardURL", WebFormHelper.emailFooterUrl());
		values[i++] = new TemplateVariable("baseURL", AppConfig.getInstance().getProperty("DOCS.BASE.URL"));
		sendTemplateMail(mailFrom, mailTo, topic, templateID, values);
	}

	/**
	 * Sends a workflow summary to every operator of the workflow. Type 1 mails and records a
	 * notice, 2 archives a mailbox message, 3 does both, and 4 returns early. Each entry from
	 * toOperatorIds must contain a colon, because index 1 of the split is read.
	 */
	public void sendWorkflowSummary(UserSession session, List operators, WorkflowInfo wfc, List r, List f, String path, int type) throws Exception {
		// no email summary requested
		if (type == 4)
			return;

		wfc.getName();
		wfc.getTaskId();
		String systemId = session.userId;
		String sender = WebFormHelper.buildNameWithAddress(systemId);
		String topic = "Workflow Summary";

		String note = null;
		List recipients = WorkflowNoticeSender.toOperatorIds(operators, session.domainId);

		if (recipients != null) {
			// entries have the form id:name
			for (int j = 0; j < recipients.size(); j++) {
				String recipient = (String) recipients.get(j);
				String account_name = recipient.split(":")[0];
				String fullname = recipient.split(":")[1];
				String addressee = WebFormHelper.buildNameWithAddress(account_name);
				String msg = DocumentMgr.getInstance().sanitizeName(account_name);
				DocumentMgr.getInstance().encodeName(account_name);

				// The greeting uses the sanitized name derived from the id, while the name from
				// the entry is passed to the archived message.
				note = buildWorkflowSummaryText(session, wfc, msg);

				if (type == 1 || type == 3) {
					sendEmailToAddresses(sender, addressee, null, null, topic, note, path);
					// Notice record with folder "R", mailbox "N", the session language as priority
					// and category "E".
					WorkflowHelper.notifyDocument(session, buildRecordShort(session.userId, null, topic, note, "R", "N", session.userId, session.userId, session.getRowLanguage(), sender, addressee, null, null, "E"));
				}

				if (type == 2 || type == 3) {
					recordArchivedMessage(session, topic, note, account_name, fullname);
				}
			}
		}
	}

	/**
	 * Copies each argument into a new EmailMessage; no value is checked or defaulted.
	 */
	public EmailMessage buildRecord(String name, String owner, String subject, String body, String folder, String mailbox, String docId, String modifiedBy, String priority, String from, String to,
			String bcc, String category, String cc, int status) {

		EmailMessage record = new EmailMessage();

		record.setName(name);
		record.setOwner(owner);
		record.setSubject(subject);
		record.setBody(body);
		record.setFolder(folder);
		record.setMailbox(mailbox);
		record.setDocId(docId);
		record.setModifiedBy(modifiedBy);
		record.setPriority(priority);
		record.setFrom(from);
		record.setTo(to);
		record.setBcc(bcc);
		record.setCategory(category);
		record.setCc(cc);
		record.setStatus(status);
		return record;
	}

	/**
	 * Fills status with the body's length, e.g. a 5-character body gives 5; body must not be null.
	 */
	public EmailMessage buildRecordShort(String name, String owner, String subject, String body, String folder, String mailbox, String docId, String modifiedBy, String priority, String from, String to,
			String bcc, String category, String cc) {

		return buildRecord(name, owner, subject, body, folder, mailbox, docId, modifiedBy, priority, from, to, bcc, category, cc, body.length());
	}

	/**
	 * Uses the user id as name, docId and modifiedBy, with no owner, sender, recipients or
	 * category.
	 */
	public EmailMessage buildDocumentRecord(String userId, String subject, String body, String folder, String mailbox, String priority, String cc) {

		return buildRecordShort(userId, null, subject, body, folder, mailbox, userId, userId, priority, null, null, null, null, cc);
	}

	/**
	 * Wraps the workflow's HTML summary in a greeting and the configured footer message; fullname
	 * is inserted as given, without escaping.
	 */
	private String buildWorkflowSummaryText(UserSession session, WorkflowInfo wfc, String fullname) throws Exception {

		wfc.getName();
		wfc.getTaskId();

		StringBuffer buffer = new StringBuffer();
		buffer.append("Dear ");
		buffer.append(fullname);
		buffer.append(", <BR><BR>");
		buffer.append(WorkflowNotifier.getInstance().buildHtmlSummary(session, wfc, String.valueOf(session.getLocale())));
		buffer.append("<BR><BR>");
		buffer.append(StatusCache.getValue("Email_FooterMsg"));

		return buffer.toString();
	}

	/**
	 * Mails the workflow package, attachments from '#'-separated path, to each operator of the
	 * template's end step, and records a notice for each. The owner is added as a person operator
	 * when the end step's contribution asks to send to the submitter. It returns early when there
	 * is no end step or type is 2 or 4.
	 */
	public void sendWorkflowPackage(UserSession session, WorkflowInfo wfc, String path, int type) throws Exception {
		String systemId = session.userId;
		String sender = WebFormHelper.buildNameWithAddress(systemId);

		// The sender string is parsed here, so a malformed address throws before anything is sent.
		InternetAddress send = new InternetAddress(sender);
		String topic = "Workflow Package";

		String note = null;

		if (wfc.getTemplate().getEndStep() == null) {
			return;
		}
		// no email requested
		if (type == 2 || type == 4) {
			return;
		}

		List operator = wfc.getTemplate().getEndStep().getOperator();
		WFTemplateContribution contrib = wfc.getTemplate().getEndStep().getWFTemplateContribution();
		if (contrib != null) {
			if ((contrib.getSendToSubmitter())) {
				Operator op = new Operator(wfc.getOwnerId(), "P");
				if (operator == null) {
					operator = new LinkedList();
				}
				operator.add(op);
			}
		}

		List recipients = WorkflowNoticeSender.toOperatorIds(operator, session.domainId);

		String toName = DocumentMgr.getInstance().sanitizeName(systemId);

		if (recipients != null) {
			// entries have the form id:name
			for (int j = 0; j < recipients.size(); j++) {
				StringBuffer buffer = new StringBuffer();
				String recipient = (String) recipients.get(j);
				String account_name = recipient.split(":")[0];
				String receipter = WebFormHelper.buildNameWithAddress(account_name);
				String msg = DocumentMgr.getInstance().sanitizeName(account_name);
				DocumentMgr.getInstance().encodeName(account_name);

				buffer.append("Dear ");
				buffer.append(msg);
				buffer.append(", <BR><BR>");
				buffer.append("All documents processed in the <B>");
				buffer.append(wfc.getName());
				buffer.append("</B> workflow process have been distributed by ");
				buffer.append(toName);
				buffer.append(".");
				buffer.append("<BR><BR>");
				buffer.append("A comprehensive workflow process package has been attached to this email.");
				buffer.append("<BR><BR>");
				buffer.append(toName);
				note = buffer.toString();

				// A send failure propagates and stops the loop, so later recipients get neither
				// mail nor notice record.
				this.sendEmailWithAttachments(send, receipter, null, null, topic, note, path);
				WorkflowHelper.notifyDocument(session, buildRecordShort(session.userId, null, topic, note, "R", "N", session.userId, session.userId, session.getRowLanguage(), send.toString(), receipter, null, null, "E"));

			}
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. "a<b" becomes "a&lt;b"; null
	 * stays null.
	 */
	private String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Returns the text after the last backslash, e.g. "root\sub\a.pdf" gives "a.pdf"; a path with
	 * no backslash is returned whole, and a null path throws.
	 */
	private String fileNameOf(String path) {
		int pos = path.lastIndexOf("\\");

		String fileName = path;
		if (pos != -1) {
			fileName = path.substring(pos + 1);
		}
		return fileName;
	}

	/**
	 * Returns the text before the last backslash, e.g. "root\sub\a.pdf" gives "root\sub"; with no
	 * backslash the whole path is returned.
	 */
	private String parentPathOf(String path) {
		int pos = path.lastIndexOf("\\");

		String dirFile = path;
		if (pos != -1) {
			dirFile = path.substring(0, pos);
		}
		return dirFile;
	}

	/**
	 * Entry of a chain where each overload adds one default: HTML on, empty log text, empty error
	 * label, no attachment.
	 */
	public void sendTemplateMail(String mailFrom, String mailTo, String topic, String templateID, TemplateVariable[] values) throws Exception {
		sendTemplateMailQuiet(mailFrom, mailTo, topic, templateID, values, true);
	}

	public void sendTemplateMailQuiet(String mailFrom, String mailTo, String topic, String templateID, TemplateVariable[] values, boolean html) throws Exception {
		sendTemplateMailNotes(mailFrom, mailTo, topic, templateID, values, html, "");
	}

	public void sendTemplateMailNotes(String mailFrom, String mailTo, String topic, String templateID, TemplateVariable[] values, boolean html, String logMessage) throws Exception {
		sendTemplateMailLogged(mailFrom, mailTo, topic, templateID, values, html, logMessage, "");
	}

	public void sendTemplateMailLogged(String mailFrom, String mailTo, String topic, String templateID, TemplateVariable[] values, boolean html, String logMessage, String stackTrace)
			throws Exception {
		sendTemplateMailFull(mailFrom, mailTo, topic, templateID, values, html, logMessage, stackTrace, "");
	}

	/**
	 * Renders the template, sends it To-only with an optional single attachment, and logs
	 * logMessage after a successful send. A null mailTo returns quietly, while a render or send
	 * failure is logged under the stackTrace label and rethrown.
	 */
	public void sendTemplateMailFull(String mailFrom, String mailTo, String topic, String templateID, TemplateVariable[] values, boolean html, String logMessage, String stackTrace, String path)
			throws Exception {
		try {
			if (mailTo == null)
				return;

			MailSender mailSender = new MailSender(AppConfig.getInstance());
			mailSender.setHtmlEnabled(html);
			mailSender.initSession();
			mailSender.setSubject(topic);
			mailSender.addBodyText(this.renderTemplate(templateID, values));
			mailSender.setTo(mailTo);
			mailSender.setFrom(mailFrom);
			if (path != null && !path.trim().equals(""))
				mailSender.attachFile(path);
			mailSender.send();
			mailSender = null;
			logger2.info(logMessage);
		} catch (Exception ex) {
			logger2.error(stackTrace, ex);
			throw ex;
		} finally {
			mailSender = null;
		}
	}

	/**
	 * Sets each variable by name on a fresh renderer; values and each entry must be non-null. An
	 * unknown templateID surfaces as an exception to the caller.
	 */
	private String renderTemplate(String templateID, TemplateVariable[] values) throws Exception {
		String body = "";

		try {
			TemplateRenderer renderer = TemplateLoader.getTemplates().get(templateID).createRenderer();
			int arrayLen = values.length;

			for (int i = 0; i < arrayLen; i++) {
				renderer.set(values[i].getName(), values[i].getValue());
			}

			body = renderer.toString();
		} catch (Exception ex) {
			throw ex;
		}

		return body;
	}

	/**
	 * Writes one DocAudit entry per address across the To, Cc and Bcc lists, all with the same
	 * record id, action and name. For example, To "a,b" and no Cc or Bcc gives two entries.
	 */
	private void notifyRecipients(UserSession session, int recordId, int action, String name, Recipients addresses) throws Exception {
		String splitter = ",";
		String[] list = null;

		String toList = addresses.getTo();
		if (toList != null) {
			list = toList.split(splitter);
			for (int j = 0; j < list.length; j++) {
				DocAudit.audit(session, recordId, action, name, list[j]);
			}
		}

		String ccList = addresses.getCc();
		if (ccList != null) {
			list = ccList.split(splitter);
			for (int j = 0; j < list.length; j++) {
				DocAudit.audit(session, recordId, action, name, list[j]);
			}
		}

		String bccList = addresses.getBcc();
		if (bccList != null) {
			list = bccList.split(splitter);
			for (int j = 0; j < list.length; j++) {
				DocAudit.audit(session, recordId, action, name, list[j]);
			}
		}

	}

}
