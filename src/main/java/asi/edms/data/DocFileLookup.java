/*
 * Resolves the File_ID stored in Doc_File_ID for one document resource within one domain,
 * borrowing a pooled connection from DbConnectionManager and handing it back in the finally block
 * on every path.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class DocFileLookup {
    public static String getFileId(final String domain, final int dsu) throws Exception {
        String fl = null;
        Connection conn = null;

        DbConnectionManager cm = null;
        PreparedStatement statement = null;
        try {
            cm = DbConnectionManager.getInstance(AppConfig.getInstance());
            conn = cm.getConnection();

            String sql = "SELECT File_ID FROM Doc_File_ID WHERE Doc_Resource_ID = ? AND Domain_ID = ?";
            statement = conn.prepareStatement(sql);
            statement.setInt(1, dsu);
            statement.setString(2, domain);

            ResultSet rset = statement.executeQuery();
            // Only the first matching row is read; when nothing matches, fl stays null and the
            // caller gets null.
            if (rset.next())
                fl = rset.getString(1);

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so callers still see the failure.
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (conn != null)
                cm.releaseConnection(conn);
            conn = null;
        }
        return fl;
    }

}
