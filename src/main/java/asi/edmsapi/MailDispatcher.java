package asi.edmsapi;

import asi.edms.common.CommonConstants;
import asi.edms.data.EmailMessage;
import asi.edms.data.MailDataAccess;
import asi.edms.data.SearchResult;
import asi.edms.data.UserSession;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

import com.sun.mail.pop3.POP3Folder;

/**
 * Send/receive of the mail page: fetches the new messages of the user's default POP3 or IMAP
 * account into the user's inbox. Outgoing mail is sent when it is composed, so nothing waits here.
 * A message whose UID is already recorded for the user is skipped.
 */
public class MailDispatcher {

	private static MailDispatcher instance = null;
	private static String lockObject = "block";

	private MailDispatcher() {
	}

	public static MailDispatcher getInstance() {
		if (instance==null) {
			synchronized(lockObject) {
				instance = new MailDispatcher();
			}
		}
		return instance;
	}

	public void send(UserSession session) throws Exception {
		MailDataAccess dataManager = MailDataAccess.getInstance();
		SearchResult account = dataManager.getEmailAccount(session);
		// no account, or a Lotus account, which is not read through a mail store
		if (account == null || !account.isValid() || account.isLotus()) return;

		String mailType = account.getType().toLowerCase();
		// This source code goes into the record's cc field through buildRecord.
		String category = mailType.startsWith("imap") ? "I" : "P";
		Properties props = new Properties();
		MailSessionConfig.apply(props, mailType, account.isHidden());
		Store store = Session.getInstance(props).getStore(mailType);
		// the account row keeps the server in the user field and the login in the server field
		store.connect(account.getUser(), account.getPriority(), account.getServer(), account.getDatabase());
		try {
			Folder folder = store.getFolder("INBOX");
			// Opening READ_ONLY and closing with false leaves the server's messages unchanged and
			// unexpunged.
			folder.open(Folder.READ_ONLY);
			try {
				Message[] messages = folder.getMessages();
				for (int i=0; i<messages.length; i++) {
					// POP3 UIDs are strings, while IMAP UIDs are longs turned into text, so both
					// are stored and compared the same way.
					String uid = (folder instanceof POP3Folder) ? ((POP3Folder) folder).getUID(messages[i])
							: String.valueOf(((UIDFolder) folder).getUID(messages[i]));
					if (dataManager.isEmailUidNew(session, uid)) {
						EmailMessage record = MailArchiveImporter.buildRecord(session, messages[i], category);
						record = dataManager.insertMessageExt(session, record);
						MailArchiveImporter.saveAttachments(session, messages[i], record.getMessageId());
						// The UID is recorded only after the message and its attachments are
						// saved. A failure before this line leaves it unrecorded, so the message
						// is read again on the next run.
						dataManager.addEmailUid(session, account.getKind(), uid);
					}
				}
			} finally {
				folder.close(false);
			}
		} finally {
			// The store is closed even when reading fails.
			store.close();
		}
	}
}
