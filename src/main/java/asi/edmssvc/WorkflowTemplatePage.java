/*
 * Renders the workflow template main page: shared menus, the G69. label group and the default
 * labels, the form target and the parameter names a workflow form posts back with. The instance is
 * created eagerly when the class loads, so getInstance never returns null and never creates a
 * second one.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTemplatePage
{
  private static WorkflowTemplatePage instance = new WorkflowTemplatePage();

  public static WorkflowTemplatePage getInstance() throws Exception
  {
    return instance;
  }

  private void fillWorkflowTemplate(TemplateRenderer html, UserSession session, HttpServletRequest request, String error) throws Exception
  {
    html.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
    html.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
    html.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
    html.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));

    LabelResources.getInstance().populateLabels(html, "G69.", session.getLocale());
  	// Loaded after the G69. group, so the template also gets the labels with no group prefix.
  	LabelResources.getInstance().populateLabels(html, null, session.getLocale());

    html.set("actionURL", request.getRequestURI());
    html.set("advAction",  HttpServer.actionParam);
    html.set("advSubAction",CommonConstants.subActionParam);
    html.set("error", error);
  }

  public void render(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    PrintWriter out = response.getWriter();
    TemplateRegistry tmplreg = TemplateLoader.getTemplates();
    Template tmpl = tmplreg.get("oe_workflow_template_main");
    TemplateRenderer res = tmpl.createRenderer();
    // A warning request attribute, set by whatever ran before, is shown as the page's error text;
    // it is null when none was set.
    fillWorkflowTemplate(res, session, request, (String)request.getAttribute("warning"));
    res.write(out);
  }
}
