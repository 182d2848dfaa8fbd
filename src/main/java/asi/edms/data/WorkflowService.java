/*
 * Static data helpers that update assignment statuses, insert assignment statuses and
 * transactions, and update task statuses. Each method takes the default connection manager, or
 * builds one from AppConfig when there is none, stores it in the shared static field and borrows a
 * connection from it. The DATABASE property picks the SQL: ORACLE, in any letter case, uses
 * SYSDATE or stored procedures with out parameters, while any other value or none uses getdate()
 * and a batch that selects @@IDENTITY. Every method closes its statement and releases its
 * connection in finally; insertAssignmentStatus logs SQL errors and returns null, the others log
 * and rethrow.
 */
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
import java.sql.Types;

public class WorkflowService {
    /**
     * The manager the last connection came from; the finally blocks hand connections back to it.
     */
    private static DbConnectionManager connectionManager = null;

    public WorkflowService() {
        super();
    }

    /**
     * Sets the status of one WF_Asgn_Status_ID row and stamps both its start and end dates with
     * the database's current time; the affected row count is not returned, so callers cannot tell
     * whether any row matched.
     */
    public static void updateAssignmentStatus(
        int wfAsgnStatusId, int status) throws Exception {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int rowCount = 0;

        try {
            // The default instance is preferred; a manager is built from AppConfig only when none
            // exists.
            DbConnectionManager dbMgr =
                DbConnectionManager.getDefaultInstance();
    
            if (dbMgr == null) {
                dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            
            // Recorded in the shared field that the finally block releases through.
            connectionManager = dbMgr;
            connection = dbMgr.getConnection();
            
            String cmd = "";
            String dbType = AppConfig.getInstance().getProperty("DATABASE");
    
            // Any value other than ORACLE, or a missing property, selects the getdate() form.
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                cmd = "UPDATE WF_Assignment_Status" +
                    " SET Status=?, Start_Date=SYSDATE, End_Date=SYSDATE" +
                    " WHERE WF_Asgn_Status_ID=? ";
            }
            else {
                cmd = "UPDATE WF_Assignment_Status" +
                    " SET Status=?, Start_Date=getdate(), End_Date=getdate()" +
                    " WHERE WF_Asgn_Status_ID=? ";
            }
            statement = connection.prepareStatement(cmd);
    
            int i = 1;
            statement.setInt(i++, status);
            statement.setInt(i++, wfAsgnStatusId);
    
            rowCount = statement.executeUpdate();
        } catch (SQLException se) {
            // SQL errors are logged and printed before rethrowing; other exceptions pass through
            // unchanged.
            Logger.getInstance().logError("WFEngineDataAction:updateAssignmentStatusValue:", se);
            se.printStackTrace();
            throw se;
        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
    
            if (connection != null && connectionManager != null)
                connectionManager.releaseConnection(connection);
            
            connection = null;
        }
    }

    /**
     * Adds an assignment status row and returns a WorkflowItem whose status id is the new row id,
     * or null when either argument is null, no id comes back, or a SQL error is logged.
     */
    public static WorkflowItem insertAssignmentStatus(UserSession _session,
        WFAssignments assignment,
        WorkflowInfo processInfo, int level) throws Exception {
        WorkflowItem item = null;

        if (processInfo == null || assignment == null) {
            return item;
        }

        Connection connection = null;
        CallableStatement statement = null;
        ResultSet resultSet = null;

        // One date is taken up front and used both as the bound Start_Date and as the returned
        // item's start date, so the two match.
        Date curDate = new Date(new java.util.Date().getTime());
        int id = 0;

        try {
            DbConnectionManager dbMgr =
                DbConnectionManager.getDefaultInstance();
    
            if (dbMgr == null) {
                dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            
            connectionManager = dbMgr;
            connection = dbMgr.getConnection();
            
            String cmd = "";
            String dbType = AppConfig.getInstance().getProperty("DATABASE");
    
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                cmd = "{call USP_I_WF_ASSIGNMENT_STATUS(?,?,?,?,?)}";
            }
            else {
                // The other path runs a batch that inserts the row, then selects its identity as a
                // column named id, which executeQuery reads back.
                cmd = "declare @iv_id as bigint" +
                    " SET @iv_id = 0" +
                    " INSERT INTO WF_Assignment_Status (WF_Assignment_ID, WF_Task_ID, Status, Start_Date)" +
                    " VALUES(?,?,?,?)" +
                    " SET @iv_id = @@IDENTITY" +
                    " select @iv_id as id";
            }
            statement = connection.prepareCall(cmd);
    
            int i = 1;
            // Binding order must match the column list: assignment id, then processInfo task id
            // into WF_Task_ID, then level into Status, then the date.
            statement.setInt(i++, assignment.getWfAssignmentId());
            statement.setInt(i++, processInfo.getTaskId());
            statement.setInt(i++, level);
            statement.setDate(i++, curDate);
    
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                // the procedure returns the new id in its last parameter
                statement.registerOutParameter(i, Types.INTEGER);
                                               
                statement.execute();
    
                // i was not advanced after the date, so it still equals 5, the position registered
                // as the out parameter.
                id = statement.getInt(i);
            }
            else {
                resultSet = statement.executeQuery();

                if (resultSet.next()) {
                    id = resultSet.getInt("id");
                }
            }
            // An id of 0, whether no row came back or the out value was 0, leaves item null.
            if (id > 0) {
                item = new WorkflowItem();
                item.setAsgnStatusId(id);
                item.setStatus(level);
                item.setStartDate(curDate);
                item.setAssignments(assignment);
            }
        } catch (SQLException se) {
            // Unlike the other methods, a SQL error here is only logged and printed, so the caller
            // receives null rather than an exception.
            Logger.getInstance().logError("WFEngineDataAction:updateTransaction:", se);
            se.printStackTrace();
        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
    
            if (connection != null && connectionManager != null)
                connectionManager.releaseConnection(connection);
            
            connection = null;
        }
        
        return item;
    }

    /**
     * Inserts one workflow transaction for the message's assignment status id, then writes the new
     * transaction id and the database time back into the message.
     */
    public static void insertTransaction(WFTransaction message) throws Exception {

        Connection connection = null;
        CallableStatement statement = null;
        ResultSet resultSet = null;

        try {
            DbConnectionManager dbMgr =
                DbConnectionManager.getDefaultInstance();
    
            if (dbMgr == null) {
                dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            
            connectionManager = dbMgr;
            connection = dbMgr.getConnection();
            
            String cmd = "";
            String dbType = AppConfig.getInstance().getProperty("DATABASE");
    
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                cmd = "{call usp_i_wf_transaction(?,?,?,?,?, ?,?,?,?)}";
            }
            else {
                // The message is bound inside convert(varchar(7000),?), matching the truncation
                // applied before binding.
                cmd = "declare @iv_id as bigint" +
                    " INSERT INTO WF_Transaction (WF_Asgn_Status_ID, Action_User_ID, IP_Address, Action_Type, Action_Date, Message, Attachment_ID, Attachment_Name)" +
                    " VALUES(?,?,?,?, getdate()," +
                    "convert(varchar(7000),?)," +
                    " ?,?)" +
                    " SET @iv_id = @@IDENTITY" +
                    " select @iv_id as id, getdate() as Action_Date";
            }
            statement = connection.prepareCall(cmd);

            int i = 1;
            statement.setInt(i++, message.getAssignment().getAsgnStatusId());
            statement.setString(i++, message.getActionUserId());
            statement.setString(i++, message.getIpAddress());
            statement.setInt(i++, message.getActionType());

            String memo = message.getMessage();
            
            // the message column holds at most 7000 characters
            if (memo != null && memo.length() > 7000)
                memo = memo.substring(0, 7000);
        
            // For example a 7500-character memo is cut to its first 7000 characters; a null memo
            // is bound as null.
            statement.setString(i++, memo);
            statement.setInt(i++, message.getAttachmentId());
            statement.setString(i++, message.getAttachmentName());
    
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                // After seven inputs i is 8; j keeps 8 for the date out parameter and i moves to 9
                // for the integer id, filling the nine placeholders.
                int j = i;
                statement.registerOutParameter(i++, Types.DATE);
                statement.registerOutParameter(i, Types.INTEGER);

                // Here the new id goes into the transaction id and the database time into its
                // action date; on a SQL error both are left as they were.
                statement.execute();
                
                message.setTransactionId(statement.getInt(i));
                message.setActionDate(statement.getDate(j));
            }
            else {
                // The other path reads id and Action_Date from the batch's final select; if no row
                // returns, the message keeps its previous values.
                resultSet = statement.executeQuery();

                if (resultSet.next()) {
                    message.setTransactionId(resultSet.getInt("id"));
                    message.setActionDate(resultSet.getDate("Action_Date"));
                }
            }
        } catch (SQLException se) {
            // SQL errors are logged and rethrown, so the caller learns of a failed insert.
            Logger.getInstance().logError("WFEngineDataAction:updateTransaction:", se);
            se.printStackTrace();
            throw se;
        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
    
            if (connection != null && connectionManager != null)
                connectionManager.releaseConnection(connection);
        }
    }

    /**
     * Sets a WF_Task's status and stamps Last_Update with the database's current time.
     */
    public static void updateTaskStatus(WorkflowInfo processInfo,
        int status) throws Exception {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int rowCount = 0;

        try {
            DbConnectionManager dbMgr =
                DbConnectionManager.getDefaultInstance();
    
            if (dbMgr == null) {
                dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            
            connectionManager = dbMgr;
            connection = dbMgr.getConnection();
            
            String cmd = "";
            String dbType = AppConfig.getInstance().getProperty("DATABASE");
    
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                // SYSDATE and getdate() both take the time from the database server, not from this
                // process.
                cmd = "UPDATE WF_Task SET Status=?, Last_Update=SYSDATE WHERE WF_Task_ID=? ";
            }
            else {
                cmd = "UPDATE WF_Task SET Status=?, Last_Update=getdate() WHERE WF_Task_ID=? ";
            }
            statement = connection.prepareStatement(cmd);
    
            int i = 1;
            statement.setInt(i++, status);
            // The WHERE id is taken from processInfo.getTaskId(), so callers must carry the task
            // id in that field.
            statement.setInt(i++, processInfo.getTaskId());
    
            // The updated row count is kept locally only; an unknown task id completes without
            // error.
            rowCount = statement.executeUpdate();

        } catch (SQLException se) {
            Logger.getInstance().logError("WFEngineDataAction:updateTaskStatusValue:", se);
            se.printStackTrace();
            throw se;
        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
    
            // The connection goes back through the shared field, which this call set just before
            // borrowing it.
            if (connection != null && connectionManager != null)
                connectionManager.releaseConnection(connection);
            
            connection = null;
        }
    }
}
