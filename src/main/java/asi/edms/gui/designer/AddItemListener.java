/*
 * Adds the participant chosen in the designer's combo box to the designer's item list, unless an
 * equal entry or one with the same code is already there. Only CodeEntry selections are added, so
 * a null selection or any other selected object is ignored.
 */
package asi.edms.gui.designer;

import asi.utility.CodeEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * Adds selected item to the list
 */

class AddItemListener implements ActionListener
{
    DesignerDialog designer = null;

    AddItemListener(DesignerDialog designer)
    {
        this.designer = designer;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object selected = designer.getParticipantCombo().getSelectedItem();
        if(selected instanceof CodeEntry)
        {
            // The cast assumes the item list is backed by a DefaultListModel, which is what allows
            // elements to be appended.
            DefaultListModel model = (DefaultListModel)designer.getItemList().getModel();
            if(!containsItem(model, (CodeEntry)selected))
                model.addElement(selected);
        }
    }

    //returns true if 'ce', or an entry with the same code, is in the 'model'
    private boolean containsItem(DefaultListModel model, CodeEntry ce)
    {
        // indexOf finds entries equal to ce by equals(); the loop below also treats distinct
        // objects with the same code as duplicates.
        if(model.indexOf(ce) > -1)
            return true;

        CodeEntry entry = null;
        for(int i=0; i<model.getSize(); i++)
        {
            Object obj = model.elementAt(i);
            if(obj instanceof CodeEntry)
            {
                entry = (CodeEntry)obj;
                if(entry.getCode().equals(ce.getCode()))
                    return true;
            }
        }

        return false;
    }
}
