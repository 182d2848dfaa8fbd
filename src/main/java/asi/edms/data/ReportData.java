package asi.edms.data;

/**
 * Text fields start as empty strings and are never null through the setters.
 */
public class ReportData {

	private String title = "";
	private String remarks = "";
	private String owner = ""; 	
	private String category = "";
	private String reportType = "";
	private int reportId = 0; 
	private String reportPath = "";	
	
	

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		if(isValueSet(title))
			this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		if(isValueSet(owner))
			this.owner = owner;
	}

	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		if(isValueSet(category))
			this.category = category;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	

	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return the reportId
	 */
	public int getReportId() {
		return reportId;
	}

	/**
	 * @param reportPath the reportPath to set
	 */
	public void setReportPath(String reportPath) {
		if(isValueSet(reportPath))
			this.reportPath = reportPath;
	}

	/**
	 * @return the reportPath
	 */
	public String getReportPath() {
		return reportPath;
	}

	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(String reportType) {
		if(isValueSet(reportType))
			this.reportType = reportType;
	}

	/**
	 * @return the reportType
	 */
	public String getReportType() {
		return reportType;
	}

	
	
	public String toString() {
		return "Report Data";
	}			
	
	/**
	 * Null and the literal text "null" (surrounding spaces ignored) count as unset, so the setters
	 * keep the previous value for them.
	 */
	public boolean isValueSet (String val){
		boolean result =false;
		
		if(val != null && !val.trim().equals("null"))
			result = true;
		
		return result;
	}

}
