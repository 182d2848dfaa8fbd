/*
 * Serves a JTable from the list of WorkflowDefinition objects that refresh fetches from
 * DesktopServiceClient; until refresh succeeds, the table has no rows.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.DesktopServiceClient;
import asi.edms.data.WorkflowDefinition;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The templates of the template list window, as the server lists them.
 */
public class TemplateTableModel extends AbstractTableModel
{
    /**
     * The widths are in column order, matching columnNames.
     */
    public static int[] columnWidths = {200, 120, 60, 60, 80};
    private static String[] columnNames = {"Name", "Owner", "Version", "Active", "Status"};
    private TemplateListWindow owner;
    private List templates = null;

    public TemplateTableModel(TemplateListWindow owner)
    {
        this.owner = owner;
    }

    public void refresh() throws Exception
    {
        templates = DesktopServiceClient.getInstance().getTemplateList();
        // This fires a structure change rather than a data change, so the table rebuilds its
        // columns as well as its rows; a failed fetch throws before this and keeps the old list.
        fireTableStructureChanged();
    }

    public List getTemplates()
    {
        return templates;
    }

    public int getRowCount()
    {
        return templates == null ? 0 : templates.size();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    /**
     * Validity 2 is a valid template (1 and 4 are set by the designer's own check).
     */
    public Object getValueAt(int row, int col)
    {
        WorkflowDefinition t = (WorkflowDefinition)templates.get(row);
        switch (col)
        {
            case 0: return t.getName();
            case 1: return t.getOwnerId();
            case 2: return String.valueOf(t.getVersion());
            // An active template shows "Suspended" when suspended and "Yes" otherwise; an inactive
            // one shows "No" whatever its suspend flag is.
            case 3: return t.isActive() ? (t.isSuspend() ? "Suspended" : "Yes") : "No";
            // Column 4, and any index past it, shows the validity.
            default: return t.getValidated() == 2 ? "Valid" : "Not validated";
        }
    }
}
