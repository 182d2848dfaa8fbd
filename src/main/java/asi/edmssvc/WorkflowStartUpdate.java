/*
 * Saves the start step of a workflow template from a submitted form. asgnValue holds
 * comma-separated entries that parseOperators turns into Operator objects. Together with the
 * template id, the start name and a send-mail flag, they go into a WFStartStep that saveToDatabase
 * stores. The request then gets attributes naming the function, the template and the entity, and
 * WorkflowTemplateResultPage renders the outcome.
 */
package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.UserSession;
import asi.edms.data.WFStartStep;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowStartUpdate

{

	private static  WorkflowStartUpdate instance = null;
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static WorkflowStartUpdate getInstance() throws Exception
	{
		if (instance == null) {
			instance = new WorkflowStartUpdate();
		}
		return instance;
	}

	
	
	private void startWorkflow
	(	UserSession usrSession, 
		int templateId, 
		String starterName, 
		String assignemntList,
		boolean sendMailFlag)  throws Exception {
		List opList = this.parseOperators(assignemntList);
		WFStartStep step = new WFStartStep(
			usrSession.userId,
			usrSession.domainId,
			templateId,
			starterName,
			opList,
			sendMailFlag);
		step.saveToDatabase();

	}

	/**
	 * Splits on commas and trims each entry. Entries of one character or fewer are skipped, and
	 * the rest are split on ":" into the two Operator arguments. "a:x, b:y ,," gives two
	 * operators, (a, x) and (b, y). A null input returns null. A longer entry without a colon
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private java.util.List parseOperators(String strOperators) {
		List opList = null;
		if (strOperators != null) {
			opList = new LinkedList();
			String[] user_list = strOperators.split(",");
			for(int i=0; i<user_list.length; i++) {

				String operator = user_list[i];
				if (operator != null) {
					operator = operator.trim();
				}
				if (operator.length() > 1) {
					String[] parts = operator.split(":");
					opList.add(new Operator(parts[0], parts[1]) );
				}
			}

		}
		return opList;
	}



	public void updateWorkflowStart(
			UserSession usrSession,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception 
	{
		String asgnArray = request.getParameter("asgnValue");
		String strTemplateId = request.getParameter("templateId");
		String signRequired = request.getParameter("signRequired");
		String strAction = request.getParameter("subaction");

		String startName = request.getParameter("startName");

		// Any value for checkViewPermission, even an empty one, turns mail sending on; only
		// absence turns it off.
		boolean sendMail = request.getParameter("checkViewPermission") != null ? true : false;
		// A missing or non-numeric templateId throws NumberFormatException here, before anything
		// is saved.
		startWorkflow(usrSession, Integer.parseInt(strTemplateId), startName, asgnArray, sendMail);
		request.setAttribute("function", "updateStart");
                request.setAttribute("templateId", strTemplateId);
                request.setAttribute("entityName", startName);
                WorkflowTemplateResultPage.getInstance().renderTemplateResult(usrSession,request,response);
	}

}
