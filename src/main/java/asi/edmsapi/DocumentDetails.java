/*
 * Plain data holder describing one document: private fields reached through getters and setters,
 * plus a set of public fields that callers read and write directly. The constructor gives every
 * new instance a revision of "1.0" and its own DocSubmission in options. The records list starts
 * null and is created by the first addRecord call.
 */
package asi.edmsapi;

import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentProperties;
import asi.edms.data.DocumentClass;
import asi.edms.data.FileData;

import java.util.LinkedList;
import java.util.List;

public class DocumentDetails {

	private FileData template = null;
	private String description;
	private String name;
	private String type;
	private String owner;
	private DocumentProperties workflow;
	private String label;
	private String path;
	private String status;
	private String subtitle = null;
	private String revision = null;
	private String comment = null;
	private String title = null;
	private int pageCount = 0;
	private int position = 0;
	private boolean enabled = false;
	private DocSubmission options = null;
	
	private String key = null;
	public int priority = 0;
	public String script = null;
	public int version;
	public String sourceUrl = null;
	public String tag = null;
	public boolean active = false;
	public boolean deleted = false;
	public long size = 0L;
	public String checksum = null;
	/**
	 * Raw list of DocumentClass entries; it stays null until addRecord runs, so getRecords can
	 * return null.
	 */
	@SuppressWarnings("unchecked")
	public List records = null;
	
	public Object attachment = null;
	/**
	 * No initializer, so summary is null until setSummary is called.
	 */
	private String summary;

	/**
	 * Explicitly nulls most fields. Revision starts at "1.0" rather than null, and options gets a
	 * fresh DocSubmission. No method in this class assigns template, description or name, so they
	 * stay null here and getTemplate and getName return null.
	 */
	public DocumentDetails() {
		super();
		template = null;
		description = null;
		name = null;
		type = null;
		owner = null;
		workflow = null;
		label = null;
		path = null;
		status = null;
		version = 0;
		options = new DocSubmission();
		revision = "1.0";
		comment = null;
	}

	public FileData getTemplate() {
		return template;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPosition() {
		return position;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getName() {
		return name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setWorkflow(DocumentProperties workflow) {
		this.workflow = workflow;
	}

	public DocumentProperties getWorkflow() {
		return workflow;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getRevision() {
		return revision;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public boolean isActive() {
		return active;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Creates a LinkedList on the first call and then appends in call order; duplicates and null
	 * are added as given.
	 */
	@SuppressWarnings("unchecked")
	public void addRecord(DocumentClass pRecord) {
		if (records == null) {
			records = new LinkedList();
		}
		records.add(pRecord);
	}

	/**
	 * Returns the live list rather than a copy, so changes a caller makes to it show in this
	 * object.
	 */
	@SuppressWarnings("unchecked")
	public List getRecords() {
		return records;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
