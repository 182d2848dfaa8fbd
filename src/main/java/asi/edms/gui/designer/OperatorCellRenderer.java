/*
 * Renders an operator table cell as one reused opaque label showing a group or user icon and the
 * operator name, with the table's selection or normal colours.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Icons;
import asi.edms.data.Operator;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OperatorCellRenderer extends JLabel implements TableCellRenderer
{
    public OperatorCellRenderer()
    {
        // Without opacity the per-cell background colours set below would not be painted.
        this.setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
        if(isSelected)
        {
            this.setBackground(table.getSelectionBackground());
            this.setForeground(table.getSelectionForeground());
        }
        else
        {
            this.setBackground(table.getBackground());
            this.setForeground(table.getForeground());
        }

        // A null cell gets a fresh empty label, so the colours just set on this renderer are not
        // used for it.
        if(value==null)
           return new JLabel("");
        // Any non-null cell value must be an Operator, or the cast throws ClassCastException.
        Operator operator = (Operator)value;

        if(operator.isGroup())
           this.setIcon(Icons.getGroupIcon());
        else
           this.setIcon(Icons.getUserIcon());

        this.setText(operator.getOperatorName());

        return this;
    }
}
