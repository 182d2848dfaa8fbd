/*
 * Pairs an int type code, 0 by default, with a name that stays null until set.
 */
package asi.edms.data;

public class TypedName {
	
	private int type = 0;
	private String name = null;
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}

}
