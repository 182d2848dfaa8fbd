/*
 * Reads document resources and lookup facts from the database through plain JDBC, one pooled
 * connection per call. Each method takes a connection from DbConnectionManager, runs a query or
 * stored procedure, turns the rows into a Catalog, a count list, a code, a name or a boolean, and
 * releases the connection in its finally block. Instance methods share a manager fetched lazily
 * into the database field; static methods fetch their own. Loading one resource also increments
 * its access count and, for type 'F', attaches version information. The DATABASE property selects
 * Oracle or non-Oracle SQL in two places.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class DocResourceQueryDao {
	/**
	 * Fetched from DbConnectionManager on first use by an instance method and reused afterwards;
	 * the static methods never read this field.
	 */
	private DbConnectionManager database = null;
	private AccessManager accessManager = null;
	/**
	 * Set once by the constructor from configuration; initPageSize holds the fallback rules.
	 */
	private int pageSize = 0;
	
	public DocResourceQueryDao () {
		initPageSize();	
	}

	/**
	 * Borrows a pooled connection, delegates the whole read to loadResourceByConnection, and
	 * returns the connection to the pool in finally whether the load succeeds or throws. Returns
	 * null when no row matches or the row's Status is 'D'.
	 */
	public Catalog loadResource(UserSession user, int resourceId) throws Exception {
		Catalog resource =null;
		Connection dbConnection = null;
		PreparedStatement statement = null;

		try {
			if(database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			return loadResourceByConnection(dbConnection, resourceId);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;
		}
	}
	
	
	
	/**
	 * Same flow as loadResource without a session argument: one pooled connection, a delegated
	 * load, and the connection released in finally.
	 */
	public Catalog loadResourceById(int resourceId) throws Exception {
		Catalog resource =null;
		Connection dbConnection = null;
		PreparedStatement statement = null;

		try {
			if(database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			return loadResourceByConnection(dbConnection, resourceId);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;
		}
	}
	

	/**
	 * Static so it can run on a connection the caller already owns; it closes its statement but
	 * never releases dbConnection, which stays the caller's job. It still opens a second pooled
	 * connection internally through incrementAccessCount, so one load holds two connections at
	 * once.
	 */
	public static Catalog loadResourceByConnection(Connection dbConnection, int resourceId) throws Exception {
		Catalog resource =null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int index = 0;
		// Only a DATABASE value equal to ORACLE, ignoring case, selects the Oracle text; null or
		// any other value selects the second form.
		String ds=AppConfig.getInstance().getProperty("DATABASE");
		try {

			// Both variants select the same 31 columns in the same order and differ only in
			// outer-join syntax, Oracle's (+) versus *=, so a resource with no Doc_Versions row
			// still loads, with a null Version_Name. Columns 1 to 25 are read by position in
			// populateResource, so adding or reordering columns here shifts every mapping.
			String sql=(ds!=null && ds.equalsIgnoreCase("ORACLE"))?
					"SELECT d.Doc_Resource_ID, " +
					"d.FR_Name, " +
					"d.FR_Order, " +
					"d.FR_Desc, " +
					"d.FR_Type, " +
					"d.Parent_FR_ID, " +
					"d.Read_AF_ID, " +
					"d.Write_AF_ID, " +
					"d.Admin_AF_ID, " +
					"d.FSL_ID, " +
					"d.Ocr_Enabled, " +
					"d.User_Type, " +
					"d.Status, " +
					"d.Status_Date, " +
					"d.Rating_Total, " +
					"d.Rating_Count, " +
					"d.Access_Count, " +
					"d.Notes, " +
					"d.Access_User_ID, " +
					"d.Access_Date, " +
					"d.Create_User_ID, " +
					"d.Create_Date, " +
					"d.Last_User_ID, " +
					"d.Last_Update, " +
					"d.Row_Language, " +
					"v.Version_Name, " +
					"d.PDF_Enabled, " +
					"d.Index_Enabled, "+
					"d.Template_Flag, "+
					"d.Title, "+
					"d.FR_Status "+
					
					"\tFROM Doc_Resources d, " +
					"Doc_Versions v " +

					" WHERE d.Doc_Resource_ID = ? " +
					"\t AND d.Status <> 'D' " +
					"\t AND d.Doc_Resource_ID = v.Doc_Resource_ID (+) ":
					"SELECT d.Doc_Resource_ID, " +
					"d.FR_Name, " +
					"d.FR_Order, " +
					"d.FR_Desc, " +
					"d.FR_Type, " +
					"d.Parent_FR_ID, " +
					"d.Read_AF_ID, " +
					"d.Write_AF_ID, " +
					"d.Admin_AF_ID, " +
					"d.FSL_ID, " +
					"d.Ocr_Enabled, " +
					"d.User_Type, " +
					"d.Status, " +
					"d.Status_Date, " +
					"d.Rating_Total, " +
					"d.Rating_Count, " +
					"d.Access_Count, " +
					"d.Notes, " +
					"d.Access_User_ID, " +
					"d.Access_Date, " +
					"d.Create_User_ID, " +
					"d.Create_Date, " +
					"d.Last_User_ID, " +
					"d.Last_Update, " +
					"d.Row_Language, " +
					"v.Version_Name, " +
					"d.PDF_Enabled, " +
					"d.Index_Enabled, "+
					"d.Template_Flag, "+
					"d.Title, "+
					"d.FR_Status "+
					"\tFROM Doc_Resources d, " +
					"Doc_Versions v " +

					" WHERE d.Doc_Resource_ID = ? " +
					"\t AND d.Status <> 'D' " +
					"\t AND d.Doc_Resource_ID *= v.Doc_Resource_ID ";

			statement = dbConnection.prepareStatement(sql);


			statement.setInt(1, resourceId);

			resultSet = statement.executeQuery();

			// Only the first row is used; when several Doc_Versions rows exist for the resource,
			// which version name appears depends on the order the database returns them.
			if (resultSet.next()) {

				// populateResource fills the positional fields from columns 1 to 25; the steps
				// after it read columns 26 to 31 by name.
				resource = new Catalog(0);

				resource=populateResource(resultSet, resource);
				
				resource.setExpired(resultSet.getBoolean("Template_Flag"));
				resource.setNote(resultSet.getString("Title"));
				
				resource.setDocStatus(resultSet.getInt("FR_Status"));
				resource.setPath(resultSet.getString("Version_Name"));
				// Only the exact string "1" sets deleted to true; null, "0" or any other text
				// gives false.
				String pdfEnabled = resultSet.getString("PDF_Enabled");
				if (pdfEnabled!=null && pdfEnabled.equals("1") )
					resource.setDeleted(true);
				else 
					resource.setDeleted(false);
				
				// The sense is inverted here: null or "0" in Index_Enabled marks the resource
				// hidden, and any other value leaves it visible.
				String s = resultSet.getString("Index_Enabled");
				
				if (s==null ||s.equals("0")) {
					resource.setHidden(true);
				}
				else {
					resource.setHidden(false);
				}
				// Runs on every successful load, before the type check, on its own connection; if
				// the update throws, the exception propagates and the loaded Catalog is not
				// returned.
				incrementAccessCount( resource.getFileResourceId() );

				// The access type came from column 5, FR_Type, inside populateResource; only 'F'
				// triggers the version lookup, which is made without a session.
				if ( resource.getAccessType().equals("F") )
				resource.setLockInfo( DocInquiryDao.getVersionInfo((UserSession) null,  resourceId));
				
				resource.setSequence(resultSet.getInt("FSL_ID"));

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			statement = null;
		}
		return resource;

	}

	/**
	 * Runs three count queries over the direct children of folderId whose Status is 'C' and
	 * returns [folder, file, misc]: type D, types F and U together, and type M. The list order
	 * differs from the query order, so a folder holding 2 D, 5 F, 1 U and 0 M children gives [2,
	 * 6, 0]. An aggregate without GROUP BY always returns one row, so each entry is the real
	 * count, including 0.
	 */
	public List countChildrenByType(UserSession user, int folderId) throws Exception {

		List counts = new LinkedList();
		int folder =0;
		int file =0;
		int misc =0;
		int index = 0;

		Connection dbConnection = null;
		CallableStatement statement = null;
		ResultSet resultSet = null;

		try {

			if(database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			String sql = "SELECT count(Doc_Resource_ID) " +
			"\tFROM Doc_Resources " +
			" WHERE Parent_FR_ID = ? " +
			"\t AND Status = 'C' " +
			"\t AND (FR_Type = 'F' or FR_Type = 'U' )";

			// The statement variable is reassigned for each of the three queries. Each earlier
			// one is closed before reassignment, and the finally block closes the last one.
			statement = dbConnection.prepareCall(sql);

			statement.setInt(1, folderId);


			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				file = resultSet.getInt(1);

			}

			sql = "SELECT count(Doc_Resource_ID) " +
			"\tFROM Doc_Resources " +
			" WHERE Parent_FR_ID = ? " +
			"\t AND Status = 'C' " +
			"\t AND FR_Type = 'D' ";

			resultSet.close();
			statement.close();
			statement = dbConnection.prepareCall(sql);

			statement.setInt(1, folderId);


			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				folder = resultSet.getInt(1);

			}

			sql = "SELECT count(Doc_Resource_ID) " +
			"\tFROM Doc_Resources " +
			" WHERE Parent_FR_ID = ? " +
			"\t AND Status = 'C' " +
			"\t AND FR_Type = 'M' ";

			resultSet.close();
			statement.close();
			statement = dbConnection.prepareCall(sql);

			statement.setInt(1, folderId);


			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				misc = resultSet.getInt(1);

			}

			// Wrapped as Integer objects because the raw List holds references; callers read index
			// 0 as folders, 1 as files and 2 as misc.
			counts.add (new Integer(folder));
			counts.add (new Integer(file));
			counts.add (new Integer(misc));

			return counts;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * Same three counts in the same [folder, file, misc] order as countChildrenByType, with every
	 * query also limited to children whose Domain_ID equals domainId.
	 */
	public List countChildrenByTypeInDomain(int folderId,String domainId) throws Exception {

		List counts = new LinkedList();
		int folder =0;
		int file =0;
		int misc =0;
		int index = 0;

		Connection dbConnection = null;
		CallableStatement statement = null;
		ResultSet resultSet = null;

		try {

			if(database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			String sql = "SELECT count(Doc_Resource_ID) " +
			"\tFROM Doc_Resources " +
			" WHERE Parent_FR_ID = ? " +
			"\t AND Status = 'C' " +
			"\t AND (FR_Type = 'F' or FR_Type = 'U' )"+
			"\t AND"+ 
			"\t(Domain_ID = ? )";

			statement = dbConnection.prepareCall(sql);

			statement.setInt(1, folderId);
			statement.setString(2, domainId);


			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				file = resultSet.getInt(1);

			}

			sql = "SELECT count(Doc_Resource_ID) " +
			"\tFROM Doc_Resources " +
			" WHERE Parent_FR_ID = ? " +
			"\t AND Status = 'C' " +
			"\t AND FR_Type = 'D' "+
			"\t AND"+ 
			"\t(Domain_ID = ? )";

			resultSet.close();
			statement.close();
			statement = dbConnection.prepareCall(sql);

			statement.setInt(1, folderId);
			statement.setString(2, domainId);


			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				folder = resultSet.getInt(1);

			}

			sql = "SELECT count(Doc_Resource_ID) " +
			"\tFROM Doc_Resources " +
			" WHERE Parent_FR_ID = ? " +
			"\t AND Status = 'C' " +
			"\t AND FR_Type = 'M' "+
			"\t AND"+ 
			"\t(Domain_ID = ? )";

			resultSet.close();
			statement.close();
			statement = dbConnection.prepareCall(sql);

			statement.setInt(1, folderId);
			statement.setString(2, domainId);


			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				misc = resultSet.getInt(1);

			}

			counts.add (new Integer(folder));
			counts.add (new Integer(file));
			counts.add (new Integer(misc));

			return counts;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * Reads Doc.List.PageSize from configuration. A missing property gives 100, and a value
	 * Integer.parseInt rejects, such as "abc", also falls back to 100 through the catch. A
	 * parsable value such as "25" or even "-5" is taken as it is.
	 */
	private void initPageSize ()
	{
		try
		{
			String s = AppConfig.getInstance().getProperty("Doc.List.PageSize");
			if ( s != null )
			{
				pageSize = Integer.parseInt ( s );
			}
			else
				pageSize = 100;
		}
		catch (Exception e)
		{
			pageSize = 100;
		}
	}

	/**
	 * Copies columns 1 to 25 of the current row into the Catalog by position; the pre-incremented
	 * index makes the first read column 1 (Doc_Resource_ID) and the last column 25 (Row_Language).
	 * The caller must already have advanced the cursor with next() and must select those columns
	 * in exactly this order. JDBC getInt reports SQL NULL as 0, so null IDs and counts arrive as
	 * 0. The resource argument is filled in place and also returned.
	 */
	public static Catalog populateResource(ResultSet resultSet, Catalog resource) throws Exception {
		int index = 0;

		try {

			resource.setFileResourceId(resultSet.getInt(++index));
			resource.setFileName(resultSet.getString(++index));
			resource.setVersion(resultSet.getInt(++index));
			resource.setComment(resultSet.getString(++index));
			resource.setAccessType(resultSet.getString(++index));
			resource.setRevision(resultSet.getInt(++index));
			resource.setHash(resultSet.getString(++index));
			resource.setLockOwner(resultSet.getString(++index));
			resource.setCategory(resultSet.getString(++index));
			resource.setSequence(resultSet.getInt(++index));
			resource.setRemarks(resultSet.getString(++index));
			resource.setRetentionDays(resultSet.getInt(++index));
			resource.setClassCode(resultSet.getString(++index));
			resource.setDueDate(resultSet.getDate(++index));
			resource.setCopies(resultSet.getInt(++index));
			resource.setLineCount(resultSet.getInt(++index));
			resource.setPriority(resultSet.getInt(++index));
			resource.setReference(resultSet.getString(++index));
			resource.setFolder(resultSet.getString(++index));
			resource.setModifiedTime(resultSet.getTimestamp(++index));
			resource.setSubject(resultSet.getString(++index));
			resource.setCreatedTime(resultSet.getTimestamp(++index));
			resource.setOwnerName(resultSet.getString(++index));
			resource.setArchivedTime(resultSet.getTimestamp(++index));
			resource.setLanguage(resultSet.getString(++index));

			return resource;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the mapped type code for a resource that has a parent. When no row matches, either
	 * because the ID does not exist or its Parent_FR_ID is null, it returns 104, which the code
	 * labels root folder. An FR_Type outside the mapping makes mapResourceType throw, and that
	 * exception propagates after the connection is released.
	 */
	public int getResourceTypeCode(int resourceId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int resourceTypeCode = 0;

		try {
			if(database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			statement = dbConnection.prepareStatement("SELECT FR_Type " +
					"\tFROM Doc_Resources " +
					" WHERE Doc_Resource_ID = ? " +
					"\t AND Parent_FR_ID is not null ");
			statement.setInt(1, resourceId);

			resultSet = statement.executeQuery();


			if (resultSet.next()) {
				resourceTypeCode = mapResourceType(resultSet.getString(1));
			} else
				resourceTypeCode = 104; //root folder

			return resourceTypeCode;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * Returns 0 both when the resource does not exist and when its Parent_FR_ID is null, since
	 * getInt reports SQL NULL as 0; the result alone cannot tell those cases apart.
	 */
	public static int getParentId(int resourceId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int parentId = 0;
		DbConnectionManager database = null;
		try {

			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			statement = dbConnection.prepareStatement("SELECT Parent_FR_ID " +
					"\tFROM Doc_Resources " +
					" WHERE Doc_Resource_ID = ?");
			statement.setInt(1, resourceId);

			resultSet = statement.executeQuery();


			if (resultSet.next()) {
				parentId = resultSet.getInt(1);
			}

			return parentId;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * Calls usp_s_doc_get_logical_path_r with the resource ID and the session's domain ID, so user
	 * must not be null. On Oracle the procedure takes a third OUT parameter of cursor type, read
	 * back through OracleCallableStatement.getCursor at that same index; elsewhere the call
	 * returns its rows directly from executeQuery. The loop keeps only the first column of the
	 * last row, and the result is null when no rows come back.
	 */
	public static String  getLogicalPath(UserSession user, int resourceId) throws Exception {
		CallableStatement statement = null;
		ResultSet rs = null;
		int index=0;
		String logicalPath =null;
		Connection dbConnection = null;
		DbConnectionManager database = null;
		String ds=AppConfig.getInstance().getProperty("DATABASE");
		try {
			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			String sql=(ds!=null && ds.equalsIgnoreCase("ORACLE"))?
					 "{call usp_s_doc_get_logical_path_r(?,?,?)}":
						 "{call usp_s_doc_get_logical_path_r(?,?)}";
						
			statement = dbConnection.prepareCall(sql);

			statement.setInt(++index, resourceId);
			statement.setString(++index, user.getDomainId());
			
			if(ds!=null && ds.equalsIgnoreCase("ORACLE")){
				
				// index is 3 here after the two inputs, so the cursor is registered at position 3
				// and fetched from position 3.
				statement.registerOutParameter(++index, OracleTypes.CURSOR);
				statement.execute();
				rs= (((OracleCallableStatement)statement).getCursor(index));
			}else
				rs = statement.executeQuery();



			while (rs.next()) {
				logicalPath=rs.getString(1);
			}


		} catch (Exception e) {

			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}

		return logicalPath;
	}
	
	/**
	 * Uses its own pooled connection, separate from the one the loading method holds, and adds 1
	 * inside a single UPDATE, so the increment is done by the database rather than by reading and
	 * writing the count in Java. An unknown ID updates no rows and raises nothing.
	 */
	private static void incrementAccessCount(int resourceId) throws Exception{
		Connection dbConnection = null;
		PreparedStatement statement = null;
		DbConnectionManager database = null;
		
		int index=0;

		try {

			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			statement=dbConnection.prepareStatement("UPDATE Doc_Resources "+
					"SET Access_Count=Access_Count+1 "+
					"WHERE Doc_Resource_ID = ?");
			
			statement.setInt(++index, resourceId); 
			statement.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null )
				statement.close();

			if (dbConnection != null)
				database.releaseConnection(dbConnection);
			
		}

	}

	/**
	 * Checks for a current (Status 'C') resource named resourceName. A folderId of 0 means the top
	 * level: the match must have no parent and belong to domainId. Any other folderId searches
	 * that folder's direct children and ignores domainId. Returns true when at least one row
	 * exists; the selected Parent_FR_ID value is never read.
	 */
	public boolean existsByName(String resourceName, int folderId, String domainId) throws Exception {
		int index = 0;
		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int resourceTypeCode = 0;
		try {
			if (database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();

			if ( folderId == 0 )
			{
				statement = dbConnection.prepareStatement("SELECT Parent_FR_ID " +
				"\tFROM Doc_Resources " +
				" WHERE FR_Name = ? "+ 
				"\t AND Status = ? " +
				"\t AND Domain_ID = ?"+
				"\t AND Parent_FR_ID IS NULL ");
				
				statement.setString(++index, resourceName);
				statement.setString(++index, "C");
				statement.setString(++index, domainId);
			}
			else
			{
				statement = dbConnection.prepareStatement("SELECT Parent_FR_ID " +
				"\tFROM Doc_Resources " +
				" WHERE FR_Name = ? "+ 
				"\t AND Status = ? " +
				"\t AND Parent_FR_ID = ? ");
				
				statement.setString(++index, resourceName);
				statement.setString(++index, "C");
				statement.setInt(++index, folderId);
			}
			
			resultSet = statement.executeQuery();

			return resultSet.next();

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * Translates a one-character FR_Type code into a numeric type code by exact, case-sensitive
	 * comparison; for example "M" yields 136. Any other text, such as lowercase "d", throws an
	 * Exception naming the code, and a null typeCode fails on the first equals call.
	 */
	private int mapResourceType(String typeCode) throws Exception {
		int resourceTypeCode = -1;

		if (typeCode.equals("D")) {
			resourceTypeCode = 105;
		} else
		if (typeCode.equals("F")) {
			resourceTypeCode = 106;
		} else
		if (typeCode.equals("M")) {
			resourceTypeCode = 136;
		} else
		if (typeCode.equals("U")) {
			resourceTypeCode = 140;
		} else
		if (typeCode.equals("W")) {
			resourceTypeCode = 146;
		} else
		if (typeCode.equals("0")) {
			resourceTypeCode = 147;
		} else
		if (typeCode.equals("P")) {
			resourceTypeCode = 148;
		} else
		if (typeCode.equals("S")) {
			resourceTypeCode = 149;
		} else
		if (typeCode.equals("L")) {
			resourceTypeCode = 150;
		} else
		if (typeCode.equals("V")) {
			resourceTypeCode = 151;
		} else
		if (typeCode.equals("A")) {
			resourceTypeCode = 152;
		} else
		if (typeCode.equals("G")) {
			resourceTypeCode = 153;
		} else
		if (typeCode.equals("B")) {
			resourceTypeCode = 154;
		} else
		if (typeCode.equals("E")) {
			resourceTypeCode = 155;
		} else {
			throw new Exception("This is no such Resource Type: " + typeCode);
		}

		return resourceTypeCode;
	}

	/**
	 * Returns FR_Name with leading and trailing whitespace trimmed, or null when no resource has
	 * that ID; the query applies no Status filter, so resources with Status 'D' are returned too.
	 */
	public static String getResourceName(int resourceId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int index = 0;
		DbConnectionManager database = null;
		
		try {
			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			
			statement = dbConnection.prepareStatement("SELECT FR_Name " +
					"\tFROM Doc_Resources " +
					" WHERE Doc_Resource_ID = ? ");
			
			statement.setInt(++index, resourceId);

			resultSet = statement.executeQuery();


			if (resultSet.next()) {
				return resultSet.getString(1).trim();
			}
			else{
				return null;
			}

			

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	// True when the resource is missing or marked deleted ('D').
	public boolean isDeleted(int resourceId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Starts true, so a missing row reports deleted; only a found row whose Status differs
		// from 'D' flips it to false. The && short-circuits, so getString runs only when a row
		// exists.
		boolean deleted=true;
		int index = 0;
		try {
			if (database == null)
				database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			
			statement = dbConnection.prepareStatement("SELECT Status "+
						" FROM Doc_Resources "+
						" WHERE Doc_Resource_ID = ? ");
			
			statement.setInt(++index, resourceId);
			
			resultSet = statement.executeQuery();
			
			if (resultSet.next()&& !resultSet.getString(1).equals("D")) {
				deleted=false;
			}

			return deleted;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * A user counts as active only when a Users row with this Per_ID has Active equal to 1 or 2;
	 * any other value, or no row, returns false.
	 */
	public static boolean isActiveUser(String userId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		boolean isActive=false;
		int index = 0;
		DbConnectionManager database = null;
		
		try {
			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			
			statement = dbConnection.prepareStatement("SELECT Per_ID "+
						" FROM Users "+
						" WHERE Per_ID = ? and Active IN (?, ?)");
			
			statement.setString(++index, userId);
			statement.setInt(++index, 1);
			statement.setInt(++index, 2);
			
			resultSet = statement.executeQuery();
			
			if (resultSet.next()) {
				isActive=true;
			}

			return isActive;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * True when any Roles row has exactly this Role_ID.
	 */
	public static boolean roleExists(String roleId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		boolean roleExists=false;
		int index = 0;
		DbConnectionManager database = null;
		
		try {
			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			
			statement = dbConnection.prepareStatement("SELECT Role_ID "+
						" FROM Roles "+
						" WHERE Role_ID = ? ");
			
			statement.setString(++index, roleId);

			
			resultSet = statement.executeQuery();
			
			if (resultSet.next()) {
				roleExists=true;
			}

			return roleExists;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}

	/**
	 * Grants access when an ACL entry of type 'A' belongs to a workflow assignment whose template
	 * has a task on resourceId, and that entry's Resource_ID matches one of the user's roles or
	 * the user ID itself. The user ID is bound twice: the second placeholder is only a selected
	 * value inside EXISTS, while the third restricts User_Role to the user's rows. Because the
	 * match runs through User_Role, a user with no User_Role rows never gets access, even through
	 * their user ID.
	 */
	public static boolean hasDocumentAccess(UserSession user, int resourceId) throws Exception {

		Connection dbConnection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean hasAccess=false;
		int index = 0;
		DbConnectionManager database = null;
		
		try {
			
			database = DbConnectionManager.getInstance(AppConfig.getInstance());
			
			dbConnection = database.getConnection();
			
			statement = dbConnection.prepareStatement("select distinct c.Resource_ID, c.Resource_Type from Doc_ACL c "+
					"where c.ACL_Type='A' and c.Doc_Resource_ID in (select a.WF_Assignment_ID from WF_Assignments a, WF_Task b where a.WF_Template_ID=b.WF_Template_ID "+
					"\tand b.Doc_Resource_ID=?) "+
					"\tand exists "+
					"\t(select d.Role_ID, ? from User_Role d "+
					"\t where d.User_ID=? and (c.Resource_ID=d.Role_ID or c.Resource_ID=d.User_ID) )");

			statement.setInt(++index, resourceId);
			statement.setString(++index, user.userId);
			statement.setString(++index, user.userId);

			rs =statement.executeQuery();

			if (rs.next()) {
				hasAccess=true;
			}

			return hasAccess;

		} catch (Exception e) {
			throw e;
		} finally {
			if (statement != null)
				statement.close();

			if (dbConnection != null) {
				database.releaseConnection(dbConnection);
			}
			statement = null;

		}
	}
}
