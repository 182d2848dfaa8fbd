/*
 * Renders the page for editing the end step of a workflow template. The template id comes from the
 * templateId parameter, or, when that is blank, the posted workflow is parsed and saved first and
 * its id used. The template is then loaded through TemplateManager and its end step turned into
 * page placeholders: name, performer options, radio and checkbox states and the distribution
 * folder. The only state kept is the lazily created singleton.
 */
package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.UserSession;
import asi.edms.data.WFEndStep;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.DocUtil;
import asi.edms.data.TemplateManager;
import asi.edmsapi.EdmsFileManager;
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

public class WorkflowEndHandler {

	private static WorkflowEndHandler instance = null;

	/**
	 * Creates the instance on the first call without locking; no setup runs.
	 */
	public static WorkflowEndHandler getInstance()
		throws Exception {

		if(instance == null) {
			instance = new WorkflowEndHandler();
		}
		return instance;
	}
	
	/**
	 * Returns 0 when parseTemplate gives null; otherwise the template is saved and the id is read
	 * after saving.
	 */
	private int resolveTemplateId(UserSession user, 
		HttpServletRequest request)
		throws Exception {
			
		int templateId = 0;
		WorkflowService service = WorkflowService.getInstance();
		WorkflowDefinition template = 
			service.parseTemplate(user, request);
		if(template != null) {
			service.saveTemplate(user, template);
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

	public void showWorkflowEnd(UserSession user,
		HttpServletRequest request,
		HttpServletResponse response) 
		throws Exception {
		
		PrintWriter writer = response.getWriter();
	
		//Load template
		TemplateRenderer renderer = 
			TemplateLoader.getTemplates().
				get("oe_workflow_end").
					createRenderer();		
		
		//Fill common fields
		fillCommonFields(renderer, user, request.getRequestURI());
		
		//Parse workflow template
		int templateId = 0;
		String tmp = request.getParameter("templateId");
		// A blank or whitespace only id means the posted workflow is saved by resolveTemplateId
		// before it is loaded below.
		if(tmp == null || tmp.trim().length() == 0) {
			templateId = resolveTemplateId(user, request);		
		}
		else {
			templateId = DocUtil.parseIntSafe(tmp);
		}
		
		//Read only mode
		tmp = request.getParameter("readOnly");
		// Only the exact value Yes selects read only mode, which hides the edit button and shows
		// the view button.
		if(tmp != null && tmp.equals("Yes")) {
			renderer.set("showEditButton", "none");
			renderer.set("showViewButton", "inline");
		}
		else {
			renderer.set("showEditButton", "inline");
			renderer.set("showViewButton", "none");
		}		

		//Get template
		WorkflowDefinition template = 
			TemplateManager.getInstance().getTemplate(user, templateId);	
		
		//Set page fields
		renderer.set("templateName", ValueUtil.escapeHtml(template.getName()));
		renderer.set("templateId", "" + templateId);
			
		//Fill end step
		fillEndStep(renderer, user, template);
		
		//Write page
		renderer.write(writer);	
	}

	/**
	 * With no end step the page gets defaults: showDocument, both1 and both2 checked. Otherwise
	 * the step's distribution and notification ids choose which markers are checked, and
	 * notification ids 2 and 4 also disable some distribution choices.
	 */
	private void fillEndStep(TemplateRenderer renderer, 
		UserSession user,
		WorkflowDefinition template)
		throws Exception {
	
		//Get end step
		WFEndStep step = template.getEndStep();
		if(step != null) {

			//End step name
			renderer.set("endName", ValueUtil.escapeHtml(step.getName()));
		
			//Assignable performers
			String asgnPerformerList = 
				buildOperatorOptions(step.getOperator());
			renderer.set("asgnPerformerList", asgnPerformerList);
			
			//Distribution
			switch(step.getDistributionMethodId()) {
				// Any distribution id other than 2 or 1 checks both1.
				case 2: {
					renderer.set("packageOnly", "checked");
				}
				break;
				
				case 1: {
					renderer.set("urlOnly", "checked");
				}
				break;
				
				default: {
					renderer.set("both1", "checked");
				}
				break;
			}
			
			//Notification
			switch(step.getNotificationPolicyId()) {
				// Any notification id other than 1, 2 or 4 checks both2.
				case 1: {
					renderer.set("emailOnly", "checked");
				}
				break; 
				
				case 2: {
					renderer.set("internalMessageOnly", "checked");
					renderer.set("packageOnly", "disabled");
					renderer.set("both1", "disabled");
				}
				break; 
				
				case 4: {
					renderer.set("none", "checked");
					renderer.set("urlOnly", "disabled");
					renderer.set("packageOnly", "disabled");
					renderer.set("both1", "disabled");
				}
				break; 				
				
				default: {
					renderer.set("both2", "checked");
				}
				break;
			}	
			
			//Show document
			if(step.getShowDocument() == true) {
				renderer.set("showDocument", "checked");
			}	

			//Distribution folder
			int resourceId = 0;
			String folderLogicalPath = null;
			if(step.getWFTemplateContribution() != null) {
				resourceId = 
					step.getWFTemplateContribution().getDocResourceId();
				if (step.getWFTemplateContribution().isConvertToPDF())
					renderer.set("convertToPDF", "checked");
			}
			folderLogicalPath = EdmsFileManager.getLogicalPath(
				resourceId, user.getDomainId());
			
			// When no path is found the folder id is 0 and the text is a two backslash root
			// marker; otherwise the page gets the real id and the escaped path.
			if(folderLogicalPath == null) {
				renderer.set("distributionFolderId", "0");
				renderer.set("distributionFolderText", "\\\\");
			}	
			else {
				renderer.set("distributionFolderId", String.valueOf(resourceId));
				renderer.set("distributionFolderText", ValueUtil.escapeHtml(folderLogicalPath));
			}
				
		}
		else {
			//Default template parameters
			renderer.set("showDocument", "checked");
			renderer.set("both2", "checked");
			renderer.set("both1", "checked");
		}
	}
	
	//****************************************************************
	// UTILITIES	
	//****************************************************************
	private String buildOperatorOptions(List operators)
		throws Exception {
		
		//Build string of operators	
		StringBuffer buffer = new StringBuffer();
		// Each option's value joins operator id and type with a colon, for example 12:1, and its
		// text is the escaped full name; a null or empty list gives an empty string.
		if(operators != null) {
			if(operators.size() > 0) {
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
