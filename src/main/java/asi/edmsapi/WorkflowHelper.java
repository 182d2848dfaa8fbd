/*
 * Static helpers for workflow handling: decoding assignment definitions from delimited text,
 * schedule date arithmetic, status text, operator checks, folder resolution and attaching
 * documents to workflow tasks. addDocumentToProcess and routeToNextAssignment share one sequence:
 * start the template's start step, start the first step with no predecessor, process a transaction
 * carrying a document-added message, relink the document to the task, then resolve operators and
 * send notices. submitAssignment's ordinary branch does only the transaction, relink and notice.
 * resolveHandlerResult chooses a folder either through a KeyResolver class loaded by name or
 * through a class-id lookup in the template.
 */
package asi.edmsapi;

import asi.edms.data.WorkflowItem;
import asi.edms.data.ContentRecord;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentMgr;
import asi.edms.data.CounterPair;
import asi.edms.data.EmailMessage;
import asi.edms.data.MessageDataService;
import asi.edms.data.Operator;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WFTransaction;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowHtmlRenderer;
import asi.utility.CodeEntry;
import asi.utility.RoleDataAccess;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WorkflowHelper {
    /**
     * Splits the text on the character with code 2 and reads ten positional fields. Because
     * String.split drops trailing empty strings, a record whose last fields are empty also comes
     * up short and throws ArrayIndexOutOfBoundsException. Returns null for null text or a blank
     * name. Numbers that fail to parse are printed and their setters skipped, so those properties
     * keep WFAssignments' defaults.
     */
    public static WFAssignments parseAssignments(String tokens) throws Exception {
        WFAssignments assignments = null;
        if (tokens != null) {
            String[] fields = tokens.split(String.valueOf ('\002'));
            String name = fields[0], schlNum = fields[1], schlType = fields[2], operator = fields[3], durationType = fields[4], rejectId = fields[5],
                startDate = fields[6], endDate = fields[7], transNote = fields[8], notify = fields[9], notifyAll = fields[1];
            StringBuffer notificationMsg = null, notifyMsgAll = null;
            if (name != null && name.trim().length() > 0) {
                assignments = new WFAssignments();
                assignments.setName(name);
                if (schlNum != null && schlNum.trim().length() > 0) {
                    try {
                        assignments.setDuration(Integer.parseInt(schlNum));
                    } catch (NumberFormatException ne) {
                        System.out.println("schlNum" + schlNum);
                    }
                }
                // Unlike the duration, the type is parsed without a blank check, so an empty field
                // is printed and skipped.
                try {
                    assignments.setDurationType(Integer.parseInt(schlType));
                } catch (NumberFormatException ne) {
                    System.out.println("schlType" + schlType);
                }
                List oplist = new LinkedList();
                // Operator entries are comma-separated and each is split on ':'. Only entries with
                // exactly two parts become Operators; for example, "a:b,c:d,e" yields two and
                // drops "e". The list is set even when it is empty.
                String array[] = operator.split(",");
                for (int i = 0; i < array.length; i++) {
                    String[] strArry = array[i].split(":");
                    if (strArry != null && strArry.length == 2) {
                        oplist.add(new Operator(strArry[0], strArry[1]));
                        strArry = null;
                    }
                }
                assignments.setWfAssignmentOperator(oplist);
                // Start and end dates are expected as MM/dd/yyyy and are stored as java.sql.Date
                // through parseDate.
                if (startDate != null && startDate.trim().length() > 0) {
                    assignments.setScheduleStartDate(parseDate(startDate, "MM/dd/yyyy"));
                }
                if (endDate != null && endDate.trim().length() > 0) {
                    assignments.setScheduleEndDate(parseDate(endDate, "MM/dd/yyyy"));
                }
                try {
                    assignments.setNotificationPolicy(Integer.parseInt(notify));
                } catch (NumberFormatException ne) {
                    System.out.println(ne.getMessage());
                }
                if (notifyAll != null && !notifyAll.equals("") && !notifyAll.equals("0")) {
                    assignments.setNotifyAll(true);
                } else {
                    assignments.setNotifyAll(false);
                }
            }
        }
        return assignments;
    }
    /**
     * Renders the template as HTML and records the outcome on it: 2 when the renderer reports
     * valid, otherwise 3, except that an existing 4 is kept. A null template returns null and
     * nothing is changed.
     */
    public static String completeStep(WorkflowDefinition template) throws Exception {
        String html = null;
        if (template != null) {
            WorkflowHtmlRenderer renderer = new WorkflowHtmlRenderer(template);
            html = renderer.toHtml();
            if (renderer.getValid()) {
                template.setValidated(2);
            } else {
                if (template.getValidated() != 4) {
                    template.setValidated(3);
                }
            }
            renderer = null;
        }
        return html;
    }
    /**
     * Adds the duration in the unit chosen by durationType: 1 days, 2 weeks, 3 months, 4 years.
     * Any other type returns the same instant. Calendar clamps month steps to the target month's
     * length, so one month after 31 January lands on February's last day.
     */
    public static Date addDuration(int durationType, int duration, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (durationType) {
            case 1:
            	calendar.add(Calendar.DAY_OF_YEAR, duration);
            break;
            case 2:
            	calendar.add(Calendar.WEEK_OF_YEAR, duration);
            break;
            case 3:
            	calendar.add(Calendar.MONTH, duration);
            break;
            case 4:
            	calendar.add(Calendar.YEAR, duration);
            break;
        }
        return calendar.getTime();
    }
    
    /**
     * Parses the text with the given pattern and rewrites it as yyyy-MM-dd, the form
     * java.sql.Date.valueOf reads. If parsing fails, the trace is printed and the original text
     * goes to valueOf, which throws IllegalArgumentException unless the text already has that
     * form. Null returns null.
     */
    public static java.sql.Date parseDate(String date, String format) {
        if (date == null) {
            return null;
        }
        String result = date;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date dt = sdf.parse(result);
            sdf.applyPattern("yyyy-MM-dd");
            result = sdf.format(dt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return java.sql.Date.valueOf(result);
    }
    
    /**
     * Builds back-to-back [start, end] rows, one per assignment, each starting where the previous
     * one ended. For example, a 2-day assignment then a 1-week one from S give [S, S+2d] and
     * [S+2d, S+9d]. A null element stops the loop and leaves that row and later rows null. A null
     * list or start returns null, and an empty list gives a zero-length array.
     */
    public static Date[][] computeDateRanges(java.util.List assList, java.util.Date startDate) {
        if (assList == null) {
            return null;
        }
        if (startDate == null) {
            return null;
        }
        Date dates[][] = new Date[assList.size()][2];
        Date start = startDate, end = null, date = null;
        Calendar calendar = null;
        calendar = Calendar.getInstance();
        for (int count = 0; count < assList.size(); count++) {
            WFAssignments assignment = (WFAssignments)assList.get(count);
            if (assignment == null) {
                break;
            }
            // end is null only on the first pass, so the first row starts at startDate.
            if (end != null) {
                start = end;
            }
            end = addDuration(assignment.getDurationType(), assignment.getDuration(), start);
            dates[count][0] = start;
            dates[count][1] = end;
        }
        return dates;
    }
    
    /**
     * Code 3 depends on primary: -1 gives SUBMITTED, 1 gives REVIEWED and any other value gives
     * FINISHED. Codes outside 1 to 5 give UNKNOWN.
     */
    public static String statusLabel(int status, int primary) {
        String stat = null;
        switch (status) {
            case 1:
                stat = "PENDING";
                
                break;
            case 2:
                stat = "SUBMITTED";
                
                break;
            case 3:
                if (primary == -1) {
                    stat = "SUBMITTED";
                } else if (primary == 1) {
                    stat = "REVIEWED";
                } else {
                    stat = "FINISHED";
                }
                
                break;
            case 4:
                stat = "APPROVED";
                
                break;
            case 5:
                stat = "REJECTED";
                
                break;
            default:
                stat = "UNKNOWN";
                
                break;
        }
        return stat;
    }
    
    /**
     * Submits a document on the pending assignment of the task found by assignId. If that
     * assignment's type is 6 or 10, its reject id is 1 and the session user owns the task
     * (ignoring case), the task restarts through routeToNextAssignment. Otherwise a type-5
     * transaction is processed on the current status, the document is relinked and its owner set
     * to 1, and a documents-added notice is sent for that single resource.
     */
    public static void submitAssignment(UserSession userSession, int assignId, int resourceId) throws Exception {
        WorkflowInfo tsk = MessageDataService.getInstance().findEntryByKey(userSession, assignId);
        WorkflowNotifier notifier = WorkflowNotifier.getInstance();
        WFAssignments asm = notifier.findPendingAssignment(tsk, userSession.getDomainId());
        if ((asm.getTypeId() == 6 || asm.getTypeId() == 10) && asm.getRejectId() == 1 && tsk.getOwnerId().equalsIgnoreCase(userSession.getUserId())) {
            routeToNextAssignment(userSession, tsk, asm, resourceId);
        } else {
            WorkflowItem status = asm.getWfAsgnStatus();
            WFTransaction trans = new WFTransaction();
            trans.setAssignment(status);
            trans.setActionUserId(userSession.userId);
            trans.setIpAddress(userSession.ipAddress);
            trans.setActionType(5);
            String body = buildAddedMessage(resourceId);
            trans.setMessage(body);
            WorkflowFacade.getInstance().processItem(trans);
            // The transaction id is read only after processItem has run. deleteLink runs before
            // addLink, which links the resource to the task's uid with the template's lock type.
            MessageDataService.getInstance().deleteLink(trans.getTransactionId(), resourceId);
            MessageDataService.getInstance().addLink(resourceId, 1, tsk.getTaskUid(), tsk.getTemplate().getLockType());
            DocumentMgr.getInstance().setOwner(resourceId, 1);
            java.util.List list = new LinkedList();
            list.add(new Integer(resourceId));
            WorkflowNoticeSender.notifyDocumentsAdded(userSession, tsk, asm, list);
            list = null;
        }
    }
    
    /**
     * Calls reorder with 2 on the current assignment status, starts a new pass at the template's
     * start step, then starts the first listed step whose prevId is 0. If no step has prevId 0,
     * next ends as the last step in the list. It then processes a type-0 transaction, relinks the
     * document, resolves and assigns next's operators, and notifies the next step and the
     * monitors.
     */
    private static void routeToNextAssignment(UserSession userSession, WorkflowInfo tsk, WFAssignments asm, int resourceId) throws Exception {
        WorkflowItem status = asm.getWfAsgnStatus();
        WorkflowFacade.getInstance().reorder(status.getAsgnStatusId(), 2);
        WFAssignments nextStep = new WFAssignments();
        nextStep.setWfAssignmentId(tsk.getTemplate().getStartStep().getAssignmentId());
        nextStep.setName(tsk.getTemplate().getStartStep().getName());
        nextStep.setNotifyNextStep(true);
        status = null;
        // status now holds what startWorkflow returned for the new start step, so the transaction
        // below is recorded against it rather than the old status.
        status = WorkflowFacade.getInstance().startWorkflow(userSession, nextStep, tsk, 2);
        java.util.List steps = tsk.getSteps();
        WFAssignments next = null;
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                next = (WFAssignments)steps.get(i);
                if (next.getPrevId() == 0) {
                    WorkflowFacade.getInstance().startWorkflowDefault(userSession, next, tsk);
                    break;
                }
            }
        }
        WFTransaction trans = new WFTransaction();
        trans.setAssignment(status);
        trans.setActionUserId(userSession.userId);
        trans.setIpAddress(userSession.ipAddress);
        trans.setActionType(0);
        String body = buildAddedMessage(resourceId);
        trans.setMessage(body);
        WorkflowFacade.getInstance().processItem(trans);
        MessageDataService.getInstance().deleteLink(trans.getTransactionId(), resourceId);
        MessageDataService.getInstance().addLink(resourceId, 1, tsk.getTaskUid(), tsk.getTemplate().getLockType());
        DocumentMgr.getInstance().setOwner(resourceId, 1);
        // Operators are resolved against the workflow id and the start step's assignment id, with
        // 0 as the fifth argument. They are stored back on next before assignWorkflowOperators
        // reads it.
        java.util.List oplist = next.getWfAssignmentOperator();
        WorkflowNotifier notifier = WorkflowNotifier.getInstance();
        oplist = notifier.resolveOperators(tsk.getWorkflowId(), oplist, nextStep.getWfAssignmentId(), userSession.userId, 0, userSession.getDomainId());
        next.setWfAssignmentOperator(oplist);
        notifier.assignWorkflowOperators(userSession, tsk, next);
        int primary = 1;
        int secondary = 2;
        WorkflowNoticeSender.notifyNextStep(userSession, tsk, nextStep, primary, secondary, next);
        WorkflowNoticeSender.notifyMonitors(userSession, tsk, nextStep, primary, secondary);
    }
    
    /**
     * Returns true when a workflow with id taskId is among the active records listed for the
     * session's user and domain. Administrators (userType "A") and the "system" login query
     * through querySecondary, with the enabled flag set only for administrators; everyone else
     * uses queryPrimary. Null entries are skipped and the scan stops at the first match.
     */
    public static boolean isInAssignment(UserSession userSession, int taskId) throws Exception {
        boolean ret = false;
        boolean isAdmin = userSession.userType.equals("A");
        boolean isSystem = userSession.getUserLogin().equals("system");
        MessageDataService movedInstance = MessageDataService.getInstance();
        ContentRecord queryParams = new ContentRecord();
        queryParams.setActiveFlag("1");
        queryParams.setStatusCode(0);
        queryParams.setPublisher(userSession.getUserId());
        queryParams.setOwner(userSession.getDomainId());
        queryParams.setEnabled(isAdmin);
        List records = null;
        if (isSystem || isAdmin) {
            records = movedInstance.querySecondary(queryParams);
        } else {
            records = movedInstance.queryPrimary(queryParams);
        }
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                WorkflowInfo t = (WorkflowInfo)records.get(i);
                if (t == null) {
                    continue;
                }
                int id = t.getWorkflowId();
                if (id == taskId) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Wraps a status word in a colored font tag. Its codes differ from statusLabel's: here 3 is
     * REJECTED, 4 FINISHED, 5 SUBMITTED and 2 UNKNOWN, so the two methods give different words for
     * the same code.
     */
    public static String statusHtml(int status) {
        String text = null;
        switch (status) {
            case 1:
                text = "<font color=navy>PENDING</font>";
                
                break;
            case 4:
                text = "<font color=green>FINISHED</font>";
                
                break;
            case 3:
                text = "<font color=red>REJECTED</font>";
                
                break;
            case 5:
                text = "<font color=blue>SUBMITTED</font>";
                
                break;
            default:
                text = "<font color=blue>UNKNOWN</font>";
        
        }
        return text;
    }
    
    /**
     * Creates a task from template templateId with the given title and description and starts it
     * with resourceId attached. It returns early when the template is missing, or when
     * createRecord leaves the workflow id at 0. The rest follows the same sequence as
     * routeToNextAssignment and also stores one CounterPair of transaction id and resource id as
     * the task's operators.
     */
    public static void addDocumentToProcess(HttpServletRequest request, UserSession userSession, int resourceId, int templateId, String title, String description, Date dueDate) throws Exception {
        WorkflowDefinition tem = TemplateManager.getInstance().getTemplate(userSession, templateId);
        if (tem == null) {
            return;
        }
        
        WorkflowInfo tsk = null;
        tsk = new WorkflowInfo();
        tsk.setTemplate(tem);
        tsk.setSteps(tem.getAssignments());
        tsk.setName(title);
        tsk.setDescription(description);
        // The due date is stored as the task's create date, converted to java.sql.Date from its
        // millisecond value.
        tsk.setCreateDate(new java.sql.Date(dueDate.getTime()));
        tsk.setOwnerId(userSession.userId);
        MessageDataService.getInstance().createRecord(userSession, tsk);
        if (tsk.getWorkflowId() == 0) {
            return;
        }
        
        WFAssignments assignments = null;
        assignments = new WFAssignments();
        assignments.setWfAssignmentId(tem.getStartStep().getAssignmentId());
        assignments.setName(tem.getStartStep().getName());
        assignments.setNotifyNextStep(true);
        WorkflowItem assignStatus = null;
        assignStatus = WorkflowFacade.getInstance().startWorkflow(userSession, assignments, tsk, 2);
        java.util.List steps = tsk.getSteps();
        WFAssignments next = null;
        if (steps != null) {
            int i = 0;
            // Only the first step with prevId 0 is started by default. If none has it, next is the
            // last step examined.
            for (i = 0; i < steps.size(); i++) {
                next = (WFAssignments)steps.get(i);
                if (next.getPrevId() == 0) {
                    WorkflowFacade.getInstance().startWorkflowDefault(userSession, next, tsk);
                    break;
                }
            }
        }
        
        WFTransaction trans = new WFTransaction();
        trans.setAssignment(assignStatus);
        trans.setActionUserId(userSession.userId);
        trans.setIpAddress(userSession.ipAddress);
        trans.setActionType(0);
        String body = buildAddedMessage(resourceId);
        trans.setMessage(body);
        WorkflowFacade.getInstance().processItem(trans);
        MessageDataService.getInstance().deleteLink(trans.getTransactionId(), resourceId);
        // The CounterPair is built only after processItem, so it carries the transaction id
        // assigned by that call.
        java.util.List movedOperators = new LinkedList();
        CounterPair dr = new CounterPair();
        dr.setTransactionId(trans.getTransactionId());
        dr.setDocResourceId(resourceId);
        movedOperators.add(dr);
        tsk.setOperators(movedOperators);
        MessageDataService.getInstance().addLink(resourceId, 1, tsk.getTaskUid(), tem.getLockType());
        DocumentMgr.getInstance().setOwner(resourceId, 1);
        java.util.List oplist = next.getWfAssignmentOperator();
        WorkflowNotifier notifier = WorkflowNotifier.getInstance();
        oplist = notifier.resolveOperators(tsk.getWorkflowId(), oplist, assignments.getWfAssignmentId(), userSession.userId, 0, userSession.getDomainId());
        next.setWfAssignmentOperator(oplist);
        notifier.assignWorkflowOperators(userSession, tsk, next);
        int primary = 1;
        int secondary = 2;
        if (next != null) {
            WorkflowNoticeSender.notifyNextStep(userSession, tsk, assignments, primary, secondary, next);
            WorkflowNoticeSender.notifyMonitors(userSession, tsk, assignments, primary, secondary);
        }
    }
    /**
     * The message is two blank lines, a fixed sentence and then the document's title on its own
     * line, all with CRLF line ends.
     */
    private static String buildAddedMessage(int resourceId) throws Exception {
        StringBuffer buffer = new StringBuffer ();
        buffer.append("\r\n\r\nIn this transaction, the document below was added to process.\r\n");
        buffer.append(DocumentMgr.getInstance().getTitle(resourceId)).append("\r\n");
        return buffer.toString();
    }
    
    /**
     * Returns true at the first operator that names the user, either as a person whose id matches
     * the user id or as a group whose code matches one of the user's groups, both compared
     * ignoring case. The user's groups are fetched again for each group operator. A null list or
     * no match returns false.
     */
    public static boolean isOperatorInList(String userId, String domainId, java.util.List oplist) throws Exception {
        boolean bRet = false;
        if (oplist == null) {
            return bRet;
        }
        String opId = null;
        Operator op = null, operator = null;
        RoleDataAccess rda = RoleDataAccess.getInstance();
        java.util.List groups = null;
        for (int i = 0; i < oplist.size(); i++) {
            operator = (Operator)oplist.get(i);
            opId = operator.getOperatorID();
            if (operator.isPerson()) {
                if (userId.equalsIgnoreCase(opId)) {
                    return true;
                }
            } else if (operator.isGroup()) {
                groups = rda.getUserGroups(domainId, userId);
                for (int j = 0; j < groups.size(); j++) {
                    CodeEntry ce = (CodeEntry)groups.get(j);
                    if (ce.getCode().equalsIgnoreCase(opId)) {
                        return true;
                    }
                }
            }
        }
        return bRet;
    }
    /**
     * Loads the template whose id is taskId and passes it straight to updateTemplateRecord, with
     * no changes made here.
     */
    public static void resetTask(UserSession userSession, int taskId) throws Exception {
        WorkflowDefinition tem = TemplateManager.getInstance().getTemplate(userSession, taskId);
        TemplateManager.getInstance().updateTemplateRecord(userSession, tem);
    }
    
    /**
     * Returns the template's submit folder id unless classId is non-zero and matches a
     * DocumentClass in the template's steps, in which case that entry's sequence is used. The loop
     * does not stop at a match, so the last match wins; for example, two entries for class 7 with
     * sequences 3 and 9 give 9.
     */
    private static int resolveCode(UserSession userSession, WorkflowDefinition tem, int classId) throws Exception {
        int ret = tem.getSubmitFolderId();
        if (classId != 0) {
            List steps = tem.getSteps();
            if (steps != null) { // try to resolve the class Id
                for (int i = 0; i < steps.size(); i++) {
                    DocumentClass dc = (DocumentClass)steps.get(i);
                    if (dc.getClassId() == classId) {
                        ret = dc.getSequence();
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Builds className with its no-argument constructor and, treating it as a KeyResolver,
     * resolves domain, user, template id and class id to an int. Failures in loading, construction
     * or the cast propagate to the caller.
     */
    public static int invokeHandler(String className, UserSession userSession, WorkflowDefinition tem, int classId) throws Exception {
        KeyResolver resolver = (KeyResolver)(Class.forName(className)).newInstance();
        return resolver.resolve(userSession.getDomainId(), userSession.getUserId(), tem.getTemplateId(), classId);
    }
    
    /**
     * Checks that className loads, constructs and casts to KeyResolver; any Exception,
     * ClassCastException included, yields false. A new instance is built on every call, so
     * constructor side effects run each time.
     */
    public static boolean isHandlerAvailable(String className) throws Exception {
        boolean ret = false;
        try {
            KeyResolver resolver = (KeyResolver)(Class.forName(className)).newInstance();
            if (resolver == null) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
    
    /**
     * Chooses by the template's target-folder option. Option 2 with a non-blank generator class
     * calls invokeHandler and turns any exception into 0, option 1 uses resolveCode, and anything
     * else returns 0. The template comes from WorkflowService, not TemplateManager.
     */
    public static int resolveHandlerResult(UserSession userSession, int templateId, int classId) throws Exception {
        int ret = 0;
        WorkflowDefinition tem = WorkflowService.getInstance().getTemplate(userSession, templateId);
        String className = tem.getFolderGenerator();
        int handlerType = tem.getTargetFolderOption();
        if (handlerType == 2 && className != null && className.trim().length() > 0) {
            try {
                ret = invokeHandler(className, userSession, tem, classId);
            } catch (Exception ex) {
                System.out.println("Class " + className + " does not exist");
                ret = 0;
            }
        } else if (handlerType == 1) {
            ret = resolveCode(userSession, tem, classId);
        }
        return ret;
    }
    
    /**
     * Finds or creates the Workflow folder under parent 0, then a subfolder named after the
     * session login, and returns the subfolder's id. A lookup result of 0 or less means the folder
     * is absent. An audit entry with code 17 is recorded for the subfolder on every call, whether
     * it was found or created.
     */
    public static int ensureWorkflowFolder(UserSession userSession) throws Exception {
        int wfFolderId = 0, result = 0;
        String userId = userSession.getUserId();
        String domainId = userSession.getDomainId();
        String publisher = userSession.getUserLogin();
        // Paths use backslash separators: the literal is \Workflow, and the user folder is
        // \Workflow\ followed by the login.
        String path = "\\Workflow";
        wfFolderId = EdmsFileManager.getResourceIdByPath(path, userId, domainId);
        if (wfFolderId <= 0) {
            wfFolderId = EdmsFileManager.createFolderResource(userId, 0, "Workflow", domainId); //Create this folder
        }
        result = EdmsFileManager.getResourceIdByPath(path  + "\\" + publisher, userId, domainId);
        if (result <= 0) {
            result = EdmsFileManager.createFolderResource(userId, wfFolderId, publisher, domainId); //Create this folder
        }
        EdmsSecurityManager.recordAudit(result, userId, "P", 17, false);
        return result;
    }
    
    /**
     * Records the message against the session as activity code 88 through the message manager.
     */
    public static void notifyDocument(UserSession userSession, EmailMessage msg) throws Exception {
        EdmsMessageManager.getInstance().logRecordActivity(userSession, msg, 88);
    }
}
