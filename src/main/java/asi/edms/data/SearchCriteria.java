/*
 * Carries the options for one search. These are a FileData key, a page number, a sort order, a
 * label, a date, a title, a result item list and four flag strings. Every constructor runs
 * initFlags, so a new instance always starts with the same four flag values whether it was built
 * empty, from a file id or from an existing key. After that the flags, paging and filters are
 * plain mutable properties that the caller sets before handing the object on.
 */
package asi.edms.data;

import java.sql.Date;
import java.util.LinkedList;

//-------------------------------------------------------------------------------
public class   SearchCriteria
{
    /**
     * Has a setter but no getter here, so the value can only be read inside this class.
     */
    private int       sortOrder = 0;
    private int       pageNo = 0;
    /**
     * Public and also reachable through getKey, so callers may replace the key directly without
     * any setter.
     */
    public FileData key = null;

    protected String visibleFlag = null;
    protected String editableFlag = null;
    protected String label = null;
    protected Date date = null;
    protected String title = null;
    protected String printableFlag = null;
    protected String exportableFlag = null;

    protected LinkedList items = null;

    /**
     * Sets the flags to "T"/"F" strings and not booleans: visible and printable start as "T",
     * editable and exportable as "F". Each constructor calls this, so a maintainer who adds a
     * constructor must call it too, or all four flags stay null.
     */
    private void initFlags()
    {
        visibleFlag = "T";
        editableFlag = "F";
        printableFlag = "T";
        exportableFlag = "F";
    }

    //-------------------------------------------------------------------------------
    public SearchCriteria()
    {
        initFlags();
    }
    /**
     * @param fileId id of current file
     */
    //-------------------------------------------------------------------------------
    public SearchCriteria(int fileId)
    {
        // Wraps the raw id in a new FileData, so getKey never returns null for objects built this
        // way.
        this.key = new FileData(fileId);
        initFlags();
    }
    //-------------------------------------------------------------------------------
    public SearchCriteria(FileData key)
    {
        // Stores the given key as is, so passing null leaves the key null.
        this.key = key;
        initFlags();
    }

    //-- pure getters
    public   FileData getKey()     { return this.key; }
    public   String   getVisibleFlag() { return visibleFlag; }
    public   String   getEditableFlag() { return editableFlag; }
    public   String   getLabel() { return label; }
    public   Date     getDate() { return date; }
    public   String   getTitle() { return title; }
    public   String   getPrintableFlag() { return printableFlag; }
    public   String   getExportableFlag() { return exportableFlag; }
    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public   LinkedList getItems() { return items; }

    //-- pure setters
    public void setVisibleFlag(String visibleFlag) { this.visibleFlag = visibleFlag; }
    public void setEditableFlag(String editableFlag) { this.editableFlag = editableFlag; }
    public void setLabel(String label) { this.label = label; }
    public void setDate(Date date) { this.date = date; }
    public void setTitle(String title) { this.title = title; }
    public void setPrintableFlag(String printableFlag) { this.printableFlag = printableFlag; }
    public void setExportableFlag(String exportableFlag) { this.exportableFlag = exportableFlag; }
    public void setItems(LinkedList items) { this.items = items; }
    public int getPageNo() { return pageNo; }


    public void setSortOrder( int sort) { sortOrder = sort; }


    public void setPageNo( int val ) { pageNo = val; }
}
