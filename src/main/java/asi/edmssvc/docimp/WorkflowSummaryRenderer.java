/*
 * Renders a workflow template as an HTML summary for a desktop view. renderTemplateSummary loads
 * the summary template, fetches the WorkflowDefinition for the session and id, and hands both to
 * fillTemplateSummary. That method fills the header fields, then builds one item block per step:
 * the start step, the assignments, and the end step, concatenated into asgnList. Each item block
 * is filled on the item template and carries table rows built by small string helpers, while the
 * sequence and decision matrices query WorkflowAssignmentManager by assignment id. Names and paths
 * taken from data pass through escapeHtml before insertion, and fixed labels are written as
 * literal markup.
 */
package asi.edmssvc.docimp;

import asi.edms.common.CommonConstants;
import asi.edms.data.Operator;
import asi.edms.data.TemplateManager;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WFTemplateContribution;
import asi.edms.data.DocumentClass;
import asi.edms.data.OperatorPair;
import asi.edms.data.OperatorRef;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WorkflowAssignmentManager;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.util.List;
import java.util.Locale;

public class WorkflowSummaryRenderer {
	/**
	 * Eager singleton. The constructor stores the shared Logger in the static field and leaves it
	 * null if Logger.getInstance throws.
	 */
	private static WorkflowSummaryRenderer instance = new WorkflowSummaryRenderer();
	private static Logger logger = null;

	private WorkflowSummaryRenderer() {
		try {
			logger = Logger.getInstance();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public static WorkflowSummaryRenderer getInstance() {
		return instance;
	}
	
	/**
	 * Uses the template keyed oe_workflow_template_summary4desktop and loads the definition with
	 * the caller's session. The result is the renderer's text after filling.
	 */
	public String renderTemplateSummary(UserSession session, int workflowId) throws Exception {
		asi.htmltemplate.TemplateRegistry templateSet = TemplateLoader.getTemplates();
		TemplateRenderer template = templateSet.get("oe_workflow_template_summary4desktop").createRenderer();
		WorkflowDefinition definition = TemplateManager.getInstance().getTemplate(session, workflowId);
		fillTemplateSummary(template, session, definition);
		return template.toString();
	}

	/**
	 * Fills tr in place. Labels with the "G47." prefix are populated first in the session locale,
	 * then header fields from def, then the concatenated step blocks.
	 */
	public void fillTemplateSummary(TemplateRenderer tr, UserSession session, WorkflowDefinition def) throws Exception {
		Locale rq = session.getLocale();
		LabelResources resources = LabelResources.getInstance();
		resources.populateLabels(tr, "G47.", rq);
		// Put appropriate info to html from WorkflowDefinition
		tr.set("templateName", (new StringBuffer()).append(escapeHtml(def.getName())).append(" (ver ").append(def.getVersion()).append(")").toString());
		tr.set("docType",joinOperatorNames(def.getSteps()));
		tr.set("workingFolderText",escapeHtml(EdmsFileManager.getLogicalPath(def.getSubmitFolderId(), session.getDomainId())));
		// folder generator
		tr.set("showFolderGenerator", formatFolderGenerator(def.getFolderGenerator()));
		putYesNo(tr, "autoProcessStatus", def.isAutoSubmit());
		putYesNo(tr, "verPromotionStatus", def.isEnabled());
		// Shows Yes only when the lock type is exactly 1; any other value shows No.
		putYesNo(tr, "allowChangesStatus", def.getLockType()==1);
		putYesNo(tr, "signReqStatus", def.isReassignable());
		putYesNo(tr, "directSubmitStatus", def.isVisible());
		putYesNo(tr, "validateBackupUserStatus", def.isModified());
		// A positive day count is shown as the reminder days; zero or less shows reminders as No
		// without setting reminderDays.
		int reminderDays = def.getReminderDays();
		if (reminderDays > 0) {
			putYesNo(tr, "reminderStatus", true);
			tr.set("reminderDays", String.valueOf(reminderDays));
		} else {
			putYesNo(tr, "reminderStatus", false);
		}
		List monitors = def.getApprovers();
		// Monitor rows are set only for a non-empty list, which renderMonitors depends on because
		// it reads the first entry.
		if (monitors != null && monitors.size() > 0) {
			tr.set("showMonitor", renderMonitors(monitors));
		}
		// Iterate through assignments
		String asgnList = "";
		WFStartStep startStep = def.getStartStep();
		if (startStep != null) {
			asgnList = (new StringBuffer()).append(asgnList).append(renderStartStep(startStep, rq)).toString();
		}
		// Called before getAssignments is read, so any reordering it does is reflected in the
		// order of the item blocks.
		def.orderFromStart();
		List assignments = def.getAssignments();
		// A null assignment list adds no blocks, but the start and end blocks are still emitted
		// when present.
		if (assignments != null) {
			for (int i = 0; i < assignments.size(); i++) {
				WFAssignments assignment = (WFAssignments) assignments.get(i);
				asgnList = (new StringBuffer()).append(asgnList).append(renderAssignment(assignment, rq)).toString();
			}
		}
		WFEndStep endStep = def.getEndStep();
		if (endStep != null) {
			asgnList = (new StringBuffer()).append(asgnList).append(renderEndStep(endStep, rq, session)).toString();
		}
		// asgnList holds the start block, then the assignment blocks, then the end block.
		tr.set("asgnList", asgnList);
	}
	
	/**
	 * Null or empty names give an empty string, so the template slot is always set to a string.
	 */
	private String formatFolderGenerator(String name) {
		String value = null;
		
		if(name!=null && !name.equals("")) {
			value = (new StringBuffer()).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>Folder Generator:</b>&nbsp;").append(escapeHtml(name)).toString();
		}
		
		return  (value==null) ? "" : value;
	}

	/**
	 * Escapes the five characters that carry meaning in HTML text and attributes, so existing
	 * markup is escaped again; for example, "&amp;" becomes "&amp;amp;". Null input returns null,
	 * not an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '&':
				buf.append("&amp;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&#39;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Joins the escaped step names with "; " between them; for example, classes A, B and C give
	 * "A; B; C". Every element must be a DocumentClass, or the cast throws ClassCastException.
	 */
	private String joinOperatorNames(List steps) {
		if(steps==null || steps.size()==0) {
			return "";
		}
		
		StringBuffer buf = new StringBuffer();
		DocumentClass dc = null;
		
		for(int i=0; i<steps.size(); i++) {
			dc = (DocumentClass)steps.get(i);
			buf.append(escapeHtml(dc.getName()));
			
			if(i<(steps.size()-1)) {
				buf.append("; ");
			}
		}
		
		return buf.toString();
	}

	private void putYesNo(TemplateRenderer tr, String key, boolean status) throws Exception {
		if (status) {
			tr.set(key, "Yes");
		} else {
			tr.set(key, "No");
		}
	}

	/**
	 * The start block labels its operators Participant(s) and shows the sequence matrix of the
	 * start step's assignment id.
	 */
	private String renderStartStep(WFStartStep step, Locale rq) throws Exception {
		String html = "";
		TemplateRenderer tr = TemplateLoader.getTemplates().get("oe_workflow_template_summary_item4desktop").createRenderer();
		LabelResources resources = LabelResources.getInstance();
		resources.populateLabels(tr, "G47.", rq);
		tr.set("asgnName", escapeHtml(step.getName()));
		tr.set("asgnType", "Start");
		tr.set("showParticipant", participantsRow(step.getOperator(), false));
		tr.set("showSequenceMatrix", getSequenceMatrix(step.getAssignmentId()));
		html = tr.toString();
		return html;
	}

	/**
	 * The end block labels its operators Recipient(s) and adds distribution method and notify
	 * rows. The folder row is added only when the step has a template contribution.
	 */
	private String renderEndStep(WFEndStep step, Locale rq, UserSession session) throws Exception {
		String html = "";
		TemplateRenderer tr = TemplateLoader.getTemplates().get("oe_workflow_template_summary_item4desktop").createRenderer();
		LabelResources resources = LabelResources.getInstance();
		resources.populateLabels(tr, "G47.", rq);
		tr.set("asgnName", escapeHtml(step.getName()));
		tr.set("asgnType", "End");
		tr.set("showParticipant", participantsRow(step.getOperator(), true));
		tr.set("showDistributionMethod", distributionMethodRow(step.getDistributionMethodId()));
		tr.set("showNotifyModel", notifyModelRow(step.getNotificationPolicyId()));
		int duration = 0;
		if (step.getWFTemplateContribution() != null) {
			tr.set("showDistributionFolder", distributionFolderRow(step.getWFTemplateContribution(),session.getDomainId()));
		}
		html = tr.toString();
		
		return html;
	}

	/**
	 * Builds one item block from the assignment's type code. Codes 1 and 8 show as Sequence with a
	 * sequence matrix. Codes 2, 3 and 7 show as Branch or Loop with a decision matrix. Codes 6 and
	 * 10 show recipients with a notify-all row, as Stop or Goto Submitter. Any other code sets
	 * only the name, plus a schedule row when a duration is set.
	 */
	private String renderAssignment(WFAssignments assignment, Locale rq) throws Exception {
		String html = "";
		int assignmentId = assignment.getWfAssignmentId();
		int assignmentType = assignment.getTypeId();
		getSequenceMatrix(assignmentId);
		TemplateRenderer tr = TemplateLoader.getTemplates().get("oe_workflow_template_summary_item4desktop").createRenderer();
		LabelResources resources = LabelResources.getInstance();
		resources.populateLabels(tr, "G47.", rq);
		tr.set("asgnName", escapeHtml(assignment.getName()));
		switch (assignmentType) {
		case 1:
			tr.set("asgnType", "Sequence");
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), false));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			tr.set("showSequenceMatrix", getSequenceMatrix(assignmentId));
			break;
		case 2:
			tr.set("asgnType", "Branch");
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), false));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			tr.set("showDecisionMatrix", getDecisionMatrix(assignmentId));
			break;
		case 3:
			tr.set("asgnType", "Loop");
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), false));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			tr.set("showDecisionMatrix", getDecisionMatrix(assignmentId));
			break;
		case 6:
			tr.set("showNotifyAll", notifyAllRow(assignment.isNotifyAll()));
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), true));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			// a reject id of 0 stops the workflow
			if (assignment.getRejectId() == 0) {
				tr.set("asgnType", "Stop");
			} else {
				tr.set("asgnType", "Goto Submitter");
			}
			break;
		case 7:
			tr.set("asgnType", "Branch");
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), false));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			tr.set("showDecisionMatrix", getDecisionMatrix(assignmentId));
			break;
		case 8:
			tr.set("asgnType", "Sequence");
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), false));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			tr.set("showSequenceMatrix", getSequenceMatrix(assignmentId));
			break;
		case 10:
			tr.set("showNotifyAll", notifyAllRow(assignment.isNotifyAll()));
			tr.set("showParticipant", participantsRow(assignment.getWfAssignmentOperator(), true));
			tr.set("showNotifyModel", notifyModelRow(assignment.getNotificationPolicy()));
			if (assignment.getRejectId() == 0) {
				tr.set("asgnType", "Stop");
			} else {
				tr.set("asgnType", "Goto Submitter");
			}
			break;
		default:
			break;
		}
		int duration = assignment.getDuration();
		// A schedule row appears only for a positive duration; a zero or negative duration leaves
		// showSchedule unset.
		if (duration > 0) {
			// The duration unit is looked up in the distribution code table. An unmatched code
			// yields an empty unit, e.g. "3&nbsp;(s)".
			String durationType = lookupDistributionName(assignment.getDurationType());
			tr.set("showSchedule", scheduleRow(duration, durationType));
		}
		html = tr.toString();
		return html;
	}

	private String notifyAllRow(boolean notify) throws Exception {
		String html = "<tr><td><b>Notify All Participants:</b></td><td>";
		if (notify) {
			html = (new StringBuffer()).append(html).append("Yes").toString();
		} else {
			html = (new StringBuffer()).append(html).append("No").toString();
		}
		html = (new StringBuffer()).append(html).append("</td></tr>").toString();
		return html;
	}

	/**
	 * Lays out operators two per row: an even index opens a row and an odd index closes it, so the
	 * closing tag is written only after an odd index. Group operators are prefixed with (G).
	 */
	private String renderParticipants(List operators) throws Exception {
		StringBuffer html = new StringBuffer();
		int i = 0;
		if (operators != null && operators.size() > 0) {
			for (i = 0; i < operators.size(); i++) {
				Operator operator = (Operator)operators.get(i);
				String group = "";
				if (operator.isGroup())
					group = "(G)";
				if (i % 2 == 0) {
					html.append("<tr><td width='50%'><li>");
					html.append(group);
					html.append(escapeHtml(operator.getOperatorFullName()));
					html.append("</li></td>");
				} else {
					html.append("<td width='50%'><li>");
					html.append(group);
					html.append(escapeHtml(operator.getOperatorFullName()));
					html.append("</li></td></tr>");
				}
			}
		}
		return html.toString();
	}

	/**
	 * Type "G" puts a group icon before the text. The operator text is inserted as given, so
	 * callers escape it first.
	 */
	private String formatCell(String operator, String type) {
		String html = null;
		if (type.equals("G")) {
			html = (new StringBuffer()).append("<td><img src=\"../images/group_group.gif\">").append(operator).append("</td>").toString();
		} else {
			html = (new StringBuffer()).append("<td>").append(operator).append("</td>").toString();
		}
		return html;
	}

	/**
	 * Writes one row per pair in the assignment's list, with the first operator under Completed by
	 * and the second under To be reviewed by. A null list yields an empty string, and an empty
	 * list yields a table with only its header.
	 */
	public String getSequenceMatrix(int assignmentId) throws Exception {
		String html = "";
		List matrix = WorkflowAssignmentManager.getInstance().getAssignments(assignmentId);
		if (matrix == null) {
			return "";
		}
		html = (new StringBuffer()).append(html).append("<tr><td><TABLE border=\"1\" width=\"100%\">").append("<TBODY>").append(
				"<tr><th width=\"50%\" nowrap>Completed by</th><th width=\"50%\" nowrap>To be reviewed by</th></tr>").toString();
		String completedBy = "";
		String reviewedBy = "";
		for (int i = 0; i < matrix.size(); i++) {
			OperatorPair pair = (OperatorPair) matrix.get(i);
			completedBy = completedByCell(pair);
			reviewedBy = reviewerCell(pair);
			html = (new StringBuffer()).append(html).append("<tr>").append(completedBy).append(reviewedBy).append("</tr>").toString();
		}
		html = (new StringBuffer()).append(html).append("</TBODY></TABLE></td></tr>").toString();
		return html;
	}

	/**
	 * Groups consecutive pairs that share a first operator id into one Reviewed by entry. Action
	 * type 0 adds the second operator to the approve column and any other value adds it to the
	 * reject column, with several reviewers joined by :: for mergeRows to split. Grouping compares
	 * only against the previous key, so pairs for one operator must be adjacent in the list, or
	 * they form separate groups.
	 */
	public String getDecisionMatrix(int assignmentId) throws Exception {
		String html = "";
		List matrix = WorkflowAssignmentManager.getInstance().getAssignments(assignmentId);
		if (matrix == null) {
			return "";
		}
		html = (new StringBuffer()).append(html).append("<tr><td><TABLE border=\"1\" width=\"100%\">").append("<TBODY>").append(
				"<tr><th width=\"34%\" nowrap>Reviewed by</th><th width=\"33%\" nowrap>To review if approved</th><th width=\"33%\" nowrap>To review if rejected</th></tr>").toString();
		String key = "";
		String value = "";
		String cellCompletedBy = "";
		String cellApprover = "";
		String cellRejecter = "";
		for (int i = 0; i < matrix.size(); i++) {
			OperatorPair pair = (OperatorPair) matrix.get(i);
			key = pair.getFirstOperatorId();
			if (key.equals(value)) { // same key
				if (pair.getActionType() == 0) { // 0 action type => approve
					String reviewer = reviewerCell(pair);
					if (cellApprover.equals("")) {
						cellApprover = reviewer;
					} else {
						cellApprover = (new StringBuffer()).append(cellApprover).append("::").append(reviewer).toString();
					}
				} else { // other endindex => reject
					String reviewer = reviewerCell(pair);
					if (cellRejecter.equals("")) {
						cellRejecter = reviewer;
					} else {
						cellRejecter = (new StringBuffer()).append(cellRejecter).append("::").append(reviewer).toString();
					}
				}
			} else { // new row
				// The first pair finds value still empty, so no group is flushed before it.
				if (!value.equals(""))
					html = (new StringBuffer()).append(html).append(mergeRows(cellCompletedBy, cellApprover, cellRejecter)).toString();
				cellApprover = "";
				cellRejecter = "";
				cellCompletedBy = completedByCell(pair);
				if (pair.getActionType() == 0) {
					cellApprover = reviewerCell(pair);
				} else {
					cellRejecter = reviewerCell(pair);
				}
				value = key;
			}
		}
		// Flushes the last open group. With an empty list this still writes one row holding a
		// blank approve cell.
		html = (new StringBuffer()).append(html).append(mergeRows(cellCompletedBy, cellApprover, cellRejecter)).toString();
		html = (new StringBuffer()).append(html).append("</TBODY></TABLE></td></tr>").toString();
		return html;
	}

	/**
	 * Turns one group into table rows. The approve and reject lists are split on :: and paired by
	 * index, the first cell is repeated on every row, and the shorter list is padded with blank
	 * cells, so the row count equals the length of the longer list.
	 */
	private String mergeRows(String first, String second, String third) {
		String html = "";
		// An empty column still yields one element (a blank cell for the approve column), so e.g.
		// two approvers and no rejecters gives appCount 2, rejCount 1: two rows, the first with
		// an empty reject cell and the second with a padded one.
		String[] rowApprover = (second.equals("") ? "<td>&nbsp;</td>" : second).split("::");
		String[] rowRejecter = third.split("::");
		int appCount = rowApprover.length;
		int rejCount = rowRejecter.length;
		if (appCount < rejCount) {
			for (int j = 0; j < rejCount; j++) {
				if (j < appCount) {
					html = (new StringBuffer()).append(html).append("<tr>").append(first).append(rowApprover[j]).append(rowRejecter[j]).append("</tr>").toString();
				} else {
					html = (new StringBuffer()).append(html).append("<tr>").append(first).append("<td>&nbsp;</td>").append(rowRejecter[j]).append("</tr>").toString();
				}
			}
		} else {
			for (int j = 0; j < appCount; j++) {
				if (j < rejCount) {
					html = (new StringBuffer()).append(html).append("<tr>").append(first).append(rowApprover[j]).append(rowRejecter[j]).append("</tr>").toString();
				} else {
					html = (new StringBuffer()).append(html).append("<tr>").append(first).append(rowApprover[j]).append("<td>&nbsp;</td></tr>").toString();
				}
			}
		}
		return html;
	}

	/**
	 * Lays out monitors two per row like renderParticipants, but counts only non-null entries, so
	 * null entries leave no gap. It then appends a Notify by row from the first entry's flags,
	 * which reads monitors.get(0) and so needs the non-empty list that fillTemplateSummary
	 * ensures.
	 */
	private String renderMonitors(List monitors) throws Exception {
		StringBuffer html = new StringBuffer();
		html.append("<tr><td><b>Assign Monitor(s):</b></td><td><table width=\"80%\">");
		int i = 0;
		String group = null;
		if (monitors != null) {
			for (int j = 0; j < monitors.size(); j++) {
				OperatorRef monitor = (OperatorRef) monitors.get(j);
				if (monitor != null) {
					group = "";
					if (monitor.getResourceType().equals("G"))
						group = "(G)";
					if (i % 2 == 0) {
						html.append("<tr><td width='50%'><li>");
						html.append(group);
						html.append(escapeHtml(monitor.getResolvedResource()));
						html.append("</li></td>");
					} else {
						html.append("<td width='50%'><li>");
						html.append(group);
						html.append(escapeHtml(monitor.getResolvedResource()));
						html.append("</li></td></tr>");
					}
					i++;
				}
			}
		}
		html.append("</table></td></tr>");
		OperatorRef monitor = (OperatorRef) monitors.get(0);
		html.append(renderNotifyBy(monitor));
		return html.toString();
	}

	/**
	 * A flag value of 1 means on. Both flags give "Email & Internal Message" and one flag gives
	 * that channel. When neither flag is set, or the monitor is null, the result is an empty
	 * string, so no row is shown.
	 */
	private String renderNotifyBy(OperatorRef monitor) throws Exception {
		String html = "";
		if (monitor != null) {
			html = (new StringBuffer()).append(html).append("<tr><td><b>Notify by:</b></td><td>").toString();
			if (monitor.getNotifyByEmail() == 1) {
				if (monitor.getNotifyByMessage() == 1) {
					html = (new StringBuffer()).append(html).append("Email &amp; Internal Message").toString();
				} else {
					html = (new StringBuffer()).append(html).append("Email").toString();
				}
			} else {
				if (monitor.getNotifyByMessage() == 1) {
					html = (new StringBuffer()).append(html).append("Internal Message").toString();
				} else {
					return "";
				}
			}
			html = (new StringBuffer()).append(html).append("</td></tr>").toString();
		}
		return html;
	}

	/**
	 * Linear search over the parallel code and name arrays: returns the name at the first index
	 * whose code equals the argument, or an empty string when no code matches.
	 */
	private String lookupDistributionName(int distributionMethod) throws Exception {
		String name = "";
		for (int i = 0; i < CommonConstants.distributionCodes.length; i++) {
			if (distributionMethod == CommonConstants.distributionCodes[i]) {
				name = CommonConstants.distributionNames[i];
				break;
			}
		}
		return name;
	}

	/**
	 * Non-group operators get their escaped login in parentheses after the name; for example, name
	 * N and login n1 give "N(n1)".
	 */
	private String completedByCell(OperatorPair pair) {
		String operator = escapeHtml(pair.getFirstOperatorName());
		String type = pair.getFirstOperatorType();
		if (!type.equals("G")) {
			operator = (new StringBuffer()).append(operator).append("(").append(escapeHtml(String.valueOf(pair.getFirstOperatorLogin()))).append(")").toString();
		}
		return formatCell(operator, type);
	}

	/**
	 * Builds the same cell as completedByCell, but from the pair's second operator.
	 */
	private String reviewerCell(OperatorPair pair) {
		String operator = escapeHtml(pair.getSecondOperatorName());
		String type = pair.getSecondOperatorType();
		if (!type.equals("G")) {
			operator = (new StringBuffer()).append(operator).append("(").append(escapeHtml(String.valueOf(pair.getSecondOperatorLogin()))).append(")").toString();
		}
		return formatCell(operator, type);
	}

	/**
	 * Codes 1 and 2 name a single method; any other code, including 0, shows both.
	 */
	private String distributionMethodRow(int distributionMethod) {
		String html = "<tr><td><b>Distribution Method:</b></td><td>";
		switch (distributionMethod) {
		case 1:
			html = (new StringBuffer()).append(html).append("Online URL").toString();
			break;
		case 2:
			html = (new StringBuffer()).append(html).append("Package").toString();
			break;
		default:
			html = (new StringBuffer()).append(html).append("Online URL &amp; Package").toString();
			break;
		}
		html = (new StringBuffer()).append(html).append("</td></tr>").toString();
		return html;
	}

	/**
	 * Codes 1 to 4 map to a channel or to None, and unmatched codes fall back to Email, the same
	 * as code 1.
	 */
	private String notifyModelRow(int notificationPolicy) {
		String html = "<tr><td><b>Notify by:</b></td><td>";
		switch (notificationPolicy) {
		case 1:
			html = (new StringBuffer()).append(html).append("Email").toString();
			break;
		case 2:
			html = (new StringBuffer()).append(html).append("Internal Message").toString();
			break;
		case 3:
			html = (new StringBuffer()).append(html).append("Email &amp; Internal Message").toString();
			break;
		case 4:
			html = (new StringBuffer()).append(html).append("None").toString();
			break;
		default:
			html = (new StringBuffer()).append(html).append("Email").toString();
		}
		html = (new StringBuffer()).append(html).append("</td></tr>").toString();
		return html;
	}

	/**
	 * The unit name arrives as distributionMethod and is inserted unescaped after a non-breaking
	 * space; for example, 3 and a unit U give "3&nbsp;U(s)".
	 */
	private String scheduleRow(int duration, String distributionMethod) {
		String html = (new StringBuffer()).append("<tr><td><b>Schedule:</b></td><td>").append(duration).toString();
		html = (new StringBuffer()).append(html).append("&nbsp;").append(distributionMethod).toString();
		html = (new StringBuffer()).append(html).append("(s)</td></tr>").toString();
		return html;
	}

	/**
	 * Resolves the contribution's document resource to a logical path in the session domain, then
	 * adds the PDF conversion flag as Yes or No.
	 */
	private String distributionFolderRow(WFTemplateContribution wfTplC, String domainId) throws Exception {
		String html = "<tr><td><b>Distribute to Folder:</b></td><td>";
		String distributionFolder = EdmsFileManager.getLogicalPath(wfTplC.getDocResourceId(), domainId);
		html = (new StringBuffer()).append(html).append(escapeHtml(distributionFolder)).toString();
		html = (new StringBuffer()).append(html).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>Convert to PDF Documents:</B>&nbsp;").toString();
		if (wfTplC.isConvertToPDF()) {
			html = (new StringBuffer()).append(html).append("Yes").toString();
		} else {
			html = (new StringBuffer()).append(html).append("No").toString();
		}
		html = (new StringBuffer()).append(html).append("</td></tr>").toString();
		return html;
	}

	/**
	 * receviers chooses the label: true gives Recipient(s) for end steps and type 6 and 10
	 * assignments, and false gives Participant(s). The operator list is rendered by
	 * renderParticipants inside a nested table.
	 */
	private String participantsRow(List participants, boolean receviers) throws Exception {
		String html = "<tr><td><b>";
		if (receviers) {
			html = (new StringBuffer()).append(html).append("Recipient(s):").toString();
		} else {
			html = (new StringBuffer()).append(html).append("Participant(s):").toString();
		}
		html = (new StringBuffer()).append(html).append("</b></td><td><table width=\"80%\">").toString();
		html = (new StringBuffer()).append(html).append(renderParticipants(participants)).toString();
		html = (new StringBuffer()).append(html).append("</table></td></tr>").toString();
		return html;
	}
}
