/*
 * Deletes the template named by "templateId" through TemplateManager and then re-renders the
 * workflow template list.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateUpdateHandler {

	private static TemplateUpdateHandler instance = new TemplateUpdateHandler();

	public static TemplateUpdateHandler getInstance()
	throws Exception {
		return instance;
	}

	public void handleTemplateUpdate(UserSession session, HttpServletRequest request, HttpServletResponse response)
	throws Exception {

		String templateId = request.getParameter("templateId");
		// Without an id, only the list is rendered; a non-numeric id throws NumberFormatException
		// before rendering.
		if (templateId != null) {
			TemplateManager manager = TemplateManager.getInstance();
			manager.deleteTemplate(
				session,
				Integer.parseInt(templateId));

		}
		WorkflowTemplatePage.getInstance().render(session, request,response);
	}

}
