/*
 * Serves one server folder's file records to a Swing table with five read-only columns: an icon,
 * the record itself, a readable size, a type name and a formatted date. loadFolder fetches the
 * list for a parent id from the shared DirMonClient, replaces the rows, notifies listeners and has
 * the owning ResultViewerPanel update its label. getValueAt computes each cell on demand from the
 * FileRecord in that row, so no derived values are stored.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.FtpConfig;
import asi.edms.data.FileRecord;
import asi.utility.Logger;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel {

	private Logger log = null;
	private FtpConfig docImporter = null;
    
    /** Names of the columns. */
    public static final String[] COLUMN_NAMES = new String[] { ".", "Name",
            "Size", "Type", "Modified" };
    /**
     * Holds the same texts as COLUMN_NAMES, and getColumnName reads only COLUMN_NAMES.
     */
    public static final String[] COLUMN_LABELS = new String[] { ".", "Name",
        "Size", "Type", "Modified" };    

    /** Widths of the columns. */
    public static final int[] COLUMN_WIDTHS = new int[] { 20, 200, 50, 50, 160 };
    
    /**
     * Stays null until loadFolder first runs, and getRowCount reports zero rows until then.
     */
    private List rows = null;
    DirMonClient client = DirMonClient.getInstance();
    
    ResultViewerPanel owner = null;
    int sortColumn = 0;
    int rowCount = 0;

    SimpleDateFormat dateFormat = null;   

    // Constructors

    public FileTableModel(ResultViewerPanel owner) {
        this.owner = owner;
        // The pattern uses a twelve-hour clock with an AM/PM marker.
        dateFormat = new SimpleDateFormat ("MM/dd/yyyy hh:mm:ss a");        
    }

    private ImageIcon iconFor(FileRecord fr) {
        ImageIcon icon = null;
        
        // Type code "D" gives the folder icon and "E" the email icon; anything else is looked up
        // by the extension name from getTypeName.
        if (fr.getType().equals("D"))
            icon = IconLoader.getFolderIcon();
        else if (fr.getType().equals("E"))
            icon = IconLoader.getEmailIcon();
        else
            icon = IconLoader.getIcon(getTypeName(fr));

        return icon;
    }

    private String formatSize(FileRecord fr) {
        String size = "";
        
        // Only records of type "F" get a size; folders, emails and a null record show an empty
        // string.
        if (fr != null && fr.getType() != null && fr.getType().equals("F")) {
            
            // Each step uses integer division, so the value is truncated: 1536 bytes give "1KB"
            // and 1048575 bytes give "1023KB".
            if (fr.getSize() < 1024)
                size = String.valueOf(fr.getSize()) + "B";
            else if (fr.getSize() < 1048576)
                size = String.valueOf(fr.getSize() /1024) + "KB";
            else if (fr.getSize() < 1073741824)
                size = String.valueOf(fr.getSize() /1024 /1024) + "MB";            
            else
                size = String.valueOf(fr.getSize() /1024 /1024 /1024) + "GB";
            
        }
        
        return size;
    }   
    
    private String getTypeName(FileRecord fr) {
        String type = "";
        
        if (fr != null) {
            
            if (fr.getType() != null && fr.getType().equals("D"))
                type = "Folder";
            else if (fr.getType().equals("E"))
                type = "Email";
            else {
                // file type is taken from the extension of the name
                if (fr.getName().trim().length() > 0) {
                    // The last dot decides, so "report.final.pdf" gives "PDF"; a name with no dot
                    // keeps the empty type.
                    int pos = fr.getName().lastIndexOf('.');
                    if (pos >= 0)
                        type = fr.getName().substring(pos + 1).toUpperCase();
                }
            }
        }
        
        return type;
    }    
    
    public void loadFolder(int parentId) throws Exception {
        // Replaces the whole row list with the server's listing for this folder id; if the client
        // throws, the exception propagates and the old rows stay.
        rows = client.getFileList(parentId);
        fireTableChanged(null);
        owner.updateLabel();
    }
    
    /**
     * Returns the actual row objects.
     */
    public List getRows() {
        return rows;
    }

    // Implementation of the TableModel interface
    /** {@inheritDoc} */
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    /** {@inheritDoc} */
    public int getRowCount() {        
       
        return rows == null ? 0 : rows.size();
    }

    /** {@inheritDoc} */
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    static Class iconClass;

    /** {@inheritDoc} */
    public Class getColumnClass(int columnIndex) {
    	
    	if ( columnIndex == 0 )
    	{
    		// The Icon class is resolved once and cached in the static field, which lets the table
    		// use an icon renderer for the first column.
    		return iconClass == null ? (iconClass = classForName("javax.swing.Icon")) : iconClass;
    	}
    	else
    	{
    		// Every other column reports the runtime class of the value in the first row:
    		// FileRecord for column 1 and String for the rest.
    		Object columnData = getValueAt(0, columnIndex) ;
    		return columnData.getClass() ;
    	}
    }

    /** {@inheritDoc} */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    public void setValueAt( Object value, int row, int column) {
    }

    /** {@inheritDoc} */
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        Object value = null ;
        
        FileRecord fr = (FileRecord) rows.get(rowIndex);
        
        switch (columnIndex) {
        case 0:
            value = iconFor(fr);
            break;
        case 1:
            // The cell value is the record itself, so whatever renders this column receives the
            // full FileRecord.
            value = fr;
            break;
        case 2:
            value = formatSize(fr);
            break;
        case 3:
            value = getTypeName(fr);
            break;
        case 4:
            // the list's $DATE, which DirMonClient stores as the creation time; none shows as "NA"
            value = fr.getCreated() == null ? "NA" : dateFormat.format(fr.getCreated());
            break;
        default:
            value = "Not Define";
            break;
        }

        return value;
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked lookup failure is rethrown as an unchecked error, so callers such as
            // getColumnClass need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
