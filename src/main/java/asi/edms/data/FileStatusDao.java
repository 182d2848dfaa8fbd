/*
 * Reads and writes rows of the File_Status table through JDBC, with callers reaching a shared
 * instance through getInstance. Every method follows one pattern. It fetches a DbConnectionManager
 * from AppConfig on first use and caches it in the database field. It then borrows a connection
 * and runs one prepared statement. Finally it closes the statement and hands the connection back
 * in finally, even when the query throws. Exceptions are rethrown unchanged. Lookups that find
 * nothing return fixed values instead of throwing: -2 from findIdByName, "N/A" from
 * getDisplayName, and null from both list methods. Rows flagged System_Reserved survive delete.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class FileStatusDao {
    
    /**
     * Monitor object for the synchronized block in getInstance.
     */
    private static String lock = "block";
    private static FileStatusDao instance = null;
    /**
     * Stays null until the first method that needs a connection fills it, and is then reused by
     * every later call on this instance.
     */
    private DbConnectionManager database = null;
    
    /**
     * Returns the stored instance, building a new one inside the lock when none has been stored
     * yet.
     */
    public static FileStatusDao getInstance() {
                
        if (instance == null) {
            synchronized (lock) {
                instance = new FileStatusDao();
            }
        }
        return instance;
    }
    
    /**
     * Exact match on Display_Name, with case handled by the database's own comparison. Returns
     * true as soon as one row is found; further rows are not read.
     */
    public boolean hasDisplayName(String displayName) throws Exception {

        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;
        
        boolean res = false;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            // The connection goes back through releaseConnection in finally rather than being
            // closed here, so the manager keeps control of it.
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" SELECT Status_ID FROM File_Status "
                                  + "WHERE Display_Name = ?");
            // JDBC parameter positions start at 1, so the counter is raised before each bind.
            ++index;
            stmt.setString(index, displayName);    
            rs = stmt.executeQuery();
            
            if ( rs.next() ) {
                res = true;
            }
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

        return res;
    }
    
    /**
     * Case-insensitive substring match: "pend" finds a row named "Pending Review". Returns the
     * Status_ID of the first row the database hands back, or -2 when nothing matches. With no
     * ORDER BY, the database's row order decides which id wins among several matches.
     */
    public int findIdByName(String displayName) throws Exception {

        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;

        String sql = "";
        
        int res = -2; 
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            // The DATABASE property chooses how the wildcard pattern is joined. "ORACLE" in any
            // case uses ||, while any other value or a missing property uses +.
            String dtype = AppConfig.getConfig().getProperty("DATABASE");
            if (dtype != null && dtype.equalsIgnoreCase("ORACLE"))
                sql = " SELECT Status_ID FROM File_Status " +
                      "WHERE LOWER(Display_Name) like '%'||LOWER(?)||'%' ";
            else 
                sql = " SELECT Status_ID FROM File_Status " +
                  "WHERE LOWER(Display_Name) like '%'+LOWER(?)+'%' ";
                    
            stmt = connection.prepareStatement(sql);
            ++index;
            stmt.setString(index, displayName);    
            rs = stmt.executeQuery();
            
            if ( rs.next() ) {
                res = rs.getInt(1);
            }
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

        return res;
    }
    
    /**
     * True only when a row other than id already carries exactly this name. With id 5 and name
     * "Draft", a table where only row 5 is named "Draft" gives false, while a second row 8 named
     * "Draft" gives true.
     */
    public boolean isNameUsedByOther(int id, String displayName) throws Exception {

        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;
        
        boolean res = false;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" SELECT Status_ID FROM File_Status "
                                  + "WHERE Display_Name = ? AND Status_ID <> ?");
            ++index;
            stmt.setString(index, displayName);    
            ++index;
            stmt.setInt(index, id); 
            rs = stmt.executeQuery();
            
            if ( rs.next() ) {
                res = true;
            }
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

        return res;
    }
    
    /**
     * New rows always get Reserved_Name 'N/A' and System_Reserved 0, so delete can remove them
     * later. Status_ID is not supplied, so its value comes from the database.
     */
    public void insert(String displayName) throws Exception {

        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" INSERT INTO File_Status "
                                  + "(Reserved_Name, Display_Name, System_Reserved) "
                                  + " VALUES('N/A',?,0) "
                                  );
            ++index;
            stmt.setString(index, displayName);    
            // Duplicate names are not checked here; hasDisplayName can be asked first.
            stmt.executeUpdate();
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
            connection = null;
        }

    }
    
    /**
     * Rewrites the name of one row. An unknown status_id updates zero rows and raises no error.
     * Clashes with other rows are not checked here; isNameUsedByOther answers that.
     */
    public void updateDisplayName(int status_id, String displayName) 
                                       throws Exception {

        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        DbConnectionManager dc = null;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" UPDATE File_Status SET Display_Name=? "
                                  + "WHERE Status_ID=?  ");
            
            ++index; 
            stmt.setString(index, displayName);    
            ++index; 
            stmt.setInt(index, status_id);    
            stmt.executeUpdate();
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

    }
    
    /**
     * The System_Reserved = 0 condition makes deleting a reserved row a silent no-op, as is
     * deleting an id that does not exist.
     */
    public void delete(int status_id) throws Exception {

        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" DELETE FROM File_Status "
                                  + "WHERE Status_ID = ?"
                                  + " AND System_Reserved = 0");
            ++index;
            stmt.setInt(index, status_id);    
            stmt.executeUpdate();
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

    }
    
    /**
     * Returns every row as a Setting, sorted by Display_Name. Columns map by position: Status_ID
     * to sequence, Reserved_Name to label, Display_Name to value, System_Reserved to enabled.
     */
    public List listAll() throws Exception {

        List list = null;
        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" SELECT Status_ID, Reserved_Name, "
                                  + "Display_Name, System_Reserved FROM File_Status "
                                  + "ORDER BY Display_Name "
                                  );
            
            ++index;
            rs = stmt.executeQuery();
            
            while ( rs.next() ) {
                int col = 1;
                // The list is created only when the first row arrives, so an empty table yields
                // null rather than an empty list.
                if ( list == null ) {
                    list = new LinkedList();
                }
                
                Setting entry = new Setting();
                entry.setSequence(rs.getInt(col++));
                entry.setLabel(rs.getString(col++));
                entry.setValue(rs.getString(col++));
                entry.setEnabled(rs.getBoolean(col++));
                
                list.add(entry);
                
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
            connection = null;
        }

        return list;
    }
    
    /**
     * Same column mapping and null-on-empty result as listAll, limited to rows whose
     * System_Reserved flag equals sysReserved.
     */
    public List listBySystemReserved(boolean sysReserved) throws Exception {

        List list = null;
        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" SELECT Status_ID, Reserved_Name, "
                                  + "Display_Name, System_Reserved FROM File_Status "
                                  + "WHERE System_Reserved=? "
                                  + "ORDER BY Display_Name "
                                  );
            
            ++index;
            // The flag is bound with setBoolean, so the driver converts it to the column's stored
            // form.
            stmt.setBoolean(index, sysReserved);
            rs = stmt.executeQuery();
            
            while ( rs.next() ) {
                int col = 1;
                if ( list == null ) {
                    list = new LinkedList();
                }
                
                Setting entry = new Setting();
                entry.setSequence(rs.getInt(col++));
                entry.setLabel(rs.getString(col++));
                entry.setValue(rs.getString(col++));
                entry.setEnabled(rs.getBoolean(col++));
                
                list.add(entry);
                
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
            connection = null;
        }

        return list;
    }
    
    /**
     * Finds the display label of File_Status item
     * @param status_id the value of File_Status.Status_ID
     */
    public String getDisplayName(int status_id) throws Exception {

        // Keeps "N/A" when no row has this id. A row whose Display_Name is NULL returns null
        // instead.
        Connection connection = null;
        PreparedStatement stmt = null;
        int index = 0;
        ResultSet rs = null;
        DbConnectionManager dc = null;

        String res = "N/A"; 
        
        try {
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig.getConfig());
            }
            connection = database.getConnection();
            stmt = connection
                .prepareStatement(" SELECT Display_Name FROM File_Status "
                                  + "WHERE Status_ID = ?");
            ++index;
            stmt.setInt(index, status_id);    
            rs = stmt.executeQuery();
            
            if ( rs.next() ) {
                res = rs.getString(1);
            }
            
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

        return res;
    }
}
