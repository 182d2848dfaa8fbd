package asi.advclt.propertyimport.gui;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * File-type icons for the document table and viewers, loaded like Icons from the res folder
 * (res/&lt;extension&gt;.gif) and cached per extension.
 */
public class IconLoader {
  private static Hashtable icons = new Hashtable();

  public static ImageIcon getFolderIcon() {
    return Icons.getFolderCloseIcon();
  }

  public static ImageIcon getEmailIcon() {
    return getIcon("email");
  }

  public static ImageIcon getIcon(String ext) {
    // Lower-casing lets "PDF" and "pdf" share one entry. A null extension maps to res/.gif.
    String key = ext == null ? "" : ext.toLowerCase();
    ImageIcon icon = (ImageIcon)icons.get(key);
    if (icon == null) {
      // The path is relative to the working directory. A missing file still gives an empty icon,
      // which is cached and not retried.
      icon = new ImageIcon("res/" + key + ".gif");
      icons.put(key, icon);
    }
    return icon;
  }
}
