/*
 * Reads and writes name/value settings in the System_Configuration table. getInstance hands out
 * one shared object, whose connection pool is created on first use. loadAll returns every row as a
 * Hashtable. saveAll writes a table back on one pooled connection, calling saveEntry for each key
 * to insert or update that row.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

public class SystemConfig {
	private DbConnectionManager pool = null;
	private static SystemConfig instance = null;
	private static String lock = "block";
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static SystemConfig getInstance() {
		if (instance == null) {
			synchronized (SystemConfig.lock) {
				instance = new SystemConfig();					
			}
		}
		return instance;
	}		
	
	public Hashtable loadAll() throws Exception {
		Connection conn = null;
		Hashtable config = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		int i = 0;
		
		try {
			if (pool == null) {
				pool = DbConnectionManager.getInstance(AppConfig.getInstance());
			}
			conn = pool.getConnection();
			stmt = conn.prepareStatement(" SELECT * FROM System_Configuration ");
			rs = stmt.executeQuery();
			while(rs.next()) {
				// Hashtable rejects null keys and values, so a row with a null name or value
				// throws NullPointerException and the load fails. A repeated name keeps the value
				// from the last row read.
				config.put(rs.getString("Config_Name"), rs.getString("Config_Value"));
			}			
		}
		catch (Exception ex) {
			// Errors are printed and rethrown, so a failed read does not return a partial table.
			ex.printStackTrace();
			throw ex;
		}
		finally {
			if (stmt != null)
				stmt.close();
			if (conn != null) 
				pool.releaseConnection(conn);
			conn = null;
		}
		return config;
	}

	
	/**
	 * Returns false without opening a connection when the table is empty. Also returns false when
	 * any entry fails, and entries written before the failure are not rolled back here. Otherwise
	 * returns true.
	 */
	public boolean saveAll(Hashtable config) throws Exception {
		Connection conn = null;		
		boolean result = true;
		
		try {
			if (config.isEmpty()) {
				result = false;
				return result;
			}

			if (pool == null) {
				pool = DbConnectionManager.getInstance(AppConfig.getInstance());
			}
			conn = pool.getConnection();			
			
			Enumeration keys = config.keys();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Object value = config.get(key);				
				boolean status = saveEntry(key, value, conn);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		finally {
			if (conn != null) 
				pool.releaseConnection(conn);
			conn = null;
		}
		return result;
	}

	/**
	 * Inserts or updates one setting on the caller's connection, which it does not release; only
	 * its own statement is closed. The five bind slots follow the SQL text: key for the existence
	 * test, value and key for the update, then key and value for the insert.
	 */
	public boolean saveEntry(String key, Object value, Connection conn) throws Exception {
		String platform = AppConfig.getInstance().getProperty("DATABASE");
		PreparedStatement stmt = null;
		String sql = null;
		boolean result = false;
		int i = 0;
		
		try {
			// Oracle uses a PL/SQL block that counts matches into a variable before branching;
			// other platforms use an IF EXISTS batch.
			if (platform != null && platform.equalsIgnoreCase("ORACLE")) {
				sql = "DECLARE temp NUMBER := 0; BEGIN  SELECT count(*)" +
						" INTO temp FROM System_Configuration WHERE EXISTS ( SELECT * FROM System_Configuration" +
						" WHERE Config_Name = ?);  IF temp != 0 THEN    update System_Configuration SET" +
						" Config_Value=? WHERE Config_Name=?;      ELSE    insert into System_Configuration" +
						" (Config_Name, Config_Value) VALUES (?,?); END IF; END;  ";
			} 
			else {
				sql = " IF exists(SELECT * FROM System_Configuration WHERE Config_Name = ?) \t update System_Configuration SET Config_Value=? WHERE Config_Name=?      ELSE                                                                          insert into System_Configuration (Config_Name, Config_Value) VALUES (?,?)";
			}

			stmt = conn.prepareStatement(sql);
			i = 1;
			stmt.setString(i++, key);			
			stmt.setObject(i++, value);
			stmt.setString(i++, key);
			stmt.setString(i++, key);
			stmt.setObject(i++, value);
			stmt.execute();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			if (stmt != null)
				stmt.close();
		}
		return result;
	}
}
