/*
 * Renders and updates the user profile page. Action methods such as updateProfile,
 * setTemplateUser, setAdministrator and validateLoginId do their work, put a status text in the
 * shared message field and then call showProfile. showProfile picks whose profile to show, fills
 * the user_profile template through fillTemplate and writes it to the response. fillTemplate shows
 * message once and then clears it, so the field carries one status text from an action to the next
 * render. The methods that write message are synchronized on the singleton, while
 * changeWorkingFolder and setProfileVisibility only change stored or session data and render
 * nothing.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.FileResource;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.LdapAuthenticator;
import asi.edmsapi.LookupCache;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.ValueUtil;

/**
 * This class is responsible for managing and rendering user profile pages. Send
 * all kinds of user setting inquiries to appropriate method of this class to
 * display those information.
 */
public class UserProfileAction {
	/**
	 * Key of the template looked up on each render; a fresh renderer is created per call, so no
	 * values carry over between pages.
	 */
	private String templateName = "user_profile";
	/**
	 * Status text shared across requests: actions write it and fillTemplate reads and clears it,
	 * so touch it only from synchronized methods or code they call.
	 */
	private String message = "";

	private static UserProfileAction instance = null;

	/**
	 * Synchronized on the class, so only one instance is ever created.
	 */
	public static synchronized UserProfileAction getInstance() throws Exception {
		if (instance == null) {
			instance = new UserProfileAction();
		}
		return instance;
	}

	private UserProfileAction() {
	}

	private void initialize() throws Exception {
	}

	/**
	 * Chooses the target login and domain, loads the matching UserInfo, fills the template and
	 * writes it. Any failure, including a missing subaction parameter, is printed and rethrown as
	 * ServletException.
	 */
	private void renderProfile(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		PrintWriter out = resp.getWriter();
		TemplateRenderer template = null;
		UserInfo user = null;
		String userId;
		String domainId;

		template = TemplateLoader.getTemplates().get(templateName).createRenderer();
		try {
			// The context in the ucontext attribute replaces the session user only for
			// SET_TEMPLATE, SET_USER_AS_ADMINISTRATOR and USER_VALIDATE, so those subactions
			// display that user rather than the caller.
			if (req.getAttribute("ucontext") != null
					&& (req.getParameter("subaction").equals("SET_TEMPLATE")
							|| req.getParameter("subaction").equals("SET_USER_AS_ADMINISTRATOR") || req.getParameter(
							"subaction").equals("USER_VALIDATE"))) {
				userId = ((UserSession) req.getAttribute("ucontext")).getUserLogin();
				domainId = ((UserSession) req.getAttribute("ucontext")).getDomainId();
			} else {
				userId = session.getUserLogin();
				domainId = session.getDomainId();
			}

			// USER_VALIDATE rebuilds the user from the submitted form so the entered values
			// reappear. The two profile subactions, and a blank login or domain, load by the
			// userId parameter; otherwise the login chosen above is used.
			if (req.getParameter("subaction").equals("USER_VALIDATE")) {
				user = parseUserFromRequest(session, req);
			} else if (req.getParameter("subaction").equals("UPDATE_USER_PROFILE")
					|| req.getParameter("subaction").equals("SHOW_USER_PROFILE1")) {
				user = loadUserByUserId(req.getParameter("userId"));
			} else if (userId == null || userId.trim().length() == 0 || domainId == null || domainId.trim().length() == 0) {
				user = loadUserByUserId(req.getParameter("userId"));
			} else {
				user = loadUser(userId);
			}

			// A profile whose full name is "system", in any case, is shown read-only and disabled
			// for SHOW_USER_PROFILE1.
			if (req.getParameter("subaction").equals("SHOW_USER_PROFILE1") && user.getFullName().equalsIgnoreCase("system")) {
				template.set("readonly", "readonly");
				template.set("disabled", "disabled");
			}

			fillTemplate(session, req, user, template);

			template.write(out);
			out.flush();
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new ServletException(exp);
		}
	}

	/**
	 * Appends entity query parameters to the Image.Base.URL setting; for example, key "42" gives
	 * base + "?entityPk=42&entityType=person&noEntityPhoto=no_photo_person.jpg". Returns null when
	 * AppConfig yields no instance.
	 */
	private String buildImageUploadUrl(String entityKey) throws Exception {
		String imageUploadUrl = null;

		AppConfig config = AppConfig.getInstance();

		if (config != null) {
			imageUploadUrl = new StringBuffer().append(config.getProperty("Image.Base.URL")).append("?entityPk=")
					.append(entityKey).append("&entityType=").append("person").append("&noEntityPhoto=").append(
							"no_photo_person.jpg").toString();
		}

		return imageUploadUrl;
	}

	/**
	 * COUNTRY_CODES and COUNTRY_NAMES are read by the same index, so they must stay the same
	 * length and in the same order.
	 */
	private String buildCountryOptions(String country) {
		StringBuffer strBuf = new StringBuffer();
		// Null or empty defaults to "CA"; a code not in the list leaves no option selected.
		if (country == null || (country != null && country.equals(""))) {
			country = "CA";
		}

		for (int i = 0; i < CommonConstants.COUNTRY_CODES.length; i++) {
			if (country.equals(CommonConstants.COUNTRY_CODES[i])) {
				strBuf = strBuf.append("<option value=\"").append(CommonConstants.COUNTRY_CODES[i]).append("\" selected>").append(
						CommonConstants.COUNTRY_NAMES[i]);
			} else {
				strBuf = strBuf.append("<option value=\"").append(CommonConstants.COUNTRY_CODES[i]).append("\">").append(
						CommonConstants.COUNTRY_NAMES[i]);
			}
		}

		return strBuf.toString();
	}

	/**
	 * Keeps null out of template values by mapping it to an empty string.
	 */
	private String nullToEmpty(String s) {
		if (s == null || s.equals("")) {
			s = "";
		}

		return s;
	}

	/**
	 * Positive values print as the number, so 30 gives "30"; zero or a negative value gives
	 * "Undefined".
	 */
	private String formatSessionTimeout(int maxRetries) {
		if (maxRetries > 0) {
			return String.valueOf(maxRetries);
		}
		
		return "Undefined";		
	}
	
	/**
	 * Sets the profile template's placeholders from the session, the request and the loaded user,
	 * then clears message. Template keys pair with the UserInfo properties that
	 * parseUserFromRequest fills. For example, form field fname is saved with setCompany and shown
	 * here as first_name, so a field change needs matching edits on both sides.
	 */
	private void fillTemplate(UserSession session, HttpServletRequest req, UserInfo user, TemplateRenderer template)
			throws Exception {
		template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(9, session));
		LabelResources.getInstance().populateLabels(template, "G19.", session.getLocale());

		template.set("actionUrl", req.getRequestURI());
		template.set("status", "temporary unavailable");
		// The user's title holds the userId parameter set in parseUserFromRequest, so it serves as
		// the image entity key.
		template.set("imageUploadUrl", buildImageUploadUrl(user.getTitle()));
		template.set("profileImageURL", WebFormHelper.buildPhotoPath(user.getSequence(), req.getContextPath(), "P"));
		template.set("signatureImageURL", WebFormHelper.buildPhotoPath(user.getGroupName(), req.getContextPath(), "S"));

		template.set("login_id", nullToEmpty(user.getFullName()));
		template.set("first_name", nullToEmpty(user.getCompany()));
		template.set("last_name", nullToEmpty(user.getCity()));
		template.set("e_mail", nullToEmpty(user.getEmail()));
		template.set("membership", nullToEmpty(user.getGender()));
		if (user.getCreatedDate() != null) {
			template.set("register_date", nullToEmpty(user.getCreatedDate().toString()));
		}
		template.set("company", nullToEmpty(user.getGroupNameAlt()));
		template.set("position", nullToEmpty(user.getNickname()));
		template.set("address", nullToEmpty(user.getDepartment()));
		template.set("city", nullToEmpty(user.getJobTitle()));
		template.set("state", nullToEmpty(user.getAltEmail()));
		template.set("p_code", nullToEmpty(user.getOfficePhone()));
		template.set("country_list", buildCountryOptions(user.getFax()));
		template.set("phone", nullToEmpty(user.getPhotoPath()));
		template.set("fax", nullToEmpty(user.getAddress()));
		template.set("accountNum", nullToEmpty(user.getComments()));
		template.set("web_site", nullToEmpty(user.getWebsite()));
		template.set("working_folder", nullToEmpty(user.getMemo()));
		template.set("expired_date", nullToEmpty(user.getShortCode()));
		template.set("session_timeout", formatSessionTimeout(user.getMaxRetries()));
		template.set("message", message);
		template.set("userId", nullToEmpty(user.getTitle()));
		template.set("profileImageTarget", "P");
		template.set("signatureImageTarget", "S");
		// Viewers who are neither the system login nor an administrator get userType M, and
		// systemlt and systemgt wrap a template section in an HTML comment to hide it.
		if (isSystemRequest(req) || isAdministrator(session.getUserLogin())) {
			template.set("userType", "A");
		} else {
			template.set("userType", "M");
			template.set("systemlt", "<!--");
			template.set("systemgt", "-->");
		}
		// The system account's own profile also hides that section and reports S; otherwise only a
		// system viewer gets isSystem and the shown user's A or M type.
		if (user.getFullName().equalsIgnoreCase("system")) {
			template.set("systemlt", "<!--");
			template.set("systemgt", "-->");
			template.set("originalUserType", "S");
		} else if (isSystemRequest(req)) {
			template.set("isSystem", "1");
			if(isAdministrator(user.getFullName())) {
				template.set("originalUserType", "A");
			} else {
				template.set("originalUserType", "M");
			}
		}

		/*
		 * Active directory domain settings of the user
		 */
		if (user.getExtension() == null) {
			// Without an AD domain, the list has nothing preselected and is disabled; with one,
			// that domain is selected and the default domain id and name come from location.
			template.set("AD_domain_list", SystemDomainDao.buildDomainOptions(SystemDomainDao.listAdDomains(), ""));
			template.set("ADDomainDisabled", "disabled");
		} else {
			template.set("AD_domain_list", SystemDomainDao.buildDomainOptions(SystemDomainDao.listAdDomains(), user
					.getExtension()));
			template.set("AD_check_status", "checked");
			template.set("default_domain_id", user.getLocation());
			template.set("default_domain_name", SystemDomainDao.findDomainNameById(user.getLocation()));
		}

		
		/*
		 * Domains the user has been assigned to.
		 */
		List chosenDomainList = user.getGroups();
		template.set("chosenDomains", SystemDomainDao.buildDomainOptions(chosenDomainList, null));

		/*
		 * Only system can see the complete domain list
		 */
		List allDomainList = SystemDomainDao.listNonAdDomains();
		// The system login gets all non-AD domains minus those already chosen. Any other viewer
		// with no chosen list sees only the session's domain, and one with a list gets no
		// domainList value.
		if (session.getUserLogin().equalsIgnoreCase("system")) {
			template.set("domainList", SystemDomainDao.buildDomainOptions(RegistrationController.getInstance()
					.subtractDomains(allDomainList, chosenDomainList), null));
		} else if (chosenDomainList == null) {
			template.set("domainList", new StringBuffer().append("<option value=\"").append(session.domainId).append(
					"\" selected>").append(SystemDomainDao.findDomainNameById(session.domainId)).append("</option>")
					.toString());
		}

		// Renders the next step number, so step=2 gives "3".
		template.set("step", String.valueOf(WebFormHelper.getIntParameterOrZero(req, "step") + 1));

		/*
		 * Set active and suspended visibility
		 */
		if (user.getAccessLevel() == 0) {
			// Level 0 hides the active controls; any other level hides the suspended ones and
			// checks activeFlag for 1 or awayFlag for anything else, such as 2.
			template.set("hideActiveStatus", "style='display:none'");
		} else {
			template.set("hideSuspendedStatus", "style='display:none'");
			if (user.getAccessLevel() == 1) {
				template.set("activeFlag", "checked");
			} else {
				template.set("awayFlag", "checked");
			}
		}
		
		/*
		 * Show the backup user on the user info page
		 */
		if (user.getNote()!=null) {
			template.set("backupUserId", user.getNote());
			// The note holds the backup user's id, and the display name is looked up from it.
			template.set("backupUserName", EdmsUserManager.getInstance().getUserFullName(user.getNote()));
		}
		
		// Reset before next processing
		message = "";
	}

	/**
	 * Saves the submitted profile only when the login is free for this user id, then re-renders
	 * with the outcome. Exceptions are only printed, so a failure can leave the response empty.
	 */
	public synchronized void updateProfile(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		UserInfo user = null;
		boolean success = false;

		try {
			user = parseUserFromRequest(session, req);
			
			// isLoginFreeFor receives the requested login and the user id being edited.
			if (LookupCache.getInstance().isLoginFreeFor(user.getFullName(), user.getTitle())) {

				success = saveUser(user, session.getDomainId());

				if (success) {
					message = "The profile was successfully updated.";
				} else {
					message = "Erros occurs during updating. Please try again.";
				}
			} else {
				message =  new StringBuffer().append("User ").append(ValueUtil.escapeHtml(user.getFullName())).append(" is already registered.<br>")
							.append("Please select another login ID.").toString();
			}

			showProfile(session, req, resp);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * The profile is saved first, and only after that succeeds is the userId parameter made the
	 * template user; either failure gives the same message.
	 */
	public synchronized void setTemplateUser(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		UserInfo user = null;
		boolean success = false;

		try {
			user = parseUserFromRequest(session, req);

			success = saveUser(user, session.getDomainId());

			if (!success) {
				message = "Error occurs during setting template user. Please try again.";
			} else {
				EdmsUserManager edmsMgr = EdmsUserManager.getInstance();

				if (edmsMgr.setTemplateUser(req.getParameter("userId"))) {
					message = "Template User has been set";
				} else {
					message = "Error occurs during setting template user. Please try again.";
				}
			}

			showProfile(session, req, resp);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * A missing folder parameter is stored as an empty string; nothing is rendered, and errors are
	 * only printed.
	 */
	public void changeWorkingFolder(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		String workingFolder = req.getParameter("folder");
		workingFolder = (workingFolder == null) ? "" : workingFolder;
		try {
			setWorkingFolder(session.getUserId(), workingFolder);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public synchronized void setAdministrator(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		boolean adminFlag = false;
		boolean success = false;

		try {
			// A missing or non-numeric setadmin leaves adminFlag false, so the call below then
			// clears the admin flag.
			adminFlag = (Integer.parseInt(req.getParameter("setadmin")) == 1);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		try {
			// The target is the user in the ucontext attribute, not the caller; without that
			// attribute the call throws and only the stack trace is printed.
			success = setAdminFlag(((UserSession) req.getAttribute("ucontext")).getUserId(), adminFlag);
			if (success) {

				if (adminFlag) {
					message = "The user is an administrator now.";
				} else {
					message = "The user is not an administrator now.";
				}
			} else {
				message = "Error occurs during setting. Please try again.";
			}
			showProfile(session, req, resp);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * The synchronized actions re-enter this method on the same instance, which Java monitors
	 * allow.
	 */
	public synchronized void showProfile(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		initialize();
		renderProfile(session, req, resp);
	}

	public void setProfileVisibility(UserSession session, HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		// Defaults to 1, so only an explicit 0 hides the profile; a bad value keeps it enabled.
		int show = 1;

		try {
			show = Integer.parseInt(req.getParameter("show"));
		} catch (Exception exp) {
		}

		if (show == 0) {
			session.setEnabled(false);
		} else {
			session.setEnabled(true);
		}
	}


	/**
	 * Builds an unsaved UserInfo from the form. When no new password is given, the userId
	 * parameter must name an existing user, because the stored password is copied from that
	 * record.
	 */
	public UserInfo parseUserFromRequest(UserSession session, HttpServletRequest req) throws Exception {
		UserInfo user = null;
		String userId = null;

		user = new UserInfo();

		userId = req.getParameter("userId");

		user.setFullName(req.getParameter("login_Id"));
		user.setTitle(userId);
		user.setCompany(req.getParameter("fname"));
		user.setCity(req.getParameter("lname"));
		user.setEmail(req.getParameter("email"));
		// A non-empty new_password is encrypted by AccessManager before it is kept in the middle
		// initial property.
		if(req.getParameter("new_password")!=null && !req.getParameter("new_password").equals("")) {
			user.setMiddleInitial(asi.edms.common.AccessManager.getInstance().encrypt(req.getParameter("new_password")));
		} else {
			user.setMiddleInitial(loadUserByUserId(userId).getMiddleInitial());
		}
		user.setGroupName(req.getParameter("company"));
		user.setNickname(req.getParameter("position"));
		user.setJobTitle(req.getParameter("city"));
		user.setAltEmail(req.getParameter("state"));
		user.setDepartment(req.getParameter("address"));
		user.setOfficePhone(req.getParameter("p_code"));
		user.setFax(req.getParameter("country"));
		user.setPhotoPath(req.getParameter("phone"));
		user.setAddress(req.getParameter("fax"));
		user.setComments(req.getParameter("accountNum"));
		user.setWebsite(req.getParameter("web_site"));
		user.setMemo(req.getParameter("working_folder"));
		user.setShortCode(req.getParameter("expiredDate"));
		user.setMaxRetriesText(req.getParameter("sessionTimeout"));
		user.setAccessLevelValue(WebFormHelper.getIntParameterOrZero(req, "status"));
		user.setNote(req.getParameter("backupUserId"));
		
		// AD settings are taken only when ADUser is "1"; default_domain_id must then be present,
		// and an empty value leaves location unset.
		if (req.getParameter("ADUser") != null && req.getParameter("ADUser").equals("1")) {
			user.setExtension(req.getParameter("ADDomain"));
			if (!req.getParameter("default_domain_id").equals("")) {
				user.setLocation(req.getParameter("default_domain_id"));
			}
		}

		// Administrators assign domains from the chosenDomainList values; others get the session
		// user's current domains, so their list cannot change through this form.
		if (isAdministrator(session.getUserLogin())) {
			user.setGroups(RegistrationController.getInstance().toDomainList(req.getParameterValues("chosenDomainList")));
		} else {
			user.setGroups(SystemDomainDao.listDomainsForUser(session.getUserId()));
		}

		return user;
	}

	/**
	 * The returned boolean decides which status message the actions show.
	 */
	public boolean saveUser(UserInfo user, String domainId) throws Exception {
		UserProfileDA userProfile = UserProfileDA.getInstance();
		return userProfile.updateUserProfile(user, domainId);
	}
	
	/**
	 * Looks up by login, while loadUserByUserId looks up with the userId parameter.
	 */
	public UserInfo loadUser(String userId) throws Exception {
		return UserProfileDA.getInstance().getUserProfileByLogin(userId);
	}
	
	public UserInfo loadUserByUserId(String userId) throws Exception {
		return UserProfileDA.getInstance().getUserProfile(userId);
	}

	public boolean setWorkingFolder(String userId, String workingFolder) throws Exception {
		return UserProfileDA.getInstance().updateWorkingFolder(userId, workingFolder);
	}
	
	public boolean setAdminFlag(String userId, boolean adminFlag) throws Exception {
		return UserProfileDA.getInstance().setUserType(userId, adminFlag);
	}

	/**
	 * True only when EdmsUserManager reports type "A"; any exception counts as not administrator.
	 */
	private boolean isAdministrator(String userLogin) {
		boolean status=false;
		try {
			if (EdmsUserManager.getUserType(userLogin).equals("A")) {
				status=true; 
			}
		} catch (Exception exp) {
		}

		
		return status;
	}
	
	/**
	 * Checks the login of the session attached to the request, not the session passed to the
	 * action; "system" matches in any case.
	 */
	private boolean isSystemRequest(HttpServletRequest req) {

		UserSession session = EdmsUserManager.getInstance().getSessionUser(req);
		if (session == null) {
			return false;
		}
		String userId = session.getUserLogin();

		if (userId == null) {
			return false;
		}

		if (userId.equalsIgnoreCase("system")) {
			return true;
		}

		return false;
	}

	/**
	 * Checks that the requested login is free and, for AD users, that the domain can authenticate
	 * it, then re-renders with the verdict; nothing is saved.
	 */
	public synchronized void validateLoginId(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		try {

			String loginId = req.getParameter("userId");
			String newUser = req.getParameter("login_Id");
			
			if (LookupCache.getInstance().isLoginFreeFor(newUser, loginId)) {
				if (req.getParameter("ADUser") != null && req.getParameter("ADUser").equals("1")) {
					String password = req.getParameter("new_password");
					String domainName = req.getParameter("ADDomain");
					String hexCode = req.getParameter("ADPass");
					// The value read from new_password is replaced by the decoded ADPass value,
					// which is what reaches the authenticator.
					password = WebFormHelper.hexDecodeShifted(hexCode);
					
					FileResource domain = SystemDomainDao.findDomain(domainName);
					// Authentication is tried only for a known domain whose ACL flag is set;
					// otherwise the same failure message is shown.
					if (domain != null && domain.getAclFlag()
							&& LdapAuthenticator.authenticateWithPassword(domain.getName(), domain.getId(), domain
									.getFileId(), newUser, password)) {
						message = "User ID is valid.";
					} else {
						message = new StringBuffer().append("Fail to authenticate user ").append(ValueUtil.escapeHtml(newUser))
								.append(" by active directory server.").toString();
					}
				} else {
					message = "User ID is valid.";
				}
			} else {
				// The login is HTML-escaped because message is written into the page.
				message = new StringBuffer().append("User ").append(ValueUtil.escapeHtml(newUser))
						.append(" is already registred.<br>Please select another login ID.").toString();
			}

			showProfile(session, req, resp);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
}
