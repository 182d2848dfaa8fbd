/*
 * Handles the workflow request-for-information and summary forms for a task. writeRequestForm
 * renders "oe_workflow_request4inf" and sets the next subaction to WORKFLOW_SEND_REQUEST or
 * WORKFLOW_SEND_SUMMARY, depending on the incoming subaction. handleSubmit receives that form and
 * expands person and group recipients into user ids. It delivers an internal notice to each user
 * and e-mails each comma-separated address. It then records the action on the task's assignment
 * through WorkflowFacade and renders "oe_workflow_add_doc_temp". The task and assignment ids
 * travel between the two steps as the "taskId" and "asgnId" form parameters.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.MessageDataService;
import asi.edms.data.WFTransaction;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edms.data.WorkflowRecord;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowHelper;
import asi.edmsapi.WorkflowNotifier;
import asi.edmsapi.WorkflowNoticeSender;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CodeEntry;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowRequestService
{
    /**
     * Created by the first getInstance call; both the null check and the creation happen inside
     * the lock.
     */
    private static WorkflowRequestService instance = null;
    private Logger logger = null;
    private static String lock = "BLOCK";

    /**
     * A logger failure is printed and swallowed, leaving logger null rather than failing
     * construction.
     */
    private WorkflowRequestService()
    {
        try
        {
            logger = Logger.getInstance();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The null test sits inside the synchronized block, so concurrent first calls still create
     * only one instance.
     */
    public static WorkflowRequestService getInstance()
    throws Exception
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new WorkflowRequestService();
                instance.init();
            }
        }

        return instance;
    }

    private void init()
    throws Exception
    {
    }

    /**
     * Labels come from two prefixes, "G17." and "G47.", applied to the same renderer, so a key
     * present under both ends with the value from the later call.
     */
    public void writeRequestForm(
        UserSession session, HttpServletRequest request,
        HttpServletResponse response)
    throws Exception
    {
        PrintWriter out = response.getWriter();

        TemplateRenderer page = (TemplateLoader.getTemplates().get(
                                     "oe_workflow_request4inf")).createRenderer();


        // set labels and parameters
        LabelResources.getInstance().populateLabels(
            page, "G17.", session.getLocale());

        LabelResources.getInstance().populateLabels(
            page, "G47.", session.getLocale());

        page.set("actionURL", request.getRequestURI());
        // The request must carry "subaction". Only WORKFLOW_SHOW_REQ_INF leads to the request
        // form, and any other value leads to the summary form.
        if (request.getParameter("subaction").equals("WORKFLOW_SHOW_REQ_INF"))
        {
            page.set("title", "Request Further Information");
            page.set("subaction", "WORKFLOW_SEND_REQUEST");
        }
        else
        {
            page.set("title", "Send Summary");
            page.set("subaction", "WORKFLOW_SEND_SUMMARY");
        }

        // Options for the recipient selector come from the session's groups. The submitted
        // "receiverList" values are later split on ':' into an id and a kind.
        page.set(
                "groupList", WebFormHelper.buildGroupOptions(session));

        // get taskId and assignmentId
        page.set("taskName", ValueUtil.escapeHtml(request.getParameter("taskName")));
        page.set("assignmentName", ValueUtil.escapeHtml(request.getParameter("assignmentName")));
        page.set("taskId", request.getParameter("taskId"));
        page.set("asgnId", ValueUtil.escapeHtml(request.getParameter("asgnId")));

        // A missing or empty taskId leaves -1 for the lookup. A non-numeric value throws
        // NumberFormatException.
        String tId = request.getParameter("taskId");
        int taskId = -1;
        if (tId != null && !tId.equals(""))
            taskId = Integer.parseInt(tId);

        // Get task and build name, if available
        WorkflowInfo task =
            MessageDataService.getInstance().findEntryByKey(session, taskId);

        // The raw owner id goes into submitterId, while the visible submitterName is passed
        // through sanitizeName.
        String sub = task.getOwnerId();

        page.set("submitterName", DocumentMgr.getInstance().sanitizeName(task.getOwnerId()));
        page.set("submitterId", sub);
        page.write(out);
    }

    /**
     * The steps run in a fixed order: resolve the task, build the subject and bodies, deliver
     * internal notices, send e-mails, save the request record, then render the confirmation
     * template. E-mail errors are caught, so the record is saved even when sending fails.
     */
    public void handleSubmit(
        UserSession session, HttpServletRequest request,
        HttpServletResponse response)
    throws Exception
    {
        String subaction = request.getParameter("subaction");

        String tId = request.getParameter("taskId");

        //check and set the taskId
        int taskId = -1;
        if (tId != null && !tId.equals(""))
            taskId = Integer.parseInt(tId);

        WorkflowInfo task =
            MessageDataService.getInstance().findEntryByKey(session, taskId);

        // The task's template name appears in the request body text.
        String templateName = task.getTemplate().getName();

        String submitterName;

        submitterName = DocumentMgr.getInstance().sanitizeName(task.getOwnerId());

        java.util.Date sd = task.getCreateDate();
        String date = WebFormHelper.formatDateWithPattern("MM/dd/yy", sd);

        //get assignment id
        String aId = request.getParameter("asgnId");
        // A missing asgnId stays -1; saveRequestRecord then matches no step and falls back to the
        // last one.
        int assignmentId = -1;
        if (aId != null && !aId.equals(""))
            assignmentId = Integer.parseInt(aId);

        //get sender info
        String domainCode = session.domainId;
        String senderId = session.userId;
        String senderName = DocumentMgr.getInstance().sanitizeName(senderId);

        //get other info from the form
        String nodeName = request.getParameter("taskName");
        String assignmentName = request.getParameter("assignmentName");
        String emailAddr = request.getParameter("email");
        String messageBody = request.getParameter("MessageBody");
        String[] recipientList = request.getParameterValues("receiverList");
        // The list is null when no "receiverList" values were posted, so the notice loop below is
        // skipped.
        List userList =
            buildReceiverList(recipientList, session.domainId);

        //set the subject
        String subject;
        // The subject defaults to the request wording. For a summary it becomes, for example,
        // "Workflow Summary For the Review Process" when taskName is "Review".
        subject = "Further Information Requested";
        
        String emailSubject = subject;
        if (subaction.equals("WORKFLOW_SEND_SUMMARY"))
            emailSubject = "Workflow Summary For the " + nodeName + " Process";

        InternetAddress sender;
        String senderAddr;

        // The sender's combined name and address must parse as an InternetAddress, which throws
        // AddressException before anything is sent if it does not.
        senderAddr = WebFormHelper.buildNameWithAddress(session.userId);
        sender = new InternetAddress(senderAddr);

        // Add workflow summary at the end of the message body

        String summary =
            WorkflowNotifier.getInstance().buildHtmlSummary(
                session, task, request.getRequestURI() );

        String emailBody;

        // The summary body escapes the typed message and turns each CRLF into <br>. For example,
        // "a\r\nb" becomes "a<br>b", followed by two breaks and the HTML summary of the task.
        emailBody = escapeHtml(messageBody).replaceAll("\r\n", "<br>") + "<br><br>" + summary;

        String objectId = null;
        //send message to the users
        if (userList != null)
        {
            for (int i = 0; i < userList.size(); i++)
            {
                WorkflowRecord record;
                String userID = (String) userList.get(i);
                // Each entry has the form "userId:P" from buildReceiverList, so arr[0] is the user
                // id.
                String[] arr = userID.split(":");

                WebFormHelper.buildNameWithAddress(arr[0]);
                String userIdOrName = DocumentMgr.getInstance().sanitizeName(arr[0]);
                DocumentMgr.getInstance().encodeName(arr[0]);

                // A summary sends the same body to everyone. A request builds a body per user that
                // opens with "Dear " and that user's sanitized name.
                if (subaction.equals("WORKFLOW_SEND_SUMMARY"))
                {
                 record = new WorkflowRecord(userID, emailSubject, emailBody);
                }
                else {
                 String msgBody = buildRequestBody(userIdOrName, messageBody,
                                             senderName, assignmentName, nodeName, templateName,
                                             submitterName, date);

                 record = new WorkflowRecord( userID, emailSubject, msgBody);
                }
                //set the record "from" and notify type
                record.setLabel( session.userId + ":" + "P");
                // Each record is labelled with the sender's user id and "P" before delivery.
                WorkflowNoticeSender.deliverNotice( session, record);
                objectId = null;
            }
        }
        String emailAddress = emailAddr;

        if (emailAddress != null && !(emailAddress.trim().equals("")))
        {
            // Every comma-separated piece is sent on its own and also stored through
            // notifyDocument. For a request, buildRequestBody gets a null user name, so the e-mail
            // has no salutation. One failing address ends the loop, but the exception is logged
            // rather than thrown.
            String[] sArray = emailAddress.split(",");
            String emailMsgBody = "";
            try
            {
                for (int i = 0; i < sArray.length; i++)
                {
                    if (!subaction.equals("WORKFLOW_SEND_SUMMARY"))
                     emailMsgBody = buildRequestBody(null, messageBody, senderName,
                                                   assignmentName, nodeName, templateName, submitterName, date);
                    else
                      emailMsgBody = emailBody;
                    MessageManager.getInstance().sendEmail(
                        senderAddr, sArray[i], null, null, emailSubject,
                    		emailMsgBody);

                    WorkflowHelper.notifyDocument(session,
                        MessageManager.getInstance().buildRecordShort(
                            session.userId, null, emailSubject, emailMsgBody,
                            "R",
                            "N", session.userId,
                            session.userId, session.getRowLanguage(), senderAddr,
                            sArray[i], null, null, "E"));
                }
            }
            catch (Exception e)
            {
                Logger.getInstance().logError("WFTaskRequest4Inf:sendRequest:", e);
                e.printStackTrace();
            }
        }

        // The full posted recipient list and the raw address string are recorded, not the expanded
        // user ids.
        saveRequestRecord(session, task, assignmentId, recipientList, emailAddress,
                          messageBody, subaction);
        PrintWriter out = response.getWriter();

        // The confirmation page is a fixed template with no placeholders set here.
        TemplateRenderer page = (TemplateLoader.getTemplates().get(
                                     "oe_workflow_add_doc_temp")).createRenderer();

        page.write(out);
    }

    /**
     * A null userName omits the salutation. The message is escaped with the local escapeHtml and
     * its CRLFs become <BR>. Assignment, node and template names go through ValueUtil.escapeHtml.
     * senderName, submitterName and date are inserted as passed, and in handleSubmit they come
     * from sanitizeName and the date formatter.
     */
    private String buildRequestBody(
        String userName, String messageBody, String senderName,
        String assignmentName, String nodeName, String templateName,
        String submitterName, String date)
    throws Exception
    {
        StringBuffer s = new StringBuffer();
        if (userName != null)
        {
            s.append("Dear ");
            s.append(userName);
            s.append(", <BR><BR>");
        }

        String msgBody = messageBody;
        msgBody = escapeHtml(msgBody).replaceAll("\r\n", "<BR>");

        s.append(msgBody);
        s.append("<BR><BR>");

        s.append("<B>");
        s.append(senderName);
        s.append("</B>");
        s.append(" has requested further information at the ");
        s.append("<B>");
        s.append(ValueUtil.escapeHtml(assignmentName));
        s.append("</B>");
        s.append(" stage of the ");
        s.append("<B>");
        s.append(ValueUtil.escapeHtml(nodeName));
        s.append("</B>");
        s.append(" workflow process.");
        s.append(" The process was initiated by ");
        s.append("<B>");
        s.append(submitterName);
        s.append("</B>");
        s.append(" on ");
        s.append(date);
        s.append(" and its template name is ");
        s.append("<B>");
        s.append(ValueUtil.escapeHtml(templateName));
        s.append("</B>");
        s.append(".  ");

        s.append("<BR><BR>");
        s.append(senderName);

        return s.toString();
    }

    /**
     * Escapes five characters one at a time, so an existing "&amp;" becomes "&amp;amp;" rather
     * than being left alone. For example, "<a href='x'>" becomes "&lt;a href=&#39;x&#39;&gt;".
     * text must not be null.
     */
    private static String escapeHtml(String text)
    {
        StringBuffer b = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Each recipient must contain a ':'. A "P" entry is kept as "id:P". A "G" entry is replaced by
     * its members, so "7:G" with members u1 and u2 gives "u1:P" and "u2:P". Any other kind is
     * dropped, and duplicates are kept, so a user in two chosen groups is notified twice.
     */
    private List buildReceiverList(String[] recipients, String domainCode)
    throws Exception
    {
        List list = null;
        String addr = null;
        String from = null;
        String subject = null;
        String message = null;
        String objectId = null;

        if (recipients != null && recipients.length > 0)
        {
            list = new LinkedList();
            for (int i = 0; i < recipients.length; i++)
            {
                String[] arr = recipients[i].split(":");
                if (arr[1].equals("P"))
                {
                	list.add(arr[0] + ":" + "P");
                }

                else if (arr[1].equals("G"))
                {
                    List groups =
                        asi.utility.RoleDataAccess.getInstance().getRoleMembers(
                            domainCode, arr[0]);

                    if (groups != null)
                    {
                        for (int j = 0; j < groups.size(); j++)
                        {
                            asi.utility.GroupMember user =
                                (asi.utility.GroupMember) groups.get(j);

                            list.add(user.getUserId() + ":" + "P");
                        }
                    }
                }

            }
        }

        return list;
    }

    private void saveRequestRecord(
        UserSession session, WorkflowInfo task, int assignmentId,
        String[] recipientList, String emailAddr, String messageBody,
        String subaction)
    throws Exception
    {
        // The loop stops at the step whose id matches. With no match, assignment ends as the last
        // step, or null if the task has no steps.
        WFAssignments assignment = null;
        List assgn = task.getSteps();
        String message;

        for (int i = 0; i < assgn.size(); i++)
        {
            assignment = (WFAssignments) assgn.get(i);
            if (assignment.getWfAssignmentId() == assignmentId)
                break;
        }

        // The chosen step and task are turned into the item the transaction is attached to.
        WorkflowItem item =
            MessageDataService.getInstance().assignRecord(assignment, task);

        WFTransaction msgTask = new WFTransaction();

        msgTask.setAssignment(item);
        msgTask.setActionUserId(session.userId);
        msgTask.setIpAddress(session.ipAddress);

        message =
            buildReceiverText(
                session.domainId, recipientList, emailAddr, messageBody);
        msgTask.setMessage(message);
        // Summaries and requests are recorded with different action type codes, 13 and 7.
        if (subaction.equals("WORKFLOW_SEND_SUMMARY"))
            msgTask.setActionType(13);
        else
            msgTask.setActionType(7);

        WorkflowFacade.getInstance().processItem(msgTask);
    }

    /**
     * Produces the text stored with the transaction. For example, recipients "alice:P" and "3:G"
     * with e-mail "x@y" give "Receiver: <encoded alice>, <group 3 name>, x@y", then CRLF,
     * "Message: ", CRLF and the message body.
     */
    private String buildReceiverText(
        String domainId, String[] recipientList, String emailAddr,
        String messageBody)
    throws Exception
    {
        StringBuffer receiverList = null;

        if (recipientList != null && recipientList.length > 0)
        {
        	String userName;
            String groupName = null;

            for (int i = 0; i < recipientList.length; i++)
            {
                if (receiverList == null)
                    receiverList = new StringBuffer();

                String[] arr = recipientList[i].split(":");
                if (arr[1].equals("P"))
                {
                    userName = DocumentMgr.getInstance().encodeName(arr[0]);
                    receiverList.append(userName);
                }
                else if (arr[1].equals("G"))
                {
                    // A group that getRole cannot find adds no name, but its separator is still
                    // written.
                    CodeEntry group =
                        RoleDataAccess.getInstance().getRole(
                            domainId, arr[0]);

                    if (group != null)
                    {
                        groupName = group.getName();
                        receiverList.append(groupName);
                    }
                }
                // A separator follows every entry except the last, whether or not that entry added
                // any text.
                if (i != (recipientList.length - 1))
                {
                    receiverList.append(", ");
                }
            }
        }
        // The raw e-mail string is appended after the names, preceded by ", " only when names were
        // written.
        if (emailAddr != null && !emailAddr.equals(""))
        {
            if (receiverList != null)
                receiverList.append(", ");
            else
                receiverList = new StringBuffer();
            receiverList.append(emailAddr);
        }
        // no receivers and no e-mail address given
        if (receiverList == null)
            receiverList = new StringBuffer();
        // The prefix is inserted at the front after the list is built, so it appears exactly once,
        // even when there are no receivers at all.
        receiverList.insert(0, "Receiver: ");
        receiverList.append("\r\nMessage: \r\n");
        receiverList.append(messageBody);
        return receiverList.toString();
    }

}
