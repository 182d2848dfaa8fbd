/*
 * Handles login-related requests, most of which run without a session user. process maps
 * "subaction" to LoginPage operations. Only CHANGE_DOMAIN needs a session user, and it falls back
 * to the login page without one. A missing or unrecognized subaction also shows the login page.
 * Exceptions are both printed and logged.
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

/**
 * <p>Title: HttpLoginService</p>
 * <p>Description: HTTP Login </p>
  */
public class HttpLoginService implements HttpService {
	private Logger logger = null;

	private LoginPage loginService = null;

	public void init(AppConfig config) throws Exception {
		try {
			logger = Logger.getInstance();
			loginService = LoginPage.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		log("Init HttpLoginService");
	}

	public void close() throws Exception {
	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		String subAction = null;
		try {
			// The parameter is read inside the try, so any failure while dispatching is caught and
			// logged below.
			subAction = req.getParameter("subaction");

			if (subAction != null) {
				if (subAction.equals("FORGOT")) {
					loginService.sendPassword(req, res);
				} else if (subAction.equals("LOGIN")) {

					loginService.handleLogin(req, res);
				} // end if handle login
				else if (subAction.equals("LOGOUT")) {
					loginService.redirectToLogin(req, res);
				} else if (subAction.equals("REMIND_SESSION")) {
					loginService.showSessionReminder(req, res);
				} else if (subAction.equals("CHANGE_DOMAIN")) {
					// Only domain switching checks the session here, because selectDomain needs
					// the current user.
					UserSession usr = EdmsUserManager.getInstance().getSessionUser(req);
					if (usr != null) {
						loginService.selectDomain(usr, req, res);
					} else {
						loginService.showLogin(req, res);
					}
				} else {
					// An unrecognized value shows the login form rather than an error.
					loginService.showLogin(req, res);
				}
			} else {
				logger.log("Subaction not supplied");
				loginService.showLogin(req, res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(e);
		}

	}

	/**
	 * This forwards to the shared logger, which init sets, so it depends on init having run first.
	 */
	public void log(String msg) {
		logger.log(msg);
	}
} // End HttpLoginService
