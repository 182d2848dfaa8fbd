/*
 * Renders the search-hits page for one resource by filling the "oe_search_hits" template with
 * labels, the form action and the hit text returned from EdmsSearchFacade. buildSearchHits takes
 * the search options from the search request saved on the session and the resource id and search
 * text from the HTTP request. When the session has no saved search, every option is false and a
 * fixed default setting value is used. Failures while building the hits leave that part of the
 * page empty instead of stopping the page.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocUtil;
import asi.edms.data.SearchRequest;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsSearchFacade;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class SearchHitsPage {
    private static SearchHitsPage instance = null;
    private String tempText="";
    private String pageName = "oe_search_hits";

    private SearchHitsPage() {

    }

    /**
     * Creates the shared instance once and runs the (empty) init on every call.
     */
    public static SearchHitsPage getInstance() throws Exception {
        if (instance==null) {
            instance = new SearchHitsPage();
        }
        instance.init();
        return instance;
    }

    private void init() throws Exception {

    }

    private void writePage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter writer = response.getWriter();
        // The template name is reset on each write, so the shared field always holds
        // "oe_search_hits" when the template is fetched.
        pageName = "oe_search_hits";
        TemplateRenderer tpRenderer = TemplateLoader.getTemplates().get(pageName).createRenderer();

        try {
            fillTemplate(session, request, tpRenderer);
            tpRenderer.write(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Printed and rethrown as a ServletException, so the caller gets an error instead of a
            // partial page.
            throw new ServletException(e);
        }
    }

    private void fillTemplate(UserSession session, HttpServletRequest request, TemplateRenderer tpRenderer) throws Exception {
        tpRenderer.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2,session));
        tpRenderer.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1,session));
        // Labels with the "G29." prefix are filled for the session locale.
        LabelResources.getInstance().populateLabels(tpRenderer,"G29.",session.getLocale());
        tpRenderer.set("actionUrl",request.getRequestURI());
        tpRenderer.set("search_hits",buildSearchHits(session, request));

    }

    private String buildSearchHits(UserSession session, HttpServletRequest request){
        StringBuffer sb = new StringBuffer("");
        try {
            boolean fuzzyFlag = false;
            boolean stemFlag = false;
            boolean soundlikeFlag = false;
            boolean synonymFlag = false;
            boolean exactmatchFlag = false;
            // Used unchanged when the session has no saved search request; otherwise replaced by
            // that request's search flag.
            int salientSettings = 164096;

            SearchRequest searchRequest = session.searchRequest;
            // parseIntSafe turns the resId parameter into the resource whose hits are shown.
            int resId = DocUtil.parseIntSafe(request.getParameter("resId"));
            String contextString = request.getParameter("search_text");

            // The saved request sets all five match options and the setting value together, so the
            // hits use the same options as the search that produced them.
            if(searchRequest != null){
                System.out.println("search request is not null, the fuzzyFlag: "+ searchRequest.isFuzzySearch());
                fuzzyFlag = searchRequest.isFuzzySearch();
                stemFlag = searchRequest.isStemming();
                soundlikeFlag = searchRequest.isPhonicSearch();
                synonymFlag = searchRequest.isWordNetSynonyms();
                exactmatchFlag = searchRequest.isExactPhrase();
                salientSettings = searchRequest.getSearchFlag();
            } else{
                System.out.println("search request is null");	
            }

            asi.edmsapi.EdmsSearchFacade searchFacade = EdmsSearchFacade.getInstance();
            // If the facade cannot be obtained, nothing is appended and the hits area stays empty.
            if(searchFacade != null ){
                sb.append(searchFacade.getSearchContextResult(session, resId, contextString, fuzzyFlag, stemFlag, soundlikeFlag, synonymFlag, exactmatchFlag, salientSettings));
            }

        } catch (Exception e) {
            // Any exception is only printed; whatever was appended before it, usually nothing, is
            // returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    public void showPage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        writePage(session,request,response);
    }
}
