/*
 * Starts a workflow for a document when a template allows it, returning silently at each failed
 * check; errors are only printed.
 */
package asi.edmsapi;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFStartStep;
import asi.edms.data.AccessGuard;
import asi.edms.data.WorkflowDefinition;
import asi.utility.AppConfig;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class WorkflowStartHandler
{
  private static WorkflowStartHandler instance = null;
  private static String LOCK = "block";
  
  public static WorkflowStartHandler getInstance(AppConfig config) throws Exception
  {
    if (instance==null)
    {
      synchronized (LOCK)
      {
        instance = new WorkflowStartHandler();
	instance.init(config);
      }
    }
    return instance;
  }
  
  /**
   * Takes the configuration but does nothing with it.
   */
  private void init(AppConfig config) throws Exception
  {
  }

  public void handleWorkflowStart(HttpServletRequest request, 
        int templateId, String docId, String userId, int printFlag)
  {
    try
    {
      UserSession user = new UserSession(docId, userId);
      // The count result is used as the workflow revision id; 0 means there is nothing to start.
      int wfRevisionId = TemplateManager.getInstance().countTemplateItems(user, templateId, printFlag);
      if (wfRevisionId == 0) return;
      WorkflowDefinition process = TemplateManager.getInstance().getTemplate(user, wfRevisionId);
      if (process == null) return;
      WFStartStep start = process.getStartStep(); 
      // The caller must be able to read the start step's assignment before the document is added.
      if (! AccessGuard.getInstance().canRead(user, start.getAssignmentId()) ) return;
      // The file name comes from looking up templateId and docId, and the current time is passed
      // along with it.
      WorkflowHelper.addDocumentToProcess(request, user, templateId, wfRevisionId, 
        EdmsFileManager.getFileDataById(templateId, docId).getFileName(), "", 
        new Date());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
