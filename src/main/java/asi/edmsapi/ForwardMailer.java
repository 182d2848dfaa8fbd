package asi.edmsapi;

import asi.edms.data.ForwardUserItem;
import asi.edms.data.UserSession;
import asi.utility.Logger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

/**
 * Forwards the redacted copy (the markup) of one document to the selected users ("userId:P" for a
 * person, "groupId:G" for a group) by mail, on its own thread.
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
			// A null selectedUsers gives an empty recipient list, and the copy and forward below
			// still run.
			for (int i = 0; selectedUsers != null && i < selectedUsers.length; i++) {
				String[] str = selectedUsers[i].split(":");
				ForwardUserItem user = new ForwardUserItem(str[0], "1"); // mail type 1: To
				// An entry with no colon counts as a person.
				user.setStatus(str.length > 1 ? str[1] : "P");
				users.add(user);
			}
			// a copy of the markup is sent: the attachments are deleted once sent
			File markup = new File(WebFormHelper.markupFilePath(fwResId));
			File copy = new File(FileManager.getTempDirectory(), markup.getName());
			// A leftover file with the same name in the temp directory is overwritten.
			Files.copy(markup.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			MessageManager.getInstance().forwardAttachmentToUsers(session, users, new LinkedList(), subject,
					messageBody, copy.getPath());
		} catch (Exception e) {
			// Any failure, including a missing markup file, is only logged, because nothing waits
			// on the thread.
			Logger.getInstance().logError("ForwardMailer:run:", e);
		}
	}
}
