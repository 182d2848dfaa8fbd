/*
 * Mutable bean for a document class: id, name, description, folder, path, attribute list,
 * sequence, status, note and order, with every field starting at zero or null. The three-argument
 * constructor fills only the id, folder and path, and the other fields come through setters.
 * WorkflowHtmlRenderer reads each step's sequence, class id, folder and name, and treats a
 * sequence of 0 as "use the workflow's submit folder id".
 */
package asi.edms.data;

import java.util.List;

public class DocumentClass {
	private int classId = 0;
	private String name = null;
	private String description = null;
	private String path = null;
	private String folder = null;
	/**
	 * Raw list, so this class does not fix the element type.
	 */
	private List attributes = null;
    /**
     * 0 means unset to WorkflowHtmlRenderer, which then substitutes the workflow submit folder id
     * when building template keys.
     */
    private int sequence = 0;
    private int status = 0;
    private String note = null;
	private int order = 0;

	public DocumentClass() {
	}
	public DocumentClass(int id, String folder,
	String path) {
		classId = id;
		this.folder = folder;
		this.path = path;
	}

    public void setAttributes(List attributes) {
        this.attributes = attributes;
    }

    public List getAttributes() {
        return attributes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getSequence() {
		return sequence;
	}

	public int getStatus() {
		return status;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Returns the name itself, so the result is null until setName has been called.
	 */
	public String toString() {
		return name;
	}
}
