package asi.edms.data;

/**
 * ResourceInfo gives the detail information about the resource.
 */

public class ResourceInfo {
	/**
	 * Describes one resource. type defaults to "D"; size, date and row count stay at 0 or null
	 * unless a constructor or setter gives them.
	 */
	protected int id = 0;
	protected String name = null;
	protected String type = "D";
	protected int category = 0;
	protected long size = 0;
	protected java.sql.Date date = null;
	protected int rowCount = 0;
	protected boolean active = false;
	protected String source = null;
	protected boolean hidden = false;
	protected int priority = 0;
	private boolean deleted = false;
	
	/**
	 * Private no-arg constructor, so callers must supply name, category and type.
	 */
	@SuppressWarnings("unused")
	private ResourceInfo() {
		
	};
	
	/**
	 * This form stores the id argument as category and leaves the id at 0.
	 */
	public ResourceInfo(String name, int id, String type) {
		this.name = name;
		this.type = type;
		this.category = id;
	}

	public ResourceInfo(int id, String name, int category, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.category = category;
	}

	public ResourceInfo(int id, String name, int category, String type, java.sql.Date date, long len) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.category = category;
		this.size = len;
		this.date = date;
	}

	public void setRowCount(int nrows) {
		this.rowCount = nrows;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	} 

	/**
	 * @return the id for the resource.
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name of the resource.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type of the resource.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the category information of the resource.
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * @return the size of the resource.
	 */
	public long getSize() {
		return this.size;
	}
	
	/**
	 * @return the date of the resource.
	 */
	public java.sql.Date getDate() {
		return date;
	}

	/**
	 * @return the row count of the resource.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return if the resource is active or not.
	 */
	public boolean isActive() {
		return active;
	} 

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return this.source;
	} 
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public boolean isHidden() {
		return this.hidden;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return this.priority;
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void setDeleted(boolean value) {
		this.deleted = value;
	}
}
