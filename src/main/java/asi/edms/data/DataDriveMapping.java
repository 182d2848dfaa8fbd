/*
 * Reads and writes drive mappings: Doc_Resources rows with FR_Type 'L', joined by FSL_ID to a
 * Doc_Storage_Locations row that holds the physical path. Every method takes a connection from the
 * default connection manager, or from one built from the application config when there is no
 * default, and releases it in finally. Insert runs a stored procedure and stores the returned id
 * on the resource. Update and delete touch both tables in turn on one connection, and the two
 * reads filter by the user's domain.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

public class DataDriveMapping {


    /**
     *  Inserts a drive mapping resource and stores the id returned by the procedure
     */
    public static DocResource insertDriveMapping(UserSession user, DocResource fr)
        throws Exception {

        // On failure the catch block closes the statement and releases the connection and
        // clears both, so finally does not run them a second time.
        Connection con = null;
        CallableStatement cstmt = null;
        String s3 = null;
        int rv = 0;
        DbConnectionManager dbManager = null;

        // Prefers the shared default manager; the config lookup below runs only when there is
        // none.
        dbManager = DbConnectionManager.getDefaultInstance();

        try {

            if (null == dbManager)
                dbManager = DbConnectionManager.
                    getInstance(AppConfig.getInstance());

            con = dbManager.getConnection();

            // Sixteen placeholders: fifteen inputs bound below in the procedure's order and one
            // integer out parameter in the last slot.
            String newSprocName =
                "{call usp_i_drivemap_doc_resources(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ? )}";
            cstmt = con.prepareCall(newSprocName);

            int parmNum = 1;
            cstmt.setString(parmNum++, fr.getPhysicalPath());
            cstmt.setString(parmNum++, fr.getName());
            cstmt.setString(parmNum++, fr.getDescription());
            // Passes the literal 'L', the same value the reads in this class look for in FR_Type.
            cstmt.setString(parmNum++, "L");

            // a rank of 0 is passed as null
            if (fr.getParentId() == 0)
                cstmt.setNull(parmNum++, Types.INTEGER);
            else
                cstmt.setInt(parmNum++, fr.getParentId());

            // The remaining inputs are fixed literals or nulls, except the creator id and domain
            // id, which come from the resource.
            cstmt.setString(parmNum++, "C");
            cstmt.setNull(parmNum++, Types.DATE);

            // revision is always 0
            cstmt.setInt(parmNum++, 0);
            // page is always 0
            cstmt.setInt(parmNum++, 0);

            cstmt.setNull(parmNum++, Types.DATE);

            cstmt.setString(parmNum++, fr.getCreateUserId());

            cstmt.setNull(parmNum++, Types.DATE);
            cstmt.setNull(parmNum++, Types.DATE);

            cstmt.setString(parmNum++, "EN");
            // After this bind parmNum is 16, the slot registered next for the out value.
            cstmt.setString(parmNum++, fr.getDomainId());

            // register the out parms
            cstmt.registerOutParameter(parmNum, Types.INTEGER);

            cstmt.execute();
            // The id returned by the procedure is the new Doc_Resource_ID.
            fr.setId(cstmt.getInt(parmNum));
        }
        // close the resources, then rethrow the exception
        catch (Exception e) {
            if (cstmt != null)
                cstmt.close();
            cstmt = null;
            if (con != null)
                dbManager.releaseConnection(con);
            con = null;
            // Errors from the insert reach the caller, as do those of the update and delete;
            // the read methods in this class log and swallow them.
            throw e;
        } finally {
            if (cstmt != null)
                cstmt.close();
            if (con != null)
                dbManager.releaseConnection(con);
        }

        // Returns the same object it was given, now carrying the new id.
        return fr;
    }

    /**
     *  Returns the drive mappings of the user's domain, or null if there are none
     */
    public static List getDriveMappings(UserSession user)
        throws Exception {

        // Left null until the first row arrives, so an empty result gives null rather than an
        // empty list.
        List frList = null;

        ResultSet rs = null;
        DocResource fr = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        String s3 = null;
        int rv = 0;
        DbConnectionManager dbManager = null;

        dbManager = DbConnectionManager.getDefaultInstance();

        try {

            if (null == dbManager)
                dbManager = DbConnectionManager.
                    getInstance(AppConfig.getInstance());

            con = dbManager.getConnection();

            String newSprocName =
                   "select Doc_Resources.Doc_Resource_ID, Doc_Resources.FR_Name, "
               	+ "Doc_Resources.FR_Desc, Doc_Storage_Locations.Physical_Path, "
				+ "Doc_Resources.FSL_ID from Doc_Resources, Doc_Storage_Locations "
				+ "where Doc_Resources.FR_Type =" + "'"
				+ "L" + "'" + " and "
                + "Doc_Resources.Domain_ID = ? and "
				+ " Doc_Resources.FSL_ID = "
				+ "Doc_Storage_Locations.FSL_ID order by FR_Name";

            pstmt = con.prepareCall(newSprocName);

            int parmNum = 1;
            // Only the domain is bound; the 'L' type filter is written into the SQL text.
            pstmt.setString(parmNum, user.getDomainId());

            rs = pstmt.executeQuery();

            // Rows come back sorted by FR_Name, and the LinkedList keeps that order.
            while (rs.next()) {
                if (frList == null)
                    frList = new LinkedList();

                //File resource
                fr = new DocResource();

                fr.setId(rs.getInt("Doc_Resource_ID"));
                fr.setName(rs.getString("FR_Name"));
                fr.setDescription(rs.getString("FR_Desc"));
                // mapped physical path
                fr.setPhysicalPath(rs.getString("Physical_Path"));
                fr.setLocationId(rs.getInt("FSL_ID"));

                frList.add(fr);
            }

        } catch (Exception e) {
            // The error is not rethrown, so the caller gets null or the rows added before the
            // failure; a null user also ends up here.
            Logger.getLogger().log("DataDriveMapping:getDriveMappings:",e);
            e.printStackTrace();
			
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                dbManager.releaseConnection(con);
        }

        return frList;
    }


    /**
     *  Updates the name, description and physical path of a drive mapping
     */
    public static void updateDriveMapping(UserSession user,DocResource fr)
        throws Exception {

        DocResource rfr = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        DbConnectionManager dbManager = null;

        dbManager = DbConnectionManager.getDefaultInstance();

        try {

            if (null == dbManager)
                dbManager = DbConnectionManager.
                    getInstance(AppConfig.getInstance());

            con = dbManager.getConnection();

            // update the parent first
            String databaseType = AppConfig.getInstance().getProperty(
                "DATABASE");
            // The getdate() form is the default and is also used when DATABASE is unset; only an
            // ORACLE setting switches to SYSDATE.
            String updateSql =
                "UPDATE Doc_Resources  SET FR_Name=?, FR_Desc=?, Last_User_ID=?, Last_Update=getdate() WHERE Doc_Resource_ID = ? and FSL_ID = ?";
            if (null != databaseType &&
                databaseType.equalsIgnoreCase("ORACLE")) {
                updateSql =
                    "UPDATE Doc_Resources  SET FR_Name=?, FR_Desc=?, Last_User_ID=?, Last_Update=SYSDATE WHERE Doc_Resource_ID = ? and FSL_ID = ?";
            }

            pstmt = con.prepareStatement(updateSql);

            int parmNum = 1;
            // This check runs after a connection is taken; the resulting exception is logged
            // below and passed on to the caller.
            if (null == fr)
                throw new Exception("DataDriveMapping: driveMapping is null");
            pstmt.setString(parmNum++, fr.getName());
            pstmt.setString(parmNum++, fr.getDescription());
            pstmt.setString(parmNum++, fr.getLastUserId());

            // Matching on both Doc_Resource_ID and FSL_ID means a resource whose location id does
            // not agree updates no row, and no error is raised.
            pstmt.setInt(parmNum++, fr.getId());
            pstmt.setInt(parmNum++, fr.getLocationId());

            int rv = pstmt.executeUpdate();

            // The first statement is closed before the second replaces pstmt; the second is
            // closed in finally. The two updates run on one connection with no explicit
            // transaction.
            pstmt.close();
            // The physical path lives on the storage location row, so it is written there by
            // FSL_ID, the same key the first update matched on.
            pstmt = con.prepareStatement("update Doc_Storage_Locations set " +
                                         "Physical_Path = ? where FSL_ID = ?");
            parmNum = 1;
            pstmt.setString(parmNum++, fr.getPhysicalPath());
            pstmt.setInt(parmNum++, fr.getLocationId());

            rv = pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger().log("DataDriveMapping:updateDriveMapping:",e);
            e.printStackTrace();
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                dbManager.releaseConnection(con);
        }

    }

    /**
      * Deletes the resources and the storage location of a drive mapping
      */
    public static void deleteDriveMapping(DocResource dmap) throws Exception {

        // This check runs before any connection is taken, so a null mapping does no database work.
        if (null == dmap)
            throw new Exception("DataDriveMapping: driveMapping is null");

        Connection con = null;
        PreparedStatement pstmt = null;
        DbConnectionManager dbManager = null;

        dbManager = DbConnectionManager.getDefaultInstance();

        try {
            if (null == dbManager)
                dbManager = DbConnectionManager.
                    getInstance(AppConfig.getInstance());

            con = dbManager.getConnection();

            // delete the resources first
            String deleteSql = "delete from Doc_Resources where FSL_ID = ?";
            // Resources that use the location go before the location itself, so no Doc_Resources
            // row is left with a deleted FSL_ID. Every resource with that FSL_ID is removed,
            // whatever its id or domain.
            pstmt = con.prepareStatement(deleteSql);

            int parmNum = 1;
            pstmt.setInt(parmNum, dmap.getLocationId());

            int rv = pstmt.executeUpdate();
            pstmt.close();
            deleteSql = "delete from Doc_Storage_Locations where FSL_ID = ?";

            pstmt = con.prepareStatement(deleteSql);
            // parmNum still holds 1, which is also the only slot in this statement.
            pstmt.setInt(parmNum, dmap.getLocationId());

            rv = pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger().log("DataDriveMapping:updateDriveMapping:",e);
            e.printStackTrace();
            throw e;
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                dbManager.releaseConnection(con);
        }

    }

    /**
     *  Returns the drive mapping with the given resource id in the user's domain,
     *  or null if there is none
     */
    public static DocResource getDriveMapping(int docId, UserSession usr)
        throws Exception {

        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        DocResource fr = null;
        DbConnectionManager dbManager = null;

        dbManager = DbConnectionManager.getDefaultInstance();

        try {
            if (null == dbManager)
                dbManager = DbConnectionManager.
                    getInstance(AppConfig.getInstance());

            con = dbManager.getConnection();

            // Matches on resource id, type 'L' and domain, so a mapping from another domain is not
            // found and null is returned.
            String sql1 = "select * from Doc_Resources, Doc_Storage_Locations " +
				"where FR_Type = 'L' and "
                + "Doc_Resources.Doc_Resource_ID = ? and "
				+ " Doc_Resources.FSL_ID = "
				+ "Doc_Storage_Locations.FSL_ID and "
				+ "Doc_Resources.Domain_ID= ? ";

            pstmt = con.prepareStatement(sql1);

            int parmNum = 1;
            pstmt.setInt(parmNum++, docId );
            pstmt.setString(parmNum++, usr.getDomainId());

            rs = pstmt.executeQuery();

            // If several rows matched, the last one read is the one returned.
            while (rs.next()) {
                fr = new DocResource();
                fr.setId(rs.getInt("Doc_Resource_ID"));
                fr.setName(rs.getString("FR_Name"));
                fr.setDescription(rs.getString("FR_Desc"));
                // mapped physical path
                fr.setPhysicalPath(rs.getString("Physical_Path"));
                fr.setLocationId(rs.getInt("FSL_ID"));
                // The row's Create_Date is stored as the resource's last-update value.
                fr.setLastUpdate(rs.getTimestamp("Create_Date"));
                fr.setCreateUserId(rs.getString("Create_User_ID"));
            }

        } catch (Exception e) {
            // Errors are logged and not rethrown, leaving fr null or holding the last row built.
            Logger.getLogger().log("DataDriveMapping:updateDriveMapping:",e);
            e.printStackTrace();
        } finally {
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                dbManager.releaseConnection(con);
        }

        return fr;

    }

}
