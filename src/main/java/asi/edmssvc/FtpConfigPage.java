package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.StatusCache;
import asi.edms.data.SystemConfig;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 * 
 * This class shows and saves the FTP configuration.
 *
 */
public class FtpConfigPage {
	
	private static Logger logger = null;
	private static FtpConfigPage self = null;
	private static String lock = "block";
	
	/**
	 * Builds the page object on the first call and also sets the shared static logger through
	 * initLogger.
	 */
	public static FtpConfigPage getInstance() {
		if(self == null) {
			synchronized(lock) {
				self = new FtpConfigPage();
				self.initLogger();
			}
		}
		return self;
	}
	
	private FtpConfigPage() {
	}

	/**
	 * If Logger.getInstance throws, the stack trace is printed and the logger stays null; no error
	 * reaches the caller.
	 */
	private void initLogger() {
		try {
			logger = Logger.getInstance();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * To populate data to html template
	 * 
	 * @param   template    TemplateRenderer    html template be rendered
	 *          session     UserSession         know if user is logged in
	 *          req         HttpServletRequst   standard http request object
	 * @return  None. 
	 * @exception   Exception       if any kind of exception happens
	 */
	private void fillFtpTemplate(TemplateRenderer template, 
			UserSession session, HttpServletRequest req) throws Exception {
		
		// The form posts back to the request URI, so saving goes through the same servlet path
		// that showed the page.
		String actionURL = req.getRequestURI();

		// Codes 2, 0 and 1 select the script, header and footer parts; SignConfirmPage and
		// WebMeetingPage use the same three codes for the same slots.
		template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
		
		LabelResources.getInstance().populateLabels(template, null, session.getLocale());
		
		template.set("actionURL", actionURL);
		
		// read config settings from cache
		template.set("Ftp_Server", StatusCache.getValue("Ftp_Server"));
		// The fields show the values held in StatusCache under the same keys that readFtpSettings
		// sends to SystemConfig.saveAll.
		template.set("Ftp_Login", StatusCache.getValue("Ftp_Login"));
		template.set("Ftp_Password", StatusCache.getValue("Ftp_Password"));
		template.set("Ftp_UploadFolder", StatusCache.getValue("Ftp_UploadFolder"));
	} // end method fillFtpTemplate

	/**
	 * To show the FTP configuration page
	 * 
	 * @param   session     UserSession         know if user is logged in
	 *          req         HttpServletRequst   standard http request object
	 *          resp        HttpServletResponse standard http response object
	 * @return  None. 
	 * @exception   Exception       if any kind of exception happens
	 */
	public void showFtpConfig(UserSession session, HttpServletRequest req, 
			HttpServletResponse resp) throws Exception {
		PrintWriter out = resp.getWriter();
		
		TemplateRegistry templateReg = TemplateLoader.getTemplates();
		TemplateRenderer template = null;
		
		template = templateReg.get("oe_ftp_confg").createRenderer();
		
		fillFtpTemplate(template, session, req);
		
		// output HTML page to the browser
		template.write(out);
	} // end method showFtpConfig
	
	/**
	 * To save the FTP configuration sent in the request
	 * 
	 * @param   session     UserSession         know if user is logged in
	 *          req         HttpServletRequst   standard http request object
	 *          resp        HttpServletResponse standard http response object
	 * @return  None. 
	 * @exception   Exception       if any kind of exception happens
	 */
	public void saveFtpConfig(UserSession session, 
			HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// save settings
		SystemConfig.getInstance().saveAll(readFtpSettings(req));
	} // end method saveFtpConfig
	
	/**
	 * To read values of configuration from the request
	 * 
	 * @param   req         HttpServletRequst   standard http request object
	 * @return  Hashtable. 
	 * @exception   Exception       if any kind of exception happens
	 */	
	@SuppressWarnings("unchecked")
	private Hashtable readFtpSettings(HttpServletRequest req) throws Exception {
		// The keys match both the request parameter names and the cache keys that fillFtpTemplate
		// reads, so a saved value comes back under the same name.
		Hashtable resultTab = new Hashtable();
		// All four keys are always written, so a field left blank is saved as "" rather than
		// skipped.
		resultTab.put("Ftp_Server", getParam(req, "Ftp_Server"));
		resultTab.put("Ftp_Login", getParam(req, "Ftp_Login"));
		resultTab.put("Ftp_Password", getParam(req, "Ftp_Password"));
		resultTab.put("Ftp_UploadFolder", getParam(req, "Ftp_UploadFolder"));
		return resultTab;
	} // end method readFtpSettings
	
	/**
	 * To get the parameter from http request. Null and empty values give "".
	 * 
	 * @param   req         HttpServletRequst   standard http request object
	 *          paramName   String              name of the parameter
	 * @return  String      trimmed value of the parameter
	 * @exception   Exception       if any kind of exception happens
	 */	
	private String getParam(HttpServletRequest req, String paramName) throws Exception {
		// A missing parameter becomes "" rather than null, because Hashtable.put throws
		// NullPointerException on a null value.
		String val = req.getParameter(paramName);
		if(val == null || val.equals("")) {
			return "";
		}
		else {
			// Surrounding spaces are dropped, e.g. " abc " becomes "abc"; a value of only spaces
			// becomes "".
			return val.trim();
		}
	}

} // end class FtpConfigPage
