/*
 * Checks a password against the configured password for its role, ADMIN or CSR. Both passwords are
 * reread from AppConfig on each call, and any other role returns false.
 */
package asi.edmssvc;

import asi.utility.AppConfig;

public class PasswordVerifier
{
	// Methods:
	public PasswordVerifier() { }
	
	private void loadPasswords() throws Exception
	{
		config = AppConfig.getInstance();
		adminPassword = config.getProperty("adminPassword");
		csrPassword = config.getProperty("csrPassword");
	}
	
	public boolean checkPassword(String role, String password) throws Exception
	{
		loadPasswords();
		
		// Role names are compared case-sensitively.
		if (role.equals("ADMIN") == true)
		{
			if (password.equals(adminPassword))
			{
				return true;
			}
		}
		else if (role.equals("CSR") == true)
		{
			if (password.equals(csrPassword))
			{
				return true;
			}
		}
		
		return false;
	}

	// Fields:
	private AppConfig config;
	private String adminPassword, csrPassword;
}
