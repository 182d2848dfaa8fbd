/*
 * Reads and changes archive records in the database, and writes an archive's resources out as
 * import package files. One shared instance holds the logger and the connection manager. Most
 * methods borrow a connection, run one query, statement or stored procedure, and release the
 * connection in finally. Several queries branch on the DATABASE setting; on Oracle the procedures
 * return their rows through a cursor out parameter rather than a result set. exportArchive and
 * restoreArchive both go through writePackage, which lists the archive's resource ids and hands
 * them to writeArchive to copy the stored files and write the folder and document type lists.
 */
package asi.edms.data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

/**
 * The constructor is private, so instances come only from getInstance, which also runs init.
 */
public class ArchiveManager
{
	/**
	 * The shared instance, set on the first getInstance call.
	 */
	private static ArchiveManager		instance	= null;
	/**
	 * Monitor for creating the instance. Because it is a string literal it is interned, so any
	 * code that synchronizes on the literal "block" shares this monitor.
	 */
	private static String				lock		= "block";
	/**
	 * Set by init. Several methods recreate it when null, and getFolderContent and getLogicalPath
	 * reassign it on every call.
	 */
	private DbConnectionManager			db			= null;
	private Logger						logger		= null;
	
	
	private ArchiveManager()
	{
	}
	
	/**
	 * Must run before any method that logs through logger; getInstance calls it right after
	 * construction.
	 */
	private void init() throws Exception
	{
		logger = Logger.getInstance();
		db = DbConnectionManager.getInstance(AppConfig.getInstance());
		
	}
	
	/**
	 * When no instance exists yet, creates one inside the lock and initializes it; later calls
	 * return that same object.
	 */
	public static ArchiveManager getInstance() throws Exception
	{
		if (instance == null)
		{
			synchronized(lock)
			{
				instance = new ArchiveManager();
				instance.init();
			}
		}
		return instance;
	}
	
	
	/**
	 * Counts the Archive rows of one domain. On failure it logs the query text, releases the
	 * connection and rethrows. Setting conn to null in the catch keeps finally from releasing the
	 * connection a second time.
	 */
	public int getArchiveCount(String domainId)throws Exception
	{

		int result = 0;
		Connection conn = null;		
		ResultSet rs = null;
		PreparedStatement prepStmt = null;
		String sql = null;

		try
		{
			conn = db.getConnection();
			sql = "SELECT COUNT(*) FROM Archive WHERE Domain_ID=? ";			
			prepStmt = conn.prepareStatement(sql);
			prepStmt.setString(1, domainId);
			rs = prepStmt.executeQuery();

			// COUNT(*) returns one row, so result is set whenever the query succeeds and stays 0
			// otherwise.
			if (rs.next())
			{
				result = rs.getInt(1);
			}
		
		}
		catch(Exception e)
		{
			logger.error("ArchiveMgr:getArchiveNumber:\n"+sql, e);
			if (prepStmt != null)
			{
				prepStmt.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
			throw e;
		}
		finally
		{
			if (prepStmt != null)
			{
				prepStmt.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
		}
	
		return result;

	}
	
	/**
	 * Lists one domain's archives as ContactInfo objects holding the id, name, status (stored in
	 * the access code field), the create and last-update times, and the logins of the creating and
	 * last updating users. The sort comes from buildOrderClause, which throws
	 * IllegalArgumentException before a connection is taken if the sort input is rejected.
	 */
	public List getArchiveList(String orderBy, String order, String domainId) throws Exception
	{
		List list = new LinkedList();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement call = null;
		String sql = null;
		ContactInfo cInfo = null;
		String database = AppConfig.getInstance().getProperty("DATABASE");
		
		try
		{
			String orderClause = buildOrderClause(orderBy, order);
			conn = db.getConnection();
			// Both branches build the same query. Oracle uses the (+) outer-join marker and the
			// other database the *= form, so an archive whose creating or updating user has no
			// Users row still appears, with a null login.
			if(database != null && database.equalsIgnoreCase("ORACLE"))
			{
				sql = new StringBuffer()
				.append(" SELECT Archive_ID, Archive_Name, Status, Create_Time,")
				.append(" u1.User_Login as User1,")
				.append(" Last_Update_Time,")
				.append(" u2.User_Login as User2")
				.append(" FROM Archive a, Users u1, Users u2 ")
				.append(" WHERE a.Create_User_ID = u1.User_ID (+) AND a.Last_Update_User_ID = u2.User_ID (+)")
				.append(" AND a.Domain_ID=? ")				
				.append(" ORDER BY ")
				.append(orderClause)
				.toString();
			}
			else
			{
				sql = new StringBuffer()
				.append(" SELECT Archive_ID, Archive_Name, Status, Create_Time,")
				.append(" u1.User_Login as User1,")
				.append(" Last_Update_Time,")
				.append(" u2.User_Login as User2")
				.append(" FROM Archive a, Users u1, Users u2 ")
				.append(" WHERE a.Create_User_ID *= u1.User_ID AND a.Last_Update_User_ID *= u2.User_ID")
				.append(" AND a.Domain_ID=? ")				
				.append(" ORDER BY ")
				.append(orderClause)
				.toString();
			}
			call = conn.prepareCall(sql);
			int cnt = 1;			
			call.setString(cnt++, domainId);

			rs = call.executeQuery();
			while (rs.next())
			{
				cInfo=new ContactInfo();
				cInfo.setArchiveId(rs.getString("Archive_ID"));
				cInfo.setArchiveName(rs.getString("Archive_Name"));
				cInfo.setAccessCode(rs.getString("Status"));
				cInfo.setCreateTime(rs.getString("Create_Time"));
				cInfo.setCreateUser(rs.getString("User1"));
				cInfo.setLastUpdateTime(rs.getString("Last_Update_Time"));
				cInfo.setLastUpdateUser(rs.getString("User2"));
				list.add(cInfo);
			}
		}
		catch(Exception e)
		{
			logger.error("ArchiveMgr:getArchiveList:\n"+sql, e);
			throw e;
		}
		finally
		{
			if (call != null)
			{
				call.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
		}
		
		return list;
	}
	
	
	/**
	 * The ORDER BY text is concatenated into SQL, so both parts are checked first. orderBy must be
	 * one or more comma-separated names of letters, digits, underscores and dots (no dot first),
	 * each optionally followed by ASC or DESC; order must be null, blank, ASC or DESC in any case.
	 * Example: "Create_Time desc, Archive_Name" with "ASC" gives "Create_Time desc, Archive_Name
	 * ASC".
	 */
	private static String buildOrderClause(String orderBy, String order)
	{
		String item = "[A-Za-z0-9_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?";
		if (orderBy == null || !orderBy.trim().matches(item + "(\\s*,\\s*" + item + ")*"))
			throw new IllegalArgumentException("Invalid sort column: " + orderBy);
		String direction = (order == null) ? "" : order.trim();
		if (direction.length() > 0 && !direction.equalsIgnoreCase("ASC") && !direction.equalsIgnoreCase("DESC"))
			throw new IllegalArgumentException("Invalid sort order: " + order);
		return orderBy.trim() + " " + direction;
	}
	
	/**
	 * Reads a resource's lock state from Doc_Versions. The owner's name comes from Users or, when
	 * Last_User_ID matches a workflow task, from WF_Task. Only the first row is used; when there
	 * is no row the DocSubmission keeps its defaults. This method uses the default connection
	 * manager, not the db field.
	 */
	public DocSubmission getLockInfo(int resourceId) throws Exception
	{
		DocSubmission doc=new DocSubmission();

		Connection con = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		DbConnectionManager dbTemp = DbConnectionManager.getDefaultInstance();
		try
		{
			con = dbTemp.getConnection();
			stmt = con.prepareCall("SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as OwnerId, u.User_Login as Name FROM Doc_Versions v, Users u " 
			+"WHERE v.Doc_Resource_ID = ? AND u.User_ID = v.Last_User_ID "
			+"union "
			+"SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as OwnerId, u.Name as Name FROM Doc_Versions v, WF_Task u " 
			+"WHERE v.Doc_Resource_ID = ? AND u.WF_Task_UID = v.Last_User_ID");

			stmt.setInt(1, resourceId);
			stmt.setInt(2, resourceId);
			rs = stmt.executeQuery();
			// A Status of 0 means unlocked; any other value counts as locked.
			if (rs.next())
			{
				//Get document's locked flag
				if(rs.getInt("Status") == 0)
					doc.setLocked(false);
				else
					doc.setLocked(true);
				
				doc.setLockTime(rs.getTimestamp("Last_Update"));
				doc.setLockType(rs.getInt("Lock_Type"));
				doc.setOwnerName(rs.getString("Name"));
				doc.setOwnerId(rs.getString("OwnerId"));
				
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (con != null)
			{
				dbTemp.releaseConnection(con);
				con = null;
			}
		}
		return doc;
	}
	
	
	/**
	 * Returns, as Integer values, the ids of the resources whose parent is the given folder within
	 * one archive. The list is empty when none match.
	 */
	public LinkedList getArchivedChildResourceIds(int folderResourceId, int archiveId) throws Exception
	{
		LinkedList childResourceList = new LinkedList();
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String sql="";
		
		
		int childRsrId=0;
		
		try
		{
			// The field is rebuilt when null, so this works even if init never ran.
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			conn = db.getConnection();
			// folder id 0 is the top level, whose children may have no parent
			if(folderResourceId == 0)
				sql="SELECT Doc_Resource_ID  FROM Doc_Resources_Archive  WHERE (Parent_FR_ID = ? OR Parent_FR_ID IS NULL) AND Archive_ID = ? ";
			else
				sql="SELECT Doc_Resource_ID  FROM Doc_Resources_Archive  WHERE Parent_FR_ID = ? AND Archive_ID = ? ";
			
			stmt = conn.prepareCall(sql);
			
			int cnt=1;
			stmt.setInt(cnt++, folderResourceId);
			stmt.setInt(cnt++, archiveId);		
			
			rs = stmt.executeQuery();
			
			while (rs.next())
			{
				childRsrId=rs.getInt(1);
				childResourceList.add( new Integer(childRsrId) );
			}
		}//close try
		catch(Exception e)
		{
			// Nulling conn here stops finally from releasing the same connection again.
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
			
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
		}
		
		return childResourceList;
	}
	
	/**
	 * Works like getArchivedChildResourceIds but reads the live Doc_Resources table, filtered by
	 * domain instead of by archive.
	 */
	public LinkedList getChildResourceIds(int folderResourceId, String domainId) throws Exception
	{
		LinkedList childResourceList = new LinkedList();
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String sql="";
		
		
		int childRsrId=0;
		
		try
		{
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			conn = db.getConnection();
			// folder id 0 is the top level, whose children may have no parent
			if(folderResourceId == 0)
				sql="SELECT Doc_Resource_ID  FROM Doc_Resources  WHERE (Parent_FR_ID = ? OR Parent_FR_ID IS NULL) AND Domain_ID = ? ";
			else
				sql="SELECT Doc_Resource_ID  FROM Doc_Resources  WHERE Parent_FR_ID = ?  AND Domain_ID = ?";
			
			stmt = conn.prepareCall(sql);
			
			int cnt=1;
			stmt.setInt(cnt++, folderResourceId);
			stmt.setString(cnt++, domainId);		
			
			rs = stmt.executeQuery();
			
			while (rs.next())
			{
				childRsrId=rs.getInt(1);
				childResourceList.add( new Integer(childRsrId) );
			}
		}//close try
		catch(Exception e)
		{
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
			
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (conn != null)
			{
				db.releaseConnection(conn);
				conn = null;
			}
		}
		
		return childResourceList;
	}
	
	/**
	 * Calls usp_u_archive_prc with the archive id, the user, the status and optional start and end
	 * dates; a null date is sent as SQL NULL. Does nothing when DocumentMgr.getInstance() returns
	 * null.
	 */
	public void updateArchive(int archiveId, int userId, int status, Date start, Date end)
	throws Exception
	{
		Connection conn = null;
		CallableStatement stmt = null;
		
		if (DocumentMgr.getInstance() == null)
			return;
		try
		{
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			conn = db.getConnection();
			
			String sql = "{call usp_u_archive_prc(?,?,?,?,?)}";
			
			stmt = conn.prepareCall(sql);
			
			int cnt=1;
			stmt.setInt(cnt++, archiveId);
			stmt.setInt(cnt++, userId);
			stmt.setInt(cnt++, status);
			if(start == null)
				stmt.setDate(cnt++, null);
			else
				stmt.setDate(cnt++, new java.sql.Date(start.getTime()));
			if(end == null)
				stmt.setDate(cnt++, null);
			else
				stmt.setDate(cnt++, new java.sql.Date(end.getTime()));
			
			
			stmt.execute();
			
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(stmt != null)
				stmt.close();
			if(conn != null)
				db.releaseConnection(conn);
		}
	}
	
	
	/**
	 * Nulls Parent_FR_ID for one resource in one archive. The top-level child queries above match
	 * such rows through Parent_FR_ID IS NULL.
	 */
	public void clearParent(int resourceid, int archive_id
	) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		
		if (DocumentMgr.getInstance() == null)
			return;
		try
		{
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			conn = db.getConnection();
			
			stmt = conn.prepareStatement ( "update Doc_Resources_Archive set Parent_FR_ID=NULL where Doc_Resource_ID=? and Archive_ID=?");
			
			int cnt=1;
			stmt.setInt(cnt++, resourceid);
			stmt.setInt(cnt++, archive_id);
					
			
			stmt.execute();
			
		}		
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(stmt != null)
				stmt.close();
			if(conn != null)
				db.releaseConnection(conn);
		}
	}
	
	/**
	 * Archives one resource into a new archive of its own, as the retention batch does for each
	 * expired file; the archive is made in the resource's domain by userId.
	 */
	public void archiveResource(int resourceId, String archiveName, String userId, String domainId) throws Exception
	{
		// insertArchive returns -1 instead of an id when DocumentMgr has no instance.
		int archiveId = insertArchive(domainId, userId, archiveName);
		updateArchive(resourceId, archiveId, 0, null, null);
	}
	
	/**
	 * Creates an archive through usp_i_archive with its name, domain and user, and returns the new
	 * id from the procedure's integer out parameter. Returns -1 when DocumentMgr.getInstance()
	 * returns null.
	 */
	public int insertArchive(String domainId, String userId, String archiveName) throws Exception
	{
		Connection conn = null;
		CallableStatement stmt = null;
		
		if (DocumentMgr.getInstance() == null)
			return -1;
		try
		{
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			conn = db.getConnection();
			
			
			String sql = "{call usp_i_archive(?,?,?,?)}";
			
			stmt = conn.prepareCall(sql);
			
			int cnt=1;
			stmt.setString(cnt++, archiveName);
			stmt.setString(cnt++, domainId);
			stmt.setString(cnt++, userId);
			// cnt is not incremented after the three inputs, so index 4 both registers the out
			// parameter and reads it back after execute.
			stmt.registerOutParameter(cnt, java.sql.Types.INTEGER);
			
			stmt.execute();
			
			return stmt.getInt(cnt);
		}		
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(stmt != null)
				stmt.close();
			if(conn != null)
				db.releaseConnection(conn);
		}
	}
	
	/*
	 * get the parent resource id of a given resource in a given domain and archive
	 */
	public int getParentResourceId(String domainid, int resourceid, int archiveId) throws Exception
	{
		int parentid=0;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		
		// Uses the default connection manager, not the db field.
		DbConnectionManager dbTemp = DbConnectionManager.getDefaultInstance();
		try
		{
			conn = dbTemp.getConnection();
			
			String sql2="SELECT Parent_FR_ID FROM Doc_Resources_Archive WHERE Doc_Resource_ID = ? AND Domain_ID = ? AND Archive_ID = ? ";
			
			stmt = conn.prepareCall (sql2,
			ResultSet.TYPE_SCROLL_INSENSITIVE,
			ResultSet.CONCUR_READ_ONLY);
			
			stmt.setInt(1,resourceid);
			stmt.setString(2,domainid);			
			stmt.setInt(3,archiveId);
			
			rs=stmt.executeQuery();
			
			if (rs.next())
			{
				parentid=rs.getInt(1);
			}
			
		}
		catch(Exception e)
		{
			// Failures are printed and swallowed. The result is therefore 0 when there is no row,
			// when the query fails, and when Parent_FR_ID is NULL, because getInt returns 0 for
			// NULL.
			System.out.println("Error: "+e.getMessage());
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (conn != null)
			{
				dbTemp.releaseConnection(conn);
				conn = null;
			}
		}
		
		return parentid;
	}
	
	
	/**
	 * Looks up the archived parent in every case, but returns it only when accessType is "A";
	 * otherwise returns 0. A null accessType throws NullPointerException.
	 */
	public int getParentIdIfAccess(String domainid, int resourceid, String accessType, int archiveId) throws Exception
	{
		int parentid = getParentResourceId(domainid, resourceid,archiveId);
		
		if(!accessType.equals("A"))
			parentid=0;
		
		return parentid;
	}
	
	/*
	 * gets the List of the Folder object that is in a particular folder
	 */
	public Hashtable getFolderContent(UserSession session, int parentFolderId, int pageNumber,
	int pageNumberSize, int sort, int archiveId)
	throws Exception
	{
		// Loads one page of an archived folder's entries and returns a Hashtable with TREE_LIST (a
		// list of FileRecord), TREE_PAGE_TOTAL and TOTAL_FILES (taken from the last row read, 0
		// when there are no rows), PARENT_LOGIC_PATH and FolderId.
		String userId = session.userId;
		String domain_id = session.getDomainId();
		
		Hashtable folderContent=new Hashtable();
		
		Connection con = null;
		CallableStatement stmt1 = null;
		String sql1 = null;
		ResultSet rs = null;
		List fileList= new LinkedList();
		
		int docResourceId=0;
		String frName="";
		int parentFRId=0;
		String frType="";
		String mimeType = "";
		
		int totalPage=0;
		int totalFiles=0;
		
		AppConfig.getInstance().getProperty("DB.SP.FileBrowser");
		
		try
		{
			// A connection failure is only printed and leaves con null. The next block then fails
			// and prints too, so an unreachable database yields an empty page rather than an
			// exception.
			db = DbConnectionManager.getInstance(AppConfig.getInstance());
			con = db.getConnection();
		}
		catch(Exception ex)
		{
			System.out.println("Cannot load the driver, reason:" + ex.toString());
		}
		try
		{
			String database = AppConfig.getInstance().getProperty("DATABASE");
			// The Oracle procedure takes a seventh parameter, an out cursor for the rows; the
			// other database's procedure returns its rows directly.
			if(database != null && database.equalsIgnoreCase("ORACLE"))
				sql1 = "{call usp_s_arc_get_folder_content_f(?,?,?,?,?,?,?)}"; 
			else
				sql1 = "{call usp_s_arc_get_folder_content_for_web(?,?,?,?,?,?)}";
			
			stmt1 = con.prepareCall(sql1);
			int cnt=1;			

			stmt1.setInt(cnt++, parentFolderId);
			stmt1.setString(cnt++, userId);
			stmt1.setString(cnt++, domain_id);
			stmt1.setInt(cnt++, pageNumber);
			stmt1.setInt(cnt++, pageNumberSize);
			stmt1.setInt(cnt++, archiveId);
			
			if(database != null && database.equalsIgnoreCase("ORACLE"))
			{
				stmt1.registerOutParameter (cnt, OracleTypes.CURSOR);
				stmt1.execute();
				rs = ((OracleCallableStatement)stmt1).getCursor(cnt);
				
			}
			else
			{
				rs = stmt1.executeQuery();
				
			}
			
			int version;
			Timestamp modified, viewed;
			String checksum, thumbnail, title, description;
			long fileSize;
			String fileLocation = "";
			String path = "";
			String notes = "";
			String fileId = "";
			String folder = "";
			FileRecord file;
			
			while(rs.next())
			{
				//build a FileRecord from the current row
				docResourceId = rs.getInt("Doc_Resource_ID");
				frName = rs.getString("FR_Name");
				parentFRId = rs.getInt("Parent_FR_ID");
				frType = rs.getString("FR_Type");
				mimeType = rs.getString("Doc_Location_Path");
				
				checksum = rs.getString("User_Login");
				viewed = rs.getTimestamp("Access_Date");				
				version = rs.getInt("Access_Count");
				thumbnail = rs.getString("Creator");
				description = rs.getString("Doc_Type_Name");
				title = rs.getString("Title");
				modified = rs.getTimestamp("Create_Date");
				fileSize = rs.getLong("File_Size");
				totalPage = rs.getInt("Total_Page");
				totalFiles = rs.getInt("Total_Files");
				
				file = new FileRecord(docResourceId, frName, parentFRId, frType, modified, fileSize, "");
				
				// Ocr_Enabled and PDF_Enabled equal to "W" clear the locked and hidden flags; any
				// other value, null included, sets them. Index_Enabled equal to "1" clears
				// deleted, and a nonzero ACL_Flag marks the record read-only.
				String tempvalue = rs.getString("Ocr_Enabled");
				
				if((tempvalue != null) && ((tempvalue).equals("W")))
					file.setLocked(false);
				else
					file.setLocked(true);
				
				tempvalue = rs.getString("PDF_Enabled");
				if((tempvalue != null) && ((tempvalue).equals("W")))
					file.setHidden(false);
				else
					file.setHidden(true);
				
				tempvalue = rs.getString("Index_Enabled");
				
				if((tempvalue != null) && ((tempvalue).equals("1")))
					file.setDeleted(false);
				else
					file.setDeleted(true);
				
				int readOnly = rs.getInt("ACL_Flag");
				if(readOnly == 0)
					file.setReadOnly(false);
				else
					file.setReadOnly(true);
				
				notes = rs.getString("Notes");
				file.setComment(notes);
				
				folder = rs.getString("Version_Name");
				file.setFolder(folder);
				
				// getLockInfo opens its own connection for each row while this method still holds
				// con.
				file.setLockInfo(getLockInfo(docResourceId));
				
				fileId= rs.getString("File_ID");
				file.setOwner(fileId);
				
				fileLocation = mimeType;
				path = rs.getString("Physical_Path");
				
				file.setMimeType(fileLocation);
				file.setPath(path);
				
				file.setVersion(version);
				file.setModified(viewed);
				file.setChecksum(checksum);
				file.setThumbnail(thumbnail);
				file.setDescription(description);
				file.setTag(title);
				file.setRevision(rs.getInt("Rating_Total"));
				file.setRank(rs.getInt("Rating_Count"));
				file.setArchived(rs.getBoolean("Template_Flag"));
				file.setState(rs.getInt("WF_Prg_Status"));
				file.setHash(rs.getString("TaskName"));
				
				// For non-"A" users at the top level, the name is shown after its location (the folders of
				// its archived path, built from the folder it was archived from), escaped, in green.
				if(parentFolderId == 0 && !"A".equals(session.getUserType()))
					file.setName("<font color=\"#008000\">" + (String.valueOf(fileLocation).replaceAll("[^\\\\]*$", "") + frName).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					+ "</font>");
				
				// Example of the renaming above: a Doc_Location_Path of D:\store\a\x.pdf and an
				// FR_Name of R&D become D:\store\a\R&amp;D inside the font tag, because the regex
				// strips everything after the last backslash.
				fileList.add(file);
				
			}
		}
		catch(Exception ex2)
		{
			// Errors in the query or in any row are printed and not rethrown, so the caller gets
			// the rows read before the failure.
			ex2.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			if (stmt1 != null)
			{
				stmt1.close();
			}
			if (con != null)
			{
				db.releaseConnection(con);
				con = null;
			}
		}
		
		if(folderContent!= null)
		{
			folderContent.put("TREE_LIST", fileList);
			
			folderContent.put("TREE_PAGE_TOTAL", new Integer(totalPage));
			folderContent.put("TOTAL_FILES", new Integer(totalFiles));
			
			// For a top-level folder (id 0) this is the root path, found without a query.
			String logical_path = getLogicalPath(parentFolderId, domain_id, archiveId);
			folderContent.put("PARENT_LOGIC_PATH", new String(logical_path));
			folderContent.put("FolderId", new Integer(parentFolderId));
		}
		
		return folderContent;
		
	}
	
	/**
	 * Returns an archived folder's path from usp_s_arc_get_logical_path_r. Resource 0 is the root
	 * and gives two backslashes without a query. If several rows come back, the last one wins.
	 * Errors are printed, and the path then stays the empty string.
	 */
	public String getLogicalPath(int resourceId, String domain_id, int archiveId)
	throws Exception
	{
		String path = "";
		
		Connection con = null;
		CallableStatement stmt1 = null;
		String sql1 = null;
		ResultSet rs = null;
		
		
		if(resourceId == 0) //root path
			return "\\\\";
		
		try
		{
			db = DbConnectionManager.getInstance(AppConfig.getInstance());
			con = db.getConnection();
		}
		catch(Exception ex)
		{
			System.out.println("Cannot load the driver, reason:" + ex.toString());
		}
		try
		{
			String database = AppConfig.getInstance().getProperty("DATABASE");
			// Both databases use the same procedure name; Oracle's version takes a fourth
			// parameter, the out cursor.
			if(database != null && database.equalsIgnoreCase("ORACLE"))
				sql1 = "{call usp_s_arc_get_logical_path_r(?,?,?,?)}"; 
			else
				sql1 = "{call usp_s_arc_get_logical_path_r(?,?,?)}";
		
			stmt1 = con.prepareCall(sql1);
			int cnt=1;			

			stmt1.setInt(cnt++, resourceId);
			stmt1.setString(cnt++, domain_id);
			stmt1.setInt(cnt++, archiveId);

			if(database != null && database.equalsIgnoreCase("ORACLE"))
			{
				stmt1.registerOutParameter (cnt, OracleTypes.CURSOR);
				stmt1.execute();
				rs = ((OracleCallableStatement)stmt1).getCursor(cnt);
				
			}
			else
			{
				rs = stmt1.executeQuery();
			}
			
			while(rs.next())
			{
				path = rs.getString(1);
				
			}
		}
		catch(Exception ex2)
		{
			ex2.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			if (stmt1 != null)
			{
				stmt1.close();
			}
			if (con != null)
			{
				db.releaseConnection(con);
				con = null;
			}
		}		
		return path;
	}
	
	
	/**
	 * The check ignores case: the stored name and the argument are both lowercased, so "Q1"
	 * matches an existing "q1". A null aName throws NullPointerException, which is rethrown after
	 * the connection is released.
	 */
	public boolean archiveNameExists(String aName, String domainId)
	throws Exception
	{
		boolean exists=false;
		Connection conn = null;
		CallableStatement call = null;
		ResultSet rs = null;
		
		DbConnectionManager dbTemp = DbConnectionManager.getDefaultInstance();
		
		try
		{
			conn = dbTemp.getConnection();			
			call = conn.prepareCall("SELECT Archive_ID FROM Archive WHERE LOWER(Archive_Name)=? AND Domain_ID=? ");
			int cnt=1;
			call.setString(cnt++, aName.toLowerCase());
			call.setString(cnt++, domainId);
			
			rs = call.executeQuery();
			if(rs.next())
				exists = true;
		}
		catch(Exception ex2)
		{
			throw ex2;
		}
		finally
		{
			if (call != null)
			{
				call.close();
			}
			
			if (conn != null)
			{
				dbTemp.releaseConnection(conn);
				conn = null;
			}
		}
		return exists;
	}
	
	/**
	 * Returns the archived resource's name with surrounding whitespace trimmed, or null when no
	 * row matches.
	 */
	public String getResourceName(int resourceId, int archiveId) throws Exception
	{
		
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		String fName = null;
		Connection con = null;
		
		DbConnectionManager dbTemp = null;
		
		try
		{
			dbTemp = DbConnectionManager.getInstance(AppConfig.getInstance());
			//get connection
			con = dbTemp.getConnection();
			
			//create prepared statement
			prepStmt = con.prepareStatement(
			"SELECT FR_Name   FROM Doc_Resources_Archive  WHERE Doc_Resource_ID = ? AND Archive_ID = ? ");
			int sindx = 1;
			
			//set arguments
			prepStmt.setInt(sindx++, resourceId);
			prepStmt.setInt(sindx++, archiveId);
			
			rs = prepStmt.executeQuery();
			
			if(rs.next())
				fName = rs.getString(1).trim();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prepStmt != null)
				prepStmt.close();
			if(con != null)
				dbTemp.releaseConnection(con);
			rs = null;
		}
		return fName;
	}
	
	/**
	 * Maps the displayed status to its stored code: "Online" to O, "Offline" to F, "Request for
	 * online" to R, and anything else to O. A null status throws before the DocumentMgr check. The
	 * update also stamps the database clock time (SYSDATE or getdate()) and the session's user.
	 */
	public void setArchiveStatus(UserSession session, int id, String status)
	throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		
		String database = AppConfig.getInstance().getProperty("DATABASE");
		String statusString = null;
		String sSql = null;
		
		if(status.equals("Online"))
			statusString = "O";
		else if(status.equals("Offline"))
			statusString = "F";
		else if(status.equals("Request for online"))
			statusString = "R";
		else
			statusString = "O";
		
		if (DocumentMgr.getInstance() == null)
			return;

		try
		{
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			conn = db.getConnection();
			
			if(database != null && database.equalsIgnoreCase("ORACLE"))
				sSql = "update Archive set Status=? , Last_Update_Time=SYSDATE, Last_Update_User_ID=? where Archive_ID=?";
			else 
				sSql = "update Archive set Status=? , Last_Update_Time=getdate(), Last_Update_User_ID=? where Archive_ID=?";
			
			stmt = conn.prepareStatement (sSql);
			
			int cnt=1;
			stmt.setString(cnt++, statusString);
			stmt.setString(cnt++, session.userId);
			stmt.setInt(cnt++, id);
					
			
			stmt.execute();						
		}		
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(stmt != null)
				stmt.close();
			if(conn != null)
				db.releaseConnection(conn);
		}
	}
	
	/**
	 * Queries the resource type assigned to the specified archived resource.
	 * @param resourceID the resource whose type needs to be determined
	 * @param archiveId the archive holding the resource
	 * @return the String indicating the type of the resource
	 */
	public String getResourceType(int resourceID, int archiveId)
	throws DataException, Exception {
		
		Connection con = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		String resourceType = null;
		try {
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			con = db.getConnection();
			if(resourceID >= 0) {
				prepStmt = con.prepareStatement(
				"SELECT FR_Type " +
				"\tFROM Doc_Resources_Archive  WHERE Doc_Resource_ID = ? AND Archive_ID = ?");
				prepStmt.setInt(1, resourceID);
				prepStmt.setInt(2, archiveId);
			}
			rs = prepStmt.executeQuery();
			// resourceType stays null when the resource is not in that archive.
			if(rs.next()) {
				resourceType = rs.getString(1);
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(prepStmt != null) {
				prepStmt.close();
			}
			if(con != null) {
				db.releaseConnection(con);
			}
			rs = null;
		}
		
		return resourceType;
	}

	/**
	 * Removes an archive of the session's domain with its archived resource and document type rows.
	 */
	public static void deleteArchive(UserSession session, int archiveId) throws Exception
	{
		DbConnectionManager dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
		Connection con = dbm.getConnection();
		PreparedStatement ps = null;
		try {
			// Rows that refer to the archive are deleted before the Archive row itself. Only the
			// first statement has no domain filter, so it binds just the archive id.
			String[] sql = {"DELETE FROM Doc_Res_Types_Arc WHERE Archive_ID = ?",
					"DELETE FROM Doc_Resources_Archive WHERE Archive_ID = ? AND Domain_ID = ?",
					"DELETE FROM Archive WHERE Archive_ID = ? AND Domain_ID = ?"};
			for (int i = 0; i < sql.length; i++) {
				ps = con.prepareStatement(sql[i]);
				ps.setInt(1, archiveId);
				if (i > 0) ps.setString(2, session.getDomainId());
				ps.executeUpdate();
				// Closing and nulling each statement inside the loop leaves finally to close only
				// a statement whose execution failed.
				ps.close();
				ps = null;
			}
		} finally {
			if (ps != null) ps.close();
			dbm.releaseConnection(con);
		}
	}

	/**
	 * Writes the archive's resources as an import package into the export folder
	 * (folder "name[id]" on the archive drive) and returns that folder.
	 */
	public static String exportArchive(int archiveId, String archiveName, String domainId, String userId) throws Exception
	{
		// Without an ArchiveDrive value the export goes under c:. Example: archive 7 named Q1,
		// with the drive D:, exports on Windows to D:\Export\Q1[7].
		String root = StatusCache.getValue("ArchiveDrive");
		File dir = new File((root != null ? root : "c:") + File.separator + "Export", archiveName + "[" + archiveId + "]");
		// The lists are written inside that folder, named after it, for example
		// D:\Export\Q1[7]\Q1[7].oe and Q1[7].oefolder.
		writePackage(archiveId, domainId, dir);
		return dir.getPath();
	}

	/**
	 * Writes the archive's resources as the import package the document importer reads, the zip
	 * "name[id]/name[id]" in the temp folder of the active drive, and returns the temp folder. The
	 * package holds a zip of the stored files under their paths and the folder and document type lists.
	 */
	public static String restoreArchive(int archiveId, String archiveName, String domainId, String userId, boolean keep) throws Exception
	{
		String temp = asi.edms.common.DocUtils.getActiveDrive() + File.separator + "temp";
		// For archive 7 named Q1, base is <drive>\temp\Q1[7]. The stored files go under
		// Q1[7].files, and the lists go to Q1[7].oe and Q1[7].oefolder beside that folder.
		String name = archiveName + "[" + archiveId + "]", base = temp + File.separator + name;
		File files = new File(base + ".files");
		// writePackage fills the files folder; the rename loop after it turns, for example,
		// 50%+x.pdf into 50%25%2Bx.pdf.
		writePackage(archiveId, domainId, files, base);
		// the import URL-decodes each file's name (ImportDataManager.importFile): the zip's files take theirs encoded, as the
		// upload pages send them, the longest first so that none is renamed onto a name still to be renamed
		for (File f : org.apache.commons.io.FileUtils.listFiles(files, null, true).stream().sorted(java.util.Comparator.comparingInt(g -> -g.getName().length())).toList())
			f.renameTo(new File(f.getParentFile(), f.getName().replace("%", "%25").replace("+", "%2B")));
		// an archive of folders alone has no files zip (a zip holds at least one entry)
		File[] parts = {files.list().length > 0 ? new File(base + ".zip") : null, new File(base + ".oefolder"), new File(base + ".oe")};
		if (parts[0] != null) {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(parts[0]));
			asi.utility.ZipUtil.addDirectory(zos, files, files);
			zos.close();
		}
		// The final package is written inside the folder base, as base\name, so the importer finds
		// Q1[7]\Q1[7] under temp.
		new File(base).mkdirs();
		asi.utility.ZipUtil.createZip(base + File.separator + name, parts);
		// The intermediate zip, the list files and the files folder are removed, leaving only the
		// package.
		for (int i = 0; i < parts.length; i++) if (parts[i] != null) parts[i].delete();
		asi.utility.FileUtil.deleteFile(files);
		return temp;
	}

	/**
	 * Export form: the lists go inside dir and are named after it, so dir Q1[7] gives
	 * Q1[7]\Q1[7].oe.
	 */
	private static void writePackage(int archiveId, String domainId, File dir) throws Exception
	{
		writePackage(archiveId, domainId, dir, dir.getPath() + File.separator + dir.getName());
	}

	/** Writes the archive's stored files under dir and its folder and document type lists to base.oefolder and base.oe. */
	private static void writePackage(int archiveId, String domainId, File dir, String base) throws Exception
	{
		LinkedList ids = new LinkedList();
		DbConnectionManager dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
		Connection con = dbm.getConnection();
		PreparedStatement ps = null;
		// The ids are read and the connection released before any file work, so writeArchive runs
		// without holding a connection.
		try {
			ps = con.prepareStatement("SELECT Doc_Resource_ID FROM Doc_Resources_Archive WHERE Archive_ID = ? AND Domain_ID = ?");
			ps.setInt(1, archiveId);
			ps.setString(2, domainId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) ids.add(new Integer(rs.getInt(1)));
		} finally {
			if (ps != null) ps.close();
			dbm.releaseConnection(con);
		}
		// dir is created even when the archive has no files, since restoreArchive lists it
		// afterwards.
		dir.mkdirs();
		BufferedWriter oe = new BufferedWriter(new FileWriter(base + ".oe"));
		BufferedWriter oefolder = new BufferedWriter(new FileWriter(base + ".oefolder"));
		// Both writers are closed even when writeArchive fails, in which case the list files are
		// partial.
		try {
			writeArchive(ids, domainId, dir, oe, oefolder);
		} finally {
			oe.close();
			oefolder.close();
		}
	}

	/**
	 * Writes the listed resources in the line formats the document importer reads: folders
	 * ("D", path) and URL links ("U", folder path, URL, description) to oefolder, a copy of each
	 * stored file under dir at its path, and each file's document types ("1", path, type name)
	 * to oe. Paths are relative to the domain root, with backslashes.
	 */
	public static void writeArchive(LinkedList resourceIds, String domainId, File dir,
			BufferedWriter oe, BufferedWriter oefolder) throws Exception
	{
		DocumentMgr mgr = DocumentMgr.getInstance();
		// The first pass loads every resource. For each document with a path, it keeps in versions
		// the newest of its listed versions, keyed by path. The second pass writes only that
		// version.
		FileData[] rows = new FileData[resourceIds.size()];
		Hashtable versions = new Hashtable(); // a document's versions share its path: once, as its newest listed version, whatever the rows' status
		for (int i = 0; i < rows.length; i++) {
			rows[i] = mgr.loadResourceFromPool(((Integer) resourceIds.get(i)).intValue(), domainId);
			// Only "F" rows that have a path get version details; any other row maps to null and
			// is never put in the table.
			DocumentVersion v = rows[i] == null || rows[i].externalRef == null || !"F".equals(rows[i].accessType) ? null : DocVersionDao.getVersionDetails(rows[i].fileResourceId);
			DocumentVersion n = v == null ? null : (DocumentVersion) versions.get(rows[i].externalRef);
			// Example: two rows with path a\x.doc whose versions have revisions 1 and 2 leave the
			// revision-2 version in the table, whichever row is listed first.
			if (v != null && (n == null || newer(v, n))) versions.put(rows[i].externalRef, v);
		}
		for (int i = 0; i < resourceIds.size(); i++) {
			int id = ((Integer) resourceIds.get(i)).intValue();
			FileData res = rows[i];
			if (res == null || res.externalRef == null) continue;
			// Example: /Sales/Q1/x.doc becomes Sales\Q1\x.doc; a folder row with that path is
			// written as .\Sales\Q1\x.doc.
			String path = res.externalRef.replace('/', '\\');
			while (path.startsWith("\\")) path = path.substring(1);
			if ("D".equals(res.accessType)) {
				oefolder.write("D\t.\\" + path);
				oefolder.newLine();
			} else if ("U".equals(res.accessType)) {
				// A link with no backslash in its path sits at the top level and gets an empty
				// folder, written as ".\".
				String folder = path.lastIndexOf('\\') < 0 ? "" : path.substring(0, path.lastIndexOf('\\'));
				oefolder.write("U\t.\\" + folder + "\t" + res.fileName + "\t" + (res.comment == null ? "" : res.comment));
				oefolder.newLine();
			} else if ("F".equals(res.accessType) && res.displayName != null && new File(res.displayName).isFile()) { // a document whose stored file is gone is left out
				DocumentVersion newest = (DocumentVersion) versions.get(res.externalRef);
				// A document row is written only when its resource id equals the id of the newest
				// version chosen in the first pass.
				if (newest != null && newest.getVersionId() != id) continue;
				File target = new File(dir, path.replace('\\', File.separatorChar));
				if (target.getParentFile().isFile()) continue; // a virtual document's sub-file: its parent is the document's own file
				target.getParentFile().mkdirs();
				asi.utility.FileUtil.copyFile(res.displayName, target.getPath());
				List types = DataDocType.getFileDocTypes(domainId, id, 0);
				for (int j = 0; types != null && j < types.size(); j++) {
					// Backslashes are doubled in the oe path, so Sales\Q1\x.doc is written as
					// Sales\\Q1\\x.doc. One line is written per document type; when
					// getFileDocTypes returns null, no line is written.
					oe.write("1\t" + path.replaceAll("\\\\", "\\\\\\\\") + "\t" + ((DocumentClass) types.get(j)).getName());
					oe.newLine();
				}
			}
		}
	}

	/** Whether version a comes after b in usp_s_doc_resources_max_version's order: level, number, then row. */
	private static boolean newer(DocumentVersion a, DocumentVersion b)
	{
		// Example: equal revisions with titles "10b" and "9" compare 10 against 9, so a is newer.
		// When the numbers are equal too, the higher version id wins.
		long x = a.getRevision() - b.getRevision(), y = number(a.getTitle()) - number(b.getTitle());
		return x != 0 ? x > 0 : y != 0 ? y > 0 : a.getVersionId() > b.getVersionId();
	}

	/**
	 * Returns a name's leading digits as a number, or 0 when the name is null or does not start
	 * with a digit: "12.3" gives 12 and "v2" gives 0. A digit run too long for a long throws
	 * NumberFormatException.
	 */
	private static long number(String name)
	{
		return name == null || !name.matches("\\d+.*") ? 0 : Long.parseLong(name.replaceAll("\\D.*", ""));
	}
}
