/*
 * Routes calendar requests by their subaction parameter to the calendar renderer or the event
 * handler, and sends a request with no session to the login page. An unrecognised subaction writes
 * nothing, and exceptions are only printed.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpCalendarService implements HttpService {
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

		String subAction = req.getParameter("subaction");

		try {
			UserSession oUserSession = EdmsUserManager.getInstance()
					.getSessionUser(req);

			if (oUserSession != null) { // user has already logged in, do
				// something...
				if (subAction == null || subAction.equals("")) {
					CalendarRenderer.getInstance().render(oUserSession, req, resp);
				} else if (subAction.equals("SHOW_MONTH")) {
					CalendarRenderer.getInstance().render(oUserSession, req, resp);
				} else if (subAction.equals("SHOW_ADD_EVENT")
						|| subAction.equals("SHOW_UPDATE_EVENT")) {
					// add or update event
					CalendarEventHandler.getInstance().showComposePage(
							oUserSession, req, resp);
				} else if (subAction.equals("SAVE_EVENT")
						|| subAction.equals("SAVE_AND_ADD_EVENT")
						|| subAction.equals("UPDATE_EVENT")
						|| subAction.equals("DELETE_EVENT")) {
					CalendarEventHandler.getInstance().handleEventAction(
							oUserSession, req, resp);
				}

			} // end else
			else {
				LoginPage.getInstance().showLogin(req, resp);
			}
		} catch (Exception ex) {
			// The exception is only printed: it is neither logged nor rethrown, so the response
			// may be left empty.
			ex.printStackTrace();
		}
	}
}
