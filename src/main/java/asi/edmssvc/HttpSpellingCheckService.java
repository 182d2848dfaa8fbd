/*
 * Passes spelling-check requests from logged-in users to the shared SpellCheckHandler. SHOW_ENTRY,
 * SPELLING_CHECK and AUTO_CHECK each map to one handler method, and only SPELLING_CHECK passes the
 * session on. Without a session the login page is shown. A missing or unknown subaction writes no
 * response, and exceptions are logged and then printed.
 */
package asi.edmssvc;

import asi.edmsapi.EdmsUserManager;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Spelling Check HTTP Service
 */
public class HttpSpellingCheckService implements HttpService {

    /**
     * Used only by the catch in process, so init must run before any failing request.
     */
    private Logger logger = null;
    
    public HttpSpellingCheckService() {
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

        // Looked up outside the try, so an unchecked exception here leaves process uncaught.
        UserSession ucontext = EdmsUserManager
                .getInstance().getSessionUser(req);

        try { 
            if (ucontext != null) {
                String sub_action;
                sub_action = req.getParameter( "subaction" );
                // No else branch: a request with no subaction returns with an empty response.
                if (sub_action != null) {
                    if( sub_action.equals( "SHOW_ENTRY" ) ) {
                        SpellCheckHandler.getInstance().showSpellingEntry( req, rsp );
                    }
                    else if( sub_action.equals( "SPELLING_CHECK" ) ) {
                        SpellCheckHandler.getInstance().showSpellingResult( ucontext, req, rsp );
                    }
                    else if( sub_action.equals( "AUTO_CHECK" ) ) {
                        SpellCheckHandler.getInstance().sendSuggestions( req, rsp );
                    }		    	            
                }
            } 
            else {
                //if session is invalid, redirect to login  page
                LoginPage.getInstance().showLogin( req, rsp);											              
            }
        } catch (Exception e) {
            // Logged before it is printed.
            this.logger.logException(e);
            e.printStackTrace();
        }
    }
}
