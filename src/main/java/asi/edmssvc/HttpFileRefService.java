/*
 * Redirects file requests to the download action, logging the user in first when needed. process
 * either redirects at once or first builds a session user: authenticate checks the credentials,
 * then view settings, locale, user type and home folder are set, and the user is stored in a fresh
 * HTTP session before redirectToFile runs. Missing credentials or a failed login hand the request
 * to LoginPageHandler instead. init must run first, since it sets both the logger and that
 * handler.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edms.data.ViewManager;
import asi.edmsapi.EdmsUserManager;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  Redirects the request to the download of a file. Without a session the user
 *  is first logged in from the domain, login_name and password parameters.
 */
public class HttpFileRefService implements HttpService {
    private Logger logger = null;
    private LoginPageHandler loginRedirector = null;
    
    public HttpFileRefService() {
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#init(asi.utility.AppConfig)
     */
    public void init(AppConfig config) throws Exception {
        try {
            logger = Logger.getInstance();
            loginRedirector = LoginPageHandler.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#close()
     */
    public void close() throws Exception {
    }

    public void redirectToFile(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
        String getFileId = req.getParameter("getfile");
        // String.valueOf turns a missing getfile into the text "null" before encoding; getfile=42
        // on /edms gives /edms?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=42.
        resp.sendRedirect(req.getRequestURI() + "?action=FILE_MANAGE_REQUEST" +
                          "&subaction=FILE_DOWNLOAD" +
                          "&resId=" + URLEncoder.encode(String.valueOf(getFileId), "UTF-8"));
    }
    
    /* (non-Javadoc)
     * @see asi.utility.HttpService#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void process(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        UserSession uc = EdmsUserManager.getInstance().getSessionUser(req);

        try {
            if (uc != null) {
                    redirectToFile(req, resp);
            } else {
            	String domain = req.getParameter("domain");
            	String userId = req.getParameter("login_name");
            	String password = req.getParameter("password");
            	// All three parameters are needed; with any one absent the request goes to the
            	// login handler without an authentication attempt.
            	if (domain == null || userId == null || password == null) {
        			loginRedirector.handleRequest(req, resp);
            	}
            	else {
            		uc = EdmsUserManager.getInstance().authenticate(domain, userId, password, "");
            		if (uc == null) {
            			// unsuccessful login, redirect to login page           			
            			loginRedirector.handleRequest(req, resp);
            		}
            		else {
            			String login_name = uc.userId;

            			// View settings, display flags and thumbnail status are loaded by the
            			// authenticated user id, not the raw login_name parameter.
            			uc.setSettings(ViewManager.getInstance().getCurrentView(login_name));
                        uc.setFlags(ViewManager.getInstance().getDisplayType(login_name));
                        uc.setShowThumbnails(ViewManager.getInstance().getThumbnailStatus(login_name));
                        uc.ipAddress = req.getRemoteAddr();
                        // The session that existed before login is invalidated first, so the
                        // getSession call below creates a new one, and its id, not the old one, is
                        // stored in the user.
                        HttpSession oldSession = req.getSession(false);
                        if (oldSession != null) {
                            oldSession.invalidate();
                        }
                        uc.setSessionId(req.getSession().getId());
                        uc.setLocale(this.resolveLocale(req));
                        uc.setUserType(EdmsUserManager.normalizeName(uc.getUserId()));
                        asi.edms.data.DocumentMgr.getInstance().getSettings(uc);

                        uc.setSecondaryParentId(uc.getHomeFolderId());
                    
                        // Stores the user in the new session, so later requests find it through
                        // getSessionUser and take the direct redirect branch.
                        EdmsUserManager.getInstance().storeSessionUser(uc, req.getSession());
                        
                        String sessionId = uc.getSessionId();
                        req.setAttribute("loginSessionId", sessionId);
                        redirectToFile(req, resp);
            		}
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Locale resolveLocale (HttpServletRequest req) {
        Locale lo = req.getLocale();
        String lang = req.getParameter("language");
        // A non-empty language parameter replaces the browser locale with a language-only locale,
        // e.g. language=fr gives fr with no country; null or empty keeps req.getLocale().
        if (lang != null && !lang.equals("")) {
            lo = new Locale(lang);
        }
        return lo;
    }
}
