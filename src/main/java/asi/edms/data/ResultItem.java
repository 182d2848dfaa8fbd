/*
 * A public-field record of a name, numeric id and description, either built directly or parsed
 * from one semicolon-separated line.
 */
package asi.edms.data;

public class ResultItem {
	public String name = null;
	public int id = 0;
	public int ids[] = null;
	public String description = null;
	
	public ResultItem(String name, int id, String description) {
		this.name = name;
		this.id = id;
		this.description = description;
	}
	
	/**
	 * Splits on ';' into name, id and description, as in "12.msg;5;note". Fewer than three fields
	 * throws ArrayIndexOutOfBoundsException, a non-integer id throws NumberFormatException, and
	 * ids stays null.
	 */
	public ResultItem(String line) {
		String [] array = line.split(";");
		this.name = array[0];
		this.id = Integer.parseInt(array[1]);
	
		this.description = array[2];
	}

}
