package asi.edms.data;

public class ContactInfo 
{
	protected String firstName = null;
	
	protected String lastName = null;
	
	/* O:Online, F:Offline, R:Request for Online */
	protected String accessLabel = null;
	
	protected String company = null;
	
	protected String email = null;
	
	protected String phone = null;
	
	protected String fax = null;

	//
	// constructor
	//
	public ContactInfo()
	{
		;
	}
	

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAccessLabel() {
		return accessLabel;
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getFax() {
		return fax;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @param accessCode
	 */
	public void setAccessCode(String accessCode) 
	{
		if ( accessCode.equals( "O" ) )
		{
			accessLabel = "Online";
		}
		else if ( accessCode.equals( "F" ) )
		{
			accessLabel = "Offline";
		}
		else if ( accessCode.equals( "R" ) )
		{
			accessLabel = "Request for online";
		}
		else
			accessLabel = "Online";
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

}
