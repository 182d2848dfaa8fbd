/*
 * Describes a file storage location on top of Resource. It holds an id, a physical path, notes, a
 * size, creating and last-modifying user ids with their dates, and a language. Values are set
 * through setters or the id constructor. copy gives a separate object for editing without touching
 * the original's own fields.
 */
package asi.edms.data;

import java.sql.Date;

/**
 * Bean for a file storage location.
 *  
 */
public class StorageLocation extends Resource {
    
    protected int id = 0;
    protected String physicalPath = null;
    protected String notes = null;
    /**
     * A long, so sizes beyond the int range fit.
     */
    protected long size = 0;
    protected String createUserId = null;
    protected Date createdDate = null;
    protected String lastUserId = null;
    protected Date modifiedDate = null;
    protected String language = null;
    
    /**
     * Copies the nine fields declared here through their getters and setters. Strings and the two
     * Date objects are shared by reference, not cloned, so changing a Date in place shows in both
     * objects. State held by Resource comes from its no-argument constructor rather than from this
     * object.
     */
    public StorageLocation copy() {
        
        StorageLocation result = new StorageLocation();
        result.setId(this.getId());
        result.setPhysicalPath(this.getPhysicalPath());
        result.setNotes(this.getNotes());
        result.setSize(this.getSize());
        result.setCreateUserId(this.getCreateUserId());
        result.setCreatedDate(this.getCreatedDate());
        result.setLastUserId(this.getLastUserId());
        result.setModifiedDate(this.getModifiedDate());
        result.setLanguage(this.getLanguage());
        
        return result;
    }
    
    public StorageLocation() {
    }

    /**
     * Sets only the id. Every other field keeps its default: null for objects and 0 for size.
     */
    public StorageLocation(int id) {
        super();
        this.id = id;
    }

    public int getId() {
        return id;
    }
    
    public void setId(int i) {
        id = i;
    }
    
    public String getPhysicalPath() {
        return physicalPath;
    }
    
    public void setPhysicalPath(String s) {
        physicalPath = s;
    }
    
    public String getNotes() {
        return notes;
    }
    
    public void setNotes(String s) {
        notes = s;
    }
    
    public long getSize() {
        return size;
    }
    
    public void setSize(long l) {
        size = l;
    }
    
    public String getCreateUserId() {
        return createUserId;
    }
    
    public void setCreateUserId(String s) {
        createUserId = s;
    }
    
    public Date getCreatedDate() {
        return createdDate;
    }
    
    public void setCreatedDate(Date d) {
        createdDate = d;
    }
    
    public String getLastUserId() {
        return lastUserId;
    }
    
    public void setLastUserId(String s) {
        lastUserId = s;
    }
    
    public Date getModifiedDate() {
        return modifiedDate;
    }
    
    public void setModifiedDate(Date d) {
        modifiedDate = d;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public void setLanguage(String s) {
        language = s;
    }

    /**
     * Shows the id alone, so id 7 gives "File Storage Locations ID:7"; two locations with the same
     * id print alike.
     */
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        buf.append("File Storage Locations ID:").append(String.valueOf(id));
        return buf.toString();
	}
}
