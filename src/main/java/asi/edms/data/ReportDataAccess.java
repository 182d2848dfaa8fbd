/*
 * Runs three paged report stored procedures (user, access and email) and maps their rows into
 * collection objects, and stores a user type per session. Each report method creates the shared
 * connection manager on first use, binds the same seven parameters in the same order, copies every
 * row into an entry, sets page size and page number on the result, and closes the statement and
 * releases the connection in finally. Only the user report validates its request first.
 * saveUserType writes a session's user type by trying an UPDATE and falling back to an INSERT.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.GroupMember;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ReportDataAccess
{
    /**
     * Built on the first call to any method and reused by this instance afterwards; every finally
     * block hands its connection back to this manager.
     */
    private DbConnectionManager connectionManager = null;
    private AccessManager commonHelper = null;
    private int timeout = 0;

    /**
     * Pages through usp_s_user_report and returns one GroupMember per row in an ItemCollection,
     * throwing before any database work when the request fails validation.
     */
    public ItemCollection getUserReport(UserSession sessionInfo,
                               UserReportRequest request)
                               throws Exception {
        ItemCollection result = new ItemCollection();

        Connection connection = null;
        CallableStatement sqlStatement = null;
        ResultSet resultSet = null;

        int totalPage = 0;

        // Validation comes before the connection is taken, so a rejected request throws without
        // borrowing a connection.
        validateUserReportRequest(request);

        try {

            // Lazy creation from the application configuration; later calls on this instance skip
            // it.
            if (connectionManager==null)
               connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = connectionManager.getConnection();

            sqlStatement = connection.
                           prepareCall(
                "{call usp_s_user_report(?,?,?,?,?, ?,?)} ");
           
            // The binding order must match the procedure's seven placeholders: start date, end
            // date, sort type, sort order, page size, page number, then the domain id.
            int i = 1;
            sqlStatement.setDate(i++, request.getStartDate());
            sqlStatement.setDate(i++, request.getEndDate());
            sqlStatement.setInt(i++, request.getSortType());
            sqlStatement.setInt(i++, request.getSortOrder());
            sqlStatement.setInt(i++, request.getPageSize());
            sqlStatement.setInt(i++, request.getPageNum());
            // The domain id comes from the session, not from the request.
            sqlStatement.setString(i++, sessionInfo.getDomainId());
            
            resultSet = sqlStatement.executeQuery();

            while(resultSet.next()) {
                GroupMember entry = new GroupMember();
                entry.setCountry(resultSet.getString("Country"));
                entry.setEmail(resultSet.getString("Email"));
                entry.setMembership(resultSet.getString("Membership"));
                entry.setGroup(resultSet.getString("Company")); // the organization the report shows
                entry.setUserId(resultSet.getString("User_ID"));
                entry.setRegisterDate(resultSet.getString("Register_Date"));
                entry.setUserLogin(resultSet.getString("User_Login"));
                entry.setUserName(resultSet.getString("User_Name"));
                // Every row carries Total_Page and it is written again on each row, so the last
                // row's value stays; with no rows setPageSize is never called.
                totalPage = resultSet.getInt("Total_Page");
                result.setPageSize(totalPage);
                result.addItem(entry);
            }
            // The page number is copied from the request even when the procedure returned no rows.
            result.setPageNum(request.getPageNum());
        } catch (Exception ex) {
            // Exceptions are rethrown unchanged; the catch exists only so the finally block still
            // runs cleanup.
            throw ex;
        } finally {
            // The statement is closed before the connection goes back to the manager.
            if (sqlStatement != null)
                sqlStatement.close();
            if (connection != null)
                connectionManager.releaseConnection(connection);
            connection = null;
        }
        return result;
    }

    /**
     * Accepts only sort type 1 and a positive page size; for example sortType 2 or pageSize 0
     * throws a plain Exception whose message names the rule. Sort order, page number and the dates
     * are not checked.
     */
    public void validateUserReportRequest(UserReportRequest request) throws Exception {
        if(request.getSortType() != 1) {
            throw new Exception("UserReportRequest is not valid: sortType must equal to 1 for the time being.");
        }
        if(request.getPageSize()<=0) {
            throw new Exception("UserReportRequest is not valid: pageSize must be greater than 0.");
        }
    }
    /**
     * Same flow as getUserReport against usp_s_access_report, but with no request validation; each
     * row becomes a SystemUsageData in an ItemList.
     */
    public ItemList getAccessReport(UserSession sessionInfo,
                               UserAccessReportRequest request)
                               throws Exception {
        ItemList result = new ItemList();

        Connection connection = null;
        CallableStatement sqlStatement = null;
        ResultSet resultSet = null;

        int totalPage = 0;


        try {

            if (connectionManager==null)
               connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = connectionManager.getConnection();

            sqlStatement = connection.
                           prepareCall("{call usp_s_access_report(?,?,?,?,?, ?,?)} ");
            int i = 1;
            sqlStatement.setDate(i++, request.getStartDate());
            sqlStatement.setDate(i++, request.getEndDate());
            sqlStatement.setInt(i++, request.getSortType());
            sqlStatement.setInt(i++, request.getSortOrder());
            sqlStatement.setInt(i++, request.getPageSize());
            sqlStatement.setInt(i++, request.getPageNum());
            sqlStatement.setString(i++, sessionInfo.getDomainId());
            
            resultSet = sqlStatement.executeQuery();
                           
            while(resultSet.next()) {
                SystemUsageData entry = new SystemUsageData();
                entry.setIpAddress(resultSet.getString("IP_Address"));
                entry.setOperation(resultSet.getString("Operation"));
                // Operation_Num is read as an int and stored as the entry's count.
                entry.setCount(resultSet.getInt("Operation_Num"));
                entry.setUserLogin(resultSet.getString("User_Login"));
                entry.setVisitDate(resultSet.getString("Visit_Date"));
                entry.setUserId(resultSet.getString("User_ID"));

                // As in the user report, the last row's Total_Page is what the result keeps.
                totalPage = resultSet.getInt("Total_Page");
                result.setPageSize(totalPage);
                result.addItem(entry);
            }
            result.setPageNum(request.getPageNum());
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (sqlStatement != null)
                sqlStatement.close();
            if (connection != null)
                connectionManager.releaseConnection(connection);
            connection = null;
        }
        return result;
    }


    /**
     * Same flow against usp_s_email_report, again without validation, filling a PagedItemList with
     * one EmailReportEntry per row.
     */
    public PagedItemList getEmailReport(UserSession sessionInfo,
                               EmailReportRequest request)
                               throws Exception {
        PagedItemList result = new PagedItemList();

        Connection connection = null;
        CallableStatement sqlStatement = null;
        ResultSet resultSet = null;

        int totalPage = 0;


        try {

            if (connectionManager==null)
               connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = connectionManager.getConnection();

            sqlStatement = connection.
                           prepareCall(
                "{call usp_s_email_report(?,?,?,?,?, ?,?)} ");
            int i = 1;
            sqlStatement.setDate(i++, request.getStartDate());
            sqlStatement.setDate(i++, request.getEndDate());
            sqlStatement.setInt(i++, request.getSortType());
            sqlStatement.setInt(i++, request.getSortOrder());
            sqlStatement.setInt(i++, request.getPageSize());
            sqlStatement.setInt(i++, request.getPageNum());
            sqlStatement.setString(i++, sessionInfo.getDomainId());
            
            resultSet = sqlStatement.executeQuery();

            while(resultSet.next()) {
                EmailReportEntry entry = new EmailReportEntry();
                entry.setSentDate(resultSet.getString("Sent_Date"));
                entry.setSender(resultSet.getString("Sender"));
                // The Receiver column is stored as the entry's recipients.
                entry.setRecipients(resultSet.getString("Receiver"));
                entry.setUserLogin(resultSet.getString("User_Login"));
                entry.setUserId(resultSet.getString("User_ID"));
                entry.setSubject(resultSet.getString("Subject"));
                // Action_Type and Resource_ID are read as ints, unlike the text columns around
                // them.
                entry.setActionType(resultSet.getInt("Action_Type"));
                entry.setResourceId(resultSet.getInt("Resource_ID"));                
                totalPage = resultSet.getInt("Total_Page");
                result.setPageSize(totalPage);
                result.addItem(entry);
            }
            // Page number again comes from the request, not from the result set.
            result.setPageNum(request.getPageNum());
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (sqlStatement != null)
                sqlStatement.close();
            if (connection != null)
                connectionManager.releaseConnection(connection);
            connection = null;
        }
        return result;
    }

    /**
     * Writes the user type for a session: the UPDATE runs first and an INSERT follows only when
     * the UPDATE changed no rows, so an existing row is overwritten and a new session gets one.
     */
    public void saveUserType(String sessionId, String userType) throws Exception {
        
        Connection connection = null;
        PreparedStatement sqlStatement = null;
        
        
        try {
            if (connectionManager==null)
               connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = connectionManager.getConnection();
            
            // The two statements bind in opposite orders: user type then session id for the
            // UPDATE, session id then user type for the INSERT.
            String updateCmd = "UPDATE report_usertype_session SET user_type = ? WHERE session_id = ?";
            String insertCmd = "INSERT INTO report_usertype_session(session_id, user_type) values(?,?)";
            
            sqlStatement = connection.prepareStatement(updateCmd);
            sqlStatement.setString(1, userType);
            sqlStatement.setString(2, sessionId);
            
            int result = sqlStatement.executeUpdate();
            
            // no row for this session yet, so add one
            if (result==0) {
                // The update statement is closed before the variable is reused, because the
                // finally block only closes whichever statement the variable holds at the end.
                sqlStatement.close();
                sqlStatement = connection.prepareStatement(insertCmd);
                sqlStatement.setString(1, sessionId);
                sqlStatement.setString(2, userType);
                sqlStatement.executeUpdate();
            }
            
        } catch (Exception ex) {
            // Failures from either statement are rethrown unchanged after the finally cleanup.
            throw ex;
        } finally {
            if (sqlStatement != null)
                sqlStatement.close();
            if (connection != null) {
                connectionManager.releaseConnection(connection);
            }
        }
    
    }

}
