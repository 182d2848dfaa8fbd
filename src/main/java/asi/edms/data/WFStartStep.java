/*
 * Models the start step of a workflow template, stored as the WF_Assignments row with WF_Action_ID
 * -1 for a template and domain, plus an operator list written through StepOperatorWriter.
 * saveToDatabase borrows a connection and uses findStartStep to see whether that row exists. It
 * then either updates the row or inserts it, and both paths end by writing operator ACL entries
 * for step -1 and the assignment id. The insert path gets the new id from the database; the update
 * path depends on findStartStep having copied the existing id into this object.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

public class WFStartStep
{
	private String name = null;
	private int asgnId = 0;
	private int templateId = 0;
	private String userId = null;
	private String domainId = null;
    private List operator = null;
	/**
	 * A java.sql.Date set to the construction time; it is written as Create_Date only when a new
	 * row is inserted.
	 */
	private Date date = null;
    private boolean checkViewPermission = false;
    
    private List matrix = null;
	
	/**
	 * Only the date is set here; template id, domain and name must come through setters before
	 * saving.
	 */
	public WFStartStep()
	{
		date = new Date(System.currentTimeMillis());
	}
	
	/**
	 * Used by findStartStep to describe a row it read; the operator list and view-permission flag
	 * stay at their defaults.
	 */
	public WFStartStep(String userId, String domainId, int templateId, String name, int asgnId)
	{
		this.templateId = templateId;
		this.name = name;
		this.asgnId = asgnId;
		this.operator = operator;
		this.userId = userId;
		this.domainId = domainId;
		this.checkViewPermission = checkViewPermission;
		this.date = new Date(System.currentTimeMillis());
	}
	
	/**
	 * For callers that know the operators but have no assignment id yet; asgnId stays 0 until
	 * findStartStep or createStartStep sets it.
	 */
	public WFStartStep(String userId, String domainId, int templateId, String name, List operator, boolean checkViewPermission)
	{
		this.templateId = templateId;
		this.name = name;
		this.operator = operator;
		this.userId = userId;
		this.domainId = domainId;
		this.checkViewPermission = checkViewPermission;
		this.date = new Date(System.currentTimeMillis());
	}
	
	public WFStartStep(String userId, String domainId, int templateId, String name, int asgnId, boolean checkViewPermission)
	{
		this.templateId = templateId;
		this.name = name;
		this.asgnId = asgnId;
		this.operator = operator;
		this.userId = userId;
		this.domainId = domainId;
		this.checkViewPermission = checkViewPermission;
		this.date = new Date(System.currentTimeMillis());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
    
    public void setOperator(List operator)
    {
        this.operator = operator;
    }
    
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }
	
    public List getOperator()
    {
        return operator;
    }

	public int getTemplateId() {
		return templateId;
	}

	public int getAssignmentId() {
		return asgnId;
	}

	public Date getDate() {
		return date;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public void setAssignmentId(int asgnId) {
		this.asgnId = asgnId;
	}
    
    public boolean getCheckViewPermission()
    {
        return checkViewPermission;
    }
    
    public void setCheckViewPermission(boolean checkViewPermission)
    {
        this.checkViewPermission = checkViewPermission;
    }
    
    public List getMatrix()
    {
        return matrix;
    }
    
    public void setMatrix(List matrix)
    {
        this.matrix = matrix;
    }



	public WFStartStep findStartStep(Connection connection, int templateId, String templateName) throws Exception 
	{
		WFStartStep startStep = null;
		PreparedStatement stmt = null;
		ResultSet resultset = null;
		
		// The -1 action id selects the start step row; the second argument is matched against
		// Domain_ID, and saveToDatabase passes domainId there.
		String sql = 	"SELECT Create_User_ID, Name, WF_Assignment_ID " +
						"FROM WF_Assignments " +
						"WHERE WF_Template_ID=? and Domain_ID=? and WF_Action_ID=-1";
		
		stmt = connection.prepareStatement(sql);
		stmt.setInt(1, templateId);
		stmt.setString(2, templateName);
		resultset = stmt.executeQuery();

		if(resultset.next()) 
		{
			String userId = resultset.getString("Create_User_ID");
			String name = resultset.getString("Name");
			int id = resultset.getInt("WF_Assignment_ID");
			// Copies the found id onto this object as a side effect. updateStartStep reads
			// getAssignmentId from this object when it replaces ACL entries, so without this line
			// it would use whatever id the object held before.
			this.asgnId = id;
			startStep = new WFStartStep(userId, templateName, templateId, name, id);
		}
		
		if(stmt != null)
			stmt.close();
		
		// Null means no start row exists for that template and domain.
		return startStep;
	}
	
	public static void updateStartStep(Connection connection, WFStartStep startStep) throws Exception 
	{
		// Only the name and the view-permission flag change; the template id, domain and -1 action
		// id locate the row and are not updated.
		String sql = "UPDATE WF_Assignments SET Name=?, Check_View_Permission=? WHERE WF_Template_ID=? and Domain_ID=? and WF_ACTION_ID=-1";
		PreparedStatement stmt = null;
		
		int index = 1;
        
		stmt = connection.prepareStatement(sql);
		stmt.setString(index++, startStep.getName());
        stmt.setBoolean(index++, startStep.getCheckViewPermission());
		stmt.setInt(index++, startStep.getTemplateId());
		stmt.setString(index++, startStep.getDomainId());
		stmt.executeUpdate();
		
		if(stmt != null)
			stmt.close();
		
		// Runs after the row update and replaces the ACL entries for step -1 and the assignment
		// id, so the assignment id must already be set on startStep.
		StepOperatorWriter.replaceAclEntries(connection, startStep.getOperator(), -1, startStep.getAssignmentId());
	}
	
	public static void createStartStep(Connection connection, WFStartStep startStep) throws Exception
	{
		CallableStatement stmt = null;
        String dbflag = null;
		ResultSet resultset = null;          
            
		try 
		{
            dbflag = AppConfig.getInstance().getProperty("DATABASE");
            
            String sql = "";
            
            if(dbflag !=null && dbflag.equalsIgnoreCase("ORACLE"))
            {
                // Eight placeholders: the seven inputs bound below, in order, followed by an
                // output parameter that returns the new assignment id.
                sql = "{call USP_I_WF_ASSIGNMENT_START(?,?,?,?,?, ?,?,?)}"; 
            }
            else
            {
                // A batch that inserts the row and selects @@IDENTITY as column id; its seven
                // placeholders follow the column-list order, which the bindings below must match.
                sql = "declare @iv_id as bigint " +
                        "SET @iv_id = 0 " +
                        "INSERT INTO WF_Assignments(WF_Template_ID, Name, WF_Action_ID, Create_User_ID, Create_Date, Domain_ID, Check_View_Permission) " +
                        "VALUES(?,?,?,?,?,?,?) " +
                        "SET @iv_id = @@IDENTITY select @iv_id as id";                    
            }
            
			stmt = connection.prepareCall(sql);
            
            int parameterIndex = 1; 

            stmt.setInt(parameterIndex++, startStep.getTemplateId());
            stmt.setString(parameterIndex++, startStep.getName());
            stmt.setInt(parameterIndex++, -1);
            stmt.setString(parameterIndex++, startStep.getUserId());
            stmt.setDate(parameterIndex++, startStep.getDate());
            stmt.setString(parameterIndex++, startStep.getDomainId());
            stmt.setBoolean(parameterIndex++ , startStep.getCheckViewPermission());            
            
            if(dbflag !=null && dbflag.equalsIgnoreCase("ORACLE"))
            {
                // After the seven inputs, parameterIndex is 8, the output slot.
                stmt.registerOutParameter(parameterIndex, java.sql.Types.INTEGER);             
            
                stmt.execute();                
                startStep.setAssignmentId(stmt.getInt(parameterIndex ));
            }
            else
            {
                resultset = stmt.executeQuery();                        
            				    
                // If no row comes back, the assignment id keeps its previous value.
                if(resultset.next()){
                    startStep.setAssignmentId(resultset.getInt("id"));
                }            
            }         
        }
		catch(Exception ex) 
		{
            Logger.getInstance().log(ex);
            ex.printStackTrace();
            // The exception is logged, printed and rethrown, so the operator ACL insert after this
            // block is skipped.
            throw ex;
		}
		finally
		{
			if(stmt != null)
				stmt.close();
            if(resultset != null)
                resultset.close();
		}
        
        //Persist operator
        StepOperatorWriter.insertAclEntries(connection, startStep.getOperator(), -1, startStep.getAssignmentId());
    }
	
	// saves to database
	public void saveToDatabase( ) throws Exception {
		 Connection connection= null;
		 WFStartStep startStep = null;
		 DbConnectionManager dbConnectMgr = DbConnectionManager.getDefaultInstance();

			try 
			{
			  connection = dbConnectMgr.getConnection();
			  // The returned object only shows whether the row exists; both branches write this
			  // object, not the one returned.
			  startStep = findStartStep( connection, templateId, domainId);
				if (startStep != null)
				{
					updateStartStep(connection, this);
				}
				else 
				{	 
					createStartStep(connection, this);
				}
			}
			catch ( Exception ex )
			{
				Logger.getInstance().log( ex );
				throw ex;
			}
			finally
			{
				// The connection is released on success and on failure alike.
				if ( connection != null )
					dbConnectMgr.releaseConnection( connection );
			}
	}
	
}
