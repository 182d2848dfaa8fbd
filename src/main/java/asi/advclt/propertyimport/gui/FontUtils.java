/*
 * Replaces the font of every Swing look-and-feel default that currently holds a FontUIResource
 * with one FontUIResource built from the given font; a null font changes nothing.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class FontUtils {

  public static void setGlobalFont(Font font) {
    if (font != null) {
      FontUIResource res = new FontUIResource(font);
      for (Enumeration<Object> it = UIManager.getDefaults().keys(); it.hasMoreElements();) {
        Object key = it.nextElement();
        Object value = UIManager.get(key);
        if (value instanceof FontUIResource) {
          UIManager.put(key, res);
        }
      }
    }
  }

}
