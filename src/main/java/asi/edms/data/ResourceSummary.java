/*
 * Extends Resource with summary fields (sequence, rank, code, label, date, reference, note) and
 * renders the main ones as a single "#"-separated string.
 */
package asi.edms.data;

public class ResourceSummary extends Resource {
	protected int sequence = 0;
	protected int rank = 0;
	protected String code = null;
	protected String label = null;
	protected java.sql.Date date;
	protected String reference = null;
	protected String note = null;
	protected int total = 0;
	
	public String getCode() {
		return this.code;
	}

	public String getLabel() {
		return this.label;
	}

	public java.sql.Date getDate() {
		return this.date;
	}

	public String getReference() {
		return this.reference;
	}

	public String getNote() {
		return this.note;
	}

	public void setCode(String key) {
		this.code = key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDate(java.sql.Date date) {
		this.date = date;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * The order is date, label, sequence, code, rank. For example, label "Inv", sequence 3, code
	 * "A1" and rank 2 give "<date>#Inv#3#A1#2". date must be set first, because toString is called
	 * on it directly; a null label or code prints as "null".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append(this.date.toString());
		buf.append("#");
		buf.append(this.label);
		buf.append("#");
		buf.append(String.valueOf(this.sequence));
		buf.append("#");
		buf.append(this.code);
		buf.append("#");
		buf.append(String.valueOf(this.rank));		
		return buf.toString();		
	}

}
