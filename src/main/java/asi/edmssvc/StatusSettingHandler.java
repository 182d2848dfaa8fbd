/*
 * Shows the user-status setting page and saves a status name from it. showStatusSetting runs
 * saveStatus first when treatment=save, so the rendered list already reflects the save, and any
 * message it returns becomes an alert. fillStatusPage fills the shared menu parts and labels, then
 * builds option tags from UserStatusDao.listStatuses. saveStatus inserts a new name when no valid
 * StatusID is given and otherwise renames that id, refusing names already in use. The handler is a
 * lazily created singleton whose init creates the logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.CertificateAliasInfo;
import asi.edms.data.UserSession;
import asi.edms.data.UserStatusDao;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class StatusSettingHandler {
  private static Logger logger = null;
  private static StatusSettingHandler instance = null;
  private static String lock = "block";
  /**
   * The instance is created and init runs only while instance is null; an exception from init
   * propagates to the caller.
   */
  public static StatusSettingHandler getInstance() throws Exception {
    if(instance == null) {
      synchronized(lock) {
        instance = new StatusSettingHandler();
        instance.init();
      }
    }
    return instance;
  }
  private StatusSettingHandler(){
  }

  private void init() throws Exception {
    logger = Logger.create();
  }

  private void fillStatusPage(TemplateRenderer template,
                              UserSession userSession,
                              HttpServletRequest request,
                              HttpServletResponse response,
                              String msg) throws Exception {

    String actionURL = request.getRequestURI();

    template.set("COMMON_PART_MENU_SCRIPT",
                 WebFormHelper.buildFormOptions(2,
                 userSession));

    template.set("COMMON_PART_MENU_HEADER",
                 WebFormHelper.buildFormOptions(0,
                 userSession));

    template.set("COMMON_PART_MENU_FOOTER",
                 WebFormHelper.buildFormOptions(1,
                 userSession));

    // Tab index 4 picks the highlighted menu tab.
    template.set("COMMON_PART_MENU_ITEM",
                 HtmlPageBuilder.getInstance().getTabsHtml(
                 4,
                 userSession));

    //populate labels
    LabelResources.getInstance().populateLabels(template, null, userSession.getLocale());
    //basic information
    template.set("actionURL", actionURL);
    // A null message gives an empty script, so no alert appears on a plain page load.
    template.set("errorMsg", alertScript( msg ) );
    List statusList = UserStatusDao.getInstance().listStatuses();
    template.set("reservedStatusList", buildStatusOptions(statusList) );

  }

  /**
   * Each option's value is id, "::", the escaped getKeyPassword value and a trailing "::"; its
   * text is the padded alias followed by the same value. A null list returns null, not an empty
   * string.
   */
  private String buildStatusOptions(List certList) {
    if ( certList == null )
      return null;
    CertificateAliasInfo certInfo = null;
    StringBuffer statusOptions = new StringBuffer();
    for( int i = 0; i < certList.size(); i++ ) {
      certInfo = (CertificateAliasInfo)certList.get(i);
      statusOptions.append("<option value='");
      statusOptions.append(certInfo.getId());
      statusOptions.append("::");
      statusOptions.append(ValueUtil.escapeHtml(certInfo.getKeyPassword()));
      statusOptions.append("::");
      statusOptions.append("'>");
      statusOptions.append(formatOption(certInfo.getAlias(),
                                        certInfo.getKeyPassword()));
      statusOptions.append("</option>");
    }
    return statusOptions.toString();
  }

  private String formatOption(String var,
                              String description) {
    String opt = "";
    // pad the name to a fixed width before the description
    if(var != null ) {
      opt += ValueUtil.escapeHtml(var);
      // The padding uses the unescaped length to line names up to 22 characters: "Away" (4
      // characters) gets 18 &nbsp;, and names of 22 characters or more get none.
      opt += nbspPadding(22 - var.length());
      opt += ValueUtil.escapeHtml(description);
    }
    return opt;
  }

  /**
   * Returns count copies of &nbsp;, or an empty string when count is zero or negative.
   */
  private String nbspPadding(int count) {
    String nbsp = "";
    if( count <= 0 )
      return nbsp;
    for( int i = 0; i < count; i++ )
      nbsp += "&nbsp;";
    return nbsp;
  }

  private String alertScript(String msg) {
    if(msg == null) return "";
    StringBuffer script = new StringBuffer();
    // The message is placed inside the quotes as given, without escaping.
    script.append("alert('" + (( msg == null ) ? "" : msg) + "');");
    return script.toString();
    }

  public void showStatusSetting(UserSession userSession,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
    String treatment = request.getParameter("treatment");

    String msg = null;
    PrintWriter out = response.getWriter();
    TemplateRenderer template = null;
    Object param = null;
    TemplateRegistry registry = TemplateLoader.getTemplates();
    param = null;
    // Only the exact value "save" triggers a save; any other value just renders the page.
    if( (treatment != null) && treatment.equals("save") )
       msg = saveStatus(userSession, request, response);


    template = registry.get("oe_user_status_setting").createRenderer();
    fillStatusPage(template,userSession,request,response, msg);
    template.write(out);

  }

  private String saveStatus(UserSession userSession,
                            HttpServletRequest request,
                            HttpServletResponse response) throws Exception {
    String ssNameParam = request.getParameter("StatusName");
    // A missing or non-numeric StatusID keeps -1, which selects the insert path.
    int ssId = -1;
    try{ ssId = Integer.parseInt(request.getParameter("StatusID")); }
    catch(Exception e){}

    if( ssId < 0 ) {
      boolean existed = UserStatusDao.getInstance().existsByDisplayName(ssNameParam);
      if (existed)
        return "Status with such name already exists in the system. Choose another name.";
      UserStatusDao.getInstance().insertStatus(ssNameParam);
    }
    else {
      // On update, the duplicate check skips this status's own row, so saving an unchanged name is
      // allowed.
      boolean existed = UserStatusDao.getInstance().existsOtherWithName(ssId,ssNameParam);
      if (existed)
        return "Status with such name already exists in the system. Choose another name.";
      UserStatusDao.getInstance().updateStatus(ssId,ssNameParam);
    }
    // null means success, so no alert is shown.
    return null;
  }
}
