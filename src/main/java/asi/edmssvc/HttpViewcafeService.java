/*
 * Serves document previews and the file list. With a subaction present, the session must hold a
 * non-empty userId and domainId, or the login page is shown. FILE_PREVIEW then requires "P" access
 * through canPreview before MarkupService renders the document; other subactions are only logged.
 * With no subaction, a logged-in user gets the file list browser, and a request without a session
 * gets no response at all. The helper methods print and log their own errors, so the catch in
 * process sees only what escapes them.
 */
package asi.edmssvc;

import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.WebFormHelper;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP Service dedicated to Viewcafe Action
 */

public class HttpViewcafeService implements HttpService {

	private Logger logger = null;
	
	public HttpViewcafeService() {
	}

	public void init( AppConfig cfg )
    throws Exception{
		try {
			this.logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close()
    throws Exception{
	}

	public void process(
        HttpServletRequest req,
        HttpServletResponse rsp
	    )
	throws ServletException, IOException {

		UserSession ucontext = EdmsUserManager
                .getInstance().getSessionUser(req);

        String sub_action = req.getParameter( "subaction" );

		try {
            if (sub_action != null) {
				// Stricter than a plain null check: a session whose userId or domainId is null or
				// empty is also sent to login.
				if(
                    (ucontext==null)
                    || (ucontext.userId == null)
                    || ucontext.userId.equals("")
                    || (ucontext.domainId == null)
                    || ucontext.domainId.equals("")
	                )
				{
					LoginPage.getInstance().showLogin( req, rsp );
				}
				else {
					if( sub_action.equals("FILE_PREVIEW") ) {
                        // A denied or failed check leads to the not-authorized redirect instead of
                        // a render.
                        if (this.canPreview(ucontext, req)) {
						    this.previewFile( ucontext, req, rsp );
                        }
                        else {
                            WebFormHelper
                                .redirectWithError( "You are not authorized to perform this action.", 
                                req, 
                                rsp,
                                ucontext);
                        }
					}
                    else {
                        this.logger.log(
                            "HttpViewcafeService Process::unknow sub_action: " + sub_action);
                    }                   
				}
            }
            else {
                // This branch has no login fallback, so an anonymous request without a subaction
                // returns an empty response.
                if ( ucontext != null ) {   
                    this.viewEntry( ucontext, req, rsp );
                }
            }
		}    
        catch (Exception e) {
			e.printStackTrace();	
		}

	}

	private void previewFile(
        UserSession ucontext,
        HttpServletRequest req,
		HttpServletResponse rsp)
	throws Exception {
		try {
			// Rendering failures are caught just below, so previewFile never actually throws.
			MarkupService.getInstance().renderDocument( ucontext, req, rsp );
		} catch( Exception e ) {
			e.printStackTrace();
			this.logger.error(e.toString());
		}			
	}	

	public void viewEntry(
        UserSession ucontext,
        HttpServletRequest req,
		HttpServletResponse rsp)
	throws Exception {
		try {
            // Public, unlike previewFile, and errors are caught in the same way.
            FileListBrowserPage.getInstance().render( ucontext, req, rsp );            
		} catch( Exception ex ){
			ex.printStackTrace();
			this.logger.error(ex.toString());
		}			
	}	

    /**
     * Parses resId, loads that file's data in the user's domain, and passes its getRevision()
     * value as the folder id checked for "P" access. It returns true only when canAccess agrees.
     */
    private boolean canPreview(
        UserSession ucontext,
        HttpServletRequest req
        )
    {
        // Starting at false means any exception, such as a missing or non-numeric resId or a
        // failed lookup, denies the preview.
        boolean valid = false;
        try {
            int folderId = EdmsFileManager
                .getFileDataById( Integer.parseInt(req.getParameter("resId")), ucontext.domainId).getRevision();
            
            if( EdmsSecurityManager.getInstance().canAccess( 
                folderId,
                ucontext.userId, 
                ucontext.domainId, 
                "P" ) ) 
            {
                valid = true;
            } 
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e.toString());
        }
        return valid;
        
    }
}
