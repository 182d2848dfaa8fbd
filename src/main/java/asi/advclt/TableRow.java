/*
 * Holds one index row: a numeric id, the row's name, the remaining columns joined into one value
 * string, and an optional key.
 */
package asi.advclt;

public class TableRow
{
	private int id = 0;
	private String label = null;
	private String name = null;
	private String value = null;
	private String key = null;

	/**
	 * The key stays null, so getKey returns null for rows built this way.
	 */
	public TableRow(int uid, String fileName, String colValue)
	{
		id = uid;
		name = fileName;
		value = colValue;
	}

	public TableRow(int uid, String fileName, String colValue, String keyValue)
	{
		id = uid;
		name = fileName;
		value = colValue;
		key = keyValue;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	public int getId()
	{
		return id;
	}

	public void setLabel(String fileLabel)
	{
		label = fileLabel;
	}

	public void setName(String fileName)
	{
		name = fileName;
	}

}
