/*
 * Renders the fax confirmation page for one stored file and a list of fax numbers. showFaxConfirm
 * looks the file up by faxResId within the session's domain, sets an error message when it is not
 * found, and passes everything to fillFaxConfirmPage, which fills the shared menu parts, the G30.
 * labels and the page fields. The handler is a lazily created singleton.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class FaxConfirmHandler {
  private static FaxConfirmHandler instance = null;
  private Logger logger = null;
  /**
   * The monitor for getInstance is a string literal, so it is the same interned object as any
   * other "BLOCK" literal in the JVM.
   */
  private static String lock = "BLOCK";
  private FaxConfirmHandler(){
    try{
      // If the logger cannot be created, the trace is printed and logger stays null.
      logger = Logger.create();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public static FaxConfirmHandler getInstance() throws Exception {
    synchronized(lock) {
      if(instance == null) {
        instance = new FaxConfirmHandler();
        instance.init();
      }
    }
    return instance;
  }

  private void init() throws Exception {
  }

  /**
   * Splits on commas and escapes each piece, ending every piece with <br>; "123,456" becomes
   * "123<br>456<br>", and null gives an empty string.
   */
  private String toBreakedLines(String src) {
    String targeted[] = null;
    StringBuffer sb = new StringBuffer();
    if(src != null) {
      targeted = src.split(",");
      for(int i=0; i < targeted.length; i++) {
        sb.append(escapeHtml(targeted[i])).append("<br>");
      }
    }
    return sb.toString();
  }

  /**
   * Replaces the five HTML-special characters & < > " and ' with entities and copies every other
   * character unchanged.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer();
    for(int i=0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch(c) {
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

  private void fillFaxConfirmPage(TemplateRenderer template,
                                 UserSession userSession,
                                 FileData fileData,
                                 String actionURL,
                                 String faxNumber,
                                 String parentResId,
                                 String errMsg) throws Exception {
    // The numbers passed to buildFormOptions choose script (2), header (0) and footer (1); tab
    // index 0 picks the highlighted menu tab.
    template.set("COMMON_PART_MENU_SCRIPT",
                 WebFormHelper.buildFormOptions(2,
                 userSession));

    template.set("COMMON_PART_MENU_HEADER",
                 WebFormHelper.buildFormOptions(0,
                 userSession));

    template.set("COMMON_PART_MENU_FOOTER",
                 WebFormHelper.buildFormOptions(1,
                 userSession));

    template.set("COMMON_PART_MENU_ITEM",
                 HtmlPageBuilder.getInstance().getTabsHtml(
                 0,
                 userSession));
    //populate labels
    LabelResources.getInstance().populateLabels(template,"G30.", userSession.getLocale());
    //basic information
    template.set("actionURL", actionURL);
    template.set("parentResId", parentResId);
    // fileName is left unset when the file was not found, and error carries the message instead.
    if( fileData != null )
      template.set("fileName", fileData.getFileName());
    template.set("faxNumber", faxNumber);
    template.set("error", errMsg);
  }

  public void showFaxConfirm(UserSession userSession,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception {
    PrintWriter out = response.getWriter();
    TemplateRenderer template = TemplateLoader.getTemplates().get("oe_fax_confirm").createRenderer();
    // A missing or non-numeric faxResId throws NumberFormatException before anything is written.
    int faxResId = Integer.parseInt(request.getParameter("faxResId"));
    String faxNumberList = request.getParameter("faxNumberList");

    EdmsFileManager.getInstance();
    FileData fileData = EdmsFileManager.getFileDataById(faxResId, userSession.getDomainId() );
    String errMsg = null;
    if( fileData ==  null )
      errMsg = "File is not existed.";
    // The request URI becomes the form action, so the page posts back to the same path; the fax
    // numbers arrive already escaped and broken into lines.
    fillFaxConfirmPage(template,userSession,
                       fileData,
                       request.getRequestURI(),
                       toBreakedLines(faxNumberList),
                       request.getParameter("resId"), errMsg);

    template.write(out);
    out.flush();
  }
}
