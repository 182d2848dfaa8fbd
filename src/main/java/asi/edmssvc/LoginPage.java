/*
 * Serves the login screen and the requests around it. It renders the login form, authenticates a
 * submitted name, password and domain, fills a new UserSession with view, message and access
 * settings, and then either redirects back to a saved query string or opens the default panel. A
 * failed attempt goes through renderLogin with an error message, and populateLoginForm then reads
 * the pre* hidden fields instead of the fresh parameters, so the previous values carry across
 * attempts. The single shared instance also holds pageName, which each render method overwrites
 * before it looks up its template. Other entry points show a password notice or a session reminder
 * page, switch the session's domain, and log out with a redirect back to the login page.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import asi.edms.data.FileResource;
import asi.edms.data.NotificationSettings;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.DocumentMgr;
import asi.edms.data.MessageDataService;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserAttributes;
import asi.edms.data.UserSession;
import asi.edms.data.ViewManager;
import asi.edmsapi.EdmsApiException;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.EdmsBulletinManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

public class LoginPage {
	private String pageName = "login";
	/**
	 * Shared instance handed out by getInstance; it is created lazily on the first call.
	 */
	private static LoginPage instance = null;

	private LoginPage() {
	}

	/**
	 * Returns the shared instance and creates it if it does not exist yet; init runs on every
	 * call, not only on creation, and its body is empty.
	 */
	public static LoginPage getInstance() throws Exception {
		if (instance == null) {
			instance = new LoginPage();
		}
		instance.init();
		return instance;
	}

	private void init() throws Exception {
	}

	/**
	 * Writes the login page to the response. A null message means a first display, and a non-null
	 * message means a retry that shows that text. Failures while filling or writing the template
	 * are printed and rethrown wrapped in a ServletException.
	 */
	private void renderLogin(HttpServletRequest request,
		HttpServletResponse response,
		String message) throws Exception {
		PrintWriter pw = response.getWriter();
		// pageName is instance state that the other render methods set to their own template
		// names, so it is reset here before the lookup.
		pageName = "login";
		TemplateRenderer template = TemplateLoader.getTemplates().get(pageName).createRenderer();

		try {
			populateLoginForm(request, template, message);
			template.write(pw);

			pw.flush();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	private void populateLoginForm(HttpServletRequest request,
		TemplateRenderer template, String message) throws Exception {
		// The same locale drives the news iframe language, the preselected language option and the
		// G01. labels below.
		Locale locale = resolveLocale(request);

		String login_message = "";
		String loginId = null;
		String domainId = null;
		String queryStr = null;
		if (message != null) {
			//re-display with the values of the previous attempt
			login_message = message;
			loginId = request.getParameter("preLoginId");
			domainId = request.getParameter("preDomainId");
			queryStr = request.getParameter("preQueryString");
		}
		else {
			// On a first display the values come from the plain loginId and domainId parameters
			// and the current query string, which then travels through the form as preQueryString.
			loginId = request.getParameter("loginId");
			domainId = request.getParameter("domainId");
			queryStr = request.getQueryString();
		}

		template.set("actionUrl", request.getRequestURI());
		template.set("login_message", login_message);
		// Values echoed back into the page are HTML-escaped; login_message is set as given.
		template.set("preLoginId", escapeHtml(loginId));
		template.set("preDomainId", escapeHtml(domainId));
		template.set("preQueryString", escapeHtml(queryStr));
		// domainId picks which entry of the option list is preselected.
		template.set("domain_list", buildDomainOptions(domainId));
		template.set("domain_names", buildDomainNames(domainId));
		template.set("default_domain_name", SystemDomainDao.getDefaultDomainName());
		template.set("newsList",
            buildNewsList(request.getRequestURI(), locale));

		template.set("language", escapeHtml(request.getParameter("language")));
		template.set("language_list", buildLanguageOptions(locale));

		// Fill in the localized labels of the page
		LabelResources.getInstance().populateLabels(template, "G01.", locale);
	}

	/**
	 * Returns one table row for the news area. When there are no bulletins of type "E" it holds a
	 * static image. Otherwise it holds an iframe pointing back at this same URI with the bulletin
	 * view action and the resolved language, e.g.
	 * "/app/edms?action=BULLETIN_REQUEST&subaction=VIEW_NEWS&language=de".
	 */
	private String buildNewsList(String requestUri, Locale locale) throws
		Exception {
		StringBuffer buff = new StringBuffer();

		if (!EdmsBulletinManager.getInstance().hasBulletins("E")) {
			buff.append("<tr><td width=\"236\" height=\"210\" bgcolor=\"#4d7186\"><img src=\"../images/login_right.gif\" border=\"0\"></td></tr>");
		}
		else {
			String url = requestUri + "?action=BULLETIN_REQUEST&subaction=VIEW_NEWS&" +
				"language=" + locale.getLanguage();
			buff.append("<tr><td width=\"236\" height=\"202\"><iframe width=\"236\" height=\"210\" src=\"");
			// The URL sits inside a quoted src attribute, so it is escaped here and each '&'
			// becomes "&amp;".
			buff.append(escapeHtml(url));
			buff.append(
				"\" marginwidth=\"0\" marginheight=\"0\" hspace=\"0\" vspace=\"0\" scrolling=\"no\" frameborder=\"0\"></iframe>");
		}

		return buff.toString();
	}

	/**
	 * Replaces the five characters that are special in HTML text and in quoted attributes with
	 * entities, so "a<b" becomes "a&lt;b". Null passes through as null, and every other character
	 * is copied unchanged.
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Starts from the browser's preferred locale and replaces it with a Locale built from the
	 * language parameter when that parameter is non-empty; e.g. language=fr gives a French locale
	 * with no country.
	 */
	private Locale resolveLocale(HttpServletRequest request) {
		Locale locale = request.getLocale(); //default locale is from browser request

		//Check language parameter for custom locale
		String language = request.getParameter("language");
        if (language != null && !language.equals("")) {
            locale = new Locale(language);
        }

		return locale;
	}

	/**
	 * Builds one option for each entry of the comma-separated Supported.Languages setting, falling
	 * back to "en" when the setting is missing or empty. Each label is looked up under COMMON. as
	 * "Lang." plus the code. The entry equal to the locale's language is marked selected; e.g.
	 * "en,de" with a German locale selects the second option.
	 */
	private String buildLanguageOptions(Locale locale) throws Exception {
		StringBuffer buff = new StringBuffer();

		String languages = AppConfig.getInstance().getProperty("Supported.Languages");

		if (languages == null || languages.equals(""))
			languages = "en";

		// split does not trim, so each entry is compared with the language code exactly as written
		// in the setting.
		String lang[] = languages.split(",");

		String langStart = "Lang.";

		for (int i = 0; i < lang.length; i++) {
			buff.append("<option value=\"");
			buff.append(lang[i]);
			buff.append("\" ");
			if (locale.getLanguage().equals(lang[i]))
				buff.append("selected");
			buff.append(">");
			buff.append(LabelResources.getInstance().getLabel("COMMON.", locale,
				langStart + lang[i]));
			buff.append("</option>\r\n");
		}

		return buff.toString();
	}

	/**
	 * Lists the displayed domains as options, skipping null entries. When a domain id was
	 * supplied, only the option with that id is selected. Otherwise every domain whose
	 * getOcrEnabled is true is marked selected. A lookup failure is printed and treated like an
	 * empty list, which yields a single "No domain was found" option.
	 */
	private String buildDomainOptions(String defaultDomainId) {
		StringBuffer buff = new StringBuffer();
		List lst = null;

		try {
			lst = SystemDomainDao.listDisplayedDomains();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (lst != null && lst.size() > 0) {
			for (int i = 0; i < lst.size(); i++) {
				FileResource file = (FileResource)lst.get(i);
				if (file == null)
					continue;
				String domainName = escapeHtml(file.getName());
				String domainId = file.getId();
				if (defaultDomainId != null && !defaultDomainId.equals("")) {
					if (domainId.equals(defaultDomainId)) {
						buff.append("<option value=\"" + domainId + "\" selected>" +
								domainName +
								"</option>");
					}
					else {
						buff.append("<option value=\"" + domainId + "\">" + domainName +
							"</option>");
					}
				}
				else {
					if (file.getOcrEnabled()) {
						buff.append("<option value=\"" + domainId +
							"\" selected>" + domainName +
							"</option>");
					}
					else {
						buff.append("<option value=\"" + domainId + "\">" + domainName +
							"</option>");
					}
				}
			} //end of for loop
		} //end of if
		else { // no domain available
			buff.append("<option>No domain was found");
		}

		return buff.toString();
	}

	/**
	 * Builds a comma-separated list of quoted domain names, e.g. "A","B", from the same
	 * displayed-domain list. Null entries are skipped, and a lookup failure or an empty list gives
	 * an empty string.
	 */
	private String buildDomainNames(String defaultDomainId) {
		StringBuffer buff = new StringBuffer();
		List lst = null;

		try {
			lst = SystemDomainDao.listDisplayedDomains();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (lst != null) {
			for (int i = 0; i < lst.size(); i++) {
				FileResource file = (FileResource)lst.get(i);
				if (file == null)
					continue;
				String domainName = file.getName();
				// Checking the buffer length puts commas only between names, never before the
				// first one.
				if (buff.length() == 0) {
					buff.append("\"" + domainName + "\"");
				}
				else {
					buff.append(",\"" + domainName + "\"");
				}

			} //end of for loop
		} //end of if

		return buff.toString();
	}

	/**
	 * A first display, so renderLogin gets a null message and reads the plain request parameters.
	 */
	public void showLogin(HttpServletRequest request,
		HttpServletResponse response) throws Exception {
		renderLogin(request, response, null);
	}

	/**
	 * Any existing session is invalidated before authentication, so a later request.getSession()
	 * creates a fresh one whose id goes into the UserSession. An EdmsApiException from
	 * authenticate is reported as the session limit being reached. A null UserSession is reported
	 * as a login error. Any other exception is printed and swallowed.
	 */
	public void handleLogin(HttpServletRequest request,
		HttpServletResponse response) {
		try {
			Locale locale = resolveLocale(request);
			boolean fileCabinet = false;
			String queryStr = null;

			// getSession(false) returns null when there is no session, so none is created just to
			// be invalidated.
			HttpSession session = request.getSession(false);
			if (session != null) {
				//invalidate previous session content
				session.invalidate();
			}

			UserSession edmsSession = null;
			try
			{
				edmsSession = authenticate(request, response);
			}catch(EdmsApiException eax)
			{
				Logger.getInstance().log("System reached maximum session, please try to connect next time...");
				renderLogin(request, response ,LabelResources.getInstance().getErrorMessage("G01.", locale, "ReachMaximumSessionError"));
				return;
			}

			if (edmsSession != null) {
				String userId = edmsSession.userId;

				//Set layout attributes to session
				asi.edms.data.ItemHolder currentView = ViewManager.getInstance().getCurrentView(userId);
				edmsSession.setSettings(currentView);
				edmsSession.setFlags(ViewManager.getInstance().getDisplayType(userId));
				edmsSession.setShowThumbnails(ViewManager.getInstance().getThumbnailStatus(userId));
				edmsSession.ipAddress = request.getRemoteAddr();
				// The old session was invalidated above, so this call creates a new session and
				// its id is recorded.
				edmsSession.setSessionId(request.getSession().getId());
				edmsSession.setLocale(locale);
				edmsSession.setUserType(EdmsUserManager.normalizeName(userId));
				edmsSession.setBufferSize(getScreenHeight(request));
				edmsSession.setHomeFolderId(EdmsUserManager.getDefaultFolderForUser(edmsSession));
				edmsSession.setSecondaryParentId(edmsSession.getHomeFolderId());
				edmsSession.setLocked(EdmsMessageManager.getInstance().hasUnreadMessages(userId));
				edmsSession.setHidden(NewFileNotifier.getInstance().hasNewFiles(edmsSession, NotificationSettings.getInstance().getNewFileDuration()));
				edmsSession.setDeleted(MessageDataService.getInstance().isValidPair(userId, edmsSession.getDomainId()));
				edmsSession.setTimestamp(System.currentTimeMillis());
				edmsSession.setMaxRows(EdmsUserManager.getSessionTimeout(userId));
				edmsSession.setPageIndex(EdmsMessageManager.getInstance().getDefaultEmailAccountId(userId));
				edmsSession.setActive(EdmsSecurityManager
					.getInstance().checkFullAccess(edmsSession));
				EdmsUserManager.getInstance().storeSessionUser(edmsSession, request.getSession());

				request.setAttribute("loginSessionId", edmsSession.getSessionId());

				//Set server-wide user attributes context to session
				UserAttributes.initForSession(userId, request.getSession());
				// Rows per page come from the user attribute itemsPerPage, then the
				// FileList.itemsPerPage setting, then 10. Each step is used only when the one
				// before it fails to parse, and parseInt(null) also throws, so missing values fall
				// through too. For example, a user value "abc" and a setting "25" give 25.
				int limitNumber = 10;
				try {
					limitNumber = Integer.parseInt(UserAttributes.getFromSession(request.getSession(), "itemsPerPage"));
				}
				catch (NumberFormatException nfe1) {
					try {
						limitNumber = Integer.parseInt(
							AppConfig.getInstance().getProperty("FileList.itemsPerPage"));
					}
					catch (NumberFormatException nfe2) {
						limitNumber = 10;
					}
				}
				edmsSession.setRowCount(limitNumber);

				// When the pre* fields name the same user who just logged in, the browser goes
				// back to the saved query string on this URI; otherwise the default panel opens.
				if (isSameUser(request, response, edmsSession)) {
					queryStr = request.getParameter("preQueryString");
					response.sendRedirect(request.getRequestURI() + "?" +
						queryStr);
				}
				else {
					PanelService.getInstance().openDefaultPanel(edmsSession, request, response);
				}
			}
			else {
				String errMsg = LabelResources.getInstance().getErrorMessage(
						"G01.", locale, "LoginError");

				renderLogin(request, response, errMsg + " " +
					LabelResources.getInstance().getErrorMessage("G01.", locale,
					"LoginCaseSensitive"));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Logs the current user out and redirects to this same URL with the action that shows the
	 * login page; failures are only printed.
	 */
	public void redirectToLogin(HttpServletRequest request,
		HttpServletResponse response) {
		try {
			EdmsUserManager.logout(request);
			response.sendRedirect(request.getRequestURL() +
				"?action=LOGIN_REQUEST&subaction=SHOW_PAGE");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the credentials and maps the domain name to an id, then authenticates only when the
	 * domain is known. An unknown domain returns null, which handleLogin reports as a login error.
	 * ADPass is passed through WebFormHelper.hexDecodeShifted before use.
	 */
	private UserSession authenticate(HttpServletRequest request, HttpServletResponse response) throws
		Exception {
		UserSession session = null;

		String loginName = request.getParameter("login_name");
		String password = request.getParameter("password");
		String domainName = request.getParameter("domain_name");
		String domainId = SystemDomainDao.findDomainIdByName(domainName);
		String adPassword = WebFormHelper.hexDecodeShifted(request.getParameter(
			"ADPass"));

		if (domainId != null) {
			session = EdmsUserManager.getInstance().authenticate(domainId, loginName,
				password, adPassword);
		}

		return session;
	}

	/**
	 * True only when both preLoginId and preDomainId are non-empty and resolve to the session's
	 * user id. A failed resolve leaves tmpUserId null and so gives false.
	 */
	private boolean isSameUser(HttpServletRequest request, HttpServletResponse response, UserSession session) {
		boolean isSame = false;
		String preLoginId = request.getParameter("preLoginId");
		String preDomainId = request.getParameter("preDomainId");

		if (preLoginId != null && !preLoginId.equals("") && preDomainId != null &&
			!preDomainId.equals("")) {
			String tmpUserId = null;
			try {
				tmpUserId = DocumentMgr.getInstance().resolveName(preLoginId, preDomainId);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (session.userId.equals(tmpUserId))
				isSame = true;
		}

		return isSame;
	}

	/**
	 * Looks up the domain id by name and asks MessageManager to send a password for the login. A
	 * LoginNotFoundException switches the notice to the failure text, while any other exception is
	 * printed and no page is written.
	 */
	public void sendPassword(HttpServletRequest request,
		HttpServletResponse response) {
		MessageManager passwordMailer = null;
		boolean success = false;

		try {
			passwordMailer = MessageManager.getInstance();
			String loginName = request.getParameter("login_name");
			String domainName = request.getParameter("domain_name");
			String tmpDomain = SystemDomainDao.findDomainIdByName(domainName);

			String message = "New temporary password was send to your email address.";
			try {
				passwordMailer.sendPasswordByLoginId(loginName, tmpDomain);
				success = true;
			} catch (asi.edms.data.LoginNotFoundException notFound) {
				success = false;
			}
			if (!success) {
				message = "There were some problem during sending password.Try again.";
			}
			renderPasswordNotice(request, response, message);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Renders the password_notice page with the action URL, the escaped login name, the given
	 * message, and contact details taken from system settings.
	 */
	private void renderPasswordNotice(HttpServletRequest request,
		HttpServletResponse response,
		String message) throws Exception {
		PrintWriter pw = response.getWriter();
		TemplateRegistry temps = TemplateLoader.getTemplates();
		pageName = "password_notice";
		TemplateRenderer template = temps.get(pageName).createRenderer();

		// These headers ask browsers and proxies not to cache the notice, and the Expires value of
		// 0 marks it as already expired.
		response.setContentType("text/html");
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);

		try {
			template.set("actionUrl", request.getRequestURI());
			template.set("login_name", escapeHtml(request.getParameter("login_name")));
			template.set("message", message);

			String email = StatusCache.getValue("Email_DefaultSender");
			// A missing or blank sender setting falls back to a built-in address; the telephone
			// below follows the same rule.
			if (email != null && email.trim().length() > 0) {
				template.set("email", email);
			}
			else {
				template.set("email", "info@vendor.example");
			}
			String telephone = EdmsUserManager.getInstance().getSystemTelephone();
			if (telephone != null && telephone.trim().length() > 0) {
				template.set("telephone", telephone);
			}
			else {
				template.set("telephone", "555-555-0100");
			}
			template.write(pw);
			pw.flush();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * Renders the oe_session_reminder template, filled only with the G01. labels in the resolved
	 * locale.
	 */
	public void showSessionReminder(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Locale locale = resolveLocale(request);
		PrintWriter pw = response.getWriter();
		TemplateRegistry temps = TemplateLoader.getTemplates();
		pageName = "oe_session_reminder";
		TemplateRenderer template = temps.get(pageName).createRenderer();

		LabelResources.getInstance().populateLabels(template, "G01.", locale);

		template.write(pw);

        pw.flush();
	}

	/**
	 * Switches a logged-in session to the domain id in currentDomainId. It recomputes the domain
	 * name, home folder, secondary parent and the isValidPair flag for the new domain, removes any
	 * corpNews session attribute, and then opens the default panel.
	 */
	public void selectDomain(UserSession session, HttpServletRequest request,
							 HttpServletResponse response) throws Exception
	{
		String domainId = request.getParameter("currentDomainId");
		session.setDomainId(domainId);
		session.setDomainName(SystemDomainDao.findDomainNameById(domainId));

		session.setHomeFolderId(EdmsUserManager.getDefaultFolderForUser(session));
		session.setSecondaryParentId(session.getHomeFolderId());
		session.setDeleted(MessageDataService.getInstance().isValidPair(session.getUserId(), session.getDomainId()));

		if((String) request.getSession().getAttribute("corpNews")!=null)
			request.getSession().removeAttribute("corpNews");

		PanelService.getInstance().openDefaultPanel(session, request, response);
	}

	/**
	 * Parses screenHeight for the session buffer size; a missing or non-numeric value leaves the
	 * default of 1024.
	 */
	private int getScreenHeight(HttpServletRequest request) {
		int bufferSize = 1024;

		try {
			bufferSize = Integer.parseInt(request.getParameter("screenHeight"));
		}
		catch (NumberFormatException nfe) {}

		return bufferSize;
	}
}
