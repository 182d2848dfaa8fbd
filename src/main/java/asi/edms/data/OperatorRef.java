package asi.edms.data;

import java.sql.Timestamp;

/**
 * Holds one notification entry on a document resource: who it applies to, its type flag, and byte
 * flags (1 or 0) for notifying by e-mail, by message and by file inbox.
 */
public class OperatorRef {
	
	protected int docResourceId;
	protected String resourceId;
	protected String resourceType;
	protected String resourceName;
	protected Timestamp timestamp;
	/**
	 * E-mail defaults to 1, so a new reference notifies by e-mail unless cleared.
	 */
	protected byte notifyByEmail = 1;
	protected byte notifyByMessage;
	protected byte notifyByFileInbox;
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
		notifyByEmail = 1;
		notifyByMessage = 0;
		notifyByFileInbox = 0;
	}

	/**
	 *  Constructor
	 */
	public OperatorRef(int docResourceId) {	
		// Only the id is set; notifyByEmail keeps its field default of 1 and the other flags stay 0.
		this.docResourceId = docResourceId;
	}

	/**
	 *  Constructor
	 */
	public OperatorRef(int docResourceId, String resourceName, String domainId, byte notifyByEmail, byte notifyByMessage, byte notifyByFileInbox) {	
		this.docResourceId = docResourceId;
		this.resourceName = resourceName;
		this.domainId = domainId;
		this.notifyByEmail = notifyByEmail;
		this.notifyByMessage = notifyByMessage;
		this.notifyByFileInbox = notifyByFileInbox;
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

	public byte getNotifyByEmail() {
		return this.notifyByEmail;
	}

	public byte getNotifyByMessage() {		
		return this.notifyByMessage;
	}

	public byte getNotifyByFileInbox() {		
		return this.notifyByFileInbox;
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
	 * Bit 1 sets e-mail and bit 2 sets message; for example 3 gives both, 2 gives message
	 * only. File inbox is never changed here.
	 */
	public void setPermissions(int permissions) {
		if( (permissions & 1) == 1 ) {
			this.notifyByEmail = 1;
		} else {
			this.notifyByEmail = 0;
		}
		if( (permissions & 2) == 2 ) {
			this.notifyByMessage = 1;
		} else {
			this.notifyByMessage = 0;
		}
	}
	
	/**
	 * Text that does not parse, or null, falls back to 1, which gives e-mail only.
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

	public void setNotifyByEmail(byte notifyByEmail) {
 		this.notifyByEmail = notifyByEmail;
	}

	public void setNotifyByMessage(byte notifyByMessage) {
 		this.notifyByMessage = notifyByMessage;
	}

	public void setNotifyByFileInbox(byte notifyByFileInbox) {
 		this.notifyByFileInbox = notifyByFileInbox;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("doc_resource_id:");
		str.append(this.docResourceId).append(";resource_id=").append(this.resourceId);
		str.append(";resource_type=").append(this.resourceType);
		str.append(";domain_id=").append(this.domainId);
		return (str.toString());
	}

}
