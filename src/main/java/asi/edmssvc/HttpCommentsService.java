/*
 * Routes comment requests from a logged-in user to CommentController by the subaction parameter:
 * COMMENT_MAIN or no subaction goes to handleComments, COMMENT_ADD to submitAssignmentComment and
 * COMMENT_VIEW to displayComment. Requests without a session user get the login page instead. init
 * must run before process, since it sets the logger that the unknown-subaction branch and each
 * helper's error path use.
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

public class HttpCommentsService implements HttpService {

    /**
     * Stays null if Logger.getInstance fails in init; nothing else assigns it.
     */
    private Logger logger = null;  // local logger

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
        // A null session sends the request to the login page before subaction is looked at.
        UserSession uc = EdmsUserManager.getInstance().getSessionUser(req);
        String subAction = req.getParameter("subaction");

        try {
            if (uc != null) {
                if (subAction != null) {
                    if (subAction.equals("COMMENT_MAIN")) {
                        processCommentMain(uc, req, resp);
                    } else if (subAction.equals("COMMENT_ADD")) {
                        processCommentAdd(uc, req, resp);
                    } else if (subAction.equals("COMMENT_VIEW")) {
                        processCommentView(uc, req, resp);
                    } else {
                        // An unrecognised subaction is only logged; nothing is written to the
                        // response.
                        this.logger.log(
                                "Messages Process::unknow sub_action: " + subAction);
                    }
                } else {
                    // A missing subaction is treated as COMMENT_MAIN, so a bare request opens the
                    // main comment view.
                    processCommentMain(uc, req, resp);
                }
            } else {
                LoginPage.getInstance().showLogin(req, resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each helper catches its own failure and logs e.toString(), so the catch in process only sees
     * errors from the dispatch itself or from the login page.
     */
    private void processCommentMain(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            CommentController.getInstance().handleComments(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logError(e.toString());
        }
    }

    private void processCommentAdd(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            CommentController.getInstance().submitAssignmentComment(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logError(e.toString());
        }
    }

    private void processCommentView(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            CommentController.getInstance().displayComment(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logError(e.toString());
        }
    }
}
