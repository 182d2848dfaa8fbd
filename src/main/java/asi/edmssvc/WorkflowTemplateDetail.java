/*
 * Renders the workflow template detail form. render picks a workflow definition: first the
 * "WFTemplate" session attribute, which is removed once read, otherwise the template loaded by the
 * templateId request parameter. fillTemplateForm then fills a renderer for
 * "oe_workflow_template_detail" with menu parts, labels, and either that definition's settings or
 * the defaults for a new template. The three build helpers turn lists of document classes and
 * operator references into HTML option markup or a semicolon-joined string. One eagerly created
 * instance is shared, and it keeps no per-request state in fields.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.OperatorRef;
import asi.edms.data.DocumentClass;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTemplateDetail {
    private static WorkflowTemplateDetail instance = new WorkflowTemplateDetail();
    /**
     * Exactly one of these three strings is written to the "status" placeholder.
     */
    private static String statusInactive = "inactive";
    private static String statusActive = "active";
    private static String statusSuspend = "suspend";

    public static WorkflowTemplateDetail getInstance() throws Exception {
	return instance;
    }

    /**
     * Returns null for a null list and "" for an empty one. Each non-null DocumentClass adds an
     * option whose value is classId:sequence:folder, with the raw folder escaped, and whose label
     * is the name.
     */
    private String buildDocTypeOptions(List list, UserSession aSession) throws Exception {
	String strRet = null;

	if(list != null) {
	    strRet = "";
	    for(int i = 0; i < list.size(); i++) {
		DocumentClass docClass = (DocumentClass)list.get(i);
		if(docClass != null) {
		    String strClassLocation = "";
		    int docSequence = docClass.getSequence();
		    // A sequence of 0 adds no location suffix. A sequence such as 12 appends "(" + logical
		    // path + ")" to the label.
		    if(docSequence != 0) {
			strClassLocation = EdmsFileManager.getLogicalPath(docSequence, aSession.getDomainId());
			strClassLocation = "(" + strClassLocation + ")";
		    }


		    String folder = docClass.getFolder();
		    if(folder != null && !WebFormHelper.isBlankDelimitedValue(folder)) {
			// Only the label uses the reworked folder text. Each char 2 separator left after
			// clearFieldsOfType becomes a comma, so "A" + (char)2 + "B" shows as "(A,B)".
			folder = WebFormHelper.clearFieldsOfType(folder, docClass.getClassId());
			folder = folder.replaceAll(String.valueOf((char)2), ",");
			strRet += "<option value=\"" + docClass.getClassId() + ":" + docClass.getSequence() + ":" +
			    ValueUtil.escapeHtml(docClass.getFolder()) + "\">" + ValueUtil.escapeHtml(docClass.getName()) + "(" + ValueUtil.escapeHtml(folder) + ")" + strClassLocation;
		    }
		    else {
			strRet += "<option value=\"" + docClass.getClassId() + ":" + docClass.getSequence() + ":" +
			    ValueUtil.escapeHtml(docClass.getFolder()) + "\">" + ValueUtil.escapeHtml(docClass.getName()) + strClassLocation;
		    }
		}
	    }
	}

	return strRet;
    }

    /**
     * Joins the resolved names with ";", so entries X and Y give "X;Y". A null or empty list
     * yields null rather than "".
     */
    private String buildNotifyNames(List list) throws Exception {
	String strRet = null;

	if(list!=null) {
	    for(int i = 0; i < list.size(); i++) {
		OperatorRef resource = (OperatorRef)list.get(i);
		if(resource!=null) {
		    if(i == 0) strRet = resource.getResolvedResource();
		    else strRet += ";" + resource.getResolvedResource();
		}
	    }
	}

	return strRet;
    }

    /**
     * Each non-null operator becomes an option with the value resourceId:resourceType and the
     * escaped resolved name as its label. A null or empty list gives "".
     */
    private String buildMonitorOptions(List list) throws Exception {
	StringBuffer strBuf = new StringBuffer();
	OperatorRef monitor = null;

	if(list != null) {
	    for(int i = 0; i < list.size(); i++) {
		monitor = (OperatorRef)list.get(i);
		if(monitor != null) {
		    strBuf.append("<option value=\"");
		    strBuf.append(monitor.getResourceId());
		    strBuf.append(":");
		    strBuf.append(monitor.getResourceType());
		    strBuf.append("\">");
		    strBuf.append(ValueUtil.escapeHtml(monitor.getResolvedResource()));
		}
	    }
	}

	return strBuf.toString();
    }

    /**
     * A null template selects the new-template defaults. Otherwise every field is filled from the
     * definition, and action becomes the form's post target.
     */
    private void fillTemplateForm(TemplateRenderer theme, UserSession aSession,
				  WorkflowDefinition template, String action) throws Exception {
	theme.set("COMMON_PART_MENU_SCRIPT",
		  WebFormHelper.buildFormOptions(2, aSession));
	theme.set("COMMON_PART_MENU_HEADER",
		  WebFormHelper.buildFormOptions(0, aSession));
	theme.set("COMMON_PART_MENU_FOOTER",
		  WebFormHelper.buildFormOptions(1, aSession));
	theme.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, aSession));
	// Labels are populated twice: first with the "G47." prefix, then again with no prefix after
	// the resource properties below are set.
	LabelResources.getInstance().populateLabels(theme, "G47.", aSession.getLocale());

	// setup the resource properties for UI
	theme.set("actionURL", action);
	theme.set("advAction", HttpServer.actionParam);
	theme.set("advSubAction", CommonConstants.ADV_SUB_ACTION);
	theme.set("groupList", WebFormHelper.buildGroupOptions(aSession));
	theme.set("docTypeList", WebFormHelper.buildFormatOptionsFor(aSession));
	// set the current user sessionId
	theme.set("sessionId", aSession.getSessionId());
	// set flag for different types of lock
	theme.set("docLockType", String.valueOf(1));
	theme.set("wfLockType", String.valueOf(2));
	LabelResources.getInstance().populateLabels(theme, null, aSession.getLocale());

	if(template!=null) {
	    theme.set("TemplateMgr", "Edit Workflow Template");
	    theme.set("templateId", String.valueOf(template.getTemplateId()));
	    theme.set("templateName", template.getName());
	    theme.set("templateDesc", template.getDescription());

	    theme.set("templateDocTypeList", buildDocTypeOptions(template.getSteps(), aSession));

	    if(template.getLockType() == 1) {
		theme.set("lockSel", "checked");
		theme.set("lockType", String.valueOf(1));
	    }
	    else {
		theme.set("lockType", String.valueOf(2));
	    }
	    theme.set("notifyOpt", template.getNotifyType());

	    theme.set("notifyName", buildNotifyNames(template.getApprovers()));
	    theme.set("verId", String.valueOf(template.getVersion()));

	    if(template.getFolderGenerator()!=null) {
		theme.set("className", template.getFolderGenerator());
	    }

	    // The monitor options and notifyName both come from the approvers list.
	    List list = template.getApprovers();
	    theme.set("monitorList", buildMonitorOptions(list));

	    int folderSequence = template.getSubmitFolderId();
	    String strFolderLogicalPath = EdmsFileManager.getLogicalPath(folderSequence, aSession.getDomainId());
	    theme.set("workingFolderId", String.valueOf(folderSequence));
	    theme.set("workingFolderText", strFolderLogicalPath);
	    // Only the first approver's flags pick the notification radio. Email 1 with message 1
	    // gives both; email alone gives emailOnly; message alone gives internalMessageOnly;
	    // neither gives none. With no approvers, only emailOnly is checked.
	    if((list != null) && (list.size() > 0)) {
		OperatorRef docRes = (OperatorRef) list.get(0);
		if(docRes.getNotifyByEmail() == 1) {
		    if(docRes.getNotifyByMessage() == 1) {
			theme.set("emailOnly", "");
			theme.set("internalMessageOnly", "");
			theme.set("both", "checked");
			theme.set("none", "");
		    }
		    else {
			theme.set("emailOnly", "checked");
			theme.set("internalMessageOnly", "");
			theme.set("both", "");
			theme.set("none", "");
		    }

		}
		else {
		    if(docRes.getNotifyByMessage() == 1) {
			theme.set("emailOnly", "");
			theme.set("internalMessageOnly", "checked");
			theme.set("both", "");
			theme.set("none", "");
		    }
		    else {
			theme.set("emailOnly", "");
			theme.set("internalMessageOnly", "");
			theme.set("both", "");
			theme.set("none", "checked");
		    }
		}
	    }
	    else {
		theme.set("emailOnly", "checked");
	    }
	    // Active wins over suspended, and a template that is neither is shown as inactive.
	    if(template.isActive()) theme.set("status", statusActive);
	    else if(template.isSuspend()) theme.set("status", statusSuspend);
	    else theme.set("status", statusInactive);

	    // Each flag sets a differently named placeholder: enabled sets verPromSel, reassignable
	    // sets signRequired, and visible sets directSubmit.
	    if(template.isAutoSubmit()) theme.set("autoSubmitSel", "checked");
	    if(template.isEnabled()) theme.set("verPromSel", "checked");
	    if(template.isReassignable()) theme.set("signRequired", "checked");
	    if(template.isVisible()) theme.set("directSubmit", "checked");

	    int reminder = template.getReminderDays();
	    // A reminder of 0 or less leaves both reminder placeholders unset.
	    if(reminder > 0) {
		theme.set("reminderSel", "checked");
		theme.set("reminderDays", String.valueOf(reminder));
	    }

	    WFStartStep start = template.getStartStep();
	    if(start != null) {
		theme.set("startTitle", start.getName());
		theme.set("startDefined", "true");
	    }
	    WFEndStep end = template.getEndStep();
	    if(end != null) {
		theme.set("endTitle", end.getName());
	    }

	    // orderFromStart is called on the definition before describeAssignments builds the
	    // assignment list, so keep this order.
	    template.orderFromStart();
	    theme.set("assignmentList", template.describeAssignments());

	    if(template.isActive()) {
		theme.set("active", "true");
		theme.set("viewOnly", "Yes");
	    }

	    // Sort order 1, 2 or 3 checks the email, internal-message or both radio for new documents.
	    // Any other value, including 0, checks newDocNone.
	    switch(template.getSortOrder()) {
	    case 1:
		theme.set("newDocEmailOnly", "checked");
		break;
	    case 2:
		theme.set("newDocInternalMessageOnly", "checked");
		break;
	    case 3:
		theme.set("newDocBoth", "checked");
		break;
	    default:
		theme.set("newDocNone", "checked");
		break;
	    }
	}
	else {
	    // New templates start at version "1.0", inactive, lock type 1, and folder id 0, shown as a
	    // path of two backslashes.
	    theme.set("TemplateMgr", "Define a New Workflow Template");
	    theme.set("docLockSel", "checked");
	    theme.set("verId", "1.0");
	    theme.set("status", statusInactive);
	    theme.set("lockType", String.valueOf(1));
	    theme.set("NotifyByEmailCheck","checked");
	    theme.set("workingFolderId", "0");
	    theme.set("workingFolderText", "\\\\");
	    theme.set("newDocNone", "checked");
	}
    }

    public void render(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
	PrintWriter out = response.getWriter();

	// setup the design for the form
	Template template = TemplateLoader.getTemplates().get("oe_workflow_template_detail");
	String strTemplateId = request.getParameter("templateId");
	// The attribute is removed right after it is read, so it serves one render only and later
	// requests fall back to templateId.
	WorkflowDefinition definition = (WorkflowDefinition)request.getSession().getAttribute("WFTemplate");
	request.getSession().removeAttribute("WFTemplate");
	// A blank or absent id with no session definition leaves definition null, which gives the
	// new-template form. A non-numeric id makes parseInt throw NumberFormatException.
	if((definition==null) && (strTemplateId!=null) && (strTemplateId.trim().length()>0)) {
	    definition = TemplateManager.getInstance().getTemplate(session, Integer.parseInt(strTemplateId));
	}

	TemplateRenderer theme= template.createRenderer();
	// The request URI is used as the action, so the form posts back to the same path.
	fillTemplateForm(theme, session, definition, request.getRequestURI());
	theme.write(out);
    }

}
