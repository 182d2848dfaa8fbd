/*
 * Carries out clipboard and file-management actions for a logged-in user, chosen by the subaction
 * parameter. Cut, copy, paste, delete, check-move, removing a watchlist entry and changing the
 * paste list go to FileManageHandler, and PASTE_RESOURCE_FORM shows the clipboard page. A missing
 * session, or a missing or empty subaction, is logged and answered with the login page.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpEditService implements HttpService {
    /**
     * Set only by init; process logs through it on every failing path, so init must run first.
     */
    private Logger logger = null;

    public void init(AppConfig appConfig) throws Exception {
        try {
            this.logger = Logger.getInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void close() throws Exception {
    }

    public void process(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String action = req.getParameter("subaction");
        UserSession userContext = EdmsUserManager.getInstance().getSessionUser(req);

        try {
            if (userContext == null) {
                // report an error if no valid user session
                this.logger.log("HttpEditService Process::UserContext is null");
                LoginPage.getInstance().showLogin(req, resp);
            } else {
	            // Even with a valid session, a null or empty subaction gets the login page rather
	            // than an error page.
	            if (action == null || action.equals("")) {
	                this.logger.log(
	                    "HttpEditService Process::unknow sub_action: " + action);
	                LoginPage.getInstance().showLogin(req, resp);
	            } else {
	                if (action.equals("CUT_RESOURCE_ACTION")) {
	                    FileManageHandler.getInstance()
	                                     .cut(userContext, req, resp);
	                } else if (action.equals("COPY_RESOURCE_ACTION")) {
	                    FileManageHandler.getInstance()
	                                     .copy(userContext, req, resp);
	                } else if (action.equals("PASTE_RESOURCE_ACTION")) {
	                    FileManageHandler.getInstance()
	                                     .paste(userContext, req, resp);
	                } else if (action.equals("DELETE_RESOURCE_ACTION")) {
	                    FileManageHandler.getInstance()
	                                     .delete(userContext, req, resp);
	                } else if (action.equals("DELETE_WATCHLIST_ACTION")) {
	                    FileManageHandler.getInstance()
	                                     .removeFromCart(userContext, req, resp);
	                } else if (action.equals("DELETE_CLIPBOARD_ITEM_ACTION")) {
	                    // DELETE_CLIPBOARD_ITEM_ACTION goes to setPasteList, not to a delete
	                    // method.
	                    FileManageHandler.getInstance()
	                                     .setPasteList(userContext, req, resp);
	                } else if (action.equals("MOVE_RESOURCE_ACTION")) {
	                    FileManageHandler.getInstance()
	                                     .checkMove(userContext, req, resp);
	                } else if (action.equals("PASTE_RESOURCE_FORM")) {
	                    // A non-empty subaction that matches none of these branches falls through
	                    // with no log entry and no output.
	                    ClipBoardPage.getInstance()
	                                 .showClipBoard(userContext, req, resp);
	                } 
	            }
            }
        } catch (Exception e) {
            // Handlers are called without their own try blocks here, so all their exceptions end
            // in this catch and are logged with logException.
            this.logger.logException(e);
            e.printStackTrace();
        }
    }
}
