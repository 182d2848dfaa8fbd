/*
 * Serves the system report manager. When the OEReport setting is "yes", render sends the session's
 * report and redirects to the external report controller. Otherwise it checks the user's access to
 * the subaction, and a generateReport treatment lets dispatchReport hand the request to one report
 * page by reportId. When no report page took the request, the menu template is filled with the
 * shared menu parts, the report ID constants, a report URL and an optional alert.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsReportManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

public class ReportManagerPage {
	/**
	 * Stays null if Logger.getInstance fails, because initLogger only prints that exception.
	 */
	private static Logger logger = null;

	private static ReportManagerPage instance = null;

	private static String lock = "block";

	/**
	 * Creates the instance and its logger on the first call; later calls return the same object.
	 */
	public static ReportManagerPage getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new ReportManagerPage();
				instance.initLogger();

			}
		}
		return instance;
	}

	private ReportManagerPage() {
	}

	private void initLogger() {
		try {
			logger = Logger.getInstance();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Fills the shared script, header, footer and tab markup and the unprefixed labels before the
	 * report-specific values.
	 */
	private void fillMenu(TemplateRenderer page, UserSession session,
			HttpServletRequest request, String error) throws Exception {
		String action = request.getRequestURI();

		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, session));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, session));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, session));
		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance()
				.getTabsHtml(4, session));

		LabelResources.getInstance().populateLabels(page, null,
				session.getLocale());

		page.set("actionURL", action);

		// These IDs match the reportId branches in dispatchReport; IDs 4 and 5 are handled there
		// but get no constant here.
		page.set("ACCESS_REPORT", "0");
		page.set("DOCUMENT_REPORT", "1");
		page.set("REGISTRATION_REPORT", "2");
		page.set("RESOURCE_REPORT", "3");
		page.set("EMAIL_REPORT", "6");


		// If reportId is absent, escapeHtml returns null and StringBuffer appends the text "null"
		// to the URL.
		page.set("reportPage", buildReportUrl(escapeHtml(request.getParameter("reportId")),
				action));

		page.set("errorMsg", buildAlert(error));

	}

	/**
	 * For action "/app" and reportId "3" this yields
	 * /app?action=ADMIN_REQUEST&subaction=SYSTEM_REPORT_MANAGER&treatment=generateReport&reportId=3.
	 */
	private String buildReportUrl(String reportId, String action) {

		return new StringBuffer().append(action).append(
				"?action=ADMIN_REQUEST&subaction=SYSTEM_REPORT_MANAGER"
						+ "&treatment=generateReport&reportId=").append(
				reportId).toString();
	}

	/**
	 * A null error yields an empty string, so no alert script is emitted.
	 */
	private String buildAlert(String error) {
		if (error == null)
			return "";

		return new StringBuffer().append("alert('").append(error).append("');")
				.toString();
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

	public void render(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String oeReportCall = AppConfig.getInstance().getProperty("OEReport");
		// The comparison ignores case; a missing value or anything other than "yes" uses the
		// in-app report manager.
		if (oeReportCall != null && oeReportCall.equalsIgnoreCase("yes")) {

			EdmsReportManager.getInstance().sendReport(session);

			// The session ID is passed as userKey so the report controller can link to the report
			// sent just before.
			response.sendRedirect(new StringBuffer().append("/OEReport/reportHttpController")
				.append("?command=ReportStart&userKey=").append(session.getSessionId()).toString());	
		} else {


			String securedAction = request.getParameter("subaction");
			// Access is checked against the subaction parameter; a refusal redirects with an error
			// and nothing else is written.
			if (!EdmsSecurityManager.getInstance().checkAccessForUser(
					securedAction, session)) {
				WebFormHelper
						.redirectWithError("You are not authorized to perform this action.",
								request, response, session);
				return;
			}
			PrintWriter out = response.getWriter();
			String treatment = request.getParameter("treatment");
			String error = null;
			boolean rendered = false;

			System.out.println("=== treatment=" + treatment);
			if (treatment != null && treatment.equals("generateReport")) {
				rendered = dispatchReport(session, request, response);
			}
			// Reached when the treatment is not generateReport or when dispatchReport declined,
			// for example for an unknown reportId such as "7".
			if (!rendered) {

				TemplateRegistry pageFactory = TemplateLoader.getTemplates();
				Template template = pageFactory.get("oe_system_report_mgr");
				TemplateRenderer page = template.createRenderer();
				fillMenu(page, session, request, error);
				page.write(out);

			}
		}
	}

	/**
	 * Maps reportId "0" to "6" to the page that writes the response itself. It returns false for a
	 * null or unknown ID so that render draws the menu instead.
	 */
	private boolean dispatchReport(UserSession session,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		boolean rendered = true;
		String reportId = request.getParameter("reportId");
		if (reportId == null) {
			rendered = false;
		} else if (reportId.equals("0")) {
			AccessReportPage.getInstance().showAccessReport(session, request,
					response);
		} else if (reportId.equals("1")) {
			DocumentReportService.getInstance().showReport(session, request,
					response);

		} else if (reportId.equals("2")) {
			RegistrationReportHandler.getInstance().showReport(session, request,
					response);
		} else if (reportId.equals("3")) {
			ResourceTotalReport.getInstance().writeTotalReport(session, request,
					response);
		} else if (reportId.equals("4")) {
			PersonDetailPage.getInstance().render(session, request, response);
		} else if (reportId.equals("5")) {
			ResourceReport.getInstance().writeReport(session, request, response);
		} else if (reportId.equals("6")) {
			EmailReportPage.getInstance().render(session, request, response);
		} else {
			rendered = false;
		}
		return rendered;
	}
}
