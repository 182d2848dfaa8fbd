package asi.edms.data;

import java.util.LinkedList;

/**
 * Untyped list of files tied to the document it was built for.
 */
public class FileList extends LinkedList {
	private Document2 parent = null;

	public FileList(Document2 doc) {
		this.parent = doc;
	}

	public String toString() {
		return "FILE LIST";
	}

}
