/*
 * Decides whether a login may enter a domain, and resolves domain names to ids. isAccessAllowed
 * first resolves the requested domain through getDomainId and loads its record, then verifies the
 * user by one of two paths. A user with no home domain goes through a local password check; any
 * other user goes through an LDAP bind against the home domain followed by a membership check.
 * Only a verified user reaches the final step, where the login "system" and users of type "A" pass
 * outright and all others go through checkLogin.
 */
package asi.edmssvc.docimp;

import asi.edms.data.SystemDomainDao;
import asi.edms.data.FileResource;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LdapAuthenticator;
import asi.utility.Logger;

public class AccessChecker {

	public static boolean isAccessAllowed(String domainName, String loginId, String password,
			String ldapPassword) throws Exception {
		boolean allowed = true;
		boolean passed = false;
		EdmsSecurityManager.getInstance();
		String domainId = getDomainId(domainName);
		String userDomain = EdmsUserManager.getUserDomainId(loginId);
		boolean verified = false;
		FileResource dom = SystemDomainDao.findDomain(domainId);
		if (dom == null) {
			allowed = false;
		} else {
			// domain used for the final login check; may be replaced below
			String loginDomain = domainId;
			// The local password path is taken only when the requested domain's ACL flag is off. A
			// domain with the flag set turns away every user without a home domain.
			if (userDomain == null) {
				if (!dom.getAclFlag()) {
					passed = EdmsSecurityManager.checkPassword(domainId, loginId, password);
					if (passed && !EdmsSecurityManager.isAllowed(loginId))
						verified = true;
				} else {
					verified = false;
				}
			} else {
				FileResource homeDomain = SystemDomainDao.findDomain(userDomain);
				if (homeDomain != null && homeDomain.getAclFlag()) {
					// The LDAP bind uses ldapPassword, not password, and runs with the home
					// domain's own name, task name and file id.
					passed = LdapAuthenticator.authenticateWithPassword(homeDomain
							.getName(), homeDomain.getTaskName(), homeDomain.getFileId(),
							loginId, ldapPassword);
					if (passed) {
						// When the user's home domain is the requested domain, the check moves to
						// the user's default domain. A different requested domain with its ACL
						// flag set blocks access by leaving loginDomain null.
						if (userDomain.equalsIgnoreCase(domainId)) {
							loginDomain = asi.edmsapi.EdmsUserManager
									.getDefaultDomainId(loginId);
						} else if (dom.getAclFlag()) {
							loginDomain = null;
						} else {
							loginDomain = domainId;
						}
						// A null loginDomain skips the membership check, so verified stays false
						// and access is denied.
						if (loginDomain != null) {
							passed = EdmsSecurityManager.isDomainMember(loginId,
									loginDomain);
							if (passed && !EdmsSecurityManager.isAllowed(loginId)) {
								verified = true;
							}
						}
					}
				} else {
					verified = false;
				}
			}

			if (verified) {
				if (loginId.equalsIgnoreCase("system"))
					allowed = true;
				else if (EdmsUserManager.getUserType(loginId).equals("A"))
					allowed = true;
				else
					allowed = EdmsSecurityManager.checkLogin(EdmsUserManager
							.getUserIdByLogin(loginId), loginDomain);
			} else {
				allowed = false;
			}
		}
		return allowed;
	}

	public static String getDomainId(String domainName) throws Exception {
		String domainId = null;
		try {
			// A null name selects the default domain. On a lookup exception the error is logged
			// and the method returns null instead of throwing.
			if (domainName == null) {
				domainId = SystemDomainDao.getDefaultDomainId();
			} else {
				domainId = SystemDomainDao.findDomainIdByName(domainName);
			}
		} catch (Exception exception) {
			Logger.getInstance().error(
					(new StringBuilder())
							.append("Exception :: AuthenticationMgr : getDomainId():domainName = ")
							.append(domainName).toString(), exception);
			exception.printStackTrace();
		}
		return domainId;
	}
	
	
}
