package asi.webdav;

import asi.edms.data.SystemDomainDao;
import asi.edms.data.FileResource;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsUserManager;
import asi.utility.Hasher;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebdavAuthenticator {
	
	private static WebdavAuthenticator instance = null;
	static String lock = "block";
	private AppConfig settings = null;		// app configuration properties
	private Logger logger = null;           // logging object
	private String defaultDomain = null;	// The name of the system's default domain

	/** Creates a new instance of WebdavAuthenticator */
	private WebdavAuthenticator() {
	}
	
	/**
	 * Gets a reference to the single WebdavAuthenticator instance.
	 */
	public static WebdavAuthenticator getInstance(AppConfig appConfig) throws Exception {
		// Once an instance exists, appConfig is ignored.
		if (instance == null) {
			synchronized (lock) {
				instance = new WebdavAuthenticator();
				instance.init(appConfig);
			}
		}
		return instance;
	}
	
	public void init(AppConfig appConfig) throws Exception {
		// Initialize member variables
		try {
			settings = appConfig;
			logger = Logger.getInstance();
			defaultDomain = this.getDefaultDomain();
		} 
		catch (Exception ex)
		{
			logger.log(ex);
		}
	}
	
	/**
	 * Authenticates the user based on basic authentication. 
	 * @param domain Name of WebDAV path domain.
	 * @param request HTTP request object.
	 * @param response HTTP response object.
	 * @return An authenticated UserSession object or null if authenication is not supplied or is invalid.
	 */
	private UserSession authenticate(String domain, HttpServletRequest request , HttpServletResponse response) {
		UserSession user = null;
		String authHeader = request.getHeader("Authorization");
		if(authHeader == null) {
			sendUnauthorized(request, response, domain);
		} 
		else {
			String[] credentials = parseAuthHeader(authHeader);
			user = loginUser(domain, credentials);
			if(user != null) {
				try {
					user.ipAddress = request.getRemoteAddr();
					// If storing the session fails, the status is set to 500 but the user is still
					// returned, so checkAccess still allows access.
					EdmsUserManager.getInstance().storeSessionUser(user, request.getSession());
				}
				catch (Exception ex) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			else {
				sendUnauthorized(request, response, domain);
			}
		}
		return user;
	}

	/**
	 * Checks whether or not the user has access to a resource. If not, the function also performs authentication by sending a "401 Unauthorized" response.
	 * @param request HTTP request object.
	 * @param response HTTP response object.
	 * @return true if access is allowed; false if access is denied.
	 */
	public boolean checkAccess(HttpServletRequest request, HttpServletResponse response) {
		boolean allowed = false;
		UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
		String servletPath = request.getServletPath();
		String requestURI = request.getRequestURI();
		String domain = this.getDomainFromPath(request);
		
		//The user maybe logged into a different domain 
		//then the one that the new path login to. 
		if (user != null) {			
		   // A session for another domain is logged out so that this request authenticates against
		   // the path's domain. A null domain also fails equals, so it also logs out.
		   if (!user.getDomainName().equals(domain)) {
			   try {
				   user = null;
				   EdmsUserManager.getInstance().logout(request);
			   }
			   catch (Exception e) {
				   e.printStackTrace();
				   allowed = false;
			   }			   
		   }
		}
		
		// A request URI equal to the servlet path is the root folder. No domain existence check is
		// made on this branch.
		if (servletPath != null && requestURI != null && requestURI.equals(servletPath)) {
			// The user is accessing the root servlet folder, e.g., http://localhost/<context>/webdav/
			if (user != null) {
				allowed = true;
			}
			else if (authenticate(domain, request, response) != null) {
				allowed = true;
			}
		}
		else {
			// The user is accessing a domain path, e.g., http://localhost/<context>/webdav/<domain>/...
			if (user != null) {
				allowed = true;
			}
			else if (this.domainExists(domain)) {
				String domainId = null;
				try {
					domainId = SystemDomainDao.findDomainIdByName(domain);
				}
				catch (Exception e) {}
				if (authenticate(domain, request, response) != null) {
					allowed = true;
				}
			}
			else {
				// An unknown or inactive domain gets a 404 without an authentication challenge.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND, "Domain " + domain + " does not exist");
				allowed = false;
			}
		}

		return allowed;
	}
	
	/**
	 * Checks if the domain exists in the system.
	 * @param domain Name of WebDAV path domain.
	 * @return true if the domain exists and is active; false if it isn't.
	 */
	private boolean domainExists(String domain) {
		List domainList = null;
		FileResource domainItem = null;
		boolean domainChecked = false;
		
		try {
			domainList = SystemDomainDao.listActiveDomains();
		}
		catch (Exception e) { 
			e.printStackTrace();
			return false; 
		}
		if (domainList != null && domainList.size() > 0) {
		    for (int i = 0; i < domainList.size(); i++) {
		    	domainItem = (FileResource)domainList.get(i);
			    if (domain != null) {
			    	String domainName = domainItem.getName();
			      	// Names match after trimming and ignoring case. The loop keeps running after a
			      	// match.
			      	if (domainName != null && domainName.trim().equalsIgnoreCase(domain.trim())) {
			      		domainChecked = true;
			      	}
		    	}
		  	}
		}
		return domainChecked;
	}
	
	/**
	 * Sends a "401 Unauthorized" response to prompt the HTTP client to supply credentials.
	 * @param request HTTP request object.
	 * @param response HTTP response object.
	 * @param domain Name of WebDAV path domain.
	 */
	private void sendUnauthorized(HttpServletRequest request, HttpServletResponse response, String domain) {
		String realm = null;
		
		if (request != null) {
			realm = getDomainFromPath(request);
			if (realm == null) {
				realm = domain;
			}
		}
		if (response != null) {
			// Return "Unauthorized" status and response
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
			// Prompt the user for authentication
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			// The realm is the domain in the path if there is one, otherwise the domain argument.
			response.setHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
		}
	}
	
	/**
	 * Extracts the EDMS domain name from the URI path.
	 * @param request HTTP request object.
	 * @return the domain name string, e.g., "admin", if the request path starts with /<domain>/, 
	 * or null if the path doesn't contain a domain.
	 */
	private String getDomainFromPath(HttpServletRequest request) {
		String domain = request.getPathInfo();
		
		// Strips the first "/webdav" and keeps the first remaining segment.
		// "/webdav/admin/docs/a.pdf" and "/admin/x" both give "admin", "/" gives an empty string,
		// and a null path info stays null.
		if(domain != null && domain.indexOf("/webdav") != -1) {
			domain = domain.replaceFirst("/webdav", "");
		}
		if(domain != null && domain.startsWith("/")) {
			domain = domain.substring(1);
		}
		if(domain != null && domain.indexOf("/") > -1) {
			domain = domain.substring(0, domain.indexOf("/"));
		}
		return domain;
	}
	
	/**
	 * Parses the HTTP request's Authorization header for basic authentication credentials.
	 * @param authHeader Authorization header e.g., added to HTTP request
	 * @return the user ID and password, or null if the header doesn't contain both.
	 */
	private String[] parseAuthHeader(String authHeader) {
		if(authHeader == null) { return null; }
		// Splits "scheme token" on a space. The scheme word is never checked, and a header with no
		// second part gives null.
		String[] creds = authHeader.split(" ");		
		if(creds.length < 2) { return null; }	
		// The limit of 2 keeps colons in the password: "alice:a:b" gives user "alice" and password
		// "a:b".
		creds = CredentialDecoder.decode(creds[1]).split(":", 2);		
		if(creds.length < 2) { return null; }		
		return creds;	
	}
		
	/**
	 * Validates user's credentials and returns a newly-generated UserSession object. 
	 * @param domain Name of WebDAV path domain.
	 * @param credentials User's credentials, i.e., user ID and password.
	 * @return An authenticated UserSession object or null if authenication is not supplied or is invalid.
	 */
	private UserSession loginUser(String domain, String[] credentials) {
		
		// A null domain or unparsed credentials give null, which authenticate turns into a 401.
		if((domain != null) && (credentials != null)) {
			String hashPass = new Hasher().hash(credentials[1]);
			// Result is not used
			String tpass = WebFormHelper.encodeShiftedHex(credentials[1]);
			String domainId = null;
			
			try {
				domainId = SystemDomainDao.findDomainIdByName(domain);
			}
			catch(Exception ex) { 
				ex.printStackTrace();
				return null; 
			}
			try {
				EdmsUserManager edmsLogin = EdmsUserManager.getInstance(); 
				// domainId, userId, password (hashed by the check), plainTextPassword.
				return edmsLogin.authenticate(domainId, credentials[0], credentials[1], credentials[1]);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public String getDefaultDomain() {
		String domain = null;
		
		// Only init stores defaultDomain. While it is null, every call queries the store again,
		// and a failed lookup returns null.
		if (defaultDomain != null) {
			domain = defaultDomain;
		}
		else {
			try {
				domain = SystemDomainDao.findDomainNameById(SystemDomainDao.getDefaultDomainId());
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				logger.log(ex);
			}
		}		
		return domain;
	}
	
}
