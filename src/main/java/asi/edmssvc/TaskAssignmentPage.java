/*
 * Renders three workflow HTML pages (a task list, a task search summary and an activity list) by
 * filling named slots of templates from TemplateLoader and writing each one to the response
 * writer. For the task list, showTask works out the task type and show-all flag, and
 * populateTaskList picks the optional header columns and the width left for the name column. It
 * then calls buildTaskRows, which queries MessageDataService with a filter that buildTaskFilter
 * builds from request parameters and emits one table row per listed task. Text taken from tasks,
 * users and the request goes through escapeHtml before it enters markup. The one shared instance
 * holds no fields, so requests share no state through it.
 */
package asi.edmssvc;

import asi.edms.data.ContentRecord;
import asi.edms.data.MessageDataService;
import asi.edms.data.TemplateManager;
import asi.edms.data.WFTransaction;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.WorkflowInfo;
import asi.edms.common.CommonConstants;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains the util methods to render the Task Assignment Page.
 */
public class TaskAssignmentPage {
    /**
     * Created eagerly when the class loads. The class declares no other fields, so this instance
     * carries nothing from one request to the next.
     */
    private static TaskAssignmentPage instance = new TaskAssignmentPage();

    /**
     * Returns the singleton of this class.
     * 
     * @throws Exception
     */
    public static TaskAssignmentPage getInstance() throws Exception {
        // Always returns the same instance created above; the declared exception is never thrown
        // here.
        return instance;
    }

    /**
     * Build the table row.
     */
    private String buildTaskRows(HttpServletRequest request,
            UserSession usrSession, boolean isAdministrator,
            boolean showRenameLink, int totalWidth) throws Exception {
        // Row CSS class, alternated by the task's position in the query result, so a skipped task
        // still advances the alternation.
        String bg;
        Locale usrLocale = usrSession.getLocale();
        // A userType of "A" lets every row show its detail links, whatever the template's
        // view-permission setting is.
        boolean isAdmin = usrSession.userType.equals("A");
        // userId is the "userId" request parameter or the session's own id, and asgnStatus is the
        // "active" parameter or 0; both must agree with what populateTaskList used for the header.
        ContentRecord taskFilter = buildTaskFilter(usrSession, request);
        String userId = taskFilter.getPublisher();
        int asgnStatus = taskFilter.getStatusCode();

        List result = MessageDataService.getInstance().queryFiltered(taskFilter);
        // A null result gives a single placeholder row spanning seven columns, but an empty list
        // runs the loop zero times and returns an empty string.
        if (result == null) {
            return "\r\n<tr class=\"fbOdd\"><td colspan=\"7\" " + "width=\"700\">"
                    + "&nbsp;&nbsp;There is currently no task requiring your "
                    + "input.</td></tr>";
        }

        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < result.size(); i++) {
            bg = i % 2 == 0 ? "fbOdd" : "fbEven";
            WorkflowInfo task = (WorkflowInfo) result.get(i);
            int taskId = task.getTaskId();

            String userName = EdmsUserManager.getInstance().normalizeId(task.getOwnerId());
            WorkflowDefinition wdf = task.getTemplate();
            int templateId = wdf.getTemplateId();

            // A row is emitted only when the filter is active, the task is validated, or the
            // task's owner is the filter's publisher; all other tasks are skipped.
            boolean bPending = (taskFilter.isActive() || task.isValidated());

            if (bPending || userId.equals(task.getOwnerId())) {

                // The ternary is a negation: bDetail is false only for a non-admin, non-pending
                // task whose template's start step has view checking on. Because of
                // short-circuiting, the template lookup runs only for non-admin, non-pending
                // tasks. Example: non-admin, inactive filter, unvalidated task, check on, gives
                // false and a plain unlinked name.
                boolean bDetail = !isAdmin && !bPending
                        && TemplateManager.getInstance().getTemplate(usrSession, templateId).getStartStep().getCheckViewPermission() ? false
                                : true;

                buff.append("\r\n<tr");
                buff.append(" class=\"").append(bg).append("\"");
                // Only complete tasks start a drag that calls selectTask with their id; for all
                // others the drag handler cancels it.
                if (task.isComplete()) {
                    buff.append(" ondragstart=\"selectTask(").append(taskId)
                            .append(");\"");
                } else {
                    buff.append(" ondragstart=\"return false;\"");
                }
                // The row's id is the task id, which the client-side handlers also receive as
                // their argument.
                buff.append(" id=\"").append(taskId).append("\">\r\n");

                buff.append("<td align=\"right\" width=\"75\">");
                // Incomplete tasks get the red flag, preceded by the reviewer icon when the task
                // is validated and the filter's isDisabled is true.
                if (!task.isComplete()) {
                    if (task.isValidated() && taskFilter.isDisabled()) {
                        buff.append("<img src=\"../images/task.gif\" border=\"0\"")
                                .append(" alt=\"As Reviewer\">&nbsp;");
                    }
                    buff.append("<img src=\"../images/redFlag.gif\" border=\"0\" hspace=\"1\" ")
                            .append("alt=\"Pending\">&nbsp;");
                }

                // Both branches close the icon cell and then write the name cell (width
                // totalWidth) and the template name-and-version cell, so column counts match; only
                // this branch makes the icons and the name clickable.
                if (bDetail) {
                    buff.append("<img src=\"../images/flowChart.gif\" border=\"0\" ")
                            .append("alt=\"View Flow-Chart\" style=\"cursor:hand\" onclick=\"viewTemplate(").append(templateId).append(",")
                            .append(taskId).append(");\">&nbsp;")
                            .append("<img src=\"../images/ganttChart.gif\" border=\"0\" ")
                            .append("alt=\"View GanttChart\" style=\"cursor:hand\" onclick=\"displayGanttChart(")
                            .append(taskId).append(");\"></a>")
                            .append("</td>\r\n<td width=\"").append(totalWidth)
                            .append("\">")
                            .append("<a href=\"#\" onclick=\"viewTaskDetail(")
                            .append(taskId)
                            .append(");\"><font color=\"blue\">")
                            .append(escapeHtml(task.getName())).append("</font></a></td>\r\n");

                    buff.append("<td align=\"center\" width=\"175\">")
                            .append(escapeHtml(wdf.getName())).append(" (ver ")
                            .append(wdf.getVersion()).append(")</td>\r\n");
                } else {
                    buff.append("<img src=\"../images/flowChart.gif\" border=\"0\" >&nbsp;")
                            .append("<img src=\"../images/ganttChart.gif\" border=\"0\" >")
                            .append("</td>\r\n<td width=\"").append(totalWidth)
                            .append("\">").append(escapeHtml(task.getName()))
                            .append("</td>\r\n");

                    buff.append("<td align=\"center\" width=\"175\">")
                            .append(escapeHtml(wdf.getName())).append(" (ver ")
                            .append(wdf.getVersion()).append(")</td>\r\n");
                    // no details
                }

                buff.append("<td align=\"center\" width=\"90\">")
                        .append(escapeHtml(userName)).append("</td>\r\n");

                // This cell is left open. Each optional block below closes the previous cell
                // before opening its own, and the final "</td></tr>" closes whichever cell is
                // still open.
                buff.append("<td align=\"center\" width=\"75\">")
                        .append(WebFormHelper.formatDate(task.getCreateDate(), usrLocale));

                // Any positive status adds an end-date cell, filled only for complete tasks;
                // populateTaskList adds the matching header only for 1 and 2.
                if (asgnStatus > 0) {
                    buff.append("</td>\r\n<td align=\"center\" width=\"75\">");
                    if (task.isComplete()) {
                        buff.append(WebFormHelper.formatDate(task.getUpdateDate(),
                                usrLocale));
                    }
                }

                // The delete cell matches the deleteColum header that populateTaskList sets for
                // admins.
                if (isAdministrator) {
                    buff.append("</td>\r\n<td align=\"center\" width=\"20\">");
                    buff.append(deleteLink(taskId));
                }

                // Statuses other than 1 add the add-document cell, and the rename cell when
                // allowed; complete tasks get these cells empty, so the row keeps its column
                // alignment.
                if (asgnStatus != 1) {
                    buff.append("</td>\r\n<td align=\"center\" width=\"20\">");

                    // The document id passed to addDocument is always 0.
                    int docId = 0;
                    if (!task.isComplete()) {
                        buff.append(addDocumentLink(taskId, templateId, docId));
                    }

                    if (showRenameLink) {
                        buff.append("</td>\r\n<td align=\"center\" width=\"20\">");
                        if (!task.isComplete()) {
                            buff.append(renameLink(taskId));
                        }
                    }
                }

                buff.append("</td></tr>\r\n");
            }
        }

        return buff.toString();
    }

    /**
     * Building the filter.
     */
    private ContentRecord buildTaskFilter(UserSession usrSession,
            HttpServletRequest request) {
        // Request parameters are stored in ContentRecord fields whose names do not match their
        // meaning: the start date range goes into folderName and title, the end date range into
        // content and date, and the search key into body.
        ContentRecord taskFilter = new ContentRecord();
        boolean isAdmin = usrSession.userType.equals("A");
        boolean isSystemUser = usrSession.getUserLogin().equals("system");
        // Enabled is set for admins and for the login "system", the same test showTaskSummary uses
        // for its isAdmin slot.
        taskFilter.setEnabled(isAdmin || isSystemUser);
        taskFilter.setActiveFlag(request.getParameter("allTask"));
        taskFilter.setFolderName(request.getParameter("startDateFrom")); // from
        taskFilter.setTitle(request.getParameter("startDateTo")); // to
        taskFilter.setContent(request.getParameter("endDateFrom")); // from
        taskFilter.setDate(request.getParameter("endDateTo")); // to
        taskFilter.setBody(request.getParameter("search_key"));
        // Missing or empty integer parameters become 0, so an absent "active" selects status 0.
        taskFilter.setStatusCode(WebFormHelper.getIntParameterOrZero(request, "active"));
        taskFilter.setType(WebFormHelper.getIntParameterOrZero(request, "keywordType"));
        taskFilter.setCount(WebFormHelper.getIntParameterOrZero(request, "folderId"));

        String userId = request.getParameter("userId");
        // An absent or empty userId falls back to the session user. The publisher set below is the
        // id that buildTaskRows compares with each task's owner.
        if (userId == null || userId.equals("")) {
            userId = usrSession.getUserId();
        }
        taskFilter.setPublisher(userId);
        taskFilter.setOwner(usrSession.getDomainId());

        return taskFilter;
    }

    /***************************************************************************
     * Helper functions for showing proper image
     **************************************************************************/
    private String deleteLink(int taskId) {
        // The task id is quoted as a JavaScript string argument here and in renameLink, while
        // addDocumentLink passes its numbers unquoted.
        StringBuffer bff = new StringBuffer();

        bff.append("<a href=\"#\" onclick=\"deleteTask('").append(taskId)
                .append("');\"><img src=\"../images/menu/document_delete.gif\" ")
                .append("border=\"0\" align=\"absmiddle\" alt=\"Delete\" /></a>");

        return bff.toString();
    }

    private String renameLink(int taskId) {
        StringBuffer bff = new StringBuffer();

        bff.append("<a href=\"#\" onclick=\"renameTask('").append(taskId)
                .append("');\"><img src=\"../images/menu/document_edit.gif\" ")
                .append("border=\"0\" align=\"absmiddle\" alt=\"Rename\" /></a>");

        return bff.toString();
    }

    /**
     * Produces the add-document icon link that buildTaskRows places only in rows of incomplete
     * tasks.
     */
    private String addDocumentLink(int taskId, int templateId, int docId) {
        StringBuffer bff = new StringBuffer();

        bff.append("<a href=\"#\" onclick=\"addDocument(").append(taskId)
                .append(",").append(templateId).append(",").append(docId)
                .append(");\"><img src=\"../images/menu/document_add.gif\" ")
                .append("border=\"0\" align=\"absmiddle\" alt=\"Add Document(s)\" /></a>");

        return bff.toString();
    }

    /***************************************************************************
     * Build the list
     **************************************************************************/
    private void populateTaskList(TemplateRenderer tmpltRenderer,
            UserSession usrSession, int taskType, HttpServletRequest request,
            boolean bShowAll) throws Exception {
        Locale usrLocale = usrSession.getLocale();

        // Fills the renderer with the "G12." label group, and the localized EndDate label is
        // reused in the end-date header cell.
        String lblGroup = "G12."; // Labels for this page
        LabelResources.getInstance().populateLabels(tmpltRenderer, lblGroup,
                usrLocale);
        String endDate = LabelResources.getInstance().getLabel(lblGroup,
                usrLocale, "EndDate");

        int totalWidth;
        // The name column gets what is left after the optional columns. Example: admin, active=2,
        // rename allowed gives 284-20-75-20-20 = 149; a non-admin with active=1 gives 284-75 =
        // 209.
        totalWidth = 284;

        boolean isAdmin = usrSession.userType.equals("A");
        if (isAdmin) {
            tmpltRenderer.set("deleteColum",
                    "<td align=\"center\" width=\"20\">&nbsp;</td>");
            totalWidth -= 20;
        }

        // The permission key is passed exactly as written, and its result controls both the rename
        // header here and the rename cells in buildTaskRows.
        boolean showRenameLink = EdmsSecurityManager.getInstance()
                .checkObjectAccess(usrSession, "RENAME_WORKFLOW_RPOCESS");

        // The same "active" parameter that buildTaskFilter stores as the status code, so the
        // header columns chosen here line up with the row cells. Any other value adds no
        // status-dependent header.
        int asgnStatus = WebFormHelper.getIntParameterOrZero(request, "active");
        switch (asgnStatus) {
        case 0:
            tmpltRenderer.set("addDocColum",
                    "<td align=\"center\" width=\"20\">&nbsp;</td>");
            totalWidth -= 20;
            if (showRenameLink) {
                tmpltRenderer.set("renameColum",
                        "<td align=\"center\" width=\"20\">&nbsp;</td>");
                totalWidth -= 20;
            }

            break;
        case 1:
            tmpltRenderer.set("endDateColum",
                    "<td align=\"center\" width=\"75\">" + endDate + "</td>");
            totalWidth -= 75;
            break;
        case 2:
            tmpltRenderer.set("endDateColum",
                    "<td align=\"center\" width=\"75\">" + endDate + "</td>");
            totalWidth -= 75;

            tmpltRenderer.set("addDocColum",
                    "<td align=\"center\" width=\"20\">&nbsp;</td>");
            totalWidth -= 20;
            if (showRenameLink) {
                tmpltRenderer.set("renameColum",
                        "<td align=\"center\" width=\"20\">&nbsp;</td>");
                totalWidth -= 20;
            }

            break;
        default:
            break;
        }

        tmpltRenderer.set("colWidth", String.valueOf(totalWidth));
        tmpltRenderer.set("actionURL", request.getRequestURI());
        // The computed width and the admin flag are passed on so each row's name cell and delete
        // cell match the header.
        tmpltRenderer.set("taskAssignmentList", buildTaskRows(request,
                usrSession, isAdmin, showRenameLink, totalWidth));

        tmpltRenderer.set("taskType", String.valueOf(taskType));

        tmpltRenderer.set("curShowAll", String.valueOf(bShowAll));
        tmpltRenderer.set("active", String.valueOf(asgnStatus));
        // set the filter for refreshing list
        tmpltRenderer.set("allTask", escapeHtml(request.getParameter("allTask")));
        tmpltRenderer.set("startDateFrom", escapeHtml(request.getParameter("startDateFrom")));
        tmpltRenderer.set("startDateTo", escapeHtml(request.getParameter("startDateTo")));
        tmpltRenderer.set("endDateFrom", escapeHtml(request.getParameter("endDateFrom")));
        tmpltRenderer.set("endDateTo", escapeHtml(request.getParameter("endDateTo")));
    }

    /**
     * Shows task list
     */
    public void showTask(UserSession usrSession,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // The writer is fetched before the template is filled, and nothing is written until the
        // last line.
        PrintWriter out = response.getWriter();
        TemplateRenderer tmplt = TemplateLoader.getTemplates().get(
                "oe_workflow_show_task_sub").createRenderer();

        // A missing taskId becomes -1; the lookup may return null, and both defaults below check
        // for that.
        int taskId = WebFormHelper.getIntParameter(request, "taskId", -1);
        WorkflowInfo task = MessageDataService.getInstance().findEntryByKey(
                usrSession, taskId);

        // The default is 1. With no taskType parameter and a task found, it is status+1 (status 0
        // gives 1). A non-numeric parameter is ignored and leaves 1.
        int taskType = 1;
        String sType = request.getParameter("taskType");
        if (sType == null || sType.equals("")) {
            if (task != null) {
                taskType = task.getStatus() + 1;
            }
        } else {
            try {
                taskType = Integer.parseInt(sType);
            } catch (NumberFormatException e) {
            }
        }

        // With no showAll parameter, all tasks are shown unless the looked-up task belongs to the
        // session user. With the parameter, only the exact value "false" turns it off, and the
        // back script becomes goBack.
        boolean bShowAll = true;
        String showAll = request.getParameter("showAll");
        if (showAll == null || showAll.equals("")) {
            if (task != null) {
                bShowAll = !task.getOwnerId().equals(usrSession.userId);
            }
            tmplt.set("summaryScript", "mnWorkflowManager");
        } else {
            if (showAll.equals("false")) {
                bShowAll = false;
            }
            tmplt.set("summaryScript", "goBack");
        }

        populateTaskList(tmplt, usrSession, taskType, request, bShowAll);

        // Written only after populateTaskList has set every slot, including the row markup.
        tmplt.write(out);
    }

    /**
     * Show task summary with search functions.
     */
    public void showTaskSummary(UserSession usrSession,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        PrintWriter out = response.getWriter();
        // The menu script, header, footer and tab slots come from shared builders, each given its
        // code number exactly as written.
        TemplateRenderer tmpltRenderer = TemplateLoader.getTemplates().get(
                "oe_workflow_task_summary").createRenderer();

        tmpltRenderer.set("COMMON_PART_MENU_SCRIPT",
                WebFormHelper.buildFormOptions(2,
                        usrSession));

        tmpltRenderer.set("COMMON_PART_MENU_HEADER",
                WebFormHelper.buildFormOptions(0,
                        usrSession));

        tmpltRenderer.set("COMMON_PART_MENU_FOOTER",
                WebFormHelper.buildFormOptions(1, usrSession));

        tmpltRenderer.set("COMMON_PART_MENU_ITEM",
                HtmlPageBuilder.getInstance().getTabsHtml(
                        3, usrSession));

        LabelResources.getInstance().populateLabels(tmpltRenderer,
                "G46.", usrSession.getLocale());
        tmpltRenderer.set("actionURL", request.getRequestURI());

        // handle the request form
        String taskKey = request.getParameter("search_key");

        // search_key is echoed back escaped only when present; when absent the slot stays unset.
        if (taskKey != null) {
            tmpltRenderer.set("search_key", escapeHtml(taskKey));
        }

        boolean bAdmin = usrSession.userType.equals("A");
        boolean bSystem = usrSession.getUserLogin().equals("system");
        // The isAdmin slot is set to "TRUE" only for admins or the "system" login and is otherwise
        // left unset.
        if (bAdmin || bSystem) {
            tmpltRenderer.set("isAdmin", "TRUE");
        }
        // Always the session's own id and full name, not a requested user.
        tmpltRenderer.set("userId", usrSession.getUserId());
        tmpltRenderer.set("userName", escapeHtml(usrSession.getFullName()));
        tmpltRenderer.write(out);
    }

    /**
     * Show the activity list.
     */
    public void showTransactionList(UserSession usrSession,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        Locale usrLocale = usrSession.getLocale();
        PrintWriter out = response.getWriter();
        TemplateRenderer tmpltRenderer = TemplateLoader.getTemplates().get(
                "oe_workflow_transaction_list").createRenderer();
        LabelResources.getInstance().populateLabels(tmpltRenderer,
                "G46.", usrLocale);

        String row = "";
        // Absent taskId or asgnId parameters become 0 before the pair lookup.
        int processId = WebFormHelper.getIntParameterOrZero(request, "taskId");
        int asgnId = WebFormHelper.getIntParameterOrZero(request, "asgnId");
        List msgList = MessageDataService.getInstance().listByPair(processId,
                asgnId);

        tmpltRenderer.set("actionURL", request.getRequestURI());
        tmpltRenderer.set("domainId", usrSession.domainId);

        // Three paths. A null list shows a message row and hides the section; one entry shows an
        // unstriped row plus its comment and attachment; otherwise striped rows link to each
        // comment. An empty list takes the last path and yields no rows.
        if (msgList == null) {
            tmpltRenderer.set("transactionList",
                    "<tr><td colspan='4'>There is not any activity at this stage.</td></tr>");
            tmpltRenderer.set("showStyle", "style=\"display:none\"");
        } else {
            if (msgList.size() == 1) {
                WFTransaction comm = (WFTransaction) msgList.get(0);
                // The date always uses the fixed MM/dd/yyyy pattern, not the user's locale as
                // buildTaskRows does.
                String time = WebFormHelper.formatDateWithPattern("MM/dd/yyyy", comm.getActionDate());
                // The action type must be a valid index into STATUS_LABELS, or the array access
                // throws.
                String status = CommonConstants.STATUS_LABELS[comm.getActionType()];
                String name = escapeHtml(comm.getAssignment().getAssignments().getName());
                String user = escapeHtml(UserDataAccess.getUserFullName(comm.getActionUserId()));
                row += "<tr height=\"20px\">";
                row += "<td>" + name + "</td>";
                row += "<td>" + status + "</td>";
                row += "<td>" + user + "</td>";
                row += "<td>" + time + "</td>";
                row += "</tr>";
                String comment = comm.getMessage();
                int fileId = comm.getAttachmentId();
                // In the single-entry case the comment is shown inline, and showStyle is left
                // unset, unlike the other two paths.
                tmpltRenderer.set("commentContent", escapeHtml(comment));
                // A nonzero attachment id yields two links, the name and an icon, both calling
                // fdownload with that id; the icon's alt text comes from the "G25." labels.
                if (fileId != 0) {
                    StringBuffer linkBuff = new StringBuffer();
                    linkBuff.append("<a href=\"#\" onclick=\"fdownload(")
                    .append(fileId)
                    .append(")\"><font color=blue>")
                    .append(escapeHtml(comm.getAttachmentName()))
                    .append("</font></a>&nbsp;")
                    .append("<a href=\"#\" onclick=\"fdownload(")
                    .append(fileId).append(")\">")
                    .append("<img src=\"../images/download.gif\" border=\"0\" ")
                    .append("alt=\"")
                    .append(LabelResources.getInstance().getLabel("G25.", usrLocale,"DownloadAttachment"))
                    .append("\"></a> ");

                    tmpltRenderer.set("attachLabel", "Attachment: ");
                    tmpltRenderer.set("attachmentName", linkBuff.toString());
                }
            } else {
                // The first row gets fbOdd, and rows then alternate by index.
                for (int i = 0; i < msgList.size(); i++) {
                    String bg = i % 2 == 0 ? "fbOdd" : "fbEven";

                    WFTransaction comm = (WFTransaction) msgList.get(i);
                    String time = WebFormHelper.formatDateWithPattern("MM/dd/yyyy", comm.getActionDate());
                    String status = CommonConstants.STATUS_LABELS[comm.getActionType()];
                    String name = escapeHtml(comm.getAssignment().getAssignments().getName());
                    String user = escapeHtml(UserDataAccess.getUserFullName(comm.getActionUserId()));
                    String comment = comm.getMessage();
                    int fileId = comm.getAttachmentId();
                    row += "<tr class=\"" + bg + "\" height=\"20px\">";
                    row += "<td>" + name + "</td>";
                    // The status becomes a viewComment link when there is a non-empty comment or a
                    // positive attachment id; the single-entry path tests for nonzero instead.
                    if ((comment != null && !comment.equals("")) || fileId > 0) {
                        row += "<td>"
                                    + "<a href=\"#\" onclick=\"viewComment("
                                    + comm.getTransactionId() + ");\"><font color=blue>"
                                    + status + "</font></a>"
                                + "</td>";
                    } else {
                        row += "<td>" + status + "</td>";
                    }
                    row += "<td>" + user + "</td>";
                    row += "<td>" + time + "</td>";
                    row += "</tr>";
                }
                tmpltRenderer.set("showStyle", "style=\"display:none\"");
            }
            tmpltRenderer.set("transactionList", row);
        }

        tmpltRenderer.write(out);
    }

    /**
     * Replaces the five markup-significant characters with entities and passes null through as
     * null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // The builder is sized to the input length and grows when entities make the output longer.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
