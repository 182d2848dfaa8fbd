/*
 * Writes download records over a pooled JDBC connection. insertDownload calls a stored procedure
 * with four inputs and returns the integer that the procedure writes to its fifth, output
 * parameter. markFailed sets one row's status to "F" by its id. The connection manager is fetched
 * on first use and kept in the instance. Each call closes its statement and returns its connection
 * to the pool in a finally block, so both are released whether the call succeeds or throws.
 */
package asi.advclt.docimp;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

public class DownloadDao
{

	/**
	 * Looked up from the configured data source on the first call, then reused by later calls on
	 * this instance.
	 */
	private DbConnectionManager database = null;

	public int insertDownload(String zipPath, int size, String logicalPath,
		String logoPath) throws Exception

	{

		int downloadId = 0;
		Connection dbc = null;
		String procCall = "{call usp_i_doc_downloads(?,?,?,?,?)}";
		CallableStatement statement = null;
		int outParamPos = 0;

		try
		{
			//get the connection from pool
			if(database == null)
			{
				database = DbConnectionManager.getInstance(AppConfig.getDataSourceName());
			}
			dbc = database.getConnection();
			statement = dbc.prepareCall(procCall);
			int i = 1;
			statement.setString(i++, zipPath);
			statement.setInt(i++, size);
			statement.setString(i++, logicalPath);
			statement.setString(i++, logoPath);
			// The output parameter follows the four inputs at position 5; its position is saved so
			// getInt reads the same slot after execute.
			outParamPos = i;

			statement.registerOutParameter(i, Types.INTEGER);
			statement.execute();
			downloadId = statement.getInt(outParamPos);

		} catch (Exception e)
		{
			throw e;
		} finally
		{
			if(statement != null)
			{
				statement.close();
			}
			if(dbc != null)
			{
				database.releaseConnection(dbc);
			}
			dbc =null;
		}
		return downloadId;
	}

	public void markFailed(int downloadId) throws Exception
	{
		Connection dbc = null;
		String procCall = "UPDATE Doc_Downloads " + " SET Status = ? " +
				" WHERE Doc_Download_ID = ? ";
		CallableStatement statement = null;
		int outParamPos = 0;

		try
		{
			//get the connection from pool
			if(database == null)
			{
				database = DbConnectionManager.getInstance(AppConfig.getDataSourceName());
			}
			dbc = database.getConnection();
			statement = dbc.prepareCall(procCall);
			int i = 1;
			statement.setString(i++, "F");
			statement.setInt(i++, downloadId);
			statement.executeUpdate();
		} catch (Exception e)
		{
			throw e;
		} finally
		{
			if(statement != null)
			{
				statement.close();
			}
			if(dbc != null)
			{
				database.releaseConnection(dbc);
			}
			dbc =null;
		}
	}
}
