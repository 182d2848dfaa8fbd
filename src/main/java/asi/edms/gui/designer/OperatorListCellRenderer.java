/*
 * Renders list entries, replacing the text and icon for Operator values.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Icons;
import asi.edms.data.Operator;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List twin of OperatorCellRenderer: an operator with its group or user icon.
 */
public class OperatorListCellRenderer extends DefaultListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        // The default renderer sets colours, the selection look and the toString text first;
        // values that are not operators keep that look.
        super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
        if (value instanceof Operator)
        {
            Operator operator = (Operator)value;
            setIcon(operator.isGroup() ? Icons.getGroupIcon() : Icons.getUserIcon());
            setText(operator.getOperatorName());
        }
        return this;
    }
}
