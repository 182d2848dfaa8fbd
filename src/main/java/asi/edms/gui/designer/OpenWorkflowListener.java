/*
 * Handles the designer's save actions. A plain save writes straight through the designer's manager
 * once the workflow has a template name, while Save As, or a first save, shows a save dialog and
 * saves to the chosen path. The chooser and its .oex filter are built on first use and reused
 * afterwards, so the dialog reopens where it was last left.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 *  Saves the workflow, asking for a file when it has no template name yet or on Save As.
 */
class OpenWorkflowListener implements ActionListener
{
    DesignerDialog designer = null;
    JFileChooser fileChooser = null;
    File selectedFile = null;
    ExtensionFileFilter fileFilter = null;

    OpenWorkflowListener(DesignerDialog designer)
    {
        this.designer = designer;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The command must be exactly "Save As" to force the dialog.
            if(!"Save As".equals(e.getActionCommand()) && designer.getManager().getTemplateName() != null)
                designer.getManager().save();
            else
                openFile(e);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            designer.showError(ex.getMessage());
        }
    }

    public void openFile(ActionEvent e)
    {
        if (fileChooser == null)
        {
            fileChooser = new JFileChooser();
            fileFilter = new ExtensionFileFilter("oex","OpenEDMS Workflow file");
            fileChooser.setFileFilter(fileFilter);
        }

        // Cancelling or closing the dialog leaves everything unchanged.
        if(fileChooser.showSaveDialog(designer)== JFileChooser.APPROVE_OPTION)
        {
            selectedFile = fileChooser.getSelectedFile();
            try
            {
                // The title is set before saving, so a failed saveAs still leaves the new file
                // name in the title.
                designer.setTitle("OpenEDMS Workflow Designer - " + selectedFile.getName());
                // The path is saved as chosen, without adding the .oex extension.
                designer.getManager().saveAs(selectedFile.getPath());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                designer.showError(ex.getMessage());
            }
        }
    }
}
