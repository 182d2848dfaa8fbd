/*
 * Action listener that removes the selected entry from a DesignerDialog's participant list, asking
 * the dialog for the list on each event.
 */
package asi.edms.gui.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;

class RemoveParticipantListener implements ActionListener
{
    DesignerDialog designer = null;

    RemoveParticipantListener( DesignerDialog designer )
    {
        this.designer = designer;
    }

    public void actionPerformed( ActionEvent e )
    {
        JList list = designer.getParticipantsList();
        int sel = list.getSelectedIndex();
        // getSelectedIndex gives -1 when nothing is selected, so then nothing is removed.
        if ( sel >=0 )
        {
            DefaultListModel myListModel = (DefaultListModel) list.getModel();
            myListModel.remove( sel );
        }
    }
}
