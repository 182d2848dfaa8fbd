/*
 * Pools JDBC connections under a cap on how many are open at once. getConnection reuses idle
 * connections, checking each first, and opens a new one only while the count of open connections
 * is below total. releaseConnection returns a connection to the idle list, or closes it when
 * enough are already idle, and wakes any waiting borrowers. Both are synchronized on the pool,
 * which also guards the open counter and the idle list they share.
 */
package asi.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

/**
 * A JDBC connection pool: at most total connections open, up to min idle ones kept.
 */
public class ConnectionPool
{
	private String url, user, passwd, checkQuery;
	/**
	 * open counts borrowed and idle connections alike; it is raised only when a new connection is
	 * made and lowered on every close.
	 */
	private int total, min, open = 0;
	private boolean testOnBorrow;
	private LinkedList idle = new LinkedList();

	public ConnectionPool( String url, String user, String passwd, String driver, int total, int min,
		String checkQuery, boolean testOnBorrow) throws SQLException
	{
		// A null or empty driver skips class loading.
		try
		{
			if( driver != null && driver.length() > 0)
				Class.forName( driver);
		}
		catch( ClassNotFoundException ex)
		{
			throw new SQLException( "Driver not found: "+driver);
		}
		this.url = url; this.user = user; this.passwd = passwd;
		this.total = total; this.min = min;
		this.checkQuery = checkQuery; this.testOnBorrow = testOnBorrow;
	}

	public synchronized Connection getConnection() throws SQLException
	{
		while( !idle.isEmpty())
		{
			Connection conn = (Connection)idle.removeFirst();
			if( isValid( conn))
				return conn;
			// Closing a stale connection lowers open, so it frees a slot for a new one.
			close( conn);
		}
		while( open >= total)
		{
			// Waits up to 30 seconds for a release; it gives up with an exception if, after the
			// wait, nothing is idle and the pool is still full.
			try { wait( 30000); } catch( InterruptedException e) { throw new SQLException( "interrupted"); }
			if( !idle.isEmpty())
				return getConnection();
			if( open >= total)
				throw new SQLException( "No free connection in the pool");
		}
		Connection conn = DriverManager.getConnection( url, user, passwd);
		open++;
		return conn;
	}

	public synchronized void releaseConnection( Connection conn) throws SQLException
	{
		if( conn == null)
			return;
		if( conn.isClosed())
			open--;
		else if( idle.size() >= Math.max( min, 1))
			close( conn);
		else
		{
			// Restores auto-commit so the next borrower does not inherit an open transaction mode.
			if( !conn.getAutoCommit())
				conn.setAutoCommit( true);
			idle.addLast( conn);
		}
		notifyAll();
	}

	/**
	 * Closes only the idle connections; borrowed ones stay open and keep counting in open.
	 */
	public synchronized void closeAll()
	{
		while( !idle.isEmpty())
			close( (Connection)idle.removeFirst());
	}

	private boolean isValid( Connection conn)
	{
		try
		{
			if( conn.isClosed())
				return false;
			// The check query runs only when testOnBorrow is set and the query is non-empty; any
			// SQLException marks the connection invalid.
			if( testOnBorrow && checkQuery != null && checkQuery.length() > 0)
			{
				Statement st = conn.createStatement();
				try { st.execute( checkQuery); } finally { st.close(); }
			}
			return true;
		}
		catch( SQLException e)
		{
			return false;
		}
	}

	private void close( Connection conn)
	{
		// The counter drops even when close fails, since the failure is ignored.
		open--;
		try { conn.close(); } catch( SQLException e) { }
	}
}
