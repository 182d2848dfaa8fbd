/*
 * Routes workflow HTTP requests to handler singletons, choosing the handler by the "subaction"
 * request parameter. process first looks up the session user through EdmsUserManager. checkLogin
 * then compares any loginId/domainId pair in the request against that session, and the login page
 * is shown instead when either check fails. Each recognized subaction passes the session, request
 * and response to one handler's getInstance() object. Only task deletion is handled in this class,
 * by deleteTask, which then shows the task view again. The logger set by init serves every request
 * and records unknown subactions and exceptions caught from any handler.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.MessageDataService;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowInfo;
import asi.edmsapi.EdmsUserManager;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fits the HttpService lifecycle of init, process and close. It keeps no per-request state in
 * fields; the logger is its only field.
 */
public class HttpWorkflowTaskService implements HttpService {
    /**
     * Assigned by init and null until then. process calls methods on it for unknown subactions and
     * for caught exceptions, so init has to run before process.
     */
    private Logger log = null; 
    
    public HttpWorkflowTaskService() {

    }
    /**
     * Only fetches the shared Logger and does not read the AppConfig argument. A failure to get
     * the logger is printed, not rethrown, so log keeps its previous value.
     */
    public void init(AppConfig aconfig) throws Exception {
        try {
            log = Logger.getInstance();
        } catch( Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Nothing to release, since the class opens no resources of its own.
     */
    public void close() throws Exception {        
    }
    /**
     * Any Exception thrown during dispatch is printed and logged here rather than passed to the
     * container, so the response is left as the handler had written it.
     */
    public void process(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) 
                throws ServletException, IOException 
    {        
        // May be null when the request has no session user; the null test below then sends the
        // request to the login page.
        UserSession userSession = EdmsUserManager.getInstance().getSessionUser(httpservletrequest);
        try {   
            // The order matters: userSession is tested for null before checkLogin runs, because
            // checkLogin reads its userId field.
            if( userSession != null && checkLogin( httpservletrequest, httpservletresponse, userSession ) ) {                
                // Matched exactly and case-sensitively by the equals chain below; for example
                // "workflow_task" matches no branch and falls to the final else.
                String sub_action = httpservletrequest.getParameter("subaction");
                // With no subaction parameter, nothing is dispatched and no page is written here.
                // An unrecognized value, by contrast, shows the login page.
                if( sub_action != null ) {
                    if( sub_action.equals("WORKFLOW_TASK_SUMMARY") ) {
                        // Handlers are fetched through getInstance() on each request; none is
                        // cached in a field of this class.
                        TaskAssignmentPage.getInstance().showTaskSummary( userSession, 
                                httpservletrequest, 
                                httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TASK") ) {
                        TaskAssignmentPage.getInstance().showTask( userSession, 
                                httpservletrequest, 
                                httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TASK_ASSIGNMENT_VIEW") ) {
                        WorkflowTaskDetail.getInstance().handleTaskDetail( userSession, 
                                httpservletrequest, 
                                httpservletresponse );
                    } 
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_VIEW") ) {
                        FlowChartHandler.getInstance().
                            showFlowChartTemplate( 
                                    userSession, httpservletrequest, httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_VIEW_IMG") ) {
                        FlowChartHandler.getInstance().
                            writeFlowChartImage( 
                                    userSession, httpservletrequest, httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_VIEW_GANTTCHART") ) {
                        WorkflowTaskHandler.getInstance().processTask( 
                                userSession, httpservletrequest, httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_TASK_NEW") ) {
                        WorkflowTaskHelper.getInstance().submitToWorkflow( 
                                userSession, 
                                httpservletrequest, 
                                httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_TASK_NEW_SUB") ) {
                        WorkflowTaskPage.getInstance().renderNewTask( 
                                userSession, 
                                httpservletrequest, 
                                httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_DELETE_TASK") ) {
                        // The one subaction handled inside this class instead of being passed to
                        // another handler.
                        deleteTask( userSession, 
                                httpservletrequest, 
                                httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_ADD_TASK") ) {
                        WorkflowTaskHelper.getInstance().showAddTask( 
                                userSession, 
                                httpservletrequest, 
                                httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_ADD_FILE") ) {
                        WorkflowTaskHelper.getInstance().
                            selectFileForTask( userSession, 
                                               httpservletrequest, 
                                               httpservletresponse);
                    }
                    else if( sub_action.equals("ADD_TASK") ) {
                        WorkflowTaskHelper.getInstance().
                            createTaskFromUpload( userSession, 
                                                  httpservletrequest, 
                                                  httpservletresponse);
                    }
                    else if( sub_action.equals("ADD_TASK4RES") ) {
                        WorkflowTaskHelper.getInstance().
                            createTaskFromForm( userSession, 
                                                  httpservletrequest, 
                                                  httpservletresponse);
                    }
                    else if( sub_action.equals("ADD_DOC") ) {
                        WorkflowTaskHelper.getInstance().
                            addDocsToTask( userSession, 
                                           httpservletrequest, 
                                           httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_REQ_INF") ) {
                        // This branch and WORKFLOW_SHOW_SEND_SUMMARY make the same call with the
                        // same arguments, and the subaction value stays in the request for the
                        // handler to read.
                        WorkflowRequestService.getInstance().
                            writeRequestForm( userSession, 
                                              httpservletrequest, 
                                              httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_SEND_SUMMARY") ) {
                        WorkflowRequestService.getInstance().
                            writeRequestForm( userSession, 
                                              httpservletrequest, 
                                              httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SEND_REQUEST") ) {
                        // Like the pair above, WORKFLOW_SEND_REQUEST and WORKFLOW_SEND_SUMMARY
                        // both call handleSubmit with identical arguments.
                        WorkflowRequestService.getInstance().
                            handleSubmit( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SEND_SUMMARY") ) {
                        WorkflowRequestService.getInstance().
                            handleSubmit( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SEND_NOTIFICATION") ) {
                        WorkflowTaskNotifier.getInstance().
                            sendTaskNotification( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_REASSIGN") ) {
                        WorkflowReassign.getInstance().
                            showReassignForm( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_REASSIGN_OPERATOR") ) {
                        WorkflowReassign.getInstance().
                            submitReassign( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("SHOW_SET_STATUS") ) {
                        WorkflowStatusPage.getInstance().
                            renderSetDocStatus( userSession, 
                                                httpservletrequest, 
                                                httpservletresponse);
                    }
                    else if( sub_action.equals("SET_DOC_STATUS") ) {
                        WorkflowStatusPage.getInstance().
                            addDocumentTemplate( userSession, 
                                                 httpservletrequest, 
                                                 httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_TRANSACTION_LIST") ) {
                        TaskAssignmentPage.getInstance().
                            showTransactionList( userSession, 
                                                 httpservletrequest, 
                                                 httpservletresponse);
                    }
                    else if( sub_action.equals("COMMENT_VIEW") ) {
                        CommentController.getInstance().
                            displayComment( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("TASK_SUMMARY_VIEW") ) {
                        TaskSummaryAction.getInstance().
                            renderSummary( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    else if( sub_action.equals("WORKFLOW_TASK_SELECT_FILE") ) {
                        SelectFileService.getInstance().
                            showSelectFilePage( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    
                    else if( sub_action.equals("WORKFLOW_SHOW_RENAME") ) {
                        RenameTaskHandler.getInstance().
                            showRenameForm( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    
                    else if( sub_action.equals("WORKFLOW_RENAME") ) {
                        RenameTaskHandler.getInstance().
                            renameTask( userSession, 
                                          httpservletrequest, 
                                          httpservletresponse);
                    }
                    
                    
                    else if( sub_action.equals("WORKFLOW_SUMMARY") ) {
                        WorkflowTemplateSummary.getInstance().
                            writeSummary( userSession, 
                                            httpservletrequest, 
                                            httpservletresponse);
                    }                    
                    
                    else if( sub_action.equals("USER_FOLDER") ) {
                        // The folder handler gets the request through a single dispatch method
                        // instead of a call named for one action.
                        FolderController.getInstance().
                            dispatch(userSession, httpservletrequest, httpservletresponse);
                    } 
                        
                    else {
                        // Records the unrecognized value before falling back to the login page, so
                        // a mistyped subaction shows up in the log.
                        log.info("Messages Process::unknow sub_action: " + sub_action);
                        LoginPage.getInstance().
                            showLogin(httpservletrequest, httpservletresponse);
                    }
                }
            }
            else {
                // Reached when there is no session user or when checkLogin rejects the request's
                // loginId/domainId pair.
                LoginPage.getInstance().
                    showLogin(httpservletrequest, httpservletresponse);
            }            
        }
        catch(Exception ex) {
            // log.error receives only ex.toString(), which gives the class name and message; the
            // stack trace goes only to standard error.
            ex.printStackTrace();
            log.error(ex.toString());
        }
    }
    /**
     * Deletes the task named by the taskId parameter when all the guard conditions hold, then
     * renders the task view through TaskAssignmentPage.showTask.
     */
    private void deleteTask(
                UserSession userSession, 
                HttpServletRequest httpRequest, 
                HttpServletResponse httpResponse) throws Exception {
        // -1 marks an id that was not given. The id > 0 test below rejects it, and it rejects zero
        // and negative ids as well.
        int id = -1;
        try {
            // A value outside the int range, such as 3000000000, also throws NumberFormatException
            // and leaves id at -1.
            id = Integer.parseInt(httpRequest.getParameter("taskId"));
        } catch (NumberFormatException ne) {
            // a missing or malformed taskId leaves id at -1
        }
        // only an administrator (the task list shows him the delete link) deletes, and only a task of his
        // domain: the task's template loads for the session's domain alone
        WorkflowInfo task = MessageDataService.getInstance().findEntryByKey(userSession, id);
        // All four conditions must hold: a positive id, a userType of "A", a task that was found,
        // and a non-null template. The lookup above runs even for id -1, and a null result simply
        // fails the test. userType is the receiver of equals, so it must not be null.
        if( id > 0 && userSession.userType.equals("A") && task != null && task.getTemplate() != null ) {
            // Deletes by id alone; every role and domain check sits in the condition above.
            MessageDataService.getInstance().deleteById(id);
            // After the delete, stores on the session the result of isValidPair for the session's
            // user id and domain id. The value is recomputed on each successful delete, not set to
            // a constant.
            userSession.setDeleted( MessageDataService.getInstance().isValidPair( 
                userSession.getUserId(),
                userSession.getDomainId()
            ) );
        }
        // Runs on every path through deleteTask that does not throw, so a refused delete, or one
        // whose taskId failed to parse, still answers with the task view.
        TaskAssignmentPage.getInstance().showTask( 
            userSession, 
            httpRequest, 
            httpResponse
        );
    }
    /**
     * Returns false only when the request gives both a loginId and a domainId and they resolve to
     * a name other than the session's userId. For example, loginId "x" with an empty domainId
     * returns true without any lookup.
     */
    private boolean checkLogin( HttpServletRequest httpRequest, 
                                HttpServletResponse httpResponse,
                                UserSession userSession) {
        String loginId = httpRequest.getParameter("loginId");
        String dominId = httpRequest.getParameter("domainId");
        // Empty strings count as absent, so the identity check runs only when both parameters are
        // non-empty.
        if( loginId == null || loginId.equals("") || 
            dominId == null || dominId.equals("") )
            return true;
        
        String vo = null;
        try {
            vo = DocumentMgr.getInstance().resolveName(loginId, dominId);
            // userId is the receiver of equals, so a null vo compares unequal and the request is
            // rejected.
            if( !userSession.userId.equals( vo ) )
                return false;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        } 
        return true;        
    }
}
