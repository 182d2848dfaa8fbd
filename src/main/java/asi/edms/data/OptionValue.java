/*
 * Holds one option value with its option id and details id. Only the value can be read back, and
 * toString renders all three, e.g. optId=2;detailsId=7;value=x.
 */
package asi.edms.data;

public class OptionValue {

	private int optionId;
	private int detailsId;
	private String value;
	
	public String getValue() {
		return this.value;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public void setDetailsId(int detailsId) {
		this.detailsId = detailsId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("optId=");
		str.append(this.optionId).append(";detailsId=").append(this.detailsId).append(";value=").append(this.value);
		return (str.toString());
	}

}
