/*
 * Renders the transactor assignment matrix page for a group. It loads the group's operators from
 * TemplateManager for the session's domain and turns them into two comma-separated lists of quoted
 * JavaScript strings. The type parameter selects which append function the page calls.
 */
package asi.edmssvc;

import asi.edms.data.Operator;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class to generate transactor assignment matrix management
 * page.
 */
public class TransactorMatrixPage
{
	/**
	 * Created eagerly in the static initializer, so getInstance needs no locking.
	 */
	private static TransactorMatrixPage instance = null;

	static
	{
		instance = new TransactorMatrixPage();
	}

	public static TransactorMatrixPage getInstance() throws Exception
	{
		return instance;
	}

	public void renderAssignmentMatrix(UserSession userInfo, HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		PrintWriter out = response.getWriter();
		String template = "oe_workflow_assignment_matrix_transactors_group";
		TemplateRegistry workFlowRegistry = TemplateLoader.getTemplates();
		TemplateRenderer page = null;
		TemplateManager templateManager = TemplateManager.getInstance();
		
		Template tmplt = workFlowRegistry.get(template);
		page = tmplt.createRenderer();
		
		String groupId = request.getParameter("groupId");
		
		String value="";
		String text="";
		int wordCount=0;
		int type = WebFormHelper.getIntParameterOrZero(request, "type");
		List transactorList = TemplateManager.getTemplatesByName(userInfo.getDomainId(), groupId);
		if (transactorList != null)
		{
			wordCount = transactorList.size();
			for (int i=0; i<wordCount; i++){
				Operator transactorObj = (Operator)transactorList.get(i);
				String id = transactorObj.getOperatorID();
				 String type2 = transactorObj.getOperatorType();
				 String name = transactorObj.getOperatorFullName();
				 // Each entry is a double-quoted literal whose parts pass through jsEscape, with
				 // value holding name:id:type and text holding name (type); e.g. operators (A, 7,
				 // U) and (B, 3, G) give valueList "A:7:U","B:3:G" and textList "A (U)","B (G)".
				 String strValue = new StringBuffer().append("\"").append(StepOperatorWriter.jsEscape(name)).append(":").append(StepOperatorWriter.jsEscape(id)).append(":").append(StepOperatorWriter.jsEscape(type2)).append("\"").toString();
				 String strText = new StringBuffer().append("\"").append(StepOperatorWriter.jsEscape(name)).append(" (").append(StepOperatorWriter.jsEscape(type2)).append(")").append("\"").toString();
					// The first entry starts each list and later ones are joined with a comma, so
					// no leading or trailing comma appears.
					if(i==0) {
						value=strValue;
						text = strText;
					}else {
						value = new StringBuffer().append(value).append(",").append(strValue).toString();
						text = new StringBuffer().append(text).append(",").append(strText).toString();
					}
			}
		}
		// With a null list, nCount is 0 and both lists are empty strings.
		page.set("groupId",groupId);
		page.set("nCount", String.valueOf(wordCount));
		page.set("valueList", value);
		page.set("textList",text);
		
		// type 0, 1 and 2 select the transactor, approver or rejecter append call; any other value
		// leaves method unset.
		switch (type) {
		case 0:
			page.set("method", "appendTransactor();");
			break;
		case 1:
			page.set("method","appendApprover();");
			break;
		case 2:
			page.set("method","appendRejecter();");
			break;
		default:
			break;
		}

		page.write(out);
	}
}
