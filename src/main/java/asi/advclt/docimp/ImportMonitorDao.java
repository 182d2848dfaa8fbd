/*
 * Reads and writes Doc_Import_Monitors rows, mapping each row to a DocumentRecord. listMonitors
 * returns one user's monitors sorted by name and date, insertImportMonitor adds one through
 * usp_i_doc_import_monitors and stores the generated id, and the update and delete methods target
 * a row by DIM_ID. All four share the lazily set dbConnector field: insertImportMonitor always
 * refreshes it, while the others set it only when it is still null. Each method takes a pooled
 * connection and hands it back in finally.
 */
package asi.advclt.docimp;

import asi.edms.data.DocumentMgr;
import asi.edmsapi.EdmsFileManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * DAO for import monitors
 * 
 */
public class ImportMonitorDao {
    /**
     * Created on the first getInstance call; stays null if that creation fails.
     */
    private static ImportMonitorDao instance = null;

    private static String syncLock = "block";

    private DbConnectionManager dbConnector = null;

    private ImportMonitorDao() {
        super();
    }

    /**
     * Takes the configuration but stores nothing; the pool is obtained on first use instead.
     */
    private ImportMonitorDao(AppConfig appConfig) {
    }

    /**
     * Get ImportMonitorDao instance from singleton design pattern
     * 
     * @return ImportMonitorDao singleton instance
     */
    public static ImportMonitorDao getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                try {
                    // If AppConfig.getInstance throws, the error is printed and getInstance
                    // returns null; the next call tries again.
                    instance = new ImportMonitorDao(AppConfig.getInstance());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * listing monitors
     * 
     * @param userId
     * @param dirPath
     * @return
     * @throws Exception
     */
    public List listMonitors(String userId, String dirPath) throws Exception {
        // Stays empty when the user has no monitors.
        List result = new LinkedList();
        DocumentRecord pojo = null;
        ResultSet rs = null;
        Connection conn = null;
        CallableStatement sp = null;
        String SQL = null;
        try {
            DocumentMgr.getInstance();
            if (dbConnector == null) {
                dbConnector = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = dbConnector.getConnection();

            // Columns are read by position, so their order here must match the setters below.
            SQL = "SELECT DIM_ID, Monitor_Name, Source_Path, " +
                    " Dest_Res_ID, File_Type, Create_User_ID, Create_Date" +
                    " FROM Doc_Import_Monitors m" +
                    " WHERE Create_User_ID = ? " + " ORDER BY UPPER(Monitor_Name), Create_Date ";

            sp = conn.prepareCall(SQL);

            int i = 1;
            sp.setString(i++, userId);
            rs = sp.executeQuery();
            while (rs.next()) {
                i = 1;
                pojo = new DocumentRecord();
                // Source_Path maps to key, File_Type to path and Create_User_ID to code. Insert
                // and update read them back through the same getters, so these pairings must stay
                // aligned.
                pojo.setMonitorId(rs.getInt(i++));
                pojo.setName(rs.getString(i++));
                pojo.setKey(rs.getString(i++));
                pojo.setDestId(rs.getInt(i++));
                pojo.setPath(rs.getString(i++));
                pojo.setCode(rs.getString(i++));
                pojo.setTimestamp(rs.getTimestamp(i++));
                // The destination display path is derived for each row from Dest_Res_ID, relative
                // to dirPath.
                pojo.setDestPath(EdmsFileManager.getLogicalPath(pojo.getDestId(), dirPath));

                result.add(pojo);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            if (rs != null)
                rs.close();
        }

        return result;
    }

    /**
     * insert new monitor
     * 
     * @param monitor
     * @throws Exception
     */
    public void insertImportMonitor(DocumentRecord monitor) throws Exception {
        Connection conn = null;
        CallableStatement sp = null;
        String SQL = null;
        try {
            // Unlike the other methods, this always fetches the pool afresh instead of reusing the
            // field.
            dbConnector = DbConnectionManager.getInstance(AppConfig.getInstance());
            conn = dbConnector.getConnection();
            SQL = "{call usp_i_doc_import_monitors(" + "?,?,?,?,?,?,?)}";
            sp = conn.prepareCall(SQL);

            int i = 1;
            // Bind order mirrors the listMonitors columns: name, source path, destination, file
            // type, code as creator and timestamp as creation date; placeholder 7 returns the new
            // DIM_ID.
            sp.setString(i++, monitor.getName());
            sp.setString(i++, monitor.getKey());
            sp.setInt(i++, monitor.getDestId());
            sp.setString(i++, monitor.getPath());
            sp.setString(i++, monitor.getCode());
            sp.setTimestamp(i++, monitor.getTimestamp());
            sp.registerOutParameter(i, Types.INTEGER);

            sp.execute(); // invoke sp
            monitor.setMonitorId(sp.getInt(i)); // retrieve
        } catch (Exception e) {
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
        }
    }

    /**
     * update existing import monitors
     * 
     * @param monitor
     * @throws Exception
     */
    public void updateImportMonitor(DocumentRecord monitor) throws Exception {
        Connection conn = null;
        CallableStatement sp = null;
        String SQL = null;
        try {
            if (dbConnector == null) {
                dbConnector = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = dbConnector.getConnection();
            // Only name, source path, destination and file type change, while creator and creation
            // date stay. An unknown DIM_ID updates no row and raises no error.
            SQL = " UPDATE Doc_Import_Monitors " + " SET Monitor_Name=?, Source_Path=?, "
                    + " Dest_Res_ID=?, File_Type=? " + " WHERE DIM_ID = ? ";
            sp = conn.prepareCall(SQL);

            int i = 1;
            sp.setString(i++, monitor.getName());
            sp.setString(i++, monitor.getKey());
            sp.setInt(i++, monitor.getDestId());
            sp.setString(i++, monitor.getPath());
            sp.setInt(i++, monitor.getMonitorId());

            sp.executeUpdate(); // invoke sp
        } catch (Exception e) {
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
        }
    }

    /**
     * destroy import monitor
     * 
     * @param monitorId
     * @throws Exception
     */
    public void deleteImportMonitor(int monitorId) throws Exception {

        Connection conn = null;
        CallableStatement sp = null;
        String SQL = null;
        try {
            if (dbConnector == null) {
                dbConnector = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = dbConnector.getConnection();
            // A hard delete; an unknown id removes nothing and raises no error.
            SQL = " DELETE FROM Doc_Import_Monitors " + " WHERE DIM_ID = ? ";
            sp = conn.prepareCall(SQL);
            int i = 1;
            sp.setInt(i++, monitorId);
            sp.executeUpdate(); // invoke sp
        } catch (Exception e) {
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
        }
    }
}
