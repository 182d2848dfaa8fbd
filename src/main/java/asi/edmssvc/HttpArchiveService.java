/*
 * Routes archive, purge, recycle-bin, import and export requests by their subaction parameter to
 * the handler for each. A request without a session gets the login page. A logged-in user with a
 * missing or unrecognised subaction gets the admin tool page. No access check is made here beyond
 * having a session. Every exception is logged and printed, then swallowed.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpArchiveService implements HttpService {
	private asi.utility.Logger logger = null;

	/**
	 * A logger failure is printed and ignored, so logger may remain null; cfg is not used.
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

		// The session lookup sits outside the try block, so a failure here propagates to the
		// caller.
		UserSession oUserSession = EdmsUserManager.getInstance().getSessionUser(
				req);

		try {
			if (oUserSession == null) {
				LoginPage.getInstance().showLogin(req, resp);
			} else { // user has already logged in, do something...
				String subAction = req.getParameter("subaction");
				if (subAction != null) {
					if (subAction.equals("ARCHIVE_CREATE")) {
						ArchiveAction.getInstance().showArchives(oUserSession,
								req, resp);
					} else if (subAction.equals("ARCHIVE_SELECTED_FILES")) {
						ArchiveAction.getInstance().createArchives(oUserSession,
								req, resp);
					} else if (subAction.equals("ARCHIVE_WHOLE_SYSTEM")) {
						ArchiveAction.getInstance().createArchive(oUserSession,
								req, resp);

					} else if (subAction.equals("ARCHIVE_DISPLAY")) {
						ArchiveAction.getInstance().showResources(oUserSession,
								req, resp);
					} else if (subAction.equals("SHOW_RESTORE_ARCHIVE")) {
						ArchiveRestore.getInstance().showRestorePage(oUserSession,
								req, resp);
					} else if (subAction.equals("RESTORE_ARCHIVE")) {
						ArchiveRestore.getInstance().uploadArchiveToFtp(
								oUserSession, req, resp);
					} else if (subAction.equals("FILE_DOWNLOAD")) {
						ArchiveAction.getInstance().downloadArchive(oUserSession,
								req, resp);
					} else if (subAction.equals("REQUEST_FOR_ONLINE")) {
						ArchiveAction.getInstance().deleteArchive(oUserSession, req,
								resp);
					} else if (subAction.equals("ARCHIVE_EXPORT")) {
						ArchiveAction.getInstance().exportArchive(oUserSession, req,
								resp);
					} else if (subAction.equals("SHOW_PURGE")) {
						PurgePage.getInstance().renderPurgePage(oUserSession, req,
								resp);
					} else if (subAction.equals("PURGE_SYSTEM")) {
						PurgePage.getInstance().purge(oUserSession, req, resp);
					} else if (subAction.equals("SHOW_DELETION")) {
						RecycleBinService.getInstance().showRecycleBin(oUserSession,
								req, resp);
					} else if (subAction.equals("RESTORE_RESOURCE")) {
						RecycleBinService.getInstance().restoreResources(
								oUserSession, req, resp);
					} else if (subAction.equals("PURGE_RESOURCE")) {
						RecycleBinService.getInstance().purgeResources(oUserSession,
								req, resp);
					} else if (subAction.equals("EXPORT_DOC_TYPE")) {
						// One request runs three exports in turn: document types, then users, then
						// ACLs. Only the first export is given the response.
						DocTypeExporter.getInstance().exportDocType(oUserSession,
								req, resp);
						UserExportService.getInstance().exportUsers(oUserSession,
								req);
						AclExportService.getInstance().exportAcl(oUserSession, req);
					} else if (subAction.equals("SHOW_IMPORT_DOC_TYPE")) {
						DocumentClassImportHandler.getInstance().showImportResult(
								oUserSession, req, resp, null);
					} else if (subAction.equals("IMPORT_DOC_TYPE")) {
						DocumentClassImportHandler.getInstance().processImport(
								oUserSession, req, resp);
					} else if (subAction.equals("EXPORT_DOMAIN")) {
						ExportHandler.getInstance().exportDomain(oUserSession, req, resp);
					} else if (subAction.equals("EXPORT_SYSTEM")) {
						ExportHandler.getInstance().exportSystem(oUserSession, req, resp);
					} else { // list all the tools
						AdminToolService.getInstance().handleAdminPage(
								oUserSession, req, resp);
					}
				} else { // list all the tools
					AdminToolService.getInstance().handleAdminPage(oUserSession,
							req, resp);
				}
			} // end else
		}

		catch (Exception ex) {
			// Exceptions are logged and printed, not rethrown.
			logger.log(ex);
			ex.printStackTrace();
		}
	}

}// end class
