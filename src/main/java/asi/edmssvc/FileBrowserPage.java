/*
 * Builds the file browser page, or a watch list of recently added files, by filling an HTML
 * template renderer from request parameters and session state. render picks one of two templates
 * from the subaction parameter. populatePage then resolves which resource to show, checks the
 * paging and sort parameters, and fetches one page of folder contents or new files. It also sets
 * the template variables, and hands the folder tree and menus to populateTree and populateMenus.
 * The resolved resource id is written back into the session, so a later request with no resource
 * id or -99 reopens the same folder. One shared instance is created lazily under a lock.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

/**
 * This is the main page which displays all the files a user has access to.
 */
public class FileBrowserPage 
{
    /**
     * Single shared instance returned by getInstance; it keeps only the logger, so concurrent
     * requests share it without holding any per-request state.
     */
    private static FileBrowserPage instance = null;
	private Logger errorLogger = null;
	/**
	 * Monitor used by getInstance, so that the null check and the construction happen as one step
	 * even when the first requests arrive together.
	 */
	private static String lock = "BLOCK";

	/**
	 * Whitelist for the columnName request parameter; any other value falls back to name sorting
	 * before it is passed on as the sort column. The order matches the sortArrows slots 0 to 11.
	 */
	private static final String[] SORT_COLUMNS = {
		"UPPER(d.FR_Name)", "d.Create_Date", "VersionValue", "l.File_Size",
		"RatingLevel", "d.FR_Type", "f.File_ID", "UPPER(d.Title)",
		"WF_Prg_Status", "u.User_Login", "d.Notes", "d.Doc_Resource_ID"
	};

    /**
     * A failed logger lookup is only printed, which leaves errorLogger null.
     */
    private FileBrowserPage()
	{
		try {
			errorLogger = Logger.getInstance();
		}
		catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Get singleton instance of FileBrowserPage.
	 *
	 * @return FileBrowserPage object. Method could throw an Exception.
	 */
    public static FileBrowserPage getInstance() throws Exception
    {
 		// init runs before the lock is released, so no other caller of getInstance gets the
 		// instance before init has finished.
 		synchronized(lock) {
            if (instance == null) {
                instance = new FileBrowserPage();
                instance.init();
            }
		
		}		
        return instance;
    }

	private void init() throws Exception
	{
	}

	/**
	 * Populate the page.
	 *
	 * @param renderer
	 * @param session
	 * @param req
	 * @param errorMsg
	 * @exception Exception
	 */
	private void populatePage(TemplateRenderer renderer, UserSession session, HttpServletRequest req, String errorMsg)
		throws Exception
	{
		String subAction = req.getParameter("subaction");
		// Watch list mode is chosen by either of two subaction values; render repeats this test to
		// pick the template, so the two checks must stay in step.
		boolean isWatchlist = (subAction != null) && (subAction.equals("SHOW_NEW_FILE")
			 || subAction.equals("DELETE_WATCHLIST_ACTION") );
		// In download-validation mode the error message goes to the template unchanged instead of
		// being wrapped in a script alert.
		boolean isDownload = (subAction != null) && (subAction.equals("FILE_VALIDATE_DOWNLOAD"));
		renderer.set("actionURL", req.getRequestURI());

		String domainId = session.getDomainId();
		String userId = session.getUserId();
		int rid_i = -1;
		
		/*
		 * A missing resource id or -99 selects the session's current
		 * resource; 0 or an unparsable id selects the user's root folder.
		 */
		String rid = req.getParameter("resId");
		if ((rid == null)||(rid.equals(""))) {
			rid_i = session.getSecondaryParentId();
		} else {
			try {
				rid_i = Integer.parseInt(rid);
				if (rid_i == -99) {
					rid_i = session.getSecondaryParentId();
				}
				if (rid_i == 0 ){
					rid_i = asi.edmsapi.EdmsFileManager.getResourceIdByPath(null, userId, domainId);
				}
			} catch (NumberFormatException n) {
				rid_i = asi.edmsapi.EdmsFileManager.getResourceIdByPath(null, userId, domainId);
			}
		}
		// Storing the resolved id makes it the default for the next request that omits resId or
		// sends -99; for example, a resId of 0 stores the root folder id found by path lookup.
		session.setSecondaryParentId(rid_i);
		// parentResId becomes currentResId on the page and is passed to the tree, while rid_i
		// stays the folder whose contents are listed.
		int parentResId = EdmsFileManager.getAccessibleParentId(session, rid_i);

	    int maxRecordsPerPage = session.getRowCount();

		int pageNum = 1;
		try {
			// Integer.parseInt(null) also throws NumberFormatException, so a missing parameter
			// ends up here too.
			pageNum = Integer.parseInt(req.getParameter("showPageNum"));
		} catch (NumberFormatException d) {
			// keeps page 1 if the parameter is missing or not a number
		}

		// watch list duration
		int duration = 5;
		try {
			// A configured value that is not a number, or a null value, leaves the default of 5.
			duration = Integer.parseInt(AppConfig.getInstance().getProperty("NewFileNotification.Duration"));
		}
		catch (NumberFormatException nfe)
		{
			// do nothing, uses the default value
		}

		// sort column and order from the request, with defaults
		String columnName = req.getParameter("columnName");
		// Only an exact entry of SORT_COLUMNS passes, because the value is handed to
		// getFolderContentSorted as the sort column and is echoed back to the page.
		if (columnName == null || !isSortColumn(columnName))
			columnName = "UPPER(d.FR_Name)";
		renderer.set("columnName", columnName);

		String columnOrder = req.getParameter("columnOrder");
		// asc or desc is accepted in any letter case; anything else, or a missing value, becomes
		// asc.
		if (columnOrder == null
			|| !(columnOrder.equalsIgnoreCase("asc") || columnOrder.equalsIgnoreCase("desc")))
			columnOrder = "asc";
		renderer.set("columnOrder", columnOrder);

		// Set up the sorting arrows (up and down) for all the columns
		String imgUp = "<img src=\"../images/arrow_up.gif\" border=\"0\">";
		String imgDown = "<img src=\"../images/arrow_down.gif\" border=\"0\">";
		// One slot per SORT_COLUMNS entry, all empty at first; for example, columnName
		// d.Create_Date with desc puts imgDown in slot 1 and leaves the other eleven empty.
		String[] sortArrows = new String[12];
		for (int s = 0; s < 12; ++s)
			sortArrows[s] = "";

		if (columnName.equals("UPPER(d.FR_Name)"))
			sortArrows[0] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("d.Create_Date"))
			sortArrows[1] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("VersionValue"))
			sortArrows[2] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("l.File_Size"))
			sortArrows[3] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("RatingLevel"))
			sortArrows[4] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("d.FR_Type"))
			sortArrows[5] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("f.File_ID"))
			sortArrows[6] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("UPPER(d.Title)"))
			sortArrows[7] = (columnOrder.equals("asc")) ? imgUp : imgDown;

		// columnName equals at most one value, so at most one slot over both chains gets an arrow.
		if (columnName.equals("WF_Prg_Status"))
			sortArrows[8] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("u.User_Login"))
			sortArrows[9] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("d.Notes"))
			sortArrows[10] = (columnOrder.equals("asc")) ? imgUp : imgDown;
		else if (columnName.equals("d.Doc_Resource_ID"))
			sortArrows[11] = (columnOrder.equals("asc")) ? imgUp : imgDown;

		// folderFileOfCurrent is a list with all the folders and files one can access
		FolderContentPage ret = null;
		// The watch list ignores rid_i and the sort choice and lists new files within the
		// configured duration; the normal view lists the folder in the validated sort order.
		if (isWatchlist) {
			ret = NewFileNotifier.getInstance().getNewFileList(session, pageNum, maxRecordsPerPage, duration);
		} else {
			ret = EdmsFileManager.getFolderContentSorted(rid_i, session.userId, domainId, pageNum, maxRecordsPerPage,
				0, columnName, columnOrder);
		}
		// pageCount drives the pagination links and items become the table rows.
		int pageCount = ret.pageCount;
		java.util.List folderFileOfCurrent = ret.items;

		if( errorMsg != null && !errorMsg.equals("")) {
			if (isDownload) {
				renderer.set("errorMsg", errorMsg);
			} else {
				renderer.set("errorMsg", "alert(\"" + escapeJs(errorMsg) + "\");");
			}
		}

		// Set common variables
		session.appContextPath = req.getContextPath();

		renderer.set("resId", String.valueOf(rid_i) );
		// Found by the same path lookup that resolves a resId of 0 or an unparsable one.
		renderer.set("rootFolderID", String.valueOf(EdmsFileManager.getResourceIdByPath(null, userId, domainId)));
		renderer.set("homeFolderID", String.valueOf(session.getHomeFolderId()) );
		renderer.set("currentResId", String.valueOf(parentResId) );

		// populate clipboard size
		Hashtable myClipboard = DocumentMgr.getInstance().getTreeMap(session);
		// The clipboard size is set only when getTreeMap returns a table; otherwise the template
		// variable stays unset.
		if (myClipboard != null)
			renderer.set("clipBoardSize", String.valueOf(myClipboard.size()) );

		if (isWatchlist) {
			// The watch list shows the localized TotalNewFiles label, then a colon, then the value
			// from the result.
			renderer.set("logicalPath", totalNewFilesLabel(ret.logicalPath, session.getLocale()));
			renderer.set("fileBrowser", "File Watch List" );
		} else {
			renderer.set("logicalPath", ret.logicalPath );
			renderer.set("fileBrowser", "File Browser" );
		}
		
		// Set up the tree on the left side of the web page
		populateTree(session, req, renderer, parentResId, rid_i, maxRecordsPerPage);

		// Set the page navigation links
		renderer.set("NAVIGATION", WebFormHelper.buildPaginationLinksWithParams(rid_i, pageNum, pageCount, columnName, columnOrder));

		// Render all the folders and files in this folder
		String postUrl = req.getRequestURI();		
		renderer.set("FOLDERFILEOFCURRENT", FileListHtml.renderRows(postUrl, session, folderFileOfCurrent));

		// search_source from the request, "a" by default
		String search_source = req.getParameter("search_source");
		// Escaped because the request value is written back into the page; an absent or empty
		// value gives "a".
		if (search_source != null && !search_source.equals(""))
			renderer.set("search_source", escapeHtml(search_source) );
		else
			renderer.set("search_source", "a" );

		// Set the label values
		if (isWatchlist)
			renderer.set("viewLabel", FileListHtml.headerRow(session.getSettings(), session.getLocale()));
		else
			renderer.set("viewLabel", FileListHtml.sortHeaderRow(session.getSettings(), session.getLocale(), sortArrows));

		renderer.set("pageNum", String.valueOf(pageNum) );
		renderer.set("sessionId", req.getSession().getId());
		// Set the current userid and domainid
		renderer.set("userId", userId );
		renderer.set("domainId", domainId );

		// Enable and disable the preview
		if (EdmsSecurityManager.getInstance().canAccess(rid_i, session.userId, session.domainId, "P"))
			renderer.set("canPreview", "yes");

		// Add the show signature page link if this site has the workflow module
		String workflow = AppConfig.getInstance().getProperty("Workflow");
		// The Workflow property is compared with TRUE ignoring case; a missing property adds no
		// signature menu item.
		if( workflow != null && workflow.equalsIgnoreCase("TRUE")) {
			String label = LabelResources.getInstance().getLabel("G61.", session.getLocale(), "ShowSignedDoc");
			renderer.set("ShowSignatureLog", "aI(\"text=" + label + 
				";url=javascript:ShowSignedDoc();image=../images/frontpage.gif\");");
		}

		// Set up all the menu items
		populateMenus(renderer, session, isWatchlist);
	}

	/**
	 * Populate the tree on the left side of the web page.
	 * 
	 * @param session
	 * @param req
	 * @param renderer
	 * @param parentResId
	 * @param rid_i
	 * @param maxRecordsPerPage
	 * @exception Exception
	 */
	private void populateTree(UserSession session, HttpServletRequest req, TemplateRenderer renderer, int parentResId, int rid_i, int maxRecordsPerPage) throws Exception
	{
		Hashtable tree_Results = new Hashtable();
		// A missing treePageNumber gives -1; the page actually rendered is the one reported back
		// in TREE_PAGE_CURRENT.
		int treePageNumber = WebFormHelper.getIntParameter(req, "treePageNumber", -1);
		WebFormHelper.getIntParameterOrZero(req, "treeTotalPageNumber");
		tree_Results = EdmsFileManager.getInstance().getFolderListingForUser(session, rid_i,
			"", treePageNumber, maxRecordsPerPage);
		// The listing must hold TREE_PAGE_TOTAL, TREE_PAGE_CURRENT and TREE_LIST; if either count
		// is absent, intValue throws a NullPointerException.
		int treeTotalPageNum = ((Integer) tree_Results.get("TREE_PAGE_TOTAL")).intValue();
		int treePageNum = ((Integer) tree_Results.get("TREE_PAGE_CURRENT")).intValue();
		List folderTreeOfCurrent = (List) tree_Results.get("TREE_LIST");
		renderer.set("treePageNumber", String.valueOf(treePageNum) );
		renderer.set("treeTotalPageNumber", String.valueOf(treeTotalPageNum) );
		renderer.set("TREE_NAVIGATION", PageNavigator.getInstance().buildPageLinks(rid_i, treePageNum, treeTotalPageNum, maxRecordsPerPage));
		// The raw User-Agent header and the browser type derived from it are both passed to the
		// tree renderer.
		renderer.set("FOLDERTREE", FolderTreeRenderer.getInstance()
			.renderTree(session, folderTreeOfCurrent, req.getHeader("User-Agent"), getBrowserType(req)));
	}

	/**
	 * Get browser type.
	 * 
	 * @param req
	 * @return 1 if browser type is IE, 2 otherwise
	 */
	private static boolean isSortColumn(String columnName)
	{
		// Exact, case-sensitive match; for example, upper(d.fr_name) is rejected and sorting falls
		// back to UPPER(d.FR_Name).
		for (int i = 0; i < SORT_COLUMNS.length; ++i) {
			if (SORT_COLUMNS[i].equals(columnName))
				return true;
		}
		return false;
	}

	private static String escapeJs(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; ++p)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities; for example, a<b"c becomes
	 * a&lt;b&quot;c.
	 */
	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private int getBrowserType(HttpServletRequest req)
	{
		// Gives 1 when the User-Agent contains "IE" anywhere, matched with case, and 2 when it
		// does not or when the header is missing.
		int browserType = 2;
		String userAgent = req.getHeader("User-Agent");
		if (userAgent != null) {
			if (userAgent.indexOf("IE") >= 0)
				browserType = 1;
		}
		return browserType;
	}

	/**
	 * Get value of total new files.
	 *
	 * @param value
	 * @param locale
	 * @return Formatted label string.
	 */
	private String totalNewFilesLabel(String value, Locale locale)
	{
		// For example, a label "Total new files" and a value "3" give "Total new files: 3".
		StringBuffer valueSb = new StringBuffer();
		valueSb.append(LabelResources.getInstance().getLabel("G05.", locale, "TotalNewFiles"));
		valueSb.append(": ");
		valueSb.append(value);
		return valueSb.toString();
	}

	/**
	 * Generate the File Browser page.
	 * 
	 * @param session
	 * @param req
	 * @param resp
	 * @exception Exception
	 */
    public void render(UserSession session, HttpServletRequest req, HttpServletResponse resp)
        throws Exception
    {
		PrintWriter writer = resp.getWriter();
		TemplateRegistry templates = TemplateLoader.getTemplates();
		
		Template template = null;
		// Same watch list test as in populatePage; it picks the watch list template or the file
		// browser template.
		String subAction = req.getParameter("subaction");
		boolean isWatchlist = (subAction != null) && (subAction.equals("SHOW_NEW_FILE")
			|| subAction.equals("DELETE_WATCHLIST_ACTION") );
		if (isWatchlist)
			template = templates.get("oe_watchlist_tree");
		else
			template = templates.get("oe_file_browser_tree");
		
        TemplateRenderer renderer = template.createRenderer();
        try {
	    	String errorMsg = req.getParameter("errorMsg");
			String infoMessage = (String) req.getSession().getAttribute("info_msg");
			// The session info message is shown once: it is set as an alert and then removed from
			// the session. A non-empty errorMsg later replaces it in populatePage.
			if (infoMessage != null) {
				renderer.set("errorMsg", "alert('" + infoMessage + "');");
				req.getSession().removeAttribute("info_msg");
			}
	    	// The request parameter takes priority; the request attribute is used only when the
	    	// parameter is absent.
	    	if (errorMsg == null)
				errorMsg = (String) req.getAttribute("errorMsg");

			req.getParameter("viewId");
			WebFormHelper.addMenuLanguage(renderer, session.getLocale());
            populatePage(renderer, session, req, errorMsg);
			renderer.write(writer);
			writer.flush();
	  	}
		catch (Exception e) {
			e.printStackTrace();
			errorLogger.logException(e);
	    	throw new ServletException(e);
        }
	}

	/**
	 * Populate all the menu items.
	 * 
	 * @param renderer
	 * @param session
	 * @param isWatchlist
	 * @exception Exception
	 */
	private void populateMenus(TemplateRenderer renderer, UserSession session, boolean isWatchlist)
		throws Exception
	{		
		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2, session));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0, session));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1, session));
		// The watch list gets tab index 1 and the file browser gets tab index 0.
		if (isWatchlist)
			renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(1, session));
		else
			renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, session));
		// Both label groups are loaded into the renderer after all other values are set.
		LabelResources.getInstance().populateLabels(renderer, "G05.", session.getLocale());
		LabelResources.getInstance().populateLabels(renderer, "G61.", session.getLocale());
	}
}
