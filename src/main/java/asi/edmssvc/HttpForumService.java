/*
 * Serves forum requests for a logged-in user. It resolves the session user from the request and
 * shows the login page when there is none. Otherwise it sets UTF-8 on the request and response and
 * passes the QUERY parameter's action code, with the user, to FileRequestDispatcher. init must run
 * before process, since it sets the logger and loads the templates that later pages render from.
 * Exceptions are printed and logged, never rethrown, so a failure leaves the response as far as it
 * got.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.htmltemplate.TemplateLoader;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpForumService implements HttpService {
	private ServletConfig servletConfig = null;

	/**
	 * Names the request parameter that carries the forum action code read in process.
	 */
	private static String queryParam = "QUERY";
	private static String forumName = "OpenOEForum";
	private static String failureResult = "failure";
	private static String successResult = "success";

	private Logger logger = null;

	/**
	 * Initializes the servlet.
	 */

	public void init(AppConfig config) throws ServletException {
		try {
			logger = Logger.getInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.log("ControlServlet:init:", e1);
		}
		// Templates load once here, so renderers created during later requests can look them up by
		// name.
		TemplateLoader.load();
	}

	public void close() throws Exception {

	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			UserSession us = EdmsUserManager.getInstance().getSessionUser(req);
			String processType = req.getParameter(queryParam);
			if (us != null) {
				req.setCharacterEncoding("UTF-8");
				// the forum's pages say they are UTF-8, so that a browser posts their forms in it
				res.setContentType("text/html");
				res.setCharacterEncoding("UTF-8");
				if (processType != null) {
					logger.log("Forum process for action code: " + processType);
					// Action routing happens in the dispatcher, which gets the raw code and the
					// resolved session.
					FileRequestDispatcher.getInstance().dispatchFileAction(processType, req, res, us);
				} else {
					logger.log("There is no action defined for the forum process");
				}
			} else {
				LoginPage.getInstance().showLogin(req, res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(e);
		}
	}

} // class
