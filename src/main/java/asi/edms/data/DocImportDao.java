/*
 * Lists the import records created by a given user, ordered by status and then by id, newest id
 * first. Each record also gets the logical path of its target resource. One pooled connection is
 * taken per call and released in the finally block. Any failure is rethrown to the caller after
 * the statement is closed.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class DocImportDao {
	private DbConnectionManager pool = null;	
	private AccessManager accessManager = null;
	
	/**
	 * issuerId filters rows by the creating user. domainId is not part of the query; it is only
	 * passed on when each record's target path is resolved. Returns an empty list when the user
	 * has no imports.
	 */
	public List listImports(String issuerId, String domainId) throws Exception {
		List list = new LinkedList(); //place contents in this list
		String sql = null;
		Connection conn = null;
		CallableStatement stmt = null;
		int i = 0;

		try {
			pool = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = pool.getConnection();
			
			String platform = AppConfig.getInstance().getProperty("DATABASE");
			
    		// The two statements differ only in the size column name: Size_ on Oracle and Size
    		// elsewhere. A missing DATABASE setting, or any value other than ORACLE, takes the
    		// second form.
    		if (platform != null && platform.equalsIgnoreCase("ORACLE")) {
    			sql = "SELECT Doc_Imp_ID, Res_Type, Res_Name, File_Location, Status, Create_User_ID, Create_Date,  Last_User_ID, Last_Update, Target_Res_ID, Size_   FROM Doc_Imports  WHERE Create_User_ID = ?  ORDER BY Status DESC, Doc_Imp_ID DESC"; //no domainId as a parameter
    		}
    		else {
				sql = "SELECT Doc_Imp_ID, Res_Type, Res_Name, File_Location, Status, Create_User_ID, Create_Date,  Last_User_ID, Last_Update, Target_Res_ID, Size   FROM Doc_Imports  WHERE Create_User_ID = ?  ORDER BY Status DESC, Doc_Imp_ID DESC"; 
    		}	
			stmt = conn.prepareCall(sql);
		
			i = 1;
			stmt.setString(i++, issuerId);
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				// Columns are read by position, so these reads must stay in the same order as the
				// SELECT list; i is reset so each row starts at column 1.
				i = 1;
				DocImportRecord item = new DocImportRecord();
				item.setId(rs.getInt(i++));
				item.setResourceType(rs.getString(i++));
				item.setResourceName(rs.getString(i++));
				item.setFileLocation(rs.getString(i++));				
				item.setStatusText(rs.getString(i++));
				item.setCreateUserId(rs.getString(i++));
				item.setStartTime(rs.getTimestamp(i++));
				item.setLastUserId(rs.getString(i++));
				item.setEndTime(rs.getTimestamp(i++));
				item.targetResourceId = rs.getInt(i++);
				item.setSize(rs.getLong(i++));
				// The path lookup runs once per row, so its cost grows with the number of imports
				// returned.
				item.targetPath = DocInquiryDao.getLogicalPath(item.targetResourceId, domainId);
				list.add(item);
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
		return list;
	}
}
