package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.UserSession;
import asi.edms.data.WFEndStep;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.TemplateManager;
import asi.edms.data.DocUtil;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.LabelResources;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileName: WorkflowEndView.java
 *
 * <p> This class is a controller in MVC paradigm for viewing details of an 
 * end step of a WorkFlow.
 *
 * <p> It specifically handles general details of a End step of a WorkFlow,
 * like:
 *    - End name
 *    - User assignment.
 *    - Notification policy
 *    - Distribution method.
 *    - Show document policy.
 *    - Contribution document.
 *    - Convert to PDF.
 */
public class WorkflowEndView {

  private static WorkflowEndView instance = null;

  /**
   * Utility constructor for getting hold of the singleton
   * @return A instance of this WorkflowEndView singleton
   */
  public static WorkflowEndView getInstance() throws Exception {
    if (instance == null) {
      instance = new WorkflowEndView();
    }
    return instance;
  }

  /**
   * This helper will be used to render page for viewing details of a
   * workflow end step.
   *
   * @param uSession
   *        The User Session object.
   * @param request
   *        The servlet Request.
   * @param response
   *        The servlet Response.
   * @throws Exception
   *        If there is error displaying details of workflow end step.
   */
  public void writeEndView(
    UserSession uSession,
    HttpServletRequest request,
    HttpServletResponse response) 
    throws Exception 
  {
    // get my stream
    PrintWriter     out = response.getWriter();  
    TemplateRegistry templates = TemplateLoader.getTemplates();
    TemplateRenderer tr = templates.get("oe_workflow_end_view").createRenderer();
    LabelResources.getInstance().populateLabels(tr,null,uSession.getLocale());

    // Get the template id
    int templateId       = DocUtil.parseIntSafe(request.getParameter("templateId"));
    WorkflowDefinition workflow =
      TemplateManager.getInstance().getTemplate(uSession, templateId);
     
    tr.set("actionURL", request.getRequestURI());
    tr.set("templateName", ValueUtil.escapeHtml(workflow.getName()));
    populateEndStep(tr,uSession,workflow);
    tr.write(out);
  }
  
  /**
   * Workhorse method  which fetches the details of the 
   * END step.
   *
   * @param tr 
   *        The template renderer for the web page. 
   * @param uSession 
   *        The User Session object.
   * @param workflow 
   *        Workflow for which end step details are to be viewed.
   */
  private void populateEndStep(
    TemplateRenderer tr,
    UserSession uSession,
    WorkflowDefinition workflow)
    throws Exception
  {
    // Get end step, from the workflow.
    WFEndStep end = workflow.getEndStep();

    if (end != null) {
      tr.set("endName", ValueUtil.escapeHtml(end.getName()));
      tr.set("asgnPerformerList", formatOperators(end.getOperator()));

      switch(end.getNotificationPolicyId()) {
        case 1:
          tr.set("emailOnly","inline");
          tr.set("internalMessageOnly","none");
          tr.set("both2","none");
          tr.set("none","none");
          break;
        case 2:
          tr.set("emailOnly","none");
          tr.set("internalMessageOnly","inline");
          tr.set("both2","none");
          tr.set("none","none");
          break;
        case 3:
          tr.set("emailOnly","none");
          tr.set("internalMessageOnly","none");
          tr.set("both2","inline");
          tr.set("none","none");
          break;
        default:
          tr.set("emailOnly","none");
          tr.set("internalMessageOnly","none");
          tr.set("both2","none");
          tr.set("none","inline");
      }

      switch(end.getDistributionMethodId()) {
        case 1:
          tr.set("urlOnly","inline");
          tr.set("packageOnly","none");
          tr.set("both1","none");
          break;
        case 2:
          tr.set("urlOnly","none");
          tr.set("packageOnly","inline");
          tr.set("both1","none");
          break;
        default:
          tr.set("urlOnly","none");
          tr.set("packageOnly","none");
          tr.set("both1","inline");
      }
      if (end.getShowDocument()) {
        tr.set("showDocument","inline");
        tr.set("hideDocument","none");
      }
      else {
        tr.set("showDocument","none");
        tr.set("hideDocument","inline");
      }
      
      int folderResId = 0;
      if (end.getWFTemplateContribution() !=null) {
        folderResId = end.getWFTemplateContribution().getDocResourceId();
        if (end.getWFTemplateContribution().isConvertToPDF()) {
          tr.set("convertToPDF","inline");
        } else {
          tr.set("convertToPDF","none");
        }
      } else {
        tr.set("convertToPDF","none");
      }
      tr.set("distributionFolderText",
        ValueUtil.escapeHtml(EdmsFileManager.getLogicalPath(folderResId,uSession.getDomainId())));
      
    } else {
        tr.set("emailOnly","none");
        tr.set("internalMessageOnly","none");
        tr.set("both2","inline");
        tr.set("none","none");

        tr.set("urlOnly","none");
        tr.set("packageOnly","none");
        tr.set("both1","inline");
        
        tr.set("showDocument","inline");
        tr.set("hideDocument","none");
        tr.set("convertToPDF","none");

    } 
  }
  
  /**
   * Formats and returns a list of HTML list item elements containing all the
   * <code> Operator </code> object in the provided list.
   *
   * @param operatorList
   *        List of All Operators that needs to be populated in HTML.
   * @return String
   *        <code> String </code> containing list of HTML list item elements.
   */
  private String formatOperators(List operatorList) 
    throws Exception
  {
    StringBuffer   html = new StringBuffer();

    if (operatorList != null && operatorList.size()> 0) {
      for (int i=0; i<operatorList.size(); i++) { 
        Operator operator = (Operator) operatorList.get(i);
        html.append("<li>");
        html.append(ValueUtil.escapeHtml(operator.getOperatorFullName()));
        html.append("</li>");
      }
    }

    return(html.toString());
  }
}
