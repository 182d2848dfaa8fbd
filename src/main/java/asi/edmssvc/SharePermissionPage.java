/*
 * Manages the sharing permissions of a folder. When TREATMENT is "2", process saves the ACL from
 * the submitted ASSIGNED_PERMISSION values and inherit flag, then redirects to the list or tree
 * browser. renderShare loads the resource and only shows folders (access type "D"). For a folder,
 * it builds the parent's and the folder's permission lists and picks the parent-permission
 * template or the share-management template. fillSharePage fills the chosen template with the
 * menu, paths, group list and the flags for checkbox and enabled state.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.TypedName;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

public class SharePermissionPage {
	private static SharePermissionPage instance = null;

	private static String lock = "block";

	public static SharePermissionPage getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new SharePermissionPage();
			}
		}
		return instance;
	}
	
  /**
   * An empty or missing resId saves against 0; a non-numeric one makes new Integer throw.
   */
  private void saveAssignedPermissions(UserSession session,
  									HttpServletRequest request,
									HttpServletResponse response)
  										throws Exception {
  	String inherit = request.getParameter("inherit");
    String resid = request.getParameter("resId");
    int resId = 0;
  	if (resid != null && !resid.equals(""))
	 	  resId = new Integer(resid);
	  EdmsSecurityManager.saveAcl(session, resId, inherit,
	   	request.getParameterValues("ASSIGNED_PERMISSION"), null);
  } 
   /**
    * Parses resId the same way as saveAssignedPermissions and returns whatever the lookup gives;
    * renderShare treats null as not found.
    */
   private FileData loadResource(UserSession session,
  									HttpServletRequest request)
  										throws Exception {
  	int resId = 0;
    String resid = request.getParameter("resId");
  	if (resid != null && !resid.equals(""))
	 	  resId = new Integer(resid);
		EdmsFileManager mgr = EdmsFileManager.getInstance();
  	return mgr.getFileDataById(resId, session.getDomainId());
  }
  
	private void fillSharePage(UserSession session, HttpServletRequest request,
		TemplateRenderer page, String parentAssignedPermissions,
			String assignedPermissions, FileData fileData) throws Exception {
		String treatment = request.getParameter("TREATMENT");
  	String action = request.getRequestURI();
		page.set("COMMON_PART_MENU_SCRIPT",
			WebFormHelper.buildFormOptions(2, session));
		page.set("COMMON_PART_MENU_HEADER",
    	WebFormHelper.buildFormOptions(0, session));
		page.set("COMMON_PART_MENU_FOOTER",
    	WebFormHelper.buildFormOptions(1, session));
  	page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance()
    	.getTabsHtml(0, session));
  	LabelResources.getInstance().
      populateLabels(page, "G35.", session.getLocale());
		page.set("actionURL", action);
    page.set("resId", escapeHtml(request.getParameter("resId")));
  	// getRevision() is used here as the parent folder's ID, for both the parent's logical path and
  	// pathResId.
  	page.set("path", fileData.externalRef);
  	EdmsFileManager mgr = EdmsFileManager.getInstance();
		page.set("parentPath",
         	mgr.getLogicalPath(fileData.getRevision(), session.getDomainId()));
    page.set("pathResId", String.valueOf(fileData.getRevision()));
		page.set("groupList",
       	WebFormHelper.buildGroupOptionsWithId(session));
    // disableFlag is "disabled" only for ACCESSTYPE "P"; otherwise it is null.
    page.set("disableFlag", getDisabledFlag(request));
  	// Treatment 1 shows no assigned permissions and marks them inherited
  	if (treatment != null && treatment.equals("1")) {
  		page.set("assignedPermission", "");
  		page.set("inherited", "checked");
  	}
  	else
  		page.set("assignedPermission", assignedPermissions);
  	page.set("parentPermission", parentAssignedPermissions);
  	// Without parent permissions, the parent-permission control is disabled.
  	if (parentAssignedPermissions == null)
  		page.set("enabled", "disabled");
    // inherited is also checked when DocumentMgr reports the folder, even if treatment 1 has
    // already set it.
    if (isInherited(session, fileData.getFileResourceId()))
    	 page.set("inherited", "checked");
    page.set("parentResId", escapeHtml(request.getParameter("parentResId")));

	}

	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reports false when DocumentMgr.getInstance returns null.
	 */
	private boolean isInherited(UserSession session, int id) throws Exception {
		boolean inherited = false;
    DocumentMgr dataMgr = DocumentMgr.getInstance();
    if (dataMgr != null)
    	inherited = dataMgr.hasItem(session, id);
 		return inherited;
	}
	private String getDisabledFlag(HttpServletRequest request) {
		String disabledFlag = null;
    String accessType = request.getParameter("ACCESSTYPE");
    if (accessType != null && accessType.equals("P"))
    	disabledFlag = "disabled";
    return disabledFlag;
  }

	private void renderShare(UserSession session, HttpServletRequest request,
		HttpServletResponse response) throws Exception {
		FileData fileData = loadResource(session, request);
		if (fileData != null) {
      int resId = fileData.getFileResourceId();
	  	if (fileData.getAccessType().equals("D")) {
		  	// Get the assigned permissions of the parent folder
	  		String parentAssignedPermissions =
   			 	DocUtils.buildOptionList(session, fileData.getRevision(),
			    	null, false).getName();
		  	// Get the assigned permissions of the current folder
  			TypedName assigned =
	  			DocUtils.buildOptionList(session, resId,
  				null, true);
 		  	String assignedPermissions = assigned.getName();
	  		int type = assigned.getType();

	  		TemplateRegistry facet= TemplateLoader.getTemplates();
    		Template template = null;
    	// Get the parameter to decide the template to show
      String treatment = request.getParameter("TREATMENT");
      PrintWriter out = response.getWriter();
      // Treatment 1 always shows the plain share management template
      if (treatment != null && treatment.equals("1"))
      	template =
      		facet.get("oe_sharemanagement");
      else if (assignedPermissions != null && type != resId)
      	template =
      		facet.get("oe_parentpermission");
      	else
			  	template =
			  		facet.get("oe_sharemanagement");
			  TemplateRenderer page = template.createRenderer();
			  fillSharePage(session, request, page,
	  			parentAssignedPermissions, assignedPermissions,
 	  				fileData);
 				page.write(out);
	  	}
  		else // Only folders can be shared
  		{
  			// A non-folder sends the user back to the parent's browser view with the error in the
  			// query string.
  			String targetAction = request.getRequestURI() +
  				"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" +
     			request.getParameter("parentResId");
   			response.sendRedirect(targetAction +
       		"&errorMsg=Only folder can be shared.");
      }
    }
    else
    {
    	// A resource that cannot be loaded redirects with an error.
    	WebFormHelper.redirectWithError(
      	"Resource is not found.", request, response, session);
 		}
  }

	public void process(UserSession session, HttpServletRequest request,
		HttpServletResponse response) throws Exception {

  	String treatment = request.getParameter("TREATMENT");
  	if (treatment != null && treatment.equals("2"))
  	{
 	  	saveAssignedPermissions(session, request, response);

      // Session flags of 0 return to the list browser; any other value returns to the tree
      // browser.
      if(session.getFlags() == 0)
      {
		    response.sendRedirect(request.getRequestURI() +
        		"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" +
            request.getParameter("parentResId"));
      }
      else
      {
		    response.sendRedirect(request.getRequestURI() +
			    "?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=" +
          request.getParameter("parentResId"));
      }
	  }
	  renderShare(session, request, response);
	}
}
