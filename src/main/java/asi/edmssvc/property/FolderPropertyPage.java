/*
 * Renders the read-only folder property page. handleRequest loads the folder named by the resId
 * parameter, and fillPropertyPage fills the oe_folder_property template with its path, names,
 * creation data, retention category, document classes and child counts. It also adds the version
 * cycle, notification list, encryption flag, size limit and total size. The result is written to
 * the response. Each helper turns one lookup into template fields or escaped option markup, and
 * one shared instance comes from getInstance.
 */
package asi.edmssvc.property;

import asi.edms.data.DocumentClass;
import asi.edms.data.RetentionRule;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edms.data.CategoryMgr;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsUserManager;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FolderPropertyPage {
	private static FolderPropertyPage instance = null;
	private static String lock = "block";
	private TemplateRegistry templates = null;
	private Template template = null;
	private TemplateRenderer page = null;
	private Logger logger = null;

	private FolderPropertyPage() {
		;
	}

	private void initConfig() throws Exception {
		logger = Logger.getInstance();
	}

	public static FolderPropertyPage getInstance() throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new FolderPropertyPage();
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
	 * The common menu and label fields and actionURL are always set; the folder fields are set
	 * only when fd is non-null.
	 */
	private void fillPropertyPage(TemplateRenderer r, UserSession session,
			FileData fd, String actionUrl) throws Exception {

		String name = null;
		String optList = "";

		r.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		r.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		r.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		r.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "sun_glass.gif", session));

		LabelResources.getInstance().populateLabels(r, "G09.", session.getLocale());
		
		if (fd != null) {
			
            r.set("currentPath", fd.externalRef);
            r.set("folderName", fd.getFileName());
		    r.set("resId", String.valueOf(fd.getFileResourceId()));
		    // parentId carries the folder's revision value.
		    r.set("parentId", String.valueOf(fd.getRevision()));
		 	
		 	
		 	fillCategory(session, fd.getFileResourceId(), r);
		 	r.set("createdDate", WebFormHelper.formatDateTime(fd.getCreatedTime(), 
		 			                    0, session.getLocale()));
            r.set("creator", formatName(fd.getSubject()));
           
            optList = buildFolderTypeOptions(WebFormHelper.fetchListWithDefault(session, fd.getFileResourceId(), false));
            r.set("folderTypeList", optList);
            DocumentClass defaultType = WebFormHelper.getDefaultDocumentClass(session.getDomainId(), fd.getFileResourceId());
        	 name = "N/A";
			if ( defaultType != null) {
				name = defaultType.getName();
			}   
			
			r.set("defaultType", name);
		    
				 
		    
            fillCounts(fd.getFileResourceId(), session.getDomainId(), r);	
            
            fillVersionCycle(session, fd.getFileResourceId(), r);
            
            String notifyList = WebFormHelper.buildSelectForEntity(fd.getFileResourceId());
            r.set("notificationList", notifyList);
            
            r.set("Encrypted", Boolean.toString(fd.isFlagged()));
            
            // A positive child count is shown with a unit, e.g. 50 becomes "50 Megabytes"; zero or
            // less shows "Unlimited".
            int limitedSize = fd.getChildCount();
            if ( limitedSize > 0) {
               r.set("limitedSize", String.valueOf(limitedSize) + " Megabytes");
            }else {
               r.set("limitedSize", "Unlimited");
            }
             
            long folderSize = EdmsFileManager.getTotalFileSize(fd.getFileResourceId(), session.getDomainId());
            r.set("size", WebFormHelper.formatFileSize(folderSize));
            
         }

		r.set("actionURL", actionUrl);
	}

	/**
	 * Builds an option per non-null class. The value is the class id, or id:folder with the folder
	 * text HTML-escaped. The escaped name is the label. When the folder text is not
	 * blank-delimited, it follows in parentheses after clearFieldsOfType, with '\002' characters
	 * turned into commas. A null list gives "".
	 */
	private String buildFolderTypeOptions(List types) throws Exception {

		if (types == null) {
			return "";
		}

		StringBuffer s = new StringBuffer();

		for (int i = 0; i < types.size(); i++) {
			DocumentClass docType = (DocumentClass) types.get(i);
			if (docType != null) {
				String docTypeDef = docType.getFolder();
				
				
				s.append("<option value=\"");

				if (docType.getFolder() == null) {
					s.append(docType.getClassId());
				} else {
					s.append(docType.getClassId());
					s.append(":");
					s.append(escapeHtml(docType.getFolder()));
				}

				s.append("\">");
				s.append(escapeHtml(docType.getName()));
				
				if (docTypeDef != null && !WebFormHelper.isBlankDelimitedValue(docTypeDef)){
					String type = docTypeDef;
					type = WebFormHelper.clearFieldsOfType(type, docType.getClassId());
					type = type.replaceAll(String.valueOf('\002'), ",");
					s.append("(");
					s.append(escapeHtml(type));
					s.append(")");
				}
				
				s.append("</option>\r\n");
			}
		}

		return s.toString();
	}

	/**
	 * Replaces & < > " and ' with entities so text fits both element content and double-quoted
	 * attributes; e.g. a<b becomes a&lt;b. A null input yields the literal text "null".
	 */
	private static String escapeHtml(String v) {
		if (v == null) {
			return "null";
		}
		StringBuffer b = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Reads the folder, file and forum counts from positions 0, 1 and 2 of getFolderChildren's
	 * list, which must hold Integers there; a null list leaves all three at 0.
	 */
	private static void fillCounts(int resId, String domainId, TemplateRenderer r)
			throws Exception {
		int folders = 0;
		int files = 0;
		int forums = 0;
		EdmsFileManager.getInstance();
		List list = EdmsFileManager.getFolderChildren(resId, domainId);
		if (list != null) {
			folders = ((Integer) list.get(0)).intValue();
			files = ((Integer) list.get(1)).intValue();
			forums = ((Integer) list.get(2)).intValue();
		}

		r.set("folders", String.valueOf(folders));
		r.set("files", String.valueOf(files));
		r.set("forums", String.valueOf(forums));
	}
	
	private void fillVersionCycle(UserSession session, int resourceId, TemplateRenderer r)
	throws Exception
	{
		// Only an empty result becomes "None"; a null result is passed to the template unchanged.
		String verCycle = WebFormHelper.describeSelectedItems(resourceId, session.getDomainId());
		if ( verCycle != null && verCycle.equals("")) 
			verCycle = "None";
		
		r.set("versionCycle", verCycle);
		
	}
	
	/**
	 * Shows the title of the folder's retention rule, or "N/A" when it has none.
	 */
	private void fillCategory(UserSession session, int folderId, TemplateRenderer r)
			throws Exception {
		String category = "N/A";
		RetentionRule resCat = null;
		
		resCat = CategoryMgr.getCategoryOfResource(session.getDomainId(), folderId);
		
		
		if (resCat != null) {
			 category = resCat.getTitle();
		}
		r.set("category", category);

	}

	/**
	 * resId must be present and numeric, or parseInt throws before anything is written. If the
	 * lookup yields null, the page still renders the common fields and actionURL.
	 */
	public void handleRequest(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
			{
		PrintWriter out = response.getWriter();

		TemplateRegistry reg = TemplateLoader.getTemplates();
		Template templ = reg.get("oe_folder_property");
		TemplateRenderer r = templ.createRenderer();
		FileData fd = EdmsFileManager.getFileDataById(Integer.parseInt(request.getParameter("resId")), session.getDomainId());
		fillPropertyPage(r, session, fd, request.getRequestURI());
		r.write(out);
		out.flush();

	}
}
