/*
 * Holds one archive's id, name, access label and create and update audit strings as a plain bean
 * that callers fill through setters, with every field null until set. The access state is kept
 * only as a readable label, which setAccessCode derives from a one-letter code; the code itself is
 * not stored.
 */
package asi.edms.data;

public class ContactInfo 
{
	protected String archiveId = null;
	
	protected String archiveName = null;
	
	/* O:Online, F:Offline, R:Request for Online */
	protected String accessLabel = null;
	
	protected String createTime = null;
	
	protected String createUser = null;
	
	protected String lastUpdateTime = null;
	
	protected String lastUpdateUser = null;

	//
	// constructor
	//
	public ContactInfo()
	{
		;
	}
	

	public String getArchiveId() {
		return archiveId;
	}

	public String getArchiveName() {
		return archiveName;
	}

	public String getAccessLabel() {
		return accessLabel;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public String getCreateUser() {
		return createUser;
	}
	
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public String getLastUpdateUser() {
		return lastUpdateUser;
	}

	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}

	public void setArchiveName(String archiveName) {
		this.archiveName = archiveName;
	}

	/**
	 * @param accessCode
	 */
	public void setAccessCode(String accessCode) 
	{
		// Maps the code to a label, so "F" gives "Offline"; any other non-null value such as "X"
		// falls back to "Online", and a null code throws NullPointerException because equals is
		// called on it.
		if ( accessCode.equals( "O" ) )
		{
			accessLabel = "Online";
		}
		else if ( accessCode.equals( "F" ) )
		{
			accessLabel = "Offline";
		}
		else if ( accessCode.equals( "R" ) )
		{
			accessLabel = "Request for online";
		}
		else
			accessLabel = "Online";
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}

}
