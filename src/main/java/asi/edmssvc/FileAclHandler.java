/*
 * Shows and saves the access-control list of a single file resource. handleAclRequest is the entry
 * point, and the TREATMENT parameter picks the path: "2" saves the submitted permissions and
 * redirects back to a browser view, and any other value renders the "oe_file_acl" template. To
 * render, showAclPage loads the file by resId, builds the parent and inherited permission lists,
 * and has fillAclPage put menus, labels, escaped request values and checkbox states into the
 * renderer before writing it to the response. The handler keeps no per-request state, so one
 * shared instance serves every call.
 */
package asi.edmssvc;

import java.io.PrintWriter;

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
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class FileAclHandler
{
	private static FileAclHandler instance = null;
	private static String lock = "block";

	/**
	 * Replaces the five HTML-special characters with entities so that request parameters and file
	 * data can be placed inside markup and attribute values; for example a<b'c becomes
	 * a&lt;b&#39;c. A null input returns null.
	 */
	private static
	String escapeHtml(String s)
	{
		if (s == null)
			return null;

		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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
	 * Creates the shared handler on the first call; every later call returns that same object.
	 */
	public static
	FileAclHandler getInstance()
	{
		if(instance == null)
		{
			synchronized (lock)
			{
				instance = new FileAclHandler();
			}
		}

		return instance;
	}

	/**
	 * Passes the "inherit" flag and all checked ASSIGNED_PERMISSION values to the security manager
	 * for the file resource, with "F" as the resource kind.
	 */
	private
	void saveAssignedPermissions(UserSession usr, HttpServletRequest req, HttpServletResponse res)
	throws Exception
	{
		String inherited = req.getParameter("inherit");

		String resId = req.getParameter("resId");
		int rId = 0;
		// A missing or empty resId leaves the id at 0, while a non-numeric value makes the Integer
		// constructor throw NumberFormatException.
		if (resId != null && ! resId.equals(""))
			rId = new Integer(resId).intValue();

		// Save Changes
		EdmsSecurityManager.saveAcl(usr, rId, inherited, req.getParameterValues("ASSIGNED_PERMISSION"), "F");
	}

	/**
	 * Parses resId the same way as saveAssignedPermissions and looks the file up within the user's
	 * domain; the result can be null, which showAclPage treats as "not found".
	 */
	private
	FileData findResource(UserSession usr, HttpServletRequest req)
	throws Exception
	{
		String resId = req.getParameter("resId");
		int rId = 0;
		if (resId != null && ! resId.equals(""))
			rId = new Integer(resId).intValue();

		return EdmsFileManager.getInstance().getFileDataById(rId, usr.getDomainId());
	}

	/**
	 * Fills the template for one file; parentPermission and assignedPermission are the option
	 * lists built by showAclPage, and treatment "1" means the file currently uses inherited
	 * permissions.
	 */
	private
	void fillAclPage(UserSession usr, HttpServletRequest req, TemplateRenderer rend, String parentPermission, String assignedPermission, FileData res, String treatment)
	throws Exception
	{
		String actionURL = req.getRequestURI();

		rend.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(0x2, usr));
		rend.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0x0, usr));
		rend.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(0x1, usr));

		rend.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0x0, usr));

		// Loads the localized labels whose keys start with the "G35." prefix into the renderer.
		LabelResources.getInstance().populateLabels(rend, "G35.", usr.getLocale());

		rend.set("actionURL", actionURL);
		rend.set("resId", escapeHtml(req.getParameter("resId")));
		rend.set("fileName", escapeHtml(res.getFileName()));
		rend.set("parentPath", escapeHtml(EdmsFileManager.getInstance().getLogicalPath(res.getRevision(), usr.getDomainId())));
		// The revision number serves as the id of the file's containing path, both here and for
		// the parent permission list in showAclPage.
		rend.set("pathResId", String.valueOf(res.getRevision()));

		rend.set("groupList", WebFormHelper.buildGroupOptionsWithId(usr));

		// With inherited permissions in effect, the own-permission list is shown empty and the
		// inherit box is checked.
		if (treatment != null && treatment.equals("1"))
		{
			rend.set("assignedPermission", "");
			rend.set("inherited", "checked");
		}
		else
		{
			rend.set("assignedPermission", assignedPermission);
		}

		rend.set("parentPermission", parentPermission);

		// If there is no parent permission list there is nothing to inherit from, so the inherit
		// control is disabled.
		if (parentPermission == null)
			rend.set("enabled", "disabled");

		// The box can be checked by either rule; when both apply, the same "checked" value is
		// simply set twice.
		if (hasInheritedPermission(usr, res.getFileResourceId()))
			rend.set("inherited", "checked");

		rend.set("parentResId", escapeHtml(req.getParameter("parentResId")));
	}

	/**
	 * Reports whether the document manager holds an item for this resource id; returns false when
	 * no manager instance is available.
	 */
	private
	boolean hasInheritedPermission(UserSession usr, int resId)
	throws Exception
	{
		boolean checked = false;

		DocumentMgr dMgr = DocumentMgr.getInstance();
		if (dMgr != null)
			checked = dMgr.hasItem(usr, resId);

		return checked;
	}

	/**
	 * Builds and writes the ACL page, or redirects with an error when the resource is missing or
	 * is not a file.
	 */
	private
	void showAclPage(UserSession usr, HttpServletRequest req, HttpServletResponse res)
	throws Exception
	{
		FileData myFld = findResource(usr, req);

		if (myFld != null)
		{
			int foId = myFld.getFileResourceId();

			// Only access type "F" gets the ACL page; any other type goes back to the browser view
			// of parentResId with an error message.
			if (myFld.getAccessType().equals("F"))
			{
				// The parent's permission list is read from the revision id without a type filter.
				String defPermName = DocUtils.buildOptionList(usr, myFld.getRevision(), null, false).getName();

				// The file's own list is requested with type "F"; the returned type is the id of
				// the resource that the list actually belongs to.
				TypedName entries = DocUtils.buildOptionList(usr, foId, "F", true);
				String inherPermName = entries.getName();
				int inheredType = entries.getType();

				TemplateRegistry registry = TemplateLoader.getTemplates();
				TemplateRenderer rend = null;

				PrintWriter out = null;
				out = res.getWriter();

				String treatment = req.getParameter("TREATMENT");
				// A non-null list owned by a different resource means the permissions are
				// inherited, so treatment "1" is forced and overrides whatever TREATMENT the
				// request carried.
				if (inherPermName != null && inheredType != foId)
					treatment = "1";

				rend = registry.get("oe_file_acl").createRenderer();

				fillAclPage(usr, req, rend, defPermName, inherPermName, myFld, treatment);

				rend.write(out);
			}
			else
			{
				// parentResId is copied into the redirect URL as received.
				String baseUrl = req.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + req.getParameter("parentResId");
				res.sendRedirect(baseUrl + "&errorMsg=The resource should be a file.");
			}
		}
		else
		{
			WebFormHelper.redirectWithError("Resource is not found.", req, res, usr);
		}
	}

	/**
	 * Entry point: TREATMENT "2" is a form submit, and any other value, including none, shows the
	 * page.
	 */
	public
	void handleAclRequest(UserSession usr, HttpServletRequest req, HttpServletResponse res)
	throws Exception
	{
		String treatmentAttr = req.getParameter("TREATMENT");

		if (treatmentAttr != null && treatmentAttr.equals("2"))
		{
			saveAssignedPermissions(usr, req, res);

			// The save runs before the redirect; users with zero flags return to the list browser
			// and all others to the tree browser.
			if (usr.getFlags() == 0)
			{
				res.sendRedirect(req.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + req.getParameter("parentResId"));
			}
			else
			{
				res.sendRedirect(req.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=" + req.getParameter("parentResId"));
			}
		}
		else
		{
			showAclPage(usr, req, res);
		}
	}
}
