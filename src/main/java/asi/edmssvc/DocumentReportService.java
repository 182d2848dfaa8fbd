/*
 * Renders a paged report of document operations between two dates. showReport creates the report
 * template and addReportParts fills it. The dates and page number come from request parameters,
 * with defaults when they are absent. queryReportRows converts the dates and asks DocumentMgr for
 * one page of results, buildReportRows renders each entry as an escaped HTML table row, and
 * PageNavigator builds the page links from the count that comes back. The single instance and its
 * logger sit in static fields.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocReportRequest;
import asi.edms.data.DocUtil;
import asi.edms.data.ReportResult;
import asi.edms.data.UserSession;
import asi.edms.data.ValueRange;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class DocumentReportService {
	static private Logger logger = null;
	static private DocumentReportService instance = null;
	static private String lock = "block";
	/**
	 * Read once, when the class loads.
	 */
	static private int defaultRowLimit = DocUtil.getMaxPerPage();

	/**
	 * The first call builds the instance and runs init, and init is what sets the static logger.
	 */
	public static DocumentReportService getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new DocumentReportService();
				instance.init();
			}
		}
		return instance;
	}

	private DocumentReportService() {
	}

	// this is a helper method that invokes after the new the object
	private void init() {
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * StartDate and EndDate each default to today in MM/dd/yyyy form, so a request without them
	 * reports on the current day only. A currentPage that is missing or not a number falls back to
	 * page 1.
	 */
	private void addReportParts(TemplateRenderer tr, UserSession userSession,
			HttpServletRequest request) throws Exception {
		String url = request.getRequestURI();
		String StartDate = null;
		String EndDate = null;
		int currentPage = 1;

		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		Date date = new Date();

		StartDate = (request.getParameter("StartDate") != null) ? request
				.getParameter("StartDate") : f.format(date);
		EndDate = (request.getParameter("EndDate") != null) ? request
				.getParameter("EndDate") : f.format(date);
		// These two fixed values pass unchanged into the report request.
		int startValue = 1;
		int maxValue = 0;

		try {
			if (request.getParameter("currentPage") != null) {
				currentPage = Integer.parseInt(request
						.getParameter("currentPage"));
			}
		} catch (NumberFormatException nfe) {
			currentPage = 1;
		}
		DocumentMgr dataManager = DocumentMgr.getInstance();
		ReportResult result = null;
		List items = null;
		int totalCount = 0;
		// When the query returns null, items stays null and totalCount stays 0, so the table body
		// comes out empty and the navigator gets a total of 0.
		result = queryReportRows(userSession, StartDate, EndDate, startValue,
				maxValue, currentPage);
		if (result != null) {
			items = result.getItems();
			// The result's getPageSize value is the total that the navigator receives.
			totalCount = result.getPageSize();
		}

		tr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, userSession));
		tr.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, userSession));
		tr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, userSession));

		// tab menu
		HtmlPageBuilder builder = HtmlPageBuilder.getInstance();
		String tabsHtml = builder.getTabsHtml(4,
				userSession);
		tr.set("COMMON_PART_MENU_ITEM", tabsHtml);

		// labels
		LabelResources.getInstance().populateLabels(tr, null,
				userSession.getLocale());

		// actionURL
		tr.set("actionURL", url);
		// reportId and searchType are fixed values for this page and are not taken from the
		// request.
		tr.set("reportId", "1");

		tr.set("StartDate", StartDate);
		tr.set("EndDate", EndDate);
		tr.set("currentPage", String.valueOf(currentPage));
		tr.set("searchType", "F");

		// fill navigation bar
		PageNavigator navService = PageNavigator.getInstance();
		// The navigator works from the total and the current page; the page length is not passed
		// here.
		String navigationBar = navService.buildNumberedNav(totalCount,
				currentPage);
		tr.set("navigationBar", navigationBar);

		String rows = buildReportRows(items);
		tr.set("reportList", rows);
	}

	/**
	 * Each date string is parsed with the Date(String) constructor and then reformatted as
	 * yyyy-MM-dd, the only form java.sql.Date.valueOf accepts. Text that the constructor cannot
	 * parse throws IllegalArgumentException to the caller. The page length comes from the
	 * session's row count. If DocumentMgr.getInstance returns null, the method returns null.
	 */
	private ReportResult queryReportRows(UserSession userSession,
			String StartDate, String EndDate, int startValue, int maxValue,
			int currentPage) throws Exception {
		ReportResult result = null;
		DocumentMgr dataManager = DocumentMgr.getInstance();
		ValueRange range = null;
		if (dataManager != null) {
			DocReportRequest reportRequest = null;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			String startDay = f.format(new java.util.Date(StartDate));
			String endDay = f.format(new java.util.Date(EndDate));

			String CrossRanges = null;

			reportRequest = new DocReportRequest(java.sql.Date.valueOf(startDay),
					java.sql.Date.valueOf(endDay), startValue, maxValue, userSession
							.getRowCount(), currentPage);

			result = dataManager.getRule(userSession, reportRequest);
			range = null;
		}
		return result;
	}

	/**
	 * Row classes alternate by list index, with index 0 getting fbOdd and index 1 fbEven. Null
	 * entries are skipped but still advance the index, so the rows on either side of a null at
	 * index 1 (indexes 0 and 2) both get fbOdd.
	 */
	private String buildReportRows(List items) throws Exception {
		StringBuffer buf = new StringBuffer("");

		ValueRange range = null;
		String type = null;
		if (items != null) {
			String rowType = "";
			for (int count = 0; count < items.size(); count++) {

				range = (ValueRange) items.get(count);

				if (count % 2 == 0)
					rowType = "fbOdd";
				else
					rowType = "fbEven";

				if (range != null) {
					buf.append("<tr class=" + rowType + "> ");
					buf
							.append("\t<td height='20' valign='middle' align=center >"
									+ escapeHtml(range.getOperation()) + "</td> ");
					type = range.getResourceType();
					int resourceId = range.getResourceId();

					// The type code picks the link. D and M open the resource through
					// parent.openFolder with mode P, F and U call parent.fvalidateDownload, V
					// shows the name as plain text, and any other code shows both the name and the
					// raw code as text.
					if (type.equals("D")) {
						buf
								.append("\t<td valign='middle' align=center><a class='pathlink' href=\"javascript:parent.openFolder('"
										+ resourceId
										+ "','"
										+ "P"
										+ "');\">"
										+ escapeHtml(range.getResourceName()) + "</a></td> ");
						buf.append("\t<td valign='middle' align=center>Folder</td> ");
					} else if (type.equals("F")
							|| type.equals("U")) {
						buf
								.append("\t<td valign='middle' align=center><a class='pathlink' href=\"javascript:parent.fvalidateDownload('"
										+ resourceId
										+ "');\">"
										+ escapeHtml(range.getResourceName()) + "</a></td> ");
						buf.append("\t<td valign='middle' align=center>File</td> ");
					} else if (type.equals("M")) {
						// check whether resource is forum
						buf
								.append("\t<td valign='middle' align=center><a class='pathlink' href=\"javascript:parent.openFolder('"
										+ resourceId
										+ "','"
										+ "P"
										+ "');\">"
										+ escapeHtml(range.getResourceName()) + "</a></td> ");
						buf.append("\t<td valign='middle' align=center>Forum</td> ");
					} else if (type.equals("V")) {
						buf
								.append("\t<td valign='middle' align=center>"
										+ escapeHtml(range.getResourceName()) + "</td> ");
						buf.append("\t<td valign='middle' align=center>Virtual Resource</td> ");
					} else {
						buf
								.append("\t<td valign='middle' align=center>"
										+ escapeHtml(range.getResourceName()) + "</td> ");
						buf.append("\t<td valign='middle' align=center>" + escapeHtml(type)
								+ "</td> ");
					}

					// The user column links to showPersonDetails with the login in lower case, and
					// displays the user id.
					buf
							.append("\t<td  valign='middle' align=center ><a class='pathlink' href=\"javascript:showPersonDetails(4,'"
									+ range.getUserLogin()
											.toLowerCase()
									+ "');\">"
									+ escapeHtml(range.getUserId()) + "</td> ");
					// The IP address is escaped both as the link's query value and as its text,
					// and the link opens in a window named whois.
					buf
							.append("\t<td  valign='middle' align=center ><a class='pathlink' href=\"http://www.checkdomain.com/cgi-bin/checkdomain.pl?domain="
									+ escapeHtml(range.getIpAddress())
									+ "\" target=\"whois\">"
									+ escapeHtml(range.getIpAddress())
									+ "</a></td> ");
					buf
							.append("\t<td  valign='middle' align=center >"
									+ escapeHtml(range.getOperationDate()) + "</td> ");

					buf
							.append("\t<td  valign='middle' align=center >"
									+ escapeHtml(range.getOperationNum()) + "</a></td> ");

					buf.append("</tr> ");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character.
	 * String.valueOf turns null into the text "null". For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Exceptions from the query or the template reach the caller, and the writer is not flushed
	 * here.
	 */
	public void showReport(UserSession userSession, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter pw = response.getWriter();
		TemplateRegistry tregistry = TemplateLoader.getTemplates();
		TemplateRenderer tr = null;
		tr = tregistry.get("oe_document_report").createRenderer();

		addReportParts(tr, userSession, request);
		tr.write(pw);
	}
}
