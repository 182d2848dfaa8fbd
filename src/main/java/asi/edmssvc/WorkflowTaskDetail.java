package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.CounterPair;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocHistory;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentProperties;
import asi.edms.data.FileData;
import asi.edms.data.FileStatusDao;
import asi.edms.data.MessageDataService;
import asi.edms.data.WFTransaction;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowItem;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowHelper;
import asi.edmsapi.WorkflowNotifier;
import asi.edmsapi.WorkflowNoticeSender;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Helper class that manages a single business process
 * (task instance) -- to build the task template
 * and perform user action (i.e. add comment) on a
 * task of the business process.
 *
 */
public class WorkflowTaskDetail
//==============================
{
	/**
	 * Reference of this class' singleton.
	 */
	private static WorkflowTaskDetail instance = new WorkflowTaskDetail();

	/**
	 * Returns reference to this class' singleton.
	 *
	 * @return static reference to this class' singleton
	 */
	public static WorkflowTaskDetail getInstance()
	//---------------------------------------------
		throws Exception
	{
		// The class holds no instance state, so one eagerly created instance serves all requests.
		return instance;
	}


	/**
	 * Build html <tr> rows listing the documents of a business process
	 * with their versions and statuses and return the html string
	 * to be pasted to the task page.
	 *
	 * @param taskDocList document list of a task
	 * @param userSession current user session
	 * @param allowSign   switch to allow user to set the status of a document from a document row
	 * @return html string built
	 */
	private String buildDocumentRows(List taskDocList, UserSession userSession, boolean allowSign)
	//--------------------------------------------------------------------------------
		throws Exception
	{
		StringBuffer taskDetailDocRows_tag = new StringBuffer();
		FileData fileData = null;
		String docLink = "";
		String odd_even = null;
		int fileId = 0;
		// A null list shows the placeholder row, but an empty list yields no rows at all.
		if ( taskDocList == null ) {
			return "<tr class=list1><td colspan=\"2\">&nbsp; There is no document available for this task.</td></tr>";
		}
		for ( int i = 0; i < taskDocList.size(); i++ ) {
			odd_even = ((i % 2) == 0) ? "fbOdd" : "fbEven";
			fileId = ((CounterPair)taskDocList.get(i)).getDocResourceId();

			fileData = EdmsFileManager.getFileDataById(fileId, userSession.getDomainId());
			// The row class follows the list index, so skipping a missing file can leave two
			// neighbouring rows with the same class.
			if (fileData == null)
				continue;
			docLink = ResourceApi.getDisplayName(fileId);

			taskDetailDocRows_tag.append( "<TR class=\"" + odd_even + "\" height=\"20px\">");

			//  no matter what type of the file, always display "Sign" icon
			taskDetailDocRows_tag.append("<TD align=\"center\">"
				+ "<a href=\"javascript:sign('" + fileId + "');\">" + "<img src=\"../images/frontpage.gif\" border=\"0\" alt=\"Sign\" /></a></TD>");
			taskDetailDocRows_tag.append(
				"<TD><a href=\"javascript:viewFileProperty(" + fileId
							+ ");\"><font color=blue>"
							+ ValueUtil.escapeHtml(DocumentMgr.getInstance().getTitle(fileId)) + " (ver " + docLink + ")</font></a></TD>\r\n" );

			// Only when signing is allowed does the status become a link that calls setStatus.
			if (allowSign) {
				taskDetailDocRows_tag.append ( "<TD align=\"center\"><a href=\"javascript:setStatus("
				+ fileId + ");\"><font color=blue>" + FileStatusDao.getInstance().getDisplayName(fileData.getDocStatus())
								+ "</font></a></TD></TR>\r\n");
			}
			else
				taskDetailDocRows_tag.append("<TD align=\"center\">" + FileStatusDao.getInstance().getDisplayName(fileData.getDocStatus())
							+ "</TD></TR>\r\n");
		}

		return taskDetailDocRows_tag.toString();
	}


	/**
	 * Build html <tr> rows listing the transactions of a task and return the html string to be pasted to task page.
	 *
	 * @param taskRecord task document for this process
	 * @return html string built
	 */
	private String buildTransactionRows(WorkflowInfo taskRecord)
	//---------------------------------------------------------
		throws Exception
	{
		// This method builds the transaction list for a specific task.
		List transactionList = MessageDataService.getInstance().listByRecord(taskRecord);
		StringBuffer transactionRows = new StringBuffer();
		String odd_even = null;
		WFTransaction aTransaction = null;
		String sentDate = null;
		String transactionType = null;
		String message = null;
		String transactorName = null;
		int msg_size = 0;
		if ( transactionList == null )
		{
			return "<tr class=list1><td colspan=\"4\">&nbsp; There is no transaction available for this task.</td></tr>";
		}
		for ( int i = 0; i < transactionList.size(); i++ )
		{
			odd_even = ((i % 2) == 0) ? "fbOdd" : "fbEven";
			aTransaction = ((WFTransaction)transactionList.get(i));
			sentDate = WebFormHelper.formatDateWithPattern("MM/dd/yy", aTransaction.getActionDate());
			// The action type indexes the array directly, so the array must cover every type
			// recordTransaction stores (2, 3, 4, 6, 8 and 15). A type past its end throws
			// ArrayIndexOutOfBoundsException and the whole page fails.
			transactionType = CommonConstants.TRANSACTION_TYPES[aTransaction.getActionType()];
			message = aTransaction.getMessage();
			// recordTransaction stores the uploaded file id in this field, so a value above 0
			// means the transaction has an attachment, not a size.
			msg_size = aTransaction.getAttachmentId();
			transactionRows.append( "<TR class=\"" + odd_even + "\" height=\"20px\">");
			transactionRows.append( "<TD>" + ValueUtil.escapeHtml(aTransaction.getAssignment().getAssignments().getName()) + "</td>\r\n" );

			// The type becomes a viewComment link only when there is text or an attachment to
			// show.
			if ( (message != null && !(message.equals(""))) || msg_size > 0)
			{
				transactionRows.append("<td>" + "<a href=\"javascript:viewComment(" + aTransaction.getTransactionId() + ");\">"
					+ "<font color=blue>" + transactionType + "</font></a></td>\r\n<td>" );
			}
			else {
				transactionRows.append("<td>" + transactionType + "</td>\r\n<td>");
			}
			transactorName = UserDataAccess.getUserFullName(aTransaction.getActionUserId());
			transactionRows.append(ValueUtil.escapeHtml(transactorName) + "</td>\r\n" );
			transactionRows.append("<td>" + sentDate + "</td></tr>\r\n");
		}
		return transactionRows.toString();
	}


	/**
	 * get data and fill template for the Task Detail Page of a process instance.
	 *
	 * @param request http request handle
	 * @param renderer template to be rendered
	 * @param userSession user session
	 * @param taskRecord task data record
	 */
	private void fillTaskTemplate(HttpServletRequest request, TemplateRenderer renderer,
		UserSession userSession, WorkflowInfo taskRecord)
	//------------------------------------------------------------------------
		throws Exception
	{
		// Add values to common data component of template.
		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userSession));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
		renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(3, userSession));

		LabelResources.getInstance().populateLabels(renderer, "G13.", userSession.getLocale());
		LabelResources.getInstance().populateLabels(renderer, "G26.", userSession.getLocale());
		LabelResources.getInstance().populateLabels(renderer, "G47.", userSession.getLocale());

		renderer.set("templateName", ValueUtil.escapeHtml(taskRecord.getTemplate().getName()));
		renderer.set("actionURL", request.getRequestURI());
		renderer.set("taskName", ValueUtil.escapeHtml(taskRecord.getName()));
		renderer.set("transactionList", buildTransactionRows(taskRecord));

		renderer.set("signRequired", taskRecord.getTemplate().isReassignable() ? "yes" : "no");
		renderer.set("templateId", String.valueOf(taskRecord.getTemplate().getTemplateId()));
		renderer.set("taskId", String.valueOf(taskRecord.getTaskId()));
		renderer.set("showAll", ValueUtil.escapeHtml(request.getParameter("showAll")));
		renderer.set("error", ValueUtil.escapeHtml(request.getParameter("error")));

		WFAssignments assignment = null;
		WorkflowItem asgnStatusRecord = null;
		// SimpleDateFormat is not thread-safe, so it is created per call and never shared through
		// the singleton. The trailing space in the pattern ends up in sDate.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy ");
		String startDate = null;
		String endDate = null;
		boolean allowAdd = false;

		if ( taskRecord == null ) {
			return;
		}
		assignment = WorkflowNotifier.getInstance().findPendingAssignment(taskRecord, userSession.getDomainId());

		if ( assignment != null )
		{
			assignment.getWfAssignmentOperator();
			allowAdd = (taskRecord.getStatus() == 1 &&
				(MessageDataService.getInstance().existsNamed(taskRecord.getTaskId(), userSession.getUserId(), assignment.getWfAssignmentId())));
			// assignment types 6 and 10 with reject id 1 go back to the start step
			if( (assignment.getTypeId() == 6 || assignment.getTypeId() == 10) && assignment.getRejectId() == 1)
			{
				fillStartStepTemplate(renderer, userSession, taskRecord, assignment);
				return;
			}
			// This must run before the schedule dates are formatted below, since it overwrites
			// them from the assignment status start date.
			updateScheduleDates(assignment, taskRecord.getTaskId());

			renderer.set("assignmentName", ValueUtil.escapeHtml(assignment.getName()));
			renderer.set("groupList", WebFormHelper.buildGroupOptions(userSession));
			asgnStatusRecord = assignment.getWfAsgnStatus();

			renderer.set("asgnId", String.valueOf(assignment.getWfAssignmentId()));
			renderer.set("taskDocList", buildDocumentRows(taskRecord.getOperators(), userSession, allowAdd));
			startDate = formatter.format(assignment.getScheduleStartDate());
			endDate = formatter.format(assignment.getScheduleEndDate());

			renderer.set("sDate", startDate + " -- " + endDate);

			renderer.set("asgnStatusId", String.valueOf(asgnStatusRecord.getAsgnStatusId()));
			// status 1: assigned, status 7: on hold
			if ( asgnStatusRecord.getStatus() == 1 || asgnStatusRecord.getStatus() == 7)
			{
				// assignment types 1 and 8 review; all others approve or reject
				if ( assignment.getTypeId() == 1 || assignment.getTypeId() == 8)
				{
					renderer.set("judgeStyle", "style=\"display:none\"");
					renderer.set("review", String.valueOf(3));
				}
				else
				{
					renderer.set("reviewStyle", "style=\"display:none\"");
					renderer.set("approve", String.valueOf(4));
					renderer.set("reject", String.valueOf(5));
				}
			}
			// Any status other than 1 offers Unhold, not only status 7.
			if ( asgnStatusRecord.getStatus() == 1)
			{
				renderer.set("holdAction", "Hold");
				renderer.set("holdFunction", "hold");
			}
			else
			{
				renderer.set("holdAction", "Unhold");
				renderer.set("holdFunction", "unhold");
				renderer.set("held", "TRUE");
			}
		}

		else
		{
		// phase must be 4 and the user is an operator
			List distributedLogins = MessageDataService.getInstance().listRoots(taskRecord.getTaskId());
			// With no pending assignment, adding is allowed only on a distributed task (status 4)
			// and only for a user in the distributed list.
			allowAdd = (taskRecord.getStatus() == 4) &&
				(WorkflowHelper.isOperatorInList(userSession.getUserId(), userSession.getDomainId(), distributedLogins));
			renderer.set("groupList", WebFormHelper.buildGroupOptions(userSession));
			renderer.set("taskDocList", buildDocumentRows(taskRecord.getOperators(), userSession, false));
		}
		renderer.set("allowAdd", String.valueOf(allowAdd));
		if (!allowAdd)
			renderer.set("disabled", "disabled");
	}


	/**
	 * fill template for the Task Detail Page of a process instance
	 * whose pending assignment goes back to the start step.
	 *
	 * @param renderer template to be rendered
	 * @param userSession user session
	 * @param taskRecord task data record
	 * @param assignment pending assignment
	 */
	private void fillStartStepTemplate(TemplateRenderer renderer, UserSession userSession, WorkflowInfo taskRecord, WFAssignments assignment)
	//----------------------------------------------------------------------------
		throws Exception
	{
		WorkflowItem asgnStatusRecord = null;
		WFStartStep startStep = taskRecord.getTemplate().getStartStep();
		boolean allowAdd = false;
		updateScheduleDates(assignment, taskRecord.getTaskId());

		// The start step's name is shown, not the assignment's.
		renderer.set("assignmentName", ValueUtil.escapeHtml(startStep.getName()));
		asgnStatusRecord = assignment.getWfAsgnStatus();
		renderer.set("asgnId", String.valueOf(assignment.getWfAssignmentId()));
		renderer.set("taskDocList", buildDocumentRows(taskRecord.getOperators(), userSession, false));

		renderer.set("asgnStatusId", String.valueOf(asgnStatusRecord.getAsgnStatusId()));
		renderer.set("judgeStyle", "style=\"display:none\"");
		// the submitter sends the step on again, as a review step is sent on
		renderer.set("review", String.valueOf(3));

		renderer.set("holdAction", "Hold");
		renderer.set("holdFunction", "hold");

		renderer.set("allowAdd", String.valueOf(allowAdd));
		// the attachment stays enabled: a browser leaves a disabled file field out, and the handler reads that part
	}


	/**
	 * Set the schedule start date from the assignment status and derive the end date from the duration.
	 */
	private void updateScheduleDates(WFAssignments assignment, int workflowId)
	//------------------------------------------------------------------------
		throws Exception
	{
		assignment.setScheduleStartDate(new java.sql.Date((assignment.getWfAsgnStatus().getStartDate()).getTime()));
		java.util.Date endTime = WorkflowHelper.addDuration(assignment.getDurationType(),
			assignment.getDuration(), assignment.getScheduleStartDate());
		assignment.setScheduleEndDate(new java.sql.Date(endTime.getTime()));
	}

	/**
	 * Helper function:
	 * Find the business process record by processId and user session from database
	 * then either processes a submitted assignment action or
	 * responses to the supply of document to the browser.
	 *
	 * Steps:
	 * 1) get task instances by process ID;
	 * 2) redirect to error page if the process ID does not exist in database;
	 * 3) get a writer;
	 * 4) get template form cache;
	 * 5) get the task template from cache;
	 * 6) create template renderer from the task template;
	 * 7) fill in the task instance into the template;
	 * 8) render template using writer as output; and
	 * 9) display the process template through the writer.
	 *
	 * @param userSession user login from to track user session from http request
	 * @param request  http request handler
	 * @param response http response handler
	 */
	public void handleTaskDetail(UserSession userSession, HttpServletRequest request,
		HttpServletResponse response)
	//----------------------------------------------------------------------------
		throws Exception
	{
		String taskIdStr = request.getParameter("taskId");
		// Get taskId from the HTTP Request
		int taskId = -1;
		// A missing taskId becomes -1, which finds no record and redirects with an error. Text
		// that is not a number throws NumberFormatException.
		if ( (taskIdStr == null) || taskIdStr.equals("") )
			taskId = -1;
		else
			taskId = Integer.parseInt(taskIdStr);

		String asgnIdStr = request.getParameter("asgnId");

		int asgnId = -1;
		if ( (asgnIdStr == null) || asgnIdStr.equals(""))
			asgnId = -1;
		else
			asgnId = Integer.parseInt(asgnIdStr);

		String addTransaction = request.getParameter("saveTransaction");

		// Only the exact value "true" submits an action; anything else renders the page.
		boolean addTransactionB = (addTransaction != null && addTransaction.equals("true")) ? true : false;
		// find the task record
		WorkflowInfo taskRecord = MessageDataService.getInstance().findEntryByKey(userSession, taskId);
		if ( taskRecord == null )
		{
			WebFormHelper.redirectWithError("ProcessNotExist", request,response, userSession);
			return;
		}
		else
		{
			if (addTransactionB) {
				processAssignmentAction(userSession, request, response, taskRecord, taskId, asgnId);
				return;
			}
		}

		if ( taskRecord != null )
		{
			// obtain a writer from the response object
			PrintWriter out = response.getWriter();

			// Get the task template from the cache
			TemplateRegistry registry = TemplateLoader.getTemplates();
			Template template = null;
			// Status 4 selects the distributed layout, which matches the no-pending-assignment
			// branch of fillTaskTemplate.
			if (taskRecord.getStatus() == 4)
				template = registry.get("oe_workflow_distributed_task_detail");
			else
				template = registry.get("oe_workflow_task_detail");

			// create a template renderer from the task template.
			TemplateRenderer renderer = template.createRenderer();

			fillTaskTemplate(request, renderer, userSession, taskRecord);

			// render template towards the writer
			renderer.write(out);
		}
	}


	/**
	 * Process Assignment Action that has been submitted
	 *
	 * @param userSession user login from to track user session from http request
	 * @param request  http request handler
	 * @param response http response handler
	 * @param taskRecord current task record
	 * @param taskId current task record id
	 * @param asgnId current assignment id as submitted
	 */
	private void processAssignmentAction(UserSession userSession, HttpServletRequest request,
		HttpServletResponse response, WorkflowInfo taskRecord, int taskId, int asgnId)
		//-----------------------------------------------------------------------------------
			throws Exception
	{
		WFAssignments nextAssignment = null;
		int taskNum = taskRecord.getTaskId();
		WFAssignments currentAssignment = null;
		String error = "";
		String treatment = "";
		currentAssignment = WorkflowNotifier.getInstance().findPendingAssignment(taskRecord, userSession.getDomainId());
		// This guards against acting on a step that has already moved on: the posted asgnId must
		// still be the pending assignment. A missing asgnId arrives as -1.
		if (currentAssignment == null || currentAssignment.getWfAssignmentId() != asgnId) {
			// the assignment has been submitted by someone else.
			String message = "The assignment has been submitted by someone else.";
			response.sendRedirect(request.getRequestURI() + "?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" +
				taskId + "&error=" + message);
			return;
		}
		// Store the document to the database

		DocHistory dh = new DocHistory();
		dh.setOperationNum(taskId);
		dh.setTotalPage(asgnId);
		// The negative limit keeps trailing empty parts, so "submit:" still splits into two
		// elements and uploadRv[1] exists. A missing treatment field arrives as the text "null",
		// which matches no branch below and falls through to the final else.
		String [] uploadRv = parseUploadRequest(request, userSession, dh).split(":", -2);
		treatment = uploadRv[0];
		// The action code defaults to 3 (review). The page posts 3, 4 or 5 for review, approve or
		// reject, and 7 and 1 stand for hold and unhold.
		int aInt = 3;

		// 7: on hold, 1: assigned
		if (treatment != null && treatment.equals("holding"))
			aInt = 7;
		else if (treatment != null && treatment.equals("unholding"))
			aInt = 1;
		else if (treatment != null && treatment.equals("submit")) {

			// An empty action keeps the default 3. Text that is not a number throws
			// NumberFormatException.
			if (uploadRv[1] != null && !uploadRv[1].equals(""))
				aInt = Integer.parseInt(uploadRv[1]);
		}
		String asgnStatusIdStr = request.getParameter("asgnStatusId");

		int asgnStatusId = -1;
		if ( (asgnStatusIdStr == null) || asgnStatusIdStr.equals("") )
			asgnStatusId = -1;
		else
			asgnStatusId = Integer.parseInt(asgnStatusIdStr);

		WorkflowItem asgnStatus = currentAssignment.getWfAsgnStatus();
		if (treatment != null && ( treatment.equals("holding") || treatment.equals("unholding"))) {
			WorkflowFacade.getInstance().reorder(asgnStatus.getAsgnStatusId(), aInt);
			recordTransaction(userSession, asgnStatus, dh, aInt, treatment);
		}
		else if (treatment != null && treatment.equals("submit")) {
			// validate signatures on the documents
			if (asgnStatus.getStatus() == 7) {
				error = "The process is on hold. You cannot perform this action.";
			}
			else {
				error = WorkflowNotifier.validateSignatures(userSession, taskRecord);
			}
			// Each check runs only while no error has been found, so the first failing check is
			// the one reported. A held assignment (status 7) is never validated further.
			if (error == null || error.equals(""))
				error = WorkflowNotifier.checkDocumentsCheckedIn(userSession, taskRecord);

			if (error == null || error.equals("")) {
					error = validateTransactionAction(taskRecord, aInt, userSession.domainId);
			}

			if (error == null || error.equals("")) {
				recordTransaction(userSession, asgnStatus, dh, aInt, treatment);
				WorkflowFacade.getInstance().reorder(asgnStatus.getAsgnStatusId(), aInt);
				asgnStatus.setStatus(aInt);
				userSession.setServletPath(request.getRequestURI());
				nextAssignment = WorkflowNotifier.getInstance().setNextPendingAssignment(userSession, taskRecord);
				int isReject = (aInt == 5) ? 1 : 0;
				int sendReject = 1;
				if (nextAssignment != null) {
					List wfoperators = null;
					// A type 6 or 10 step with reject id 0 ends the task. The next branch
					// therefore sees type 6 only with a nonzero reject id, or type 10 with reject
					// id 1.
					if ((nextAssignment.getTypeId() == 6 || nextAssignment.getTypeId() == 10)
						&& nextAssignment.getRejectId() == 0) {
						// it is a stop action, the task is completed.
						MessageDataService.getInstance().purgeById(taskNum);
						userSession.setDeleted(MessageDataService.getInstance().isValidPair(userSession.getUserId(), userSession.getDomainId()));
						WorkflowNoticeSender.notifyMonitors(userSession, taskRecord, currentAssignment, 4, aInt);
						WorkflowNoticeSender.notifyJumpAssignees(userSession, taskRecord, currentAssignment, aInt, nextAssignment);
					}
					else if (nextAssignment.getTypeId() == 6
						|| (nextAssignment.getTypeId() == 10 && nextAssignment.getRejectId() == 1)) {
						// it is a loop action, will forward it to task creator.
						WorkflowNoticeSender.notifyJumpAssignees(userSession, taskRecord, currentAssignment, aInt, nextAssignment);
						wfoperators = WorkflowNotifier.getInstance().buildSubmitterOperators(taskRecord);
						nextAssignment.setWfAssignmentOperator(wfoperators);
						WorkflowNotifier.getInstance().assignWorkflowOperators(userSession, taskRecord,nextAssignment);
						WorkflowNoticeSender.notifyNextStep(userSession, taskRecord, currentAssignment, sendReject, aInt, nextAssignment);
						WorkflowNoticeSender.notifyMonitors(userSession, taskRecord, currentAssignment, sendReject, aInt);

					}
					else {
						String nextAssignmentOperator = MessageDataService.getInstance().resolveName(taskId, userSession.userLogin, asgnId);

						wfoperators	=	WorkflowNotifier.getInstance().resolveOperators(taskId, nextAssignment.getWfAssignmentOperator(),
							asgnId, nextAssignmentOperator, isReject, userSession.getDomainId());
						nextAssignment.setWfAssignmentOperator(wfoperators);
						WorkflowNotifier.getInstance().assignWorkflowOperators(userSession, taskRecord,nextAssignment);
						WorkflowNoticeSender.notifyNextStep(userSession, taskRecord, currentAssignment, sendReject, aInt, nextAssignment);
						WorkflowNoticeSender.notifyMonitors(userSession, taskRecord, currentAssignment, sendReject, aInt);
					}
				}
				else {
					MessageDataService.getInstance().purgeById(taskNum);
					userSession.setDeleted(MessageDataService.getInstance().isValidPair(userSession.getUserId(), userSession.getDomainId()));
					// notifies other monitors about the status update of the task
					WorkflowNoticeSender.notifyMonitors(userSession, taskRecord, currentAssignment, 4, aInt);
				}
			}
		}
		else {
			recordTransaction(userSession, asgnStatus, dh, aInt, treatment);
		}
				// Every path ends in a redirect, with an empty error on success, so refreshing the
				// resulting view does not post the action again.
				response.sendRedirect(request.getRequestURI() + "?action=WORKFLOW_TASK_REQUEST&subaction=" + "WORKFLOW_TASK_ASSIGNMENT_VIEW" +
					"&taskId=" + taskId + "&error=" + error);

	}



	/**
	 * Record the transaction.
	 *
	 * @param userSession user session handler.
	 * @param asgnStatus assignment status handle
	 * @param dh document history objection handler
	 * @param tranId transaction ID
	 * @param opErationAction operation action; "addComment" records a comment
	 */
	private void recordTransaction(UserSession userSession, WorkflowItem asgnStatus, DocHistory dh, int tranId, String opErationAction)
	//----------------------------------------------------------------------------------
		throws Exception
	{
		WFTransaction trans = new WFTransaction();
		trans.setAssignment(asgnStatus);
		trans.setActionUserId(userSession.userId);
		trans.setIpAddress(userSession.fullName);
		trans.setAttachmentId(dh.getFrType());
		trans.setAttachmentName(dh.getFrName());
		trans.setMessage(dh.getUserLogin());
		// A treatment of "addComment" reaches this through the final else of
		// processAssignmentAction with tranId 3, and is stored as type 6 regardless of tranId.
		if (opErationAction != null && opErationAction.equals("addComment"))
			trans.setActionType(6);
		else {
			// Maps the action code to a transaction type: 1 unhold to 15, 3 review to 2, 4 approve
			// to 3, 5 reject to 4, 7 hold to 8. Any other code is stored like a review. For
			// example, a rejected step is stored as type 4.
			switch (tranId) {
			case 1:
				trans.setActionType(15);
				break;
			case 3:
				trans.setActionType(2);
				break;
			case 4:
				trans.setActionType(3);
				break;
			case 5:
				trans.setActionType(4);
				break;
			case 7:
				trans.setActionType(8);
				break;
			default:
				trans.setActionType(2);
				break;
			}
		}
		WorkflowFacade.getInstance().processItem(trans);
	}


	/**
	 * Parse the <code>HttpServletRequest</code> object for uploading user submitted data.
	 *
	 * @param request <code>HttpServletRequest</code> object from request
	 * @param userSession session of the current user
	 * @param	dh object storing the data
	 *
	 * @return treatment and operation action joined by ":"
	 * @exception Exception		if the request cannot be parsed or no active drive is defined
	 */
	private String parseUploadRequest(	HttpServletRequest request,
																		UserSession userSession,
																		DocHistory dh
																		)
	//---------------------------------------------------------------
		throws Exception
	{

		DiskFileUpload upload = WebFormHelper.createUploadHandler();
		// This encoding applies to part headers such as field and file names, not to field values
		// read with getString().
		upload.setHeaderEncoding("UTF-8");

		List items = null;
		try
		{
			items = upload.parseRequest(request);
		}
		catch(org.apache.commons.fileupload.FileUploadException fue)
		{
			fue.printStackTrace();
			Logger.getInstance().logException("unable to parse request. ", fue);
			// The original cause is kept only in the log; callers see a generic message.
			throw new Exception("DiskFileUpload Fail to parseRequest()");
		}

		int classId = -1;
		DocumentDetails ad = new DocumentDetails();
		ad.setKey("");
		String funType = null;
		DocumentProperties meta = null;
		FileItem uploadFile = null;

		meta =new DocumentProperties();

		String operationAction = null;
		for ( Iterator iter = items.iterator(); iter.hasNext(); )
		{
			FileItem item = (FileItem) iter.next();

			if ( item.isFormField() )
			{
				String fieldName = item.getFieldName();
				String fieldVal = item.getString();

				if(fieldName.equals("saveAs"))
				{
					ad.setLabel(fieldVal);
					// The label keeps the raw value, while the attachment name is URL-decoded, so
					// "+" and "%20" become spaces.
					dh.setFrName(java.net.URLDecoder.decode(fieldVal, "UTF-8"));
					String type = "";
					// The type is the text after the last dot: "a.b.pdf" gives "pdf", and a name
					// without a dot gives an empty type.
					int index = fieldVal.lastIndexOf('.');
					if(index != -1)
					{
						type = fieldVal.substring(index + 1);
					}
					meta.setDescription(type);
				}
				else if(fieldName.equals("COMMENT_TITLE")) {
					dh.setSubject(fieldVal);
				}
				else if(fieldName.equals("COMMENT_CONTENT")) {
					dh.setUserLogin(fieldVal);
				}
				else if (fieldName.equals("treatment"))
					funType = fieldVal;
				else if (fieldName.equals("opertationAction"))
					operationAction = fieldVal;
			}
			else
			{
				// If several file parts are sent, only the last one is kept.
				uploadFile = item;
			}
		}

		meta.setExpiration(new java.sql.Date(new java.util.Date().getTime()));

		ad.setWorkflow(meta);

		DocumentClass dc = WebFormHelper.getDefaultDocumentClass(userSession.domainId, classId);

		// When no version is set, use the class id of the document class found, or 0.
		if (ad.getVersion() == 0)
		{
			ad.version = (dc == null)? 0 : dc.getClassId();
		}

		String uploadPathTemp = FileManager.getTempDirectory();				// temp folder
		if ((uploadPathTemp == null) || uploadPathTemp.equals(""))
			uploadPathTemp = "/opt/oe2/upload/temp";

		String uploadPath = FileManager.getDateDirectory();						// date directory
		// Alert if no active Drive exist in the system
		if (uploadPath == null)
			throw new Exception("There is not Active Drive defined in the system");

		long size = -1;
		String uploadFilename = ad.getLabel();

		if (uploadFile != null && uploadFile.getName() != null && !uploadFile.getName().equals(""))
		{
			// The saved file takes its name from the saveAs field, not from the uploaded part. A
			// name that resolves outside the temp folder, such as "../x", or a null or empty
			// label, fails the whole request here before anything is written.
			if (!isInsideFolder(uploadPathTemp, uploadFilename))
				throw new Exception("Invalid file name: " + uploadFilename);
			size = saveUploadedFile(uploadFile, uploadFilename, uploadPathTemp);
			// A failed save is only logged. A file record is still created below, with size -1.
			if (size < 0)
			{
				Logger.getInstance().logMessage("unable to save file: " + uploadFilename + " uploadPathTemp: " + uploadPathTemp);
      }
			ad.size = size;
			FileData att = EdmsFileManager.createFileFromUpload(userSession, ad, "W");
			int fileId = att.getFileResourceId();

			// A failed move from the temp folder to the date folder is only logged, and the file
			// id is still recorded.
			if (!(WebFormHelper.encryptFileToPath(uploadFilename, uploadPathTemp, att.getDepth(), uploadPath)))
				Logger.getInstance().logMessage("unable to rename file: " + uploadFilename + " uploadPathTemp: " + uploadPathTemp +
					" attachment ID: " + fileId + " uploadPath: " + uploadPath);

			dh.setFrType(fileId);
		}

		if (operationAction == null)
			operationAction = "";
		// The form field name "opertationAction" must match exactly. For example, treatment
		// "submit" with action "4" returns "submit:4".
		return (funType + ":" + operationAction);
	}


	/**
	 * Save the uploaded file under the given name
	 *
	 * @param uploadFile	an uploaded file
	 * @param saveFilename	name of the saved file
	 * @param uploadPath	the location where the file is saved
	 * @return file's length, or -1 if the file could not be written
	 */
	private long saveUploadedFile(FileItem uploadFile, String saveFilename, String uploadPath)
	{
		long	size = -1;

		File newFile = new File(uploadPath + File.separatorChar + saveFilename);
		try
		{
			// The check is repeated so this method refuses escaping names even when called alone.
			if (!isInsideFolder(uploadPath, saveFilename))
				return size;
			uploadFile.write(newFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return size;
		}
		size = newFile.length();
		return size;
	}


	/**
	 * Check that a file name, resolved against a folder, stays within that folder.
	 */
	private boolean isInsideFolder(String folder, String filename)
		throws IOException
	{
		if (filename == null || filename.equals(""))
			return false;
		String basePath = new File(folder).getCanonicalPath();
		String targetPath = new File(folder + File.separatorChar + filename).getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmp/up2 from passing as inside /tmp/up.
		// Canonical paths resolve ".." and symbolic links first, so "a/../../x" is caught. A name
		// resolving to the folder itself, such as ".", returns false.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}


	/**
	 * Check that a reject (5) or approve (4) action matches the status of at least one document.
	 */
	private String validateTransactionAction(WorkflowInfo wfinstance, int actionId, String domainId)
	//-----------------------------------------------------------------------------------------------
		throws Exception
	{
		String error = "";
		// Only approve (4) and reject (5) are checked; every other code passes. For example,
		// approving with documents in statuses 1 and 3 fails, since none is 2. A null operator
		// list fails both 4 and 5.
		if (actionId == 3)
			return error;
		boolean lapproved = false;
		boolean lrejected = false;
		FileData fileId = null;
		List wfoperators = wfinstance.getOperators();
		if (wfoperators != null) {
			for (int ix = 0; ix < wfoperators.size(); ix++) {
				fileId = EdmsFileManager.getFileDataById(((CounterPair)wfoperators.get(ix)).getDocResourceId(), domainId);
				if (fileId == null)
					continue;
				// document status 3: rejected, 2: approved
				if (fileId.getDocStatus() == 3 && !lrejected)
					lrejected = true;
				if (fileId.getDocStatus() == 2 && !lapproved)
					lapproved = true;

			}
		}
		if (actionId == 5 && !lrejected)
			error = "a process cannot be rejected when no document has been \"rejected\".";
		else if (actionId == 4 && !lapproved)
			error = "a process cannot be approved when no document has been \"approved\".";
		return error;
	}

}
