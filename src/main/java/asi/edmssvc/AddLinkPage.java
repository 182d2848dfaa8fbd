/*
 * Renders the add-link page: a form describing the source file named by srcResId, plus a paged
 * listing of a folder the user can pick as the link target. showAddLinkPage first resolves the
 * source file, then fills the form fields and link-type options, then fills the folder rows,
 * navigation and up-level link, and writes everything through one template. The folder listing
 * turns each FileRecord into an HTML table row, choosing the icon and type label by its one-letter
 * type code. A single shared instance is created lazily under a lock.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileData;
import asi.edms.data.FileRecord;
import asi.edms.data.LinkType;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsMetadataManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class AddLinkPage
{
	private static AddLinkPage instance = null;

	private Logger logger = null;

	/**
	 * getInstance synchronizes on this object so that creation and initService happen together for
	 * the first caller.
	 */
	private static String LOCK = "BLOCK"; // lock object

	/**
	 * If the logger cannot be obtained, the stack trace is printed and logger stays null, so
	 * construction does not fail.
	 */
	private AddLinkPage()
	{
		try
		{
			logger = Logger.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both the null check and the creation sit inside the synchronized block, so concurrent first
	 * calls still create one instance, and initService finishes before it is returned.
	 */
	public static AddLinkPage getInstance() throws Exception
	{
		synchronized (LOCK)
		{
			if (instance == null)
			{
				instance = new AddLinkPage();
				instance.initService();
			}

		}

		return instance;
	}

	private void initService() throws Exception
	{

	}

	/**
	 * When fd is null (srcResId was not a number), the file name, path and source id are not set,
	 * and only the error text tells the user that no file was chosen.
	 */
	private void fillLinkForm(TemplateRenderer template, UserSession userContext,
			String actionURL, FileData fd, String error) throws Exception
	{
		template.set("COMMON_PART_MENU_FOOTER", asi.edmsapi.WebFormHelper.buildFormOptions(
				1, userContext));

		asi.edmsapi.LabelResources resources = asi.edmsapi.LabelResources.getInstance();
		resources.populateLabels(template, "G45.", userContext.getLocale());
		template.set("actionURL", actionURL);
		template.set("domainId", userContext.getDomainId());
		template.set("error", error);
		template.set("linkTypeList", buildLinkTypeOptions());

		if (fd != null)
		{
			template.set("fileName", fd.getFileName());
			template.set("currentPath", fd.getExternalRef());
			template.set("srcResId", String.valueOf(fd.getFileResourceId()));
		}
	}

	/**
	 * rsrcId stays 0 when resId is absent or empty; the lookup by a null path runs only for an
	 * explicit "0" or a non-numeric value.
	 */
	private void fillFolderList(TemplateRenderer template, UserSession userContext,
			HttpServletRequest request) throws Exception
	{
		String domainId = userContext.getDomainId();
		String userId = userContext.getUserId();
		int rsrcId = 0;
		int oldRsrcId = -1;

		// an empty or missing resId shows the top level
		if (request.getParameter("resId") != null && !request.getParameter("resId").equals(""))
		{
			try
			{
				rsrcId = Integer.parseInt(request.getParameter("resId"));

				if (rsrcId == 0)
				{
					rsrcId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
				}
			}
			catch (NumberFormatException ne)
			{
				rsrcId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
			}
		}

		// The parent id is fetched before paging so the up-level link can be built even when the
		// content query returns null.
		oldRsrcId = EdmsFileManager.getAccessibleParentId(userContext, rsrcId);

		int rowCount = userContext.getRowCount();
		int pageNum = 1;
		try
		{
			// parseInt(null) also throws NumberFormatException, so a missing showPageNum falls
			// back to page 1 as well.
			pageNum = Integer.parseInt(request.getParameter("showPageNum"));
		}
		catch (NumberFormatException e)
		{
			pageNum = 1;
		}

		FolderContentPage result = null;
		result = EdmsFileManager.getFolderContentPaged(rsrcId, userId, domainId, pageNum, rowCount,
				0);

		// With no result, the rows, navigation, pageNum, resId and logicalPath stay unset, but the
		// up-level and refresh links are still filled below.
		if (null != result)
		{
			int pageCount = result.pageCount;
			List items = result.items;
			String resultRows = buildRows(request.getRequestURI(), userContext, items);

			template.set("FOLDERFILEOFCURRENT", resultRows);
			template.set("NAVIGATION", asi.edmsapi.WebFormHelper.buildPaginationLinks(rsrcId,
					pageNum, pageCount));

			template.set("pageNum", String.valueOf(pageNum));
			template.set("resId", String.valueOf(rsrcId));
			template.set("logicalPath", result.logicalPath);
		}

		template.set("upperLevelLink", upperLevelLink(oldRsrcId, rsrcId));
		template.set("refreshLink", asi.edmsapi.WebFormHelper.buildRequestUrl(request));
	}

	/**
	 * A failed icon lookup is printed and yields an empty string, so one bad icon leaves an empty
	 * src instead of aborting the whole page.
	 */
	private String resolveIcon(String s)
	{
		String parsedStr = "";

		try
		{
			parsedStr = asi.edmsapi.IconResolver.getInstance().getIcon(s);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return parsedStr;
	}

	/**
	 * Rows are joined in list order. Row index 0 gets fbOdd and index 1 gets fbEven, so the first
	 * row counts as odd.
	 */
	public String buildRows(String actionURL, UserSession userContext, List items)
			throws Exception
	{
		String rows = "";
		String type = null;

		userContext.getDomainId();

		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				// The placeholder is replaced by the record's own type just below.
				type = "F"; // file
				FileRecord theItem = (FileRecord) items.get(i);
				String rowCSS = (i % 2 == 0) ? "fbOdd" : "fbEven";

				type = theItem.getType();

				// A null type becomes "" so the equals checks in buildRow cannot throw; such a row
				// matches no branch and shows no icon.
				if (type == null)
				{
					type = "";
				}

				rows = rows + buildRow(theItem, rowCSS, type, userContext.getLocale());
			}
		}

		return rows;
	}

	/**
	 * Builds one row: a checkbox cell with icon, then name, type, thumbnail and created-date
	 * cells. The checkbox value joins id and type, so id 42 of type D gives "42:D".
	 */
	private String buildRow(FileRecord theItem, String rowCSS, String type, Locale clientLocale)
			throws Exception
	{
		StringBuffer row = new StringBuffer();
		String extension = null;
		int id = theItem.getId();
		String resourceName = theItem.getName();

		row.append("<tr class=\"");
		row.append(rowCSS);
		row.append("\">\r\n");

		row.append("<td width=\"60\" valign=\"middle\">");
		row.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
		row.append(id).append(":").append(type);
		row.append("\">");

		// Only folders get a clickable icon that calls openFolder with their id; read-only folders
		// get the shared-folder icon.
		if (type.equals("D")) // folder
		{
			row.append("<a href=\"javascript:openFolder('");
			row.append(id);
			row.append("');\">");

			row.append("<IMG SRC=\"");
			// use share_closed_folder for shared folder
			if (theItem.isReadOnly() == true)
			{
				row.append(resolveIcon("share_closed_folder"));
			}
			else
			{
				row.append(resolveIcon("closed_folder"));
			}
			row.append("\" alt=\"Open Folder\" border=0 align=absmiddle >");
			row.append("</a>");
		}
		else if (type.equals("F")) // files
		{
			// With no path, extension stays null and is passed to resolveIcon unchanged.
			if (theItem.getPath() != null)
			{
				extension = WebFormHelper.getExtension(theItem.getPath());
			}
			row.append("<IMG SRC=\"");
			row.append(resolveIcon(extension));
			row.append("\" BORDER=0>");
		}
		else if (type.equals("U")) // URL
		{
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("link"));
			row.append("\" BORDER=0>");
		}
		else if (type.equals("M")) // Messageboard
		{
			row.append("<IMG SRC=\"");
			// Message boards take their image from getImage rather than getIcon.
			row.append(resolveImage("navForumA"));
			row.append("\" BORDER=0>");
		}
		else if (type.equals("L")) // Drive Mapping
		{
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("ic_local"));
			row.append("\" BORDER=0>");
		}
		else if (type.equals("V")) // Virtual Resource
		{
			row.append("<IMG SRC=\"");
			row.append(resolveIcon("file_shortcut"));
			row.append("\" BORDER=0>");
		}

		row.append("</td>\r\n");

		appendTextCell(row, resourceName, clientLocale);

		// Type column
		String description = theItem.getDescription();
		// For types D, M, U, L and V the description is replaced by a localized label, so it only
		// appears for F and any other type.
		appendNameCell(row, description == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(description),
				type, clientLocale);

		appendCell(row, theItem.getThumbnail());
		appendDateCell(row, theItem.getCreated(), clientLocale);

		row.append("</tr>\r\n");

		return row.toString();
	}

	private void appendTextCell(StringBuffer row, String value, Locale clientLocale)
	{
		row.append("<td>");
		row.append(value == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(value));
		row.append("</td>\r\n");
	}

	/**
	 * Labels come from the G05. group in the client locale, and a missing name or label prints
	 * N/A. The labels are appended without the angle-bracket escaping that descriptions get.
	 */
	private void appendNameCell(StringBuffer row, String name, String resourceType,
			Locale clientLocale)
	{
		if (resourceType.equals("D"))
		{
			name = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", clientLocale, "Folder");
		}
		else if (resourceType.equals("M"))
		{
			name = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", clientLocale, "WebMeeting");
		}
		else if (resourceType.equals("U"))
		{
			name = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", clientLocale, "WebLink");
		}
		else if (resourceType.equals("L"))
		{
			name = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", clientLocale,
					"DriveMapping");
		}
		else if (resourceType.equals("V"))
		{
			name = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", clientLocale,
					"VirtualResouce");
		}

		if (name == null)
		{
			name = "N/A";
		}

		row.append("<td align=\"center\">");
		row.append(name);
		row.append("</td>\r\n");
	}

	/**
	 * The value goes into the cell as given, with no escaping.
	 */
	private void appendCell(StringBuffer row, String value)
	{
		row.append("<td align=\"center\">");
		row.append(value);
		row.append("</td>\r\n");
	}

	private void appendDateCell(StringBuffer row, Date value, Locale clientLocale)
	{
		row.append("<td align=\"center\">");
		// Dates use format style 2 in the client's locale.
		row.append(WebFormHelper.formatDateTime(value, 2,
				clientLocale));
		row.append("</td>\r\n");
	}

	/**
	 * The link appears only when currRscId is positive, so the top-level view with id 0 has none.
	 * For example, current 57 with parent 12 produces openFolder('12').
	 */
	private String upperLevelLink(int oldRscId, int currRscId)
	{
		String retVal = "";
		if (currRscId > 0)
		{
			retVal = "<a href=\"javascript:openFolder('"
					+ oldRscId
					+ "');\"><img src=\"../images/up_level.gif\" alt=\"Back to upper level folder\" border=\"0\"></a>";
		}

		return retVal;
	}
	
	/**
	 * Like resolveIcon, it prints any failure and returns an empty string.
	 */
	private static String resolveImage(String token)
	{

		String parsedStr = "";

		try
		{
			parsedStr = asi.edmsapi.IconResolver.getInstance().getImage(token);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return parsedStr;

	}

	/**
	 * Writes one option per link type, with the id as value and the escaped description as text; a
	 * null list gives an empty string.
	 */
	private static String buildLinkTypeOptions() throws Exception
	{
		StringBuffer result = new StringBuffer();
		List linkTypes = EdmsMetadataManager.getInstance().getLinkTypes();

		if (linkTypes != null)
		{
			for (int i = 0; i < linkTypes.size(); i++)
			{
				LinkType obj = (LinkType) linkTypes.get(i);

				result.append("<option value=\"");
				result.append(obj.getLinkTypeId());
				result.append("\">");
				String description = obj.getDescription();
				result.append(description == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(description));
				result.append("</option>\r\n");
			}
		}

		return result.toString();
	}

	/**
	 * The source file is resolved before any output. A missing or non-numeric srcResId only sets
	 * an error message, while other failures propagate before anything is written. The form is
	 * then filled before the folder list, and both go into the same template.
	 */
	public void showAddLinkPage(UserSession userContext, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String error = null;
		FileData fd = null;
		int id = 0;

		// gets the output writer
		PrintWriter writer = response.getWriter();

		// loads the oe_doc_add_link template
		TemplateRenderer template = TemplateLoader.getTemplates().get("oe_doc_add_link")
				.createRenderer();

		// reads src resource Id
		try
		{
			id = Integer.parseInt(request.getParameter("srcResId"));
			fd = EdmsFileManager.getFileDataById(id, userContext.domainId);
		}
		catch (NumberFormatException e)
		{
			error = "File is not selected.";
		}

		// renders the document pane
		fillLinkForm(template, userContext, request.getRequestURI(), fd, error);

		fillFolderList(template, userContext, request);

		// writes out the page
		template.write(writer);

		writer.flush();
	}
}
