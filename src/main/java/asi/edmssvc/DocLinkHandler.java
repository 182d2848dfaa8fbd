/*
 * Renders the link-management page for a single file. service validates the resId parameter and
 * the file record, and otherwise redirects back to the file browser with an error message. When
 * both are valid it fills the oe_doc_link template. buildLinkPage supplies menus, labels and file
 * fields. buildLinkList turns each stored link of the file into an HTML table row with a selection
 * checkbox, property and download actions and a creation date.
 */
package asi.edmssvc;

import asi.edms.data.DocUtil;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsMetadataManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

public class DocLinkHandler
{
	private static DocLinkHandler instance = null;
	private asi.utility.Logger logger = null;
	/**
	 * Monitor for getInstance; every call synchronizes on it, so the null check and construction
	 * cannot interleave between threads.
	 */
	private static String lock = "BLOCK";

	/**
	 * A failing Logger lookup is only printed, leaving logger null.
	 */
	private DocLinkHandler()
	{
		try
		{
			logger = asi.utility.Logger.getInstance();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public static DocLinkHandler getInstance() throws Exception
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new DocLinkHandler();
				instance.init();
			}
		}
		return instance;
	}

	private void init() throws Exception
	{

	}
	/**
	 * action becomes the form target and actionURL prefixes the download links; service passes the
	 * request URI for both.
	 */
	private void buildLinkPage(TemplateRenderer page, UserSession userInfo, String action, FileData file, String actionURL) throws Exception
	{
		// Files DocUtil reports as included in search use the preview script; all others use the
		// download-validation script.
		String jsString = "fpreview";
		if (!DocUtil.isIncludedInSearch(file.getFileName()))
			jsString = "fvalidateDownload";
		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userInfo));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userInfo));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userInfo));
		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "black_keyboard.gif", userInfo));
		// Only labels under the G44. prefix are loaded for this page.
		LabelResources.getInstance().populateLabels(page, "G44.", userInfo.getLocale());
		page.set("actionURL", action);
		page.set("javaScriptName", jsString);
		page.set("fileName", file.getFileName());
		page.set("currentPath", file.getExternalRef());
		page.set("domainId", userInfo.getDomainId());
		page.set("resId", String.valueOf(file.getFileResourceId()));
		page.set("parentResId", String.valueOf(file.getRevision()));
		String links = buildLinkList(file.getFileResourceId(), actionURL, userInfo.getLocale());
		page.set("linkList", links);
	}
	/**
	 * Returns null when getLinks returns null and an empty string for an empty list, and the
	 * template receives either as is; descriptions and linked file names pass through escapeHtml
	 * before entering the markup.
	 */
	private String buildLinkList(int fileID, String actionURL, Locale locale) throws Exception
	{
		String linkList = null;
		List dataList = EdmsMetadataManager.getInstance().getLinks(fileID);
		if (dataList != null)
		{
			StringBuffer linkListBuff = new StringBuffer();
			for (int i = 0; i < dataList.size(); i++)
			{
				asi.edms.data.FileLink link = (asi.edms.data.FileLink) dataList.get(i);
				linkListBuff.append("<tr><td><input type=\"checkbox\" name=\"ChkLink\" value=\"");
				linkListBuff.append(link.getId());
				linkListBuff.append("\"></td><td align=\"center\">");
				linkListBuff.append(ValueUtil.escapeHtml(link.getDescription()));
				linkListBuff.append("</td><td align=\"left\">");
				linkListBuff.append("&nbsp;&nbsp;<a href=\"javascript:displayProperty('");
				linkListBuff.append(link.getFr2Id());
				linkListBuff.append("', 'FILE_PROPERTY');\">");
				linkListBuff.append("<IMG SRC=\"../images/property.gif\" alt=\"Show Property\" BORDER=0>");
				linkListBuff.append("</a>");
				linkListBuff.append("&nbsp;<a href=\"");
				linkListBuff.append(actionURL);
				// The download link returns through the same servlet URI with the
				// FILE_VALIDATE_DOWNLOAD subaction for the linked file's id.
				linkListBuff.append("?action=FILE_MANAGE_REQUEST&subaction=FILE_VALIDATE_DOWNLOAD&source=FILE_BROWSER&resId=");
				linkListBuff.append(link.getFr2Id());
				linkListBuff.append("\">");
				linkListBuff.append("<IMG SRC=\"");
				String fr2Path = link.getFr2Path();
				// The icon is chosen from the extension of the linked file's path.
				linkListBuff.append(resolveIcon(WebFormHelper.getExtension(fr2Path)));
				linkListBuff.append("\" alt=\"Download File\" BORDER=0>");
				linkListBuff.append("</a>");
				linkListBuff.append("&nbsp;<a href=\"javascript:fvalidateDownload(");
				linkListBuff.append(link.getFr2Id());
				linkListBuff.append(");\"><font color=\"blue\">");
				linkListBuff.append(ValueUtil.escapeHtml(link.getFrName()));
				linkListBuff.append("</font></a>");
				linkListBuff.append("</td><td align=\"right\">");
				linkListBuff.append(WebFormHelper.formatDateTime(link.getCreateDate(), 2, locale));
				linkListBuff.append("</td></tr>\n\r");
			}
			linkList = linkListBuff.toString();
		}
		return linkList;
	}
	/**
	 * Maps a file extension to an icon path; any lookup failure is printed and yields an empty
	 * image source.
	 */
	private static String resolveIcon(String value)
	{
		String icon = "";
		try
		{
			icon = asi.edmsapi.IconResolver.getInstance().getIcon(value);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return icon;
	}
	public void service(UserSession userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		try
		{
			int resID = 0;

			String actionURL = request.getRequestURI();
			String parentID = request.getParameter("parentResId");
			Template template = null;
			String action = "oe_doc_link";

			// Redirect target used on validation failure: the file browser for the folder named by
			// parentResId.
			String createPath = actionURL + "?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=";

			createPath += parentID;
			try
			{
				// A missing or non-numeric resId makes Integer.parseInt throw
				// NumberFormatException, which redirects with a "File is not selected." message.
				resID = Integer.parseInt(request.getParameter("resId"));
			}
			catch (java.lang.NumberFormatException numEx)
			{
				response.sendRedirect(createPath + "&errorMsg=File is not selected.");
				return;
			}

			FileData fdata = EdmsFileManager.getFileDataById(resID, userInfo.domainId);
			// Only records with access type "F" may be linked; a missing record is redirected with
			// the same message.
			if (fdata == null || !fdata.getAccessType().equals("F"))
			{
				response.sendRedirect(createPath + "&errorMsg=Only Link with files.");
				return;
			}

			PrintWriter out = response.getWriter();
			TemplateRegistry fileFormRegistry = TemplateLoader.getTemplates();
			template = fileFormRegistry.get(action);
			TemplateRenderer page = template.createRenderer();
			buildLinkPage(page, userInfo, actionURL, fdata, actionURL);
			// send the page to the client
			page.write(out);
			out.flush();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new ServletException(exception);
		}
	}
}
