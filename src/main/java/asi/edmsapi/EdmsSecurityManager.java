package asi.edmsapi;

import asi.edms.common.AccessManager;
import asi.edms.common.DocUtils;
import asi.edms.data.DocAcl;
import asi.edms.data.DocumentMgr;
import asi.edms.data.MailDataAccess;
import asi.edms.data.PermissionNameMapper;
import asi.edms.data.TypedName;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

/**
 * Manager class for security-related operations in the EDMS application.
 * <p>
 * This class provides methods for user sessions, authentication
 * and authorization. It acts as a facade to the underlying security services.
 * </p>
 */
public class EdmsSecurityManager {

    private static EdmsSecurityManager instance = null;
    private static String lock = "block";
    /**
     * Shared across instances. It is set in init, or lazily by isAllowed when a static call comes
     * before getInstance.
     */
    private static DocumentMgr securityService = null;
    private static Logger logger = null;
    private static DbConnectionManager configHelper = null;
    private static AppConfig config = null;

    /**
     * Gets the singleton instance of the security manager.
     *
     * @return The singleton instance.
     */
    public static EdmsSecurityManager getInstance() {
        // If init fails, the failure is logged rather than thrown and the created instance is
        // still returned.
        if (instance == null) {
            synchronized (lock) {
                try {
                    instance = new EdmsSecurityManager();
                    instance.init();
                } catch (Exception e) {
                    logger.logError(
                            "Error getInstance of EdmsSecurityManager: "
                                    + e.getMessage());
                }
            }
        }

        return instance;
    }

    /**
     * Initializes the security manager.
     *
     * @throws Exception If initialization fails.
     */
    private void init() throws Exception {
        logger = Logger.getInstance();
        // Must run before instance methods such as canEdit, which use securityService without a
        // null check.
        configHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
        securityService = DocumentMgr.getInstance();
    }

    /**
     * Checks a user's local password and domain membership.
     *
     * @param domainId  The domain the user logs in to.
     * @param userLogin The user's login.
     * @param password  The user's password.
     * @return True if the password matches and the user belongs to the domain, false otherwise.
     * @throws Exception If the check fails.
     */
    public static boolean checkPassword(String domainId, String userLogin, String password)
            throws Exception {
        AccessManager common = AccessManager.getInstance();
        return common.authenticate(domainId, userLogin, password);
    }

    /**
     * Checks if an active user is a member of a domain.
     *
     * @param userLogin The user's login.
     * @param domainId  The domain.
     * @return True if the user is a member, false otherwise.
     * @throws Exception If the check fails.
     */
    public static boolean isDomainMember(String userLogin, String domainId) throws Exception {
        AccessManager common = AccessManager.getInstance();
        return common.isMemberOf(userLogin, domainId);
    }

    /**
     * Checks if a document code is allowed.
     *
     * @param docCode The document code.
     * @return True if the code is allowed, false otherwise.
     * @throws Exception If the check fails.
     */
    public static boolean isAllowed(String docCode) throws Exception {
        docCode.trim();
        // docCode must not be null; the trim call above throws NullPointerException on null.
        if (securityService == null) {
            securityService = DocumentMgr.getInstance();
        }
        return securityService.isValidCode(docCode);
    }

    /**
     * Checks if a user can edit a specific resource.
     *
     * @param int_resource_id The ID of the resource.
     * @param user_id         The user's ID.
     * @param password        The user's password.
     * @param acltypes        The ACL type to check against.
     * @return True if the user can edit, false otherwise.
     * @throws Exception If the check fails.
     */
    public boolean canEdit(int int_resource_id, String user_id, String password,
                           String acltypes) throws Exception {
        boolean result = false;
        String normalizedId = EdmsUserManager.normalizeName(user_id);

        // A user whose normalized name is "A" is granted edit without consulting the security
        // service. A null normalized name falls through to checkItem.
        if (normalizedId != null && normalizedId.equals("A")) {
            result = true;
        } else {
            result = securityService.checkItem(int_resource_id, user_id, password, acltypes);
        }
        return result;
    }

    /**
     * Checks if a user can access a specific resource.
     *
     * @param int_resource_id The ID of the resource.
     * @param loginName       The user's login name.
     * @param password        The user's password.
     * @param acltypes        The ACL type to check against.
     * @return True if the user can access, false otherwise.
     * @throws Exception If the check fails.
     */
    public boolean canAccess(int int_resource_id, String loginName, String password,
                             String acltypes) throws Exception {
        boolean result = false;
        String loginNameTrimmed = EdmsUserManager.normalizeName(loginName);
        String normalizedId = EdmsUserManager.normalizeId(loginName);
        // There are three paths. Name "A" is granted. Mail attachments are granted only when
        // linked to the normalized ID, and password and ACL type are not used for them. All other
        // resources go to checkItem with the raw login name.
        if (loginNameTrimmed != null && loginNameTrimmed.equals("A")) {
            result = true;
        } else if (MailDataAccess.getInstance()
                                 .isAttachmentResource(int_resource_id)) {
            if (securityService.hasLinkTo(int_resource_id, normalizedId)) {
                result = true;
            }
        } else {
            result = securityService.checkItem(int_resource_id, loginName, password, acltypes);
        }
        return result;
    }

    /**
     * Checks if a user has access to a specific object.
     *
     * @param userSession The user's session.
     * @param req_slct    The object selector.
     * @return True if the user has access, false otherwise.
     * @throws Exception If the check fails.
     */
    public boolean checkObjectAccess(UserSession userSession, String req_slct)
            throws Exception {
        boolean has_access = false;
        if (EdmsUserManager.normalizeName(userSession.getUserId()).equals("A")) {
            has_access = true;
        } else {
            // Here an exception from hasAccess is printed and the result stays false.
            // checkAccessForUser lets the same kind of exception propagate.
            try {
                has_access = AccessManager.getInstance().hasAccess(
                        userSession, req_slct);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return has_access;
    }

    /**
     * Records a new version entry for a resource.
     *
     * @param res_id        The resource ID.
     * @param user_id       The user's ID.
     * @param note          A note to record.
     * @param file_size     The size of the file.
     * @param is_executable Whether the file is executable.
     * @throws Exception If the update fails.
     */
    public static void recordAudit(int res_id, String user_id, String note,
                                          int file_size, boolean is_executable) throws Exception {

        DocUtils.addVersionById(res_id, user_id, note, file_size, is_executable);
    }

    /**
     * Checks if a user has access for a specific permission name.
     *
     * @param req_slct    The object selector.
     * @param userSession The user's session.
     * @return True if the user has access, false otherwise.
     * @throws Exception If the check fails.
     */
    public boolean checkAccessForUser(String req_slct, UserSession userSession) throws Exception {
        boolean flag = false;

        if (EdmsUserManager.normalizeName(userSession.getUserId()).equals("A")) {
            flag = true;
        } else {
            // The selector is mapped to a permission name before the check.
            flag = asi.edms.common.AccessManager.getInstance().hasAccess(userSession, PermissionNameMapper.mapPermissionName(req_slct));
        }
        return flag;
    }

    /**
     * Checks if a user can log in with a specific password.
     *
     * @param userId     The user's ID
     * @param oncePassword The user's one-time password.
     * @return True if authentication succeeds, false otherwise.
     * @throws Exception If authentication fails.
     */
    public static boolean checkLogin(String userId, String oncePassword) throws Exception {
        // Any other user needs the OPENEDMS_DESKTOP_LOGIN role checked against the one-time
        // password.
        if (EdmsUserManager.normalizeName(userId).equals("A")) {
            return true;
        } else
            return DocAcl.isAuthorizedByRole(userId, "OPENEDMS_DESKTOP_LOGIN", oncePassword);
    }

    /**
     * Authenticates a user and creates a new session.
     *
     * @param userId        The user's ID.
     * @param password      The user's password.
     * @param role          The user's role.
     * @param remoteIp      The user's remote IP address.
     * @param shortPassword A short password for the session.
     * @return The new UserSession object.
     * @throws Exception If authentication fails.
     */
    public UserSession authenticate(String userId, String password,
                                    String role, String remoteIp, String shortPassword)
            throws Exception {
        return AccessManager.getInstance().createSession(userId, password,
                role, remoteIp, shortPassword);
    }

    /**
     * Saves the ACL of a resource.
     *
     * @param userSession The user's session.
     * @param resId       The ID of the resource.
     * @param inherit     Whether the resource takes its parent's ACL again.
     * @param values      The ACL entries, each "resourceId,resourceType,level".
     * @param aclType     The ACL type.
     * @throws Exception If the save operation fails.
     */
    public static void saveAcl(UserSession userSession, int resId, String inherit,
            String[] values, String aclType) throws Exception {
        DocUtils.saveVersions(userSession, resId, inherit, values, aclType);
    }

    /**
     * Fetches the ACL entries a resource inherits.
     *
     * @param userSession The user's session.
     * @param resId       The ID of the resource.
     * @param userId      The user's ID.
     * @return A TypedName object for the ACL entries.
     * @throws Exception If the fetch operation fails.
     */
    public static TypedName getAcl(UserSession userSession, int resId, String userId)
            throws Exception {
        return DocUtils.buildOptionList(userSession, resId, userId, true);
    }

    /**
     * Checks if a user has full access rights.
     *
     * @param userSession The user's session.
     * @return True if the user has full access, false otherwise.
     * @throws Exception If the check fails.
     */
    public boolean checkFullAccess(UserSession userSession)
            throws Exception {
        boolean has_access = false;
        // Name "A" is granted full access without the authorization check.
        if (EdmsUserManager.normalizeName(userSession.getUserId()).equals("A")) {
            has_access = true;
        } else {
            has_access = AccessManager.getInstance().isAuthorized(
                    userSession);
        }
        return has_access;
    }
}
