/*
 * Reads and writes retention categories, the links between categories and document resources in
 * Resource_Category, and related notice and document-type rows, over JDBC connections borrowed
 * from a pool. Instance methods use the pool and logger set once by getInstance, while the static
 * methods fetch the default pool and a logger on each call. Each method borrows one connection,
 * runs its statements or stored procedures on it, and gives the connection back in a finally
 * block. The DATABASE setting decides whether the type column is read as Type_ or as Type aliased
 * to Type_, so result-set reads use Type_ on both paths. For a retention run, getRetentionFolders
 * picks the links still at Send_Status 0, moveResourcesToFolder moves those resources, and
 * updateRetentionStatus sets the link to 1 so the next run skips it.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CategoryMgr {
	
	/**
	 * Holds the single shared manager; volatile so a thread that reads it outside the lock sees a
	 * fully initialized object.
	 */
	private static volatile CategoryMgr instance = null;
	/**
	 * Monitor that serializes creation of the instance in getInstance.
	 */
	private static String lock = "block";

	/**
	 * Connection pool used by the instance methods, set by init; the static methods do not use it
	 * and take the default pool instead.
	 */
	private DbConnectionManager pool = null;
	private Logger logger = null;

	private CategoryMgr()
	{
	
	}

	/**
	 * Must run before any instance method, because every instance method dereferences pool and the
	 * catch blocks dereference logger.
	 */
	private void init() throws Exception
	{
		logger = Logger.getInstance();
		AppConfig config = AppConfig.getInstance();
		pool = DbConnectionManager.getInstance(config);
	}

	/**
	 * Double-checked lazy creation: the unsynchronized null test avoids taking the lock once the
	 * manager exists, and the second test inside the lock stops two racing threads from both
	 * creating one.
	 */
	public static CategoryMgr getInstance() throws Exception
	{
		if(instance == null)
			synchronized(lock)
			{	
				if(instance == null)
				{
					// The object is published only after init returns, so if init throws, instance
					// stays null and the next call tries again from scratch.
					CategoryMgr mgr = new CategoryMgr();
					mgr.init();
					instance = mgr;
				}
			}
		return instance;
	}

	/**
	 * Returns the new category id from the procedure's output parameter, or null if anything
	 * fails, because the exception is logged and not rethrown.
	 */
	public String createCategory(
					RetentionRule category
					) throws Exception
	{
		Connection conn = null;
		CallableStatement cs = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String id = null;

		try
		{
			conn = pool.getConnection();
			int i = 1;
			WorkflowRecord noticeVO = category.getTargetLink();
			// The notice row is inserted first on the same connection so that its id can be passed
			// to the procedure as the tenth argument.
			String noticeId = NoticeDataAction.insertWorkflowNotice(conn,category.getDomain(), noticeVO);
			cs = conn.prepareCall("{call usp_i_category(?,?,?,?,?, ?,?,?,?,?, ?,?)}");
			cs.setString(i++, category.getTitle());
			cs.setInt(i++, category.getLimit());
			cs.setString(i++, category.getDescription());
			cs.setInt(i++, category.getFrId());
			cs.setString(i++, category.getPeriodType());
			cs.setInt(i++, category.getPeriodCount());
			cs.setInt(i++, category.getSequence());
			cs.setString(i++,category.getDomain());
			cs.setString(i++, category.getFolderName());
			cs.setString(i++, noticeId);
			cs.setBoolean(i++, category.isActive());
			// After eleven increments starting from 1, i is 12, so the twelfth placeholder is
			// registered as the VARCHAR output and read back at the same index.
			cs.registerOutParameter(i,Types.VARCHAR);
			cs.executeUpdate();
			id = cs.getString(i);
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:createCategory:", e);
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
		}
		return id;
	}
	
	/**
	 * Removes the category only when both the id and the domain match, so an id from another
	 * domain deletes nothing; errors are logged, not thrown.
	 */
	public String deleteCategory(String domainId, String categoryId) throws Exception
	{
		Connection conn = null;
		CallableStatement cs = null;
		PreparedStatement pre = null;
		String errorText = null;

		try
		{
			conn = pool.getConnection();
			cs = conn.prepareCall("DELETE FROM Category WHERE Category_ID = ? and Domain_ID = ?");
			cs.setString(1, categoryId);
			cs.setString(2, domainId);
			cs.execute();
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:deleteCategory:", e);
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
		}
		return errorText;
	}

	/**
	 * Unlike createCategory, failures propagate: the exception is logged and rethrown after the
	 * statement and connection are released.
	 */
	public void updateCategory(RetentionRule category) throws Exception
	{
		Connection conn = null;
		CallableStatement cs = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try
		{
			conn = pool.getConnection();
			int i = 1;
			
			// Eleven inputs with the category id first; unlike the insert, there is no notice id
			// argument and no output parameter.
			cs = conn.prepareCall("{call usp_u_category(?,?,?,?,?,?,?,?,?,?,?)}");
			cs.setString(i++, category.getCategoryId());
			cs.setString(i++, category.getTitle());
			cs.setInt(i++, category.getLimit());
			cs.setString(i++, category.getDescription());
			cs.setInt(i++, category.getFrId());
			cs.setString(i++, category.getPeriodType());
			cs.setInt(i++, category.getPeriodCount());
			cs.setInt(i++,category.getSequence());
			cs.setString(i++,category.getDomain());
			cs.setString(i++, category.getFolderName());
			cs.setBoolean(i++, category.isActive());
			cs.executeUpdate();
			
			// The notice is updated only after the category update succeeds, and only when a
			// target link is attached; a category without one leaves its notice untouched.
			if(category.getTargetLink() != null) {
				 NoticeDataAction.updateNotice(conn, category.getTargetLink(),category.getDomain());
			} 
		}
		catch(Exception e)
		{
			logger.error("Category:updateCategory:",e);
			if (cs != null)
				cs.close();
			if (conn != null)
				pool.releaseConnection(conn);
			throw e;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			cs = null;
			conn = null;
		}
	}

	/**
	 * count(*) returns one row, so the loop reads it once; the result stays 0 only if the query
	 * returns no row.
	 */
	public int getCategoryNumber(UserSession user) throws Exception
	{
		int result = 0;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = null;
		
		try
		{
			conn = pool.getConnection();
			sql = "SELECT count(*) FROM Category WHERE Domain_ID=?";
			pre = conn.prepareStatement(sql);
			pre.setString(1, user.getDomainId());
			logger.log("FileTypeMgr:getCategoryNumber:SQL:" + sql);
			rs = pre.executeQuery();
			while (rs.next())
			{
				result = rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getCategoryNumber:\n" + sql, e);
			if (pre != null)
				pre.close();
			if (conn != null)
				pool.releaseConnection(conn);
			rs = null;
			throw e;
		}
		finally
		{
			//Release the connection
			if (pre != null)	pre.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			pre = null;
			rs = null;
		}
		return result;
	}

	/**
	 * Static and self-contained, so it works before getInstance has been called; it returns null
	 * when no row matches or when any step fails.
	 */
	public static RetentionRule getCategory(
					String domain, 
					String categoryId
					) throws Exception
	{
		RetentionRule category = null;
		Connection conn = null;
		PreparedStatement pre = null;
		DbConnectionManager     pool = null;
		CallableStatement cs = null;	
		ResultSet rs = null;
		Logger logger = null;
		String sqlString=null;

		try
		{
			logger = Logger.getInstance();
			pool = DbConnectionManager.getDefaultInstance();
			conn = pool.getConnection();
			AppConfig config = AppConfig.getInstance();
			String db = config.getProperty("DATABASE");
			// A case-insensitive ORACLE value selects the Type_ column; any other value, or no
			// setting, selects Type aliased to Type_, so the read below works either way.
			if(db!=null && db.equalsIgnoreCase("ORACLE")) {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date, Folder_Name,"
						+ "Type_, Duration_Type, Duration, Delete_Type, Class_ID, Notify_ID, Auto_Exec "
						+ "FROM Category WHERE Category_ID=? and Domain_ID=?";
			} else {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date, Folder_Name,"
						+ "Type as Type_, Duration_Type, Duration, Delete_Type, Class_ID, Notify_ID, Auto_Exec "
						+ "FROM Category WHERE Category_ID=? and Domain_ID=?";				
			}
			
			cs = conn.prepareCall(sqlString);
			cs.setString(1,categoryId);
			cs.setString(2, domain);
			rs  = cs.executeQuery();
			// Category_ID with Domain_ID should match one row; if several match, each iteration
			// replaces category and the last row wins.
			while (rs.next())
			{
				category = new RetentionRule(domain, rs.getString("Create_User_ID")
						, rs.getString("Category_Name"), rs.getInt("Type_")
						, rs.getString("Duration_Type"), rs.getInt("Duration")
						, rs.getInt("Delete_Type"), rs.getInt("Class_ID")
						, rs.getBoolean("Auto_Exec")
						);
				
				String noticeId = rs.getString("Notify_ID");
				// A notice is loaded, on the same open connection, only when Notify_ID is not
				// null; otherwise the target link stays unset.
				if(noticeId != null) {
				   WorkflowRecord noticeVO = NoticeDataAction.findNotice(conn, noticeId, domain);
				   category.setTargetLink(noticeVO);
				}
			   category.setCategoryId(categoryId);
			   category.setFolderName(rs.getString("Folder_Name"));
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getCategory:",e);
			return category;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs = null;
			rs = null;
		}
		return category;
	}


	/**
	 * Returns every category of the domain in descending name order; notices and Auto_Exec are not
	 * loaded here. On failure the rows read so far are returned, so the result is never null.
	 */
	public List getCategoryList(
					String domainId
					) throws Exception
	{
		List list = null;
		list = new LinkedList();
		RetentionRule category = null;
		Connection conn = null;
		PreparedStatement pre = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		String sqlString=null;

		try
		{
			conn = pool.getConnection();
			int i = 1;
			AppConfig config = AppConfig.getInstance();
			String db = config.getProperty("DATABASE");
			if(db!=null && db.equalsIgnoreCase("ORACLE")) {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date,Folder_Name,"
						+ " Type_, Duration_Type, Duration, Delete_Type, Class_ID "
						+ "FROM Category WHERE Domain_ID=? ORDER BY Category_Name DESC";
			} else {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date,Folder_Name,"
						+ " Type as Type_, Duration_Type, Duration, Delete_Type, Class_ID "
						+ "FROM Category WHERE Domain_ID=? ORDER BY Category_Name DESC";				
			}
			
			cs = conn.prepareCall(sqlString);
			cs.setString(i++,domainId);
			rs  = cs.executeQuery();

			while(rs.next())
			{
				String categoryId = rs.getString("Category_ID");
				category = new RetentionRule(domainId, rs.getString("Create_User_ID")
									, rs.getString("Category_Name")
									, rs.getInt("Type_")
									, rs.getString("Duration_Type")
									, rs.getInt("Duration")
									, rs.getInt("Delete_Type")
									, rs.getInt("Class_ID")
								);
								
				category.setCategoryId(categoryId);
				category.setFolderName(rs.getString("Folder_Name"));
				
				list.add(category);
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getCategoryList:",e);
			return list;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs = null;
			rs = null;
		}
		return list;
	}
	
	
	/**
	 * Shortcut for categories whose type is 0.
	 */
	public List getCategoryListDefault(
		String domainId
		) throws Exception				
	{
		return getCategoryListByType(domainId, 0);
	}
	
	
	/**
	 * Returns the domain's categories of one type, newest Create_Date first; the type is filtered
	 * in SQL, so each rule gets typeId from the argument, not from a column.
	 */
	public List getCategoryListByType(
					String domainId
					, int typeId
					) throws Exception
	{
		List List = null;
		List = new LinkedList();
		RetentionRule category = null;
		Connection conn = null;
		PreparedStatement pre = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		String sqlString=null;
		
		// The configuration is read before the try block, so a failure here propagates instead of
		// being logged and answered with an empty list.
		AppConfig config = AppConfig.getInstance();
		String db = config.getProperty("DATABASE");
		

		try
		{
			conn = pool.getConnection();
			int i = 1;
			if(db!=null && db.equalsIgnoreCase("ORACLE")) {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date, Folder_Name,"
					 + " Duration_Type, Duration, Delete_Type, Class_ID FROM Category WHERE Domain_ID=?"
					 + " and Type_=? ORDER BY Create_Date DESC";
		    } else {
		    	sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date, Folder_Name,"
		    		+ " Duration_Type, Duration, Delete_Type, Class_ID FROM Category WHERE Domain_ID=?"
		    		+ " and Type=? ORDER BY Create_Date DESC";		    	
		    }
		    cs = conn.prepareCall(sqlString);
			cs.setString(1,domainId);
			cs.setInt(2, typeId);
			rs  = cs.executeQuery();

			while (rs.next())
			{
				String categoryId = rs.getString("Category_ID");
				category = new RetentionRule(domainId, rs.getString("Create_User_ID")
									, rs.getString("Category_Name")
									, typeId
									, rs.getString("Duration_Type")
									, rs.getInt("Duration")
									, rs.getInt("Delete_Type")
									, rs.getInt("Class_ID")
							);
								
				category.setCategoryId(categoryId);
				category.setFolderName(rs.getString("Folder_Name"));
				List.add(category);
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getCategoryList:",e);
			return List;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs =null;
			rs =null;
		}
		return List;
	}


	/**
	 * True as soon as at least one link row exists for the resource; any error is logged and
	 * answered with false.
	 */
	public boolean hasResourceCategory(
					int resourceId
					) throws Exception
	{
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			conn = pool.getConnection();
			
			pre = conn.prepareStatement("SELECT Doc_Resource_ID FROM Resource_Category WHERE Doc_Resource_ID=?");
			pre.setInt(1, resourceId);
			rs = pre.executeQuery();
			while(rs.next())
			{
				result = true;
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:haveResourceCategory:",e);
			return result;
		}
		finally
		{
			//Release the connection
			if (pre != null)	pre.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			pre =null;
			rs =null;
		}
		return result;
	}

	/**
	 * Inserts one category link for a resource; errors are logged and rethrown.
	 */
	public void createResourceCategory(
					int resourceId
					, String categoryId
					, String purgeDate
					) throws Exception
	{
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		Timestamp purgeDateObj = null;
		try
		{
			System.out.println("purgeDate=" + purgeDate);
			// The purge date is set only when a category id is given; with a null category id,
			// purgeDateObj stays null and the row is inserted with a null Purge_Date.
			if (categoryId != null)
			{
				// The text is trimmed and parsed by the java.util.Date string constructor; null or
				// blank text, e.g. "  " which trims to length 0, falls back to the current time.
				if (purgeDate != null && purgeDate.trim().length() > 0)
					purgeDateObj = new Timestamp((new java.util.Date(purgeDate.trim() )).getTime());
				else 
					purgeDateObj = new java.sql.Timestamp(Calendar.getInstance().getTime().getTime());
			}

			conn = pool.getConnection();
			pre = conn.prepareStatement("INSERT INTO Resource_Category (Doc_Resource_ID, Category_ID, Purge_Date) VALUES(?, ?, ?)");

			pre.setInt(1, resourceId);
			pre.setString(2, categoryId);
			pre.setTimestamp(3, purgeDateObj);

			pre.executeUpdate();
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:createResourceCategory:" + purgeDate, e);
			throw e;
		}
		finally
		{
			//Release the connection
			if (pre != null)	pre.close();
			if (conn != null) pool.releaseConnection(conn);
		}
	}
	
	/**
	 * Same insert as createResourceCategory but takes a Timestamp directly; unlike that method,
	 * failures are logged and printed but not rethrown.
	 */
	public void createResourceCategoryAt(
			int resourceId
			, String categoryId
			, java.sql.Timestamp purgeDate
			) throws Exception
	{
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;

		try
		{
			System.out.println("purgeDate=" + purgeDate);
			if (categoryId != null)
			{
				// A null purge date becomes the current time, but only when a category id is
				// present.
				if (purgeDate == null) {					
					purgeDate = new java.sql.Timestamp(Calendar.getInstance().getTime().getTime());
				}
			}

			conn = pool.getConnection();
			pre = conn.prepareStatement("INSERT INTO Resource_Category (Doc_Resource_ID, Category_ID, Purge_Date) VALUES(?, ?, ?)");

			pre.setInt(1, resourceId);
			pre.setString(2, categoryId);
			pre.setTimestamp(3, purgeDate);

			pre.executeUpdate();
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:createResourceCategory:" + purgeDate, e);
			System.out.println("CategoryMgr:createResourceCategory:" + purgeDate + e.getMessage());
		}
		finally
		{
			//Release the connection
			if (pre != null)	pre.close();
			if (conn != null) pool.releaseConnection(conn);
		}
	}

	/**
	 * Rewrites the category and purge date of every Resource_Category row for the resource, using
	 * the same date rules as createResourceCategory; errors are rethrown.
	 */
	public void updateResourceCategory(
					int resourceId
					, String categoryId
					, String purgeDate
					) throws Exception
	{
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		Timestamp  purgeDateObj = null;

		try
		{
			System.out.println("purgeDate=" + purgeDate);
			if (categoryId != null)
			{
				// Null or blank text falls back to the current time; with a null category id the
				// row is updated to a null category and null purge date.
				if (purgeDate != null && purgeDate.trim().length() > 0)
					purgeDateObj = new Timestamp((new java.util.Date(purgeDate.trim() )).getTime());
				else 
					purgeDateObj = new java.sql.Timestamp( (new Date()).getTime());
			}

			conn = pool.getConnection();
			pre = conn.prepareStatement("UPDATE Resource_Category SET Category_ID=?, Purge_Date=? WHERE Doc_Resource_ID=?");

			pre.setString(1, categoryId);
			pre.setTimestamp(2, purgeDateObj);
			pre.setInt(3, resourceId);

			pre.executeUpdate();
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:updateResourceCategory:" + purgeDate, e);
			throw e;
		}
		finally
		{
			//Release the connection
			if (pre != null)	pre.close();
			if (conn != null) pool.releaseConnection(conn);
		}
	}
	
	
	//get category of the document to which resource belong to.
	public static RetentionRule getCategoryOfResource(String domainId, int resourceId) throws Exception
	{
		RetentionRule category = null;
		Connection conn = null;
		PreparedStatement pre = null;
		DbConnectionManager     pool = null;
		CallableStatement cs = null;	
		ResultSet rs = null;
		Logger logger = null;
		String sqlString=null;

		try
		{
			logger = Logger.getInstance();
			pool = DbConnectionManager.getDefaultInstance();
			conn = pool.getConnection();
			
			AppConfig config = AppConfig.getInstance();
			String db = config.getProperty("DATABASE");
			if(db!=null && db.equalsIgnoreCase("ORACLE")) {
				// Joins the link, the category and the resource so that only a category in the
				// given domain, linked to an existing resource row, is returned.
				sqlString = "SELECT b.Category_ID, b.Category_Name, b.Create_User_ID, b.Create_Date, "
						+ "b.Type_, b.Duration_Type, b.Duration, b.Delete_Type, b.Folder_Name, a.Purge_Date, "
						+ "c.Create_Date as Doc_Create_Date "
						+ "FROM Resource_Category a, Category b, Doc_Resources c "
						+ "WHERE a.Category_ID=b.Category_ID and a.Doc_Resource_ID=c.Doc_Resource_ID and a.Doc_Resource_ID=? and b.Domain_ID=?";
			} else {
				sqlString = "SELECT b.Category_ID, b.Category_Name, b.Create_User_ID, b.Create_Date, "
						+ "b.Type as Type_, b.Duration_Type, b.Duration, b.Delete_Type, b.Folder_Name, "
						+ "a.Purge_Date, c.Create_Date as Doc_Create_Date "
						+ "FROM Resource_Category a, Category b, Doc_Resources c "
						+ "WHERE a.Category_ID=b.Category_ID and a.Doc_Resource_ID=c.Doc_Resource_ID and a.Doc_Resource_ID=? and b.Domain_ID=?";
			}
			
				cs = conn.prepareCall(sqlString);
				int i = 1;
				cs.setInt(i++, resourceId);
				cs.setString(i++, domainId);
				rs  = cs.executeQuery();
	
				// Purge_Date and Doc_Create_Date are selected but not read; the class id is passed
				// as 0. With several linked categories, the last row returned wins.
				while (rs.next())
				{
					String categoryId = rs.getString("Category_ID");
					category = new RetentionRule(domainId, rs.getString("Create_User_ID")
							, rs.getString("Category_Name"), rs.getInt("Type_")
							, rs.getString("Duration_Type"), rs.getInt("Duration")
							, rs.getInt("Delete_Type"), 0);
							
			   category.setCategoryId(categoryId);
			   category.setFolderName(rs.getString("Folder_Name"));
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getCategory:",e);
			return category;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs = null;
			rs = null;
		}
		return category;
	}
	
	
	//get resources of a category.
	public static List getDocumentsOfCategory(String domainId, String categoryId) throws Exception
	{
		LinkedList fileList = null;
		
		// The category's limit value is used as the document type id; resources are then found
		// through Doc_Res_Types, not through Resource_Category.
		int doc_Types_ID = getCategory(domainId, categoryId).getLimit();
		FileData fileData = null;
		Connection conn = null;

		CallableStatement cs = null;	
		ResultSet rs = null;
		Logger logger = null;
		String sqlString=null;
		DbConnectionManager pool = null;

		int doc_Resource_ID = 0;
						
		try
		{
			pool = DbConnectionManager.getDefaultInstance();
			logger = Logger.getInstance();
			conn = pool.getConnection();
			cs = conn.prepareCall("SELECT Doc_Resource_ID from Doc_Res_Types WHERE Doc_Types_ID = ?");
			cs.setInt(1, doc_Types_ID);
			rs  = cs.executeQuery();
			// Each resource is loaded on the same connection; the list is created only when the
			// first resource loads, so the result is null when none do.
			while (rs.next())
			{
				doc_Resource_ID = rs.getInt("Doc_Resource_ID");
				fileData = DocumentMgr.getInstance().loadResource(conn, doc_Resource_ID, domainId);
				
					if(fileData != null) {
						if(fileList == null)
						   fileList = new LinkedList();
				  	  	fileList.add(fileData);
				    }
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getCategoryList:",e);
			return fileList;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs = null;
			rs = null;
		}
		return fileList;
	}
	
	
	/**
	 * Returns the resources linked to the category that are still at Send_Status 0, meaning not
	 * yet handled by a retention run.
	 */
	public static List getRetentionFolders(String domainId, String categoryId) throws Exception
	{
		List fileList = null;
		
		FileData fileData = null;
		Connection conn = null;

		CallableStatement cs = null;	
		ResultSet rs = null;
		Logger logger = null;
		DbConnectionManager pool = null;

		int doc_Resource_ID = 0;
						
		try
		{
			logger = Logger.getInstance();
			pool = DbConnectionManager.getDefaultInstance();
			conn = pool.getConnection();
			cs = conn.prepareCall("SELECT Doc_Resource_ID from Resource_Category WHERE Category_ID = ? and Send_Status = 0");
			cs.setString(1, categoryId);
			rs  = cs.executeQuery();
			while (rs.next())
			{
				// Unlike getDocumentsOfCategory, the list is created on the first matching row, so
				// if rows exist but none load, the result is an empty list rather than null.
				if(fileList == null)
					  fileList = new LinkedList();
				doc_Resource_ID = rs.getInt(1);
				fileData = DocumentMgr.getInstance().loadResource(conn, doc_Resource_ID, domainId);
				
					if(fileData != null) {
					   fileList.add(fileData);
				    }
			}
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:getRetentionFolders:",e);
			return fileList;
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs = null;
			rs = null;
		}
		return fileList;
	}
	
	/**
	 * INSERT ... SELECT copies every category link of the source, with its purge date, onto the
	 * destination; a source with no links inserts nothing. Errors are logged only.
	 */
	public void copyCategory(int sourceResourceId, int destinationResourceId) throws Exception
	{
		Connection conn = null;
		CallableStatement cs = null;
		PreparedStatement pre = null;

		try
		{
			conn = pool.getConnection();
			
			cs = conn.prepareCall("INSERT INTO Resource_Category (Doc_Resource_ID, Category_ID, Purge_Date)" +
								"select ?, Category_ID, Purge_Date from Resource_Category where Doc_Resource_ID = ?");
			int i=1;
			cs.setInt(i++ , destinationResourceId);
			cs.setInt(i++, sourceResourceId);
			cs.execute();
		}
		catch (Exception e)
		{
			logger.error("CategoryMgr:copyCategory:", e);
		}
		finally
		{
			if (cs != null) cs.close();
			if (conn != null) pool.releaseConnection(conn);

		}
	}
	
	/**
	 * Moves the resources under the folder of the given name in the domain (retention "move to
	 * folder"); nothing is moved when no such folder exists.
	 */
	public void moveResourcesToFolder(List fileList, String folderName, String domainId) throws Exception
	{
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		int folderId = 0;
		try
		{
			conn = pool.getConnection();
			// Only a directory entry (FR_Type 'D') with status 'C' in the domain qualifies; when
			// several share the name, the first returned row is used.
			pre = conn.prepareStatement("SELECT Doc_Resource_ID FROM Doc_Resources WHERE FR_Name=? AND FR_Type='D' AND Status='C' AND Domain_ID=?");
			pre.setString(1, folderName);
			pre.setString(2, domainId);
			rs = pre.executeQuery();
			if (rs.next())
				folderId = rs.getInt(1);
			// The lookup statement is closed before the variable is reused, so only the last
			// statement is left for the finally block to close.
			pre.close();
			pre = conn.prepareStatement("UPDATE Doc_Resources SET Parent_FR_ID=? WHERE Doc_Resource_ID=?");
			// A folderId of 0, meaning no folder was found, skips both loops, so no resource is
			// moved and no path is recomputed.
			for (int i = 0; folderId > 0 && i < fileList.size(); i++)
			{
				pre.setInt(1, folderId);
				pre.setInt(2, ((FileData) fileList.get(i)).getResourceId());
				pre.executeUpdate();
			}
			pre.close();
			// Runs after the moves so the procedure reads the new parents.
			pre = conn.prepareCall("{call usp_p_doc_logical_path_one(?)}");
			for (int i = 0; folderId > 0 && i < fileList.size(); i++)
			{
				pre.setInt(1, ((FileData) fileList.get(i)).getResourceId());
				pre.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("CategoryMgr:moveResourcesToFolder:", e);
		}
		finally
		{
			if (pre != null) pre.close();
			if (conn != null) pool.releaseConnection(conn);
		}
	}

	/**
	 * Marks the resource as processed for the category, so the retention run does not take it
	 * again (getRetentionFolders reads only Send_Status 0).
	 */
	public void updateRetentionStatus(int resourceId, String categoryId, String domainId, String userId) throws Exception
	{
		// Only Doc_Resource_ID and Category_ID select the row; errors are logged, not thrown, so a
		// failed mark leaves the link at 0 for the next run.
		Connection conn = null;
		PreparedStatement pre = null;
		try
		{
			conn = pool.getConnection();
			pre = conn.prepareStatement("UPDATE Resource_Category SET Send_Status=1 WHERE Doc_Resource_ID=? AND Category_ID=?");
			pre.setInt(1, resourceId);
			pre.setString(2, categoryId);
			pre.executeUpdate();
		}
		catch (Exception e)
		{
			logger.error("CategoryMgr:updateRetentionStatus:", e);
		}
		finally
		{
			if (pre != null) pre.close();
			if (conn != null) pool.releaseConnection(conn);
		}
	}

	/**
	 * Removes every category link of the resource at once; errors are logged, not thrown.
	 */
	public void deleteResourceCategories(int resourceId) throws Exception
	{
		Connection conn = null;
		CallableStatement cs = null;
		PreparedStatement pre = null;

		try
		{
			conn = pool.getConnection();
			
			cs = conn.prepareCall("delete Resource_Category where Doc_Resource_ID = ?");
			int i=1;
			cs.setInt(i++, resourceId);
			cs.execute();
		}
		catch (Exception e)
		{
			logger.error("CategoryMgr:deleteCategory:", e);
		}
		finally
		{
			if (cs != null) cs.close();
			if (conn != null) pool.releaseConnection(conn);
		}
	}
	
	/**
	 * Removes only the link between this resource and this one category; other links of the
	 * resource stay.
	 */
	public static void deleteResourceCategory(
				int resourceId, 
				String categoryID, 
		        String resultMsg, 
		        String userId
		        ) throws Exception
	{
		Connection conn = null;
		DbConnectionManager pool = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		Logger logger = null;
		try
		{
			logger = Logger.getInstance();
			pool = DbConnectionManager.getDefaultInstance();
			conn = pool.getConnection();
			cs = conn.prepareCall("DELETE FROM Resource_Category WHERE Doc_Resource_ID=? and Category_ID = ?");
						
			cs.setInt(1,resourceId);
			cs.setString(2, categoryID);
			cs.execute();
		}
		catch(Exception e)
		{
			logger.error("CategoryMgr:deleteCategory:" ,e);
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs =null;
		}
	}
	
	/**
	 * Removes the resource's link to one document type in Doc_Res_Types; errors are logged, not
	 * thrown.
	 */
	public static void deleteDocResType(
				int resourceId,
				int doc_Type_Id, 
		        String resultMsg, 
		        String userId
		        ) throws Exception
		{
			Connection conn = null;
			DbConnectionManager pool = null;
			CallableStatement cs = null;
			ResultSet rs = null;
			Logger logger = null;
			try
			{
				logger = Logger.getInstance();
				pool = DbConnectionManager.getDefaultInstance();
				conn = pool.getConnection();
				cs = conn.prepareCall("DELETE FROM Doc_Res_Types WHERE Doc_Resource_ID=? and Doc_Types_ID = ?");
							
				cs.setInt(1,resourceId);
				cs.setInt(2, doc_Type_Id);
				cs.execute();
			}
			catch(Exception e)
			{
				logger.error("CategoryMgr:deleteCategory:" ,e);
			}
			finally
			{
				//Release the connection
				if (cs != null)	cs.close();
				if (conn != null) pool.releaseConnection(conn);
				conn = null;
				cs =null;
			}
		}

	/**
	 * Loads every category of every domain, with its notice and its Auto_Exec flag stored as
	 * active, for callers that need more than one domain.
	 */
	public static List getAllCategories() throws Exception
	{
		List list = null;
		RetentionRule category = null;
		Connection conn = null;
		DbConnectionManager     pool = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		WorkflowRecord noticeVO = null;
		String sqlString = null;
		try
		{			
			pool = DbConnectionManager.getDefaultInstance();
			conn = pool.getConnection();
			int i = 1;
			
			AppConfig config = AppConfig.getInstance();
			String db = config.getProperty("DATABASE");
						
			if(db!=null && db.equalsIgnoreCase("ORACLE")) {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date, Folder_Name, "
						+ "Domain_ID,Type_, Duration_Type, Duration, Delete_Type, Class_ID, Notify_ID, Auto_Exec "
						+ "FROM Category ";
			} else {
				sqlString = "SELECT Category_ID, Category_Name, Create_User_ID, Create_Date, Folder_Name, "
						+ "Domain_ID,Type as Type_, Duration_Type, Duration, Delete_Type, Class_ID, Notify_ID, Auto_Exec "
						+ "FROM Category ";				
			}
		    cs = conn.prepareCall(sqlString);
			rs  = cs.executeQuery();

			// category and noticeVO are reset on each row so a row without a notice never keeps
			// the previous row's notice.
			while (rs.next())
			{
			    category= null;
				String categoryId = rs.getString("Category_ID");
				String noticeId = rs.getString("Notify_ID");
				boolean autoExec = rs.getBoolean("Auto_Exec");
				String docmainId = rs.getString("Domain_ID");
				category = new RetentionRule(docmainId, rs.getString("Create_User_ID")
									, rs.getString("Category_Name")
									, rs.getInt("Type_")
									, rs.getString("Duration_Type")
									, rs.getInt("Duration")
									, rs.getInt("Delete_Type")
									, rs.getInt("Class_ID")
									);
				category.setCategoryId(categoryId);
				category.setActive(autoExec);
				category.setFolderName(rs.getString("Folder_Name"));
				
				//Notice
				noticeVO = null;
				// The notice is looked up with the row's own domain, since rows here come from
				// many domains.
				if(noticeId != null)
				   noticeVO = NoticeDataAction.findNotice(conn, noticeId, docmainId);
				
				category.setTargetLink(noticeVO);
				// The list is created on the first row, so an empty table, or an error before any
				// row, returns null.
				if(list == null)
				   list = new LinkedList();
				list.add(category);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("CategoryMgr:getCategoryList:",e);
		
		}
		finally
		{
			//Release the connection
			if (cs != null)	cs.close();
			if (conn != null) pool.releaseConnection(conn);
			conn = null;
			cs = null;
			rs = null;
		}
		return list;
	}

}
