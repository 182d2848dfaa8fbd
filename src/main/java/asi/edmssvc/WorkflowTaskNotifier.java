/*
 * Handles a multipart form post that sends a workflow task notification. It reads the form fields
 * and the last uploaded file part, stages that file in a temp folder, builds a subject and body
 * from the task's workflow info, and emails every person recipient (with roles expanded to their
 * members) and every typed address. It then stores the upload as a document, records a workflow
 * transaction naming the receivers and the message, and redirects back to the task assignment
 * view. The file must be written to the temp folder before mailing, because the mails attach that
 * temp path. It is moved to the final store only afterwards.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentProperties;
import asi.edms.data.FileData;
import asi.edms.data.MessageDataService;
import asi.edms.data.UserSession;
import asi.edms.data.WFTransaction;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowHelper;
import asi.edmsapi.WorkflowNotifier;
import asi.utility.CodeEntry;
import asi.utility.GroupMember;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;

import java.io.File;
import java.sql.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class WorkflowTaskNotifier {

	/**
	 * Set lazily by getInstance and stays null until the first call.
	 */
	private static WorkflowTaskNotifier instance = null;

	private Logger logger = null;

	/**
	 * String literals are interned, so any other code synchronizing on the same literal shares
	 * this monitor.
	 */
	private static String lock = "BLOCK";

	/**
	 * A logger failure is printed and swallowed, leaving the field null.
	 */
	private WorkflowTaskNotifier() {
		try {
			this.logger = asi.utility.Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static WorkflowTaskNotifier getInstance() throws Exception {

		// Creation and init both run inside the lock, so concurrent first callers get one instance
		// that has already been initialized.
		synchronized (lock) {
			if (instance == null) {
				instance = new WorkflowTaskNotifier();
				instance.init();
			}
		}

		return instance;
	}

	private void init() throws Exception {
	}

	public void sendTaskNotification(UserSession userSession,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		DiskFileUpload dfu = WebFormHelper.createUploadHandler();

		// UTF-8 header decoding keeps non-ASCII file names in part headers intact.
		dfu.setHeaderEncoding("UTF-8");

		List fileItems = null;

		try {
			fileItems = dfu.parseRequest(request);
		} catch (FileUploadException e) {
			e.printStackTrace();
			Logger.getInstance().error("unable to parse request. ", e);
		}

		Iterator lt;
		long lengthOfFile = 0;

		DocumentDetails doc = new DocumentDetails();
		doc.setKey("");

		String uploadPathFinal = null;
		String uploadPathTemp = null;
		String attachmentPath = null;

		int attachmentId = 0;

		String treatment = null;
		String email = null;
		String message = null;
		String receiverStr = null;
		String[] receiver = null;

		String physicalFileName = null;

		DocumentProperties docProperties = new DocumentProperties();

		FileItem item = null;

		String reFile = null;
		// Form fields fill the local variables below, and a non-form part is kept in item. If
		// several file parts arrive, the last one wins.
		for (lt = fileItems.iterator(); lt.hasNext();) {
			FileItem fi = (FileItem) lt.next();

			if (fi.isFormField()) {
				String fieldName = fi.getFieldName();
				String value = fi.getString();

				if (fieldName.equals("saveAs")) {
					doc.setLabel(value);
					// The label keeps the raw value while the written file uses the decoded one,
					// so "a%20b.pdf" is written as "a b.pdf". The extension is taken from the raw
					// value: "report.final.pdf" gives "pdf", and a value with no dot gives "".
					physicalFileName = java.net.URLDecoder.decode(value, "UTF-8");
					String ext = "";
					int idx = (value).lastIndexOf('.');
					if (idx != -1) {
						ext = (value).substring(idx + 1);
					}
					docProperties.setDescription(ext);
				} else if (fieldName.equals("MESSAGE_CONTENT")) {
					message = value;
				} else if (fieldName.equals("treatment")) {
					treatment = value;
				} else if (fieldName.equals("email")) {
					email = value;
				} else if (fieldName.equals("receiverStr")) {
					receiverStr = value;

					// receivers are separated by the STX control character
					if (receiverStr != null && !receiverStr.equals("")) {
						receiver = receiverStr.split(String.valueOf((char) 2));
					}
				}
			} else {
				item = fi;
			}
		}

		docProperties.setExpiration(new Date(new java.util.Date().getTime()));
		doc.setWorkflow(docProperties);

		int fileType = -1;
		DocumentClass dc = WebFormHelper.getDefaultDocumentClass(
				(userSession).domainId, fileType);

		// An unset version takes the default class id, and stays 0 when no default class is found.
		if (doc.getVersion() == 0) {
			doc.version = (dc == null) ? 0 : dc.getClassId();
		}

		// An empty or unconfigured temp directory falls back to the fixed upload path below.
		uploadPathTemp = FileManager.getTempDirectory();

		if ((uploadPathTemp == null) || (uploadPathTemp.equals(""))) {
			uploadPathTemp = "/opt/oe2/upload/temp";
		}
		// A missing date directory aborts the request before any file is written.
		uploadPathFinal = FileManager.getDateDirectory();
		if (uploadPathFinal == null) {
			throw new Exception(
					"There is not Active Drive defined in the system");
		}

		if ((item.getName() != null) && (!item.getName().equals(""))) {
			// The physical file name is the "saveAs" form field, URL-decoded as the store decodes the
			// label, so it must be confined to the temp folder before anything is written there.
			checkInsideFolder(uploadPathTemp, physicalFileName);
			lengthOfFile = WebFormHelper.writeUploadedFile(item,
					physicalFileName, uploadPathTemp);
			// A negative length is only logged. Processing continues, and doc.size records that
			// value.
			if (lengthOfFile < 0) {
				Logger.getInstance().warn(
						new StringBuffer(128)
								.append("unable to save file: ")
								.append(physicalFileName)
								.append(" uploadPathTemp: ")
								.append(uploadPathTemp).toString());
			}
			doc.size = lengthOfFile;

			attachmentPath = uploadPathTemp + File.separatorChar + physicalFileName;
		}

		String taskIdStr = request.getParameter("taskId");
		int taskId = -1;

		if ((taskIdStr != null) && (!taskIdStr.equals(""))) {
			// A missing or empty taskId leaves -1, and a non-numeric value throws
			// NumberFormatException.
			taskId = Integer.parseInt(taskIdStr);
		}

		WorkflowInfo wfInfo = MessageDataService.getInstance().findEntryByKey(
				userSession, taskId);
		String processName = wfInfo.getName();

		// The message with CRLF turned into <br>, followed by an HTML summary of the task. Only
		// the requestPackage branch keeps this body.
		String bodyMessage = message.replaceAll("\r\n", "<br>")
				+ "<br><br>"
				+ WorkflowNotifier.getInstance().buildHtmlSummary(userSession,
						wfInfo, request.getRequestURI());

		String subject = null;
		if (treatment.equals("requestPackage")) {
			reFile = WorkflowNotifier.getInstance().createDistributionPackage(
					userSession, wfInfo);

			// Several attachments are joined with '#', for example "/tmp/x.pdf#" followed by the
			// package path.
			if (attachmentPath == null) {
				attachmentPath = reFile;
			} else {
				attachmentPath += "#" + reFile;
			}

			subject = new StringBuffer().append("Workflow Summary For the ")
					.append(processName).append(" Process").toString();
		} else {
			subject = new StringBuffer().append("Notification of the ")
					.append(processName).append(" Process").toString();
			// A plain notification drops the task summary and sends only the message.
			bodyMessage = message.replaceAll("\r\n", "<BR>");
		}

		// Yields "userId:P" strings, or null when there are no receivers.
		List attachmentIds = buildRecipients(receiver, userSession.domainId);

		String sender = WebFormHelper.buildNameWithAddress(userSession.userId);

		// Mail errors are logged here, so storing the file, saving the transaction and redirecting
		// still happen. An error does stop the remaining sends in both loops.
		try {
			InternetAddress inAdd = new InternetAddress(sender);

			MessageManager mm = MessageManager.getInstance();
			if (attachmentIds != null) {
				for (int i = 0; i < attachmentIds.size(); i++) {
					String cRecipient = WebFormHelper
							.buildNameWithAddress(((String) attachmentIds.get(i))
									.split(":")[0]);
					mm.sendEmailWithAttachments(inAdd, cRecipient, null, null,
							subject, bodyMessage, attachmentPath);

					// Each sent mail is also recorded through notifyDocument with the same subject
					// and body.
					WorkflowHelper.notifyDocument(userSession,
							MessageManager.getInstance().buildRecordShort(
									userSession.userId, null, subject,
									bodyMessage, "R", "N",
									userSession.userId, userSession.userId,
									userSession.getRowLanguage(),
									inAdd.toString(), cRecipient, null, null,
									"E"));
				}
			}

			String[] recmp;
			if (email != null && !email.trim().equals("")) {
				recmp = email.split(",");
				for (int ec = 0; ec < recmp.length; ec++) {
					mm.sendEmailWithAttachments(inAdd, recmp[ec], null, null,
							subject, bodyMessage, attachmentPath);

					WorkflowHelper.notifyDocument(userSession,
							MessageManager.getInstance().buildRecordShort(
									userSession.userId, null, subject,
									bodyMessage, "R", "N",
									userSession.userId, userSession.userId,
									userSession.getRowLanguage(),
									inAdd.toString(), recmp[ec], null, null,
									"E"));
				}
			}
		} catch (Exception e) {
			asi.utility.Logger.getInstance().error("WFTaskSendNotification:send:", e);
			e.printStackTrace();
		}

		// save the file to DMS
		if ((item.getName() != null) && (!item.getName().equals(""))) {
			// Creates the document record first, because its depth decides where encryptFileToPath
			// places the temp file under the final date directory. attachmentId stays 0 when
			// nothing was uploaded.
			FileData fileData = EdmsFileManager.createFileFromUpload(
					userSession, doc, "W");

			attachmentId = fileData.getFileResourceId();

			boolean ok = WebFormHelper.encryptFileToPath(physicalFileName,
					uploadPathTemp, fileData.getDepth(), uploadPathFinal);

			if (!ok) {
				Logger.getInstance().warn(
						new StringBuffer(200).append("unable to rename file: ")
								.append(physicalFileName)
								.append(" uploadPathTemp: ")
								.append(uploadPathTemp)
								.append(" attachment ID: ").append(attachmentId)
								.append(" uploadPath: ")
								.append(uploadPathFinal).toString());
			}
		}

		// The decoded physical file name is passed as the attachment name.
		this.saveTaskMessage(userSession, wfInfo, attachmentId, receiver,
				email, message, physicalFileName, treatment);

		/** redirect the response to the URL **/
		response.sendRedirect(request.getRequestURI()
				+ "?action=WORKFLOW_TASK_REQUEST"
				+ "&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW" + "&taskId="
				+ taskId);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before they are compared. With base
	 * "/opt/t", the name "../etc/x" resolves to "/opt/etc/x", which does not start with "/opt/t/",
	 * so it throws. The trailing separator stops a sibling such as "/opt/t2/x" from matching. A
	 * null name is accepted unchanged.
	 */
	private static void checkInsideFolder(String base, String name)
			throws Exception {
		if (name == null) {
			return;
		}
		String basePath = new File(base).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String filePath = new File(base, name).getCanonicalPath();
		if (!filePath.startsWith(basePath)) {
			throw new Exception("Invalid file name: " + name);
		}
	}

	/**
	 * Turns "id:P" and "id:G" entries into a flat list of "userId:P". Each G entry becomes one
	 * entry per role member, and other type letters are ignored. Duplicates are kept, so a user
	 * listed both directly and through a role is mailed twice.
	 */
	private List buildRecipients(String[] recipients, String domain)
			throws Exception {

		List filesId = null;

		if ((recipients != null) && (recipients.length > 0)) {
			filesId = new LinkedList();
			String[] cRecipient = null;
			List roleRecipients = null;
			GroupMember cmembers = null;
			for (int i = 0; i < recipients.length; i++) {
				cRecipient = recipients[i].split(":");

				if (cRecipient[1].equals("P")) {
					filesId.add(cRecipient[0] + ":" + "P");
					cRecipient = null;
				} else if (cRecipient[1].equals("G")) {
					roleRecipients = RoleDataAccess.getInstance()
							.getRoleMembers(domain, cRecipient[0]);

					if (roleRecipients != null) {
						for (int j = 0; j < roleRecipients.size(); j++) {
							cmembers = (GroupMember) roleRecipients.get(j);
							filesId.add(cmembers.getUserId() + ":" + "P");
							cRecipient = null;
						}
					}
				}
			}
		}

		return filesId;
	}

	private void saveTaskMessage(UserSession userSession,
			WorkflowInfo wfInfo, int attachmentId, String[] receiver,
			String email, String message, String uploadPathTemp,
			String treatment) throws Exception {
		// Builds the transaction against the task's current assignment, and processItem applies
		// it.
		WorkflowItem wfi = MessageDataService.getInstance().findAssignment(
				wfInfo);
		WFTransaction trans = new WFTransaction();
		trans.setAssignment(wfi);
		trans.setActionUserId(userSession.userId);
		trans.setIpAddress(userSession.ipAddress);
		trans.setMessage(this.buildMessageBody(userSession.domainId, receiver,
				email, message));
		trans.setAttachmentId(attachmentId);
		trans.setAttachmentName(uploadPathTemp);

		// 13 marks a requested package, 12 a plain notification
		if (treatment.equals("requestPackage")) {
			// The action type follows the treatment field: requestPackage gives 13, and anything
			// else gives 12.
			trans.setActionType(13);
		} else {
			trans.setActionType(12);
		}

		WorkflowFacade.getInstance().processItem(trans);
	}

	private String buildMessageBody(String domainId, String[] receiver,
			String email, String message) throws Exception {

		StringBuffer name = null;
		if ((receiver != null) && receiver.length > 0) {
			String[] cReceiver = null;
			CodeEntry role = null;
			for (int i = 0; i < receiver.length; i++) {

				if (name == null) {
					name = new StringBuffer();
				}

				cReceiver = receiver[i].split(":");

				if (cReceiver[1].equals("P")) {
					name.append(
							asi.edms.data.DocumentMgr.getInstance().encodeName(
									cReceiver[0])).toString();
				} else if (cReceiver[1].equals("G")) {
					role = RoleDataAccess.getInstance().getRole(domainId,
							cReceiver[0]);

					// An unknown role adds no name, but the following ", " separator is still
					// appended.
					if (role != null) {
						name.append(role.getName());
					}
				}

				// Puts a separator between receiver entries but not after the last one. The email
				// list gets its own separator below.
				if (i != (receiver.length - 1)) {
					name.append(", ");
				}
			}
		}

		if (email != null && !email.equals("")) {
			if (name != null)
				name.append(", ");
			else
				name = new StringBuffer();

			name.append(email);
		}

		name.insert(0, "Receiver: ");
		name.append("\r\n").append("Message: ").append("\r\n");
		name.append(message);

		return name.toString();
	}
}
