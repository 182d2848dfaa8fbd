/*
 * Handles the workflow template pages of the web application. For each request, process looks up
 * the session user, checks the "action" parameter against EdmsSecurityManager, then picks a
 * private helper from the "subaction" parameter. Each helper hands the session, request and
 * response to one singleton handler taken from getInstance. Helpers that work on one template
 * first check AccessGuard with the parsed "templateId" (or "resId") parameter and send a redirect
 * with an error when refused. The only state kept is the logger set in init, which the error paths
 * of process and every helper use, so init has to run before process.
 */
package asi.edmssvc;

import asi.edms.data.AccessGuard;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no request data in fields; the session, request and response travel as arguments through
 * process into the helpers and on to the delegates.
 */
public class HttpWorkflowTemplateService implements HttpService {
    /**
     * Stays null until init assigns it; process and every helper call it on their error paths.
     */
    private Logger log = null; 
    
    /**
     * Does no setup; the logger is obtained in init instead.
     */
    public HttpWorkflowTemplateService() {

    }
    /**
     * The aconfig argument is not read; the only work done is fetching the shared Logger instance.
     */
    public void init(AppConfig aconfig) throws Exception {
        try {
            log = Logger.getInstance();
        } catch( Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Nothing to release, since init acquires only the shared logger reference.
     */
    public void close() throws Exception {
    } 
    
    /**
     * Resolves the session, checks the action, then dispatches on subaction; every outcome writes
     * to the response through a delegate, the error redirect or the login page, except an
     * unmatched subaction, which writes nothing.
     */
    public void process(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) 
                throws ServletException, IOException {        
        // Called before the try block, so an exception thrown by getSessionUser goes to the caller
        // of process rather than to the logger below; a null result means no signed-in user and
        // leads to the login page.
        UserSession userSession = EdmsUserManager.getInstance().getSessionUser(httpservletrequest);
        try {
            if( userSession != null ) {
                // The "action" parameter is what the security check below looks at; the screen
                // itself is picked only by "subaction", so the two are read and judged separately.
                String action = httpservletrequest.getParameter( "action" );
                
                // This check covers the whole action before any subaction is looked at; edit,
                // activate, deactivate, suspend, delete, share, share-save and matrix helpers add
                // a second check per template through AccessGuard.
                if( EdmsSecurityManager.getInstance().checkAccessForUser(action, userSession ) ) {
                    // Subactions are matched with exact, case-sensitive equals; a value that
                    // matches none of the branches is only logged at info level and leaves the
                    // response empty.
                    String sub_action = httpservletrequest.getParameter("subaction");
                    
                    // Testing for null first keeps the equals calls below from failing, and a
                    // request with no subaction gets the same main page as an explicit
                    // WORKFLOW_TEMPLATE.
                    if( sub_action == null || sub_action.equals("WORKFLOW_TEMPLATE") )
                        showTemplateMain( userSession, httpservletrequest, httpservletresponse );
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_LIST") ) {
                        listTemplates( userSession, httpservletrequest, httpservletresponse );
                    } 
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_NEW") ) {
                        newTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_EDIT") ) {
                        editTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_VIEWONLY") ) {
                        viewOnlyTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_VIEW") ) {
                        viewTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_SAVE") ) {
                        saveTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_ACTIVE") ) {
                        activateTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_DISACTIVE") ) {
                        deactivateTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_VALIDATE") ) {
                        validateTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_SHARE") ) {
                        shareTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_SHARE_SAVE") ) {
                        saveShareTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_ASSIGNMENT") ) {
                        workflowAssignment( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_ASSIGNMENT_VIEW") ) {
                        assignmentView( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_DELETE") ) {
                        deleteTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_ASSIGNMENT_SAVE") ) {
                        saveAssignment( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_ASSIGNMENT_DELETE") ) {
                        deleteAssignment( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_ASSIGNMENT_GOTO") ) {
                        gotoAssignment( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_DUPLICATE") ) {
                        duplicateTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_SELECT_FOLDER") ) {
                        selectFolder( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_EDITSTART") ) {
                        editStart( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_EDITSTART_SAVE") ) {
                        editStartSave( userSession, httpservletrequest, httpservletresponse );
                    }                    
                    else if( sub_action.equals("WORKFLOW_EDITEND") ) {
                        editEnd( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_EDITEND_SAVE") ) {
                        editEndSave( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_VIEWSTART") ) {
                        viewStart( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_VIEWEND") ) {
                        viewEnd( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_SUSPEND") ) {
                        suspendTemplate( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_MATRIX") ) {
                        templateMatrix( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_SHOW_MATRIX") ) {
                        showMatrix( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_MATRIX_START") ) {
                        showMatrixStart( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_MATRIX_END") ) {
                        showMatrixEnd( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_SAVE_MATRIX") ) {
                        saveMatrix( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_MATRIX_OPERATOR_PANEL") ) {
                        showMatrixOperatorPanel( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_MATRIX_OPERATOR_GROUP") ) {
                        showMatrixOperatorGroup( userSession, httpservletrequest, httpservletresponse );
                    }
                    else if( sub_action.equals("WORKFLOW_SHOW_MATRIX_TRANSACTOR_GROUP") ) {
                        showMatrixTransactorGroup( userSession, httpservletrequest, httpservletresponse );
                    }
                    
                    else if( sub_action.equals("WORKFLOW_SUMMARY") ) {
                        summary( userSession, httpservletrequest, httpservletresponse);
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_NEW_VERSION") ) {
                        newVersion( userSession, httpservletrequest, httpservletresponse);
                    }
                    
                    else if( sub_action.equals("WORKFLOW_TEMPLATE_GET_DATA") ) {
                        getTemplateData( userSession, httpservletrequest, httpservletresponse);
                    }
                        
                    else
                        log.info("Messages Process::unknow sub_action: " + sub_action);
                }
                else {
                    // Reached when checkAccessForUser returns false; no subaction is run and the
                    // user gets the shared not-authorized message through WebFormHelper.
                    WebFormHelper.redirectWithError(
                        "You are not authorized to perform this action.",
                        httpservletrequest,
                        httpservletresponse,
                        userSession );
                }
            }
            else {
                // With no session user, nothing else in the request is read and the login page is
                // written in place of the requested screen.
                LoginPage.getInstance().
                    showLogin(httpservletrequest, httpservletresponse);
            }            
        }
        catch(Exception ex) {
            // Catches failures from the access check, the error redirect, the login page and the
            // unknown-subaction logging; failures inside the dispatched helpers do not arrive here
            // because each helper catches its own Exception.
            log.logException(ex);
        }
    }
    
    /**
     * Renders the template as a flow chart through FlowChartHandler; only the action-level check
     * in process guards it.
     */
    private void viewTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            FlowChartHandler.getInstance().
                showFlowChartTemplate( userSession, request, response );
        } catch (Exception e) {
            // Each helper below handles failure the same way: the stack trace goes to standard
            // error and only the exception's toString goes to the log, and whatever the delegate
            // had written to the response stays as it is.
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    
    /**
     * Shows the start-step editor through WorkflowStartHandler; the matching save is
     * editStartSave, reached with WORKFLOW_EDITSTART_SAVE.
     */
    private void editStart(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowStartHandler.getInstance().
                showWorkflowStart( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Shows the end-step editor through WorkflowEndHandler; its save counterpart is editEndSave.
     */
    private void editEnd(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowEndHandler.getInstance().
                showWorkflowEnd( userSession, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Read-only start-step view, written by WorkflowStartAction.renderStartView, with no
     * per-template check.
     */
    private void viewStart(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowStartAction.getInstance().
                renderStartView( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    /**
     * Read-only end-step view, written by WorkflowEndView.writeEndView, with no per-template
     * check.
     */
    private void viewEnd(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowEndView.getInstance().
                writeEndView( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    
    /**
     * Passes the submitted start-step form to WorkflowStartUpdate.updateWorkflowStart; no
     * AccessGuard check is made here, only the action check in process.
     */
    private void editStartSave(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowStartUpdate.getInstance().
                updateWorkflowStart( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Passes the submitted end-step form to WorkflowEndUpdate.updateEnd, guarded only by the
     * action check in process.
     */
    private void editEndSave(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowEndUpdate.getInstance().
                updateEnd( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Main template page; it is used for a missing subaction, for WORKFLOW_TEMPLATE, and again
     * after saveShareTemplate stores permissions.
     */
    private void showTemplateMain(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplatePage.getInstance().render( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Writes the template list through WorkflowTemplateListWriter.
     */
    private void listTemplates(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplateListWriter.getInstance().
                writeTemplateList( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Renders the same WorkflowTemplateDetail form as editTemplate but skips the AccessGuard
     * check, since no templateId is read here.
     */
    private void newTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplateDetail.getInstance().
                render( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Edit form for an existing template; it differs from newTemplate only by the per-template
     * check before the same render call.
     */
    private void editTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // Integer.parseInt throws NumberFormatException when templateId is missing or not a
            // decimal integer (for example "abc"); the catch below logs it and nothing is written
            // to the response.
            String id = request.getParameter("templateId");
            // The "W" code is passed unchanged to AccessGuard together with the parsed id; a false
            // result leads to the not-authorized redirect instead of the form.
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "W") ) 
            {
                // Passes the unchanged request on, so the detail renderer reads templateId from it
                // again itself.
                WorkflowTemplateDetail.getInstance().render( userSession, request, response );
            }
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Read-only template page from WorkflowTemplateRenderer, with no per-template check.
     */
    private void viewOnlyTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplateRenderer.getInstance().
                writeReadonlyTemplate( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Saving is left entirely to TemplateController.saveTemplate, which gets the raw request; this
     * method makes no AccessGuard check of its own.
     */
    private void saveTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            TemplateController.getInstance().
                saveTemplate( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Activation runs through WorkflowValidatePage.handleRequest, only after the same "W" check on
     * templateId as editTemplate.
     */
    private void activateTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // Same parsing rule as editTemplate: a missing or non-numeric templateId throws, is
            // logged below, and writes nothing.
            String id = request.getParameter("templateId");
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "W") ) 
            {
        
                WorkflowValidatePage.getInstance().
                    handleRequest( userSession, request, response );
            } 
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    /**
     * Guarded by the "W" check on templateId, then calls TemplateSuspendHandler.suspendTemplate.
     */
    private void deactivateTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // A missing or non-numeric templateId throws NumberFormatException before the guard
            // runs; the catch below logs it.
            String id = request.getParameter("templateId");
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "W") ) 
            {
                TemplateSuspendHandler.getInstance().
                    suspendTemplate( userSession, request, response );
            } 
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Uses the same handler as deactivateTemplate but calls its removeTemplate method, after the
     * same "W" check.
     */
    private void suspendTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // Parsed the same way as in the other guarded helpers, so an empty or missing
            // templateId ends in the catch block.
            String id = request.getParameter("templateId");
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "W") ) 
            {
                TemplateSuspendHandler.getInstance().
                    removeTemplate( userSession, request, response );
            }
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    } 
    
    /**
     * The WORKFLOW_TEMPLATE_DELETE subaction goes to TemplateUpdateHandler.handleTemplateUpdate
     * once the "W" check on templateId passes.
     */
    private void deleteTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // Parsed like the other guarded helpers; with templateId "17" the guard is asked about
            // id 17 with code "W".
            String id = request.getParameter("templateId");
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "W") ) 
            {
                TemplateUpdateHandler.getInstance().
                    handleTemplateUpdate( userSession, request, response );
            }
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Passes the request straight to WorkflowTemplateValidateHandler without a per-template check,
     * unlike activateTemplate, which shows WorkflowValidatePage only after one.
     */
    private void validateTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplateValidateHandler.getInstance().
                handleRequest( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Sharing checks templateId with the "C" code, not "W"; saveShareTemplate repeats the "C"
     * check on the id it saves to.
     */
    private void shareTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // A missing or non-numeric templateId throws before the guard runs and is logged
            // below.
            String id = request.getParameter("templateId");
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "C") ) 
            {
                WorkflowSharePage.getInstance().
                    renderPage( userSession, request, response );
            }
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    /**
     * Saves the permission list for one template, then shows the main template page in the same
     * response.
     */
    private void saveShareTemplate(
        UserSession userSession,
        HttpServletRequest req,
        HttpServletResponse res ) {
         
        try {
            // Reads "resId", not "templateId", so the share form has to send the template's id
            // under that name.
            String oid = req.getParameter("resId");
            
            // A missing or empty resId leaves 0, and the guard below is then asked about id 0.
            int resId = 0;
            if( oid != null && !oid.equals("") ) {
                // The Integer constructor parses decimal text, so "42" gives 42, while "4x" throws
                // NumberFormatException and goes to the catch block with nothing saved.
                resId = new Integer(oid).intValue();
            }
            
            // Uses the same "C" code as shareTemplate, so the form page and its save are gated by
            // one rule.
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    resId, 
                    "C") ) 
            {
                // All selected ASSIGNED_PERMISSION values are passed together; getParameterValues
                // yields null when none were sent. The null third argument and the "T" code are
                // passed through unchanged.
                EdmsSecurityManager.saveAcl(
                    userSession,
                    resId,
                    null,
                    req.getParameterValues("ASSIGNED_PERMISSION"),
                    "T");
                // Runs only after saveAcl returns normally; an exception there skips the page and
                // is only logged.
                WorkflowTemplatePage.getInstance().
                    render( userSession, req, res );
            }
            else {
                // Reached when the "C" check fails; nothing is saved and the user gets the shared
                // not-authorized message.
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    req,
                    res,
                    userSession );
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Assignment editor from WorkflowAssignmentEditPage.renderAssignmentPage; gotoAssignment uses
     * the same page class through another method.
     */
    private void workflowAssignment(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowAssignmentEditPage.getInstance().
                renderAssignmentPage( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    /**
     * Read-only assignment view written by WorkflowAssignmentView, with no per-template check.
     */
    private void assignmentView(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowAssignmentView.getInstance().
                writeAssignmentView( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    /**
     * Saves assignment changes through WorkflowAssignmentUpdate.editAssignment, guarded only by
     * the action check in process.
     */
    private void saveAssignment(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowAssignmentUpdate.getInstance().
                editAssignment( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Removal of an assignment is left to DeleteAssignmentService, which reads what it needs from
     * the raw request.
     */
    private void deleteAssignment(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            DeleteAssignmentService.getInstance().
                deleteAssignment( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        } 
    }
    /**
     * Calls renderGotoAssignmentPage on the same WorkflowAssignmentEditPage singleton that
     * workflowAssignment uses.
     */
    private void gotoAssignment(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowAssignmentEditPage.getInstance().
                renderGotoAssignmentPage( 
                    userSession, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        } 
    }
    
    
    /**
     * The WORKFLOW_TEMPLATE_DUPLICATE subaction is handed to
     * WorkflowTemplateDeleteHandler.deleteWorkflowTemplate with no per-template check here.
     */
    private void duplicateTemplate(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplateDeleteHandler.getInstance().
                deleteWorkflowTemplate( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Folder chooser written by WorkflowFolderSelector.showFolderSelect.
     */
    private void selectFolder(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowFolderSelector.getInstance().
                showFolderSelect( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Writes the template's matrix only after the "W" check on templateId, the same guard as
     * editTemplate.
     */
    private void templateMatrix(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            // A missing or non-numeric templateId ends in NumberFormatException and the catch
            // below.
            String id = request.getParameter("templateId");
            if( AccessGuard.getInstance().isActionAllowed(
                    userSession, 
                    Integer.parseInt(id), 
                    "W") ) 
            {
                WorkflowTemplateMatrixWriter.getInstance().
                    writeTemplateMatrix( userSession, request, response );
            }
            else {
                WebFormHelper.redirectWithError(
                    "You are not authorized to perform this action.",
                    request,
                    response,
                    userSession );
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * showMatrix, showMatrixStart and showMatrixEnd all use AssignmentMatrixPage and differ only
     * in the method called: showAssignmentById here.
     */
    private void showMatrix(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            AssignmentMatrixPage.getInstance().
                showAssignmentById( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Calls showAssignments on AssignmentMatrixPage, with no per-template check.
     */
    private void showMatrixStart(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            AssignmentMatrixPage.getInstance().
                showAssignments( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        } 
    }
    
    /**
     * Calls showCurrentAssignments on AssignmentMatrixPage, with no per-template check.
     */
    private void showMatrixEnd(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            AssignmentMatrixPage.getInstance().
                showCurrentAssignments( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        } 
    }
    
    /**
     * Stores matrix changes through AssignmentMatrixHandler.saveAssignments; unlike
     * templateMatrix, no AccessGuard check is made before saving.
     */
    private void saveMatrix(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            AssignmentMatrixHandler.getInstance().
                saveAssignments( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        } 
    }
    
    /**
     * Operator panel of the matrix, written by WorkflowAssignmentPage.handle.
     */
    private void showMatrixOperatorPanel(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowAssignmentPage.getInstance().
                handle( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Operator group part of the matrix, written by StepOperatorWriter.render.
     */
    private void showMatrixOperatorGroup(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            StepOperatorWriter.getInstance().
                render( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Transactor group part of the matrix, written by TransactorMatrixPage.renderAssignmentMatrix.
     */
    private void showMatrixTransactorGroup(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            TransactorMatrixPage.getInstance().
                renderAssignmentMatrix( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * Summary page written by WorkflowTemplateSummary.writeSummary.
     */
    private void summary(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            WorkflowTemplateSummary.getInstance().
                writeSummary( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    
    /**
     * The WORKFLOW_TEMPLATE_NEW_VERSION subaction is served by
     * TemplateSuspendViewHandler.showSuspendTemplate, with no per-template check.
     */
    private void newVersion(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            TemplateSuspendViewHandler.getInstance().
                showSuspendTemplate( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );
        }       
    }
    /**
     * Reached with WORKFLOW_TEMPLATE_GET_DATA; TemplatePrintHandler.printTemplate writes the
     * output, and this method adds no per-template check.
     */
    private void getTemplateData(
        UserSession userSession,
        HttpServletRequest request,
        HttpServletResponse response ) {
            
        try {
            TemplatePrintHandler.getInstance().
                printTemplate( userSession, request, response );
        } catch (Exception e) {
            e.printStackTrace();
            log.error( e.toString() );          
        }       
    }
    
}
