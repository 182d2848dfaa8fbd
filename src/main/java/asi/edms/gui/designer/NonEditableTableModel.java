package asi.edms.gui.designer;

import javax.swing.table.DefaultTableModel;

/**
 *  Table model whose cells cannot be edited
 */
public class NonEditableTableModel extends DefaultTableModel
{
    /**
     * No cell can be edited, whatever its row or column.
     */
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
