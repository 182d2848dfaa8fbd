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

	public MessageRecord findItem(UserSession userSession, int messageId) throws Exception
	{
		return dataManager.getMessage(userSession, messageId);
	}

	public EntryList searchItems(UserSession userSession, MessagesPagingRequest parms, String query, 
			String userName, int recordTypeLookupId, int years) throws Exception
	{
		return dataManager.listMessages(userSession, parms, query, userName, recordTypeLookupId, years);
	}

	public EmailMessage saveRecord(UserSession userSession, EmailMessage record)  throws Exception
	{
		 return dataManager.insertMessageExt(userSession, record);
	}

	public void deleteRecord(UserSession userSession, EmailMessage emailMessage)  throws Exception
	{
		dataManager.updateMessageStatus(userSession, emailMessage);
	}
	
	public void assignRecords(UserSession userSession, List messageIdList, int action) throws Exception
	{
		dataManager.updateMessagesStatus(userSession, messageIdList, action);
	}
	
	public void saveRecordWithCount(UserSession userSession, EmailMessage record)   throws Exception
	{
		int originalFolderId = record.getAttachmentCount();
		EmailMessage emailMessage = dataManager.insertMessageExt(userSession, record);
		if (originalFolderId>0)
		{
			int messageId = emailMessage.getMessageId();
			dataManager.moveMessageToFolder(messageId, originalFolderId);
		}
	}
	
	public void linkItems(int messageId, int newFolderId) throws Exception
	{
		dataManager.moveMessageToFolder(messageId, newFolderId);
	}

	public boolean existsByName(String user) throws Exception
	{
		return dataManager.hasUnreadMessages(user);
	}

	public SearchResult findUserRecord(String userName) throws Exception
	{
		return dataManager.getFirstEmailAccount(userName);
	}

	public List listByName(String userName) throws Exception
	{
		return dataManager.listEmailAccounts(userName);
	}

	public int countByName(String userName) throws Exception
	{
		return dataManager.getDefaultEmailAccountId(userName);
	}

	public void saveUserRecord(SearchResult userRecord) throws Exception
	{
		dataManager.saveEmailAccount(userRecord);
	}

	public void deleteById(int userId) throws Exception
	{
		if (userId > 0)
		{
			dataManager.deleteEmailAccount(userId);
			dataManager.deleteEmailUidsByAccount(userId);
			dataManager.deleteMessagesByAccount(userId);

		}
	}

	public void updateByKey(String userName, int userId) throws Exception
	{
		dataManager.setDefaultEmailAccount(userName, userId);
	}

	public void moveItem(int emailMessageId, int folderId)
			throws Exception
	{
		dataManager.addMessageAttachment(emailMessageId, folderId);
	}

	public boolean isActive(int recordTypeId) throws Exception
	{
		return dataManager.hasAttachments(recordTypeId);
	}

	public List listForId(int recordTypeId)
			throws Exception
	{
		return dataManager.listAttachments(recordTypeId);
	}
	
	public boolean exists(int recordTypeId)
	throws Exception
	{
		return dataManager.hasCustomSearchForType(recordTypeId);
	}

	public int countForKey(int userId, String profileSearch)
			throws Exception
	{
		return dataManager.getCustomSearchDocType(userId, profileSearch);
	}

	public List listByNameAndId(String ownerName, int authorizationKey)
	throws Exception
	{
		return dataManager.listFolders(ownerName, authorizationKey);
	}

	public void updateField(String ownerName, String folderName, int recordTypeId)
	throws Exception
	{
		dataManager.createFolder(ownerName, folderName, recordTypeId);
	}

	public void deleteByName(String ownerName, int folderId)
	throws Exception
	{
		dataManager.renameFolder(ownerName, folderId);
	}

	public void setEnabled(int folderId, boolean flag)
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

	public boolean matches(String ownerName, String folderName, int parentFolderId)
	throws Exception
	{
		return dataManager.folderExists(ownerName, folderName, parentFolderId);
	}

	public void setName(int messageId, String objText)
	throws Exception
	{
		dataManager.addMessageRecipients(messageId, objText);
	}

	public List listById(int messageId)
	throws Exception
	{
		return dataManager.listMessageRecipients(messageId);
	}

	public List listByKey(String userName)
	throws Exception
	{
		return dataManager.listUngroupedContacts(userName);
	}

	public List listByNameOrId(String userName, int groupId)
	throws Exception
	{
		return dataManager.listContactsInGroup(userName, groupId);
	}

	public List listByCode(String userName)
	throws Exception
	{
		return dataManager.listContactGroups(userName);
	}

	public String getValue(String fieldName, int fieldValue)
	{
		return dataManager.buildContactFilter(fieldName, fieldValue);
	}

	public List searchRecords(String userName, int folderId, int criteria, int offset, String filter)
	throws Exception
	{
		return dataManager.listContactsPaged(userName, folderId, criteria, offset, filter);
	}

	public int countMatches(String userName, String filter)
	throws Exception
	{
		return dataManager.countContacts(userName, filter);
	}

	public void saveFieldValue(ProfileRecord prodata)
	throws Exception
	{
		dataManager.saveContact(prodata);
	}

	public ProfileRecord getFieldValue(int recordFolderId)
	throws Exception
	{
		return dataManager.getContact(recordFolderId);
	}

	public boolean validateFieldValue(ProfileRecord prodata)
	throws Exception
	{
		return dataManager.contactExists(prodata);
	}

	public void removeByName(String userName)
	throws Exception
	{
		dataManager.deleteContacts(userName);
	}

	public void clearRecord(int recordFolderId)
	throws Exception
	{
		dataManager.deleteContactGroup(recordFolderId);
	}

	public int countPermissions(ResourceRef contactGroup)
	throws Exception
	{
		return dataManager.saveContactGroup(contactGroup);
	}

	public void resetRecord(int recordFolderId)
	throws Exception
	{
		dataManager.ungroupContacts(recordFolderId);
	}

	public void setValue(int contactId, String userName)
	throws Exception
	{
		dataManager.moveContactsToGroup(contactId, userName);
	}

	public FileData resolveObject(FileData fileData)
	throws Exception
	{
		return dataManager.insertEmailAttachment(fileData);
	}

	public void logRecordActivity(UserSession userSession, 
			EmailMessage record, int recordId)
	throws Exception
	{
		int emailMessageId = 0;
		EmailMessage emailMessage = saveRecord(userSession, record);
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

	public MessageNeighbors createWorkflowStep(String authorizationKey, int messageId,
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
