/*
 * Shows how many deleted files and folders are waiting and purges them on request. The treatment
 * parameter decides the scope: DOMAIN limits both counting and purging to the session's domain,
 * while any other value, or none, passes a null domain. purge removes the resources, records an
 * audit entry, then renders the same page again so the counts reflect the purge. A single shared
 * instance is created through getInstance.
 */
package asi.edmssvc;

import asi.edms.data.DocAudit;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsResourceFiles;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class PurgePage
{
	private static PurgePage instance = null;

	private static String LOCK = "block"; // Lock object
	private Logger logger = null;

	private PurgePage()
	{
		// do nothing
	}

	/**
	 * Runs right after construction inside getInstance, so logger is set before the instance is
	 * returned.
	 */
	private void initService() throws Exception
	{
		logger = Logger.getInstance();
	}

	public static PurgePage getInstance() throws Exception
	{
		if (null == instance)
		{
			synchronized (LOCK)
			{
				instance = new PurgePage();
				instance.initService();
			}
		}

		return instance;
	}

	private void fillPurgeData(TemplateRenderer template, UserSession userContext,
			HttpServletRequest request) throws Exception
	{
		fillMenuParts(template, userContext);

		template.set("actionURL", request.getRequestURI());

		// The raw value drives the scope below, while only the escaped copy is written into the
		// page.
		String treatment = request.getParameter("treatment");
		template.set("treatment", ValueUtil.escapeHtml(treatment));

		String domainId = null;
		if (treatment != null && treatment.equals("DOMAIN"))
			domainId = userContext.domainId;

		// The false call fills deletedFilesNum and the true call fills deletedFoldersNum. Their
		// sum is totalNum, so 4 files and 2 folders show 6.
		int itotalFile = asi.edmsapi.EdmsResourceFiles.countDeletedResources(false, domainId);
		int itotalFolder = asi.edmsapi.EdmsResourceFiles.countDeletedResources(true, domainId);
		int itotalUpDel = itotalFile + itotalFolder;
		
		template.set("deletedFilesNum", String.valueOf(itotalFile));
		template.set("deletedFoldersNum", String.valueOf(itotalFolder));
		template.set("totalNum", String.valueOf(itotalUpDel));
	}

	/**
	 * Fills the script, header and footer menu parts from buildFormOptions codes 2, 0 and 1, and
	 * the tab bar for tab 0.
	 */
	private void fillMenuParts(TemplateRenderer template, UserSession userContext)
			throws Exception
	{
		template.set("COMMON_PART_MENU_SCRIPT", asi.edmsapi.WebFormHelper.buildFormOptions(
				2, userContext));

      template.set("COMMON_PART_MENU_HEADER", asi.edmsapi.WebFormHelper.buildFormOptions(
				0, userContext));

		template.set("COMMON_PART_MENU_FOOTER", asi.edmsapi.WebFormHelper.buildFormOptions(
				1, userContext));

		template.set("COMMON_PART_MENU_ITEM", asi.edmsapi.HtmlPageBuilder.getInstance()
				.getTabsHtml(0, userContext));
	}

	public void renderPurgePage(UserSession userContext, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// gets the output writer
		PrintWriter writer = response.getWriter();

		// loads the oe_purge_system template
		TemplateRenderer template = TemplateLoader.getTemplates().get("oe_purge_system")
				.createRenderer();

		fillPurgeData(template, userContext, request);

		template.write(writer);
		writer.flush();
	}

	/**
	 * Scope follows the same treatment rule as fillPurgeData, so the page drawn afterwards counts
	 * the same domain that was just purged.
	 */
	public void purge(UserSession userContext, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String treatment = request.getParameter("treatment");
		String domainId = null;
		if (treatment != null && treatment.equals("DOMAIN"))
			domainId = userContext.domainId;

		EdmsResourceFiles.purgeFolder(domainId);

		// Logged only after purgeFolder returns, so a failed purge throws before any audit entry
		// is written.
		DocAudit.audit(userContext, 0, 95, "Purge deleted files and folders");
		renderPurgePage(userContext, request, response);
	}

}
