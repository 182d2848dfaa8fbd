/*
 * Serves two screens for a stored file: the properties editor and the page that replaces the
 * file's content by upload. doEditFile checks "FM" access and loads the file record. When
 * treatment is update, saveProperties writes the form back and a file list page follows;
 * otherwise, or when saving returns a message, populateEditForm fills the "oe_edit_file" template.
 * Document class choices travel as option values of the form classId or classId:suffix, built by
 * buildOptions and buildDocTypeOptions and read back through saveDocTypes and parseDocType.
 * showUploadDoc renders the upload form, and uploadDoc writes the first file part of a multipart
 * request to the path the record gives.
 */
package asi.edmssvc.property;

import asi.edms.data.DataDocType;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentClass;
import asi.edms.data.FileStatusDao;
import asi.edms.data.StorageLocation;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.PrintHelper;
import asi.edmssvc.RenameResourceHandler;
import asi.edmssvc.FileBrowserPage;
import asi.edmssvc.FileListBrowserPage;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateRenderer;
import asi.htmltemplate.TemplateLoader;
import asi.utility.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

/**
 * Kept as a single shared object; init sets only the logger, so every request passes all its data
 * in as arguments.
 */
public class PropertyHandler {
	private static PropertyHandler instance = null;

	/**
	 * Monitor object that getInstance synchronizes on while creating the shared instance.
	 */
	private static String lock = "block";

	private TemplateRegistry htmlTemplates = null;

	private Template htmlTemplate = null;

	private TemplateRenderer pageTemplate = null;

	private Logger logger = null;

	private PropertyHandler() {
	}

	/**
	 * Runs once, right after construction in getInstance, before the instance is returned to any
	 * caller.
	 */
	private void init() throws Exception {
		this.logger = Logger.getInstance();
	}

	/**
	 * When no instance exists yet, creates one and runs init under the lock; after that, every
	 * call returns the same object.
	 */
	public static PropertyHandler getInstance() throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new PropertyHandler();
				instance.init();
			}
		}
		return instance;
	}

	/**
	 * Read-only status for users who may not change it. The hidden wfStatus input keeps the
	 * current value in the post, because saveProperties sets the status from wfStatus on every
	 * save. For statusVal 3 the result is <input name="wfStatus" type="hidden" value="3"> followed
	 * by the display name from FileStatusDao.
	 */
	private String renderWfStatus(int statusVal) throws Exception {
		StringBuffer statusHtml = new StringBuffer(
				"<input name=\"wfStatus\" type=\"hidden\" value=\"");
		statusHtml.append(statusVal);
		statusHtml.append("\">");
		statusHtml.append(FileStatusDao.getInstance()
				.getDisplayName(statusVal));
		return statusHtml.toString();
	}

	/**
	 * Menu parts and labels are always set; record fields are set only when fileData is non-null,
	 * and errorMsg only when non-null. doEditFile calls this both on first display and after a
	 * rejected save.
	 */
	private void populateEditForm(TemplateRenderer body, UserSession session,
			FileData fileData, HttpServletRequest req, String errorMsg) throws Exception {

		String actionURL = req.getRequestURI();
		String domainId = session.getDomainId();
		Locale locale = session.getLocale();
		body.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		body.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		body.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		body.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0,"sun_glass.gif",session));
		LabelResources.getInstance().populateLabels(body, "G57.", locale);
		body.set("actionURL", actionURL);
		int fileExists = 0;
		// The value posted back as resId comes from the record's revision, while fileResId carries
		// the resource id; buildDocTypeOptions also receives this revision value.
		int fileId = fileData != null ? fileData.getRevision() : 0;
		if (fileData != null) {

			String templateName = this.getTemplateName(fileData);
			List typesL = EdmsDocumentClassManager.getInstance()
					.getFileDocumentClasses(domainId, fileData.fileResourceId);

			body.set("logicalPath", fileData.externalRef);
			body.set("saveAs", fileData.getFileName());
			body.set("fileTitle", fileData.getNote());
			body.set("fileResId", fileData.fileResourceId + "");
			body.set("resId", fileId + "");

			// docTypeList offers only classes not already attached, and chosenTypes lists the
			// attached ones, so each class appears in exactly one of the two lists.
			body.set("docTypeList", buildDocTypeOptions(session, fileId, typesL));
			body.set("chosenTypes", buildOptions(typesL));

			body.set("notes", fileData.getReference());
				
			DocumentClass defaultType = WebFormHelper.getDefaultDocumentClass(domainId, fileData.fileResourceId);
			// parentResId is used only for the "SC" access check that decides whether the status
			// is selectable.
			int resId = WebFormHelper.getIntParameterOrZero(req, "parentResId");
			String defName = "N/A";
			if (defaultType != null) {
				defName = defaultType.getName();
			}
			body.set("defaultType", defName);

			// administrators and users allowed to set the status get a selectable workflow status
			if (session.userType.equals("A")) {
				body.set("wfStatus", WebFormHelper.buildWorkflowStatusSelect(
						fileData.docStatus, locale));
			} else if (EdmsSecurityManager.getInstance().canAccess(resId,
					session.userId, domainId, "SC")) {

				body.set("wfStatus", WebFormHelper.buildWorkflowStatusSelect(
						fileData.docStatus, locale));
			} else {

				// Everyone else sees the status as text, carried unchanged by the hidden input.
				body.set("wfStatus", renderWfStatus(fileData.docStatus));
			}
			// The checkbox mirrors the expired flag, which saveProperties sets from whether
			// asTemplate was posted.
			String asTemplateChecked = fileData.isExpired() ? "checked" : "";
			body.set("asTemplateChecked", asTemplateChecked);
			FilePropertyPage.getInstance().putLockStatus(fileData.getLockInfo(),
					body, locale);
			// The upload control is hidden when the file already exists in storage and shown
			// inline when it does not.
			fileExists = EdmsFileManager.fileExists(
					fileData.getFileResourceId(), domainId) ? 1 : 0;
			if (fileExists == 1) {
				body.set("showUpload", "none");
			} else {
				body.set("showUpload", "inline");
			}
			body.set("showSubfile", renderSubfiles(fileData.fileResourceId, session));
			body.set("printsCount", formatPrintsCount(fileData.fileResourceId));
			this.setThumbnail(fileData.getFileResourceId(), templateName, req.getContextPath(),
					body);
		}
		if (errorMsg != null) {

			body.set("errorMsg", errorMsg);
		}
	}

	/**
	 * Returns an empty string when there are no sub ids. Otherwise it returns one table row: a
	 * label cell, then a cell with one span per subfile, each span holding a delete link and a
	 * download link keyed by the subfile id.
	 */
	private String renderSubfiles(int fileResId, UserSession session) throws Exception {
		String htmlBody = "";
		Integer tmpInteger = null;
		int tempIndex = 0;
		List subIds = null;
		subIds = DocumentMgr.getInstance().listSubIds(fileResId);
		if (subIds == null || subIds.size() == 0) {
			return htmlBody;
		}
		String subLabel = LabelResources.getInstance().getLabel("G57.",
				session.getLocale(), "Subfile");
		StringBuffer buffSubhtml = new StringBuffer();
		buffSubhtml.append("<tr><td align=\"right\" valign=\"top\">");
		buffSubhtml.append(subLabel);
		buffSubhtml.append(":</td><td id=\"subfile\" valign=\"top\">");
		String sRow = buffSubhtml.toString();
		// sRow holds everything built so far; each pass reseeds the cleared buffer with it and
		// appends one span. For ids [7, 9] the row ends up as the opening cells, then span 7, then
		// span 9.
		for (int i = 0; i < subIds.size(); i++) {
			tmpInteger = (Integer) subIds.get(i);
			String title = DocumentMgr.getInstance().getTitle(tmpInteger);
			buffSubhtml.setLength(0);
			buffSubhtml.append(sRow);
			buffSubhtml.append("<span id=");
			buffSubhtml.append(tmpInteger);
			buffSubhtml.append(">");

			buffSubhtml
					.append("<a href=\"javascript:deleteSubfile('");
			buffSubhtml.append(tmpInteger);
			buffSubhtml
					.append("');\"><img src=\"../images/menu/document_delete.gif\" valign=\"absmiddle\" border=\"0\" alt=\"Delete\"></a>");
			buffSubhtml.append("<a href=\"javascript:fvalidateDownload('");
			buffSubhtml.append(tmpInteger);
			buffSubhtml
					.append("');\" title=\"Download\"><font color=\"blue\">");
			buffSubhtml.append(title);
			buffSubhtml.append("</font></a><br></span>");
			sRow = buffSubhtml.toString();
		}
		// The closing tags are added once, after the last span.
		sRow = sRow + "</td></tr> ";
		htmlBody = sRow;
		return htmlBody;
	}

	/**
	 * A limit of 0 is shown as "default"; any other value is shown as its number, so 5 becomes
	 * "5".
	 */
	private String formatPrintsCount(int fileResId) throws Exception {
		int printsCount = PrintHelper.getMaxPrints(fileResId);
		String printsLimit = "";
		if (printsCount == 0) {
			printsLimit = "default";
		} else {
			printsLimit = String.valueOf(printsCount);
		}
		return printsLimit;
	}

	/**
	 * isThumbnail is always set. It is true only when the physical file exists and its extension
	 * is an image type, so a null or missing path gives "false". thumbnailUrl is set only when the
	 * built path is not the placeholder image.
	 */
	private void setThumbnail(int resId, String templateName, String ctxPath, TemplateRenderer body)
			throws Exception {
		boolean isThumbnail = false;
		String extension = "";
		File tmpFile = templateName != null ? new File(templateName) : null;
		String thumbnailPath = null;
		String ext = null;
		if (tmpFile != null && tmpFile.exists()) {
			// The extension is trimmed, and a null extension becomes an empty string before the
			// image type test.
			extension = WebFormHelper.getExtension(templateName) != null ? WebFormHelper
					.getExtension(templateName).trim()
					: "";
			if (FileManager.isImageType(extension)) {
				isThumbnail = true;
				thumbnailPath = WebFormHelper.buildPhotoPath(resId, ctxPath,
						"T");

				// the placeholder image is not shown as a thumbnail
				if (thumbnailPath != null && thumbnailPath.indexOf("no_photo_signature.jpg")==-1) {
					body.set("thumbnailUrl", thumbnailPath);
				}
			}
		}
		body.set("isThumbnail", String.valueOf(isThumbnail));
	}


	public void doEditFile(UserSession session, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter out = res.getWriter();
		TemplateRegistry htmlTemplates = TemplateLoader.getTemplates();
		TemplateRenderer body = null;
		String treatment = req.getParameter("treatment");
		String newDocName = null;
		String errorMsg = null;
		int resId = 0;
		try {
			// A missing or non-numeric fileResId leaves resId at 0, and the access check below
			// then runs with 0.
			resId = Integer.parseInt(req.getParameter("fileResId"));
		} catch (NumberFormatException nfe) {
			System.out.println(nfe.getMessage());
			System.out.println("NumberFormatException: resId:"
					+ req.getParameter("fileResId"));
		}

		if (!EdmsSecurityManager.getInstance().canAccess(resId, session.userId,
				session.domainId, "FM")) {
			WebFormHelper.redirectWithError("EditProperties", req, res, session);
			return;
		}
		FileData fileData = EdmsFileManager.getFileDataById(resId,
				session.getDomainId());
		// Only treatment=update saves. On success, session flags 0 selects FileListBrowserPage and
		// any other value selects FileBrowserPage. A returned message falls through and redisplays
		// the form with that message.
		if (treatment != null && treatment.equals("update")) {
			errorMsg = saveProperties(session, req, fileData);
			if (errorMsg == null) {
				if(session.getFlags()==0){
					FileListBrowserPage.getInstance().render(session, req, res);
				}else{
					FileBrowserPage.getInstance().render(session, req, res);
				}
				return;
			}
		}
		// Reached on first display or after a rejected save.
		body = htmlTemplates.get("oe_edit_file").createRenderer();
		this.populateEditForm(body, session, fileData, req, errorMsg);
		body.write(out);
		out.flush();
	}

	/**
	 * Returns null on success or a message for the page. A name change is refused before any field
	 * is touched when checkAccess reports true for the new name. After that come, in order: the
	 * field updates, the rename, the record update, the document class replacement, the subfile
	 * deletions and the print limit.
	 */
	private String saveProperties(UserSession session, HttpServletRequest req, FileData fileData)
			throws Exception {
		String newDocName;
		String errorMsg = null;
		String templatePath;
		int resID = 0;

		if (fileData != null) {

			String oldDocName = fileData.getFileName();
			if (req.getParameter("saveAs") != null
					&& !req.getParameter("saveAs").equals(oldDocName)) {

				if (DocumentMgr.getInstance().checkAccess(req.getParameter("saveAs"),
						fileData.getRevision(), session.getDomainId()))
					return "The resource with such name already exist in the current folder.";
			}
			newDocName = req.getParameter("saveAs");
			fileData.setFileName(newDocName);
			fileData.setNote(req.getParameter("fileTitle"));
			fileData.setDocStatus(WebFormHelper.getIntParameterOrZero(req, "wfStatus"));
			// Both the folder and the owner name are set to the current user's id.
			fileData.setFolder(session.getUserId());
			fileData.setOwnerName(session.getUserId());
			fileData.setReference(req.getParameter("notes"));

			// The checkbox is posted only when ticked, so its absence clears the flag.
			if (req.getParameter("asTemplate") != null) {
				fileData.setExpired(true);
			} else {
				fileData.setExpired(false);
			}

			RenameResourceHandler.renameFile(session, fileData, newDocName);

			DocumentMgr.getInstance().updateResource(session, fileData);
			this.saveDocTypes(session.getDomainId(), fileData.fileResourceId, req
					.getParameterValues("docType"));
			// deletedSubfileId holds colon-separated resource ids; for example "7:9" deletes
			// resources 7 and 9.
			String subfileIds = req.getParameter("deletedSubfileId");
			if (subfileIds != null && subfileIds.length() != 0) {
				this.deleteSubfiles(subfileIds, session);
			}
			// A stored limit of 0 is later shown as "default" by formatPrintsCount.
			PrintHelper.setMaxPrints(fileData.fileResourceId, WebFormHelper
					.getIntParameterOrZero(req, "printsCount"));
		} else {
			// With no record, nothing is saved and this message is shown on the redisplayed form.
			errorMsg = "No old  folder is found";
		}
		return errorMsg;
	}

	/**
	 * Each id is parsed as it is reached, so a non-numeric entry throws NumberFormatException
	 * after the earlier ids have already been deleted.
	 */
	private void deleteSubfiles(String subfileIds, UserSession session) throws Exception {
		if (subfileIds == null || subfileIds.trim().length() == 0)
			return;
		String ids[] = subfileIds.split(":");
		for (int j = 0; j < ids.length; j++) {
			int resId = Integer.parseInt(ids[j]);
			DocumentMgr.getInstance().deleteResource(session, resId);
		}
	}

	/**
	 * A null list gives an empty string. For class 4 named Memo with no folder the result is
	 * <option value="4">Memo</option>; with folder "a" the value becomes "4:a".
	 */
	public static String buildOptions(List typeList) throws Exception {
		StringBuffer htmlBody = new StringBuffer();
		DocumentClass documentClass = null;
		if (typeList != null) {
			for (int i = 0; i < typeList.size(); i++) {
				htmlBody.append("<option value=\"");
				documentClass = (DocumentClass) typeList.get(i);
				if (documentClass.getFolder() == null) {
					htmlBody.append(documentClass.getClassId());
				} else {
					htmlBody.append(documentClass.getClassId());
					htmlBody.append(":");
					htmlBody.append(documentClass.getFolder());
				}
				htmlBody.append("\">");
				htmlBody.append(documentClass.getName());
				htmlBody.append("</option>\r\n");
			}
		}
		return htmlBody.toString();
	}

	/**
	 * The file's existing classes are always deleted first, so a null docType (nothing selected)
	 * leaves the file with none. Each posted value becomes one DocumentClass through parseDocType.
	 */
	public void saveDocTypes(String domainId, int fileResId, String docType[])
			throws Exception {
		DocumentClass documentClass = null;
		DataDocType.deleteFileDocTypes(fileResId);
		if (docType == null) {
			return;
		}
		List typeList = new LinkedList();
		for (int i = 0; i < docType.length; i++) {
			documentClass = parseDocType(domainId, docType[i]);
			typeList.add(documentClass);
		}
		DataDocType.addDocKeywordList(fileResId, typeList);
	}

	// a doc type value is "classId" or "classId:name"
	private DocumentClass parseDocType(String domainId, String docType) throws Exception {
		DocumentClass docClass = null;
		if (docType != null) {
			// The limit of 2 keeps any further colons in the name, so "4:a:b" gives classId 4 and
			// name "a:b". A non-numeric first part throws NumberFormatException.
			String parts[] = docType.split(":", 2);
			int classId = Integer.parseInt(parts[0]);
			String name = null;
			if (parts.length > 1) {
				name = parts[1];
			} else {
				// With no suffix, the name is looked up from the domain by classId.
				name = EdmsDocumentClassManager.getInstance().getValueString(domainId, classId);
			}
			docClass = new DocumentClass(classId, name, domainId);
		}
		// Returns null for a null value, and saveDocTypes adds that null to its list as it is.
		return docClass;
	}

	/**
	 * Uses the resource's own classes, falling back to the domain list for the session's context
	 * when that is null; an empty string is returned when both are null. Null entries, and classes
	 * whose id matches any chosen class, are skipped. For classes 1, 2 and 3 with 2 chosen,
	 * options are built for 1 and 3.
	 */
	public static String buildDocTypeOptions(UserSession session, int resId, List chosenTypes)
			throws Exception {
		String domainId = session.getDomainId();
		List docTypes = EdmsDocumentClassManager.getInstance().getResourceDocumentClasses(session, resId);
		if (docTypes == null) {
			docTypes = DataDocType.getDomainDocumentClassListByContext(session);
			if (docTypes == null)
				return "";
		}
		StringBuffer list = new StringBuffer();
		DocumentClass docClass = null;
		DocumentClass chosenClass = null;
		boolean isChecked = false;
		for (int i = 0; i < docTypes.size(); i++) {
			docClass = (DocumentClass) docTypes.get(i);
			if (docClass != null) {
				// already chosen types are left out of the offered list
				if (chosenTypes != null) {
					isChecked = false;
					for (int j = 0; j < chosenTypes.size(); j++) {
						chosenClass = (DocumentClass) chosenTypes.get(j);
						if (docClass.getClassId() == chosenClass.getClassId()) {
							isChecked = true;
							break;
						}
					}
					if (isChecked) {
						continue;
					}
				}
				list.append("<option value=\"");
				if (docClass.getFolder() == null) {
					list.append(docClass.getClassId());
				} else {
					list.append(docClass.getClassId());
					list.append(":");
					list.append(docClass.getFolder());
				}
				list.append("\">");
				list.append(docClass.getName());
				list.append("</option>\r\n");
			}
		}
		return list.toString();
	}

	/**
	 * Returns the physical path of the record's storage location, or null when it has none;
	 * setThumbnail tests this path for existence.
	 */
	private String getTemplateName(FileData fd) {
		String templateName = null;
		StorageLocation fse = fd.getStorageLocation();
		if (fse != null) {
			templateName = fse.getPhysicalPath();
		}
		return templateName;
	}

	/**
	 * Applies the same "FM" access check as doEditFile but reads the id from the resId parameter,
	 * which is also echoed into the form as posted.
	 */
	public void showUploadDoc(UserSession session, HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		PrintWriter out = res.getWriter();
		TemplateRegistry htmlTemplates = TemplateLoader.getTemplates();
		TemplateRenderer body = htmlTemplates.get("oe_show_upload_doc")
				.createRenderer();
		LabelResources.getInstance().populateLabels(body, "G57.", session.getLocale());
		body.set("actionURL", req.getRequestURI());
		int resId = 0;
		try {
			resId = Integer.parseInt(req.getParameter("resId"));
		} catch (NumberFormatException nfe) {
			System.out.println("NumberFormatException: resId:" + req.getParameter("resId"));
		}
		if (!EdmsSecurityManager.getInstance().canAccess(resId, session.userId,
				session.domainId, "FM")) {
			WebFormHelper.redirectWithError("EditProperties", req, res, session);
			return;
		}
		FileData fileData = EdmsFileManager.getFileDataById(resId,
				session.getDomainId());

		body.set("resId", req.getParameter("resId"));

		if (fileData.revision > 0) {
			body.set("logicalPath", EdmsFileManager.getLogicalPath(
					fileData.revision, fileData.getDescription()));
		} else {
			// The Java literal yields two backslash characters for records whose revision is not
			// positive.
			body.set("logicalPath", "\\\\");
		}
		body.set("saveAs", fileData.getFileName());
		body.set("fileTitle", fileData.getNote());
		body.write(out);
		out.flush();
	}

	/**
	 * Parses the multipart body with UTF-8 header encoding. resId is read from the request
	 * parameters, not from the parsed form fields.
	 */
	public void uploadDoc(UserSession session, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		DiskFileUpload upload = WebFormHelper.createUploadHandler();
		upload.setHeaderEncoding("UTF-8");
		List items = upload.parseRequest(req);
		Iterator it = items.iterator();
		FileItem fileItem = null;
		String logicalPath = "";
		String resId = "";
		String fileTitle = "";
		// the first non-form item is the uploaded file
		while (it.hasNext() && fileItem == null) {
			FileItem fm = (FileItem) it.next();
			if (!fm.isFormField()) {
				fileItem = fm;
			}
		}
		if (fileItem != null) {
			int fileResId = 0;
			try {
				fileResId = Integer.parseInt(req.getParameter("resId"));
			} catch (NumberFormatException nfe) {
				System.out.println("NumberFormatException: resId:" + req.getParameter("resId"));
			}
			// A missing, non-numeric or non-positive resId skips the write, and only the result
			// page is rendered.
			if (fileResId > 0) {
				if (!EdmsSecurityManager.getInstance().canAccess(fileResId, session.userId,
						session.domainId, "FM")) {
					WebFormHelper.redirectWithError("EditProperties", req, res, session);
					return;
				}
				FileData fileData = EdmsFileManager.getFileDataById(fileResId,
						session.getDomainId());
				if (fileData != null) {
					// The uploaded content is written to the path returned by getDisplayName,
					// replacing whatever file is there.
					String fullPath = fileData.getDisplayName();
					long fileSize = -1;

					File file = new File(fullPath);

					try {
						fileItem.write(file);
						fileSize = file.length();
					} catch (Exception ex) {
						ex.printStackTrace();
						throw ex;
					}
					// The size is recorded only when the written file is non-empty.
					if (fileSize > 0) {

						DocumentMgr.getInstance().setFileSize(fileResId, fileSize);
					}
				}
			}
		}
		// This template is rendered after every upload that was not refused by the access check,
		// including when no file part was found.
		PrintWriter out = res.getWriter();
		TemplateRegistry htmlTemplates = TemplateLoader.getTemplates();
		TemplateRenderer body = htmlTemplates.get("oe_workflow_add_doc_temp")
				.createRenderer();
		body.write(out);
	}
}
