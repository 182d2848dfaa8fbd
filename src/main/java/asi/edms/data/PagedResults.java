/*
 * A mutable settings bean holding an enabled flag, a duration with its duration type code, a
 * recipient list and an option type, each read and written through plain getters and setters.
 */
package asi.edms.data;

import java.util.List;

public class PagedResults {
	private boolean enabled = false;
	private int duration = 0;
	private int durationType = 0;
	private List recipients = null;
	/**
	 * Defaults to 1, while the other numeric settings default to 0.
	 */
	private int optionType = 1;
	
	public PagedResults() {
		
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	public int getDurationType() {
		return this.durationType;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setDurationType(int durationType) {
		this.durationType = durationType;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public List getRecipients() {
		return this.recipients;
	}
	
	public void setRecipients(List recipients) {
		this.recipients = recipients;
	}
	
	public int getOptionType() {
		return this.optionType;
	}
	
	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

}
