package asi.edmsapi;

import asi.edms.data.ForwardUserItem;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Forwards one document to the selected users ("userId:name" entries) by mail, on its own thread.
 */
public class ForwardMailer extends Thread {

	private UserSession session;

	private int fwResId;

	private String[] selectedUsers;

	private String subject;

	private String messageBody;

	public void setSession(UserSession session) {
		this.session = session;
	}

	public void setFwResId(int fwResId) {
		this.fwResId = fwResId;
	}

	public void setSelectedUsers(String[] selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void run() {
		try {
			List users = new LinkedList();
			for (int i = 0; selectedUsers != null && i < selectedUsers.length; i++) {
				String[] str = selectedUsers[i].split(":");
				users.add(new ForwardUserItem(str[0], str.length > 1 ? str[1] : str[0]));
			}
			List files = new LinkedList();
			files.add(EdmsFileManager.getFileDataById(fwResId, session.getDomainId()));
			MessageManager.getInstance().forwardDocumentToUsers(session, users, new LinkedList(), subject,
					messageBody, AppConfig.getInstance().getValue("DOCS.BASE.URL"), files, "E");
		} catch (Exception e) {
			Logger.getInstance().logError("ForwardMailer:run:", e);
		}
	}
}
