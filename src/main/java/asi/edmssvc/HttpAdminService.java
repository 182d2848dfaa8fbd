/*
 * Routes admin requests by their subaction parameter to the page or handler that serves each admin
 * tool. Before any routing, a CHECK_LICENSE request runs the license limit check, and a request
 * with no session gets the login page. For a logged-in user, TOOL_MANAGER and
 * SYSTEM_REPORT_MANAGER are served before any access check. Every later branch is reached only
 * when EdmsSecurityManager grants that subaction to the user, and a few also require the system
 * administrator's id. A missing or unrecognised subaction shows the admin tool page, and every
 * exception is logged and swallowed.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpAdminService implements HttpService {
	private asi.utility.Logger logger = null;

	/**
	 * A logger failure is printed and ignored, so logger can stay null; cfg is not used.
	 */
	public void init(asi.utility.AppConfig cfg) throws Exception {

		try {
			logger = asi.utility.Logger.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void close() throws Exception {

	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// The session is looked up before the try block, so a failure in this lookup is not caught
		// by the handler below.
		UserSession oUserSession = EdmsUserManager.getInstance().getSessionUser(req);

		try {
			String subAction = req.getParameter("subaction");

			// The license check runs whether or not there is a session, and routing continues
			// afterwards, so the same request also goes through the branches below.
			if ("CHECK_LICENSE".equals(subAction)) {
				LicenseHandler.getInstance().checkLicenseLimit(req, resp);
			}

			if (oUserSession == null) {
				LoginPage.getInstance().showLogin(req, resp);
			} else { // user has already logged in, do something...

				if (subAction != null) {
					// These two subactions come before the access check, so any logged-in user
					// reaches them.
					if (subAction.equals("TOOL_MANAGER")) {
						AdminToolService.getInstance().handleAdminPage(
								oUserSession, req, resp);
					} else if (subAction.equals("SYSTEM_REPORT_MANAGER")) {
						ReportManagerPage.getInstance().render(oUserSession, req,
								resp);
					} else if (!asi.edmsapi.EdmsSecurityManager.getInstance()
							.checkAccessForUser(subAction, oUserSession)) {
						asi.edmsapi.WebFormHelper.redirectWithError(
								"You are not authorized to perform this action.", req,
								resp, oUserSession);
					} else if (subAction.equals("USER_MANAGER")) {
						UserAdminPage.getInstance().showUserMgr(oUserSession, req,
								resp);
					} else if (subAction.equals("SESSION_LOGOUT")
							|| subAction.equals("CURRENT_SESSION")) { // show current
						// session
						UserAdminPage.getInstance().showCurrentSessions(oUserSession,
								req, resp, null);

					} else if (subAction.equals("ADD_FROM_TEMPLATE")) {
						UserAdminPage.getInstance().showRegisterPage(oUserSession,
								req, resp);
					} else if (subAction.equals("USER_SETPWD")) {
						PasswordChange.getInstance().showPasswordForm(
								oUserSession, req, resp);
					} else if (subAction.equals("USER_CHGPWD")) {
						PasswordChange.getInstance().changePassword(oUserSession,
								req, resp);
					} else if (subAction.equals("USER_GETLIST")) {
						UserAdminPage.getInstance().writeUserList(oUserSession, req,
								resp);
					} else if (subAction.equals("USER_ACTIVE")) {
						UserAdminPage.getInstance().activateUser(oUserSession,
								req, resp);
					} else if (subAction.equals("USER_SUSPEND")) {
						UserAdminPage.getInstance().suspendUser(oUserSession, req,
								resp);
					} else if (subAction.equals("USER_DELETE")) {
						UserAdminPage.getInstance().deleteUser(oUserSession, req,
								resp);
					} else if (subAction.equals("CHECK_TEMPLATE_USER")) {
						UserAdminPage.getInstance().writeUserCount(oUserSession,
								req, resp);
					} else if (subAction.equals("USER_DELEGATE")
							|| subAction.equals("USER_DELEGATE_LOGIN")) {
						// The target user in the userId parameter is compared with the system
						// administrator's id, and that account cannot be delegated.
						if (req.getParameter("userId").equals(
								asi.edms.data.UserDataAccess.getSystemPerId())) {
							asi.edmsapi.WebFormHelper
									.redirectWithError(
											"can not delegate system administrator.",
											req, resp, oUserSession);
						} else {
							DelegateLogin.getInstance().handleDelegate(oUserSession,
									req, resp);
						}
					} else if (subAction.equals("NOTIFY_USER")) {
						UserNotifiedPage.getInstance().renderUserNotified(
								oUserSession, req, resp);
					} else if (subAction.equals("GROUP_MANAGER")) {
						GroupManagementHandler.getInstance().showGroupManagement(
								oUserSession, req, resp);
					} else if (subAction.equals("GROUP_ADD")
							|| subAction.equals("GROUP_EDIT")) {
						GroupSetting.getInstance().handleGroupSetting(oUserSession,
								req, resp);
					} else if (subAction.equals("GROUP_ACTION")) {
						GroupAdminHandler.getInstance().handleGroupRequest(
								oUserSession, req, resp);
					} else if (subAction.equals("METADATA_MANAGER")) {
						FlagParser.getInstance().handleRequest(
								oUserSession, req, resp);
					} else if (subAction.equals("METADATA_ADD")
							|| subAction.equals("METADATA_EDIT")) {
						DocTypeEditPage.getInstance().service(oUserSession, req,
								resp);
					} else if (subAction.equals("METADATA_OPT")) {
						ResultItem.getInstance().render(oUserSession, req,
								resp);
					} else if (subAction.equals("RETENTION_MANAGER")) {
						RetentionPage.getInstance().handleRequest(oUserSession,
								req, resp);
					} else if (subAction.equals("RETENTION_ADD")
							|| subAction.equals("RETENTION_EDIT")) {
						RetentionSettingPage.getInstance().render(oUserSession,
								req, resp);
					} else if (subAction.equals("RETENTION_SHOW_RESOURCES")) {
						RetentionPolicyPage.getInstance().process(oUserSession,
								req, resp);
					} else if (subAction.equals("OPERATION_MANAGER")) {
						OperationManagementHandler.getInstance().handleRequest(
								oUserSession, req, resp);
					} else if (subAction.equals("OPERATION_ADD")
							|| subAction.equals("OPERATION_EDIT")) {
						OperationFormPage.getInstance().render(oUserSession, req,
								resp);
					} else if (subAction.equals("DOMAIN_MANAGER")) {
						DomainManagementHandler.getInstance().handleRequest(
								oUserSession, req, resp);
					} else if (subAction.equals("VALIDATE_AD_DOMAIN")) {
						DomainSettingAction.getInstance().validateAdDomain(
								oUserSession, req, resp);
					} else if (subAction.equals("DOMAIN_ADD")
							|| subAction.equals("DOMAIN_EDIT")) {
						DomainSettingAction.getInstance().renderDomainSetting(
								oUserSession, req, resp);

					} else if (subAction.equals("VERSION_MANAGER")) {
						VersionCycleHandler.getInstance().process(oUserSession, req, resp);
					} else if (subAction.equals("VERSION_ADD")
							|| subAction.equals("VERSION_EDIT")) {
						VersionSettingPage.getInstance().render(oUserSession, req,
								resp);
					} else if (subAction.equals("CA_CERTIFICATE_MANAGER")) {
						CertificateManagerPage.getInstance().service(oUserSession,
								req, resp);
					} else if (subAction.equals("FILE_STATUS_SETTING")) {
						// Even after the general access check passes, only the session whose
						// userId equals the system administrator's id gets this page. The same
						// pattern guards the user status, panel and license branches.
						if (!asi.edms.data.UserDataAccess.getSystemPerId().equals(
								oUserSession.userId)) {
							asi.edmsapi.WebFormHelper.redirectWithError(
									"You are not authorized to perform this action.",
									req, resp, oUserSession);
						} else
							FileStatusSettingsPage.getInstance().showStatusSettings(
									oUserSession, req, resp);
					} else if (subAction.equals("USER_STATUS_SETTING")) {
						if (!asi.edms.data.UserDataAccess.getSystemPerId().equals(
								oUserSession.userId)) {
							asi.edmsapi.WebFormHelper.redirectWithError(
									"You are not authorized to perform this action.",
									req, resp, oUserSession);
						} else
							StatusSettingHandler.getInstance().showStatusSetting(
									oUserSession, req, resp);
					} else if (subAction.equals("PANEL_SETTING")) {
						if (!asi.edms.data.UserDataAccess.getSystemPerId().equals(
								oUserSession.userId)) {
							asi.edmsapi.WebFormHelper.redirectWithError(
									"You are not authorized to perform this action.",
									req, resp, oUserSession);
						} else
							PanelService.getInstance().selectPanel(oUserSession, req,
									resp);
					} else if (subAction.equals("SYSTEM_THEME_MANAGER")) {
						ThemeAdminHandler.getInstance().handleThemeRequest(
								oUserSession, req, resp);
					} else if (subAction.equals("DRIVEMAPPING_MANAGER")) {
						DriveMappingAction.getInstance().handleRequest(oUserSession,
								req, resp);
					} else if (subAction.equals("DRIVEMAPPING_ADD")
							|| subAction.equals("DRIVEMAPPING_EDIT")) {
						DriveMappingHandler.getInstance().process(oUserSession, req, resp);
					} else if (subAction.equals("SYSTEM_CONFIGURATION_MANAGER")) {
						AdminConfigHandler.getInstance().handleConfigRequest(
								oUserSession, req, resp);
					} else if (subAction.equals("PDF_WATERMARK_SETTING")) {
						WatermarkService.getInstance().handleWatermarkAction(oUserSession,
								req, resp);
					} else if (subAction.equals("PDF_WATERMARK_TESTING")) {
						WatermarkService.getInstance().sendSampleFile(oUserSession,
								req, resp);
					} else if (subAction.equals("ARCHIVE_MANAGER")) {
						ArchiveHandler.getInstance().handleRequest(oUserSession,
								req, resp);

					} else if (subAction.equals("SYSTEM_PRINTER_MANAGER")) {
						PrinterPanel.getInstance().renderPrinterPanel(oUserSession,
								req, resp);
					} else if (subAction.equals("SAVE_PRINTERS")) {
						// The printers are saved first, and the tool page is rendered afterwards
						// to serve as the response.
						PrinterPanel.getInstance().savePrinters(oUserSession, req);
						AdminToolService.getInstance().handleAdminPage(
								oUserSession, req, resp);
					} else if (subAction.equals("SHOW_PAGE_TEMPLATE")) {
						TemplateService.getInstance().handlePageTemplates(
								oUserSession, req, resp);
					} else if (subAction.equals("SAVE_PAGE_TEMPLATE")) {
						// The handler called here is handleSendRegisterNotify; the tool page is
						// then rendered as the response.
						TemplateService.getInstance().handleSendRegisterNotify(
								oUserSession, req, resp);
						AdminToolService.getInstance().handleAdminPage(
								oUserSession, req, resp);
					} else if (subAction.equals("LICENSE_MANAGER")
							|| subAction.equals("LICENSE_SETPWD")) {
						if (!asi.edms.data.UserDataAccess.getSystemPerId().equals(
								oUserSession.userId)) {
							asi.edmsapi.WebFormHelper.redirectWithError(
									"You are not authorized to perform this action.",
									req, resp, oUserSession);
						} else
							LicenseHandler.getInstance().changeLicensePassword(
								oUserSession, req, resp);
					} else {
						// A subaction that passes the access check but matches no branch falls
						// back to the tool page.
						AdminToolService.getInstance().handleAdminPage(
								oUserSession, req, resp);
					}

				} else// only show all the tools
				{
					AdminToolService.getInstance().handleAdminPage(oUserSession,
							req, resp);
				}

			} // end else

		} catch (Exception ex) {
			// Exceptions are logged and printed, not rethrown, so the caller sees a normal return.
			logger.log(ex);
			ex.printStackTrace();

		}
	} // end of service
}
