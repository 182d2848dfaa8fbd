/*
 * Reads and writes role records and user-to-role links in a relational database through one shared
 * accessor from getInstance, which first sets up the logger and the pooled connection provider.
 * Each data method borrows a connection from that provider, runs one parameterized statement or
 * stored-procedure call, and maps any rows into CodeEntry or GroupMember objects. It then closes
 * the statement and returns the connection in a finally block. Except in countRoles, a failure
 * inside the try is logged and the method returns its default value (null, false, or an empty or
 * partly filled list) instead of throwing. The SQL text for role members is chosen at run time
 * from the configured database type.
 */
package asi.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;

/** RoleDataAccess class -- provides access to the role information
 *
 */
public class RoleDataAccess
{
	/**
	 * Shared instance, created by the first getInstance call that finds it null and returned by
	 * the calls after that.
	 */
	private static RoleDataAccess instance=null;

	/**
	 * Monitor object that getInstance synchronizes on while building and initializing the
	 * instance.
	 */
	private static String LOCK = "block";

	/**
	 * Pool that hands out connections; each data method returns its connection here through
	 * releaseConnection in its finally block.
	 */
	private DbConnectionManager connectionProvider=null;
	/**
	 * Logger that receives the error messages and the SQL trace line written by the data methods.
	 */
	private Logger dbManager=null;

	/**
	 * Constructor
	 */
	private RoleDataAccess() {
	}

	/**
	 * initialize - class initialization from database connection pool
	 * @exception Exception thrown if an exception arise
	 */
	private void initialize() throws Exception
	{
		// Both fields must be set before any data method runs, because every method uses them
		// without a null check.
		dbManager = Logger.getInstance();

		connectionProvider = DbConnectionManager.getInstance(AppConfig.getInstance());
	}

	/**
	 * Returns an initialized object of RoleDataAccess class
	 * @return an object of RoleDataAccess class
	 * @exception Exception thrown if an exception arise
	 */
	static public RoleDataAccess getInstance() throws Exception
	{
		// Lazily create the shared instance.
		if (instance == null)
		{
			synchronized (LOCK)
			{
				instance = new RoleDataAccess();
				// initialize runs after the assignment; if it throws, the exception reaches the
				// caller of getInstance.
				instance.initialize();
			}
		}
		return instance;
	}
	/**
	 * addMember -- add role memebr
	 * @param roleId role id
	 * @param userId user id
	 */
	public void addMember(String roleId, String userId) throws Exception
	{
		Connection conn = null;
		PreparedStatement statement = null;
		String sql = null;

		try
		{
			conn = connectionProvider.getConnection();
			// The placeholders take the user id first and then the role id, so the order of the
			// setString calls below must match the column list.
			sql = "INSERT INTO User_Role (User_ID, Role_ID) VALUES (?,?)" ;

			statement = conn.prepareStatement(sql);
			// inc is the 1-based JDBC parameter index and advances after each bind.
			int inc = 1;
			statement.setString(inc++, userId);
			statement.setString(inc++, roleId);
			statement.executeUpdate();
		}
		catch (Exception e)
		{
			// The error is logged and not rethrown, so the caller gets no sign that the row was
			// not added.
			dbManager.logError("DataRolesAction:addMember:", e);
		}
		finally
		{
			// These steps run whether or not the update succeeded: the statement is closed first,
			// then the connection goes back to the pool.
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
		}
	}
	/**
	 * deleteRoleMembers -- drop all members
	 * @param roleId role id
	 */
	public void deleteRoleMembers(String roleId) throws Exception
	{
		Connection conn = null;
		PreparedStatement statement = null;
		String sql = null;

		try
		{
			conn = connectionProvider.getConnection();
			// Removes every link row for the role and leaves the role row in Roles; if no rows
			// match, the update changes nothing.
			sql = "DELETE FROM User_Role WHERE Role_ID=?";

			statement = conn.prepareStatement(sql);
			int inc = 1;
			statement.setString(inc++, roleId);
			statement.executeUpdate();
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:deleteGroupMember:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
		}
	}

	/**
	 * deleteGroup
	 * @param roleId role id to delete
	 */
	public void deleteGroup(String roleId) throws Exception
	{
		Connection conn = null;
		java.sql.CallableStatement statement = null;
		String sql = null;

		try
		{
			conn = connectionProvider.getConnection();
			// Deletion is handed to the stored procedure usp_d_group, with the role id as its only
			// argument; what it removes is defined in the database.
			sql ="{call usp_d_group(?)} " ;
			statement = conn.prepareCall(sql);
			int inc = 1;
			statement.setString(inc++, roleId);
			statement.executeUpdate();
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:deleteGroup:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
		}
	}
	/**
	 * createGroup
	 * @param domainId user's domain id
	 * @param entry group name object
	 */
	public String createGroup (String domainId, CodeEntry entry)throws Exception
	{
		Connection conn = null;
		java.sql.CallableStatement statement = null;
		String sql = null;
		String groupId = null;

		try
		{
			conn = connectionProvider.getConnection();
			// The procedure takes four inputs (name, description, default flag, domain id) and a
			// fifth output parameter that carries the new id back.
			sql = "{call usp_i_group(?,?,?,?,?)} " ;
			statement = conn.prepareCall(sql);

			int inc = 1;
			//Role Name
			statement.setString (inc++, entry.getName());
			//Role Desciption
			statement.setString (inc++, entry.getValue());
			//Role Default
			statement.setString (inc++, entry.getExtra());
			//Domain ID
			statement.setString (inc++, domainId);
			// After four binds inc is 5, so the output parameter is registered at index 5 and read
			// back from that same index after execute.
			statement.registerOutParameter(inc, java.sql.Types.VARCHAR);

			statement.execute();
			groupId = statement.getString(inc);
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:createGroup:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null)
				connectionProvider.releaseConnection(conn);
		}
		// Returns null when the call fails, because groupId keeps its initial value.
		return groupId;
	}

	/*
	  Update an existing group. Role Name and Role Description only
	*/
	public void updateGroup (CodeEntry entry) throws Exception
	{
		Connection conn = null;
		PreparedStatement statement = null;
		String sql = null;

		try
		{
			conn = connectionProvider.getConnection();
			// Changes only the name and description; Role_Default and Domain_ID are left alone,
			// and the row is matched by the entry's code.
			sql ="UPDATE Roles set Role_Name=?, Role_Desc=? WHERE Role_ID=?";

			statement = conn.prepareStatement(sql);

			int inc = 1;
			//Role Name
			statement.setString (inc++, entry.getName());
			//Role Description
			statement.setString (inc++, entry.getValue());
			//Role ID
			statement.setString(inc++, entry.getCode());

			statement.executeUpdate();

		} catch (Exception e) {
			dbManager.logError("DataRolesAction:updateGroup:", e);
		} finally {
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
		}

		return;
	}


	/**
	 * getRoleMembers -- get members of a role
	 * @param domainId user domain id
     * @param roleId role id
	 * @return list of GroupMember
	 */
	public List getRoleMembers(String domainId, String roleId)throws Exception
	{
		// This list is returned even on failure, and any rows read before an error stay in it.
		List groupMemberList= new LinkedList();
		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;
		String sql = null;
		GroupMember gbean = null;

		try
		{
			conn = connectionProvider.getConnection();

			// Both dialects bind the same two parameters, domain id and then role id. Because AND
			// binds tighter than OR, the login named 'system' with Active at zero or above passes
			// the domain test without a User_Domain link, as long as it holds the role. DISTINCT
			// collapses the copies that such a row produces when paired with every User_Domain
			// row.
			String Oracle_sql = "SELECT DISTINCT TO_CHAR(c.Create_Date) as Register_Date, \t   u.User_Login as User_Login, \t   m.Description as Membership, \t   c.Country as Country, \t   c.First_Name || ' ' || c.Last_Name as Full_Name, \t   c.Email as Email, \t   c.User_ID as User_ID, \t   u.Active as Status, \t   n.Role_Name as Group_ FROM Users u, User_Contacts c, Doc_Membership m, Roles n, User_Role p, User_Domain d WHERE \tu.User_ID = c.User_ID \t\tAND (u.User_ID = d.User_ID AND d.Domain_ID = ? \t  or (u.User_Login = 'system' and u.Active >= 0)) \tAND c.Membership = m.Membership \tAND u.User_ID = p.User_ID \tAND n.Role_ID = p.Role_ID \tAND n.Role_ID = ? ORDER BY u.User_Login ";
			// Same query for the other dialect: CONVERT with style 126 into VARCHAR(10) keeps the
			// yyyy-mm-dd part of the date, and + joins the name parts where Oracle uses ||.
			String MSSQL_sql = "SELECT DISTINCT CONVERT(VARCHAR(10),c.Create_Date,126) as Register_Date, \t   u.User_Login as User_Login, \t   m.Description as Membership, \t   c.Country as Country, \t   c.First_Name + ' ' + c.Last_Name as Full_Name, \t   c.Email as Email, \t   c.User_ID as User_ID, \t   u.Active as Status, \t   n.Role_Name as Group_ FROM Users u, User_Contacts c, Doc_Membership m, Roles n, User_Role p, User_Domain d WHERE \tu.User_ID = c.User_ID \t\tAND (u.User_ID = d.User_ID AND d.Domain_ID = ? \t  or (u.User_Login = 'system' and u.Active >= 0)) \tAND c.Membership = m.Membership \tAND u.User_ID = p.User_ID \tAND n.Role_ID = p.Role_ID \tAND n.Role_ID = ? ORDER BY u.User_Login ";
			
			// Pick the SQL dialect of the configured database
			String dbProvider = AppConfig.getInstance().getProperty("DATABASE");
			// Only a DATABASE property equal to ORACLE, in any case, selects the Oracle text; a
			// missing or different value falls back to the other form.
			if (dbProvider != null && dbProvider.equalsIgnoreCase("ORACLE"))
				sql = Oracle_sql;
			else
				sql = MSSQL_sql;
					
			statement = conn.prepareCall(sql);
			int inc = 1;
			statement.setString(inc++, domainId);
			statement.setString(inc++, roleId);

			resultSet = statement.executeQuery();

			// One GroupMember is built per row, in User_Login order. The labels read below are the
			// aliases from the SELECT list, so renaming an alias there breaks this mapping.
			while (resultSet.next()) {
				gbean = new GroupMember();

				gbean.setCountry(resultSet.getString("Country"));
				gbean.setFullName(resultSet.getString("Full_Name"));
				gbean.setEmail(resultSet.getString("Email"));
				gbean.setMembership(resultSet.getString("Membership"));
				gbean.setUserId(resultSet.getString("User_ID"));
				gbean.setRegisterDate(resultSet.getString("Register_Date"));
				gbean.setUserLogin(resultSet.getString("User_Login"));
				gbean.setGroup(resultSet.getString("Group_"));
				gbean.setStatus(resultSet.getString("Status"));

				groupMemberList.add(gbean);
			} //while
		} catch (Exception e) {
			dbManager.logError("DataRolesAction:getRoleMember:", e);
		} finally {
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return groupMemberList;
	}

	/**
	 * getRole -- Get role information
	 * @param domainId user domain id
     * @param roleId role id
	 * @return CodeEntry
	 */
	public CodeEntry getRole (String domainId, String roleId) throws Exception
	{
		// Stays null when no role with this id exists in the domain, or when the query fails.
		CodeEntry cd = null;

		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;

		try
		{
			conn = connectionProvider.getConnection();
			statement = conn.prepareCall("select Role_ID, Role_Name, Role_Desc from Roles where Role_ID=? and Domain_ID=?");
			int inc =1;
			statement.setString (inc++, roleId);
			statement.setString (inc++, domainId);

			resultSet = statement.executeQuery();

			// If several rows matched, each one replaces cd and the last row wins; Role_Default is
			// not read here, so extra stays unset.
			while (resultSet.next())
			{
				cd = new CodeEntry();
				cd.setCode(resultSet.getString("Role_ID"));
				cd.setName(resultSet.getString("Role_Name"));
				cd.setValue(resultSet.getString("Role_Desc"));
			}

		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:getRole:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return cd;
	}

	/**
	 * getRoleByName -- Get role information by name of role
	 * @param domainId user domain id
     * @param roleName role name
	 * @return CodeEntry
	 */
	public CodeEntry getRoleByName (String domainId, String roleName) throws Exception
	{
		CodeEntry cd = null;

		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;

		try
		{
			conn = connectionProvider.getConnection();
			// Same lookup as getRole, but keyed on the role name within the domain instead of the
			// id.
			statement = conn.prepareCall("select Role_ID, Role_Name, Role_Desc from Roles where Role_Name=? and Domain_ID=?");
			int inc =1;
			statement.setString (inc++, roleName);
			statement.setString (inc++, domainId);

			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				cd = new CodeEntry();
				cd.setCode(resultSet.getString("Role_ID"));
				cd.setName(resultSet.getString("Role_Name"));
				cd.setValue(resultSet.getString("Role_Desc"));
			}

		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:getRoleByName:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return cd;
	}	
	/**
	 * countRoles -- number of roles
	 * @param domainId user domain id
     * @return number of roles in the domain
	 */
	public int countRoles(String domainId)throws Exception
	{
		java.sql.ResultSet rs = null;
		int number = 0;
		Connection conn = null;
		String sql = null;
		PreparedStatement statement = null;

		try
		{
			conn = connectionProvider.getConnection();
			sql = "SELECT count(*) FROM Roles WHERE Domain_ID=?" ;
			statement = conn.prepareStatement(sql);
			statement.setString(1,domainId);

			// Writes the SQL text to the log before the query runs.
			dbManager.log("DataDocMessagesAction:getNewMsgNumber:SQL:" + sql);

			rs = statement.executeQuery();
			// count(*) yields a single row, so number is assigned once; a domain with no roles
			// gives 0.
			while (rs.next())
			{
				number = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			// Unlike the other methods, a failure here is logged together with the SQL text and
			// then rethrown to the caller.
			dbManager.logError("DataRolesAction:getGroupNumber:\n" + sql, e);
			if (statement != null)
				statement.close();
			if (conn != null)
				connectionProvider.releaseConnection(conn);
			conn = null;
			throw e;
		}
		finally
		{
			if (statement != null)
				statement.close();
			if (conn != null)
				connectionProvider.releaseConnection(conn);
			conn = null;
		}
		return number;
	}

	/**
	 * getGroupList -- Get list of roles
	 * @param domainId user domain id 
     * @return list of CodeEntry
	 */
	public List getGroupList(String domainId)throws Exception
	{
		List groupList= new LinkedList();
		CodeEntry cd = null;

		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;

		try
		{
			conn = connectionProvider.getConnection();
			// Sorting on the upper-cased name makes the order ignore letter case, for example
			// "admin" before "Editor". Unlike getRole, this query also reads Role_Default into
			// extra.
			statement = conn.prepareCall("select Role_ID, Role_Name, Role_Desc, Role_Default from Roles where Domain_ID = ? order by Upper(Role_Name)");
			statement.setString (1, domainId);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				cd = new CodeEntry();
				cd.setCode(resultSet.getString("Role_ID"));
				cd.setName(resultSet.getString("Role_Name"));
				cd.setValue(resultSet.getString("Role_Desc"));
				cd.setExtra(resultSet.getString("Role_Default"));

				groupList.add(cd);
			}
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:getGroupList:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return groupList;
	}

	/**
	 * getUserGroups -- Get list of user's roles
	 * @param domainId user domain id
     * @param userId user id
	 * @return list of CodeEntry
	 */
	public List getUserGroups(String domainId, String userId)throws Exception
	{
		List groupList= new LinkedList();
		CodeEntry cd = null;

		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;

		try
		{
			conn = connectionProvider.getConnection();
			// Joins the user's link rows to their roles and keeps only the roles of the given
			// domain, sorted by Role_Name as stored rather than upper-cased as in getGroupList.
			statement = conn.prepareCall("select b.Role_ID, b.Role_Name, b.Role_Desc from User_Role a, Roles b where a.Role_ID=b.Role_ID " +
				"and a.User_ID=? and b.Domain_ID=? order by b.Role_Name asc");
			int inc = 1;
			statement.setString (inc++, userId);
			statement.setString (inc++, domainId);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				cd = new CodeEntry();
				cd.setCode(resultSet.getString("Role_ID"));
				cd.setName(resultSet.getString("Role_Name"));
				cd.setValue(resultSet.getString("Role_Desc"));

				groupList.add(cd);
			}
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:getGroupList:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}
		return groupList;
	}

	/**
	 * isSystemRole -- determine whether system role or not
	 * @param domainId user domain id
     * @param roleId role id
	 * @return boolean
	 */
	public boolean isSystemRole(String domainId, String roleId)throws Exception
	{
		List groupList= new LinkedList();

		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;
		boolean isSystemRole = false;

		try
		{
			conn = connectionProvider.getConnection();
			statement = conn.prepareCall("select Role_Default from Roles where Role_ID=? and Domain_ID=? ");
			int inc =1;
			statement.setString (inc++, roleId);
			statement.setString (inc++, domainId);

			resultSet = statement.executeQuery();

			// A role counts as a system role when its Role_Default column is non-null, whatever
			// the value; an unknown role or a failed query gives false.
			if (resultSet.next() && resultSet.getString("Role_Default") != null)
			{
				isSystemRole = true;
			}
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:isSystemRole:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return isSystemRole;
	}

	/**
	 * isRoleExist -- determine whether role name exists or not
	 * @param domainId user domain id
     * @param roleName role name
	 * @return boolean
	 */
	public boolean isRoleExist(String domainId, String roleName)throws Exception
	{
		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;
		boolean roleExist = false;

		try
		{
			conn = connectionProvider.getConnection();
			statement = conn.prepareCall("select Role_ID from Roles where Role_Name=? and Domain_ID=? ");
			int inc = 1;
			statement.setString (inc++, roleName);
			statement.setString (inc++, domainId);

			resultSet = statement.executeQuery();

			// True when at least one role in the domain has this exact name; only the first row is
			// checked.
			if (resultSet.next() && resultSet.getString("Role_ID") != null)
			{
				roleExist = true;
			}
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:isRoleExist:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return roleExist;
	}	
	/**
	 * isRoleNameTaken -- check for duplicated role nmae when update group
	 * @param domainId user domain id
     * @param roleName role name
	 * @param roleId role id
	 * @return boolean
	 */
	public boolean isRoleNameTaken(String domainId, String roleName, String roleId)throws Exception
	{
		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;
		boolean roleExist = false;

		try
		{
			conn = connectionProvider.getConnection();
			// The role being edited is excluded, so keeping its own name is not a clash. For
			// example, renaming role 7 to a name held only by role 7 gives false, while a name
			// also held by role 9 gives true.
			statement = conn.prepareCall("select Role_ID from Roles where Role_Name=? and Domain_ID=? and Role_ID<>? ");
			int inc = 1;
			statement.setString (inc++, roleName);
			statement.setString (inc++, domainId);
			statement.setString (inc++, roleId);

			resultSet = statement.executeQuery();

			if (resultSet.next() && resultSet.getString("Role_ID") != null)
			{
				roleExist = true;
			}
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:isRoleExist:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return roleExist;
	}
	/**
	 * isUserInGroup -- Is user in group
	 * @param roleId role id
     * @param userId user id
	 * @return boolean
	 */
	public boolean isUserInGroup (String roleId, String userId)throws Exception
	{
		Connection conn = null;
		java.sql.CallableStatement statement = null;
		java.sql.ResultSet resultSet = null;
		boolean userInGroup = false;

		try
		{
			conn = connectionProvider.getConnection();
			// Checks only for a link row; unlike the other lookups, it is not limited to a domain.
			statement = conn.prepareCall("select Role_ID from User_Role where Role_ID=? and User_ID=? ");
			int inc = 1;
			statement.setString (inc++, roleId);
			statement.setString (inc++, userId);

			resultSet = statement.executeQuery();

			if (resultSet.next() && resultSet.getString("Role_ID") != null)
			{
				userInGroup = true;
			}
		}
		catch (Exception e)
		{
			dbManager.logError("DataRolesAction:isUserInGroup:", e);
		}
		finally
		{
			if (statement != null) statement.close();
			if (conn != null) connectionProvider.releaseConnection(conn);
			conn = null;
		}

		return userInGroup;
	}
}
