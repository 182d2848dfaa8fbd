/*
 * Renders the folder tree panel by reading the folder id, open path and paging values from the
 * request, asking EdmsFileManager for one page of the folder listing, and filling the
 * "oe_folder_tree" template with the tree, path label and page links. showPage picks the template,
 * and fillTemplate does the work, calling queryTree, buildPathLabel, buildTreeHtml and
 * buildNavigation in turn. One shared instance holds the configuration that getInstance reloads on
 * every call and that buildNavigation reads. If the listing query fails, the page is still
 * rendered with folder id 0 and an empty tree.
 */
package asi.edmssvc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocUtil;
import asi.edms.data.FileRecord;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.IconResolver;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

public class FolderTreePage{

  /**
   * Set by init on every getInstance call and read by buildNavigation for the page-link limit.
   */
  AppConfig config = null;

  private static FolderTreePage instance = null;
  String pageName = "oe_folder_tree";

  /**
   * Default constructor.
   *
   */
  private FolderTreePage(){

  }

  /**
   * get an instance of this class
   * @return FolderTreePage
   */
  public static FolderTreePage getInstance()throws Exception{
    // Lazily creates the shared instance, then re-runs init on every call, so each caller gets the
    // configuration fetched again.
    if(instance == null)
      instance = new FolderTreePage();
    instance.init();
    return instance;
  }
    
  /**
   * initialize configuration
   */
  private void init()throws Exception{
    config = AppConfig.getInstance();
  }

  /** 
   * @param session
   * @param request
   * @param response
   */
  public void showPage(UserSession session, HttpServletRequest request, HttpServletResponse response)throws Exception{
    fillTemplate(TemplateLoader.getTemplates().get(pageName).createRenderer(), session, request, response);
  }

  /**
   * @param renderer
   * @param session
   * @param request
   * @param response
   */
  private void fillTemplate(TemplateRenderer renderer,UserSession session, HttpServletRequest request, HttpServletResponse response)throws Exception{
    java.io.PrintWriter writer = null;
    // A pageNumber of -1 marks "no page given" when passed to the listing query; pageSize fixes
    // each tree page at 18 entries.
    int folderId = 0, parentFolderId = 0, resourcePath = 0, pageNumber = -1, totalPageNumber = 0, pageSize = 18;
    List treeList = new ArrayList();
    Hashtable treeTable = new Hashtable();

    try{
      writer = response.getWriter();
    } catch(Exception e){
      e.printStackTrace();
    }

    // get parameters from client's request.    
    String search_folderId = request.getParameter("search_folderId");
    // RELATIVEPATH holds the folder id to open and OPENPATH is passed on unchanged as the relative
    // path to queryTree.
    String needExpandDir = request.getParameter("RELATIVEPATH");
    String relativePath = request.getParameter("OPENPATH");
    String pageNumberS = request.getParameter("PAGENUMBER");
    String totalPageNumberS = request.getParameter("TOTALPAGENUMBER");

	  boolean isPageBack = false;
	  boolean needReloadPage = false;

    try{
      // Integer.parseInt throws NumberFormatException for a null parameter as well as for
      // non-numeric text, so a missing PAGENUMBER also falls back to -1.
      pageNumber = Integer.parseInt(pageNumberS);
    } catch(NumberFormatException nfe){
      pageNumber = -1;
    }
    try{
      totalPageNumber = Integer.parseInt(totalPageNumberS);
    } catch(NumberFormatException nfe){
      totalPageNumber = 0;
    }

    // without a relative path the searched folder is opened
    if( needExpandDir == null ){
      // For example, with RELATIVEPATH absent and search_folderId "42", the code opens folder 42;
      // with both absent, folderId stays 0.
      needExpandDir = search_folderId;
    }

    try{
      if( needExpandDir != null && !needExpandDir.equals("") ){
        // A non-numeric id throws here and jumps to the catch below, skipping the query, so the
        // page renders folder 0 with an empty tree and the paging values parsed from the request.
        folderId = Integer.parseInt(needExpandDir);
        folderId = DocUtil.resolveFolderId(session, folderId);
        parentFolderId = DocUtil.toFolderId(folderId);
      }

      // Kept apart from folderId so buildPathLabel gets the resolved folder; a value of 0 means no
      // up-level link is shown.
      resourcePath = folderId;
      session.currentParentId = DocUtil.getDefaultFolderId(folderId, session);

      // generate File Tree
      Hashtable treeData = queryTree(session, folderId, relativePath, pageNumber, pageSize);
      treeTable = treeData;
      // These values from the listing replace the page numbers parsed from the request, so the
      // page shows the paging the query applied.
      totalPageNumber = ((Integer)(treeTable.get("TREE_PAGE_TOTAL"))).intValue();
      pageNumber = ((Integer)(treeTable.get("TREE_PAGE_CURRENT"))).intValue();
      treeList = (List)(treeTable.get("TREE_LIST"));
	    
      // record the access to the opened folder
      DocUtil.recordNewFile( session, folderId, 21, "Open Folder on Folder Tree Panel");
    } catch(Exception e){
      e.printStackTrace();
    }
    
    renderer.set("actionUrl", request.getRequestURI());
    renderer.set("resId", String.valueOf(folderId));
    renderer.set("parentResId", String.valueOf(parentFolderId));
    renderer.set("currentPageNumber", String.valueOf(pageNumber));
    renderer.set("totalPageNumber", String.valueOf(totalPageNumber));
    renderer.set("path", buildPathLabel(session, resourcePath));
    renderer.set("FOLDERTREE", buildTreeHtml(session, treeList, request.getHeader("User-Agent"), getBrowserStyle(request)));    
    // Passes the folder id as the first argument and the current page as the second to the
    // page-link builder.
    renderer.set("NAVIGATION", buildNavigation(folderId, pageNumber, totalPageNumber));

    // The renderer already holds the built strings, so these references are dropped before the
    // page is written.
    treeList = null;
	  treeTable = null;

    renderer.write(writer);
  }

  /**
   * @param session
   * @param folderId
   * @param relativePath
   * @param pageNumber
   * @param pageSize
   * @return Hashtable treeTable
   */
  private Hashtable queryTree(UserSession session, int folderId, String relativePath, int pageNumber, int pageSize)throws Exception{

    return EdmsFileManager.getInstance().getFolderListingForUser(session, folderId, relativePath, pageNumber, pageSize);
  }

  /**
   * Get the browser type from the User-Agent header. Here 1 stands for Internet Explorer and 2 for other browsers.
   * @param request
   * @return int browserStyle
   */
  private int getBrowserStyle(HttpServletRequest request){
    int browserStyle = 2;
    String header = request.getHeader("User-Agent");

    // The match is case-sensitive and on any position, so any User-Agent containing uppercase "IE"
    // gets style 1.
    if(header != null && header.indexOf("IE") >= 0){
      browserStyle = 1;
    }

    return browserStyle;
  }

  /**
   * @param session
   * @param treeList
   * @param header
   * @param browserType
   * @return String html
   */
  private String buildTreeHtml(UserSession session, List treeList, String header, int browserType)throws Exception{
    String html = "My tree";
    return FolderTreeRenderer.getInstance().renderTree(session, treeList, header, browserType);
  }
  
  /**
   * Build the UP Level Link.
   * @param session
   * @param resourcePath
   * @return String up_level_html
   */
  private String buildUpLevelLink(UserSession session, int resourcePath){
    String html = "";
    
    try{
      FileRecord resourceInfo = EdmsFileManager.getResourceInfo(session.domainId, resourcePath);
      // The ampersand is replaced first so the entities added by the later replacements are not
      // escaped again; an apostrophe becomes the typographic &rsquo; entity.
      String resourceName = resourceInfo.getName().replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&rsquo;");
      // Builds a javascript: call to openFolderTree with the folder id, its escaped name and its
      // count; any failure while building leaves the link as an empty string.
      String callString = "{openFolderTree('"+resourceInfo.getId()+"', '', '"+resourceName+"', 0, '"+"', '"+resourceInfo.getCount()+"');}";
      String linkUrl = "javascript:" + callString;
	    
      String upLevelImg = IconResolver.getInstance().getImage("up_level_arrow");
      html = "<a href=\"" + linkUrl + "\"><img src=" + upLevelImg + " width=\"13\" height=\"13\" border=\"0\"></a>";
    } catch(Exception e){
      e.printStackTrace();
    }

    return html;
  }

   /**
   * Build the path label which is above the Tree area.
   * @param session
   * @param resourcePath
   * @return String pathInfo
   */
  private String buildPathLabel(UserSession session, int resourcePath)throws Exception{
    String domainId = session.domainId;
    EdmsFileManager ssm = EdmsFileManager.getInstance();
    String pathInfo = ssm.getLogicalPath(resourcePath, domainId);
      
    // Only folders with a positive id get the up-level arrow and " :" before the logical path;
    // folder 0 shows the path alone.
    if(resourcePath > 0){
	    pathInfo = buildUpLevelLink(session, resourcePath) + " :" + pathInfo;
    }

    return pathInfo;
  } 

  /**
   * @param pageNum1
   * @param pageNum2
   * @param totalPageNum
   * @return String navigation
   */
  private String buildNavigation(int pageNum1, int pageNum2, int totalPageNum)throws Exception{
    String maxPerPageS = config.getSetting("Doc.Dir.Nav.MaxPerPage");
    int maxPerPage = 5;
    if (maxPerPageS!=null) {
        // A non-numeric setting throws out of this method and out of fillTemplate, so only numeric
        // values or no setting at all are tolerated; with no setting, at most 5 page links are
        // used.
        maxPerPage = Integer.parseInt(maxPerPageS);
    }
    String navigation = null;

    try{
      PageNavigator pageNavigator = new PageNavigator();
      // A new navigator is built per call; if building the links fails, null is returned and set
      // into the template.
      navigation = pageNavigator.buildPageLinks(pageNum1, pageNum2, totalPageNum, maxPerPage);
    } catch(Exception e){
      e.printStackTrace();
    }
    return navigation;
  }

}
