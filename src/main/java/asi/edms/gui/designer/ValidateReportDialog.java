package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.DesktopServiceClient;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JEditorPane;

/**
 * Runs a validate or activate on the server and shows its report.
 */
public class ValidateReportDialog
{
    /**
     * The server call runs before the dialog is built, so a failing call throws and leaves no
     * dialog. The dialog is modal and is returned without being shown.
     */
    public static JDialog show(int templateId, String action) throws Exception
    {
        String report = DesktopServiceClient.getInstance().processTemplate(templateId, action);
        JDialog dialog = new JDialog((java.awt.Frame)null, "Template Report", true);
        // the report is HTML, as the summary beside it
        JEditorPane text = new JEditorPane("text/html", report == null ? "No report." : report);
        text.setEditable(false);
        dialog.getContentPane().add(new JScrollPane(text));
        dialog.setSize(450, 300);
        dialog.setLocationRelativeTo(null);
        return dialog;
    }
}
