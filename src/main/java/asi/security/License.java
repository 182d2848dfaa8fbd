/*
 * Holds the values of one license: edition, expiry, name, key and the user, site and device
 * limits, with the counts defaulting to 0. The (expiry, edition) constructor fixes the name to
 * "Evaluation" and leaves the key null, the (edition, name, key) constructor leaves expiry at 0,
 * and the no-argument one leaves everything to the setters.
 */
package asi.security;

/**
 * A javabean to store license info
 * 
 */

public class License {
	private long expiry = 0;
	private int edition = 0;
	private String name = null;
	private String key = null;
	private int maxUsers = 0 ;	
	private int maxSites = 0;
	private int maxDevices = 0 ;
	
	/**
	 * Constructor
	 * @param expiry : license expiry date
	 * @param edition : license edition
	 */
	public License(long expiry, int edition)  {		
		this.expiry = expiry;
		this.edition = edition;
		this.name = "Evaluation";
	}//constructor
	
	/**
	 * Constructor
	 * @param edition
	 * @param name
	 * @param key
	 */
	public License(int edition, String name, String key)  {	
		this.key = key;
		this.edition = edition;
		this.name = name;
	}//constructor
	
	public License(){
	}

	public String getName() {
		return name;
	}
	
	public long getExpiry() {
		return expiry;
	}

	public String getKey() {
		return key;
	}
	
	public int getEdition() {
		return edition;
	}
	
	public int getMaxUsers() {
		return maxUsers;
	}	
	
	public int getMaxSites() {
		return maxSites;	
	}		
	
	public int getMaxDevices() {
		return maxDevices;	
	}	

	public void setEdition(int edition) {
		this.edition = edition;
	}
	
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setName(String name) {
		this.name = name;
	}
		
	public void setMaxSites(int sites) {
		maxSites = sites;	
	}	
	
	public void setMaxUsers(int users) {
		maxUsers = users ;	
	}
	
	public void setMaxDevices(int devices) {
		maxDevices = devices;	
	}	
	
	/**
	 * Joins the fields with "::" in the order name, maxSites, key, maxUsers, expiry, maxDevices,
	 * edition; a null name or key appears as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append("::");
		sb.append(getMaxSites());
		sb.append("::");		
		sb.append(getKey());
		sb.append("::");
		sb.append(getMaxUsers());
		sb.append("::");
		sb.append(getExpiry());
		sb.append("::");		
		sb.append(getMaxDevices());
		sb.append("::");		
		sb.append(getEdition());
		
		return sb.toString();

		
	}
}
