/*
 * Hands out one DatabaseManager per pool name, each wrapping a ConnectionPool built from
 * properties keyed by that name, and caches them in a static map that all brokers share.
 */
package asi.database;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DatabaseBroker
{
	private static Map pools = new HashMap();

	public DatabaseBroker()
	{
		// The cache is static and shared by all brokers, so it is created only once.
		if( pools == null)
			pools = new HashMap();
	}

	/**
	 * Once a name is cached, later calls ignore props; for a pool named main it reads main_dburl,
	 * main_user, main_password, main_driver, main_total, main_min, main_checkquery and
	 * main_testonborrow; a missing or non-numeric total or min is rethrown as SQLException and
	 * nothing is cached, while a missing testonborrow reads as false.
	 */
	public synchronized DatabaseManager getConnectionManager( String poolName, Properties props)
		throws SQLException
	{
		DatabaseManager manager = (DatabaseManager)getPools().get( poolName);

		if( manager != null)
			return manager;

		try
		{
			String url = props.getProperty( poolName+"_dburl");
			String user = props.getProperty( poolName+"_user");
			String passwd = props.getProperty( poolName+"_password");
			String driver = props.getProperty( poolName+"_driver");
			int total = new Integer( props.getProperty( poolName+"_total")).intValue();
			int min = new Integer( props.getProperty( poolName+"_min")).intValue();
			String checkQuery = props.getProperty( poolName+"_checkquery");
			boolean testOnBorrow = new Boolean( props.getProperty( poolName+"_testonborrow")).
				booleanValue();

			ConnectionPool pool = new ConnectionPool( url, user, passwd, driver,
				 total, min, checkQuery, testOnBorrow);

			manager = new DatabaseManager( pool);
			getPools().put( poolName, manager);
		}
		catch( SQLException ex)
		{
			throw new SQLException( this.getClass().getName()+"::getConnectionManager::SQLException "+ex.toString());
		}
		catch( Exception ex)
		{
			throw new SQLException( this.getClass().getName()+":getConnectionManager::Exception "+ex.toString());
		}

		return manager;
	}

	protected Map getPools()
	{
		return pools;
	}
}
