/*
 * Turns a paging request over a list of files into a RowInfo window of positions and a step
 * direction, then passes it to the ResultCollector singleton, which gathers the rows forward or
 * backward. getPage and getPageIndexed share computeWindow and differ only in which collector
 * overloads they reach. The ListPager singleton is created on the first getInstance call, which
 * also runs init to fetch the logger and access manager.
 */
package asi.edms.data;

import java.util.List;

import asi.edms.common.AccessManager;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

public class ListPager 
{
	private DbConnectionManager connectionManager = null;
	private Logger logger = null;
	private AccessManager accessManager = null;
	private int pageSize = 10;
	static String separator = System.getProperty("file.separator");
	public static ListPager instance = null;
	
	private ListPager()
	{
	}
	
	public static ListPager getInstance()throws Exception
	{
		if( instance == null )
		{
			instance = new ListPager();
			instance.init();
		}
		return instance;
	}
	
	private void init() throws Exception
	{
		logger = Logger.getInstance();
		accessManager = AccessManager.getInstance();
	}
	
	
	private List fetchCountedAt(UserSession session,RowInfo rowInfo, int PageSize,List files,AccessManager accessManager, boolean forAdmin, int startIndex) throws Exception
	{
		return ResultCollector.getInstance().collectBackward(session, startIndex, PageSize, rowInfo, files, forAdmin);
	}
	private List fetchCounted(UserSession session,RowInfo rowInfo, int PageSize,List files,AccessManager accessManager, boolean forAdmin) throws Exception
	{
		return ResultCollector.getInstance().collectBackward(session, PageSize, rowInfo, files, forAdmin);
	}
	/**
	 * Any direction of 0 or more reads forward, -1 reads the previous page, -9999 reads the last
	 * page backward, and any other value leaves the RowInfo as newly built.
	 */
	private RowInfo computeWindow(int direction,int lastIndex,List files,int PageSize)
	{
		RowInfo rowInfo = new RowInfo();
		
		int prevLocation = 0;
		if( direction >= 0 )
		{	
			//forward
			rowInfo.step = 1;
			// A lastIndex of 0 restarts at row 0; otherwise, with lastIndex 9, PageSize 10 and 25
			// files, the window is 10 to 20, and with 15 files the end is cut to 15.
			if( lastIndex != 0 )
				rowInfo.rowStart = lastIndex + 1;
			else
				rowInfo.rowStart = 0;
			rowInfo.rowEnd = rowInfo.rowStart + PageSize;
			if( rowInfo.rowEnd > files.size() )
				rowInfo.rowEnd = files.size();
		}
		else if( direction == -1 )
		{
			//previous
			rowInfo.step = -1;
			
			// With lastIndex 25 and PageSize 10 this gives start 24 and end 14, stepping down; a
			// lastIndex of 1 or less gives an empty 0 to 0 window.
			rowInfo.rowStart = lastIndex - 1;
			if( rowInfo.rowStart <= 0 )
			{
				rowInfo.rowStart = 0;
				rowInfo.rowEnd = 0;
			}
			else
			{
				if( rowInfo.rowStart <= PageSize )
				{
					//limit it to the first page
					rowInfo.step = 1;
					rowInfo.rowStart = 0;
					rowInfo.rowEnd = PageSize;
					if( rowInfo.rowEnd > files.size() )
						rowInfo.rowEnd = files.size();
				}
				else
				{
					rowInfo.rowEnd = rowInfo.rowStart - PageSize;
					if( rowInfo.rowEnd < 0 )
						rowInfo.rowEnd = 0;
				}
				
			}
		}
		
		else if (direction == -9999)
		{
			//last page, read backwards from the end
			rowInfo.step = -1;
			// With 25 files and PageSize 10 the window runs from 24 down to 15; with 5 files the
			// end would be -4 and is clamped to 0.
			rowInfo.rowStart = files.size()-1;
			rowInfo.rowEnd = rowInfo.rowStart- PageSize+1;
			if( rowInfo.rowEnd < 0 )
				rowInfo.rowEnd = 0;
			
		}
		return rowInfo;
	}
	

	public List getPageIndexed(UserSession session, int direction, int lastIndex,
			int lastKey, List files, int PageSize,boolean forAdmin) throws Exception
	{
		List data = null;
		RowInfo rowInfo = null;
		
		rowInfo = computeWindow(direction, lastIndex, files, PageSize);
		
		if( accessManager == null )
			accessManager = AccessManager.getInstance();
			
		// The sign of the step set by computeWindow, not the requested direction, picks the
		// collector.
		if( rowInfo.step >= 0 )
		{
			//forward travel
			data = fetchPageAt( session, rowInfo, lastKey, files, accessManager, forAdmin,PageSize+1);
		}
		else
		{
			//previous travel
			data = fetchCountedAt( session, rowInfo, lastKey, files, accessManager, forAdmin,PageSize+1);
		}
		return data;
	}
	
	public List getPage(UserSession session, int direction, int lastIndex,
			int lastKey, List files, int PageSize, boolean forAdmin) throws Exception
	{
		List data = null;
		RowInfo rowInfo = null;
		
		rowInfo = computeWindow(direction, lastIndex, files, PageSize);
		
		if( accessManager == null )
			accessManager = AccessManager.getInstance();
			
		if( rowInfo.step >= 0 )
		{
			//forward travel
			data = fetchPage( session, rowInfo, lastKey, files, accessManager, forAdmin);
		}
		else
		{
			//previous travel
			data = fetchCounted( session, rowInfo, lastKey, files, accessManager, forAdmin);
		}
		return data;
	}

	
	private List fetchPageAt(UserSession session, RowInfo rowInfo, int PageSize,List files,AccessManager accessManager, boolean forAdmin,int startIndex) throws Exception
	{
		
		return ResultCollector.getInstance().collectForward(session, startIndex, PageSize, rowInfo, files, forAdmin);
	}

	private List fetchPage(UserSession session, RowInfo rowInfo, int PageSize,List files,AccessManager accessManager, boolean forAdmin) throws Exception
	{
		
		return ResultCollector.getInstance().collectForward(session, PageSize, rowInfo, files, forAdmin);
	}
}
