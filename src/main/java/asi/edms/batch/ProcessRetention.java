/*
 * A daily timer task applies retention rules. It selects each rule's resources whose age in whole
 * days since creation has reached the rule's period. For active rules it archives, deletes or
 * moves those resources and then marks their retention status. It then notifies the rule's target
 * link by email, instant message or both. init schedules this task on its own Timer, and run calls
 * runRetention, which passes every rule through processPolicies, filterPendingResources,
 * autoExecutePolicy and sendNotification. A system session is fetched once and cached in a field
 * shared by deletion, archiving, status updates and component registration.
 */
package asi.edms.batch;

import asi.edms.data.DocumentClass;
import asi.edms.data.FileData;
import asi.edms.data.RetentionRule;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserInfo;
import asi.edms.data.WorkflowRecord;
import asi.edms.data.ArchiveManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.MessageManager;
import asi.edms.data.CategoryMgr;
import asi.edmsapi.SecurityDelegate;
import asi.edmsapi.WebFormHelper;
import asi.utility.AppConfig;
import asi.utility.ComponentLoader;
import asi.utility.Logger;
import asi.utility.Service;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process retention policies. Support retention for both folder and class levels.
 */
public class ProcessRetention extends TimerTask implements Service {
   /**
    * Created on the first getInstance call and returned by every later call.
    */
   private static ProcessRetention instance = null;
   private static Logger logger = null;
   /**
    * Set by the first init call so later calls return before scheduling; a TimerTask may be
    * scheduled only once.
    */
   private boolean initialized = false;
   /**
    * System session id, filled by getSession on first need and reused for the life of the object.
    */
   private String session = null;

   /**
    * Nothing to release: init keeps no reference to the Timer it creates.
    */
   public void close()
      throws Exception
   {
   }

   public  void  init(AppConfig appConfig)
      throws Exception
   {
      if (initialized == true) {
         return;
      }
      initialized = true;

      Timestamp ts = new Timestamp(System.currentTimeMillis());
      logMessage("start retention process with timer.................." + ts.toString());
      // The default Timer constructor makes a non-daemon thread, which keeps running between daily
      // runs.
      Timer timer = new Timer();
      long delay = getScheduledDelay();
      // 86,400,000 ms, one day; fixed-rate scheduling keeps later runs tied to the first start
      // time rather than to when each run ends.
      long interval = 24 * 60 * 60 * 1000;
      Timestamp timestamp = new Timestamp(System.currentTimeMillis() + delay);
      System.out.println("The system will start to process retention policy at " + timestamp.toString());
      timer.scheduleAtFixedRate(this, delay, interval);
   }

   public static ProcessRetention getInstance()
      throws Exception
   {
      if (instance == null) {
         instance = new ProcessRetention();
      }
      return instance;
   }

   /**
    * Exceptions are printed and swallowed, because an exception escaping a TimerTask ends the
    * Timer thread and cancels all later runs.
    */
   public void run() {
      try {
         runRetention();
      }  catch (Exception  e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds an HTML message body: a greeting only when resource info is found for the link's code,
    * then an action sentence chosen by sequence for active rules (0 archived, 1 deleted, 2 review,
    * 3 moved; other values add nothing), or a generic sentence for inactive rules.
    */
   private String buildNotificationText(List fileList, RetentionRule retentionRule, WorkflowRecord targetLink)
      throws Exception
   {
      String className = null;
      String actionStr = "";
      UserInfo user = EdmsUserManager.getInstance().getResourceInfo(targetLink.getCode());
      if (user != null) {
         actionStr = "Dear " + user.getCompany() + " " + user.getCity() + "<br><br>";
      }
      if (retentionRule.isActive()) {
         if (retentionRule.getSequence() == 0) {
            actionStr += "The following retention policy has expired and the resources listed below have been archived.";
         } else if (retentionRule.getSequence() == 1) {
            actionStr += "The following retention policy has expired and the resources listed below have been deleted.";
         } else if (retentionRule.getSequence() == 2) {
            actionStr += "The following retention policy has expired and the resources listed below need to be reviewed.";
         } else if (retentionRule.getSequence() == 3) {
            actionStr += "The following retention policy has expired and the resources listed below need to be moved to " + retentionRule.getFolderName() + " folder.";
         }
      }
      else {
         actionStr += "The following retention policy has expired and requires your attention.";
      }
      String emailStr = actionStr + "<br>Retention policy name: " + retentionRule.getTitle() + "<br>";
      String domainName = SystemDomainDao.findDomainNameById(retentionRule.getDomain());
      emailStr = emailStr + "OpenEDMS domain name: " + domainName + "<br>";
      String policyFor = null;
      // frId 0 is folder retention and 1 is class retention; the class is looked up by domain and
      // limit, and if none is found the name prints as "null".
      if (retentionRule.getFrId() == 0) {
         emailStr = emailStr + "Retention policy type: Folder Retention<br>";
      } else if (retentionRule.getFrId() == 1) {
         DocumentClass dmClass = WebFormHelper.getDocumentClass(retentionRule.getDomain(), retentionRule.getLimit());
         if (dmClass != null) {
            className = dmClass.getName();
         }
         emailStr = emailStr + "Retention policy type: Class Retention - " + className + "<br>";
      }
      // A sequence outside 0 to 3 leaves policyFor null, which is printed as "null".
      if (retentionRule.getSequence() == 0) {
         policyFor = "Archive";
      }
      else if (retentionRule.getSequence() == 1) {
         policyFor = "Delete";
      }
      else if (retentionRule.getSequence() == 2) {
         policyFor = "Review";
      } else if (retentionRule.getSequence() == 3) {
         policyFor = "Move to folder " + retentionRule.getFolderName();
      }

      emailStr += "Retention policy for: " + policyFor;
      emailStr += "-------------------- Resource List -----------------------<br>";
      // One block per file, with its external reference and creation time; a null creation time
      // would throw here.
      for (int i = 0; i < fileList.size(); ++i) {
         FileData fdata = (FileData) fileList.get(i);
         emailStr = emailStr + "Resource path: " + fdata.getExternalRef() + "<br>";
         emailStr = emailStr + "Creation Date: " + fdata.getCreatedTime().toString() + "<br>";
         emailStr = emailStr + "-----------------------------------------------------------<br>";
      }
      emailStr = emailStr + "<br><br>OpenEDMS Administrator";
      return emailStr;
   }

  private void sendEmail(String bodyText, RetentionRule retentionRule,
      WorkflowRecord targetLink) throws Exception {

    logMessage("send email for policy: " + retentionRule.getTitle());
    String subject = "Retention Notifiction";
    // The link's label and its code are each passed through buildNameWithAddress and become the
    // first two arguments of sendEmail.
    String addressName = WebFormHelper.buildNameWithAddress(targetLink.getLabel());
    String owner = WebFormHelper.buildNameWithAddress(targetLink.getCode());
    MessageManager.getInstance().sendEmail(addressName, owner, null, null,
        subject, bodyText);
  }

   private void sendInstantMessage(String message, RetentionRule retentionRule,
      WorkflowRecord targetLink)
      throws Exception
   {
      logMessage("send instant message for policy: " + retentionRule.getTitle());
      // Sends to the same label and code as the email, with the same subject and HTML text.
      SecurityDelegate.invokeAzService(targetLink.getLabel(),  targetLink.getCode(),"Retention Notifiction", message);
   }

   private void sendNotification(List fileList, RetentionRule retentionRule)
      throws Exception
   {
      logMessage("send notification for policy: " + retentionRule.getTitle());
      WorkflowRecord targetLink = retentionRule.getTargetLink();
      // A rule without a target link sends nothing and raises no error.
      if (targetLink != null) {
         // The link's count holds the channel: 0 email, 1 instant message, 2 both. Any other value
         // sends nothing.
         int notificationType = targetLink.getCount();
         // The text is built once and shared by both channels.
         String message = buildNotificationText(fileList, retentionRule, targetLink);
         if ((notificationType == 0) || (notificationType == 2)) {
            sendEmail(message, retentionRule, targetLink);
         }
         if ((notificationType == 1) || (notificationType == 2))
            sendInstantMessage(message, retentionRule, targetLink);
      }
   }

   private void deleteFiles(List fileList)
      throws Exception
   {
      logMessage("retention management delete files..............");
      // Files are deleted under the shared system session. The description holds the domain id
      // (as loadResource fills it).
      session = getSession();
      for (int i = 0; i < fileList.size(); ++i) {
         FileData fdata = (FileData) fileList.get(i);
         logMessage("retention management delete files..............: " + fdata.getFileName());
         // An exception here propagates up through processPolicies and runRetention to run, so the
         // remaining files and rules of this pass are skipped.
         EdmsFileManager.deleteResource(fdata.getDescription(), fdata.getResourceId(), session);
      }
   }

   private void archiveFiles(List fileList)
      throws Exception
   {
      logMessage("retention management archive files..............");
      session = getSession();
      // One timestamp for the whole call, so every archive made in this batch has the same suffix,
      // e.g. "Retention Archive: a.doc(<time>)".
      Timestamp ts = new Timestamp(System.currentTimeMillis());
      for (int i = 0; i < fileList.size(); ++i) {
         FileData fdata = (FileData) fileList.get(i);
         logMessage("retention management archive files..............: " + fdata.getFileName() + "::res id: " + fdata.getResourceId());
         // The description is passed as the archive path argument.
         String retentionPath = fdata.getDescription();

         String fileName = "Retention Archive: " + fdata.getFileName()  + "(" + ts.toString() + ")";
         ArchiveManager.getInstance().archiveResource(fdata.getResourceId(), fileName, session, retentionPath);
      }

   }

   /**
    * Sequence 2 (review) and any other value perform no action, yet still fall through to the
    * retention status update below.
    */
   private void autoExecutePolicy(List pendingList, RetentionRule retentionRule)
      throws Exception
   {
      logMessage("Auto execute policy " + retentionRule.getTitle());
      if (retentionRule.getSequence() == 0)
         archiveFiles(pendingList);
      else if (retentionRule.getSequence() == 1)
         deleteFiles(pendingList);
      else if (retentionRule.getSequence() == 3) {
         CategoryMgr.getInstance().moveResourcesToFolder(pendingList, retentionRule.getFolderName(), retentionRule.getDomain());
      }
      // Runs after the action, so a failed archive, delete or move throws before any status is
      // recorded for this rule.
      applyRetentionToResources(pendingList, retentionRule);
   }

  /**
   * Updates retention status per file by its file resource id, the rule's category and domain; a
   * null list or null entries are skipped.
   */
  private void applyRetentionToResources(List pendingList, RetentionRule retentionRule)
    throws Exception {

    if (pendingList != null) {

      for (int i = 0; i < pendingList.size(); ++i) {

        FileData fdata = (FileData) pendingList.get(i);
        if (fdata != null) {
          CategoryMgr.getInstance().updateRetentionStatus(fdata.getFileResourceId(),
                                                retentionRule.getCategoryId(), retentionRule.getDomain(), getSession());
        }
      }
    }
  }

   /**
    * Whole days since creation, truncated: 47 hours gives 1. A creation time in the future gives
    * zero or a negative age.
    */
   private long getFileAgeDays(FileData fdata)
      throws Exception
   {
      long  age = 0;
      logMessage("get file age for file: "  + fdata.getFileName() + "::res id: " + fdata.getResourceId());
      long lastModTime = fdata.getCreatedTime().getTime();

      age = System.currentTimeMillis() - lastModTime;
      return age/(24 * 60 * 60 * 1000);
   }

   /**
    * A file qualifies when its age in days is at least the rule's period in days: with a 30-day
    * period, a 30-day-old file qualifies and a 29-day-old one does not. Returns null rather than
    * an empty list when none qualify.
    */
   private List filterPendingResources(List allFiles, RetentionRule rRule)
      throws Exception
   {
      long age = 0;
      int days = 0;
      List pendingList = null;
      days = RetentionRule.toDays(rRule.getPeriodType(), rRule.getPeriodCount());

      for (int j = 0; j < allFiles.size(); ++j) {
         FileData item = (FileData)allFiles.get(j);
         long fileAge = getFileAgeDays(item);
         if (fileAge >= days) {
            if (pendingList == null) {
               pendingList = new LinkedList();
            }
            pendingList.add(item);
         }
      }
      if (pendingList == null) {
         logMessage("There is no pending resources for policy: " + rRule.getTitle());
      } else {
         logMessage("There are " + pendingList.size() + " pending resources for policy: " + rRule.getTitle());
      }
      return pendingList;
   }

   /**
    * Class rules (frId 1) load the category's documents; all other rules load retention folders.
    * Active rules act before notifying, and inactive rules only notify. Rules without pending
    * resources send nothing.
    */
   private void processPolicies(List rulesList)
      throws Exception
   {

      List allFiles = null;
      List pendingList = null;
      for (int i=0; i <  rulesList.size(); ++i) {
         RetentionRule rRule = (RetentionRule) rulesList.get(i);
        if (rRule.getFrId() == 1) {
          allFiles = CategoryMgr.getDocumentsOfCategory(rRule.getDomain(), rRule.getCategoryId());
        }
        else {
          logMessage("getRetentionResources...............................");
          allFiles = CategoryMgr.getRetentionFolders(rRule.getDomain(), rRule.getCategoryId());
        }
        if (allFiles != null) {
          logMessage("there are " + allFiles.size() + "  resources for policy: " + rRule.getTitle());
          pendingList = filterPendingResources(allFiles, rRule);
          if ((pendingList != null) && (pendingList.size() > 0)) {
            if (rRule.isActive()) {
              autoExecutePolicy(pendingList, rRule);
            }
            sendNotification(pendingList, rRule);
          }
        }
        else {
          logMessage("there is no resources for policy: " + rRule.getTitle());
        }
      }
   }

   /**
    * Cached after the first successful fetch; a null result is fetched again on the next call.
    */
   private String getSession()
      throws Exception
   {
      if (session == null) {
         session = UserDataAccess.getSystemPerId();
      }
      return session;
   }

   void runRetention()
      throws Exception
   {
      // Get all retention policies.

      session = getSession();
      // Registration uses the system session and happens before rules are loaded.
      ComponentLoader.registerComponent(session, "Process Retention", "edmshost");
      List allRules = null;

      // Every element returned here is cast to RetentionRule in processPolicies.
      allRules = CategoryMgr.getAllCategories();

      if ((allRules != null) && (allRules.size() > 0)) {
            processPolicies(allRules);
      }
      else {
         logMessage("There is no retention policy specified in the system");
      }
   }

   /**
    * Parses text like "h:mm am" or "h:mm pm" into milliseconds from now until that time of day.
    * With no value, the delay is 0 and the first run starts at once. Without a space after the
    * minutes, the minutes run to the end of the text.
    */
   private static long getScheduledDelay() {
      long delay = 0;
      int sec = 0;
      int hours = 0;
      int minutes = 0;
      long totalNow = 0;
      int seconds = 0;
      int spacePos = 0;
      long totalScheduled = 0;
      Timestamp ts = null;
      String schedule = StatusCache.getValue("SystemTimer");
      if (schedule != null) {
         schedule = schedule.trim();

         // indexOf takes a character code here: 58 is ':' and 32 is ' '.
         sec = schedule.indexOf(58);
         spacePos = schedule.indexOf(32);
         if (spacePos < 0) {
            spacePos = schedule.length();
         }
         // Text without a colon, or starting with one, leaves hours and minutes at 0, so the run
         // is scheduled for midnight.
         if (sec > 0) {
            hours = Integer.parseInt(schedule.substring(0, sec));
            // "12:30 pm" stays at hour 12, which is noon. "12:30 am" gives hour 0, which is
            // 30 minutes past midnight.
            if ((schedule.indexOf("pm") >= 0) || (schedule.indexOf("PM") >= 0)) {
               if (hours < 12) {
                  hours += 12;
               }
            } else if (((schedule.indexOf("am") >= 0) || (schedule.indexOf("AM") >= 0)) && (hours == 12)) {
               hours = 0;
            }
            if (sec > 0) {
               minutes = Integer.parseInt(schedule.substring(sec +1, spacePos));
            }
         }

         System.out.println("Scheduled execution time: " + schedule);
         // Example: "2:15 pm" gives hours 14 and minutes 15, so 51,300,000 ms after midnight.
         totalScheduled = hours *60 * 60 * 1000 + minutes *60 * 1000;
         ts = new Timestamp(System.currentTimeMillis());
         // Only hours and minutes of the current local time count. At 13:00:40 with 14:15
         // scheduled, the delay is 75 minutes, so the run starts at 14:15:40.
         totalNow = ts.getHours() * 60 * 60 * 1000 + ts.getMinutes() * 60 * 1000;
         // Equal times give a delay of 0 and an immediate first run.
         if (totalScheduled >= totalNow)
            delay = totalScheduled - totalNow;
         else
            // Scheduled time already passed today: wait until it comes round tomorrow.
            delay = totalScheduled + 24 * 60 * 60 * 1000 - totalNow;
      }
      return delay;
   }

   private static void logMessage(String message)
      throws Exception
   {
      // The logger is fetched on the first message; each message goes both to standard output and
      // to the logger.
      if (logger == null) {
         logger = Logger.getInstance();
      }
      System.out.println(message);
      logger.log(message);
   }

}
