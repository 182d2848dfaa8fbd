/*
 * Table cell renderer showing Icon values as a bare icon and other values as text; the icon is
 * reset on every call because one renderer instance paints many cells.
 */
package asi.advclt.propertyimport.gui;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

class IconAwareCellRenderer extends DefaultTableCellRenderer {

  protected void setValue(Object value) {
    if (value instanceof Icon) {
      setIcon((Icon)value);
      super.setValue(null);
    } else {
      setIcon(null);
      super.setValue(value);
    }
  }

}
