/*
 * Runs single JDBC statements against the review tables: an existence check on Doc_Review, and two
 * updates that move review rows and person-list rows from one resource id to another. Each method
 * creates the connection manager from the default configuration if it is still null, takes its own
 * connection, and hands it back in cleanup. The two update methods therefore use separate
 * connections, and each touches only its own table.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DocReviewDao 
{
	/**
	 * Created by whichever method runs first and reused by later calls on the same instance.
	 */
	private DbConnectionManager database = null;
	private AccessManager reviewHelper = null;
	private int pendingCount = 0;
	
	/**
	 * 
	 * @param resourceId
	 * @return true if the resource has a review
	 * @throws Exception
	 */
	public boolean hasReview( int resourceId )
		throws Exception
	{			
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		String sqlSelectString = null;
		
		try
		{
			if (database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();			
		
			sqlSelectString = "SELECT Doc_Resource_ID FROM Doc_Review "
					+ "WHERE Doc_Resource_ID = ? "; 
			
			stmt = conn.prepareStatement( sqlSelectString );	
			
			int col = 1;
			
			stmt.setInt(col++, resourceId );
			
			result = stmt.executeQuery();
			
			// Only presence matters: one or more matching rows give true and none gives false; the
			// selected column value is never read.
			if ( result.next() )
			{				
				return true;				
			} 
			else {
				return false;
			}			

		}
		catch (Exception e)
		{
			throw e;
		}
		finally 
		{
			// The statement is closed before the connection goes back to the manager, and closing
			// a JDBC statement also closes its result set, which is only dropped here.
			try {				
				if (stmt != null)
					stmt.close();
				if (conn != null)
					database.releaseConnection(conn);
				stmt = null;
				conn = null;
				result = null;
				
			} catch (Exception e) {
				throw e;
			}
		}		
	
	} 
	
	/**
	 * Update review resourceId
	 * @param oldResourceId int
	 * @param newResourceId int
	 * @throws Exception
	 */
	public void updateReviewResourceId( int oldResourceId, int newResourceId )
			throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlSelectString = null;
		
		try
		{
			if (database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
						
			// Rewrites every Doc_Review row of the old id to the new id; if no row has the old id,
			// nothing changes and no error is raised.
			sqlSelectString = "UPDATE Doc_Review SET Doc_Resource_ID=? " +
				 			  "WHERE Doc_Resource_ID=? ";
			stmt = conn.prepareStatement(sqlSelectString);
			int col = 1;
			// The binding order follows the SQL: the new id fills SET and the old id fills WHERE.
			stmt.setInt(col++, newResourceId );
			stmt.setInt(col++, oldResourceId );
			
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			if (stmt != null)
				stmt.close();
			if (conn != null)
				database.releaseConnection(conn);
			stmt = null;
			conn = null;
			
			throw e;
		}
		finally
		{		
			if (stmt != null)
				stmt.close();
			if (conn != null)
				database.releaseConnection(conn);
		}		
	}
	
	/**
	 * Update review person list resourceId
	 * @param oldResourceId int
	 * @param newResourceId int
	 * @throws Exception
	 */
	public void updatePerListResourceId( int oldResourceId, int newResourceId )
			throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlSelectString = null;
		
		try
		{
			if (database == null)
				database = DbConnectionManager.getInstance( AppConfig.getDefaultInstance() );
			conn = database.getConnection();
						
			// Applies the same id move to Doc_Review_PerList, which updateReviewResourceId does
			// not touch.
			sqlSelectString = "UPDATE Doc_Review_PerList SET Doc_Resource_ID=? " +
				 			  "WHERE Doc_Resource_ID=? ";
			stmt = conn.prepareStatement(sqlSelectString);
			int col = 1;
			stmt.setInt(col++, newResourceId );
			stmt.setInt(col++, oldResourceId );
			
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			if (stmt != null)
				stmt.close();
			if (conn != null)
				database.releaseConnection(conn);
			stmt = null;
			conn = null;
			
			throw e;
		}
		finally
		{		
			if (stmt != null)
				stmt.close();
			if (conn != null)
				database.releaseConnection(conn);
		}		
	}
	
}
