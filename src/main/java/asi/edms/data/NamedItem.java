/*
 * Plain id and name holder with an optional code; toString renders id 5 and name A as id:5;Name=A.
 */
package asi.edms.data;

public class NamedItem {
	protected int id = 0;
	protected String name = null;
	protected String code = null;

	public NamedItem() {
	}

	public NamedItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String toString() {
		return "id:" + id + ";Name=" + name;
	}

}
