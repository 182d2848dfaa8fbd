/*
 * Holds the end step of one workflow template and writes it through JDBC. saveToDatabase takes a
 * pooled connection and calls findEndStep to see whether a WF_Action_ID 0 row already exists for
 * the template and domain. It then runs updateEndStep or createEndStep, each of which finishes by
 * writing the operator list as ACL entries keyed by the assignment id. On the update path
 * findEndStep must run first, because it copies the found row's id into this object's asgnId,
 * which updateEndStep passes on. A template contribution, when set, is saved afterwards through
 * its own DAO.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import asi.utility.DbConnectionManager;
import asi.utility.Logger;

/**
 * Workflow end step of a template: the WF_Assignments row whose WF_Action_ID is 0, keyed by
 * template id and domain id, with its notification policy, distribution method, show-document
 * flag, ACL operator list and the template contribution.
 */
public class WFEndStep
{
	private String name = null;
	private int asgnId = 0;
	private int templateId = 0;
	private String userId = null;
	private String domainId = null;
	private List operator = null;
	private int notificationPolicyId = 0;
	private int distributionMethod = 0;
	private boolean showDocument = false;
	private WFTemplateContribution contribution = null;
	/**
	 * Written as Create_Date on insert; taken from the clock when the object is built, so a later
	 * insert still records construction time.
	 */
	private Date date = null;

	public WFEndStep()
	{
		date = new Date(System.currentTimeMillis());
	}

	public WFEndStep(String userId, String domainId, int templateId, String name, int asgnId,
			int notificationPolicyId, int distributionMethod, boolean showDocument)
	{
		this.userId = userId;
		this.domainId = domainId;
		this.templateId = templateId;
		this.name = name;
		this.asgnId = asgnId;
		this.notificationPolicyId = notificationPolicyId;
		this.distributionMethod = distributionMethod;
		this.showDocument = showDocument;
		this.date = new Date(System.currentTimeMillis());
	}

	/**
	 * For when the operator list is known but the assignment id is not; asgnId starts at 0 and is
	 * filled by findEndStep or createEndStep during a save.
	 */
	public WFEndStep(String userId, String domainId, int templateId, String name, List operator,
			int notificationPolicyId, int distributionMethod, boolean showDocument)
	{
		this(userId, domainId, templateId, name, 0, notificationPolicyId, distributionMethod, showDocument);
		this.operator = operator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getAssignmentId() {
		return asgnId;
	}

	public void setAssignmentId(int asgnId) {
		this.asgnId = asgnId;
	}

	public int getDistributionMethodId() {
		return distributionMethod;
	}

	public void setDistributionMethod(int distributionMethod) {
		this.distributionMethod = distributionMethod;
	}

	public int getNotificationPolicyId() {
		return notificationPolicyId;
	}

	public void setNotificationPolicyId(int notificationPolicyId) {
		this.notificationPolicyId = notificationPolicyId;
	}

	public boolean getShowDocument() {
		return showDocument;
	}

	public void setShowDocument(boolean showDocument) {
		this.showDocument = showDocument;
	}

	public List getOperator() {
		return operator;
	}

	public void setOperator(List operator) {
		this.operator = operator;
	}

	public WFTemplateContribution getWFTemplateContribution() {
		return contribution;
	}

	public void setWFTemplateContribution(WFTemplateContribution contribution) {
		this.contribution = contribution;
	}

	/**
	 * Looks up the end step of templateId in domainId; sets asgnId when a row is found.
	 */
	public WFEndStep findEndStep(Connection connection, int templateId, String domainId) throws Exception
	{
		// Returns a new WFEndStep built from the row, not this object, yet also writes the found
		// id into this.asgnId; only the first matching row is read, and null means none exists.
		WFEndStep endStep = null;
		PreparedStatement stmt = connection.prepareStatement(
				"SELECT Create_User_ID, Name, WF_Assignment_ID, WF_NP_ID, Distribute_Method, Show_Document " +
				"FROM WF_Assignments WHERE WF_Template_ID=? and Domain_ID=? and WF_Action_ID=0");
		try
		{
			stmt.setInt(1, templateId);
			stmt.setString(2, domainId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				this.asgnId = rs.getInt("WF_Assignment_ID");
				// Template and domain come from the arguments, not the row, and the returned copy
				// carries no operator list or contribution.
				endStep = new WFEndStep(rs.getString("Create_User_ID"), domainId, templateId,
						rs.getString("Name"), asgnId, rs.getInt("WF_NP_ID"),
						rs.getInt("Distribute_Method"), rs.getBoolean("Show_Document"));
			}
			rs.close();
		}
		finally
		{
			stmt.close();
		}
		return endStep;
	}

	/**
	 * Updates the end step row by template and domain, then replaces its ACL entries.
	 */
	public static void updateEndStep(Connection connection, WFEndStep endStep) throws Exception
	{
		PreparedStatement stmt = connection.prepareStatement(
				"UPDATE WF_Assignments SET Name=?, WF_NP_ID=?, Distribute_Method=?, Show_Document=? " +
				"WHERE WF_Template_ID=? and Domain_ID=? and WF_Action_ID=0");
		try
		{
			// Parameters follow the SQL text: the four SET values take 1 to 4, then template id
			// takes 5 and domain id takes 6.
			int index = 1;
			stmt.setString(index++, endStep.getName());
			stmt.setInt(index++, endStep.getNotificationPolicyId());
			stmt.setInt(index++, endStep.getDistributionMethodId());
			stmt.setBoolean(index++, endStep.getShowDocument());
			stmt.setInt(index++, endStep.getTemplateId());
			stmt.setString(index++, endStep.getDomainId());
			stmt.executeUpdate();
		}
		finally
		{
			stmt.close();
		}
		// Runs whether or not the UPDATE matched a row, using the assignment id already on
		// endStep, which saveToDatabase sets by calling findEndStep first.
		StepOperatorWriter.replaceAclEntries(connection, endStep.getOperator(), -1, endStep.getAssignmentId());
	}

	/**
	 * Inserts an end step, stores the generated assignment id on endStep and writes its ACL entries.
	 */
	public static void createEndStep(Connection connection, WFEndStep endStep) throws Exception
	{
		CallableStatement stmt = null;
		ResultSet resultset = null;
		try
		{
			// A T-SQL batch: the insert and a read of @@IDENTITY run in one call, and the new id
			// comes back as a one-row result column named id.
			String sql = "declare @iv_id as bigint " +
					"SET @iv_id = 0 " +
					"INSERT INTO WF_Assignments(WF_Template_ID, Name, WF_Action_ID, Create_User_ID, Create_Date, Domain_ID, WF_NP_ID, Distribute_Method, Show_Document) " +
					"VALUES(?,?,?,?,?,?,?,?,?) " +
					"SET @iv_id = @@IDENTITY select @iv_id as id";
			stmt = connection.prepareCall(sql);
			int parameterIndex = 1;
			stmt.setInt(parameterIndex++, endStep.getTemplateId());
			stmt.setString(parameterIndex++, endStep.getName());
			// WF_Action_ID 0 marks the row as an end step; findEndStep and updateEndStep both
			// select on it.
			stmt.setInt(parameterIndex++, 0);
			stmt.setString(parameterIndex++, endStep.getUserId());
			stmt.setDate(parameterIndex++, endStep.date);
			stmt.setString(parameterIndex++, endStep.getDomainId());
			stmt.setInt(parameterIndex++, endStep.getNotificationPolicyId());
			stmt.setInt(parameterIndex++, endStep.getDistributionMethodId());
			stmt.setBoolean(parameterIndex++, endStep.getShowDocument());
			resultset = stmt.executeQuery();
			// If no id row comes back, asgnId keeps its earlier value and the ACL insert below
			// uses that.
			if (resultset.next())
				endStep.setAssignmentId(resultset.getInt("id"));
		}
		catch (Exception ex)
		{
			Logger.getInstance().log(ex);
			// Rethrowing skips the ACL insert, so entries are written only after the row insert
			// succeeded.
			throw ex;
		}
		finally
		{
			if (resultset != null)
				resultset.close();
			if (stmt != null)
				stmt.close();
		}
		StepOperatorWriter.insertAclEntries(connection, endStep.getOperator(), -1, endStep.getAssignmentId());
	}

	// saves to database
	public void saveToDatabase() throws Exception
	{
		Connection connection = null;
		DbConnectionManager dbConnectMgr = DbConnectionManager.getDefaultInstance();
		try
		{
			connection = dbConnectMgr.getConnection();
			// The lookup both picks update or insert and, on a hit, sets the asgnId that
			// updateEndStep relies on.
			if (findEndStep(connection, templateId, domainId) != null)
				updateEndStep(connection, this);
			else
				createEndStep(connection, this);
			if (contribution != null)
				WFTemplateContributionDao.getInstance().saveContribution(contribution);
		}
		catch (Exception ex)
		{
			Logger.getInstance().log(ex);
			throw ex;
		}
		finally
		{
			if (connection != null)
				dbConnectMgr.releaseConnection(connection);
		}
	}
}
