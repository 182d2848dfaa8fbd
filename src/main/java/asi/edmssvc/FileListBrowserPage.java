/*
 * Renders the file browser page, the new-file watch list and the single-file forward view, and
 * runs the folder, mail, zip, conversion and other subactions that post back to it. The render
 * method picks a template, runs any subaction handler and then fills the template through
 * fillFileBrowser or fillForwardFile; both share fillCommonMenu for menus and labels. The folder
 * being browsed is stored in the UserSession as the secondary parent id, so later requests with no
 * or a -99 resId reopen it. The HTTP session caches the internal news HTML and carries a one-time
 * info message.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edms.data.ViewManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsBulletinManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class FileListBrowserPage
{
  /**
   * Created lazily under the lock in getInstance, so one instance serves every request; it holds
   * no per-request state.
   */
  private static FileListBrowserPage instance = null;
  private Logger logger = null;
  private static String lock = "BLOCK";;
  /**
   * Whitelist of ORDER BY expressions a request may sort by; fillFileBrowser falls back to the
   * name column for any other value, so only these strings reach the sorted folder query. Their
   * order matches the sortLabels indexes 0 to 11.
   */
  private static final List SORT_COLUMNS = Arrays.asList(new String[] {
    "UPPER(d.FR_Name)", "d.Create_Date", "VersionValue", "l.File_Size", "RatingLevel", "d.FR_Type",
    "f.File_ID", "UPPER(d.Title)", "WF_Prg_Status", "u.User_Login", "d.Notes", "d.Doc_Resource_ID" });

  private FileListBrowserPage()
  {
    try
    {
      // If the logger cannot be obtained the stack trace is printed and logger stays null, which
      // render's error path would then hit.
      logger = Logger.getInstance();
    }
    catch (Exception lce)
    {
      lce.printStackTrace();
    }
  }

  public static FileListBrowserPage getInstance() throws Exception 
  {
    // Both the null check and the creation sit inside the synchronized block, so concurrent first
    // calls cannot build two instances or see one before init has run.
    synchronized(lock)
    {
      if(instance == null)
      {
        instance = new FileListBrowserPage();
        instance.init();
      }
    }
    return instance;
  }

  private void init() throws Exception 
  { }

  /**
   * Fills the browser or watch-list template for one request: resolves the folder, page and sort
   * order, loads one page of rows and sets the shared menus. Watch-list mode is chosen by the
   * SHOW_NEW_FILE and DELETE_WATCHLIST_ACTION subactions, the same test render uses to pick the
   * template.
   */
  private void fillFileBrowser(TemplateRenderer html, UserSession session, HttpServletRequest request, String errorMsg) throws Exception
  {
    String subaction = request.getParameter("subaction");
    boolean watchlist = (subaction != null
        && (subaction.equals("SHOW_NEW_FILE")
        || subaction.equals("DELETE_WATCHLIST_ACTION")));
    boolean validateDownload = subaction != null && subaction.equals("FILE_VALIDATE_DOWNLOAD");
    boolean createNewFile = subaction != null && subaction.equals("CREATE_NEW_FILE");

    html.set("actionURL", request.getRequestURI());
    String domainId = session.getDomainId();
    String userId = session.getUserId();

    int tempResId = -1;
    int resId;
    // Folder resolution: a missing or empty resId reopens the folder kept in the session, -99 does
    // the same, 0 or a non-numeric value resolves to the root folder by path, and any other number
    // is used as given.
    if (request.getParameter("resId") == null || request.getParameter("resId").equals(""))
      resId = session.getSecondaryParentId();
    else
      try
      {
        resId = Integer.parseInt(request.getParameter("resId"));

        if (resId == -99)
          resId = session.getSecondaryParentId(); // -99 keeps the last folder set
        if (resId == 0)
          resId = EdmsFileManager.getResourceIdByPath(null, userId, domainId); // 0 is an alias for the root folder
      }catch (NumberFormatException nfe)
      {
        resId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
      }
    // Stored before use so the next request without a resId returns to this folder.
    session.setSecondaryParentId(resId);
    int currentResId = EdmsFileManager.getAccessibleParentId(session, resId);

    int rows = session.getRowCount(); // number of rows to show per page
    int showPageNum;
    try
    {
      // A missing parameter also lands in the catch, because Integer.parseInt(null) throws
      // NumberFormatException, so the first page is shown.
      showPageNum = Integer.parseInt(request.getParameter("showPageNum")); // used for pagination, defaults to 1
    }
    catch (NumberFormatException nfe)
    {
      showPageNum = 1;
    }
    int notifyDuration;
    try
    {
      // An unset property gives parseInt(null), which also throws NumberFormatException, so the
      // duration falls back to 5.
      notifyDuration = Integer.parseInt(AppConfig.getInstance().getProperty("NewFileNotification.Duration"));
    }
    catch (NumberFormatException nfe)
    {
      notifyDuration = 5;
    }

    if (errorMsg != null && !errorMsg.equals(""))
    {
      // For download validation the message goes into the template as given; in every other case
      // it is wrapped in a JavaScript alert and passed through escapeJs so quotes or tags in it
      // cannot break out of the string literal.
      if(validateDownload)
        html.set("errorMsg", errorMsg);
      else
        html.set("errorMsg", "alert(\"" + escapeJs(errorMsg) + "\");");
    }

    session.appContextPath = request.getContextPath();
    // Passes the accessible parent as the link target and the requested folder id as the value
    // tested for a positive id.
    html.set("upperLevelLink", buildUpperLevelLink(currentResId, resId));
    html.set("resId", String.valueOf(resId));
    html.set("rootFolderID", String.valueOf(EdmsFileManager.getResourceIdByPath(null, userId, domainId)));
    html.set("homeFolderID", String.valueOf(session.getHomeFolderId()));

    html.set("currentResId", String.valueOf(currentResId));
    Hashtable clipBoard = DocumentMgr.getInstance().getTreeMap(session);
    if (clipBoard != null)
      html.set("clipBoardSize", String.valueOf(clipBoard.size()));
    if(createNewFile)
      html.set("fileBrowserAsBackURL", "1");
    else
      html.set("fileBrowserAsBackURL", "0");

    if (request.getParameter("search_source") == null || request.getParameter("search_source").equals(""))
      html.set("search_source", "a");
    else
      html.set("search_source", ValueUtil.escapeHtml(request.getParameter("search_source")));

    html.set("pageNum", String.valueOf(showPageNum));
    html.set("sessionId", request.getSession().getId());
    html.set("userId", userId);
    html.set("domainId", domainId);

    String columnName = request.getParameter("columnName");
    if(columnName == null || !SORT_COLUMNS.contains(columnName))
      columnName = "UPPER(d.FR_Name)";
    html.set("columnName", columnName);

    String columnOrder = request.getParameter("columnOrder");
    // Only asc or desc in any case is kept, so arbitrary text never reaches the sort query;
    // anything else becomes asc.
    if(columnOrder == null || !(columnOrder.equalsIgnoreCase("asc") || columnOrder.equalsIgnoreCase("desc")))
      columnOrder = "asc";
    html.set("columnOrder", columnOrder);

    String downArrow = "<img src=\"../images/arrow_up.gif\" border=\"0\">";
    String upArrow = "<img src=\"../images/arrow_down.gif\" border=\"0\">";

    // One header slot per SORT_COLUMNS entry, all empty except the sorted column, which gets an
    // arrow image. For example columnName l.File_Size with columnOrder desc fills only
    // sortLabels[3] with the arrow_down image.
    String[] sortLabels = new String[12];
    for(int i = 0; i < sortLabels.length; i++)
      sortLabels[i] = "";

    // FR_Name, Create_Date, VersionValue, File_Size, RatingLevel, FR_Type, File_ID, Title, WF_Prg_Status, User_Login, Notes, Doc_Resource_ID
    if(columnName.equals("UPPER(d.FR_Name)"))
      sortLabels[0] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("d.Create_Date"))
      sortLabels[1] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("VersionValue"))
      sortLabels[2] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("l.File_Size"))
      sortLabels[3] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("RatingLevel"))
      sortLabels[4] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("d.FR_Type"))
      sortLabels[5] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("f.File_ID"))
      sortLabels[6] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("UPPER(d.Title)"))
      sortLabels[7] = (columnOrder.equals("asc") ? downArrow : upArrow);
    // This starts a second chain, but the column names are distinct, so at most one slot is still
    // filled.
    if(columnName.equals("WF_Prg_Status"))
      sortLabels[8] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("u.User_Login"))
      sortLabels[9] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("d.Notes"))
      sortLabels[10] = (columnOrder.equals("asc") ? downArrow : upArrow);
    else if(columnName.equals("d.Doc_Resource_ID"))
      sortLabels[11] = (columnOrder.equals("asc") ? downArrow : upArrow);

    // The watch list uses a plain header row without sort arrows, since its rows come from the
    // notifier rather than the sorted folder query.
    if(!watchlist)
      html.set("viewLabel", FileListHtml.sortHeaderRow(session.getSettings(), session.getLocale(), sortLabels));
    else
      html.set("viewLabel", FileListHtml.headerRow(session.getSettings(), session.getLocale()));

    FolderContentPage page = null;
    List fileInfos;

    if(watchlist)
      page = NewFileNotifier.getInstance().getNewFileList(session, showPageNum, rows, notifyDuration);
    else
      page = EdmsFileManager.getFolderContentSorted(resId, session.userId, domainId, showPageNum, rows, 0, columnName, columnOrder);

    // Pagination links carry the folder, sort column and order, so paging keeps the current sort.
    html.set("NAVIGATION", WebFormHelper.buildPaginationLinksWithParams(resId, showPageNum, page.pageCount, columnName, columnOrder));
    fileInfos = page.items;

    // The news HTML is built once per HTTP session and cached as an attribute; when no internal
    // bulletins exist nothing is cached, so the check repeats on later requests.
    String corpNews = (String) request.getSession().getAttribute("corpNews");
    if(corpNews == null)
    {
      boolean hasInternalNews = EdmsBulletinManager.getInstance().hasBulletins("I");
      if(hasInternalNews)
      {
        corpNews = ActionDispatcher.getInstance().getInternalNews(session.getLocale(), session);
        request.getSession().setAttribute("corpNews",corpNews);
      }
    }
    if (corpNews != null && !corpNews.equals(""))
    {
      String tempLabel = LabelResources.getInstance().getLabel("G50.", session.getLocale(), "InternalNews");
      html.set("newsTitle","<tr><td class=\"newsTitle\">" + tempLabel + "</td></tr>");
      html.set("internalNews", corpNews);
    }

    html.set("FOLDERFILEOFCURRENT", FileListHtml.renderRows(request.getRequestURI(), session, fileInfos));

    if(watchlist)
    {
      // In watch-list mode the page's logicalPath value is shown after the localized
      // total-new-files label instead of as a folder path.
      html.set("logicalPath", buildTotalLabel(page.logicalPath, session.getLocale()));
      html.set("fileBrowser", LabelResources.getInstance().getLabel("G05.", session.getLocale(), "FileWatchList"));
    }
    else
    {
      html.set("logicalPath", page.logicalPath);
      html.set("fileBrowser", LabelResources.getInstance().getLabel("G05.", session.getLocale(), "FileBrowser"));
    }
    // The preview flag is set only when the user holds the P access right on the current folder;
    // otherwise the template variable stays unset.
    if (EdmsSecurityManager.getInstance().canAccess(resId, session.userId, session.domainId, "P"))
      html.set("canPreview", "yes");

    String workFlowEnabled = AppConfig.getInstance().getProperty("Workflow");
    // The signed-document menu entry is added only when the Workflow property equals TRUE in any
    // case.
    if (workFlowEnabled != null && workFlowEnabled.equalsIgnoreCase("TRUE"))
    {
      String tempLabel = LabelResources.getInstance().getLabel("G61.", session.getLocale(), "ShowSignedDoc");
      html.set("ShowSignatureLog", "aI(\"text=" + tempLabel + ";url=javascript:ShowSignedDoc();image=../images/frontpage.gif\");");
    }
    fillCommonMenu(html, session, watchlist);
  }

  /**
   * Joins the localized TotalNewFiles label, a colon and the given value, for example Total New
   * Files: 12.
   */
  private String buildTotalLabel(String itemCount, Locale loc)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(LabelResources.getInstance().getLabel("G05.", loc, "TotalNewFiles"));
    sb.append(": ");
    sb.append(itemCount);
    return sb.toString();
  }


  private static String escapeJs(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c < 0x20 || "\"'\\<>&/".indexOf(c) >= 0 || c == '\u2028' || c == '\u2029')
        sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Fills the browser template with one file's download row for a forwarded-file link, using the
   * resId and domainId from the request. A non-numeric resId throws NumberFormatException, which
   * render turns into a ServletException.
   */
  private void fillForwardFile(TemplateRenderer html, UserSession session, HttpServletRequest request) throws Exception
  {
    html.set("actionURL", request.getRequestURI());

    int fileResId = Integer.parseInt(request.getParameter("resId"));
    String domainId = request.getParameter("domainId");

    int ifolderResId = EdmsFileManager.getAccessibleParentId(session, fileResId);
    FileData f = EdmsFileManager.getFileDataById(fileResId, domainId);

    // without a session, build one from the request locale
    if(session == null)
    {
        session = new UserSession();
        session.setLocale( request.getLocale() );
        session.domainId = domainId;
    }

    fillCommonMenu(html, session, false);

    html.set("upperLevelLink", "");

    html.set("resId", String.valueOf(ifolderResId));
    html.set("fileResId", String.valueOf(fileResId));
    html.set("domainId", ValueUtil.escapeHtml(domainId));
    if(f != null)
    {
      html.set("logicalPath", f.externalRef);
      html.set("FOLDERFILEOFCURRENT", FileListHtml.downloadRow(session.getSettings(), f, session.getLocale()));
    }
    else
    {
      html.set("logicalPath", "");
      // A file that cannot be found still renders the page, with an empty path and a single
      // message row.
      html.set("FOLDERFILEOFCURRENT", "<tr class=\"fbOdd\"><td colspan=\"5\">Sorry, This file is no longer exist.</td></tr>");
    }
    html.set("forward", "1");
    html.set("viewLabel", FileListHtml.headerRow(session.getSettings(), session.getLocale()));
    html.set("pageNum", "1");
  }

  /**
   * An empty or blank viewId selects view 0; a non-numeric one throws NumberFormatException. The
   * chosen view becomes the session's settings and is also stored as the user's current view
   * through ViewManager.
   */
  private void applyViewId(UserSession session, String viewId) throws Exception
  {
    int targetViewId = 0;
    if(viewId != null && viewId.trim().length() > 0)
    {
      targetViewId = Integer.parseInt(viewId);
    }
    session.setSettings(ViewManager.getInstance().getView(targetViewId));
    ViewManager.getInstance().setCurrentView(session.userId, targetViewId);
  }

  /**
   * Entry point for the page. The template is chosen from the subaction first, then handlers may
   * replace the error message, and either this page is written or the request is handed to
   * FileBrowserPage.
   */
  public void render(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception{

    PrintWriter out = response.getWriter();
    TemplateRegistry tmplreg = TemplateLoader.getTemplates();

    String subaction = request.getParameter("subaction");
    Template tmpl = null;
    if(subaction != null && (subaction.equals("SHOW_NEW_FILE") || subaction.equals("DELETE_WATCHLIST_ACTION")))
      tmpl = tmplreg.get("oe_file_watchlist");
    else
      tmpl = tmplreg.get("oe_file_browser");
    TemplateRenderer rend = tmpl.createRenderer();

    try{
        String errorMsg = request.getParameter("errorMsg");
        // The info message is read from the HTTP session and removed, so it shows only once; it is
        // set before fillFileBrowser runs, which may overwrite the same errorMsg variable when
        // another message is present.
        String linkMsg = (String) request.getSession().getAttribute("info_msg");
        if(linkMsg != null){
            rend.set("errorMsg", "alert('" + linkMsg + "');");
            request.getSession().removeAttribute("info_msg");
        }
        // A request parameter takes precedence over an errorMsg request attribute.
        if(errorMsg == null)
            errorMsg = (String) request.getAttribute("errorMsg");
        String targetViewId = request.getParameter("viewId");
        WebFormHelper.addMenuLanguage(rend, session.getLocale());
        // Applied before any filling so the rows and headers use the newly selected view's
        // settings.
        if(targetViewId != null)
            applyViewId(session, targetViewId);
        if(subaction == null){ // no subActions
            fillFileBrowser(rend, session, request, errorMsg);
        }else{
            if (subaction.equals("SHOW_FORWARD_FILE")){
                fillForwardFile(rend, session, request);
            }else if (subaction.equals("FILE_VALIDATE_DOWNLOAD")){
                String message = (String) request.getAttribute("message");
                if(message ==null || (message != null && message.length() == 0)) // safegard
                    message = "";
                fillFileBrowser(rend, session, request, message);
            }else{
                // Each matched handler replaces errorMsg with its own result; for subactions with
                // no handler here the earlier parameter or attribute value is kept.
                if(subaction.equals("CREATE_NEW_FOLDER"))
                    errorMsg = FolderCreator.getInstance().createFolder(session, request);
                if(subaction.equals("CREATE_ZIP_FILE")){
                    errorMsg = ZipFileHandler.getInstance().processUpload(session, request);
                }else if(subaction.equals("EMAIL_DOC")){
                    errorMsg = FileForwardHandler.getInstance().sendForwardMail(session, request);
                }else if(subaction.equals("EMAIL_REDACTION")){
                    errorMsg = ForwardRedactionService.getInstance().sendForwardRequest(session, request);
                }else if(subaction.equals("LOCK_FILE") || subaction.equals("UNLOCK_FILE")){
                    errorMsg = (String)request.getAttribute("errorMsg");
                }else if(subaction.equals("CHANGE_THUMBNAIL_STATUS")){
                    // Toggle thumbnail flag
                    session.toggleShowThumbnails();
                }else if(subaction.equals("PDF_CONVERSION")){
                    errorMsg = PdfConversionHandler.getInstance().handleWatermarkSubmit(session, request);
                }else if(subaction.equals("SUBSCRIPTION")){
                    errorMsg = SubscriptionPages.getInstance().updateSubscriptions(session, request);
                }else if(subaction.equals("CREATE_VIRTUAL_DOCUMENT")){
                    errorMsg = VirtualDocumentPage.getInstance().createVirtualResource(session, request);
                }
                // Non-zero session flags send the request, with errorMsg as a request attribute,
                // to FileBrowserPage, and return before this template is written.
                if(session.getFlags() != 0){
                    request.setAttribute("errorMsg", errorMsg);
                    FileBrowserPage.getInstance().render(session, request, response); // handle the error
                    return;
                }else
                    fillFileBrowser(rend, session, request, errorMsg);
            }
        }
        rend.write(out);
        out.flush();
    }catch(Exception e){
        e.printStackTrace();
        logger.logError(e);
        throw new ServletException(e);
    }
  }


  /**
   * Returns the up-level link pointing at the first argument only when the second is positive;
   * otherwise an empty string, so no link is shown.
   */
  private String buildUpperLevelLink(int resId, int rootFolderResId)
  {
    if (rootFolderResId > 0) // 0 is the root folder
    {
      StringBuffer sb = new StringBuffer();
      sb.append("<a href=\"javascript:openFolder('").append(resId).append("');\">");
      sb.append("<img src=\"../images/up_level.gif\" alt=\"Back to upper level folder\" border=\"0\"></a>");
      return sb.toString();
    }
    else
    {
      return "";
    }
  }

  private void fillCommonMenu(TemplateRenderer res, UserSession session, boolean isWatchList) throws Exception
  {
    // Shared menu fragments; the numeric arguments select which part WebFormHelper builds, and the
    // watch-list flag picks the highlighted tab.
    res.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
    res.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
    res.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));

    if(isWatchList)
      res.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(1, session));
    else
      res.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, session));

    // Loads the G05. and G61. label groups into the template for the session locale.
    LabelResources.getInstance().populateLabels(res, "G05.", session.getLocale());
    LabelResources.getInstance().populateLabels(res, "G61.", session.getLocale());
  }

  /**
   * Saves the folder given by resId as the user's home folder, both in the session and through
   * EdmsUserManager, then answers with a RESULT field of ok.
   */
  public void saveViewResource(UserSession session, HttpServletRequest request, HttpServletResponse response ) throws Exception
  {
    int folderResId = WebFormHelper.getIntParameterOrZero(request, "resId");
    String status;
    try
    {
      // The session is updated before the stored default, so a failed update can leave the session
      // holding the new id.
      session.setHomeFolderId(folderResId);
      EdmsUserManager.updateDefaultFolder(session);
      status = "ok";
    }
    catch (Exception e)
    {
      // The exception is rethrown, so on failure no RESULT field is written to the response.
      status = e.getMessage();
      throw e;
    }

    PrintWriter out = response.getWriter();
    WebFormHelper.writeField(out, "RESULT", status);
    out.flush();
    out.close();
  }

}
