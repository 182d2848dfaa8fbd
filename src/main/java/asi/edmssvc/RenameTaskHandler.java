/*
 * Shows and processes the dialog that renames a workflow task. showRenameForm loads the task for
 * the session and picks one of three panel states based on whether the task was found and whether
 * the user holds RENAME_WORKFLOW_RPOCESS. renameTask updates the name only when that permission is
 * held, then renders the same template with a script that refreshes the opener window and closes
 * the dialog.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.MessageDataService;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowInfo;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.LabelResources;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class RenameTaskHandler {
  private static RenameTaskHandler instance = null;
  private RenameTaskHandler(){}
  public static RenameTaskHandler getInstance() {
    // The literal "BLOCK" is interned, so this lock is the same object as any other "BLOCK"
    // literal in the JVM.
    synchronized("BLOCK") {
      if(instance == null) {
        instance = new RenameTaskHandler();
      }
    }
    return instance;
  }
  public void showRenameForm(UserSession userSession,HttpServletRequest request,HttpServletResponse response) throws Exception {

    WorkflowInfo taskInfo = null;
    String sTaskId = request.getParameter("taskId");
    int taskId = 0;
    try {
      taskId = Integer.parseInt(sTaskId);
    }
    catch(NumberFormatException e) {
    }
    // An absent or non-numeric taskId looks up id 0; a null result means the task is not visible
    // to this session.
    taskInfo = MessageDataService.getInstance().findEntryByKey(userSession,taskId);

    PrintWriter out = response.getWriter();
    TemplateRenderer template = TemplateLoader.getTemplates().get("oe_rename_task").createRenderer();
    LabelResources.getInstance().populateLabels(template,"G49.",userSession.getLocale());
    template.set("actionURL",request.getRequestURI());

    // Both panels start hidden, and each branch below shows exactly one of them.
    template.set("showUpdate","none");
    template.set("showClose","none");
    if(taskInfo == null) {
      template.set("info_msg","You are not authorized to rename workflow process.");
      template.set("showClose","block");
    }
    else
    if(EdmsSecurityManager.getInstance().checkAccessForUser("RENAME_WORKFLOW_RPOCESS",userSession)) {
      template.set("showUpdate","block");
      template.set("taskName",taskInfo.getName());
      template.set("taskId",request.getParameter("taskId"));
    }
    else {
      template.set("taskName",taskInfo.getName());
      template.set("info_msg","You are not authorized to rename workflow process.");
      template.set("showClose","block");
    }
            
    template.write(out);
    out.flush();

  }

  public void renameTask(UserSession userSession,HttpServletRequest request,HttpServletResponse response) throws Exception {

    String sTaskId = request.getParameter("taskId");
    int taskId = 0;
    try {
      taskId = Integer.parseInt(sTaskId);
    }
    catch(NumberFormatException e) {
    }
    String taskName = request.getParameter("taskName");
    // Without the permission nothing is updated, and the page below is still rendered the same
    // way.
    if(EdmsSecurityManager.getInstance().checkAccessForUser("RENAME_WORKFLOW_RPOCESS",userSession)) {
      MessageDataService.getInstance().updateText(taskId,taskName);
    }

    PrintWriter out = response.getWriter();
    TemplateRenderer template = TemplateLoader.getTemplates().get("oe_rename_task").createRenderer();
    LabelResources.getInstance().populateLabels(template,"G49.",userSession.getLocale());
    template.set("actionURL",request.getRequestURI());

    template.set("showUpdate","none");
    template.set("showClose","none");
    // The refresh script is set whether or not the rename happened.
    template.set("script",buildRefreshScript());
    template.write(out);


    out.flush();

  }

  private String buildRefreshScript() {
    StringBuffer sb = new StringBuffer();
    sb.append("window.opener.refresh();");
    sb.append("self.close();");
    return sb.toString();
  }

}
