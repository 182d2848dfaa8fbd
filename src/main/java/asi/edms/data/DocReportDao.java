/*
 * Runs a paged activity report through the stored procedure usp_s_doc_report and collects the rows
 * into a ReportResult. queryReport validates the request first, then fetches the
 * DbConnectionManager lazily. It binds the date range, the sort and paging values and the
 * session's domain id, and maps each returned row to a ValueRange. The statement and connection
 * are released whether the query succeeds or fails.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class DocReportDao {
	
	/**
	 * Created on the first query and reused by every later query on this instance.
	 */
	private DbConnectionManager utilityDb = null;
	private AccessManager accessManager = null;
	private int reportCount = 0;	
	
	public DocReportDao(){
		
	}

	/**
	 * Validation runs before any connection is taken, so a bad request throws without touching the
	 * database.
	 */
	public ReportResult queryReport(UserSession userSession, DocReportRequest request)
	throws Exception{
		
	    ReportResult result = new ReportResult();
		Connection connection = null;
		CallableStatement statement = null;
		String sp = null;
		ResultSet resultSet = null;
		
		validateRequest(request);
		
		try{
			if(utilityDb == null) utilityDb = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			connection = utilityDb.getConnection();
			
			sp = "{call usp_s_doc_report(?,?,?,?,?, ?,?)} ";
			statement = connection.prepareCall(sp);
			
			int param = 1;
			statement.setDate(param++, request.getStartDate());
			statement.setDate(param++, request.getEndDate());
			statement.setInt(param++, request.getSortType());
			statement.setInt(param++, request.getSortOrder());
			statement.setInt(param++, request.getPageSize());
			statement.setInt(param++, request.getPageNum());
			// The seventh argument comes from the session and not from the request.
			statement.setString(param++, userSession.getDomainId());

			
			resultSet = statement.executeQuery();
			
			ValueRange row = null;
			
			while(resultSet.next()){
			
				row = new ValueRange();
				row.setResourceName(resultSet.getString("FR_Name"));
				row.setResourceType(resultSet.getString("FR_Type"));
				row.setOperation(resultSet.getString("Operation"));
				row.setOperationDate(resultSet.getString("Operation_Date"));
				row.setOperationNum(resultSet.getInt("Operation_Num"));
				row.setIpAddress(resultSet.getString("IP_Address"));
				row.setUserLogin(resultSet.getString("User_Login"));
				row.setUserId(resultSet.getString("User_ID"));
				row.setResourceId(resultSet.getInt("Doc_Resource_ID"));
				// Total_Page is read on every row and passed to setPageSize, so after the loop the
				// last row's value remains; with no rows it is never set.
				result.setPageSize(resultSet.getInt("Total_Page"));
				result.addItem(row);
			}
			
			// The page number echoes the request and is not read from the result set.
			result.setPageNum(request.getPageNum());
			
		}catch(Exception e){
			if(statement != null)
			{
				statement.close();
				statement = null;
			}
			if(connection != null)
			{
				utilityDb.releaseConnection(connection);
				connection = null;
			}
			throw e;
		} finally {
			if(statement != null)
			{
				statement.close();
				statement = null;
			}
			if(connection != null)
			{
				utilityDb.releaseConnection(connection);
				connection = null;
			}
			
		}
		
		return result;
	}
	
	/**
	 * Only sortType 1 passes and pageSize must be positive, so sortType 2 or pageSize 0 each
	 * throw; dates, sort order and page number are not checked.
	 */
	public void validateRequest(DocReportRequest request) throws Exception{
		if(request.getSortType() != 1){
			throw new Exception("DocReportRequest is not valid: sortType must equal to 1 for the time being.");
		}
		
		if(request.getPageSize() <= 0){
			throw new Exception("DocReportRequest is not valid: pageSize must be greater than 0.");
		}
	}
	
	

}
