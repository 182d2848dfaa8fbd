package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page for validating a workflow template.
 */
public class WorkflowTemplateValidateHandler
{
	/**
	 * Created when the class loads, so getInstance needs no lock.
	 */
	private static WorkflowTemplateValidateHandler instance = new WorkflowTemplateValidateHandler();

	/**
	 * The singleton object getter method.
	 * @return WorkflowTemplateValidateHandler - a singleton object of this class.
	 * @exception Exception - Any exception that happened in this method.
	 */
	public static WorkflowTemplateValidateHandler getInstance() throws Exception
	{
		return instance;
	} /* End getInstance() */

	/**
	 * The utility method to fill names in the template object.
	 * @param templates - The templates.
	 * @param user - The client session info.
	 * @throws Exception -Any exception happened in this method.
	 */
	private void fillValidateTemplate(TemplateRenderer templates, UserSession user, String report, String actionURL) throws Exception
	{
        templates.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, user));
        templates.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, user));
        templates.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, user));
        templates.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, user));
		
         	LabelResources.getInstance().populateLabels(templates, null, user.getLocale());
 
		templates.set("actionURL", actionURL);
		templates.set("advAction", HttpServer.actionParam);
		templates.set("advSubAction", CommonConstants.ADVANCED_SUBACTION);
		templates.set("enterpriseName", DocUtils.getEnterpriseName());
		templates.set("enterpriseCopyRight", DocUtils.getEnterpriseCopyright());
		templates.set("sessionId", user.getSessionId());
		templates.set("report", report);
	}/* End fillValidateTemplate(...) */

	/**
	 * The main method to handle the request.
	 * @param user - The client session info.
	 * @param request - The client request.
	 * @param response - The response.
	 * @throws Exception -Any exception happened in this method.
	 */
	public void handleRequest(UserSession user, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		/* Retrieve the template object. */
		String templateId = request.getParameter("templateId");
		// Without templateId nothing is written to the response.
		if(templateId != null) {
			PrintWriter out = response.getWriter();
			TemplateRenderer t_templates = TemplateLoader.getTemplates().get("oe_workflow_template_validate").createRenderer();
			t_templates.set("templateId", templateId);
			// A non-numeric templateId throws NumberFormatException out of this method.
			WorkflowDefinition aTemplate = TemplateManager.getInstance().getTemplate(user, Integer.parseInt(templateId) );
			String report = null;
			// When the template is not found, report stays null, nothing is saved or logged, and
			// the page still renders.
			if(aTemplate != null) {
				// The report shown is what completeStep returns. The template is then stored back,
				// and the event is recorded on resource 0 with code 85 and the template name.
				report = WorkflowHelper.completeStep( aTemplate );
				TemplateManager.getInstance().replaceTemplate(user, aTemplate );
				//log this Validate Workflow Template event
				WebFormHelper.saveDocumentAttribute(user, 0, 85, "Validate Template:"+aTemplate.getName() );

			}
			fillValidateTemplate(t_templates, user, report, request.getRequestURI());
			/* Write the templates to the browser. */
			t_templates.write(out);
		}
	}/* End handleRequest(...) */
}
