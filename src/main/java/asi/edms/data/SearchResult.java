/*
 * A Resource describing a search hit or mail resource, with kind, id, connection and file details,
 * a priority defaulting to -1, and hidden, read-only and deleted flags. isRoot, isValid and
 * isLotus work out their answers from kind and type.
 */
package asi.edms.data;

public class SearchResult extends Resource {
	
	/**
	 * Kind defaults to 0, so a newly built instance reports isRoot true until setKind changes it.
	 */
	protected int kind = 0;
	protected String id = null;
	
	//attributes for email resource
	protected String user = null;
	protected String type = null;
	protected String server = null;
	protected String database = null;
	protected int priority = -1;
	protected String filePath = null;
	protected boolean hidden = false;
	protected boolean readOnly = false;
	protected boolean deleted = false;
	protected String title = null;
	
	
	public SearchResult(String id) {
		this.id = id;
	}
	
	public SearchResult() {
		
	}
	
	public int getKind() {
		return this.kind;
	}
	
	public String getServer() {
		return this.server;
	}
	
	public String getDatabase() {
		return this.database;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getUser() {
		return this.user;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getId() {
		return this.id;
	}
	
	public boolean isHidden() {
		return this.hidden;
	}
	
	public boolean isReadOnly() {
		return this.readOnly;
	}
	
	public boolean isDeleted() {
		return this.deleted;
	}
	
	public void setKind(int k) {
		this.kind = k;
	}
	
	public void setServer(String s) {
		this.server = s;
	}
	
	public void setDatabase(String s) {
		this.database = s;
	}
	
	public void setPriority(int p) {
		this.priority = p;
	}
	
	public void setFilePath(String fp) {
		this.filePath = fp;
	}
	
	public void setTitle(String t) {
		this.title = t;
	}
	
	public void setUser(String u) {
		this.user = u;
	}
	
	public void setType(String t) {
		this.type = t;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setReadOnly(boolean ro) {
		this.readOnly = ro;
	}
	
	public void setDeleted(boolean d) {
		this.deleted = d;
	}
	
	/**
	 * Return true if this is a root resource (kind 0)
	 */
	public boolean isRoot() {
		if (this.kind == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * validate email resource
	 */
	public boolean isValid() {
		// A missing or empty type is invalid. Type "lotus" needs only a database, while any other
		// type needs a non-empty user, server and database. Example: type "imap" with a user and
		// server but an empty database is invalid.
		if (this.type == null || this.type.equals("")) {
			return false;
		}
		
		if (this.type.equals("lotus")) {
			if (this.database == null || this.database.equals("")) {
				return false;
			}
		} else {
			if (this.user == null || this.user.equals("")) {
				return false;
			}
			
			if (this.server == null || this.server.equals("")) {
				return false;
			}
			
			if (this.database == null || this.database.equals("")) {
				return false;
			}
			
		}
		
		return true;	
	}
	
	/**
	 * Return true if this resource is a Lotus resource
	 */
	public boolean isLotus() {
		// Matches "lotus" case-sensitively, so "Lotus" returns false.
		if (this.type == null || this.type.equals("")) {
			return false;
		}
		
		if (this.type.equals("lotus")) {
			return true;
		} 
		
		return false;
	}

}
