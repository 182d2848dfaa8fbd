/*
 * Renders and saves the outgoing-mail settings page. showEmailConfig loads the "oe_email_confg"
 * template and has fillEmailConfig fill it with menu parts, labels and the current mail values
 * read from StatusCache, then writes the page to the response. saveEmailConfig collects the posted
 * form into a Hashtable through readEmailSettings and passes it to SystemConfig.saveAll in a
 * single call. One instance is shared through getInstance. It keeps no per-request state; its only
 * state is the logger that init sets.
 */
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

public class EmailConfigPage {
	
	private static Logger logger = null;
	private static EmailConfigPage instance = null;
	
	/**
	 * Shared monitor for creating the instance in getInstance; because it is a string literal, the
	 * monitor is the interned string object.
	 */
	private static String lock = "block";
	
	/**
	 * The first call builds the instance and runs init; later calls return the stored instance.
	 */
	public static EmailConfigPage getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new EmailConfigPage();
				instance.init();
			}
		}		
		return instance;
	}
	
	private EmailConfigPage() {
	}
	
	private void init() {
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * Fills every placeholder the email template uses. Values come straight from StatusCache, so
	 * what the page shows is whatever that cache holds at request time.
	 */
	private void fillEmailConfig(TemplateRenderer renderer, UserSession session, HttpServletRequest request) throws Exception {
		
		String requestUrl = request.getRequestURI();
		
		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session) );
	
		LabelResources.getInstance().populateLabels(renderer, null, session.getLocale());
		
		renderer.set("actionURL", requestUrl);
		
		renderer.set("Email_HostName", StatusCache.getValue("Email_HostName"));
		renderer.set("Email_DefaultSender", StatusCache.getValue("Email_DefaultSender"));
		renderer.set("Email_FooterURL", StatusCache.getValue("Email_FooterURL"));
		renderer.set("Email_FooterMsg", StatusCache.getValue("Email_FooterMsg"));
		renderer.set("Email_UserName", StatusCache.getValue("Email_UserName"));
		// The stored password is never sent back to the page, so the field always renders blank.
		// readEmailSettings then keeps the stored password when the field is left empty.
		renderer.set("Email_Password", "");
		String forwardSubject = StatusCache.getValue("Email_ForwardSubject");
		// A missing subject prefix defaults to "FW:".
		renderer.set("Email_ForwardSubject", forwardSubject == null ? "FW:" : forwardSubject);	
		String mimeType = StatusCache.getValue("Email_MimeType");
		// At most one of text_sel and html_sel is set. A stored "text" selects text, and a missing
		// value or "html" selects html. Any other value, for example "rich", selects neither.
		if (mimeType != null && mimeType.equals("text"))
			renderer.set("text_sel", "selected");
		else if (mimeType == null || (mimeType != null && mimeType.equals("html")))
			renderer.set("html_sel", "selected");
		
		String value = StatusCache.getValue("Email_Authenticate");		
		// The authentication box is checked when no value is stored or the value is "true"; a
		// stored "false" leaves auth_checked unset.
		if (value == null || (value != null && value.equals("true")))
			renderer.set("auth_checked", "checked");
			
		renderer.set("Email_HostName",StatusCache.getValue("Email_HostName"));			
	}
		
	public void showEmailConfig(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = response.getWriter();
		TemplateRegistry templates = TemplateLoader.getTemplates();
		TemplateRenderer renderer = null;
			
		renderer = templates.get("oe_email_confg").createRenderer();
		
		fillEmailConfig(renderer, session, request);
		
		renderer.write(out);
	}
	
	/**
	 * Saves the nine Email_ keys built by readEmailSettings in one call, so each submitted value
	 * replaces the stored one.
	 */
	public void saveEmailConfig(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Hashtable properties = readEmailSettings(request);
		SystemConfig.getInstance().saveAll(properties);
	}
	
	private Hashtable readEmailSettings(HttpServletRequest request) throws Exception {
		Hashtable rtn = new Hashtable();
		
		rtn.put("Email_HostName", getParamOrEmpty(request, "Email_HostName"));
		rtn.put("Email_DefaultSender", getParamOrEmpty(request, "Email_DefaultSender"));
		rtn.put("Email_ForwardSubject", getParamOrEmpty(request, "Email_ForwardSubject"));
		rtn.put("Email_MimeType", getParamOrEmpty(request, "Email_MimeType"));
		rtn.put("Email_FooterURL", getParamOrEmpty(request, "Email_FooterURL"));
		rtn.put("Email_FooterMsg", getParamOrEmpty(request, "Email_FooterMsg"));
		String auth = request.getParameter("Email_Authenticate");
		// The checkbox is stored as "true" only when the parameter is exactly "true"; a missing or
		// other value stores "false".
		rtn.put("Email_Authenticate", (auth != null && auth.equals("true") ? "true" : "false"));
		rtn.put("Email_UserName", getParamOrEmpty(request, "Email_UserName"));
		String password = getParamOrEmpty(request, "Email_Password");
		String storedPassword = StatusCache.getValue("Email_Password");
		// A blank password field keeps the stored password. For example, a blank field with "x"
		// stored saves "x", while a blank field with nothing stored saves "".
		rtn.put("Email_Password", (password.equals("") && storedPassword != null ? storedPassword : password));

		return rtn;
	}

	
	/**
	 * Turns a missing parameter into "", because Hashtable.put throws NullPointerException on a
	 * null value.
	 */
	private String getParamOrEmpty(HttpServletRequest request, String param) throws Exception {
		String rtn = request.getParameter(param);
		return (rtn == null || rtn.equals("") ? "" : rtn);
	}
}
