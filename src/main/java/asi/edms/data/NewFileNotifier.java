/*
 * Singleton that reads and writes new-file notification data through a pooled database connection
 * manager. getInstance builds the single instance under a lock and initializes it, which loads the
 * logger, the connection manager and the maxNewFiles cap from configuration. The query methods
 * call stored procedures whose form depends on the DATABASE setting: for ORACLE a trailing cursor
 * out-parameter is registered and read, otherwise the procedure's result set is read directly.
 * Rows in Doc_Notification are created, listed, copied, replaced and deleted per Doc_Resource_ID.
 * Methods that take a Connection use the caller's connection and leave releasing it to the caller,
 * while the others obtain and release their own. Failures inside each try block are logged rather
 * than thrown, so callers get false, empty or partial results.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;

import oracle.jdbc.OracleCallableStatement;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

/**
 * NewFileNotifier: Provides access to the new file notification data.
 * Encapsulates a Singleton object.
 */
public class NewFileNotifier {
	// classs variables
	private static volatile NewFileNotifier instance = null;
	/**
	 * String literals are interned, so this is the same object as any other "block" literal in the
	 * program, and getInstance shares its monitor with any code that locks on such a literal.
	 */
	private static String lock = "block";

	// instance variables
	private DbConnectionManager connectionManager = null;
	/**
	 * Set in initialize and used by every catch block, so instance methods rely on getInstance
	 * having initialized the object.
	 */
	private Logger logger = null;

	/**
	 * Row cap passed to usp_s_doc_newfiles; 100 unless initialize reads a number from
	 * configuration.
	 */
	private int maxNewFiles = 100;

/**
 * Constructor
 */
	private NewFileNotifier() {
	}
/**
 * Initializing variables
 */
	private void initialize() throws Exception {

		// get a logger instance
		logger = Logger.getInstance();

		// setup connection manager
		connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

		// If the property is absent the default 100 stays, and a non-numeric value resets it to
		// 100; zero or negative numbers are kept as given, e.g. "250" gives 250 and "-1" gives -1.
		String maxNewFilesVal = AppConfig.getInstance().getProperty("NewFileNotification.MaxNewFiles");
		try {
			if (maxNewFilesVal != null) {
				maxNewFiles = Integer.parseInt(maxNewFilesVal);
			}
		} catch (NumberFormatException nfe) {
			maxNewFiles = 100;
		}	
		
	}


	/**
	 * 	Returns the notifier
	 * @return the singleton object
	 */
	public static NewFileNotifier getInstance() throws Exception {
		
		// The null test is repeated under the lock, so only one thread builds and initializes
		// the instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					NewFileNotifier created = new NewFileNotifier();
					// initialize runs before instance is assigned, so other threads never see a
					// partly initialized instance.
					created.initialize();
					instance = created;
				}
			}
		}

		return instance;
	}


	/**
	 * Returns true only when the first row's total_num is above 0; an empty result or any caught
	 * error gives false.
	 */
	public boolean hasNewFiles(UserSession session, int frId)  throws Exception {
		boolean result = false;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		// Compared case-insensitively with ORACLE; null or any other value takes the non-Oracle
		// branch.
		String tmpVal = AppConfig.getInstance().getProperty("DATABASE");
		try {

			conn = connectionManager.getConnection();

			if (tmpVal!=null && tmpVal.equalsIgnoreCase("ORACLE"))
			{
			  stmt = conn.prepareCall("{call usp_s_doc_newfiles_resourceid(?,?,?,?,?)}");
			  int iCtr = 1;
			  stmt.setString(iCtr++, session.userId);								// user
			  stmt.setInt(iCtr++, frId);								// parent file_resource_id
			  stmt.setInt(iCtr++, 2);
			  stmt.setString(iCtr++, session.getDomainId());	
			  // iCtr is 5 here, because each of the four setters post-increments from 1; the same
			  // index is then used to read the cursor back.
			  stmt.registerOutParameter(iCtr, oracle.jdbc.OracleTypes.CURSOR);

			  stmt.execute();
			  rs = ((OracleCallableStatement) stmt).getCursor(iCtr);
			}
			else
			{
				// Same four inputs without the cursor placeholder; the procedure's result set
				// comes back from executeQuery.
				stmt = conn.prepareCall("{call usp_s_doc_newfiles_resourceid(?,?,?,?)}");
			 	int iCtr = 1;
			 	stmt.setString(iCtr++, session.userId);								// user
			   stmt.setInt(iCtr++, frId);								// parent file_resource_id
			   stmt.setInt(iCtr++, 2);
			   stmt.setString(iCtr++, session.getDomainId());	
				 rs = stmt.executeQuery();
			}

			if (rs.next()) {
			  if(rs.getInt("total_num")>0){
				 result = true;
			  }
			} 

		} catch (Exception e) {
			logger.error("CategoryMgr:getNewFileNumberByPerId:", e);

		} finally {

			// Closed in reverse order of acquisition, and the connection goes back to the manager
			// instead of being closed.
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}
			
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
		}

		return result;
	}


	/**
	 * numOfPages and totalNum are overwritten by each row, so the page carries the values from the
	 * last row read; with no rows both stay 0.
	 */
	public FolderContentPage getNewFileList(UserSession session, int frType, 
		int process, int frId) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		LinkedList data = new LinkedList();
		FileRecord record = null;
		int numOfPages = 0;
		int totalNum = 0;
		int affectedRowNumber = 0;

		try {

			AppConfig appCfg = AppConfig.getInstance();
			String folderNamePrivate = appCfg.getProperty("FOLDER.NAME.PRIVATE");
			String folderNamePublic = appCfg.getProperty("FOLDER.NAME.PUBLIC");
			String folderNameShare = appCfg.getProperty("FOLDER.NAME.SHARE");
			// A missing or non-numeric ACL.LOGIC.FLAG makes parseInt throw, so the flag falls back
			// to 0 and a message goes to stderr.
			String strACLLogicFlag = appCfg.getProperty("ACL.LOGIC.FLAG"); 
			int aclLogicFlag = 0;
			try {
				aclLogicFlag = Integer.parseInt(strACLLogicFlag);
			} catch (Exception e) {
				// default to 0
				aclLogicFlag = 0;
				System.err.println("Failed to parseInt ACL.LOGIC.FLAG:"+strACLLogicFlag);
			}
			conn = connectionManager.getConnection();
			String tmpVal = AppConfig.getInstance().getProperty("DATABASE");

			String procName = null;
			// The Oracle call has 12 placeholders: the 11 inputs below plus the cursor at position
			// 12.
			if (tmpVal!=null && tmpVal.equalsIgnoreCase("ORACLE"))
			   procName = "{call usp_s_doc_newfiles(?,?,?,?,?, ?,?,?,?,?,?,?)}";
			else
			   procName = "{call usp_s_doc_newfiles(?,?,?,?,?,?,?,?,?,?,?)}";

			stmt = conn.prepareCall(procName);
			int iCtr = 1;
			// Binding order must match the procedure: user, folder, constant 2, frType, process,
			// maxNewFiles, ACL flag, domain, then the three folder names; afterwards iCtr is 12.
			stmt.setString(iCtr++, session.userId);								// user
			stmt.setInt(iCtr++, frId);								// parent file_resource_id
			stmt.setInt(iCtr++, 2);
			stmt.setInt(iCtr++, frType);
			stmt.setInt(iCtr++, process);
			stmt.setInt(iCtr++, maxNewFiles);
			stmt.setInt(iCtr++, aclLogicFlag);
			stmt.setString(iCtr++, session.getDomainId());
			stmt.setString(iCtr++, folderNamePrivate);
			stmt.setString(iCtr++, folderNamePublic);
			stmt.setString(iCtr++, folderNameShare);

			if (tmpVal!=null && tmpVal.equalsIgnoreCase("ORACLE"))
			{
				stmt.registerOutParameter(iCtr, oracle.jdbc.OracleTypes.CURSOR);
				stmt.execute();
            rs = ((OracleCallableStatement) stmt).getCursor(iCtr);
			}
			else
				rs = stmt.executeQuery();
		
			while (rs.next()) {
				int frID = rs.getInt("Doc_Resource_ID");
				String frName = rs.getString("FR_Name");
				int pFRID = rs.getInt("Parent_FR_ID");
				String frTy = rs.getString("FR_Type");
				Timestamp createDate = rs.getTimestamp("Create_Date");
				long fileSize = rs.getLong("File_Size");
				String physPath = rs.getString("Physical_Path");
				numOfPages = rs.getInt("Total_Page");
				totalNum = rs.getInt("Total_New_Files");

				record = new FileRecord(frID, frName, pFRID, frTy, createDate, fileSize, physPath);
				
				String str = rs.getString("Ocr_Enabled");
				// Only the value "W" clears the locked flag; any other value, including NULL, sets
				// it.
				if (str != null && str.equals("W")) {
					record.setLocked(false);
				} else {
					record.setLocked(true);
				}
				
				// PDF Enabled
				str = rs.getString("PDF_Enabled");
				// PDF_Enabled works the same way: "W" clears the hidden flag, anything else sets
				// it.
				if (str != null && str.equals("W")) {
					record.setHidden(false);
				} else {
					record.setHidden(true);
				}

				// Index Enabled
				str = rs.getString("Index_Enabled");
				// Only "1" leaves the record not deleted; NULL or any other value marks it
				// deleted.
				if (str != null && str.equals("1")) { 
					record.setDeleted(false);

				} else {
					record.setDeleted(true);
				}

				// ACL Flag
				int acl_flag = rs.getInt("ACL_Flag");
				// getInt returns 0 for SQL NULL, so a NULL ACL_Flag also leaves the record
				// writable; any non-zero value makes it read-only.
				if (acl_flag == 0) {
					record.setReadOnly(false);
				} else {
					record.setReadOnly(true);
				}

				// Location Name.
				record.setMimeType(rs.getString("Doc_Location_Path"));
				
				record.setComment(rs.getString("Notes"));
				record.setFolder(rs.getString("Version_Name"));
				// One extra lookup per row; if it throws, the loop ends and the page holds only
				// the rows added before it.
				record.setLockInfo(DocInquiryDao.getVersionInfo(session, frID));
				
				// File ID
				record.setOwner(rs.getString("File_ID"));
				
				// getBoolean reads SQL NULL as false.
				record.setArchived(rs.getBoolean("Template_Flag"));
				record.setState(rs.getInt("WF_Prg_Status"));
				record.setHash(rs.getString("TaskName"));
				record.setThumbnail(rs.getString("Creator"));
				record.setDescription(rs.getString("DocTypeName"));

				data.add(record);
				affectedRowNumber++;
			}
		} catch (Exception e) {
			logger.error("NewFileManager:getNewFileList:", e);

		} finally {

			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}
			
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
		}
		// Built after the finally block, so a failed query still returns a page holding whatever
		// rows were read before the failure.
		return (new FolderContentPage(data, numOfPages, totalNum, 
			String.valueOf(affectedRowNumber),0));
	}
	
	/**
	 * Inserts one row on the caller's connection and neither commits nor releases it; Create_Date
	 * comes from the database clock, and Create_User_ID is filled from getResourceName.
	 */
	public void createNotifyData(OperatorRef resource, Connection conn)  throws Exception {

		CallableStatement stmt = null;
		String procName = null;

		try {
			int iCtr = 1;
			String tmpVal = AppConfig.getInstance().getProperty("DATABASE");
	
			// The two statements differ only in the date function: SYSDATE for Oracle, getdate()
			// otherwise.
			if (tmpVal!=null && tmpVal.equalsIgnoreCase("ORACLE"))
			   procName= "INSERT INTO Doc_Notification "+ 
					" (Doc_Resource_ID, Resource_ID, Resource_Type, Create_User_ID, Create_Date, Notify_By_Email, Notify_By_IntMsg, Notify_By_FileInb) "+
					" VALUES(?,?,?,?,SYSDATE, ?,?,?) ";
			else
			   procName = "INSERT INTO Doc_Notification "+ 
					" (Doc_Resource_ID, Resource_ID, Resource_Type, Create_User_ID, Create_Date, Notify_By_Email, Notify_By_IntMsg, Notify_By_FileInb) "+
					" VALUES(?,?,?,?,getdate(), ?,?,?) ";

			stmt = conn.prepareCall(procName);

			// Seven placeholders, bound in the column-list order with Create_Date left out because
			// SQL supplies it.
			stmt.setInt(iCtr++, resource.getDocResourceId());
			stmt.setString(iCtr++, resource.getResourceId());
			stmt.setString(iCtr++, resource.getResourceType());
			stmt.setString(iCtr++, resource.getResourceName());
			stmt.setByte(iCtr++,  resource.getNotifyByEmail());
			stmt.setByte(iCtr++,  resource.getNotifyByMessage());
			stmt.setByte(iCtr++,  resource.getNotifyByFileInbox());

			stmt.executeUpdate();

		
		} catch (Exception e) {
			logger.error("NewFileManager:createNotifyData:", e);

		} finally {

			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Columns are read by position, so the select list order must match the setters: Resource_ID,
	 * Resource_Type, Create_User_ID into the resource name, Create_Date, then the three notify
	 * flags.
	 */
	public ArrayList getNotifyDataList(int docResourceId) throws Exception {

		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		ArrayList dataList = new ArrayList();

		try {

			conn = connectionManager.getConnection();
			
			String procName = " Select Resource_ID, Resource_Type, Create_User_ID, Create_Date, Notify_By_Email, Notify_By_IntMsg, Notify_By_FileInb "+ 
					" From\tDoc_Notification "+
					" Where Doc_Resource_ID=? ";

			stmt = conn.prepareCall(procName);

			int col = 1;
			stmt.setInt(col++, docResourceId);

			rs = stmt.executeQuery();


			while (rs.next()) {
				int colIdx = 1;
				OperatorRef resource = new OperatorRef(docResourceId);
				resource.setResourceId(rs.getString(colIdx++));
				resource.setResourceType(rs.getString(colIdx++));
				resource.setResourceName(rs.getString(colIdx++));
				// A NULL Create_Date makes getDate return null, so getTime throws and the list
				// holds only the rows read before it.
				resource.setTimestamp(new Timestamp(rs.getDate(colIdx++).getTime()));
				resource.setNotifyByEmail(rs.getByte(colIdx++));
				resource.setNotifyByMessage(rs.getByte(colIdx++));
				resource.setNotifyByFileInbox(rs.getByte(colIdx++));

				dataList.add(resource);

			}
		} catch (Exception e) {
			logger.error("NewFileManager:getNotifyDataList:", e);

		} finally {

			if (stmt != null) {
				stmt.close();
			}
			
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}

		}
		return dataList;
	}
	
	
	/**
	 * Deletes every row for the first element's doc id, then inserts each element under its own
	 * doc id on one connection. A null list does nothing, and an empty list makes get(0) throw,
	 * which is logged. Because the delete and insert helpers log their own failures, a failed
	 * delete does not stop the inserts.
	 */
	public void updateNotifyDataList(ArrayList dataList) throws Exception {
		
		Connection conn = null;
		
		try {
			conn = connectionManager.getConnection();
			
			// delete current data list
			OperatorRef resource = null;
			if (dataList!=null) {
				resource = (OperatorRef)dataList.get(0);
				deleteNotifyData(resource.getDocResourceId(), conn);
	
				for (int i=0; i<dataList.size(); i++) {
					resource = (OperatorRef)dataList.get(i);
					createNotifyData(resource, conn);
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
			logger.error("NewFileManager:updateNotifyDataList:", ex);
			
		} finally {
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			
		}
	}
	
	
	/**
	 * Uses the caller's connection and leaves it open for the caller to release.
	 */
	public void deleteNotifyData(int docResourceId, Connection conn) throws Exception {

		CallableStatement stmt = null;
		String sql = null;
		int iCtr = 1;


		try {

			sql = "DELETE FROM Doc_Notification WHERE Doc_Resource_ID = ? ";

			stmt = conn.prepareCall(sql);
			stmt.setInt(iCtr++, docResourceId);
			stmt.executeUpdate();
							
		} catch (Exception e) {
			logger.error("NewFileManager:deleteNotifyData:", e);

		} finally {

			if (stmt != null) {
				stmt.close();
			}

		}
	}


	/**
	 * Copies person ('P') entries from docResourceId to targetId, and turns each group ('G') entry
	 * into one 'P' row per member of that role who also belongs to domainId; UNION drops duplicate
	 * rows among the results.
	 */
	public void copyNotifyData(int docResourceId, int targetId, String domainId) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;

		try {

			conn = connectionManager.getConnection();
			
			
			String tmpVal = AppConfig.getInstance().getProperty("DATABASE");
			
			String procName = null;
	
			if (tmpVal!=null && tmpVal.equalsIgnoreCase("ORACLE"))
			   procName= "INSERT INTO Doc_Notification "+ 
				  "select ?, Resource_ID, Resource_Type, "+ 
				  "Create_User_ID, SYSDATE, "+ 
				  "Notify_By_Email, Notify_By_IntMsg, Notify_By_FileInb "+ 
				  "from Doc_Notification "+
				  "where Doc_Resource_ID=? and "+
				  "Resource_Type='P' "+
				  "union select ?, u.User_ID, 'P', d.Create_User_ID, "+ 
				  "SYSDATE, d.Notify_By_Email, d.Notify_By_IntMsg, d.Notify_By_FileInb "+ 
				  "from Doc_Notification d, User_Role u "+ 
				  "where d.Doc_Resource_ID=? and d.Resource_Type='G' and "+
				  "d.Resource_ID=u.Role_ID and u.User_ID IN (SELECT User_ID FROM User_Domain WHERE Domain_ID=?) ";
			else
			   procName = "INSERT INTO Doc_Notification "+ 
				  "select ?, Resource_ID, Resource_Type, "+ 
				  "Create_User_ID, getdate(), "+ 
				  "Notify_By_Email, Notify_By_IntMsg, Notify_By_FileInb "+ 
				  "from Doc_Notification "+
				  "where Doc_Resource_ID=? and "+
				  "Resource_Type='P' "+
				  "union select ?, u.User_ID, 'P', d.Create_User_ID, "+ 
				  "getdate(), d.Notify_By_Email, d.Notify_By_IntMsg, d.Notify_By_FileInb "+ 
				  "from Doc_Notification d, User_Role u "+ 
				  "where d.Doc_Resource_ID=? and d.Resource_Type='G' and "+
				  "d.Resource_ID=u.Role_ID and u.User_ID IN (SELECT User_ID FROM User_Domain WHERE Domain_ID=?) ";
				  			
			stmt = conn.prepareCall(procName);
			int col = 1;

			
			// Five placeholders in statement order: target id, source id for the 'P' select, then
			// target id, source id and domain for the group select.
			stmt.setInt(col++, targetId);
			stmt.setInt(col++, docResourceId);
			stmt.setInt(col++, targetId);
			stmt.setInt(col++, docResourceId);
			stmt.setString(col++, domainId);
			stmt.execute();
				
		} catch (Exception e) {
			logger.error("NewFileManager:copyNotifyData:", e);

		} finally {

			if (stmt != null) {
				stmt.close();
			}
			
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			
		}
	
	}


	/**
	 * Removes all notification rows for the id, like deleteNotifyData, but obtains and releases
	 * its own connection.
	 */
	public void deleteNotifyDataByDocId(int docResourceId) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		int iCtr = 1;

		try {

			String procName = "DELETE Doc_Notification WHERE Doc_Resource_ID=?";

			conn = connectionManager.getConnection();
			stmt = conn.prepareCall(procName);
			stmt.setInt(iCtr++, docResourceId);
			stmt.execute();

		} catch (Exception e) {
			logger.error("NewFileManager:deleteNotifyData:", e);

		} finally {

			if (stmt != null) {
				stmt.close();
			}
			
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			
		}
	
	}
	

	/**
	 * Same delete as deleteNotifyDataByDocId, run through a PreparedStatement on its own
	 * connection.
	 */
	public void deleteFolderNotifyList(int docResourceId) throws Exception {

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			String procName = "DELETE FROM Doc_Notification WHERE Doc_Resource_ID=?";
			conn = connectionManager.getConnection();
			stmt = conn.prepareStatement(procName);
			int col = 1;
			stmt.setInt(col++, docResourceId);
			stmt.execute();
				
		} catch (Exception e) {
			logger.error("NewFileManager:deleteFolderNotifyList:", e);

		} finally {

			if (stmt != null) {
				stmt.close();
			}
			
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			
		}
	
	}

	
}
