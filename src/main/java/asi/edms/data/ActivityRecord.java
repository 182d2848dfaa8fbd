package asi.edms.data;

import java.sql.Timestamp;

/**
 * Plain record; the activity flag starts as "F", and prefix and suffix start empty rather than
 * null.
 */
public class ActivityRecord {

	/**
	 * Activity record of item
	 */
	protected int recordId = 0;

	protected int sequenceNo = 0;

	protected Timestamp timestamp = null;

	protected String createdBy = null;

	protected String modifiedBy = null;

	protected String description = null;

	protected String comment = null;

	protected String activeFlag = "F";

	protected String prefix = "";

	protected String suffix = "";

	/**
	 * Constructor
	 */
	public ActivityRecord() {

	}

	/**
	 * Constructor
	 * 
	 * @param seq
	 * @param timestamp
	 * @param createdBy
	 * @param modifiedBy
	 * @param description
	 * @param comment
	 */
	public ActivityRecord(int seq, Timestamp timestamp, String createdBy,
			String modifiedBy, String description, String comment) {
		super();
		this.sequenceNo = seq;
		this.timestamp = timestamp;
		this.createdBy = createdBy;
		this.modifiedBy = modifiedBy;
		this.description = description;
		this.comment = comment;
	}

	/**
	 * @return Returns the recordId.
	 */
	public int getRecordId() {
		return recordId;
	}

	/**
	 * @return Returns the sequenceNo.
	 */
	public int getSequenceNo() {
		return sequenceNo;
	}

	/**
	 * @return Returns the timestamp.
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * @return Returns the createdBy.
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @return Returns the modifiedBy.
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return Returns the comment.
	 */
	public String getComment() {
		return comment;
	}

	public String getActiveFlag() {
		return this.activeFlag;
	}

	/**
	 * @return Returns the prefix.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param recordId
	 *            the recordId to set
	 */
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	/**
	 * @param sequenceNo
	 *            the sequenceNo to set
	 */
	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param createdBy
	 *            The createdBy to set.
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @param modifiedBy
	 *            The modifiedBy to set.
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param comment
	 *            The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @param activeFlag
	 *            the activeFlag to set
	 */
	public void setActiveFlag(String activeFlag) {
		this.activeFlag = activeFlag;
	}

	/**
	 * Builds the prefix from the given parts, separated by a space.
	 * 
	 * @param role
	 * @param aliasName
	 */
	public void setPrefixParts(String role, String aliasName) {
		// With both parts, e.g. "Admin" and "Jo", the prefix becomes "Admin Jo". With only the
		// alias, it is added to whatever prefix was already there; with only the role, it keeps a
		// trailing space.
		if(role != null) {
			this.prefix = role +" ";
		}
		if(aliasName != null) {
			this.prefix += aliasName;
		}		
	}
	
	/**
	 * Builds the suffix from the given parts, separated by a space.
	 * 
	 * @param phase
	 * @param result
	 */
	public void setSuffixParts(String phase, String result) {
		// Works the same way as the prefix: "Review" plus "OK" gives "Review OK", and a result
		// alone is appended to the old suffix.
		if (phase != null) {
			this.suffix = phase + " ";
		}
		if (result != null) {
			this.suffix += result;
		}
	}

	/**
	 * Only an exact "T" counts as active; "t" or "Y" do not, and a null flag would throw.
	 */
	public boolean isActive() {

		boolean active = false;
		if (this.activeFlag.equals("T")) {
			active = true;
		}
		return active;
	}

}
