/*
 * Maps a file type or an image type to a relative icon or image path by looking it up in one of
 * two locale-specific resource bundles and prefixing the matching directory. getInstance calls
 * loadBundles every time, but loadBundles only fetches bundles that are still null, so after the
 * first successful load the locale and the bundles stay fixed.
 */
package asi.edmsapi;

import java.util.Locale;
import java.util.ResourceBundle;

public class IconResolver
{
  private static IconResolver instance = null;
  private ResourceBundle icons = null;
  private ResourceBundle images = null;
  private Locale locale = null;
  private String imagePath = "../images/";
  private String iconPath = "../icons/";

  private IconResolver()
  {
  }

  public String getIcon(String fileType)
  {
    String key = "";

    try
    {
      key = icons.getString(fileType);
    }
    catch (Exception e)
    {
      // Any lookup failure, such as a missing key, falls back to the entry stored under the
      // empty-string key.
      key = icons.getString("");
    }

    return new StringBuffer().append(iconPath).append(key).toString();
  }

  public String getImage(String imageType)
  {
    String key = "";

    try
    {      
        key = images.getString(imageType);
    }
    catch (Exception e)
    {
      key = images.getString("imageNull");
    }

    return new StringBuffer().append(imagePath).append(key).toString();
  }

  public static IconResolver getInstance()
  {
    if (instance == null)
    {
      instance = new IconResolver();
    }

    instance.loadBundles();

    return instance;
  }

  private void loadBundles()
  {
    try
    {
      if (locale == null)
        locale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
      if (icons == null)
        icons = ResourceBundle.getBundle("asi.edms.data.FileIcons", locale);

      if (images == null)
        images = ResourceBundle.getBundle("asi.edms.data.FileImages", locale);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
