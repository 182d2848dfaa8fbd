/*
 * Serves the two steps of changing a document's status inside a workflow assignment: a form page
 * and the handler that applies the change. renderSetDocStatus reads taskId, asgnId and resId,
 * checks the pending assignment still matches, and fills the oe_workflow_set_doc_status template
 * with the document's current status and a status select. The form's fields (preStatus, wfStatus,
 * CommentsBody, plus the echoed ids) feed addDocumentTemplate. That method re-checks the
 * assignment and the document, then sends a transaction to WorkflowFacade and updates the document
 * through DocumentMgr. It renders oe_workflow_add_doc_temp whether or not the change was applied.
 * One lazily created instance is shared, and it holds only a logger.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edms.data.CounterPair;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.FileStatusDao;
import asi.edms.data.MessageDataService;
import asi.edms.data.WFTransaction;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowNotifier;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowStatusPage
{
	/**
	 * Created on first use inside getInstance while holding lock.
	 */
	private static WorkflowStatusPage instance = null;
	private Logger logger = null;
	/**
	 * Monitor for getInstance, so only one thread can create and initialise the instance.
	 */
	private static String lock = "BLOCK";

	/**
	 * A failure to get the logger is printed and swallowed, leaving logger null.
	 */
	private WorkflowStatusPage()
	{
		try
		{
			logger = Logger.getInstance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creation and init both run under the lock, so no caller receives an instance before init has
	 * finished.
	 */
	public static WorkflowStatusPage getInstance() throws Exception
	{
        synchronized(lock)
		{
			if(null == instance)
			{
				instance = new WorkflowStatusPage();
				instance.init();
			}
		}

		return instance;
	}

	private void init() throws Exception
	{
	}

    public void renderSetDocStatus(UserSession session, HttpServletRequest request, HttpServletResponse response)
          throws Exception
    {
        PrintWriter out = response.getWriter();

        String sRootPath = "oe_workflow_set_doc_status";

        TemplateRenderer templates = TemplateLoader.getTemplates().get(sRootPath).createRenderer();

       //Init the var
        templates.set("actionURL", escapeHtml(request.getRequestURI()));
		templates.set("lang", session.getLocale().getLanguage());

		String strWorkflowTaskId = request.getParameter("taskId");
		// Stays -1 when taskId is missing or empty; a non-numeric value throws
		// NumberFormatException out of the method.
		int iWorkflowTaskId = -1;
        if(strWorkflowTaskId != null && !strWorkflowTaskId.equals(""))
        	iWorkflowTaskId = Integer.parseInt(strWorkflowTaskId);

		String strWorkflowAssignmentId = request.getParameter("asgnId");
        int iWorkflowAssignmentId = -1;
        if(strWorkflowAssignmentId != null && !strWorkflowAssignmentId.equals(""))
        	iWorkflowAssignmentId = Integer.parseInt(strWorkflowAssignmentId);

        //Check if the documents has been submitted by someone else
		WorkflowInfo theWorkflow = MessageDataService.getInstance().findEntryByKey(session, iWorkflowTaskId);
		// The pending assignment for the session's domain is compared with the asgnId the form was
		// opened for.
		WFAssignments theAssignment =WorkflowNotifier.getInstance().findPendingAssignment(theWorkflow,session.getDomainId());

		// For example, asgnId=7 while the pending assignment is 9 sets the error text, but the
		// page is still rendered with the document's data.
		if(theAssignment == null || theAssignment.getWfAssignmentId()!=iWorkflowAssignmentId)
			templates.set("error", "The stage has been submitted by someone else.");

		String strDocumentResource = request.getParameter("resId");
        int iDocumentResource = -1;
        if(strDocumentResource != null && !strDocumentResource.equals(""))
        	iDocumentResource = Integer.parseInt(strDocumentResource);

        //Get the file data
        FileData fileData = EdmsFileManager.getFileDataById(iDocumentResource, session.getDomainId());

        //Get the version
        String sVersion = ResourceApi.getDisplayName(iDocumentResource);

        //Init the page
		templates.set("taskName", escapeHtml(request.getParameter("taskName")));
		templates.set("assignmentName", escapeHtml(request.getParameter("assignmentName")));
		templates.set("taskId",escapeHtml(request.getParameter("taskId")));
		templates.set("asgnId",escapeHtml(request.getParameter("asgnId")));
		templates.set("resId",escapeHtml(request.getParameter("resId")));

		// The numeric current status goes into the form and returns as preStatus, which is the
		// value the submitted comment reports as the original status.
		templates.set("preStatus",String.valueOf(fileData.getDocStatus()));
		templates.set("preStatusStr",FileStatusDao.getInstance().getDisplayName(fileData.getDocStatus()));
        String sDocStatus = WebFormHelper.buildWorkflowStatusSelect(fileData.docStatus, session.getLocale());
        templates.set("wfStatusList", sDocStatus);
        // Shown as the file name followed by the version display name, e.g. "plan.doc (ver 2)".
        templates.set("documentName",new StringBuffer().append(fileData.getFileName()).append(" (ver ").append(sVersion).append(")").toString() );

        templates.write(out);

    }

	/**
	 * Applies a submitted status change, then renders the confirmation template.
	 */
	public void addDocumentTemplate(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String strWorkflowTaskId = request.getParameter("taskId");
		int iWorkflowTaskId = -1;
        if(strWorkflowTaskId != null && !strWorkflowTaskId.equals(""))
        	iWorkflowTaskId = Integer.parseInt(strWorkflowTaskId);

		WorkflowInfo theWorkflow = MessageDataService.getInstance().findEntryByKey(session, iWorkflowTaskId);

		String strWorkflowAssignmentId = request.getParameter("asgnId");
        int iWorkflowAssignmentId = -1;
        if(strWorkflowAssignmentId != null && !strWorkflowAssignmentId.equals(""))
        	iWorkflowAssignmentId = Integer.parseInt(strWorkflowAssignmentId);

		String strDocumentResource = request.getParameter("resId");
        int iDocumentResource = -1;
        if(strDocumentResource != null && !strDocumentResource.equals(""))
        	iDocumentResource = Integer.parseInt(strDocumentResource);

		String strPreviousStatus = request.getParameter("preStatus");
        int iPreviousStatus = -1;
        if(strPreviousStatus != null && !strPreviousStatus.equals(""))
        	iPreviousStatus = Integer.parseInt(strPreviousStatus);

		String strNewStatus = request.getParameter("wfStatus");
        int iNewStatus = -1;
        if(strNewStatus != null && !strNewStatus.equals(""))
        	iNewStatus = Integer.parseInt(strNewStatus);

        String sDomainId = session.domainId;

        String sNotes = request.getParameter("CommentsBody");


        //check if the task has been taken by other
		WFAssignments theAssignment =WorkflowNotifier.getInstance().findPendingAssignment(theWorkflow,session.getDomainId());

		// All three checks must pass: a pending assignment exists, it is the one the form was
		// opened for, and resId is among the workflow's documents; otherwise nothing is changed.
		if(theAssignment != null && theAssignment.getWfAssignmentId()==iWorkflowAssignmentId && isTaskDocument(theWorkflow, iDocumentResource))
		{
			// The pending assignment is turned into the item the transaction is recorded against.
			WorkflowItem item = MessageDataService.getInstance().assignRecord(theAssignment, theWorkflow);
			WFTransaction msg = new WFTransaction();

			msg.setAssignment(item);
			msg.setActionUserId(session.userId);
			msg.setIpAddress(session.ipAddress);

			String strNote = buildStatusComment(session.domainId, iDocumentResource, iNewStatus, iPreviousStatus, sNotes);
			msg.setMessage(strNote);

			// Action type 14 is passed unchanged to the facade.
			msg.setActionType(14);
            WorkflowFacade theFacade = WorkflowFacade.getInstance();
			// Runs before the document update, so if processItem throws, the document is left
			// unchanged.
			theFacade.processItem(msg);

			//Update the doc status
			DocumentMgr.getInstance().setOwner(iDocumentResource, iNewStatus);
		}

		// The response is written in both cases, so the caller cannot tell from the page whether
		// the change was applied.
		PrintWriter out = response.getWriter();

        String sRootPath = "oe_workflow_add_doc_temp";

        TemplateRenderer templates = TemplateLoader.getTemplates().get(sRootPath).createRenderer();

		templates.write(out);
	}

	/**
	 * Linear scan comparing each CounterPair's document resource id with iResourceId; a null
	 * operator list yields false.
	 */
	private static boolean isTaskDocument(WorkflowInfo theWorkflow, int iResourceId)
	{
		List docs = theWorkflow.getOperators();
		for(int i = 0; docs != null && i < docs.size(); i++)
			if(((CounterPair)docs.get(i)).getDocResourceId() == iResourceId)
				return true;
		return false;
	}

	/**
	 * Returns null for null. Otherwise it replaces the five markup-significant characters, e.g.
	 * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s)
	{
		if(s == null)
			return null;

		StringBuffer buffer = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '&': buffer.append("&amp;"); break;
				case '"': buffer.append("&quot;"); break;
				case '\'': buffer.append("&#39;"); break;
				default: buffer.append(c); break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds CRLF-separated lines: Document, Original Status, New Status, then Comments with the
	 * notes on the following line; null notes append the text "null".
	 */
	private String buildStatusComment(String sDomainId, int iResourceId, int iNewStatus, int iPreviousStatus, String sNotes)
		throws Exception
	{
		StringBuffer buffer = new StringBuffer();

		//Get the file data
        FileData fileData = EdmsFileManager.getFileDataById(iResourceId, sDomainId);

        //Get the version
        String sVersion = ResourceApi.getDisplayName(iResourceId);

		//Doc name
        buffer.append("Document: ");
        buffer.append(new StringBuffer().append(fileData.getFileName()).append(" (ver ").append(sVersion).append(")").toString() );
		buffer.append("\r\nOriginal Status: ");
		// The status names come from the submitted numbers, not from the document's stored status,
		// so -1 is looked up when a value was missing.
		buffer.append(FileStatusDao.getInstance().getDisplayName(iPreviousStatus));
		buffer.append("\r\nNew Status: ");
		buffer.append(FileStatusDao.getInstance().getDisplayName(iNewStatus));
		buffer.append("\r\nComments: \r\n");
		buffer.append(sNotes);

		return buffer.toString();
	}


}
