/*
 * Caches one DbConnectionManager per pool name, each wrapping the DatabaseManager that a single
 * shared DatabaseBroker builds from the configuration's properties. Callers get a manager, borrow
 * a Connection with getConnection and hand it back with releaseConnection, which closes it.
 */
package asi.utility;

import asi.database.DatabaseBroker;
import asi.database.DatabaseManager;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out pooled database connections (asi.database) for one pool of the configuration.
 */
public class DbConnectionManager {
  private static DatabaseBroker broker = null;
  private static Map managers = new HashMap();
  private DatabaseManager manager = null;

  private DbConnectionManager(DatabaseManager manager) { this.manager = manager; }

  /**
   * The passed config is not read; the pool name always comes from the configured data source
   * name.
   */
  public static DbConnectionManager getInstance(AppConfig config) {
    return getInstance(AppConfig.getDataSourceName());
  }

  public static synchronized DbConnectionManager getInstance(String poolName) {
    DbConnectionManager m = (DbConnectionManager)managers.get(poolName);
    if (m == null) {
      try {
        if (broker == null) {broker = new DatabaseBroker();}
        m = new DbConnectionManager(broker.getConnectionManager(poolName, AppConfig.getInstance().getProperties()));
        managers.put(poolName, m);
      } catch (SQLException e) {
        Logger.getInstance().error("Cannot create the database pool " + poolName, e);
        m = new DbConnectionManager(null);
      }
    }
    return m;
  }

  public static DbConnectionManager getDefaultInstance() { return getInstance(AppConfig.getInstance()); }

  public Connection getConnection() throws SQLException {
    if (manager == null) {throw new SQLException("No database pool");}
    return manager.getConnection2();
  }

  public void releaseConnection(Connection conn) {
    if (conn == null) {return;}
    try {
      conn.close();
    } catch (SQLException e) {
      Logger.getInstance().error("releaseConnection", e);
    }
  }
}
