/*
 * Routes property requests from logged-in users to singleton page handlers, choosing one by the
 * "subaction" parameter. process first looks up the session user and shows the login page if there
 * is none. Otherwise it compares the subaction against a fixed set of names and calls the one
 * matching handler. UPDATE_NOTE is the exception: it saves a note and then renders the file
 * property page. An unmatched subaction writes nothing, and any exception, including a missing
 * subaction, is printed and swallowed, so the caller sees a normal return.
 */
package asi.edmssvc;

import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmssvc.property.EditUrlPage;
import asi.edmssvc.property.FilePropertyPage;
import asi.edmssvc.property.FileVersionPage;
import asi.edmssvc.property.FolderEditPage;
import asi.edmssvc.property.FolderPropertyPage;
import asi.edmssvc.property.LanFolderPropertyPage;
import asi.edmssvc.property.PropertyHandler;
import asi.edmssvc.property.UrlPropertyPage;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpPropertyService implements HttpService {
    /**
     * Set once in init and left null if Logger.getInstance fails there.
     */
    private Logger logger = null;

    @Override
    public void init(AppConfig cfg) throws Exception {
        try {
            // A failure here is printed and does not stop init from completing.
            this.logger = Logger.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public void process(
        HttpServletRequest req, 
        HttpServletResponse rsp)
        throws ServletException, IOException 
    {
        // The lookup sits outside the try, so an unchecked exception from it leaves process
        // instead of being printed and swallowed.
        UserSession ucontext = EdmsUserManager
            .getInstance().getSessionUser(req);
        
        try {
            if(ucontext!=null){
                String sub_action = req.getParameter("subaction");
                
                if(sub_action==null){
                    // Thrown only to reach the catch below, which prints it; no response is
                    // written for a request without a subaction.
                    throw new Exception("subaction is null");
                }
    
                // Names are matched case-sensitively, and sub_action is known to be non-null from
                // here on.
                if( sub_action.equals("FILE_PROPERTY") ){
                    FilePropertyPage.getInstance().render(ucontext, req, rsp);	                
                }
                else if( sub_action.equals("URL_PROPERTY") ){
                    UrlPropertyPage.getInstance().showUrlProperty(ucontext, req, rsp);
                }
                else if( sub_action.equals("FOLDER_PROPERTY") ) {
                    FolderPropertyPage.getInstance().handleRequest(ucontext,req,rsp);	
                }
                else if( sub_action.equals("FILE_VERSION") ) {
                    FileVersionPage.getInstance().showFileVersion(ucontext, req, rsp);
                }
                else if( sub_action.equals("FILE_VERSION_ROLLBACK") ) {
                    // The rollback subaction is served by deleteVersion; no separate rollback
                    // method is called.
                    FileVersionPage.getInstance().deleteVersion(ucontext, req, rsp);
                }
                else if( sub_action.equals("SHOW_VERSION_COMMENT") ) {
                    FileVersionPage.getInstance().showVersionComment(ucontext, req, rsp);
                }
                else if( sub_action.equals("SAVE_VERSION_COMMENT") ) {
                    FileVersionPage.getInstance().saveComment(ucontext, req, rsp);
                }
                else if( sub_action.equals("COMPARE_FILES") ) {
                    FileCompareController.getInstance().handleCompare(ucontext, req, rsp);	                    
                }
                else if( sub_action.equals("SHOW_DIFF_DETAILS") ) {
                    DiffViewer.getInstance().process(ucontext, req, rsp);	                    
                }
                else if( sub_action.equals("EDIT_FOLDER_PROPERTY") ) {
                    FolderEditPage.getInstance().handleRequest(ucontext,req,rsp);	                    	
                }
                else if( sub_action.equals("EDIT_FILE_PROPERTY") ){
                    PropertyHandler.getInstance().doEditFile(ucontext, req, rsp);	                    
                }
                else if( sub_action.equals("EDIT_URL_PROPERTY") ) {
                    EditUrlPage.getInstance().showEditUrl(ucontext, req, rsp);
                }
                else if( sub_action.equals("LAN_FOLDER_PROPERTY") ) {
                    LanFolderPropertyPage.getInstance().handleRequest(ucontext, req, rsp);
                }
                else if( sub_action.equals("UPDATE_NOTE") ){
                    // The property page is rendered after saveNote whether or not a note was
                    // stored.
                    saveNote(ucontext, req, rsp);
                    FilePropertyPage.getInstance().render(ucontext, req, rsp);	                
                }
                else if( sub_action.equals("SHOW_UPLOAD_DOCUMENT") ){
                    PropertyHandler.getInstance().showUploadDoc(ucontext, req, rsp);
                }
                else if( sub_action.equals("UPLOAD_DOCUMENT") ){
                    PropertyHandler.getInstance().uploadDoc(ucontext, req, rsp);	                
                }
            }
            else{
                // Goes to standard output, not to the logger, before the login page is shown.
                System.out.println("HttpPropertyService::usercontext is null");
                LoginPage.getInstance().showLogin(req, rsp);
            }
        } 
        catch (Exception ex) {
            // Exceptions end here, so a response that was partly written when the failure happened
            // is left as it is.
            ex.printStackTrace();
        }
    } 

    /**
     * Stores notes_text as the index text of resource resId in the session's domain, then
     * redirects to the file browser. If notes_text is absent, nothing is stored and no redirect is
     * sent. A missing or non-numeric resId raises NumberFormatException, which reaches the catch
     * in process.
     */
    private void saveNote(
        UserSession ucontext,
        HttpServletRequest req, 
        HttpServletResponse rsp)
        throws Exception
    {       
        String note = req.getParameter("notes_text");
        if (note != null) {
            EdmsFileManager.registerFileIndex(
                Integer.parseInt(req.getParameter("resId")), 
                ucontext.getDomainId(), 
                note); 
            // The redirect keeps the request URI and replaces the query; for example, /edms/svc
            // becomes /edms/svc?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=-99.
            rsp.sendRedirect(new StringBuffer()
                .append(req.getRequestURI())
                .append("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=-99").toString());        
        }
    }

}
