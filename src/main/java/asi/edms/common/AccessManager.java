package asi.edms.common;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import asi.edms.data.DocAcl;
import asi.edms.data.DocVersionDao;
import asi.edms.data.FileData;
import asi.edms.data.PermissionNameMapper;
import asi.edms.data.SessionDao;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Hasher;

/**
 * Security facade: login checks against Users/User_Domain, resource permission checks over the
 * ACL procedures of DocAcl, operation rights over System_Operations, and the stored password form.
 */
public class AccessManager
{
	/**
	 * Created lazily on the first getInstance call, under the class lock.
	 */
	private static AccessManager instance = null;
	/**
	 * Alphabet for generateRandomString. It leaves out I, O, l, o, 0 and 1, which gives 56
	 * symbols.
	 */
	private static final String RANDOM_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

	private DocAcl docAcl = new DocAcl();
	private SecureRandom random = new SecureRandom();

	private AccessManager()
	{
	}

	public static synchronized AccessManager getInstance()
	{
		if (instance == null)
			instance = new AccessManager();
		return instance;
	}

	/**
	 * True when the session user holds the right (R, W, ...) on the resource.
	 */
	public boolean checkPermission(UserSession session, int resourceId, String action, int level) throws Exception
	{
		// The level argument is not passed on. Only the action and the session's user id and type
		// decide.
		return docAcl.checkAcl(resourceId, session.userId, session.userType, action);
	}

	/**
	 * Batch check of the first length characters of ids (";"-separated resource ids); the answer is
	 * ";"-separated tokens "<id>T" (granted) or "<id>F".
	 */
	public String getAuthString(UserSession session, char[] ids, int length, String action, int mask, boolean flag) throws Exception
	{
		return docAcl.checkBatchAcl(ids, length, session.userId, session.userType, action, mask, flag);
	}

	public boolean canOpen(UserSession session, FileData file) throws Exception
	{
		// Asks for the "R" right on the file's resource id. The 2 goes into the unused level
		// argument.
		return checkPermission(session, file.getFileResourceId(), "R", 2);
	}

	/**
	 * A file can be checked in by the user who holds its lock, or when nobody does.
	 */
	public boolean canCheckIn(UserSession session, int fileId) throws Exception
	{
		String lockUser = DocVersionDao.getLockUser(session, fileId);
		// The lock holder is compared with the session user id exactly, including case.
		return lockUser == null || lockUser.equals(session.userId);
	}

	/**
	 * True when the user or one of the user's roles in the session domain owns the operation.
	 */
	public boolean hasAccess(UserSession session, String operationType) throws Exception
	{
		return DocAcl.isAuthorizedByRole(session.userId, operationType, session.domainId);
	}

	/**
	 * Full access: the user is an owner or has an owning role in the session domain.
	 */
	public boolean isAuthorized(UserSession session) throws Exception
	{
		return DocAcl.isAuthorized(session.userId, session.domainId);
	}

	/**
	 * True when the active user with this login belongs to the domain.
	 */
	public boolean isMemberOf(String userLogin, String domainId) throws Exception
	{
		DbConnectionManager manager = DbConnectionManager.getInstance(AppConfig.getInstance());
		Connection conn = manager.getConnection();
		try
		{
			PreparedStatement stmt = conn.prepareStatement("SELECT u.User_ID FROM Users u, User_Domain d "
					+ "WHERE u.User_ID = d.User_ID and u.Active > 0 and UPPER(u.User_Login) = ? and d.Domain_ID = ?");
			// The login is trimmed and upper-cased to match UPPER(User_Login). The domain id must
			// match exactly, and only users with Active > 0 count.
			stmt.setString(1, userLogin.trim().toUpperCase());
			stmt.setString(2, domainId);
			ResultSet rs = stmt.executeQuery();
			boolean member = rs.next();
			stmt.close();
			return member;
		}
		finally
		{
			manager.releaseConnection(conn);
		}
	}

	/**
	 * Local password login: the stored password of the active login equals the encrypted form of
	 * the one given, and the user belongs to the domain.
	 */
	public boolean authenticate(String domainId, String userLogin, String password) throws Exception
	{
		// A null login or password fails before any lookup. An empty password is still hashed and
		// compared.
		if (userLogin == null || password == null)
			return false;
		String stored = UserDataAccess.getPasswordByLogin(userLogin.trim());
		// Short-circuit order: the membership query runs only after the password matches.
		// isMemberOf trims the login itself.
		return stored != null && stored.equals(encrypt(password)) && isMemberOf(userLogin, domainId);
	}

	/**
	 * Delegated login: the administrator adminLogin, or a holder of the delegation operation, checked
	 * with the password, opens a session in the domain for the user userLogin; null when the check fails.
	 */
	public UserSession createSession(String domainId, String userLogin, String adminLogin, String password, String sessionId) throws Exception
	{
		// Only the administrator's password is checked. The password of userLogin is never asked
		// for.
		if (!authenticate(domainId, adminLogin, password))
			return null;
		String adminId = UserDataAccess.getUserIdByLogin(adminLogin);
		// A user of type "A" skips the delegation operation check. Any other type needs that
		// operation through a role in this domain.
		if (!"A".equals(UserDataAccess.getUserType(adminId))
				&& !DocAcl.isAuthorizedByRole(adminId, PermissionNameMapper.mapPermissionName("USER_DELEGATE_LOGIN"), domainId))
			return null;
		String userId = UserDataAccess.getUserIdByLogin(userLogin);
		// The target user must exist and be an active member of the same domain.
		if (userId == null || !isMemberOf(userLogin, domainId))
			return null;
		UserSession session = new UserSession(domainId, userId);
		session.setUserLogin(userLogin);
		session.setSessionId(sessionId);
		session.setUserType(UserDataAccess.getUserType(userId));
		return new SessionDao().createSession(session, sessionId);
	}

	/**
	 * The form in which passwords are stored.
	 */
	public String encrypt(String text)
	{
		return new Hasher().hash(text);
	}

	public String generateRandomString()
	{
		StringBuffer sb = new StringBuffer();
		// Eight picks from 56 symbols, about 46 bits of randomness.
		for (int i = 0; i < 8; i++)
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		return sb.toString();
	}
}
