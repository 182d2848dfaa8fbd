/*
 * Plain data holder for one document entry. The five-argument constructor fills index, name,
 * owner, path and size, and each of those fields can later be read or replaced on its own. Value
 * is filled only through setValue, and extending Resource adds no behaviour in the code shown
 * here.
 */
package asi.edms.data;

/**
 * Holds name, path, size, owner and value of a document entry.
 */
public class DocumentRecord extends Resource
{
	protected int index = 0;
	protected String name3 = null;
	protected String path = null;
	protected int size = 0;
	protected String comment = null;
	protected String owner = null;
	protected String value = null;

	/**
	 * Arguments are stored as given, with no checks, so null strings and negative index or size
	 * pass through; value and comment stay null.
	 */
	public DocumentRecord(int index, String name2, String owner, String path2, int size2)
	{
		this.index = index;
		this.name3 = name2;
		path = path2;
		size = size2;
		this.owner = owner;
	}

	/**
	 * Leaves every field at its default: index and size are 0, and all strings are null.
	 */
	public DocumentRecord()
	{
	}
	
	public String getName()
	{
		return name3;
	}

	public String getPath()
	{
		return path;
	}

	public int getSize()
	{
		return size;
	}

	public void setName(String name)
	{
		this.name3 = name;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
