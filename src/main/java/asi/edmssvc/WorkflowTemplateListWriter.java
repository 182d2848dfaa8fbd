/*
 * Renders the list of workflow templates visible to a session as an HTML fragment.
 * writeTemplateList loads the outer workflow_template_main_sub template and fetches the session's
 * definitions from TemplateManager. It hands them to populateTemplateList, which sets the action
 * parameters, the labels and the rows string. buildTemplateRows renders one
 * workflow_template_main_sub_line row per definition, mapping its active and suspended flags and
 * its validation code to a status word and a colour.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LabelResources;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTemplateListWriter {
	private static WorkflowTemplateListWriter instance = new WorkflowTemplateListWriter();
	/**
	 * These are the status words written into each row. The static validStatus is hidden inside
	 * buildTemplateRows by a local variable of the same name, so the code there reaches it through
	 * the class name.
	 */
	private static String activeStatus = "active";
	private static String inactiveStatus = "inactive";
	private static String notAvailable = "N/A";
	private static String validStatus = "valid";
	private static String invalidStatus = "invalid";
	private static String suspendedStatus = "suspended";
	
	public static WorkflowTemplateListWriter getInstance() throws Exception {
		return instance;
	}

	
	private void populateTemplateList(TemplateRenderer tr, UserSession session, List list, String reqURI) throws Exception {
		tr.set("actionURL", reqURI);
		tr.set("advAction", HttpServer.actionParam);
		tr.set("advSubAction", CommonConstants.advSubAction);
		tr.set("templateList", buildTemplateRows(list));
		
		// A null prefix is passed to populateLabels for this page.
		LabelResources.getInstance().populateLabels(tr, null, session.getLocale());
	}
	
	/**
	 * Returns null for a null list and "" for an empty one. Null entries are skipped but still
	 * advance i, so a row's index is its position in the original list.
	 */
	private String buildTemplateRows(List list) throws Exception {
		String templateRows = null;		
		if (list != null) {
			String sub_line_template_fn = "workflow_template_main_sub_line";
			Template sub_line_template = TemplateLoader.getTemplates().get(sub_line_template_fn);
			templateRows = "";
			for (int i = 0; i < list.size(); i++) {
				WorkflowDefinition wfd = (WorkflowDefinition) list.get(i);
				if (wfd != null) {
					int templateId = wfd.getTemplateId();
					float ver = wfd.getVersion();
					String name = wfd.getName();
					String desc = wfd.getDescription();
					EdmsUserManager addedToScopeME = EdmsUserManager.getInstance();
					String creator = EdmsUserManager.getUserFullName(wfd.getOwnerId());
					String fullName = ""; 
					String streetAddress = ""; 
					String city = "";
					String state = "";
					// Stays "showSummary" on every branch below.
					String function ="showSummary";
					
					
					String statusColor = "";
					String status = "";
					String validStatusColor = "";
					String validStatus = "";
					
					// Active is tested first, so a definition flagged both active and suspended
					// shows as active. A definition with neither flag is shown as inactive in red.
					if (wfd.isActive()) {
						statusColor = "#008000";
						status = activeStatus;
						// summary of the wf Template should be shown
						function ="showSummary";
					}
					else if (wfd.isSuspend()) {
						statusColor = "blue";
						status = suspendedStatus;
					} 
					else {
						statusColor = "#FF0000";
						status = inactiveStatus;
					}
					
					// Code 2 maps to valid in green, code 3 to invalid in red, and every other
					// value to N/A in black.
					switch(wfd.getValidated()){
						case 2:
							validStatusColor = "#008000";
							validStatus=WorkflowTemplateListWriter.validStatus;
							break;
						case 3:
							validStatusColor = "#FF0000"; 
							validStatus=WorkflowTemplateListWriter.invalidStatus;
							break;
						default:
							validStatusColor ="#000000"; 
							validStatus=WorkflowTemplateListWriter.notAvailable;
							break;
					}

					// A fresh renderer per row keeps the values of one definition out of the next
					// row.
					TemplateRenderer tr=sub_line_template.createRenderer();
					tr.set("index", String.valueOf(i));
					tr.set("id", String.valueOf(templateId));
					tr.set("name", escapeHtml(name));
					tr.set("creator", creator);
					tr.set("ver", String.valueOf(ver));
					tr.set("status", status);
					tr.set("statusColor", statusColor);
					tr.set("validation", validStatus);
					tr.set("validationColor", validStatusColor);
					tr.set("function", function);
					templateRows += tr.toString();
				}
			}
		}
		return templateRows;
	}

	
	/**
	 * Replaces the same five HTML-special characters with entities, and null passes through as
	 * null; for example, "A & B" becomes "A &amp; B".
	 */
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

	/**
	 * Writes the rendered page straight to the response writer, using the list that
	 * TemplateManager returns for this session.
	 */
	public void writeTemplateList(UserSession session, HttpServletRequest req,	HttpServletResponse res) throws Exception {
		PrintWriter out=res.getWriter();
		String fileName = "workflow_template_main_sub";
		Template template = TemplateLoader.getTemplates().get(fileName);
		
		TemplateRenderer tr=template.createRenderer();
		populateTemplateList(tr, session, TemplateManager.getInstance().getTemplates(session), req.getRequestURI());
		tr.write(out);
	}

}
