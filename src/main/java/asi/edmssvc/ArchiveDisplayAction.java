/*
 * Renders the page that shows one archive: the folder listing at the requested level, paging
 * links, an up-level link and the archive's own fields, which are read back from request
 * parameters. showArchiveDisplay loads the oe_displaying_archive template and fills the shared
 * menu and labels through fillCommonParts. It then fills the listing and archive fields through
 * fillArchiveDetails and writes the result to the response. The listing comes from
 * ArchiveManager.getFolderContent as a Hashtable, and buildFileRows turns its list of FileRecord
 * objects into table rows, one buildFileRow call each. The class is used through the singleton
 * that getInstance creates on first use.
 */
package asi.edmssvc;

import asi.edms.data.FileRecord;
import asi.edms.data.UserSession;
import asi.edms.data.ArchiveManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArchiveDisplayAction {

	/**
	 * The single shared instance, created by getInstance.
	 */
	private static ArchiveDisplayAction instance = null;

	private static String lock = "block";

	/**
	 * Set by initService when the singleton is created.
	 */
	private asi.utility.Logger logger = null;

	private ArchiveDisplayAction() {
	}

	private void initService() throws Exception {
		logger = asi.utility.Logger.getInstance();
	}

	/**
	 * Creates the singleton and sets its logger on the first call; later calls return the same
	 * object.
	 */
	public static ArchiveDisplayAction getInstance() throws Exception {

		if (instance == null) {
			synchronized (lock) {
				instance = new ArchiveDisplayAction();
				instance.initService();
			}
		}

		return instance;
	}

	/**
	 * Fills the menu, the label sets under the G45. and G71. prefixes, and the form's action URL,
	 * domain and error text; a null errors value is passed to the template as it is.
	 */
	private void fillCommonParts(TemplateRenderer summaryRenderer,
			UserSession session, String actionUrl, String errors) throws Exception {
		
		fillCommonMenu(summaryRenderer, session);
		LabelResources.getInstance().populateLabels(summaryRenderer, "G45.",
				session.getLocale());
		LabelResources
		.getInstance()
		.populateLabels(summaryRenderer, "G71.", session.getLocale());

		summaryRenderer.set("actionURL", actionUrl);
		summaryRenderer.set("domainId", session.getDomainId());
		summaryRenderer.set("error", errors);
	}

	/**
	 * Reads the folder id (resId), the archive id, the page number and the archive fields from the
	 * request. It asks ArchiveManager for the parent folder and for one page of the folder's
	 * content, then puts the rows, paging, path and status-dependent labels into the template.
	 */
	private void fillArchiveDetails(TemplateRenderer summaryRenderer,
			UserSession session, HttpServletRequest request) throws Exception {

		String domainId = session.getDomainId();
		session.getUserId();
		String userType = session.getUserType();

		int resId = -1;
		String archiveName = request.getParameter("archiveName");
		String archiveStatus = request.getParameter("archiveStatus");
		// A missing or non-numeric archiveId makes parseInt throw NumberFormatException, which
		// leaves this method and aborts the page.
		int archiveId = Integer.parseInt(request.getParameter("archiveId"));
		int levelEnd;

		// resId 0 stands for the archive's top level, and an absent, empty or non-numeric resId
		// falls back to it; for example, resId=abc lists the top level.
		if (request.getParameter("resId") != null
				&& !request.getParameter("resId").equals("")) {
			try {
				resId = Integer.parseInt(request.getParameter("resId"));
				if (resId == 0) {
					resId = 0;
				}
			} catch (NumberFormatException e) {
				resId = 0;
			}
		} else {
			resId = 0;
		}

		// levelEnd comes from ArchiveManager and is used only by buildUpLevelLink below.
		levelEnd = ArchiveManager.getInstance().getParentIdIfAccess(domainId, resId, userType,
				archiveId);

		int rowCount = session.getRowCount();

		// With no showPageNum, parseInt(null) throws NumberFormatException, which is swallowed, so
		// the first page is shown; showPageNum=3 asks for the third page of rowCount rows.
		int pageNum = 1;
		try {
			pageNum = Integer.parseInt(request.getParameter("showPageNum"));
		} catch (NumberFormatException ex) {
		}

		// When the result is null, the rows, navigation, page number and logical path fields are
		// all left unset.
		Hashtable pathTree = ArchiveManager.getInstance().getFolderContent(session, resId,
				pageNum, rowCount, 0, archiveId);
		if (pathTree != null) {
			// TREE_PAGE_TOTAL feeds the pagination links, and TREE_LIST holds the records of the
			// requested page only.
			int nTotalPages = (Integer) pathTree.get("TREE_PAGE_TOTAL");
			List listFiles = (List) pathTree.get("TREE_LIST");

			summaryRenderer
			.set("FOLDERFILEOFCURRENT", buildFileRows(request
					.getRequestURI(), session, listFiles,
					archiveStatus, resId == 0 && !"A".equals(userType)));
			summaryRenderer.set("NAVIGATION", WebFormHelper
					.buildPaginationLinks(resId, pageNum, nTotalPages));
			summaryRenderer.set("pageNum", String.valueOf(pageNum));
			String catalogPath = (String) pathTree.get("PARENT_LOGIC_PATH");
			summaryRenderer.set("logicalPath", escape(catalogPath));
		}

		// This is empty at the top level; see buildUpLevelLink.
		summaryRenderer.set("upperLevelLink", buildUpLevelLink(levelEnd, resId));
		summaryRenderer.set("refreshLink", WebFormHelper
				.buildRequestUrl(request));

		// The archive fields shown here are the request's own parameters, escaped, and are not
		// values read back from ArchiveManager.
		summaryRenderer.set("archiveName", escape(archiveName));
		summaryRenderer.set("archiveId", escape(request.getParameter("archiveId")));
		summaryRenderer.set("archiveStatus", escape(archiveStatus));
		summaryRenderer.set("createTime", escape(request.getParameter("createTime")));
		summaryRenderer.set("createUser", escape(request.getParameter("createUser")));
		summaryRenderer.set("lastUpdateTime", escape(request
				.getParameter("lastUpdateTime")));
		summaryRenderer
		.set("lastUpdateUser", escape(request.getParameter("lastUpdateUser")));

		// Status stays empty, which means enabled, only for an Offline archive; every other
		// status, including a missing one, renders the control disabled.
		if ((archiveStatus != null) && (archiveStatus.equals("Offline"))) {
			summaryRenderer.set("Status", "");
		} else {
			summaryRenderer.set("Status", "disabled");
		}
		// The label pair for the last-update fields follows the status; for any other status these
		// labels are not set here.
		if ("Online".equals(archiveStatus)) {
			summaryRenderer.set("labelLastUpdateTime", "Online Time");
			summaryRenderer.set("labelLastUpdateUser", "Online Operator");
		} else if ("Offline".equals(archiveStatus)) {
			summaryRenderer.set("labelLastUpdateTime", "Offline Time");
			summaryRenderer.set("labelLastUpdateUser", "Offline Operator");
		} else if ("Request for online".equals(archiveStatus)) {
			summaryRenderer.set("labelLastUpdateTime", "Request Time");
			summaryRenderer.set("labelLastUpdateUser", "Request Operator");
		}
	}

	/**
	 * & is replaced first so that the entities added by the later replacements are not escaped
	 * again: <a> becomes &lt;a&gt;, not &amp;lt;a&amp;gt;. A null text is returned as null.
	 */
	private static String escape(String text) {
		// WebFormHelper.getExtension gives a file's extension; the page needs the text itself escaped
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Looks up the icon for a key; any failure is printed and yields an empty string, so the row
	 * still renders with an empty image source.
	 */
	private String resolveIcon(String key) {
		String icon = "";
		try {
			icon = asi.edmsapi.IconResolver.getInstance().getIcon(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return icon;
	}

	/**
	 * Concatenates one row per record, and a null list gives an empty string. The record's type
	 * code picks the icon and the type cell; a null type is treated as an empty code, which
	 * matches none of the icon branches.
	 */
	public String buildFileRows(String actionUrl, UserSession session,
			List fileRecords, String archiveStatus, boolean markup) throws Exception {
		String rowsHtml = "";
		String rowStyle = null;

		session.getDomainId();

		if (fileRecords != null) {
			for (int i = 0; i < fileRecords.size(); i++) {
				String strType = "F";
				FileRecord fileRecord = (FileRecord) fileRecords.get(i);

				// Row styles alternate by index: the first row (index 0) is fbOdd and the second
				// is fbEven.
				if (i % 2 == 0) {
					rowStyle = "fbOdd";
				} else {
					rowStyle = "fbEven";
				}

				String thumbnail = fileRecord.getType();
				if (thumbnail == null) {
					thumbnail = "";
				}

				rowsHtml += buildFileRow(fileRecord, rowStyle, thumbnail,
						session.getLocale(), archiveStatus, markup);
			}
		}

		return rowsHtml;
	}

	/**
	 * Builds one <tr> with icon, name, type, thumbnail and creation-date cells. strType picks the
	 * icon branch: D links to openFolder, using the shared folder icon for a read-only record, F
	 * links to fileDownload, U opens the name as a URL in a new window, and M, L and V show fixed
	 * icons.
	 */
	private String buildFileRow(FileRecord fileRecord, String rowStyle,
			String strType, Locale locale, String archiveStatus, boolean markup) throws Exception {
		StringBuffer row = new StringBuffer();
		String imageName = null;

		int id = fileRecord.getId();
		String name = fileRecord.getName();

		row.append("<tr class=\"");
		row.append(rowStyle);
		row.append("\">\r\n");

		// Icon cell
		row.append("<td width=\"60\" valign=\"middle\">");
		if (strType.equals("D")) {
			row.append("<a href=\"javascript:openFolder('");
			row.append(id);
			row.append("');\">");

			row.append("<IMG SRC=\"");
			if (fileRecord.isReadOnly()) {
				row.append(resolveIcon("share_closed_folder"));
			} else {
				row.append(resolveIcon("closed_folder"));
			}
			row.append("\" alt=\"Open Folder\" border=0 align=absmiddle >");
			row.append("</a>");
		} else if (strType.equals("F")) {
			// Only an Online archive gets a download link around the file icon; other statuses
			// show the icon alone.
			if(archiveStatus.equals("Online"))
			{
				row.append("<a href=\"javascript:fileDownload('");
				row.append(id);
				row.append("');\">");
			}
			// With no path, imageName stays null and resolveIcon receives null.
			if (fileRecord.getPath() != null) {
				imageName = WebFormHelper.getExtension(fileRecord.getPath()); // note:		getPath() contains	
																			//information on what icon to display
			}
			row.append("<IMG SRC=\"");
			row.append(resolveIcon(imageName));
			row.append("\" BORDER=0>");
			if(archiveStatus.equals("Online"))
			{
				row.append("</a>");
			}
		} else if (strType.equals("U")) {
			// Open in new window
			row.append("<a href=\"");
			// For U rows the record's name is the link target; WebFormHelper gives it an http
			// prefix, and it is then escaped for the attribute.
			row.append(escape(WebFormHelper.ensureHttpPrefix(name)));
			row.append("\" target=\"new\">");
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("link"));
			row.append("\" BORDER=0></a>");
		} else if (strType.equals("M")) {
			row.append("<IMG SRC=\"");
			row.append(resolveImage("navForumA"));
			row.append("\" BORDER=0>");
		} else if (strType.equals("L")) {
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("ic_local"));
			row.append("\" BORDER=0>");
		} else if (strType.equals("V")) {
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("file_shortcut"));
			row.append("\" BORDER=0>");
		}

		row.append("</td>\r\n");

		// Name cell: the top-level names ArchiveManager gave a user who is no administrator are its markup
		appendPlainCell(row, markup ? name : escape(name), locale);

		// Type cell
		appendTypeCell(row, escape(fileRecord.getDescription()), strType, locale);

		appendCenteredCell(row, fileRecord.getThumbnail());

		appendDateCell(row, fileRecord.getCreated(), locale);

		row.append("</tr>\r\n");

		return row.toString();
	}

	/**
	 * Writes the text into a cell exactly as given, so any escaping is the caller's job.
	 */
	private void appendPlainCell(StringBuffer row, String text, Locale locale) {
		row.append("<td>");
		row.append(text);
		row.append("</td>\r\n");
	}

	/**
	 * For D, M, U, L and V the cell shows a localized G05. label in place of the given
	 * description. F and other codes keep the description, and a null result becomes N/A.
	 */
	private void appendTypeCell(StringBuffer row, String text, String strType,
			Locale locale) {
		if (strType.equals("D")) {
			text = LabelResources.getInstance().getLabel("G05.", locale,
			"Folder");
		} else if (strType.equals("M")) {
			text = LabelResources.getInstance().getLabel("G05.", locale,
			"WebMeeting");
		} else if (strType.equals("U")) {
			text = LabelResources.getInstance().getLabel("G05.", locale,
			"WebLink");
		} else if (strType.equals("L")) {
			text = LabelResources.getInstance().getLabel("G05.", locale,
			"DriveMapping");
		} else if (strType.equals("V")) {
			text = LabelResources.getInstance().getLabel("G05.", locale,
			"VirtualResouce");
		}

		if (text == null) {
			text = "N/A";
		}

		row.append("<td align=\"center\">");
		row.append(text);
		row.append("</td>\r\n");
	}

	private void appendCenteredCell(StringBuffer row, String text) {
		row.append("<td align=\"center\">");
		row.append(text);
		row.append("</td>\r\n");
	}

	/**
	 * The date is formatted by WebFormHelper.formatDateTime with the user's locale.
	 */
	private void appendDateCell(StringBuffer row, Date text, Locale locale) {
		row.append("<td align=\"center\">");
		row.append(WebFormHelper.formatDateTime(text, 2, locale));
		row.append("</td>\r\n");
	}

	/**
	 * Only a folder below the top level (resId > 0) gets a link, which opens levelEnd through
	 * openFolder; resId 0 gives an empty string.
	 */
	private String buildUpLevelLink(int levelEnd, int resId) {
		String link = "";
		if (resId > 0) {
			// Link to parent folder
			link = "<a href=\"javascript:openFolder('"+ levelEnd
			+ "');\"><img src=\"../images/up_level.gif\" "
			+ "alt=\"Back to upper level folder\" border=\"0\"></a>";
		}

		return link;
	}

	/**
	 * Works like resolveIcon but calls IconResolver.getImage; a failure is printed and yields an
	 * empty string.
	 */
	private static String resolveImage(String name) {
		String imageName = "";
		try {
			imageName = asi.edmsapi.IconResolver.getInstance().getImage(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageName;
	}

	/**
	 * Sets the three menu parts and the tab bar from shared helpers, then the G05. labels;
	 * fillCommonParts adds its own label sets after these.
	 */
	private void fillCommonMenu(TemplateRenderer tren, UserSession session)
	throws Exception {
		tren.set("COMMON_PART_MENU_SCRIPT", WebFormHelper
				.buildFormOptions(2,
						session));
		tren.set("COMMON_PART_MENU_HEADER", WebFormHelper
				.buildFormOptions(0,
						session));
		tren.set("COMMON_PART_MENU_FOOTER", WebFormHelper
				.buildFormOptions(1,
						session));
		tren.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance()
				.getTabsHtml(0, session));
		LabelResources.getInstance().populateLabels(tren, "G05.",
				session.getLocale());
	}

	/**
	 * Render page for displaying an archive.
	 * 
	 * @param session
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void showArchiveDisplay(UserSession session,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {

		// error stays null here, so the template's error field receives null.
		String error = null;
		int count = 0;
		PrintWriter writer = response.getWriter();

		TemplateRegistry deot = TemplateLoader.getTemplates();
		TemplateRenderer summaryRenderer = deot
		.get("oe_displaying_archive").createRenderer();
		{
			// Common parts go in before the archive details; both only set template values, and
			// nothing is written until the renderer is fully filled.
			fillCommonParts(summaryRenderer, session, request.getRequestURI(),
					error);
			fillArchiveDetails(summaryRenderer, session, request);
		}

		// Flushing sends the rendered page out before the method returns.
		summaryRenderer.write(writer);
		writer.flush();
	}
}
