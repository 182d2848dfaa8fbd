package asi.edms.data;

import java.sql.Timestamp;

/**
 * Holds one access entry on a document resource: who it applies to, its type flag, and byte flags
 * (1 or 0) for read, write and delete.
 */
public class OperatorRef {
	
	protected int docResourceId;
	protected String resourceId;
	protected String resourceType;
	protected String resourceName;
	protected Timestamp timestamp;
	/**
	 * Read defaults to 1, so a new reference is readable unless cleared.
	 */
	protected byte readable = 1;
	protected byte writable;
	protected byte deletable;
	protected String domainId;
	private String accessKey;


	/**
	 *  Constructor
	 */
	public OperatorRef() {	
		docResourceId = 0;
		resourceId = null;
		resourceType = null;
		resourceName = null;
		timestamp = null;
		domainId = null;
		accessKey = null;
		readable = 1;
		writable = 0;
		deletable = 0;
	}

	/**
	 *  Constructor
	 */
	public OperatorRef(int docResourceId) {	
		// Only the id is set; readable keeps its field default of 1 and the other flags stay 0.
		this.docResourceId = docResourceId;
	}

	/**
	 *  Constructor
	 */
	public OperatorRef(int docResourceId, String resourceName, String domainId, byte readable, byte writable, byte deletable) {	
		this.docResourceId = docResourceId;
		this.resourceName = resourceName;
		this.domainId = domainId;
		this.readable = readable;
		this.writable = writable;
		this.deletable = deletable;
	}
	
	public int getDocResourceId() {
		return this.docResourceId;
	}

	public String getResourceId() {
		return this.resourceId;
	}

	public String getResourceType() {
		return this.resourceType;
	}

	public String getResourceName() {
		return this.resourceName;
	}

	public byte getReadable() {
		return this.readable;
	}

	public byte getWritable() {		
		return this.writable;
	}

	public byte getDeletable() {		
		return this.deletable;
	}

	public String getResolvedResource() throws Exception {
		String result = null;
		// A type of "P" resolves as a user's full name; any other type, including null, resolves
		// as a role name.
		if( this.resourceType != null && this.resourceType.equals("P") ) {
			result = UserDataAccess.getUserFullName(this.resourceId);
		} else {
			result = UserDataAccess.getRoleName(this.resourceId);
		}
		return result;
	}

	/**
	 * Sets "G" when the value resolves to a role name and "P" otherwise; a lookup failure leaves
	 * the type as an empty string.
	 */
	public void detectResourceType(String resource) {
		try {
			String roleName = UserDataAccess.getRoleName(resource);
			if( roleName != null ) {
				this.resourceType = "G";
			} else {
				this.resourceType = "P";
			}
		} catch(Exception ex) {
			this.resourceType = "";
		}
	}

	/**
	 * Bit 1 sets read and bit 2 sets write; for example 3 gives read and write, 2 gives write
	 * only. Delete is never changed here.
	 */
	public void setPermissions(int permissions) {
		if( (permissions & 1) == 1 ) {
			this.readable = 1;
		} else {
			this.readable = 0;
		}
		if( (permissions & 2) == 2 ) {
			this.writable = 1;
		} else {
			this.writable = 0;
		}
	}
	
	/**
	 * Text that does not parse, or null, falls back to 1, which grants read only.
	 */
	public void setPermissionsFromString(String stringValue) {
		int permissions = 1;
		try {
			permissions = Integer.parseInt(stringValue);
		} catch(Exception ex) {
			// don't care
		}
		this.setPermissions(permissions);
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceType(String resourceType) {
 		this.resourceType = resourceType;
	}

	public void setResourceName(String resourceName) {
 		this.resourceName = resourceName;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setReadable(byte readable) {
 		this.readable = readable;
	}

	public void setWritable(byte writable) {
 		this.writable = writable;
	}

	public void setDeletable(byte deletable) {
 		this.deletable = deletable;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("doc_resource_id:");
		str.append(this.docResourceId).append(";resource_id=").append(this.resourceId);
		str.append(";resource_type=").append(this.resourceType);
		str.append(";domain_id=").append(this.domainId);
		return (str.toString());
	}

}
