/*
 * A Resource that carries a person id, which toString prints as "Person ID: " followed by the id.
 */
package asi.edms.data;

public class PersonInfo extends Resource {

	protected String personId;
	
	
	public PersonInfo() {
		
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Person ID: ").append(this.personId);
		
		return sb.toString();
	}
}
