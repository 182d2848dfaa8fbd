/*
 * One hunk of a line comparison: start positions in the first and second file, deleted and
 * inserted line counts, and next, which links hunks into a singly linked chain.
 */
package asi.diff;

public class DiffHunk
{
	public DiffHunk	next;
	public int			inserted;
	public int			deleted;
	public final int	start0;
	public final int	start1;

	public DiffHunk(int line0, int line1, int deleted, int inserted, DiffHunk saldo)
	{
		start0 = line0;
		start1 = line1;
		this.inserted = inserted;
		this.deleted = deleted;
		next = saldo;
	}

	public String toString()
	{
		// Appending next uses its toString as well, so the whole rest of the chain is printed.
		return new StringBuffer().append("\n").append("line0=").append(start0).append(" ; line1=").append(start1).append(" ; deleted=").append(deleted).append(" ; inserted = ").append(inserted)
				.append(";").append("link=").append(next).toString();
	}

}
