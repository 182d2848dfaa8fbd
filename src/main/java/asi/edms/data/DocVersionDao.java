/*
 * Reads and updates document version rows, mostly in Doc_Versions, through static methods that
 * share no state between calls. Each method borrows a pooled connection from DbConnectionManager,
 * runs one SQL statement or stored procedure, copies the result columns by position onto a
 * DocumentVersion, an array or a plain value, and in finally closes the statement and returns the
 * connection to the pool. When the DATABASE property equals "ORACLE" (ignoring case), stored
 * procedures hand back rows through a cursor out-parameter; otherwise the rows come from
 * executeQuery, and updates use getdate() instead of SYSDATE. DocumentVersion fields carry other
 * columns, and getVersion, getVersionDetails and updateVersion map them the same way: title is
 * Version_Name, comment is Version_Prefix, revision is Version_Level and storage path is Comments.
 * loadVersionInfo builds on getVersionInfo to fill a FileData.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

// DAO for versioning operations related to Document2 resources
public class DocVersionDao {
   
   /**
    * Passes the version id, the new status, the session's userLogin and its domainId, in that
    * order, to the stored procedure. Nothing is returned, and any error is rethrown after the
    * finally block has run.
    */
   public static void updateVersionStatus(UserSession session, int versionId, int status ) throws Exception {
      
      Connection conn = null;
      CallableStatement cstmt = null;
      String errMsg = null;

      //   for jdbc connection pooling
      DbConnectionManager manager = null;
      int poolId = 0;
      try {
         manager  = DbConnectionManager.getInstance(AppConfig.getInstance());
         conn = manager.getConnection();  
         cstmt   = conn.prepareCall("{call usp_u_doc_version_status(?,?,?,?)}");
         int p = 1;
         cstmt.setInt( p++, versionId);
         cstmt.setInt( p++, status);
         cstmt.setString( p++, session.userLogin);
         cstmt.setString( p++, session.domainId);

         cstmt.executeUpdate();      
      }catch (Exception ex) {
         throw ex;
   
      }finally {

         // The statement is closed before the connection goes back to the pool. A non-null conn
         // could only have come from manager, so manager is never null here.
         if ( cstmt != null ){
            cstmt.close();
         }
         if(conn != null){
            manager.releaseConnection(conn);
         }
      }  
   }
   
   // determine the next version number for the passed version
   public static String getNextVersionNumber(String version) throws Exception {
      // Adds one to a whole-number version, or to the digits after the first dot. For example, "3"
      // gives "4" and "1.5" gives "6"; "abc" is logged and gives "1", since num stays 0.
      int num = 0;
      int inc = 1;
      if (version != null) {
         try {
            num = Integer.parseInt(version);
         } catch (NumberFormatException nfe) {
            // fall back to the part after the first dot, e.g. "1.5"
            int pos = version.indexOf('.');

            if (pos != -1) {
               // This second parse is not guarded, so input such as "1.x" or "1.2.3" throws
               // NumberFormatException to the caller.
               num = Integer.parseInt(version.substring(pos + 1));
            } else {
               nfe.printStackTrace();
               Logger.getInstance().log("DataResVersion:getNextVersionNumber:version:" + 
                            version, nfe);
            }
         }
      } else {
         // A null version returns "0" straight away, skipping the increment that every other path
         // gets.
         return String.valueOf(num);
      }
      num = num + inc;
      return String.valueOf(num);
   }

   // retrieve version details for the passed resource id
   public static DocumentVersion getVersion(int resourceId) throws Exception {

      // Stays null when no row matches, and null is what the caller then receives.
      DocumentVersion version = null;
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      String errMsg = null;
      int curPos=0;

      //   for jdbc connection pooling
      DbConnectionManager manager = 
         DbConnectionManager.getInstance(AppConfig.getInstance());
      try{
         // manager was already fetched where it was declared. This check only fetches it again if
         // that first call gave null.
         if ( manager == null ){
            manager = DbConnectionManager.getInstance(AppConfig.getInstance());
         }
         conn = manager.getConnection();  

        // The Users join matches Create_User_ID against either User_ID or Per_ID. Only the first
        // row returned is read.
        pstmt = conn.prepareStatement(
"SELECT v.Doc_Resource_ID, " +
"v.Version_Name, " +
"v.Version_Prefix, " +
"v.Version_Level,v.Parent_FR_ID, " +
"v.Status, " +
"v.Comments, " +
"v.Create_User_ID, " +
"v.Create_Date, " +
"v.Last_User_ID, " +
"v.Last_Update, " +
"v.Row_Language, " +
"u.User_Login "  +
"  FROM Doc_Versions v, Users u " +
" WHERE Doc_Resource_ID = ? "+
"   AND (v.Create_User_ID = u.User_ID OR v.Create_User_ID = u.Per_ID )" );
         int p = 1;
         pstmt.setInt( p++, resourceId);

         rs = pstmt.executeQuery();

         if (rs.next()){
            curPos = 1;
            // The thirteen columns go by position: resource id, name, prefix, level, parent,
            // status, comments, creator id, create date, last user id, last update, row language
            // and login. They land in versionId, title, comment, revision, pageCount,
            // sequenceNumber, storagePath, checksum, checkinDate, checkedOutBy, modifiedDate,
            // description and author.
            version = new DocumentVersion(resourceId);
            version.setVersionId(rs.getInt( curPos++));
            version.setTitle(rs.getString( curPos++));
            version.setComment( rs.getString( curPos++));
            version.setRevision(rs.getInt( curPos++));
            // PageCount holds the parent folder id
            version.setPageCount( rs.getInt( curPos++));
            // SequenceNumber holds the version status
            version.setSequenceNumber(rs.getInt( curPos++));
            version.setStoragePath(rs.getString( curPos++));
            version.setChecksum(rs.getString( curPos++));
            version.setCheckinDate( rs.getTimestamp( curPos++));
            version.setCheckedOutBy(rs.getString( curPos++));
            version.setModifiedDate( rs.getTimestamp(curPos++) );
            version.setDescription( rs.getString(curPos++));
            version.setAuthor(rs.getString( curPos++));
         }
      }catch (Exception ex) {
         throw ex;
   
      }finally {

         // Closing the statement also closes its result set under JDBC, so rs only needs to be
         // dropped.
         if ( pstmt != null ){
            pstmt.close();
         }
         if(conn != null){
            manager.releaseConnection(conn);
         }
         rs = null;
      }
      return version;
   }
   
   // return a list of versions for the passed document
   public static List listVersions (UserSession session, int versionId) throws Exception { 
   
      // Returned empty, not null, when the procedure yields no rows.
      List result = new LinkedList();
      Connection conn = null;
      CallableStatement cstmt = null;      
      ResultSet rs = null;
      String errMsg = null;
      int curPos=0;

      //   for jdbc connection pooling
      DbConnectionManager manager = null;
      // Read once before the try block. A null or any value other than "ORACLE" takes the
      // non-Oracle path.
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      try {
      
         manager  = DbConnectionManager.getInstance(AppConfig.getInstance());
         conn = manager.getConnection();  
         
         if ((dbType != null) && dbType.equalsIgnoreCase("ORACLE")) {
            // The third parameter is registered as a cursor out-parameter. After execute, it is
            // read back at that same index p (3) through the Oracle driver's getCursor.
            cstmt   = conn.prepareCall("{call usp_s_doc_versions_list(?,?,?)}");
            int p = 1;
            cstmt.setInt( p++, versionId);      
            cstmt.setString( p++, session.getDomainId());
            cstmt.registerOutParameter( p, oracle.jdbc.OracleTypes.CURSOR);
            
            cstmt.execute();
            
            rs = ((OracleCallableStatement)cstmt).getCursor( p); 
         }
         else {
            // The non-Oracle form takes only the two input parameters and returns its rows
            // directly as a result set.
            cstmt   = conn.prepareCall("{call usp_s_doc_versions_list(?,?)}");
            int p = 1;
            cstmt.setInt( p++, versionId);      
            cstmt.setString( p++, session.getDomainId());
          
            rs = cstmt.executeQuery();
         }

         while  (rs.next())  {
            curPos = 1;
            // Each entry is constructed with the passed id, then setVersionId replaces it with
            // column 1. The first eleven columns are read by position; the two workflow columns
            // are read by name.
            DocumentVersion version = new DocumentVersion(versionId);
            version.setVersionId(rs.getInt( curPos++));
            version.setTitle(rs.getString( curPos++));
            version.setPageCount( rs.getInt( curPos++));
            version.setSequenceNumber(rs.getInt( curPos++));
            version.setStoragePath(rs.getString( curPos++));
            version.setChecksum(rs.getString( curPos++));
            version.setCheckinDate( rs.getTimestamp( curPos++));
            version.setCheckedOutBy(rs.getString( curPos++));
            version.setModifiedDate( rs.getTimestamp(curPos++) );
            version.setDescription( rs.getString(curPos++));
            version.setAuthor(rs.getString( curPos++));
            version.setWfStatus(rs.getInt("WF_Status"));
            version.setWfTaskId(rs.getInt("WF_Task_ID"));
            result.add(version);
         }
      }
      catch (Exception ex) {
         throw ex;
   
      }
      finally {         
         // Cleanup runs from the inside out: result set, then statement, then connection. This
         // keeps the cursor open until nothing more is read from it.
         if (rs != null) {
            rs.close();
         }
         if (cstmt != null) {
            cstmt.close();
         } 

         if (conn != null) {
            manager.releaseConnection(conn);
         }         
      }    
      return result;
   }
   
   // return the user who had a lock on this version
   public static String getLockUser(UserSession session, int versionId) throws Exception {
   
      Connection conn = null;
      CallableStatement cstmt = null;      
      ResultSet rs = null;
      String errMsg = null;
      // Holds the first column of the first row, and stays null when the version has no lock row.
      String userId = null;
      int curPos =0;

      //   for jdbc connection pooling
      DbConnectionManager manager = null;
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      try {
      
         manager  = DbConnectionManager.getInstance(AppConfig.getInstance());
         conn = manager.getConnection();  
         if ((dbType != null) && dbType.equalsIgnoreCase("ORACLE")) {
            // Here the cursor out-parameter sits at position 2, right after the version id.
            cstmt   = conn.prepareCall("{call usp_s_doc_versions_lock_user(?,?)}");
            int p = 1;
            cstmt.setInt( p++, versionId);      
            cstmt.registerOutParameter( p, oracle.jdbc.OracleTypes.CURSOR);
            
            cstmt.execute();
            
            rs = ((OracleCallableStatement)cstmt).getCursor( p); 
         }
         else {
            cstmt   = conn.prepareCall("{call usp_s_doc_versions_lock_user(?)}");
            int p = 1;
            cstmt.setInt( p++, versionId);      
          
            rs = cstmt.executeQuery();
         }

         if (rs.next())   {
            userId = rs.getString(1);
         }
      }
      catch (Exception ex) {
         throw ex;
   
      }
      finally {         
         if (rs != null) {
            rs.close();
         }
         if (cstmt != null) {
            cstmt.close();
         } 

         if (conn != null) {
            manager.releaseConnection(conn);
         }         
      }    
      
      return userId;
   
   }   
   
   // retrieve the version which is the maximum for the versions siblings
   public static DocumentVersion getMaxVersion(int major, String parent, 
                                          String last_user)
                                          throws Exception {
     
      // Returned null when the procedure finds no row.
      DocumentVersion version = null;
      Connection conn = null;
      ResultSet rs = null;
      CallableStatement cstmt = null;
      DbConnectionManager manager = 
         DbConnectionManager.getInstance(AppConfig.getInstance());
      int curPos =0;
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      try {

         conn = manager.getConnection();  
         
         if ((dbType != null) && dbType.equalsIgnoreCase("ORACLE")) {
            // The inputs are the major number, the parent and the last user, in that order. The
            // cursor comes back at position 4.
            cstmt   = conn.prepareCall("{call usp_s_doc_resources_max_versio(?,?,?,?)}");
            int p = 1;
            cstmt.setInt( p++, major);      
            cstmt.setString( p++, parent);      
            cstmt.setString( p++, last_user);      
            cstmt.registerOutParameter( p, oracle.jdbc.OracleTypes.CURSOR);
            
            cstmt.execute();
            
            rs = ((OracleCallableStatement)cstmt).getCursor( p); 
         }
         else {
            cstmt   = conn.prepareCall("{call usp_s_doc_resources_max_version(?,?,?)}");
            int p = 1;
            cstmt.setInt( p++, major);      
            cstmt.setString( p++, parent);      
            cstmt.setString( p++, last_user);      

            rs = cstmt.executeQuery();
         }
         if (rs.next())   {         
            curPos=1;
            // Built with id 0 as a placeholder. The real id is read from column 1 on the next
            // line.
            version = new DocumentVersion(0);
            version.setVersionId(rs.getInt( curPos++));
            version.setTitle(rs.getString( curPos++));            
            String tmpComment = rs.getString( curPos++);
            // A null comment is turned into an empty string, so callers of this method never get
            // null from getComment.
            if (tmpComment == null) { tmpComment = "";}
            version.setComment( tmpComment );
            version.setRevision(rs.getInt( curPos++));
            version.setSequenceNumber(rs.getInt( curPos++));
            version.setChecksum( rs.getString(curPos++));
           
         }
   }
   catch (Exception ex) {
      throw ex;
   }
   finally {
      if (rs != null) {
         rs.close();
      }
   
      if (cstmt != null) {
         cstmt.close();
      } 
      
      if (conn != null) {
         manager.releaseConnection(conn);
      }
   }
      return version;
      
   }
   
    /**
     * Exactly one of the two ids is expected to be -1. The other one picks the folder whose
     * version cycle decides the answer, and the method returns true unless that cycle's Show_Level
     * is 0.
     */
    public static boolean isShowLevel(int Doc_Resource_ID, int Parent_FR_ID) throws Exception
    {
        boolean IsShowLevel = true;
        Connection        conn = null;
        ResultSet         rs  = null;
        PreparedStatement stmt     = null;
        String sql = null;
        
        DbConnectionManager manager = null;
        int parameter = 0;
		try {
			
            if ( manager == null ){
                manager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn        = manager.getConnection();
        
            // isShowLevel(42, -1) finds document 42's parent folder first, while isShowLevel(-1,
            // 7) looks up folder 7 directly. If both ids are -1, or neither is, sql stays null.
            if((Parent_FR_ID == -1) && (Doc_Resource_ID != -1)) {
	            sql = " select Show_Level from Doc_Versions_Cycle " +
  	            "where Cycle_ID  = ( " +
				" select Version_Cycle_ID from Folder_VersionCycle " +
				"where Folder_ID = ( " +
                " select Parent_FR_ID " +
                "from Doc_Resources " +
                "where  Doc_Resource_ID = ? " + ") " + ") ";	
				parameter = Doc_Resource_ID;
           }
           else if((Parent_FR_ID != -1) && (Doc_Resource_ID == -1)) {
     			sql = " select Show_Level from Doc_Versions_Cycle " +
  	            "where Cycle_ID = ( " +
				" select Version_Cycle_ID from Folder_VersionCycle " +
				"where Folder_ID = ? " + ") ";
				parameter = Parent_FR_ID;
			}
            
        	// prepareCall is used for a plain SELECT here, and the statement is held through the
        	// PreparedStatement type.
        	stmt = conn.prepareCall(sql);
        	stmt.setInt(1, parameter);
        	rs = stmt.executeQuery();
        	if (rs.next() ) 
        	{
        		int sequenceNumber     = 1;
        		int level = 0;
        		// Show_Level is read as a byte: 0 gives false and any other value gives true. With
        		// no matching row, the default true is kept.
        		level = rs.getByte("Show_Level");
        		
        		if (level == 0 ) IsShowLevel = false;
				else IsShowLevel = true;
        	
        	}
       }
       catch(Exception e) {
       	  // Errors are printed and true is returned instead of being thrown. The finally block
       	  // still closes the statement and releases the connection.
       	  e.printStackTrace();
       	  return IsShowLevel;
       }
       finally
       {
           if(stmt != null){
       		stmt.close();
           }
       		stmt = null;
       		rs = null;
       		if(conn != null){
               manager.releaseConnection(conn);
			   rs = null;
           }
       }
         return IsShowLevel;
    }
   
   // retrieve the version level of a given version
   public static int getVersionLevel(int versionId) throws Exception
   {
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      // The default of 1 is returned when no row exists. A stored 0 is also turned into 1, so this
      // method never returns 0.
      int level = 1;
      String errMsg = null;
      int curPos=0;

      //   for jdbc connection pooling
      DbConnectionManager manager = null;
      try{
         if ( manager == null ){
            manager = DbConnectionManager.getInstance(AppConfig.getInstance());
         }
         conn = manager.getConnection();  

        pstmt = conn.prepareCall("SELECT "+
                                 " Version_Level "+
                                 " FROM Doc_Versions WHERE Doc_Resource_ID = ? ");
         int p = 1;
         pstmt.setInt( p++, versionId);

         rs = pstmt.executeQuery();

         if (rs.next()){
            curPos = 1;
            level = rs.getInt( curPos++);
            if (level == 0) level = 1;
         }
      }catch (Exception ex) {
         throw ex;
      }finally {

         if ( pstmt != null ){
            pstmt.close();
         }
         if(conn != null){
            manager.releaseConnection(conn);
         }
         rs = null;
      }
      return level;      
   }
   

   
   // retrieve discrete fields from a given version
   public static String [] getVersionInfo(int versionId) throws Exception
   {
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      String name = null;
      int level = 1;
      String location = null;
      String errMsg = null;
      int curPos=0;
      // Holds three entries: [0] is Version_Prefix or "", [1] is Version_Level as text with 0
      // shown as "1", and [2] is Version_Name or "0". If no row matches, all three stay null.
      String [] versionInfo  = new String[3];
      //   for jdbc connection pooling
      DbConnectionManager manager = null;
      
      try{
         if ( manager == null ){
            manager = DbConnectionManager.getInstance(AppConfig.getInstance());
         }
         conn = manager.getConnection();  

        pstmt = conn.prepareCall("SELECT "+
                                         
                                 " Version_Name, "+
                                         "Version_Prefix, "+
                                         "Version_Level "+
                                         
                                         "FROM Doc_Versions WHERE Doc_Resource_ID = ? ");
         int p = 1;
         pstmt.setInt( p++, versionId);

         rs = pstmt.executeQuery();

         if (rs.next()){
            curPos = 1;
            name = rs.getString( curPos++);
            location = rs.getString( curPos++);
            level = rs.getInt( curPos++);

            // For example, prefix null, level 0 and name null give {"", "1", "0"}, while prefix
            // "A", level 3 and name "2" give {"A", "3", "2"}.
            if ((location == null) || location.equals("")) 
               versionInfo[0] = "";
            else
               versionInfo[0] = location;
              
            if (level == 0) 
               versionInfo[1] = ""+ 1;
            else
               versionInfo[1] = ""+ level;
              
                 
            if ((name == null) || name.equals("")) 
               versionInfo[2] = "0";
            else
               versionInfo[2] = name;
               
              
         
         }
      }catch (Exception ex) {
         throw ex;
      }finally {

         if ( pstmt != null ){
            pstmt.close();
         }
         if(conn != null){
            manager.releaseConnection(conn);
         }
         rs = null;
      }
      return versionInfo;
   }
   
      
   
   /**
    * Fills in the passed object itself and returns that same reference, or null when given null.
    */
   public static FileData loadVersionInfo(FileData fileData) throws Exception {
      String info [] = null;
      // no resource of that id: nothing to add to
      if (fileData == null) {
         return null;
      }
      try {
         // Version_Name becomes the path, Version_Prefix the location, and Version_Level the copy
         // count.
         info = DocVersionDao.getVersionInfo( fileData.getFileResourceId());
         fileData.setPath( info[2]);
         fileData.setLocation( info[0]);
         fileData.setCopyCount( Integer.parseInt( info[1]));
      } catch( NumberFormatException nfe) {
         System.out.println("ERROR::"+info[1]);
      } catch ( Exception ex) {
         throw ex;
      }
      return fileData;
   }

    /**
     * Joins Doc_Resources to fetch the parent folder id. Returns null if the version or its
     * resource row is missing.
     */
    public static DocumentVersion getVersionDetails(int versionId) throws Exception {
        DocumentVersion version = null;
        Connection        conn = null;
        PreparedStatement pstmt     = null;
        ResultSet         rs       = null;
        int               curPos   = 0;
        DbConnectionManager manager = DbConnectionManager.getInstance(AppConfig.getInstance());

        try {
           if ( manager == null ){
               manager = DbConnectionManager.getInstance(AppConfig.getInstance());
           }
           conn = manager.getConnection();
           pstmt   = conn.prepareStatement(
                           " SELECT v.Version_Name, "+
                               "v.Version_Prefix, "+
                                     "v.Version_Level, v.Comments, r.Parent_FR_ID "+
                                     " FROM Doc_Versions v, Doc_Resources r "+
                                     " WHERE "+
                                     "v.Doc_Resource_ID = r.Doc_Resource_ID "+
                                     "AND v.Doc_Resource_ID = ? "
                           );
           int p = 1;
           pstmt.setInt( p++, versionId);
           rs = pstmt.executeQuery();
           if (rs.next()) {
               curPos   = 1;
              
               version = new DocumentVersion(versionId);
               // The id comes from the argument, not from a column, because the SELECT does not
               // return Doc_Resource_ID.
               version.setVersionId(versionId);
               version.setTitle( rs.getString( curPos++));
               version.setComment( rs.getString( curPos++));
               version.setRevision(rs.getInt( curPos++));
               // Storage Path holds the comments
               version.setStoragePath( rs.getString( curPos++));
               // PageCount holds the parent folder id
               version.setPageCount(rs.getInt( curPos++));               
           } // end if results returned
        }
        catch (Exception ex) {
           ex.printStackTrace();
           throw ex;
        }
        finally 
        {
           if ( pstmt != null ){
              pstmt.close();
           }
           if(conn != null){
              manager.releaseConnection(conn);
           }
           rs = null;
        }

        return version;
    }


    // update the specific version of a document
    public static void updateVersion(DocumentVersion version)  throws Exception {
       // Writes the fields that getVersion reads, in the same mapping: title, comment, revision,
       // storage path and checkedOutBy go to Version_Name, Version_Prefix, Version_Level, Comments
       // and Last_User_ID. This lets a version be read, changed and written back.
       Connection        conn = null;
       PreparedStatement pstmt = null;
       int               curPos   = 0;
       String dbType = AppConfig.getInstance().getProperty("DATABASE");
       DbConnectionManager manager = 
           DbConnectionManager.getInstance(AppConfig.getInstance());

        try {
           if ( manager == null ){
               manager = DbConnectionManager.getInstance(AppConfig.getInstance());
           }
           conn = manager.getConnection();

           
           String sqlStmt;
           
           // Only the timestamp function differs between the two SQL texts, SYSDATE for Oracle and
           // getdate() otherwise. The placeholders and their order are identical.
           if ((dbType != null) && dbType.equalsIgnoreCase("ORACLE")) {
              sqlStmt = " UPDATE Doc_Versions "+
                      "SET Version_Name=?, Version_Prefix=?, Version_Level=?, "+
                      "Comments=?,Last_User_ID=?, Last_Update=SYSDATE "+    
                      " WHERE  Doc_Resource_ID=?";
           }
           else {
           sqlStmt = " UPDATE Doc_Versions "+
                      "SET Version_Name=?, Version_Prefix=?, Version_Level=?, "+
                      "Comments=?,Last_User_ID=?, Last_Update=getdate() "+    
                      " WHERE  Doc_Resource_ID=?";
           }
           
           pstmt = conn.prepareCall(sqlStmt);

           int p = 1;
           pstmt.setString( p++, version.getTitle());
           pstmt.setString( p++, version.getComment());
           pstmt.setInt( p++, version.getRevision());
           pstmt.setString( p++, version.getStoragePath());
           pstmt.setString( p++, version.getCheckedOutBy());
           // getVersionId is the Doc_Resource_ID key in WHERE. A version whose id matches no row
           // is updated nowhere, and no error is raised.
           pstmt.setInt( p++, version.getVersionId());
           pstmt.executeUpdate();
       }
       catch (Exception ex) {
        ex.printStackTrace();
           throw ex;

       }finally {

           if ( pstmt != null ){
               pstmt.close();
           }
           if(conn != null){
               manager.releaseConnection(conn);
	    }
       }
    }

    // update the comments portion of a document version
    public static void updateComments(UserSession session, int versionId, 
                                      String comment) throws Exception {
       // Changes only Comments, the column that getVersion and getVersionDetails put into
       // storagePath. It also stamps the session's user id and the current time.
       Connection        conn = null;
       PreparedStatement pstmt = null;
       int               curPos   = 0;
       String dbType = AppConfig.getInstance().getProperty("DATABASE");
       DbConnectionManager manager = 
           DbConnectionManager.getInstance(AppConfig.getInstance());

        try {
           if ( manager == null ){
               manager = DbConnectionManager.getInstance(AppConfig.getInstance());
           }
           conn = manager.getConnection();

           String sqlStmt;
           if ((dbType != null) && dbType.equalsIgnoreCase("ORACLE")) {
              sqlStmt = " UPDATE Doc_Versions "+
                      "SET Comments=?,Last_User_ID=?, Last_Update=SYSDATE "+    
                      " WHERE  Doc_Resource_ID=?";
           }
           else {
              sqlStmt = " UPDATE Doc_Versions "+
                      "SET Comments=?,Last_User_ID=?, Last_Update=getdate() "+    
                      " WHERE  Doc_Resource_ID=?";
           }
           

           pstmt   = conn.prepareCall(sqlStmt);
           
           int p = 1;
           // Bound in SQL order: the comment text, the session user id, then the version id for
           // WHERE.
           pstmt.setString( p++, comment);
           pstmt.setString(p++, session.getUserId());
           pstmt.setInt( p++, versionId);

           pstmt.executeUpdate();
       }
       catch (Exception ex) {
        ex.printStackTrace();
           throw ex;

       }finally {

           if ( pstmt != null ){
               pstmt.close();
           }
           if(conn != null){
               manager.releaseConnection(conn);
           }
       }
    }
   
}
