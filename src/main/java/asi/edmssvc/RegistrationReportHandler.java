/*
 * Renders a paged report of registrations within a date range from the "oe_registration_report"
 * template. showReport creates the renderer and fillReportPage fills it. That method reads the
 * dates and the page number from the request, runs the query through queryRegistrations, and then
 * builds the menus, the page navigation and the table rows, which buildReportRows writes. Values
 * are escaped for HTML, and the user id is escaped for a JavaScript string literal.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocUtil;
import asi.edms.data.ItemCollection;
import asi.edms.data.UserReportRequest;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.GroupMember;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class RegistrationReportHandler
{
	/**
	 * Set by initLogger when the shared instance is created; if getting the logger fails, the
	 * stack trace is printed and the field stays null.
	 */
	static private asi.utility.Logger logger = null;
	private static
	RegistrationReportHandler instance = null;
	private static String lock = "block";

	private static int pageSize = DocUtil.getMaxPerPage();

	/**
	 * Entity-escapes the five HTML-special characters; null stays null.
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

	private static
	String escapeJsString(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c))
			{
				sb.append(c);
			}
			else
			{
				// Java chars are 16-bit, so the hex form never has more than four digits and is
				// padded with zeros up to four.
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Creates the shared handler and its logger on the first call; later calls return the same
	 * object.
	 */
	public static
	RegistrationReportHandler getInstance()
	{
		if(instance == null)
		{
			synchronized (lock)
			{
				instance = new RegistrationReportHandler();
				instance.initLogger();
			}
		}
		return instance;
	}

	private
	RegistrationReportHandler()
	{
	}

	private
	void initLogger()
	{
		try
		{
			logger = asi.utility.Logger.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Defaults: both dates fall back to today in MM/dd/yyyy format and the page number falls back
	 * to 1. A non-numeric currentPage makes parseInt throw.
	 */
	private
	void fillReportPage(TemplateRenderer rend, UserSession usr, HttpServletRequest req)
	throws Exception
	{
		String actionURL = req.getRequestURI();

		int pageNumber = 1;

		SimpleDateFormat sdf_1 = 	new SimpleDateFormat("MM/dd/yyyy");
		java.util.Date date_now = new java.util.Date();

		String dateStart = req.getParameter("StartDate") != null ? req.getParameter("StartDate") : sdf_1.format(date_now);
		String dateEnd	= req.getParameter("EndDate")  != null ? req.getParameter("EndDate")   : sdf_1.format(date_now);

		int reportId = 1;
		int reportType = 0;

		// The query always uses report id 1 and type 0, although the template is given report id
		// "2".
		String currentPage = req.getParameter("currentPage");
		if (currentPage != null && ! currentPage.equals(""))
			pageNumber = Integer.parseInt(currentPage);
		List registrations = null;

		int numRegistrations = 0;
		ItemCollection myPager  = queryRegistrations(usr, dateStart, dateEnd, reportId, reportType, pageNumber);

		if (myPager != null)
		{
			registrations = myPager.getItems();
			// The pager's getPageSize value is what the navigation bar receives as its item count;
			// with a null pager the count stays 0 and the rows are empty.
			numRegistrations = myPager.getPageSize();
		}

		rend.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(0x2, usr));
		rend.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0x0, usr));
		rend.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(0x1, usr));

		rend.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0x4, usr ));

		// A null prefix is passed, so the label lookup is not limited to one key group.
		LabelResources.getInstance().populateLabels(rend, null, usr.getLocale());

		rend.set("actionURL", actionURL);

		rend.set("reportId", "2");

		rend.set("StartDate", escapeHtml(dateStart));
		rend.set("EndDate", escapeHtml(dateEnd));

		rend.set("currentPage", String.valueOf(pageNumber));

		rend.set("searchType", "F");

		// The navigation bar is built from the registration count and the current page number.
		rend.set("navigationBar", PageNavigator.getInstance().buildNumberedNav(numRegistrations, pageNumber));

		rend.set("reportList", buildReportRows(registrations));
	}

	/**
	 * Returns null when no DocumentMgr is available. The page size comes from the user's row-count
	 * setting, not from the class field.
	 */
	private
	ItemCollection queryRegistrations(UserSession usr, String date_1, String date_2, int reportId, int reportType, int pageNumber)
	throws Exception
	{
		DocumentMgr dMgr = DocumentMgr.getInstance();
		ItemCollection items = null;

		if (dMgr != null)
		{
			SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MM-dd");

			// The request dates are parsed with the deprecated Date(String) constructor and
			// reformatted as yyyy-MM-dd, the form that java.sql.Date.valueOf requires; a string it
			// cannot parse throws IllegalArgumentException.
			String dateFrom = sdf.format(new java.util.Date(date_1));
			String dateTo = sdf.format(new java.util.Date(date_2));

			items = dMgr.getLookup(usr, new UserReportRequest(java.sql.Date.valueOf(dateFrom), java.sql.Date.valueOf(dateTo), reportId, reportType, usr.getRowCount(), pageNumber));
		}

		return items;
	}

	/**
	 * Writes one table row per registration, with the registration date, a name link that opens
	 * the person's details, the organization, the country name and a mailto link.
	 */
	private
	String buildReportRows(List registrations) throws Exception
	{
		StringBuffer html = new StringBuffer("");
		String style = "";

		if (registrations != null)
		{
			for (int i=0; i < registrations.size(); i++)
			{
				GroupMember mem = (GroupMember) registrations.get(i);

				// Row classes alternate by list index, starting with fbOdd at index 0; null
				// entries write no row but still take part in the alternation.
				if (i % 2 == 0)
					style = "fbOdd";
				else
					style = "fbEven";

				if (mem != null)
				{
					html.append("<tr class=").append(style).append("> ");

					html.append("\t<td height='20' valign='middle' align=center >").append(mem.getRegistrationDate()).append("</td> ");

					// The user id is lower-cased and escaped for JavaScript because it sits inside
					// a single-quoted argument of the showPersonDetails call.
					html.append("\t<td valign='middle' align=center ><a class='pathlink' href=\"javascript:showPersonDetails(4,'")
					.append(escapeJsString(mem.getUserId().toLowerCase())).append("');\">").append(escapeHtml(mem.getFullName())).append("</td> ");

					html.append("\t<td valign='middle' align=center >").append(escapeHtml(mem.getOrganization())).append("</td> ");

					html.append("\t<td valign='middle' align=center >").append(countryNameFromCode(mem.getCountryCode())).append("</a></td> ");

					html.append("\t<td valign='middle' align=center ><a class ='pathlink' href=\"mailto:").append(escapeHtml(mem.getEmail())).append("\">").append(escapeHtml(mem.getEmail())).append("</a></td> ");

					html.append("</tr> ");
				}
			}
		}

		return html.toString();
	}


	/**
	 * Looks the trimmed code up in COUNTRY_CODES and returns the COUNTRY_NAMES entry at the same
	 * index, so the two arrays must stay parallel. A null code is treated as "CA", and a code that
	 * is not found returns null.
	 */
	private
	String countryNameFromCode(String countryIsoCode)
	throws Exception
	{
		String retVal = null;


		String ISO3166_Code = countryIsoCode != null ? countryIsoCode.trim() : "CA";

		for (int index=0; index < CommonConstants.COUNTRY_CODES.length; index++)
		{
			if (ISO3166_Code != null  && ISO3166_Code.equals(CommonConstants.COUNTRY_CODES[index]))
			{
				retVal = CommonConstants.COUNTRY_NAMES[index];
				break;
			}
		}

		return retVal;
	}

	/**
	 * Writes the whole report page to the response writer.
	 */
	public
	void showReport(UserSession usr, HttpServletRequest req, HttpServletResponse res)
	throws Exception
	{
		PrintWriter out = res.getWriter();

		TemplateRegistry registry = TemplateLoader.getTemplates();
		TemplateRenderer rend = null;

		rend = registry.get("oe_registration_report").createRenderer();

		fillReportPage(rend, usr, req);

		rend.write(out);
	}

}
