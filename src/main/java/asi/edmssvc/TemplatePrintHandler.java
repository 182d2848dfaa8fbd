/*
 * Streams one workflow template as XML. The id comes from getIntParameterOrZero, WorkflowService
 * loads the definition for the session, and WorkflowTemplateWriter serialises it with the
 * session's domain id. The text is printed to the response, which is then flushed and closed.
 */
package asi.edmssvc;

import asi.edms.data.WorkflowDefinition;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowTemplateWriter;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowService;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplatePrintHandler {

	/**
	 * Created once when the class loads; getInstance only returns it.
	 */
	private static TemplatePrintHandler instance = new TemplatePrintHandler();

	public static TemplatePrintHandler getInstance()
	throws Exception {
		return instance;
	}

	public void printTemplate(
			UserSession session,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {
		int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
		WorkflowDefinition dom = WorkflowService.getInstance().getTemplate(session, templateId);

		WorkflowTemplateWriter writer = new WorkflowTemplateWriter();
		String content = writer.toXml(dom, session.getDomainId());
		PrintWriter out = response.getWriter();
		out.println(content);
		out.flush();
		// Closing the writer ends the response body, so nothing can be written after this call.
		out.close();
		return;
	}

}
