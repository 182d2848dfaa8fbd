/*
 * Holds a document's id, name, size, page count, revision, title and path, all set in one
 * constructor; only pages, title and path have getters.
 */
package asi.advclt.docimp;

public class DocumentInfo
{
	protected int id = 0;
	protected String name = null;
	protected int pages = 0;
	protected int size = 0;
	protected int revision = 0;
	protected String title = null;
	/**
	 * Being private, this constructor forces outside code to supply every field.
	 */
	private DocumentInfo()
	{

	}

	protected String path = null;

	public DocumentInfo(int id, String name, int size, int pages, int revision, String title, String path)
	{
		this.id = id;
		this.name = name;
		this.pages = pages;
		this.size = size;
		this.revision = revision;
		this.title = title;
		this.path = path;
	}

	public int getPages()
	{
		return this.pages;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getPath()
	{
		return this.path;
	}
}
