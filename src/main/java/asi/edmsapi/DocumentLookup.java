package asi.edmsapi;

import java.io.File;

/**
 * Finds the name under which a stored document is indexed by the search engine: the file name of
 * its stored file, which the search context query names.
 */
public class DocumentLookup {

	private static DocumentLookup instance = null;

	public static synchronized DocumentLookup getInstance() {
		if (instance == null)
			instance = new DocumentLookup();
		return instance;
	}

	/** Returns null when the document has no stored file. */
	public static String findSearchContext(int contextId, String domainId) throws Exception {
		File f = FileManager.findThumbnailFile(contextId, domainId);
		// Only the file name is returned, without its folder.
		return f == null ? null : f.getName();
	}
}
