/*
 * Serves the check-in step for a file resource. showCheckInPage reads resId, loads that file's
 * data and renders the check-in form. checkIn handles the multipart form that comes back:
 * parseUpload turns it into an UploadForm, and saveUploadedFile writes the file part to the temp
 * directory under the resource's stored file name. checkIn then saves the chosen document types,
 * checks the file in through FileCheckIn and redirects to the unlock subaction. One shared
 * instance is created lazily under a lock, and request data passes only through parameters and the
 * UploadForm, never through fields.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmssvc.property.PropertyHandler;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class CheckInService {
	private static CheckInService instance = null;
	private Logger logger = null;
	private static String lock = "BLOCK";

	/**
	 * A failure to get the logger is printed and swallowed, which leaves logger null instead of
	 * failing construction.
	 */
	private CheckInService() {
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creation and init both run inside the synchronized block, so concurrent first calls build
	 * only one instance; every later call still takes the lock before returning it.
	 */
	public static CheckInService getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new CheckInService();
				instance.init();
			}
		}
		return instance;

	}

	private void init() throws Exception {

	}

	/**
	 * Fills the menu, tab, label and action URL slots that the check-in template shares with other
	 * pages; writeCheckInPage calls it before setting the page's own fields.
	 */
	private void addCommonMenuParts(TemplateRenderer tr, UserSession session,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// add menus like file recycle panel setting
		tr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, session));
		tr.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, session));
		tr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, session));
		HtmlPageBuilder builder = HtmlPageBuilder.getInstance();
		String tabsHtml = builder.buildTabsHtml(0,
				"floppy_disk.gif", session);
		tr.set("COMMON_PART_MENU_ITEM", tabsHtml);

		// labels
		LabelResources.getInstance().populateLabels(tr, "G07.", session.getLocale());

		// actionURL
		String url = request.getRequestURI();
		tr.set("actionURL", url);
	}

	/**
	 * Maps FileData onto the form: the resource id goes into the hidden resId, the external
	 * reference into logicalPath, the file name into saveAs and the note into titleName.
	 * selectedFile is only set when it is non-null, so otherwise the template keeps its own value.
	 */
	private void writeCheckInPage(FileData fd, UserSession session,
			HttpServletRequest request, HttpServletResponse response,
			String selectedFile, String addKeywords) throws Exception {
		PrintWriter pw = response.getWriter();
		TemplateRegistry tregistry = TemplateLoader.getTemplates();
		TemplateRenderer tr = tregistry.get("oe_check_in_web").createRenderer();

		addCommonMenuParts(tr, session, request, response);

		if (selectedFile != null) {
			tr.set("selectedFile", selectedFile);
		}

		// resId hidden field
		tr.set("resId", Integer.toString(fd.getResourceId()));

		// logicalPath
		tr.set("logicalPath", fd.getExternalRef());

		// save as
		tr.set("saveAs", fd.getFileName());

		// Title / name input
		tr.set("titleName", fd.getNote());

		// Document Type List
		int numOfDocTypes = fd.getRevision();
		// One query result feeds both the document type select and the default option list, so
		// both reflect the same domain and resource.
		List resultSet = EdmsDocumentClassManager.getInstance().getFileDocumentClasses(
				session.getDomainId(), fd.getResourceId());
		String select = PropertyHandler.buildDocTypeOptions(session,
				numOfDocTypes, resultSet);
		tr.set("docTypeList", select);
		tr.set("defaultDocType", PropertyHandler.buildOptions(resultSet));

		// Keywords input
		if (addKeywords != null) {
			// Extra keywords follow the stored reference after one space; for example, reference
			// "tax report" with addKeywords "draft" gives "tax report draft".
			tr.set("keyword", fd.getReference() + " " + addKeywords);
		} else {
			tr.set("keyword", fd.getReference());
		}
		// actionURL
		String url = request.getRequestURI();
		tr.set("actionURL", url);

		// The writer is flushed so the page reaches the client before this returns; it is not
		// closed here.
		tr.write(pw);
		pw.flush();
	}

	/**
	 * Walks every multipart item once. Fields named keyword, comment and docType are kept and
	 * other field names are ignored. Each non-field part replaces the stored file, so when several
	 * file parts are sent the last one wins.
	 */
	private UploadForm parseUpload(UserSession session, HttpServletRequest request)
			throws Exception {
		// Create a list of files to be uploaded
		List items = WebFormHelper.createUploadHandler().parseRequest(request);
		Iterator i = items.iterator();
		UploadForm uf = new UploadForm();
		// File upload Item
		FileItem fi = null;
		// Declar needed upload form fields
		String keyword = null;
		String comment = null;
		String fileType = null;
		String filename = null;
		// docType can repeat; every value is kept in arrival order, and the array is empty when
		// none is sent.
		Vector docTypesInVector = new Vector();
		while (i.hasNext()) {
			fi = (FileItem) i.next();
			if (fi.isFormField()) {
				String name = fi.getFieldName();
				String value = fi.getString();
				// Get keywords
				if (name.equals("keyword")) {
					// The keyword's bytes in the platform default charset are decoded again as
					// UTF-8.
					uf.setKeyword(new String(value.getBytes(), "UTF-8"));
				} else if (name.equals("comment")) {
					// Get comments
					uf.setComment(value);
				} else if (name.equals("docType")) {
					docTypesInVector.add(value);
				}
			} else {
				uf.setFile(fi);
			}
		}
		uf.setDocTypes(docTypesInVector.toArray(new String[docTypesInVector
				.size()]));
		return uf;
	}

	/**
	 * The file part is written under the stored file name of the resource named by fileId, not
	 * under the uploaded name. writeUploadedFile's return value is read as a status: 0 and
	 * negative values throw exceptions whose messages reach the user through checkIn, and any
	 * positive value counts as success.
	 */
	private UploadForm saveUploadedFile(UserSession session,
			HttpServletRequest request) throws Exception {
		// Get the resourceId passed back from checkout
		UploadForm uf = parseUpload(session, request);

		// A missing or non-numeric fileId throws NumberFormatException, which checkIn turns into
		// its error message.
		int resourceId = Integer.parseInt(request.getParameter("fileId"));
		String filepath = FileManager.getTempDirectory();

		// Get the filename
		FileData fileData = EdmsFileManager.getFileDataById(resourceId, session
				.getDomainId());
		long result = WebFormHelper.writeUploadedFile(uf.getFile(),
				fileData.getFileName(), FileManager.getTempDirectory());
		if (result == 0) {
			throw new Exception(
					"may file name error Please contact your system administrator to solve this problem.");
		}
		if (result < 0) {
			throw new Exception(
					"Fail to save file to disk. Maybe your disk is full. Please contact your system administrator to solve this problem.");
		}
		return uf;
	}

	/**
	 * A bad resId is not caught here and reaches the caller, unlike failures inside
	 * showCheckInPageForResource.
	 */
	public void showCheckInPage(UserSession session, HttpServletRequest request,
			HttpServletResponse response) {
		int resId = Integer.parseInt(request.getParameter("resId"));
		showCheckInPageForResource(session, request, response, resId, null, null);
	}

	/**
	 * Load or render failures are only printed, and the caller gets no signal of them.
	 */
	public void showCheckInPageForResource(UserSession session,
			HttpServletRequest request, HttpServletResponse response,
			int resId, String selectedFile, String addKeywords) {
		String domainId = session.getDomainId();

		try {
			FileData fd = EdmsFileManager.loadFileData(resId, domainId);
			writeCheckInPage(fd, session, request, response, selectedFile,
					addKeywords);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The upload must be written to disk before the document types are saved and FileCheckIn runs,
	 * so a failed write stops the check-in before anything is recorded. On any exception the
	 * message is sent as a flagged-error redirect and also returned, so a null return means
	 * success.
	 */
	public String checkIn(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String errorMsg = null;
		try {
			String filePath = null;
			long fSize = 0;
			int resourceId = Integer.parseInt(request.getParameter("fileId"));
			UploadForm uf = saveUploadedFile(session, request);
			// save doctype
			PropertyHandler.getInstance().saveDocTypes(session.getDomainId(),
					resourceId, (String[]) uf.getDocTypes());
			FileCheckIn fci = FileCheckIn.getInstance();
			// isFlag is always false here, because UploadForm has no member that sets flag.
			fci.checkInFile(session, request, resourceId, uf.getComment(), uf
					.isFlag());
			// For fileId 42 the redirect target is the same URI with
			// action=FILE_MANAGE_REQUEST&subaction=UNLOCK_FILE&source=FP&resId=42&showPageNum=1&fileId=42.
			response.sendRedirect(request.getRequestURI()
					+ "?action=FILE_MANAGE_REQUEST&subaction=UNLOCK_FILE&source=FP&resId=" + resourceId
					+ "&showPageNum=1&fileId=" + request.getParameter("fileId"));

		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		}
		if (errorMsg != null) {
			// report error
			WebFormHelper.redirectWithFlaggedError(errorMsg, request, response,
					session);
		}
		return errorMsg;
	}

	/**
	 * A per-request holder that parseUpload fills and that saveUploadedFile and checkIn read.
	 * docTypes is typed Object but holds the String[] built by parseUpload.
	 */
	private class UploadForm {
		private String keyword;
		private String comment;
		private FileItem file = null;
		private Object docTypes;
		private boolean flag = false;

		public Object getDocTypes() {
			return this.docTypes;
		}

		public void setDocTypes(Object docTypes) {
			this.docTypes = docTypes;
		}

		public UploadForm() {
		}

		public FileItem getFile() {
			return this.file;
		}

		public void setFile(FileItem f) {
			this.file = f;
		}

		public String getKeyword() {
			return this.keyword;
		}

		public void setKeyword(String s) {
			this.keyword = s;
		}

		public String getComment() {
			return this.comment;
		}

		public void setComment(String s) {
			this.comment = s;
		}

		public boolean isFlag() {
			return flag;
		}

	}
}
