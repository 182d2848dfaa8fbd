package asi.edms.data;

import java.util.List;

/**
 * Holds one page of results together with its row bounds and sort field.
 */
public class FolderContentPage {

	public List items = null;
	public int startRow = 0;
	public int endRow = 0;
	public String sortField = null;
	public int rowCount = 0;
	/**
	 * The constructor never sets this field, so it stays 0 until a caller assigns it.
	 */
	public int totalCount = 0;

	public FolderContentPage(List items, int startRow, int endRow,
			String sortField, int rowCount) {
		this.items = items;
		this.startRow = startRow;
		this.endRow = endRow;
		this.sortField = sortField;
		this.rowCount = rowCount;
	}
}
