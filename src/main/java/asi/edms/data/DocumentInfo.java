/*
 * Holds the descriptive metadata of one stored document as a plain mutable bean: revision, parent
 * id, title, author, dates, size, status, type, page data, an owner submission and assorted
 * labels. Values go in through setters and come back through getters unchanged, except getNotes,
 * which turns a null into an empty string. No field is checked against another, so callers can
 * fill only the fields they need, in any order.
 */
package asi.edms.data;

import java.util.Date;

public class DocumentInfo
{
	/**
	 * Starts at 0 and changes only through setRevision; nothing in this class increments it.
	 */
	private int revision = 0;
	private int parentId = 0;
    private String path = null;
	private String title = null;
	private String author = null;
	private String comment = null;
	private String summary = null;
	private Date createdDate = null;
	private Date modifiedDate = null;
	/**
	 * Held as a long, so sizes beyond the int range are kept without truncation.
	 */
	private long size = 0;
	/**
	 * Status and type are bare int codes with no range check, so any int is accepted.
	 */
	private int status = 0;
	private int type = 0;
	
	private boolean hidden = false;
	private boolean archived = false;
	private boolean readOnly = false;
	private int priority = 0;
	private String notes = null;
	private String keywords = null;
	private String mimeType = null;
	
	private int pageNumber = 0;
	private int sortIndex = 0;
	
	private boolean locked = false;
	private int pageCount = 0;
	
	private DocSubmission ownerInfo = null;
	
	private String displayName = null;
	
	private String subject = null;
	private String location = null;
	
	private String extension = null;
	private int order = 0;
	
	private String sourceUrl = null;
	
	/**
	 * The only text field with a non-null default: getPlaceholder returns "N/A" until
	 * setPlaceholder replaces it, and setting null makes it null.
	 */
	private String placeholder = "N/A";
	
	/**
	 * Public and read or written directly, with no accessor; it stays 0 until a caller assigns it.
	 */
	public int maxItems = 0;
	
	private java.util.Date expiryDate = null;
    
	private String category = null;
	private String reference = null;
    	
    private String checksum = null; 
    private String tag = null; 
    private String region = null; 
	
	/**
	 * Most of these assignments repeat the declared defaults, so the only real change is type,
	 * which becomes 106 instead of the declared 0; getType on a fresh object therefore returns
	 * 106.
	 */
	public DocumentInfo()
	{
		revision = 0;
		parentId = 0;
		title = null;
		author = null;
		comment = null;
		summary = null;
		createdDate = null;
		modifiedDate = null;
		size = 0;
		type = 106;
	}
	
	public String getRegion()
	{
		return this.region;
	}
	
	public void setRegion(String reg)
	{
		this.region = reg;
	}
	
	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setTag(String tag) {
		this.tag  = tag;
	}

	public String getTag() {
		return tag;
	}
	
	public int getRevision()
	{
		return revision;
	}
	
	public void setRevision(int revision)
	{
		this.revision = revision;
	}
	
	public int getParentId()
	{
		return parentId;
	}
	
	public void setParentId(int parentId)
	{
		this.parentId = parentId;
	}
    
    public void setPath(String path)
    {
        this.path = path;
    }

	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAuthor()
	{
		return author;
	}
	
	public void setAuthor(String author)
	{
		this.author = author;
	}


	public String getComment()
	{
		return comment;
	}
	
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public String getSummary()
	{
		return summary;
	}
	
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
	
	public Date getCreatedDate()
	{
		return createdDate;
	}
	
	/**
	 * Stores the caller's Date object itself, so changing that Date afterwards also changes what
	 * getCreatedDate returns; the same holds for the modified and expiry dates.
	 */
	public void setCreatedDate(Date createdDate)
	{
		this.createdDate = createdDate;
	}
	
	public Date getModifiedDate()
	{
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}

	public long getSize()
	{
		return size;
	}
	
	public void setSize(long size)
	{
		this.size = size;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}
	
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/**
	 * @param locked The locked to set.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @return Returns the locked.
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * @param pageCount The pageCount to set.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	/**
	 * @return Returns the pageCount.
	 */
	public int getPageCount() {
		return pageCount;
	}
	
	/**
	 * @param notes The notes to set.
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * @return Returns the notes.
	 */
	public String getNotes() 
	{
		// A null value is reported as an empty string, so callers can append or compare notes
		// without a null check; setNotes(null) still stores null.
		if(notes == null) 
			return "";
		else
			return notes;
	}

	/**
	 * @param keywords The keywords to set.
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	/**
	 * @return Returns the keywords.
	 */
	public String getKeywords() {
		// Unlike getNotes, this returns null when keywords were never set.
		return keywords;
	}

	/**
	 * @param mimeType The mimeType to set.
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	/**
	 * @return Returns the mimeType.
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * @return Returns the pageNumber.
	 */
	public int getPageNumber() {
		return pageNumber;
	}
	
	/**
	 * @return Returns the sortIndex.
	 */
	public int getSortIndex() {
		return sortIndex;
	}

	/**
	 * @param pageNumber The pageNumber to set.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	/**
	 * @param sortIndex The sortIndex to set.
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	/**
	 * @param ownerInfo The ownerInfo to set.
	 */
	public void setOwnerInfo(DocSubmission ownerInfo) {
		// Keeps a reference to the given submission rather than a copy; passing null clears the
		// owner.
		this.ownerInfo = ownerInfo;
	}
	
	/**
	 * @return Returns the ownerInfo.
	 */
	public DocSubmission getOwnerInfo() {
		return ownerInfo;
	}
	
	public void setSubject(String value) 
	{
		this.subject = value;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setLocation(String value) 
	{
		this.location = value;
	}

	public String getLocation() {
		return location;
	}

	public void setExtension(String value) {
		this.extension = value;
	}
	
	public String getExtension() {
		return this.extension;
	}

	public void setOrder(int val) {
		this.order = val;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setSourceUrl(String value) {
		this.sourceUrl = value;
	}
	
	/**
	 * An expiry date left unset stays null; nothing here compares it with the current time.
	 */
	public void setExpiryDate(java.util.Date date)
	{
		this.expiryDate = date;
	}
	
	public java.util.Date getExpiryDate()
	{
		return this.expiryDate;
	}
			
	public void setCategory(String value) {
		this.category = value;
	}
	
	public String getCategory() {
		return this.category;
	}	
    
	
	public void setReference(String value) {
		this.reference = value;
	}
	
	public String getReference() {
		return this.reference;
	}	

    public void setChecksum(String value) {
		this.checksum = value;
	}
	
	public String getChecksum() {
		return this.checksum;
	}
}
