/*
 * Adds, removes and lists the session user's favorite resources. addFavorites and deleteFavorites
 * read a parameter holding entries separated by "::". Each entry's text before the first ":" is
 * parsed as a resource id and passed to FavoriteData. Entries that don't parse are skipped, and a
 * failure on one id doesn't stop the rest. addFavorites replies with a RESULT field, while
 * deleteFavorites ends by rendering the list page through listFavorites.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FavoriteData;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class FavoriteHandler
{
	private static FavoriteHandler instance = null;
	
	/**
	 * Set in the constructor; stays null if Logger.getInstance throws.
	 */
	private Logger logger = null;
	
	private static String lock = "BLOCK";

	private FavoriteHandler()
	{
		try
		{
			logger = Logger.getInstance();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The null check sits inside the synchronized block, so concurrent first calls still create
	 * only one instance.
	 */
	public static FavoriteHandler getInstance() throws Exception
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new FavoriteHandler();
			}
		}
		return instance;
	}

	public void addFavorites(UserSession session, HttpServletRequest req,
			HttpServletResponse resp) throws Exception
	{

		String favoriteResIdStr = req.getParameter("favoriteResId");

		// For example "12:a::7:b" splits into "12:a" and "7:b", giving ids 12 and 7.
		String[] resIdList = favoriteResIdStr.split("::");

		boolean result = false;

		int resId = 0;

		String[] fields = null;

		for (int i = 0; i < resIdList.length; i++)
		{


			fields = resIdList[i].split(":");

			try
			{
				resId = Integer.parseInt(fields[0]);
			} catch (NumberFormatException e)
			{
				continue;
			}

			try
			{
				// An id is added only when no favorite exists for it yet, so repeated ids or
				// existing favorites are not added twice.
				if (FavoriteData.getFavorite(resId, session) == null)
				{
					FavoriteData.addFavorite(resId, session);
				}

			} catch (Exception e)
			{

			}

		}
		
		// Split always returns at least one element, so RESULT is true whenever the parameter is
		// present, whether or not anything was added.
		if(resIdList.length >= 1){
			result = true;
		}
		
		PrintWriter out = resp.getWriter();

		WebFormHelper.writeField(out, "RESULT", result);

		out.flush();
		out.close();

		WebFormHelper.writeField(out, "RESULT", result);

	}

	public void deleteFavorites(UserSession session, HttpServletRequest req,
			HttpServletResponse resp) throws Exception
	{

		String delResIdStr = req.getParameter("delResIdList");

		String[] resIdList = delResIdStr.split("::");

		boolean result = false;

		int resId = 0;

		String[] fields = null;

		for (int i = 0; i < resIdList.length; i++)
		{

			fields = resIdList[i].split(":");

			try
			{
				resId = Integer.parseInt(fields[0]);
			} catch (NumberFormatException e)
			{
				continue;
			}

			try
			{
				// Removal runs for every parsed id with no existence check, and any exception is
				// ignored.
				FavoriteData.removeFavorite(resId, session);

			} catch (Exception e)
			{

			}

		}

		// After the removals, the response is the refreshed favorites page instead of a RESULT
		// field.
		this.listFavorites(session, req, resp);

	}

	/**
	 * Fills menus, "G43." and "G61." labels and menu language. It also sets the column header from
	 * the session's settings and locale, and the rows from FileListHtml.renderRows over the given
	 * list.
	 */
	private void fillFavoritePage(TemplateRenderer page, UserSession session,
			String actionURL, List fileList) throws Exception
	{
		// set page headers and footers
		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, session));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, session));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, session));
		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance()
				.getTabsHtml(2, session));
		LabelResources.getInstance().populateLabels(page, "G43.",
				session.getLocale());
		LabelResources.getInstance().populateLabels(page, "G61.",
				session.getLocale());

		WebFormHelper.addMenuLanguage(page, session.getLocale());

		page.set("actionURL", actionURL);

		page.set("domainId", session.domainId);

		page.set("viewLabel", FileListHtml.headerRow(session.getSettings(),
				session.getLocale()));
		page.set("FAVORITE_LIST", FileListHtml.renderRows(actionURL, session,
				fileList));
		page.set("userId", session.userId);
		page.set("domainId", session.domainId);
		page.set("resId", "0");

	}

	public void listFavorites(UserSession session, HttpServletRequest req,
			HttpServletResponse resp) throws Exception
	{
		PrintWriter out = resp.getWriter();

		TemplateRegistry templates = TemplateLoader.getTemplates();

		TemplateRenderer template = templates.get("oe_favorite_List").createRenderer();

		// The favorites are loaded for the session's user and domain before the page is filled.
		List docList = FavoriteData.listFavorites(session.userId,  session.domainId);

		fillFavoritePage(template, session, req.getRequestURI(), docList);

		{
			template.write(out);
		}

		out.flush();

	}

}
