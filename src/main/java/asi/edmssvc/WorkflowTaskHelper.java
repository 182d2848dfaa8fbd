package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.CounterPair;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentProperties;
import asi.edms.data.DocumentVersion;
import asi.edms.data.DocVersionDao;
import asi.edms.data.FileData;
import asi.edms.data.MessageDataService;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFTransaction;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.IndexManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.PdfEngineThread;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowHelper;
import asi.edmsapi.WorkflowNotifier;
import asi.edmsapi.WorkflowNoticeSender;
import asi.edmsapi.WorkflowService;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class WorkflowTaskHelper {

    private static WorkflowTaskHelper instance = null;
    private Logger logger = null;
	private static String lockName = "BLOCK";

	
	private WorkflowTaskHelper() {
		try {
			logger = Logger.getInstance();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static WorkflowTaskHelper getInstance() throws Exception {
		synchronized (lockName){
			if(instance == null){
				instance = new WorkflowTaskHelper();
				instance.init();
			}
		}
		return instance;
	}
	
	private void init() throws Exception {
	}
	
	private String buildOptionList(List templateList) {
		StringBuffer sb = new StringBuffer();
		if(templateList == null) return ("");
		WorkflowDefinition item = null;
		for(int i=0; i<templateList.size(); i++) {
			item = (WorkflowDefinition)templateList.get(i);
			sb.append("<OPTION value=");
			sb.append(item.getTemplateId());
			sb.append(">");
			sb.append(ValueUtil.escapeHtml(item.getName()));
			sb.append("\r\n");
		}
		return (sb.toString());
	}
	
	private String buildFileOption(UserSession user, int resourceId) throws Exception {
		StringBuffer sb = new StringBuffer();
		String resourceName = EdmsFileManager.getResourceName(user.getDomainId(), resourceId);
		sb.append("<option value=\"");
		sb.append(resourceId);
		sb.append("\">");
		sb.append(ValueUtil.escapeHtml(resourceName));
		
		return (sb.toString());
	}
	
	private String todayDate() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		return (sdf.format(d));
	}
	
	/*
	 * This function will be filling the blank new TODO form with 
	 * all the needed information.
	 */
	private void fillNewTaskForm(TemplateRenderer renderer, UserSession user, HttpServletRequest request, 
			HttpServletResponse response, int resId, List templateList) throws Exception {
		String resIdStr = String.valueOf(resId);
		
		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, user));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, user));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, user));
		renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(3, user));
		
		LabelResources.getInstance().populateLabels(renderer, "G24.", user.getLocale());
		
		// set web form field - action
		renderer.set("actionURL", request.getRequestURI());
		renderer.set("advAction", "action");
		renderer.set("advSubAction", "subaction");
		
		// purpose : AddDoc to fill this field in order to know resource ID
		renderer.set("resourceId", resIdStr);
		renderer.set("parentResId", request.getParameter("resId"));
		
		// set file name list
		renderer.set("fileList", buildFileOption(user, resId));
		
		// set task name list
		renderer.set("templateList", buildOptionList(templateList));
		
		// set iframe
		StringBuffer frameUrl = new StringBuffer();
		frameUrl = frameUrl.append(request.getRequestURI()).append("?").
			append("action=WORKFLOW_TASK_REQUEST&").
			append("subaction=").append("WORKFLOW_TASK_NEW_SUB").
			append("&resId=").append(resIdStr);
		renderer.set("iframeSrc", frameUrl.toString());
		renderer.set("startDate", todayDate());
	}
	
	public void submitToWorkflow(UserSession user, HttpServletRequest request, 
		HttpServletResponse response) throws Exception {
		
		boolean chartExisted = false;
		String path = request.getParameter("fdResId");
		if(path == null) return;
		String resIdStr = path.split("::")[0].split(":")[0];
		int resId = Integer.parseInt(resIdStr);
		
		//  check workflow tasks	
		WorkflowInfo workflow = MessageDataService.getInstance().findEntry(user, resId);	
		
		if(workflow != null) {
			// if workflow TODO exists, show gant chart
			request.setAttribute("wfTask", workflow);
			GanttChartPage.getInstance().showGanttChart(user, request, response, buildWorkflowScript(0), chartExisted);
		}else {
			// examine the resource is frozen by workflow
			if(MessageDataService.getInstance().existsById(resId)) {
				WebFormHelper.redirectWithFlaggedError("SubmitToWorkflow", request, response, user);
				return;
			}
			
			// examine resource document status
			DocSubmission doc = FileManager.loadRecord(resId, user.domainId);
			if(doc != null && doc.isLocked()){
				WebFormHelper.redirectWithFlaggedError("SubmitToWorkflow2", request, response, user);
				return;
			}
			
			PrintWriter out = response.getWriter();
			TemplateRegistry templates = TemplateLoader.getTemplates();
			TemplateRenderer renderer = templates.get("oe_workflow_task_new").createRenderer();
			List templateList = TemplateManager.getInstance().getTemplates(user);
			fillNewTaskForm(renderer, user, request, response, resId, templateList);
			renderer.write(out);
		}
	}
	
	/**
	 * Build Gant chart alert script
	 * @param key
	 * 	used to decide the type of alert
	 * 	0: user need to confirm to shown gant chart
	 *  1: this resource had been used in work flow
	 * @return
	 * 	return the script
	 */
	private String buildWorkflowScript(int key) {
		StringBuffer sb = new StringBuffer();
		sb.append("<script>\r\n");
		sb.append("var ans;\r\n");
		if(key == 0) {
			sb.append("ans=window.confirm('Workflow Task for this resource is already exist, would you like to view Gant-Chart?');\r\n");
			sb.append("if (ans!=true)\r\n");
			sb.append("self.close(); \r\n");
		}else if(key == 1) {
			sb.append("alert('This Resource is Frozone by workflow?');\r\n");
			sb.append("self.close(); \r\n");
		}
		
		sb.append("</script>\r\n");
		return (sb.toString());
	}
	
	public void showAddTask(UserSession user, HttpServletRequest request, HttpServletResponse response) 
	        throws Exception {
        int taskId = 0;
        try {
            taskId = Integer.parseInt(request.getParameter("taskId"));
        }catch(Exception ex) {
        }
        PrintWriter out = response.getWriter();
        TemplateRegistry templates = TemplateLoader.getTemplates();
        Template template = null;
        if(taskId == 0) {
            template = templates.get("oe_workflow_show_add_task");
        }else {
            template = templates.get("oe_workflow_show_add_doc");
        }
        TemplateRenderer renderer = template.createRenderer();
        
        renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, user));
        renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, user));
        renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, user));
        renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(3, user));
        renderer.set("actionURL", request.getRequestURI());
        renderer.set("templateId", request.getParameter("templateId"));
        renderer.set("taskId", ValueUtil.escapeHtml(request.getParameter("taskId")));
        renderer.set("asgnId", ValueUtil.escapeHtml(request.getParameter("asgnId")));
        
        String taskName = request.getParameter("templateName");
        String name = request.getParameter("taskName");
        String existingIdStr = "";
        if(taskId != 0) {
            WorkflowInfo info = MessageDataService.getInstance().findEntryByKey(user, taskId);
            if(info != null) {
                name = info.getName();
                taskName = info.getTemplate().getName();
                // build existing id string
                existingIdStr = joinAssignmentIds(info.getOperators());
            }
        }
        
        renderer.set("taskName", ValueUtil.escapeHtml(name));
        renderer.set("templateName", ValueUtil.escapeHtml(taskName));
        
        renderer.set("existingIdStr", existingIdStr);
        renderer.set("startDate", todayDate());
        
        String tIdStr = request.getParameter("templateId");
        int templateId = 0;
        if(tIdStr != null && !tIdStr.equals("")) {
        		templateId = Integer.parseInt(tIdStr);
        }
        renderer.set("formList", buildTemplateFiles(templateId, user));
        
        renderer.write(out);
    }
	
	/*
	 * Builds the table row listing the downloadable files of a template
	 */
	private String buildTemplateFiles(int templateId, UserSession user) throws Exception {
	    String templateList = "";
		WorkflowDefinition template = WorkflowService.getInstance().getTemplate(user, templateId);
		if(template == null) return templateList;
		List tempFiles = template.getSteps();
		if(tempFiles == null) return templateList;
		DocumentClass doc = null;
		StringBuffer sb = new StringBuffer();
		int resId = 0;
		FileData fd = null;
		for(int i=0; i<tempFiles.size(); i++) {
		    doc = (DocumentClass)tempFiles.get(i);
		    if(doc == null) continue;
		    resId = doc.getStatus();
		    if(resId <= 0) continue;
		    fd = EdmsFileManager.getFileDataById(resId, user.getDomainId());
		    if(fd == null) continue;
		    sb.append("<a href=\"javascript:fvalidateDownload(");
		    sb.append(String.valueOf(resId));
		    sb.append(");\"><font color=\"#008000\">");
		    sb.append(ValueUtil.escapeHtml(fd.getFileName()));
		    sb.append("</font></a><BR>\r\n");
		}
		if(sb.length() > 0) {
		    templateList += "<tr><td align=\"right\" valign=\"top\">Template File(s): </td><td align=\"left\">";
		    templateList += sb.toString();
		    templateList += "</td></tr>";
		}
		
		return templateList;
	}
	
	/*
	 * INFO: build string of assignment ids separate by colon
	 */
	private String joinAssignmentIds(List operators) throws Exception {
		String ids = "";
		CounterPair pair = null;
		int assignId = 0;
		if(operators == null) return (ids);
		for(int i=0; i<operators.size(); i++) {
		    pair = (CounterPair)operators.get(i);
		    assignId = pair.getDocResourceId();
		    if(i > 0) ids = ids+":";
		    ids += assignId;
		}
		return (ids);
	}
	
	public void selectFileForTask(UserSession user, HttpServletRequest request, 
		HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		
		TemplateRegistry templates = TemplateLoader.getTemplates();
		Template template = templates.get("oe_select_file4task");
		TemplateRenderer renderer = template.createRenderer();
		
		LabelResources.getInstance().populateLabels(renderer, "G07.", user.getLocale());
		LabelResources.getInstance().populateLabels(renderer, "G24.", user.getLocale());
		
		renderer.set("actionURL", request.getRequestURI());
		renderer.set("index", ValueUtil.escapeHtml(request.getParameter("index")));
		renderer.set("uploadfile", ValueUtil.escapeHtml(request.getParameter("uploadfile")));
		String templateIdStr = request.getParameter("templateId");
		int templateId = 0;
		if(templateIdStr != null && !templateIdStr.equals("")) {
		    templateId = Integer.parseInt(templateIdStr);
		}
		WorkflowDefinition template2 = WorkflowService.getInstance().getTemplate(user, templateId);
		List steps = template2.getSteps();
		String itemList = buildDocTypeOptions(steps);
		renderer.set("docTypeList", itemList);
		
		// set the default type file
		DocumentClass item = WebFormHelper.getDefaultDocumentClass(user.domainId, 0);
		String list = singleTemplateList(item);
		renderer.set("defaultDocType", list);
		// set the doctype which need to require attribute
		renderer.set("reqAttrDocTyps", WebFormHelper.buildRequiredAttrScript(user.getDomainId()));
		
		renderer.write(out);
	}
	
	private String buildDocTypeOptions(List items) {
		if(items == null) return ("");
		StringBuffer sb = new StringBuffer();
		DocumentClass item = null;
		for(int i=0; i<items.size(); i++) {
			item = (DocumentClass)items.get(i);
			if(item == null) continue;
			sb.append("<option value=\"");
			if(item.getFolder() == null) {
			    sb.append(item.getClassId());
			}else {
			    sb.append(item.getClassId());
			    sb.append(":");
			    sb.append(ValueUtil.escapeHtml(item.getFolder()));
			}
			sb.append("\">");
			sb.append(ValueUtil.escapeHtml(item.getName()));
			sb.append("</option>\r\n");
		}
		return sb.toString();
	}
	
	/*
	 * Renders a single document type as option markup
	 */
	private String singleTemplateList(DocumentClass item) throws Exception {
		if(item == null) return null;
		List itemList = new LinkedList();
		itemList.add(item);
		String itemStr = WebFormHelper.renderOptions(itemList);
		return (itemStr);
	}
	
	public void createTaskFromForm(UserSession user, HttpServletRequest request, 
		HttpServletResponse response) throws Exception {
		
		WorkflowDefinition template = null;
		
		// find the template for this request
		TemplateManager templateManager = TemplateManager.getInstance();
		String templateIdStr = request.getParameter("templateId");
		int templateId = -1;
		if(templateIdStr != null && !templateIdStr.equals("")) {
			templateId = Integer.parseInt(templateIdStr);
		}
		if(templateId > 0) {
			template = templateManager.getTemplate(user, templateId);
		}
		
		WorkflowInfo workflow = new WorkflowInfo();
		workflow.setTemplate(template);
		workflow.setSteps(template.getAssignments());
		workflow.setName(request.getParameter("taskName"));
		
		java.sql.Date createDate = WorkflowHelper.parseDate(request.getParameter("taskStartDate"), "MM/dd/yyyy");
		workflow.setCreateDate(createDate);
		workflow.setOwnerId(user.userId);
		
		// save the new workflow
		MessageDataService.getInstance().createRecord(user, workflow);
		if(workflow.getTaskId() == 0) {
			response.sendRedirect(request.getRequestURI() + 
					"?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SUMMARY");
			return;
		}
		
		// then we are going to initialize workflow work item from start step
		WorkflowItem wfAsgnStatus = null;
		WFAssignments assignment = new WFAssignments();
		assignment.setWfAssignmentId(workflow.getTemplate().getStartStep().getAssignmentId());
		assignment.setName(workflow.getTemplate().getStartStep().getName());
		assignment.setNotifyNextStep(true);
		wfAsgnStatus = WorkflowFacade.getInstance().startWorkflow(user, assignment, workflow, 2);
		
		List startAssignments = workflow.getSteps();
		WFAssignments nextAssignment = null;
		if(startAssignments != null) {
			for(int i=0; i<startAssignments.size(); i++) {
				nextAssignment = (WFAssignments) startAssignments.get(i);
				if(nextAssignment.getPrevId() == 0) {
					WorkflowFacade.getInstance().startWorkflowDefault(user, nextAssignment, workflow);
					break;
				}
			}
		}
		
		// then we need to process it
		WFTransaction tx = new WFTransaction();
		tx.setAssignment(wfAsgnStatus);
		tx.setActionUserId(user.userId);
		tx.setIpAddress(user.ipAddress);
		tx.setActionType(0);
		tx.setMessage(buildTaskComment(request));
		WorkflowFacade.getInstance().processItem(tx);
		
		// then link the selected documents to the task
		String[] filelist = request.getParameterValues("fileList");
		List operators = null;
		if(filelist != null && filelist.length > 0) {
		    int bufSize = filelist.length;
			int resId = -1;
			String resIdStr = null;
			CounterPair pair = null;
			for(int i=0; i<bufSize; i++) {
				resIdStr = filelist[i];
				resId = -1;
				if(resIdStr != null && !resIdStr.equals("")) {
					resId = Integer.parseInt(resIdStr);
				}
				
				MessageDataService.getInstance().deleteLink(tx.getTransactionId(), resId);
				MessageDataService.getInstance().addLink(resId, 1, workflow.getTaskUid(), template.getLockType());
				
				DocumentMgr.getInstance().setOwner(resId, 1);
				
				if(operators == null) operators = new LinkedList();
				pair = new CounterPair();
				pair.setTransactionId(tx.getTransactionId());
				pair.setDocResourceId(resId);
				operators.add(pair);
			}
		}
		workflow.setOperators(operators);
		
		
		// find the operator to this workflight
		List opString = WorkflowNotifier.getInstance().resolveOperators(workflow.getTaskId(), 
				nextAssignment.getWfAssignmentOperator(), assignment.getWfAssignmentId(), user.userId, 0, user.getDomainId());
		nextAssignment.setWfAssignmentOperator(opString);
		
		WorkflowNotifier.getInstance().assignWorkflowOperators(user, workflow, nextAssignment);
		
		// then notify this new workflight
		int msgType = 1;
		int messageId = 2;
		WorkflowNoticeSender.notifyNextStep(user, workflow, assignment, msgType, messageId, nextAssignment);
		WorkflowNoticeSender.notifyMonitors(user, workflow, assignment, msgType, messageId);
		
		response.sendRedirect(request.getRequestURI() + 
				"?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SUMMARY");
	}
	
	private String buildTaskComment(HttpServletRequest request) throws Exception {
	    String comment = request.getParameter("comment");
	    comment = comment + "\r\n\r\n"+"In this transaction, documents below were added to process.\r\n";
	    
	    String[] fileList = request.getParameterValues("fileList");
	    if(fileList != null && fileList.length > 0) {
	        int fileCount = fileList.length;
	        String resIdStr = null;
	        int resId = -1;
	        for(int i=0; i<fileCount; i++) {
	            resIdStr = fileList[i];
	            resId = -1;
	            if(resIdStr != null && !resIdStr.equals("")) {
		            resId = Integer.parseInt(resIdStr);
		            DocumentMgr dao = DocumentMgr.getInstance();
		            comment = comment+dao.getTitle(resId)+"\r\n";
			   }
	        }
	    }
	    
	    return (comment);
	}
	
	public void createTaskFromUpload(UserSession user, HttpServletRequest request, 
		HttpServletResponse response) throws Exception {
		Hashtable fields = parseMultipartFields(request);
		
		WorkflowInfo workflow = buildTaskFromFields(user, fields);
		
		// save the new workflow
		MessageDataService.getInstance().createRecord(user, workflow);
		if(workflow.getTaskId() == 0) {
			response.sendRedirect(request.getRequestURI() + 
					"?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SUMMARY");
			return;
		}
		
		// then we are going to initialize workflow work item from start step
		WorkflowItem wfAsgnStatus = null;
		WFAssignments assignment = new WFAssignments();
		assignment.setWfAssignmentId(workflow.getTemplate().getStartStep().getAssignmentId());
		assignment.setName(workflow.getTemplate().getStartStep().getName());
		assignment.setNotifyNextStep(true);
		wfAsgnStatus = WorkflowFacade.getInstance().startWorkflow(user, assignment, workflow, 2);
		
		List startAssignments = workflow.getSteps();
		WFAssignments nextAssignment = null;
		if(startAssignments != null) {
			for(int i=0; i<startAssignments.size(); i++) {
				nextAssignment = (WFAssignments) startAssignments.get(i);
				if(nextAssignment.getPrevId() == 0) {
					WorkflowFacade.getInstance().startWorkflowDefault(user, nextAssignment, workflow);
					break;
				}
			}
		}
		
		WFTransaction tx = new WFTransaction();
		tx.setAssignment(wfAsgnStatus);
		tx.setActionUserId(user.userId);
		tx.setIpAddress(user.ipAddress);
		tx.setActionType(0);
		tx.setMessage(buildCommentFromFields(fields));
		// then we need to process it
		WorkflowFacade.getInstance().processItem(tx);
		
		// start parsing first
		int maxIndex = Integer.parseInt((String)fields.get("maxIndex"));
		
		int resId = 0;
		List operators = null;
		CounterPair pair = null;
		for(int i=0; i<=maxIndex; i++) {
			resId = findUploadDocId(user, fields, i);
			
			if(resId > 0){
				// link the uploaded document to the task
				MessageDataService.getInstance().deleteLink(tx.getTransactionId(), resId);
				MessageDataService.getInstance().addLink(resId, 1, workflow.getTaskUid(), workflow.getTemplate().getLockType());
				
				DocumentMgr.getInstance().setOwner(resId, 1);
				
				if(operators == null) operators = new LinkedList();
				pair = new CounterPair();
				pair.setTransactionId(tx.getTransactionId());
				pair.setDocResourceId(resId);
				operators.add(pair);
			}
		}
		
		workflow.setOperators(operators);
		
		// find the operator to this workflight
		List opString = WorkflowNotifier.getInstance().resolveOperators(workflow.getTaskId(), 
				nextAssignment.getWfAssignmentOperator(), assignment.getWfAssignmentId(), user.userId, 0, user.getDomainId());
		nextAssignment.setWfAssignmentOperator(opString);
		
		WorkflowNotifier.getInstance().assignWorkflowOperators(user, workflow, nextAssignment);
		
		// then notify this new workflight
		int msgType = 1;
		int messageId = 2;
		WorkflowNoticeSender.notifyNextStep(user, workflow, assignment, msgType, messageId, nextAssignment);
		WorkflowNoticeSender.notifyMonitors(user, workflow, assignment, msgType, messageId);
		
		response.sendRedirect(request.getRequestURI() + 
				"?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SUMMARY");
	}
	
	private String buildCommentFromFields(Hashtable fields) throws Exception {
	    int fieldSeparator = 4;
	    String comment = (String)fields.get("comment");
		comment = comment + "\r\n\r\nIn this transaction, documents below were added to process.\r\n";
	    
	    int mi = Integer.parseInt((String)fields.get("maxIndex"));
		String fKey = null;
		String fd = null;
		String[] fs = null;
		for(int i=0; i<=mi; i++) {
			fKey = "metadataValue"+i;
			fd = (String)fields.get(fKey);
			if(fd != null) {
				fs = fd.split(String.valueOf((char)fieldSeparator), -2);
				// fs[0] is file title
				comment = comment + fs[0]+"\r\n";
			}
		}
	    return (comment);
	}
	
	/*
	 * Container process of adding files to existing workflight
	 */
	public void addDocsToTask(UserSession user, HttpServletRequest request, 
		HttpServletResponse response) throws Exception {
		Hashtable fields = parseMultipartFields(request);
		
		String s = null;
		int taskId = 0;
		s = (String)fields.get("taskId");
		if(s != null && !s.equals("")) {
			taskId = Integer.parseInt(s);
		}
		
		int asgnId = 0;
		s = (String)fields.get("asgnId");
		if(s != null && !s.equals("")) {
			asgnId = Integer.parseInt(s);
		}
		
		// first find it
		WorkflowInfo workflow = MessageDataService.getInstance().findEntryByKey(user, taskId);
		
		// then find the pending assignment of the task
		WFAssignments assignment = WorkflowNotifier.getInstance().findPendingAssignment(workflow, 
		        user.getDomainId());
		int typeId = assignment.getTypeId();
		
		if(typeId != 6 && typeId != 10) {
			// add the documents to the current step
			WorkflowItem wfAsgnStatus = assignment.getWfAsgnStatus();
			WFTransaction tx = new WFTransaction();
			tx.setAssignment(wfAsgnStatus);
			tx.setActionUserId(user.userId);
			tx.setIpAddress(user.ipAddress);
			tx.setActionType(5);
			tx.setMessage(buildCommentWithDocs(fields));
			WorkflowFacade.getInstance().processItem(tx);
			List docList = collectTaskDocs(user, fields, workflow, tx);
			WorkflowNoticeSender.notifyDocumentsAdded(user, workflow, assignment, docList);
		}else {
			if(assignment.getRejectId() != 1 || 
					!workflow.getOwnerId().equalsIgnoreCase(user.getUserId())) {
				WorkflowItem wfAsgnStatus = assignment.getWfAsgnStatus();
				WFTransaction tx = new WFTransaction();
				tx.setAssignment(wfAsgnStatus);
				tx.setActionUserId(user.userId);
				tx.setIpAddress(user.ipAddress);
				tx.setActionType(5);
				tx.setMessage(buildCommentWithDocs(fields));
				WorkflowFacade.getInstance().processItem(tx);
				List docList = collectTaskDocs(user, fields, workflow, tx);
				WorkflowNoticeSender.notifyDocumentsAdded(user, workflow, assignment, docList);
			}else {
				// the workflight had been rejected and the current user started it, 
				// reinitiate this workflight again
				rejectAndResubmit(user, fields, workflow, assignment);
			}
		}
		
		PrintWriter out = response.getWriter();
		TemplateRegistry templates = TemplateLoader.getTemplates();
		Template template = templates.get("oe_workflow_add_doc_temp");
		TemplateRenderer renderer = template.createRenderer();
		
		renderer.write(out);
	}
	
	/*
	 * INFO: save the uploaded documents and link them and the listed 
	 *       existing documents to the task
	 */
	private List collectTaskDocs(UserSession user, Hashtable fields, 
			WorkflowInfo workflight, WFTransaction tx) throws Exception {
	    List docList = new LinkedList();
	    // restore uploaded files and make record
		int mi = Integer.parseInt((String)fields.get("maxIndex"));
		int resId = 0;
		for(int i=0; i<=mi; i++) {
		    resId = saveUploadedFile(user, fields, i, "AddDoc", workflight);

			if(resId > 0){
				// attach files into workflight task
				docList.add(new Integer(resId));
				
				MessageDataService.getInstance().deleteLink(tx.getTransactionId(), resId);
				MessageDataService.getInstance().addLink(resId, 1, workflight.getTaskUid(), workflight.getTemplate().getLockType());
				
				// set lock for keeping this resource away from being modified by 
				// other streams of action
				DocumentMgr.getInstance().setOwner(resId, 1);
			}
			
		}
		
		String fileList = (String)fields.get("fileListStr");
		String[] filelist = fileList.split(":");
		if(filelist != null && filelist.length > 0) {
		    int bufSize = filelist.length;
			String resIdStr = null;
			for(int i=0; i<bufSize; i++) {
				resIdStr = filelist[i];
				resId = -1;
				if(resIdStr != null && !resIdStr.equals("")) {
					resId = Integer.parseInt(resIdStr);
					docList.add(new Integer(resId));
					
					MessageDataService.getInstance().deleteLink(tx.getTransactionId(), resId);
					MessageDataService.getInstance().addLink(resId, 1, workflight.getTaskUid(), workflight.getTemplate().getLockType());
					
					// set lock for keeping this resource away from being modified by 
					// other streams of action
					DocumentMgr.getInstance().setOwner(resId, 1);
				}
			}
		}
		
		return (docList);
	}
	
	/*
	 * For rejecting this workflight and resubmit this workflight as new one
	 */
	private void rejectAndResubmit(UserSession user, Hashtable fields, 
		WorkflowInfo workflight, WFAssignments assignment) throws Exception {
		WorkflowItem wfAsgnStatus = assignment.getWfAsgnStatus();
		WorkflowFacade.getInstance().reorder(wfAsgnStatus.getAsgnStatusId(), 2);
		
		WorkflowItem item = null;
		WFAssignments newAssignment = new WFAssignments();
		newAssignment.setWfAssignmentId(workflight.getTemplate().getStartStep().getAssignmentId());
		newAssignment.setName(workflight.getTemplate().getStartStep().getName());
		newAssignment.setNotifyNextStep(true);
		item = WorkflowFacade.getInstance().startWorkflow(user, newAssignment, workflight, 2);
		
		// then we are going to get all start assignment step
		List wfmAssignments = workflight.getSteps();
		WFAssignments startAssignment = null;
		if(wfmAssignments != null) {
			for(int i=0; i<wfmAssignments.size(); i++) {
				startAssignment = (WFAssignments) wfmAssignments.get(i);
				if(startAssignment.getPrevId() == 0) {
					WorkflowFacade.getInstance().startWorkflowDefault(user, startAssignment, workflight);
					break;
				}
			}
		}
		
		WFTransaction tx = new WFTransaction();
		tx.setAssignment(item);
		tx.setActionUserId(user.userId);
		tx.setIpAddress(user.ipAddress);
		tx.setActionType(0);
		tx.setMessage(buildCommentWithDocs(fields));
		WorkflowFacade.getInstance().processItem(tx);
		
		
		// restore uploaded files and make record
		collectTaskDocs(user, fields, workflight, tx);

		// find the operator to this workflight
		List opString = WorkflowNotifier.getInstance().resolveOperators(workflight.getTaskId(), 
				startAssignment.getWfAssignmentOperator(), newAssignment.getWfAssignmentId(), user.userId, 0, user.getDomainId());
		startAssignment.setWfAssignmentOperator(opString);
		
		WorkflowNotifier.getInstance().assignWorkflowOperators(user, workflight, startAssignment);
		
		// then notify this new workflight
		int msgType = 1;
		int messageId = 2;
		WorkflowNoticeSender.notifyNextStep(user, workflight, newAssignment, msgType, messageId, startAssignment);
		WorkflowNoticeSender.notifyMonitors(user, workflight, newAssignment, msgType, messageId);
	}
	
	private String buildCommentWithDocs(Hashtable fields) throws Exception {
	    int fieldSeparator = 4;
	    String comment = (String)fields.get("comment");
	    comment = comment + "\r\n\r\n"+"In this transaction, documents below were added to process.\r\n";
	    
		int mi = Integer.parseInt((String)fields.get("maxIndex"));
		String fKey = null;
		String fd = null;
		String[] fs = null;
		for(int i=0; i<=mi; i++) {
			fKey = "metadataValue"+i;
			fd = (String)fields.get(fKey);
			if(fd != null) {
				fs = fd.split(String.valueOf((char)fieldSeparator), -2);
				// fs[0] is the title of document
				comment = comment+fs[0]+"\r\n";
			}
		}
		
		String fileList = (String)fields.get("fileListStr");
		String[] filelist = fileList.split(":");
		if(filelist != null && filelist.length > 0) {
		    int bufSize = filelist.length;
			String resIdStr = null;
			int resId = -1;
			for(int i=0; i<bufSize; i++) {
				resIdStr = filelist[i];
				resId = -1;
				if(resIdStr != null && !resIdStr.equals("")) {
					resId = Integer.parseInt(resIdStr);
					DocumentMgr dao = DocumentMgr.getInstance();
					comment = comment+dao.getTitle(resId)+"\r\n";
				}
			}
		}
		
		return (comment);
	}
	
	public Hashtable parseMultipartFields(HttpServletRequest request) throws Exception {
		Hashtable fields = new Hashtable();
		DiskFileUpload uploader = WebFormHelper.createUploadHandler();
		uploader.setHeaderEncoding("UTF-8");
		List items = null;
		try {
			items = uploader.parseRequest(request);
		}catch(FileUploadException uex) {
			uex.printStackTrace();
			throw new Exception("DiskFileUpload Fail to parseRequest()");
		}
		Iterator it = items.iterator();
		FileItem fileItem = null;
		
		while(it.hasNext()) {
			fileItem = (FileItem)it.next();
			
			if(fileItem.isFormField()) {
			    fields.put(fileItem.getFieldName(), fileItem.getString("UTF-8"));
			}else {
			    fields.put(fileItem.getFieldName(), fileItem);
			}
		}
		
		return (fields);
	}
	
	private WorkflowInfo buildTaskFromFields(UserSession user, Hashtable fields) throws Exception {
	    // find the template for this request
	    WorkflowDefinition template = null;
		TemplateManager templateManager = TemplateManager.getInstance();
		String temIdStr = (String)fields.get("templateId");
		int templateId = -1;
		if(temIdStr != null && !temIdStr.equals("")) {
			templateId = Integer.parseInt(temIdStr);
		}
		if(templateId > 0) {
			template = templateManager.getTemplate(user, templateId);
		}
	    
		WorkflowInfo workflight= new WorkflowInfo();
		workflight.setTemplate(template);
		workflight.setSteps(template.getAssignments());
		workflight.setName((String)fields.get("taskName"));
		java.sql.Date createDate = WorkflowHelper.parseDate((String)fields.get("taskStartDate"), "MM/dd/yyyy");
		workflight.setCreateDate(createDate);
		workflight.setOwnerId(user.userId);
		return (workflight);
	}
	
	private DocumentClass parseTemplateEntry(UserSession user, int templateId, 
	        String docStr) throws Exception {
		DocumentClass item = null;
		if(docStr == null || docStr.equals("")) return item;
		String[] ds = docStr.split(":");
		int docTypeId = Integer.parseInt(ds[0]);
		String user4Index = null;
		if(ds.length > 1) {
			user4Index = ds[1];
			// treat \u0002 characters as spaces; if nothing is left, 
			// fall back to the operator of the template
			String nStr = user4Index.replace((char)2, ' ').trim();
			if(nStr == null || nStr.equals("")) {
				user4Index = findTemplateOperator(user, templateId, docTypeId);
			}
		}else {
			user4Index = findTemplateOperator(user, templateId, docTypeId);
		}
		item = new DocumentClass(docTypeId, user4Index, user.getDomainId());
		return (item);
	}
	
	private String findTemplateOperator(UserSession user, int templateId, int docTypeId) 
	        throws Exception {
		String operator = null;
		WorkflowDefinition template = WorkflowService.getInstance().getTemplate(user, templateId);
		List tempFiles = template.getSteps();
		if(tempFiles == null) return (operator);
		// now search it!
		DocumentClass doc = null;
		int did = 0;
		for(int i=0; i<tempFiles.size(); i++) {
			doc = (DocumentClass) tempFiles.get(i);
			did = doc.getClassId();
			if(did == docTypeId) {
				operator = doc.getFolder();
				if(operator == null || operator.equals("")) {
					operator = EdmsDocumentClassManager.getInstance().getValueString(user.getDomainId(), did);
				}
			}
		}
		return (operator);
	}
	
	
	
	/*
	 * checks that a file name resolves to a location inside the given folder
	 */
	private boolean isInsideFolder(String folder, String name) throws Exception {
		File base = new File(folder == null || folder.equals("") ? "." : folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.getPath().startsWith(prefix);
	}
	
	private int findUploadDocId(UserSession user, Hashtable fields, int docCount) throws Exception {
		return (saveUploadedFile(user, fields, docCount, "", null));
	}
	
	/*
	 * save one uploaded document into edms system
	 */
	private int saveUploadedFile(UserSession user, Hashtable fields, int docCount, 
			String mode, WorkflowInfo workflight) throws Exception {
	    String fKey = "file"+docCount;
	    int classId = 0;
	    
	    FileItem fi = (FileItem)fields.get(fKey);
		if(fi == null) return (0);
		String fullFileName = fi.getName();
		if(fullFileName == null || fullFileName.equals("")) return (0);
		
		int resId = 0;
		int fsep = (int)'\004';
		int isep = (int)'\003';
		int templateId = Integer.parseInt((String)fields.get("templateId"));
		
		String info = (String)fields.get("metadataValue"+docCount);
		String []fs = info.split(String.valueOf((char)fsep), -2);
		
		DocumentDetails detail = new DocumentDetails();
		DocumentProperties meta = new DocumentProperties();
		detail.setType("C");
		String title = fs[0];
		detail.setLabel(title);
		meta.setDescription(fs[1]);
		detail.setKey(fs[2]);
		try {
			if(fs[3] != null) {
				String[] mvs = fs[3].split(String.valueOf((char)isep), -2);
				int bufSize = mvs.length;
				DocumentClass doc = null;
				for(int i=0; i<bufSize; i++) {
					doc = parseTemplateEntry(user, templateId, mvs[i]);
					if(doc == null) continue;
					detail.addRecord(doc);
					classId = doc.getClassId();
				}
			}
		}catch (NumberFormatException nfe) {
			// this step may cause exception, because document type may be null
			// do nothing here just use try catch for safety
		}
		
		int providId = WorkflowHelper.resolveHandlerResult(user, templateId, classId);
		
		if(providId > 0 && EdmsFileManager.getFileDataById(providId, user.getDomainId()) == null) {
			providId = 0;
		}
			
		if(providId == 0 && mode.equals("AddDoc")) {
			int index = 0;
			int taskId = MessageDataService.getInstance().countRecords(workflight);
			// find the default workflow folder for edms system
			providId = EdmsFileManager.getParentIdByDomain(user.getDomainId(), taskId);
		}else if(providId == 0) {
		    // create workflow general folder if it does not exist
		    providId = WorkflowHelper.ensureWorkflowFolder(user);
		    // update template on root node
			TemplateManager.getInstance().updateTemplateLink(providId, templateId);
		}
		
		user.setSecondaryParentId(providId);
		
		meta.setExpiration(new java.sql.Date((new Date()).getTime()));
		
		detail.setWorkflow(meta);
		DocumentClass filePriority = WebFormHelper.getDefaultDocumentClass(user.domainId, providId);
		if(detail.getVersion() == 0) {
			if(filePriority == null) {
				detail.version = 0;
			}else {
				detail.version = filePriority.getClassId();
			}
		}
		
		/* Save this uploaded file and create a record for it */
		
		String rootDir = FileManager.getDateDirectory();
		if(rootDir == null) {
			logger.error("Fail to get an available active disk.\n"+
				" Either there is no disk available or there is no free space left. "+
						"Please contact system admin.");
			return (0);
		}else {
			File f = new File(rootDir);
			if(!f.exists()) {
				logger.error("Active Drive "+rootDir+" does not exist in the system");
				throw new Exception("Active Drive "+rootDir+" does not exist in the system");
			}
		}
		
		String tempFolder = FileManager.getTempDirectory();
		String aTitle = detail.getLabel();
		if(aTitle == null || !isInsideFolder(tempFolder, aTitle)) {
			logger.error("Invalid file name for uploaded document.");
			return (0);
		}
		// first save file to disk
		long result = WebFormHelper.writeUploadedFile(fi, aTitle, tempFolder);
		if(result < 0) {
			logger.error("Fail to save file to disk. Maybe your disk is full. " + 
					"Please contact your system administrator to solve this problem.");
			return (0);
		}
		detail.size = result;
		
		int versionNo = 0;
		DocumentVersion version = DocVersionDao.getMaxVersion(providId, aTitle, user.getDomainId());
		if(version != null) {
			version.getRevision();
		}
		
		// check quota space for this folder
		if(!EdmsFileManager.hasQuotaRoom(providId, user.getDomainId(), detail.size)) {
			logger.error("The file you are uploading exceed the maximum storage capacity of this folder.");
			return (0);
		}

		FileData fd = EdmsFileManager.createFileFromUploadDefault(user, detail);
		
		String message = null;
		if(fd != null) {
			resId = fd.getFileResourceId();
			
			// move it from temporary file to normal file
			boolean isOk = WebFormHelper.encryptFileToPath(aTitle, tempFolder, fd.getDepth(), rootDir);
			if(!isOk) {
				logger.error("Fail to rename file.");
				return (0);
			}
			
			EdmsFileManager.notifyResourceShare(user, providId, resId);
			
			if(FileManager.isImageType(WebFormHelper.getExtension(aTitle))) {
				// start convert thread
				new CreateThumbnailsThread(resId, user.getDomainId(), logger).start();
			}
			
			IndexManager.getInstance(AppConfig.getInstance()).startIndexing(aTitle);
		}else {
			message = "Fail to update database";
		}
		
		if(detail.getType() != null) {
			new PdfEngineThread().start();
		}
		
		return (resId);
	}
	
}
