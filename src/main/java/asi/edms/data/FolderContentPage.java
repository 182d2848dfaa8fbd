package asi.edms.data;

import java.util.List;

/**
 * Holds one page of a folder's files with the page and file totals and the folder's path and id.
 */
public class FolderContentPage {

	public List items = null;
	public int pageCount = 0;
	public int fileCount = 0;
	public String logicalPath = null;
	public int parentId = 0;
	/**
	 * The constructor never sets this field, so it stays 0 until a caller assigns it.
	 */
	public int totalCount = 0;

	/**
	 * The items list is kept as given, so the caller's later changes to it show through this page.
	 */
	public FolderContentPage(List items, int pageCount, int fileCount,
			String logicalPath, int parentId) {
		this.items = items;
		this.pageCount = pageCount;
		this.fileCount = fileCount;
		this.logicalPath = logicalPath;
		this.parentId = parentId;
	}
}
