package asi.edms.data;

import java.util.LinkedList;

/**
 * Untyped list of files tied to the session it was built for.
 */
public class FileList extends LinkedList {
	private UserSession session = null;

	public FileList(UserSession session) {
		this.session = session;
	}

	public String toString() {
		return "FILE LIST";
	}

}
