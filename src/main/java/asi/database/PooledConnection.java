/*
 * Wraps a JDBC Connection taken from a ConnectionPool so callers can use it as an ordinary
 * Connection. Every method except close passes straight through to the wrapped connection. close
 * instead hands the wrapped connection back to the pool, and the released flag makes sure this
 * happens at most once per wrapper. DatabaseManager.getConnection2 builds one, pairing each
 * connection with the pool it came from.
 */
package asi.database;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class PooledConnection implements Connection
{
	/**
	 * The driver connection that every delegating method calls, so it must be non-null for the
	 * wrapper to work.
	 */
	Connection connection = null;
	/**
	 * The pool that gets the connection back when close is called.
	 */
	ConnectionPool pool = null;
	/**
	 * Set by the first close, so that repeated calls never hand the same connection to the pool
	 * twice.
	 */
	boolean released = false;

	public PooledConnection( Connection conn, ConnectionPool pool)
	{
		this.connection = conn;
		this.pool = pool;
	}

	/**
	 * Statements are created on the wrapped connection, so they stay tied to it after this wrapper
	 * is closed.
	 */
	public Statement createStatement()
		throws SQLException
	{
		return connection.createStatement();
	}

	public PreparedStatement prepareStatement(String sql)
		throws SQLException
	{
		return connection.prepareStatement( sql);
	}

	public CallableStatement prepareCall(String sql)
		throws SQLException
	{
		return connection.prepareCall( sql);
	}

	public String nativeSQL(String sql)
		throws SQLException
	{
		return connection.nativeSQL( sql);
	}

	/**
	 * Changes the wrapped connection's own setting; close does not reset it, so the setting goes
	 * back to the pool with the connection.
	 */
	public void setAutoCommit(boolean autoCommit)
		throws SQLException
	{
		connection.setAutoCommit( autoCommit);
	}

	public boolean getAutoCommit()
		throws SQLException
	{
		return connection.getAutoCommit();
	}

	/**
	 * commit and rollback act on the wrapped connection's current transaction; close does neither,
	 * so any work still open goes back to the pool as it stands.
	 */
	public void commit()
		throws SQLException
	{
		connection.commit();
	}

	public void rollback()
		throws SQLException
	{
		connection.rollback();
	}

	// hands the underlying connection back to the pool instead of closing it, once
	public synchronized void close()
		throws SQLException
	{
		// synchronized makes checking and setting released one step, so two threads closing the
		// same wrapper still release once; calling close twice gives one releaseConnection call,
		// and the second call returns at once.
		if( released)
			return;
		// The flag is set before the release, so even if releaseConnection throws, later calls to
		// close do nothing.
		released = true;
		pool.releaseConnection( this.connection);
	}

	/**
	 * Reports the wrapped connection's state, not released, so after close it can still return
	 * false while the connection sits in the pool.
	 */
	public boolean isClosed()
		throws SQLException
	{
		return connection.isClosed();
	}

	public DatabaseMetaData getMetaData()
		throws SQLException
	{
		return connection.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		connection.setReadOnly( readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog( catalog);
	}

	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	/**
	 * Like auto-commit, read-only, catalog and schema, the isolation level is set on the wrapped
	 * connection and close does not restore it.
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		connection.setTransactionIsolation( level);
	}

	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.createStatement( resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareStatement( sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareCall( sql, resultSetType, resultSetConcurrency);
	}

	public Map getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		connection.setTypeMap( map);
	}

	public void setHoldability(int holdability)
		throws SQLException
	{
		connection.setHoldability( holdability);
	}

	public int getHoldability()
		throws SQLException
	{
		return connection.getHoldability();
	}

	public Savepoint setSavepoint()
		throws SQLException
	{
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String name)
		throws SQLException
	{
		return connection.setSavepoint( name);
	}

	public void rollback(Savepoint savepoint)
		throws SQLException
	{
		connection.rollback( savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint)
		throws SQLException
	{
		connection.releaseSavepoint( savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		return connection.createStatement( resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		return connection.prepareStatement( sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		return connection.prepareCall( sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
		throws SQLException
	{
		return connection.prepareStatement( sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
		throws SQLException
	{
		return connection.prepareStatement( sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
		throws SQLException
	{
		return connection.prepareStatement( sql, columnNames);
	}

	public Clob createClob()
		throws SQLException
	{
		return connection.createClob();
	}

	public Blob createBlob()
		throws SQLException
	{
		return connection.createBlob();
	}

	public NClob createNClob()
		throws SQLException
	{
		return connection.createNClob();
	}

	public SQLXML createSQLXML()
		throws SQLException
	{
		return connection.createSQLXML();
	}

	/**
	 * Checks the wrapped connection, with the timeout in seconds as JDBC defines it, and does not
	 * look at released.
	 */
	public boolean isValid(int timeout)
		throws SQLException
	{
		return connection.isValid( timeout);
	}

	public void setClientInfo(String name, String value)
		throws SQLClientInfoException
	{
		connection.setClientInfo( name, value);
	}

	public void setClientInfo(Properties properties)
		throws SQLClientInfoException
	{
		connection.setClientInfo( properties);
	}

	public String getClientInfo(String name)
		throws SQLException
	{
		return connection.getClientInfo( name);
	}

	public Properties getClientInfo()
		throws SQLException
	{
		return connection.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements)
		throws SQLException
	{
		return connection.createArrayOf( typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes)
		throws SQLException
	{
		return connection.createStruct( typeName, attributes);
	}

	public void setSchema(String schema)
		throws SQLException
	{
		connection.setSchema( schema);
	}

	public String getSchema()
		throws SQLException
	{
		return connection.getSchema();
	}

	public void abort(Executor executor)
		throws SQLException
	{
		connection.abort( executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds)
		throws SQLException
	{
		connection.setNetworkTimeout( executor, milliseconds);
	}

	public int getNetworkTimeout()
		throws SQLException
	{
		return connection.getNetworkTimeout();
	}

	/**
	 * Both wrapper checks ask only the wrapped connection, so they answer for the driver's
	 * classes, not for PooledConnection itself.
	 */
	public <T> T unwrap(Class<T> iface)
		throws SQLException
	{
		return connection.unwrap( iface);
	}

	public boolean isWrapperFor(Class<?> iface)
		throws SQLException
	{
		return connection.isWrapperFor( iface);
	}
}
