/*
 * Mutable holder pairing an integer code with a label and a description, where the constructor
 * starts the code at 0 and both strings at null.
 */
package asi.edms.data;

public class CodeLabel {
	protected String label;
	protected String description;
	protected int code;
	
	
	/**
	 * Constructor for CodeLabel.
	 */
	public CodeLabel() {
		super();
		// Both strings stay null until their setters run, so callers must check them before use.
		label = null;
		description = null;
		code = 0;
	}
	
	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	public void setDescription(String des) {
		description = des;
	}

	public void setLabel(String l) {
		label = l;
	}
	
	public void setCode(int c) {
		code = c;
	}
}
