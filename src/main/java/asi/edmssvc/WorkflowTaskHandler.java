/*
 * Starts a workflow task from a chosen template, or loads an existing task, and then shows it on
 * the Gantt chart page. When templateId is present, processTask builds a WorkflowInfo from the
 * form and stores it with MessageDataService.createRecord. It then sends assignment notices,
 * records each operator of each stored step against the resource through DocAudit, finds the
 * starting step and hands it to WorkflowNotifier. Otherwise the task is loaded by taskId or,
 * failing that, by resId. The task, which may be null, is placed in the "wfTask" request attribute
 * for GanttChartPage.
 */
package asi.edmssvc;

import asi.edms.data.DocAudit;
import asi.edms.data.Operator;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.MessageDataService;
import asi.edmsapi.WorkflowHelper;
import asi.edmsapi.WorkflowNotifier;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTaskHandler {
	
	private static WorkflowTaskHandler instance = new WorkflowTaskHandler ();
	
	public static WorkflowTaskHandler getInstance() throws Exception {
		return instance;
	}
	
	/**
	 * The steps come from the template's assignments. The start date is parsed with the
	 * "MM/dd/yyyy" pattern, the owner is the session user, and the workflow id comes from
	 * resourceId, or 0 when that is blank.
	 */
	private WorkflowInfo buildTask(UserSession session, HttpServletRequest request) throws Exception {
		WorkflowDefinition template = null;
		TemplateManager manager = TemplateManager.getInstance();
		String templateId = request.getParameter("templateId");
		int id = -1;
		if(templateId != null || templateId.equals("")) {
			id = Integer.parseInt(templateId);
		}
		if(id > 0) {
			template = manager.getTemplate(session, id);
		}
		WorkflowInfo info = new WorkflowInfo();
		info.setTemplate(template);
		info.setSteps(template.getAssignments());
		info.setWorkflowId(parseIdOrZero (request.getParameter("resourceId")));
		info.setName(request.getParameter("taskName"));
		info.setDescription(request.getParameter("taskDescription"));
		info.setCreateDate(WorkflowHelper.parseDate(request.getParameter("taskStartDate"), "MM/dd/yyyy"));
		info.setOwnerId(session.userId);
		return info;
	}
	
	/**
	 * A blank or missing taskId is looked up as index 0.
	 */
	private WorkflowInfo loadTask(UserSession session, HttpServletRequest request) throws Exception {
		String taskId = request.getParameter("taskId");
		return MessageDataService.getInstance().findEntryByIndex(session, parseIdOrZero (taskId));
	}
	
	/**
	 * Returns the first step whose prevId is 1. If no step matches, the last step in the list is
	 * returned, and null is returned for an empty list.
	 */
	private WFAssignments findStartAssignment(List assignments) {
		WFAssignments assignment = null;
		for(int i = 0; i < assignments.size(); i++) {
			assignment = (WFAssignments) assignments.get(i);
			if(assignment.getPrevId() == 1) {
				break;
			}
		}
		return assignment;
	}
	
	/**
	 * Each element of each step's operator list must be an Operator. Every operator is passed to
	 * DocAudit.audit with code 113 and its own id and type.
	 */
	private void grantOperators(UserSession session, int docId, List assignments) throws Exception {
		WFAssignments assignment = null;
		List operators = null;
		Operator operator = null;
		for(int i = 0; i < assignments.size(); i++) {
			assignment = (WFAssignments) assignments.get(i);
			operators = assignment.getWfAssignmentOperator();
			if(operators != null) {
				for(int j = 0; j < operators.size(); j++) {
					operator = (Operator) operators.get(j);
					DocAudit.audit(session, docId, 113, operator.getOperatorID(), operator.getOperatorType());
				}
			}
		}
	}
	
	public void processTask(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		WorkflowInfo task = null;
		boolean showEntryFlag = false;
		String templateId = request.getParameter("templateId");
		if(templateId != null && !templateId.equals("")) {
			WorkflowInfo info = buildTask(session, request);
			task = MessageDataService.getInstance().createRecord(session, info);
			WorkflowNotifier.sendAssignmentNotices(task, session);
			// The steps are read from the stored record returned by createRecord, not from the
			// info object built from the form.
			List assignments = task.getSteps();
			// grant operators
			int docId = parseIdOrZero (request.getParameter("resourceId"));
			grantOperators(session, docId, assignments);
			// find the start assignment
			WFAssignments assignment = findStartAssignment(assignments);
			// start workflow
			WorkflowNotifier.getInstance().handleAssignmentStep(request, session, task, assignment, docId);
			// Only a newly created task sets this flag for the chart page.
			showEntryFlag = true;
		} else {
			String taskId = request.getParameter("taskId");
			if(taskId != null && !taskId.equals("")) {
				task = loadTask(session, request);
			} else {
				String resId = request.getParameter("resId");
				if(resId != null && !resId.equals("")) {
					// A non-numeric resId throws NumberFormatException here, because it is not
					// caught.
					int value = Integer.parseInt(resId);
					task = MessageDataService.getInstance().findEntry(session, value);
				}
			}
		}
		// The task is null when none of templateId, taskId or resId is given.
		request.setAttribute("wfTask", task);
		GanttChartPage.getInstance().showGanttChart(session, request, response, showEntryFlag);
	}
	
	/**
	 * Returns 0 for a null or empty id; any other non-numeric text throws NumberFormatException.
	 */
	private int parseIdOrZero (String id) {
		if (id == null || id.equals("")) {
			return 0;
		}
		return Integer.parseInt (id);
	}
}
