/*
 * Answers the directory monitor's calls: process picks a handler by the "subaction" parameter, and
 * each handler replies as a run of records, a name and a value split by Delimiters.verticalTab and
 * ended by Delimiters.formFeed, built by tag or write. Handlers read domainid and userid from the
 * request on each call; those that need a session build a new one through getSession or, for
 * login, after the credential check. The only kept state is the logger set by init and the fixed
 * page size of the file list. Folder handlers move between resource ids through EdmsFileManager;
 * an unknown subaction gets 400 and any exception 500.
 */
package asi.edmssvc.docimp;

import asi.advclt.docimp.Delimiters;
import asi.edms.data.DocLogical;
import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileRecord;
import asi.edms.data.FileResource;
import asi.edms.data.FolderContentPage;
import asi.edms.data.SaxParserRunner;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserProfile;
import asi.edms.data.UserSession;
import asi.edms.data.WFTaskDataAction;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.WorkflowTemplateWriter;
import asi.edmsapi.EdmsFileEncryption;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.AppConfig;
import asi.utility.FileUtil;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @desc: DirMonService, answers the directory monitor requests of the desktop client and the
 * workflow designer (action DIRMON_REQUEST) in the "$TAG" value format.
 */
public class HttpDirMonService implements HttpService {
	/**
	 * Set only by init, so the host must call init before process.
	 */
	private Logger logger = null;
	/**
	 * Records per page of getfilelist: 45 items give (45 + 19) / 20 = 3 pages.
	 */
	private int pageSize = 20;

	public void init(AppConfig config) throws Exception {
		logger = Logger.getInstance();
	}

	public void close() throws Exception {
	}

	public void process(HttpServletRequest request, HttpServletResponse response) {
		// Only login is matched case-insensitively; every other code, including the mixed-case
		// editFolder, getGraphFile and putGraphFile, must match exactly.
		String funcCode = request.getParameter("subaction");
		try {
			// Set before any handler writes, so each text answer is sent as UTF-8.
			response.setContentType("text/html; charset=utf-8");
			logger.info("DirMon sub action code: " + funcCode);
			if ("login".equalsIgnoreCase(funcCode)) {
				login(request, response);
			} else if ("domainlist".equals(funcCode)) {
				writeDomainList(response);
			} else if ("getfiletree".equals(funcCode) || "getdirtreeancestor".equals(funcCode)) {
				writeFileTree(request, response);
			} else if ("getfilelist".equals(funcCode)) {
				writeFileList(request, response);
			} else if ("getresid".equals(funcCode) || "getrestime".equals(funcCode)) {
				writeResId(request, response, "getrestime".equals(funcCode));
			} else if ("getresidbypath".equals(funcCode)) {
				// The domain's name is looked up from domainid, and the id found for the path is
				// written back as it comes.
				String path = request.getParameter("path");
				String domainId = request.getParameter("domainid");
				int resId = EdmsFileManager.getResourceIdByPath(path,
						SystemDomainDao.findDomainNameById(domainId), domainId);
				write(response, "$RESID", resId);
			} else if ("isfileexist".equals(funcCode)) {
				// A missing or non-numeric resid throws here and ends in a 500, unlike the
				// handlers that use parseInt and fall back to 0.
				int resId = Integer.parseInt(request.getParameter("resid"));
				String name = EdmsFileManager.getActiveResourceName(request.getParameter("domainid"), resId);
				// $FLAG is true exactly when an active resource name exists for the id.
				write(response, "$FLAG", name != null);
			} else if ("addfolder".equals(funcCode)) {
				addFolder(request, response);
			} else if ("editFolder".equals(funcCode)) {
				editFolder(request, response);
			} else if ("deleteresource".equals(funcCode)) {
				int resId = Integer.parseInt(request.getParameter("resid"));
				EdmsFileManager.deleteResource(request.getParameter("domainid"), resId,
						request.getParameter("userid"));
				// Echoes the id asked for; if deleteResource throws, the 500 path answers instead.
				write(response, "$RESID", resId);
			} else if ("addworkflow".equals(funcCode)) {
				addWorkflow(request, response);
			} else if ("getworkflowtemplatedata".equals(funcCode)) {
				UserSession session = getSession(request);
				WorkflowDefinition template = TemplateManager.getInstance().getTemplate(session,
						Integer.parseInt(request.getParameter("templateId")));
				PrintWriter writer = response.getWriter();
				// This answer is the template as XML, not tagged records.
				writer.print(new WorkflowTemplateWriter().toXml(template, session.getDomainId()));
				writer.flush();
			} else if ("getGraphFile".equals(funcCode)) {
				InputStream in = WFTaskDataAction.getGraphStream(getGraphId(request));
				// With no stored stream the body stays empty and the status is the default 200.
				if (in != null) {
					copy(in, response.getOutputStream());
					in.close();
				}
			} else if ("putGraphFile".equals(funcCode)) {
				// The whole upload is buffered in memory, so saveGraph gets the complete bytes at
				// once.
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				copy(request.getInputStream(), out);
				WFTaskDataAction.saveGraph(getGraphId(request), out.toByteArray());
				response.getWriter().println("Graph file saved");
			} else if ("saveemailinfo".equals(funcCode)) {
				// the mail login of a dropped message: the user's first e-mail account, read back at login
				EdmsUserManager.recordEvent(request.getParameter("userid"), request.getParameter("domainid"),
						request.getParameter("emailaddress"), request.getParameter("password"));
			} else if ("encrypt".equals(funcCode)) {
				String fileName = EdmsFileEncryption.encryptResourceFile(request.getParameter("userid"),
						request.getParameter("domainid"), Integer.parseInt(request.getParameter("resid")));
				// A null file name sends no record, leaving an empty body.
				if (fileName != null)
					write(response, "$FILENAME", fileName);
			} else if ("getwatermarklist".equals(funcCode)) {
				writeWatermarkList(response);
			} else {
				logger.info("DirMon Server error. Unknow request: " + funcCode);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception ex) {
			// If the response is already committed, sendError below can throw; that is ignored.
			logger.error("DirMon " + funcCode + " failed", ex);
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Login of the desktop client. The password arrives hashed and in the shifted-hex form;
	 * the shifted-hex form gives the text that the login check compares.
	 */
	private void login(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String loginId = request.getParameter("userid");
		String password = WebFormHelper.hexDecodeShifted(request.getParameter("activeDirPwd"));
		String domainName = request.getParameter("domainname");
		// The domain name arrives URL-encoded; a null name stays null for the check.
		if (domainName != null)
			domainName = URLDecoder.decode(domainName, "UTF-8");
		// The decoded text is passed as both password arguments; a missing userid or a failed
		// check answers 401 before any record is written.
		if (loginId == null || !AccessChecker.isAccessAllowed(domainName, loginId, password, password)) {
			logger.info("DirMon login refused: " + loginId);
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		// The ids, the profile and the session are created only after the check passes, and the
		// session's user type comes from the login name.
		String domainId = AccessChecker.getDomainId(domainName);
		String userId = EdmsUserManager.getUserIdByLogin(loginId);
		UserProfile profile = EdmsUserManager.getInstance().getUserProfile(userId);
		UserSession session = EdmsUserManager.getInstance().newUserContext(userId, domainId);
		session.setUserType(EdmsUserManager.getUserType(loginId));
		// Records follow in fixed order; a null StatusCache value becomes an empty value through
		// tag.
		StringBuffer buf = new StringBuffer();
		tag(buf, "$USERID", userId);
		tag(buf, "$FTPSERVER", StatusCache.getValue("Ftp_Server"));
		tag(buf, "$FTPLOGIN", StatusCache.getValue("Ftp_Login"));
		tag(buf, "$FTPPASSWORD", StatusCache.getValue("Ftp_Password"));
		tag(buf, "$DOMAINID", domainId);
		tag(buf, "$DOMAINNAME", SystemDomainDao.findDomainNameById(domainId));
		if (profile != null) {
			// UserContactDao.findUserById fills the profile one column on: First_Name and
			// Last_Name stand in phone and fax
			tag(buf, "$FIRSTNAME", profile.getPhone());
			tag(buf, "$LASTNAME", profile.getFax());
		}
		// the mail login saved by saveemailinfo; none (no tags) lets the client ask for it
		String emailAddress = EdmsUserManager.getDomainName(userId, domainId);
		if (emailAddress != null) {
			tag(buf, "$EMAILADDRESS", emailAddress);
			tag(buf, "$EMAILPASSWORD", EdmsUserManager.getDomainCode(userId, domainId));
		}
		// $WORKFLOW carries the result of the workflow template access check for the new session.
		tag(buf, "$WORKFLOW", EdmsSecurityManager.getInstance()
				.checkAccessForUser("WORKFLOW_TEMPLATE_REQUEST", session));
		PrintWriter writer = response.getWriter();
		writer.print(buf);
		writer.flush();
	}

	/**
	 * A $COUNT record precedes the pairs $NAME0/$DEFAULT0 up to COUNT-1; an empty list sends
	 * $COUNT 0 alone.
	 */
	private void writeDomainList(HttpServletResponse response) throws Exception {
		List domains = SystemDomainDao.listDisplayedDomains();
		StringBuffer buf = new StringBuffer();
		tag(buf, "$COUNT", domains.size());
		for (int k = 0; k < domains.size(); k++) {
			FileResource domain = (FileResource) domains.get(k);
			tag(buf, "$NAME" + k, domain.getName());
			// Domain_Default is kept in the ocrEnabled field
			tag(buf, "$DEFAULT" + k, domain.getOcrEnabled());
		}
		PrintWriter writer = response.getWriter();
		writer.print(buf);
		writer.flush();
	}

	/**
	 * Folders under curid (the domain's top level when 0; beside curid when it has none), or for
	 * getdirtreeancestor the ancestors of curid, top level first.
	 */
	private void writeFileTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String domainId = request.getParameter("domainid");
		String userId = request.getParameter("userid");
		// A missing or bad curid parses to 0, the top level.
		int curId = parseInt(request.getParameter("curid"));
		StringBuffer buf = new StringBuffer();
		int count = 0;
		if ("getdirtreeancestor".equals(request.getParameter("subaction"))) {
			java.util.LinkedList chain = new java.util.LinkedList();
			// Walks up from curid's parent until an id of 0 or less; addFirst puts the top-most id
			// first. Example: 7 under 5 under 2 under the top gives chain [2, 5], so node 0 is 2
			// with parent 0 and node 1 is 5 with parent 2; curid itself is not listed.
			for (int id = EdmsFileManager.getParentIdByDomain(domainId, curId); id > 0;
					id = EdmsFileManager.getParentIdByDomain(domainId, id))
				chain.addFirst(Integer.valueOf(id));
			for (int i = 0; i < chain.size(); i++) {
				int id = ((Integer) chain.get(i)).intValue();
				// Every ancestor is typed D, and its encryption flag comes from its DocLogical
				// row.
				treeNode(buf, i, id, i == 0 ? 0 : ((Integer) chain.get(i - 1)).intValue(),
						EdmsFileManager.getResourceName(domainId, id), "D", DocLogical.load(id).isEncrypted());
			}
			count = chain.size();
		} else {
			int parentId = curId;
			count = treeLevel(buf, domainId, userId, parentId);
			if (count == 0 && curId > 0) {
				// a folder with no subfolders is shown among its siblings, so the tree keeps it
				parentId = EdmsFileManager.getParentIdByDomain(domainId, curId);
				count = treeLevel(buf, domainId, userId, parentId);
			}
			// the depth of the listed folders (1: top level); deeper, the client asks for the
			// ancestors of the first one (getdirtreeancestor)
			int layer = 1;
			// Example: listing the children of folder 5, which is under 2 at the top, counts 5 and
			// 2, so layer is 3; the top level (parentId 0) stays 1.
			for (int id = parentId; id > 0; id = EdmsFileManager.getParentIdByDomain(domainId, id))
				layer++;
			// pages count from 1 as the client counts them; page 0 (none yet) shows the first page
			tag(buf, "$PAGETOTAL", 1);
			// The tree is not paged: the total is 1, and pagenum clamps into 0..1, so 4 becomes 1
			// and -2 becomes 0.
			tag(buf, "$PAGECURRENT", Math.max(0, Math.min(parseInt(request.getParameter("pagenum")), 1)));
			tag(buf, "$LAYER0", layer);
		}
		PrintWriter writer = response.getWriter();
		// $CODE and $COUNT go out ahead of the buffered records, because count is known only after
		// the listing is built.
		writer.print("$CODE" + Delimiters.verticalTab + "0" + Delimiters.formFeed);
		writer.print("$COUNT" + Delimiters.verticalTab + count + Delimiters.formFeed);
		writer.print(buf);
		writer.flush();
	}

	/**
	 * Fetches the whole folder as one page (offset 0, up to Integer.MAX_VALUE items) and keeps
	 * only rows of type D, numbered from 0 in list order, passing the archived flag as the
	 * encryption flag; returns 0 for none or a null item list.
	 */
	private int treeLevel(StringBuffer buf, String domainId, String userId, int parentId) throws Exception {
		FolderContentPage page = EdmsFileManager.getFolderContentPaged(parentId, userId, domainId, 0,
				Integer.MAX_VALUE, 0);
		int count = 0;
		for (int i = 0; page.items != null && i < page.items.size(); i++) {
			FileRecord rec = (FileRecord) page.items.get(i);
			if ("D".equals(rec.getType()))
				treeNode(buf, count++, rec.getId(), parentId, rec.getName(), rec.getType(), rec.isArchived());
		}
		return count;
	}

	/**
	 * Writes seven records per node, each name suffixed by the node's index; the ACL flag is
	 * always false and the node type always 0.
	 */
	private void treeNode(StringBuffer buf, int i, int resId, int parentId, String name, String type,
			boolean encrypted) {
		tag(buf, "$RESID" + i, resId);
		tag(buf, "$PARENTID" + i, parentId);
		tag(buf, "$NAME" + i, name);
		tag(buf, "$TYPE" + i, type);
		tag(buf, "$ISACL" + i, false);
		tag(buf, "$ISENC" + i, encrypted);
		tag(buf, "$NODETYPE" + i, 0);
	}

	private void writeFileList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String domainId = request.getParameter("domainid");
		String userId = request.getParameter("userid");
		int parentId = parseInt(request.getParameter("parentid"));
		int direction = parseInt(request.getParameter("direction"));
		int pageNum = parseInt(request.getParameter("pagenum"));
		// The whole folder is loaded and then paged in memory, so pageSize alone decides the
		// slice.
		FolderContentPage all = EdmsFileManager.getFolderContentPaged(parentId, userId, domainId, 0,
				Integer.MAX_VALUE, 0);
		List items = all.items == null ? new java.util.ArrayList() : all.items;
		// There is always at least one page: 0 items give max(1, 19 / 20 = 0) = 1.
		int pageTotal = Math.max(1, (items.size() + pageSize - 1) / pageSize);
		// pages count from 1 as the client counts them; page 0 (none yet) shows the first page
		int page = direction == 1 ? pageNum + 1 : direction == -1 ? pageNum - 1
				: direction == -9999 ? pageTotal : pageNum;
		// Direction 1 or -1 steps from pagenum, -9999 jumps to the last page, and any other value
		// keeps pagenum; the result is clamped to 0..pageTotal. Example: with 3 pages, pagenum 3
		// and direction 1 give 4, clamped to 3.
		page = Math.max(0, Math.min(page, pageTotal));
		// A new formatter per request avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer buf = new StringBuffer();
		int n = 0;
		// Pages 0 and 1 both start at item 0; page 3 of 45 items starts at 40 and writes 5
		// records, with n running 0 to 4.
		for (int i = Math.max(page - 1, 0) * pageSize; i < items.size() && n < pageSize; i++, n++) {
			FileRecord rec = (FileRecord) items.get(i);
			tag(buf, "$RESID" + n, rec.getId());
			tag(buf, "$PARENTID" + n, parentId);
			// The name is URL-encoded in UTF-8, so a name holding a delimiter character still
			// reads as one value.
			tag(buf, "$NAME" + n, URLEncoder.encode(rec.getName(), "UTF-8"));
			tag(buf, "$PATH" + n, rec.getPath());
			tag(buf, "$DATE" + n, rec.getCreated() == null ? "" : format.format(rec.getCreated()));
			// These three names lack the leading $ that the other records have; keep them as
			// written.
			tag(buf, "ACL_FLAG" + n, rec.isReadOnly());
			tag(buf, "ISENC" + n, rec.isArchived()); // is_Encrypt
			tag(buf, "LOGICALPATH" + n, EdmsFileManager.getLogicalPath(rec.getId(), domainId)); // the row's own path
			tag(buf, "$TYPE" + n, rec.getType());
			tag(buf, "$SIZE" + n, rec.getSize());
		}
		PrintWriter writer = response.getWriter();
		// The three header records go first, and n is the number of records actually written.
		writer.print("$FILELISTSIZE" + Delimiters.verticalTab + n + Delimiters.formFeed);
		writer.print("$PAGETOTAL" + Delimiters.verticalTab + pageTotal + Delimiters.formFeed);
		writer.print("$PAGECURRENT" + Delimiters.verticalTab + page + Delimiters.formFeed);
		writer.print(buf);
		writer.flush();
	}

	private void writeResId(HttpServletRequest request, HttpServletResponse response, boolean time)
			throws Exception {
		String domainId = request.getParameter("domainid");
		// targetid is followed down the optional foldername path; -1 means a part is missing and
		// skips the lookup.
		int targetId = underFolder(request, domainId, parseInt(request.getParameter("targetid")));
		int resId = targetId < 0 ? -1 : EdmsFileManager.findResourceId(domainId, targetId,
				request.getParameter("filename"));
		// getrestime sends nothing when no file is found, leaving an empty body.
		if (!time) {
			// Math.max turns the -1 of a missing folder into 0.
			write(response, "$RESID", Math.max(resId, 0));
		} else if (resId > 0) {
			// the newest version's row; its Create_Date (the file's time) keeps whole seconds, so the
			// last millisecond of that second, which the unchanged file's time is not beyond
			DocumentVersion newest = DocVersionDao.getMaxVersion(targetId, request.getParameter("filename"), domainId);
			// Falls back to the resource's own row when no version row exists.
			FileRecord rec = EdmsFileManager.getResourceInfo(domainId, newest == null ? resId : newest.getVersionId());
			if (rec != null && rec.getCreated() != null)
				write(response, "$TIME", rec.getCreated().getTime() + 999);
		}
	}

	private void addFolder(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String domainId = request.getParameter("domainid");
		String userId = request.getParameter("userid");
		// Result codes: 0 when the parent path is missing, -1 when that name already exists under
		// the parent, otherwise the new folder's id.
		int parentId = underFolder(request, domainId, parseInt(request.getParameter("parentid")));
		// A missing frname makes decode throw and ends in a 500.
		String name = URLDecoder.decode(request.getParameter("frname"), "UTF-8");
		int resId;
		if (parentId < 0)
			resId = 0;
		else if (EdmsFileManager.findResourceId(domainId, parentId, name) > 0)
			resId = -1;
		else
			resId = EdmsFileManager.createFolderResource(userId, parentId, name, domainId);
		write(response, "$RESID", resId);
	}

	/**
	 * The folder that the optional "foldername" (a path relative to parentId, parts separated by
	 * either slash) names, or -1 when a part is missing.
	 */
	private int underFolder(HttpServletRequest request, String domainId, int parentId) throws Exception {
		String path = request.getParameter("foldername");
		// Both slash kinds split the path. Example: "a\b/" from parent 3 finds a under 3, then b
		// under a's id. The empty part from a leading separator is skipped, and split drops
		// trailing empty parts.
		String[] parts = path == null ? new String[0] : path.split("[\\\\/]");
		// Stops as soon as a lookup returns a negative id.
		for (int i = 0; i < parts.length && parentId >= 0; i++) {
			if (parts[i].length() > 0)
				parentId = EdmsFileManager.findResourceId(domainId, parentId, parts[i]);
		}
		return parentId;
	}

	private void editFolder(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String domainId = request.getParameter("domainid");
		int resId = parseInt(request.getParameter("resid"));
		asi.edms.data.FileData data = EdmsFileManager.getFileDataById(resId, domainId);
		// An unknown resid answers $RESID 0 and changes nothing.
		if (data == null) {
			write(response, "$RESID", 0);
			return;
		}
		// Renames through updateFileMetadata, then sets the flag on the separate DocLogical row;
		// only the exact text "true" sets it, and any other value clears it.
		data.setFileName(request.getParameter("folderName"));
		EdmsFileManager.getInstance().updateFileMetadata(getSession(request), data);
		DocLogical logical = DocLogical.load(resId);
		logical.setEncrypted("true".equals(request.getParameter("isEncrypted")));
		logical.save();
		write(response, "$RESID", resId);
	}

	private void addWorkflow(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing workflowdata throws at getBytes and ends in a 500; on success the new
		// template's id is sent under $CODE.
		String data = request.getParameter("workflowdata");
		// the whole template: its row, start, end and steps
		int templateId = asi.edmsapi.WorkflowService.getInstance().importTemplateStream(
				new ByteArrayInputStream(data.getBytes("UTF-8")), request.getParameter("domainid"),
				request.getParameter("userid"));
		write(response, "$CODE", templateId);
	}

	private void writeWatermarkList(HttpServletResponse response) throws Exception {
		// The path for a placeholder name serves only to find the watermark directory, its parent.
		File[] files = new File(asi.edmsapi.WatermarkManager.getInstance().getWatermarkPath("x"))
				.getParentFile().listFiles();
		StringBuffer buf = new StringBuffer();
		int n = 0;
		// listFiles gives null when the directory cannot be read, and then only $COUNT 0 is sent.
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			String lower = name.toLowerCase();
			// Lists .jpg and .gif files, matched case-insensitively, whose names lack
			// "thumbnail_"; $TITLE drops the extension, so Logo.JPG gives Logo.
			if ((lower.endsWith(".jpg") || lower.endsWith(".gif")) && lower.indexOf("thumbnail_") < 0) {
				tag(buf, "$NAME" + n, name);
				tag(buf, "$TITLE" + n, name.substring(0, name.lastIndexOf('.')));
				n++;
			}
		}
		PrintWriter writer = response.getWriter();
		writer.print("$COUNT" + Delimiters.verticalTab + n + Delimiters.formFeed);
		writer.print(buf);
		writer.flush();
	}

	/** The template id of the designer's layout file WF<id>.XML, kept in wf_graph. */
	private int getGraphId(HttpServletRequest request) {
		// Keeps only the digits of filename, so WF12.XML gives 12; no digits give 0, and a missing
		// filename throws.
		return parseInt(request.getParameter("filename").replaceAll("\\D", ""));
	}

	private UserSession getSession(HttpServletRequest request) throws Exception {
		// Builds a fresh context on every call; nothing is cached.
		return EdmsUserManager.getInstance().newUserContext(request.getParameter("userid"),
				request.getParameter("domainid"));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] b = new byte[8192];
		// Copies in 8 KB chunks until read stops returning bytes, then flushes; both streams stay
		// open for the caller.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		out.flush();
	}

	private static int parseInt(String s) {
		try {
			// Null or non-numeric text gives 0, which callers read as the top level or the first
			// page.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void tag(StringBuffer buf, String name, Object value) {
		// A null value becomes an empty value rather than the text null.
		buf.append(name).append(Delimiters.verticalTab).append(value == null ? "" : value)
				.append(Delimiters.formFeed);
	}

	private void write(HttpServletResponse response, String name, Object value) throws Exception {
		PrintWriter writer = response.getWriter();
		// Unlike tag, a null value prints as "null"; each call writes one record and flushes at
		// once.
		writer.print(name + Delimiters.verticalTab + value + Delimiters.formFeed);
		writer.flush();
	}
}
