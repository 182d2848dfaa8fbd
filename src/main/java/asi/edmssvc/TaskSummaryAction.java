/*
 * Renders the summary page for one workflow task. renderSummary reads the taskId parameter and
 * looks the task up for the session. It fills the oe_workflow_view_task_summary template with the
 * request URI, the domain and, when the task is found, a text summary built by WorkflowNotifier,
 * then writes the result to the response. The single instance is created when the class loads and
 * keeps no per-request state.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.MessageDataService;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowInfo;
import asi.edmsapi.WorkflowNotifier;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

/**
 * This class is the handler for the summary of a given task.
 */
public class TaskSummaryAction  {
    
	private static String lockName = "BLOCK";
   
    private static TaskSummaryAction instance = new TaskSummaryAction();

    public static TaskSummaryAction getInstance() throws Exception {
        return instance;
    }

    private TaskSummaryAction() { }
    
    public void renderSummary(UserSession userSession,
                              HttpServletRequest req,
                              HttpServletResponse res)throws Exception {
        // Stays -1 when taskId is missing or not a number, since parseInt throws
        // NumberFormatException for null too and the exception is ignored.
        int taskId = -1;
        // get the query parameters
        try {
            taskId = Integer.parseInt(req.getParameter("taskId"));
        }
        catch(NumberFormatException nfe) {

        }
       
        // get the information about the task
        WorkflowInfo workflowInfo =
            MessageDataService.getInstance().findEntryByKey(
                userSession, taskId);
        
        // get the printwriter
        PrintWriter os = res.getWriter();
       
        // load the basic template.
        TemplateRenderer pr =
            TemplateLoader.getTemplates().get(
                "oe_workflow_view_task_summary").createRenderer();

        pr.set("actionURL", req.getRequestURI());

        pr.set("domainId", userSession.domainId);

        // When no task is found, summaryContent is left unset and the page is still written
        // without it.
        if(workflowInfo != null) {
            String text =
                WorkflowNotifier.getInstance().buildTextSummary(
                    userSession, workflowInfo);
            pr.set("summaryContent", text);
        }
        
        // send the resultant document for final presentation
        pr.write(os);

    }

 }
