/*
 * Handles the archive requests of a servlet-based document service: listing archives, creating one
 * from selected resources, downloading an archived file, deleting and exporting. All callers share
 * one instance obtained through getInstance. Each action reads request parameters, calls
 * ArchiveManager and related services, and records audit entries. It then hands the same request
 * and response to a page or handler that renders the result. The create and download actions take
 * the domain id from the session, falling back to the domainId request parameter when it is
 * missing or empty.
 */
package asi.edmssvc;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.UserSession;
import asi.edms.data.ArchiveManager;
import asi.edmsapi.FileManager;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.Logger;

public class ArchiveAction {

	/**
	 * Shared singleton, set on the first getInstance call and reused afterwards.
	 */
	private static ArchiveAction instance = null;
	private static String lock = "block";
    
    /**
     * Set by init; only downloadArchive writes to it, when a download fails.
     */
    private Logger logger = null;
    
    private void init() throws Exception {
        logger = Logger.getInstance();
    }
    
    private ArchiveAction() {
    }
    
    /**
     * Builds the instance on first use and runs init before returning it, so the logger is ready
     * for later calls.
     */
    public static ArchiveAction getInstance() throws Exception {
        if (instance == null) {
            synchronized (lock) {
                instance = new ArchiveAction();
                instance.init();
            }
        }
        return instance;
    }
	
	/**
	 * Delegates entirely to the folder browser page, which renders the archive listing for this
	 * request.
	 */
	public void showArchives(UserSession userSession,
                             HttpServletRequest req,
                             HttpServletResponse res) throws Exception {
		FolderBrowserPage.getInstance().renderPage(userSession, req, res);
	}
	
	/**
	 * Delegates to ArchiveDisplayAction, which renders the archive display for this request.
	 */
	public void showResources(UserSession userSession,
	                          HttpServletRequest req,
	                          HttpServletResponse res) throws Exception {
		ArchiveDisplayAction.getInstance().showArchiveDisplay(userSession, req, res);
	}

	/**
	 * Creates one archive and attaches each resource checked in the form to it with the same keep
	 * flag and date range. The archive row is inserted only after the name check and the selection
	 * check pass, so a request rejected by either check inserts nothing.
	 */
	public void createArchives(UserSession userSession,
			                   HttpServletRequest req,
			                   HttpServletResponse res) throws Exception {
		String[] resourceIds = req.getParameterValues("box2bChecked");
		String archiveName = req.getParameter("archiveName");
		int keepFlag = 0;
		int originalArchiveId = 0;
		int folderId = 0;
		String inputTty = "";

		// A name already used in the session's domain stops the request and re-renders the folder
		// browser with an error attribute.
		if (ArchiveManager.getInstance().archiveNameExists(
                              archiveName,
				      userSession.domainId)) {
			req.setAttribute("error", req.getParameter("archiveName") + " has been already existed.");
			FolderBrowserPage.getInstance().renderPage(userSession, req, res);
			return;
		}
		
		String domainId = null;
		if (userSession != null) {
			domainId = userSession.getDomainId();
			if ((domainId == null) || domainId.equals("")) {
				domainId = req.getParameter("domainId");
			}
		} else {
			domainId = req.getParameter("domainId");
		}
		
		
		try {
			// A missing or non-numeric keepFlag leaves the value at 0, because parseInt throws
			// NumberFormatException for null as well as for bad text, and the exception is
			// swallowed.
			keepFlag = Integer.parseInt(req.getParameter("keepFlag"));
		} catch (Exception e) {
		}
		
		String dateFrom = req.getParameter("dateFrom");
		String dateTo = req.getParameter("dateTo");
		Date dateFromDate = null;
		Date dateToDate = null;
		if (dateFrom != null && dateFrom.trim().length() != 0) {
			// Uses the Date(String) parser, so accepted formats are those of Date.parse, and an
			// unparsable value throws IllegalArgumentException out of the method.
			dateFromDate = new Date(dateFrom);
		}

		if (dateTo != null && dateTo.trim().length() != 0) {
			Calendar newCal = Calendar.getInstance();
			newCal.setTime(new Date(dateTo));
			// Moves the upper bound forward one day, so a plain day value that parses to that
			// day's midnight becomes the following midnight and the whole named day lies before
			// it.
			newCal.add(Calendar.DATE, 1);
			dateToDate = newCal.getTime();
		}
		
		// With no checkbox selected, getParameterValues returns null, and the request is refused
		// before any archive is inserted.
		if (resourceIds == null) {
			req.setAttribute("error", "No resources have been selected.");
			FolderBrowserPage.getInstance().renderPage(userSession, req, res);
			return;
		}
		// Inserts the archive under the session's domain and user; the returned id serves as the
		// folder id for every resource updated in the loop.
		folderId = ArchiveManager.getInstance().insertArchive(userSession.domainId, userSession.userId, archiveName);
		for (int i = 0; i < resourceIds.length; i++) {
			// Each checked value carries the resource id before the first colon; for "15:report"
			// the id is 15, and a value whose first part is not a number is skipped without error.
			String[] st = resourceIds[i].split(":");

			int rId;
			try {
				rId = Integer.parseInt(st[0]);
			} catch (NumberFormatException ne) {
				continue;
			}
			ArchiveManager.getInstance().updateArchive(rId, folderId, keepFlag, dateFromDate, dateToDate);
			// Each attached resource gets its own audit entry with action code 92.
			DocAudit.audit(userSession, rId, 92, "Archive Resource");
		}
		
		if (!inputTty.equals("")) {
			req.setAttribute("errorMsg", inputTty);
		}
		
		ArchiveHandler.getInstance().handleRequest(userSession, req, res);		
	}
	
	/**
	 * Creates an archive without reading any selected resources. After the same name check it
	 * inserts the archive, then calls updateArchive and the audit with resource id 0, using a keep
	 * flag and date range parsed as in createArchives.
	 */
	public void createArchive(UserSession userSession,
	                          HttpServletRequest req,
	                          HttpServletResponse res) throws Exception {
		String archiveName = req.getParameter("archiveName");
		int keepFlag = 0;
		int originalArchiveId = 0;
		int rId = 0;
		String inputTty = "";
		
		if (ArchiveManager.getInstance().archiveNameExists(
                              archiveName,
                              userSession.domainId)) {
			req.setAttribute("error", req.getParameter("archiveName") + " has been already existed.");
			FolderBrowserPage.getInstance().renderPage(userSession, req, res);
			return;
		}

		String domainId = null;
		if (userSession != null) {
			domainId = userSession.getDomainId();
			if ((domainId == null) || domainId.equals("")) {
				domainId = req.getParameter("domainId");
			}
		} else {
			domainId = req.getParameter("domainId");
		}
		// The insert happens before keepFlag and the dates are read, so a date that fails to parse
		// throws after the archive row already exists.
		int folderId = ArchiveManager.getInstance().insertArchive(userSession.domainId, userSession.userId, archiveName);
		try {
                    keepFlag = Integer.parseInt(req.getParameter("keepFlag"));
                } catch (Exception e) {
                }
		
		String dateFrom = req.getParameter("dateFrom");
		String dateTo = req.getParameter("dateTo");
		Date dateFromDate = null;
		Date dateToDate = null;
		if (dateFrom != null && dateFrom.trim().length() != 0) {
			dateFromDate = new Date(dateFrom);
		}

		if (dateTo != null && dateTo.trim().length() != 0) {
			Calendar newCal = Calendar.getInstance();
			newCal.setTime(new Date(dateTo));
			newCal.add(Calendar.DATE, 1);
			dateToDate = newCal.getTime();
		}
		ArchiveManager.getInstance().updateArchive(rId, folderId, keepFlag, dateFromDate, dateToDate);
		DocAudit.audit(userSession, rId, 92, "Archive Resource");
		if (!inputTty.equals("")) {
			req.setAttribute("errorMsg", inputTty);
		}
		
		ArchiveHandler.getInstance().handleRequest(userSession, req, res);		
	}
	
	/**
	 * Sends one archived file version to the client, or redirects with the FileNotExist error when
	 * it cannot.
	 */
	public void downloadArchive(UserSession userSession,
	                            HttpServletRequest req,
	                            HttpServletResponse res) throws Exception {
		// A missing or non-numeric resId or archiveId throws here, outside the try, so it
		// propagates to the caller instead of producing the error redirect.
		int rId = Integer.parseInt(req.getParameter("resId"));
		int archiveId = Integer.parseInt(req.getParameter("archiveId"));

		String domainId = null;
		if (userSession != null) {
			domainId = userSession.getDomainId();
			if ((domainId == null) || domainId.equals("")) {
				domainId = req.getParameter("domainId");
			}
		} else {
			domainId = req.getParameter("domainId");
		}
		
		try {
			// Any exception while locating, naming, recording or sending the file is caught below,
			// redirected as FileNotExist and logged.
			File fileSend = FileManager.getVersionedFile(rId, domainId, archiveId);
			if (fileSend.exists()) {
				String fileName = ArchiveManager.getInstance().getResourceName(rId, archiveId);
				// Records the download against the resource before the bytes are sent.
				WebFormHelper.saveDocumentAttribute(userSession, rId, 2, "Download Document");
				FileDownloader.sendFile(fileName, fileSend, res);
			} else {
				WebFormHelper.redirectWithError("FileNotExist", req, res, userSession);
			}
		}catch(Exception e){
			WebFormHelper.redirectWithError("FileNotExist", req, res, userSession);
			logger.log(e);
		}
	}	
	
	//Deletes the archive and notifies about the archive request
	public void deleteArchive(UserSession userSession,
	                          HttpServletRequest req,
	                          HttpServletResponse res) throws Exception {
		int archiveId = Integer.parseInt(req.getParameter("archiveId"));
		String archiveName = req.getParameter("archiveName");
		// The delete runs before the notification, so a failing delete throws before any message
		// is sent.
		ArchiveManager.deleteArchive(userSession, archiveId);
		MessageManager.getInstance().sendArchiveRequestNotify(userSession, archiveName);
		ArchiveHandler.getInstance().handleRequest(userSession, req, res);
	}
	
	public void exportArchive(UserSession userSession,
	                          HttpServletRequest req,
	                          HttpServletResponse res) throws Exception {
		String archiveName = req.getParameter("archiveName");
		int archiveId = Integer.parseInt(req.getParameter("archiveId"));
		// Returns the server-side folder holding the exported files; the archive is then marked
		// Offline and audited with code 93 and resource id 0.
		String requestFolder = ArchiveManager.exportArchive(archiveId, archiveName, userSession.domainId, userSession.userId);
		ArchiveManager.getInstance().setArchiveStatus(userSession, archiveId, "Offline");
		
		DocAudit.audit(userSession, 0, 93, "Export Archive: " + archiveName);
		
		// Converts the platform separator to forward slashes, so a folder path containing
		// backslashes is shown with slashes; the escaped literal puts a backslash and a quote on
		// each side of the name.
		req.setAttribute("message", "The archives you exported are located in the folder \\\"" + requestFolder.replace(File.separatorChar, '/') + "\\\" on server.");
		ArchiveHandler.getInstance().handleRequest(userSession, req, res);
	}
}
