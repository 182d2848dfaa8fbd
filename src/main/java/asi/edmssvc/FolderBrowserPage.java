/*
 * Builds the HTML page that lists one page of a folder's contents and writes it to the servlet
 * response. renderPage fills the template with shared values (menus, labels, action URL, domain,
 * error) and then calls populateFolderView, which works out the folder id from the request,
 * fetches one page of its contents, and adds the rows, pagination links and up-level link. Each
 * row is built as an HTML string: a checkbox, an icon chosen by the record's type code, and cells
 * for name, type description, thumbnail and creation date. Callers share one instance through
 * getInstance, which sets the logger when it creates it.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.FileRecord;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

public class FolderBrowserPage {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static FolderBrowserPage instance=null;

	/**
	 * Object synchronized on while the shared instance is created.
	 */
	private static String lock = "block";

	private FolderBrowserPage() {
	}

	private void initialize() throws Exception {
		logger = Logger.getInstance();
	}

	/**
	 * When instance is null, creates it and runs initialize so the logger is set; otherwise
	 * returns the existing object.
	 */
	public static FolderBrowserPage getInstance() throws Exception {

		if (instance == null) {
			synchronized (lock) {
				instance = new FolderBrowserPage();
				instance.initialize();
			}
		}
		return instance;
	}

	private Logger logger = null;

	/**
	 * errorMsg is null when the request had no "error" attribute; it is stored in the template as
	 * given.
	 */
	private void populateCommonAttributes(TemplateRenderer t, UserSession session,String actionURL, String errorMsg) throws Exception {

		populateMenu(t, session);
		LabelResources.getInstance().populateLabels(t, "G45.", session.getLocale());
		LabelResources.getInstance().populateLabels(t, "G71.", session.getLocale());
		t.set("actionURL", actionURL);
		t.set("domainId", session.getDomainId());
		t.set("error", errorMsg);
	}

	private void populateFolderView(TemplateRenderer t, UserSession session, HttpServletRequest req) throws Exception {
		String domainId = session.getDomainId();
		String userId = session.getUserId();

		//process request parameters
		int resourceId = -1;
		// A missing or empty resId leaves resourceId at 0 with no lookup, while an explicit "0" or
		// a non-numeric value is replaced by the id getResourceIdByPath returns for a null path.
		if (req.getParameter("resId") == null || req.getParameter("resId").equals(""))
			resourceId = 0;
		else {
			try {
				resourceId = Integer.parseInt(req.getParameter("resId"));
				if (resourceId == 0) {
					resourceId = asi.edmsapi.EdmsFileManager.getResourceIdByPath(null, userId,
							domainId);
				}
			}
			catch (NumberFormatException e) {
				resourceId = asi.edmsapi.EdmsFileManager.getResourceIdByPath(null, userId, domainId);
			}
		}

		// Parent id that the up-level link opens.
		int upperLevelId = asi.edmsapi.EdmsFileManager.getAccessibleParentId(session, resourceId);

		int pageSize = session.getRowCount();
		int pageNum = 1;
		// Integer.parseInt throws NumberFormatException for a null or non-numeric showPageNum, so
		// the page stays at 1 in those cases.
		try {
			pageNum = Integer.parseInt(req.getParameter("showPageNum"));
		}
		catch (NumberFormatException e) {

		}

		FolderContentPage pagedResult = asi.edmsapi.EdmsFileManager.getFolderContentPaged(resourceId,
				userId, domainId, pageNum, pageSize, 0);
		// With no result, the rows, NAVIGATION, pageNum and logicalPath are not set, but the
		// up-level and refresh links below are still set.
		if (pagedResult != null) {

			int pageCount = pagedResult.pageCount;
			List filesList = pagedResult.items;

			//set resource table entries
			String listView = renderFolderRows(req.getRequestURI(), session, filesList);

			t.set("FOLDERFILEOFCURRENT", listView);

			String pageNavHmtl = WebFormHelper.buildPaginationLinks(resourceId, pageNum, pageCount);

			t.set("NAVIGATION", pageNavHmtl);
			t.set("pageNum", String.valueOf(pageNum));

			t.set("logicalPath", pagedResult.logicalPath);

		}
		// Empty string when resourceId is 0 or below, so no up-level link is shown.
		t.set("upperLevelLink", buildUpLevelLink(upperLevelId, resourceId));
		t.set("refreshLink", WebFormHelper.buildRequestUrl(req));
	}

	/**
	 * If the lookup throws, the stack trace is printed and "" is returned, so the img src is empty
	 * and the page still renders.
	 */
	private String resolveIcon(String icon){
		String val = "";
		try {
			val = asi.edmsapi.IconResolver.getInstance().getIcon(icon);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Joins the rendered rows in list order; a null list gives an empty string, and each element
	 * must be a FileRecord or the cast fails.
	 */
	public String renderFolderRows(String referLink, UserSession session, List sourceFiles)
			throws Exception {

		String rows = "";

		String domainId = session.getDomainId();

		if (sourceFiles != null) {
			for (int i = 0; i < sourceFiles.size(); i++) {
				String type = "F";
				FileRecord data = (FileRecord) sourceFiles.get(i);

				// Row shading alternates from the first row: i=0 gives 1%2=1, "fbOdd"; i=1 gives
				// 2%2=0, "fbEven".
				String rowClassOE = (i + 1) % 2 == 0 ? "fbEven" : "fbOdd";
				type = data.getType();
				// A null type becomes "" so the equals checks do not throw; such rows get no icon
				// and keep their own description.
				if (type == null)
					type = "";

				rows = rows + renderFolderRow(data, rowClassOE, type, session.getLocale());

			}
		}
		return rows;
	}

	private String renderFolderRow(FileRecord data, String rowClassOE, String type,Locale locale)
			throws Exception {

		StringBuffer row = new StringBuffer();
		int id = 0;
		String fileName = "";
		String path=null;

		id = data.getId();
		fileName = data.getName();

		//render the row

		row.append("<tr class=\"");
		row.append(rowClassOE);
		row.append("\">" + "\r\n");
		row
				.append("<td width=\"60\" valign=\"middle\">");
		row
				.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
		// Checkbox value combines id and type code, for example "42:D" for folder 42.
		row.append(id);
		row.append(":");
		row.append(type);
		row.append("\">");
		// folder or file icon
		if (type.equals("D")) {
			row.append("<a href=\"javascript:openFolder('");
			row.append(id);
			row.append("');\">");
			row.append("<IMG SRC=\"");
			if(data.isReadOnly()){
				row.append(resolveIcon("share_closed_folder"));
			}
			else
				row.append(resolveIcon("closed_folder"));
			
			row.append("\" alt=\"Open Folder\" border=0 align=absmiddle >");
			row.append("</a>");
		}
		else if (type.equals("F")){
			// File icons are looked up by the path's extension; a null path passes a null key to
			// resolveIcon.
			if (data.getPath()!=null)
				path=DocUtils.getExtension(data.getPath());
			row.append("<IMG SRC=\"");
			row.append(resolveIcon(path));
			row.append("\" BORDER=0>");
		}
		else if(type.equals("U")){
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("link"));
			row.append("\" BORDER=0>");
		}
		else if(type.equals("M")){
			row.append("<IMG SRC=\"");
			// Type M goes through resolveNavIcon, which calls getImage rather than getIcon.
			row.append(resolveNavIcon("navForumA"));
			row.append("\" BORDER=0>");
		}
		else if(type.equals("L")){
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("ic_local"));
			row.append("\" BORDER=0>");
		}
		else if(type.equals("V")){
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("file_shortcut"));
			row.append("\" BORDER=0>");
		}
		// folder or file name
		row.append("</td>" + "\r\n");
		appendTextCell(row, fileName,locale);
		
		// The escaped description is used only for types without a fixed label; for D, M, U, L and
		// V appendTypeCell replaces it with a localized label.
		appendTypeCell(row, ValueUtil.escapeHtml(data.getDescription()),
				type,locale);
		appendPlainCell(row, data.getThumbnail());
		appendDateCell(row, data.getCreated(),locale);
		row.append("</tr>" + "\r\n");
		
		return row.toString();
	}

	private void appendTextCell(StringBuffer row, String text, Locale locale) {
		row.append("<td>");
		row.append(ValueUtil.escapeHtml(text));
		row.append("</td>" + "\r\n");
	}
	private void appendTypeCell(StringBuffer row, String desc, String type, Locale locale) {
		if (type.equals("D")){
			desc = LabelResources.getInstance().getLabel("G05.", locale, "Folder");
		}
		else if (type.equals("M")){
			desc = LabelResources.getInstance().getLabel("G05.", locale, "WebMeeting");
		}
		else if (type.equals("U")){
			desc = LabelResources.getInstance().getLabel("G05.", locale, "WebLink");
		}
		else if(type.equals("L")){
			desc = LabelResources.getInstance().getLabel("G05.", locale, "DriveMapping");
		}else if(type.equals("V")){
			desc = LabelResources.getInstance().getLabel("G05.", locale, "VirtualResouce");			
		}
		
		// Falls back to "N/A", for example for a file with no description or a label lookup that
		// returns null.
		if (desc == null) 
			desc = "N/A";
		
		row.append("<td align=\"center\">");
		row.append(desc);//type
		row.append("</td>" + "\r\n");
	}
	
	private void appendPlainCell(StringBuffer row, String sn) {
		row.append("<td align=\"center\">");
		row.append(sn);
		row.append("</td>" + "\r\n");
	}
	private void appendDateCell(StringBuffer row, Date ts, Locale locale) {
		row.append("<td align=\"center\">");
		row.append(WebFormHelper.formatDateTime(ts,2,locale));
		row.append("</td>" + "\r\n");
	}
	
	/**
	 * Emits an openFolder link to the parent only for positive resource ids.
	 */
	private String buildUpLevelLink(int upperLevelId, int resourceId){
		if(resourceId>0){
			return new StringBuffer().append("<a href=\"javascript:openFolder('").append(upperLevelId)
					.append("');\"><img src=\"../images/up_level.gif\" alt=\"Back to upper level folder\" border=\"0\"></a>").toString();
		}
		else
			return "";
	}
	/**
	 * Like resolveIcon but uses getImage; returns "" if the lookup throws.
	 */
	private static String resolveNavIcon(String key){
		String icon = "";
		try {
			icon = asi.edmsapi.IconResolver.getInstance().getImage(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}
	/**
	 * Set value for attributes: COMMON_PART_MENU_SCRIPT,
	 * COMMON_PART_MENU_HEADER, COMMON_PART_MENU_FOOTER,
	 * COMMON_PART_MENU_ITEM
	 */
	private void populateMenu(TemplateRenderer t, UserSession session) throws Exception {
		t.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		t.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		t.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		t.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(
				0, session));

		//set label
		LabelResources.getInstance().populateLabels(t,"G05.",session.getLocale());
	}

	/**
	 * The error message comes from the request attribute "error". Common attributes are filled
	 * before the folder view, and the output is flushed after the template is written.
	 */
	public void renderPage(UserSession session, HttpServletRequest req, HttpServletResponse resp)
			throws Exception {

		String errorMsg = null;
		Object errAtr = req.getAttribute("error");
		if (errAtr!=null)
			errorMsg = errAtr.toString();

		int flags =0;

		PrintWriter out = resp.getWriter();

		//create a renderer
		TemplateRenderer t = TemplateLoader.getTemplates().get("oe_creating_archive").createRenderer();

		populateCommonAttributes(t, session,req.getRequestURI(), errorMsg);
		populateFolderView(t, session, req);
		// out any rendered html
		t.write(out);

		out.flush();
	}
}
