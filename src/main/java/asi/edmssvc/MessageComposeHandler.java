/*
 * Takes a multipart compose form and either sends it as mail or stores it as a draft. Both public
 * methods first resolve the sender address and parse the upload. They then walk the form parts,
 * keeping field values and writing uploaded files into a fresh per-request temp directory, and
 * gather the file paths into a '#'-separated list. Next they save the message record, turn each
 * temp file into a stored file resource linked to the message, delete the temp files, and redirect
 * back to the message list. Stored documents picked by colon-separated ids are copied (send) or
 * linked (draft) only when canAttach allows it.
 */
package asi.edmssvc;

import asi.edms.data.DocAudit;
import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocResourceQueryDao;
import asi.edms.data.EmailMessage;
import asi.edms.data.FileData;
import asi.edms.data.StorageLocation;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.IndexManager;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Lazily created single handler shared by all requests; it keeps no per-request state in fields.
 */
public class MessageComposeHandler {
    private static MessageComposeHandler instance=null;
    /**
     * Serves only as the monitor getInstance locks on; its value is not read anywhere else in this
     * class.
     */
    private static String displayBlock="block";
    private EdmsMessageManager messageManager=null;
    private Logger logger=null;

    /**
     * If either getInstance call throws, the exception is only printed, and the field stays null
     * for the life of the singleton.
     */
    private MessageComposeHandler() {
	try {
	    logger=Logger.getInstance();
	    messageManager=EdmsMessageManager.getInstance();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    public static MessageComposeHandler getInstance() {
	synchronized(displayBlock) {
	    // The null check runs inside the lock, so two concurrent first calls still create only one
	    // handler.
	    if(instance==null) {
		instance=new MessageComposeHandler();
	    }
	}
	return instance;
    }

    /**
     * Unlike saveDraft, this method copies chosen stored documents into the temp directory, sends
     * the mail before saving anything, and audits the recipient lists.
     */
    public void sendMessage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
	String sentInfo="Message has been successfully sent.";
	String sendURL=request.getRequestURI();

	String attachedFiles=null;

	// build user information, if user didn't setup his email address for default
	// don't allow him to send email.
	InternetAddress adrSender=null;
	try {
	    // A user without a usable address is redirected before the request body is parsed, so no
	    // temp directory is created.
	    adrSender=messageManager.buildAddress(session.userId);
	}
	catch(AddressException ae) {
	    // The doubled backslashes put a literal backslash followed by r and n into the notice
	    // text, not line breaks.
	    sentInfo="You don't have a valid email address. \\r\\nPlease update it from My Profile.";
	    response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + sentInfo);
	    return;
	}

	// Create a new file upload handler
	DiskFileUpload upload = WebFormHelper.createUploadHandler();
	// Part headers carry the uploaded file names, so this decodes non-ASCII names correctly.
	upload.setHeaderEncoding("UTF-8");

	// Make a fileItems list
	List fileItems = null;
	try {
	    fileItems = upload.parseRequest(request);
	}
	catch(FileUploadException fue) {
	    fue.printStackTrace();
	    logger.error("Jakarta Common FileUpload DiskFileUpload Fail to parseRequest.", fue);
	    sentInfo="DiskFileUpload Fail to parseRequest()";
	    response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + sentInfo);
	    return;
	}
	// Created only after parsing succeeds, so a parse failure leaves nothing on disk to clean up.
	String fullDir=createMessageDir();
	String toUsers="", ccUsers="", bccUsers="";
	String messageSubject="", messageBody="";
	String fieldName = null;

	// Parts are handled in request order. For a repeated scalar field, the last value wins. Each
	// "attachedFiles" field and each uploaded file appends to the same path list.
	Iterator it = fileItems.iterator();
	while(it.hasNext()) {
	    FileItem item = (FileItem)it.next();
	    if(item.isFormField()) {
		fieldName = item.getFieldName();
		String value = item.getString("UTF-8");
		if(fieldName.equals("ToUsers")) {
		    toUsers = value;
		}
		else if(fieldName.equals("CCUsers")) {
		    ccUsers = value;
		}
		else if(fieldName.equals("BCCUsers")) {
		    bccUsers = value;
		}
		else if(fieldName.equals("Subject")) {
		    messageSubject = value;
		}
		else if(fieldName.equals("MessageBody")) {
		    messageBody = WebFormHelper.newlineToBr(value);
		}
		else if(fieldName.equals("attachedFiles")) {
		    // The field value is a colon-separated list of stored resource ids; copies are
		    // appended to the running path list.
		    attachedFiles = copyAttachments(session, value, attachedFiles, fullDir);
		}
	    } else {
		// Retrieve the uploaded file and handle it
		FileItem theFile = item;
		// A file input left empty arrives as a part with an empty name and zero size, and is
		// skipped.
		if((theFile!=null) && (theFile.getName().length()>0) && (theFile.getSize()>0)) {
		    // Save the file that was sent
		    String rawFileName = theFile.getName();
		    String myFileName=extractFileName(rawFileName);

		    long fileSize = WebFormHelper.writeUploadedFile(theFile, myFileName, fullDir);
		    // A negative size marks a failed write. Files already gathered are deleted before
		    // redirecting.
		    if(fileSize < 0) {
			sentInfo="Fail to save file to disk.";
			removeTempFiles(attachedFiles, fullDir);
			response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + sentInfo);
			return;
		    }

		    if(attachedFiles==null) {
			// The first file gives e.g. "/tmp/u1/a.txt"; a second makes
			// "/tmp/u1/a.txt#/tmp/u1/b.pdf", which saveAttachments and removeTempFiles split on
			// '#'.
			attachedFiles=fullDir + File.separatorChar + myFileName;
		    }
		    else {
			attachedFiles=attachedFiles + "#" + fullDir + File.separatorChar + myFileName;
		    }
		}
	    }
	}

	// Send email with or without attachedFiles.
	try {
	// Sending happens before any record is saved, so a MessagingException leaves nothing stored.
	// String.valueOf turns a null error message into "null" before it is URL-encoded.
	MessageManager.getInstance().sendEmailWithAttachments(adrSender, toUsers, ccUsers, bccUsers,
							      messageSubject, messageBody, attachedFiles);
	}
	catch(javax.mail.MessagingException me) {
	    removeTempFiles(attachedFiles, fullDir);
	    response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + java.net.URLEncoder.encode(String.valueOf(me.getMessage()), "UTF-8"));
	    return;
	}

	// Save message and file attached to person's account.
	EmailMessage eMsg = MessageManager.getInstance().buildRecordShort(
					  session.userId,
					  null,
					  messageSubject, // Email subject
					  messageBody, // Email body
					  HttpEmailService.READ_FOLDER_CODE,
					  HttpEmailService.NEW_FILTER_CODE,
					  session.userId,
					  session.userId,
					  session.getRowLanguage(),
					  adrSender.toString(), // Sender's email address.
					  toUsers,
					  ccUsers,
					  bccUsers,
					  HttpEmailService.FILTER_CODE_E
					  );
	// The saved copy carries the generated message id that attachments and audit entries are keyed
	// on.
	EmailMessage saveMsg = messageManager.saveMessage(session, eMsg);
	int eMsgId=saveMsg.getMessageId();

	// save file resource in sender's outgoing box.
	saveAttachments(session, attachedFiles, eMsgId);
	// Runs only after saveAttachments, which still reads each temp file for its size and content.
	removeTempFiles(attachedFiles, fullDir);

	// Log recipient addresses against the message.
	logRecipients(session, eMsgId, toUsers, ccUsers, bccUsers);

	// send user back to message list.
	response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + sentInfo);
    }

    /**
     * No mail is sent here. Stored-document ids are linked by id after saving instead of being
     * copied, and a "selectedUsers" field picks an assignee, a different folder code, and stored
     * recipients.
     */
    public void saveDraft(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
	String sentInfo="Message has been successfully store into draft folder.";
	String sendURL=request.getRequestURI();

	String attachedFiles=null;
	String quickTakeAttachList=null;
	String quickTakeList=null;
	String assignedTo=null;
	// Stays true unless a "selectedUsers" field arrives.
	boolean isQuickTake=true;

	// build user information, if user didn't setup his email address for default
	// don't allow him to send email.
	InternetAddress adrSender=null;
	try {
	    adrSender=messageManager.buildAddress(session.userId);
	}
	catch(AddressException ae) {
	    response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + "You don't have a valid email address. \\r\\nPlease update it from My Profile.");
	    return;
	}

	// Create a new file upload handler
	DiskFileUpload upload = WebFormHelper.createUploadHandler();
	upload.setHeaderEncoding("UTF-8");

	// Make a fileItems list
	List fileItems = null;
	try {
	    fileItems = upload.parseRequest(request);
	}
	catch(FileUploadException fue) {
	    fue.printStackTrace();
	    logger.error("Jakarta Common FileUpload DiskFileUpload Fail to parseRequest.", fue);
	    response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + "DiskFileUpload Fail to parseRequest()");
	    return;
	}
	String fullDir=createMessageDir();
	String toUsers="", ccUsers="", bccUsers="";
	String messageSubject="", messageBody="";
	String fieldName = null;
	Iterator it = fileItems.iterator();
	while(it.hasNext()) {
	    FileItem item = (FileItem)it.next();
	    if(item.isFormField()) {
		fieldName = item.getFieldName();
		String value = item.getString("UTF-8");
		if(fieldName.equals("ToUsers")) {
		    toUsers = value;
		}
		else if(fieldName.equals("CCUsers")) {
		    ccUsers = value;
		}
		else if(fieldName.equals("BCCUsers")) {
		    bccUsers = value;
		}
		else if(fieldName.equals("Subject")) {
		    messageSubject = value;
		}
		else if(fieldName.equals("MessageBody")) {
		    messageBody = WebFormHelper.newlineToBr(value);
		}
		else if(fieldName.equals("attachedFiles")) {
		    // Kept as the raw colon-separated id list, because linking needs the message id, which
		    // exists only after saving.
		    quickTakeAttachList = value;
		}
		else if(fieldName.equals("selectedUsers")) {
		    quickTakeList = value;
		    // With several "selectedUsers" fields, the last one sets both the assignee and the
		    // list stored at the end.
		    assignedTo = resolveFirstUser(quickTakeList);
		    isQuickTake = false;
		}
	    } else {
		// Retrieve the uploaded file and handle it
		FileItem theFile = item;
		if((theFile!=null) && (theFile.getName().length()>0) && (theFile.getSize()>0)) {
		    // Save the file that was sent
		    String rawFileName = theFile.getName();
		    String myFileName=extractFileName(rawFileName);

		    long fileSize = WebFormHelper.writeUploadedFile(theFile, myFileName, fullDir);
		    if(fileSize < 0) {
			removeTempFiles(attachedFiles, fullDir);
			response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&sentInfo=" + "Fail to save file to disk.");
			return;
		    }

		    if(attachedFiles==null) {
			attachedFiles=fullDir + File.separatorChar + myFileName;
		    }
		    else {
			attachedFiles=attachedFiles + "#" + fullDir + File.separatorChar + myFileName;
		    }
		}
	    }
	}

	// Example: a form with "selectedUsers" yields FILTER_CODE_G; without it, FILTER_CODE_F.
	String folderCode=HttpEmailService.FILTER_CODE_F;
	if(!isQuickTake) {
	    folderCode=HttpEmailService.FILTER_CODE_G;
	}
	// Save message and file attached to person's draft.
	EmailMessage eMsg = MessageManager.getInstance().buildRecordShort(
					  session.userId,
					  assignedTo,
					  messageSubject, // Email subject
					  messageBody, // Email body
					  HttpEmailService.READ_FOLDER_CODE,
					  HttpEmailService.NEW_FILTER_CODE,
					  session.userId,
					  session.userId,
					  session.getRowLanguage(),
					  adrSender.toString(), // Sender's email address.
					  toUsers,
					  ccUsers,
					  bccUsers,
					  folderCode
					  );
	EmailMessage saveMsg = messageManager.saveMessage(session, eMsg);
	int eMsgId=saveMsg.getMessageId();

	// link already stored files to the message.
	linkAttachments(session, quickTakeAttachList, eMsgId);

	// save file resource in sender's draft box.
	saveAttachments(session, attachedFiles, eMsgId);
	removeTempFiles(attachedFiles, fullDir);

	// store the selected users with the message
	if(!isQuickTake) {
	    // Stores the raw "id:type::id:type" string as given in the form.
	    messageManager.addMessageRecipients(eMsgId, quickTakeList);
	}

	// send user back to message list.
	response.sendRedirect(sendURL + "?action=MESSAGES_REQUEST&originalBox=" + HttpEmailService.DRAFT_FOLDER);
    }

    /**
     * Writes one audit entry per non-empty recipient list, up to three, each using the message id
     * as the document id.
     */
    private void logRecipients(UserSession session, int eMsgId, String toUsers, String ccUsers, String bccUsers) throws Exception {
        int docId = eMsgId;
        int actionCode = 55;
        String domainId = "Personal Mail";
        if(toUsers!=null && !toUsers.equals("")) {
	    DocAudit.audit(session,docId,actionCode,domainId,toUsers);
	}
	if(ccUsers!=null && !ccUsers.equals("")) {
	    DocAudit.audit(session,docId,actionCode,domainId,ccUsers);
	}
	if(bccUsers!=null && !bccUsers.equals("")) {
	    DocAudit.audit(session,docId,actionCode,domainId,bccUsers);
	}
    }

    /**
     * Note the parameter roles. attachedFiles is the colon-separated id list, while fileList is
     * the running '#' path list, which is returned extended. Example: "12:40" copies resources 12
     * and 40. If both are skipped, fileList comes back unchanged, possibly null.
     */
    private String copyAttachments(UserSession session, String attachedFiles, String fileList, String mailBoxDirPath) throws Exception {
	String newAttachList=fileList;

	if(attachedFiles!=null && !attachedFiles.equals("")) {
	    String[] fileListIds=attachedFiles.split(":");
	    // copy each attached resource into the mailbox directory; unreadable entries are skipped.
	    for(int i=0;i<fileListIds.length;i++) {
		try {
		    // get resource
		    int docResId=Integer.parseInt(fileListIds[i]);
		    // Resources the user may not attach are dropped silently instead of failing the send.
		    if(!canAttach(session, docResId)) {
			continue;
		    }
                    // The stored name may contain a path, so only its last segment is used as the
                    // copy's name.
                    String fileName = extractFileName(DocResourceQueryDao.getResourceName(docResId));
		    // source path: where the resource is stored, in the date folder of the day it was stored.
                    String toEdmsFileName = EdmsFileManager.getStoredFilePath(docResId, session.domainId);
		    String toFileFullPath = new StringBuffer(mailBoxDirPath).append(File.separatorChar).append(fileName).toString();
		    // copy one file at a time
		    FileManager.copyAndMeasure(toFileFullPath, toEdmsFileName);
		    if(newAttachList==null) {
			newAttachList=toFileFullPath;
		    }
		    else {
			newAttachList=newAttachList+ "#" + toFileFullPath;
		    }
		}
		catch(Exception e) {
		    // Any failure on one id, including a non-numeric entry, skips only that id.
		    continue;
		}
	    }
	}

	return newAttachList;

    }

    /**
     * A random UUID name keeps concurrent requests from sharing a directory. The mkdirs result is
     * not checked.
     */
    private String createMessageDir() throws Exception {
	File dir=new File(EdmsMessageManager.getEmailTempPath(), UUID.randomUUID().toString());
	dir.mkdirs();
	return dir.getPath();
    }

    /**
     * File.delete returns false instead of throwing, so leftover or missing files never stop this
     * cleanup. The directory itself is removed only if it is empty by then.
     */
    private void removeTempFiles(String attachedFiles, String dir) {
	if(attachedFiles!=null && !attachedFiles.equals("")) {
	    String[] fileList=attachedFiles.split("#");
	    for(int i=0;i<fileList.length;i++) {
		new File(fileList[i]).delete();
	    }
	}
	new File(dir).delete();
    }

    /**
     * Handles both separators. Example: "a/b\c.txt" gives max(3, 1) = 3, so the result is "c.txt".
     * A name without separators gives -1 and is returned unchanged.
     */
    private String extractFileName(String filePath) {
	String fileName=filePath;
	int pos=Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
	if(pos >= 0) {
	    fileName=fileName.substring(pos + 1);
	}
	return fileName;
    }

    /**
     * For each temp path, the chain is: insert a file resource under the domain root, build and
     * save a storage location in the current date directory, point the resource at it, write the
     * encrypted file there, link it to the message, then reindex.
     */
    private void saveAttachments(UserSession session, String attachedFiles, int eMsgId) throws Exception {
	if(attachedFiles!=null && !attachedFiles.equals("")) {
	    String[] fileList=attachedFiles.split("#");
	    // One attachment is associated to one file resource with one storage location.
	    int secondaryParent=session.getSecondaryParentId();
	    for(int i=0;i<fileList.length;i++) {
		String filePath=fileList[i];
		String fileName=extractFileName(filePath);
		// Read before removeTempFiles runs. File.length gives 0 for a missing file.
		long fileSize = new File(filePath).length();
		String userId=session.getUserId();
		String domainId=session.getDomainId();
		String rowLang=session.getRowLanguage();
		String addr="";
		Date now=new Date(new java.util.Date().getTime());
		String accessType="G";

		// Create a new file revision.
		int myRootId=EdmsFileManager.getOrCreateDomainRoot(userId, domainId);
		// Id 0 marks a new record; the real resource id comes back from insertEmailAttachment.
		FileData myFile = new FileData(0);
		myFile.setRevision(myRootId);
		myFile.setFileName(fileName);
		myFile.setAccessType(accessType);
		myFile.setLanguage(rowLang);
		myFile.setSubject(userId);
		myFile.setOwnerName(userId);
		myFile.setDescription(domainId);
		myFile.setRetentionDays(0);
		myFile.setDueDate(now);
		myFile.setNote(fileName);
		FileData newFile = messageManager.insertEmailAttachment(myFile);

		// Retrieve the new resource Id.
		int fileResId=newFile.getFileResourceId();
		// Create a new storage location.
		StorageLocation resLoc = new StorageLocation(0);
		// The storage name combines the new resource id with the file name, so it can only be
		// built after the insert.
		String storageName = DocUtils.buildFileName(fileResId, fileName);
		String publicSubDir = FileManager.getDateDirectory();
		resLoc.setPhysicalPath(new StringBuffer(publicSubDir).append(File.separator).append(storageName).toString());
		resLoc.setCreatedDate(now);
		resLoc.setModifiedDate(now);
		resLoc.setLanguage(rowLang);
		resLoc.setSize(fileSize);
		resLoc.setCreateUserId(userId);
		resLoc.setLastUserId(userId);
		resLoc.setNotes(addr);
		// Save storage location.
		StorageLocation exLoc = DocumentMgr.getInstance ().prepareFile(session, resLoc);
		// Associate storage location with file resource.
		newFile.setSequence(exLoc.getId ());
		// Saved after setSequence, so the resource record holds the storage location id.
		newFile.save(session);
		newFile.setStorageLocation(exLoc);

		// copy file into the storage directory.
		WebFormHelper.encryptFileToPath(fileName, new File(filePath).getParent(), fileResId, FileManager.getDateDirectory());

		// link to message.
		messageManager.addMessageAttachment(fileResId, eMsgId);
		// reindex
		IndexManager.getInstance(AppConfig.getIndexLocation ()).startIndexing("");
	    }
	    session.setSecondaryParentId(secondaryParent);
	}
    }

    /**
     * Links existing resources by id without copying them. A non-numeric entry throws
     * NumberFormatException out of saveDraft after the message has already been saved.
     */
    private void linkAttachments(UserSession session, String attachedFiles, int eMsgId) throws Exception {
	if(attachedFiles!=null && !attachedFiles.equals("")) {
	    String[] attchFileRevision=attachedFiles.split(":");
	    int rev=0;
	    for(int i=0;i<attchFileRevision.length;i++) {
		rev=Integer.parseInt(attchFileRevision[i]);
		if(canAttach(session, rev)) {
		    messageManager.addMessageAttachment(rev, eMsgId);
		}
	    }
	}
    }

    // a stored document is attached only when the user may read it; a mail attachment (type "G", of a draft) is attached as before
    static boolean canAttach(UserSession session, int resId) throws Exception {
	// The type check runs first, so for type "G" the security manager is never asked. Any other
	// type needs read right "R" for the session user in the session domain.
	return "G".equals(DocUtils.getResourceType(resId))
	    || EdmsSecurityManager.getInstance().canAccess(resId, session.userId, session.domainId, "R");
    }

    /**
     * Expects "id:type::id:type". Example: "g7:G::bob:U" first asks for the actors of group g7. If
     * that list is empty, it moves on and returns "bob". Entries that don't split into exactly two
     * parts are skipped, and null is returned if nothing resolves.
     */
    private String resolveFirstUser(String quickTakeList) throws Exception {
	String loginId=null;
	if(quickTakeList!=null && !quickTakeList.equals("")) {
	    String[] assignees=quickTakeList.split("::");
	    for(int i=0;i<assignees.length && loginId==null;i++) {
		String id_type[]=assignees[i].split(":");
		if(id_type.length==2) {
		    String id=id_type[0];
		    String type=id_type[1];
		    if(type.equals("G")) {
			List actors=DocumentMgr.getInstance().listFor(id);
			if(actors!=null && actors.size()>0) {
			    loginId=(String)actors.get(0);
			}
		    }
		    else {
			loginId=id;
		    }
		}
	    }
	}
	return loginId;
    }

}
