package asi.diff;

/**
 * The result of comparing two files: one DiffSide for each file, the two file paths, and the id
 * of the compared version (a caller may put the parent folder id in parentId).
 */
public class DiffResult {

	public DiffSide first = null;

	public DiffSide second = null;

	public String encodedFirst = null;

	public String encodedSecond = null;

	public int parentId = 0;

	/**
	 * The two sides start null and are set later through setFirst and setSecond. The versionId
	 * argument is stored in parentId.
	 */
	public DiffResult(String file1, String file2, int versionId) {
		this.encodedFirst = file1;
		this.encodedSecond = file2;
		this.parentId = versionId;
	}

	public void setFirst(DiffSide first) {
		this.first = first;
	}

	public void setSecond(DiffSide second) {
		this.second = second;
	}
}
