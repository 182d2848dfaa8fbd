package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.DownloadTask;
import asi.edms.data.ResourceInfo;

/**
 * Provides a global state shared by the GUI components.
 */
public class GuiState 
{
	/** The server name */
	public static String serverName = "unknown";
	
	public static String fileName = "unknown";

	public static String uploadPercent = "0%";
	
	public static String downloadName = "unknown";
	
	public static String downloadPercent = "0%";
	
	public static String statusName = "unknown";
	
	public static String progressPercent = "0%";
	
	/**
	 * These counters, page values and the percent strings are mutable shared statics with no
	 * synchronization.
	 */
	public static int counterT = 0;
	public static int counterH = 0;	
	public static int counterS = 0;	
	public static int counterB = 0;	
	
	public static int treePage = 0;	
	public static int treePageCount = 0;	
	public static int fileListPage = 0;	
	public static int fileListPageCount = 0;
	
	public static int folderCount = 0;	
	public static int fileCount = 0;	
	public static int selectedFolderId = 0;	
	public static int fileListDirection = 0;	
	
	public static DownloadTask importHandler = null;
	
	public static ResourceInfo currentFolder = null;
	
	/** Target folder id chosen in ImageFilePanel */
	public static int imageId = 0;
	
	/** Sets the name of the EDMS server 
	 * @param name to set name to
	 */
	public static void setServerName(String name)
	{
		// This has the same effect as assigning serverName directly, which is also public.
		serverName = name;
	}
	
}
