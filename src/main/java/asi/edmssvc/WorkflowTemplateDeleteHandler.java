/*
 * Resets the task for the given template id through WorkflowHelper.resetTask, then redirects to
 * the WORKFLOW_TEMPLATE view of the workflow template request.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.WorkflowHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTemplateDeleteHandler {

	private static WorkflowTemplateDeleteHandler instance = new WorkflowTemplateDeleteHandler();

	public static WorkflowTemplateDeleteHandler getInstance()
	throws Exception {
		return instance;
	}

	public void deleteWorkflowTemplate(UserSession session, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// A missing or non-numeric templateId throws NumberFormatException, so no reset or
		// redirect happens.
		WorkflowHelper.resetTask(session, Integer.parseInt(request.getParameter("templateId")) );
		StringBuffer buf = new StringBuffer();
		buf.append(request.getRequestURI());
		buf.append("?action=WORKFLOW_TEMPLATE_REQUEST");
		buf.append("&subaction=WORKFLOW_TEMPLATE");
		response.sendRedirect(buf.toString());
	}
}
