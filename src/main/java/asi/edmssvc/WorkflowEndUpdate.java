/*
 * Saves a workflow template's end step from a submitted form and then shows the result page.
 * updateEnd reads the request parameters and builds a WFTemplateContribution from the template id,
 * folder resource id and PDF flag. It passes everything to saveEndStep, which turns the
 * comma-separated operator string into Operator objects through parseOperators, builds a WFEndStep
 * and saves it to the database. The request then gets the function, templateId and entityName
 * attributes that WorkflowTemplateResultPage renders from.
 */
package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.UserSession;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFTemplateContribution;
import asi.edmsapi.WebFormHelper;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowEndUpdate {

  private static WorkflowEndUpdate instance = null;

  /**
   * Creates the instance on the first call and returns that same object afterwards.
   */
  public static WorkflowEndUpdate getInstance() throws Exception {
    if (instance == null) {
      instance = new WorkflowEndUpdate();
    }
    return(instance);
  }

  /* ------------------ intermediate methods  ------------------ */
  private void  saveEndStep(
    UserSession   uSession,
    int           templateId,
    String        endName, 
    String        assignedOperatorList,
    int           notificationPolicyId,
    int           distributionMethod,
    boolean       showDocument,
    WFTemplateContribution templateContribution) 
    throws Exception
  {
    // Set the attributes received as param in the new
    // end step object and save it to database.
    // List of operator who will perform the end step gets saved when the
    // UI value (UI Format: operatorId:operatorName) for Operator is parsed
    List operators = parseOperators(assignedOperatorList);
      
    WFEndStep end = new WFEndStep(
      uSession.userId, uSession.domainId, templateId, 
      endName, operators,
      notificationPolicyId,
      distributionMethod,
      showDocument);

    // The contribution is attached before saveToDatabase, so it is already on the step when the
    // save runs.
    end.setWFTemplateContribution(templateContribution);
    end.saveToDatabase();

  }

  /**
   * Parses users sent thru the UI in format operatorId:operatorName.
   *
   * @param aUserOperators
   *        Operator List
   * @return List containing the Operators parsed from the sent in String.
   */
  private List parseOperators(String aUserOperators) {

    List operatorList = null;

    // A null string yields a null list rather than an empty one, and WFEndStep receives whatever
    // is returned.
    if(aUserOperators != null)  {
      operatorList = new LinkedList();
      // For "12:alpha, 7:beta" the parts are "12:alpha" and " 7:beta". After trimming, each is
      // split on ":" into id and name, giving Operator("12","alpha") and Operator("7","beta").
      String operators[] = aUserOperators.split(",");
      for (int i=0;i<operators.length;i++) {
        String operator = operators[i];
        if (operator !=null) {
          operator = operator.trim();          
        }
        // Entries of one character or less, such as the empty text after a trailing comma, are
        // skipped. A longer entry with no colon makes operatorDetails[1] throw
        // ArrayIndexOutOfBoundsException.
        if (operator.length()>1) {
          String operatorDetails[] = operator.split(":");                    
          operatorList.add(new Operator(operatorDetails[0], 
            operatorDetails[1]));
        }
      }
    }

    return(operatorList);
  }

  /* ------------------ main  control method  ------------------ */
  public void updateEnd(
    UserSession uSession,
    HttpServletRequest request,
    HttpServletResponse response)
    throws Exception {

    String asgnPerformerList    = null;
    String templateIdParam      = null;

    asgnPerformerList           = request.getParameter("asgnValue");
    templateIdParam             = request.getParameter("templateId");
    String signRequired         = request.getParameter("signRequired");
    String subaction            = request.getParameter("subaction");
    String endName              = request.getParameter("endName");
        
    // parseInt throws NumberFormatException when templateId is missing or not a number, so nothing
    // is saved in that case.
    int templateId              = Integer.parseInt(templateIdParam);
    int distributionMethod      = WebFormHelper.getIntParameterOrZero(request, "distributionMethod");
    int notificationPolicy      = WebFormHelper.getIntParameterOrZero(request, "notificationPolicy");
    // The showDocument and convertToPDF flags are true for any nonzero parameter value.
    boolean showDocument        = (WebFormHelper.getIntParameterOrZero(request, "showDocument") != 0);
    int folderResId             = WebFormHelper.getIntParameterOrZero(request, "folderResId");
    boolean convertToPDF        = (WebFormHelper.getIntParameterOrZero(request, "convertToPDF") != 0);

    WFTemplateContribution wfTemplateContribution = new WFTemplateContribution();
    wfTemplateContribution.setWfTemplateId(templateId);
    wfTemplateContribution.setDocResourceId(folderResId);
    wfTemplateContribution.setConvertToPDF(convertToPDF);

    saveEndStep (
      uSession, templateId, endName, asgnPerformerList,
      notificationPolicy, distributionMethod,
      showDocument, wfTemplateContribution);

    // These attributes must be set before renderTemplateResult, which receives this same request
    // to build the result page.
    request.setAttribute("function", "updateEnd");
    request.setAttribute("templateId", templateIdParam);
    request.setAttribute("entityName", endName);
    WorkflowTemplateResultPage.getInstance().renderTemplateResult(
      uSession, request, response);

  }
}
