/*
 * Renders a read-only profile report for the user named by the userId request parameter. render
 * creates the report template and fillPersonDetail sets the shared menus and labels, then, only
 * when a profile is found, the profile fields, the user's default folder and its path, and a photo
 * URL. With no userId, or no profile for it, the page shows only menus and labels.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.text.DateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class PersonDetailPage
{
	/**
	 * Set by init from Logger.getInstance; if that throws, the stack trace is printed and the
	 * logger stays null.
	 */
	private static Logger logger = null;	
	private static PersonDetailPage instance = null;
	private static String lock = "block";
	
	public static PersonDetailPage getInstance() {
		// The null check is outside the synchronized block and not repeated inside it.
		if (instance == null) {
			synchronized(lock) {
        		instance = new PersonDetailPage();
        		instance.init();
			}
		}
		return instance;
	}
	
	private PersonDetailPage() {
	}
	
	private void init() {
		try{
			logger = Logger.getInstance(); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void fillPersonDetail(TemplateRenderer h, UserSession session, HttpServletRequest request)
	throws Exception
	{
		String action = request.getRequestURI();
		String userId = request.getParameter("userId");
		UserInfo user = null;
		
		h.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		h.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		h.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		h.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
		LabelResources.getInstance().populateLabels(h, null, session.getLocale());		
		
		if(userId != null)
			user = UserProfileDA.getInstance().getUserProfile(userId);
		
		h.set("actionURL", action);
		h.set("reportId", "4");
		if(user != null){
			// Dates use a short date and medium time style in the JVM default locale, not the
			// session locale.
			h.set("lastUpdate", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(user.getModifiedDate()));
			h.set("loginId", user.getFullName());
			h.set("lastName", user.getCity());
			h.set("firstName", user.getCompany());
			h.set("position", user.getNickname());
			h.set("company", user.getGroupNameAlt());
			h.set("city", user.getJobTitle());
			h.set("state", user.getAltEmail());
			h.set("country", user.getFax());
			h.set("registrationDate", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(user.getCreatedDate()));
			h.set("address", user.getDepartment());
			h.set("phone", user.getPhotoPath());
			h.set("fax", user.getAddress());
			h.set("email", user.getEmail());
			// The default folder id is shown both as a number and as its logical path within the
			// session's domain.
			int resourceId = EdmsUserManager.getDefaultFolderId(userId);
			h.set("folderId", String.valueOf(resourceId));
			h.set("homeFolder", EdmsFileManager.getLogicalPath(resourceId, session.getDomainId()));
			// The photo URL is built from the profile's sequence and the web application context
			// path.
			h.set("profileImageURL", WebFormHelper.buildPhotoPath(user.getSequence(), request.getContextPath(), "P"));
		}
	}
	
	public void render(UserSession session, HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		PrintWriter out = response.getWriter();
		TemplateRegistry tmplreg = TemplateLoader.getTemplates();
		Template tmpl = tmplreg.get("oe_person_detail_report");
		TemplateRenderer res = tmpl.createRenderer();
		
		fillPersonDetail(res, session, request);
		res.write(out);
	}

}
