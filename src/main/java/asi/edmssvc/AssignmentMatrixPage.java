/*
 * Renders the workflow assignment matrix page. A request yields an assignment id, and the
 * assignment's type picks one of two page templates. A JavaScript load script is then built from
 * the assignment's operator pairs and target template labels and injected into the page. Operator
 * pairs come from WorkflowAssignmentManager as OperatorPair objects, each turned into type:name:id
 * strings. The single instance is created eagerly and has no fields of its own, so calls share no
 * state through it.
 */
package asi.edmssvc;

import asi.edms.data.WFAssignments;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.OperatorPair;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowAssignmentManager;
import asi.edmsapi.WorkflowService;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class AssignmentMatrixPage {
	private static AssignmentMatrixPage instance = new AssignmentMatrixPage();

	public static AssignmentMatrixPage getInstance() throws Exception {
		return instance;
	}
	
	/**
	 * The value returned by getTemplateStatus for the requested template is passed on as the
	 * assignment id; a missing templateId parameter reads as zero.
	 */
	public void showAssignments(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
		final WorkflowService wServ = WorkflowService.getInstance();
		writeAssignmentPage(session, request, response, wServ.getTemplateStatus(templateId));
	}
	
	/**
	 * Same flow as showAssignments, but the assignment id is whatever getTemplateCount returns for
	 * the requested template.
	 */
	public void showCurrentAssignments(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
		writeAssignmentPage(session, request, response, WorkflowService.getInstance().getTemplateCount(templateId));
	}
	
	/**
	 * Emits one appendOperator(key, value) call per operator pair, in list order and without
	 * grouping; a null list yields an empty script.
	 */
	public String buildOperatorCalls(int asgId) throws Exception {
		String rc = "";
		final List oprList = asi.edmsapi.WorkflowAssignmentManager.getInstance()
			.getAssignments(asgId);
		if (oprList == null) {
			return "";
		}

		String lastName = "";
		String opName = "";
		String posOperators = "";
		String negOperators = "";
		for (int i = 0; i < oprList.size(); i++) {
			final OperatorPair opr = (OperatorPair)oprList.get(i);
			opName = describeOperatorKey(opr);
			String opValue = describeOperatorValue(opr);
			rc += "appendOperator(\"" +
				opName + "\", \"" +
				opValue + "\");";
		}
		
		return rc;
	}

	/**
	 * Groups consecutive pairs that share a first-operator name and sorts each group's second
	 * operators by action type: type 0 goes to the positive side and any other type to the
	 * negative side, joined by "::". Same-name pairs must be adjacent, because a name that
	 * reappears later opens a new group. Example: A/0/x, A/1/y, A/0/z, B/0/w gives positive x::z
	 * and negative y for A, then positive w for B.
	 */
	public String buildGroupedOperators(int asgId) throws Exception {
		String rc = "";
		final List oprList = asi.edmsapi.WorkflowAssignmentManager.getInstance()
			.getAssignments(asgId);
		if (oprList == null) {
			return "";
		}

		String lastName = "";
		String opName = "";
		String posOperators = "";
		String negOperators = "";
		for (int i = 0; i < oprList.size(); i++) {
			final OperatorPair opr = (OperatorPair)oprList.get(i);
			String myName = opr.getFirstOperatorName();

			// Still in the current group, so the value joins the side chosen by its action type.
			if (myName.equals(lastName)) {
				if (opr.getActionType() == 0) {
					String opStr = describeOperatorValue(opr);
					if (posOperators.equals("")) {
						posOperators = opStr;
					} else {
						posOperators += "::" + opStr;
					}
				} else {
					String opStr = describeOperatorValue(opr);
					if (negOperators.equals("")) {
						negOperators = opStr;
					} else {
						negOperators += "::" + opStr;
					}
				}
			} else {
				// A new name closes the previous group; the check skips output before any group
				// has been opened.
				if (! lastName.equals("")) {
					rc += buildOperatorLines(opName, posOperators, negOperators);
				}
				posOperators = "";
				negOperators = "";
				opName = describeOperatorKey(opr);
				if (opr.getActionType() == 0) {
					posOperators = describeOperatorValue(opr);
				} else {
					negOperators = describeOperatorValue(opr);
				}
				lastName = myName;
			}
		}
		// Emits the last open group, which the loop never outputs itself. With an empty list this
		// still runs on empty strings and yields one appendOperator call with three empty
		// arguments.
		rc += buildOperatorLines(opName, posOperators, negOperators);

		return rc;
	}
	
	private String describeOperatorKey(OperatorPair opr) {
		return opr.getFirstOperatorType() + ":" + opr.getFirstOperatorName() + ":" + opr.getFirstOperatorId();
	}
	
	private String describeOperatorValue(OperatorPair opr) {
		return opr.getSecondOperatorType() + ":" + opr.getSecondOperatorName() + ":" + opr.getSecondOperatorId();
	}
	
	// Pairs the positive and negative operators by position; the shorter side is padded with empty values.
	private String buildOperatorLines(String opName, String posItem, String negItem) {
		String rc = "";
		// Splitting an empty side yields one empty element, so a side with no entries counts as
		// length 1. Example: positive x::z and negative y give appendOperator(key, "x", "y") then
		// appendOperator(key, "z", "").
		final String[] posOprs = posItem.split("::");
		final String[] negOprs = negItem.split("::");
		final int posSize = posOprs.length;
		final int negSize = negOprs.length;
		if (posSize < negSize) {
			for (int i = 0; i < negSize; i++) {
				if (i < posSize) {
					rc += "appendOperator(\"" + opName +
						"\", \"" + posOprs[i] + "\"" +
						", \"" + negOprs[i] + "\");";
				} else {
					rc += "appendOperator(\"" + opName +
						"\", \"\", \"" + negOprs[i] + "\");";
				}
			}
		} else {
			for (int i = 0; i < posSize; i++) {
				if (i < negSize) {
					rc += "appendOperator(\"" + opName +
						"\", \"" + posOprs[i] + "\"" +
						", \"" + negOprs[i] + "\");";
				} else {
					rc += "appendOperator(\"" + opName +
						"\", \"" + posOprs[i] + "\", \"\");";
				}
			}
		}
		return rc;
	}
	
	/**
	 * Resolves the template for this assignment and slot, then wraps its label in a setNextName
	 * call.
	 */
	public String buildNextNameScript(int asgId, int slot) throws Exception {
		final int templateId = asi.edms.data.TemplateManager.getInstance()
			.resolveTemplateValue(asgId, slot);
		String next = asi.edms.data.TemplateManager.getTemplateLabel(templateId);
		return "setNextName(\"" + next + "\");";
	}
	
	public String buildApproveRejectScript(int asgId, int slot, int asgType, int agrId, int rejId) throws Exception {
		String rc = "";
		final asi.edms.data.TemplateManager mgr = asi.edms.data.TemplateManager.getInstance();
		int appTempId = 0;
		int rejTempId = 0;

		// For type 3 both targets are looked up from asgId and agrId, and rejId equal to 1 decides
		// which of them is the approve side; other types look up agrId and rejId directly.
		if (asgType == 3) {
			if (rejId == 1) {
				appTempId = mgr.getTemplateSlot(asgId, slot);
				rejTempId = mgr.getTemplateSlot(agrId, slot);
			} else {
				appTempId = mgr.getTemplateSlot(agrId, slot);
				rejTempId = mgr.getTemplateSlot(asgId, slot);
			}
		} else {
			appTempId = mgr.getTemplateSlot(agrId, slot);
			rejTempId = mgr.getTemplateSlot(rejId, slot);
		}
		// fall back to the template owner when no target was found
		if (appTempId == 0) {
			appTempId = mgr.getTemplateOwner(slot);
		}
		if (rejTempId == 0) {
			rejTempId = mgr.getTemplateOwner(slot);
		}

		rc = rc + "setApproveName(\"" + asi.edms.data.TemplateManager.getTemplateLabel(appTempId) + "\");";
		rc = rc + "setRejectName(\"" + asi.edms.data.TemplateManager.getTemplateLabel(rejTempId) + "\");";
		return rc;
	}
	
	/**
	 * Fills the named page template with localized labels under the G47. prefix, the request URI
	 * as form action, both ids, the assignment name and the load script, then writes it to the
	 * response.
	 */
	public void writeMatrixPage(UserSession session, HttpServletRequest request, HttpServletResponse response,
		int asgnId, String pageName, String loadScript, String asgnName) throws Exception {
		final PrintWriter writer = response.getWriter();
		final TemplateRenderer renderer = TemplateLoader.getTemplates().get(pageName).createRenderer();
		int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
		LabelResources.getInstance().populateLabels(
			renderer, "G47.", session.getLocale());
		renderer.set("actionURL", request.getRequestURI());
		renderer.set("templateId", String.valueOf(templateId));
		renderer.set("asgnId", String.valueOf(asgnId));
		renderer.set("asgnName", asgnName);
		renderer.set("loadFunctions", loadScript);
		renderer.write(writer);
	}
	
	/**
	 * An asgnId of zero or less renders the plain matrix page with an empty script and name.
	 * Otherwise the assignment is loaded for the session's domain. A type id above 1 selects the
	 * decision page with grouped operators and approve/reject labels. A type id of 1 or less keeps
	 * the plain page with flat operator calls and the next-name label.
	 */
	public void writeAssignmentPage(UserSession session, HttpServletRequest request, HttpServletResponse response,
		int asgnId) throws Exception {
		String loadScript = "";
		String pageName = "oe_workflow_assignment_matrix";
		String asgnName = "";
		
		if (asgnId > 0) {
			String domainId = session.getDomainId();
			// The request's templateId serves as the slot for the label lookups below.
			int templateId = WebFormHelper.getIntParameterOrZero(request, "templateId");
			final WFAssignments asgn = WorkflowService.getInstance().getAssignment(domainId, asgnId);
			asgnName = asgn.getName();
			int typeId = asgn.getTypeId();
			if (typeId > 1) {
				int agrId = asgn.getAgreeId();
				int rejId = asgn.getRejectId();
				pageName = "oe_workflow_assignment_matrix_decision";
				loadScript = buildGroupedOperators(asgnId) + buildApproveRejectScript(asgnId, templateId, typeId, agrId, rejId);
			} else {
				pageName = "oe_workflow_assignment_matrix";
				loadScript = buildOperatorCalls(asgnId) + buildNextNameScript(asgnId, templateId);
			}
		}
		writeMatrixPage(session, request, response, asgnId, pageName, loadScript, asgnName);
	}

	/**
	 * Takes the assignment id straight from the asgnId parameter; without it the id is zero and an
	 * empty matrix page is shown.
	 */
	public void showAssignmentById(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		int asgnId = WebFormHelper.getIntParameterOrZero(request, "asgnId");
		writeAssignmentPage(session, request, response, asgnId);
	}
}
