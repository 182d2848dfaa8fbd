/*
 * Plain holder of one labelled value with an ordering number and an enabled flag; the sequence
 * starts at -1 rather than 0, and the flag starts false.
 */
package asi.edms.data;

public class Setting 
{
	private int sequence = -1;
	private String label = null;
	private String value = null;
	private boolean enabled = false;	

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
