/*
 * Renders tree nodes whose user object is an Operator with that operator's name and its group or
 * user icon.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Icons;
import asi.edms.data.Operator;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree nodes holding an operator show its name with its group or user icon.
 */
public class OperatorTreeCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Nodes of other types, or nodes holding something other than an operator, give null here
        // and keep the default text and icon set by the superclass call.
        Object obj = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode)value).getUserObject() : null;
        if (obj instanceof Operator)
        {
            Operator operator = (Operator)obj;
            setIcon(operator.isGroup() ? Icons.getGroupIcon() : Icons.getUserIcon());
            setText(operator.getOperatorName());
        }
        return this;
    }
}
