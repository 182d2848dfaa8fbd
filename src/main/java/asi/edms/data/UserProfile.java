/*
 * Holds one user's profile on top of the base resource. Most string getters replace a null field
 * with "" and store that back, so after one read the protected field is empty rather than null.
 * The login, first and last names, email, country and status are returned as stored. Status starts
 * as "P", locale as "EN" and the group code field as "G", and the setters assign values with no
 * checks.
 */
package asi.edms.data;

import java.sql.Timestamp;

/**
 * Contains user information
 */
public class UserProfile extends Resource
{
    protected String loginName=null;
    
    protected String firstName=null;
    protected String lastName=null;
    protected String email=null;
    protected String phone=null;
    protected String fax=null;
    protected String department=null;
    protected String title=null;
    protected String street=null;
    protected String displayName=null;
    protected String middleName=null;
    protected String nickname=null;
    /**
     * getStatus returns this unchanged, so it reads "P" until setStatus assigns a different value,
     * including null.
     */
    protected String status="P";
    protected String accountName=null;
    protected String mobile=null;
    protected String notes=null;
    protected String address=null;
    protected String country=null;
    protected Timestamp lastLogin = null;
    protected String company=null;
    protected Timestamp createdDate = null;
    protected String locale="EN";
    protected String groupCode = "G";//default value for group code set to Group
    
    
    /**
     * returns display name
     */
    public String getDisplayName()
    {
        // Because the "" is written back, same-package or subclass code that reads the protected
        // field after this call sees "" instead of null.
        this.displayName = (this.displayName!=null)?this.displayName:"";
        return this.displayName;
    }
    /**
     * returns status
     */
    public String getStatus()
    {
        return this.status;
    }
    
    
	public String getAddress()
	{
	    this.address = (this.address!=null)?this.address:"";
	    return this.address;
	}


	public String getTitle()
	{
	    this.title = (this.title!=null)?this.title:"";
	    return this.title;
	}


	public String getNickname()
	{
	    this.nickname = (this.nickname!=null)?this.nickname:"";
	    return this.nickname;
	}


	public String getDepartment()
	{
	    this.department = (this.department!=null)?this.department:"";
	    return this.department;
	}


	public String getMobile()
	{
	    this.mobile = (this.mobile!=null)?this.mobile:"";
	    return this.mobile;
	}

    public String getPhone()
    {
        this.phone = (this.phone!=null)?this.phone:"";
        return this.phone;
    }
   
	public String getFax()
	{
	    this.fax = (this.fax!=null)?this.fax:"";
	    return this.fax;
	}

	public String getCountry()
	{
	    // Unlike the getters around it, this one does not default, so it returns null when no
	    // country was set.
	    return this.country;
	}


	public String getStreet()
	{
	    this.street = (this.street!=null)?this.street:"";
	    return this.street;
	}


	public String getMiddleName()
	{
	    this.middleName = (this.middleName!=null)?this.middleName:"";
	    return this.middleName;
	}

    /**
     * get the user's account name
     */
    public String getAccountName()
    {
        this.accountName = (this.accountName!=null)?this.accountName:"";
        return this.accountName;
    }

    public String getLoginName()
    {
        // Returned as stored, so this is null until setLoginName runs.
        return this.loginName;
    }

	public String getNotes()
	{
	    this.notes = (this.notes!=null)?this.notes:"";
	    return this.notes;
	}


    /**
     * sets display name
     */
	public void setDisplayName( String name )
	{
		displayName = name;
	}


    /**
     * sets status
     */
	public void setStatus( String value )
	{
		status = value;
	}


	public void setAddress(String string) {
		address = string;
	}

	public void setTitle(String string) {
		title = string;
	}

	public void setNickname(String string) {
		nickname = string;
	}

	public void setLastLogin(Timestamp timestamp) {
		lastLogin = timestamp;
	}

	public void setCountry(String string) {
		country = string;
	}

	public void setDepartment(String string) {
		department = string;
	}

	public void setMobile(String string) {
		mobile = string;
	}

	public void setPhone(String string) {
		phone = string;
	}

	public void setFax(String string) {
		fax = string;
	}

	public void setCreatedDate(Timestamp timestamp) {
		createdDate = timestamp;
	}

	public void setCompany(String timestamp) {
		company = timestamp;
	}

	public void setStreet(String string) {
		street = string;
	}

	public void setMiddleName(String string) {
		middleName = string;
	}

	public void setLocale(String string) {
		locale = string;
	}
	/**
	 * set the user's account name 
	 */
	public void setAccountName( String name )
	{
		accountName = name;
	}

    /**
     * set the user's login name 
     */
    public void setLoginName( String name )
    {
        loginName = name;
    }

	public void setNotes(String string) {
		notes = string;
	}


	/**
	 * These name and email getters return null when unset, unlike the defaulting getters above.
	 */
	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String string)
	{
		lastName = string;
	}

	public String getFirstName()
	{
	    return firstName;
	}

	public void setFirstName(String string)
	{
		firstName = string;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String string)
	{
		email = string;
	}

    /**
     * always returns the Group code
     */
    public String getGroupCode()
    {
        // The literal "G" is returned without reading the group code field, so a value passed to
        // setGroupCode does not change what this method returns.
        return "G";
    }
    
    /**
     * set group code
     */
    public void setGroupCode(String value)
    {
        this.groupCode = value;
    }
}
