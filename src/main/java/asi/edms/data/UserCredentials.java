package asi.edms.data;

/**
 * UserCredentials
 *
 */
public class UserCredentials
{
	/**
	 * user id
	 */
	private String id = null;
	
	/**
	 * user login
	 */
	private String login = null;
	
	/**
	 * user password
	 */
	private String password = null;
	
	/**
	 * user email
	 */
	private String email = null;
	
	/**
	 * Every field starts null and setters accept anything, so getters may return null until the
	 * matching setter is called.
	 */
	public UserCredentials() 
	{
		;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getLogin() {
		return login;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getEmail() {
		return email;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String pwd) {
		password = pwd;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
