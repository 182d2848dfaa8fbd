/*
 * Handles two template actions that both end by re-rendering the workflow template list through
 * WorkflowTemplatePage. suspendTemplate checks the id with isTemplateValid and suspends it, or
 * sets a warning attribute for the page. removeTemplate deletes a template that passes the same
 * check and otherwise re-renders without a warning.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateSuspendHandler {

	private static TemplateSuspendHandler instance = new TemplateSuspendHandler();

	public static TemplateSuspendHandler getInstance()
	throws Exception {
		return instance;
	}

	public void suspendTemplate(UserSession session, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
		TemplateManager manager = TemplateManager.getInstance();
		// The id must be positive and pass isTemplateValid. Otherwise nothing changes, and the
		// "warning" request attribute is set for the page rendered next.
		if (templateId > 0 && manager.isTemplateValid(session, templateId)) {
			manager.suspendTemplate(session, templateId);
		} else {
			request.setAttribute("warning","Only actived template can be suspended.");
		}

		WorkflowTemplatePage.getInstance().render(session, request,response);
	}

	public void removeTemplate(UserSession session, HttpServletRequest request, HttpServletResponse response)
	throws Exception {

		String templateId = request.getParameter("templateId");
		TemplateManager manager = TemplateManager.getInstance();
		// parseInt runs only for a non-null id, and a non-numeric value throws
		// NumberFormatException before any rendering.
		if (templateId != null && manager.isTemplateValid(session, Integer.parseInt(templateId) ) 
				 ) {
			TemplateManager.getInstance().deleteTemplate(
				session,
				Integer.parseInt(templateId));

		}
		WorkflowTemplatePage.getInstance().render(session, request, response);
	}

}
