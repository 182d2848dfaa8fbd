/*
 * Serves recycle-bin requests from logged-in users by sending four recycle subactions to a new
 * RecycleBinPage. The same renderPage call serves all four subactions, so any difference between
 * them is left to that page's reading of the request. Users without a session get the login page.
 * A missing subaction does nothing, and an unknown one is only logged.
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
 * Recycle Bin HTTP Service
 */

public
class HttpRecycleService implements HttpService {

    /**
     * process needs init to have run first, because unknown subactions and page errors are written
     * through this logger.
     */
    private Logger logger = null;

    public HttpRecycleService() {
    }

    /**
     * overrides the abstraction.
     */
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

        String sub_action = req.getParameter("subaction");
        // Printed before the session check, so it runs for anonymous requests too and prints
        // "null" when the parameter is absent.
        System.out.println("HttpRecycleService :subaction" + sub_action);

        try {
            if (ucontext != null) {
                if (sub_action != null) {

                    if (   sub_action.equals( "RECYCLE_MAIN" )
                        || sub_action.equals( "RECYCLE_ACTION_DELETE" )
                        || sub_action.equals( "RECYCLE_ACTION_DELETE_ALL" )
                        || sub_action.equals( "RECYCLE_ACTION_RESTORE" )) 
                    {
                        // All four names take this one path; the page receives the full request.
                        this.processRecycle( ucontext, req, rsp );
                    } 
                    else {
                        this.logger.log(
                            "HttpRecycleService Process::unknow sub_action: " + sub_action);
                    }
                }
            } 
            else {
                LoginPage.getInstance().showLogin(req, rsp); 
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processRecycle(
        UserSession userContext,
        HttpServletRequest req,
        HttpServletResponse rsp
        )
    {
        try {
            // A new page object is created for each request instead of a shared instance being
            // used.
            new RecycleBinPage().renderPage(userContext, req, rsp);
        } 
        catch( Exception e ) {
            // The error is printed and logged here and not rethrown, so the catch in process never
            // sees it.
            e.printStackTrace();
            this.logger.error(e.toString());
        }
    }  
}
