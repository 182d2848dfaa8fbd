package asi.diff;

/** this class represents an editing diff.<BR/>
 * A difference between two files is represented as hunks, and the editing hunk
 * represents which hunk this is n the current snippet.<BR/>
 * So this hunk extends the DiffHunk class which represents the hunk and adds the type of
 * editing operation based on the deleted and inserted counts
 *
 **/
public class EditHunk extends DiffHunk
{
	public EditHunk(int line0, int line1, int deleted, int inserted, DiffHunk saldo)
	{
		super(line0,line1,deleted,inserted,saldo);
	}

	public EditHunk(DiffHunk d)
	{
		super(d.start0,d.start1,d.deleted,d.inserted,d.next);
		// type is 'a' for insert only, 'd' for delete only, 'c' for both. If both counts are zero,
		// type stays the char 0, which no render branch matches.
		if (d.inserted > 0 && d.deleted == 0)
		{
			type = 'a';
		}
		else if (d.deleted > 0 && d.inserted == 0)
		{
			type = 'd';
		}
		else if (d.deleted > 0 && d.inserted > 0)
		{
			type = 'c';
		}
	}
	/**
	 * type of editing performed
	 */
	public char type;
}
