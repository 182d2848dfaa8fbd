/*
 * Holds the descriptive attributes of one document resource as plain mutable fields, each read
 * through a getter and written through a setter with no validation, conversion or cross-field
 * checks. Nothing ties the fields together, so callers decide which ones to fill and in what
 * order. Any field never set keeps its default: null for every String field, 0 for the two ints
 * and false for the boolean. Most values, including counts, flags and dates, are carried as text
 * exactly as handed in.
 */
package asi.edms.data;

public class DocResourceInfo {
  /**
   * Defaults to 0 rather than null, so getSortOrder cannot tell an order that was never set from
   * an explicit 0.
   */
  int sortOrder = 0;
  String name = null;
  String code = null;
  String title = null;
  String readAclId = null;
  String documentType = null;
  String createdBy = null;
  String modifiedBy = null;
  String createdDate = null;
  String notes = null;
  /**
   * Flags such as this one, templateFlag, indexEnabled and pdfEnabled are kept as Strings;
   * whatever text the caller supplies is stored and returned unchanged, with no mapping to a
   * boolean.
   */
  String ocrEnabled = null;
  String folderId = null;
  String lastUpdated = null;
  String creatorName = null;
  String statusCode = null;
  String rating = null;
  String access = null;
  String fileType = null;
  String resourceType = null;
  String versionName = null;
  String status = null;
  String updatedDate = null;
  String parentId = null;
  String domainId = null;
  String language =null;
  String templateFlag =null;
  String indexEnabled = null;
  String pdfEnabled = null;
  /**
   * Numeric-looking values such as versionNumber, accessCount and ratingTotal are held as text, so
   * a caller doing arithmetic must parse them and handle null or non-numeric content itself.
   */
  String versionNumber = null;
  String accessCount = null;
  String ratingTotal = null;
  String fsl = null;
  String accessUserId = null;
  
  /**
   * Starts false; only setActive changes it.
   */
  boolean active = false;
  
  /**
   * Unlike ratingTotal, the count is a primitive int, so it can never be null and reads 0 until
   * set.
   */
  int ratingCount = 0;
  String fslName = null;
  
  

  /**
   * Getters return the stored reference directly; a field that was never set returns its declared
   * default.
   */
  public String getParentId() {
    return parentId;
  }

  public String getDomainId() {
    return domainId;
  }

  public String getAccess() {
    return access;
  }

  public String getLanguage() {
    return language;
  }

  public String getIndexEnabled() {
    return indexEnabled;
  }

  public String getResourceType() {
    return resourceType;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getFileType() {
    return fileType;
  }

  

  public String getTitle() {
    return title;
  }

  public String getReadAclId() {
    return readAclId;
  }

  public String getDocumentType() {
    return documentType;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public String getVersionNumber() {
    return versionNumber;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public String getCreatedDate() {
    return createdDate;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public String getRating() {
    return rating;
  }

  public String getAccessCount() {
    return accessCount;
  }

  public String getStatus() {
    return status;
  }

  public String getUpdatedDate() {
    return updatedDate;
  }

  public String getTemplateFlag() {
    return templateFlag;
  }

  public String getPdfEnabled() {
    return pdfEnabled;
  }

  public String getRatingTotal() {
	    return ratingTotal;
	  }

    public boolean isActive() {
	    return active;
	  }

    public int getRatingCount() {
	    return ratingCount;
	  }

    public String getFslName() {
	    return fslName;
	  }
  
  /**
   * Setters overwrite unconditionally and accept null, which for the String fields simply puts
   * them back to their default.
   */
  public void setActive(boolean active) {
	    this.active = active;
	  }
  
  public void setRatingCount(int ratingCount) {
	    this.ratingCount = ratingCount;
	  }

  public void setFslName(String fslName) {
	    this.fslName = fslName;
	  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public void setDomainId(String domainId) {
    this.domainId = domainId;
  }

  public void setAccess(String access) {
    this.access = access;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setIndexEnabled(String indexEnabled) {
    this.indexEnabled = indexEnabled;
  }

  public void setResourceType(String resourceType) {
    this.resourceType = resourceType;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  

  public void setTitle(String title) {
    this.title = title;
  }

  public void setReadAclId(String readAclId) {
    this.readAclId = readAclId;
  }

  public void setDocumentType(String documentType) {
    this.documentType = documentType;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  public void setVersionNumber(String versionNumber) {
    this.versionNumber = versionNumber;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public void setCreatedDate(String createdDate) {
    this.createdDate = createdDate;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }

  public void setAccessCount(String accessCount) {
    this.accessCount = accessCount;
  }

  public void setStatus(String status)
  {
      this.status = status;
  }

  public void setUpdatedDate(String updatedDate)
  {
      this.updatedDate = updatedDate;
  }

  public void setTemplateFlag(String templateFlag)
  {
      this.templateFlag = templateFlag;
  }

  public void setPdfEnabled(String pdfEnabled)
  {
      this.pdfEnabled = pdfEnabled;
  }

  /**
   * Takes a primitive, so unlike the String setters it cannot reset the order to an absent value;
   * 0 is the closest match to the default.
   */
  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
    
  }

  public void setName(String name) {
    this.name = name;
  }
 
  public int getSortOrder() {
    return sortOrder;
  }

  public String getName() {
    return name;
  }

  public String getFsl() {
    return fsl;
  }

  public void setFsl(String fsl) {
    this.fsl = fsl;
  }

  public String getAccessUserId() {
    return accessUserId;
  }

  public void setAccessUserId(String accessUserId) {
    this.accessUserId = accessUserId;
  }

  public void setRatingTotal(String ratingTotal) {
    this.ratingTotal = ratingTotal;
  }
}
