/*
 * Reads a user's storage quota and the bytes their completed resources already use in the
 * session's domain. It stores both values on the session and returns them in a table keyed "total"
 * and "current".
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class QuotaDao {
	/**
	 * Shared by all QuotaDao instances and created on the first call.
	 */
	private static DbConnectionManager pool = null;

	public Hashtable getQuotaUsage(UserSession userContext) throws Exception {
		Hashtable result = new Hashtable();
		
		long total = 0;
		long current = 0;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		int i = 0;

		//retrieve user quota
		try {
			if (pool == null) {
				pool = DbConnectionManager.getInstance(AppConfig.getInstance());
			}
			conn = pool.getConnection();			
			stmt = conn.prepareStatement("SELECT m.Quota " +
					"\tFROM Doc_Membership m, User_Contacts c, Users u" + 
					" WHERE m.Membership = c.Membership " +
					"\t AND u.User_ID = c.User_ID " +
					"\t AND u.User_ID = ? " +
					" and u.Active >= 0 ");
		
			i = 1;
			stmt.setString(i++, userContext.userId);
			ResultSet rs1 = stmt.executeQuery();
			// If the user has no active membership row, total stays 0.
			if (rs1.next()) {
				total = rs1.getLong(1);
			}
			// Closed here because stmt is reused for the second query; the finally block only
			// closes whichever statement stmt holds last.
			stmt.close();
			
			stmt = conn.prepareStatement(" SELECT SUM(l.File_Size) FROM Doc_Resources r, Doc_Storage_Locations l " + 
					" WHERE r.Doc_Resource_ID = l.FSL_ID AND r.Status = 'C' " +
					" and r.Create_User_ID = ? AND r.Domain_ID = ?");
			
			i = 1;
			stmt.setString(i++, userContext.userId);
			stmt.setString(i++, userContext.getDomainId());
			ResultSet rs2 = stmt.executeQuery();
			// SUM over no matching rows yields SQL NULL, which getLong reads as 0, so a user with
			// no stored files gets current = 0.
			if (rs2.next()) {
				current = rs2.getLong(1);
			}
		} 
		catch (Exception ex) {
			throw ex;
		} 
		finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				pool.releaseConnection(conn);
			conn = null;
		}			
		// Reached only when both queries succeed; on failure the exception propagates and the
		// session keeps its previous quota values.
		userContext.setUsedQuota(current);
		userContext.setTotalQuota(total);		
		result.put("total", new Long(total));
		result.put("current", new Long(current));
		return result;		
	}
	
	
}
