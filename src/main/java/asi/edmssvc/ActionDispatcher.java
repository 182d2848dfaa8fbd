/*
 * Renders the bulletin (notification message) pages of the web UI: an options page, a create form,
 * an edit form prefilled from a stored message, a filtered message list with a mini calendar, and
 * a public news page, plus an HTML block of recent internal news for use elsewhere. Each show
 * method takes a template from TemplateLoader, fills page-specific slots and the labels under the
 * G50. prefix, then writes the renderer to the response writer and flushes it. Stored messages
 * come from EdmsBulletinManager, and their subjects, contents and publisher names go through
 * escapeHtml before being placed in HTML. The class keeps no per-request state; its single
 * instance is shared through getInstance.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.NotifyMessage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsBulletinManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.CalendarUtil;
import asi.utility.Logger;

/**
 * Deals with UI display for notification messages. Handles messageing page
 * related actions such as creating a new message, update a new messages,
 * getting a list of messages.
 */

public class ActionDispatcher {
    
    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static ActionDispatcher instance = null;

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {

        // The null check and the creation happen under one lock, so concurrent first calls still
        // create only one instance.
        synchronized ("BLOCK") {
            if (instance == null)
                instance = new ActionDispatcher();
        }
        return instance;
    }

    /**
     * Shows bulletin option page
     * 
     * @param userSession
     *            a <code>UserSession</code> instance
     * @param request
     *            an <code>HttpServlerRequest</code> instance
     * @param response
     *            an <code>HttpServletResponse</code> instance
     */
    public void showBulletinOptions(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Nothing is written until the renderer is fully filled, so a failure while building
        // leaves the response body empty.
        PrintWriter out = response.getWriter();

        // build header menu
        TemplateRenderer trFragment = TemplateLoader.getTemplates()
                .get("oe_bulletin_opt").createRenderer();
        // Menu slots use WebFormHelper.buildFormOptions codes 2, 0 and 1 for script, header and
        // footer, and tab 5 of HtmlPageBuilder; the bulletin option, create, edit and list pages
        // all open with these same four calls, while the news page does not.
        trFragment.set("COMMON_PART_MENU_SCRIPT",
                WebFormHelper.buildFormOptions(2, userSession));
        trFragment.set("COMMON_PART_MENU_HEADER",
                WebFormHelper.buildFormOptions(0, userSession));
        trFragment.set("COMMON_PART_MENU_FOOTER",
                WebFormHelper.buildFormOptions(1, userSession));
        trFragment.set("COMMON_PART_MENU_ITEM",
                HtmlPageBuilder.getInstance().getTabsHtml(5, userSession));

        // set label
        LabelResources.getInstance().populateLabels(trFragment, "G50.",
                userSession.getLocale());
        // The form posts back to the URI of the current request, so the follow-up action goes to
        // the same path that served this page.
        trFragment.set("actionURL", request.getRequestURI());

        trFragment.write(out);
        out.flush();
        
        return; 

    }

    /**
     * Shows new message create page
     * 
     * @param userSession
     *            a <code>UserSession</code> instance
     * @param request
     *            an <code>HttpServlerRequest</code> instance
     * @param response
     *            an <code>HttpServletResponse</code> instance
     */
    public void showCreateNewForm(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        PrintWriter out = response.getWriter();

        // build header menu
        TemplateRenderer trFragment = TemplateLoader.getTemplates()
                .get("oe_bulletin_create_new").createRenderer();
        trFragment.set("COMMON_PART_MENU_SCRIPT",
                WebFormHelper.buildFormOptions(2, userSession));
        trFragment.set("COMMON_PART_MENU_HEADER",
                WebFormHelper.buildFormOptions(0, userSession));
        trFragment.set("COMMON_PART_MENU_FOOTER",
                WebFormHelper.buildFormOptions(1, userSession));
        trFragment.set("COMMON_PART_MENU_ITEM",
                HtmlPageBuilder.getInstance().getTabsHtml(5, userSession));

        // set label
        LabelResources.getInstance().populateLabels(trFragment, "G50.",
                userSession.getLocale());
        trFragment.set("actionURL", request.getRequestURI());

        // Create mode: the internal type starts checked, subaction CREATE_NEW is posted with the
        // form, and the update-only part is hidden by style while UpdateB and UpdateE receive
        // comment-marker text for the template; showMessageForm does the mirror image with the
        // Create slots.
        trFragment.set("internalChecked", "checked");
        trFragment.set("subaction", "CREATE_NEW");
        trFragment.set("displayUpdate", "display:none");
        trFragment.set("UpdateB", "!--");
        trFragment.set("UpdateE", "--");
        
        trFragment.set("back", "javascript:back();");
        
        // The Publish button is set only for users with message management rights; for others
        // submitButton is never set.
        if (EdmsBulletinManager.getInstance().hasMessageManagement(
                userSession)) {
            trFragment
                    .set("submitButton",
                            "<input type=\"button\" class=\"Button3D\" value=\"Publish\" onclick=\"publish();\">");
        }

        trFragment.write(out);
        out.flush();

        return;
    }

    /**
     * Shows message editting form
     * 
     * @param userSession
     *            a <code>UserSession</code> instance
     * @param request
     *            an <code>HttpServlerRequest</code> instance
     * @param response
     *            an <code>HttpServletResponse</code> instance
     */
    public void showMessageForm(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Stays -1 when msgId is absent or not a number, because Integer.parseInt throws
        // NumberFormatException for null as well as for bad text; -1 is then passed to
        // getBulletin.
        int msgId = -1;

        try {
            msgId = Integer.parseInt(request.getParameter("msgId"));

        } catch (NumberFormatException ne) {
        }

        NotifyMessage msg = EdmsBulletinManager.getInstance().getBulletin(
                msgId);
        
        // Reuses the create template, switched to update mode further down.
        PrintWriter out = response.getWriter();

        // build header menu
        TemplateRenderer trFragment = TemplateLoader.getTemplates()
                .get("oe_bulletin_create_new").createRenderer();
        trFragment.set("COMMON_PART_MENU_SCRIPT",
                WebFormHelper.buildFormOptions(2, userSession));
        trFragment.set("COMMON_PART_MENU_HEADER",
                WebFormHelper.buildFormOptions(0, userSession));
        trFragment.set("COMMON_PART_MENU_FOOTER",
                WebFormHelper.buildFormOptions(1, userSession));
        trFragment.set("COMMON_PART_MENU_ITEM",
                HtmlPageBuilder.getInstance().getTabsHtml(5, userSession));

        trFragment.set("actionURL", request.getRequestURI());

        String type = msg.getType();
        
        // The id is echoed into the form so the UPDATE_NEW post names the message being edited;
        // subject and content are escaped because they are placed inside form markup.
        trFragment.set("msgId", Integer.toString(msgId));
        trFragment.set("content", escapeHtml(msg.getContent()));
        trFragment.set("subject", escapeHtml(msg.getSubject()));    

        if ("I".equals(type)) {
            trFragment.set("internalChecked", "checked");
        }else if("E".equals(type)){
            trFragment.set("externalChecked", "checked");
        }else{
            trFragment.set("bothChecked", "checked");
        }     
        
        // set label
        LabelResources.getInstance().populateLabels(trFragment, "G50.",
                userSession.getLocale());
        
        
        // Update mode hides the create-only part and posts UPDATE_NEW; back calls a different
        // script function than the create form does.
        trFragment.set("displayCreate", "display:none");
        trFragment.set("CreateB", "!--");
        trFragment.set("CreateE", "--");
        trFragment.set("subaction", "UPDATE_NEW");
        trFragment.set("back", "javascript:backVIEW_MSG_FORM();");

        trFragment.write(out);
        out.flush();

        return;
    }

    /**
     * Shows message list
     * 
     * @param userSession
     *            a <code>UserSession</code> instance
     * @param request
     *            an <code>HttpServlerRequest</code> instance
     * @param response
     *            an <code>HttpServletResponse</code> instance
     */
    public void showMessageList(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Filter dates are typed and shown as MM/dd/yyyy in the server's default time zone, while
        // bounds passed to EdmsBulletinManager are epoch seconds held as strings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        PrintWriter out = response.getWriter();                

        // build header menu
        TemplateRenderer trFragment = TemplateLoader.getTemplates()
                .get("oe_bulletin_message_list").createRenderer();
        trFragment.set("COMMON_PART_MENU_SCRIPT",
                WebFormHelper.buildFormOptions(2, userSession));
        trFragment.set("COMMON_PART_MENU_HEADER",
                WebFormHelper.buildFormOptions(0, userSession));
        trFragment.set("COMMON_PART_MENU_FOOTER",
                WebFormHelper.buildFormOptions(1, userSession));
        trFragment.set("COMMON_PART_MENU_ITEM",
                HtmlPageBuilder.getInstance().getTabsHtml(5, userSession));

        // set label
        LabelResources.getInstance().populateLabels(trFragment, "G50.",
                userSession.getLocale());
        trFragment.set("actionURL", request.getRequestURI());              

        // Every filter comes from a request parameter and any of them may be absent.
        String typeNews = request.getParameter("typeNews");
        String approve = request.getParameter("approve");     
        String calDate = request.getParameter("calDate");        
        String pickDate = request.getParameter("pickDate");
        String UpdateDateFrom = request.getParameter("UpdateDateFrom");
        String updateDateEnd = request.getParameter("UpdateDateEnd");
        
        if ("B".equals(typeNews)) {
            trFragment.set("bothSel", "selected");
        }else if("E".equals(typeNews)){
            trFragment.set("extSel", "selected");
        }else if ("I".equals(typeNews)) {
            trFragment.set("intSel", "selected");
        }else {
            trFragment.set("intExtSel", "selected");
        }

        // approve "0" means pending and "1" approved; any other value selects the
        // approved-and-pending entry.
        if ("0".equals(approve)) {
            trFragment.set("penSel", "selected");
        }else if("1".equals(approve)){
            trFragment.set("appSel", "selected");
        }else{
            trFragment.set("appPenSel", "selected");
        }
        
        // An empty or absent type or approve means no filter on that field, which decides the
        // finder called below.
        boolean isTypeAll = typeNews == null || typeNews.equals("");
        boolean isApproveAll = approve == null || approve.equals("");
        Calendar c = null;
        
        // The picked day c comes from pickDate if given, else the latest publish date the user may
        // see, else now; in the last case pickDate becomes the current time in whole seconds, e.g.
        // 12345678 ms gives "12345".
        if(pickDate != null && !pickDate.equals("")){
            c = CalendarUtil.toCalendar(pickDate);
        }else{
            pickDate = EdmsBulletinManager.getInstance().getLatestPublishDate(userSession);                    
            if(pickDate == null){
                c = CalendarUtil.now();
                pickDate = String.valueOf(c.getTimeInMillis()/1000);
            }else{
                c = CalendarUtil.toCalendar(pickDate);
            }   
        }
        
        // The calendar shown defaults to the picked date.
        if(calDate == null || calDate.equals("")){
            calDate = pickDate;
        }
               
        // Bulletin dates for the period around c, handed to MiniCalendarBuilder together with
        // calDate.
        Hashtable msgDateList = EdmsBulletinManager.getInstance()
                .getBulletinDates(userSession, c);
        
        // set calendar html
        trFragment.set("calDate", escapeHtml(calDate));
        trFragment.set("pickDate", escapeHtml(pickDate));
        trFragment.set("calDatePicker", MiniCalendarBuilder.getInstance().buildCalendar(
                userSession, calDate, msgDateList));
        trFragment.set("msgDate", CalendarUtil.format(
                "EEEE, d MMM yyyy", c, userSession.getLocale()));
        
        // Only approve "1" requests approved messages; with "0" this is false and pending ones are
        // requested.
        boolean isAllApproved = approve != null && approve.equals("1");
        String mLowerDateFrom = null;
        String mUpperDateTo = null;
        
        // Lower bound is the start of the From day in epoch seconds, e.g. a day beginning at
        // 86400000 ms gives "86400"; without From the picked date is used unchanged.
        if (UpdateDateFrom != null && UpdateDateFrom.trim().length() != 0) {
            mLowerDateFrom = Long.toString(dateFormat.parse(UpdateDateFrom)
                    .getTime()/1000);
        }else{
            mLowerDateFrom = pickDate;
        }

        // 86399 is one second short of a day, so an End day beginning at second 86400 yields
        // 172799, its last second; a malformed date makes parse throw ParseException, leaving the
        // method before anything is written.
        if (updateDateEnd != null && updateDateEnd.trim().length() != 0) {
            // the end date's whole day: messages are dated to the second
            mUpperDateTo = Long.toString(dateFormat.parse(updateDateEnd)
                    .getTime()/1000 + 86399);
        }else{
            // Without End the upper bound is the picked date, so with neither field given both
            // bounds equal pickDate.
            mUpperDateTo = pickDate;
        }

       

        // Starts empty so a failed query still renders an empty list.
        List msgList = new ArrayList();

        // One of four finders is chosen by which filters are set; e.g. type "E" with approve empty
        // calls findBulletinsByTypeAndDate.
        try {
            if (isTypeAll && isApproveAll) {
                msgList = EdmsBulletinManager.getInstance()
                        .findBulletinsByDate(userSession,
                                mLowerDateFrom, mUpperDateTo);                
            }else if (isTypeAll) {
                msgList = EdmsBulletinManager.getInstance()
                        .findBulletinsByApprovalAndDate(userSession, isAllApproved,
                                mLowerDateFrom, mUpperDateTo);
            } else if (isApproveAll) {
                msgList = EdmsBulletinManager.getInstance()
                        .findBulletinsByTypeAndDate(userSession, typeNews,                         
                                mLowerDateFrom, mUpperDateTo);
            } else {
                msgList = EdmsBulletinManager.getInstance().findBulletins(userSession,
                        typeNews, isAllApproved, mLowerDateFrom, mUpperDateTo);                
            }

        } catch (Exception e) {
            // A failed query is logged and the page is still written with whatever msgList holds.
            Logger.getInstance().error("Fail to get message list. ", e);
        }
        
        // Both bounds are turned back from seconds into MM/dd/yyyy so the form shows the range
        // actually used; 172799 seconds, for instance, shows the same day as 86400.
        trFragment.set("UpdateDateFrom", dateFormat.format(new Date(Long.parseLong(mLowerDateFrom)*1000)));
        trFragment.set("updateDateEnd", dateFormat.format(new Date(Long.parseLong(mUpperDateTo)*1000)));
        trFragment.set("messageList", formatMessageList(msgList, userSession));
               
        trFragment.write(out);
        out.flush();

        return;
    }

    /**
     * For each message emits four table rows: a subject row coloured by type, a publisher and
     * content row, a row with type, status, date and manager buttons, and a blank spacer row.
     */
    private String formatMessageList(List msgList, UserSession userSession)
            throws Exception {
        StringBuffer sb = new StringBuffer();

        // A null list gives an empty string; an empty list gives one as well, through the loop.
        if (msgList == null) {
            return "";
        }
        
        // BG1 marks internal messages, BG2 every other type including null, and BG3 the detail
        // rows.
        final String BG1 = "CalBGSun";
        final String BG2 = "CalBGSat";
        final String BG3 = "fbOdd";
        String msgType = null;
        String rowClass = null;
        
        for (int i = 0; i < msgList.size(); i++) {

            final NotifyMessage msg = (NotifyMessage) msgList.get(i);
            msgType = msg.getType();
            
            if(msgType != null && msgType.equals("I")){
                rowClass = BG1;
            }else{
                rowClass = BG2;
            }
            
            sb.append("\r\n<tr class=\"").append(rowClass).append(
                    "\"><td colspan=\"2\"><b>Subject: ").append(
                    escapeHtml(msg.getSubject())).append("</td></tr>\r\n");
            // Content is escaped first and only then gets its CRLF pairs replaced by <br />, so
            // the inserted tags stay markup; lone LF or CR breaks are left as they are.
            sb.append("<tr class=\"").append(BG3).append(
                    "\"><td valign=\"middle\" align=\"center\" width=\"20%\">").append("<br />").append(escapeHtml(msg.getPublisherFullName())).append("<br /><br />")
                    .append("</td>").append(
                    "<td valign=\"top\">").append(escapeHtml(msg.getContent()).replaceAll("\r\n", "<br />")).append("</td></tr>\r\n");
            sb.append("<tr class=\"").append(BG3).append(
                    "\"><td colspan=\"2\">").append("<b>Type:</b>&nbsp;");
            
            if ("I".equals(msgType)) {
                sb.append("Internal Message");
            }else if("E".equals(msgType)){
                sb.append("External Message");
            }else{
                sb.append("Both Message");
            }
            
            sb.append("&nbsp;&nbsp;");
            
            if(msg.isApproved()){
                sb.append("(Published)");
            }else{
                sb.append("(Pending)");
            }
            
            sb.append("&nbsp;<b>Date:</b>&nbsp;");
            sb.append((new SimpleDateFormat("MM/dd/yyyy").format(msg.getDateTime())));

            // Rights are checked for each message; the buttons call page script functions with the
            // message id.
            if (EdmsBulletinManager.getInstance().hasMessageManagement(
                    userSession)) {
                
                // Publish is offered only while a message is still pending.
                if(!msg.isApproved()){
                    sb.append("&nbsp;&nbsp;<input type=\"button\" class=\"Button3D\" value=\"Publish\" onclick=\"approveMsg('").append(
                            msg.getId()).append("');\" />");
                }                
                
                sb.append("&nbsp;&nbsp;<input type=\"button\" class=\"Button3D\" value=\"Update\" onclick=\"updateMsg('").append(
                        msg.getId()).append("');\" />");
                
                sb.append("&nbsp;&nbsp;<input type=\"button\" class=\"Button3D\" value=\"Delete\" onclick=\"deleteMsg('").append(
                        msg.getId()).append("');\" />");
            }

            sb.append("</td></tr>\r\n");
            sb.append("<tr bgcolor=\"FFFFFF\"><td colspan=\"2\">&nbsp;</td></tr>\r\n");           
        }

        return sb.toString();
    }

    /**
     * Returns an HTML table of the most recent internal ("I") bulletins, capped by
     * MESSAGE.INTERNAL.MAX, which falls back to 3 when missing or non-numeric; it returns null
     * when there are none.
     */
    public String getInternalNews(Locale l, UserSession userSession)
            throws Exception {
        String max = AppConfig.getInstance().getProperty("MESSAGE.INTERNAL.MAX");
        int iMax = 3;

        try {
            iMax = Integer.parseInt(max);
        } catch (NumberFormatException e) {
        }

        return formatNewsTable(EdmsBulletinManager.getInstance()
                .getRecentBulletins("I", iMax, userSession), l);
    }   

    /**
     * Returns null rather than an empty string for a null or empty list, so callers must handle
     * null; null entries inside the list are skipped.
     */
    private String formatNewsTable(List msgList, Locale locale) {

        if (msgList == null || msgList.size() == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer();

        if (msgList == null) {
            return "";
        }

        Calendar c = null;

        sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"2\" cellpadding=\"2\">");
        for (int i = 0; i < msgList.size(); i++) {

            final NotifyMessage msg = (NotifyMessage) msgList.get(i);
            if (msg != null) {
                sb.append("<tr><td class=\"newsHeader\">").append(
                        escapeHtml(msg.getSubject())).append(
                        "</b></td><td class=\"newsSub\">").append("By&nbsp;");
                sb.append(escapeHtml(msg.getPublisherFullName())).append(
                        "</td><td class=\"newsSub\">&nbsp;&nbsp;(");

                // Each date is printed in the FULL date style of the given locale.
                c = Calendar.getInstance();
                c.setTimeInMillis(msg.getDateTime().getTime());
                sb.append(DateFormat.getDateInstance(DateFormat.FULL, locale)
                        .format(new java.util.Date(c.getTimeInMillis())));
                sb.append(")</td></tr>");

                sb.append("<tr><td colspan=\"3\" class=\"newsBody\">").append(
                        escapeHtml(msg.getContent()).replaceAll("\r\n", "<br />"));
                sb.append("</td></tr>");

                sb.append("<tr><td>&nbsp;</td></tr>");
            }
        }

        sb.append("</table>");

        return sb.toString();
    }    

    public void showNewsPage(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        PrintWriter out = response.getWriter();

        // build header menu
        TemplateRenderer trFragment = TemplateLoader.getTemplates()
                .get("oe_news_page").createRenderer();

        // The locale comes from the language parameter or the request, unlike the other pages,
        // which use the session's locale.
        Locale locale = getLocale(request);
        // set label
        LabelResources.getInstance().populateLabels(trFragment, "G50.", locale);
        
        // MESSAGE.EXTERNAL.MAX caps the external ("E") bulletins shown; a missing or non-numeric
        // value falls back to 3.
        String max = AppConfig.getInstance().getProperty("MESSAGE.EXTERNAL.MAX");
        int iMax = 0;

        try {
            iMax = Integer.parseInt(max);
        } catch (NumberFormatException e) {
            iMax = 3;
        }        
        
        trFragment
                .set("newsList", formatNewsList(EdmsBulletinManager
                        .getInstance().getRecentBulletins("E", iMax,
                                userSession), locale));

        trFragment.write(out);
        out.flush(); 

        return;
    }

    /**
     * A language parameter such as "fr" replaces the request locale with a language-only Locale,
     * so any country part is dropped.
     */
    private Locale getLocale(HttpServletRequest request) {
        Locale result = request.getLocale();
        final String lang = request.getParameter("language");

        if (lang != null && !lang.equals("")) {
            result = new Locale(lang);
        }

        return result;  
    }

    /**
     * Renders each message as a paragraph of subject, FULL-style localized date and content; null
     * entries are skipped and a null list gives "".
     */
    private String formatNewsList(List msgList, Locale locale) {

        StringBuffer sb = new StringBuffer();

        if (msgList == null) {
            return "";
        }

        Calendar c = null;
        for (int i = 0; i < msgList.size(); i++) {

            final NotifyMessage msg = (NotifyMessage) msgList.get(i);
            if (msg != null) {
                sb.append("<p><span class=\"newsHeader\">").append(
                        escapeHtml(msg.getSubject()))
                        .append("</span><br/><span class=\"newsSub\">");

                c = Calendar.getInstance();
                c.setTimeInMillis(msg.getDateTime().getTime());
                sb.append(DateFormat.getDateInstance(DateFormat.FULL, locale)
                        .format(new java.util.Date(c.getTimeInMillis())));

                sb.append("</span><br/><span class=\"newsBody\">").append(
                        escapeHtml(msg.getContent()).replaceAll("\r\n", "<br />"));

                sb.append("</span></p>");
            }
        }

        return sb.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;; null is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    
}
