/*
 * Removes the selected entry from the designer's item list; with no selection, index -1, nothing
 * happens.
 */
package asi.edms.gui.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Removes selected item
 */

class RemoveItemListener implements ActionListener
{
    DesignerDialog designer = null;

    RemoveItemListener(DesignerDialog designer)
    {
        this.designer = designer;
    }

    public void actionPerformed(ActionEvent e)
    {
        JList list = designer.getItemList();
        // With several rows selected, only the lowest selected index is removed.
        int index = list.getSelectedIndex();
        if(index > -1)
        {
            DefaultListModel model = (DefaultListModel)list.getModel();
            model.remove(index);
        }
    }
}
