/*
 * Lists or deletes a logged-in user's favorites through FavoriteHandler, chosen by the subaction
 * values SHOW_FAVORITE and DELETE. Without a session user the login page is shown; a missing,
 * empty or unknown subaction is only logged as an error and nothing is written.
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

public class HttpFavoriteService implements HttpService {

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
		
		String subAction = req.getParameter("subaction");
		
		try {
		    // The session lookup sits inside the try, so a failure in it is printed rather than
		    // thrown to the caller.
		    UserSession uc = EdmsUserManager.getInstance().getSessionUser(req);

		    if (uc != null) {
		        // Both null and empty count as missing; the check comes after the session check,
		        // so an anonymous request with no subaction still gets the login page.
		        if (subAction == null || subAction.equals("")) {
                    this.logger.logError("Favorite Service Sub-Action is null or empty.");
                } else {
                    if (subAction.equals("SHOW_FAVORITE")) {
                        FavoriteHandler.getInstance().listFavorites(uc, req, resp);
                    } else if (subAction.equals("DELETE")) {
                        FavoriteHandler.getInstance().deleteFavorites(uc, req, resp);
                    } else {
                        this.logger.logError("Favorite Service Sub-Action not Found : " + subAction);
                    }
                }
		    } else {
                // route the user back to the login page and tell them they need to log in.
                LoginPage.getInstance().showLogin(req, resp);
            }
		} catch (Exception e) {
		    // Exceptions from FavoriteHandler or the login page end here and are only printed, not
		    // logged.
		    e.printStackTrace();
        }
		
	}
}
