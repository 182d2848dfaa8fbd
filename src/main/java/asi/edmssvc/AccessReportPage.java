/*
 * Renders the system access report. showAccessReport loads the "oe_access_report" template and
 * hands it to fillReportParams. fillReportParams reads the date range, sort and page parameters
 * from the request, fetches one page of usage rows through queryReports and DocumentMgr, and fills
 * the template with menus, labels, echoed form state, a numbered navigation bar and the table rows
 * from buildReportRows. Dates come in as MM/dd/yyyy and are turned into yyyy-MM-dd java.sql.Date
 * bounds for the query. Callers share one instance from getInstance, and the logger and maxRows
 * live in static fields.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocUtil;
import asi.edms.data.ItemList;
import asi.edms.data.SystemUsageData;
import asi.edms.data.UserAccessReportRequest;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 *  This class presents the system access report page.
 *
 */
public class AccessReportPage {
    private static Logger logger = null;
    private static AccessReportPage instance = null;
    private static String lock = "block";
    /**
     * Filled from DocUtil.getMaxPerPage() by the static initializer when the class is loaded. The
     * rows per page sent to the query come from user.getRowCount() instead.
     */
    private static int maxRows;
    

    private AccessReportPage() {
        super();
    }
    
    static {
        AccessReportPage.maxRows = DocUtil.getMaxPerPage();
    }

    /**
     * Creates the instance on the first call and runs init() on it, so the static logger is set
     * before the instance is returned.
     */
    public static AccessReportPage getInstance(){
        if (instance == null){
            synchronized(lock){
                instance = new AccessReportPage();
                instance.init();
            }
        }
        return instance;
    }

    /**
     * If Logger.getInstance() throws, the stack trace is printed and logger stays null, but the
     * instance is still created and returned.
     */
    private void init(){
        try{
            logger = Logger.getInstance();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void fillReportParams(TemplateRenderer template, UserSession user,HttpServletRequest req) throws java.lang.Exception {
    	String actionUrl = null;
    	SimpleDateFormat sdf = null;
    	Date when = null;
    	String dateFrom = null, dateTo = null;
    	int sortBy = 1, sortByOrder = 0;
    	int currentPage = 1;
    	List usageList = null;
    	int rowCnt = 0;
    	
    	actionUrl = req.getRequestURI();
    	
    	// Both ends of the range default to today's date in MM/dd/yyyy form, so a request without
    	// StartDate or EndDate reports on a single day.
    	sdf = new SimpleDateFormat("MM/dd/yyyy");
    	when = new Date();
    	dateFrom = req.getParameter("StartDate");
        dateFrom = (dateFrom != null? dateFrom : sdf.format(when));
        dateTo = req.getParameter("EndDate");
        dateTo = (dateTo != null? dateTo : sdf.format(when));
        // A bad value in either sort parameter resets both. For example, sortBy=3 with
        // sortByOrder=x gives sortBy 1 and sortByOrder 0, because the catch covers both.
        try{
        	if(req.getParameter("sortBy") != null)
        		sortBy = Integer.parseInt(req.getParameter("sortBy"));
        	if(req.getParameter("sortByOrder") != null)
        		sortByOrder = Integer.parseInt(req.getParameter("sortByOrder"));
        }catch(NumberFormatException e){
        	sortBy = 1;
        	sortByOrder = 0;
        }
        // currentPage has no such catch. A non-numeric value throws NumberFormatException out of
        // this method, while an absent or empty value keeps page 1.
        String tmp = req.getParameter("currentPage");
        if (tmp != null && !tmp.equals("")) currentPage = Integer.parseInt(tmp);
        ItemList items = queryReports(user,dateFrom,dateTo,sortBy,sortByOrder,currentPage);
        // If queryReports returns null because DocumentMgr gave no instance, usageList stays null
        // and rowCnt stays 0. The table is then empty and the navigator is built for zero rows.
        if(items != null){
        	usageList = items.getItems();
        	rowCnt = items.getPageSize();
        }
        template.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2,user));
    	template.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0,user));
    	template.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1,user));
    	template.set("COMMON_PART_MENU_ITEM",HtmlPageBuilder.getInstance().getTabsHtml(4,user));
    	
        LabelResources.getInstance().populateLabels(template, null, user.getLocale());        
        template.set("actionURL", actionUrl);
        // reportId and searchType are fixed values written back into the form on every request.
        template.set("reportId","0");
        template.set("StartDate", dateFrom);
        template.set("EndDate", dateTo);
        template.set("sortBy", String.valueOf(sortBy));
        template.set("sortByOrder", String.valueOf(sortByOrder));
        template.set("currentPage",String.valueOf(currentPage));
        template.set("searchType", "F");
        template.set("navigationBar",PageNavigator.getInstance().buildNumberedNav(rowCnt, currentPage));
        template.set("reportList", buildReportRows(usageList));
    }

    /**
     * Each date string is parsed with Date(String), reformatted as yyyy-MM-dd, and passed to
     * java.sql.Date.valueOf, which accepts only that pattern. A string Date(String) cannot parse
     * throws IllegalArgumentException. The page size comes from the user's row count, and the page
     * number is passed through unchanged.
     */
    private ItemList queryReports(UserSession user, String dateFrom, String dateTo, int sortBy, int sortByOrder,int curentPage) throws java.lang.Exception{
    	ItemList items = null;
    	DocumentMgr mgr = DocumentMgr.getInstance();
        if(mgr!=null){
            SimpleDateFormat	sdf = new SimpleDateFormat("yyyy-MM-dd");
            String startD = sdf.format(new Date(dateFrom));
            String endD = sdf.format(new Date(dateTo));
            items =	mgr.getLookupItem(user,new UserAccessReportRequest(java.sql.Date.valueOf(startD) ,java.sql.Date.valueOf(endD),sortBy,sortByOrder,user.getRowCount(),curentPage));
        }
        return items;
    }

    /**
     * A null list gives an empty string. Rows alternate classes by list position: index 0 gets
     * fbOdd, index 1 gets fbEven, and so on.
     */
    private String buildReportRows(List usageList)throws java.lang.Exception {

        StringBuffer sb = new StringBuffer("");
        SystemUsageData usage = null;

        if (usageList != null) {            
            String rowName = "";
            for(int index=0;index<usageList.size();index++){
                usage = (SystemUsageData)usageList.get(index);
                rowName = "fbEven";
                if( (index%2) ==0){
                    rowName = "fbOdd";
                }
                // The null check comes after the class is chosen, so a skipped entry still uses
                // its position and the striping stays tied to the index.
                if(usage==null ) continue;
                sb.append("<tr class="+rowName+"> ");
                sb.append("\t<td height='20' valign='middle' align=center >" + escapeHtml(usage.getVisitDate()) + "</td> ");
                // The user id is lowercased and JavaScript-escaped because it is placed inside a
                // single-quoted argument to showPersonDetails. The login shown as link text is
                // HTML-escaped.
                sb.append("\t<td  valign='middle' align=center ><a class='pathlink' href=\"javascript:showPersonDetails(4,'"+escapeJs(usage.getUserId().toLowerCase())+"');\">" + escapeHtml(usage.getUserLogin()) + "</td> ");
                // The IP address links to an external whois lookup page, which opens in a window
                // named "whois".
                sb.append("\t<td  valign='middle' align=center ><a class='pathlink' href=\"http://www.checkdomain.com/cgi-bin/checkdomain.pl?domain=" + usage.getIpAddress() + "\" target=\"whois\">" + usage.getIpAddress() + "</a></td> ");
                sb.append("\t<td  valign='middle' align=center >" + usage.getOperation() + "</a></td> ");
                sb.append("</tr> ");
            }
        }
        return sb.toString();
    }

    /**
     * Using String.valueOf makes a null input come out as the text "null" rather than throwing.
     * Both quote styles are escaped, so the result fits element text and either kind of quoted
     * attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        s = String.valueOf(s);
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static String escapeJs(String s) {
        s = String.valueOf(s);
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }

	/**
	 * The writer is taken first, but nothing is written until fillReportParams has finished. An
	 * exception while filling the template therefore leaves the response body empty.
	 */
	public void showAccessReport(UserSession user, HttpServletRequest request,	HttpServletResponse response) throws java.lang.Exception {
		PrintWriter out = response.getWriter();
		TemplateRegistry templateMgr = TemplateLoader.getTemplates();
		TemplateRenderer template = null;
		template = templateMgr.get("oe_access_report").createRenderer();
		this.fillReportParams(template, user, request);
		template.write(out);
	}   

}
