package asi.edms.data;

import java.util.LinkedList;

/**
 * Untyped list of files tied to the document it was built for.
 */
public class FileList extends LinkedList {
	private UserSession parent = null;

	public FileList(UserSession session) {
		this.parent = session;
	}

	public String toString() {
		return "FILE LIST";
	}

}
