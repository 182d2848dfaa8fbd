/*
 * Holds a certificate alias, its key password and a numeric id that is -1 until set, all through
 * plain accessors with no checks.
 */
package asi.edms.data;

public class CertificateAliasInfo {
	
	private int id = -1;	
	private String alias = null;
	private String keyPassword = null;
	
	public int getId() {
		return id;
	}
	public void setId(int newId) {
		id = newId;
	}
	public String getAlias() {
		return alias;
	}
		
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}
	
	public String getKeyPassword() {
		return keyPassword;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
}
