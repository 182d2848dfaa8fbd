package asi.advclt;

/**
 * ColumnDef is column definition in document index field definition file.
 */
public class ColumnDef
{
	private String name = null;
	private int start = 0;
	private int end = 0;
	/**
	 * Start and end stay 0 here, so a fixed-width parse with these columns gives empty fields.
	 */
	public ColumnDef(String colName)
	{
		name = colName;
	}

	public String getName()
	{
		return name;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}
}
