/*
 * Validates one stored workflow template and shows the result. handleRequest loads the template
 * named by the numeric templateId parameter and runs WorkflowHelper.completeStep on it to get a
 * report. It then writes the workflow back through TemplateManager and activates it when its
 * validated value is 2. Finally, populateValidate fills the "oe_workflow_template_validate"
 * template with the shared menus, labels, enterprise details and the report.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WorkflowHelper;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowValidatePage
{
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns
	 * this one object.
	 */
	private static WorkflowValidatePage instance
		= new WorkflowValidatePage();
		
	public static WorkflowValidatePage getInstance() throws Exception
	{
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	private void populateValidate(TemplateRenderer templateRenderer,
		UserSession userSession, String report, String actionURL) throws Exception
	{	
		templateRenderer.set("COMMON_PART_MENU_SCRIPT",
			WebFormHelper.buildFormOptions(2,userSession));

		templateRenderer.set("COMMON_PART_MENU_HEADER",
			WebFormHelper.buildFormOptions(0, userSession));
				
		templateRenderer.set("COMMON_PART_MENU_FOOTER",
			WebFormHelper.buildFormOptions(1, userSession));

		templateRenderer.set("COMMON_PART_MENU_ITEM",
			HtmlPageBuilder.getInstance().getTabsHtml
				(4, userSession));
			
		LabelResources.getInstance().populateLabels(
			templateRenderer, null, userSession.getLocale());

		templateRenderer.set("actionURL", actionURL);
		
		templateRenderer.set("advAction", HttpServer.actionParam);
		templateRenderer.set("advSubAction", CommonConstants.ADV_SUB_ACTION);
		
		templateRenderer.set("enterpriseName",
			DocUtils.getEnterpriseName());
		
		templateRenderer.set("enterpriseCopyRight",
			DocUtils.getEnterpriseCopyright());
		
		templateRenderer.set("sessionId", userSession.getSessionId());	
		
		templateRenderer.set("report", report);	
	}
	
	public void handleRequest(UserSession userSession, HttpServletRequest request,
		HttpServletResponse response) throws Exception
	{
		String templateId = request.getParameter("templateId");
		
		// Without templateId nothing is written.
		if (templateId != null)
		{
			PrintWriter out = response.getWriter();
		
			TemplateRegistry tmplReg = TemplateLoader.getTemplates();
			TemplateRenderer tmplRenderer
				= tmplReg.get("oe_workflow_template_validate").createRenderer();
			tmplRenderer.set("templateId", templateId);

			WorkflowDefinition rootWorkflow = TemplateManager.getInstance().
				getTemplate(userSession, Integer.parseInt(templateId));
			String report = null;
			
			// When no template is found, the report stays null and the page is rendered without a
			// write-back or activation.
			if (rootWorkflow != null)
			{
				report = WorkflowHelper.completeStep(rootWorkflow);
				// The workflow is written back after completeStep has run on it, and before the
				// validated check below.
				TemplateManager.getInstance().
					replaceTemplate(userSession, rootWorkflow);
			}
			
			if (rootWorkflow != null && rootWorkflow.getValidated() == 2)
			{
				TemplateManager.getInstance().
					activateTemplate(userSession, rootWorkflow.getTemplateId());
			}

			populateValidate(tmplRenderer, userSession, report, 
				request.getRequestURI());
			
			tmplRenderer.write(out);
		}
	}
}
