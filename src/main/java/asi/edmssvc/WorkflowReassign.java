/*
 * Shows and processes the form that reassigns a pending workflow assignment to new operators.
 * showReassignForm looks up the task and its pending assignment, then renders the current
 * operators, with a warning when the assignment id in the request no longer matches.
 * submitReassign repeats that check and rewrites the assignment's operator records. It then emails
 * each person, with group entries expanded to their members, logs a reassign action through
 * WorkflowFacade and renders a confirmation template. Operators travel as "id:type" strings, where
 * P marks a person and G a group.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.OperatorRef;
import asi.edms.data.MessageDataService;
import asi.edms.data.WFTransaction;
import asi.edms.data.Operator;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edms.data.WorkflowRecord;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WorkflowNotifier;
import asi.edmsapi.WorkflowNoticeSender;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CodeEntry;
import asi.utility.GroupMember;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowReassign {
    private static WorkflowReassign instance = null;
    private Logger logger = null;
    private static String lock = "BLOCK";

    private WorkflowReassign() {
        try {
            logger = Logger.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The null check and the creation both run under the lock, so only one instance is built.
     */
    public static WorkflowReassign getInstance() throws Exception {
        synchronized (lock) {
            if (instance == null) {
                instance = new WorkflowReassign();
                instance.init();
            }
        }
        return instance;
    }

    private void init() throws Exception {

    }

    /**
     * taskId and asgnId default to -1 when absent or empty; a non-numeric value makes parseInt
     * throw out of the method.
     */
    public void showReassignForm(UserSession ctx, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter writer = response.getWriter();
        TemplateRenderer template = TemplateLoader.getTemplates().get("oe_workflow_reassign_operator").createRenderer();

        LabelResources.getInstance().populateLabels(template, "G17.", ctx.getLocale());
        LabelResources.getInstance().populateLabels(template, "G47.", ctx.getLocale());

        template.set("actionURL", request.getRequestURI());

        String taskIdString = request.getParameter("taskId");
        int taskId = -1;
        if (taskIdString != null && !taskIdString.equals(""))
            taskId = Integer.parseInt(taskIdString);

        String asgnIdString = request.getParameter("asgnId");
        int asgnId = -1;
        if (asgnIdString != null && !asgnIdString.equals(""))
            asgnId = Integer.parseInt(asgnIdString);

        MessageDataService dataService = MessageDataService.getInstance();
        WorkflowInfo workflowInfo = dataService.findEntryByKey(ctx, taskId);
        WorkflowNotifier notifier = WorkflowNotifier.getInstance();
        WFAssignments assignment = notifier.findPendingAssignment(workflowInfo, ctx.getDomainId());
        // The form is still rendered when the assignment is gone or a different one is pending;
        // only the error text is added.
        if (assignment == null || assignment.getWfAssignmentId() != asgnId)
            template.set("error", "The assignment has been submitted by someone else.");

        template.set("taskName", ValueUtil.escapeHtml(request.getParameter("taskName")));
        template.set("groupList", asi.edmsapi.WebFormHelper.buildGroupOptions(ctx));
        template.set("assignmentName", ValueUtil.escapeHtml(request.getParameter("assignmentName")));
        template.set("taskId", request.getParameter("taskId"));
        template.set("asgnId", request.getParameter("asgnId"));
        // No operators to list when the assignment is already gone.
		List list = assignment != null ? assignment.getWfAssignmentOperator() : null;
		// A null list yields an empty option string.
		String listString = operatorOptions(list);
        template.set("operatorList", listString);
        template.set("currentUserId", ctx.getUserId());

        template.write(writer);
    }

    /**
     * Rechecks the pending assignment first. On a mismatch it renders the form again with its
     * error and changes nothing.
     */
    public void submitReassign(UserSession ctx, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String taskIdString = request.getParameter("taskId");
        int taskId = -1;
        if (taskIdString != null && !taskIdString.equals(""))
            taskId = Integer.parseInt(taskIdString);
        MessageDataService dataService = MessageDataService.getInstance();
        WorkflowInfo workflowInfo = dataService.findEntryByKey(ctx, taskId);

        String asgnIdString = request.getParameter("asgnId");
        int asgnId = -1;
        if (asgnIdString != null && !asgnIdString.equals(""))
            asgnId = Integer.parseInt(asgnIdString);
        String domainId = ctx.domainId;
        String taskName = request.getParameter("taskName");
        String body = request.getParameter("MessageBody");
        String[] operatorList = request.getParameterValues("newOperatorList");
        WorkflowNotifier notifier = WorkflowNotifier.getInstance();
        WFAssignments assignment = notifier.findPendingAssignment(workflowInfo, ctx.getDomainId());
        if (assignment == null || assignment.getWfAssignmentId() != asgnId) {
            showReassignForm(ctx, request, response);
            return;
        }

        // parseOperators drops entries that do not split into exactly two parts and returns null
        // when nothing was posted; in that case reassignAssignments only updates the named record.
        List operators = parseOperators(operatorList);
        reassignAssignments(ctx, workflowInfo, assignment, operators);

        // Mail recipients keep each P entry and replace each G entry with its role members marked
        // P. For example, ["u1:P", "g7:G"], where g7 has members u2 and u3, gives u1:P, u2:P,
        // u3:P.
        List emailList = buildOperatorList(operatorList, ctx.domainId);

        if (emailList != null) {
            String title = "Reassign operator for task: " + '"' + taskName + '"';

            WorkflowRecord workflowRecord = null;
            // Each mail record is labelled with the acting user's id followed by ":P".
            String op = "P";
            for (int i = 0; i < emailList.size(); ++i) {
                StringBuffer sb = new StringBuffer();
                String entry = (String) emailList.get(i);
                // Only the id before the colon is used for the greeting and the link; the full
                // entry becomes the record's recipient.
                String[] tokenList = entry.split(":");
                String userId = tokenList[0];
                String name = DocumentMgr.getInstance().sanitizeName(userId);
                String encodedName = DocumentMgr.getInstance().encodeName(userId);
                sb.append("Dear ");
                sb.append(name);
                sb.append(", <BR><BR>");
                // The message is escaped before CRLF pairs become BR tags, so the inserted tags
                // are not escaped.
                sb.append(ValueUtil.escapeHtml(body).replaceAll("\r\n", "<BR>"));
                sb.append("<BR><BR>Task name: ");
				// The escaped task name and a closing anchor follow whatever buildTaskLink
				// returns, forming the link text.
				sb.append(WorkflowNoticeSender.buildTaskLink(encodedName, domainId, workflowInfo));
                sb.append(ValueUtil.escapeHtml(taskName));
                sb.append("</a>");
                workflowRecord = new WorkflowRecord(entry, title, sb.toString());
                workflowRecord.setLabel(ctx.userId + ":" + op);
				WorkflowNoticeSender.sendMail(workflowRecord);
                workflowRecord = null;
            }
        }

        // The action note lists the operators as posted, with groups shown by role name rather
        // than expanded.
        sendReassignNotice(ctx, workflowInfo , asgnId, operatorList, body);

        PrintWriter writer = response.getWriter();
        TemplateRenderer template = TemplateLoader.getTemplates().get("oe_workflow_add_doc_temp").createRenderer();
        template.write(writer);
    }



    /**
     * Returns null when nothing was selected. Types other than P or G are skipped, and an entry
     * with no colon throws ArrayIndexOutOfBoundsException on tokenList[1].
     */
    private List buildOperatorList(String[] list, String domainId) throws Exception {
        List result = null;

        if (list != null && list.length > 0) {
            result = new LinkedList();
            String op = null;
            String userId = null;
            String[] tokenList = null;

            for (int i = 0; i < list.length; ++i) {
                tokenList = list[i].split(":");
                if (tokenList[1].equals("P")) {
                    result.add(tokenList[0] + ":" + "P");
                } else if (tokenList[1].equals("G")) {
                    List members = RoleDataAccess.getInstance().getRoleMembers(domainId, tokenList[0]);

                    if (members != null) {
                        for (int k = 0; k < members.size(); ++k) {
                            GroupMember gm = (GroupMember) members.get(k);
                            result.add(gm.getMemberId() + ":" + "P");
                        }
                    }
                }
            }
        }

        return result;
    }



    /**
     * Builds an Operator from each id:type pair. For example, "u1:P" becomes Operator(u1, P),
     * while "a:b:c" is skipped.
     */
    private List parseOperators(String[] list) throws Exception {
        List result = null;

        if (list != null && list.length > 0) {
            result = new LinkedList();
            String op = null;
            String userId = null;
            String[] tokenList = null;

            for (int i = 0; i < list.length; ++i) {
                tokenList = list[i].split(":");
                if (tokenList != null) {
                    if (tokenList.length == 2) {
                        result.add(new Operator(tokenList[0], tokenList[1]));
                    }
                }
            }
        }

        return result;
    }



    /**
     * Scans the workflow steps for the matching assignment id. If none matches, assign keeps the
     * last step examined, or stays null for an empty list.
     */
    private void sendReassignNotice(UserSession ctx, WorkflowInfo workflowInfo, int asgnId, String[] list, String body) throws Exception {
        WFAssignments assign = null;

        List workflows = workflowInfo.getSteps();
        for (int i = 0; i < workflows.size(); ++i) {
            assign = (WFAssignments) workflows.get(i);
            if (assign.getWfAssignmentId() == asgnId)
                break;
        }

        MessageDataService dataService = MessageDataService.getInstance();
        WorkflowItem message = dataService.assignRecord(assign, workflowInfo);
        WFTransaction messageInfo = new WFTransaction();
        messageInfo.setAssignment(message);
        messageInfo.setActionUserId(ctx.userId);
        messageInfo.setIpAddress(ctx.ipAddress);

        // The note names the new operators, then carries the posted message.
        String noteBody = buildNotificationBody(ctx.domainId, list, body);
        messageInfo.setMessage(noteBody);
        messageInfo.setActionType(11);

        WorkflowFacade facade = WorkflowFacade.getInstance();
        // processItem receives the assignment, acting user, IP address, note and action type 11
        // together.
        facade.processItem(messageInfo);
    }


    /**
     * Persons appear by encoded name and groups by role name, separated by commas. For example,
     * "u1:P","g7:G" gives "New Operator: " + encoded u1 + ", " + role name + "\r\nMessage: \r\n" +
     * message. A group whose role is not found leaves an empty slot between the commas.
     */
    private String buildNotificationBody(String domainId, String[] list, String message) throws Exception {
        String s;
        StringBuffer sb = new StringBuffer();
        if (list != null && list.length > 0) {
            String[] tokenList = null;
            for (int i = 0; i < list.length; ++i) {
                if (sb == null)
                    sb = new StringBuffer();
                tokenList = list[i].split(":");
                if (tokenList[1].equals("P")) {
                    sb.append(DocumentMgr.getInstance().encodeName(tokenList[0]));
                } else if (tokenList[1].equals("G")) {
                    CodeEntry e = RoleDataAccess.getInstance().getRole(domainId, tokenList[0]);
                    if (e != null)
                        sb.append(e.getName());
                }
                if (i != list.length -1)
                    sb.append(", ");
            }
        }

        // The prefix is inserted after the loop, so it appears even when no operators were posted.
        sb.insert(0, "New Operator: ");
        sb.append("\r\nMessage: \r\n");
        sb.append(message);

        return sb.toString();
    }

    /**
     * Accepts both Operator and OperatorRef entries and skips nulls and other types. Operator
     * options show their type in parentheses, while OperatorRef options show only the resolved
     * resource.
     */
    private String operatorOptions(List operators) throws Exception {
        String options = "";

        Object op = null;
        if (operators != null) {
            for (int i = 0; i < operators.size(); ++i) {
                op = operators.get(i);
                if (op != null) {
                    if (op instanceof Operator) {
                        Operator o = (Operator) op;
                        options = options + "<option value=\"" + o.getOperatorID() + ":" + o.getOperatorType() + "\">"
                            + ValueUtil.escapeHtml(o.getOperatorFullName()) + "(" + o.getOperatorType() + ")";
                    } else if (op instanceof OperatorRef) {
                        OperatorRef resource = (OperatorRef) op;
                        options = options + "<option value=\"" + resource.getResourceId() + ":" + resource.getResourceType() + "\">"
                            + ValueUtil.escapeHtml(resource.getResolvedResource());
                    }
                }
            }
        }

        return options;
    }



    /**
     * Uses the assignment id as the sequence number. The name on the record is read before
     * updateNamed changes it, and that old value is what replaceValue swaps for each new operator
     * id.
     */
    public void reassignAssignments(UserSession ctx, WorkflowInfo workflowInfo, WFAssignments assign, List operatorList) throws Exception {
        int taskId = workflowInfo.getTaskId();
        int seqNum = assign.getWfAssignmentId();
        String name = ctx.getUserId();
        String oldName = MessageDataService.getInstance().resolveName(taskId, name, seqNum);
        MessageDataService.getInstance().updateNamed(taskId, name, seqNum);

        // The isValidPair result is stored in the session's deleted flag, recomputed after the
        // update.
        ctx.setDeleted(MessageDataService.getInstance().isValidPair(name, ctx.getDomainId()));

        if (operatorList == null) {
            return;
        }

        Operator operator = null;
        for (int i = 0; i < operatorList.size(); ++i) {
            operator = (Operator) operatorList.get(i);
            if (operator.isPerson()) {
                String id = operator.getOperatorID();
                // When the workflow template reports isModified, each person or member id is
                // mapped through resolveParentId first.
                if (workflowInfo.getTemplate().isModified()) {
                    id = EdmsUserManager.resolveParentId(id);
                }
                MessageDataService.getInstance().replaceValue(taskId, id, oldName, seqNum);
            } else if (operator.isGroup()) {
                String roleId = operator.getOperatorID();
                // A group expands to each of its role members; a null member list adds nobody.
                List operators = RoleDataAccess.getInstance().getRoleMembers(ctx.getDomainId(), roleId);

                if (operators != null) {
                    for (int k = 0; k < operators.size(); ++k) {
                        GroupMember member = (GroupMember) operators.get(k);
                        String id = member.getMemberId();
                        if (workflowInfo.getTemplate().isModified()) {
                            id = EdmsUserManager.resolveParentId(id);
                        }
                        MessageDataService.getInstance().replaceValue(taskId, id, oldName, seqNum);
                    }
                }
            }
        }

        // Runs once after all replacements for this task and sequence number.
        MessageDataService.getInstance().listByRange(taskId, seqNum);
    }
}
