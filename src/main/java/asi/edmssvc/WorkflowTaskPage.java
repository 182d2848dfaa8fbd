/*
 * Renders the sub-page for starting a new workflow task, listing the workflow templates available
 * to the user as HTML table rows. getInstance gives a lazily created singleton. renderNewTask
 * reads resId, fetches the template list from TemplateManager, and picks link rows when no
 * resource is given or radio-button rows when one is. Template and owner names are HTML-escaped
 * where shown as text. Where a name is embedded in a JavaScript call inside an attribute, it is
 * first escaped for JavaScript and then for HTML.
 */
package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LabelResources;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTaskPage
{
	private static WorkflowTaskPage instance = null;
	private Logger logger = null;

	private static String lock = "BLOCK";

	private WorkflowTaskPage()
	{
		// A failure to get the logger is only printed, leaving logger null.
		try
		{
			logger = Logger.getInstance();
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}

	}

	public static WorkflowTaskPage getInstance() throws Exception
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new WorkflowTaskPage();
				instance.initialize();
			}
		}
		return instance;
	}

	private void initialize() throws Exception
	{
	}

	/**
	 * Replaces the five characters <, >, &, double quote and single quote with entities; null in
	 * gives null out.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String escapeJsString(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' || c == '.')
			{
				buf.append(c);
			}
			else
			{
				buf.append(String.format("\\u%04x", (int) c));
			}
		}
		return buf.toString();
	}

	/**
	 * A null list gives one message row spanning four columns, while an empty list gives "". Row
	 * classes alternate, starting with fbOdd at index 0. The owner's full name is looked up once
	 * per row.
	 */
	private String buildRadioRows(UserSession userSession, List list) throws Exception
	{
		StringBuffer rows = new StringBuffer();

		TemplateManager templateManager = null;
		int resourceId = 0;
		String resourceName = null;
		String revisionName = null;
		String format = null;
		String size = null;

		float lfSize = 0.0f;
		String formula = null;

		if (list == null)
		{
			return "<tr class=list1><td colspan=\"4\">&nbsp; There is currently no workflow template awaiting your input.</td></tr>";
		}

		for (int i = 0; i < list.size(); i++)
		{
			String rowClass = (i % 2 == 0) ? "fbOdd" : "fbEven";
			WorkflowDefinition template = (WorkflowDefinition) list.get(i);
			int templateId = template.getTemplateId();
			String templateName = template.getName();
			Date modDate = template.getUpdateDate();

			String domainKey = EdmsUserManager.getInstance().getUserFullName(template.getOwnerId());
			rows.append("<TR class=\"");
			rows.append(rowClass);
			rows.append("\" height=\"20px\"");
			rows.append("><TD><input type=\"Radio\" name=\"templateId\" value=\"");
			rows.append(templateId);
			rows.append("\" onClick=\"javascript:showTemplateName('");
			rows.append(templateId);
			rows.append("', '");
			// JavaScript escaping comes first so the name is a valid string literal. HTML escaping
			// follows because the literal sits inside a double-quoted onClick attribute.
			rows.append(escapeHtml(escapeJsString(templateName)));
			rows.append("')\"></TD>");
			rows.append("<TD>");
			rows.append(escapeHtml(templateName));
			rows.append("</a></TD>");
			rows.append("<TD align=\"center\" width=\"100\">");
			rows.append(escapeHtml(domainKey));
			rows.append("</TD>");
			rows.append("<TD align=\"center\" width=\"100\">");
			// java.sql.Date prints as yyyy-mm-dd; a null date appends the text "null".
			rows.append(modDate);
			rows.append("</TD>");
			rows.append("</TR>\r\n");
		}

		return rows.toString();
	}

	/**
	 * Same row layout as buildRadioRows but with three columns. The name is a link that calls
	 * showAddTask, and row classes alternate starting with list2. A null list gives one
	 * three-column message row.
	 */
	private String buildLinkRows(UserSession userSession, List list) throws Exception
	{
		StringBuffer rows = new StringBuffer();

		TemplateManager templateManager = null;
		int resourceId = 0;
		String resourceName = null;
		String revisionName = null;
		String format = null;
		String size = null;

		float lfSize = 0.0f;
		String formula = null;

		if (list == null)
		{
			return "<tr class=list1><td colspan=\"3\">&nbsp; There is no template available for this Resource.</td></tr>";
		}

		for (int i = 0; i < list.size(); i++)
		{
			String rowClass = (i % 2 == 0) ? "list2" : "list1";
			WorkflowDefinition template = (WorkflowDefinition) list.get(i);
			int templateId = template.getTemplateId();
			String templateName = template.getName();
			Date modDate = template.getUpdateDate();

			String domainKey = EdmsUserManager.getInstance().getUserFullName(template.getOwnerId());
			rows.append("<TR class=\"");
			rows.append(rowClass);
			rows.append("\" height=\"20px\"");
			rows.append("><TD><a href=\"javascript:showAddTask('");
			rows.append(templateId);
			rows.append("', '");
			rows.append(escapeHtml(escapeJsString(templateName)));
			rows.append("')\">");
			rows.append(escapeHtml(templateName));
			rows.append("</a></TD>");
			rows.append("<TD align=\"center\" width=\"100\">");
			rows.append(escapeHtml(domainKey));
			rows.append("</TD>");
			rows.append("<TD align=\"center\" width=\"100\">");
			rows.append(modDate);
			rows.append("</TD>");
			rows.append("</TR>\r\n");
		}

		return rows.toString();
	}

	/**
	 * A missing or non-numeric resId becomes 0, which selects link rows and sets showStyle to hide
	 * an element of the template. Any other id selects radio rows. Labels come from the "G24_1."
	 * group for the user's locale.
	 */
	public void renderNewTask(UserSession user, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();
		TemplateRenderer viewTemplate = TemplateLoader.getTemplates().get("oe_workflow_task_new_sub").createRenderer();

		LabelResources.getInstance().populateLabels(viewTemplate, "G24_1.", user.getLocale());

		int i = 0;

		// Get resource id, if specified
		int resourceId = 0;
		try
		{
			resourceId = Integer.parseInt(request.getParameter("resId"));
		}
		catch (Exception e)
		{
			resourceId = 0;
		}

		TemplateManager templateManager = TemplateManager.getInstance();
		List templateList = templateManager.getTemplateList(user, resourceId);

		//
		// Populate fields for the output template
		//
		if (resourceId == 0)
		{
			// No resource specified
			viewTemplate.set("showStyle", "style=\"display:none\"");
			viewTemplate.set("templateList", buildLinkRows(user, templateList));
		}
		else
		{
			// Resource specified
			viewTemplate.set("templateList", buildRadioRows(user, templateList));
		}

		viewTemplate.write(out);
	}
}
