/*
 * Reads, creates and deletes links between document resources in Doc_Links, and lists the link
 * types that describe them. Each static method takes the default DbConnectionManager or builds one
 * from AppConfig, borrows a connection and prepares one statement. In finally it closes the
 * statement and returns the connection to the same manager. The readers create their LinkedList on
 * the first row, so they return null, not an empty list, when nothing matches. Only createLinks
 * rethrows errors from its body; the others log them and return as if nothing was found.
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

public class DocLinkData {
    	
	/**
	 * This method is used to get list of FileLink objects for the given FR id.
	 */
	public static List getLinkList(int docResId) throws Exception {
		// Stays null until the first row, so a resource with no links, or a failed query, yields
		// null.
		List links = null;
		FileLink fileLink = null;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
        DbConnectionManager connMgr = DbConnectionManager.getDefaultInstance();
		try {
            if (connMgr == null)
            {
                connMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
			conn = connMgr.getConnection();
			
			// The UNION shows every link from docResId's side. The first branch takes links stored
			// with docResId as Doc_Resource_ID1. The second takes links where it is
			// Doc_Resource_ID2 and swaps ids, names and paths so docResId still lands in ResId1,
			// Name1 and Path1. It also reports the description of the link type's Related_Type_Id.
			// A UNION takes its column labels from the first SELECT, so the second branch's
			// aliases don't name the columns.
			String sql = "select a.id, a.Doc_Resource_ID1 as ResId1, a.Doc_Resource_ID2 as ResId2, a.Create_User_ID, a.Create_Date, b.Description, c.FR_Name as Name1, d.FR_Name as Name2, e.Physical_Path as Path1, f.Physical_Path as Path2 from Doc_Links a, Doc_Link_Type b, Doc_Resources c, Doc_Resources d, Doc_Storage_Locations e, Doc_Storage_Locations f where a.Doc_Resource_ID1=? and a.Link_Type_Id=b.Link_Type_Id and a.Doc_Resource_ID1=c.Doc_Resource_ID and a.Doc_Resource_ID2=d.Doc_Resource_ID and c.FSL_ID=e.FSL_ID and d.FSL_ID=f.FSL_ID union select a.id, a.Doc_Resource_ID2 as ResId1, a.Doc_Resource_ID1 as ResId1, a.Create_User_ID, a.Create_Date, b.Description, d.FR_Name as Name1, c.FR_Name as Name2, f.Physical_Path as Path1, e.Physical_Path as Path2 from Doc_Links a, Doc_Link_Type b, Doc_Resources c, Doc_Resources d, Doc_Storage_Locations e, Doc_Storage_Locations f where a.Doc_Resource_ID2=? and a.Doc_Resource_ID1=c.Doc_Resource_ID and a.Doc_Resource_ID2=d.Doc_Resource_ID and c.FSL_ID=e.FSL_ID and d.FSL_ID=f.FSL_ID and b.Link_Type_Id=(select Related_Type_Id from Doc_Link_Type where Link_Type_Id=a.Link_Type_Id) order by Name2, b.Description "; 
			
			// Two placeholders in the SQL, bound below in order: the first branch, then the second.
			stmt = conn.prepareCall(sql);
			
			// E.g. for a link from 10 to 25 of type 2 whose related type is 3, getLinkList(25)
			// matches only the second branch and returns ResId1=25, ResId2=10 with type 3's
			// description.
			stmt.setInt(index++, docResId);
			stmt.setInt(index++, docResId);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				if(links == null)
					links = new LinkedList();
				fileLink = new FileLink();
				fileLink.setId(rs.getInt("id"));
				fileLink.setFr1Id(rs.getInt("ResId1"));
				fileLink.setFr2Id(rs.getInt("ResId2"));
				fileLink.setFr1Name(rs.getString("Name1"));
				fileLink.setFrName(rs.getString("Name2"));
				fileLink.setDescription(rs.getString("Description"));
				fileLink.setCreateUserId(rs.getString("Create_User_ID"));
				fileLink.setCreateDate(rs.getDate("Create_Date"));
				fileLink.setFr1Path(rs.getString("Path1"));
				fileLink.setFr2Path(rs.getString("Path2"));
				links.add(fileLink);
			}
		} catch (Exception ex) {
        	// Logged and swallowed: the method returns the rows read before the failure, or null.
        	Logger.getInstance().error("DataDocLink:getLinkList:" ,ex);
        	ex.printStackTrace();
		} finally  {
			if (stmt != null) 
				stmt.close();
			if (conn != null) 
				connMgr.releaseConnection(conn);
			conn = null;
		}
		return links;
	}
	
	/**
	 * This method is used to delete all links with provided records ids
	 */
	public static void deleteLinks(String[] linkIds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
        DbConnectionManager connMgr = DbConnectionManager.getDefaultInstance();
		try {
            if (connMgr == null)
            {
                connMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
			conn = connMgr.getConnection();
			// one placeholder per id; the ids are bound below
			String condition = "";
			if(linkIds != null){
				// Three ids give "?,?,?" and so DELETE FROM Doc_Links WHERE id in (?,?,?).
				for (int i=0; i<linkIds.length; i++){
					if (i==0)
						condition = "?";
					else
						condition = condition + ",?";
				}
			}
			stmt = conn.prepareStatement("DELETE FROM Doc_Links WHERE id in (" + condition + ")");
			if(linkIds != null){
				for (int i=0; i<linkIds.length; i++){
					// Parameters 1..n take the ids as strings in array order.
					stmt.setString(i + 1, linkIds[i]);
				}
			}
			stmt.execute();
		} catch (Exception ex) {
        	// Not rethrown, so callers cannot tell whether the rows were removed.
        	Logger.getInstance().error("DataDocLink:deleteLinks:" ,ex);
        	ex.printStackTrace();
		} finally  {
			if (stmt != null) 
				stmt.close();
			if (conn != null) 
				connMgr.releaseConnection(conn);
		}
	}

	/**
	 * This method is used to get all the link types
	 */
	public static List getLinkTypeList() throws Exception {
		// Null until the first row, so an empty Doc_Link_Type table and a failed query both return
		// null.
		List linkTypes = null;
		LinkType linkType = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
        DbConnectionManager connMgr = DbConnectionManager.getDefaultInstance();
		try {
            if (connMgr == null)
            {
                connMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
			conn = connMgr.getConnection();

			// Related_Type_Id pairs each type with the type a link shows when seen from its other
			// end; getLinkList and createLinks both rely on that pairing.
			String sql = "SELECT Link_Type_Id, Related_Type_Id, Description FROM Doc_Link_Type"; 
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				if(linkTypes == null)
					linkTypes = new LinkedList();
				linkType = new LinkType(rs.getInt("Link_Type_Id"), rs.getInt("Related_Type_Id"), rs.getString("Description"));
				linkTypes.add(linkType);
			}
		} catch (Exception ex) {
        	Logger.getInstance().error("DataDocLink:getLinkTypeList:" ,ex);
        	ex.printStackTrace();
		} finally  {
			if (stmt != null) 
				stmt.close();
			if (conn != null) 
				connMgr.releaseConnection(conn);
			conn = null;
		}
		return linkTypes;
	}
	
	/**
	 * This method is used to create new links between parent record and child record ids
	 */
	public static void createLinks(UserSession session, int docId1, int[] docIds2, int typeId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		int index = 1;
		// Only ORACLE, in any letter case, picks the first SQL form; any other value or a missing
		// property picks the second.
		String dbType = AppConfig.getInstance().getProperty("DATABASE");
        DbConnectionManager connMgr = DbConnectionManager.getDefaultInstance();
		try {
            if (connMgr == null)
            {
                connMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
			conn = connMgr.getConnection();
			String sql = "";
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				// Inserts through SELECT ... FROM DUAL only when all four NOT EXISTS checks hold,
				// stamping SYSDATE; its 16 parameters are the four inserted values first, then
				// three per check.
				sql  =
				" INSERT INTO Doc_Links(Doc_Resource_ID1, Doc_Resource_ID2, Link_Type_Id, Create_User_ID, Create_Date) "
				+ " SELECT ?, ?, ?, ?, SYSDATE FROM DUAL "
				+ " WHERE NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID1=?  and Doc_Resource_ID2=? and Link_Type_Id=?) and "
				+ " NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID2=?  and Doc_Resource_ID1=? and Link_Type_Id=?) and "
				+ " NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID1=?  and Doc_Resource_ID2=? and Link_Type_Id= "
				+ " (SELECT Related_Type_Id FROM Doc_Link_Type WHERE Link_Type_Id=?)) and "
				+ " NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID2=?  and Doc_Resource_ID1=? and Link_Type_Id= "
				+ " (SELECT Related_Type_Id FROM Doc_Link_Type WHERE Link_Type_Id=?)) ";
			}
			else
			{
				// IF NOT EXISTS ... BEGIN INSERT ... END with getdate(); here the twelve check
				// parameters come first and the four inserted values last, so the binding order
				// below differs by dialect.
				sql = 
				"IF NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID1=? and Doc_Resource_ID2=? and Link_Type_Id=?) "
				+ "and NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID2=? and Doc_Resource_ID1=? and Link_Type_Id=?) "
				+ "and NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID1=? and Doc_Resource_ID2=? and Link_Type_Id= (SELECT Related_Type_Id FROM Doc_Link_Type WHERE Link_Type_Id=?)) "
				+ "and NOT EXISTS(SELECT Doc_Resource_ID1 FROM Doc_Links WHERE Doc_Resource_ID2=? and Doc_Resource_ID1=? and Link_Type_Id= (SELECT Related_Type_Id FROM Doc_Link_Type WHERE Link_Type_Id=?)) "
				+ "BEGIN "
				+ " INSERT INTO Doc_Links(Doc_Resource_ID1, Doc_Resource_ID2, Link_Type_Id, Create_User_ID, Create_Date) "
				+ " VALUES(?, ?, ?, ?, getdate()) "
				+ "END";
			}
			// Prepared once and rebound for each target id. The checks skip a pair already linked
			// either way with typeId or its related type: linking 5 to 9 with type 2, related type
			// 3, is skipped if (5,9,2), (9,5,2), (5,9,3) or (9,5,3) exists.
			stmt = conn.prepareStatement(sql);
	
			if(docIds2 != null){
				for (int i=0; i< docIds2.length; i++){
	
					System.out.println("resId1=" + docId1 + ";resId2=" + docIds2[i] + ";typeId=" + typeId);
					// Numbering restarts for every target because the same statement is rebound on
					// each pass.
					index = 1;
					if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
					{
						// SELECT list first (docId1, target, typeId, user), then docId1, target,
						// typeId for each check; the reversed checks name Doc_Resource_ID2 first,
						// which turns the same values into the reverse pair.
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setString(index++, session.getUserId());
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
					}
					else
					{
						// Four check triples, then a fifth triple and the user id for VALUES.
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setInt(index++, docId1);
						stmt.setInt(index++, docIds2[i]);
						stmt.setInt(index++, typeId);
						stmt.setString(index++, session.getUserId());
					}
					stmt.execute();
				}
			}
		} catch (Exception ex) {
        	// Rethrown, so a failure stops the loop with later target ids not tried, and the
        	// caller sees the error.
        	Logger.getInstance().error("DataDocLink:createLinks:" ,ex);
        	ex.printStackTrace();
        	throw ex;
		} finally  {
			if (stmt != null) 
				stmt.close();
			if (conn != null) 
				connMgr.releaseConnection(conn);
		}
	}	
}
