/*
 * Holds the attributes of one file resource, most of them as public fields that callers may read
 * or assign directly, with getter and setter pairs over them. Two constructors seed either the
 * resource id alone or the display name, file name and byte size, and every other field keeps its
 * declared default until it is assigned. copy builds a second record field by field, and save
 * passes the record to the factory reached through the base class, logging any failure before
 * rethrowing it. The resource id is the record's identity: getFileResourceId, getResourceId and
 * toString all read the same field.
 */
package asi.edms.data;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Contains file resource information
 */

public class FileData extends Resource
{
	public String accessCode=null; 
	public String description=null; 
	public String fileName=null;
	public int version=0; 
	public String comment=null;
	/**
	 * Starts as "F"; like the other non-null defaults below (class code "C", language "EN", path
	 * "0", empty location, copy count 1, single-space prefix and suffix), a record built by either
	 * constructor keeps this value until a setter or a direct assignment changes it.
	 */
	public String accessType="F";
	public int docStatus=0; 
	public int revision=0;
	public String hash=null;
	public String lockOwner=null;
	public String category=null;
	public int sequence=0;
	public String remarks=null;
	public int retentionDays=0;
	public String classCode="C";
	public Date dueDate=null;
	public int copies=0;
	public int lineCount=0;
	public int priority=0;
	public String reference=null;
	public String folder=null;
	public Timestamp modifiedTime=null;
	public String subject=null;
	public Timestamp createdTime=null;
	public String ownerName=null;
	public Timestamp archivedTime=null;
	public String language="EN";
	/**
	 * Optional, with null meaning none; copy gives the new record its own copy made through this
	 * object's copy method, so the two records never share a storage location.
	 */
	public StorageLocation storageLocation=null;
	/**
	 * Unlike the storage location, this object is handed to a copy by reference, so the original
	 * and the copy hold the same instance.
	 */
	public DocSubmission lockInfo=null;
	public String keyword=null;
	/**
	 * getPath trims this in place before returning it, so after the first read the stored value
	 * has no leading or trailing blanks.
	 */
	public String path="0";
	public String location="";
	public int copyCount=1;
	public String barcode=null;
	public boolean deleted = false;
	public boolean readOnly = false;
	public boolean hidden = false;
	public boolean expired = false;
	public String note=null;
	public String externalRef=null;
	public String sourceRef=null;
	public long sizeBytes=0;
	public String mimeType=null;
	public String storageKey=null;
	public String displayName=null; 
	public String prefix=" ";
	public String suffix=" ";
	public boolean publicFlag = false; 
	/**
	 * Set by the int constructor or setFileResourceId, and read by getFileResourceId,
	 * getResourceId, toString and copy.
	 */
	public int fileResourceId=0;
	public boolean compressed=false;
	public String encoding=null; 
	public String owner=null;
	public String fileId=null;
	
	/**
	 * These private values are reached only through their accessors, and copy does not list them,
	 * so a copy starts with 0 and false.
	 */
	private int depth=0; 
	private boolean flagged = false; 
	private int childCount=0;
	private int revisionCount=0;


	/**
	 * creates a copy of this record; the storage location is copied as well
	 */
	public FileData copy()
    {  
    	// Starting from the int constructor sets the id first; any field not listed below, such as
    	// fileId and the private counters, keeps its declared default in the copy.
    	FileData entry = new FileData(this.fileResourceId);
    	entry.accessCode = this.accessCode; 
    	entry.description = this.description;
    	entry.fileName = this.fileName;
    	entry.version = this.version; 
    	entry.comment = this.comment;
    	entry.accessType = this.accessType;
    	entry.docStatus = this.docStatus; 
    	entry.revision = this.revision;
    	entry.hash = this.hash;
    	entry.lockOwner = this.lockOwner;
    	entry.category = this.category;
    	entry.sequence = this.sequence;
    	entry.remarks = this.remarks;
    	entry.retentionDays = this.retentionDays;
    	entry.classCode = this.classCode;
    	entry.dueDate = this.dueDate;
    	entry.copies = this.copies;
    	entry.lineCount = this.lineCount;
    	entry.priority = this.priority;
    	entry.reference = this.reference;
    	entry.folder = this.folder;
    	entry.modifiedTime = this.modifiedTime;
    	entry.subject = this.subject;
    	entry.createdTime = this.createdTime;
    	entry.ownerName = this.ownerName;
    	entry.archivedTime = this.archivedTime;
    	entry.language = this.language;
    	// The storage location is deep-copied through its own copy method; when none is set
    	// the copy has none either.
    	entry.setStorageLocation(this.getStorageLocation() == null ? null : this.getStorageLocation().copy());
    	// Passes the same lock info object, so a change made through the original's lock info is
    	// also seen through the copy, and the reverse.
    	entry.setLockInfo(this.getLockInfo());
    	entry.keyword = this.keyword;
    	entry.path = this.path;
    	entry.location = this.location;
    	entry.copyCount = this.copyCount;
    	entry.barcode = this.barcode;
    	entry.deleted = this.deleted;
    	entry.readOnly = this.readOnly;
    	entry.hidden = this.hidden;
    	entry.expired = this.expired;
    	entry.note = this.note;
    	entry.externalRef = this.externalRef;
    	entry.sourceRef = this.sourceRef;
    	entry.sizeBytes = this.sizeBytes;
    	entry.mimeType = this.mimeType;
    	entry.storageKey = this.storageKey;
    	entry.displayName = this.displayName;
    	entry.prefix = this.prefix; 
    	entry.suffix = this.suffix;
    	entry.publicFlag = this.publicFlag;
    	// Repeats the id that the constructor call above already set, so the value is the same
    	// either way.
    	entry.fileResourceId = this.fileResourceId;
    	entry.compressed = this.compressed;
    	entry.encoding = this.encoding;
    	entry.owner = this.owner;
    	return entry;	
		
	}



    //============================================================================
    //  Methods
    //============================================================================
    /**
     * Constructor for FileData
     */
	public FileData(String fileName, String parentId, long length )
	{
		// The first argument is stored as the display name and the second as the file name field,
		// so new FileData("a.pdf", "17", 2048) gives display name "a.pdf", file name "17" and size
		// 2048, with the resource id left at 0.
		this.displayName = fileName;
		this.fileName = parentId;
		this.sizeBytes = length;
	}

    /**
     * get the unique file resource identifier
     */
    public int getFileResourceId()
    {
        return this.fileResourceId;
    }

    /**
     * set the file resource identifier
     */
    public void setFileResourceId(int value)
    {
        this.fileResourceId = value;
    }

    /**
     * Constructor for FileData with a file resource identifier
     */
    public FileData(int value)
    {
        // Only the id is set here; for example, path stays "0" and copy count stays 1 until they
        // are assigned.
        this.fileResourceId = value;
    }


    /**
     * get the copy count
     */
    public int getCopyCount()
    {
        return this.copyCount;
    }


    /**
     * set the copy count
     */
    public void setCopyCount(int value)
    {
        this.copyCount = value;
    }

    /**
     * get the location
     */
    public String getLocation()
    {
        return this.location;
    }

    /**
     * set the location
     */
    public void setLocation(String value)
    {
        this.location = value;
    }
    
    public String getPath()
    {
    	// Trimming writes back into the field, so a path of "  /a/b " is stored as "/a/b" after
    	// the first call; a null path is returned as null without trimming.
    	if(path!=null) path = path.trim();
        return this.path;
    }


	public String getDescription()
	{
		return description;
	}

    /**
     * set the resource path
     */
    public void setPath(String value)
    {
        this.path = value;
    }


	public boolean isReadOnly()
	{
		return readOnly;
	}

    /**
     * get the bar code
     */
    public String getBarcode()
    {
        return this.barcode;
    }

    /**
     * set the barcode value
     */
    public void setBarcode(String value)
    {
        this.barcode = value;
    }


    /**
     * get the optional storage location
     */
    public StorageLocation getStorageLocation()
    {
        return this.storageLocation;
    }

    /**
     * set the optional storage location
     */
    public void setStorageLocation(StorageLocation value)
    {
        this.storageLocation = value;
    }


    /**
     * save this record; failures are logged
     */
    public void save(UserSession session)
        throws Exception
    {
        try
        {
            // Any exception from the update is logged and then passed on to the caller
            // through the declared throws clause.
            factory.updateResource(session, this);
        }
        catch(Exception ex)
        {
            // The failure is logged before the rethrow, so the log entry exists even when the
            // caller later handles the exception itself.
            logger.logError("FileData:update:" ,ex);
            throw ex;
        }
    }

	public String getFileName() {
		return fileName;
	}

	
	public int getVersion() {
		return version;
	}
	
	public String getAccessType() {
		return accessType;
	}
	
	public int getDocStatus() {
		return docStatus;
	}
	
	public int getRevision() {
		return revision;
	}
	
	public String getHash() {
		return hash;
	}
	
	public String getLockOwner(){
		return lockOwner;
	}
	
	public String getCategory(){
		return category;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public String getRemarks() {
		return remarks;
	}
	
	public int getRetentionDays() {
		return retentionDays;
	}
	public String getClassCode() {
		return classCode;
	}
	public Date getDueDate() {
		return dueDate;
	}
	public int getCopies() {
		return copies;
	}
	public int getLineCount() {
		return lineCount;
	}
	public int getPriority() {
		return priority;
	}
	public String getReference() {
		return reference;
	}
	public String getFolder() {
		return folder;
	}
	public Timestamp getModifiedTime() {
		return modifiedTime;
	}
	public String getSubject() {
		return subject;
	}
	public Timestamp getCreatedTime() {
		return createdTime;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public Timestamp getArchivedTime() {
		return archivedTime;
	}
	public String getLanguage() {
		return language;
	
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
    /**
     * get the lock info
     */
    public DocSubmission getLockInfo()
    {
        return this.lockInfo;
    }	

    public boolean isExpired() {
		return expired;
	}
	
	public String getNote() {
		return note;
	}
	
	public int getResourceId() {
		// Returns the same field as getFileResourceId, so the two getters always agree.
		return fileResourceId;
	}
	
	public String getOwner() {
		return owner;
	}

	public String getFileId() {
		return fileId;
	}

	public String getExternalRef() {
		return externalRef;
	}
	


	public void setFileName(String string) {
		fileName = string;
	}

	public void setVersion(int int1) {
		version = int1;
	}

	public void setComment(String string) {
		comment = string;
	}

	public void setAccessType(String string) {
		accessType = string;
	}

	public void setDocStatus(int int1) {
		docStatus = int1;
	}

	public void setRevision(int int1) {
		revision = int1;
	}

	public void setHash(String string) {
		hash = string;

	}
	
	public void setLockOwner(String string) {
		lockOwner = string;
	}

	public void setCategory(String string) {
		category = string;
	}

	public void setSequence(int int1) {
		sequence = int1;
	}

	public void setRemarks(String string) {
		remarks = string;
	}

	public void setRetentionDays(int int1) {
		retentionDays = int1;
	}

	public void setClassCode(String string) {
		classCode = string;
	}

	public void setDueDate(Date timestamp) {
		dueDate = timestamp;
	}

	public void setCopies(int i) {
		copies = i;
	}

	public void setLineCount(int i) {
		lineCount = i;
	}

	public void setPriority(int i) {
		priority = i;
	}

	public void setReference(String string) {
		reference = string;
	}

	public void setFolder(String string) {
		folder = string;
	}

	public void setModifiedTime(Timestamp timestamp) {
		modifiedTime = timestamp;
	}

	public void setSubject(String string) {
		subject = string;
	}

	public void setCreatedTime(Timestamp timestamp) {
		createdTime = timestamp;
	}

	public void setOwnerName(String string) {
		ownerName = string;
	}

	public void setArchivedTime(Timestamp timestamp) {
		archivedTime = timestamp;
	}

	public void setLanguage(String string) {
		language = string;
	}

	public void setDeleted(boolean b) {
		deleted = b;
	}

	public void setHidden(boolean b) {
		hidden = b;
	}

	
    /**
     * set the lock info
     */
    public void setLockInfo(DocSubmission value)
    {
        this.lockInfo = value;
    }
    
	public void setExpired(boolean b) {
		expired = b;
	}
	
	public void setNote(String string) {
		note = string;
	}

	public void setDescription(String string) {
		description = string;
	}


	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String string) {
		displayName = string;
	}


	public int getDepth() {
		return depth;
	}

	public void setDepth(int i) {
		depth = i;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean b) {
		flagged = b;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int i) {
		childCount = i;
	}

	public String toString(){
		StringBuffer buf = new StringBuffer("");
		// Only the resource id is printed; for example, an id of 42 gives "FILEDATA:
		// fileResourceId: 42".
		buf.append("FILEDATA: fileResourceId: ").append(this.fileResourceId);
		return buf.toString();
	}
	
}
