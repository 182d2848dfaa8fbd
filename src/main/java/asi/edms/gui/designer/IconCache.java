/*
 * Lazily created single instance that loads a fixed set of GIF icons from the classpath once and
 * hands them out by string key. The constructor maps each key to a resource path, resolves every
 * path through the class loader and keeps an ImageIcon only for each resource it finds. After
 * that, getIcon just reads that table.
 */
package asi.edms.gui.designer;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class IconCache
{
    private Hashtable iconPaths = new Hashtable();
    private Hashtable icons = new Hashtable();

    private static IconCache instance = null;

    public static IconCache getInstance()
    {
        // The instance, and so every icon load, happens on the first call, not when the class is
        // loaded.
        if(instance == null)
            instance = new IconCache();
        return instance;
    }

    private IconCache()
    {
        // Keys are case-sensitive: callers must ask for "remove", "undo" and "redo" in lower case
        // and the rest in upper case.
        iconPaths.put("ARROW", "asi/edms/gui/designer/arrow.gif");
        iconPaths.put("SEQUENCE", "asi/edms/gui/designer/x_64.gif");
        iconPaths.put("BRANCH", "asi/edms/gui/designer/x_19.gif");
        iconPaths.put("START", "asi/edms/gui/designer/x_57.gif");
        iconPaths.put("STOP", "asi/edms/gui/designer/x_61.gif");
        iconPaths.put("EDGE", "asi/edms/gui/designer/x_59.gif");
        iconPaths.put("JUMP", "asi/edms/gui/designer/x_411.gif");
        iconPaths.put("remove", "asi/edms/gui/designer/delete.gif");
        iconPaths.put("undo", "asi/edms/gui/designer/undo.gif");
        iconPaths.put("redo", "asi/edms/gui/designer/redo.gif");
        iconPaths.put("EVENLY_H", "asi/edms/gui/designer/eh.gif");
        iconPaths.put("EVENLY_V", "asi/edms/gui/designer/ev.gif");
        iconPaths.put("ALIGN_H", "asi/edms/gui/designer/x_429.gif");
        iconPaths.put("ALIGN_V", "asi/edms/gui/designer/x_425.gif");

        iconPaths.put("VALID", "asi/edms/gui/designer/check.gif");

        iconPaths.put("JOIN", "asi/edms/gui/designer/join.gif");


        //load images
        ClassLoader clsLdr = this.getClass().getClassLoader();

        Enumeration keys= iconPaths.keys();
        while(keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            // ClassLoader.getResource resolves paths from the classpath root, so they carry no
            // leading slash.
            URL url = clsLdr.getResource((String)iconPaths.get(key));

            //images whose resource cannot be found are skipped
            if(url != null)
            {
                ImageIcon img = new ImageIcon(url);
                icons.put(key, img);
            }
        }
    }

    public ImageIcon getIcon(String key)
    {
        Object obj = icons.get(key);
        // Gives null both for an unknown key and for a key whose image resource was missing.
        if(obj == null)
            return null;
        else
            return (ImageIcon)obj;
    }
}
