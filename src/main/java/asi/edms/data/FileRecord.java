/*
 * Mutable record describing one stored file entry: identity, name, size, timestamps, path, flags,
 * version data and the lock submission that holds it. Callers fill it through one of two
 * constructors and the setters, then read it through getters. No method checks or links the values
 * to each other, except that getComment turns a null comment into an empty string.
 */
package asi.edms.data;

import java.sql.Timestamp;

public class FileRecord 
{
    
    protected int id = 0;
    protected String name = null;
    protected String label = null;
    /**
     * Type starts as F, and only the seven-argument constructor or setType changes it, so the
     * quota constructor leaves it at F.
     */
    protected String type = "F";
    protected int count = 0;
    protected long size = 0;
    protected Timestamp created = null;
    protected String path = null;
    protected String mimeType = null;
    protected boolean readOnly = false;
    protected boolean locked = false;
    protected boolean hidden = false;
    protected boolean deleted = false;
    protected int sortOrder = 0;
    protected String comment = null;
    protected String folder = null;
    protected String thumbnail = null;
    protected Timestamp modified = null;
    protected int version = 0;
    protected String checksum = null;
    protected int revision = 0;
    protected int rank = 0;
    protected String extension = null;
    /**
     * Holds whatever DocSubmission reference setLockInfo received, and is null until then.
     */
    protected DocSubmission lockInfo = null;
    protected String owner = null;
    protected int pageCount = 0;
    protected boolean archived = false;
    protected String tag = null;
    /**
     * A fresh record reports -2 from getState until setState runs, because neither constructor
     * sets it.
     */
    protected int state = -2;
    
    protected String hash = null;
    
    protected String description = null;
    
    protected int lockCount = 0;
    
    protected int quota = 0;
    
    /**
     * Only setDirty changes this flag, and no other setter touches it, so callers must mark their
     * own edits.
     */
    private boolean dirty = false;
    
    
    public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Every field keeps its declared default, e.g. type F, state -2 and zero counts.
	 */
	public FileRecord()
    {
        
    }
    
    /**
     * Sets the seven basic fields, while everything else, including quota, keeps its default.
     */
    public FileRecord(int id, String name, int count, String type, Timestamp created, long size, String path)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.count = count;
        this.size = size;
        this.created = created;
        this.path = path;
        
    }
    
    /**
     * Sets id, name, count, path and quota, while size stays 0, created stays null and type stays
     * F.
     */
    public FileRecord(int id, String name, int count, String path, int quota)
    {
        this.id = id;
        this.name = name;
        this.count = count;
        this.path = path;
        this.quota = quota;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public void setSize(long size)
    {
        // Size is a long, so values past the int range fit.
        this.size = size;
    }
    public void setCreated(Timestamp created)
    {
        this.created = created;
    }
    public int getId()
    {
        return id;
    }
    public String getName()
    {
        return name;
    }
    public String getType()
    {
        return type;
    }
    public int getCount()
    {
        return count;
    }
    public String getPath()
    {
        return path;
    }
    public long getSize()
    {
        return size;
    }
    public Timestamp getCreated()
    {
        return created;
    }
    public void setPath(String path)
    {
        this.path = path;
    }
    public void setMimeType(String mime)
    {
        this.mimeType = mime;
    }
    public String getMimeType()
    {
        return mimeType;
    }
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    public String getComment()
    {
        // A null comment comes back as an empty string, so callers can append or compare without a
        // null check, while the stored field itself stays null.
        if(this.comment == null)
        {
            return "";
        }
        return comment;
    }
    public void setFolder(String folder)
    {
        this.folder = folder;
    }
    public String getFolder()
    {
        return folder;
    }
    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }
    public void setLabel(String label)
    {
        this.label = label;
    }
//  --------------------------------------------------------------------------
//  FUNCTION	setVersion(int)
//
//	Description:	Sets the version number in this object
//
//	Calls:      	none
//  --------------------------------------------------------------------------
    public void setVersion(int version)
    {
        this.version = version;
    }
//  --------------------------------------------------------------------------
//  FUNCTION	getVersion()
//
//	Description:	Returns the version number in this object
//
//	Calls:      	none
//  --------------------------------------------------------------------------
    public int getVersion()
    {
        return version;
    }
    public void setModified(Timestamp modified)
    {
        this.modified = modified;
    }
    public Timestamp getModified()
    {
        return modified;
    }
    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }
    public String getThumbnail()
    {
        return thumbnail;
    }
    public int getRevision() 
    {
        return revision;
    }
    public int getRank() 
    {
        return rank;
    }
    public void setRevision(int revision) 
    {
        this.revision = revision;
    }
    public void setRank(int rank) 
    {
        this.rank = rank;
    }
    public void setLockInfo(DocSubmission p)
    {
        lockInfo = p;
    }
    public DocSubmission getLockInfo()
    {
        return lockInfo;
    }
    public void setOwner(String owner)
    {
        this.owner = owner;
    }
    public String getOwner()
    {
        return owner;
    }
    public void setArchived(boolean archived) {
        this.archived = archived;
    }
    public boolean isArchived() {
        return archived;
    }
    
    public void setTag(String tag)
    {
        this.tag = tag;
    }
    public String getTag()
    {
        return tag;
    }
    public void setState(int state)
    {
        this.state = state;
    }
    public int getState()
    {
        return state;
    }
    public void setHash(String hash)
    {
        this.hash = hash;        
    }

    /**
     * @return the dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @param dirty the dirty to set
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}	// END class FileRecord
