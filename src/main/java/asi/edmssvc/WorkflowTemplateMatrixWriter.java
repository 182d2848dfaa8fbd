/*
 * Renders the workflow template matrix page for one workflow definition. writeTemplateMatrix picks
 * the definition, preferring one left in the HTTP session under "WFTemplate" over a lookup by the
 * templateId parameter. populateTemplate fills in the menu parts and the labels. When a definition
 * exists, it also sets its id, name, start and end step titles and its assignment description.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTemplateMatrixWriter {
	private static WorkflowTemplateMatrixWriter instance = new WorkflowTemplateMatrixWriter();
	
	public static WorkflowTemplateMatrixWriter getInstance() throws Exception {
		return instance;
	}
	

	
	/**
	 * The menu script, header and footer come from buildFormOptions with codes 2, 0 and 1, and the
	 * tab strip uses tab 4. With a null definition, only these parts and the labels are set.
	 */
	private void populateTemplate(TemplateRenderer tr, UserSession session, WorkflowDefinition wf) throws Exception {
		tr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		tr.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0, session));
		tr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		tr.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml( 4, session));
		
		// Labels are populated twice, once with the "G47." prefix and once with no prefix.
		LabelResources.getInstance().populateLabels(tr, "G47.", session.getLocale());
		LabelResources.getInstance().populateLabels(tr, null, session.getLocale());
		
		if (wf != null) {
			tr.set("templateId", String.valueOf(wf.getTemplateId()));
			tr.set("templateName", escapeHtml(wf.getName()));
			WFStartStep startStep = wf.getStartStep();
			if (startStep != null)
				tr.set("startTitle", escapeHtml(startStep.getName()));
			WFEndStep endStep = wf.getEndStep();
			if (endStep != null)
				tr.set("endTitle", escapeHtml(endStep.getName()));
			// Runs before describeAssignments, so the description is built after orderFromStart
			// has been applied to the definition.
			wf.orderFromStart();
			tr.set("assignmentList", wf.describeAssignments());
		}
	}

	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	public void writeTemplateMatrix(UserSession session, HttpServletRequest req,	HttpServletResponse res) throws Exception {
		PrintWriter out=res.getWriter();
		String fileName = "oe_workflow_template_matrix";
		Template template = TemplateLoader.getTemplates().get(fileName);
		String templateId = req.getParameter("templateId");
		WorkflowDefinition editWF = (WorkflowDefinition) req.getSession().getAttribute("WFTemplate");
		// The attribute is removed right after it is read, so a stored definition is shown for one
		// request only.
		req.getSession().removeAttribute("WFTemplate");		
		// The parameter is used only when no stored definition was found and the value is
		// non-blank; a non-numeric value throws NumberFormatException. With neither source, the
		// page renders with no definition.
		if (editWF == null && templateId != null && templateId.trim().length() > 0) {
			editWF = TemplateManager.getInstance().getTemplate(session, Integer.parseInt(templateId));
		}
		
		TemplateRenderer tr=template.createRenderer();
		tr.set("actionURL", req.getRequestURI());
		populateTemplate(tr, session, editWF);
		tr.write(out);
	}
	
}
