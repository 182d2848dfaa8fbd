/*
 * Renders the start view of a workflow template. The view shows the template's name, its start
 * step's name, the step's operators as a list, a pair of visibility flags and a script that fills
 * a sequence matrix on the page. renderStartView looks the template up by the templateId parameter
 * through TemplateManager, and fillStepInfo adds the start step's parts. buildSequenceScript turns
 * the step's assignments from WorkflowAssignmentManager into JavaScript calls whose string
 * arguments are escaped by escapeScriptString.
 */
package asi.edmssvc;

import asi.edms.data.DocUtil;
import asi.edms.data.Operator;
import asi.edms.data.OperatorPair;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WorkflowAssignmentManager;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowStartAction
{
    private static WorkflowStartAction instance = null;
       
    /**
     * Creates the instance on the first call, without locking.
     */
    public static WorkflowStartAction getInstance() throws Exception
    {
        if (instance == null)
        {
            instance = new WorkflowStartAction();
        }
        
        return instance;
    }
    
    public void renderStartView(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        PrintWriter writer = response.getWriter();
        
        TemplateRegistry depot = TemplateLoader.getTemplates();
        TemplateRenderer render = depot.get("oe_workflow_start_view").createRenderer();
                        
        LabelResources.getInstance().populateLabels(render, "G47.", session.getLocale());
        
        int id = DocUtil.parseIntSafe(request.getParameter("templateId"));
        WorkflowDefinition wf = TemplateManager.getInstance().getTemplate(session, id);
                
        render.set("actionURL", request.getRequestURI());
        render.set("templateName", ValueUtil.escapeHtml(wf.getName()));
        
        // The step fields are set after the name; with no start step they are left unset.
        fillStepInfo(render, session, wf);
        
        render.write(writer);
                
    }

    
    private void fillStepInfo(TemplateRenderer render, UserSession session, WorkflowDefinition wf) throws Exception {
        WFStartStep step = wf.getStartStep();
        
        if (step != null)
        {
            render.set("startName", ValueUtil.escapeHtml(step.getName()));
            render.set("asgnPerformerList", buildOperatorList(step.getOperator()));            
            // The two flags are always opposite: a step that checks view permission shows the
            // noTrans block and hides showTrans, and otherwise it is the reverse.
            if (step.getCheckViewPermission())
            {
                render.set("noTrans", "inline");
                render.set("showTrans", "none");
            }
            else
            {
                render.set("showTrans", "inline");
                render.set("noTrans", "none");
            }

            render.set("loadFunctions", buildSequenceScript(step.getAssignmentId()));
        }
    }
        
    /**
     * Emits one <li> per operator with the escaped full name; a null or empty list gives an empty
     * string.
     */
    private String buildOperatorList(List oes) throws Exception {
    	StringBuffer sb = new StringBuffer();
    	if (oes != null && oes.size() > 0)
    	{
    		for (int i=0; i < oes.size(); i++)
    		{
    			Operator operator = (Operator) oes.get(i);
    			sb.append("<li>");
    			sb.append(ValueUtil.escapeHtml(operator.getOperatorFullName()));
    			sb.append("</li>");
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Two assignment pairs give showSequenceMatrix(); followed by two appendSequenceOperator
     * calls, each with an escaped key and value string. No assignments gives an empty script, so
     * the matrix is not shown.
     */
    public String buildSequenceScript(int AssignmentId) throws Exception 
    {
        String script = "";
        String key = "";
        String value = "";
        String opType = "";
        String opName = "";
        String opId = "";
        
        List ops = WorkflowAssignmentManager.getInstance().getAssignments(AssignmentId);
        if (ops == null)
        {
           return "";
        }
        
        if (ops.size() == 0)
        {
           return "";
        }
        
        script += "showSequenceMatrix();";
        for (int i=0; i < ops.size(); i++)
        {
            OperatorPair op = (OperatorPair) ops.get(i);
            key = formatSequenceOperatorKey(op);
            value = formatSequenceOperatorValue(op);
            
            script += "appendSequenceOperator(\"" + escapeScriptString(key) + "\", \"" + escapeScriptString(value) + "\");";
        }
        
        return script;
    }
    
    /**
     * Joins name, id and type with colons; for example, Sales, 7 and T give Sales:7:T. String
     * concatenation turns a null part into the text null, so the result is never null for
     * escapeScriptString.
     */
    private String formatSequenceOperatorKey(OperatorPair op)
    {
    	String key = op.getFirstOperatorName() + ":" + op.getFirstOperatorId() + ":" + op.getFirstOperatorType();
    	return key;
    }
    
    private String formatSequenceOperatorValue(OperatorPair op)
    {
    	String value = op.getSecondOperatorName() + ":" + op.getSecondOperatorId() + ":" + op.getSecondOperatorType();
    	return value;
    }
    
    static String escapeScriptString(String s)
    {
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < s.length(); i++)
    	{
    		char c = s.charAt(i);
    		if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
    		{
    			sb.append(String.format("\\u%04x", new Object[] { new Integer(c) }));
    		}
    		else
    		{
    			sb.append(c);
    		}
    	}
    	return sb.toString();
    }
}
