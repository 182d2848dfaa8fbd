/*
 * Controls per-file locking for document requests. lockFile and unlockFile read the fileId
 * parameter and ask checkFileAccess whether the session user may act on the file. They then record
 * an attribute entry through WebFormHelper and set or clear the resource flag via DocumentMgr.
 * checkFileAccess either allows the call or leaves a localized explanation in the request
 * attribute errorMsg for the page to show. buildLockMessage is a static helper that produces an
 * HTML lock notice for a document version, or null when the user is not blocked; errors in the two
 * actions are printed and logged, never rethrown.
 */
package asi.edmssvc;

import java.text.DateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocResourceQueryDao;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentVersion;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.utility.Logger;

public class FileLockAction {

	private static FileLockAction instance = null;

	/**
	 * Set in the constructor; stays null if Logger.getInstance throws there.
	 */
	private Logger logger = null;

	private static String syncLock = "BLOCK";

	private FileLockAction() {
		try {
			logger = Logger.getInstance();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public static FileLockAction getInstance() throws Exception {
		synchronized (syncLock) {
			if (instance == null) {
				instance = new FileLockAction();
				// initialize is empty; it runs once, inside the lock, right after construction.
				instance.initialize();
			}
		}

		return instance;
	}

	private void initialize() throws Exception {
	}

	public void lockFile(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		String fileId = req.getParameter("fileId");

		try {
			// Requests without a non-empty fileId do nothing and produce no message.
			if (fileId != null && !fileId.equals("")) {
				DocumentMgr dataMgr = DocumentMgr.getInstance();

				// fileId is parsed again at each use; a non-numeric value throws
				// NumberFormatException, which the catch below prints and logs.
				if (checkFileAccess(req, Integer.parseInt(fileId), session)) {
					// The attribute entry is written only when access was granted, and before the
					// flag is set; code 8 and the text "Lock File" are passed as given.
					WebFormHelper.saveDocumentAttribute(session, Integer.parseInt(fileId), 8, "Lock File");

					// A null manager skips the flag, but the attribute entry above is already
					// saved.
					if (dataMgr != null) {
						dataMgr.setResourceFlag(session, Integer.parseInt(fileId));
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			logger.logError(exp.toString());
		}
	}

	public void unlockFile(UserSession session, HttpServletRequest req, HttpServletResponse resp) {
		String fileId = req.getParameter("fileId");

		try {
			DocumentMgr dataMgr = DocumentMgr.getInstance();

			// There is no empty check here: a missing fileId makes parseInt throw, and the catch
			// prints and logs it.
			if (checkFileAccess(req, Integer.parseInt(fileId), session)) {
				// Same order as lockFile, with code 9 and "UnLock File", followed by clearing the
				// flag.
				WebFormHelper.saveDocumentAttribute(session, Integer.parseInt(fileId), 9, "UnLock File");
				if (dataMgr != null) {
					dataMgr.clearResourceFlag(session, Integer.parseInt(fileId));
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			logger.logError(exp.toString());
		}
	}

	/**
	 * Entry point for other actions; when it returns false, the request already carries errorMsg.
	 */
	public boolean isFileAccessible(HttpServletRequest req, int fileId, UserSession userContext) throws Exception {
		return checkFileAccess(req, fileId, userContext);
	}

	/**
	 * Users of type "A" are allowed at once. Others are allowed when no record exists, the record
	 * is not locked, or their login equals the recorded owner name. Otherwise the method returns
	 * false and sets errorMsg to the file name, a lock label, the owner name, the time label and
	 * the lock time in SHORT date, MEDIUM time format for the user's locale, ending with a period.
	 */
	private boolean checkFileAccess(HttpServletRequest req, int fileId, UserSession userContext) throws Exception {
		boolean isAccessible = false;

		if (userContext.getUserType().equals("A")) {
			isAccessible = true;
		} else {
			DocSubmission submission = FileManager.loadRecord(fileId, userContext.domainId);
			
			// The owner test compares the caller's login with the stored owner name, so the lock
			// holder passes.
			if (submission == null || (submission != null && !submission.isLocked())
					|| (submission != null && userContext.getUserLogin().equals(submission.getOwnerName()))) {
				isAccessible = true;
			} else {
				String fileName = DocResourceQueryDao.getResourceName(fileId);
				LabelResources labelResource = LabelResources.getInstance();
				String lockMessage;

				// Lock type 3 uses the Frozen label; every other lock type uses Locked, and the
				// rest of the text is identical.
				if (submission.getLockType() == 3) {
					lockMessage = new StringBuffer().append(fileName).append(" ").append(
							labelResource.getLabel("G28.", userContext.getLocale(), "Frozen")).append(" ").append(
							submission.getOwnerName()).append(" ").append(
							labelResource.getLabel("G28.", userContext.getLocale(), "time")).append(" ").append(
							DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, userContext.getLocale()).format(
									submission.getLockTime())).append(".").toString();
				} else {
					lockMessage = new StringBuffer().append(fileName).append(" ").append(
							labelResource.getLabel("G28.", userContext.getLocale(), "Locked")).append(" ").append(
							submission.getOwnerName()).append(" ").append(
							labelResource.getLabel("G28.", userContext.getLocale(), "time")).append(" ").append(
							DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, userContext.getLocale()).format(
									submission.getLockTime())).append(".").toString();
				}

				// Only the refusal path sets errorMsg; a later successful check in the same
				// request does not clear it.
				req.setAttribute("errorMsg", lockMessage);
			}
		}

		return isAccessible;	
	}
	

	/**
	 * Return lock message for this particular document file, or null if it is
	 * not locked for the session user.
	 */
	public static String buildLockMessage(UserSession session, DocumentVersion docVersion, String itemIndent) throws Exception {
		// Stays null unless every test below finds a lock that is held by another user and still
		// applies.
		String lockInfo = null;
		String lockTime;
		String lockStatus;
		DocSubmission submit;
		int docId; 

		if (docVersion != null) {
			docId = docVersion.getVersionId();

			// A version id of 0 skips the lookup, and null is returned.
			if (docId != 0) {
				submit = FileManager.loadRecord(docId, session.domainId);
				// Both label pieces are padded with &nbsp; so the result can be joined straight
				// into HTML.
				lockTime = new StringBuffer().append("&nbsp;").append(
						LabelResources.getInstance().getLabel("G28.", session.getLocale(), "time")).append("&nbsp;").toString();
				lockStatus = new StringBuffer().append("&nbsp;").append(
						LabelResources.getInstance().getLabel("G28.", session.getLocale(), "Locked")).append("&nbsp;").toString();
				
				/*
				 * The document is locked for other users while its lock flag is
				 * set.
				 */
				if (submit != null && submit.isLocked() && !session.userId.equals(submit.getOwnerId())) {
					// Starts true and is cleared only for lock type 2 when hasDocumentAccess
					// confirms access; type 3 only changes the label.
					boolean locked = true;
					
					/*
					 * A frozen document stays locked; in state 2 it is not
					 * locked for users with access to it.
					 */
					if (submit.getLockType() == 3) {
						lockStatus = new StringBuffer().append("&nbsp;").append(
								LabelResources.getInstance().getLabel("G28.", session.getLocale(), "Frozen")).append(
								"&nbsp;").toString();
					} else if (submit.getLockType() == 2) {
						if (DocResourceQueryDao.hasDocumentAccess(session, docVersion.getVersionId())) {
							locked = false;
						}
					}

					if (locked) {
						// The result is itemIndent, the status label, the owner name, the time
						// label and the lock time, then ".&nbsp;"; the date uses the JVM default
						// locale, while the labels use the session locale.
						lockInfo = new StringBuffer().append(itemIndent).append(lockStatus).append(submit.getOwnerName())
								.append(lockTime).append(
										DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(
												submit.getLockTime())).append(".&nbsp;").toString();
					}
				}
			}
		}

		return lockInfo;		
	}

}
