/*
 * Renders the sharing form for a workflow template and writes it to the servlet response.
 * renderPage reads templateId from the request, gets the session's ACL entry for that id with type
 * code "T" and the template's name, and then populateShareForm fills menus (tab index 4), form
 * fields, group options and labels. One instance, created when the class loads, is returned by
 * getInstance.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.TypedName;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowSharePage {
	
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static WorkflowSharePage instance = new WorkflowSharePage();
	
	public static WorkflowSharePage getInstance() throws Exception {
		return instance;
	}
	
	/**
	 * Set value for attributes: COMMON_PART_MENU_SCRIPT,
	 * COMMON_PART_MENU_HEADER, COMMON_PART_MENU_FOOTER,
	 * COMMON_PART_MENU_ITEM, actionURL, resId, templateName,
	 * groupList, assignedPermission
	 * 
	 */
	private void populateShareForm(TemplateRenderer t,UserSession session,int templateId,
			String templateName, TypedName permission, String actionURL) throws Exception {

		// set menus	
		t.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2,session));
		t.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0,session));
		t.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1,session));
		t.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(
				4,session));

		//populate form values
		t.set("actionURL", actionURL);
		// The template id is sent back in the form as resId.
		t.set("resId", String.valueOf(templateId));
		// Escaped because the name is inserted into the HTML.
		t.set("templateName",ValueUtil.escapeHtml(templateName));

		t.set("groupList", WebFormHelper.buildGroupOptionsWithId(session));
		
		// permission must be non-null here; a null ACL result would throw a NullPointerException
		// before the labels are set.
		t.set("assignedPermission",permission.getName());
		
		//labels
		LabelResources.getInstance().populateLabels(t,null,session.getLocale());
	}

	public void renderPage(UserSession session, HttpServletRequest req, HttpServletResponse resp)
			throws Exception {

		PrintWriter out = resp.getWriter();

		//	create a Renderer
		TemplateRenderer t = TemplateLoader.getTemplates().get("oe_workflow_template_share").createRenderer();
		// A missing or non-numeric templateId throws NumberFormatException out of renderPage
		// before anything is rendered.
		int templateId = Integer.parseInt(req.getParameter("templateId"));
		TypedName permission = EdmsSecurityManager.getAcl(session, templateId,"T");
		String templateName = TemplateManager.getInstance().getTemplateName(templateId);
		populateShareForm(t,session,templateId,templateName,
				permission,req.getRequestURI());

		//	out rendered html
		t.write(out);

	}
}
