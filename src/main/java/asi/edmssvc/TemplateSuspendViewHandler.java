/*
 * Renders the "oe_workflow_template_suspend" confirmation page, whose only value is the template
 * id. When the requested id passes isTemplateValid, it is first replaced by the value
 * getTemplateVersion returns for it.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateSuspendViewHandler {

	private static TemplateSuspendViewHandler instance = new TemplateSuspendViewHandler();

	public static TemplateSuspendViewHandler getInstance()
	throws Exception {
		return instance;
	}

	public void showSuspendTemplate(UserSession session, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
		// An id that fails the check, including the 0 from getIntParameterOrZero, is rendered
		// exactly as received.
		if (TemplateManager.getInstance().isTemplateValid(session, templateId)) {
			templateId = TemplateManager.getInstance().getTemplateVersion(session, templateId);
		}

		PrintWriter writer = response.getWriter(); 
		TemplateRegistry registry = TemplateLoader.getTemplates();
		Template template = registry.get("oe_workflow_template_suspend");

		TemplateRenderer renderer = template.createRenderer();

		renderer.set("templateId", String.valueOf(templateId));

		renderer.write(writer);

	}

}
