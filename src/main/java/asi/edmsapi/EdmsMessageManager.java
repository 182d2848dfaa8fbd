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
	private static EdmsMessageManager instance = null;
	private static String LOCK = "block";
	private static Logger logger = null;

	private MailDataAccess dataManager = null;

	private EdmsMessageManager()
	{
	}
	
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

	public void deleteEmailAccount(int userId) throws Exception
	{
		if (userId > 0)
		{
			dataManager.deleteEmailAccount(userId);
			dataManager.deleteEmailUidsByAccount(userId);
			dataManager.deleteMessagesByAccount(userId);

		}
	}

	public void setDefaultEmailAccount(String userName, int userId) throws Exception
	{
		dataManager.setDefaultEmailAccount(userName, userId);
	}

	public void addMessageAttachment(int emailMessageId, int folderId)
			throws Exception
	{
		dataManager.addMessageAttachment(emailMessageId, folderId);
	}

	public boolean hasAttachments(int recordTypeId) throws Exception
	{
		return dataManager.hasAttachments(recordTypeId);
	}

	public List listAttachments(int recordTypeId)
			throws Exception
	{
		return dataManager.listAttachments(recordTypeId);
	}
	
	public boolean hasCustomSearchForType(int recordTypeId)
	throws Exception
	{
		return dataManager.hasCustomSearchForType(recordTypeId);
	}

	public int getCustomSearchDocType(int userId, String profileSearch)
			throws Exception
	{
		return dataManager.getCustomSearchDocType(userId, profileSearch);
	}

	public List listFolders(String ownerName, int authorizationKey)
	throws Exception
	{
		return dataManager.listFolders(ownerName, authorizationKey);
	}

	public void createFolder(String ownerName, String folderName, int recordTypeId)
	throws Exception
	{
		dataManager.createFolder(ownerName, folderName, recordTypeId);
	}

	public void renameFolder(String ownerName, int folderId)
	throws Exception
	{
		dataManager.renameFolder(ownerName, folderId);
	}

	public void deleteFolder(int folderId, boolean flag)
	throws Exception
	{
		dataManager.deleteFolder(folderId);
		if (flag)
		{
			dataManager.deleteMessagesInFolder(folderId);
		}
		else
		{
			dataManager.clearFolderMessages(folderId);
		}
	}

	public boolean folderExists(String ownerName, String folderName, int parentFolderId)
	throws Exception
	{
		return dataManager.folderExists(ownerName, folderName, parentFolderId);
	}

	public void addMessageRecipients(int messageId, String objText)
	throws Exception
	{
		dataManager.addMessageRecipients(messageId, objText);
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

	public String buildContactFilter(String fieldName, int fieldValue)
	{
		return dataManager.buildContactFilter(fieldName, fieldValue);
	}

	public List getContacts(String userName, int folderId, int criteria, int offset, String filter)
	throws Exception
	{
		return dataManager.listContactsPaged(userName, folderId, criteria, offset, filter);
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

	public ProfileRecord getContact(int recordFolderId)
	throws Exception
	{
		return dataManager.getContact(recordFolderId);
	}

	public boolean contactExists(ProfileRecord prodata)
	throws Exception
	{
		return dataManager.contactExists(prodata);
	}

	public void removeContacts(String userName)
	throws Exception
	{
		dataManager.deleteContacts(userName);
	}

	public void deleteContactGroup(int recordFolderId)
	throws Exception
	{
		dataManager.deleteContactGroup(recordFolderId);
	}

	public int saveContactGroup(ResourceRef contactGroup)
	throws Exception
	{
		return dataManager.saveContactGroup(contactGroup);
	}

	public void removeGroupMembers(int recordFolderId)
	throws Exception
	{
		dataManager.ungroupContacts(recordFolderId);
	}

	public void addGroupMembers(int contactId, String userName)
	throws Exception
	{
		dataManager.moveContactsToGroup(contactId, userName);
	}

	public FileData insertEmailAttachment(FileData fileData)
	throws Exception
	{
		return dataManager.insertEmailAttachment(fileData);
	}

	public void logRecordActivity(UserSession userSession, 
			EmailMessage record, int recordId)
	throws Exception
	{
		int emailMessageId = 0;
		EmailMessage emailMessage = saveMessage(userSession, record);
		emailMessageId = emailMessage.getMessageId();
		asi.edms.data.DocAudit.audit(userSession, emailMessageId, recordId,
				record.getSubject(), record.getTo());
	}

	public InternetAddress buildAddress(String emailAddress)
	throws AddressException, Exception
	{
		DocumentMgr objDS = DocumentMgr.getInstance();
		String personalName = objDS.sanitizeName(emailAddress);
		String address = objDS.getLinkTarget(emailAddress);
		return new InternetAddress(address, personalName);
	}

	public MessageNeighbors getMessageNeighbors(String authorizationKey, int messageId,
			String orderBy, String ascending, int nextMessages, int batchType, int folderId)
	throws Exception
	{
		return dataManager.getMessageNeighbors(authorizationKey, messageId,
			orderBy, ascending, nextMessages, batchType, folderId);
	}


	public static String getEmailTempPath() throws Exception
	{
		String emailTempPath = "/opt/edms/temp/emailtemp";
		AppConfig config = AppConfig.getInstance();
		emailTempPath = config.getProperty("Email.Attachment.Temp.Path");
		if ( emailTempPath==null || emailTempPath.equals("") )
		{
			emailTempPath = "/opt/edms/temp/emailtemp";
		}
		return emailTempPath;
	}



}
