/*
 * Builds an HTML report of resource counts for the session's domain. writeTotalReport takes the
 * renderer of the template named oe_resource_total_report. populateTotals fills it with menu
 * parts, locale labels, the request URI as action URL, and one count per status and resource type
 * from EdmsFileManager.countResources. It also adds accessed and non-accessed file counts and a
 * start and end date. The rendered page is then written to the response, and getInstance hands out
 * one shared instance whose first creation also fetches the Logger into a static field.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class ResourceTotalReport {
  /**
   * Filled by initUtility; if Logger.getInstance throws, the stack trace is printed and this field
   * stays null.
   */
  private static Logger logger = null;
  private static ResourceTotalReport instance = null;
  private static String lock = "block";

  public static ResourceTotalReport getInstance() {
    if (instance == null) {
      synchronized(lock) {
        // initUtility runs right after construction and inside the lock, so the logger field is
        // set before the instance is returned to the first caller.
        instance = new ResourceTotalReport();
        instance.initUtility();
      } 
    }
    return instance;
  }

  private ResourceTotalReport() {}

  private void initUtility() {
    try {
      logger = Logger.getInstance();
    } 
    catch (Exception e) {
      e.printStackTrace();
    } 
  }

  // setup the stuff for this page
  private void populateTotals(TemplateRenderer tr, UserSession uSession, HttpServletRequest request) throws Exception{
    // The request URI is posted back as actionURL, so the page's form submits to the same address
    // that served it.
    String action = request.getRequestURI();
    // Each menu key gets buildFormOptions with a different int: 2 for the script, 0 for the header
    // and 1 for the footer.
    tr.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2, uSession));
    tr.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0, uSession));
    tr.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1, uSession));
    tr.set("COMMON_PART_MENU_ITEM",HtmlPageBuilder.getInstance().getTabsHtml(4,uSession));
    LabelResources.getInstance().populateLabels(tr,null,uSession.getLocale());
    tr.set("actionURL", action);

    String domain = uSession.getDomainId();

    // Active: resource status of C
    int activeFolders =  EdmsFileManager.countResources(domain,-1,"C","D",null,null);
    // Every count passes -1 as the second argument and varies the status code (third) and resource
    // type (fourth); the type codes D, F, U and M feed the folder, file, URL and forum values.
    int activeFiles =    EdmsFileManager.countResources(domain,-1,"C","F",null,null);
    int activeURLs =   EdmsFileManager.countResources(domain,-1,"C","U",null,null);
    int activeForums =  EdmsFileManager.countResources(domain,-1,"C","M",null,null);
    // Each status total is the sum of its four type counts, for example 3 folders + 10 files + 2
    // URLs + 1 forum gives 16.
    int totalActive = activeFolders + activeFiles + activeURLs + activeForums;

    // Deleted: resource status  of P
    int delFolders = EdmsFileManager.countResources(domain,-1,"P","D",null,null);
    int delFiles =   EdmsFileManager.countResources(domain,-1,"P","F",null,null);
    int delURLs =  EdmsFileManager.countResources(domain,-1,"P","U",null,null);
    int delForums =  EdmsFileManager.countResources(domain,-1,"P","M",null,null);
    int totalDel = delFolders + delFiles + delURLs + delForums;

    // Trash can: resource status of D
    int tbFolders =  EdmsFileManager.countResources(domain,-1,"D","D",null,null);
    int tbFiles =    EdmsFileManager.countResources(domain,-1,"D","F",null,null);
    int tbURLs =   EdmsFileManager.countResources(domain,-1,"D","U",null,null);
    int tbForums =   EdmsFileManager.countResources(domain,-1,"D","M",null,null);
    int totalTrash = tbFolders + tbFiles + tbURLs + tbForums;

    // Achieved : resource status of A
    int achievedFolders =  EdmsFileManager.countResources(domain,-1,"A","D",null,null);
    int achievedFiles =    EdmsFileManager.countResources(domain,-1,"A","F",null,null);
    int achievedURLs =   EdmsFileManager.countResources(domain,-1,"A","U",null,null);
    int achievedForums =   EdmsFileManager.countResources(domain,-1,"A","M",null,null);
    int totalAchieve = achievedFolders + achievedFiles + achievedURLs + achievedForums;

    // Other
    int totalOther = EdmsFileManager.countResources(domain,-1,"E","D",null,null) +
                     EdmsFileManager.countResources(domain,-1,"E","F",null,null) +
                     EdmsFileManager.countResources(domain,-1,"E","U",null,null) +
                     EdmsFileManager.countResources(domain,-1,"E","M",null,null);

    // Clipboard : resource status of T
    int cutFolders =  EdmsFileManager.countResources(domain,-1,"T","D",null,null);
    int cutFiles =    EdmsFileManager.countResources(domain,-1,"T","F",null,null);
    int cutURLs =   EdmsFileManager.countResources(domain,-1,"T","U",null,null);
    int cutForums =   EdmsFileManager.countResources(domain,-1,"T","M",null,null);
    int totalClipboard = cutFolders + cutFiles + cutURLs + cutForums;

    // Total Current Resources : resource status of 0
    int totalRes = EdmsFileManager.countResources(domain,-1,"0","0",null,null);
    // totalRes comes from its own query with "0" in both code slots rather than from adding the
    // status totals, so it need not equal their sum.
    int totalFolders = EdmsFileManager.countResources(domain,-1,"0","D",null,null);
    int totalFiles = EdmsFileManager.countResources(domain,-1,"0","F",null,null);
    int totalURLs = EdmsFileManager.countResources(domain,-1,"0","U",null,null);
    int totalForums = EdmsFileManager.countResources(domain,-1,"0","M",null,null);

    // Active folders, files and total
    tr.set("activeFolders",String.valueOf(activeFolders));
    tr.set("activeFiles",String.valueOf(activeFiles));
    tr.set("activeURLs",String.valueOf(activeURLs));
    tr.set("activeForums",String.valueOf(activeForums));
    tr.set("totalActive",String.valueOf(totalActive));
    // Deleted folders, files, and total
    tr.set("delFolders",String.valueOf(delFolders));
    tr.set("delFiles",String.valueOf(delFiles));
    tr.set("delURLs",String.valueOf(delURLs));
    tr.set("delForums",String.valueOf(delForums));
    tr.set("totalDel",String.valueOf(totalDel));
    // Trash can — folders, files, and total
    tr.set("tbFolders",String.valueOf(tbFolders));
    tr.set("tbFiles",String.valueOf(tbFiles));
    tr.set("tbURLs",String.valueOf(tbURLs));
    tr.set("tbForums",String.valueOf(tbForums));
    tr.set("totalTrash",String.valueOf(totalTrash));

    // Achieved folders, files, and total
    tr.set("achievedFolders",String.valueOf(achievedFolders));
    tr.set("achievedFiles",String.valueOf(achievedFiles));
    tr.set("achievedURLs",String.valueOf(achievedURLs));
    tr.set("achievedForums",String.valueOf(achievedForums));
    tr.set("totalAchieve",String.valueOf(totalAchieve));
    // Clipboard folders, files, and total
    tr.set("cutFolders",String.valueOf(cutFolders));
    tr.set("cutFiles",String.valueOf(cutFiles));
    tr.set("cutURLs",String.valueOf(cutURLs));
    tr.set("cutForums",String.valueOf(cutForums));
    tr.set("totalClipboard",String.valueOf(totalClipboard));

    // Total resources
    tr.set("totalRes",String.valueOf(totalRes));
    tr.set("totalFolders",String.valueOf(totalFolders));
    tr.set("totalFiles",String.valueOf(totalFiles));
    tr.set("totalURLs",String.valueOf(totalURLs));
    tr.set("totalForums",String.valueOf(totalForums));

    // file_reportId is passed to the template as the fixed value "5".
    tr.set("file_reportId","5");
    int accessed = 1;
    int nonAccessed = 0;
    // These two counts reuse the second argument, with 1 for accessed and 0 for non-accessed, and
    // count only type F resources.
    int totalAccessed = EdmsFileManager.countResources(domain,accessed,"0","F",null,null);
    int totalNonAccessed = EdmsFileManager.countResources(domain,nonAccessed,"0","F",null,null);
    tr.set("accessedFiles",String.valueOf(totalAccessed));
    tr.set("nonaccessedFiles",String.valueOf(totalNonAccessed));
    // Get the earliest createDate as the start date
    String startDate = formatStartDate(domain);
    // EndDate is the current date in the same MM/dd/yyyy pattern as StartDate, so both ends of the
    // range read alike.
    String endDate = DocUtils.formatDate(new Date(), "MM/dd/yyyy");

    tr.set("StartDate",startDate);
    tr.set("EndDate",endDate);

  }

  /* 
   * Format the earliest start date to MM/DD/YYYY
   * @return A String with date like MM/DD/YYYY
   */
  private String formatStartDate(String domain) throws Exception {
    String startDate = "";
    Timestamp startTime  = EdmsFileManager.getEarliestCreateDate(domain);
    // getEarliestCreateDate can return null; this check keeps formatDate from being called on it
    // and leaves the result as an empty string.
    if (startTime != null) {
      startDate = DocUtils.formatDate(startTime, "MM/dd/yyyy");
    }
    return startDate;
  }

  //------------------------------------------------------------------------
  public void writeTotalReport(
  UserSession uSession,HttpServletRequest request, HttpServletResponse response)
  throws Exception {
  // get my output stream
  PrintWriter out = response.getWriter();
  TemplateRegistry templates = TemplateLoader.getTemplates();

  Object parms=null;
  TemplateRenderer tr =
    templates.get("oe_resource_total_report").createRenderer();
  // All template values must be set here before tr.write, so the written page contains them.
  populateTotals(tr,uSession,request);
  tr.write(out);
  }

}
