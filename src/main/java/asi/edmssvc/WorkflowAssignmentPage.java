/*
 * Renders the operator panel template for one request: the group options built from the session,
 * the request's own URI as the form action and the numeric "type" parameter are set into it, then
 * it is written to the response.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Operator panel of the assignment matrix: lists the groups of the domain; choosing one
 * loads its operators (WORKFLOW_SHOW_MATRIX_OPERATOR_GROUP, StepOperatorWriter).
 */
public class WorkflowAssignmentPage
{
	/**
	 * One instance is built at class load; handle keeps no fields, so every caller shares it.
	 */
	private static WorkflowAssignmentPage instance = new WorkflowAssignmentPage();

	public static WorkflowAssignmentPage getInstance() throws Exception
	{
		return instance;
	}

	public void handle(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();
		TemplateRenderer page = TemplateLoader.getTemplates().get("oe_workflow_assignment_matrix_operators").createRenderer();
		String groupList = WebFormHelper.buildGroupOptions(session);
		page.set("actionURL", request.getRequestURI());
		// A null option list becomes empty text, so the template gets an empty list.
		page.set("groupList", groupList != null ? groupList : "");
		page.set("type", String.valueOf(WebFormHelper.getIntParameterOrZero(request, "type")));
		page.write(out);
	}
}
