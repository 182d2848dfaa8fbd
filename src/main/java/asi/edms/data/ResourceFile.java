/*
 * Builds a File-based description of a stored resource from its numeric id. load first classifies
 * the id with resolveType, then fills a ResourceFile from the record fetched for that type code.
 * For type 106 it points the underlying File at the physical path under the active drive.
 * applyDetails adds sort order, priority and count from a child listing. isDirectory and isFile
 * answer from the stored type code rather than the file system, and exists checks only the path
 * and location fields.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ResourceFile extends File {
	private String path;
	private String location;
	private String name;
	private int order = 0;
	private int level = 0;
	private int type;
	private int flags;
	private Date created;
	private Date modified;
	private Date accessed;
	private boolean enabled;
	private int pending = 0;
	private String owner;
	protected String contentType;
	protected String title;
	protected int depth = 0;
	private long length;
	private int retries = 0;
	private boolean dirty = false;
	private int sortOrder = 0;
	private int priority = 0;
	private int count = 0;
	
	private DocSubmission lockInfo = null;
	
	protected int mode = 0;		
	protected int revision = 0;		
	protected String versionLabel = "1.0";
	protected boolean hidden = false;
	protected String target = null;
	protected boolean locked = false; 
	protected String description = null;
	
	/**
	 * The path is passed to File and must not be null, since File(String) rejects null. order,
	 * type and flags start at -1, a type that isDirectory and isFile treat as neither. created
	 * defaults to the construction time and lockInfo to an empty DocSubmission.
	 */
	public ResourceFile(String path) {
		super(path);
		this.path = path;
		name = "";
		location = "";
		order = -1;
		type = -1;
		flags = -1;
		created = new Date();
		accessed = null;
		modified = null;
		modified = null;
		enabled = true;
		owner = "";
		length = 0;
		contentType = "";
		title = "";
		lockInfo = new DocSubmission();
	}
	
	/**
	 * Maps a resource id to the type code that load branches on. Id 0 returns 103 without a
	 * lookup. Otherwise the code from countItems is kept only if it is 104, 105, 106, 136 or 140;
	 * any other value, such as 7, becomes 103. If the lookup throws, the stack trace is printed
	 * and 103 is returned.
	 */
	public static int resolveType(int fileResourceId) {
		int childType = 103;
		if (fileResourceId == 0) return childType;
		try {
			DocumentMgr dataMgr = DocumentMgr.getInstance();
			if (dataMgr != null) {
				childType = dataMgr.countItems(fileResourceId);
				// unknown type codes fall back to the default type
				if (childType != 104 && childType != 105 && childType != 106 && childType != 136 && childType != 140) {
					childType = 103;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return childType;
	}
	
	/**
	 * Copies sort order, priority and count from the first three entries of the list returned by
	 * listChildren. The list must hold at least three Integers in that order, or a
	 * ClassCastException or IndexOutOfBoundsException reaches the caller. A null list or a null
	 * manager leaves the fields unchanged.
	 */
	public static void applyDetails
		(int fileResourceId, UserSession userContext, ResourceFile resourceFile) throws Exception {
		
		String fullPath = null;

		DocumentMgr dataMgr = DocumentMgr.getInstance();
		//apply details
		if (dataMgr != null) {
			List result = dataMgr.listChildren(userContext, fileResourceId);
			if (result != null) {
				Integer sortInt = (Integer)result.get(0);
				Integer priorityInt = (Integer)result.get(1);
				Integer countInt = (Integer)result.get(2);
				
				resourceFile.setSortOrder(sortInt.intValue());
				resourceFile.setPriority(priorityInt.intValue());
				resourceFile.setCount(countInt.intValue());
			}
		}
	}	
	
	/**
	 * Returns null when the type is 103, when the record for the type is not found, or when the
	 * AccessManager instance is null. Types 104, 105, 136 and 140 build the object on the display
	 * name with a null path. Type 106 may point it at the stored file instead. Exceptions from the
	 * lookups propagate to the caller.
	 */
	public static ResourceFile load(int fileResourceId, UserSession userContext) throws Exception {
		int typeCode = resolveType(fileResourceId);
		ResourceFile resourceFile = null;
		
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		DataFacade dataFacade = DataFacade.getInstance();
		AccessManager accessManager = AccessManager.getInstance();		
		String location = dataMgr.getDisplayName(userContext, fileResourceId);
		
		if (dataMgr != null && accessManager != null) {
			// Types 104 and 105 copy the same fields from different record types. The setters map
			// record fields onto this object's fields: the resource id goes to order, the version
			// to flags, the retention days to depth and the revision to level.
			if (typeCode == 104) {
				Catalog logicalNode = dataMgr.getAccessRecord(userContext, fileResourceId);
				if (logicalNode != null) {
					resourceFile = new ResourceFile(location);
					resourceFile.setPath((String)null);
					resourceFile.setType(104);
					resourceFile.setLocation(location);
					resourceFile.setName(logicalNode.getFileName());
					resourceFile.setOrder(logicalNode.getFileResourceId());
					resourceFile.setFlags(logicalNode.getVersion());
					resourceFile.setCreated(logicalNode.getArchivedTime());
					resourceFile.setOwner(logicalNode.getReference());
					resourceFile.setDepth(logicalNode.getRetentionDays());
					resourceFile.setLevel(logicalNode.getRevision());
					resourceFile.setAccessed(logicalNode.getCreatedTime());
					resourceFile.setTitle(logicalNode.getSubject());
					//apply details
					applyDetails(fileResourceId, userContext, resourceFile);
				}				
			}
			else if (typeCode == 105) {
				Directory folderNode = dataMgr.getAccess(userContext, fileResourceId);
				if (folderNode != null) {
					resourceFile = new ResourceFile(location);
					resourceFile.setPath((String)null);
					resourceFile.setType(105);
					resourceFile.setLocation(location);
					resourceFile.setName(folderNode.getFileName());
					resourceFile.setOrder(folderNode.getFileResourceId());
					resourceFile.setFlags(folderNode.getVersion());
					resourceFile.setCreated(folderNode.getArchivedTime());
					resourceFile.setOwner(folderNode.getReference());
					resourceFile.setDepth(folderNode.getRetentionDays());
					resourceFile.setLevel(folderNode.getRevision());
					resourceFile.setAccessed(folderNode.getCreatedTime());
					resourceFile.setTitle(folderNode.getSubject());
					//apply details
					applyDetails(fileResourceId, userContext, resourceFile);
				}				
			}
			else if (typeCode == 136) {
				// For type 136 the record is the key of the loaded criteria. Unlike 104 and 105,
				// it also sets content type from the folder and hidden from the read-only flag.
				SearchCriteria searchCriteria = dataFacade.loadFileData(userContext, fileResourceId);
				if (searchCriteria != null) {
					FileData searchResult = searchCriteria.getKey();			
					resourceFile = new ResourceFile(location);
					resourceFile.setPath((String)null);
					resourceFile.setType(136);
					resourceFile.setLocation(location);
					resourceFile.setName(searchResult.getFileName());
					resourceFile.setOrder(searchResult.getFileResourceId());
					resourceFile.setFlags(searchResult.getVersion());
					resourceFile.setCreated(searchResult.getArchivedTime());
					resourceFile.setOwner(searchResult.getReference());
					resourceFile.setDepth(searchResult.getRetentionDays());
					resourceFile.setLevel(searchResult.getRevision());
					resourceFile.setAccessed(searchResult.getCreatedTime());
					resourceFile.setTitle(searchResult.getSubject());
					resourceFile.setContentType(searchResult.getFolder());
					resourceFile.setHidden(searchResult.isReadOnly());
					
					//apply details
					applyDetails(fileResourceId, userContext, resourceFile);
				}				
			}
			else if (typeCode == 106) {
				FileData fileResource = dataMgr.getResource(userContext, fileResourceId);
				if (fileResource != null) {
					StorageLocation storageLocation = dataMgr.getFileInfo(fileResource);
					if (storageLocation != null) {
						// The physical location is resolved against the ActiveDrive status value.
						// For example, drive "/vol" and physical path "docs/a.pdf" give "/vol" +
						// File.separator + "docs/a.pdf". Without that value the whole load fails
						// with an exception.
						String activeDrive = StatusCache.getValue("ActiveDrive");
						if (activeDrive == null) {
							throw new Exception("there is no Active Drive defined in the system");
						}
						String fullPath = activeDrive + File.separator + storageLocation.getPhysicalPath();
						resourceFile = new ResourceFile(fullPath);
						resourceFile.setPath(fullPath);
						resourceFile.setLength(storageLocation.getSize());
					}
					else {
						// Without a storage record the object falls back to the display name, with
						// a null path and zero length.
						resourceFile = new ResourceFile(location);
						resourceFile.setPath((String)null);
					}
					
					resourceFile.setType(106);
					resourceFile.setLocation(location);
					resourceFile.setName(fileResource.getFileName());
					resourceFile.setOrder(fileResource.getFileResourceId());
					resourceFile.setFlags(fileResource.getVersion());
					resourceFile.setCreated(fileResource.getArchivedTime());
					resourceFile.setOwner(fileResource.getReference());
					resourceFile.setDepth(fileResource.getRetentionDays());
					resourceFile.setLevel(fileResource.getRevision());
					resourceFile.setModified(fileResource.getModifiedTime());
					resourceFile.setAccessed(fileResource.getCreatedTime());
					resourceFile.setTitle(fileResource.getSubject());
					resourceFile.setContentType(fileResource.getFolder());
					resourceFile.setMode(fileResource.getCopies());
					resourceFile.setRevision(fileResource.getLineCount());
					resourceFile.setLockInfo(fileResource.getLockInfo());
					// enabled reflects whether the session user may open this file.
					if (accessManager.canOpen(userContext, fileResource))
						resourceFile.setEnabled(true);
					else 
						resourceFile.setEnabled(false);

					DocumentVersion version = DocVersionDao.getVersion(fileResourceId);
					// When a version record exists, its title replaces the default "1.0" label.
					if (version != null) {
						resourceFile.setVersionLabel(version.getTitle());
					}

			        if (accessManager.canOpen(userContext, fileResource) == true ) { 
			        	resourceFile.setEnabled(true);
			        }
			        else {
			        	resourceFile.setEnabled(false);
			        }
			        
			        // target holds the note returned by the manager, locked copies the resource's
			        // expired flag, and description holds the resource's own note.
			        resourceFile.setTarget(dataMgr.getNote(userContext, fileResourceId));
			        resourceFile.setLocked(fileResource.isExpired());
			        resourceFile.setDescription(fileResource.getNote());
				}								
			}
			else if (typeCode == 140) {
				// Type 140 gets its record from lookupByIndex. Unlike 106, it sets no path,
				// length, enabled flag, version label or target.
				DocumentDataService domainLookup = DocumentDataService.getInstance();
				FileData searchResult = domainLookup.lookupByIndex(userContext, fileResourceId);
				if (searchResult != null) {
					resourceFile = new ResourceFile(location);
					resourceFile.setPath((String)null);
					resourceFile.setType(140);
					resourceFile.setLocation(location);
					resourceFile.setName(searchResult.getFileName());
					resourceFile.setOrder(searchResult.getFileResourceId());
					resourceFile.setFlags(searchResult.getVersion());
					resourceFile.setCreated(searchResult.getArchivedTime());
					resourceFile.setOwner(searchResult.getReference());
					resourceFile.setDepth(searchResult.getRetentionDays());
					resourceFile.setLevel(searchResult.getRevision());
					resourceFile.setModified(searchResult.getModifiedTime());
					resourceFile.setAccessed(searchResult.getCreatedTime());
					resourceFile.setTitle(searchResult.getSubject());
					resourceFile.setContentType(searchResult.getFolder());
					resourceFile.setLockInfo(searchResult.getLockInfo());
					resourceFile.setMode(searchResult.getCopies());
					resourceFile.setRevision(searchResult.getLineCount());
				}				
			}
		}
		return resourceFile;
	}
	
	/**
	 * Does not consult the file system. An object fresh from the constructor has location "" and
	 * so counts as existing even if nothing is on disk.
	 */
	public boolean exists() {
		if (path != null || location != null)
			return true;
		return false;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setName(String name) {
		this.name =  name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public void setModified(Date modified) {
		this.modified = modified;
	}
	
	public void setAccessed(Date accessed) {
		this.accessed = accessed;
	}
	
	public boolean isDirectory() {
		// The directory-like codes are 103, 104 and 105; codes 136 and 140 count as neither
		// directory nor file.
		if (this.type == 103 || this.type == 104 || this.type == 105)
			return true;
		return false;
	}
	
	public boolean isFile() {
		// Only type 106 counts as a file.
		if (this.type == 106)
			return true;
		return false;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setLength(long length) {
		this.length = length;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setLockInfo(DocSubmission lockInfo) {
		this.lockInfo = lockInfo;
	}
	
	public void setVersionLabel(String label) {
		this.versionLabel = label;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setRevision(int revision) {
		this.revision = revision;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setTarget(String target) {
		this.target = target;
	} 

	public void setLocked(boolean locked) {
		this.locked = locked;
	} 
	
	public void setDescription(String description) {
		this.description = description;
	} 
	
	public void setCount(int count) {
		this.count = count;
	}
}
