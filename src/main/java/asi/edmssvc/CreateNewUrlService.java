/*
 * Serves the page for adding a URL bookmark to the user's current folder, through one shared
 * instance created on first use. service reads the subaction parameter. For CREATE_NEW_URL it
 * calls createUrl, which checks the name against the folder and stores a new UrlLink; on success a
 * file browser page takes over the response and service stops. In every other case, including a
 * failed create, addCommonParts fills the oe_new_url template with menus, labels, the request's
 * resId and urlLink, the resource's path and any error alert, and the page is written.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentDataService;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders the CREATE NEW URL page.
 */
public class CreateNewUrlService {
	/**
	 * Created by the first getInstance call and then returned to every later caller.
	 */
	private static CreateNewUrlService instance = null;
	private asi.utility.Logger logger = null;

	/**
	 * Monitor for getInstance. As a string literal it is interned, so any other code locking on
	 * the same literal shares this monitor.
	 */
	private static String lock = "BLOCK";

	/**
	 * A failure to get the logger is printed and swallowed, which leaves logger null for the
	 * methods that log through it.
	 */
	private CreateNewUrlService() { // private constructor
		try {
			logger = asi.utility.Logger.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The null check, construction and init all run under one lock, so concurrent first callers
	 * get a single instance and init runs once.
	 */
	public static CreateNewUrlService getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new CreateNewUrlService();
				instance.init();
			}
		}

		return instance;
	}

	private void init() throws Exception {
	}

	/**
	 * Fills the template fields the form needs whether it is shown fresh or again after an error.
	 * resp is accepted but not used here.
	 */
	private void addCommonParts(TemplateRenderer rt,
			UserSession oUserSession, HttpServletRequest req,
			HttpServletResponse resp, String err_msg) throws Exception {

		rt.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, oUserSession));
		rt.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, oUserSession));
		rt.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, oUserSession));
		rt.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance()
				.buildTabsHtml(0, "keyboard_mouse.gif",
						oUserSession));
		LabelResources.getInstance().populateLabels(rt, "G52.",
				oUserSession.getLocale());

		// A missing or non-numeric resId becomes 0. That value is echoed back into the form and
		// also used to load the file data below.
		int iResId = toInt(req.getParameter("resId"));

		rt.set("actionURL", req.getRequestURI());
		rt.set("resId", String.valueOf(iResId));

		// The link is URL-decoded first and then escaped: "a%3Cb" decodes to "a<b" and is written
		// as "a&lt;b". An absent parameter gives an empty field.
		rt.set("urlLink", (req.getParameter("urlLink") != null ? escapeHtml(java.net.URLDecoder.decode(req
				.getParameter("urlLink"), "UTF-8")) : ""));

		String sDomainid = oUserSession.getDomainId();
		String sUserid = oUserSession.getUserId();

		asi.edms.data.FileData oFileData = asi.edmsapi.EdmsFileManager
				.loadFileData(iResId, sDomainid);
		// With no file data for the id, the path shown is WebFormHelper.escapedBackslashPair;
		// otherwise it is the resource's externalRef.
		if (oFileData == null) {
			rt.set("logicalPath", asi.edmsapi.WebFormHelper.escapedBackslashPair);
		} else {
			rt.set("logicalPath", oFileData.externalRef);
		}

		// The message becomes a script statement: "x" gives alert("x");. Without a message
		// errorMsg is left unset.
		if (err_msg != null) {
			rt.set("errorMsg", new StringBuffer().append("alert(\"").append(err_msg)
					.append("\");").toString());
		}

	} // end of addCommonParts

	/**
	 * Any subaction other than CREATE_NEW_URL, or none at all, shows the blank form.
	 */
	public void service(UserSession oUserSession, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {

		PrintWriter writer = resp.getWriter();

		TemplateRenderer rt = TemplateLoader.getTemplates().get(
				"oe_new_url").createRenderer();

		String subAction = null;
		String err_msg = null;

		try {
			subAction = req.getParameter("subaction");

			if (subAction != null) {

				if (subAction.equals("CREATE_NEW_URL")) {
					err_msg = createUrl(oUserSession, req);

					// A null result means createUrl raised no error. A message means the form is
					// shown again and raises it as an alert.
					if (err_msg == null) { // no errors

						// Flags equal to 0 select the list view; any other value selects the
						// browser view.
						if (oUserSession.getFlags() == 0) {
							FileListBrowserPage.getInstance().render(oUserSession, req,
									resp);
						} else {
							FileBrowserPage.getInstance().render(oUserSession, req,
									resp);
						}

						// Returning here stops the create form from being written after the
						// browser page has already produced the response.
						return; // since view page already render, we don't go
						// any further...
					}

				} // if create_new_url

			} // if subaction

			addCommonParts(rt, oUserSession, req, resp, err_msg);

			rt.write(writer);
			writer.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure is printed and then rethrown wrapped in a ServletException.
			throw new ServletException(ex);

		}

	} // end of service

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character:
	 * Tom's "x" becomes Tom&#39;s &quot;x&quot;. The input must not be null; the caller checks for
	 * that first.
	 */
	private static String escapeHtml(String sValue) {
		StringBuilder sb = new StringBuilder(sValue.length());
		for (int i = 0; i < sValue.length(); i++) {
			char c = sValue.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for text such as "12a", so
	 * both give 0.
	 */
	private int toInt(String sValue) {
		int iValue = 0;
		try {
			iValue = Integer.parseInt(sValue);
		} catch (NumberFormatException excp) {
			iValue = 0;
		}
		return iValue;
	} // end of toInt()

	/**
	 * Returns what DocumentMgr.checkAccess reports for the name in the parent folder, and true
	 * counts as a duplicate. If the manager is null or throws, the result is false and the create
	 * goes ahead.
	 */
	private boolean isNameDuplicated(int nParentId, String sName,
			String sDomainId) {
		boolean bIsDuplicatedName = false;
		try {
			DocumentMgr dataMgr = DocumentMgr.getInstance();
			if (dataMgr != null) {
				bIsDuplicatedName = dataMgr.checkAccess(sName, nParentId,
						sDomainId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log("EdmsCreateNewUrl :isNameDuplicated : line 178 :error:"
					+ ex.getMessage());
		}

		return bIsDuplicatedName;
	}

	/**
	 * Returns null when no error is raised and the error text when the name is taken. The
	 * duplicate check uses the decoded name, while the raw parameter is what gets logged and
	 * stored as the URL. If DocumentDataService is null, nothing is stored and null is still
	 * returned.
	 */
	public String createUrl(UserSession oUserSession, HttpServletRequest req)
			throws Exception {

		String err_msg = null;

		String sName = req.getParameter("urlLink");
		String sDescription = req.getParameter("description");

		DocumentDataService oDataSrv = DocumentDataService.getInstance();
		asi.edms.data.UrlLink oUrlLink = null;

		boolean bIsDuplicatedName = false;

		// check that the name is unique in the parent folder
		bIsDuplicatedName = isNameDuplicated(oUserSession
				.getSecondaryParentId(), java.net.URLDecoder.decode(sName, "UTF-8"), oUserSession.getDomainId());

		if (!bIsDuplicatedName) {

			if (oDataSrv != null) {

				logger.log("oe3 : createNewUrl :create new url link: name: "
						+ sName);

				// The new link gets id 0. Its revision is the session's secondary parent id, which
				// is the same folder the duplicate check used.
				oUrlLink = new asi.edms.data.UrlLink(0);
				oUrlLink.setRevision(oUserSession.getSecondaryParentId());
				oUrlLink.setVersion(1);
				oUrlLink.setUrl(sName);
				oUrlLink.setLanguage(oUserSession.getRowLanguage());
				oUrlLink.setSubject(oUserSession.getUserId());
				oUrlLink.setOwnerName(oUserSession.getUserId());
				oUrlLink.setReference(sDescription);
				oUrlLink.setCategory("C");

				// The FileData looked up for the new link supplies the resource id that is
				// recorded under action code 13.
				asi.edms.data.FileData oFileData = oDataSrv.lookupByKey(
						oUserSession, oUrlLink);

				asi.edms.data.DocumentMgr.getInstance()
						.recordAction(
								oUserSession,
								oFileData.getFileResourceId(),
								13,
								"Create URL Bookmark");
			}
		} else {
			err_msg = "The resource with such name already exists in the current folder";
		}

		return err_msg;
	}

} // end of class CreateNewUrlService
