/*
 * Holds one setting as a numeric code, name, description and string value, all starting at 0 or
 * null. The description can be set but is not read back by this class.
 */
package asi.edms.data;

public class SettingEntry {

	protected int code;
	protected String name;
	protected String description;
	protected String value;
	
	
	public SettingEntry() {
		this.code = 0;
		this.name = null;
		this.description = null;
		this.value = null;
	}
	
	public int getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}	
	public void setCode(int code) {
		this.code = code;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}	
	public void setValue(String value) {
		this.value = value;
	}		
	
	
}
