/*
 * Serves the comment screens for workflow tasks and assignments: it reads posted multipart forms,
 * adds, edits or deletes comments through the comment DAO, and renders comment lists as HTML into
 * templates. handleComments is the main entry point. It reads taskId and asgnId, applies any save
 * or delete request, then loads the task's comments and fills the "oe_comment_view" template, so
 * the page already shows the change just made. processUpload is shared by saveComment and
 * submitAssignmentComment; it fills a DocHistory from the form fields and, when a file was sent,
 * stores that file and records its resource id. One eagerly created instance is shared through
 * getInstance and keeps no per-request state.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocHistory;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentProperties;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFTransaction;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edms.data.MessageDataService;
import asi.edmsapi.LabelResources;
import asi.edmsapi.DocCommentDao;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class CommentController {
    private static String BLOCK_MARKER = "BLOCK";
    /**
     * Eagerly created shared instance; the private constructor below stops other code from
     * creating more.
     */
    private static CommentController instance = new CommentController();
    
    private CommentController() {}
    public static CommentController getInstance() throws Exception {
        return instance;
    }
    
    /**
     * Copies the view settings into the renderer and builds the rows for commentList. Labels with
     * the "G25." prefix are filled for the session locale, and those prefixed keys must exist in
     * the label resources.
     */
    private void fillCommentTemplate(TemplateRenderer tr, UserSession session, 
                                        List commentList, String action, int taskId, 
                                        int asgnId, String taskName, boolean disabled, String addAttachment, boolean allowAdd) 
                            throws Exception {
        tr.set("actionURL", action);
        tr.set("advAction", "action");
        tr.set("advSubAction", "subaction");
        tr.set("addAttachment", addAttachment);
        tr.set("allowAdd", String.valueOf(allowAdd));
        // "disabled" is set when either allowAdd is false or disabled is true; both branches write
        // the same value. For example, allowAdd true with addComment "0" still disables the links.
        if(!allowAdd) {
            tr.set("disabled", "disabled");
        }

        //Disable the links when adding comments is turned off
        //
        if( disabled )
        {
            tr.set( "disabled", "disabled" );
        }

        tr.set("taskId", String.valueOf(taskId));
        tr.set("asgnId", String.valueOf(asgnId));

        if (taskName != null) {
            tr.set("taskName", "<b>Task:</b> " + taskName);
        }

        // With taskLevel false, no per-task heading rows are ever emitted on this path.
        tr.set("commentList", buildCommentRows(commentList, session, false));
        LabelResources ac = LabelResources.getInstance();
        ac.populateLabels( tr, "G25.", session.getLocale());
    }
    
    /**
     * Each DocHistory becomes three table rows: the operation cell spans all three, then the
     * comment body, the date, and the action links. Its fields carry comment data: the user-login
     * field holds the body (set from COMMENT_CONTENT), the frType/frName fields hold the
     * attachment, and the IP-address field is compared with the session user id. A null or empty
     * list yields one row with the "NoCommentAvailable" label.
     */
    private String buildCommentRows(List commentList, UserSession session, boolean taskLevel) throws Exception
    {
        StringBuffer sbOut = new StringBuffer();
        String temp = null;
        int i = 0;
        // The -99 starting value makes the first record open a heading when taskLevel is true,
        // unless its operation number is itself -99.
        int taskId = -99;
        int assignId = 0;
        String taskName = null;
        DocumentMgr dmgr = DocumentMgr.getInstance();
        
        if (commentList != null && commentList.size() > 0)
        {
            for (int cnt=0; cnt < commentList.size(); cnt++)
            {
				DocHistory dh = (DocHistory)commentList.get(cnt);
				int resourceId = dh.getResourceId();
				String operation = dh.getOperation();
				String subject = dh.getSubject();
				java.util.Date date = dh.getOperationDate();
				String dateString = DocUtils.formatDate(date, "yyyy-MM-dd hh:mm:ss");
				String userlogin = dh.getUserLogin();
				// The text is escaped before CRLF pairs become <BR>, so the inserted breaks stay
				// markup while user text cannot add tags.
				userlogin = escapeHtml(userlogin).replaceAll("\r\n","<BR>");

				String rowStyle = null;

				// The index is zero-based, so the first record (cnt 0) gets "fbOdd", the second
				// "fbEven", and so on.
				if ((cnt % 2) == 0)
					rowStyle = "fbOdd";
				else
					rowStyle = "fbEven";
				
				// Start a heading row whenever the task changes
				if(taskLevel && dh.getOperationNum() != taskId)
				{
                    // A spacer row separates task groups but is not placed before the very first
                    // heading.
                    if(cnt > 0) {
                        sbOut.append("\t\t<tr class=\"fbOdd\"><td colspan=\"3\">&nbsp;</td></tr>");
                    }
                    sbOut.append("\t\t<tr class=\"fbOdd\"><td colspan=\"3\">");
				    taskId = dh.getOperationNum();
                    // A positive operation number is looked up as a task name; zero or negative
                    // numbers group under "General Comments".
                    if(taskId > 0) {
                        sbOut.append("<b>Comments for Task:</b> ");
                        sbOut.append(MessageDataService.getInstance().getNameById(taskId));
                    } else {
                        sbOut.append("<b>General Comments:</b>");
                    }    
					
                    sbOut.append("</td></tr>");
				}
                
                sbOut.append("\t\t<tr class=\"");
                sbOut.append(rowStyle);
                sbOut.append("\">\n ");
                sbOut.append("\t\t\t<td width=\"20%\" rowspan=\"3\">" + escapeHtml(operation) + "</td>\n ");
                sbOut.append("\t\t\t<td width=\"80%\">" + userlogin + "</td>\n ");
                sbOut.append("\t\t</tr>\n ");
                sbOut.append("\t\t<tr class=\"");
                sbOut.append(rowStyle);
                sbOut.append("\">\n ");
                sbOut.append("\t\t\t<td align=\"right\">" + dateString + "</td>\n ");
                sbOut.append("\t\t</tr>\n ");
                sbOut.append("\t\t<tr class=\"");
                sbOut.append(rowStyle);
                sbOut.append("\">\n ");
                sbOut.append("\t\t\t<td align=\"right\">\n ");

                // A zero value means there is no attachment; otherwise it is the file resource id
                // passed to the page's fdownload script.
                int attachmentResId = dh.getFrType();
                if (attachmentResId != 0)
                {
                    sbOut.append("<a href=\"javascript:fdownload(");
                    sbOut.append(attachmentResId);
                    sbOut.append(")\">");
                    sbOut.append(escapeHtml(dh.getFrName()));
                    sbOut.append("</a>&nbsp;<a href=\"javascript:fdownload(");
                    sbOut.append(attachmentResId);
                    sbOut.append(")\"><img src=\"../images/download.gif\" border=\"0\" alt=\"");
                    LabelResources ac = LabelResources.getInstance();
                    sbOut.append(ac.getLabel("G25.",session.getLocale(),"DownloadAttachment"));
                    sbOut.append("\"></a> ");
                }
                // Active edit and delete links appear only when the record's IP-address field
                // equals the session user id; other users see inactive icons with not-authorized
                // labels.
                if(session.userId.equals(dh.getIpAddress())) {
                    sbOut.append("<a href=\"javascript:editComment(");
                    sbOut.append(resourceId);
                    sbOut.append(")\"><img src=\"../images/comment_edit_active.gif\" border=\"0\" alt=\"");
                    LabelResources ac = LabelResources.getInstance();
                    sbOut.append(ac.getLabel("G25.",session.getLocale(),"EditComment"));
                    sbOut.append("\"></a>&nbsp;<a href=\"javascript:deleteComment(");
                    sbOut.append(resourceId);
                    sbOut.append(")\"><img src=\"../images/comment_delete_active.gif\" border=\"0\" alt=\"");
                    LabelResources a2 = LabelResources.getInstance();
                    sbOut.append(a2.getLabel("G25.",session.getLocale(),"DeleteComment"));
                    sbOut.append("\"></a> ");
                } else {
                    sbOut.append("<img src=\"../images/comment_edit_inactive.gif\" border=\"0\" alt=\"");
                    LabelResources ac = LabelResources.getInstance();
                    sbOut.append(ac.getLabel("G25.",session.getLocale(),"NotAuthorizedToEdit"));
                    sbOut.append("\"></a>&nbsp;<img src=\"../images/comment_delete_inactive.gif\" border=\"0\" alt=\"");
                    LabelResources a2 = LabelResources.getInstance();
                    sbOut.append(a2.getLabel("G25.",session.getLocale(),"NotAuthorizedToDelete"));
                    sbOut.append("\"> ");
			    }
				
				sbOut.append("\t\t</td></tr>\n ");
			}
			assignId = 0;
		} else {			    
			sbOut.append("\t<TR class=\"fbOdd\"><TD colspan=\"3\">");
            LabelResources ac = LabelResources.getInstance();
            sbOut.append(ac.getLabel("G25.",session.getLocale(),"NoCommentAvailable"));
			sbOut.append("</TD></TR>\n ");
		}
		return sbOut.toString();
	} 	

    /**
     * Replaces the five HTML-significant characters with entities and returns null for null. For
     * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Stores id (the task id) as the operation number and type (handleComments passes the
     * assignment id) in the total-page field. processUpload runs first so that the subject, body
     * and any new attachment are set before the DAO call.
     */
    private void saveComment(UserSession session, HttpServletRequest request, int id, int type) throws Exception
    {
        DocHistory dh = new DocHistory();
        
        dh.setOperationNum(id);
        dh.setTotalPage( type );
        
        processUpload(request, session, dh); 

        // Only UPDATE_COMMENT "1" with a non-empty commentId updates; a missing flag, or an empty
        // commentId, adds a new comment. A non-numeric commentId throws NumberFormatException.
        String updateFlag = request.getParameter("UPDATE_COMMENT");
        if(updateFlag != null && updateFlag.equals("1")) {
            String strResId = request.getParameter("commentId");
            if(strResId == null || strResId.equals("")) {
                DocCommentDao.getInstance().addComment(session, dh);
            } else {
                dh.setResourceId(Integer.parseInt(strResId));
                // When no new file came with the edit, the attachment id and name posted back from
                // the form are carried into the update.
                if(dh.getFrType() == 0) {
                    if(request.getParameter("attachmentId") != null &&!request.getParameter("attachmentId").equals("")) {
                        dh.setFrType(Integer.parseInt(request.getParameter("attachmentId")));
                        dh.setFrName(request.getParameter("attachmentName"));
                    }
                }
                DocCommentDao.getInstance().updateComment(session, dh);            
            }
        }
        else {
            DocCommentDao.getInstance().addComment(session, dh);
        }
        
    }

    /**
     * Parses the multipart request with UTF-8 headers. saveAs gives the file label and attachment
     * name, COMMENT_TITLE gives the subject, and COMMENT_CONTENT gives the body. When a named file
     * part is present, it is written to the temp directory, registered, encrypted into the date
     * directory, and its resource id is stored in dh's frType.
     */
    private void processUpload(HttpServletRequest request, UserSession session, DocHistory dh) throws Exception
    {
        DiskFileUpload upload = WebFormHelper.createUploadHandler();
        upload.setHeaderEncoding("UTF-8");
          // Parse the request
          List items = null;
          try {
             items = upload.parseRequest(request);
          } catch (FileUploadException fue) {
              fue.printStackTrace();
              // Parse failures are logged here rather than rethrown.
              Logger.getLogger().error("unable to parse request. ", fue);
          }
          
          int folderId = -1;
          
          DocumentDetails lf = new DocumentDetails();
          lf.setKey("");

          DocumentProperties dp = new DocumentProperties();
          String strLinkedId = null;

          FileItem afile = null;
          FileItem thumbnail = null;
          // Process the uploaded items
          Iterator iter = items.iterator();
          while (iter.hasNext()) {
              FileItem item = (FileItem) iter.next();
              if (item.isFormField()) {
                  String name = item.getFieldName();
                  String value = item.getString();
                  if (name.equals("saveAs")) {
                      lf.setLabel(value);
                      // The raw value stays the label, which is also the temp file name; the
                      // URL-decoded copy is the display name. The extension is the text after the
                      // last dot, so "report.v2.pdf" gives "pdf" and a name with no dot gives "".
                      dh.setFrName(java.net.URLDecoder.decode(value, "UTF-8"));
                      String ext = "";
                      int dot_index = value.lastIndexOf('.');
                      if (dot_index != -1) {
                          ext = value.substring(dot_index + 1);
                      }
                      dp.setDescription(ext);
                  } else if(name.equals("COMMENT_TITLE")) {
                      dh.setSubject(value);
                  } else if(name.equals("COMMENT_CONTENT")) {
                      dh.setUserLogin(value);
                  }
              } else {
                  // Each file part overwrites the previous one, so with several file parts the
                  // last one is used.
                  afile = item;
              }
          }
          
          java.util.Date d = new java.util.Date();
          dp.setExpiration(new java.sql.Date(d.getTime()));
          
          lf.setWorkflow(dp);
          DocumentClass dClass = WebFormHelper.getDefaultDocumentClass(session.domainId, folderId);
        // An unset version takes the default document class id for the domain, or 0 when there is
        // no default class.
        if(lf.getVersion() == 0) {
            lf.version = (dClass == null)? 0 : dClass.getClassId();
        }
          

          String strUploadPathTemp = FileManager.getTempDirectory();
          String strUploadPath = FileManager.getDateDirectory();
        // A missing date directory aborts the save before any file is written.
        if(strUploadPath == null) {
            throw new Exception("There is not Active Drive defined in the system");
        }
          
          String fileName = lf.getLabel();
          // A null or empty file name means no file was chosen; frType is then left as it was.
          if(afile.getName() != null && !afile.getName().equals("")) {
            long lengthWrittenFile = WebFormHelper.writeUploadedFile(afile, fileName, strUploadPathTemp);
            // A negative written length is only logged; the file is still registered with that
            // size.
            if(lengthWrittenFile < 0) {
                Logger.getLogger().warn("unable to save file: " + fileName + " uploadPathTemp: " + strUploadPathTemp);
            }
            lf.size = lengthWrittenFile;
          
            // The new file resource id names the encrypted target file and also becomes the
            // comment's attachment id.
            int fileId = EdmsFileManager.createFileFromUpload(session, lf, "W").getFileResourceId();
            boolean success = WebFormHelper.encryptFileToPath(fileName, strUploadPathTemp, fileId, strUploadPath);
            // A failed encryption is only logged; the id is still attached to the comment.
            if(!success) {
                Logger.getLogger().warn("unable to rename file: " + fileName + " uploadPathTemp: " + strUploadPathTemp + " attachment ID: " + fileId + " uploadPath: " + strUploadPath);
            }
            dh.setFrType(fileId);
          }		  
    }
    

    /**
     * Does nothing when commentId is missing or empty; a non-numeric value throws
     * NumberFormatException.
     */
    private void deleteComment(UserSession session, HttpServletRequest request) throws Exception
    {
        String strResId = request.getParameter("commentId");
        if(strResId != null && !strResId.equals("")) {
            int resourceId = Integer.parseInt(strResId);
            DocCommentDao.getInstance().deleteComment(session, resourceId);
        }        
    }
    
    /**
     * taskId and asgnId fall back to -1 when missing or non-numeric, because
     * Integer.parseInt(null) also throws NumberFormatException.
     */
    public void handleComments(UserSession session, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        int taskId = -1;
        try {
            taskId = Integer.parseInt(request.getParameter("taskId"));
        } catch (NumberFormatException nfe) {
        }

        int asgnId = -1;
        try {
            asgnId = Integer.parseInt(request.getParameter("asgnId"));
        } catch (NumberFormatException nfe) {
        }
        
        // The save runs before the delete, and both run before the list is loaded. One request can
        // therefore save and delete, and the rendered list already reflects both.
        if(request.getParameter("SAVE_POST_TO_DB") != null ) {
            saveComment(session, request, taskId, asgnId);
        }
        
        String deleteFlag = request.getParameter("DELETE_COMMENT");
        if(deleteFlag != null && deleteFlag.equals("1")) {
            deleteComment(session, request);
        }

        String addComment = request.getParameter("addComment");
        boolean disableAddComment = false;

        if ( addComment != null && addComment.equals( "0" ) )
            disableAddComment = true;

        String addAttachment = request.getParameter("addAttachment");
        String allowAdd = request.getParameter("allowAdd");
        // Only the exact string "true" allows adding.
        boolean add = (allowAdd != null && allowAdd.equals("true"))?true:false; 
        
        PrintWriter out = response.getWriter();
        TemplateRegistry templateRegistry = TemplateLoader.getTemplates();
        Template template = null;
        String addComments = request.getParameter("addFlag");

        // addFlag "1" with no commentId hands the whole request to the task detail page and
        // returns without writing this template. Every other case uses the same template.
        if(addComments != null && addComments.equals("1")) {
            String commentId = request.getParameter("commentId");
            if(commentId == null || commentId.equals("")) {
                WorkflowTaskDetail wtd = WorkflowTaskDetail.getInstance();
                wtd.handleTaskDetail( session, request, response );
                return;
            }
            template = templateRegistry.get("oe_comment_view");
        }
        else {
            template = templateRegistry.get("oe_comment_view");
        }
		TemplateRenderer tr = template.createRenderer();
		List list = null; 
		// With taskId -1, the template is written without any variables set.
		if (taskId != -1)
		{
			list = DocCommentDao.getInstance().getComments(taskId, asgnId);

			String taskName = null;
        
			// Get whether to show task name
			String showComment = request.getParameter("SHOW_COMMENT_NAME");
			// Any non-empty SHOW_COMMENT_NAME value adds the task name above the list.
			if ( showComment != null && !showComment.equals(""))
				taskName = MessageDataService.getInstance().getNameById( taskId );

			fillCommentTemplate(tr, session, list, request.getRequestURI(), taskId, asgnId, taskName, disableAddComment, addAttachment, add);
		}
        tr.write(out);
    }
    
    /**
     * Adds a comment as a workflow transaction instead of a stored comment. An empty or missing id
     * becomes -1, and a non-numeric id throws. processUpload fills the body and attachment, the
     * transaction carries them with user and IP, the workflow facade processes it, and the browser
     * is redirected to the task's assignment view.
     */
    public void submitAssignmentComment(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        String strTaskId = request.getParameter("taskId");
        int taskId = -1;
        if(strTaskId != null && !strTaskId.equals("")) {
            taskId = Integer.parseInt(strTaskId);
        }
        
        String strAsgnId = request.getParameter("asgnId");
        int asgnId = -1;
        if(strAsgnId != null && !strAsgnId.equals("")) {
            asgnId = Integer.parseInt(strAsgnId);
        }

        DocHistory dh = new DocHistory();
        dh.setOperationNum(taskId);
        dh.setTotalPage(asgnId);
        processUpload(request, session, dh);

        WorkflowInfo wi = MessageDataService.getInstance().findEntryByKey(session, taskId);
        WFAssignments asgn = null;
        
        List list = wi.getSteps();
        // The loop stops at the step whose id matches asgnId. If none matches, asgn is left as the
        // last step, or null when there are no steps.
        for(int i = 0; i < list.size(); i++) {
            asgn = (WFAssignments) list.get(i);
            if(asgn.getWfAssignmentId() == asgnId) {
                break;
            }
        }
        WorkflowItem wf = MessageDataService.getInstance().assignRecord(asgn, wi);

        WFTransaction trans = new WFTransaction(); 
        trans.setAssignment(wf);
        trans.setActionUserId(session.userId);
        trans.setIpAddress(session.ipAddress);
        
        // Fixed action type 6, with the attachment and comment body taken from the DocHistory
        // filled by processUpload.
        trans.setActionType(6);
        trans.setAttachmentId(dh.getFrType());
        trans.setAttachmentName(dh.getFrName());
        trans.setMessage(dh.getUserLogin());

        WorkflowFacade workflowFacade = WorkflowFacade.getInstance();
        workflowFacade.processItem(trans);
        // The redirect makes the browser request the assignment view of the same task with a GET.
        response.sendRedirect(request.getRequestURI()
                + "?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + taskId );
    }
    
    /**
     * A missing, non-numeric or non-positive transactionId leaves trans null, so only actionURL
     * and domainId are set. Otherwise the escaped message is shown, and a download link is added
     * when the attachment id is non-zero.
     */
    public void displayComment(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        int transactionId = -1;
        try {
            transactionId = Integer.parseInt(request.getParameter("transactionId"));
        } catch (NumberFormatException nfe) {
        }
        WFTransaction trans = null;
        if(transactionId > 0) {
            trans = MessageDataService.getInstance().getInfoById(transactionId);
        }
        PrintWriter out = response.getWriter();
        TemplateRegistry templateRegistry = TemplateLoader.getTemplates();
        Template template = templateRegistry.get("oe_workflow_display_comment");
        TemplateRenderer tr = template.createRenderer();
        
        tr.set("actionURL", request.getRequestURI());
        tr.set("domainId", session.domainId);
        if(trans != null) {
            tr.set("commentContent", escapeHtml(trans.getMessage()));

			int attachmentResId = trans.getAttachmentId();
			if (attachmentResId != 0)
			{
				StringBuffer sbOut = new StringBuffer();
				sbOut.append("<a href=\"javascript:fdownload(");
				sbOut.append(attachmentResId);
				sbOut.append(")\"><font color=blue>");
				sbOut.append(escapeHtml(trans.getAttachmentName()));
				sbOut.append("</font></a>&nbsp;<a href=\"javascript:fdownload(");
				sbOut.append(attachmentResId);
				sbOut.append(")\"><img src=\"../images/download.gif\" border=\"0\" alt=\"");
				LabelResources ac = LabelResources.getInstance();
				sbOut.append(ac.getLabel("G25.",session.getLocale(),"DownloadAttachment"));
				sbOut.append("\"></a> ");
                tr.set("attachLabel", "Attachment: ");
				tr.set("attachmentName", sbOut.toString());
			}
        }
        tr.write(out);
    }
}
