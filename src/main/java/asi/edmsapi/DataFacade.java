/*
 * Static pass-throughs: panel-settings reads and the default-panel update go to PanelSettingsDao,
 * while one user's panel choice goes to EdmsUserManager.
 */
package asi.edmsapi;

import asi.edms.data.PanelSettingsDao;
import asi.edms.data.OptionEntry;

import java.util.List;

public class DataFacade
{
  /**
   * Every method declares Exception, so data-layer failures reach the caller unchanged; nothing is
   * caught or cached here.
   */
  public static List getAllPanels() throws Exception
  {
    return PanelSettingsDao.getAllPanelSettings();
  }

  public static void setDefaultPanel(String panelName) throws Exception
  {
    PanelSettingsDao.setDefaultPanel(panelName);
  }

  public static OptionEntry getDefaultPanel()throws Exception 
  {
    return PanelSettingsDao.getDefaultPanel();
  }

  public static OptionEntry getPanel(String panelName) throws Exception
  {
    return PanelSettingsDao.getPanelSettings(panelName);
  }
  
  public static void setUserPanel(String userId, String panelName) throws Exception 
  {
    EdmsUserManager.setDefaultPanel(userId, panelName);
  }
}
