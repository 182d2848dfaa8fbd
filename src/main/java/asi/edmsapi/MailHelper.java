/*
 * Parses a URL-encoded mail-client IMAP address into its host, folder name and message UID, opens
 * an IMAP store with given credentials, and writes the named message to a .eml file. Each part is
 * read from the decoded text, where "%3E" becomes '>'.
 */
package asi.edmsapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.UIDFolder;

import com.sun.mail.imap.IMAPStore;

/**
 * Reads one message named by a mail client's IMAP address, such as
 * "imap://user@host:143/fetch%3EUID%3E/INBOX%3E1234" (host, folder INBOX, message UID 1234).
 */
public class MailHelper {

	private static String decode(String mailAddress) throws Exception {
		return URLDecoder.decode(mailAddress, "UTF-8");
	}

	public static String getHost(String mailAddress) throws Exception {
		String s = decode(mailAddress);
		// The host is taken between "//" and the next '/', after the last '@' and before any ':';
		// for the example address this gives "host".
		s = s.substring(s.indexOf("//") + 2);
		if (s.indexOf('/') >= 0) {
			s = s.substring(0, s.indexOf('/'));
		}
		if (s.indexOf('@') >= 0) {
			s = s.substring(s.lastIndexOf('@') + 1);
		}
		if (s.indexOf(':') >= 0) {
			s = s.substring(0, s.indexOf(':'));
		}
		return s;
	}

	/**
	 * @return the connected store, or null when the login fails
	 */
	public static IMAPStore openStore(String host, String user, String password) {
		try {
			Session session = Session.getInstance(new Properties());
			IMAPStore store = (IMAPStore) session.getStore("imap");
			store.connect(host, user, password);
			return store;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String getFolderName(String mailAddress) throws Exception {
		String s = decode(mailAddress);
		int end = s.lastIndexOf('>');
		// The folder is the text between the last ">/" and the last '>': "...%3E/INBOX%3E1234"
		// decodes to ">/INBOX>1234", giving "INBOX".
		int begin = s.lastIndexOf(">/", end - 1);
		if (begin < 0 || end < 0) {
			return null;
		}
		return s.substring(begin + 2, end);
	}

	public static long getMessageId(String mailAddress) throws Exception {
		String s = decode(mailAddress);
		try {
			// The UID is whatever follows the last '>'; a non-numeric tail returns 0.
			return Long.parseLong(s.substring(s.lastIndexOf('>') + 1).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Saves the message with the given UID as &lt;uid&gt;.eml in the temporary directory.
	 */
	public static File fetchMessageFile(IMAPStore store, String folderName, long messageId) throws Exception {
		Folder folder = store.getFolder(folderName);
		folder.open(Folder.READ_ONLY);
		try {
			Message message = ((UIDFolder) folder).getMessageByUID(messageId);
			File file = new File(System.getProperty("java.io.tmpdir"), messageId + ".eml");
			OutputStream out = new FileOutputStream(file);
			try {
				message.writeTo(out);
			} finally {
				out.close();
			}
			return file;
		} finally {
			folder.close(false);
		}
	}
}
