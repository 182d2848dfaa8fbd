/*
 * Routes bulletin and news requests by their subaction parameter. Most actions need a session.
 * VIEW_NEWS is also served without one, and any other request without a session gets the login
 * page. For a logged-in user, a missing or empty subaction shows the bulletin options, and an
 * unrecognised one writes nothing.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpBulletinService implements HttpService {
	private asi.utility.Logger logger = null;

	public void init(asi.utility.AppConfig cfg) throws Exception {

		try {
			logger = asi.utility.Logger.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void close() throws Exception {

	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// The subaction is read before the session lookup because it is also needed to spot
		// VIEW_NEWS when there is no session.
		String subAction = req.getParameter("subaction");

		UserSession oUserSession = EdmsUserManager.getInstance().getSessionUser(
				req);

		try {
			if (oUserSession != null) { // user has already logged in, do
				// something...
				if (subAction != null) {
					// This test stands apart from the chain below. A value of CREATE_NEW_FORM
					// matches none of the later tests, so only showCreateNewForm runs.
					if (subAction.equals("CREATE_NEW_FORM")) {
						ActionDispatcher.getInstance().showCreateNewForm(oUserSession,
								req, resp);
					}
					if (subAction.equals("UPDATE_NEW_FORM")) {
						ActionDispatcher.getInstance().showMessageForm(oUserSession,
								req, resp);
					} else if (subAction.equals("VIEW_MSG_FORM")) {
						ActionDispatcher.getInstance().showMessageList(oUserSession,
								req, resp);
					} else if (subAction.equals("CREATE_NEW")) {
						BulletinAction.getInstance().addBulletin(oUserSession, req,
								resp);
					} else if (subAction.equals("UPDATE_NEW")) {
						BulletinAction.getInstance().updateBulletin(oUserSession,
								req, resp);
					} else if (subAction.equals("APPROVE_MSG")) {
						// APPROVE_MSG is routed to deleteBulletin.
						BulletinAction.getInstance().deleteBulletin(oUserSession,
								req, resp);
					} else if (subAction.equals("DELETE_MSG")) {
						BulletinAction.getInstance().deleteMessage(oUserSession,
								req, resp);
					} else if (subAction.equals("VIEW_NEWS")) {
						ActionDispatcher.getInstance().showNewsPage(oUserSession, req, resp);
					} else if (subAction.equals("")) {
						ActionDispatcher.getInstance().showBulletinOptions(
								oUserSession, req, resp);
					}
				} else {
					ActionDispatcher.getInstance().showBulletinOptions(oUserSession,
							req, resp);
				}
			} else if ("VIEW_NEWS".equals(subAction)) {
				// Here the session is null, and that null is passed on to showNewsPage.
				ActionDispatcher.getInstance().showNewsPage(oUserSession, req, resp);
			} else {
				LoginPage.getInstance().showLogin(req, resp);
			}

		} catch (Exception ex) {
			// Exceptions are logged and printed, not rethrown.
			logger.log(ex);
			ex.printStackTrace();
		}
	}
}
