package asi.edms.data;

import java.util.LinkedList;

/**
 * A list of MessageRecord objects
 */
public class EntryList
{
	/**
	 * Always non-null, since the constructor creates an empty list; getItems hands out this same
	 * list.
	 */
	private LinkedList items=null;
	/**
	 * Stored by setOffset but never read here.
	 */
	private int offset=0;
	private int limit=0;

	/**
	 * Constructor for EntryList
	 */
	public EntryList()
	{
		this.items = new LinkedList();
	}

	/**
	 * add item to collection
	 *
	 */
	public void addItem(MessageRecord value)
	{
		this.items.add(value);
	}

	/**
	 * get items
	 */
	public LinkedList getItems()
	{
		return this.items;
	}
	
	public int getLimit()
	{
		return this.limit;
	}
	

	/**
	 * set offset
	 */
	public void setOffset(int value)
	{
		this.offset = value;
	}

	/**
	 * set limit
	 */
	public void setLimit(int value)
	{
		this.limit = value;
	}
}
