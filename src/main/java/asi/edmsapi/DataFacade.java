package asi.edmsapi;

import asi.edms.data.PanelSettingsDao;
import asi.edms.data.OptionEntry;

import java.util.List;

public class DataFacade
{
  public static List getGroups() throws Exception
  {
    return PanelSettingsDao.getAllPanelSettings();
  }

  public static void deleteGroup(String account) throws Exception
  {
    PanelSettingsDao.setDefaultPanel(account);
  }

  public static OptionEntry getDefaultGroup()throws Exception 
  {
    return PanelSettingsDao.getDefaultPanel();
  }

  public static OptionEntry getGroup(String account) throws Exception
  {
    return PanelSettingsDao.getPanelSettings(account);
  }
  
  public static void saveGroup(String account, String panelX) throws Exception 
  {
    EdmsUserManager.setSetting(account, panelX);
  }
}
