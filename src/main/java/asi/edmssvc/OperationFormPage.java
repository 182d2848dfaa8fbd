/*
 * Renders the form for creating or editing an assignment of operations to a user or group. render
 * reads the request, builds HTML option lists of all operations and, when editing, of those
 * assigned to the given id, then passes them to fillOperationForm, which sets menus, labels and
 * mode-specific fields on the add or edit template. The treatment parameter equal to edit selects
 * edit mode; any other value, or none, selects add mode.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.UserSession;
import asi.edms.data.ResourceRef;
import asi.edmsapi.EdmsOperationManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OperationFormPage {

  private static OperationFormPage instance = null;
  private static String lock = "block";
  private static String addAction = "add";
  private static String editAction = "edit";

  private OperationFormPage()
  { }

  public static OperationFormPage getInstance() throws Exception
  {
    // The null check sits outside the synchronized block and is not repeated inside it.
    if (instance == null)
    {
      synchronized(lock)
      {
        instance = new OperationFormPage();
      }
    }
    return instance;
  }

  /**
   * Returns null when the manager returns no list, and an empty string for an empty list.
   */
  private String buildGroupOptions(UserSession session) throws Exception{

    String options = null;
    List ops = EdmsOperationManager.getInstance().listOperations(session);
    if( ops != null){
      options = buildOptionHtml( ops );
    }
    return options;
  }
  /**
   * Lists the operations assigned to the given user or group id; as with buildGroupOptions, a null
   * list yields null.
   */
  private String buildOptionsFor(UserSession session, String userOrGroupId) throws Exception{

    String options = null;
    List ops = EdmsOperationManager.getInstance().listOperationsFor(session, userOrGroupId);
    if( ops != null){
      options = buildOptionHtml( ops );
    }
    return options;
  }
  /**
   * Appends an option element per ResourceRef using its id as value and its name as text, without
   * closing tags; for ids 3 and 7 named Read and Write it yields <option value="3">Read<option
   * value="7">Write.
   */
  private String buildOptionHtml(List ops) throws Exception {

    String html = "";
    if( ops != null){
      for(int i = 0 ; i < ops.size(); i++)
        html = html + "<option value=\"" + ((ResourceRef)ops.get(i)).getId() +
               "\">" + ((ResourceRef)ops.get(i)).getName();
    }
    return html;
  }

  private void fillOperationForm( UserSession session, TemplateRenderer h, String actionURL, String sessionId, String treatment,
    String userOrGroupId, String userOrGroupName, String operationOptions, String assignedOperOptions, String userOrGroupType, String errorMsg) throws Exception
  {

    h.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
    h.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
    h.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
    h.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));

    h.set("actionURL", actionURL);
    h.set("sessionId", sessionId);
    h.set("userAction", HttpServer.actionParam);
    h.set("userSubAction", CommonConstants.subActionParam);
    h.set("ActionRequest", "OPERATION_REQUEST");
    h.set("treatment", treatment);
    h.set("actionList", operationOptions);
    h.set("groupList", WebFormHelper.buildGroupOptions(session));
    LabelResources.getInstance().populateLabels(h, null, session.getLocale());
    // Edit mode echoes the user or group id, name and type back into the form, passing each
    // through ValueUtil.escapeHtml first, and shows the assigned list; add mode sets only the
    // button text and action.
    if(treatment != null && treatment.equals(editAction))
    {
      h.set("btnValue", "OK");
      h.set("action", editAction);
      h.set("perOrGroupId", ValueUtil.escapeHtml(userOrGroupId));
      h.set("perOrGroupName", ValueUtil.escapeHtml(userOrGroupName));
      h.set("assignedActionList", assignedOperOptions);
      h.set("userOrGroupType", ValueUtil.escapeHtml(userOrGroupType));
    }
    else
    {
      h.set("btnValue", "Create");
      h.set("action", addAction);
    }
    h.set("error", errorMsg);
  }

  public void render(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception{

      String action = request.getRequestURI();
      String userAction = request.getParameter(CommonConstants.subActionParam);
      String sessionId = session.getSessionId();
      PrintWriter out = response.getWriter();

      String treatment =request.getParameter("treatment");
      String userOrGroupId = request.getParameter("perOrGroupId");
      String userOrGroupName = request.getParameter("perOrGroupName");
      String userOrGroupType = request.getParameter("userOrGroupType");

      TemplateRegistry html = TemplateLoader.getTemplates();
      Template tmpl = null;
      TemplateRenderer res = null;
      String availableActionOptions = buildGroupOptions(session);
      String assignedActionOpitons = null;

      // Handlers report failures through the error request attribute; toString is used, so any
      // object type is accepted.
      Object objError = request.getAttribute("error");
      String errorMsg = null;

      // The assigned-operations list is built only in edit mode, so it stays null in add mode.
      if(treatment != null && treatment.equals(editAction))
      {
        assignedActionOpitons = buildOptionsFor( session, userOrGroupId);
        tmpl = html.get("oe_operation_edit");
        res = tmpl.createRenderer();
      }
      else
      {
        tmpl = html.get("oe_operation_add");
        res = tmpl.createRenderer();
      }
      if(objError != null)
      {
        errorMsg = objError.toString();
      }
      fillOperationForm(session, res, action, sessionId, treatment, userOrGroupId,
        userOrGroupName, availableActionOptions, assignedActionOpitons, userOrGroupType, errorMsg);

      res.write(out);
  }
}
