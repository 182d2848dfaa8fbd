/*
 * Handles user identity for the API layer. It authenticates a login against either a local
 * password check or an LDAP-backed domain, builds a UserSession, and keeps that session in the
 * HTTP session under the session's own id. It also offers a set of user, group and folder lookups.
 * The singleton made by getInstance runs init, which fills the shared static collaborators
 * (logger, connection pool, document manager, security manager) that the static authenticate path
 * reads, so getInstance must have run before authenticate is called. The direct JDBC lookups
 * borrow a pooled connection and give it back in finally, while most other methods pass straight
 * through to DataService or UserDataAccess.
 */
package asi.edmsapi;

import asi.edms.data.DataService;
import asi.edms.data.DocAudit;
import asi.edms.data.EmailDao;
import asi.edms.data.OperatorUser;
import asi.edms.data.SearchResult;
import asi.edms.data.FileResource;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class EdmsUserManager {
	// singleton
	private static EdmsUserManager instance = null;
	/**
	 * Assigned only in init; authenticate reads it statically, so it is null until getInstance has
	 * created the instance.
	 */
	static private EdmsSecurityManager accessControl = null;
	/**
	 * Java interns string literals, so any other class that synchronizes on the literal "block"
	 * shares this monitor, as FaxManager does.
	 */
	static private String lockObject = "block";

	// resources
	private static asi.edms.data.DocumentMgr dataManager = null;
	/**
	 * Assigned in init and used to log failures from getInstance.
	 */
	private static Logger exceptionLogger = null;
	private static DbConnectionManager connectionPool = null;
	private static AppConfig appConfig = null;
	private Hashtable sessions = null;

	private EdmsUserManager() {
	}

	/**
	 * Creates the instance lazily and runs init while holding lockObject. Exceptions from init are
	 * caught and logged here rather than thrown, and the method then returns whatever instance was
	 * assigned.
	 */
	public static EdmsUserManager getInstance() {
		if (instance == null) {
			synchronized (lockObject) {
				try {
					instance = new EdmsUserManager();
					// init must follow construction, because every static collaborator stays null
					// until it runs.
					instance.init();
				} catch (Exception e) {
					exceptionLogger.logMessage("Error getInstance of EdmsUserManager: "
							+ e.getMessage());
				}
			}
		}
		return instance;
	}

	private void init() throws Exception {
		// The logger is fetched first, so it is already set if a later step fails and getInstance
		// logs the failure.
		exceptionLogger = asi.utility.Logger.getInstance();
		connectionPool = DbConnectionManager.getInstance(AppConfig.getInstance());
		dataManager = asi.edms.data.DocumentMgr.getInstance();
		accessControl = EdmsSecurityManager.getInstance();
		sessions = new Hashtable();

	}

	/**
	 * authenticate a user against the given domain
	 * 
	 * @param domain
	 *            selected domain id
	 * @param userId
	 *            user login
	 * @param password
	 *            password checked for non-A/D users
	 * @param password1
	 *            password checked for A/D users
	 */

	public static UserSession authenticate(String domain,
			String userId, String password, String password1)
			throws Exception {
		UserSession user = null;
		// A non-null AD_Domain_ID on an active Users row marks an A/D user. A null result covers a
		// local user, and also a login that is unknown or not active.
		String user_domain = getUserDomainId(userId);
		// The record of the domain the user chose. The code treats a true ACL flag as an
		// LDAP-backed domain, and a local user can only log in to a domain whose flag is false.
		FileResource user_domain2 = asi.edms.data.SystemDomainDao
				.findDomain(domain);
		if (user_domain == null) { // b) is a non-ad user
			if (user_domain2.getAclFlag() == false){
				// Local path: the password parameter must pass checkPassword and isAllowed must
				// return false. The license check is skipped when the login is "system", compared
				// without regard to case.
				if (accessControl.checkPassword(domain, userId, password)
						&& !accessControl.isAllowed(userId)){
					if (!userId.equalsIgnoreCase("system"))
						LicenseManager.getInstance().checkLicense();
					user = buildUserContext(domain, userId);
				}
			}
		} else {// a) is an A/D user
			// check if domain id is same as user original domain id
			asi.edms.data.FileResource domain2 = asi.edms.data.SystemDomainDao
					.findDomain(user_domain);
			// A/D path: the user's own A/D domain must exist and be flagged. password1 is then
			// checked by LdapAuthenticator using that domain's name, task name and file id.
			if (domain2 != null && domain2.getAclFlag()) {
				// LDAP
				if (LdapAuthenticator.authenticateWithPassword(
						domain2.getName(), domain2.getTaskName(), domain2
								.getFileId(), userId, password1)) {
					// Chooses the session domain. If the user picked their own A/D domain, it is
					// replaced by the result of getDefaultDomainId. If they picked some other
					// flagged domain, it becomes null and no session is built. Otherwise the
					// picked domain stays, subject to the membership test below.
					if (user_domain.equalsIgnoreCase(domain)) {
						domain = getDefaultDomainId(userId);
					} else {
						if (user_domain2.getAclFlag())
							domain = null;
					}
					if (!userId.equalsIgnoreCase("system"))
						LicenseManager.getInstance().checkLicense();
					// A session is built only when a domain remains, the user is a member of it,
					// and isAllowed returns false.
					if (domain != null
							&& accessControl.isDomainMember(userId, domain)
							&& !accessControl.isAllowed(userId))
						user = buildUserContext(domain, userId);

				}
			}
		}
		// A null return means the login was refused. Exceptions from the lookups and from the
		// license check reach the caller.
		return user;
	}

	/**
	 * build new user session for the given domain and user name
	 * 
	 * @param domain
	 *            String
	 * @param userName
	 *            String
	 * @exception Exception
	 *                the exception
	 */
	private static UserSession buildUserContext(String domain, String userName)
			throws Exception {
		UserSession user_session = new UserSession();
		// The login is read again through UserDataAccess, and the user id is looked up from that
		// login rather than from the name passed in.
		String userId = UserDataAccess.findUserLogin(userName);
		user_session.setUserLogin(userId); // original login
		user_session.setDomainId(domain); // current selected domainId
		String userKey = getUserIdByLogin(userId);
		user_session.setUserId(userKey); // user id
		user_session.setFullName(getUserFullName(userKey)); // full name
		user_session.setDomainName(asi.edms.data.SystemDomainDao
				.findDomainNameById(domain));
		// getSettings fills further settings into this same session object before it is returned.
		asi.edms.data.DocumentMgr.getInstance().getSettings(user_session);
		return (user_session);
	}

	/**
	 * Picks a domain id for a login, or returns null when the user or their domains cannot be
	 * found. For "system" it chooses from the non-A/D domains. For anyone else, a non-empty
	 * profile location is returned at once, and otherwise the domains assigned to the user are
	 * scanned.
	 */
	public static String getDefaultDomainId(String username) throws Exception {
		String default_domain = null;
		List domains = null;
		// Trimmed before the "system" comparison and the id lookup, so surrounding spaces do not
		// change the outcome.
		username = username.trim();
		if (username.equalsIgnoreCase("system")) {
			domains = asi.edms.data.SystemDomainDao.listNonAdDomains();
		} else { // domains assigned to the user
			String userId = getUserIdByLogin(username);
			if (userId != null) {
				default_domain = UserProfileDA.getInstance()
						.getUserProfile(userId).getLocation();
				if (default_domain != null && !default_domain.equals(""))
					return default_domain;
				else
					domains = asi.edms.data.SystemDomainDao
							.listDomainsForUser(userId);
			}

		}
		if (domains != null) {
			FileResource dr = null;
			// The element at index 0, if it is non-null, is the starting choice. Each OCR-enabled
			// domain then overwrites it, so the last such domain wins. For example, the list [A,
			// B(ocr), C(ocr)] yields C, and [A, B] yields A.
			for (int i = 0; i < domains.size(); i++) {
				dr = (FileResource) domains.get(i);
				if (dr != null) {
					if (i == 0) // get the first one; a flagged one overwrites it
						default_domain = dr.getId();
					if (dr.getOcrEnabled()) {
						default_domain = dr.getId(); // get domain id
					}
				}
			}
		}
		return default_domain;
	}

	/**
	 * logout user from the system
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @throws Exception
	 *             logout the exception
	 */
	public static void logout(HttpServletRequest request) throws Exception {
		// The user is read and audited before invalidate, because getSessionUser finds it through
		// the session, which would be gone afterwards.
		UserSession u = EdmsUserManager.getInstance()
				.getSessionUser(request);
		DocAudit.audit(u, 0,
				24, "User Logout");
		request.getSession().invalidate();
	}

	/**
	 * resolve the user id of an active login
	 * 
	 * @param login
	 *            String
	 * @throws Exception
	 *             resolve the exception
	 */
	public static String getUserIdByLogin(String login) throws Exception {
		// Returns the User_ID of the first matching row, or null when none matches.
		String result = null;
		asi.utility.Logger exceptionLogger = null;
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		java.sql.ResultSet rs = null;
		asi.utility.DbConnectionManager connectionPool = null;
		int pcount = 1;

		try {
			connectionPool = asi.utility.DbConnectionManager.getInstance(AppConfig.getInstance());
			dbConn = connectionPool.getConnection();
			// The match ignores case because the parameter is upper-cased in Java and the column
			// is wrapped in Upper. Only rows with Active = -1 are excluded, whereas getUserType
			// and getUserDomainId require Active > 0.
			String SQL = "SELECT User_ID FROM Users WHERE (Upper(User_Login) = ? and Active != -1)";
			pst = dbConn.prepareStatement(SQL);
			pst.setString(pcount++, login.toUpperCase());
			rs = pst.executeQuery();
			if (rs.next())
				result = rs.getString(1);

		} catch (Exception E) {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
			throw E;
		}
		finally {
			// Closing the statement also closes its ResultSet under JDBC. The connection goes back
			// to the pool even after a successful return.
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
		}

		return result;

	}

	/**
	 * resolve the user type
	 * 
	 * @param login
	 *            String
	 * @return string type
	 * @throws Exception
	 */
	public static String getUserType(String login) throws Exception {
		asi.utility.Logger exceptionLogger = null;
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		java.sql.ResultSet rs = null;
		asi.utility.DbConnectionManager connectionPool = null;
		String type = null;
		try {
			connectionPool = asi.utility.DbConnectionManager.getInstance(AppConfig.getInstance());
			dbConn = connectionPool.getConnection();
			// Both sides are upper-cased in SQL, and only rows with Active > 0 match. The method
			// returns null when no row matches or when User_Type is NULL.
			String SQL = "SELECT User_Type FROM Users WHERE Upper(User_Login) = Upper(?) and Active > 0";
			pst = dbConn.prepareStatement(SQL);
			pst.setString(1, login);
			rs = pst.executeQuery();
			if (rs.next()) {
				type = rs.getString(1);
				// Returning from inside try still runs finally, so the statement is closed and the
				// connection is released.
				return type;
			} else
				return null;
		} catch (Exception E) {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
			throw E;
		}
		finally {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
		}
	}

	/**
	 * resolve the user's A/D domain id
	 * 
	 * @param login
	 *            String
	 * @return domain id
	 * @throws Exception
	 */
	public static String getUserDomainId(String login) throws Exception {
		asi.utility.Logger exceptionLogger = null;
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		java.sql.ResultSet rs = null;
		asi.utility.DbConnectionManager connectionPool = null;
		String domain = null;
		try {
			connectionPool = asi.utility.DbConnectionManager.getInstance(AppConfig.getInstance());
			dbConn = connectionPool.getConnection();
			// Same filter as getUserType. The value returned is the A/D marker that authenticate
			// tests for null, and a NULL column also yields null.
			String SQL = "SELECT AD_Domain_ID FROM Users WHERE Upper(User_Login) = Upper(?) and Active > 0";
			pst = dbConn.prepareStatement(SQL);
			pst.setString(1, login);
			rs = pst.executeQuery();
			if (rs.next()) {
				domain = rs.getString(1);
				return domain;
			} else
				return null;
		} catch (Exception E) {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
			throw E;
		}
		finally {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
		}
	}

	/**
	 * resolve the user type
	 * 
	 * @param login
	 *            String
	 * @return string type
	 */
	public static String normalizeName(String login) throws Exception {
		// Delegates to UserDataAccess.getUserType, not to the local getUserType query that reads
		// the Users table.
		return UserDataAccess.getUserType(login);
	}

	/**
	 * resolve the user login
	 * 
	 * @param uid
	 *            String
	 * @return user login
	 */
	public static String normalizeId(String uid) throws Exception {
		return UserDataAccess.findUserLoginByPerOrUserId(uid);
	}

	/**
	 * resolve the user id and get full name
	 * 
	 * @param userId
	 *            String
	 * @return full name
	 */
	public static String getUserFullName(String userId) throws Exception {
		return (UserDataAccess.getUserFullName(userId));
	}

	/**
	 * store the user in the session
	 * 
	 * @param user
	 *            UserSession
	 * @param session
	 *            HttpSession
	 * @exception Exception
	 *                the exception
	 */
	public void storeSessionUser(UserSession user, HttpSession session)
			throws Exception {
		if (session.getId() != null) {
			// The session id itself is the attribute key, and getSessionUser reads the user back
			// with the same key. The login audit is written only when the attribute is stored.
			session.setAttribute(session.getId(),user);
			DocAudit.audit(user, 0,24, "User Login");
		}
	}

	/**
	 * get session user from session
	 * 
	 * @param request
	 *            HttpServletRequest
	 */
	public UserSession getSessionUser(HttpServletRequest request) {
		UserSession user = null;
		// getSession(false) never creates a session. The method returns null when there is no
		// session or nothing is stored under its id.
		HttpSession session = request.getSession(false);
		if(session!=null){
			Object obj = session.getAttribute(session.getId());
			if (obj != null)
				user = (UserSession) obj;
			
		}
		return user;
	}
/*
 * search users page by page
 */
	public static List searchUsers(String alias, OperatorUser user, int page) {
    // Returns one page of users matching the fields of the sample user. The SQL errors are printed
    // rather than thrown, so the caller may get an empty or partial list.
    java.sql.Connection	conn 	= null;
    asi.utility.DbConnectionManager connectionPool = null;
    java.sql.ResultSet results = null;
    java.sql.CallableStatement call = null;
    int i = 1;
    OperatorUser retUser = null;
    LinkedList list = new LinkedList();
    try {
    	connectionPool = DbConnectionManager.getInstance(EdmsUserManager.appConfig);
    	conn = connectionPool.getConnection();
    	String fax = user.getMobile();
    	String dbType = AppConfig.getInstance().getProperty("DATABASE");
        // A non-empty mobile value selects the grpper procedure, which takes the mobile as an
        // extra input. Otherwise the per procedure runs without it.
        if(fax!=null && !fax.equals("")) {
      	    if(dbType !=null && dbType.equalsIgnoreCase("ORACLE"))
    		         call = conn.prepareCall("{call usp_s_doc_grpper_search_page(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}"); 
      	    else
              call = conn.prepareCall("{call usp_s_doc_grpper_search_page(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            call.setString(i++, user.getLoginName());
            call.setString(i++, user.getFirstName());
            call.setString(i++, user.getLastName());
            call.setString(i++, user.getDepartment());
            call.setString(i++, user.getEmailAddress());
            call.setString(i++, user.getMiddleInitial());
            call.setString(i++, user.getMobile());
            call.setInt(i++, user.getAccessLevel());
            call.setInt(i++, page);
            call.setString(i++, alias);
        }
        else {
      	    if(dbType !=null && dbType.equalsIgnoreCase("ORACLE"))
    		        call = conn.prepareCall("{call usp_s_doc_per_search_page(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}"); 
      	    else
                call = conn.prepareCall("{call usp_s_doc_per_search_page(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            call.setString(i++, user.getLoginName());
            call.setString(i++, user.getFirstName());
            call.setString(i++, user.getLastName());
            call.setString(i++, user.getDepartment());
            call.setString(i++, user.getEmailAddress());
            call.setString(i++, user.getMiddleInitial());
            call.setInt(i++, user.getAccessLevel());
            call.setInt(i++, page);
            call.setString(i++, alias);
        }
 		// On Oracle the result comes back as an out cursor at index i, one past the last input. On
 		// the grpper path ten inputs leave i at 11, which matches its eleven placeholders; on the
 		// per path nine inputs leave i at 10. Other databases return the rows directly from
 		// executeQuery.
 		if(dbType !=null && dbType.equalsIgnoreCase("ORACLE")) {
 			call.registerOutParameter(i, oracle.jdbc.OracleTypes.CURSOR);
 			call.execute();
 			results = ((oracle.jdbc.OracleCallableStatement)call).getCursor(i);
 	    }
 		else
 		        results = call.executeQuery();
 		while (results.next()) {
 			// Some columns go to setters with unrelated names: Email to setDepartment, Total_Page
 			// to setStatus, Active to setFailedLogins, Expired_Date to setShortName and User_Type
 			// to setRoleName. The alias argument is copied onto every result.
 			retUser = new OperatorUser();
 			String id = results.getString("User_ID");
 			String loginName = results.getString("User_Login");
 			String firstName = results.getString("First_Name");
 			String lastName = results.getString("Last_Name");
 			String email = results.getString("Email");
 			int activeStatus = results.getInt("Active");
 			int totalPages = results.getInt("Total_Page");
 			retUser.setOperatorId(id);
 			retUser.setLoginName(loginName);
 			retUser.setFirstName(firstName);
 			retUser.setLastName(lastName);
 			retUser.setDepartment(email);
 			retUser.setStatus(totalPages);
 			retUser.setAlias(alias);
 			retUser.setFailedLogins(activeStatus);
 			retUser.setShortName(results.getString("Expired_Date"));
 			retUser.setRoleName(results.getString("User_Type"));
 			list.add(retUser);
 		}
      
    }
    catch(Exception e1) {
            e1.printStackTrace();
    }
    finally {
        // Cleanup failures are only printed, so the list is still returned.
        try {
        	if (results != null) results.close();
        	if (call != null) 
        			call.close();
        	if (conn != null) 
        			connectionPool.releaseConnection(conn);
        	conn = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }      
    return list;
	}
	public UserSession newUserContext(String userId, String domainId)
			throws Exception {
		// A minimal session: only the user id, domain id and login are filled in, with no full
		// name, domain name or settings.
		UserSession user = new UserSession();
		user.userId = userId;
		user.domainId = domainId;
		user.userLogin = asi.edms.data.UserDataAccess.findUserLoginByPerOrUserId(userId);
		return (user);
	}

	/**
	 * activate a user
	 */

	public boolean activateUser(UserSession user, String p) throws Exception {
		return DataService.getInstance().activate(user, p);
	}

	public boolean isAdmin(String userLoginName) throws Exception {
		return DataService.getInstance().isAdmin(userLoginName);
	}

	/* deactivate user */
	public boolean deactivateUser(UserSession user, String p) throws Exception {
		return DataService.getInstance()
				.deactivate(user, p);
	}

	/**
	 * change user password
	 */
	public void changePassword(UserSession user, String oldPassword,
			String newPassword) throws Exception {
		DataService.getInstance().updatePassword(user, oldPassword,
				newPassword);
	}

	/**
	 * Delegates to DataService.markDeleted with the user session and the string p, and returns its
	 * boolean result.
	 */
	public boolean markUserDeleted(UserSession user, String p)
			throws Exception {
		return DataService.getInstance().markDeleted(user, p);
	}

	public void deleteUserRoles(String userId) throws Exception {
		// clear user roles
		DataService.getInstance().deleteUserRoles(userId);
	}

	public void deleteDocAcl(String userId) throws Exception {
		// clear user document acl
		DataService.getInstance().deleteDocAcl(userId);
	}

	public void deleteWfAcl(String userId) throws Exception {
		// clear user workflow acl
		DataService.getInstance().deleteWfAcl(userId);
	}

	public void deleteDocNotifications(String userId) throws Exception {
		// clear docs notification records
		DataService.getInstance().deleteDocNotifications(userId);
	}

	public void deleteWfTemplateMonitor(String userId) throws Exception {
		// clear workflow template monitor records
		DataService.getInstance().deleteWfTemplateMonitor(userId);
	}

	public Collection getAllUsers() throws Exception {
		return DataService.getInstance().listContacts();
	}

	public List listUsers(UserSession user) throws Exception {
		return DataService.getInstance().getUserList(user);
	}

	public asi.edms.data.UserProfile getUserProfile(String userId) throws Exception {
		return dataManager.loadLink(userId);
		
	}

	/**
	 * Returns null when dataManager.loadLink finds no profile for the login. Every further lookup
	 * (full name, view settings, display type, thumbnails, user type) is keyed by the
	 * userLoginName argument.
	 */
	public UserSession buildUserContextFromProfile(String userLoginName,
			String domainId, String remoteAddr) throws Exception {
		UserSession userContext = null;
		asi.edms.data.UserProfile profile = getUserProfile(userLoginName);
		if (profile != null) {
			userContext = new UserSession();
			userContext.setUserLogin(profile.getFirstName());
			userContext.setDomainId(domainId);
			userContext.setUserId(profile.getLoginName());
			// add extended info to profile
			userContext.setFullName(getUserFullName(userLoginName));
			userContext.setSettings(asi.edms.data.ViewManager.getInstance()
					.getCurrentView(userLoginName));
			userContext.setFlags(getDisplayType(userLoginName));
			userContext.setShowThumbnails(getThumbnailStatus(userLoginName));
			userContext.setUserType(getUserTypeById(userLoginName));
			// The remote address is kept on the session object as given.
			userContext.ipAddress = remoteAddr;
		}
		return (userContext);
	}

	public static String getRoleNames(String userId,
			String domainId) throws Exception {
		return DataService.getRoleNames(userId,
				domainId);
	}

	public static String getDefaultPanel(String userId) throws Exception {
		return DataService.getDefaultPanel(userId);
	}

	public static void setDefaultPanel(String userId, String panelName)
			throws Exception {
		DataService.setDefaultPanel(panelName, userId);
	}

	/** Names of the groups the user belongs to in the domain, comma separated. */
	public static String getUserGroupNames(String userId, String domainId) throws Exception {
		// Joins the group names in list order, so groups Sales and Admin give "Sales, Admin". A
		// null or empty list gives the empty string.
		String names = "";
		List groups = asi.utility.RoleDataAccess.getInstance().getUserGroups(domainId, userId);
		for (int i = 0; groups != null && i < groups.size(); i++) {
			names += (i > 0 ? ", " : "") + ((asi.utility.CodeEntry) groups.get(i)).getName();
		}
		return names;
	}

	/**
	 * A user at access level 2 is mapped to the id held in their note, but only when that owner's
	 * access level is 1. For example, user U at level 2 with note O maps to O if O is at level 1.
	 * Every other case returns the id that was passed in.
	 */
	public static String resolveParentId(String userId) throws Exception {
		UserInfo profile = UserProfileDA.getInstance().getUserProfile(
				userId);
		if (profile.getAccessLevel() == 2) {
			String ownerId = profile.getNote(); // note holds the owner id
			if (ownerId != null) {
				UserInfo ownerProfile = UserProfileDA
						.getInstance().getUserProfile(
								ownerId);
				if (ownerProfile.getAccessLevel() == 1) {
					return ownerId;
				}
			}
		}
		return userId;
	}

	/**
	 * Returns the server of the first email account for the login, or null when the login has no
	 * account or the lookup fails. Failures are printed and logged, not thrown.
	 */
	public static String getDomainName(String loginName, String domainId) {
		String host = null;
		Logger exceptionLogger = null;
		try {
			exceptionLogger = asi.utility.Logger.getInstance();
			SearchResult record = EdmsMessageManager
					.getInstance().getFirstEmailAccount(loginName);
			if (record != null) {
				host = record.getServer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exceptionLogger.logException(e);
		}
		return host;
	}

	/**
	 * Same lookup as getDomainName, but returns the account's database value instead of its
	 * server.
	 */
	public static String getDomainCode(String loginName, String domainId) {
		String agentId = null;
		Logger exceptionLogger = null;
		try {
			exceptionLogger = asi.utility.Logger.getInstance();
			SearchResult record = EdmsMessageManager
					.getInstance().getFirstEmailAccount(loginName);
			if (record != null) {
				agentId = record.getDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exceptionLogger.logException(e);
		}
		return agentId;
	}

    // records a user action
    public static void recordEvent(String userId, String contactId,
            String action, String remoteAddr) throws Exception {
        EmailDao.recordFileInfo(userId, contactId, action, remoteAddr);
    }

    public UserInfo getResourceInfo(String userId) throws Exception {
        return DataService.getInstance().getUserById(userId);
    }

    public boolean setTemplateUser(String userId) throws Exception {
        return DataService.getInstance().setTemplateUser(userId);
    }

    public byte getDisplayType(String userId) throws Exception {
        return DataService.getInstance().getDisplayType(userId);
    }

    public String getUserTypeById(String userId) throws Exception {
        return DataService.getInstance().getUserType(userId);
    }

	public String getSystemTelephone() throws Exception {
		return DataService.getInstance().getSystemTelephone();
	}

	public boolean isSystemReady() throws Exception {
		return DataService.getInstance().hasTemplateUser();
	}

	public boolean isTemplateUser(String userId) throws Exception {
		return DataService.getInstance().isTemplate(userId);
	}

	public UserInfo getSystemInfo() throws Exception {
		return DataService.getInstance().getTemplateUser();
	}

	public boolean getThumbnailStatus(String userId) throws Exception {
		return DataService.getInstance().getThumbnailStatus(userId);
	}

	public static void updateDefaultFolder(UserSession user) throws Exception {
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		int pcount = 1;
		// Prefers the default pool instance and falls back to one built from AppConfig only when
		// that is null.
		asi.utility.DbConnectionManager connectionPool = DbConnectionManager
				.getDefaultInstance();
		try {
			if (connectionPool == null)
				connectionPool = asi.utility.DbConnectionManager
						.getInstance(AppConfig.getInstance());
			dbConn = connectionPool.getConnection();
			String SQL = "UPDATE Users " 
					+ " SET Default_Folder_ID=?"
				    + "  WHERE User_ID = ?";
			pst = dbConn.prepareStatement(SQL);
			// The home folder id is written into the default folder column.
			pst.setInt(pcount++, user.getHomeFolderId());
			// Only the row whose User_ID equals the session's userId is updated; if no row
			// matches, nothing changes and no error is raised.
			pst.setString(pcount++, user.userId);
			pst.executeUpdate(); 
		} catch (Exception E) {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			throw E;
		}
		finally {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
		}
	}

	public static int getDefaultFolderForUser(UserSession user)
			throws Exception {
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		java.sql.ResultSet rs = null;
		int pcount = 1;
		int folderId = 0;
		asi.utility.DbConnectionManager connectionPool = DbConnectionManager.getDefaultInstance();
		try {
			dbConn = connectionPool.getConnection();
			// The join returns the stored folder only while its resource has status 'C' and
			// belongs to the session's current domain. Otherwise no row comes back and the method
			// returns 0.
			String SQL = "SELECT u.Default_Folder_ID "
					+ "FROM Users u, Doc_Resources d "
					+ "WHERE u.Default_Folder_ID = d.Doc_Resource_ID AND d.Status = 'C' "
					+ "AND u.User_ID = ? AND d.Domain_ID = ? ";
			pst = dbConn.prepareStatement(SQL);
			pst.setString(pcount++, user.userId);
			pst.setString(pcount++, user.domainId);

			rs = pst.executeQuery();
			if (rs.next())
				folderId = rs.getInt(1);
		} catch (Exception E) {
			throw E;
		}
		finally {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
		}
		return folderId;
	}

	/**
	 * Unlike getDefaultFolderForUser, this returns the stored value without checking its status or
	 * domain.
	 */
	public static int getDefaultFolderId(String userId) throws Exception {
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		java.sql.ResultSet rs = null;
		int pcount = 1;
		int folderId = 0;
		asi.utility.DbConnectionManager connectionPool = DbConnectionManager.getDefaultInstance();
		try {
			dbConn = connectionPool.getConnection();
			String SQL = "SELECT Default_Folder_ID " + "FROM Users "
					+ "WHERE User_ID = ? ";
			
			pst = dbConn.prepareStatement(SQL);
			pst.setString(pcount++, userId);
			rs = pst.executeQuery();
			if (rs.next())
				folderId = rs.getInt("Default_Folder_ID");
		} catch (Exception E) {
			throw E;
		}
		finally {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
		}
		return folderId;
	}

	public static int getSessionTimeout(String userId) throws Exception {
		java.sql.PreparedStatement pst = null;
		java.sql.Connection dbConn = null;
		java.sql.ResultSet rs = null;
		int pcount = 1;
		int timeOut = 0;

		asi.utility.DbConnectionManager connectionPool = null;
		try {
			connectionPool = asi.utility.DbConnectionManager
					.getInstance(AppConfig.getInstance());
			dbConn = connectionPool.getConnection();
			// The match on User_ID ignores case through Upper in SQL and toUpperCase in Java. A
			// missing row or a NULL value gives 0.
			String SQL = "SELECT Session_Timeout FROM Users WHERE Upper(User_ID) = ?";
			pst = dbConn.prepareStatement(SQL);
			pst.setString(pcount++, userId.toUpperCase());
			rs = pst.executeQuery();
			if (rs.next())
				timeOut = rs.getInt(1);

		} catch (Exception E) {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
			throw E;
		}
		finally {
			if (pst != null)
				pst.close();
			if (dbConn != null)
				connectionPool.releaseConnection(dbConn);
			rs = null;
		}

		return timeOut;

	}
}
