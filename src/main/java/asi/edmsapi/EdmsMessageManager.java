/*
 * Exposes mail operations (messages, folders, email accounts, attachments, recipients and
 * contacts) through one lazily created shared instance. Almost every method passes its arguments
 * straight to the MailDataAccess instance fetched in init. A few methods chain several data calls
 * in a fixed order: deleting an account, deleting a folder, saving a message into a folder and
 * logging record activity. Callers must go through getInstance, because the constructor is private
 * and only init fills the logger and data access fields. The static getEmailTempPath reads the
 * attachment temp directory from configuration and falls back to a built-in path.
 */
package asi.edmsapi;

import asi.edms.data.DocAudit;
import asi.edms.data.ResourceRef;
import asi.edms.data.MailDataAccess;
import asi.edms.data.DocumentMgr;
import asi.edms.data.SearchResult;
import asi.edms.data.EmailMessage;
import asi.edms.data.MessagesPagingRequest;
import asi.edms.data.MessageRecord;
import asi.edms.data.UserSession;
import asi.edms.data.EntryList;
import asi.edms.data.ProfileRecord;
import asi.edms.data.FileData;
import asi.edms.data.MessageNeighbors;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EdmsMessageManager
{
	/**
	 * Assigned before init runs, so if init throws, this object is still kept and returned with
	 * whatever fields init managed to set.
	 */
	private static EdmsMessageManager instance = null;
	/**
	 * Monitor object that guards creation of the instance in getInstance.
	 */
	private static String LOCK = "block";
	/**
	 * Stays null until init runs for the first time.
	 */
	private static Logger logger = null;

	/**
	 * Every delegating method below dereferences this field, so it must be set by init before use.
	 */
	private MailDataAccess dataManager = null;

	private EdmsMessageManager()
	{
	}
	
	/**
	 * When no instance exists, creates one and runs init inside a block synchronized on LOCK. Any
	 * exception is logged and not rethrown, so the caller simply receives whatever instance holds.
	 */
	public static EdmsMessageManager getInstance()
	{
		if (instance==null)
		{
			synchronized (LOCK)
			{
				try
				{
					instance = new EdmsMessageManager();
					instance.init();
				}
				catch (Exception ex)
				{
					logger.log("Error getInstance of EdmsMessageManager: " + ex.getMessage());
				}
			}
		}
		return instance;
	}
	
	/**
	 * The logger is fetched before the data access object, so it is already set if the
	 * MailDataAccess lookup throws.
	 */
	private void init() throws Exception
	{
		logger = Logger.getInstance();
		dataManager = MailDataAccess.getInstance();
	}

	public MessageRecord getMessage(UserSession userSession, int messageId) throws Exception
	{
		return dataManager.getMessage(userSession, messageId);
	}

	public EntryList listMessages(UserSession userSession, MessagesPagingRequest parms, String query, 
			String userName, int recordTypeLookupId, int years) throws Exception
	{
		return dataManager.listMessages(userSession, parms, query, userName, recordTypeLookupId, years);
	}

	public EmailMessage saveMessage(UserSession userSession, EmailMessage record)  throws Exception
	{
		 return dataManager.insertMessageExt(userSession, record);
	}

	public void updateMessageStatus(UserSession userSession, EmailMessage emailMessage)  throws Exception
	{
		dataManager.updateMessageStatus(userSession, emailMessage);
	}
	
	public void updateMessagesStatus(UserSession userSession, List messageIdList, int action) throws Exception
	{
		dataManager.updateMessagesStatus(userSession, messageIdList, action);
	}
	
	/**
	 * The target folder id is read from getAttachmentCount before the insert. For example, a value
	 * of 7 moves the newly inserted message, by its returned id, to folder 7. A value of 0 or
	 * below leaves the message wherever insertMessageExt placed it.
	 */
	public void saveMessageInFolder(UserSession userSession, EmailMessage record)   throws Exception
	{
		int originalFolderId = record.getAttachmentCount();
		EmailMessage emailMessage = dataManager.insertMessageExt(userSession, record);
		if (originalFolderId>0)
		{
			int messageId = emailMessage.getMessageId();
			dataManager.moveMessageToFolder(messageId, originalFolderId);
		}
	}
	
	public void moveMessageToFolder(int messageId, int newFolderId) throws Exception
	{
		dataManager.moveMessageToFolder(messageId, newFolderId);
	}

	public boolean hasUnreadMessages(String user) throws Exception
	{
		return dataManager.hasUnreadMessages(user);
	}

	public SearchResult getFirstEmailAccount(String userName) throws Exception
	{
		return dataManager.getFirstEmailAccount(userName);
	}

	public List listEmailAccounts(String userName) throws Exception
	{
		return dataManager.listEmailAccounts(userName);
	}

	public int getDefaultEmailAccountId(String userName) throws Exception
	{
		return dataManager.getDefaultEmailAccountId(userName);
	}

	public void saveEmailAccount(SearchResult userRecord) throws Exception
	{
		dataManager.saveEmailAccount(userRecord);
	}

	/**
	 * Ids of 0 or below are ignored. The account row is removed first, then its stored UIDs, then
	 * its messages. If any step throws, the later steps are not run.
	 */
	public void deleteEmailAccount(int accountId) throws Exception
	{
		if (accountId > 0)
		{
			dataManager.deleteEmailAccount(accountId);
			dataManager.deleteEmailUidsByAccount(accountId);
			dataManager.deleteMessagesByAccount(accountId);

		}
	}

	public void setDefaultEmailAccount(String userId, int accountId) throws Exception
	{
		dataManager.setDefaultEmailAccount(userId, accountId);
	}

	public void addMessageAttachment(int resourceId, int messageId)
			throws Exception
	{
		dataManager.addMessageAttachment(resourceId, messageId);
	}

	public boolean hasAttachments(int messageId) throws Exception
	{
		return dataManager.hasAttachments(messageId);
	}

	public List listAttachments(int messageId)
			throws Exception
	{
		return dataManager.listAttachments(messageId);
	}
	
	public boolean hasCustomSearchForType(int documentTypeId)
	throws Exception
	{
		return dataManager.hasCustomSearchForType(documentTypeId);
	}

	public int getCustomSearchDocType(int searchType, String domainId)
			throws Exception
	{
		return dataManager.getCustomSearchDocType(searchType, domainId);
	}

	public List listFolders(String userId, int accountId)
	throws Exception
	{
		return dataManager.listFolders(userId, accountId);
	}

	public void createFolder(String folderName, String userId, int accountId)
	throws Exception
	{
		dataManager.createFolder(folderName, userId, accountId);
	}

	public void renameFolder(String folderName, int folderId)
	throws Exception
	{
		dataManager.renameFolder(folderName, folderId);
	}

	/**
	 * The folder itself is deleted first. The flag then chooses between deleting the folder's
	 * messages and calling clearFolderMessages on them. A failure in the first call skips the
	 * second.
	 */
	public void deleteFolder(int folderId, boolean deleteMessages)
	throws Exception
	{
		dataManager.deleteFolder(folderId);
		if (deleteMessages)
		{
			dataManager.deleteMessagesInFolder(folderId);
		}
		else
		{
			dataManager.clearFolderMessages(folderId);
		}
	}

	public boolean folderExists(String folderName, String userId, int accountId)
	throws Exception
	{
		return dataManager.folderExists(folderName, userId, accountId);
	}

	public void addMessageRecipients(int messageId, String addresses)
	throws Exception
	{
		dataManager.addMessageRecipients(messageId, addresses);
	}

	public List listMessageRecipients(int messageId)
	throws Exception
	{
		return dataManager.listMessageRecipients(messageId);
	}

	public List getUngroupedContacts(String userName)
	throws Exception
	{
		return dataManager.listUngroupedContacts(userName);
	}

	public List getGroupMembers(String userName, int groupId)
	throws Exception
	{
		return dataManager.listContactsInGroup(userName, groupId);
	}

	public List getContactGroups(String userName)
	throws Exception
	{
		return dataManager.listContactGroups(userName);
	}

	/**
	 * This is the only method here that declares no checked exception, matching the data call it
	 * wraps.
	 */
	public String buildContactFilter(String filterName, int groupId)
	{
		return dataManager.buildContactFilter(filterName, groupId);
	}

	public List getContacts(String userId, int pageNum, int pageSize, int totalCount, String filter)
	throws Exception
	{
		return dataManager.listContactsPaged(userId, pageNum, pageSize, totalCount, filter);
	}

	public int getContactCount(String userName, String filter)
	throws Exception
	{
		return dataManager.countContacts(userName, filter);
	}

	public void saveContact(ProfileRecord prodata)
	throws Exception
	{
		dataManager.saveContact(prodata);
	}

	public ProfileRecord getContact(int contactId)
	throws Exception
	{
		return dataManager.getContact(contactId);
	}

	public boolean contactExists(ProfileRecord prodata)
	throws Exception
	{
		return dataManager.contactExists(prodata);
	}

	public void removeContacts(String userId, String contactIds)
	throws Exception
	{
		dataManager.deleteContacts(userId, contactIds);
	}

	public void deleteContactGroup(int groupId)
	throws Exception
	{
		dataManager.deleteContactGroup(groupId);
	}

	public int saveContactGroup(ResourceRef contactGroup)
	throws Exception
	{
		return dataManager.saveContactGroup(contactGroup);
	}

	public void removeGroupMembers(int groupId)
	throws Exception
	{
		dataManager.ungroupContacts(groupId);
	}

	public void addGroupMembers(int groupId, String userId, String contactIds)
	throws Exception
	{
		dataManager.moveContactsToGroup(groupId, userId, contactIds);
	}

	public FileData insertEmailAttachment(FileData fileData)
	throws Exception
	{
		return dataManager.insertEmailAttachment(fileData);
	}

	/**
	 * The message is saved through saveMessage first so that a message id exists for the audit
	 * entry. The subject and To values in the audit come from the record passed in, not from the
	 * object returned by the insert.
	 */
	public void logRecordActivity(UserSession userSession, 
			EmailMessage record, int recordId)
	throws Exception
	{
		// This initial zero is always replaced by the id of the saved message before it is used.
		int emailMessageId = 0;
		EmailMessage emailMessage = saveMessage(userSession, record);
		emailMessageId = emailMessage.getMessageId();
		asi.edms.data.DocAudit.audit(userSession, emailMessageId, recordId,
				record.getSubject(), record.getTo());
	}

	/**
	 * The display name and the address are both derived from the same input string: sanitizeName
	 * produces the name and getLinkTarget produces the address. Both are then passed to the
	 * two-argument InternetAddress constructor.
	 */
	public InternetAddress buildAddress(String emailAddress)
	throws AddressException, Exception
	{
		DocumentMgr objDS = DocumentMgr.getInstance();
		String personalName = objDS.sanitizeName(emailAddress);
		String address = objDS.getLinkTarget(emailAddress);
		return new InternetAddress(address, personalName);
	}

	/**
	 * Uses an authorization key rather than a UserSession. All paging and ordering arguments are
	 * forwarded unchanged.
	 */
	public MessageNeighbors getMessageNeighbors(String authorizationKey, int messageId,
			String orderBy, String ascending, int nextMessages, int batchType, int folderId)
	throws Exception
	{
		return dataManager.getMessageNeighbors(authorizationKey, messageId,
			orderBy, ascending, nextMessages, batchType, folderId);
	}


	/**
	 * Static, so it can be called without getInstance. It returns the Email.Attachment.Temp.Path
	 * property when that property is set and non-empty. When the property is missing or empty, it
	 * returns /opt/edms/temp/emailtemp.
	 */
	public static String getEmailTempPath() throws Exception
	{
		String emailTempPath = "/opt/edms/temp/emailtemp";
		AppConfig config = AppConfig.getInstance();
		// This replaces the value assigned above, so only the check below decides whether the
		// default path is used.
		emailTempPath = config.getProperty("Email.Attachment.Temp.Path");
		if ( emailTempPath==null || emailTempPath.equals("") )
		{
			emailTempPath = "/opt/edms/temp/emailtemp";
		}
		return emailTempPath;
	}



}
