/*
 * Manages colour themes stored in System_Theme: fetching the default theme or all themes, checking
 * names and default status, inserting, deleting and switching the default. Rows are mapped into
 * DocStatusStyle objects, reading result columns by position. All methods except insertTheme are
 * static and borrow a connection from DbConnectionManager per call. insertTheme is an instance
 * method that keeps the manager in the database field, so it is reached through getInstance. Each
 * method returns its connection in a finally block and rethrows any failure.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class ThemeDao {

    /**
     * Filled on first use by insertTheme and reused by later calls on the same instance.
     */
    private DbConnectionManager database = null;

    private static ThemeDao instance;
    /**
     * String used only as the monitor for getInstance.
     */
    private static String lock = "block";

    /**
     * Creates the instance on a call that finds it still null, and returns the stored instance
     * from then on.
     */
    public static ThemeDao getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new ThemeDao();
            }
        }
        return instance;
    }

    /*
      * Get the default theme color
      */
    public static DocStatusStyle getDefaultTheme() throws Exception {
        // Created up front, so when no row has isDefault=1 the caller gets an empty
        // DocStatusStyle, never null.
        DocStatusStyle theme = new DocStatusStyle();
        java.sql.Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rsetMP = null;
        DbConnectionManager database = null;
        int cntMP = 0;

        try {
            if (database == null)
                database = DbConnectionManager.getInstance(AppConfig
                        .getInstance());
            conn = database.getConnection();
            // SELECT * makes the mapping below depend on the table's column order: the first five
            // columns feed display order, theme name, colour code, colour name and enabled flag.
            String sql = " SELECT * FROM System_Theme "
                    + " WHERE isDefault=1 ";
            pstmt = conn.prepareStatement(sql);
            cntMP = 1;

            rsetMP = pstmt.executeQuery();

            // Only one default row is read, even if several are flagged.
            if (rsetMP.next()) {
                int colNo = 1;
                theme.setDisplayOrder(rsetMP.getInt(colNo++));
                theme.setThemeName(rsetMP.getString(colNo++));
                theme.setColorCode(rsetMP.getString(colNo++));
                theme.setColorName(rsetMP.getString(colNo++));
                theme.setEnabledFlag(rsetMP.getByte(colNo++));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                database.releaseConnection(conn);
            conn = null;
            pstmt = null;
            rsetMP = null;
        }

        return theme;
    }

    /*
      * Check 'Name' Duplication
      */
    public static boolean themeNameExists(String name) throws Exception {
        Connection conn = null;
        PreparedStatement statement = null;
        DbConnectionManager cm = null;
        ResultSet rset = null;

        boolean nameExist = false;
        int n = 0;
        try {
            if (cm == null)
                cm = DbConnectionManager.getInstance(AppConfig.getInstance());
            conn = cm.getConnection();

            // Any row with this Name counts, so the result is true on the first hit and false for
            // an unused name.
            String sql = " SELECT Theme_ID FROM System_Theme WHERE Name = ?";
            statement = conn.prepareStatement(sql);
            n = 1;
            statement.setString(n++, name);

            rset = statement.executeQuery();
            if (rset.next())
                nameExist = true;

        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (conn != null)
                cm.releaseConnection(conn);
            conn = null;
            rset = null;
        }
        return nameExist;
    }

    /*
      * Check if Selected as Default
      */
    public static boolean isDefaultTheme(int id) throws Exception {
        Connection conn = null;
        PreparedStatement statement = null;
        DbConnectionManager cm = null;
        ResultSet rset = null;

        boolean isDefault = false;
        int n = 0;
        try {
            if (cm == null)
                cm = DbConnectionManager.getInstance(AppConfig.getInstance());
            conn = cm.getConnection();

            // A row is found only when the id exists and is flagged as default; an unknown id
            // gives false.
            String sql = " SELECT Theme_ID FROM System_Theme WHERE Theme_ID = ? "
                    + " AND isDefault=1 ";

            statement = conn.prepareStatement(sql);
            n = 1;
            statement.setInt(n++, id);

            rset = statement.executeQuery();
            if (rset.next())
                isDefault = true;

        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (conn != null)
                cm.releaseConnection(conn);
            conn = null;
            rset = null;
        }
        return isDefault;
    }

    /*
      * Delete Theme Color
      */
    public static String deleteTheme(int id) throws Exception {
        Connection conn = null;
        PreparedStatement statement = null;
        DbConnectionManager cm = null;
        ResultSet rset = null;
        String name = null;

        int n = 0;
        try {
            if (cm == null)
                cm = DbConnectionManager.getInstance(AppConfig.getInstance());
            conn = cm.getConnection();

            // The name is read before the delete so it can still be returned once the row is gone;
            // for an unknown id, name stays null and the delete affects no rows.
            String sql = " SELECT Name FROM System_Theme WHERE Theme_ID = ?";
            statement = conn.prepareStatement(sql);
            n = 1;
            statement.setInt(n++, id);
            rset = statement.executeQuery();
            if (rset.next()) {
                name = rset.getString("Name");
            }

            sql = " DELETE FROM System_Theme WHERE Theme_ID = ?  ";
            statement = conn.prepareStatement(sql);
            n = 1;
            statement.setInt(n++, id);
            statement.executeUpdate();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (conn != null)
                cm.releaseConnection(conn);
            conn = null;
            rset = null;
        }
        return name;
    }

    /*
      * Set Default Color Theme
      */
    public static boolean setDefaultTheme(int id) throws Exception {
        Connection conn = null;
        PreparedStatement statement = null;
        DbConnectionManager cm = null;
        int n = 0;
        boolean isChanged = false;
        try {
            if (cm == null)
                cm = DbConnectionManager.getInstance(AppConfig.getInstance());
            conn = cm.getConnection();

            // One statement text carries two UPDATEs: the first clears isDefault on every row, and
            // the second sets it on the requested id, so only that id keeps the flag. Their order
            // matters, since reversing them would leave no theme marked as default.
            String sql = " UPDATE System_Theme SET isDefault=0 "
                    + " UPDATE System_Theme SET isDefault=1 "
                    + "WHERE Theme_ID=?  ";
            statement = conn.prepareStatement(sql);
            n = 1;
            statement.setInt(n++, id);

            statement.executeUpdate();
            // Reached only when executeUpdate returns; a failure throws instead, so the method
            // either returns true or raises an exception, even when the id matches no row.
            isChanged = true;
        } catch (Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (conn != null)
                cm.releaseConnection(conn);
            conn = null;
        }
        return isChanged;
    }

    /*
      * Get All Theme Color
      */
    public static ArrayList getAllThemes() throws Exception {
        java.sql.Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rsetMP = null;
        DbConnectionManager database = null;
        int cntMP = 0;
        ArrayList list = null;
        try {
            if (database == null)
                database = DbConnectionManager.getInstance(AppConfig
                        .getInstance());
            conn = database.getConnection();
            // Also SELECT * read by position, but here a sixth column is read into the
            // description.
            String sql = " SELECT * FROM System_Theme ";
            pstmt = conn.prepareStatement(sql);
            cntMP = 1;

            rsetMP = pstmt.executeQuery();

            while (rsetMP.next()) {
                int colNo = 1;
                // The list is created with the first row, so an empty table returns null.
                if (list == null) {
                    list = new ArrayList();
                }

                DocStatusStyle theme = new DocStatusStyle();
                theme.setDisplayOrder(rsetMP.getInt(colNo++));
                theme.setThemeName(rsetMP.getString(colNo++));
                theme.setColorCode(rsetMP.getString(colNo++));
                theme.setColorName(rsetMP.getString(colNo++));
                theme.setEnabledFlag(rsetMP.getByte(colNo++));
                theme.setDescription(rsetMP.getString(colNo++));
                list.add(theme);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                database.releaseConnection(conn);
            conn = null;
            pstmt = null;
            rsetMP = null;
        }

        return list;
    }

    /*
      * Insert Color Theme
      */
    public String insertTheme(DocStatusStyle theme) throws Exception {
        java.sql.Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rsetMP = null;
        int cntMP = 0;
        String maxId = null;
        try {
            if (database == null)
                database = DbConnectionManager.getInstance(AppConfig
                        .getInstance());
            conn = database.getConnection();
            // The text holds an INSERT followed by a SELECT that looks the theme up again by name
            // and base colour to obtain its Theme_ID.
            String sql = " INSERT INTO System_Theme "
                    + "(Name, Base_Color, Color_Name, isDefault, Domain_ID)  "
                    + "VALUES(?,?, ?,?,?) "

                    + " SELECT Theme_ID FROM System_Theme "
                    + "WHERE Name=? AND Base_Color=?";

            pstmt = conn.prepareStatement(sql);
            cntMP = 1;
            // The five insert values are bound in the order of the column list, and the last two
            // parameters repeat the name and colour for the lookup.
            pstmt.setString(cntMP++, theme.getThemeName());
            pstmt.setString(cntMP++, theme.getColorCode());
            System.out.println("DB :color name :: "+theme.getColorCode());
            pstmt.setString(cntMP++, theme.getColorName());
            pstmt.setByte(cntMP++, theme.getEnabledFlag());
            pstmt.setString(cntMP++, theme.getDescription());

            pstmt.setString(cntMP++, theme.getThemeName());
            pstmt.setString(cntMP++, theme.getColorCode());

            rsetMP = pstmt.executeQuery();

            // Theme_ID is returned as a string; the result is null when no row comes back.
            if (rsetMP.next()) {
                maxId = rsetMP.getString("Theme_ID");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                database.releaseConnection(conn);
            conn = null;
            pstmt = null;
            rsetMP = null;
        }

        return maxId;
    }

}
