/*
 * Handles the file search screen and the searches it posts. render fills the "file_search"
 * template with menu fragments, labels, a help link and a folder path link from buildPathLink.
 * search looks at the "file" parameter: "file_content" runs a content search through the facade's
 * searchPage, and any other value builds a SearchRequest for an attribute search. showResults
 * stores the result list in the request attribute "result_list" and passes control to
 * SearchResultPage, while processRequest forwards to FolderTreePage. One shared instance holds the
 * dispatcher and logger that init fetches when it is created.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DataDocType;
import asi.edms.data.DocUtil;
import asi.edms.data.DocumentClass;
import asi.edms.data.FileStatusDao;
import asi.edms.data.SearchRequest;
import asi.edms.data.SearchBackend;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSearchFacade;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 *
 * <B>SearchPage</B> is used to process search request
 *
 * make decision according to the input parameters of an http request, call
 * EdmsSearch service facade to query search result, and finally render the
 * result.
 *
 */

public class SearchPage {
    /**
     * The single shared instance, created and initialized on the first getInstance call.
     */
    static private SearchPage instance = null;
    private Logger logger = null;
    /**
     * Fetched in init; processRequest forwards every request to it.
     */
    private FolderTreePage dispatcher = null;
    /**
     * This String object serves only as the monitor for getInstance.
     */
    private static String lock = "block";
    private String defaultValue = "";
    /**
     * Name of the template that renderSearchPage loads for every render.
     */
    private String templateName = "file_search";

    private SearchPage() {
    }

    /**********************************************************************************
     * access point for this singleton
     *
     **********************************************************************************/
    public static SearchPage getInstance() throws Exception {
        if (instance == null) {
            synchronized (lock) {
                instance = new SearchPage();
                // init runs right after construction, so dispatcher and logger are set before the
                // first use; an exception from it reaches the caller of getInstance.
                instance.init();
            }
        }
        return instance;
    }

    /**
     * initialization
     */
    private void init() throws Exception {
        dispatcher = FolderTreePage.getInstance();
        logger = Logger.getInstance();
    }

    /**
     * render search page
     */
    private void renderSearchPage(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        PrintWriter writer = response.getWriter();
        TemplateRegistry loader = TemplateLoader.getTemplates();
        TemplateRenderer renderer = loader.get(templateName).createRenderer();
        // The writer is flushed only after the whole template is written; any failure is printed
        // and rethrown as a ServletException.
        try {
            populateTemplate(userSession, request, renderer);
            renderer.write(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);

        }

    }

    /**
     * fill data to template
     */
    private void populateTemplate(UserSession userSession,
            HttpServletRequest request, TemplateRenderer renderer)
            throws Exception {
        // The menu script, header and footer come from WebFormHelper using the numeric selectors
        // and flag exactly as given, for this user's session.
        renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper
                .buildFormOptions(2, userSession));
        renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper
                .buildFormOptionsWithFlag(0, userSession, false));

        renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper
                .buildFormOptions(1, userSession));
        String menuItem = HtmlPageBuilder.getInstance().getTabsHtml(
                0, userSession);
        renderer.set("COMMON_PART_MENU_ITEM", menuItem);

        // language support
        LabelResources.getInstance().populateLabels(renderer, "G02.",
                userSession.getLocale());
        // The help page name is localized to the user's locale before it is put in the template.
        String helpPage = WebFormHelper.localizedHtmlName(
                "search_tips", userSession.getLocale());
        renderer.set("searchTipsUrl", helpPage);
        renderer.set("actionUrl", request.getRequestURI());

        // set search path value
        renderer.set(
                "search_path",
                buildPathLink(request.getParameter("search_folderId"),
                        userSession.domainId, userSession.getLocale()));

        // The raw folder id goes to buildPathLink, but is HTML-escaped when echoed; a missing id
        // shows as "0", which buildPathLink treats as the whole system.
        renderer.set("search_folderId",
                (request.getParameter("search_folderId") == null) ? "0" :
                        escapeHtml(request.getParameter("search_folderId")));
    }

    /**
     * encode text for use inside html markup or attribute values
     */
    private static String escapeHtml(String text) {
        // Null is passed through as null, and the five markup characters become entities, e.g. a<b
        // becomes a&lt;b.
        if (text == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&#39;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * render method
     */
    public void render(UserSession userSession, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // All rendering is done by renderSearchPage.
        renderSearchPage(userSession, request, response);

    }

    /**
     * process user request
     */
    public void processRequest(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            // Failures in the folder tree page are printed and swallowed, so processRequest does
            // not throw because of them.
            dispatcher.showPage(userSession, request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**********************************************************************
     * build path link
     **********************************************************************/
    public String buildPathLink(String folderId, String domainId, Locale locale)
            throws Exception {
        EdmsFileManager.getInstance();
        // Ids of zero or less link to the whole system, labelled with the localized WholeSystem
        // text; larger ids link to that folder.
        int fId = DocUtil.parseIntSafe(folderId);
        String pathLink = "";
        String linkAttr = "class=\"pathlink\" ";

        String wholeSystem = LabelResources.getInstance().getLabel(
                "G02.", locale, "WholeSystem");

        try {
            if (fId <= 0) {
                // path link of the system
                pathLink = new StringBuffer("<a ").append(linkAttr)
                        .append(" href=\"javascript:searchBrowse('s',0)\" title=\"")
                        .append(wholeSystem).append("\">").append(wholeSystem)
                        .append("</a>").toString();

            } else {
                String path = EdmsFileManager.getLogicalPath(
                        fId, domainId);
                String displayPath = path;
                // Paths longer than 39 characters show their first 39 plus "...", e.g. a
                // 50-character path displays as 42 characters, while the title keeps the full
                // path.
                if (displayPath.length() > 39) {
                    displayPath = new StringBuffer().append(
                            displayPath.substring(0, 39)).append("...")
                            .toString();
                }

                // path link of the folder
                pathLink = new StringBuffer("<a ").append(linkAttr).append(
                        " href=\"javascript:searchBrowse('s',").append(fId)
                        .append(")\" title=\"").append(escapeHtml(path)).append("\">")
                        .append(escapeHtml(displayPath)).append("</a>").toString();
            }
        } catch (Exception ex) {
            // Because pathLink is assigned only as the last step, a failure here returns "".
            ex.printStackTrace();
        }
        return pathLink;
    }

    /**
     * search for documents
     */
    public List search(UserSession userSession, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String fileType = request.getParameter("file");

        logger.log("Search for domain id: " + userSession.domainId
                + " :: user id: " + userSession.userId);

        List resultList = null;
        // A null "file" parameter returns null without searching; "file_content" searches content,
        // and every other value searches attributes.
        if (fileType != null) {
            if (fileType.equals("file_content")) {
                resultList = searchFileContent(userSession, request, response);
            } else {
                resultList = searchByRequest(userSession, request, response);
            }
        }
        return resultList;
    }

    /**
     * search for documents whose content matches search key
     */
    public List searchFileContent(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response) {
        List list = null;
        // The page size is the session's row count.
        int rowCount = userSession.getRowCount();
        try {

            EdmsSearchFacade facade = EdmsSearchFacade.getInstance();
            if (facade != null) {
                request.getParameter("name_sound");
                String folderId = request.getParameter("search_folderId");
                String searchKey = request.getParameter("search_key");
                String direction = request.getParameter("direction");
                String rowId = request.getParameter("row_id");
                // Direction, row id and folder id are parsed with parseIntSafe and passed with the
                // key and page size to searchPage.
                int dir = DocUtil.parseIntSafe(direction);
                int rid = DocUtil.parseIntSafe(rowId);
                int fId = DocUtil.parseIntSafe(folderId);
                list = facade.searchPage(userSession, dir, rid, fId, searchKey,
                        rowCount);
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, so the caller gets null.
            logger.logError(e);
        }
        return list;
    }

    /**
     * search for documents whose attributes matches search key
     */
    public List searchByRequest(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response) {
        List list = null;

        try {

            EdmsSearchFacade facade = EdmsSearchFacade.getInstance();
            if (facade != null) {
                String nameSound = request.getParameter("name_sound");
                String folderId = request.getParameter("search_folderId");
                String searchKey = request.getParameter("search_key");
                String direction = request.getParameter("direction");
                String fileType = request.getParameter("file");

                int dir = DocUtil.parseIntSafe(direction);
                int fId = DocUtil.parseIntSafe(folderId);

                // These defaults hold unless a branch below overrides them; file type "F" stays in
                // place for title, version, abstract keyword and template searches.
                SearchRequest searchRequest = new SearchRequest(3);
                searchRequest.setFilePathResId(fId);
                searchRequest.setDirection(dir);
                searchRequest.setLastFrNameSound(nameSound);
                searchRequest.setUserType(0);
                searchRequest.setSortType(2);
                searchRequest.setFileType("F");
                searchRequest.setPageSize(userSession.getRowCount());

                // Through search, fileType is never null here.
                if (fileType.equals("file_title")) {

                    searchRequest.setTitle(searchKey);

                } else if (fileType.equals("file_name")) {

                    // The name searches differ only in file type: F for file_name, D for
                    // folder_name, U for url_name and M for forum_name.
                    searchRequest.setFileName(searchKey);
                    searchRequest.setFileType("F");

                } else if (fileType.equals("folder_name")) {

                    searchRequest.setFileName(searchKey);
                    searchRequest.setFileType("D");

                } else if (fileType.equals("url_name")) {

                    searchRequest.setFileName(searchKey);
                    searchRequest.setFileType("U");

                } else if (fileType.equals("forum_name")) {

                    searchRequest.setFileName(searchKey);
                    searchRequest.setFileType("M");

                } else if (fileType.equals("status")) {

                    // A blank key leaves status unfiltered. An unknown status name resets
                    // retryCount, is logged, and returns null without searching.
                    if (searchKey != null && searchKey.trim().length() > 0) {
                        int id = FileStatusDao.getInstance().findIdByName(
                                searchKey);
                        if (id < 0) {
                            userSession.retryCount = 0;
                            logger.log("Unknow file status: " + searchKey);
                            return list;
                        }
                        searchRequest.setWfStatus(id);
                    }

                } else if (fileType.equals("document_type")) {

                    // A known document class replaces the user type with its class id and clears
                    // the file type. An unknown class resets retryCount, is logged, and returns
                    // null.
                    if (searchKey != null && searchKey.trim().length() > 0) {
                        DocumentClass docClass = DataDocType.getDocTypeByName(
                                userSession.getDomainId(), searchKey);
                        if (docClass == null) {
                            userSession.retryCount = 0;
                            logger.log("Unknow document class: " + searchKey);
                            return list;
                        }
                        searchRequest.setUserType(docClass.getClassId());
                        searchRequest.setFileType("");

                    }

                } else if (fileType.equals("version_number")) {

                    searchRequest.setVersionNum(searchKey);

                } else if (fileType.equals("abstract_keyword")) {

                    searchRequest.setAbstractKeyword(searchKey);

                } else if (fileType.equals("template_file")) {

                    searchRequest.setFileName(searchKey);
                    // Template search matches by file name, with the template flag set on the
                    // request.
                    searchRequest.setTemplateSearch(true);

                } else if (fileType.equals("bar_code")) {

                    // Bar code lookups skip the SearchRequest and the facade, and return the
                    // backend's list directly.
                    list = SearchBackend.getInstance()
                            .getFileResourcesByBarCode(userSession, searchKey);
                    return list;
                } else {
                    // Any other "file" value resets retryCount, is logged, and returns null.
                    userSession.retryCount = 0;
                    logger.log("Unknow search type: " + fileType);
                    return list;
                }

                // Only branches that did not return early get here.
                list = facade.searchWithCriteria(userSession, searchRequest);
            }

        } catch (Exception e) {
            // Errors are logged, and since list is assigned last, a failure returns null.
            logger.logError(e);
        }

        return list;
    }

    /**
     * show search result page
     *
     */
    public void showResults(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            // The list, which may be null, is stored under "result_list" for SearchResultPage to
            // read.
            request.setAttribute("result_list", search(userSession, request,
                    response));
            SearchResultPage.getInstance().process(userSession, request,
                    response);
        } catch (Exception e) {
            // Failures in searching or in the result page are printed and swallowed.
            e.printStackTrace();
        }

    }
}
