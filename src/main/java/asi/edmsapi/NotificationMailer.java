/*
 * Turns each notification setting into a mail address, joins them with commas and sends one notice
 * mail from the default sender. Persons ("P") are looked up with buildPath, others with
 * combinePath.
 */
package asi.edmsapi;

import asi.edms.data.DocumentMgr;
import asi.edms.data.OperatorRef;
import asi.edms.data.StatusCache;
import asi.edms.data.UserSession;

import java.util.List;

/**
 * Mails the persons and groups in a folder's notification settings that a new document was
 * added, with the link that downloads it.
 */
public class NotificationMailer {

	public static void send(UserSession session, List settings, String downloadUrl, int resourceId) throws Exception {
		DocumentMgr dataManager = DocumentMgr.getInstance();
		String toList = null;
		for (int i = 0; i < settings.size(); i++) {
			OperatorRef ref = (OperatorRef) settings.get(i);
			String address = "P".equals(ref.getResourceType())
					? dataManager.buildPath(ref.getResourceId(), session.getDomainId())
					: dataManager.combinePath(ref.getResourceId(), session.getDomainId());
			// Settings with no address are skipped, so addresses a and b give "a,b"; when none
			// yields one, no mail is sent.
			if (address != null)
				toList = toList == null ? address : toList + "," + address;
		}
		if (toList == null)
			return;
		String body = "A new document (" + resourceId + ") was added by " + session.userId
				+ ". Download it here: " + downloadUrl;
		MessageManager.getInstance().sendEmail(StatusCache.getValue("Email_DefaultSender"), toList, null, null,
				"New document notification", body);
	}
}
