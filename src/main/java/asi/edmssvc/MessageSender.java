package asi.edmssvc;

import asi.edms.data.DocAudit;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.IndexManager;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.EmailMessage;
import asi.edms.data.FileData;
import asi.edms.data.StorageLocation;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;
import java.sql.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 *
 * Handle Message Sending request.
 *
 */
public class MessageSender {

	private static MessageSender instance = null;
	private static String lock = "block";
	private EdmsMessageManager apiService = null;
	private Logger logger = null;

	private MessageSender() {
		try {
			logger = Logger.getInstance();
			apiService = EdmsMessageManager.getInstance();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static MessageSender getInstance() {
		synchronized(lock) {
			if(instance == null)
				instance = new MessageSender();
		}
		return instance;
	}

	/**
	 * To send a message to the selected users/groups
	 *
	 * @param 	session	UserSession	User information. Each user connect to the server once has a UserSession.
	 * 			req		HttpServletRequest	Standard Http Servlet request.
	 * 			resp	HttpServletResponse	Standard Http Servlet Response.
	 * @return	None. 
	 * @exception	Exception
	 */
	/*
	 * To send message to the selected users
	 * To attache files and send the attaching file list
	 * to the receipient
	 */
	public void sendMessage(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String sentInfo = "Message has been successfully sent.";
		
		String requestURI = req.getRequestURI();
		
		String attachedFiles = null;

		DiskFileUpload upload = WebFormHelper.createUploadHandler();
		upload.setHeaderEncoding("UTF-8");
		List fileItems = null;
		try {
			fileItems = upload.parseRequest(req);
		}
		catch(FileUploadException fe) {
			fe.printStackTrace();
			
			logger.error("Jakarta Common FileUpload DiskFileUpload Fail to parseRequest.", fe);
			
			sentInfo = "DiskFileUpload Fail to parseRequest()";
			resp.sendRedirect(new StringBuffer().append(requestURI).
					append("?action=MESSAGES_REQUEST").
					append("&sentInfo=").
					append(sentInfo).toString());
			return;
		}

		// each message gets its own folder for its uploaded files
		File messageDir = new File(EdmsMessageManager.getEmailTempPath(), UUID.randomUUID().toString());
		messageDir.mkdirs();
		String path2Store = messageDir.getPath();

		FileItem item = null;
		String userGrpIds = null;
		String msgSubject = null;
		String msgDetails = null;
		userGrpIds = "";
		msgSubject = "";
		msgDetails = "";
		String fileListStr = "";
		
		String parentId 	= HttpEmailService.READ_FOLDER_CODE;
		String msgType = HttpEmailService.NEW_FILTER_CODE;
		String signTarget = HttpEmailService.SIGNATURE_TARGET_CODE;
		int noteType = 55;
		String notes = "Personal Mail";

		Iterator it = fileItems.iterator();

		while(it.hasNext()) {
			item = (FileItem)it.next();
			
			if(item.isFormField()) {
				String fieldName = item.getFieldName();				
				
				String value = item.getString("UTF-8");
				
				if (fieldName.equals("selectedUsers"))
					userGrpIds = value;
				else
					if(fieldName.equals("Subject"))
						msgSubject = value;
					else
						if(fieldName.equals("MessageBody"))
							msgDetails = WebFormHelper.newlineToBr(value);
						else
							if(fieldName.equals("attachedFiles"))
								fileListStr = value;
			} // end if
			else {
				if(item != null && item.getName().length() > 0 && item.getSize() > 0) {
					String fileName = getFileBaseName(item.getName());
					if(WebFormHelper.writeUploadedFile(item, fileName, path2Store) < 0) {
						sentInfo = "Fail to save file to disk.";
						removeTempFiles(attachedFiles, messageDir);
						resp.sendRedirect(new StringBuffer().
								append(requestURI).
								append("?action=MESSAGES_REQUEST").
								append("&sentInfo=").
								append(sentInfo).toString());
						return;
					}
					if(attachedFiles == null) {
						attachedFiles = new StringBuffer().
								append(path2Store).
								append(File.separatorChar).
								append(fileName).toString();
					}
					else {
						attachedFiles = new StringBuffer().
								append(attachedFiles).
								append("#").
								append(path2Store).
								append(File.separatorChar).
								append(fileName).toString();
					}
				} // end if
			} // end else
		} // end while

		EmailMessage doc = MessageManager.getInstance().buildDocumentRecord(
								session.userId, 
								msgSubject, 
								msgDetails, 
								parentId, 
								msgType,
								session.getRowLanguage(),
								signTarget);

		if (!userGrpIds.equals("")) { // specific users
			List recipients = new LinkedList();
			int messageId = 0;
			String[] values = userGrpIds.split("::");
			for(int i=0;i<values.length;i++ ) { 
				String[] tokens = values[i].split(":");
				if(tokens.length == 2) {
					String id = tokens[0];
					String token1 = tokens[1];

					if(token1.equals("G")) {
						DocumentMgr dataMgrObj = DocumentMgr.getInstance();
						List users = dataMgrObj.listFor(id);
						for(int k=0;k<users.size();k++) {
							String listUserId = (String)users.get(k);
							doc.setName(listUserId);
							// save message
							doc = apiService.saveMessage(session, doc);
							messageId = doc.getMessageId();
							// add message id to array
							recipients.add(new Integer(messageId));
							// update message notes
							DocAudit.audit(session, messageId, noteType, notes, listUserId);
						}
					}
					else { // if token is User
						doc.setName(id);
						// save message
						doc = apiService.saveMessage(session, doc);
						messageId = doc.getMessageId();
						// add the message id to array
						recipients.add(new Integer(messageId));
						// add message note
						DocAudit.audit(session, messageId, noteType, notes, id);
					} // end of else user
				} // end if length = 2
			}
			
			// run through the recipients list to add to recipients table
			addRecipientsFromIds(session, fileListStr, recipients);
			// send attachments
			saveAttachments(session, attachedFiles, recipients);
		} // end if specific users
		removeTempFiles(attachedFiles, messageDir);

		resp.sendRedirect(new StringBuffer().append(requestURI).
				append("?action=MESSAGES_REQUEST").
				append("&sentInfo=").
				append(sentInfo).toString());
	}

	/**
	 * Remove the uploaded files left in the message's folder, and the folder
	 */
	private void removeTempFiles(String attachedFiles, File messageDir) {
		if(attachedFiles != null) {
			String[] files = attachedFiles.split("#");
			for(int i=0;i<files.length;i++)
				new File(files[i]).delete();
		}
		messageDir.delete();
	}

	/**
	 * Get the file base name without the full path
	 *
	 * @param 	fileName	String	Full path file name. Could be with "\" or "/" path separator.
	 * @return	String 			just the file name without the path. 
	 * @exception            none
	 */
	private String getFileBaseName(String fileName) {
		String baseName = fileName;
		int pos = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
		if(pos >= 0) {
			baseName = fileName.substring(pos+1);
		}
		return baseName;
	}
	
    /**
     * Link an item to each of the saved messages
     *
     * @param 	msgId	int						Id of the item to link.
	 * 
	 * 			recipients	List<Integer>		ids of the saved messages
	 * @return	None. 
     * @exception	Exception
	 */
	private void addRecipients(int msgId, List recipients) throws Exception {
		for(int i=0;i<recipients.size();i++) {
			int receiptId = ((Integer)recipients.get(i)).intValue();
			apiService.addMessageAttachment(msgId, receiptId);
		}
	}

	/**
	 * To save attachments and update the attached files information
	 *
	 * @param 	session			UserSession	User information. Each user connect to the server once has a UserSession.
	 * 			attachedFiles	String		a list of physical locations of files which user chose to attach to her email.
	 * 			recipients		List<Integer>		ids of the saved messages
	 * @return	None. 
	 * @exception	Exception
	 */
	private void saveAttachments(UserSession session, String attachedFiles, List recipients) throws Exception {

		if(attachedFiles == null || attachedFiles.equals(""))
			return;

		String[] files = attachedFiles.split("#");
		String pathName = null;
		String fileName = null;

		FileData fm = null;

		for(int i=0;i<files.length;i++) {
			pathName = files[i];
			fileName = getFileBaseName(pathName);
			long fileSize = 0;

			File file = new File(pathName);
			fileSize = file.length();

			String userId = session.getUserId();
			String domainName = session.getDomainId();
			String language = session.getRowLanguage();
			String eventDate = "";
			Date now = new Date(new java.util.Date().getTime());
			String accessType = "G";

			int parentId = EdmsFileManager.getOrCreateDomainRoot(userId, domainName);

			fm = new FileData(0);
			fm.setRevision(parentId);
			fm.setFileName(fileName);
			fm.setAccessType(accessType);
			
			fm.setLanguage(language);
			fm.setSubject(userId);
			fm.setOwnerName(userId);
			fm.setDescription(domainName);
			fm.setRetentionDays(0);
			fm.setDueDate(now);
			fm.setNote(fileName);

			fm = apiService.insertEmailAttachment(fm);

			int fileId = fm.getFileResourceId();
						
			StorageLocation stor = new StorageLocation(0);
			String newFile = DocUtils.buildFileName(fileId, fileName);
			stor.setPhysicalPath(new StringBuffer().
					append(FileManager.getDateDirectory()).
					append(File.separator).
					append(newFile).toString());
			stor.setCreatedDate(now);
			stor.setModifiedDate(now);
			stor.setLanguage(language);
			stor.setSize(fileSize);
			stor.setCreateUserId(userId);
			stor.setLastUserId(userId);
			stor.setNotes(eventDate);

			DocumentMgr dm = DocumentMgr.getInstance();
			stor = dm.prepareFile(session, stor);

			fm.setSequence(stor.getId());
			fm.save(session);

			fm.setStorageLocation(stor);
			
			WebFormHelper.encryptFileToPath(fileName, 
					file.getParent(), 
					fileId, 
					FileManager.getDateDirectory());

			addRecipients(fileId, recipients);
			
			IndexManager.getInstance(AppConfig.getConfig()).startIndexing("");
		} // end for 
		
	} // end saveAttachments
	
	/**
	 * To link already stored files to the saved messages
	 *
	 * @param 	uids		String	":" separated file ids
	 * 			recipients	List<Integer>	ids of the saved messages
	 * @return	None. 
	 * @exception	Exception
	 */
	private void addRecipientsFromIds(UserSession session, String uids, List recipients) throws Exception {
		if(uids == null || uids.equals(""))
			return;
		
		String[] uidList = uids.split(":");
		int size = uidList.length;
		
		for(int i=0; i<size; i++) {
			int fileId = Integer.parseInt(uidList[i]);
			if(MessageComposeHandler.canAttach(session, fileId))
				addRecipients(fileId, recipients);
		}
	}



}
