/*
 * Runs a person search and renders its results as a table of selectable rows in either the full or
 * the popup search template. searchPersons turns the request fields into an OperatorUser as
 * criteria, queries users in the session's domain, stores the list in the request attribute
 * "result_list" and then calls showPage. While the page is filled, buildResultRows, getTotalPages
 * and buildNavigationBar each read that same attribute, so it must be set before rendering. When
 * subaction is SHOW_PERSON_SEARCH only a search tip is shown instead of results. Values from the
 * request and from user records are HTML-escaped before they go into the template, and values
 * placed in the row onclick script are escaped for JavaScript as well.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocUtil;
import asi.edms.data.OperatorUser;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.CodeEntry;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;

public class PersonSearchPage {
    private static PersonSearchPage instance = null;

    private Logger logger = null;
    private AppConfig config = null;
    private String tempText="";

    private PersonSearchPage() {

    }

    /**
     * Creates and initialises the instance only on first use; showPage calls init again on every
     * render to re-fetch the logger and configuration.
     */
    public static PersonSearchPage getInstance() throws Exception {
        if (instance==null) {
            instance = new PersonSearchPage();
            instance.init();
        }
        return instance;
    }

    private void init() throws Exception {
        logger = Logger.getInstance();
        config = AppConfig.getInstance();
    }

    private void writePage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter writer = response.getWriter();
        String popup = request.getParameter("popup");
        String pageName;
        // Only the exact value "1" selects the popup template; any other value or none gives the
        // full page.
        if (popup!=null && popup.equals("1")) {
            pageName = "oe_popup_person_search";
        }
        else {
            pageName = "oe_person_search";
        }
        TemplateRenderer tpRenderer = TemplateLoader.getTemplates().get(pageName).createRenderer();

        try {
            fillTemplate(session, request, tpRenderer);
            // Any failure while filling or writing is printed and rethrown as a ServletException,
            // so the caller sees an error rather than a half-rendered page.
            tpRenderer.write(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    private String buildSearchTip(Locale mylocale) {
        StringBuffer tipText = new StringBuffer();
        tipText.append("<tr><td>");
        tipText.append(LabelResources.getInstance().getLabel("G27.",mylocale,"SearchTip"));
        tipText.append("</td></tr>");
        return tipText.toString();
    }

    /**
     * Turns null into an empty string so the template never receives null for the echoed search
     * fields.
     */
    private String nonEmpty(String inputStr)
    {
        if (inputStr!=null && !inputStr.equals(""))
            return inputStr;
        else
            return "";
    }

    /**
     * Returns null for null input, so callers that may pass null still get null, not an empty
     * string.
     */
    private String escapeHtml(String text)
    {
        if (text==null)
            return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                // Each character is checked once in a single pass, so an ampersand in the input is
                // never re-escaped; "a<b" becomes "a&lt;b".
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Escapes the characters that would end or break a quoted JavaScript string literal, for
     * example O'Neil becomes O\'Neil.
     */
    private String escapeJs(String text)
    {
        if (text==null)
            return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private String buildResults(HttpServletRequest request, Locale mylocale) {
        String resultText=null;

        try {
            // Any exception while building rows is printed and yields null, which fillTemplate
            // then shows as the no-result row.
            resultText = buildResultRows(request, mylocale);
        }catch ( Exception e )
        {
            e.printStackTrace();
        }
        return resultText;
    }

    private String buildResultHeader(Locale mylocale) {
        StringBuffer header = new StringBuffer();
        header.append("<tr nowrap><td nowrap align=\"center\" colspan=3><h4>");
        header.append(LabelResources.getInstance().getLabel("G27.", mylocale, "SearchResult"));
        header.append("</h4></td></tr>\r\n");
        header.append("<tr nowrap align=\"left\">");
        header.append("<th nowrap width=\"33%\">");
        header.append(LabelResources.getInstance().getLabel("G27.",mylocale,"LoginID"));
        header.append("</th><th nowrap width=\"33%\">");
        header.append(LabelResources.getInstance().getLabel("G27.",mylocale,"FirstName"));
        header.append("</th>");
        header.append("<th nowrap width=\"33%\">");
        header.append(LabelResources.getInstance().getLabel("G27.",mylocale,"LastName"));
        header.append("</th></tr>");
        return header.toString();
    }

    private String buildNoResultRow(Locale mylocale) {
        StringBuffer nullText = new StringBuffer();
        nullText.append("<tr><td align=\"center\" colspan=\"5\"><span class=\"highlight\" >");
        nullText.append(LabelResources.getInstance().getLabel("G27.",mylocale,"NoResult"));
        nullText.append("</span></td></tr>");
        return nullText.toString();
    }

    private String buildResultRows(HttpServletRequest request, Locale mylocale) throws Exception {
        // The attribute is set by searchPersons; it is cast to LinkedList, so the search must
        // supply that list type.
        LinkedList slist = (LinkedList)request.getAttribute("result_list");
        OperatorUser operator = null;
        String resultText = "";
        String name="";
        String tempstr = "";
        StringBuffer sb = new StringBuffer("");
        String className = "";
        // A null or empty result list returns null rather than a header with no rows, which is how
        // fillTemplate recognises "no results".
        if (slist!=null && slist.size()>0) {
            sb.append(buildResultHeader(mylocale));
            for (int i=0; i<slist.size(); i++) {

                // Even rows get the "ligthgrey" class and odd rows "normal", giving alternating
                // row shading starting with row 0.
                if ( i%2 == 0) {
                    className = "ligthgrey";
                }else {
                    className = "normal";
                }
                operator = (OperatorUser)slist.get(i);

                // Appending a null first or last name through StringBuffer writes the text "null"
                // into the combined name.
                name = new StringBuffer().append(operator.getFirstName()).append(" ").append(operator.getLastName()).toString();
                // Values are JavaScript-escaped first and HTML-escaped second because the browser
                // decodes the attribute before running the script; O'Neil becomes O\'Neil, then
                // O\&#39;Neil, which the attribute decodes back to O\'Neil for returnData.
                sb.append("<tr class=\"").append(className).append("\" style=\"cursor:hand\" onclick=\"returnData('").append(escapeHtml(escapeJs(String.valueOf(operator.getOperatorId())))).append("','").append(escapeHtml(escapeJs(name))).append("','").append(escapeHtml(escapeJs(operator.getDepartment()))).append("')\">");
                // The visible cells only need HTML escaping, since they are not inside a script.
                sb.append("<td width=\"33%\" valign=\"top\"><font color=\"blue\">").append(escapeHtml(operator.getLoginName())).append("</font></td>");
                sb.append("<td width=\"33%\" ><font color=\"blue\">").append(escapeHtml(operator.getFirstName())).append("</font></td>");
                sb.append("<td width=\"33%\" ><font color=\"blue\">").append(escapeHtml(operator.getLastName())).append("</font></td>");
                sb.append("</tr>");
            }
            return sb.toString();
        }else {
            return null;
        }
    }

    private void fillTemplate(UserSession session, HttpServletRequest request, TemplateRenderer tpRenderer) throws Exception {
        // The menu parts come from fixed codes passed to the form and tab helpers; labels with the
        // "G27." prefix are filled from the session locale.
        tpRenderer.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2,session));
        tpRenderer.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0,session));
        tpRenderer.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1,session));
        tpRenderer.set("COMMON_PART_MENU_ITEM",HtmlPageBuilder.getInstance().getTabsHtml(0,session));

        LabelResources.getInstance().populateLabels(tpRenderer,"G27.",session.getLocale());
        String subAction = request.getParameter("subaction");
        tpRenderer.set("actionUrl",request.getRequestURI());

        // The search fields are echoed back escaped so the form keeps the user's input after a
        // search; phone and fax are read here from the "phone" and "fax" parameters.
        tpRenderer.set("login_id",escapeHtml(nonEmpty(request.getParameter("searchNickName"))));
        tpRenderer.set("first_name",escapeHtml(nonEmpty(request.getParameter("searchFirstName"))));
        tpRenderer.set("last_name",escapeHtml(nonEmpty(request.getParameter("searchSurName"))));
        tpRenderer.set("e_mail",escapeHtml(nonEmpty(request.getParameter("searchEmail"))));
        tpRenderer.set("searchPhone",escapeHtml(nonEmpty(request.getParameter("phone"))));
        tpRenderer.set("searchFax",escapeHtml(nonEmpty(request.getParameter("fax"))));
        tpRenderer.set("person_search",escapeHtml(nonEmpty(request.getParameter("person_search"))));

        tpRenderer.set("groupList",buildGroupOptions(session,request.getParameter("searchGroup")));
        // Only the exact value "YES" is passed through; anything else, including a missing
        // parameter, becomes "NO".
        if( request.getParameter("multiSel")!=null && request.getParameter("multiSel").equals("YES")) {
            tpRenderer.set("multiSel",request.getParameter("multiSel"));
        }
        else {
            tpRenderer.set("multiSel","NO");
        }
        // The initial form view shows the search tip and page 1 and sets no total pages or
        // navigation bar.
        if (subAction!=null && subAction.equals("SHOW_PERSON_SEARCH")) {
            tpRenderer.set("result_area",buildSearchTip(session.getLocale()));
            tpRenderer.set("current_page","1");
        }
        else {
            String resultBar = buildResults(request, session.getLocale());
            int noResult = 0;
            // A null from buildResults covers both an empty list and a failure while building
            // rows.
            if (resultBar==null) {
                resultBar = buildNoResultRow(session.getLocale());
                noResult = 1;
            }
            tpRenderer.set("result_area",resultBar);
            // A missing current_page parameter is passed to the template as null.
            tpRenderer.set("current_page",escapeHtml(request.getParameter("current_page")));
            tpRenderer.set("total_pages",  getTotalPages(request));
            tpRenderer.set("navigationBar",buildNavigationBar(request));
        }
    }

    private String getTotalPages(HttpServletRequest request) {
        LinkedList privilegeList = null;
        String totalCount = "1";
        int wholePages = 1;
        Object resultList = null;
        resultList = request.getAttribute("result_list");
        if (resultList!=null) {
            privilegeList = (LinkedList)resultList;
            if (privilegeList.size()>0) {
                OperatorUser myPrivilege = (OperatorUser)privilegeList.get(0);
                // The total page count is carried in the status field of the first result, for
                // example a first user with status 4 gives "4"; with no list or an empty list it
                // stays 1.
                wholePages = myPrivilege.getStatus();
            }
        }
        totalCount = Integer.toString(wholePages);
        return totalCount;
    }

    private String buildNavigationBar(HttpServletRequest request) {
        LinkedList privilegeList = null;
        String urlStr = "";
        Object resultList = null;

        resultList = request.getAttribute("result_list");
        // The navigation bar is built whenever the attribute exists, even for an empty list;
        // without it, or on any failure, the bar is an empty string.
        if (resultList!=null) {
            try {
                privilegeList = (LinkedList)resultList;
                PageNavigator pNavigator = PageNavigator.getInstance();
                urlStr = pNavigator.buildPageNumbers(request);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urlStr;
    }

    public void showPage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Re-fetches the logger and configuration before every render.
        init();
        writePage(session,request,response);
    }

    private OperatorUser buildSearchCriteria(HttpServletRequest request)throws Exception {
        LinkedList privilegeList = null;
        OperatorUser operator=null;
        String phone = "";
        String nickName = "";
        String firstName = "";
        String surName = "";
        String emailAddr = "";
        String faxNum = "";
        String currentPageStr = "";
        String groupName = "";
        int currentPage = 0;

        nickName = request.getParameter("searchNickName");
        firstName = request.getParameter("searchFirstName");
        surName = request.getParameter("searchSurName");
        emailAddr = request.getParameter("searchEmail");
        phone = request.getParameter("searchPhone");
        faxNum = request.getParameter("searchFax");
        currentPageStr = request.getParameter("current_page");
        groupName = request.getParameter("searchGroup");
        // The requested page number is parsed with parseIntSafe and carried in the criteria
        // object's access level field.
        currentPage = DocUtil.parseIntSafe(currentPageStr);
        // Each of the six text criteria is normalised so null and empty both become "", while the
        // group name is passed on as received, possibly null.
        if( nickName==null || nickName.length()==0) {
            nickName = "";
        }
        if( firstName==null || firstName.length()==0) {
            firstName = "";
        }
        if( surName==null || surName.length()==0) {
            surName = "";
        }

        if( emailAddr==null || emailAddr.length()==0) {
            emailAddr = "";
        }

        if( phone==null || phone.length()==0) {
            phone = "";
        }

        if( faxNum==null || faxNum.length()==0) {
            faxNum = "";
        }
        // The constructor takes the criteria in the order nick name, first name, surname, email,
        // fax, phone, group name.
        operator = new OperatorUser(nickName, firstName, surName, emailAddr, faxNum, phone,groupName);
        operator.setAccessLevel(currentPage);
        return operator;
    }

    //runs the person search for the user input and stores the result in the HttpServletRequest object
    public void searchPersons(UserSession session, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        LinkedList queryList = null;
        OperatorUser operatorUser = null;
        // The old list is removed first so a failed query does not leave a previous search's
        // results in the request.
        request.removeAttribute("result_list");
        operatorUser = buildSearchCriteria(request);
        queryList = (LinkedList)queryPersons(session.getDomainId(),operatorUser);
        // The list must be stored before showPage, because the row, total-page and navigation
        // builders all read it from the request.
        request.setAttribute("result_list",queryList);
        showPage(session,request, response);
    }

    private List queryPersons(String domainId, OperatorUser operatorUser)
    {
        List operList = null;
        // Searches users in the given domain with the criteria object and the fixed value 6.
        operList = asi.edmsapi.EdmsUserManager.searchUsers(domainId, operatorUser, 6);
        return operList;
    }

    private String buildGroupOptions(UserSession session, String groupName)
            throws Exception {
        String resultText="";
        String tempStr="";
        List slist=null;
        CodeEntry editButton;
        boolean foundFlag=false;

        slist = RoleDataAccess.getInstance().getGroupList(session.domainId);
        // With no group list at all the select gets no options, not even the blank one.
        if( slist==null )
            return "";
        for( int i=0; i<slist.size(); i++ )
        {
            editButton = (CodeEntry)slist.get(i);
            // A null groupName never matches, since equals(null) is false, so it falls into the
            // unselected path below.
            if(editButton.getCode().equals(groupName))
            {
                foundFlag=true;
                break;
            }
        }

        if( !foundFlag )
        {
            // When no group code matches, the blank option is selected, followed by every group
            // unselected.
            tempStr="<option value=\"\" selected></option>";
            resultText = new StringBuffer().append(resultText).append(tempStr).toString();

            for( int i=0; i<slist.size(); i++ )
            {
                editButton = (CodeEntry)slist.get(i);
                tempStr = new StringBuffer().append("<option value=\"").append(editButton.getCode()).append("\">").append(escapeHtml(editButton.getName())).append("</option>").toString();
                resultText = new StringBuffer().append(resultText).append(tempStr).toString();
            }
            return resultText;
        }

        // When a code matches, the blank option is left unselected and each matching group is
        // marked selected; for groups A and B with groupName "B" the output is blank, A, then B
        // selected.
        tempStr="<option value=\"\" ></option>";
        resultText = new StringBuffer().append(resultText).append(tempStr).toString();

        for( int i=0; i<slist.size(); i++ )
        {
            editButton = (CodeEntry)slist.get(i);
            if(editButton.getCode().equals(groupName))
            {
                tempStr = new StringBuffer().append("<option value=\"").append(editButton.getCode()).append("\" selected>").append(escapeHtml(editButton.getName())).append("</option>").toString();
                resultText = new StringBuffer().append(resultText).append(tempStr).toString();
            }
            else
            {
                tempStr = new StringBuffer().append("<option value=\"").append(editButton.getCode()).append("\">").append(escapeHtml(editButton.getName())).append("</option>").toString();
                resultText = new StringBuffer().append(resultText).append(tempStr).toString();
            }
        }
        return resultText;
    }

}
