package asi.edms.data;

/**
 * An address-book contact of one user, optionally in one of the user's contact groups.
 */
public class Contact
{
	private int contactId = 0;
	private int groupId = 0;
	private String fullName = null;
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String company = null;
	private String position = null;
	private String address = null;
	private String city = null;
	private String state = null;
	private String postalCode = null;
	private String country = null;
	private String phone = null;
	private String fax = null;
	private String userId = null;
	private String webPage = null;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWebPage() {
		return webPage;
	}

	public void setWebPage(String webPage) {
		this.webPage = webPage;
	}

	/**
	 * Trims every text field to null-free form and fills the full name from the first and last
	 * names, or else the e-mail address, when none was given.
	 */
	public void normalize() {
		fullName = fullName == null ? "" : fullName.trim();
		firstName = firstName == null ? "" : firstName.trim();
		lastName = lastName == null ? "" : lastName.trim();
		email = email == null ? "" : email.trim();
		company = company == null ? "" : company.trim();
		position = position == null ? "" : position.trim();
		address = address == null ? "" : address.trim();
		city = city == null ? "" : city.trim();
		state = state == null ? "" : state.trim();
		postalCode = postalCode == null ? "" : postalCode.trim();
		country = country == null ? "" : country.trim();
		phone = phone == null ? "" : phone.trim();
		fax = fax == null ? "" : fax.trim();
		userId = userId == null ? "" : userId.trim();
		webPage = webPage == null ? "" : webPage.trim();
		if (fullName.length() == 0)
			fullName = (firstName + " " + lastName).trim();
		if (fullName.length() == 0)
			fullName = email;
	}
}
