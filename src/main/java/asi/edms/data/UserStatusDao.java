/*
 * Reads and writes rows of the User_Status table through the instance returned by getInstance.
 * Each method borrows a pooled connection from a DbConnectionManager built from AppConfig, runs
 * one statement and, in finally, closes the statement and hands the connection back.
 * existsByDisplayName and existsOtherWithName let a caller look for a duplicate display name
 * before insertStatus or updateStatus, which run their statements without such a check;
 * listStatuses returns the rows sorted by display name.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class UserStatusDao {

	/**
	 * For connection pooling
	 */
	private DbConnectionManager connectionManager = null;
	
	/**
	 * Instance handed out by getInstance, created on first use.
	 */
	private static UserStatusDao instance;
    
    /**
     * Monitor that getInstance synchronizes on while creating the instance.
     */
    private static String lock = "block"; 
    
    /**
     * Returns the shared instance.
     */
    public static UserStatusDao getInstance() {
    	// Builds the instance only while the field is still null, then returns whatever the field
    	// holds.
    	if (instance == null) {
    		synchronized (lock) {
    			instance = new UserStatusDao();
    		}
    	}
		return instance;
	}    

	/**
	 * 
	 * @param nameOfStatus
	 * @return true if a status with this display name exists
	 * @throws Exception
	 */
	public boolean existsByDisplayName(String nameOfStatus) throws Exception {

		Connection con = null;
		PreparedStatement ps = null;
		DbConnectionManager cnnManager = null;
		ResultSet rs = null;
		boolean ok = false;
		int index = 0;

		try {
			// cnnManager was just set to null, so this branch always runs and a manager is fetched
			// from AppConfig on each call; the same holds in existsOtherWithName, updateStatus and
			// listStatuses.
			if (cnnManager == null) {
				cnnManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			}
			con = cnnManager.getConnection();
			// Only existence matters: one returned row makes the result true, and the Status_ID
			// value itself is never read.
			ps = con.prepareStatement(" SELECT Status_ID FROM User_Status WHERE Display_Name = ?");

			index = 1;
			ps.setString(index++, nameOfStatus);

			rs = ps.executeQuery();
			if (rs.next()) {
				ok = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The statement is closed and the connection returned whether the query succeeds or
			// throws; exceptions are rethrown as they are.
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				cnnManager.releaseConnection(con);
			}
		}
		return ok;
	}

	/**
	 * 
	 * @param id
	 * @param nameOfStatus
	 * @return true if another status with this display name exists
	 * @throws Exception
	 */
	public boolean existsOtherWithName(int id, String nameOfStatus) throws Exception {

		Connection con = null;
		PreparedStatement ps = null;
		DbConnectionManager cnnManager = null;
		ResultSet rs = null;
		boolean ok = false;
		int index = 0;

		try {
			if (cnnManager == null) {
				cnnManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			}
			con = cnnManager.getConnection();
			// Status_ID <> ? leaves out the status being edited, so keeping its own name is no
			// clash: id 3 named Active gives false unless some other id is also named Active.
			ps = con.prepareStatement(" SELECT Status_ID FROM User_Status WHERE Display_Name = ? AND Status_ID <> ?");

			index = 1;
			ps.setString(index++, nameOfStatus);
			ps.setInt(index++, id);

			rs = ps.executeQuery();
			if (rs.next()) {
				ok = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				cnnManager.releaseConnection(con);
			}
		}
		return ok;
	}

	/**
	 * 
	 * @param nameOfStatus
	 * @throws Exception
	 */
	public void insertStatus(String nameOfStatus) throws Exception {

		Connection con = null;
		PreparedStatement ps = null;
		int index = 0;

		try {
			// Unlike the other methods, insertStatus keeps its manager in the instance field and
			// reuses it on later calls.
			if (connectionManager == null) {
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());

			}
			con = connectionManager.getConnection();
			// New rows get the fixed Reserved_Name 'N/A' and System_Reserved 0; Status_ID is not
			// supplied, so its value is left to the database.
			ps = con.prepareStatement(" INSERT INTO User_Status (Reserved_Name, Display_Name, System_Reserved) "
							+" VALUES('N/A',?,0) ");

			index = 1;
			ps.setString(index++, nameOfStatus);

			ps.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				connectionManager.releaseConnection(con);
				con = null;
			}
		}
	}

	/**
	 * 
	 * @param id
	 * @param nameOfStatus
	 * @throws Exception
	 */
	public void updateStatus(int id, String nameOfStatus) throws Exception {

		Connection con = null;
		PreparedStatement ps = null;
		DbConnectionManager cnnManager = null;
		int index = 0;

		try {
			if (cnnManager == null) {
				cnnManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			}
			con = cnnManager.getConnection();
			// Renames the status with this id; when no row has the id nothing changes and no error
			// is raised.
			ps = con.prepareStatement(" UPDATE User_Status SET Display_Name=? WHERE Status_ID=?  ");

			index = 1;
			ps.setString(index++, nameOfStatus);
			ps.setInt(index++, id);

			ps.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				cnnManager.releaseConnection(con);
			}
		}
	}

	/**
	 * List user statuses
	 * 
	 * @return status list
	 * @throws Exception
	 */
	public List listStatuses() throws Exception {

		List list = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DbConnectionManager cnnManager = null;
		int index = 0;

		try {
			if (cnnManager == null) {
				cnnManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}
			con = cnnManager.getConnection();
			ps = con.prepareStatement(" SELECT Status_ID, Reserved_Name, Display_Name FROM User_Status ORDER BY Display_Name ");
			index = 1;
			rs = ps.executeQuery();
			while (rs.next()) {
				// Each row becomes one CertificateAliasInfo filled by column position in SELECT
				// order, so the three setters receive Status_ID, Reserved_Name and Display_Name in
				// turn; reordering the SELECT changes which setter gets which column.
				int cnt = 1;
				// The list is created on the first row, so an empty table yields null rather than
				// an empty list.
				if (list == null) {
					list = new LinkedList();
				}
				CertificateAliasInfo cert = new CertificateAliasInfo();
				cert.setId(rs.getInt(cnt++));
				cert.setAlias(rs.getString(cnt++));
				cert.setKeyPassword(rs.getString(cnt++));
				list.add(cert);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				cnnManager.releaseConnection(con);
				con = null;
			}
		}
		return list;
	}

}
