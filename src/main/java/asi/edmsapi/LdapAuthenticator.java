package asi.edmsapi;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

public class LdapAuthenticator {
	/**
	 * Binds with authentication "none" and the given DN as principal, so no credentials are sent.
	 * The result is true whenever the server lets the context open.
	 */
	public static boolean authenticateNone(String module, String host, String dn) throws Exception {
		String url = toLdapUrl(host);
	   	String user = dn;
	   
	   	Properties env = new Properties();
	   	String ADFACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	   	env.put (Context.INITIAL_CONTEXT_FACTORY, 	ADFACTORY);
	   	env.put (Context.SECURITY_AUTHENTICATION, "none");
	   	env.put (Context.SECURITY_PRINCIPAL, user);
	   	env.put (Context. PROVIDER_URL, url);	   	
    	try {    		
    		System.out.println("authenticating");
    		DirContext c = new InitialDirContext (env);
    		c.close();
    		System.out.println("successfully authenticate DN: " + user);
    		return true;
    	} catch (Exception e) {
    		System.out.println("Exception is " + e.toString());
    		System.out.println("fail to authenticate DN: " + user);
    		return false;
    	}
	 }

	private static String toLdapUrl(String sLocation) {
		if (sLocation != null) {
			if (sLocation.toLowerCase().indexOf("ldap://") == -1) 
			{
				sLocation = "ldap://" + sLocation;
			}
			if (sLocation.lastIndexOf(":") == 4) { // if port not presented, give it default
				sLocation = sLocation + ":" 
				+ 389;
			}
		}
		return sLocation;
	}
	/**
	 * Tries two principal forms with the same password and URL, first the DN from buildUserDn and,
	 * after any failure, the principal from buildUpnFromDn. Returns true if either bind succeeds.
	 */
	public static boolean authenticateWithPassword(String module, String host, String baseDn, String userName, String password) throws Exception {
		if (password == null || password.length() == 0) {
			// an empty password would turn the simple bind into an anonymous one
			return false;
		}
		String url = toLdapUrl(host);
	   	String user = buildUserDn(baseDn, userName);
	   	Properties env = new Properties();
	   	String ADFACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	   	env.put (Context.INITIAL_CONTEXT_FACTORY, 	ADFACTORY);
	   	env.put (Context.SECURITY_AUTHENTICATION, "simple");
	   	env.put (Context.SECURITY_CREDENTIALS, password);
	   	env.put (Context.SECURITY_PRINCIPAL, user);	   	
	   	env.put (Context. PROVIDER_URL, url);
    	try {
    		System.out.println("authenticating");
    		DirContext c = new InitialDirContext (env);
    		c.close();
    		System.out.println("successfully authenticate DN: " + user);
    	} catch (Exception e) {
    		System.out.println("fail to authenticate DN: " + user);
    		user = buildUpnFromDn(baseDn, userName);
    		// Only the principal is replaced, so the retry reuses the simple authentication,
    		// credentials and URL already in env.
    		env.put (Context.SECURITY_PRINCIPAL, user);
    		try {
            	System.out.println("authenticating again");
        		DirContext c = new InitialDirContext (env);
        		c.close();
        		System.out.println("successfully authenticate DN: " + user);
        	} catch (Exception except) {
        		System.out.println("Exception is " + except.toString());
        		System.out.println("fail to authenticate DN: " + user);
        		return false;
        	}
    	}
	   	
	   	return true;
	 }

	/**
	 * Rdn.escapeValue escapes characters such as commas and plus signs so the user name stays a
	 * single RDN value. A null base DN yields null.
	 */
	private static String buildUserDn(String baseDn, String userName) { 
		if (baseDn != null) { // combine the baseDN with username
			baseDn = "cn=" + Rdn.escapeValue(userName)  + ",cn=Users," + baseDn;
		}
		return baseDn;
	}

	private static String buildUpnFromDn(String baseDn, String userName) {
		String upn = null;
		if (baseDn != null) { // combine the standard UPN string
			String[] dnParts = baseDn.split("=");
			for (int i = 1; i < dnParts.length; i++) {
				if (i > 1 && upn != null){
					upn = upn + ".";
				}
				if (upn == null) {
					upn = dnParts[i].split(",")[0].trim();
				}	else {
					upn = upn + dnParts[i].split(",")[0].trim();
				}
				
			}
			// combine the UPN
			upn = userName  + "@" + upn;
		}
		return upn;
	}
}
