/*
 * Renders the page for editing the start step of a workflow template, following the same path as
 * the end step page. The id is taken from the templateId parameter or obtained by parsing and
 * saving the posted workflow, the template is loaded through TemplateManager, and the start step's
 * name, performer options and view permission flag fill the page.
 */
package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.UserSession;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.DocUtil;
import asi.edms.data.TemplateManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowService;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowStartHandler {

	private static WorkflowStartHandler instance = null;

	/**
	 * Creates the instance on the first call without locking; no setup runs.
	 */
	public static WorkflowStartHandler getInstance()
		throws Exception {

		if(instance == null) {
			instance = new WorkflowStartHandler();
		}
		return instance;
	}
	
	/**
	 * Returns 0 when parseTemplate gives null; otherwise saves the template and returns the id
	 * read after saving.
	 */
	private int resolveTemplateId(UserSession user,
			HttpServletRequest request)
			throws Exception {
			
		int templateId = 0;
		WorkflowService service = WorkflowService.getInstance();
		WorkflowDefinition template =
				service.parseTemplate(user,
					request);
		if(template != null) {
			service.saveTemplate(user,
				template);
			templateId = template.getTemplateId();
		}
		return templateId;
	}

		
	private void fillCommonFields(TemplateRenderer renderer, 
		UserSession user,
		String actionURL) 
		throws Exception {
				
		//Populate labels
		LabelResources labels = LabelResources.getInstance();
		labels.populateLabels(renderer, 
			"G47.", user.getLocale());
			
		//Form action
		renderer.set("actionURL", actionURL);
		
		//Group drop down list
		String toGroupList = WebFormHelper.buildGroupOptions(user);
		renderer.set("groupList", toGroupList);
	}

	public void showWorkflowStart(UserSession user, 
		HttpServletRequest request, 
		HttpServletResponse response) 
		throws Exception {
		
		PrintWriter writer = response.getWriter();
	
		//Load template
		TemplateRenderer renderer = 
		TemplateLoader.getTemplates().
				get("oe_workflow_start").
					createRenderer();
				
		//Fill common fields
		fillCommonFields(renderer, user, request.getRequestURI());
		
		//Parse workflow template
		int templateId = 0;
		String tmp = request.getParameter("templateId");
		
		//Read only mode
		String readOnly = request.getParameter("readOnly");
		// Only the exact value Yes selects read only mode, which hides the edit button and shows
		// the view button.
		if(readOnly != null && readOnly.equals("Yes")) {
			renderer.set("showEditButton", "none");
			renderer.set("showViewButton", "inline");
		}
		else {
			renderer.set("showEditButton", "inline");
			renderer.set("showViewButton", "none");
		}	
		
		//Now get template id
		if(tmp == null || tmp.trim().length() == 0) {
			templateId = resolveTemplateId(user, request);	
		}
		else {
			templateId = DocUtil.parseIntSafe(tmp);
		}
	
		//Get template
		WorkflowDefinition template = 
			TemplateManager.getInstance().getTemplate(user, templateId);
				
		//Set page fields
		renderer.set("templateName", ValueUtil.escapeHtml(template.getName()));
		renderer.set("templateId", "" + templateId);
			
		//Fill start step
		fillStartStep(renderer, user, template);
			
		//Write page
		renderer.write(writer);	
	}

	private void fillStartStep(TemplateRenderer renderer, 
		UserSession user,
		WorkflowDefinition template)
			throws Exception {

		//Get start step
		WFStartStep step = template.getStartStep();
		// With no start step none of the step placeholders are set.
		if(step != null) {
			//Start step name
			renderer.set("startName", ValueUtil.escapeHtml(step.getName()));
			
			//Assignable performers
			String asgnPerformerList = 
				buildOperatorOptions(step.getOperator());		
			renderer.set("asgnPerformerList", asgnPerformerList);
			
			//Check view permission
			if(step.getCheckViewPermission() == true) {
				// The checkbox is marked only when the flag is true; otherwise the marker is left
				// unset.
				renderer.set("checkViewPermission", "checked");
			}
		}
	}
	
	//****************************************************************
	// UTILITIES	
	//****************************************************************
	private String buildOperatorOptions(List operators)
		throws Exception {
		
		//Build string of operators	
		StringBuffer buffer = new StringBuffer();
		if(operators != null) {
			if(operators.size() > 0) {
				// Builds one option per operator with value id:type, for example 12:1, and the
				// escaped full name as text; a null or empty list gives an empty string.
				for(int index=0; index<operators.size(); index++) {
					Operator operator = (Operator)operators.get(index);
	
					//Build this operator representation
					buffer.append("<option value=\"");
					buffer.append(operator.getOperatorID());
					buffer.append(":");
					buffer.append(operator.getOperatorType());
					buffer.append("\">");
					buffer.append(ValueUtil.escapeHtml(operator.getOperatorFullName()));
					buffer.append("</option>\r\n");
				}
			}
		}
		
		return buffer.toString();
	}	
}
