package asi.edms.lotus;

import asi.edms.data.SearchResult;
import asi.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Notes mail accounts: keeps the uploaded Notes ID files and tests a Notes mail server.
 * Stand-in: the Notes client that reads the mail is outside code that is not available here, so
 * testConnection always reports that the server cannot be reached through it. The ID files are
 * kept in the folder named by Lotus.ID.Path (default: the system temp folder), an account's file
 * as "<account id>.ID".
 */
public class NotesMailReader {

	private static File getIdFolder() {
		File dir = new File(AppConfig.getInstance().getPropertyOrDefault("Lotus.ID.Path",
				System.getProperty("java.io.tmpdir")));
		dir.mkdirs();
		return dir;
	}

	/**
	 * Absolute names are used as given. Relative names are resolved in the ID folder, so "12.ID"
	 * becomes <ID folder>/12.ID.
	 */
	private static File getIdFile(String fileName) {
		File f = new File(fileName);
		return f.isAbsolute() ? f : new File(getIdFolder(), fileName);
	}

	/** Saves an uploaded ID file and returns its path. */
	public static String saveIdFile(InputStream in) throws Exception {
		// createTempFile picks a new unique name for every upload, so two uploads never overwrite
		// each other.
		File f = File.createTempFile("notes", ".ID", getIdFolder());
		FileOutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[4096];
			int n;
			// The copy stops at end of stream, where read returns -1. It also stops on 0, which
			// read only returns for an empty buffer.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			// Both streams are closed even when the copy fails, including the caller's input
			// stream.
			out.close();
			in.close();
		}
		return f.getPath();
	}

	public static void deleteIdFile(String fileName) {
		getIdFile(fileName).delete();
	}

	/** Moves the ID file uploaded for an account (its title) to the account's own ID file. */
	public static void moveIdFile(SearchResult account) {
		String uploaded = account.getTitle();
		// A null or empty title means nothing was uploaded, and the account's current ID file is
		// left alone.
		if (uploaded != null && uploaded.length() > 0) {
			File target = getIdFile(account.getId() + ".ID");
			// The account's earlier ID file is removed first so that the rename does not collide
			// with it.
			target.delete();
			getIdFile(uploaded).renameTo(target);
		}
	}

	/** Returns "" when the connection is good, otherwise the error message. */
	public static String testConnection(boolean isAsiRef, String idFile, String server, int port,
			String login, String password, boolean ssl) {
		// A missing ID file is reported before anything else. The login, password and SSL
		// arguments do not change the result.
		if (!getIdFile(idFile).exists())
			return "Notes ID file not found: " + idFile;
		return "Notes mail client is not available on this server (" + server + ":" + port + ")";
	}
}
