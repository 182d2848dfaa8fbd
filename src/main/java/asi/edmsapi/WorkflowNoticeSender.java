/*
 * Builds workflow notification messages and sends them either as scheduled records or right away
 * as internal messages and emails. The scheduled path runs from sendNotices through buildNotices
 * and buildStepNotices: each task step's pre and post notify rules become one dated WorkflowRecord
 * per recipient, and each record is forwarded through ResourceFacade. The immediate paths
 * (notifyMonitors, notifyJumpAssignees, notifyNextStep, notifyDocumentsAdded) first expand group
 * operators into person ids. They then assemble an HTML body per person from the build helpers and
 * send it through deliverNotice, MessageManager.sendNotice, or both, depending on a notification
 * policy or on per-operator flags. All methods are static and keep no state between calls.
 */
package asi.edmsapi;

import asi.edms.data.WorkflowItem;
import asi.edms.data.EmailMessage;
import asi.edms.data.DocumentMgr;
import asi.edms.data.CounterPair;
import asi.edms.data.FileData;
import asi.edms.data.PagedResults;
import asi.edms.data.Operator;
import asi.edms.data.OperatorFormatter;
import asi.edms.data.OperatorRef;
import asi.edms.data.ResourceFacade;
import asi.edms.data.StatusCache;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowRecord;
import asi.utility.AppConfig;
import asi.utility.GroupMember;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class WorkflowNoticeSender {
  /**
   * Entry point for scheduled notices. Each record carries its own send date from
   * computeNotifyDate, and is handed to ResourceFacade.forward in the order buildNotices produced
   * it, step by step with pre notices before post notices.
   */
  public static void sendNotices(UserSession U, WorkflowInfo T) throws Exception {
    // buildNotices returns null for a null task or for a task with no steps, and nothing is sent
    // in those cases.
    List nlist = buildNotices(U, T);
    if (nlist == null)
      return;
    WorkflowRecord R = null;
    for (int idx = 0; idx < nlist.size(); idx++) {
      R = (WorkflowRecord)nlist.get(idx);
      ResourceFacade.getInstance().forward(U, R);
    }
    return;
  }

  /**
   * Collects the notices for every step of the task into one list. A step with no pre or post rule
   * adds nothing. An empty step list gives an empty list rather than null.
   */
  private static List buildNotices(UserSession U, WorkflowInfo T) throws Exception {
    if (T == null)
      return null;
    List rlist = new LinkedList();
    List slist = T.getSteps();
    if (slist == null)
      return null;
    WFAssignments asgn;
    // Each step's notices are scheduled from its range in DR (start, due), which is indexed in the
    // same order as slist.
    Date[][] DR = WorkflowHelper.computeDateRanges(slist, T.getCreateDate());
    List tlist = null;
    // The loop index selects both the step and its date row, so the date ranges must have at least
    // as many rows as there are steps.
    for (int idx = 0; idx < slist.size(); idx++) {
      asgn = (WFAssignments)slist.get(idx);

      // Pre rules are built from the step's start date and post (overdue) rules from its due date;
      // the rule type and amount then move the send date.
      tlist = buildStepNotices(asgn.getWfNotifyPre(), DR[idx][0], asgn, T, U);
      if (tlist != null)
         rlist.addAll(tlist);

      tlist = buildStepNotices(asgn.getWfNotifyPost(), DR[idx][1], asgn, T, U);
      if (tlist != null)
         rlist.addAll(tlist);
    }
    return rlist;
  }

  /** Build step notifiers -notices-
   * Builds one scheduled notice for every person named by the notify rule (groups are
   * expanded to their members). Overdue notices (type 2) also carry validation data.
   **/
  private static List buildStepNotices(PagedResults R, Date currDate, WFAssignments asgn,
    WorkflowInfo T, UserSession U) throws Exception {
    // The result list is allocated before the null check, but a missing rule still returns null,
    // which the caller skips.
    List rlist = new LinkedList();
    if (R == null)
      return null;
    java.sql.Date notifyDate = null;
    List operList = R.getRecipients();
    int ntype = R.getOptionType();

    // Recipients become "id:P" strings with groups flattened to members. A person named directly
    // and also through a group appears twice and gets two notices.
    List expList = expandPersonOperatorIds(operList, U.domainId);

    WorkflowRecord wfn = null;
    String subject= buildSubject(ntype, T.getName(), asgn.getName());
    String path = null;
    // One send date is computed for the rule and shared by every recipient's record.
    notifyDate = computeNotifyDate(R, currDate);
    // Only type 2 records get the validation path and the task key label built by buildTaskKey.
    // All other types use the four-argument record with no path or label.
    if (ntype == 2) {
      //post notification has validation
      path = "postNotifyValidation";
      String label = buildTaskKey(U, asgn, T);

      for (int idx = 0; idx < expList.size(); idx++) {
        String name = (String)expList.get(idx);
        // The part before the first colon is the operator id. With "jsmith:P" the id is "jsmith",
        // which is passed to both sanitizeName (for the greeting) and encodeName (for the task
        // link).
        String rId = name.split(":")[0];
        String cname = DocumentMgr.getInstance().sanitizeName(rId);
        String ename = DocumentMgr.getInstance().encodeName(rId);
        String bsubj = buildBody(cname, ename, U.domainId, ntype, asgn, T);
        wfn = new WorkflowRecord(name, subject, bsubj, notifyDate,
          path, label);
        rlist.add(wfn);
        wfn = null;
      }
    }
    else {
      for (int idx = 0; idx < expList.size(); idx++) {
        String name = (String)expList.get(idx);
        String rId = name.split(":")[0];
        String cname = DocumentMgr.getInstance().sanitizeName(rId);
        String ename = DocumentMgr.getInstance().encodeName(rId);
        String bsubj = buildBody(cname, ename, U.domainId, ntype, asgn, T);
        wfn = new WorkflowRecord(name, subject, bsubj, notifyDate);
        rlist.add(wfn);
        wfn = null;
      }
    }
    return rlist;
 }

  /**
   * Turns OperatorRef entries into "id:P" strings. Type "P" is kept as is and type "G" is replaced
   * by its role members in the given domain. Any other type is dropped, and a group whose member
   * lookup returns null contributes nothing.
   */
  private static List expandPersonOperatorIds(List operList, String domainId)
    throws Exception {
    List rlist = new LinkedList();
    OperatorRef opp = null;
    String op = null;
    for (int idx = 0; idx < operList.size(); idx++) {
      opp = (OperatorRef)operList.get(idx);
      if (opp.getResourceType().equals("P")) {
        op = opp.getResourceId() + ":" + "P";
        rlist.add(op);
        op = null;
      }
      else if (opp.getResourceType().equals("G")) {
        List elist = RoleDataAccess.getInstance().getRoleMembers(domainId,
          opp.getResourceId());
        if (elist != null) {
          GroupMember gm = null;
          for (int m = 0; m < elist.size(); m++) {
            gm = (GroupMember)elist.get(m);
            op = gm.getMemberId() + ":" + "P";
            rlist.add(op);
            op = null;
          }
        }
      }
    }
    return rlist;
  }

  /** Expands groups into person operator references that keep the group's
   * notify and mail flags.
   **/
  private static List expandOperatorRefs(List operList, String domainId)
    throws Exception {
    // Unlike expandPersonOperatorIds, this keeps OperatorRef objects, so notifyMonitors can still
    // read each recipient's notify flags. A person entry is the same object from the input. Each
    // group member becomes a new "P" reference that copies the group's message and email flags.
    List rlist = new LinkedList();
    OperatorRef opp = null;
    for (int idx = 0; idx < operList.size(); idx++) {
      opp = (OperatorRef)operList.get(idx);
      if (opp.getResourceType().equals("P")) {
        rlist.add(opp);
      }
      else if (opp.getResourceType().equals("G")) {
        List elist = RoleDataAccess.getInstance().getRoleMembers(domainId,
          opp.getResourceId());
        if (elist != null) {
          GroupMember gm = null;
          OperatorRef op = null;
          for (int m = 0; m < elist.size(); m++) {
            gm = (GroupMember)elist.get(m);
            op = new OperatorRef();
            op.setResourceId(gm.getMemberId());
            op.setResourceType("P");
            op.setNotifyByMessage(opp.getNotifyByMessage());
            op.setNotifyByEmail(opp.getNotifyByEmail());
            rlist.add(op);
            op = null;
          }
        }
      }
    }
    return rlist;
  }

  /** This method is used to expand a list of operators (persons and groups) into
   * a list of persons only ids.
   **/
  public static List toOperatorIds(List operList, String domainId) throws Exception {
    // Same expansion as expandPersonOperatorIds, but for Operator objects, which are tested with
    // isPerson and isGroup instead of a type letter. An operator that is neither is dropped.
    List rlist = new LinkedList();
    Operator opp = null;
    String op = null;
    for (int idx = 0; idx < operList.size(); idx++) {
      opp = (Operator)operList.get(idx);
      if (opp.isPerson()) {
        op = opp.getOperatorID() + ":" + "P";
        rlist.add(op);
        op = null;
      }
      else if (opp.isGroup()) {
        List elist = RoleDataAccess.getInstance().getRoleMembers(domainId,
          opp.getOperatorID());
        if (elist != null) {
          GroupMember gm = null;
          for (int m = 0; m < elist.size(); m++) {
            gm = (GroupMember)elist.get(m);
            op = gm.getMemberId() + ":" + "P";
            rlist.add(op);
            op = null;
          }
        }
      }
    }
    return rlist;
  }

  /**
   * Maps a rule code to a subject line. Codes 2, 4, 5, 6 and 7 have their own text; 1, 3 and every
   * other code fall to the generic subject. For example, code 6 with cycle "Invoices" gives
   * "Workflow Process 'Invoices' Stopped". The assignment name is accepted but never placed in the
   * subject.
   */
  private static String buildSubject(int notifyRule, String cycleName,
    String asgnName) {
    StringBuffer sbuf = new StringBuffer();

    switch (notifyRule) {
      case 4:
        sbuf.append("Workflow Input Required");
        break;

      case 2:
        sbuf.append("WORKFLOW - TASK PASSED DUE DAY (Task: " + cycleName + ")");
        break;

      case 5:
        sbuf.append("New Document Added to Workflow '" + cycleName + "'");
        break;

	case 6:
        sbuf.append("Workflow Process '" + cycleName + "' Stopped");
        break;

      case 7:
        sbuf.append("Workflow Process '" + cycleName + "' Back to Submitter");
        break;

      default:
        sbuf.append("Workflow Activity Notice");
        break;
    }
    return sbuf.toString();
  }

  /**
   * Body for scheduled notices: greeting, a line for rule 2 (overdue) or 3 (task waiting), then
   * process info, then a sign-off.
   */
  private static String buildBody(String cname, String ename, String domainId,
	int notifyRule, WFAssignments asgn, WorkflowInfo T) throws Exception {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("Dear ");
    sbuf.append(cname);
    sbuf.append(", <BR><BR>");
    sbuf.append("This is a auto notification from OpenEDMS workflow.<BR><BR>");

    switch (notifyRule) {
      case 2:
        sbuf.append("You or your group have a task passed due day. Please process it immediately.<BR><BR>");
        break;

      case 3:
        sbuf.append("There is a task waitting for you to process. Please click the following link to proceed the task.<BR><BR>");
        break;

      default:
        break;
    }

    int phase = T.getStatus();  //assignment phase this is on
    // When the assignment has no status item, the stage label falls back to status code 1.
    int action = 1;
    WorkflowItem asgnStatus = asgn.getWfAsgnStatus();
    if (asgnStatus != null)
      action = asgnStatus.getStatus();
    sbuf.append(buildProcessInfo(ename, domainId, T, phase, asgn, WorkflowHelper.statusLabel(action, 1), true));

    sbuf.append("<BR><BR>Best Regards,<BR>OpenEDMS.com" );
    return sbuf.toString();
  }

  /**
   * Shifts the base date by the rule's duration. Type 3 moves it earlier and type 2 moves it
   * later; every other type sends on the base date itself. For example, with an amount of 2, a
   * type 3 rule is dated two duration units before the step start, and a type 2 rule two units
   * after the due date.
   */
  private static java.sql.Date computeNotifyDate(PagedResults R, Date currDate) {
    java.sql.Date ndt = null;
    int ntype = R.getOptionType();
    int unit = R.getDurationType();
    int amt = R.getDuration();
    Date udate = null;
    if (ntype == 3)
      udate = WorkflowHelper.addDuration(unit, 0-amt, currDate);
    else if (ntype == 2)
      udate = WorkflowHelper.addDuration(unit, amt, currDate);
    else
      udate = currDate;
    // The result is converted to java.sql.Date for the WorkflowRecord constructor.
    ndt = new java.sql.Date(udate.getTime());
    return ndt;
  }

  /**
   * Builds the label for overdue notices in the form "domainId:<d>;asgnId:<a>;taskId:<t>". For
   * example, domain "d1", assignment 7 and task 42 give "domainId:d1;asgnId:7;taskId:42".
   */
  private static String buildTaskKey(UserSession U, WFAssignments A, WorkflowInfo T) {
    StringBuffer sbf = new StringBuffer();
    sbf.append("domainId:" + U.domainId + ";");
    sbf.append("asgnId:" + A.getWfAssignmentId() + ";");
    // The value from getTaskId is what goes in as the task id, matching the taskId parameter
    // written by buildTaskLink.
    sbf.append("taskId:" + T.getTaskId());
    return sbf.toString();
  }

  /** Monitor notification.
   *
   **/
  public static void notifyMonitors(UserSession U, WorkflowInfo T, WFAssignments asgn,
    int rule, int statusCode) throws Exception {
    // The acting user's sanitized name is used as the signature at the end of every monitor's
    // message.
    String cname = DocumentMgr.getInstance().sanitizeName(U.userId);

    WorkflowRecord wfn = null;
    // Monitors are the approvers of the task's template. With none, nothing is sent and only a
    // console line is printed.
    List monitorList = T.getTemplate().getApprovers();
    if (monitorList != null && monitorList.size() > 0) {
      System.out.println("== monitorList != null");
      String domainId = U.domainId;
      monitorList = expandOperatorRefs(monitorList, domainId);
      OperatorRef opp = null;
      String operName = null;

      String op = null;    //recipient
      // Rule 1 has no case in buildSubject, so monitors always get the generic subject.
      String subject= buildSubject(1, T.getName(), asgn.getName());
      for (int idx = 0; idx < monitorList.size(); idx++) {
        StringBuffer sbuf = new StringBuffer();

        opp = (OperatorRef)monitorList.get(idx);

        op = opp.getResourceId() + ":" + opp.getResourceType();

        operName = opp.getResourceId();
        String cName = DocumentMgr.getInstance().sanitizeName(operName);
        String eName = DocumentMgr.getInstance().encodeName(operName);

        String fileDomainId = U.domainId;

        sbuf.append("Dear ");
        sbuf.append(cName);
        sbuf.append(", <BR><BR>");
        // The rule passed in becomes the stage phase in the report, and statusCode chooses both
        // the wording and the action label.
        String bodys = buildStatusReport(cName, eName, fileDomainId, T, rule,
          asgn, statusCode, cname, true);
        sbuf.append(bodys);
        bodys = null;

        sbuf.append("<BR><BR>");
        sbuf.append(cname);

        // The two flags are checked independently, so a monitor with both set gets an internal
        // notice and an email notice. The internal record's sender label is the acting user as a
        // person operator.
        if (opp.getNotifyByMessage() == 1) {   //internal notification.
          wfn = new WorkflowRecord(op, subject, sbuf.toString());
          wfn.setLabel(U.userId + ":P");
          deliverNotice(U, wfn);
          wfn = null;
        }

        if (opp.getNotifyByEmail() == 1)  //external notification
          MessageManager.getInstance().sendNotice(U, subject,
            sbuf.toString(), operName, opp.getResourceType());
      }
    }
    else {
      System.out.println("== monitorList is null");
    }
    return;
  }

 /**
  * Jump asignee notification
  * Notification policy of the target assignment:
  * 1.Internal 2.External 3.Both 4.None
  */
 public static void notifyJumpAssignees(UserSession U, WorkflowInfo T, WFAssignments currAsgn,
    int rule, WFAssignments targetAsgn)
    throws Exception {

    // Policy 4 means no notification at all, so it returns before any lookup or expansion.
    int notifyCode  = targetAsgn.getNotificationPolicy();
    if(notifyCode == 4) return;

    String cname = DocumentMgr.getInstance().sanitizeName(U.userId);

    WorkflowRecord wfn = null;
    T.getTemplate();

    // The recipients come from WorkflowNotifier for the target assignment and are flattened to
    // "id:P" strings by toOperatorIds.
    List jumpAsgnOperatorList = WorkflowNotifier.getInstance().getNotifyOperators(T, targetAsgn);

    if (jumpAsgnOperatorList != null && jumpAsgnOperatorList.size() > 0) {
      jumpAsgnOperatorList = toOperatorIds(jumpAsgnOperatorList, U.domainId);

      String op = null;    //recipient
      String subject = null;
      // A target with reject id 0 means the process stopped (subject rule 6); any other reject id
      // means it went back to the submitter (subject rule 7). buildRejectBody makes the same
      // choice for its closing words.
      if(targetAsgn.getRejectId() == 0){
		 subject= buildSubject(6, T.getName(), currAsgn.getName());
     }else{
		 subject= buildSubject(7, T.getName(), currAsgn.getName());
     }

      for (int idx = 0; idx < jumpAsgnOperatorList.size(); idx++) {
        StringBuffer sbuf = new StringBuffer();

        op = (String)jumpAsgnOperatorList.get(idx);
        String operName_notformat = op.split(":")[0];
        String cName = DocumentMgr.getInstance().sanitizeName(operName_notformat);
        String eName = DocumentMgr.getInstance().encodeName(operName_notformat);

        String fileDomainId = U.domainId;

        sbuf.append("Dear ");
        sbuf.append(cName);
        sbuf.append(", <BR><BR>");
        String bodys = buildRejectBody(cName, eName, fileDomainId, T, currAsgn,  rule, cname, targetAsgn);
        sbuf.append(bodys);
        bodys = null;

        sbuf.append("<BR><BR>");
        sbuf.append(cname);

        // Policy 1 sends only the internal notice. Every other policy that reaches this point
        // sends the email, and policy 3 also delivers the internal notice.
        if (notifyCode == 1) {   //internal notification.
          wfn = new WorkflowRecord(op, subject, sbuf.toString());
          wfn.setLabel(U.userId + ":P");
          deliverNotice(U, wfn);
          wfn = null;
        }
        else{
	       MessageManager.getInstance().sendNotice(U, subject,
	            sbuf.toString(), operName_notformat, "P");

	       if(notifyCode == 3){
		       wfn = new WorkflowRecord(op, subject, sbuf.toString());
		       wfn.setLabel(U.userId + ":P");
		       deliverNotice(U, wfn);
		       wfn = null;
		   }
        }

      }
    }
    else {
      System.out.println("== JumpAsgnOperatorList is null");
    }
    return;
  }

	/*
	* send Notice to target(next or previous) assignment
	*/
	public static void notifyNextStep(UserSession U, WorkflowInfo T, WFAssignments fromAssignment,
    			int assignmentStatus, int rule, WFAssignments nextAssignment) throws Exception {

    	// Sends "Workflow Input Required" to the operators of the next (or previous) assignment.
    	// The policy check comes first, and the step is then skipped unless the source assignment
    	// asks to notify the next step and the target has operators.
    	String cname = DocumentMgr.getInstance().sanitizeName(U.userId);

	    int notifyCode  = nextAssignment.getNotificationPolicy();
	    if(notifyCode == 4) return;

	    List nextAsgn = nextAssignment.getWfAssignmentOperator();

		if(!fromAssignment.isNotifyNextStep() || nextAsgn == null || nextAsgn.size() == 0)
			return;

	    WorkflowRecord wfn = null;
	    String op = null;
	    String subject= buildSubject(4, T.getName(),
	        fromAssignment.getName());

		nextAsgn = toOperatorIds(nextAsgn, U.domainId);
	    for (int idx = 0; idx < nextAsgn.size(); idx++) {
	        StringBuffer sbuf = new StringBuffer();

	        op = (String)nextAsgn.get(idx);
	        String operName_notformat = op.split(":")[0];

	        String cName = DocumentMgr.getInstance().sanitizeName(operName_notformat);
	        String eName = DocumentMgr.getInstance().encodeName(operName_notformat);

	        sbuf.append("Dear ");
	        sbuf.append(cName);
	        sbuf.append(", <BR><BR>");

	        // The encoded name and the session domain are passed on to become the loginId and
	        // domainId of the task link. The stage named in the body is the target assignment, not
	        // the source.
	        sbuf.append(buildAssignmentBody(eName, U.domainId, T, assignmentStatus, fromAssignment, nextAssignment, rule, true));
	        sbuf.append("<BR><BR>");
	        sbuf.append(cname);

			// Same policy handling as notifyJumpAssignees: 1 is internal only, 3 is both, and any
			// other value that reaches here is email only.
			if (notifyCode == 1) {   //internal notification.
	          wfn = new WorkflowRecord(op, subject, sbuf.toString());
	          wfn.setLabel(U.userId + ":P");
	          deliverNotice(U, wfn);
	          wfn = null;
	        }
	        else{
		       MessageManager.getInstance().sendNotice(U, subject,
		            sbuf.toString(), operName_notformat, "P");

		       if(notifyCode == 3){
			       wfn = new WorkflowRecord(op, subject, sbuf.toString());
			       wfn.setLabel(U.userId + ":P");
			       deliverNotice(U, wfn);
			       wfn = null;
			   }
	        }

	    }
	    return;
	}

  /** To notify that documents has been added to this assignment. The operators of this
   * assignment are notified; group operators are expanded to their members.
   **/
  public static void notifyDocumentsAdded(UserSession U, WorkflowInfo T, WFAssignments asgn,
    List docList) throws Exception {
    // Tells the assignment's operators which documents were added. The document ids are joined
    // once and reused in every operator's body.
    String cname = DocumentMgr.getInstance().sanitizeName(U.userId);

    int notifyCode  = asgn.getNotificationPolicy();
    if(notifyCode == 4) return;

    List stkList = asgn.getWfAssignmentOperator();
    if (stkList == null || stkList.size() == 0)
      return;

    WorkflowRecord wfn = null;
    String subject = buildSubject(
      5,
      T.getName(), asgn.getName());
    String op = null;
    stkList = toOperatorIds(stkList, U.domainId);

    String dlist = joinIds(docList);
    for (int idx = 0; idx < stkList.size(); idx++) {
      StringBuffer sbuf = new StringBuffer();
      op = (String)stkList.get(idx);
      String operName_notformat = op.split(":")[0];
      String cName = DocumentMgr.getInstance().sanitizeName(operName_notformat);
      String eName = DocumentMgr.getInstance().encodeName(operName_notformat);

      sbuf.append("Dear ");
      sbuf.append(cName);
      sbuf.append(", <BR><BR>");

      sbuf.append(buildDocumentAddedBody(eName, U.domainId, T, asgn, dlist));

      sbuf.append("<BR><BR>");
      sbuf.append(cname);

      // Here the policy is tested value by value: 1 or 3 delivers internally and 2 or 3 emails. A
      // policy outside 1 to 4 builds the messages but sends nothing.
      if (notifyCode == 1 || notifyCode == 3) {   //internal notification.
	      wfn = new WorkflowRecord(op, subject, sbuf.toString());
	      wfn.setLabel(U.userId + ":P");
	      deliverNotice(U, wfn);
	      wfn = null;
      }
      if(notifyCode == 2 || notifyCode == 3) {
          MessageManager.getInstance().sendNotice(U, subject,
            sbuf.toString(), operName_notformat, "P");
      }
    }
    return;
  }

  /**
   * Returns the two-line summary of process name with phase label and stage name with action
   * label. Names are HTML-escaped, and the phase is turned into text by
   * WorkflowHelper.statusLabel.
   */
  private static String buildProcessInfo(String cname, String ename, WorkflowInfo T,
    int phase, WFAssignments asgn, String action, boolean showNav) throws Exception {
    StringBuffer sbf = new StringBuffer();
    // the task link is built but not included in the report
    buildTaskLink(cname, ename, T);
    sbf.append("Process Name: <B>");
    sbf.append(escapeHtml(T.getName()));
    sbf.append("</B> (");
    sbf.append(WorkflowHelper.statusLabel(phase, 1));
    sbf.append(")<BR>");
    sbf.append("Stage Name: <B>");
    sbf.append(escapeHtml(asgn.getName()));
    sbf.append("</B> (");
    sbf.append(action);
    sbf.append(")");
    return sbf.toString();
  }

  /** Build status report.
   *
   */
  private static String buildStatusReport(String cName, String eName,
    String domainId, WorkflowInfo T, int phase, WFAssignments asgn, int status, String approverName, boolean showNav)
    throws Exception {
    // Status 2 is worded as documents having been acted on by the approver. Any other status is
    // worded as the whole process, naming its owner and creation date. Both forms list the
    // documents and end with the process info block.
    StringBuffer sbf = new StringBuffer();
    String action = WorkflowHelper.statusLabel(status, 1);

    sbf.append("This is a status report for the <B>");
    sbf.append(escapeHtml(T.getName()));
    sbf.append("</B> workflow process. <BR>");

    if (status == 2) {
      sbf.append("The document(s) &quot;");
      sbf.append(buildDocumentList(T.getOperators(), domainId));
      sbf.append("&quot; has been ");
      sbf.append(action);
      sbf.append(" by ");
      sbf.append(approverName);
      sbf.append(" to the process.<BR><BR>");
    }
    else {
      sbf.append("The process initiated by <B>");
      sbf.append(
        DocumentMgr.getInstance().sanitizeName(T.getOwnerId()));
      sbf.append("</B> on ");
      // The creation date is shown in the two-digit year pattern MM/dd/yy, for example 03/07/24.
      sbf.append(WebFormHelper.formatDateWithPattern(
        "MM/dd/yy", T.getCreateDate()));
      sbf.append(" has been ");
      sbf.append(action);
      sbf.append(" by ");
      sbf.append(approverName);
      sbf.append(" .<BR><BR>Documents involved:&quot;");
      sbf.append(buildDocumentList(T.getOperators(), domainId));
      sbf.append("&quot;.<BR><BR>");
    }

    sbf.append("<B>Status Report:</B> <BR>");

    sbf.append(buildProcessInfo(eName, domainId, T, phase, asgn, action, showNav));
    return sbf.toString();
  }

 /**
  * Builds the one-sentence body for a stopped or returned process. The status argument receives
  * the caller's rule and is shown through statusLabel, and the target's reject id chooses the
  * closing words.
  */
 private static String buildRejectBody(String cName, String eName,
    String domainId, WorkflowInfo T, WFAssignments asgn, int status, String approverName, WFAssignments targetAsgn)
    throws Exception {
    StringBuffer sbf = new StringBuffer();
    String action = WorkflowHelper.statusLabel(status, 1);

    sbf.append("The <B>");
    sbf.append(escapeHtml(T.getName()));
    sbf.append("</B> workflow process initiated by <B>");
    sbf.append(
        DocumentMgr.getInstance().sanitizeName(T.getOwnerId()));
    sbf.append("</B> on ");
    sbf.append(WebFormHelper.formatDateWithPattern(
        "MM/dd/yy", T.getCreateDate()));
    sbf.append(" has been ");
    sbf.append(action);
    sbf.append(" by ");
    sbf.append(approverName);
    sbf.append(". And the process is ");
    if(targetAsgn.getRejectId() == 0){
		sbf.append("stopped.");
    }else{
		sbf.append("back to submitter.");
	}

    return sbf.toString();
  }

  /**
   * Lists the task's documents as bold file names, each followed by its display version. Entries
   * whose file lookup returns null are left out. A null list gives an empty string.
   */
  private static String buildDocumentList(List opList, String domainId)
    throws Exception {
    StringBuffer sbuf = new StringBuffer();
    int dId = 0;

    if (opList == null) return "";
    for (int idx = 0; idx < opList.size(); idx++) {
      CounterPair dp = (CounterPair)opList.get(idx);
      dId = dp.getDocResourceId();
      FileData fd = EdmsFileManager.getFileDataById(dId, domainId);
      if (fd != null) {
       	String rn = ResourceApi.getDisplayName(dId);
          if (idx > 0) sbuf.append(", ");
          sbuf.append("<B>");
          sbuf.append(escapeHtml(fd.getFileName()));
          sbuf.append("</B>");
          sbuf.append("(ver " + rn + ")");
      }
    }
    return sbuf.toString();
  }

  /**
   * Builds the assignment body; it ends with the task link's opening anchor, the word "here", and
   * a closing tag. The target stage name, template name and process name are escaped before they
   * are put into the HTML.
   */
  private static String buildAssignmentBody(String cName, String eName,
    WorkflowInfo T, int status, WFAssignments asgn, WFAssignments asgn1, int phase, boolean showNav)
    throws Exception {
    StringBuffer sbf = new StringBuffer();

    sbf.append("You have been assigned to the <B>" + escapeHtml(asgn1.getName()) +
      "</B> stage of the <B>" + escapeHtml(T.getTemplate().getName()) +
      "</B> workflow. " +
      "<br>You may now complete your <B>" + escapeHtml(T.getName()) +
      "</B> process assignment by clicking ");
    sbf.append(buildTaskLink(cName, eName, T));
    sbf.append("here");
    sbf.append("</a>.<BR>");
    return sbf.toString();
  }


  /**
   * Chooses plural or singular wording by looking for a comma in the joined id list. For example,
   * "12, 15" reads "documents ... were added", while "12" reads "document ... was added".
   */
  private static String buildDocumentAddedBody(String cName, String eName,
    WorkflowInfo T, WFAssignments asgn,String docsname)
    throws Exception {
    StringBuffer sbf = new StringBuffer();

    if(docsname.indexOf(",") > -1)
		sbf.append("The following documents <B>" + docsname +
	      "</B> were added to the <B>");
	else
		sbf.append("The following document <B>" + docsname +
	      "</B> was added to the <B>");

     sbf.append( escapeHtml(T.getTemplate().getName()) +
      "</B> workflow. " +
      "<br>You may now complete your <B>" + escapeHtml(T.getName()) +
      "</B> process assignment by clicking ");
    sbf.append(buildTaskLink(cName, eName, T));
    sbf.append("here");
    sbf.append("</a>.<BR>");
    return sbf.toString();
  }

  /**
   * Replaces the five HTML-special characters with entities and leaves all other characters as
   * they are. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns
   * null.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c); break;
      }
    }
    return sb.toString();
  }

  /**
   * Expects Integer entries and joins their sanitized names with ", ". For example, [12, 15] gives
   * the sanitized forms of "12" and "15" separated by a comma. A null list gives an empty string.
   */
  private static String joinIds(List IDs) throws Exception {
    if (IDs == null) return "";
    StringBuffer sb = new StringBuffer();
    int oUserId;
    for (int idx = 0; idx < IDs.size(); idx++) {
      if (idx > 0) sb.append(", ");
      oUserId = ((Integer)IDs.get(idx)).intValue();
      sb.append(DocumentMgr.getInstance().sanitizeName(String.valueOf(oUserId)));
    }
    return sb.toString();
  }

  /** buildTaskLink - Builds the opening anchor tag of the link to the
   * workflow task assignment view.
   **/
  public static String buildTaskLink(String cName, String domainId, WorkflowInfo T)
    throws Exception {
    // Returns only the opening tag; callers add the link text and "</a>". The URL is the footer
    // URL setting followed by the DOCS.BASE.URL property, then the task-view query with the task
    // id, domain and login name. The link opens in a window named wftask.
    StringBuffer sb = new StringBuffer();
    AppConfig AG = AppConfig.getInstance();

    sb.append("<a href='");
    sb.append(StatusCache.getValue("Email_FooterURL"));
    sb.append(AG.getProperty("DOCS.BASE.URL"));
    sb.append("?action=WORKFLOW_TASK_REQUEST");
    sb.append("&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW");
    sb.append("&taskId=");
    sb.append(T.getTaskId());     //task id
    sb.append("&domainId=");
    sb.append(domainId);
    sb.append("&loginId=");
    sb.append(cName);
    sb.append("' target='wftask'>");
    return sb.toString();
  }

  /**
   * Emails the record first, then builds and files an internal message through buildRecordShort
   * and WorkflowHelper.notifyDocument. The internal message is filed even if the email failed, and
   * the returned value reports only the email result.
   */
  public static boolean deliverNotice(UserSession U, WorkflowRecord R)
    throws Exception {
    boolean gate = sendMail(R);

    String lab = R.getLabel();
    OperatorFormatter fmt = OperatorFormatter.getInstance();

    // The sender label and the recipient code are both run through OperatorFormatter before use,
    // for example the "user:P" labels set by the notify methods.
    lab = fmt.formatOperators(lab);
    String en = fmt.formatOperators(R.getCode());
    String subj = R.getName();
    String bd = R.getTitle();
    MessageManager mm = MessageManager.getInstance();
    EmailMessage sbf1 = mm.buildRecordShort(U.userId, null, subj, bd,
      "R", "N", U.userId, U.userId, U.getRowLanguage(), lab, en, null, null, "E");
    WorkflowHelper.notifyDocument(U, sbf1);
    return gate;
  }

  /**
   * Sends one email from a record: the recipient is read from getCode, the subject from getName
   * and the body from getTitle. A null record returns false without sending.
   */
  public static boolean sendMail(WorkflowRecord R)
    throws Exception {
    boolean gate = false;
    if (R == null)
      return gate;
    OperatorFormatter fmt = OperatorFormatter.getInstance();

    MessageManager mm = MessageManager.getInstance();
    String fromName = null;

    // Without a label, the configured default sender address is used; otherwise the formatted
    // label is the sender.
    if (R.getLabel() == null)
      fromName = StatusCache.getValue("Email_DefaultSender");
    else
      fromName = fmt.formatOperators(R.getLabel());
    String en = fmt.formatOperators(R.getCode());
    String subj = R.getName();
    String bd = R.getTitle();
    // Only failures inside sendEmail are caught, logged, and turned into a false result.
    // Formatting errors above still propagate to the caller.
    try {
      mm.sendEmail(fromName, en, null, null, subj, bd);
      gate = true;
    } catch (Exception ex) {
      Logger.getInstance().error("WFNotice:sendNotice:", ex);
      ex.printStackTrace();
    }
    return gate;
  }

}
