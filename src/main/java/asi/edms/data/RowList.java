/*
 * Keeps a named list of ArchivedEntry rows and a table of named ContentHolder cells that link back
 * to this list. Adding or updating a row can flag it according to the user filter. When the list
 * is editable, the row is also passed to DataFacade with its description and modifier swapped for
 * names that DocumentMgr resolves in the user's domain, and the raw values are restored
 * afterwards.
 */
package asi.edms.data;

import java.util.Hashtable;
import java.util.Vector;

public class RowList 
{
    private Vector rows = null;
    private Hashtable cellsByName = null;
    private String name = null;
    private int width = 0;
    private boolean editable = false;
    private String filter = null;
    
    /**
     * Leaves rows and cellsByName null, so isEmpty returns false, getCellCount returns 0 and clear
     * does nothing.
     */
    public RowList()
    {
        super();
    }
    
    public RowList(String name, int width)
    {
        this.name = name;
        rows = new Vector();
        this.width = width;
        this.cellsByName = new Hashtable();
    }
    
    public int getWidth()
    {
        return width;
    }
    public boolean isEditable() {
        return editable;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    
    public void addRow(UserSession us, ArchivedEntry entry) 
        throws Exception
    {
        // For a user whose type is not A and whose id differs from a set filter, the entry is
        // marked T before it is stored; users of type A and lists without a filter leave the flag
        // as it is.
        if(!us.getUserType().equals("A") && this.filter != null)
        {
            if(!this.filter.equals(us.getUserId()))
            {
                entry.setActiveFlag("T");
            }
        }
        if(this.editable) 
        {
            String key = entry.getDescription();
            String val = entry.getModifiedBy();
            String resKey = null;
            String resVal = null;
            // If there is no DocumentMgr instance, both resolved values stay null and the facade
            // receives nulls.
            DocumentMgr dm = DocumentMgr.getInstance();
            if(dm != null) 
            {
                resKey = dm.resolveName(key,us.getDomainId());
                resVal = dm.resolveName(val, us.getDomainId());
            }
            entry.setDescription(resKey);
            entry.setModifiedBy(resVal);
            DataFacade df = DataFacade.getInstance();
            if(df != null) 
            {
                df.addRecord(entry);
            }
            // The raw values are put back, so the row kept in this list is left unchanged by the
            // resolution.
            entry.setDescription(key);
            entry.setModifiedBy(val);
        }
        rows.addElement(entry);
    }
    
    public void updateRow(UserSession us, int rowIdx, String val) 
        throws Exception
    {
        ArchivedEntry entry = (ArchivedEntry)rows.get(rowIdx);
        // The literal text null is treated like a missing value and leaves the modifier as it was.
        if(val != null && !(val.equals("null"))) 
        {
            entry.setModifiedBy(val);
        }
        // Every update marks the row F, which overrides any T set by addRow.
        entry.setActiveFlag("F");
        
        if(this.editable) 
        {
            String key = entry.getDescription();
            // Read after the optional update above, so this holds the new value when one was
            // given.
            String oldVal = entry.getModifiedBy();
            String resKey = null;
            String resVal = null;
            DocumentMgr dm = DocumentMgr.getInstance();
            if(dm != null) 
            {
                resKey = dm.resolveName(key,us.getDomainId());
                resVal = dm.resolveName(oldVal, us.getDomainId());
            }
            
            entry.setDescription(resKey);
            entry.setModifiedBy(resVal);
            
            DataFacade df = DataFacade.getInstance();
            if(df != null) 
            {
                df.updateRecord(entry);
            }
            entry.setDescription(key);
            entry.setModifiedBy(oldVal);
        }
    }
    
    public void removeRow(UserSession us, int rowIdx) 
        throws Exception
    {
        // Later rows shift down by one, so any indexes callers hold for them become out of date.
        rows.remove(rowIdx);
    }
    
    public Hashtable getCells()
    {
        return this.cellsByName;
    }
    
    public ContentHolder createCell(String name)
    {
        // A cell created under an existing name replaces the old one in the table.
        ContentHolder cell = new ContentHolder(name, this);
        this.cellsByName.put(name, cell);
        return cell;
    }
    
    public void removeCell(String name)
    {
        this.cellsByName.remove(name);
    }
    
    public Vector getRows()
    {
        return rows;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public ContentHolder getCell(String cellName)
    {
        ContentHolder cell = null;
        Object obj = this.cellsByName.get(cellName);
        if(obj != null)
        {
            cell = (ContentHolder)obj;
        }
        return cell;
    }
    
    public void setFilter(String filter)
    {
        this.filter = filter;
    }
    
    public String getFilter()
    {
        return this.filter;
    }
    
    public boolean isEmpty()
    {
        boolean isEmpty = false;
        // Emptiness is judged by the cells only, not by the rows.
        if(this.cellsByName != null && this.cellsByName.isEmpty()){
            isEmpty = true;
        }
        return isEmpty;
    }
    
    public void clear()
    {
        if(rows != null)
        {
            rows.clear();
        }
    }
    
    public int getCellCount()
    {
        int count = 0;
        if(this.cellsByName != null){
            count = this.cellsByName.size();
        }
        return count;
    }
} 	// END class RowList
