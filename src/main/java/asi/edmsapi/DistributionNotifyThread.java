/*
 * Sends the end-of-workflow notification on its own thread. The template's end step decides
 * whether to mail a summary, a built distribution package, or both. The constructor only stores
 * its arguments; all work happens in run, and any exception is logged rather than thrown.
 */
package asi.edmsapi;

import asi.edms.data.UserSession;
import asi.edms.data.WorkflowInfo;
import asi.utility.Logger;

import java.util.List;

public class DistributionNotifyThread extends Thread
{
  private Logger logger = null;
  private UserSession session = null;
  private List recipients = null;
  private WorkflowInfo settings = null;
  private List groups = null;
  private List additionalRecipients = null;

  public DistributionNotifyThread(UserSession _session, List _recipients,
          WorkflowInfo _settings, List _groups,List _additionalRecipients, Logger _logger)
  {
    session = _session;
    recipients = _recipients;
    settings = _settings;
    groups = _groups;
    additionalRecipients = _additionalRecipients;
    logger = _logger;
  }

  @Override
  public void run()
  {
    try
    {
      logger.log(" *************** DistributionNotifyThread : thread strated ...");
      // Both ids come from the same end step; a missing template or end step surfaces as an
      // exception caught below.
      int notificationPolicyId = settings.getTemplate().getEndStep().getNotificationPolicyId();
      int distributionMethodId = settings.getTemplate().getEndStep().getDistributionMethodId();
      // Only policy ids 1 to 3 trigger a notification; 0, negatives or 4 skip straight to the
      // closing log.
      if ( notificationPolicyId < 1 || notificationPolicyId > 3 )
      {
        // no notification policy selected
      }
      else
      {
        // Summary only: no package is built, so the attachment path argument is null.
        if (distributionMethodId==1)  // summary email only
        {   
          MessageManager.getInstance().sendWorkflowSummary(session, recipients, 
                  settings, groups, additionalRecipients, null, notificationPolicyId);
        }
        else 
        {
          // A method id outside 1 to 3 sends nothing, even when the policy is valid.
          if (distributionMethodId==2) // full document package
          {   
            String outPath = WorkflowNotifier.getInstance().createDistributionPackage(session, settings);
            MessageManager.getInstance().sendWorkflowPackage(session, settings, outPath, notificationPolicyId);
          }
          else if (distributionMethodId==3) // both a summary email and full document package
          {   
            // Method 3 builds the same package as method 2, but hands its path to the summary mail
            // instead of sending the package on its own.
            String outPath = WorkflowNotifier.getInstance().createDistributionPackage(session, settings);
            MessageManager.getInstance().sendWorkflowSummary(session, recipients, 
                    settings, groups, additionalRecipients, outPath, notificationPolicyId);
          }

        }
      }
      logger.log(" *************** DistributionNotifyThread : thread ended");
    }
    catch (Exception ex)
    {
      logger.logException(ex);
      System.out.println(" ******************** thread ended with error *************** ");
    }
  }
}
