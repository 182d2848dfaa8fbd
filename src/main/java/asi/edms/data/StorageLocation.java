package asi.edms.data;

import java.sql.Date;

/**
 * Bean for a file storage location.
 *  
 */
public class StorageLocation extends Resource {
    
    protected int id = 0;
    protected String name = null;
    protected String rootPath = null;
    protected long size = 0;
    protected String server = null;
    protected Date createdDate = null;
    protected String createdBy = null;
    protected Date modifiedDate = null;
    protected String remarks = null;
    
    /**
     * Field-by-field copy of this location. The Date and String values are shared with the
     * original, not duplicated, and no Resource state is copied.
     */
    public StorageLocation copy() {
        
        StorageLocation result = new StorageLocation();
        result.setId(this.getId());
        result.setName(this.getName());
        result.setRootPath(this.getRootPath());
        result.setSize(this.getSize());
        result.setServer(this.getServer());
        result.setCreatedDate(this.getCreatedDate());
        result.setCreatedBy(this.getCreatedBy());
        result.setModifiedDate(this.getModifiedDate());
        result.setRemarks(this.getRemarks());
        
        return result;
    }
    
    public StorageLocation() {
    }

    /**
     * Creates a location carrying only an id; every other field keeps its default of null or 0.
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
    
    public String getName() {
        return name;
    }
    
    public void setName(String s) {
        name = s;
    }
    
    public String getRootPath() {
        return rootPath;
    }
    
    public void setRootPath(String s) {
        rootPath = s;
    }
    
    public long getSize() {
        return size;
    }
    
    public void setSize(long l) {
        size = l;
    }
    
    public String getServer() {
        return server;
    }
    
    public void setServer(String s) {
        server = s;
    }
    
    public Date getCreatedDate() {
        return createdDate;
    }
    
    public void setCreatedDate(Date d) {
        createdDate = d;
    }
    
    public String getCreatedBy() {
        return createdBy;
    }
    
    public void setCreatedBy(String s) {
        createdBy = s;
    }
    
    public Date getModifiedDate() {
        return modifiedDate;
    }
    
    public void setModifiedDate(Date d) {
        modifiedDate = d;
    }
    
    public String getRemarks() {
        return remarks;
    }
    
    public void setRemarks(String s) {
        remarks = s;
    }

    /**
     * The output shows only the id, so two locations with the same id print identically.
     */
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        buf.append("File Storage Locations ID:").append(String.valueOf(id));
        return buf.toString();
	}
}
