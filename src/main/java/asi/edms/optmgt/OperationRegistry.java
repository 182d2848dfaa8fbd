package asi.edms.optmgt;

import asi.edms.data.ResourceRef;
import asi.edms.data.UserSession;
import asi.utility.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The operation types of System_Operations and their owners. An owner (person "P" or group "G")
 * holds an operation as a Doc_ACL row with ACL_Type 'O', Authority_Level 1 and the operation OID
 * in Doc_Resource_ID, the form that DocAcl.isOwnerOfType checks.
 */
public class OperationRegistry {

	private static OperationRegistry instance = null;

	private DbConnectionManager database = null;

	private OperationRegistry() {
		database = DbConnectionManager.getDefaultInstance();
	}

	/**
	 * The instance is created on first use. The method is synchronized, so concurrent first
	 * callers share one instance.
	 */
	public static synchronized OperationRegistry getInstance() {
		if (instance == null)
			instance = new OperationRegistry();
		return instance;
	}

	/** Rows of (id, name, type) for the query; null when there are none. */
	private List query(String sql, String[] params) throws Exception {
		// Callers must check for null rather than for an empty list. Parameters are bound as
		// strings in order, starting at index 1.
		Connection conn = database.getConnection();
		List list = new LinkedList();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// params may be null for statements without placeholders.
			for (int i = 0; params != null && i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ResourceRef ref = new ResourceRef();
				ref.setId(rs.getInt(1));
				ref.setName(rs.getString(2));
				ref.setType(rs.getString(3));
				list.add(ref);
			}
			rs.close();
			ps.close();
		} finally {
			database.releaseConnection(conn);
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * params must not be null here, and its values are bound with setObject. Returns the number of
	 * rows changed.
	 */
	private int update(String sql, Object[] params) throws Exception {
		Connection conn = database.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			int n = ps.executeUpdate();
			ps.close();
			return n;
		} finally {
			database.releaseConnection(conn);
		}
	}

	public List listOperations(UserSession session) throws Exception {
		// The constant 'O' fills the third column so the rows fit the (id, name, type) shape that
		// query builds.
		return query("SELECT OID, Operation_Type, 'O' FROM System_Operations ORDER BY Operation_Type", null);
	}

	/** The operations held by a person or group; null when it holds none. */
	public List listOperationsFor(UserSession session, String userId) throws Exception {
		// The filters must match the owner form on the class. An ACL row with another
		// Authority_Level is not listed.
		return query("SELECT o.OID, o.Operation_Type, a.Resource_Type FROM System_Operations o, Doc_ACL a"
				+ " WHERE a.Doc_Resource_ID = o.OID AND a.ACL_Type = 'O' AND a.Authority_Level = 1"
				+ " AND a.Resource_ID = ? ORDER BY o.Operation_Type", new String[] { userId });
	}

	/** The persons and groups that hold operations, by their user or role id. */
	public List listPendingOperations(UserSession session) throws Exception {
		// The id column is always 0. The name holds the Resource_ID and the type holds "P" or "G".
		// DISTINCT gives an owner that holds several operations a single row.
		return query("SELECT DISTINCT 0, Resource_ID, Resource_Type FROM Doc_ACL WHERE ACL_Type = 'O'"
				+ " ORDER BY Resource_ID", null);
	}

	public int countOperations(UserSession session) throws Exception {
		List owners = listPendingOperations(session);
		// This counts owners, not operations.
		return owners == null ? 0 : owners.size();
	}

	/**
	 * name becomes the Resource_ID and method the Resource_Type. Nothing here looks for an
	 * existing row, so repeating a call adds an identical row.
	 */
	public void recordOperation(UserSession session, int opId, String name, String method) throws Exception {
		update("INSERT INTO Doc_ACL (ACL_Type, Authority_Level, Doc_Resource_ID, Resource_ID, Resource_Type)"
				+ " VALUES ('O', 1, ?, ?, ?)", new Object[] { Integer.valueOf(opId), name, method });
	}

	/** Clears the operations held by a person or group. */
	public void updateOperation(UserSession session, String name, String method) throws Exception {
		// This removes every operation the owner holds, not a single one.
		update("DELETE FROM Doc_ACL WHERE ACL_Type = 'O' AND Resource_ID = ? AND Resource_Type = ?",
				new Object[] { name, method });
	}

	public boolean containsOperation(String name) throws Exception {
		// The operation name must match exactly.
		return query("SELECT OID, Operation_Type, 'O' FROM System_Operations WHERE Operation_Type = ?",
				new String[] { name }) != null;
	}

	public void registerOperation(String name) throws Exception {
		update("INSERT INTO System_Operations (Operation_Type) VALUES (?)", new Object[] { name });
	}
}
