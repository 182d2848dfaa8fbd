/*
 * Action listener that asks the owning DesignerDialog's manager to send to the server; any
 * exception is printed and its message is shown as the dialog status.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class RunActionListener
    implements ActionListener
{
    DesignerDialog owner;
    JFileChooser fc;
    File selectedFile;
    ExtensionFileFilter statusDialog;

    RunActionListener(DesignerDialog d)
    {
        owner = null;
        fc = null;
        selectedFile = null;
        statusDialog = null;
        owner = d;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            owner.getManager().sendToServer();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // getMessage can return null, in which case null is passed as the status.
            owner.setStatus(ex.getMessage());
        }
    }
}
