/*
 * Renders the property page for a resource loaded through EdmsDriveMappingManager. handleRequest
 * loads the DocResource named by the resId parameter, and fillPropertyPage fills the
 * oe_lan_folder_property template with its path, name, ids, date, creator and notification list.
 * The page is then written to the response, and one shared instance comes from getInstance.
 */
package asi.edmssvc.property;

import asi.edms.data.DocResource;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsDriveMappingManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsUserManager;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LanFolderPropertyPage {
	private static LanFolderPropertyPage instance = null;
	private static String lock = "block";
	private TemplateRegistry templates = null;
	private Template template = null;
	private TemplateRenderer page = null;
	private Logger logger = null;

	private LanFolderPropertyPage() {
		;
	}

	private void initConfig() throws Exception {
		logger = Logger.getInstance();
	}

	public static LanFolderPropertyPage getInstance() throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new LanFolderPropertyPage();
				instance.initConfig();
			}
		}

		return instance;
	}

	/**
	 * Returns the normalized id, or "N/A" when normalizeId yields null.
	 */
	private String formatName(String subject) throws Exception {

		String name = EdmsUserManager.normalizeId(subject);
		if (name == null)
			name = "N/A";

		return name;
	}

	/**
	 * The resource fields are set only when fd is non-null, while the menus, labels and actionURL
	 * are always set. The notification list is built for the parent id, not for the resource's own
	 * id.
	 */
	private void fillPropertyPage(TemplateRenderer r, UserSession session,
			DocResource fd, String actionUrl) throws Exception {

		r.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		r.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		r.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		r.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "sun_glass.gif", session));

		LabelResources.getInstance().populateLabels(r, "G41.", session.getLocale());
		
		if (fd != null) {
			
            r.set("currentPath", fd.getPhysicalPath());
            r.set("folderName", fd.getName());
		    r.set("resId", String.valueOf(fd.getId()));
		    r.set("parentId", String.valueOf(fd.getParentId()));
		 	
		 	r.set("createdDate", WebFormHelper.formatDateTime(fd.getLastUpdate(), 
		 			                    0, session.getLocale()));//"lastupdate" = created time
            r.set("creator", formatName(fd.getCreateUserId()));
           
            
            String notifyList = WebFormHelper.buildSelectForEntity(fd.getParentId());
            r.set("notificationList", notifyList);
            
         }

		r.set("actionURL", actionUrl);
	}

	/**
	 * resId must be present and numeric, or parseInt throws before anything is written; a null
	 * mapping still renders the common fields.
	 */
	public void handleRequest(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
			{
		PrintWriter out = response.getWriter();

		TemplateRegistry reg = TemplateLoader.getTemplates();
		Template templ = reg.get("oe_lan_folder_property");
		TemplateRenderer r = templ.createRenderer();
		DocResource resource = EdmsDriveMappingManager.getInstance().loadMapping(Integer.parseInt(request.getParameter("resId")), session);
		fillPropertyPage(r, session, resource, request.getRequestURI());
		r.write(out);
		out.flush();

	}
}
