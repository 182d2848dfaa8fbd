/*
 * Builds an HTML report page listing a domain's resources, in the unaccessed or accessed group
 * picked by reportAction, inside a date range. writeReport gets a renderer for the report template
 * and passes it to populateReport. populateReport turns the request parameters into dates, a page
 * number and a report ID, then fills menu, label, count, row and navigation fields. formatRows and
 * formatSelectMenu build the HTML pieces, using the two escaping helpers for text taken from file
 * records. One shared instance serves all calls, and the logger is kept in a static field.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocUtil;
import asi.edms.data.FileRecord;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class ResourceReport {
  private static Logger logger = null;
  private static ResourceReport instance = null;
  private static String lock = "block";
  private static int pageSize = DocUtil.getMaxPerPage();

  public static ResourceReport getInstance() {
    if (instance == null) {
      synchronized(lock) {
        instance = new ResourceReport();
        // initUtility sets the static logger; if Logger.getInstance throws, the stack trace is
        // printed and logger stays null.
        instance.initUtility();
      } 
    }
    return instance;
  }

  private ResourceReport() {}

  private void initUtility() {
    try {
      logger = Logger.getInstance();
    } 
    catch (Exception e) {
      e.printStackTrace();
    } 
  }

  // setup the stuff for this page
  private void populateReport(TemplateRenderer tr,
    UserSession uSession, HttpServletRequest request) throws Exception {
    // The form posts back to the same URI that served this page.
    String action = request.getRequestURI();

    // Only a missing parameter falls back to today here; an empty or malformed value is caught by
    // the parse check below.
    String startDate = request.getParameter("StartDate") == null ?
                       DocUtils.formatDate(new Date(),"MM/dd/yyyy") :
                        request.getParameter("StartDate");

    String endDate = request.getParameter("EndDate") == null ?
                     DocUtils.formatDate(new Date(),"MM/dd/yyyy") :
                     request.getParameter("EndDate");
    String currentPage = request.getParameter("currentPage");
    String reportAction = request.getParameter("reportAction");

    DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
    // a date the form's format does not read counts as none given: today
    try {
      // SimpleDateFormat is lenient by default and reads only a leading match, so "13/01/2024"
      // rolls over to 01/01/2025 rather than failing; only text it cannot read at all falls back
      // to today.
      fmt.parse(startDate);
    }
    catch (ParseException pe) {
      startDate = DocUtils.formatDate(new Date(),"MM/dd/yyyy");
    }
    try {
      fmt.parse(endDate);
    }
    catch (ParseException pe) {
      endDate = DocUtils.formatDate(new Date(),"MM/dd/yyyy");
    }
    // Parsing yields midnight local time, so tsFrom covers the start date from 00:00.
    Timestamp tsFrom = new Timestamp(fmt.parse(startDate).getTime());
    Timestamp tsTo =  new Timestamp(fmt.parse(endDate).getTime());
    // Bump tsTo to 23:59 so there is a full day
    // covered in the report.
    tsTo.setHours(23);
    // Seconds and milliseconds stay zero, so tsTo is 23:59:00.000 local time on the end date.
    tsTo.setMinutes(59);

    int pageNum = 1;
    try {
      // A missing currentPage makes parseInt throw NumberFormatException, giving page 1; zero or
      // negative numbers pass through unchanged.
      pageNum = Integer.parseInt(currentPage);
    }
    catch (NumberFormatException nfe) {
      pageNum = 1;
    }
    int reportID = 0;
    try {
      // A missing or non-numeric reportAction gives 0, which matches the "unaccessed" option in
      // formatSelectMenu.
      reportID = Integer.parseInt(reportAction);
    }
    catch (NumberFormatException nfe) {
      reportID = 0;
    }

    tr.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2, uSession));
    tr.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0, uSession));
    tr.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1, uSession));
    tr.set("COMMON_PART_MENU_ITEM",HtmlPageBuilder.getInstance().getTabsHtml(4,uSession));
    LabelResources.getInstance().populateLabels(tr,null,uSession.getLocale());
    tr.set("actionURL", action);

    tr.set("reportId","5");
    tr.set("res_total_reportId","3");
    // Run the list with accessed, and non accessed and get the total
    // pass the returned list to formatRows to get rendered, also
    // for the report figure out how many totals there are
    LinkedList list = null;
    int totalPages = 0;
    String domain = uSession.getDomainId();
     // Rows per page come from the session's row count; the result maps "LIST" to the page's
     // records and "PAGE_TOTAL" to the page count.
     Hashtable resultset = EdmsFileManager.getRecentlyAccessedResources(
      uSession.getDomainId(),
      uSession.getUserId(),
      reportID,
      pageNum,
      uSession.getRowCount(),
      tsFrom,
      tsTo);
    // A null result leaves list null and totalPages 0, so the report body renders as an empty
    // string.
    if (resultset != null) {
      list = (LinkedList) resultset.get("LIST");
      totalPages = ((Integer)resultset.get("PAGE_TOTAL")).intValue();
    }
    tr.set("actionURL", action);
    tr.set("selectMenu", formatSelectMenu(reportID));
    tr.set("startDate",startDate);
    tr.set("endDate",endDate);

    // Active: resource status of C
    int activeFiles =    EdmsFileManager.countResources(domain,reportID,"C","F",tsFrom,tsTo);

    // Deleted: resource status  of P
    int delFiles =   EdmsFileManager.countResources(domain,reportID,"P","F",tsFrom,tsTo);
  
    // Trash can: resource status of D
    int tbFiles =    EdmsFileManager.countResources(domain,reportID,"D","F",tsFrom,tsTo);

    // Achieved : resource status of A
    int achievedFiles =    EdmsFileManager.countResources(domain,reportID,"A","F",tsFrom,tsTo);

    // Clipboard : resource status of T
    int cutFiles =    EdmsFileManager.countResources(domain,reportID,"T","F",tsFrom,tsTo);

    // Total Current Resources : resource status of 0
    int totalFiles = EdmsFileManager.countResources(domain,reportID,"0","F",tsFrom,tsTo);


    // Total just files
    tr.set("totalFiles",String.valueOf(totalFiles));
    // Active
    tr.set("activeFiles",String.valueOf(activeFiles));
    // Deleted 
    tr.set("deletedFiles",String.valueOf(delFiles));
    // Trash can 
    tr.set("inactiveFiles",String.valueOf(tbFiles));

    // Achieved 
    tr.set("achievedFiles",String.valueOf(achievedFiles));
    // Clipboard
    tr.set("cutFiles",String.valueOf(cutFiles));


    // All the rows
    tr.set("reportList",formatRows(list));
    // Page links are built from the total page count and the current page number.
    tr.set("navigationBar",PageNavigator.getInstance().buildNumberedNav(totalPages,pageNum));
    tr.set("currentPage", String.valueOf(pageNum));
  }

  // Take the list of resources and build an HTML fragment containing
  // all the rows in the report
  private String formatRows(List list) throws Exception {
    String htmlStr = "";
    if (list != null) {
      String classname = null;
      FileRecord tempFR = null;
      // Skipped entries still advance i, so they shift the odd/even row shading of the rows after
      // them.
      for (int i = 0;i<list.size();i++){
        tempFR = (FileRecord) list.get(i);
        if (tempFR != null) {
          String physicalPath = tempFR.getFolder();
          // Records without a folder or name produce no row, which also keeps the substring below
          // from reading a null.
          if (physicalPath == null || tempFR.getName() == null) {
            continue;
          }
          // Drop the trailing separator and name to keep only the folder path
          physicalPath = physicalPath.substring(0, physicalPath.length() - tempFR.getName().length() - 1);
          // Even indexes get "fbOdd", so the first row (i = 0) uses the "fbOdd" class.
          classname = i % 2 == 0 ? "fbOdd" : "fbEven" ;
          htmlStr += (new StringBuffer()).append("<TR class=").append("\"").append(classname).append("\"").append(">").toString();
          htmlStr += "<td height='20' align='left'>&nbsp;"+escapeHtml(tempFR.getName()) +"</td>";
          htmlStr += "<td align='center'>"+DocUtils.formatSize(tempFR.getSize()) +"</td>";
          // The folder is JavaScript-escaped first and HTML-escaped second because the browser
          // decodes the attribute before running the script, so the layers must be undone in that
          // order.
          htmlStr += "<td align='left'>&nbsp;"
          +	"<a class =\"pathlink\" " 
          +	"href=\"javascript:openFolder('"+escapeHtml(escapeJs(tempFR.getFolder()))+"','"+"P"+"');\">"+ 
          escapeHtml(physicalPath)+"</a></td>";
          htmlStr += "<td align='center'>"+tempFR.getThumbnail() +"</td>";
          htmlStr += "<td align='center'>"+DocUtils.formatDate(tempFR.getModified(),"MM/dd/yyyy") +"</td>";
          htmlStr += "<td align='center'>"+tempFR.getVersion() +"</td>";
          htmlStr += "</TR>\r\n";
        }

      }
    }
    return htmlStr;
  }

  /**
   * String.valueOf turns null into the text "null"; the five characters handled cover element text
   * and both quote styles in attributes.
   */
  private static String escapeHtml(Object o) {
    String s = String.valueOf(o);
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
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

  /**
   * Each character is handled once, so no replacement is escaped again; quote, percent and angle
   * bracket become \x escapes, and CR and LF become \r and \n because raw line breaks cannot sit
   * in a quoted script string.
   */
  private static String escapeJs(Object o) {
    String s = String.valueOf(o);
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\x22"); break;
        case '%': sb.append("\\x25"); break;
        case '<': sb.append("\\x3c"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Only the option whose value equals currentReport is marked selected; any other ID, such as 2,
   * marks neither, so the browser shows the first option.
   */
  private String formatSelectMenu(int currentReport) throws Exception {
    String htmlStr = "";
    if (currentReport == 0 ) {
      htmlStr += "<option value=\"0\" selected>unaccessed";
    } else {
      htmlStr += "<option value=\"0\">unaccessed";
    }
    if (currentReport == 1) {
      htmlStr += "<option value=\"1\" selected>accessed";
    } else {
      htmlStr += "<option value=\"1\">accessed";
    }
    return htmlStr;
  }

  //------------------------------------------------------------------------
  public void writeReport(
  UserSession uSession,HttpServletRequest request, HttpServletResponse response)
  throws Exception {
  // get my output stream
  PrintWriter out = response.getWriter();
  TemplateRegistry templates = TemplateLoader.getTemplates();

  Object parms=null;
  // Each call creates its own renderer, so field values from one request do not reach another.
  TemplateRenderer tr =
    templates.get("oe_resource_report").createRenderer();
  // All fields must be set before write; if populateReport throws, the renderer writes nothing.
  populateReport(tr,uSession,request);
  tr.write(out);
  }

}
