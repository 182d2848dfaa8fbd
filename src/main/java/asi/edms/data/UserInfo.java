package asi.edms.data;

import java.sql.Timestamp;
import java.util.List;

/**
 * User profile holder. The defaults are status "P", language "EN", gender "G" and access level 1.
 */
public class UserInfo {

	/**
	 * user contact information
	 */
	protected String title = null;

	protected String fullName = null;

	protected String loginName = null;

	protected String middleInitial = null;

	protected String extension = null;
	/**
	 * user contact information
	 */
	protected String location = null;

	protected String country = null;

	protected String state = null;

	protected String phone = null;

	protected String company = null;

	protected String city = null;

	protected String email = null;

	protected String groupName = null;

	protected String nickname = null;

	protected String department = null;

	protected String officePhone = null;

	protected String fax = null;

	protected String status = "P";

	protected String photoPath = null;

	protected String address = null;

	protected String comments = null;

	protected String website = null;

	protected String memo = null;

	protected String middleName = null;

	protected String roleName = null;

	protected Timestamp createdDate = null;

	protected String zipCode = null;

	protected Timestamp modifiedDate = null;

	protected String language = "EN";

	protected String gender = "G";

	protected String shortCode = null;

	protected int sequence = 0;

	protected int revision = 0;

	protected String jobTitle = null;

	protected String altEmail = null;

	protected int accessLevel = 1;

	protected int maxRetries = 0;

	/**
	 * user group
	 */
	protected List groups = null;

	/**
	 * note
	 */
	protected String note = null;

	/**
	 * @return the revision
	 */
	public int getGroupName() {
		// Despite its name, getGroupName returns the revision number; the group name comes from
		// getGroupNameAlt.
		return revision;
	}

	/**
	 * @param revision
	 *            the revision to set
	 */
	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * @param seq
	 *            the sequence to set
	 */
	public void setSequence(int seq) {
		this.sequence = seq;
	}

	/**
	 * @return the jobTitle
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * @return the altEmail
	 */
	public String getAltEmail() {
		return altEmail;
	}

	/**
	 * @return the department
	 */
	public String getDepartment() {
		return this.department;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * @return Returns the middleName.
	 */
	public String getMiddleName() {
		return this.middleName;
	}

	/**
	 * @return Returns the groupName.
	 */
	public String getGroupNameAlt() {
		return this.groupName;
	}

	/**
	 * @return Returns the fax.
	 */
	public String getFax() {
		return this.fax;
	}

	/**
	 * @return Returns the createdDate.
	 */
	public Timestamp getCreatedDate() {
		return this.createdDate;
	}

	/**
	 * @return Returns the role.
	 */
	public String getRoleName() {
		return this.roleName;
	}

	/**
	 * @return Returns the loginName.
	 */
	public String getLoginName() {
		return this.loginName;
	}

	/**
	 * @return Returns the email.
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * @return Returns the address.
	 */
	public String getAddress() {
		return this.address;
	}

	/**
	 * @return Returns comments
	 */
	public String getComments() {
		return this.comments;
	}

	/**
	 * @return Returns the company
	 */
	public String getCompany() {
		return this.company;
	}

	/**
	 * @return Returns the city
	 */
	public String getCity() {
		return this.city;
	}

	/**
	 * @return Returns the fullName
	 */
	public String getFullName() {
		return this.fullName;
	}

	/**
	 * @return Returns modifiedDate
	 */
	public Timestamp getModifiedDate() {
		return this.modifiedDate;
	}

	/**
	 * @return the ZipCode
	 */
	public String getZipCode() {
		return zipCode;
	}

	public String toString() {
		// Null fields print as "null", for example "null  email:null".
		return this.fullName + "  email:" + this.email;
	}

	/**
	 * @return the groups
	 */
	public List getGroups() {
		return groups;
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return this.extension;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return this.location;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return this.country;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return this.state;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @return the shortCode, cut to at most 10 characters
	 */
	public String getShortCode() {
		// Reading also shortens the stored value, so after a 12-character code is read, only its
		// first 10 characters are kept.
		if (this.shortCode != null && shortCode.length() > 10) {
			this.shortCode = this.shortCode.substring(0, 10);
		}
		return shortCode;
	}

	/**
	 * @return the middleInitial
	 */
	public String getMiddleInitial() {
		return middleInitial;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return this.nickname;
	}

	/**
	 * @return the officePhone
	 */
	public String getOfficePhone() {
		return this.officePhone;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return the photoPath
	 */
	public String getPhotoPath() {
		return this.photoPath;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return this.phone;
	}

	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return Returns the website.
	 */
	public String getWebsite() {
		return this.website;
	}

	/**
	 * @return the memo
	 */
	public String getMemo() {
		return this.memo;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return this.note;
	}

	/**
	 * @param title the jobTitle to set
	 */
	public void setJobTitle(String title) {
		this.jobTitle = title;
	}

	/**
	 * @param email the altEmail to set
	 */
	public void setAltEmail(String email) {
		this.altEmail = email;
	}

	/**
	 * @param department the department to set
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @param middleName the middleName to set
	 */
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @param fax the fax to set
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * @param date the createdDate to set
	 */
	public void setCreatedDate(Timestamp date) {
		this.createdDate = date;
	}

	/**
	 * @param roleName the role to set
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param date the modifiedDate to set
	 */
	public void setModifiedDate(Timestamp date) {
		this.modifiedDate = date;
	}

	/**
	 * @param code the ZipCode to set
	 */
	public void setZipCode(String code) {
		this.zipCode = code;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(List groups) {
		this.groups = groups;
	}

	/**
	 * @param extension the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @param shortCode the shortCode to set
	 */
	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	/**
	 * @param middleInitial the middleInitial to set
	 */
	public void setMiddleInitial(String middleInitial) {
		this.middleInitial = middleInitial;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param officePhone the officePhone to set
	 */
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @param photoPath the photoPath to set
	 */
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param website the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * @param memo the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the accessLevel
	 */
	public int getAccessLevel() {
		return this.accessLevel;
	}

	/**
	 * @param accessLevel the accessLevel to set
	 */
	public void setAccessLevelValue(int accessLevel) {
		// This is the only setter for accessLevel.
		this.accessLevel = accessLevel;
	}

	/**
	 * @return the maxRetries
	 */
	public int getMaxRetries() {
		return this.maxRetries;
	}

	/**
	 * @param maxRetries the maxRetries to set
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * Parses the text; a value that is not a number sets 0.
	 * 
	 * @param maxRetries the maxRetries to set, as text
	 */
	public void setMaxRetriesText(String maxRetries) {

		// Null, blank or non-numeric text such as "3x" sets 0. Overflowing text also sets 0,
		// because parseInt throws for values outside the int range.
		try {
			this.maxRetries = Integer.parseInt(maxRetries);
		} catch (Exception ex) {
			this.maxRetries = 0;
		}
	}

}
