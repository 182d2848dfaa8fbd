/*
 * Reads and writes Doc_Storage_Locations, the table recording where a document's file lives, along
 * with its size, notes, user stamps and language. Doc_Resources, Doc_Deleted_Resources and
 * Doc_Resources_Archive each point at a storage row through FSL_ID, and the path lookups join
 * across that key to turn a resource id into a physical path. Every method borrows a pooled
 * connection from DbConnectionManager, releases it when done (also on failure), and rethrows any
 * exception. The constructor is private, so the class is used only through its static methods.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class StorageLocationDao {
	private AccessManager accessManager = null;

	private StorageLocationDao() {
	}

	/**
	 * The session argument is not passed on; this simply delegates to the overload below.
	 */
	public static StorageLocation insertStorageLocation(UserSession session,
			StorageLocation sl) throws Exception {
		return insertStorageLocation(sl);
	}

	public static StorageLocation insertStorageLocation(StorageLocation sl)
			throws Exception {
		Connection conn = null;
		DbConnectionManager cm = null;
		CallableStatement cstmt = null;

		int cntMP = 0;

		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();

			String name = sl.getPhysicalPath();

			// The procedure takes eight inputs followed by one output parameter that carries the
			// new row's id.
			String sql = "{call usp_i_doc_storage_locations(?,?,?,?,?, ?,?,?,?)}";
			int n = 1;

			cstmt = conn.prepareCall(sql);
			cstmt.setString(n++, name);
			cstmt.setString(n++, sl.getNotes());
			cstmt.setLong(n++, sl.getSize());
			cstmt.setString(n++, sl.getCreateUserId());
			cstmt.setDate(n++, sl.getCreatedDate());
			cstmt.setString(n++, sl.getLastUserId());
			cstmt.setDate(n++, sl.getModifiedDate());
			cstmt.setString(n++, sl.getLanguage());
			// After the eight n++ binds n is 9, so the ninth parameter is registered as the
			// INTEGER output and is read back from that same index.
			cstmt.registerOutParameter(n, Types.INTEGER);

			cstmt.execute();

			// The generated id is written onto the caller's object, which is also the return
			// value.
			sl.setId(cstmt.getInt(n));

		} catch (Exception e) {
			if (cstmt != null)
				cstmt.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			throw e;
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}
		return sl;
	}

	public static StorageLocation getStorageLocation(FileData fileData)
			throws Exception {
		DbConnectionManager cm = null;
		Connection conn = null;
		PreparedStatement statement = null;
		StorageLocation sl = null;
		int cntMP = 0;

		// A sequence of 0 is treated as having no storage location, so null is returned without a
		// query.
		if (fileData.getSequence() == 0)
			return null;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();

			String sql = "SELECT FSL_ID, Physical_Path, Notes, File_Size, Create_User_ID, "
					+ "Create_Date, Last_User_ID, Last_Update, Row_Language "
					+ "FROM Doc_Storage_Locations "
					+ " WHERE FSL_ID = ? ";
			int n = 1;

			statement = conn.prepareStatement(sql);
			// The file's sequence number is used as the FSL_ID key.
			statement.setInt(n++, fileData.getSequence());

			ResultSet rset = statement.executeQuery();
			if (rset.next()) {
				n = 1;

				// The columns are mapped by position, not by name.
				sl = new StorageLocation(rset.getInt(n++));
				// Fields are assigned directly rather than through setters, which works because
				// StorageLocation sits in this same package.
				sl.physicalPath = rset.getString(n++);
				sl.notes = rset.getString(n++);
				sl.size = rset.getLong(n++);
				sl.createUserId = rset.getString(n++);
				sl.createdDate = rset.getDate(n++);
				sl.lastUserId = rset.getString(n++);
				sl.modifiedDate = rset.getDate(n++);
				sl.language = rset.getString(n++);
			}
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}
		// Null when no storage row has that FSL_ID.
		return sl;
	}

	public static void updateFileSize(int dsu, long fileSize) throws Exception {
		Connection conn = null;
		DbConnectionManager cm = null;
		PreparedStatement statement = null;
		int n = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();

			// The subquery finds the storage row of resource dsu; if that resource does not exist,
			// the subquery yields no value and no row is updated.
			String sql = "UPDATE Doc_Storage_Locations "
					+ "   SET File_Size=? "
					+ " WHERE FSL_ID=(SELECT FSL_ID FROM Doc_Resources WHERE Doc_Resource_ID=?) ";

			statement = conn.prepareStatement(sql);
			n = 1;
			statement.setLong(n++, fileSize);
			statement.setInt(n++, dsu);

			statement.executeUpdate();
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}

	}

	public static String getResourcePhysicalPath(int dsu) throws Exception {
		String fl = null;
		DbConnectionManager cm = null;
		Connection conn = null;
		PreparedStatement statement = null;

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();

			// Only Doc_Resources is joined here; deleted and archived resources have their own
			// lookups below. The result is null when no row matches.
			String sql = "SELECT l.Physical_Path FROM Doc_Storage_Locations l, Doc_Resources r "
					+ " WHERE r.Doc_Resource_ID = ? "
					+ " AND r.FSL_ID = l.FSL_ID ";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, dsu);

			ResultSet rset = statement.executeQuery();
			if (rset.next())
				fl = rset.getString(1);
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}

		return fl;
	}

	public static String getDeletedPhysicalPath(int dsu) throws Exception {
		String fl = null;
		DbConnectionManager cm = null;
		Connection conn = null;
		PreparedStatement statement = null;

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();

			// Same join as getResourcePhysicalPath, but against Doc_Deleted_Resources.
			String sql = "SELECT l.Physical_Path FROM Doc_Storage_Locations l, Doc_Deleted_Resources r "
					+ " WHERE r.Doc_Resource_ID = ? "
					+ " AND r.FSL_ID = l.FSL_ID ";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, dsu);

			ResultSet rset = statement.executeQuery();
			if (rset.next())
				fl = rset.getString(1);
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}

		return fl;
	}

	public static String getArchivedPhysicalPath(final int dsu,
			final int archiveId) throws Exception {
		String fl = null;
		DbConnectionManager cm = null;
		Connection conn = null;
		PreparedStatement statement = null;

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();

			// The archive table is filtered on both the resource id and Archive_ID, so the caller
			// must name which archived entry it wants.
			String sql = "SELECT l.Physical_Path FROM Doc_Storage_Locations l, Doc_Resources_Archive r "
					+ " WHERE r.Doc_Resource_ID = ? "
					+ " AND r.Archive_ID = ? "
					+ " AND r.FSL_ID = l.FSL_ID ";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, dsu);
			statement.setInt(2, archiveId);

			ResultSet rset = statement.executeQuery();
			if (rset.next())
				fl = rset.getString(1);
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}

		return fl;
	}

	/**
	 * code plays no part in the lookup; the call resolves through the live-resource query only.
	 */
	public static String getPhysicalPath(int dsu, String code) throws Exception {
		return getResourcePhysicalPath(dsu);
	}

	/**
	 * code is dropped here too; resolution uses only dsu and archiveId.
	 */
	public static String getArchivedPhysicalPath(int dsu, String code,
			int archiveId) throws Exception {
		return getArchivedPhysicalPath(dsu, archiveId);
	}

}
