/*
 * Writes and reads Doc_Resources records and their related storage and file-id rows through JDBC.
 * Each method takes a pooled connection from DbConnectionManager, runs one statement or stored
 * procedure, and hands the connection back in finally. Instance methods share the conManager
 * field, which is fetched the first time one of them runs; static methods fetch their own manager
 * on every call. A full update or rename is followed by usp_p_doc_logical_path_one on the same
 * connection, so the logical path is rebuilt from the row just written. Inserts go through
 * usp_i_doc_resources with 33 inputs and two integer outputs.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.net.URLDecoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Calendar;

public class DocResourceUpdateDao {

    /**
     * Set by whichever instance method runs first and reused after that; the static methods never
     * touch it.
     */
    private DbConnectionManager conManager = null;

    /**
     * Only the session's user id is used, and updateResourceRecord binds it to Access_User_ID.
     */
    public void updateResource(UserSession session, FileData docRef) throws Exception {
    	updateResourceRecord(session.userId, docRef);
    }
    
    /**
     * Rewrites every editable column of one Doc_Resources row, keyed by fileData.fileResourceId, then
     * refreshes its logical path.
     */
    public void updateResourceRecord(String userId, FileData fileData) throws Exception {

	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	int paramInd = 0;
	String database = AppConfig.getInstance().getProperty("DATABASE");

	try {
	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();
	    String sql = "";

	    // Only a case-insensitive "ORACLE" selects SYSDATE; a null or any other DATABASE value
	    // selects getdate(). The setting is read on every call.
	    if (database != null && database.equalsIgnoreCase("ORACLE")) {
	    	// Access_Count=Access_Count keeps the counter unchanged, and Last_Update is stamped by
	    	// the server rather than bound.
	    	sql = "UPDATE Doc_Resources " + "\tSET FR_Name=?, FR_Order=?, FR_Desc=?, FR_Type=?, FR_Status=?, " + "Parent_FR_ID=?, Read_AF_ID=?, Write_AF_ID=?, Admin_AF_ID=?, FSL_ID=?, "
			    + "Ocr_Enabled=?, PDF_Enabled=?, User_Type=?, Status=?, Status_Date=?, " + "Rating_Total=?, Rating_Count=?, Access_Count=Access_Count, Notes=?, Access_User_ID=?, "
			    + "Last_User_ID=?, Last_Update=SYSDATE, Row_Language=?, Template_Flag=?, Title=? " + " WHERE Doc_Resource_ID = ?";
	    } else {
	    	sql = "UPDATE Doc_Resources " + "\tSET FR_Name=?, FR_Order=?, FR_Desc=?, FR_Type=?, FR_Status=?, " + "Parent_FR_ID=?, Read_AF_ID=?, Write_AF_ID=?, Admin_AF_ID=?, FSL_ID=?, "
			    + "Ocr_Enabled=?, PDF_Enabled=?, User_Type=?, Status=?, Status_Date=?, " + "Rating_Total=?, Rating_Count=?, Access_Count=Access_Count, Notes=?, Access_User_ID=?, "
			    + "Last_User_ID=?, Last_Update=getdate(), Row_Language=?, Template_Flag=?, Title=? " + " WHERE Doc_Resource_ID = ?";
	    }

	    pstmt = con.prepareStatement(sql);
	    // Class.PreparedStatement class is used to execute a certain
	    // SQL statement in DB server.
	    paramInd = 1;
	    // Values are bound by position and must follow the SET list exactly. In order, fileName,
	    // version, comment, accessType and docStatus fill FR_Name, FR_Order, FR_Desc, FR_Type and
	    // FR_Status.
	    pstmt.setString(paramInd++, fileData.fileName);
	    pstmt.setInt(paramInd++, fileData.version);
	    pstmt.setString(paramInd++, fileData.comment);
	    pstmt.setString(paramInd++, fileData.accessType);
	    pstmt.setInt(paramInd++, fileData.docStatus);
	    // is is null?
	    if (fileData.revision == 0) {
		pstmt.setNull(paramInd++, Types.INTEGER);
	    } else {
		pstmt.setInt(paramInd++, fileData.revision);
	    }

	    // hash, lock owner and category fill Read_AF_ID, Write_AF_ID and Admin_AF_ID.
	    pstmt.setString(paramInd++, fileData.getHash());
	    pstmt.setString(paramInd++, fileData.getLockOwner());
	    pstmt.setString(paramInd++, fileData.getCategory());

	    // sequence fills FSL_ID, with 0 stored as NULL, just as for the parent.
	    if (fileData.sequence == 0) {
		pstmt.setNull(paramInd++, Types.INTEGER);
	    } else {
		pstmt.setInt(paramInd++, fileData.sequence);
	    }

	    // remarks fill Ocr_Enabled, and the deleted flag decides PDF_Enabled: "W" if deleted, NULL
	    // otherwise.
	    pstmt.setString(paramInd++, fileData.getRemarks());

	    if (fileData.isDeleted()) {
		pstmt.setString(paramInd++, "W");
	    } else {
		pstmt.setString(paramInd++, null);
	    }

	    // Retention days fill User_Type and the class code fills Status.
	    pstmt.setInt(paramInd++, fileData.getRetentionDays());
	    pstmt.setString(paramInd++, fileData.getClassCode());

	    // no due date? set today
	    if (fileData.getDueDate() == null) {
		// The default is written back into fileData, so the caller's object still holds today's
		// date after the call; the date then fills Status_Date.
		fileData.setDueDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
	    }

	    pstmt.setDate(paramInd++, fileData.getDueDate());

	    // copies, line count and reference fill Rating_Total, Rating_Count and Notes.
	    pstmt.setInt(paramInd++, fileData.getCopies());
	    pstmt.setInt(paramInd++, fileData.getLineCount());
	    pstmt.setString(paramInd++, fileData.getReference());
	    // userId fills Access_User_ID, and getSubject() fills Last_User_ID.
	    pstmt.setString(paramInd++, userId);
	    pstmt.setString(paramInd++, fileData.getSubject());
	    // language, the expired flag and the note fill Row_Language, Template_Flag and Title.
	    pstmt.setString(paramInd++, fileData.getLanguage());
	    pstmt.setBoolean(paramInd++, fileData.isExpired());
	    pstmt.setString(paramInd++, fileData.getNote());
	    // The 24th parameter is the WHERE key. If no row has this id, nothing changes, no error is
	    // raised, and the procedure below still runs.
	    pstmt.setInt(paramInd++, fileData.fileResourceId);
	    pstmt.executeUpdate();
	    if(pstmt != null) pstmt.close();
	    
	    // Runs on the same connection after the update, so the procedure reads the new name and
	    // parent.
	    pstmt = con.prepareStatement("{call usp_p_doc_logical_path_one(?)}");
	    paramInd = 1;
	    pstmt.setInt(paramInd++, fileData.fileResourceId);
	    pstmt.executeUpdate();
	    
	} catch (Exception x) {
	    // The trace is printed and the exception rethrown, so callers still see the failure.
	    x.printStackTrace();
	    if (pstmt != null)
		pstmt.close();
	    if (con != null)
		conManager.releaseConnection(con);

	    throw x;
	} finally {
	    if (pstmt != null)
		pstmt.close();
	    if (con != null)
		conManager.releaseConnection(con);
	}
    }
    
    /**
     * Only FSL_ID changes, and its value is taken from docRef.sequence, with 0 stored as NULL. No
     * date function is involved, so one SQL text serves every database.
     */
    public static void updateStorageLocationId(FileData docRef) throws Exception {

    	DbConnectionManager tempConnManager = null;
    	Connection con = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	int paramInd = 0;

    	try {
    	    tempConnManager = DbConnectionManager.getInstance(AppConfig.getInstance());
    	    con = tempConnManager.getConnection();

    	    String sql = "UPDATE Doc_Resources " + "\tSET FSL_ID=?  WHERE Doc_Resource_ID = ?";

    	    pstmt = con.prepareStatement(sql);
    	    // Class.PreparedStatement class is used to execute a certain
    	    // SQL statement in DB server.
    	    paramInd = 1;

    	    if (docRef.sequence == 0) {
    		    pstmt.setNull(paramInd++, Types.INTEGER);
    	    } else {
    		    pstmt.setInt(paramInd++, docRef.sequence);
    	    }

    	    pstmt.setInt(paramInd++, docRef.fileResourceId);
    	    pstmt.executeUpdate();
    	    
    	} catch (Exception x) {
    	    throw x;
    	} finally {
    	    if (pstmt != null)
    		pstmt.close();
    	    if (con != null)
    		tempConnManager.releaseConnection(con);
    	}
        }

    public void updateAccessInfo(UserSession session, int resId) throws Exception {

	// With a null session the method returns before any database work, so no access is recorded.
	if (session == null) {
	    return;
	}

	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	int paramInd = 0;
	String database = AppConfig.getInstance().getProperty("DATABASE");

	try {
	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();
	    String sql = "";

	    if (database != null && database.equalsIgnoreCase("ORACLE")) {
	    	// Access_Date comes from the server clock in both dialects, and only the user id and
	    	// the key are bound.
	    	sql = "UPDATE Doc_Resources " + "\tSET Access_User_ID=?, Access_Date=SYSDATE " + " WHERE Doc_Resource_ID = ?";
	    } else {
	    	sql = "UPDATE Doc_Resources " + "\tSET Access_User_ID=?, Access_Date=getdate() " + " WHERE Doc_Resource_ID = ?";
	    }

	    pstmt = con.prepareStatement(sql);
	    // Class.PreparedStatement class is used to execute a certain SQL
	    // statement in DB server.
	    paramInd = 1;
	    pstmt.setString(paramInd++, session.userId);
	    pstmt.setInt(paramInd++, resId);
	    pstmt.executeUpdate();
	} catch (Exception x) {
	    if (pstmt != null)
		pstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);

	    throw x;
	} finally {
	    if (pstmt != null)
		pstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);
	}
    }

    public void updateResourceName(UserSession session, int resId, String FRName) throws Exception {

	Connection con = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	int paramInd = 0;

	// A null name is rejected before any connection is taken; an empty string passes through.
	if (FRName == null)
	    throw new Exception("DataResEdit:updateFrName: FileData.FRName does not allow NULL.");

	try {
	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();

	    String sql = "UPDATE Doc_Resources SET" + "\t\tFR_Name = ? " + "WHERE\tDoc_Resource_ID = ? ";

	    cstmt = con.prepareCall(sql);

	    paramInd = 1;
	    cstmt.setString(paramInd++, FRName);
	    cstmt.setInt(paramInd++, resId);
	    cstmt.executeUpdate();
	    if(cstmt != null) cstmt.close();

	    // Runs after the rename so the procedure reads the new name.
	    cstmt = con.prepareCall("{call usp_p_doc_logical_path_one(?)}");
	    cstmt.setInt(1, resId);
	    cstmt.executeUpdate();

	} catch (Exception x) {
	    throw x;
	} finally {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);
	}
    }

    public void updatePhysicalPath(UserSession session, int resId, String newPath) throws Exception {

	Connection con = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	int paramInd = 0;

	if (newPath == null)
	    throw new Exception("DataResEdit:updatePhyName: FileData.phyName does not allow NULL.");

	try {
	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();

	    // The path is stored on the storage-location row the resource points to, so every resource
	    // sharing that FSL_ID sees the new path. If the resource is missing or its FSL_ID is NULL,
	    // the subquery yields NULL and no row changes.
	    String sql = "UPDATE Doc_storage_locations SET" + "\t\tPHYSICAL_PATH = ? " + "WHERE\tFSL_ID = (select FSL_ID from Doc_resources where DOC_RESOURCE_ID = ?) ";

	    cstmt = con.prepareCall(sql);

	    paramInd = 1;
	    cstmt.setString(paramInd++, newPath);
	    cstmt.setInt(paramInd++, resId);

	    cstmt.executeUpdate();
	} catch (Exception x) {
	    throw x;
	} finally {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);
	}
    }

    public void deleteResource(String domainId, int resId) throws Exception {

	Connection con = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	int paramInd = 0;

	try {
	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();
	    // The procedure takes the resource id first and the domain id second, the reverse of this
	    // method's parameter order.
	    String sql = "{call usp_d_doc_resources(?,?)}";

	    cstmt = con.prepareCall(sql);
	    // cstmt is used to execute a group of SQL statements that has been
	    // stored in a stored procedure in DB server.
	    paramInd = 1;
	    cstmt.setInt(paramInd++, resId);
	    cstmt.setString(paramInd++, domainId);
	    cstmt.executeUpdate();

	} catch (Exception x) {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);

	    throw x;
	} finally {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);
	}
    }

    /**
     * Inserts a new resource through usp_i_doc_resources, copies the generated id and depth into
     * docRef, and returns that same object.
     */
    public FileData createFileResource(UserSession session, FileData docRef) throws Exception {

	Connection con = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	int paramInd = 0;
	try {
	    if (docRef.fileName == null)
		throw new Exception("DataResEdit:createFileResource: FileData.FRName does not allow NULL.");

	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();

	    String sql = "{call usp_i_doc_resources(?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, "
		    + "?,?,?,?,?)}";

	    cstmt = con.prepareCall(sql);

	    paramInd = 1;

	    // decode shown/encoded name(%,$. ...)
	    docRef.fileName = URLDecoder.decode(DocUtil.truncateFileName(docRef.fileName), "UTF-8");
	    cstmt.setString(paramInd++, docRef.fileName);
	    cstmt.setInt(paramInd++, docRef.version);
	    cstmt.setString(paramInd++, docRef.comment);
	    cstmt.setString(paramInd++, docRef.accessType);

	    // is it null?
	    if (docRef.revision == 0) {
		cstmt.setNull(paramInd++, Types.INTEGER);
	    } else {
		cstmt.setInt(paramInd++, docRef.revision);
	    }

	    cstmt.setString(paramInd++, docRef.hash);
	    cstmt.setString(paramInd++, docRef.lockOwner);
	    cstmt.setString(paramInd++, docRef.category);

	    if (docRef.sequence == 0) {
		cstmt.setNull(paramInd++, Types.INTEGER);
	    } else {
		cstmt.setInt(paramInd++, docRef.sequence);
	    }

	    cstmt.setString(paramInd++, docRef.getRemarks());

	    if (docRef.isDeleted()) {
		cstmt.setString(paramInd++, "W");
	    } else {
		cstmt.setString(paramInd++, null);
	    }

	    // The next input is "1" when the file's extension is one the search index includes,
	    // otherwise NULL.
	    if (DocUtil.isIncludedInSearch(docRef.getFileName())) {
		cstmt.setString(paramInd++, "1");
	    } else {
		cstmt.setString(paramInd++, null);
	    }

	    // Access type "M" sends 1 in place of the retention days. A null access type makes this
	    // equals call throw NullPointerException.
	    if (docRef.getAccessType().equals("M")) {
		cstmt.setInt(paramInd++, 1);
	    } else {
		cstmt.setInt(paramInd++, docRef.getRetentionDays());
	    }

	    cstmt.setString(paramInd++, docRef.getClassCode());
	    cstmt.setDate(paramInd++, docRef.getDueDate());
	    cstmt.setInt(paramInd++, docRef.getCopies());
	    cstmt.setInt(paramInd++, docRef.getLineCount());
	    cstmt.setInt(paramInd++, docRef.getPriority());
	    cstmt.setString(paramInd++, docRef.getReference());
	    // The session user is sent three times, each followed by a timestamp: modified, created
	    // and archived.
	    cstmt.setString(paramInd++, session.userId);
	    cstmt.setTimestamp(paramInd++, docRef.getModifiedTime());
	    cstmt.setString(paramInd++, session.userId);
	    cstmt.setTimestamp(paramInd++, docRef.getCreatedTime());

	    cstmt.setString(paramInd++, session.userId);
	    cstmt.setTimestamp(paramInd++, docRef.getArchivedTime());
	    // The language is always "EN" here, whereas insertFileResource sends docRef's own
	    // language.
	    cstmt.setString(paramInd++, "EN");
	    cstmt.setString(paramInd++, docRef.getPath());
	    cstmt.setString(paramInd++, docRef.getLocation());

	    cstmt.setInt(paramInd++, docRef.getCopyCount());
	    cstmt.setString(paramInd++, docRef.getBarcode());
	    cstmt.setString(paramInd++, session.getDomainId());
	    cstmt.setBoolean(paramInd++, docRef.isExpired());
	    String note = docRef.getNote();
	    // Notes longer than 100 characters are cut: a 150-character note keeps its first 100. A
	    // null note stays null.
	    if (note != null) {
		note = note.length() > 100 ? note.substring(0, 100) : note;
	    }
	    cstmt.setString(paramInd++, note);
	    // After the 33 inputs paramInd is 34, so the outputs are registered at 34 and 35.
	    cstmt.registerOutParameter(paramInd++, Types.INTEGER);
	    cstmt.registerOutParameter(paramInd, Types.INTEGER);
	    cstmt.execute();

	    // the two output parameters hold the new resource id and its depth
	    paramInd--;
	    docRef.fileResourceId = cstmt.getInt(paramInd++);
	    docRef.setDepth(cstmt.getInt(paramInd));
	    
	} catch (Exception x) {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);

	    x.printStackTrace();

	    throw x;
	} finally {
	    if (cstmt != null) {
		cstmt.close();
	    }
	    if (con != null) {
		conManager.releaseConnection(con);
	    }
	}
	return docRef;
    }
    
    /**
     * Variant with no session. The name is sent exactly as given, with no truncation or decoding.
     * Folder, subject, owner, language and description come from docRef at the positions where
     * createFileResource sends session or fixed values.
     */
    public static void insertFileResource(FileData docRef) throws Exception {

	DbConnectionManager conManager = null;
	Connection con = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	int paramInd = 0;
	try { 
		if (docRef.fileName == null) {
			throw new Exception("DataResEdit:createFileResource: FileData.FRName does not allow NULL.");
		}

		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());

		con = conManager.getConnection();

	    String sql = "{call usp_i_doc_resources(?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?, "
		    + "?,?,?,?,?)}";

	    cstmt = con.prepareCall(sql);

	    paramInd = 1;

	    cstmt.setString(paramInd++, docRef.fileName);
	    cstmt.setInt(paramInd++, docRef.version);
	    cstmt.setString(paramInd++, docRef.comment);
	    cstmt.setString(paramInd++, docRef.accessType);

	    // is it null?
	    if (docRef.revision == 0) {
		cstmt.setNull(paramInd++, Types.INTEGER);
	    } else {
		cstmt.setInt(paramInd++, docRef.revision);
	    }

	    cstmt.setString(paramInd++, docRef.hash);
	    cstmt.setString(paramInd++, docRef.lockOwner);
	    cstmt.setString(paramInd++, docRef.category);

	    if (docRef.sequence == 0) {
		cstmt.setNull(paramInd++, Types.INTEGER);
	    } else {
		cstmt.setInt(paramInd++, docRef.sequence);
	    }

	    cstmt.setString(paramInd++, docRef.getRemarks());

	    if (docRef.isDeleted()) {
		cstmt.setString(paramInd++, "W");
	    } else {
		cstmt.setString(paramInd++, null);
	    }

	    if (DocUtil.isIncludedInSearch(docRef.getFileName())) {
		cstmt.setString(paramInd++, "1");
	    } else {
		cstmt.setString(paramInd++, null);
	    }

	    if (docRef.getAccessType().equals("M")) {
		cstmt.setInt(paramInd++, 1);
	    } else {
		cstmt.setInt(paramInd++, docRef.getRetentionDays());
	    }

	    cstmt.setString(paramInd++, docRef.getClassCode());
	    cstmt.setDate(paramInd++, docRef.getDueDate());
	    cstmt.setInt(paramInd++, docRef.getCopies());
	    cstmt.setInt(paramInd++, docRef.getLineCount());
	    cstmt.setInt(paramInd++, docRef.getPriority());
	    cstmt.setString(paramInd++, docRef.getReference());
	    cstmt.setString(paramInd++, docRef.getFolder());
	    cstmt.setTimestamp(paramInd++, docRef.getModifiedTime());
	    cstmt.setString(paramInd++, docRef.getSubject());

	    cstmt.setTimestamp(paramInd++, docRef.getCreatedTime());
	    cstmt.setString(paramInd++, docRef.getOwner());
	    cstmt.setTimestamp(paramInd++, docRef.getArchivedTime());
	    cstmt.setString(paramInd++, docRef.getLanguage());
	    cstmt.setString(paramInd++, docRef.getPath());
	    cstmt.setString(paramInd++, docRef.getLocation());

	    cstmt.setInt(paramInd++, docRef.getCopyCount());
	    cstmt.setString(paramInd++, docRef.getBarcode());
	    cstmt.setString(paramInd++, docRef.getDescription());
	    cstmt.setBoolean(paramInd++, docRef.isExpired());
	    cstmt.setString(paramInd++, docRef.getNote());

	    // paramInd is 34 here, so the outputs sit at 34 and 35. Only 34, the new id, is read back;
	    // the depth on docRef is left as it was.
	    cstmt.registerOutParameter(paramInd, Types.INTEGER);
	    cstmt.registerOutParameter(paramInd + 1, Types.INTEGER);
	    cstmt.execute();

	    docRef.fileResourceId = cstmt.getInt(paramInd);
	    
	} catch (Exception x) {
	    throw x;
	} finally {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);
	}

    }

    
    /**
     * Returns File_ID from the first row matching the resource in the session's domain, or null
     * when no row matches.
     */
    public static String findFileId(UserSession session, int resId) throws Exception {

	DbConnectionManager conManager = null;
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	int paramInd = 0;
	String fileId = null;
	paramInd = 1;

	try {
	    conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    con = conManager.getConnection();

	    String sql = "SELECT File_ID FROM Doc_File_ID WHERE Doc_Resource_ID=? AND Domain_ID=?";
	    pstmt = con.prepareStatement(sql);

	    pstmt.setInt(paramInd++, resId);
	    pstmt.setString(paramInd++, session.getDomainId());

	    rs = pstmt.executeQuery();

	    if (rs.next()) {
		fileId = rs.getString("File_ID");
	    }
	} catch (Exception x) {
	    throw x;
	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	    if (con != null) {
		conManager.releaseConnection(con);
	    }
	    rs = null;
	}

	return fileId;
    }

    /**
     * Renames the children of resId that are named FRName, limited to the session's domain and
     * FR_Type "F". When none match, nothing changes and no error is raised.
     */
    public static void renameChildResource(UserSession session, int resId, String FRName, String newFRName) throws Exception {

	DbConnectionManager conManager = null;
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	int paramInd = 0;
	paramInd = 1;

	try {
	    conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    con = conManager.getConnection();

	    String sql = "UPDATE Doc_Resources SET FR_Name=? WHERE Parent_FR_ID=? and FR_Name=? and Domain_ID=? and FR_Type=?";
	    pstmt = con.prepareStatement(sql);

	    pstmt.setString(paramInd++, newFRName);
	    pstmt.setInt(paramInd++, resId);
	    pstmt.setString(paramInd++, FRName);
	    pstmt.setString(paramInd++, session.getDomainId());
	    pstmt.setString(paramInd++, "F");
	    pstmt.executeUpdate();
	} catch (Exception x) {
	    throw x;
	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	    if (con != null) {
		conManager.releaseConnection(con);
	    }
	    rs = null;
	}
    }

    public static void updateNotes(int resource_id, String domain, String notes) throws Exception {

	Connection con = null;
	DbConnectionManager conManager = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;

	try {
	    conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    con = conManager.getConnection();

	    // The domain limits the update too, so a mismatched domain updates no row.
	    String sql = "UPDATE Doc_Resources SET Notes = ? WHERE Doc_Resource_ID = ? AND Domain_ID = ?";
	    pstmt = con.prepareStatement(sql);

	    pstmt.setString(1, notes);
	    pstmt.setInt(2, resource_id);
	    pstmt.setString(3, domain);

	    pstmt.executeUpdate();
	} catch (Exception e) {
	    throw e;
	} finally {
	    if (pstmt != null)
		pstmt.close();
	    if (con != null)
		conManager.releaseConnection(con);
	}
    }
    
    public void updateLogicalPath(int resId) throws Exception {

	Connection con = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	int paramInd = 0;

	try {
	    if (conManager == null) {
		conManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }

	    con = conManager.getConnection();

	    // A different procedure from the one the update and rename methods call after writing.
	    String sql = "{call usp_u_doc_update_logic_path(?)}";

	    cstmt = con.prepareCall(sql);

	    paramInd = 1;
	    cstmt.setInt(paramInd++, resId);
	    cstmt.executeUpdate();

	} catch (Exception x) {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);

	    throw x;
	} finally {
	    if (cstmt != null)
		cstmt.close();

	    if (con != null)
		conManager.releaseConnection(con);
	}
    }

}
