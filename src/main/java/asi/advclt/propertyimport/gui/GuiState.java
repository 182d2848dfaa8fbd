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
	 * These single-letter counters and the percent strings are mutable shared statics with no
	 * synchronization.
	 */
	public static int counterT = 0;
	public static int counterH = 0;	
	public static int counterS = 0;	
	public static int counterB = 0;	
	
	public static int counterP = 0;	
	public static int counterF = 0;	
	public static int counterJ = 0;	
	public static int counterI = 0;
	
	public static int counterA = 0;	
	public static int counterN = 0;	
	public static int counterU = 0;	
	public static int counterM = 0;	
	
	public static DownloadTask importHandler = null;
	
	public static ResourceInfo dataSession = null;
	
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
