/*
 * Mutable holder pairing an integer code, which defaults to 0, with a text label, which defaults
 * to null.
 */
package asi.edms.data;

public class CodeLabelPair {
	private int code = 0;
	private String label = null;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

}
