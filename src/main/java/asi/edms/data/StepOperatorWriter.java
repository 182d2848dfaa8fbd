package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class StepOperatorWriter
{
	/**
	 * Marks the template with the given id as archived (Status "A").
	 */
	private static void archiveTemplateById(Connection con, int templateID,
			UserSession session) throws SQLException, Exception
	{
		PreparedStatement pstmt = null;
		int i = 1;
		String lastUpdate = null;
		pstmt = con
				.prepareStatement("UPDATE WF_Template SET Status=? "
						+ "WHERE WF_Template_ID=? and Domain_ID=?");
		pstmt.setString(i++, "A");
		pstmt.setInt(i++, templateID);
		pstmt.setString(i++, session.getDomainId());
		pstmt.executeUpdate();
	}

	/**
	 * Marks the template with the given name and version as archived.
	 */
	private static void archiveTemplateByNameVersion(String templateName,
			float ver, UserSession session) throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			int i = 1;
			pstmt = con
					.prepareStatement("UPDATE WF_Template SET Status=? "
							+ "WHERE Name=? and Ver_ID=? and Domain_ID=?");
			pstmt.setString(i++, "A");
			pstmt.setString(i++, templateName);
			pstmt.setFloat(i++, ver);
			pstmt.setString(i++, session.getDomainId());
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:archiveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * Marks all templates with the given name as archived.
	 */
	private static void archiveTemplateByName(String templateName, UserSession session)
			throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		String lastUpdate = null;
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			int i = 1;
			pstmt = con
					.prepareStatement("UPDATE WF_Template SET Status=? "
							+ "WHERE Name=? and Domain_ID=? ");
			pstmt.setString(i++, "A");
			pstmt.setString(i++, templateName);
			pstmt.setString(i++, session.getDomainId());
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:archiveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	/**
	 * @return the number of templates with the given name plus one
	 */
	private static float getNextVersionNumber(String templateName, UserSession session)
			throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		String lastUpdate = null;
		float maxVer = 1;
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			int i = 1;
			pstmt = con.prepareStatement("SELECT COUNT(*) as Version "
					+ "FROM WF_Template " + " WHERE Name=? and Domain_ID=? ");
			pstmt.setString(i++, templateName);
			pstmt.setString(i++, session.getDomainId());
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
			{
				maxVer = rs.getInt("Version");
				maxVer += 1;
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:archiveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return maxVer;
	}

	/**
	 * @param ver
	 * @return next version number based on the "Version.Step" setting
	 *         (default step 1)
	 */
	private static float getNextVersion(float ver)
	{
		float nextVer = 1, step = 1;
		String verStep = null;
		try
		{
			verStep = AppConfig.getConfig().getProperty("Version.Step");
			if (verStep != null)
			{
				step = Float.parseFloat(verStep);
			}
			nextVer = ver + step;
		}
		catch (Exception e)
		{
			step = 1;
			nextVer = ver + step;
		}
		return nextVer;
	}

	/**
	 * Inserts a WF_Template row.
	 * 
	 * @return the new template id
	 */
	private static int insertTemplate(Connection con, ResultSet rs,
			WorkflowDefinition asso, UserSession session, java.sql.Date lastUpdate)
			throws SQLException, Exception
	{
		CallableStatement pstmt = null;
		int resourceID = 0;
		ResultSet keys = null;
		int i = 1;
		String sqlStatement;
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
		{
			sqlStatement = "{call USP_I_WF_TEMPLATE(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)}";
		}
		else
		{
			// add this statement for MSSQL
			sqlStatement = "declare @iv_id as bigint "
					+ "SET @iv_id = 0 "
					+ "INSERT INTO WF_Template("
					+ "Name, Class_Name, Owner_ID, Active, Lock_Type, Create_User_ID, Create_Date, Last_User_ID, Last_Update, "
					+ "Access_User_ID, Access_Date, Domain_ID, Ver_ID, AutoSubmit, Ver_Promote, Sign_Required, Direct_Submit, "
					+ "Validate_Backup_User, Folder_Resource_ID, Reminder_Days, New_Doc_Notify_Type, Validate, Target_Folder_Option) "
					+ "VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)"
					+ " SET @iv_id = @@IDENTITY select @iv_id as id";
		}
		pstmt = con.prepareCall(sqlStatement);
		String name = asso.getName();
		if (name.length() > 50)
		{
			name = name.substring(0, 50);
		}
		pstmt.setString(i++, name);
		// Class_Name field stores the folder generator
		pstmt.setString(i++, asso.getFolderGenerator());
		pstmt.setString(i++, asso.getOwnerId());
		pstmt.setBoolean(i++, asso.isActive());
		pstmt.setInt(i++, asso.getLockType());
		pstmt.setString(i++, session.userId);
		pstmt.setDate(i++, lastUpdate);
		pstmt.setString(i++, session.userId);
		pstmt.setDate(i++, lastUpdate);
		pstmt.setString(i++, session.userId);
		pstmt.setDate(i++, lastUpdate);
		pstmt.setString(i++, session.getDomainId());
		pstmt.setFloat(i++, asso.getVersion());
		// AutoSubmit field stores AutoSubmit flag
		pstmt.setBoolean(i++, asso.isAutoSubmit());
		// Ver_Promote field stores Enabled flag
		pstmt.setBoolean(i++, asso.isEnabled());
		// Sign_Required field stores Reassignable flag
		pstmt.setBoolean(i++, asso.isReassignable());
		// Direct_Submit field stores Visible flag
		pstmt.setBoolean(i++, asso.isVisible());
		// Validate_Backup_User field stores Modified flag
		pstmt.setBoolean(i++, asso.isModified());
		pstmt.setInt(i++, asso.getSubmitFolderId());
		pstmt.setInt(i++, asso.getReminderDays());
		pstmt.setInt(i++, asso.getSortOrder());
		pstmt.setInt(i++, asso.getValidated());
		pstmt.setInt(i++, asso.getTargetFolderOption());
		if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
		{
			pstmt.registerOutParameter(i, java.sql.Types.INTEGER);
			pstmt.execute();
			resourceID = pstmt.getInt(i);
		}
		else
		{
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				resourceID = rs.getInt("id");
			}
			if (resourceID != 0) {
				keys = null;
			}
		}
		asso.setTemplateId(resourceID);
		return resourceID;
	}

	private static void insertCommentPermission(Connection con,
			int assignmentID, int templateID, String domainID)
			throws SQLException, Exception
	{
		PreparedStatement pst = null;
		int i = 1;
		String insertStatement = "INSERT INTO WF_Comment_Permissions VALUES (?,?,?,?,?,?,?)";
		try
		{
			pst = con.prepareStatement(insertStatement);
			pst.setInt(i++, templateID);
			pst.setInt(i++, assignmentID);
			pst.setString(i++, null);
			pst.setString(i++, null);
			pst.setByte(i++, (byte) 1);
			pst.setByte(i++, (byte) 1);
			pst.setString(i++, domainID);
			pst.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (pst != null)
			{
				pst.close();
			}
		}
	}

	/**
	 * Inserts one WF_Assignment_Notify_Option row per operator of an enabled
	 * notify rule.
	 * 
	 * @param con
	 * @param notify
	 * @param assignmentID
	 * @throws SQLException
	 *             ,Exception
	 */
	private static void insertNotifyOption(Connection con, PagedResults notify,
			int assignmentID) throws SQLException, Exception
	{
		PreparedStatement pstmt = null;
		List notifyList = null;
		if (notify != null && notify.isEnabled())
		{
			notifyList = notify.getRecipients();
		}
		String operatorID = null, operatorType = null;
		if (notifyList != null)
		{
			String notifyStatement = "INSERT INTO WF_Assignment_Notify_Option"
					+ "(WF_Assignment_ID, User_ID, User_Type, Option_Type, Duration, Duration_Type)"
					+ " VALUES(?,?,?,?,?,?)";
			pstmt = con.prepareStatement(notifyStatement);
			for (int k = 0; k < notifyList.size(); k++)
			{
				int i = 1;
				operatorID = null;
				operatorType = null;
				OperatorRef operRef = (OperatorRef) notifyList.get(k);
				pstmt.setInt(i++, assignmentID);
				if (operRef != null)
				{
					operatorID = operRef.getResourceId();
					operatorType = operRef.getResourceType();
				}
				pstmt.setString(i++, operatorID);
				pstmt.setString(i++, operatorType);
				pstmt.setInt(i++, notify.getOptionType());
				pstmt.setInt(i++, notify.getDuration());
				pstmt.setInt(i++, notify.getDurationType());
				pstmt.execute();
			}
		}
	}

	/**
	 * Insert entries of ACL type "A" into WF_ACL.
	 * 
	 * @param con
	 * @param entries
	 *            List of Operator objects
	 * @param wfType
	 * @param resourceID
	 *            ID of the resource(template/assignment)
	 * @throws SQLException
	 *             ,Exception
	 */
	public static void insertAclEntries(Connection con, List entries,
			int wfType, int resourceID) throws SQLException, Exception
	{
		insertAclEntriesByType(con, entries, wfType, resourceID, "A");
	}

	public static void insertAclEntriesByType(Connection con, List entries,
			int wfType, int resourceID, String aclType) throws SQLException,
			Exception
	{
		if (entries != null)
		{
			for (int i = 0; i < entries.size(); i++)
			{
				Operator oper = (Operator) entries.get(i);
				insertAclEntry(con, oper.getOperatorID(), oper
						.getOperatorType(), "1:1:1:1", aclType, resourceID);
			}
		}
	}

	/**
	 * Insert entry into WF_ACL.
	 * 
	 * @param con
	 * @param resourceID
	 * @param resourceType
	 * @param securityLevel
	 * @param aclType
	 * @param docResourceID
	 * @throws SQLException
	 *             ,Exception
	 */
	private static void insertAclEntry(Connection con, String resourceID,
			String resourceType, String securityLevel, String aclType,
			int docResourceID) throws SQLException, Exception
	{
		int i = 1;
		PreparedStatement pstmt = null;
		pstmt = con
				.prepareStatement("INSERT INTO WF_ACL(Doc_Resource_ID, Resource_ID,"
						+ " Resource_Type, Security_Level, ACL_Type) VALUES(?,?,?,?,?)");
		pstmt.setInt(i++, docResourceID);
		pstmt.setString(i++, resourceID);
		pstmt.setString(i++, resourceType);
		pstmt.setString(i++, securityLevel);
		pstmt.setString(i++, aclType);
		pstmt.execute();
	}

	/**
	 * Insert association between DocClass entries and template
	 * 
	 * @param con
	 * @param classes
	 * @param templateID
	 * @throws SQLException
	 *             ,Exception
	 */
	public static void insertTemplateDocTypes(Connection con, List classes,
			int templateID) throws SQLException, Exception
	{
		PreparedStatement pstmt = null;
		if (classes != null)
		{
			pstmt = con
					.prepareStatement("INSERT INTO WF_Template_Doc_Type(WF_Template_ID, "
							+ "Doc_Types_ID, Keyword, Folder_Resource_ID) VALUES(?,?,?,?)");
			for (int i = 0; i < classes.size(); i++)
			{
				int l = 1;
				DocumentClass dc = (DocumentClass) classes.get(i);
				pstmt.setInt(l++, templateID);
				pstmt.setInt(l++, dc.getClassId());
				pstmt.setString(l++, dc.getFolder());
				pstmt.setInt(l++, dc.getSequence());
				pstmt.execute();
			}
		}
	}

	/**
	 * @param session
	 * @param targetTemplateID
	 * @return the Active flag of the template (true if not found)
	 * @throws Exception
	 */
	public static boolean isDeletable(UserSession session, int targetTemplateID)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String selectStatement = null;
		boolean isDeletable = true;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT Active FROM WF_Template"
					+ " WHERE WF_Template_ID=? and Domain_ID=?";
			pst = con.prepareStatement(selectStatement);
			pst.setInt(1, targetTemplateID);
			pst.setString(2, session.getDomainId());
			rs = pst.executeQuery();
			if (rs.next())
			{
				isDeletable = rs.getBoolean("Active");
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:isDeleble:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pst != null)
			{
				pst.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return isDeletable;
	}

	/**
	 * Calls archiveTemplateById to mark the template as archived.
	 * 
	 * @param session
	 * @param targetTemplateID
	 * @throws Exception
	 */
	public static void deleteTemplate(UserSession session,
			int targetTemplateID)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String updateStatement = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			archiveTemplateById(con, targetTemplateID, session);
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:deleteTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * Deactivates the template and sets its Status to "S".
	 * 
	 * @param session
	 * @param targetTemplate
	 * @throws Exception
	 */
	public static void suspendTemplate(UserSession session, int targetTemplate)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String updateStatement = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			updateStatement = "UPDATE WF_Template SET Active=?, Status=? WHERE WF_Template_ID=?";
			pstmt = con.prepareStatement(updateStatement);
			pstmt.setBoolean(i++, false);
			pstmt.setString(i++, "S");
			pstmt.setInt(i++, targetTemplate);
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:suspendTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param session
	 *            empty document with the session info
	 * @param temlateID
	 *            template id to be updated
	 * @param isActive
	 *            boolean value of activated/de-activated
	 * @throws Exception
	 */
	public static void updateTemplateActiveFlag(UserSession session,
			int temlateID, boolean isActive) throws Exception
	{
		Connection con = null;
		PreparedStatement pst = null;
		int i = 1;
		String stm = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			stm = "UPDATE WF_Template SET Active=?, Status=? WHERE WF_Template_ID=?";
			pst = con.prepareStatement(stm);
			pst.setBoolean(i++, isActive);
			pst.setString(i++, "C");
			pst.setInt(i++, temlateID);
			pst.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:updateTemplateActiveFlag:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pst != null)
			{
				pst.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param session
	 * @param asso
	 *            template whose validated flag is stored
	 * @throws Exception
	 */
	public static void updateTemplateValidatedFlag(UserSession session,
			WorkflowDefinition asso) throws Exception
	{
		Connection con = null;
		PreparedStatement pst = null;
		int i = 1;
		String stm = null;
		String validateCol = null;
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				stm = "UPDATE WF_Template SET Validate_=? WHERE WF_Template_ID=?";
			}
			else
			{
				stm = "UPDATE WF_Template SET Validate=? WHERE WF_Template_ID=?";
			}
			pst = con.prepareStatement(stm);
			pst.setInt(1, asso.getValidated());
			pst.setInt(2, asso.getTemplateId());
			pst.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:updateTemplateValidatedFlag:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pst != null)
			{
				pst.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param session
	 * @return list of ParsedDocument with Status "C" or "S"
	 * @throws Exception
	 */
	public static List getTemplateList(UserSession session) throws Exception
	{
		List asso = null;
		List assoList = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		WorkflowDefinition assoc = null;
		String status = null;
		int i = 1;
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		String validateCol = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				selectStatement = "SELECT WF_Template_ID, Name, Description, Owner_ID, "
						+ "Active, Validate_, Ver_ID, Status, Reminder_Days, New_Doc_Notify_Type, Target_Folder_Option"
						+ " FROM WF_Template"
						+ " WHERE (Status=? or Status=?) and Domain_ID=? ORDER BY Name";
			}
			else
			{
				selectStatement = "SELECT WF_Template_ID, Name, Description, Owner_ID, "
						+ "Active, Validate as Validate_, Ver_ID, Status, Reminder_Days, New_Doc_Notify_Type, Target_Folder_Option"
						+ " FROM WF_Template"
						+ " WHERE (Status=? or Status=?) and Domain_ID=? ORDER BY Name";
			}
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setString(i++, "C");
			pstmt.setString(i++, "S");
			pstmt.setString(i++, session.getDomainId());
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				if (assoList == null)
				{
					assoList = new LinkedList();
				}
				assoc = new WorkflowDefinition();
				assoc.setTemplateId(rs.getInt("WF_Template_ID"));
				assoc.setName(rs.getString("Name"));
				assoc.setDescription(rs.getString("Description"));
				assoc.setOwnerId(rs.getString("Owner_ID"));
				assoc.setValidated(rs.getInt("Validate_"));
				assoc.setActive(rs.getBoolean("Active"));
				assoc.setVersion(rs.getFloat("Ver_ID"));
				assoc.setReminderDays(rs.getInt("Reminder_Days"));
				assoc.setSortOrder(rs.getInt("New_Doc_Notify_Type"));
				assoc.setTargetFolderOption(rs.getInt("Target_Folder_Option"));
				status = rs.getString("Status");
				if (status != null && status.equals("S"))
				{
					assoc.setSuspend(true);
				}
				assoList.add(assoc);
				assoc = null;
				status = null;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return assoList;
	}

	/**
	 * @param session
	 *            Document2
	 * @param resourceID
	 *            int (document resource id)
	 * @param parentFolder
	 *            int (parent/target folder id)
	 * @return List (parsedDocuments - ProcessDefinitions)
	 */
	public static List getAutoSubmitTemplates(UserSession session, int resourceID,
			int parentFolder) throws Exception
	{
		List asso = null;
		List assoList = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		WorkflowDefinition assoc = null;
		String status = null;
		int i = 1;
		int docType = 0;
		String tempKey = null;
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				selectStatement = "SELECT distinct t.WF_Template_ID, t.Name, t.Description, t.Ver_ID, "
						+ "t.Last_Update,  t.AutoSubmit, t.Ver_Promote, t.Owner_ID, "
						+ "tdt.Keyword as temKey, fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID) as resKey, "
						+ " t.Folder_Resource_ID as templateFolder, t.Reminder_Days, t.New_Doc_Notify_Type, t.Target_Folder_Option, "
						+ " tdt.Folder_Resource_ID as docTypeFolder "
						+ "FROM WF_Template t, WF_Template_Doc_Type tdt, Doc_Res_Types b "
						+ "WHERE t.Active = 1 AND t.Validate_ = ? AND t.Status = ? AND t.AutoSubmit = 1 "
						+ "AND b.Doc_Resource_ID = ? AND t.WF_Template_ID = tdt.WF_Template_ID "
						+ "AND b.Doc_Types_ID = tdt.Doc_Types_ID "
						+ " ORDER BY t.Name, t.WF_Template_ID";
			}
			else
			{
				selectStatement = "SELECT distinct t.WF_Template_ID, t.Name, t.Description, t.Ver_ID, "
						+ "t.Last_Update,  t.AutoSubmit, t.Ver_Promote, t.Owner_ID, "
						+ "tdt.Keyword as temKey, dbo.fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID) as resKey, "
						+ " t.Folder_Resource_ID as templateFolder, t.Reminder_Days, t.New_Doc_Notify_Type, t.Target_Folder_Option, "
						+ " tdt.Folder_Resource_ID as docTypeFolder "
						+ "FROM WF_Template t, WF_Template_Doc_Type tdt, Doc_Res_Types b "
						+ "WHERE t.Active = 1 AND t.Validate = ? AND t.Status = ? AND t.AutoSubmit = 1 "
						+ "AND b.Doc_Resource_ID = ? AND t.WF_Template_ID = tdt.WF_Template_ID "
						+ "AND b.Doc_Types_ID = tdt.Doc_Types_ID "
						+ " ORDER BY t.Name, t.WF_Template_ID";
			}
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, 2);
			pstmt.setString(i++, "C");
			pstmt.setInt(i++, resourceID);
			ResultSet rs = pstmt.executeQuery();
			int previousID = 0;
			String documentKeywords = null;
			int templateFolder = 0, docTypeFolder = 0;
			while (rs.next())
			{
				if (assoList == null)
				{
					assoList = new LinkedList();
				}
				tempKey = rs.getString("temKey");
				documentKeywords = rs.getString("resKey");
				if (!matchesKeyword(tempKey, documentKeywords))
				{
					continue;
				}
				templateFolder = rs.getInt("templateFolder");
				docTypeFolder = rs.getInt("docTypeFolder");
				if (!matchesFolder(templateFolder, docTypeFolder, parentFolder))
				{
					continue;
				}
				if (previousID != rs.getInt("WF_Template_ID"))
				{
					assoc = new WorkflowDefinition();
					assoc.setTemplateId(rs.getInt("WF_Template_ID"));
					assoc.setName(rs.getString("Name"));
					assoc.setDescription(rs.getString("Description"));
					assoc.setOwnerId(rs.getString("Owner_ID"));
					assoc.setVersion(rs.getFloat("Ver_ID"));
					assoc.setUpdateDate(rs.getDate("Last_Update"));
					assoc.setAutoSubmit(rs.getBoolean("AutoSubmit"));
					assoc.setEnabled(rs.getBoolean("Ver_Promote"));
					assoc.setReminderDays(rs.getInt("Reminder_Days"));
					assoc.setSortOrder(rs.getInt("New_Doc_Notify_Type"));
					assoc.setTargetFolderOption(rs.getInt("Target_Folder_Option"));
					assoList.add(assoc);
					assoc = null;
					status = null;
				}
				previousID = rs.getInt("WF_Template_ID");
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return assoList;
	}

	/**
	 * @param session
	 * @param documentID
	 * @return List of templates whose start step the user can read
	 */
	public static List getTemplatesByAssignedAction(UserSession session,
			int documentID) throws Exception
	{
		List asso = null;
		List assoList = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		WorkflowDefinition assoc = null;
		String status = null;
		int i = 1;
		int docType = 0;
		String tempKey = null;
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				selectStatement = "SELECT distinct t.WF_Template_ID, t.Name, t.Description, t.Ver_ID, "
						+ "t.Last_Update, t.AutoSubmit, t.Ver_Promote, t.Owner_ID, t.Reminder_Days, t.New_Doc_Notify_Type, t.Target_Folder_Option, "
						+ " a.WF_Assignment_ID,"
						+ " tdt.Keyword as temKey, fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID) as resKey "
						+ "FROM WF_Template t, WF_Assignments a, WF_Template_Doc_Type tdt, Doc_Res_Types b "
						+ "WHERE t.Active = ? AND t.Validate_ = ? AND t.Status = ? AND b.Doc_Resource_ID = ? "
						+ "AND t.WF_Template_ID = tdt.WF_Template_ID "
						+ "AND b.Doc_Types_ID = tdt.Doc_Types_ID "
						+ " AND t.WF_Template_ID = a.WF_Template_ID AND a.WF_Action_ID = ?"
						+ " ORDER BY t.Name, t.WF_Template_ID";
			}
			else
			{
				selectStatement = "SELECT distinct t.WF_Template_ID, t.Name, t.Description, t.Ver_ID, "
						+ "t.Last_Update, t.AutoSubmit, t.Ver_Promote, t.Owner_ID, t.Reminder_Days, t.New_Doc_Notify_Type, t.Target_Folder_Option, "
						+ " a.WF_Assignment_ID,"
						+ " tdt.Keyword as temKey, dbo.fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID) as resKey "
						+ "FROM WF_Template t, WF_Assignments a, WF_Template_Doc_Type tdt, Doc_Res_Types b "
						+ "WHERE t.Active = ? AND t.Validate = ? AND t.Status = ? AND b.Doc_Resource_ID = ? "
						+ "AND t.WF_Template_ID = tdt.WF_Template_ID "
						+ "AND b.Doc_Types_ID = tdt.Doc_Types_ID "
						+ " AND t.WF_Template_ID = a.WF_Template_ID AND a.WF_Action_ID = ?"
						+ " ORDER BY t.Name, t.WF_Template_ID";
			}
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setBoolean(i++, true);
			pstmt.setInt(i++, 2);
			pstmt.setString(i++, "C");
			pstmt.setInt(i++, documentID);
			pstmt.setInt(i++, -1);
			ResultSet rs = pstmt.executeQuery();
			int previousID = 0;
			int actionType = -1;
			String documentKeywords = null;
			while (rs.next())
			{
				if (!AccessGuard.getInstance().canRead(session,
						rs.getInt("WF_Assignment_ID")))
				{
					continue;
				}
				tempKey = rs.getString("temKey");
				documentKeywords = rs.getString("resKey");
				if (!matchesKeyword(tempKey, documentKeywords))
				{
					continue;
				}
				if (assoList == null)
				{
					assoList = new LinkedList();
				}
				if (previousID != rs.getInt("WF_Template_ID"))
				{
					assoc = new WorkflowDefinition();
					assoc.setTemplateId(rs.getInt("WF_Template_ID"));
					assoc.setName(rs.getString("Name"));
					assoc.setDescription(rs.getString("Description"));
					assoc.setOwnerId(rs.getString("Owner_ID"));
					assoc.setVersion(rs.getFloat("Ver_ID"));
					assoc.setUpdateDate(rs.getDate("Last_Update"));
					assoc.setAutoSubmit(rs.getBoolean("AutoSubmit"));
					assoc.setEnabled(rs.getBoolean("Ver_Promote"));
					assoc.setReminderDays(rs.getInt("Reminder_Days"));
					assoc.setSortOrder(rs.getInt("New_Doc_Notify_Type"));
					assoc.setTargetFolderOption(rs.getInt("Target_Folder_Option"));
					assoList.add(assoc);
					assoc = null;
					status = null;
				}
				previousID = rs.getInt("WF_Template_ID");
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return assoList;
	}

	/**
	 * Returns the templates marked for direct submission whose start step the
	 * user can read.
	 * 
	 * @param session
	 * @return list of ParsedDocument
	 */
	public static List getDirectSubmitTemplates(UserSession session)
			throws Exception
	{
		List asso = null;
		List assoList = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		WorkflowDefinition assoc = null;
		String status = null;
		int i = 1;
		int actionType = 0, documentID = 0;
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				selectStatement = "SELECT distinct t.WF_Template_ID, t.Name, t.Description, t.Owner_ID, "
						+ "t.Ver_ID, t.Last_Update, t.AutoSubmit, t.Ver_Promote, t.Reminder_Days, t.New_Doc_Notify_Type, t.Target_Folder_Option, a.WF_Assignment_ID "
						+ "FROM WF_Template t, WF_Assignments a "
						+ "WHERE t.Active = ? AND t.Validate_ = ? AND t.Direct_Submit = 1 AND t.Status = ? AND t.Domain_ID = ? "
						+ "AND t.WF_Template_ID = a.WF_Template_ID "
						+ "AND a.WF_Action_ID = ?"
						+ " ORDER BY t.Name, t.WF_Template_ID";
			}
			else
			{
				selectStatement = "SELECT distinct t.WF_Template_ID, t.Name, t.Description, t.Owner_ID, "
						+ "t.Ver_ID, t.Last_Update, t.AutoSubmit, t.Ver_Promote, t.Reminder_Days, t.New_Doc_Notify_Type, t.Target_Folder_Option, a.WF_Assignment_ID "
						+ "FROM WF_Template t, WF_Assignments a "
						+ "WHERE t.Active = ? AND t.Validate = ? AND t.Direct_Submit = 1 AND t.Status = ? AND t.Domain_ID = ? "
						+ "AND t.WF_Template_ID = a.WF_Template_ID "
						+ "AND a.WF_Action_ID = ?"
						+ " ORDER BY t.Name, t.WF_Template_ID";
			}
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setBoolean(i++, true);
			pstmt.setInt(i++, 2);
			pstmt.setString(i++, "C");
			pstmt.setString(i++, session.getDomainId());
			pstmt.setInt(i++, -1);
			ResultSet rs = pstmt.executeQuery();
			int previousID = 0;
			while (rs.next())
			{
				if (!AccessGuard.getInstance().canRead(session,
						rs.getInt("WF_Assignment_ID")))
				{
					continue;
				}
				if (assoList == null)
				{
					assoList = new LinkedList();
				}
				assoc = new WorkflowDefinition();
				assoc.setTemplateId(rs.getInt("WF_Template_ID"));
				assoc.setName(rs.getString("Name"));
				assoc.setDescription(rs.getString("Description"));
				assoc.setOwnerId(rs.getString("Owner_ID"));
				assoc.setVersion(rs.getFloat("Ver_ID"));
				assoc.setUpdateDate(rs.getDate("Last_Update"));
				assoc.setAutoSubmit(rs.getBoolean("AutoSubmit"));
				assoc.setEnabled(rs.getBoolean("Ver_Promote"));
				assoc.setReminderDays(rs.getInt("Reminder_Days"));
				assoc.setSortOrder(rs.getInt("New_Doc_Notify_Type"));
				assoc.setTargetFolderOption(rs.getInt("Target_Folder_Option"));
				assoList.add(assoc);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return assoList;
	}

	/**
	 * To split each keywords
	 * 
	 * @param keywords
	 *            keywords separated by '\u0002', empty ones included
	 * @return List of keywords
	 */
	private static List splitKeywords(char[] keywords)
	{
		List matchWords = new LinkedList();
		StringBuffer word = new StringBuffer();
		for (int i = 0; i < keywords.length; i++)
		{
			if (keywords[i] == '\u0002')
			{
				matchWords.add(word.toString());
				word = new StringBuffer();
			}
			else
			{
				word.append(keywords[i]);
			}
		}
		matchWords.add(word.toString());
		return matchWords;
	}

	/**
	 * To compare keywords between document and process definition; empty
	 * keywords of the process definition are skipped
	 * 
	 * @param paramKeyword
	 *            String ( keywords defined in WF_Template_Doc_Type )
	 * @param documentKeywords
	 *            String ( current document keywords )
	 * @return boolean ( if keyword match return true )
	 */
	private static boolean matchesKeyword(String paramKeyword,
			String documentKeywords)
	{
		if (paramKeyword != null)
		{
			char[] sepStr = new char[]
			{ '\u0002' };
			String sepStr2 = new String(sepStr);
			String unseparated = paramKeyword.replaceAll(sepStr2, "");
			if (unseparated.trim().length() == 0)
			{
				return true;
			}
			else if (documentKeywords == null)
			{
				return false;
			}
			List paramMatchWords = splitKeywords(paramKeyword.toCharArray());
			List docMatchWords = splitKeywords(documentKeywords.toCharArray());
			if (paramMatchWords.size() != docMatchWords.size())
			{
				return false;
			}
			for (int i = 0; i < paramMatchWords.size(); i++)
			{
				String paramMatchWord = (String) paramMatchWords.get(i);
				String docMatchWord = (String) docMatchWords.get(i);
				if (!paramMatchWord.equals("")
						&& !paramMatchWord.equalsIgnoreCase(docMatchWord))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}

	/**
	 * To compare keywords between document and process definition,if one of
	 * them is empty, pass this keyword check
	 * 
	 * @param paramKeyword
	 *            String ( keywords defined in WF_Template_Doc_Type )
	 * @param documentKeywords
	 *            String ( current document keywords )
	 * @return boolean ( if keyword match return true )
	 */
	private static boolean matchesKeywordLoose(String paramKeyword,
			String documentKeywords)
	{
		if (paramKeyword != null)
		{
			char[] sepStr = new char[]
			{ '\u0002' };
			String sepStr2 = new String(sepStr);
			String unseparated = paramKeyword.replaceAll(sepStr2, "");
			if (unseparated.trim().length() == 0)
			{
				return true;
			}
			else if (documentKeywords == null)
			{
				return true;
			}
			List paramMatchWords = splitKeywords(paramKeyword.toCharArray());
			List docMatchWords = splitKeywords(documentKeywords.toCharArray());
			if (paramMatchWords.size() != docMatchWords.size())
			{
				return false;
			}
			for (int i = 0; i < paramMatchWords.size(); i++)
			{
				String paramMatchWord = (String) paramMatchWords.get(i);
				String docMatchWord = (String) docMatchWords.get(i);
				if (!paramMatchWord.equals("") && !docMatchWord.equals(""))
				{
					if (!paramMatchWord.equalsIgnoreCase(docMatchWord))
					{
						return false;
					}
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}

	/**
	 * To check if the folder ID matches; the doc type folder takes precedence
	 * over the template folder, 0 means any folder
	 * 
	 * @param m
	 *            int template folder
	 * @param d
	 *            int doc type folder
	 * @param parID
	 *            int
	 * @return boolean ( if folder matched return true )
	 */
	private static boolean matchesFolder(int m, int d, int parID)
	{
		boolean folderMatch = true;
		if (d != 0)
		{
			if (d != parID)
			{
				folderMatch = false;
			}
		}
		else
		{
			if (m != 0)
			{
				if (m != parID)
				{
					folderMatch = false;
				}
			}
		}
		return folderMatch;
	}

	/**
	 * Same as matchesFolder, but always matches when parID is 0
	 * 
	 * @param m
	 *            int template folder
	 * @param d
	 *            int doc type folder
	 * @param parID
	 *            int
	 * @return boolean ( if folder matched return true )
	 */
	private static boolean matchesFolderWithDefault(int m, int d, int parID)
	{
		boolean folderMatch = true;
		if (parID == 0)
		{
			return true;
		}
		if (d != 0)
		{
			if (d != parID)
			{
				folderMatch = false;
			}
		}
		else
		{
			if (m != 0)
			{
				if (m != parID)
				{
					folderMatch = false;
				}
			}
		}
		return folderMatch;
	}

	public static WorkflowDefinition getTemplate(UserSession session,
			int targetTemplateID) throws Exception
	{
		WorkflowDefinition template = loadTemplateRow(targetTemplateID, session);
		if (template != null)
		{
			loadAssignments(template, targetTemplateID, session);
			loadDocTypes(template, targetTemplateID);
			loadMonitors(template, targetTemplateID);
		}
		return template;
	}

	private static WorkflowDefinition loadTemplateRow(int targetTemplateID,
			UserSession session) throws Exception
	{
		WorkflowDefinition template = null;
		String selectStatement = null;
		String status = null;
		Connection con = null;
		int i = 1;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		String dbType = AppConfig.getConfig().getProperty("DATABASE");
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				selectStatement = "SELECT WF_Template_ID, Name, Description, Owner_ID, "
						+ "Active, Lock_Type, Create_User_ID, Create_Date, Last_User_ID, Last_Update, "
						+ "Access_User_ID, Access_Date, Domain_ID, Ver_ID, Validate_, Status, AutoSubmit, "
						+ "Ver_Promote, Sign_Required, Direct_Submit, Folder_Resource_ID, Class_Name, Reminder_Days, "
						+ "New_Doc_Notify_Type, Target_Folder_Option, Validate_Backup_User FROM WF_Template "
						+ "WHERE WF_Template_ID=? and Domain_ID=?";
			}
			else
			{
				selectStatement = "SELECT WF_Template_ID, Name, Description, Owner_ID, "
						+ "Active, Lock_Type, Create_User_ID, Create_Date, Last_User_ID, Last_Update, "
						+ "Access_User_ID, Access_Date, Domain_ID, Ver_ID, Validate as Validate_, Status, AutoSubmit, "
						+ "Ver_Promote, Sign_Required, Direct_Submit, Folder_Resource_ID, Class_Name, Reminder_Days, "
						+ "New_Doc_Notify_Type, Target_Folder_Option, Validate_Backup_User FROM WF_Template "
						+ "WHERE WF_Template_ID=? and Domain_ID=?";
			}
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, targetTemplateID);
			pstmt.setString(i++, session.getDomainId());
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
			{
				template = new WorkflowDefinition();
				template.setTemplateId(rs.getInt("WF_Template_ID"));
				template.setName(rs.getString("Name"));
				template.setDescription(rs.getString("Description"));
				template.setOwnerId(rs.getString("Owner_ID"));
				template.setActive(rs.getBoolean("Active"));
				template.setLockType(rs.getInt("Lock_Type"));
				template.setVersion(rs.getFloat("Ver_ID"));
				template.setValidated(rs.getInt("Validate_"));
				template.setAutoSubmit(rs.getBoolean("AutoSubmit"));
				template.setEnabled(rs.getBoolean("Ver_Promote"));
				template.setReassignable(rs.getBoolean("Sign_Required"));
				template.setVisible(rs.getBoolean("Direct_Submit"));
				template.setSubmitFolderId(rs.getInt("Folder_Resource_ID"));
				template.setFolderGenerator(rs.getString("Class_Name"));
				template.setReminderDays(rs.getInt("Reminder_Days"));
				template.setSortOrder(rs.getInt("New_Doc_Notify_Type"));
				template.setTargetFolderOption(rs.getInt("Target_Folder_Option"));
				template.setModified(rs.getBoolean("Validate_Backup_User"));
				status = rs.getString("Status");
				if (status != null && status.equals("S"))
				{
					template.setSuspend(true);
				}
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getDataFromTemplateTable:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return template;
	}

	private static void loadMonitors(WorkflowDefinition template,
			int targetTemplateID) throws Exception
	{
		List monitors = null;
		String selectStatement = null;
		String status = null;
		Connection con = null;
		int i = 1;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT User_ID, User_Type, By_Email, By_Msg "
					+ "FROM WF_Template_Monitor "
					+ "WHERE WF_Template_ID = ? ";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, targetTemplateID);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				i = 1;
				OperatorRef oRef = new OperatorRef(targetTemplateID);
				if (monitors == null)
				{
					monitors = new LinkedList();
				}
				oRef.setResourceId(rs.getString(i++));
				oRef.setResourceType(rs.getString(i++));
				oRef.setNotifyByEmail(rs.getByte(i++));
				oRef.setNotifyByMessage(rs.getByte(i++));
				monitors.add(oRef);
				oRef = null;
			}
			if (monitors != null)
			{
				template.setApprovers(monitors);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:buildDataFromTemplateMonitorTable:",
					e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	public static void loadAssignments(WorkflowDefinition template,
			int targetTemplateID, UserSession session) throws Exception
	{
		List assignments = null;
		String selectStatement = null;
		String status = null;
		Connection con = null;
		int i = 1;
		PreparedStatement pstmt = null;
		WFEndStep endStep = null;
		WFStartStep startStep = null;
		String domainId = null;
		String userId = null;
		userId = session.userId;
		domainId = session.domainId;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT WF_Assignment_ID, Prev_ID, "
					+ "Agree_ID, Reject_ID, Name, WF_Action_ID, "
					+ "Single_Approve, Single_Reject, Duration, "
					+ "Duration_Type, Fixed_Schd_Flag, Schd_Start_Date, "
					+ "Schd_End_Date,\t"
					+ "Create_User_ID, Create_Date, Last_User_ID, Last_Update, "
					+ "Access_User_ID, Access_Date, Domain_ID, "
					+ "WF_NP_ID, Distribute_Method, Check_View_Permission, "
					+ "Show_Document, Notify_All " + "FROM WF_Assignments "
					+ "WHERE ( Prev_ID >= 0 or Prev_ID is NULL ) and WF_Template_ID=? and "
					+ "Domain_ID=? ORDER BY Prev_ID";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, targetTemplateID);
			pstmt.setString(i++, session.getDomainId());
			ResultSet rs = pstmt.executeQuery();
			WFAssignments assign = null;
			WFStartStep startStepObj = null;
			WFEndStep endStepObj = null;
			while (rs.next())
			{
				int assignmentID = rs.getInt("WF_Assignment_ID");
				// action -1 is the start step, 0 the end step
				if (rs.getInt("WF_Action_ID") == -1)
				{
					String stepName = rs.getString("Name");
					boolean checkPermission = rs
							.getBoolean("Check_View_Permission");
					startStepObj = new WFStartStep(userId, domainId,
							targetTemplateID, stepName, assignmentID,
							checkPermission);
					startStepObj.setOperator(getAssignmentOperators(assignmentID));
					startStepObj.setMatrix(AssignmentMatrixDA.getInstance()
							.getAsgnMatrixList(assignmentID));
					template.setStartStep(startStepObj);
				}
				else if (rs.getInt("WF_Action_ID") == 0)
				{
					String stepName = rs.getString("Name");
					int notfication = rs.getInt("WF_NP_ID");
					int distribution = rs.getInt("Distribute_Method");
					boolean showDoc = rs.getBoolean("Show_Document");
					endStepObj = new WFEndStep(userId, domainId,
							targetTemplateID, stepName, assignmentID,
							notfication, distribution, showDoc);
					endStepObj.setOperator(getAssignmentOperators(assignmentID));
					endStepObj.setWFTemplateContribution(WFTemplateContributionDao
							.getInstance().getContribution(targetTemplateID));
					template.setEndStep(endStepObj);
				}
				else
				{
					assign = new WFAssignments();
					if (assignments == null)
					{
						assignments = new LinkedList();
					}
					assign.setWfTemplate(template);
					assign.setWfAssignmentId(assignmentID);
					assign.setPrevId(rs.getInt("Prev_ID"));
					assign.setAgreeId(rs.getInt("Agree_ID"));
					assign.setRejectId(rs.getInt("Reject_ID"));
					assign.setName(rs.getString("Name"));
					assign.setTypeId(rs.getInt("WF_Action_ID"));
					assign.setDuration(rs.getInt("Duration"));
					assign.setDurationType(rs.getInt("Duration_Type"));
					assign.setScheduleStartDate(rs.getDate("Schd_Start_Date"));
					assign.setScheduleEndDate(rs.getDate("Schd_End_Date"));
					assign.setWfAssignmentOperator(getAssignmentOperators(rs
							.getInt("WF_Assignment_ID")));
					assign.setNotificationPolicy(rs.getInt("WF_NP_ID"));
					assign.setNotifyAll(rs.getBoolean("Notify_All"));
					loadCommentPermission(assign, con, assign
							.getWfAssignmentId(), session.getDomainId());
					assign.setMatrix(AssignmentMatrixDA.getInstance()
							.getAsgnMatrixList(assignmentID));
					assignments.add(assign);
					assign = null;
				}
			}
			if (assignments != null)
			{
				template.setAssignments(assignments);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:buildDataFromAssignmentTable:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	/**
	 * @param asso
	 * @param con
	 * @param assignmentID
	 * @param domainID
	 * @throws Exception
	 */
	public static void loadCommentPermission(WFAssignments asso,
			Connection con, int assignmentID, String domainID) throws Exception
	{
		String stm = null;
		int i = 1;
		ResultSet rs = null;
		PreparedStatement pst = null;
		try
		{
			stm = " SELECT Comment_Allow, Attachment_Allow "
					+ " FROM\tWF_Comment_Permissions "
					+ " WHERE WF_Assignment_ID=? and Domain_ID=? ";
			pst = con.prepareStatement(stm);
			pst.setInt(i++, assignmentID);
			pst.setString(i++, domainID);
			rs = pst.executeQuery();
			if (rs.next())
			{
				asso.setCommentAllow(rs.getByte("Comment_Allow"));
				asso.setAttachmentAllow(rs.getByte("Attachment_Allow"));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (pst != null)
			{
				pst.close();
			}
			pst = null;
		}
	}

	private static void loadDocTypes(WorkflowDefinition template,
			int targetTemplateID) throws Exception
	{
		List docTypes = null;
		String selectStatement = null;
		String status = null;
		Connection con = null;
		int i = 1;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT a.WF_Template_ID, a.Keyword, a.Folder_Resource_ID, b.Doc_Types_ID, "
					+ "b.Name, b.Description, b.Domain_ID, b.Template_File_ID "
					+ "FROM WF_Template_Doc_Type a, Doc_Types b "
					+ "WHERE a.Doc_Types_ID=b.Doc_Types_ID AND "
					+ "WF_Template_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(1, targetTemplateID);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				if (docTypes == null)
				{
					docTypes = new LinkedList();
				}
				DocumentClass docType = new DocumentClass();
				docType.setClassId(rs.getInt("Doc_Types_ID"));
				docType.setFolder(rs.getString("Keyword"));
				docType.setSequence(rs.getInt("Folder_Resource_ID"));
				docType.setName(rs.getString("Name"));
				docType.setDescription(rs.getString("Description"));
				docType.setPath(rs.getString("Domain_ID"));
				docType.setStatus(rs.getInt("Template_File_ID"));
				docTypes.add(docType);
			}
			template.setSteps(docTypes);
		}
		catch (SQLException e)
		{
			Logger
					.getInstance()
					.error(
							"WFTemplateDataAction:buildDataFromTemplateDocTypeTable:",
							e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	public static List getAssignmentOperators(int assignmentID)
			throws Exception
	{
		return getOperatorsByAcl(assignmentID, "A");
	}

	public static List getOperatorsByAcl(int docResourceID, String aclType)
			throws Exception
	{
		List operList = null;
		String selectStatement = null;
		Connection con = null;
		int i = 1;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT Resource_ID, Resource_Type, User_Name "
					+ "FROM WF_ACL, User_Contact_View "
					+ "WHERE Doc_Resource_ID=? and ACL_Type=? and Resource_ID=User_ID";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(1, docResourceID);
			pstmt.setString(2, aclType);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				if (operList == null)
				{
					operList = new LinkedList();
				}
				Operator oper = new Operator();
				oper.setOperatorID(rs.getString("Resource_ID"));
				oper.setOperatorType(rs.getString("Resource_Type"));
				oper.setOperatorName(rs.getString("User_Name"));
				operList.add(oper);
				oper = null;
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getAssignmentOperatorList:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getAssignmentOperatorList:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return operList;
	}

	/**
	 * @param assignmentID
	 * @param optionType
	 * @return NotifyRule, or null if no row exists
	 * @throws Exception
	 */
	public static PagedResults getNotifyOption(int assignmentID, int optionType)
			throws Exception
	{
		PagedResults notifyRule = null;
		List results = null;
		String selectStatement = null;
		Connection con = null;
		int i = 1;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT WF_Assignment_ID, User_ID, User_Type, Option_Type, "
					+ "Duration, Duration_Type "
					+ "FROM WF_Assignment_Notify_Option "
					+ "WHERE WF_Assignment_ID=? and Option_Type=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(1, assignmentID);
			pstmt.setInt(2, optionType);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				if (notifyRule == null)
				{
					notifyRule = new PagedResults();
					results = new LinkedList();
				}
				notifyRule.setEnabled(true);
				notifyRule.setDuration(rs.getInt("Duration"));
				notifyRule.setDurationType(rs.getInt("Duration_Type"));
				notifyRule.setOptionType(optionType);
				OperatorRef oRef = new OperatorRef();
				oRef.setResourceId(rs.getString("User_ID"));
				oRef.setResourceType(rs.getString("User_Type"));
				results.add(oRef);
				oRef = null;
			}
			if (notifyRule != null && results != null)
			{
				notifyRule.setRecipients(results);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getNotifyOption:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return notifyRule;
	}

	public static String getTemplateName(int templateID) throws Exception
	{
		String name = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		ResultSet rs = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT Name FROM WF_Template "
					+ "WHERE WF_Template_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(1, templateID);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				name = rs.getString("Name");
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getTemplateNameByID:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return name;
	}

	public static boolean isTemplateActive(UserSession session, int targetTemplateID)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		ResultSet rs = null;
		boolean result = false;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "select Active from WF_Template where WF_Template_ID=? and Domain_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(1, targetTemplateID);
			pstmt.setString(2, session.getDomainId());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				result = rs.getBoolean("Active");
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:isTemplateActive:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return result;
	}

	public static float getTemplateVersion(UserSession session, int targetTemplateID)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		float version = (float) 1.0;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			sqlStatement = "select Ver_ID from WF_Template where WF_Template_ID=? and Domain_ID=?";
			pstmt = con.prepareStatement(sqlStatement);
			pstmt.setInt(1, targetTemplateID);
			pstmt.setString(2, session.getDomainId());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				version = rs.getFloat("Ver_ID");
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getVersion:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return version;
	}

	/**
	 * Checks the user's own ACL entry first, then the entries of the user's
	 * roles.
	 * 
	 * @param session
	 * @param docResourceId
	 * @param aclType
	 * @param operName
	 *            one of "R", "W", "A", "C"
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean isAuthorized(UserSession session, int docResourceId,
			String aclType, String operName) throws Exception
	{
		boolean result = false;
		result = isAuthorizedUser(session.userId, docResourceId, aclType, operName);
		if (!result)
		{
			result = isAuthorizedByGroup(session.userId, docResourceId, aclType,
					operName);
		}
		return result;
	}

	/**
	 * @param userID
	 * @param docResourceId
	 * @param aclType
	 * @param operName
	 * @return boolean
	 * @throws Exception
	 */
	private static boolean isAuthorizedUser(String userID, int docResourceId,
			String aclType, String operName) throws Exception
	{
		boolean result = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		ResultSet rs = null;
		String securityLevel = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "select Security_Level from WF_ACL "
					+ "where Doc_Resource_ID=? and ACL_Type=? and Resource_ID=? and Resource_Type=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, docResourceId);
			pstmt.setString(i++, aclType);
			pstmt.setString(i++, userID);
			pstmt.setString(i++, "P");
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				securityLevel = rs.getString("Security_Level");
			}
			if (securityLevel != null)
			{
				result = matchSecurityLevel(securityLevel, operName);
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:isAuthorizedUser:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return result;
	}

	/**
	 * @param userID
	 * @param docResourceId
	 * @param aclType
	 * @param operName
	 * @return boolean
	 * @throws Exception
	 */
	private static boolean isAuthorizedByGroup(String userID,
			int docResourceId, String aclType, String operName) throws Exception
	{
		boolean result = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		ResultSet rs = null;
		String securityLevel = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			int i = 1;
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "select a.Security_Level from WF_ACL a, User_Role c "
					+ "where a.Resource_ID=c.Role_ID and a.Doc_Resource_ID=? and a.ACL_Type=? and c.User_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, docResourceId);
			pstmt.setString(i++, aclType);
			pstmt.setString(i++, userID);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				securityLevel = rs.getString("Security_Level");
				if (securityLevel != null)
				{
					result = matchSecurityLevel(securityLevel, operName);
				}
				if (result)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:isAuthorizedByGroup:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return result;
	}

	/**
	 * A security level has the form "r:w:a:c" (each flag "1" or "0"); a
	 * single character level only grants read.
	 * 
	 * @param securityLevel
	 * @param operName
	 * @return boolean
	 */
	private static boolean matchSecurityLevel(String securityLevel,
			String operName)
	{
		boolean result = false;
		if (operName != null && securityLevel != null)
		{
			if (securityLevel.trim().length() == 7)
			{
				if (operName.equals("R"))
				{
					result = securityLevel.substring(0, 1).equals("1");
				}
				else if (operName.equals("W"))
				{
					result = securityLevel.substring(2, 3).equals("1");
				}
				else if (operName.equals("A"))
				{
					result = securityLevel.substring(4, 5).equals("1");
				}
				else if (operName.equals("C"))
				{
					result = securityLevel.substring(6, 7).equals("1");
				}
			}
		}
		if (operName != null && securityLevel != null)
		{
			if (securityLevel.trim().length() == 1)
			{
				if (operName.equals("R"))
				{
					result = securityLevel.substring(0, 1).equals("1");
				}
			}
		}
		return result;
	}

	/**
	 * @param currentTemplateID
	 * @param docTypeId
	 * @param parentFolder
	 * @param documentKeywords
	 * @return message naming the first other auto-submit template that
	 *         already handles the doc type, or null
	 * @throws Exception
	 */
	public static String validateDocTypeWithAutoSubmit(int currentTemplateID,
			int docTypeId, int parentFolder, String documentKeywords)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		String message = null;
		ResultSet rs = null;
		int tempFolder = 0;
		int typeFolder = 0;
		String paramKeyword = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			int i = 1;
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "select distinct b.Doc_Types_ID, a.Name, c.Name as TypeName, b.Keyword, "
					+ " a.Folder_Resource_ID as templateFolder, b.Folder_Resource_ID as docTypeFolder "
					+ "from WF_Template a, WF_Template_Doc_Type b, Doc_Types c "
					+ "where a.WF_Template_ID=b.WF_Template_ID and b.Doc_Types_ID=c.Doc_Types_ID and "
					+ "a.Status=? and a.Active=? and a.AutoSubmit=? and b.Doc_Types_ID=? "
					+ "and a.WF_Template_ID<>?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setString(i++, "C");
			pstmt.setBoolean(i++, true);
			pstmt.setBoolean(i++, true);
			pstmt.setInt(i++, docTypeId);
			pstmt.setInt(i++, currentTemplateID);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				paramKeyword = rs.getString("Keyword");
				if (!matchesKeywordLoose(paramKeyword, documentKeywords))
				{
					continue;
				}
				tempFolder = rs.getInt("templateFolder");
				typeFolder = rs.getInt("docTypeFolder");
				if (!matchesFolderWithDefault(tempFolder, typeFolder,
						parentFolder))
				{
					continue;
				}
				if (message == null)
				{
					message = "";
				}
				message += rs.getString("TypeName")
						+ " has been in Process Definition:"
						+ rs.getString("Name") + " with auto-submission";
				break;
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:validateDocTypeWithAutoSubmit:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return message;
	}

	/**
	 * @param session
	 * @param documentID
	 * @param parentFolder
	 * @return the template id with AutoSubmit option
	 */
	public static int getAutoSubmitTemplateId(UserSession session, int documentID,
			int parentFolder) throws Exception
	{
		int templateID = 0;
		try
		{
			List list = getAutoSubmitTemplates(session, documentID, parentFolder);
			if (list != null)
			{
				for (int i = 0; i < list.size(); i++)
				{
					WorkflowDefinition pd = (WorkflowDefinition) list.get(i);
					if (pd != null && pd.isAutoSubmit())
					{
						templateID = pd.getTemplateId();
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return templateID;
	}

	/**
	 * Saves a copy of the template ("Copy of ...") with its doc types,
	 * monitors, assignments and layout.
	 * 
	 * @param session
	 * @param asso
	 * @throws Exception
	 */
	public static void saveTemplateCopy(UserSession session, WorkflowDefinition asso)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String tl = null;
		int templateID = 0;
		ResultSet rs = null;
		int activeInt = 0;
		Date lastUpdate = new Date(new java.util.Date().getTime());
		if (asso == null)
		{
			return;
		}
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			tl = asso.getName();
			tl = "Copy of " + tl;
			asso.setName(tl);
			asso.setVersion((float) 1.0);
			asso.setActive(false);
			asso.setOwnerId(session.getUserId());
			java.io.InputStream graph = WFTaskDataAction.getGraphStream(asso.getTemplateId());
			templateID = insertTemplate(con, rs, asso, session, lastUpdate);
			insertTemplateDocTypes(con, asso.getSteps(), templateID);
			insertAclEntry(con, session.userId, "P", "1:1:1:1", "T", templateID);
			// the copy keeps the layout its template was sent with
			if (graph != null)
				WFTaskDataAction.saveGraph(templateID, graph.readAllBytes());
			if (asso.getNotifyType() != null)
			{
				if (asso.getNotifyType().indexOf("E") != -1
						&& asso.getNotifyType().indexOf("M") != -1)
				{
					asso.setNotifyType("B");
				}
			}
			deleteMonitors(con, asso.getApprovers(), templateID);
			saveAssignmentsForTemplate(session, asso, templateID);
			asso.setTemplateId(templateID);
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:saveTemplate:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	public static String getAsgnName(int assignmentID) throws Exception
	{
		Connection con = null;
		String selectStatement = null;
		ResultSet rs = null;
		int i = 1;
		PreparedStatement pstmt = null;
		String asgnName = "";
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT Name FROM WF_Assignments "
					+ "WHERE WF_Assignment_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, assignmentID);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				asgnName = rs.getString("Name");
			}
		}
		catch (SQLException e)
		{
			Logger
					.getInstance()
					.error(
							"WFTemplateDataAction:getAsgnName:",
							e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return asgnName;
	}

	public static WFAssignments getAssignment(String domainId, int assignmentID)
			throws Exception
	{
		Connection con = null;
		String selectStatement = null;
		ResultSet rs = null;
		int i = 1;
		WFAssignments asg = null;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT WF_Assignment_ID, Prev_ID, WF_Template_ID, Name, "
					+ "Agree_ID, Reject_ID, WF_Action_ID, "
					+ "Single_Approve, Single_Reject, Duration, "
					+ "Duration_Type, Fixed_Schd_Flag, Schd_Start_Date, "
					+ "Schd_End_Date, WF_NP_ID, Create_User_ID, Create_Date, Last_User_ID, "
					+ "Last_Update, Access_User_ID, Access_Date, Domain_ID, "
					+ "Review_Action_Enabled, Notify_Next_Step, Notify_All "
					+ "FROM WF_Assignments "
					+ "WHERE WF_Assignment_ID=? and Domain_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, assignmentID);
			pstmt.setString(i++, domainId);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				asg = new WFAssignments();
				asg.setWfAssignmentId(rs.getInt("WF_Assignment_ID"));
				asg.setPrevId(rs.getInt("Prev_ID"));
				asg.setName(rs.getString("Name"));
				asg.setAgreeId(rs.getInt("Agree_ID"));
				asg.setRejectId(rs.getInt("Reject_ID"));
				asg.setDuration(rs.getInt("Duration"));
				asg.setDurationType(rs.getInt("Duration_Type"));
				asg.setScheduleStartDate(rs.getDate("Schd_Start_Date"));
				asg.setScheduleEndDate(rs.getDate("Schd_End_Date"));
				asg.setWfAssignmentOperator(getAssignmentOperators(rs
						.getInt("WF_Assignment_ID")));
				asg.setWfNotifyImm(getNotifyOption(rs
						.getInt("WF_Assignment_ID"), 1));
				asg.setWfNotifyPost(getNotifyOption(rs
						.getInt("WF_Assignment_ID"), 2));
				asg.setWfNotifyPre(getNotifyOption(rs
						.getInt("WF_Assignment_ID"), 3));
				asg.setReviewActionEnabled(rs
						.getBoolean("Review_Action_Enabled"));
				asg.setNotifyNextStep(rs.getBoolean("Notify_Next_Step"));
				asg.setTypeId(rs.getInt("WF_Action_ID"));
				asg.setNotificationPolicy(rs.getInt("WF_NP_ID"));
				asg.setNotifyAll(rs.getBoolean("Notify_All"));
				loadCommentPermission(asg, con, asg.getWfAssignmentId(),
						domainId);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getAssignment:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return asg;
	}

	/**
	 * Replaces the WF_Template_Monitor rows of the template with the given
	 * monitors.
	 */
	private static void deleteMonitors(Connection con, List oldMonitors,
			int templateID) throws Exception
	{
		PreparedStatement pstmt = null;
		String insertStatement = null;
		int i = 1;
		pstmt = con
				.prepareStatement("DELETE FROM WF_Template_Monitor WHERE WF_Template_ID=?");
		pstmt.setInt(1, templateID);
		pstmt.execute();
		if (oldMonitors == null)
			return;
		for (int k = 0; k < oldMonitors.size(); k++)
		{
			OperatorRef oper = null;
			oper = (OperatorRef) oldMonitors.get(k);
			i = 1;
			insertStatement = "INSERT INTO WF_Template_Monitor(WF_Template_ID, "
					+ "User_ID, User_Type, By_Email, By_Msg) VALUES(?,?,?,?,?) ";
			pstmt = con.prepareStatement(insertStatement);
			pstmt.setInt(i++, templateID);
			pstmt.setString(i++, oper.getResourceId());
			pstmt.setString(i++, oper.getResourceType());
			pstmt.setByte(i++, oper.getNotifyByEmail());
			pstmt.setByte(i++, oper.getNotifyByMessage());
			pstmt.execute();
		}
	}

	/**
	 * Updates an inactive existing template in place; otherwise archives the
	 * old one and inserts a new template row.
	 * 
	 * @param session
	 * @param asso
	 * @throws Exception
	 */
	public static void saveTemplate(UserSession session, WorkflowDefinition asso)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String tl = null;
		int templateID = 0;
		ResultSet rs = null;
		int oldTemplateID = 0;
		Date lastUpdate = new Date(new java.util.Date().getTime());
		if (asso == null)
		{
			return;
		}
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			templateID = asso.getTemplateId();
			if (asso.isActive() == false && templateID > 0)
			{
				updateTemplate(con, asso, session, lastUpdate);
				replaceDocTypes(con, asso.getSteps(), templateID);
			}
			else
			{
				oldTemplateID = templateID;
				if (templateID > 0)
				{
					archiveTemplateById(con, templateID, session);
					asso.setVersion(getNextVersion(asso.getVersion()));
				}
				archiveTemplateByNameVersion(asso.getName(), asso.getVersion(),
						session);
				asso.setActive(false);
				templateID = insertTemplate(con, rs, asso, session, lastUpdate);
				insertTemplateDocTypes(con, asso.getSteps(), templateID);
				insertAclEntry(con, session.userId, "P", "1:1:1:1", "T",
						templateID);
			}
			deleteMonitors(con, asso.getApprovers(), templateID);
			asso.setTemplateId(templateID);
			if (oldTemplateID > 0)
			{
				WorkflowDefinition oldAsso = getTemplate(session, oldTemplateID);
				saveAssignmentsForTemplate(session, oldAsso, templateID);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:saveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	private static void updateTemplate(Connection con, WorkflowDefinition asso,
			UserSession session, Date lastUpdate) throws SQLException, Exception
	{
		if (asso != null)
		{
			int i = 1;
			PreparedStatement pstmt = null;
			pstmt = con
					.prepareStatement("UPDATE WF_Template SET Name=?, Description=?, "
							+ "Lock_Type=?, Last_User_ID=?, Last_Update=?, "
							+ "Access_User_ID=?, Access_Date=?, "
							+ "AutoSubmit=?, Ver_Promote=?, "
							+ "Sign_Required=?, Direct_Submit=?, "
							+ "Folder_Resource_ID=?, Class_Name=?, Reminder_Days=?, "
							+ "New_Doc_Notify_Type=?, Target_Folder_Option=? "
							+ "WHERE WF_Template_ID=?");
			String name = asso.getName();
			if (name.length() > 50)
			{
				name = name.substring(0, 50);
			}
			pstmt.setString(i++, name);
			pstmt.setString(i++, asso.getDescription());
			pstmt.setInt(i++, asso.getLockType());
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			// AutoSubmit field stores AutoSubmit flag
			pstmt.setBoolean(i++, asso.isAutoSubmit());
			// Ver_Promote field stores Enabled flag
			pstmt.setBoolean(i++, asso.isEnabled());
			// Sign_Required field stores Reassignable flag
			pstmt.setBoolean(i++, asso.isReassignable());
			// Direct_Submit field stores Visible flag
			pstmt.setBoolean(i++, asso.isVisible());
			pstmt.setInt(i++, asso.getSubmitFolderId());
			// Class_Name field stores the folder generator
			pstmt.setString(i++, asso.getFolderGenerator());
			pstmt.setInt(i++, asso.getReminderDays());
			// New_Doc_Notify_Type field stores Sort Order
			pstmt.setInt(i++, asso.getSortOrder());
			pstmt.setInt(i++, asso.getTargetFolderOption());
			pstmt.setInt(i++, asso.getTemplateId());
			pstmt.executeUpdate();
		}
	}

	public static void replaceDocTypes(Connection con, List docTypes,
			int templateID) throws SQLException, Exception
	{
		PreparedStatement pstStream = null;
		String stmStream;
		stmStream = "DELETE FROM WF_Template_Doc_Type "
				+ "WHERE WF_Template_ID=?";
		pstStream = con.prepareStatement(stmStream);
		pstStream.setInt(1, templateID);
		pstStream.execute();
		if (docTypes != null)
		{
			StepOperatorWriter.insertTemplateDocTypes(con, docTypes, templateID);
		}
	}

	public static int saveAssignment(UserSession session, int templateID,
			WFAssignments asso) throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String tl = null;
		ResultSet rs = null;
		int rejectID = 0;
		int assignmentID = 0;
		Date lastUpdate = new Date(new java.util.Date().getTime());
		if (asso == null)
		{
			return assignmentID;
		}
		assignmentID = asso.getWfAssignmentId();
		boolean deletable = StepOperatorWriter.isDeletable(session, templateID);
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			if (deletable == false && assignmentID > 0)
			{
				updateAssignment(con, asso, session, templateID, lastUpdate);
			}
			else
			{
				assignmentID = insertAssignment(con, rs, asso, session, templateID,
						lastUpdate);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:saveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return assignmentID;
	}

	/**
	 * @param con
	 * @param asso
	 * @param session
	 * @param templateID
	 * @param lastUpdate
	 * @throws SQLException
	 *             ,Exception
	 */
	private static void updateAssignment(Connection con, WFAssignments asso,
			UserSession session, int templateID, Date lastUpdate) throws SQLException,
			Exception
	{
		if (asso != null)
		{
			int i = 1;
			PreparedStatement pstmt = null;
			pstmt = con
					.prepareStatement("UPDATE WF_Assignments SET Name=?, "
							+ "Prev_ID=?, Single_Approve=?, Single_Reject=?, "
							+ "Duration=?, Duration_Type=?, Schd_Start_Date=?, "
							+ "Schd_End_Date=?, Fixed_Schd_Flag=?, WF_NP_ID=?, "
							+ "Last_User_ID=?, Last_Update=?, Access_User_ID=?, Access_Date=?, "
							+ "Review_Action_Enabled=?, Notify_Next_Step=?, Notify_All=? "
							+ "WHERE WF_Assignment_ID=? and Domain_ID=?");
			pstmt.setString(i++, asso.getName());
			pstmt.setInt(i++, asso.getPrevId());
			pstmt.setBoolean(i++, true);
			pstmt.setBoolean(i++, true);
			pstmt.setInt(i++, asso.getDuration());
			pstmt.setInt(i++, asso.getDurationType());
			pstmt.setDate(i++, null);
			pstmt.setDate(i++, null);
			pstmt.setBoolean(i++, false);
			pstmt.setInt(i++, asso.getNotificationPolicy());
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			pstmt.setBoolean(i++, asso.getReviewActionEnabled());
			pstmt.setBoolean(i++, asso.isNotifyNextStep());
			pstmt.setBoolean(i++, asso.isNotifyAll());
			pstmt.setInt(i++, asso.getWfAssignmentId());
			pstmt.setString(i++, session.getDomainId());
			pstmt.executeUpdate();
			replaceCommentPermission(con, asso.getWfAssignmentId(), templateID,
					asso, session.getDomainId());
			replaceNotifyOption(con, asso.getWfNotifyImm(), asso
					.getWfAssignmentId());
			replaceAclEntries(con, asso.getWfAssignmentOperator(), 1, asso
					.getWfAssignmentId());
			updateRejectId(con, asso, session);
		}
	}

	/**
	 * @param con
	 * @param assignmentID
	 * @param templateID
	 * @param asso
	 * @param domainID
	 * @throws SQLException
	 *             ,Exception
	 */
	private static void replaceCommentPermission(Connection con,
			int assignmentID, int templateID, WFAssignments asso,
			String domainID) throws SQLException, Exception
	{
		PreparedStatement pst = null;
		String deleteStatement = "DELETE FROM WF_Comment_Permissions WHERE WF_Assignment_ID=? and Domain_ID=?";
		pst = con.prepareStatement(deleteStatement);
		pst.setInt(1, assignmentID);
		pst.setString(2, domainID);
		pst.execute();
		insertCommentPermission(con, assignmentID, templateID, domainID);
	}

	private static void replaceNotifyOption(Connection con,
			PagedResults notifyOption, int assignmentID) throws SQLException,
			Exception
	{
		PreparedStatement pstmt = null;
		String stmStream;
		stmStream = "DELETE FROM WF_Assignment_Notify_Option WHERE WF_Assignment_ID=?";
		pstmt = con.prepareStatement(stmStream);
		pstmt.setInt(1, assignmentID);
		pstmt.execute();
		if (notifyOption != null)
		{
			insertNotifyOption(con, notifyOption, assignmentID);
		}
	}

	/**
	 * @param con
	 * @param entries
	 * @param wfType
	 *            ( template or assignment )
	 * @param resourceID
	 * @throws SQLException
	 *             ,Exception
	 */
	public static void replaceAclEntries(Connection con, List entries,
			int wfType, int resourceID) throws SQLException, Exception
	{
		replaceAclEntriesByType(con, entries, wfType, resourceID, "A");
	}

	public static void replaceAclEntriesByType(Connection con, List entries,
			int wfType, int resourceID, String aclType) throws SQLException,
			Exception
	{
		PreparedStatement pstStream = null;
		String stmStream;
		stmStream = "DELETE FROM WF_ACL WHERE ACL_Type=? and Doc_Resource_ID=?";
		pstStream = con.prepareStatement(stmStream);
		pstStream.setString(1, aclType);
		pstStream.setInt(2, resourceID);
		pstStream.execute();
		if (entries != null)
		{
			for (int i = 0; i < entries.size(); i++)
			{
				Operator oper = (Operator) entries.get(i);
				insertAclEntry(con, oper.getOperatorID(), oper
						.getOperatorType(), "1:1:1:1", aclType, resourceID);
			}
		}
	}

	/**
	 * Inserts a WF_Assignments row with its comment permission and ACL
	 * entries.
	 * 
	 * @return the new assignment id
	 * @throws SQLException
	 *             ,Exception
	 */
	private static int insertAssignment(Connection con, ResultSet rs,
			WFAssignments asso, UserSession session, int templateID,
			Date lastUpdate) throws SQLException, Exception
	{
		CallableStatement pstmt = null;
		int assignmentID = 0;
		String istm = null;
		ResultSet keys = null;
		if (asso != null)
		{
			int i = 1;
			String sqlStatement;
			String dbType = AppConfig.getConfig().getProperty("DATABASE");
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				sqlStatement = "{call USP_I_WF_ASSIGNMENT(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)}";
			}
			else
			{
				// add this statement for MSSQL
				sqlStatement = "declare @iv_id as bigint "
						+ "SET @iv_id = 0 "
						+ "INSERT INTO WF_Assignments("
						+ "Prev_ID, WF_Template_ID, Name, Agree_ID, Reject_ID, WF_Action_ID, "
						+ "Single_Approve, Single_Reject, Duration, Duration_Type, "
						+ "Schd_Start_Date, Schd_End_Date, Fixed_Schd_Flag, WF_NP_ID, "
						+ "Create_User_ID, Create_Date, Last_User_ID, Last_Update, "
						+ "Access_User_ID, Access_Date, Domain_ID, Review_Action_Enabled, "
						+ "Notify_Next_Step, Notify_All) "
						+ "VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)"
						+ " SET @iv_id = @@IDENTITY select @iv_id as id";
			}
			pstmt = con.prepareCall(sqlStatement);
			pstmt.setInt(i++, asso.getPrevId());
			pstmt.setInt(i++, templateID);
			pstmt.setString(i++, asso.getName());
			pstmt.setInt(i++, asso.getAgreeId());
			pstmt.setInt(i++, asso.getRejectId());
			pstmt.setInt(i++, asso.getTypeId());
			pstmt.setBoolean(i++, true);
			pstmt.setBoolean(i++, true);
			pstmt.setInt(i++, asso.getDuration());
			pstmt.setInt(i++, asso.getDurationType());
			pstmt.setDate(i++, null);
			pstmt.setDate(i++, null);
			pstmt.setBoolean(i++, false);
			pstmt.setInt(i++, asso.getNotificationPolicy());
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			pstmt.setString(i++, session.userId);
			pstmt.setDate(i++, lastUpdate);
			pstmt.setString(i++, session.getDomainId());
			pstmt.setBoolean(i++, true);
			pstmt.setBoolean(i++, false);
			pstmt.setBoolean(i++, asso.isNotifyAll());
			if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
			{
				pstmt.registerOutParameter(i, java.sql.Types.INTEGER);
				pstmt.execute();
				assignmentID = pstmt.getInt(i);
			}
			else
			{
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					assignmentID = rs.getInt("id");
				}
			}
			insertCommentPermission(con, assignmentID, templateID, session
					.getDomainId());
			insertAclEntries(con, asso.getWfAssignmentOperator(), 1,
					assignmentID);
		}
		return assignmentID;
	}

	/**
	 * Delete a WF_Assignment with its notify options and ACL entries
	 * 
	 * @param session
	 * @param templateID
	 * @param assignmentID
	 * @throws SQLException
	 *             ,Exception
	 */
	public static void deleteAssignment(UserSession session, int templateID,
			int assignmentID) throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String updateStatement = null;
		ResultSet rs = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			updateStatement = "DELETE FROM WF_Assignments WHERE WF_Assignment_ID=? AND WF_Template_ID=? AND Domain_ID=? ";
			pstmt = con.prepareStatement(updateStatement);
			pstmt.setInt(i++, assignmentID);
			pstmt.setInt(i++, templateID);
			pstmt.setString(i++, session.getDomainId());
			pstmt.execute();
			updateStatement = "DELETE FROM WF_Assignment_Notify_Option WHERE WF_Assignment_ID=?";
			pstmt = con.prepareStatement(updateStatement);
			pstmt.setInt(1, assignmentID);
			pstmt.execute();
			updateStatement = "DELETE FROM WF_ACL WHERE ACL_Type=? and Doc_Resource_ID=?";
			pstmt = con.prepareStatement(updateStatement);
			pstmt.setString(1, "A");
			pstmt.setInt(2, assignmentID);
			pstmt.execute();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:saveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}

	/**
	 * Change the Sign_Required flag in WF_Template
	 * 
	 * @param templateID
	 * @param signFlag
	 */
	public static void updateSignRequired(int templateID, boolean signFlag)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String updateStatement = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			updateStatement = "UPDATE WF_Template SET Sign_Required=? WHERE WF_Template_ID=?";
			pstmt = con.prepareStatement(updateStatement);
			pstmt.setBoolean(i++, signFlag);
			pstmt.setInt(i++, templateID);
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:suspendTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param parentID
	 * @param assignID
	 * @param tempID
	 * @return int - assignment id, -10 if none found
	 * @throws SQLException ,
	 *             Exception
	 */
	public static int getAnotherIdWithSameParent(int parentID, int assignID,
			int tempID) throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String sql = null;
		ResultSet rs = null;
		int i = 1, id = -10;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			sql = "SELECT WF_Assignment_ID FROM WF_Assignments "
					+ "WHERE Prev_ID = ? and WF_Assignment_ID <> ? and WF_Template_ID = ?";
			pstmt = con.prepareStatement(sql);
			pstmt.setInt(i++, parentID);
			pstmt.setInt(i++, assignID);
			pstmt.setInt(i++, tempID);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				id = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getAnotherIdWithSameParent:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
		return id;
	}

	/**
	 * @param parentID
	 * @param assignID
	 * @throws SQLException ,
	 *             Exception
	 */
	public static void updatePrevId(int parentID, int assignID)
			throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String sql = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			sql = "UPDATE WF_Assignments SET Prev_ID = ? WHERE WF_Assignment_ID = ?";
			pstmt = con.prepareStatement(sql);
			pstmt.setInt(i++, parentID);
			pstmt.setInt(i++, assignID);
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:updatePrevId:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * Links the children of the given assignment to its parent.
	 * 
	 * @param assignID
	 * @throws SQLException ,
	 *             Exception
	 */
	public static void updatePrevIdForRemoval(int assignID)
			throws SQLException, Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String sql = null;
		int i = 1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			sql = "UPDATE WF_Assignments SET Prev_ID = (SELECT Prev_ID FROM WF_Assignments WHERE WF_Assignment_ID = ?) "
					+ "WHERE Prev_ID = ? ";
			pstmt = con.prepareStatement(sql);
			pstmt.setInt(i++, assignID);
			pstmt.setInt(i++, assignID);
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger
					.getInstance()
					.error(
							"WFTemplateDataAction:updatePrevIdForRemovingAssignment:",
							e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param domainId
	 * @param parentId
	 * @return the last assignment found with the given Prev_ID
	 * @throws Exception
	 */
	public static WFAssignments getAssignmentByPrevId(String domainId,
			int parentId) throws Exception
	{
		Connection con = null;
		String selectStatement = null;
		ResultSet rs = null;
		int i = 1;
		WFAssignments assign = null;
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT WF_Assignment_ID, Prev_ID, WF_Template_ID, Name, "
					+ "Agree_ID, Reject_ID, WF_Action_ID, "
					+ "Single_Approve, Single_Reject, Duration, "
					+ "Duration_Type, Fixed_Schd_Flag, Schd_Start_Date, "
					+ "Schd_End_Date, WF_NP_ID, Create_User_ID, Create_Date, Last_User_ID, "
					+ "Last_Update, Access_User_ID, Access_Date, Domain_ID, "
					+ "Review_Action_Enabled, Notify_Next_Step, Notify_All "
					+ "FROM WF_Assignments "
					+ "WHERE Prev_ID=? and Domain_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(i++, parentId);
			pstmt.setString(i++, domainId);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				assign = new WFAssignments();
				assign.setWfAssignmentId(rs.getInt("WF_Assignment_ID"));
				assign.setPrevId(rs.getInt("Prev_ID"));
				assign.setName(rs.getString("Name"));
				assign.setAgreeId(rs.getInt("Agree_ID"));
				assign.setRejectId(rs.getInt("Reject_ID"));
				assign.setDuration(rs.getInt("Duration"));
				assign.setDurationType(rs.getInt("Duration_Type"));
				assign.setScheduleStartDate(rs.getDate("Schd_Start_Date"));
				assign.setScheduleEndDate(rs.getDate("Schd_End_Date"));
				assign.setNotificationPolicy(rs.getInt("WF_NP_ID"));
				assign.setWfAssignmentOperator(getAssignmentOperators(rs
						.getInt("WF_Assignment_ID")));
				assign.setWfNotifyImm(getNotifyOption(rs
						.getInt("WF_Assignment_ID"), 1));
				assign.setWfNotifyPost(getNotifyOption(rs
						.getInt("WF_Assignment_ID"), 2));
				assign.setWfNotifyPre(getNotifyOption(rs
						.getInt("WF_Assignment_ID"), 3));
				assign.setReviewActionEnabled(rs
						.getBoolean("Review_Action_Enabled"));
				assign.setNotifyNextStep(rs.getBoolean("Notify_Next_Step"));
				assign.setNotifyAll(rs.getBoolean("Notify_All"));
				assign.setTypeId(rs.getInt("WF_Action_ID"));
				loadCommentPermission(assign, con, assign
						.getWfAssignmentId(), domainId);
			}
		}
		catch (SQLException e)
		{
			Logger
					.getInstance()
					.error(
							"WFTemplateDataAction:getAssignmentByPrevId:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return assign;
	}

	/**
	 * Copies the start step, end step and assignments of a template to the
	 * template with the given id, together with their matrix rows.
	 * 
	 * @param session
	 * @param oldAsso
	 * @param newTempID
	 * @throws Exception
	 */
	public static void saveAssignmentsForTemplate(UserSession session,
			WorkflowDefinition oldAsso, int newTempID) throws Exception
	{
		if (oldAsso == null)
		{
			return;
		}
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		Connection con = null;
		ResultSet rs = null;
		Date lastUpdate = new Date(new java.util.Date().getTime());
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			WFStartStep startStep = oldAsso.getStartStep();
			if (startStep != null)
			{
				int oldStartId = startStep.getAssignmentId();
				startStep.setTemplateId(newTempID);
				WFStartStep.createStartStep(con, startStep);
				duplicateMatrix(oldStartId, startStep.getAssignmentId());
			}
			WFEndStep endStep = oldAsso.getEndStep();
			if (endStep != null)
			{
				int oldEndId = endStep.getAssignmentId();
				endStep.setTemplateId(newTempID);
				WFEndStep.createEndStep(con, endStep);
				duplicateMatrix(oldEndId, endStep.getAssignmentId());
			}
			oldAsso.orderFromStart();
			List assignments = oldAsso.getAssignments();
			int preNewId = 0, startStepId = 0;
			int agreeId1 = 0, preNewId1 = 0, rejectId1 = 0, rejectDesId1 = 0;
			int agreeId2 = 0, preNewId2 = 0, rejectDesId2 = 0;
			// branches still to be copied: pairs of (old id, new id)
			Stack stack = new Stack();
			for (int i = 0; i < assignments.size(); i++)
			{
				WFAssignments assign = (WFAssignments) assignments.get(i);
				int oldPreId = assign.getWfAssignmentId();
				// new assignment id which belongs to oldPreId
				int newId = 0;
				if (assign.getPrevId() == startStepId)
				{
					switch (assign.getTypeId())
					{
					case 1:
						startStepId = assign.getWfAssignmentId();
						assign.setPrevId(preNewId);
						preNewId = insertAssignment(con, rs, assign, session,
								newTempID, lastUpdate);
						newId = preNewId;
						break;
					case 2:
					{
						agreeId1 = assign.getAgreeId();
						rejectDesId1 = assign.getRejectId();
						rejectId1 = insertAssignmentType4(con, rs, session,
								newTempID, lastUpdate);
						preNewId1 = insertAssignmentType5(con, rs, session,
								newTempID, lastUpdate);
						assign.setAgreeId(rejectId1);
						assign.setRejectId(preNewId1);
						assign.setPrevId(preNewId);
						int oldId = assign.getWfAssignmentId();
						newId = insertAssignment(con, rs, assign, session,
								newTempID, lastUpdate);
						stack.push(new Integer(oldId));
						stack.push(new Integer(newId));
						stack.push(new Integer(rejectDesId1));
						stack.push(new Integer(preNewId1));
						startStepId = agreeId1;
						preNewId = rejectId1;
						break;
					}
					case 3:
					{
						agreeId2 = assign.getAgreeId();
						preNewId2 = insertAssignmentType4(con, rs, session,
								newTempID, lastUpdate);
						assign.setAgreeId(preNewId2);
						assign.setPrevId(preNewId);
						int oldId = assign.getWfAssignmentId();
						newId = insertAssignment(con, rs, assign, session,
								newTempID, lastUpdate);
						stack.push(new Integer(oldId));
						stack.push(new Integer(newId));
						startStepId = agreeId2;
						preNewId = preNewId2;
						break;
					}
					case 6:
						startStepId = assign.getWfAssignmentId();
						assign.setPrevId(preNewId);
						preNewId = insertAssignment(con, rs, assign, session, newTempID,
								lastUpdate);
						newId = preNewId;
						break;
					default:
						break;
					}
					if (newId > 0)
					{
						// copy the matrix rows to the new assignment
						duplicateMatrix(oldPreId, newId);
					}
				}
				else
				{
					if (stack.empty())
					{
						break;
					}
					preNewId = ((Integer) stack.pop()).intValue();
					startStepId = ((Integer) stack.pop()).intValue();
					i--;
				}
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:duplicateAssignments:", e);
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * Inserts the start step, end step and assignments of the template, with
	 * their matrix rows, linked by their new ids.
	 * 
	 * @param session
	 * @param oldAsso
	 * @throws Exception
	 */
	public static void buildAssignments(UserSession session,
			WorkflowDefinition oldAsso) throws Exception
	{
		if (oldAsso == null)
		{
			return;
		}
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		Connection con = null;
		ResultSet rs = null;
		oldAsso.assignDomain(session.domainId);
		int newTempID = oldAsso.getTemplateId();
		Date lastUpdate = oldAsso.getUpdateDate();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			WFStartStep startStep = oldAsso.getStartStep();
			if (startStep != null)
			{
				WFStartStep.createStartStep(con, startStep);
				insertStartMatrix(con, startStep);
			}
			WFEndStep endStep = oldAsso.getEndStep();
			if (endStep != null)
			{
				WFEndStep.createEndStep(con, endStep);
			}
			List assignments = oldAsso.getAssignments();
			if (assignments == null)
			{
				return;
			}
			int preNewId = 0, startStepId = 0;
			int agreeId1 = 0, preNewId1 = 0, rejectId1 = 0, rejectDesId1 = 0;
			int agreeId2 = 0, preNewId2 = 0, rejectDesId2 = 0;
			Stack stack = new Stack();
			// the stored ids of the steps, then of a decision's approve and reject paths
			java.util.Map newIds = new java.util.HashMap();
			for (int i = 0; i < assignments.size(); i++)
			{
				WFAssignments assign = (WFAssignments) assignments.get(i);
				int newId = insertAssignment(con, rs, assign, session,
						newTempID, lastUpdate);
				insertMatrix(con, newId, assign);
				newIds.put(new Integer(assign.getWfAssignmentId()), new Integer(newId));
			}
			for (int i = 0; i < assignments.size(); i++)
			{
				WFAssignments assign = (WFAssignments) assignments.get(i);
				if (assign.getTypeId() == 2 || assign.getTypeId() == 3)
				{
					if (assign.getAgreeId() != 0 && !newIds.containsKey(new Integer(assign.getAgreeId())))
						newIds.put(new Integer(assign.getAgreeId()), new Integer(insertAssignmentType4(con, rs, session, newTempID, lastUpdate)));
					if (assign.getTypeId() == 2 && assign.getRejectId() != 0 && !newIds.containsKey(new Integer(assign.getRejectId())))
						newIds.put(new Integer(assign.getRejectId()), new Integer(insertAssignmentType5(con, rs, session, newTempID, lastUpdate)));
				}
			}
			PreparedStatement link = con.prepareStatement("UPDATE WF_Assignments SET Prev_ID=?, Agree_ID=?, Reject_ID=? WHERE WF_Assignment_ID=?");
			for (int i = 0; i < assignments.size(); i++)
			{
				WFAssignments assign = (WFAssignments) assignments.get(i);
				boolean branch = assign.getTypeId() == 2 || assign.getTypeId() == 3;
				link.setInt(1, newId(newIds, assign.getPrevId()));
				link.setInt(2, branch ? newId(newIds, assign.getAgreeId()) : assign.getAgreeId());
				link.setInt(3, branch ? newId(newIds, assign.getRejectId()) : assign.getRejectId());
				link.setInt(4, newId(newIds, assign.getWfAssignmentId()));
				link.executeUpdate();
			}
			link.close();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:buildAssignments:", e);
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	private static int newId(java.util.Map newIds, int id)
	{
		Integer newId = (Integer) newIds.get(new Integer(id));
		return newId == null ? id : newId.intValue();
	}

	/**
	 * @param con
	 * @param newId
	 * @param ops
	 * @throws SQLException
	 * @throws Exception
	 */
	private static void insertMatrices(Connection con, int newId, List ops)
			throws SQLException, Exception
	{
		OperatorPair pair;
		if (newId > 0 && ops != null)
		{
			// It is for mapping matrix records with its assignment
			for (int i = 0; i < ops.size(); i++)
			{
				pair = (OperatorPair) ops.get(i);
				pair.setAssignmentId(newId);
				AssignmentMatrixDA.getInstance()
						.insertWfAsgnMatrix(con, pair);
			}
		}
	}

	/**
	 * @param con
	 * @param newId
	 * @param assign
	 * @throws SQLException
	 * @throws Exception
	 */
	private static void insertMatrix(Connection con, int newId,
			WFAssignments assign) throws SQLException, Exception
	{
		insertMatrices(con, newId, assign.getMatrix());
	}

	/**
	 * @param con
	 * @param startStep
	 * @throws SQLException
	 * @throws Exception
	 */
	private static void insertStartMatrix(Connection con, WFStartStep startStep)
			throws SQLException, Exception
	{
		insertMatrices(con, startStep.getAssignmentId(), startStep.getMatrix());
	}

	/**
	 * Inserts an empty assignment of type 4.
	 * 
	 * @return int - assignment id
	 * @throws SQLException ,
	 *             Exception
	 */
	private static int insertAssignmentType4(Connection con, ResultSet rs,
			UserSession session, int templateID, Date lastUpdate)
			throws SQLException, Exception
	{
		WFAssignments startParallel = new WFAssignments();
		startParallel.setWfAssignmentId(0);
		startParallel.setPrevId(-1);
		startParallel.setTypeId(4);
		return insertAssignment(con, rs, startParallel, session, templateID,
				lastUpdate);
	}

	/**
	 * Inserts an empty assignment of type 5.
	 * 
	 * @return int - assignment id
	 * @throws SQLException ,
	 *             Exception
	 */
	private static int insertAssignmentType5(Connection con, ResultSet rs,
			UserSession session, int templateID, Date lastUpdate)
			throws SQLException, Exception
	{
		WFAssignments endParallel = new WFAssignments();
		endParallel.setWfAssignmentId(0);
		endParallel.setPrevId(-1);
		endParallel.setTypeId(5);
		return insertAssignment(con, rs, endParallel, session, templateID,
				lastUpdate);
	}

	public static int getStartAssignmentId(int templateId, int docId)
			throws Exception
	{
		return getNextStepId(0, docId);
	}

	public static int getStartAssignmentIdByTemplate(int templateId)
			throws Exception
	{
		return getAssignmentIdByTemplateAndAction(templateId, true);
	}

	public static int getEndAssignmentIdByTemplate(int templateId)
			throws Exception
	{
		return getAssignmentIdByTemplateAndAction(templateId, false);
	}

	/**
	 * @param prevId
	 * @param templateId
	 * @return id of an assignment with the given Prev_ID, or 0
	 * @throws Exception
	 */
	public static int getNextIdBySimpleSearch(int prevId, int templateId)
			throws Exception
	{
		int nextId = 0;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		String sqlStatement = "SELECT WF_Assignment_ID FROM WF_Assignments"
				+ " WHERE Prev_Id=? AND WF_Template_ID=?";
		try
		{
			int i = 1;
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			ps = con.prepareStatement(sqlStatement);
			ps.setInt(i++, prevId);
			ps.setInt(i++, templateId);
			rs = ps.executeQuery();
			if (rs.next())
			{
				nextId = rs.getInt("WF_Assignment_ID");
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getNextIdBySimpleSearch:", e);
			e.printStackTrace();
		}
		finally
		{
			if (ps != null)
			{
				ps.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return nextId;
	}

	/**
	 * Walks the assignment graph of the template to find the step following
	 * prevId.
	 * 
	 * @param prevId
	 * @param templateId
	 * @return int
	 * @throws Exception
	 */
	public static int getNextAssignmentId(int prevId, int templateId)
			throws Exception
	{
		int nextId = 0;
		List assignments = getAssignmentsForRouting(templateId);
		WFAssignments assAssignment = null;
		if (assignments != null)
		{
			int loopId = prevId;
			while (loopId != 0)
			{
				assAssignment = findAssignmentByPrevId(assignments, loopId);
				if (assAssignment != null)
				{
					nextId = assAssignment.getWfAssignmentId();
					break;
				}
				else
				{
					if (findAssignmentById(assignments, loopId) != null)
					{
						int prevAssignId = 0;
						int prevId1 = getPrevIdInList(assignments, loopId);
						while (prevId1 > 0)
						{
							assAssignment = findAssignmentByAnyId(assignments,
									prevId1);
							int wfAssignId = 0;
							if (assAssignment != null)
							{
								int typeId = assAssignment.getTypeId();
								wfAssignId = assAssignment
										.getWfAssignmentId();
								if (typeId == 3)
								{
									nextId = assAssignment.getWfAssignmentId();
									return nextId;
								}
								else if (typeId == 2
										&& wfAssignId != prevId1)
								{
									loopId = wfAssignId;
									break;
								}
								assAssignment = null;
							}
							else
							{
								return nextId;
							}
							prevId1 = getPrevIdInList(assignments, wfAssignId);
						}
						if (prevId1 == 0)
						{
							break;
						}
					}
					else
					{
						int agreeId = getAssignmentIdByAgreeOrReject(
								assignments, loopId);
						int typeId = getTypeIdByAgreeOrReject(assignments,
								loopId);
						if (typeId == 3)
						{
							nextId = agreeId;
							break;
						}
						else
						{
							loopId = getAssignmentIdByAgreeOrReject(
									assignments, loopId);
						}
					}
				}
			}
		}
		return nextId;
	}

	public static int getPrevIdInList(List assignments, int assignmentID)
	{
		for (int i = 0; i < assignments.size(); i++)
		{
			WFAssignments assAssignment = (WFAssignments) assignments.get(i);
			if (assAssignment.getWfAssignmentId() == assignmentID)
			{
				return assAssignment.getPrevId();
			}
		}
		return 0;
	}

	public static int getTypeIdByAgreeOrReject(List assignments,
			int assignmentID)
	{
		for (int i = 0; i < assignments.size(); i++)
		{
			WFAssignments assAssignment = (WFAssignments) assignments.get(i);
			if (assAssignment.getAgreeId() == assignmentID
					|| assAssignment.getRejectId() == assignmentID)
			{
				return assAssignment.getTypeId();
			}
		}
		return 0;
	}

	public static int getAssignmentIdByAgreeOrReject(List assignments,
			int assignmentID)
	{
		for (int i = 0; i < assignments.size(); i++)
		{
			WFAssignments assAssignment = (WFAssignments) assignments.get(i);
			if (assAssignment.getAgreeId() == assignmentID
					|| assAssignment.getRejectId() == assignmentID)
			{
				return assAssignment.getWfAssignmentId();
			}
		}
		return 0;
	}

	public static WFAssignments findAssignmentById(List assignments,
			int assignmentId)
	{
		for (int i = 0; i < assignments.size(); i++)
		{
			WFAssignments asg = (WFAssignments) assignments.get(i);
			if (asg.getWfAssignmentId() == assignmentId)
			{
				return asg;
			}
		}
		return null;
	}

	public static WFAssignments findAssignmentByPrevId(List assignments,
			int prevId)
	{
		for (int i = 0; i < assignments.size(); i++)
		{
			WFAssignments asg = (WFAssignments) assignments.get(i);
			if (asg.getPrevId() == prevId)
			{
				return asg;
			}
		}
		return null;
	}

	/**
	 * @param assignments
	 * @param agreeId
	 * @return the assignment whose own, agree or reject id equals agreeId
	 */
	public static WFAssignments findAssignmentByAnyId(List assignments,
			int agreeId)
	{
		for (int i = 0; i < assignments.size(); i++)
		{
			WFAssignments asg = (WFAssignments) assignments.get(i);
			if (asg.getWfAssignmentId() == agreeId
					|| asg.getAgreeId() == agreeId
					|| asg.getRejectId() == agreeId)
			{
				return asg;
			}
		}
		return null;
	}

	/**
	 * For routing used
	 * 
	 * @param newStepId
	 * @param templateId
	 * @return the next step id, or the end step id if none is found
	 * @throws Exception
	 */
	public static int getNextStepId(int newStepId, int templateId)
			throws Exception
	{
		int stepId = getNextIdBySimpleSearch(newStepId, templateId);
		if (stepId == 0)
		{
			stepId = getNextAssignmentId(newStepId, templateId);
		}
		if (stepId == 0)
		{
			stepId = getEndAssignmentIdByTemplate(templateId);
		}
		return stepId;
	}

	/**
	 * wf use to get the previous assignment name
	 * 
	 * @param domainId
	 * @param assignmentId
	 * @return name, or "" if not found
	 * @throws Exception
	 */
	public static String getPrevAssignmentName(String domainId, int assignmentId)
			throws Exception
	{
		Connection con = null;
		String selectStatement = null;
		ResultSet rs = null;
		int i = 1;
		String prevAsgName = "";
		PreparedStatement pstmt = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			selectStatement = "SELECT Name FROM WF_Assignments "
					+ "WHERE Domain_ID=? and "
					+ "(WF_Assignment_ID=? or Agree_ID=? or Reject_ID=? )";
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setString(i++, domainId);
			pstmt.setInt(i++, assignmentId);
			pstmt.setInt(i++, assignmentId);
			pstmt.setInt(i++, assignmentId);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				prevAsgName = rs.getString("Name");
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:getPrevAsgName:", e);
			e.printStackTrace();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return prevAsgName;
	}

	/**
	 * @param templateId
	 * @param start
	 *            true for the start step (action -1), false for the end step
	 *            (action 0)
	 * @return int
	 * @throws Exception
	 */
	public static int getAssignmentIdByTemplateAndAction(int templateId,
			boolean start) throws Exception
	{
		Connection con = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		int actionId = 0;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		int assignmentId = 0;
		try
		{
			if (start)
			{
				actionId = -1;
			}
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			stm = con
					.prepareStatement("SELECT WF_Assignment_ID FROM WF_Assignments"
							+ " WHERE WF_Template_ID = ? AND WF_Action_ID = ?");
			int i = 1;
			stm.setInt(i++, templateId);
			stm.setInt(i++, actionId);
			rs = stm.executeQuery();
			if (rs.next())
			{
				assignmentId = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (stm != null)
			{
				stm.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return assignmentId;
	}

	public static void duplicateMatrix(int oldId, int newId) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String insertStatement = new StringBuffer().append(
				"insert into WF_Assignment_Matrix ").append(
				"(WF_Assignment_ID, Operator_ID, Operator_Type, Action_Type, "
						+ "Next_Operator_ID, Next_Operator_Type) ").append(
				"(select  ").append(String.valueOf(newId)).append(
				" as WF_Assignment_ID, Operator_ID, Operator_Type, Action_Type, "
						+ "Next_Operator_ID, Next_Operator_Type ").append(
				"from WF_Assignment_Matrix where WF_Assignment_ID = ").append(
				String.valueOf(oldId)).append(")").toString();
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			pstmt = con.prepareStatement(insertStatement);
			pstmt.executeUpdate();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:duplicateMatrix:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param docId
	 * @param groupId
	 * @throws Exception
	 */
	public static void insertAclForDefaultFolder(int docId, int groupId)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String insertStatement = "{call usp_i_doc_acl_for_task(?,?)}";
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			int i = 1;
			pstmt = con.prepareCall(insertStatement);
			pstmt.setInt(i++, docId);
			pstmt.setInt(i++, groupId);
			pstmt.execute();
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:insertACLForDefaultFolder:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
	}

	/**
	 * @param domainID
	 * @param roleID
	 * @return List of Operator (type "P") having the role in the domain
	 * @throws Exception
	 */
	public static List getOperatorsByRoleAndDomain(String domainID,
			String roleID) throws Exception
	{
		List operatorList = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT r.User_ID FROM User_Role r, User_Domain d "
					+ "WHERE r.User_ID=d.User_ID AND r.Role_ID=? AND "
					+ "d.Domain_ID=?";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setString(1, roleID);
			pstmt.setString(2, domainID);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				if (operatorList == null)
				{
					operatorList = new LinkedList();
				}
				Operator oper = new Operator();
				oper.setOperatorID(rs.getString("User_ID"));
				oper.setOperatorType("P");
				operatorList.add(oper);
				oper = null;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
		return operatorList;
	}

	private static void updateRejectId(Connection con, WFAssignments asso,
			UserSession session) throws SQLException, Exception
	{
		if (asso != null)
		{
			int typeId = asso.getTypeId();
			if (typeId == 3 || typeId == 6 || typeId == 10)
			{
				int i = 1;
				PreparedStatement pstmt = null;
				pstmt = con
						.prepareStatement("UPDATE WF_Assignments SET Reject_ID=? "
								+ "WHERE WF_Assignment_ID=? and Domain_ID=?");
				pstmt.setInt(i++, asso.getRejectId());
				pstmt.setInt(i++, asso.getWfAssignmentId());
				pstmt.setString(i++, session.getDomainId());
				pstmt.executeUpdate();
			}
		}
	}

	/**
	 * @param templateID
	 * @return List of the template's assignments with action 1, 2, 3 or 6
	 * @throws Exception
	 */
	public static List getAssignmentsForRouting(int templateID)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String selectStatement = null;
		ResultSet rs = null;
		List assignments = null;
		WFAssignments assign = null;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			List asgList = null;
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			selectStatement = "SELECT WF_Assignment_ID, Prev_ID, "
					+ "Agree_ID, Reject_ID, WF_Action_ID "
					+ "FROM WF_Assignments "
					+ "WHERE WF_Template_ID=? AND "
					+ "( WF_Action_ID>0 AND WF_Action_ID<4 OR WF_Action_ID = 6 )";
			pstmt = con.prepareStatement(selectStatement);
			pstmt.setInt(1, templateID);
			rs = pstmt.executeQuery();
			assignments = new LinkedList();
			while (rs.next())
			{
				assign = new WFAssignments();
				assign.setWfAssignmentId(rs.getInt("WF_Assignment_ID"));
				assign.setPrevId(rs.getInt("Prev_ID"));
				assign.setAgreeId(rs.getInt("Agree_ID"));
				assign.setRejectId(rs.getInt("Reject_ID"));
				assign.setTypeId(rs.getInt("WF_Action_ID"));
				assignments.add(assign);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			rs = null;
		}
		return assignments;
	}

	/**
	 * Calls usp_i_wf_new_ver to create a new version of the template and
	 * copies the assignments of the current version to it.
	 * 
	 * @param session
	 * @param currentTemplateID
	 * @return the new template id
	 * @throws Exception
	 */
	public static int createNewVersion(UserSession session, int currentTemplateID)
			throws Exception
	{
		Connection con = null;
		CallableStatement cstm = null;
		int i = 1;
		int newTemplateId = -1;
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			cstm = con.prepareCall("{call usp_i_wf_new_ver(?,?)}");
			cstm.setInt(i++, currentTemplateID);
			cstm.registerOutParameter(i, java.sql.Types.INTEGER);
			cstm.execute();
			newTemplateId = cstm.getInt(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (cstm != null)
			{
				cstm.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
		}
		if (newTemplateId > 0)
		{
			WorkflowDefinition oldAsso = loadTemplateRow(currentTemplateID, session);
			if (oldAsso != null)
			{
				loadAssignments(oldAsso, currentTemplateID, session);
				saveAssignmentsForTemplate(session, oldAsso, newTemplateId);
			}
		}
		return newTemplateId;
	}

	/**
	 * Archives the templates with the same name and saves the template as the
	 * next version.
	 * 
	 * @param session
	 * @param asso
	 * @throws Exception
	 */
	public static void saveNewVersion(UserSession session, WorkflowDefinition asso)
			throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		WorkflowDefinition copyAsso = null;
		ResultSet rs = null;
		int templateID = 0;
		if (asso == null)
		{
			return;
		}
		Date lastUpdate = asso.getUpdateDate();
		DbConnectionManager dcMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			if (dcMgr == null)
			{
				dcMgr = DbConnectionManager.getInstance(AppConfig.getConfig());
			}
			con = dcMgr.getConnection();
			archiveTemplateByName(asso.getName(), session);
			float version = getNextVersionNumber(asso.getName(), session);
			asso.setActive(false);
			asso.setVersion(version);
			java.io.InputStream graph = WFTaskDataAction.getGraphStream(asso.getTemplateId());
			templateID = insertTemplate(con, rs, asso, session, lastUpdate);
			insertTemplateDocTypes(con, asso.getSteps(), templateID);
			insertAclEntry(con, session.userId, "P", "1:1:1:1", "T", templateID);
			deleteMonitors(con, asso.getApprovers(), templateID);
			asso.setTemplateId(templateID);
			// the new version keeps the layout its template was sent with
			if (graph != null)
				WFTaskDataAction.saveGraph(templateID, graph.readAllBytes());
			buildAssignments(session, asso);
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(
					"WFTemplateDataAction:saveTemplate:", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (con != null)
			{
				dcMgr.releaseConnection(con);
			}
			pstmt = null;
		}
	}
}
