/*
 * Writes the operators of a workflow assignment group to a template as a count and two
 * comma-separated lists of quoted JavaScript strings. The operators come from TemplateManager for
 * the session's domain and the groupId parameter. Each entry is escaped with jsEscape before it is
 * quoted.
 */
package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StepOperatorWriter
{
	/**
	 * Created when the class loads, so getInstance only returns it.
	 */
	private static StepOperatorWriter instance = new StepOperatorWriter();
	
	public static StepOperatorWriter getInstance() throws Exception
	{
		return instance;	
	}
	
	public void render(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();
		TemplateRegistry pageFactory = TemplateLoader.getTemplates();
		Template template = pageFactory.get("oe_workflow_assignment_matrix_operators_group");
		TemplateRenderer page = template.createRenderer();
		
		TemplateManager tmpMgr = TemplateManager.getInstance();
		String groupName = request.getParameter("groupId");
		// Each list element is cast to Operator; nCount is the list size.
		List operators = tmpMgr.getTemplatesByName(session.getDomainId(), groupName);
		int opCount = operators.size();
		
		String valueList = "";
		String textList = "";
		for (int i=0; i<opCount; i++)
		{
			Operator op = (Operator)operators.get(i);
			String operatorID = op.getOperatorID();
			String operatorType = op.getOperatorType();
			String operatorFullName = op.getOperatorFullName();
			
			// For an operator named Team A with ID 7 and type U, the value item is "Team A:7:U"
			// and the text item is "Team A (U)", each kept in its double quotes.
			String valueItem = "\"" + jsEscape(operatorFullName) + ":" + jsEscape(operatorID) + ":" + jsEscape(operatorType) + "\"";
			String textItem = "\"" + jsEscape(operatorFullName) + " (" + jsEscape(operatorType) + ")" + "\"";
			// The first item sets the lists and later ones are prefixed with a comma, so there is
			// no trailing separator. An empty result gives empty lists and an nCount of "0".
			if (i == 0)
			{
				valueList = valueItem;
				textList = textItem;
			}
			else
			{
				valueList = valueList + "," + valueItem;
				textList = textList + "," + textItem;
			}
		}
		
		page.set("nCount", (String.valueOf(opCount)));
		page.set("valueList", valueList);
		page.set("textList", textList);
		
		page.write(out);
	}

	static String jsEscape(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'')
				sb.append('\\').append(c);
			else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
