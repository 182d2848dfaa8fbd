/*
 * Serves file previews. With a subaction, the session must have a non-empty user id and domain id;
 * FILE_PREVIEW then checks access to the resId parameter before rendering FilePreviewPage, and on
 * denial redirects with an error message. Without a subaction, a session user gets the
 * FileListBrowserPage rendering from streamPreview, and a request with no session gets no response
 * body.
 */
package asi.edmssvc;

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

public class HttpFilePreviewService implements HttpService {

    private Logger logger = null;

    /* (non-Javadoc)
     * @see asi.utility.HttpService#init(asi.utility.AppConfig)
     */
    public void init(AppConfig config) throws Exception {
        try {
            this.logger = Logger.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#close()
     */
    public void close() throws Exception {
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void process(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        UserSession userSession = EdmsUserManager.getInstance()
            .getSessionUser(req);
        String subAction    = req.getParameter("subaction");
        // Prints every request's subaction to standard output, including null, before any check.
        System.out.println("HttpFilePreviewService :subaction" + subAction);
        try {
            if (subAction != null) {
                // The stricter user id and domain id checks apply only to requests with a
                // subaction; the no-subaction branch below checks just the session object.
                if (userSession == null || userSession.userId == null ||
                    userSession.userId.equals("") || userSession.domainId == null ||
                    userSession.domainId.equals("")) {
                    LoginPage.getInstance().showLogin(req, resp);
                } else {
            	    if (subAction.equals("FILE_PREVIEW")) {
            	        if (isAuthorized(userSession, req)) {
                            previewFile(userSession, req, resp);
                        } else {
                            //route back to the previous page and display the you are not autherized to perform the action
                            WebFormHelper.redirectWithError("You are not authorized to perform this action.", req, resp, userSession);
                        }
                    } else {
                        // An unknown subaction is logged; nothing is written.
                        logger.log("HttpFilePreviewService Process::unknow sub_action: " + subAction);
            	    }
                }
            } else {
                // With neither subaction nor session, no branch writes anything.
                if (userSession != null) {
                    streamPreview(userSession, req, resp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void previewFile(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {
        try {
            FilePreviewPage.getInstance().render(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logError(e.toString());
        }
    }
    /**
     * Catches and logs any exception from the page render, as previewFile does.
     */
    public void streamPreview (UserSession uc, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        try {
            FileListBrowserPage.getInstance().render(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logError(e.toString());
        }
    }
    private boolean isAuthorized(UserSession userSession,
            HttpServletRequest req) {
        boolean authorized = false;
        try {
            // A missing or non-numeric resId makes parseInt throw, e.g. resId=abc, so authorized
            // stays false and the user is redirected with the error.
            int resId = Integer.parseInt(req.getParameter("resId"));
            // Passes the session's user and domain ids; a false result or any exception leaves
            // authorized false, so denial is the default.
            if (EdmsSecurityManager.getInstance().canAccess(resId, userSession.userId, userSession.domainId, "P")) {
            	authorized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logError(e.toString());
        }
        return authorized;
    }
}
