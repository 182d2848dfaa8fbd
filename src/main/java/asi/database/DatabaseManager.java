/*
 * Holds one ConnectionPool, lends its connections wrapped as PooledConnection objects whose close
 * hands them back, and calls closeAll on it at shutdown.
 */
package asi.database;

import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseManager
{
	private ConnectionPool pool = null;

	public DatabaseManager()
	{
	}

	public DatabaseManager( ConnectionPool pool)
	{
		setPool( pool);
	}

	public PooledConnection getConnection2() throws SQLException
	{
		java.sql.Connection conn = null;

		try
		{
			conn = pool.getConnection();
		}
		catch( java.sql.SQLException ex)
		{
			throw new java.sql.SQLException(
				"ConnectionManager:getConnection():SQLException "+ex.toString());
		}

		return new PooledConnection( conn, pool);
	}

	/**
	 * Any exception from closeAll is discarded, so shutdown never throws; with no pool set it does
	 * nothing.
	 */
	public void shutdown()
	{
		try
		{
			if( pool != null)
				pool.closeAll();
		}
		catch( Exception ex)
		{
		}
	}

	protected void setPool( ConnectionPool pool)
	{
		this.pool = pool;
    }
}
