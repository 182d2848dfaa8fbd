package asi.edms.data;

import asi.utility.AppConfig;

/**
 * Settings: Contain a static store for settings to be shared.
 * It implements a singleton pattern which means that only one object can be instantiated.
 */
public class NotificationSettings
{
  
  // variables
  public static boolean searchEngineOff = false;
  /**
   * Defaults stay in effect when a property is missing or not a number.
   */
  public static int newFileDuration = 5;
  public static int screenBodyHeight = 670;

  private static NotificationSettings instance=null;
  private static String lock="block";


  private NotificationSettings()
  {
  }

  public static NotificationSettings getInstance()
  {
    // Creation happens inside the lock, so only one instance is ever built.
    synchronized (lock)
    {
      if (instance==null)
      {
        try
        {
          instance = new NotificationSettings();
          loadSettings();
        }
        catch(Exception e)
        {
          e.printStackTrace();
	        // Any failure while loading exits the JVM with status 0.
	        System.exit(0);
        }
      }
    }
    return instance;
  }

  /**
  * Load Settings.
  *
  */
  public static void loadSettings()
  {

	try	{
		String strSearchEngine = AppConfig.getInstance().getProperty("Search.Engine");
	    // Only the exact uppercase string "TRUE" keeps search on; anything else, including null,
	    // turns it off.
	    if (strSearchEngine==null || !strSearchEngine.equals("TRUE"))
			searchEngineOff = true;
	}
    catch (Exception e)	{
		e.printStackTrace();
	}
	
	try {
        // A null property makes parseInt throw, which is printed and leaves the previous value.
        newFileDuration = Integer.parseInt(AppConfig.getInstance().getProperty("NewFileNotification.Duration"));
    }
    catch (Exception e)	{
        e.printStackTrace();
    }

    try {
        screenBodyHeight = Integer.parseInt(AppConfig.getInstance().getProperty("Screen.Body.Height"));
    }
    catch (Exception e)	{
        e.printStackTrace();
    }
  }

  /**
  * Return true if the search engine is turned off.
  */
  public boolean getSearchEngineOff()
  {
	  return searchEngineOff;
  }
  
  
  public int getNewFileDuration()
  {
	  return(newFileDuration);
  }

}
