/*
 * Reads and writes rows of the System_Domain table, and each call takes its own connection from
 * the default DbConnectionManager and hands it back in a finally block. Read methods map each row
 * onto a FileResource and reuse its setters as slots: Domain_Default goes into the OCR flag,
 * Domain_Display into the PDF flag, Status into type, AD_Flag into the ACL flag, AD_Url into file
 * id and AD_Host into task name. The two writers read those same slots back. Most list and lookup
 * queries keep only status "C", which enableDomain writes and disableDomain replaces with "D".
 * buildDomainOptions turns such a list into HTML options.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import asi.utility.ValueUtil;

/**
 * Holds only static methods and no fields, so calls share nothing but the connection manager.
 */
public class SystemDomainDao {
	
	
	/**
	 * Returns every status "C" domain, ordered by the upper-cased name so that case does not
	 * affect the order; a table with no such rows gives an empty list, never null.
	 */
	public static List listActiveDomains() throws Exception{
		
		List domains = new LinkedList();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_ID, Domain_Name, " +
					"Status, Domain_Default, Domain_Display, "+
					"AD_Flag, AD_Url, AD_Host " +
					"FROM System_Domain " +
					"WHERE Status = ? "+
					"ORDER BY Upper(Domain_Name) asc";
			
			stmt = conn.prepareCall(proc);
			// "C" is the value enableDomain writes, so domains set to "D" by disableDomain are
			// left out.
			stmt.setString(1, "C");
			rs = stmt.executeQuery();
			
			while(rs.next()){
				// Ids are upper-cased here, so callers comparing ids against these objects should
				// ignore case; findDomain does not upper-case.
				FileResource domain = new FileResource(rs.getString("Domain_ID").toUpperCase(), rs.getString("Domain_Name"));
				domain.setOcrEnabled(rs.getBoolean("Domain_Default"));
				domain.setPdfEnabled(rs.getBoolean("Domain_Display"));
				domain.setType(rs.getString("Status"));
				// JDBC getBoolean yields false for SQL NULL, so a null AD_Flag reads as false, and
				// the same holds for the other flag columns.
				domain.setAclFlag(rs.getBoolean("AD_Flag"));
				domain.setFileId(rs.getString("AD_Url"));
				domain.setTaskName(rs.getString("AD_Host"));
				domains.add(domain);
			}
		}catch(Exception ex){
			// The exception is rethrown unchanged, and the finally block still runs before it
			// leaves.
			throw ex;
		}finally{
			// Closing a JDBC statement also closes its result set; the connection is then given
			// back to the manager rather than closed.
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return domains;
	}
	
	/**
	 * Same query and mapping as listActiveDomains, with the extra test Domain_Display = 1, which
	 * is the column loaded into the PDF flag.
	 */
	public static List listDisplayedDomains() throws Exception{
		
		List domains = new LinkedList();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_ID, Domain_Name, " +
					"Status, Domain_Default, Domain_Display, "+ 
					"AD_Flag, AD_Url, AD_Host " +
					"FROM System_Domain " +
					"WHERE Status = ? AND Domain_Display = 1 "+
					"ORDER BY Upper(Domain_Name) asc";
			
			stmt = conn.prepareCall(proc);
			stmt.setString(1, "C");
			rs = stmt.executeQuery();
			
			while(rs.next()){
				FileResource domain = new FileResource(rs.getString("Domain_ID").toUpperCase(), rs.getString("Domain_Name"));
				domain.setOcrEnabled(rs.getBoolean("Domain_Default"));
				domain.setPdfEnabled(rs.getBoolean("Domain_Display"));
				domain.setType(rs.getString("Status"));
				domain.setAclFlag(rs.getBoolean("AD_Flag"));
				domain.setFileId(rs.getString("AD_Url"));
				domain.setTaskName(rs.getString("AD_Host"));
				domains.add(domain);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return domains;
	}
	
	
	/**
	 * Joins User_Domain to System_Domain and returns the status "C" domains linked to userId whose
	 * AD_Flag is 0 or null; an unknown user gives an empty list.
	 */
	public static List listDomainsForUser(String userId) throws Exception{
		
		List domains = new LinkedList();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT b.Domain_ID, b.Domain_Name, " +
					"b.Status, b.Domain_Default, b.Domain_Display, " +
					"b.AD_Flag, b.AD_Url, b.AD_Host " +
					"FROM User_Domain a, System_Domain b " +
					"WHERE a.User_ID = ? " +
					"AND a.Domain_ID = b.Domain_ID " +
					"AND b.Status = ? " +
					"AND (b.AD_Flag = 0 OR b.AD_Flag is null)" +
					"ORDER BY Upper(Domain_Name) asc";
			
			stmt = conn.prepareCall(proc);
			// The user id binds to the first placeholder and the status to the second, in the
			// order they appear in the query.
			stmt.setString(1, userId);
			stmt.setString(2, "C");
			rs = stmt.executeQuery();
			
			while(rs.next()){
				FileResource domain = new FileResource(rs.getString("Domain_ID").toUpperCase(), rs.getString("Domain_Name"));
				domain.setOcrEnabled(rs.getBoolean("Domain_Default"));
				domain.setPdfEnabled(rs.getBoolean("Domain_Display"));
				domain.setType(rs.getString("Status"));
				domain.setAclFlag(rs.getBoolean("AD_Flag"));
				domain.setFileId(rs.getString("AD_Url"));
				domain.setTaskName(rs.getString("AD_Host"));
				domains.add(domain);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return domains;
	}
	
	/**
	 * Status "C" domains whose AD_Flag is 0 or null.
	 */
	public static List listNonAdDomains() throws Exception{
		
		return listDomains(false);
	}	
	
	/**
	 * Status "C" domains whose AD_Flag is exactly 1.
	 */
	public static List listAdDomains() throws Exception{
		
		return listDomains(true);
	}	

	/**
	 * The ad argument chooses between two queries that differ only in the AD_Flag test, so a row
	 * whose AD_Flag holds a value other than 0, 1 or null is returned by neither.
	 */
	public static List listDomains(boolean ad) throws Exception{
		
		List domains = new LinkedList();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			if (ad){
			proc = "SELECT Domain_ID, Domain_Name, " +
					"Status, Domain_Default, Domain_Display, "+
					"AD_Flag, AD_Url, AD_Host " +
					"FROM System_Domain " +
					"WHERE Status = ? and AD_Flag = 1 "+
					"ORDER BY Upper(Domain_Name) asc";
			}else{
			proc = "SELECT Domain_ID, Domain_Name, " +
					"Status, Domain_Default, Domain_Display, "+
					"AD_Flag, AD_Url, AD_Host " +
					"FROM System_Domain " +
					"WHERE Status = ? and (AD_Flag is null or AD_Flag = 0) "+
					"ORDER BY Upper(Domain_Name) asc";
			}
			
			stmt = conn.prepareCall(proc);
			stmt.setString(1, "C");
			rs = stmt.executeQuery();
			
			while(rs.next()){
				FileResource domain = new FileResource(rs.getString("Domain_ID").toUpperCase(), rs.getString("Domain_Name"));
				domain.setOcrEnabled(rs.getBoolean("Domain_Default"));
				domain.setPdfEnabled(rs.getBoolean("Domain_Display"));
				domain.setType(rs.getString("Status"));
				domain.setAclFlag(rs.getBoolean("AD_Flag"));
				domain.setFileId(rs.getString("AD_Url"));
				domain.setTaskName(rs.getString("AD_Host"));
				domains.add(domain);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return domains;
	}		
	
	/**
	 * Returns every domain whatever its status, sorted case-sensitively by name and then by
	 * status. The session argument is not used.
	 */
	public static List listAllDomains(UserSession session) throws Exception{
		
		List domains = new LinkedList();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc ="SELECT Domain_ID, Domain_Name, " +
					"Status, Domain_Default, Domain_Display, " +
					"AD_Flag, AD_Url, AD_Host " +
					"FROM System_Domain " +
					"ORDER BY Domain_Name asc, Status asc";
			// The query has no placeholders, so nothing is bound before executeQuery.
			stmt = conn.prepareCall(proc);
			rs = stmt.executeQuery();
			while(rs.next()){
				FileResource domain = new FileResource(rs.getString("Domain_ID").toUpperCase(), rs.getString("Domain_Name"));
				domain.setOcrEnabled(rs.getBoolean("Domain_Default"));
				domain.setPdfEnabled(rs.getBoolean("Domain_Display"));
				domain.setType(rs.getString("Status"));
				domain.setAclFlag(rs.getBoolean("AD_Flag"));
				domain.setFileId(rs.getString("AD_Url"));
				domain.setTaskName(rs.getString("AD_Host"));
				domains.add(domain);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return domains;
	}	
	
	/**
	 * Matches the name among status "C" domains, ignoring case, and returns the upper-cased id of
	 * the first row, or null when nothing matches; with several matches and no ORDER BY, the
	 * database decides which row comes first.
	 */
	public static String findDomainIdByName(String name) throws Exception{
		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		String id = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_ID FROM System_Domain " +
					"WHERE UPPER(Domain_Name)=UPPER(?) and Status=?";
			stmt = conn.prepareCall(proc);
			stmt.setString(1, name);
			stmt.setString(2, "C");
			rs = stmt.executeQuery();
			if (rs.next()){
				id = rs.getString("Domain_ID").toUpperCase();
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return id;
	}
	
	/**
	 * Looks up the name for an exact id match of any status, with the id bound as passed and not
	 * upper-cased; an unknown id gives null.
	 */
	public static String findDomainNameById(String domainId) throws Exception {
		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		String name = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_Name FROM System_Domain WHERE Domain_ID=? ";
			stmt = conn.prepareCall(proc);
			stmt.setString(1, domainId);
			rs = stmt.executeQuery();
			if (rs.next()){
				name = rs.getString("Domain_Name");
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}
		
		return name;
	}
	
	/**
	 * Returns the upper-cased id of a status "C" domain with Domain_Default = 1, or null when
	 * there is none; if several rows qualify, only the first one returned is read.
	 */
	public static String getDefaultDomainId() throws Exception{

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		String id = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_ID FROM System_Domain " +
					"WHERE Domain_Default=1 and Status=?";
			stmt = conn.prepareCall(proc);
			stmt.setString(1, "C");
			rs = stmt.executeQuery();
			if (rs.next()){
				id = rs.getString("Domain_ID").toUpperCase();
			}
			
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}		
		
		return id;
	}
	
	/**
	 * Same query as getDefaultDomainId but returns the name, and gives an empty string rather than
	 * null when no default exists, so callers of the two need different checks.
	 */
	public static String getDefaultDomainName() throws Exception{

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		String name = "";
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_Name FROM System_Domain " +
					"WHERE Domain_Default=1 and Status=?";
			stmt = conn.prepareCall(proc);
			stmt.setString(1, "C");
			rs = stmt.executeQuery();
			if (rs.next()){
				name = rs.getString("Domain_Name");
			}
			
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			conn = null;
		}		
		
		return name;
	}
	
	
	/**
	 * Loads one domain by exact id, of any status, or returns null. Unlike the list methods it
	 * keeps the id's case as stored, while the slot mapping is the same.
	 */
	public static FileResource findDomain(String domainId) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		FileResource domain = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT Domain_ID, Domain_Name, " +
					"Status, Domain_Default, Domain_Display, " +
					"AD_Flag, AD_Url, AD_Host " +
					"FROM System_Domain " +
					"WHERE Domain_ID=?";
			stmt = conn.prepareCall(proc);
			
			stmt.setString(1, domainId);
			rs = stmt.executeQuery();
			
			if(rs.next()){
				domain = new FileResource(rs.getString("Domain_ID"), rs.getString("Domain_Name"));
				domain.setType(rs.getString("Status"));
				domain.setOcrEnabled(rs.getBoolean("Domain_Default"));
				domain.setPdfEnabled(rs.getBoolean("Domain_Display"));
				domain.setAclFlag(rs.getBoolean("AD_Flag"));
				domain.setFileId(rs.getString("AD_Url"));
				domain.setTaskName(rs.getString("AD_Host"));
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt!=null) stmt.close();
			if (conn!=null) mgr.releaseConnection(conn);
			conn=null;
		}
		
		return domain;

	}

	/**
	 * Creates a domain through usp_i_domain. The ten parameters are positional: the domain fields
	 * first, then the share folder name and then the public folder name, both read from
	 * configuration. The session argument is not used.
	 */
	public static void setDomainInfo(FileResource domain, UserSession session)
			throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try {
			AppConfig props = AppConfig.getInstance();
			String pub_folder = props.getProperty("FOLDER.NAME.PUBLIC");
			String share_folder = props.getProperty("FOLDER.NAME.SHARE");
			conn = mgr.getConnection();
			proc = "{call usp_i_domain(?,?,?,?,?," +
					" ?,?,?,?,?)}";
			stmt = conn.prepareCall(proc);
			
			// index advances after each bind, so the order of these calls has to match the
			// procedure's parameter order; only the name is sent, not the domain id.
			int index = 1;
			stmt.setString(index++, domain.getName());
			stmt.setString(index++, domain.getType());
			stmt.setBoolean(index++, domain.getOcrEnabled());
			stmt.setBoolean(index++, domain.getPdfEnabled());
			// getPath is sent here although no read method in this class fills the path slot.
			stmt.setString(index++, domain.getPath());
			stmt.setBoolean(index++, domain.getAclFlag());
			stmt.setString(index++, domain.getFileId());
			stmt.setString(index++, domain.getTaskName());
			stmt.setString(index++, share_folder);
			stmt.setString(index++, pub_folder);
			stmt.execute();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				mgr.releaseConnection(conn);
			conn = null;
		}
	}

	/**
	 * Updates a domain through usp_u_domain with eight positional parameters: status is not
	 * passed, and the id comes fourth, after the name and the two flags. The session argument is
	 * not used.
	 */
	public static void updateDomain(FileResource domain, UserSession session)
			throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;

		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try {
			conn = mgr.getConnection();
			proc = "{call usp_u_domain(?,?,?,?,?," + "?,?,?)}";
			stmt = conn.prepareCall(proc);
			int index = 1;
			stmt.setString(index++, domain.getName());
			stmt.setBoolean(index++, domain.getOcrEnabled());
			stmt.setBoolean(index++, domain.getPdfEnabled());
			stmt.setString(index++, domain.getId());
			stmt.setString(index++, domain.getPath());
			stmt.setBoolean(index++, domain.getAclFlag());
			stmt.setString(index++, domain.getFileId());
			stmt.setString(index++, domain.getTaskName());
			stmt.execute();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				mgr.releaseConnection(conn);
			conn = null;
		}

	}
	
	/**
	 * Sets status to "D", so the domain drops out of every query that filters on "C". findDomain,
	 * findDomainNameById, listAllDomains, getFileIdMode and getUserVersion still find it. An
	 * unknown id updates no rows and raises nothing.
	 */
	public static void disableDomain(String domainId, UserSession session) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try {
			conn = mgr.getConnection();
			proc = "UPDATE System_Domain SET Status=? WHERE Domain_ID=?";
			stmt = conn.prepareCall(proc);
			int index = 1;			
			stmt.setString(index++, "D");
			stmt.setString(index++, domainId);
			stmt.execute();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				mgr.releaseConnection(conn);
			conn = null;
		}	
		
	}	
	
	/**
	 * Writes "C" back, the status the active lists filter on; an unknown id again updates nothing
	 * without an error.
	 */
	public static void enableDomain(String domainId, UserSession session) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;

		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try {
			conn = mgr.getConnection();
			proc = "UPDATE System_Domain SET Status=? WHERE Domain_ID=?";
			stmt = conn.prepareCall(proc);
			int index = 1;			
			stmt.setString(index++, "C");
			stmt.setString(index++, domainId);
			stmt.execute();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				mgr.releaseConnection(conn);
			conn = null;
		}	
		
	}		
	
	/**
	 * Counts every row, whatever its status; the session argument is not used, and count keeps its
	 * start value of 0 only if the query returns no row.
	 */
	public static int countDomains(UserSession session) throws Exception {
		
		int count = 0;
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT COUNT(*) FROM System_Domain";
			stmt = conn.prepareCall(proc);
			rs = stmt.executeQuery();
			if (rs.next()){
				count = rs.getInt(1);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt != null) stmt.close();
			if (conn != null) mgr.releaseConnection(conn);
			rs = null;
			conn = null;
		}		
		return count;
	}		
	
	
	/**
	 * Returns File_ID_Mode for the id, or null when the id is unknown or the column is null.
	 */
	public static String getFileIdMode(String domainId) throws Exception{
		
		String fileIdMode = null;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			proc = "SELECT File_ID_Mode FROM System_Domain " +
					"WHERE Domain_ID=?";
			stmt = conn.prepareCall(proc);
			stmt.setString(1,domainId);
			rs = stmt.executeQuery();
			if (rs.next()){
				fileIdMode = rs.getString("File_ID_Mode");
			}
			
			
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt!=null) stmt.close();
			if (conn!=null) mgr.releaseConnection(conn);
			conn=null;
		}
		
		return fileIdMode;
	}
		
	/**
	 * Returns true when some domain already has this name, compared in lower case. A non-blank
	 * domainId leaves that domain out, so an edit can keep its own name; a null or blank id checks
	 * every domain, of any status.
	 */
	public static boolean isDomainNameTaken(String name, String domainId) throws Exception{
		
		boolean taken = false;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try{
			conn = mgr.getConnection();
			if(domainId!=null && domainId.trim().length()>0){
				proc = "SELECT Domain_ID FROM System_Domain WHERE LOWER(Domain_Name)=? " +
						"and Domain_ID != ?";	
			}else{
				proc = "SELECT Domain_ID FROM System_Domain WHERE LOWER(Domain_Name)=?";
			}

			stmt = conn.prepareCall(proc);
			// The name is lower-cased in Java to match LOWER(Domain_Name); a null name throws
			// NullPointerException here, after the connection was taken, and the finally block
			// still releases it.
			stmt.setString(1,name.toLowerCase());
			// This test has to stay the same as the one that chose the query, or the number of
			// binds would not match the number of placeholders.
			if(domainId!=null && domainId.trim().length()>0){
				stmt.setString(2,domainId);
			}
			rs = stmt.executeQuery();
			if (rs.next()){
			  taken = true;			  	
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if (stmt!=null) stmt.close();
			if (conn!=null) mgr.releaseConnection(conn);
			conn=null;
		}
		
		return taken;
	}
	
	/**
	 * Writes the User_Version flag for one domain, which getUserVersion reads back.
	 */
	public static void setUserVersion(boolean needUserVer, String domainId)
			throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try {
			conn = mgr.getConnection();
			proc = "UPDATE System_Domain SET User_Version=? WHERE Domain_ID=?";
			stmt = conn.prepareCall(proc);
			int index = 1;			
			stmt.setBoolean(index++, needUserVer);
			stmt.setString(index++, domainId);		
			stmt.execute();
			
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				mgr.releaseConnection(conn);
			conn = null;
		}
	}	
	
	/**
	 * Returns User_Version as a boolean; an unknown id or a null column both give false.
	 */
	public static boolean getUserVersion(String domainId)
			throws Exception {	
		
		boolean version = false;	
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String proc = null;
		DbConnectionManager mgr = DbConnectionManager.getDefaultInstance();
		try {
			conn = mgr.getConnection();
			proc = "Select User_Version from System_Domain WHERE Domain_ID=?";
			stmt = conn.prepareCall(proc);
			stmt.setString(1, domainId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				version = rs.getBoolean(1);
			}
				
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt!=null) stmt.close();
			if (conn!=null) mgr.releaseConnection(conn);
			conn=null;
		}
		return version;
	}	

	/**
	 * Builds HTML option tags. A non-empty selectedDomainId selects the entry whose id matches it,
	 * ignoring case. A null id selects each entry whose OCR flag is set, which holds
	 * Domain_Default. An empty string selects nothing. Names are HTML-escaped; ids are inserted
	 * without escaping.
	 */
	public static String buildDomainOptions(List domains, String selectedDomainId){
		
		StringBuffer domainOptions = new StringBuffer();
		// A null or empty list gives an empty string.
		if (domains != null && domains.size() > 0){
			for (int i=0; i < domains.size(); i++){
				// Each element must be a FileResource or the cast throws ClassCastException; null
				// elements are passed over with no output.
				FileResource result = (FileResource)domains.get(i);
				if (result != null){
					String domain_name = ValueUtil.escapeHtml(result.getName());
					String domain_id = result.getId();
					if (selectedDomainId != null && !selectedDomainId.equals("")) {
						// The list methods upper-case ids, so the comparison ignores case: with
						// ids "A" and "B" and selectedDomainId "b", only the option with value "B"
						// is marked selected.
						if (domain_id.equalsIgnoreCase(selectedDomainId)) {
							domainOptions .append("<option value=\"" + domain_id + "\" selected>" + domain_name + "</option>");
						} else {
							domainOptions .append("<option value=\"" + domain_id + "\">"+ domain_name + "</option>");
						}
						continue;
					} else if (selectedDomainId == null) {
						// no selection given: preselect the default domain
						if (result.getOcrEnabled()) {
							domainOptions.append("<option value=\"" + domain_id
									+ "\" selected>" + domain_name
									+ "</option>");
						} else {
							domainOptions.append("<option value=\"" + domain_id
									+ "\">" + domain_name + "</option>");
						}
					} else {
						domainOptions.append("<option value=\"" + domain_id + "\">" + domain_name + "</option>");
					}
				}
			}
		}
		return domainOptions.toString();
	}

}
