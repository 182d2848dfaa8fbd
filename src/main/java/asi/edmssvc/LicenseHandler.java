/*
 * Checks and installs product licenses for servlet requests. checkLicenseLimit sends a short text
 * reply saying whether another user or domain may be created under the loaded license.
 * changeLicensePassword takes an uploaded license file with its password, validates it against the
 * license type and current usage, stores both in system configuration and renders the license
 * page. fillLicensePage reads the stored pair back, parses it and builds an HTML summary. Stored
 * file bytes go out through bytesToHex and come back through hexToBytes, so the two must stay
 * exact inverses; the static logger is set when getInstance first builds the instance.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.SystemConfig;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.LicenseManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.searchlib.SearchJNI;
import asi.security.License;
import asi.security.LicenseParser;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class LicenseHandler {

	/**
	 * Set by init on the first getInstance; fillLicensePage logs its failures through it.
	 */
	private static Logger logger = null;
	private static LicenseHandler instance = null;
	private static String lock = "block";

	/**
	 * Creates the instance lazily on the first call and runs init on it; later calls return the
	 * stored instance.
	 */
	public static LicenseHandler getInstance() {
		if(instance == null) {
			synchronized(lock) {
				instance = new LicenseHandler();
				instance.init();
			}
		}
		return instance;	
	}
	private LicenseHandler() {}
	
	private void init() {
		try {
			logger = Logger.getLogger();
		}
		catch(Exception excp) {
			excp.printStackTrace();
		}
	}

	/**
	 * Replies with one line built from "$RETVAL", the separator, a message and the terminator; the
	 * message is OK unless no license is loaded or a limit is hit. Example: a named user license
	 * with max users 10, 10 existing users and checkType USER yields the refusal text; with 9
	 * users it yields OK.
	 */
	public void checkLicenseLimit(HttpServletRequest request,HttpServletResponse response) throws Exception {

		PrintWriter httpWriter = response.getWriter();
				
		int userCnt = 0, domainCnt = 0;	
		License license = LicenseManager.getInstance().getLicense();
		if (license == null) {
			httpWriter.println("$RETVAL" + CommonConstants.RETVAL_SEPARATOR + "The valid license file can't be found in this server." + CommonConstants.RETVAL_TERMINATOR);
			return;
		}
		// Limits apply only to a named user license
		if (license.getMaxDevices() == 1) {
			// Null results from either source count as zero.
			Collection allUsers = EdmsUserManager.getInstance().getAllUsers();	
			userCnt = (allUsers == null? 0 : allUsers.size());
			List domains = SystemDomainDao.listActiveDomains();
			domainCnt = (domains == null? 0 : domains.size());
			// A checkType other than USER or DOMAIN, or no parameter at all, falls through to OK.
			String checkType = request.getParameter("checkType");
			if ("USER".equals(checkType) && userCnt >= license.getMaxUsers()) {
				httpWriter.println("$RETVAL" + CommonConstants.RETVAL_SEPARATOR + "The user can not be created. The system Licensed to  " + license.getMaxUsers() + " users!" + CommonConstants.RETVAL_TERMINATOR);
				return;
			}
			else if("DOMAIN".equals(checkType) && domainCnt >= license.getMaxSites()) {
				httpWriter.println("$RETVAL" + CommonConstants.RETVAL_SEPARATOR + "The domain can not be created. The system Licensed to " + license.getMaxSites()  + " domains!" + CommonConstants.RETVAL_TERMINATOR);
				return;
			}
		}
		// Also reached for every non named user license, whatever the counts.
		httpWriter.println("$RETVAL" + CommonConstants.RETVAL_SEPARATOR + "OK" + CommonConstants.RETVAL_TERMINATOR);
	}

	/**
	 * Without subaction LICENSE_SETPWD only the page is rendered, with no message; with it the
	 * multipart body is read, the license validated and saved, and the outcome label passed to the
	 * page.
	 */
	public void changeLicensePassword(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter httpWriter = response.getWriter();
		TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_set_license_password").createRenderer();
		
		String subaction = request.getParameter("subaction");
		String msg = null;
		if(subaction != null && subaction.equals("LICENSE_SETPWD")) {

			//First, read license file and password form request field
			DiskFileUpload fileUpload = new DiskFileUpload();
			// UTF-8 header decoding keeps non ASCII field and file names intact.
			fileUpload.setHeaderEncoding("UTF-8");
			List allItems = fileUpload.parseRequest(request);

			String password = null;
			byte[] file = null;
			// If a field appears more than once the last one wins; absent fields leave password or
			// file null.
			for(Iterator i = allItems.iterator(); i.hasNext();) {
				FileItem fileItem = (FileItem)i.next();
				String fieldName = fileItem.getFieldName();
				
				if  ("newPassword".equals(fieldName)) {
					password = fileItem.getString();
				} 
				else if ("licenseFile".equals(fieldName)) {
					file = fileItem.get();
				}
			}
			try {
				// Any exception while parsing or validating lands in the catch below and reports
				// the Fail label.
				License license = LicenseParser.parseLicense(file,password);
				boolean pass = false;
				// 2 = evaluation, 0 = concurrent user, 1 = named user
				if (license.getMaxDevices() == 2) {
					pass = true;
				}
				else {
					// Non evaluation licenses must have their key accepted by validateMacAddress;
					// otherwise pass stays false.
					if (SearchJNI.getInstance().validateMacAddress(license.getKey())) {
						if (license.getMaxDevices() == 0) {
							pass = true;
						} 
						else if (license.getMaxDevices() == 1) {
							Collection allUsers = EdmsUserManager.getInstance().getAllUsers();	
							int userCnt = (allUsers == null? 0 : allUsers.size());
							List domains = SystemDomainDao.listActiveDomains();
							int domainCnt = (domains == null? 0 : domains.size());				
							// Uses <= so installing is allowed when usage already equals the
							// limit: max users 10 with 10 users passes here, while
							// checkLicenseLimit would refuse an eleventh user.
							pass = (userCnt <= license.getMaxUsers() && domainCnt <= license.getMaxSites());
						}
					}
				}
				if (pass) {
					// Password and file are stored together so fillLicensePage can parse the file
					// with its password later; the file is kept as text via bytesToHex.
					Hashtable hash = new Hashtable();
					hash.put("LicPassword", password);
					hash.put("LicFile", bytesToHex(file));
					(SystemConfig.getInstance()).saveAll(hash);
					msg = LabelResources.getInstance().getLabel("G78.", userSession.getLocale(), "Success");
					// Called only after the new values are saved.
					LicenseManager.reset();
				}
				else 
				{
					msg = LabelResources.getInstance().getLabel("G78.", userSession.getLocale(), " Fail");
				}
			
			}
			catch (Exception e) {
				msg = LabelResources.getInstance().getLabel("G78.", userSession.getLocale(), "Fail");
			}
			// Runs whether the license passed, failed or threw, as long as the set password
			// subaction was requested.
			WebFormHelper.saveDocumentAttribute(userSession, 0, 94, "change license password");
		}
		
		fillLicensePage(request, userSession, renderer, msg);
		renderer.write(httpWriter);
		httpWriter.flush();
	}

	/**
	 * Fills the shared menu parts, form action, message and license summary, then the labels. A
	 * missing or unparsable stored license shows the not found paragraph instead of the table; any
	 * other failure is logged and rethrown as a Registration Error.
	 */
	private void fillLicensePage(HttpServletRequest request, UserSession userSession, TemplateRenderer renderer, String msg) throws Exception {
		try {
			renderer.set("COMMON_PART_MENU_SCRIPT", 
				WebFormHelper.buildFormOptions(2, userSession));
			renderer.set("COMMON_PART_MENU_HEADER", 
				WebFormHelper.buildFormOptions(0, userSession));
			renderer.set("COMMON_PART_MENU_FOOTER", 
				WebFormHelper.buildFormOptions(1, userSession));
			renderer.set("COMMON_PART_MENU_ITEM",
				HtmlPageBuilder.getInstance().getTabsHtml(4, userSession));		
				
			renderer.set("actionURL", request.getRequestURI());
			renderer.set("message", msg);	
			
			StringBuffer lic = new StringBuffer();
			try {
				Hashtable old = SystemConfig.getInstance().loadAll();
				String password = (String)old.get("LicPassword");
				// A missing LicFile value makes hexToBytes throw a NullPointerException, which the
				// inner catch turns into the not found paragraph.
				byte[] file = hexToBytes((String)old.get("LicFile"));	
					
				if (password != null && file != null) {
					License license = LicenseParser.parseLicense(file,password);
					lic.append("<table><tr><td>").append("Licensed Type").append(":</td><td>");
					// Each row picks its value by license type: expiry only for evaluation, key
					// for all but evaluation, edition for all but named user, user and domain
					// limits only for named user.
					if (license.getMaxDevices() == 2) {
						lic.append("EVALUATION");
					}
					else if (license.getMaxDevices() == 0) {
						lic.append("Concurrent User");
					} 
					else if (license.getMaxDevices() == 1) {
						lic.append("Named User");
					}
					lic.append("</td> </tr><tr><td>").append(LabelResources.getInstance().getLabel("G78.", userSession.getLocale(), "MacAddress")).append(":</td><td>");
					if (license.getMaxDevices() == 2) {
						lic.append("N/A");
					}
					else {
						lic.append(license.getKey());
					}
					lic.append("</td> </tr><tr><td>").append(LabelResources.getInstance().getLabel("G78.", userSession.getLocale(), "ExpiredDate")).append(":</td><td>");
					if (license.getMaxDevices() == 2) {
						// getExpiry is used as milliseconds since the epoch and shown as
						// month/day/year.
						lic.append((new SimpleDateFormat("MM/dd/yyyy")).format(new Date(license.getExpiry())));
					}
					else {
						lic.append("N/A");
					}				
					lic.append("</td></tr><tr><td>").append("Licensed Concurrent User").append(":</td><td>");
					if (license.getMaxDevices() == 1) {
						lic.append("N/A");
					}
					else {
						lic.append(license.getEdition());
					}				
					lic.append("</td> </tr><tr><td>").append("Licensed Named User").append(":</td><td>");
					if (license.getMaxDevices() == 1) {
						lic.append(license.getMaxUsers());
					}
					else {
						lic.append("N/A");
					}				
					lic.append("</td> </tr><tr><td>").append("Licensed Domain").append(":</td><td>");
					if (license.getMaxDevices() == 1) {
						lic.append(license.getMaxSites());
					}
					else {
						lic.append("N/A");
					}				
					lic.append("</td></tr><tr><td>").append(LabelResources.getInstance().getLabel("G78.", userSession.getLocale(), "Company")).append(":</td><td>").append(license.getName()).append("</td></tr></table>");
				}
				else  {
					lic.append("<p>&nbsp;</p><p>The valid license file can't be found in this server.</p><p>&nbsp;</p>");
				}
			}
			catch (Exception e) {
				lic.append("<p>&nbsp;</p><p>The valid license file can't be found in this server.</p><p>&nbsp;</p>");
			}
			renderer.set("LicenseInfo", lic.toString());
			LabelResources.getInstance().populateLabels(renderer, "G78.", userSession.getLocale());

		}
		catch(Exception excp) {
			logger.logError(excp);
			throw new Exception("Registration Error: " + excp.toString());
		}
	}	

	// Each byte is shifted by 128 and written as two lowercase hex digits
	private static String bytesToHex(byte[] b) {
	  // Example: byte -128 becomes 0 and writes "00", byte 0 becomes 128 and writes "80", byte 127
	  // becomes 255 and writes "ff"; the shift keeps every value in 0 to 255, so each byte takes
	  // exactly two digits.
	  char hexDigit[] = {
	     '0', '1', '2', '3', '4', '5', '6', '7',
	     '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	  };

	  StringBuffer buf = new StringBuffer();
	  for (int i = 0; i < b.length; i++) {
	     for (int j = 0; j < 2; j++) {
	        int byteval = (int)b[i] + 128;
	        int nibval = (j == 0) ? byteval / 16 : byteval % 16;
	        buf.append(hexDigit[nibval]);
	     }
	  }
	  return (buf.toString());
	}

	/**
	 * Reverses bytesToHex: each pair of hex digits is parsed and shifted back by 128, so "80"
	 * gives byte 0 and "ff" gives 127. A trailing odd digit is ignored because the length is half
	 * the character count, and a null argument throws NullPointerException.
	 */
	private static byte[] hexToBytes(String hexString) {
	 char[] hexChars = hexString.toCharArray();
	 int length = hexChars.length / 2;
	 byte[] bbuf = new byte[length];
	 for (int i = 0; i < length; i++) {
	   String k = hexString.substring(i*2, i*2 + 2);
	   int j = Integer.parseInt(k, 16);
	   bbuf[i] = (byte) (j - 128);
	 }
	 return (bbuf);
	}
}
