/*
 * Reads and writes user account data through JDBC. It looks up a joined Users and User_Contacts
 * row by login or by id into a UserProfile, checks resource ownership and domain membership,
 * fetches an email, and runs a three-statement update of contact, person and password rows. A
 * single static connection manager, built from the default configuration on first need, is shared
 * by all instances, and each method holds one connection for its whole run and releases it on
 * exit. Login-based queries match only users with Active >= 0, and lookups return null or false
 * when no row matches.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class UserContactDao 
{
	/**
	 * Shared by all instances and set by the first call that finds it null; later calls reuse it.
	 */
	private static DbConnectionManager database = null;

	/**
	 * Check if the user exists.
	 * @param uid
	 * @return true if the user exists
	 */
	public boolean isValidUser(String uid) throws Exception {
		// Delegates entirely to UserDataAccess, so no connection is opened here.
		return UserDataAccess.userExists(uid);
	}
	
	/**
	 * Update the User contact details, the person name and the password.
	 * @param contact UserProfile
	 * @param lid
	 */
	public void updateContact(UserProfile contact, String lid)
		throws Exception
	{
		Connection conn = null;
		CallableStatement stmt = null;
		String sqlSelectString = null;
		
		// Only a case-insensitive "ORACLE" selects SYSDATE; any other value, including a missing
		// property, selects the getdate() form.
		String dbType = AppConfig.getDefaultInstance().getProperty("DATABASE");
		
		try
		{
			if ( database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
			
			// update User_Contacts
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				sqlSelectString = "UPDATE User_Contacts SET " +
					"Title=?, First_Name=?, Last_Name=?, Email=?, Company=?, " + 
					"Position=?, Address=?, Postcode=?, Country=?, Address_Type=?, " + 
					"Telephone=?, Fax=?, URL=?, Comments=?, Membership=?, " + 
					"Last_Update=SYSDATE " + 
					"WHERE User_ID IN (SELECT User_ID  " +
					"FROM Users  WHERE (User_Login = ? AND Active >= 0))";
			}
			else
			{				
				sqlSelectString = "UPDATE User_Contacts SET " +
					"Title=?, First_Name=?, Last_Name=?, Email=?, Company=?, " + 
					"Position=?, Address=?, Postcode=?, Country=?, Address_Type=?, " + 
					"Telephone=?, Fax=?, URL=?, Comments=?, Membership=?, " + 
					"Last_Update=getdate() " + 
					"WHERE User_ID IN (SELECT User_ID  " +
					"FROM Users  WHERE (User_Login = ? AND Active >= 0))";
			}
			
			// The first fifteen placeholders fill the SET list in order, and the sixteenth, taken
			// from contact.getFirstName(), is the login in the WHERE subquery, so the bindings
			// below must stay in step with the column list.
			stmt = conn.prepareCall(sqlSelectString);
			int col = 1;
			stmt.setString(col++, contact.getEmail());// title
			stmt.setString(col++, contact.getPhone());// first name
			stmt.setString(col++, contact.getFax());// last name
			stmt.setString(col++, contact.getDepartment());// email
			stmt.setString(col++, contact.getTitle());// company
			stmt.setString(col++, contact.getStreet());// position
			stmt.setString(col++, contact.getNickname());// address
			stmt.setString(col++, contact.getMiddleName());// postcode
			stmt.setString(col++, contact.getCountry());// country
			stmt.setString(col++, contact.getStatus());// address type
			stmt.setString(col++, contact.getAccountName());// telephone
			stmt.setString(col++, contact.getMobile());// fax
			stmt.setString(col++, contact.getNotes());// URL
			stmt.setString(col++, contact.getAddress());// comments
			stmt.setString(col++, contact.getGroupCode());// membership
			stmt.setString(col++, contact.getFirstName());// user login
			
			// All three updates run one after another on the same connection, and each statement
			// is closed before the next is prepared, so only one is open at a time.
			stmt.executeUpdate();
			
			// update PERSON details.
			stmt.close();
			// Persons is reached through Users.Per_ID, and the last name is bound before the first
			// name to match the SET order.
			sqlSelectString = "UPDATE Persons SET Per_LName=?, Per_FName = ? " +
				"WHERE Per_ID IN (SELECT Per_ID FROM Users  WHERE User_Login = ?  and Active >= 0 ) ";			
			
			stmt = conn.prepareCall(sqlSelectString);
			col = 1;
			stmt.setString(col++, contact.getFax());// last name
			stmt.setString(col++, contact.getPhone());// first name
			stmt.setString(col++, contact.getFirstName());// user login
			
			stmt.executeUpdate();
			
			stmt.close();
			// Stores the value from contact.getLastName() in User_Password for the active user
			// whose login comes from contact.getFirstName().
			sqlSelectString = " UPDATE Users  SET User_Password=?  " +
				"WHERE User_Login = ?  AND Active >= 0 ";			
			
			stmt = conn.prepareCall(sqlSelectString);
			col = 1;
			stmt.setString(col++, contact.getLastName());// password
			stmt.setString(col++, contact.getFirstName());// user login
			
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				throw e;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				stmt = null;
				conn = null;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		
	}
	
	/**
	 * @param userlogin
	 * @param sqlWhereClause
	 * @return the user profile, or null if not found
	 */
	public UserProfile findUserByLogin(String userlogin, String sqlWhereClause)
		throws Exception
	{
		UserProfile up = null;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet result = null;
		String sqlSelectString = null;
		
		try
		{
			if ( database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
			
			// Both sides of the login comparison are upper-cased, so "jdoe" and "JDOE" find the
			// same row; the second OR branch matches only when the upper-cased input is SYSTEM.
			sqlSelectString = "SELECT u.User_ID, u.User_Login, u.User_Password, c.Title, c.First_Name, c.Last_Name, " +
			"c.Email, c.Company, c.Position, c.Address, c.Postcode, c.Country, c.Address_Type, c.Telephone, " +
			"c.Fax, c.URL, c.Comments, c.Membership, c.Create_User_ID, c.Create_Date, c.Last_User_ID, " +
			"c.Last_Update, c.Row_Language " +
			" FROM User_Contacts c, Users u WHERE ((Upper(u.User_Login) = ? " +
			"\tAND u.User_ID = c.User_ID " +
			"\tAND u.Active >= 0) or ";
			// The appended text closes the OR branch and the outer parentheses opened above.
			sqlSelectString = sqlSelectString + " (Upper(u.User_Login) = 'SYSTEM' " +
			"\tAND Upper(u.User_Login) = ? " + 
			"\tAND u.User_ID = c.User_ID " + 
			"\tAND u.Active >= 0)) ";
			
			stmt = conn.prepareCall(sqlSelectString);
			 
			int col = 1;
			// The same upper-cased login fills both placeholders, one for each OR branch; a null
			// login throws NullPointerException here before any query runs.
			stmt.setString(col++, userlogin.toUpperCase());
			stmt.setString(col++, userlogin.toUpperCase());
			result = stmt.executeQuery();
			// Only the first matching row is read; if none matches, up stays null and is returned
			// as null.
			if (result.next())
			{
				// Values are read by position, so col must advance once for each selected column
				// in SELECT order for every later setter to receive its column.
				col = 1;
				up = new UserProfile();
								up.setLoginName(result.getString(col++));// User_ID
								up.setFirstName(result.getString(col++));// User_Login
								up.setLastName(result.getString(col++));// User_Password
								up.setEmail(result.getString(col++));// Title
								up.setPhone(result.getString(col++));// First_Name
								up.setFax(result.getString(col++));// Last_Name
								up.setDepartment(result.getString(col++));// Email
								up.setTitle(result.getString(col++));// Company
								up.setStreet(result.getString(col++));// Position
								up.setNickname(result.getString(col++));// Address
								up.setMiddleName(result.getString(col++));// Postcode
								up.setCountry(result.getString(col++));// Country
								up.setStatus(result.getString(col++));// Address_Type
								up.setAccountName(result.getString(col++));// Telephone
								up.setMobile(result.getString(col++));// Fax
								up.setNotes(result.getString(col++));// URL
								up.setAddress(result.getString(col++));// Comments
								up.setGroupCode(result.getString(col++));// Membership
								// Skipping Create_User_ID keeps the reads aligned; without this
								// step the following getTimestamp would read that id column
								// instead of Create_Date.
								col++;// Create_User_ID
								up.setLastLogin(result.getTimestamp(col++));// Create_Date
								up.setCompany(result.getString(col++));// Last_User_ID
								up.setCreatedDate(result.getTimestamp(col++));// Last_Update
								up.setLocale(result.getString(col++));// Row_Language
			}
		}
		catch (Exception e)
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				result = null;
				up = null;
				throw e;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				stmt = null;
				conn = null;
				result = null;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		return up;
	}
	/**
	 * @param userid
	 * @return the user profile, or null if not found
	 */
	public UserProfile findUserById(String userid)
		throws Exception
	{
		
		UserProfile up = null;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet result = null;
		String sqlSelectString = null;
		
		try
		{
			if ( database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
			
			// Unlike the login lookup, this query has no Active filter, so inactive users are also
			// found; the id is compared upper-cased on the column side.
			sqlSelectString = "SELECT u.User_ID, u.User_Login, u.User_Password, c.Title, c.First_Name, c.Last_Name, " +
			"c.Email, c.Company, c.Position, c.Address, c.Postcode, c.Country, c.Address_Type, c.Telephone, " +
			"c.Fax, c.URL, c.Comments, c.Membership, c.Create_User_ID, c.Create_Date, c.Last_User_ID, " +
			"c.Last_Update, c.Row_Language " +
			" FROM User_Contacts c, Users u WHERE UPPER(u.User_ID) = ? " +
			"\tAND u.User_ID = c.User_ID"; 
			
			stmt = conn.prepareCall(sqlSelectString);
			 
			int col = 1;
			// A null userid throws NullPointerException here before any query runs.
			stmt.setString(col++, userid.toUpperCase());
			
			result = stmt.executeQuery();
			if (result.next())
			{
				col = 1;
				up = new UserProfile();
				up.setLoginName(result.getString(col++));// User_ID
				up.setFirstName(result.getString(col++));// User_Login
				up.setLastName(result.getString(col++));// User_Password
				up.setEmail(result.getString(col++));// Title
				up.setPhone(result.getString(col++));// First_Name
				up.setFax(result.getString(col++));// Last_Name
				up.setDepartment(result.getString(col++));// Email
				up.setTitle(result.getString(col++));// Company
				up.setStreet(result.getString(col++));// Position
				up.setNickname(result.getString(col++));// Address
				up.setMiddleName(result.getString(col++));// Postcode
				up.setCountry(result.getString(col++));// Country
				up.setStatus(result.getString(col++));// Address_Type
				up.setAccountName(result.getString(col++));// Telephone
				up.setMobile(result.getString(col++));// Fax
				up.setNotes(result.getString(col++));// URL
				up.setAddress(result.getString(col++));// Comments
				up.setGroupCode(result.getString(col++));// Membership
				col++;// Create_User_ID
				up.setLastLogin(result.getTimestamp(col++));// Create_Date
				up.setCompany(result.getString(col++));// Last_User_ID
				up.setCreatedDate(result.getTimestamp(col++));// Last_Update
				up.setLocale(result.getString(col++));// Row_Language
			}
		}
		catch (Exception e)
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				result = null;
				up = null;
				throw e;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				stmt = null;
				conn = null;
				result = null;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		return up;
	}
	
	/**
	 * check if the resource is created by the input user.
	 * @param resourceId
	 * @param userlogin
	 * @return true if the active user with this login created the resource
	 */
	public boolean isDocResourceCreatedBy( int resourceId, String userlogin )
		throws Exception
	{
		boolean yes = false;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet result = null;
		String sqlSelectString = null;
		
		try
		{
			if ( database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
			
			// Joins the resource's creator id to Users, so the check succeeds only when the given
			// login, compared exactly and not upper-cased, belongs to an active user who created
			// that resource.
			sqlSelectString = " SELECT u.User_ID " + 
					 				 "\t FROM Doc_Resources r, Users u " +
					 				 "\tWHERE r.Create_User_ID = u.User_ID " + 
					 				 "\t\tAND r.Doc_Resource_ID = ? " +
					                 "\t\tAND u.User_Login = ?  and u.Active >= 0 ";
			
			stmt = conn.prepareCall(sqlSelectString);
			 
			// Positions are set directly rather than through a counter: 1 is the resource id and 2
			// is the login.
			stmt.setInt(1, resourceId );
			stmt.setString(2, userlogin );
			result = stmt.executeQuery();
			if ( result.next() )
			{
				yes = true;
			}
		}
		catch (Exception e)
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				result = null;
				
				throw e;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				stmt = null;
				conn = null;
				result = null;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		// False when no row matched, which includes a resource id that does not exist.
		return yes;
	}
	
	/*
	 *  Get the email address of the user.
	 */
	public String getEmail( String userId )
	throws Exception
	{
		String email = null;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet result = null;
		String sqlSelectString = null;
		
		try
		{
			if ( database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
			
			// Looks up by User_ID, not by login; the first matching row is used, and a missing
			// user gives null.
			sqlSelectString = "SELECT Email " + 
			                     " FROM User_Contacts WHERE User_ID =? ";
												 			
			stmt = conn.prepareCall(sqlSelectString);
				 
			int col = 1; 
			stmt.setString(col++, userId);
			result = stmt.executeQuery();
			if (result.next())
			{
				col = 1;
				// Only Email is read, so a null column value comes back as null, the same as a
				// missing row.
				email = result.getString(col++);
			}
		}
		catch (Exception e)
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				result = null;
				throw e;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				stmt = null;
				conn = null;
				result = null;
			}
			catch (Exception closeException)
			{
				throw closeException;
			}
		}
		return email;
	}
	
	/**
	 * @param Domain_ID
	 * @param User_ID
	 * @return true if user is in the domain, or is a Super Admin.
	 */
	public boolean isUserInDomain(String Domain_ID, String User_ID)
	throws Exception
{
	// Stays false unless a membership row is found; a super admin returns true directly instead.
	boolean membership =false;
	Connection conn = null;
	CallableStatement stmt = null;
	ResultSet result = null;
	String sqlSelectString = null;
	
	try 
	{
		// Super admins are accepted before any connection is taken, so the finally block then
		// finds stmt and conn null and releases nothing.
		if (SuperAdminCheck.isSuperAdmin( User_ID ))
		{
			return true;
		}
		
		if (database == null) {
			database = DbConnectionManager.getInstance(AppConfig.getDefaultInstance());
		} 
	
		conn = database.getConnection();
			
		// Membership needs a User_Domain row that pairs this user with the domain; the join with
		// Users adds no Active check.
		sqlSelectString = "SELECT a.User_ID " +
							  " FROM Users a, User_Domain b " +
							  " WHERE a.User_ID = ? AND a.User_ID = b.User_ID " + 
							  " AND b.Domain_ID = ? ";
		
		stmt = conn.prepareCall(sqlSelectString);
		 
		int col = 1;
		stmt.setString(col++, User_ID);
		stmt.setString(col++, Domain_ID);
		result = stmt.executeQuery();
		if (result.next())
		{
			membership = true;
		}
	}
	catch ( Exception exc ) {
		throw exc;
	}
	finally {
		if (stmt != null)
			stmt.close();
		if (conn != null)
			database.releaseConnection(conn);
		stmt = null;
		conn = null;
		result = null;
	}
	// Reached only when the query actually ran, since the super-admin case has already returned.
	return membership;
}

}
