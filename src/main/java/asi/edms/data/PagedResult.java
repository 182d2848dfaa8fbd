/*
 * Collects ActivityRecord items for one page together with its page number and size, both 0 until
 * set. getItems returns the live list, so callers see later additions and can change it.
 */
package asi.edms.data;

import java.util.LinkedList;

public class PagedResult 
{
	private LinkedList items = null;
	private int pageNumber = 0;
	private int pageSize = 0;
	
	public PagedResult()
	{
		items = new LinkedList();
	}
	
	/**
	 * @param record
	 */
	public void addItem( ActivityRecord record )
	{
		items.add(record);
	}
	
	public LinkedList getItems()
	{
		return items;
	}
	
	public int getPageNumber()
	{
		return pageNumber;
	}
	
	public int getPageSize()
	{
		return pageSize;
	}

	/**
	 * @param pageNumber
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
