/*
 * Keeps the database side of deleted documents and folders in the tables Doc_Deletion and
 * Doc_Deleted_Resources, over JDBC. addDeletion opens a deletion record and returns its key. The
 * update, reset, restore and purge methods only bind arguments to stored procedures, which do the
 * actual row work. The query methods build FileInfo objects or id lists for the recycle view and
 * return null, not an empty list, when nothing matches. Every method borrows a connection from the
 * shared pool and releases it in finally, and getInstance must have run init before the three
 * query methods that use the logger and pool fields directly.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Records deleted documents and folders and restores or purges them.
 */

public class FileDeletionManager
{
	/**
	 * Declared volatile so that a thread skipping the lock in getInstance reads either null or a
	 * reference written after init completed.
	 */
	private static volatile FileDeletionManager instance = null;

	/**
	 * A string literal serves as the monitor; Java interns literals, so this is the same object as
	 * the "block" lock in TemplateManager.
	 */
	private static String sLock = "block";

	/**
	 * Set by init. Most methods fetch it again if it is null, but getDeletedResources,
	 * getAllVersions and getDeletedResource use it directly. countDeletedResources and
	 * getFirstDeletedResource use a local connector instead.
	 */
	private DbConnectionManager dbConnector = null;

	/**
	 * Used only by the three query methods that log the failing SQL; the other methods print the
	 * stack trace and rethrow.
	 */
	private Logger errorLogger = null;
	
	private FileDeletionManager()
  {}

	/**
	 * If either lookup throws, getInstance passes the exception on before assigning instance, so
	 * the next call tries again from scratch.
	 */
	private void init() throws Exception
	{
		// get logger
		// get database connection
		errorLogger = Logger.getInstance();
		dbConnector = DbConnectionManager.getInstance(AppConfig.getInstance());
	}

	/**
	 * Get a single instance of FileDeletionManager
	 * 
	 * @return instance FileDeletionManager
	 * @throws Exception
	 */
  public static FileDeletionManager getInstance() throws Exception
	{
		// The null test is repeated inside the lock, and the instance is published only after init.
		if (instance == null) {
			synchronized (sLock) {
				if (instance == null) {
					FileDeletionManager mgr = new FileDeletionManager();
					mgr.init();
					instance = mgr;
				}
			}
		}
		return instance;
	}

	/**
	 * Creates one Doc_Deletion row for the given parent path, using the session's user and domain,
	 * and returns the new key. It returns 0 if the non-Oracle query yields no row.
	 */
	public int addDeletion(UserSession session, String parentLogicalPath)
			throws Exception
	{
		Connection conn = null;
		PreparedStatement ps = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		// Read on every call. Only "ORACLE", in any case, selects the stored procedure; null or
		// any other value takes the SQL Server style branch.
		String dbtype = AppConfig.getInstance().getProperty("DATABASE");
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			// get connection
			// execute insert
			// get generated id
			conn = dbConnector.getConnection();
			if (dbtype!=null && dbtype.equalsIgnoreCase("ORACLE")) {
				statement= conn.prepareCall("{call usp_i_doc_deletion(?,?,?,?)}");
				int pcount= 1;
				statement.setString(pcount++, parentLogicalPath);
				statement.setString(pcount++, session.userId);
				statement.setString(pcount++, session.domainId);
				// After three increments pcount is 4, so the same index registers the out
				// parameter and then reads it back as the new id.
				statement.registerOutParameter(pcount, java.sql.Types.INTEGER);
				statement.execute();
				in_folder_id = statement.getInt(pcount);
			} else {
				// getdate() and @@IDENTITY are SQL Server constructs. Insert and select run as one
				// batch, so executeQuery returns the identity the insert produced in this session,
				// as column id.
				sql = "INSERT INTO Doc_Deletion (Parent_Logical_Path, Delete_Time, Delete_User_ID, Domain_ID) VALUES(?,getdate(),?,?) select @@IDENTITY as id";
				ps = conn.prepareStatement(sql);
				int pcount = 1;
				ps.setString(pcount++, parentLogicalPath);
				ps.setString(pcount++, session.userId);
				ps.setString(pcount++, session.domainId);
				// get key to the deleted folder
				rs = ps.executeQuery();
				if (rs.next()) {
					in_folder_id = rs.getInt("id");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// Only one of ps and statement is created per branch; both are checked so that either
			// one is closed.
			if (ps != null)
				ps.close();
			if(statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
		}
		return in_folder_id;
	}

	/**
	 * Passes path, folderId and resourceId, in that order, to usp_u_doc_del_folder; nothing is
	 * read back.
	 */
	public void updateDeletedFolder(String path, int folderId, int resourceId)
			throws Exception
	{
		Connection conn = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			// get connection
			// execute insert
			conn = dbConnector.getConnection();
			statement = conn
					.prepareCall("{call usp_u_doc_del_folder(?,?,?)}");
			int pcount = 1;
			statement.setString(pcount++, path);
			statement.setInt(pcount++, folderId);
			statement.setInt(pcount++, resourceId);
			statement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
		}
	}

	/**
	 * Same as updateDeletedFolder except for the procedure name, usp_u_doc_del_file.
	 */
	public void updateDeletedFile(String path, int folderId, int resourceId)
			throws Exception
	{
		Connection conn = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			// get connection
			// execute insert
			conn = dbConnector.getConnection();
			statement = conn
					.prepareCall("{call usp_u_doc_del_file(?,?,?)}");
			int pcount = 1;
			statement.setString(pcount++, path);
			statement.setInt(pcount++, folderId);
			statement.setInt(pcount++, resourceId);
			statement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
		}
	}

	/**
	 * The argument order the procedure expects is deletion id first, then resource id.
	 */
	public void resetDeletion(int deletionId, int resourceId) throws Exception
	{
		Connection conn = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			// get connection
			// execute insert
			conn = dbConnector.getConnection();
			statement = conn
					.prepareCall("{call usp_u_doc_del_reset(?,?)}");
			int pcount = 1;
			statement.setInt(pcount++, deletionId);
			statement.setInt(pcount++, resourceId);
			statement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
		}
	}
	
  /**
   * Oracle calls the shorter name usp_u_doc_restore_highest_reso; every other database type calls
   * usp_u_doc_restore_highest_resource. Both receive deleteId, restoreId and domainId.
   */
  public void restoreHighestResource(int deleteId, int restoreId,
          String domainId) throws Exception
	{
		Connection conn = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		String dbtype = AppConfig.getInstance().getProperty("DATABASE");
    try
    {
      if (dbConnector == null)
      {
        dbConnector = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      conn = dbConnector.getConnection();
      if (dbtype!=null && dbtype.equalsIgnoreCase("ORACLE")) {
    	  sql = "{call usp_u_doc_restore_highest_reso(?,?,?)}";
      } else {
    	  sql = "{call usp_u_doc_restore_highest_resource(?,?,?)}";
      }
      statement = conn.prepareCall(sql);
      int pcount = 1;
      statement.setInt(pcount++, deleteId);
      statement.setInt(pcount++, restoreId);
      statement.setString(pcount++, domainId);
      statement.execute();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      if (statement != null)
      {
        statement.close();
      }
      if (conn != null)
      {
        dbConnector.releaseConnection(conn);
      }
    }
  }


	/**
	 * Binds folderId and domainId to usp_u_doc_restore_resource; the name folderId is only the
	 * value's first position.
	 */
	public void restoreResource(int folderId, String domainId) throws Exception
	{
		Connection conn = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			// get connection
			// execute insert
			conn = dbConnector.getConnection();
			statement = conn
					.prepareCall("{call usp_u_doc_restore_resource(?,?)}");
			int pcount = 1;
			statement.setInt(pcount++, folderId);
			statement.setString(pcount++, domainId);
			statement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
		}
	}

	/**
	 * Lists top-level deleted items of one domain, sorted by name, each joined with its deletion's
	 * parent path and time and the deleting user's login. Domain_ID is not filled here, so pass a
	 * FileInfo from getDeletedResource to getAllVersions.
	 */
	public List getDeletedResources(String domainId) throws Exception
	{
		LinkedList list = null;
		Connection conn = null;
		java.sql.ResultSet rs = null;
		CallableStatement statement = null;
		String sql = null;
		String s = null;
		try {
			conn = dbConnector.getConnection();
			// Parent_FR_ID is null keeps only the items deleted directly, and Status='C' narrows
			// them further; their contents are reached through getChildResourceIds.
			sql = " SELECT a.Doc_Deletion_ID, a.Doc_Resource_ID, a.FR_Name, a.FR_Type, b.Parent_Logical_Path, b.Delete_Time, u.User_Login "
					+ " FROM Doc_Deleted_Resources a, Doc_Deletion b, Users u "
					+ " WHERE a.Doc_Deletion_ID = b.Doc_Deletion_ID AND b.Delete_User_ID = u.User_ID AND a.Parent_FR_ID is null AND a.Status='C' AND b.Domain_ID=? "
					+ " ORDER BY a.FR_Name";
			statement = conn.prepareCall(sql);
			statement.setString(1, domainId);
			rs = statement.executeQuery();
			while (rs.next()) {
				// The list is created only when the first row arrives, which is why an empty
				// result returns null.
				if (list == null)
					list = new LinkedList();
				FileInfo fileInfo = new FileInfo();
				fileInfo.setDeletionId(rs.getInt("Doc_Deletion_ID"));
				fileInfo.setResourceId(rs.getInt("Doc_Resource_ID"));
				fileInfo.setFileName(rs.getString("FR_Name"));
				fileInfo.setParentPath(rs.getString("Parent_Logical_Path"));
				// Delete_Time is read as a string, so its format is whatever the driver produces
				// for the column type.
				fileInfo.setDeleteTime(rs.getString("Delete_Time"));
				fileInfo.setUserLogin(rs.getString("User_Login"));
				fileInfo.setResourceType(rs.getString("FR_Type"));
				list.add(fileInfo);
			}
		}
		catch (Exception e) {
			errorLogger.error("FileDeletionMgr:getDeletedResourceList:\n"
					+ sql, e);
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
			rs = null;
		}
		return list;
	}

	/**
	 * Looks up resource ids that share a deletion id, name and domain. Returns null when
	 * nothing matches.
	 */
	public List getAllVersions(FileInfo identityFileInfo) throws Exception{
		LinkedList list = null;
		Connection conn = null;
		java.sql.ResultSet rs = null;
		CallableStatement statement = null;
		String sql = null;
		String s = null;
		try {
			conn = dbConnector.getConnection();
			// The caller's FileInfo must carry deletion id, file name and domain id. A null in any
			// of them makes that equality unknown in SQL, so no row matches and null is returned.
			sql = " SELECT Doc_Resource_ID "
					+ " FROM Doc_Deleted_Resources  "
					+ " WHERE Doc_Deletion_ID = ? AND Parent_FR_ID is null AND FR_Name = ? AND Domain_ID = ? ";
			statement = conn.prepareCall(sql);
			int pcount = 1;
			statement.setInt(pcount++, identityFileInfo.getDeletionId());
			statement.setString(pcount++, identityFileInfo.getFileName());
			statement.setString(pcount++, identityFileInfo.getDomainId());			
			rs = statement.executeQuery();
			while (rs.next()) {
				if (list == null)
					list = new LinkedList();
				// Ids are boxed as Integer because the list is raw.
				list.add(new Integer(rs.getInt(1)));
			}
		}
		catch (Exception e) {
			errorLogger.error("FileDeletionMgr:getAllVersionList:\n"
					+ sql, e);
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
			rs = null;
		}
		return list;
	}	

	/**
	 * Loads one deleted resource by id with the same fields as the list query, plus
	 * Domain_ID. Returns null if the id is not found.
	 */
	public FileInfo getDeletedResource(int resourceId) throws Exception
	{
		Connection conn = null;
		java.sql.ResultSet rs = null;
		CallableStatement statement = null;
		String sql = null;
		String s = null;
		FileInfo fileInfo = null;
		try {
			conn = dbConnector.getConnection();
			// Unlike the list query, there is no Status or Parent_FR_ID filter, so child rows and
			// rows of any status are found by id too.
			sql = " SELECT a.Doc_Deletion_ID, a.Doc_Resource_ID, a.FR_Name, a.FR_Type, a.Domain_ID, b.Parent_Logical_Path, b.Delete_Time, u.User_Login "
					+ " FROM Doc_Deleted_Resources a, Doc_Deletion b, Users u "
					+ " WHERE a.Doc_Deletion_ID = b.Doc_Deletion_ID AND b.Delete_User_ID = u.User_ID AND a.Doc_Resource_ID=? ";
			statement = conn.prepareCall(sql);
			statement.setInt(1, resourceId);
			rs = statement.executeQuery();
			if (rs.next()) {
				fileInfo = new FileInfo();
				fileInfo.setDeletionId(rs.getInt("Doc_Deletion_ID"));
				fileInfo.setResourceId(rs.getInt("Doc_Resource_ID"));
				fileInfo.setFileName(rs.getString("FR_Name"));
				fileInfo.setParentPath(rs.getString("Parent_Logical_Path"));
				fileInfo.setDeleteTime(rs.getString("Delete_Time"));
				fileInfo.setUserLogin(rs.getString("User_Login"));
				fileInfo.setResourceType(rs.getString("FR_Type"));
				fileInfo.setDomainId(rs.getString("Domain_ID"));
			}
		}
		catch (Exception e) {
			errorLogger.error("FileDeletionMgr:getDeletedResourceList:\n"
					+ sql, e);
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
			rs = null;
		}
		return fileInfo;
	}

	/**
	 * Returns only the direct children of one deleted folder; grandchildren need another call with
	 * each child id. Returns null when there are none or when the id is 0.
	 */
	public LinkedList getChildResourceIds(int parentFolderId) throws Exception
	{
		LinkedList list = null;
		Connection conn = null;
		PreparedStatement ps = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn = dbConnector.getConnection();
			// parent id 0 is not looked up
			if (parentFolderId == 0)
				return list;
			statement = conn
					.prepareCall("SELECT Doc_Resource_ID  FROM Doc_Deleted_Resources  WHERE Parent_FR_ID = ? ");
			statement.setInt(1, parentFolderId);
			rs = statement.executeQuery();
			while (rs.next()) {
				if (list == null)
					list = new LinkedList();
				list.add(new Integer(rs.getInt(1)));
			}
		}
		catch (Exception e) {
			// Closing the statement and connection here and then nulling them keeps finally from
			// closing or releasing them a second time.
			if (statement != null)
				statement.close();
			statement = null;
			if (conn != null)
				dbConnector.releaseConnection(conn);
			conn = null;
			rs = null;
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
			rs = null;
		}
		return list;
	}
	
	/**
	 * When countEvent is true, counts rows whose FR_Type is 'D'; when false, counts rows of any
	 * other type. Rows with a null FR_Type fall in neither count. A null domainId counts across
	 * all domains.
	 */
	public int countDeletedResources(boolean countEvent,String domainId) throws Exception{
		int rc=0;
		Connection conn=null;
		PreparedStatement ps=null;
		java.sql.ResultSet rs=null;
		String sql=null;
		String s=null;
		DbConnectionManager dbConnector=null;
		try {
			dbConnector=DbConnectionManager.getInstance(AppConfig.getInstance());
			conn=dbConnector.getConnection();
			String domainFilter;
			if (domainId==null) domainFilter="";
			else domainFilter=" AND Domain_ID = ? ";
			if (countEvent) sql = "SELECT count(*)  " 
													+" FROM Doc_Deleted_Resources "
													+" WHERE FR_Type = ? "
													+domainFilter;
			else sql = "SELECT count(*)  " 
							+" FROM Doc_Deleted_Resources "
							+" WHERE FR_Type <> ? "
							+domainFilter;
			ps=conn.prepareStatement(sql);
			// "D" is always parameter 1; the domain becomes parameter 2 only when the filter text
			// was appended. For example, domain "X" with countEvent false runs FR_Type <> 'D' AND
			// Domain_ID = 'X'.
			ps.setString(1,"D");
			if (domainId!=null) ps.setString(2,domainId);
			rs=ps.executeQuery();
			if (rs.next()) rc = rs.getInt(1);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (ps!=null) ps.close();
			if (conn!=null) dbConnector.releaseConnection(conn);
			rs=null;
		}
		return rc;
	}
	
	/**
	 * Returns an arbitrary row because the query has no ORDER BY. Only the resource id, domain
	 * and resource type are filled. Returns null if the table, or the domain's rows, are empty.
	 */
	public FileInfo getFirstDeletedResource(String domainId) throws Exception{
		FileInfo rc=null;
		Connection conn=null;
		PreparedStatement ps=null;
		java.sql.ResultSet rs=null;
		String sql=null;
		String s=null;
		DbConnectionManager dbConnector=null;
		try {
			dbConnector=DbConnectionManager.getInstance(AppConfig.getInstance());
			conn=dbConnector.getConnection();
			// With a null domainId there is no WHERE clause, so the row can come from any domain;
			// the returned Domain_ID shows which.
			if (domainId==null) sql = "SELECT Doc_Resource_ID, Domain_ID, FR_Type " 
							+" FROM Doc_Deleted_Resources ";
			else sql = "SELECT Doc_Resource_ID, Domain_ID, FR_Type " 
				+" FROM Doc_Deleted_Resources " 
				+" WHERE Domain_ID = ? ";
			ps=conn.prepareStatement(sql);
			if (domainId!=null) ps.setString(1,domainId);
			rs=ps.executeQuery();
			if (rs.next()) {
				rc = new FileInfo();
				rc.setResourceId(rs.getInt(1));
				rc.setDomainId(rs.getString(2));
				rc.setResourceType(rs.getString(3));
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (ps!=null) ps.close();
			if (conn!=null) dbConnector.releaseConnection(conn);
			rs=null;
		}
		return rc;
	}
	/**
	 * Passes restoreFrom as the only argument of usp_u_purge_prc; all purge logic lives in that
	 * procedure.
	 */
	public void purge(int restoreFrom) throws Exception
	{
		Connection conn = null;
		CallableStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = null;
		int in_folder_id = 0;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			// get connection
			// execute procedure
			conn = dbConnector.getConnection();
			statement = conn
					.prepareCall("{call usp_u_purge_prc(?)}");
			statement.setInt(1, restoreFrom);
			statement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				dbConnector.releaseConnection(conn);
		}
	}	
	
	/**
	 * A null domainId drops the filter and deletes every Doc_Deletion row. The statement names
	 * only Doc_Deletion.
	 */
	public void deleteDeletionsByDomain(String domainId) throws Exception{
		Connection conn=null;
		PreparedStatement ps=null;
		String sql=null;
		int rc=0;
		try {
			if (dbConnector == null)
				dbConnector = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn=dbConnector.getConnection();
			if (domainId==null) sql="DELETE FROM Doc_Deletion ";
			else sql="DELETE FROM Doc_Deletion WHERE Domain_ID = ? ";
			ps=conn.prepareStatement(sql);
			if (domainId!=null) ps.setString(1,domainId);
			ps.executeUpdate();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (ps!=null) ps.close();
			if (conn!=null) dbConnector.releaseConnection(conn);
		}
	}
	
}
