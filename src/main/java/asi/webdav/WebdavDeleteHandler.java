/*
 * Handles a WebDAV delete by resolving the session user and the path's file data, checking delete
 * permission ("FD" for files of type "F", "A" for other types), then deleting. A file is deleted
 * only when its lock is free or held by this user; otherwise the reply is 403 or 423. heldByOther
 * is also used by WebdavFileManager when it clears version locks.
 */
package asi.webdav;

import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsUserManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebdavDeleteHandler {
	
	/**
	 * Deletes the resource specified by the URL. A document locked by another user is not deleted.
	 * @param currentPath URI path
	 * @param request HTTP request object.
	 * @param response HTTP response object.
	 */
	public static void delete(String currentPath, HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException, Exception {
		UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
		// findFileData catches its own errors and returns null, so an unknown path or failed
		// lookup falls through to the 403 at the bottom.
		FileData fileData = WebdavFileManager.getInstance().findFileData(currentPath, request);
		
		if(user != null && fileData != null) {
			int id = fileData.getFileResourceId();
			String permission = "A";
			if (fileData.getAccessType().equals("F")) {
				permission = "FD";
			}
			System.out.println(new StringBuffer().append("1. Delete resId=").append(id).append(";action=").append(permission).append(";getFrType()=").append(fileData.getAccessType()).toString()); 
			if (!EdmsSecurityManager.getInstance().canAccess(id, user.userId, user.domainId, permission)) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
			}
			else if (fileData.getAccessType().equals("F")) {
				int canCheckout = 0;
				DocSubmission dds = fileData.getLockInfo();
				if (dds != null) { 
					// An unlocked file is first flagged locked by this user and logged as
					// attribute 8, "Lock File", before it is deleted.
					if (!dds.isLocked()) {
						DocumentMgr.getInstance().setResourceFlag(user, id);
						WebFormHelper.saveDocumentAttribute(user, id, 8, "Lock File");
						canCheckout = 1;
					}
					else {
						if (!heldByOther(dds, user)) {
							canCheckout = 1;
						}
					}					
				}
					
				// A file with no lock info (dds null) is deleted without any lock check.
				if (canCheckout == 1 || dds == null) {
					EdmsFileManager.deleteResource(user.domainId, id, user.getUserId());
				}
				else {
					response.sendError(423); // Locked
				}
			}
			else {
				EdmsFileManager.deleteResource(user.domainId, id, user.getUserId());
			}
		}
		else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}

	/** A version checked out (locked) by someone other than the user: its delete answers 423 (Locked). */
	static boolean heldByOther(DocSubmission dds, UserSession user) {
		// The owner match ignores case: a type-1 lock owned by "abc" is not held by another for
		// user "ABC". A lock of any other type counts as held by another, even for its owner.
		return dds != null && dds.isLocked() && !(dds.getLockType() == 1 && dds.getOwnerId().toUpperCase().equals(user.getUserId().toUpperCase()));
	}

}
