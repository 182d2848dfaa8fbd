/*
 * Reads and writes document access-control data over JDBC: rows in Doc_ACL (or File_ACL when the
 * ACL type is "F"), single marker rows in Doc_ACL_Pointer, and permission checks that run inside
 * stored procedures. Each database method takes a connection from a DbConnectionManager, runs one
 * or a few statements, and returns the connection in its finally block. Static methods obtain a
 * manager on each call, while instance methods share one that is created on first use. ACL rows
 * travel as DocumentRecord objects whose index, name, path, size and value hold the resource id,
 * grantee id, grantee type, authority level and ACL type. Ownership checks chain together: a user
 * is tried directly first, then each role the user holds in the given domain.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class DocAcl {

    /**
     * Created from AppConfig the first time an instance method finds it null, then reused by every
     * later instance call on the same object. Static methods never read this field; they build or
     * look up a local manager instead.
     */
    private DbConnectionManager connectionManager = null;
    private AccessManager helper = null;
    private int counter = 0;



    /**
     * Replaces the ACL pointer of resource frId with a single row (frId, 1). The delete runs first
     * so repeated calls leave exactly one pointer row, assuming no other writer; the session argument
     * is not read.
     */
    public static void resetAclPointer(UserSession session, int frId)
            throws Exception {
        Connection conn = null;
        CallableStatement stmt = null;
        int paramIx = 1;

        int aclType = 0;
        // The default manager is used when one exists, and one is built from AppConfig only when
        // it does not. The same manager must release the connection in finally, so it is kept in
        // this local for the whole call.
        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareCall(" DELETE FROM Doc_ACL_Pointer" +
                                    " WHERE Doc_Resource_ID = ? ");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);

            stmt.executeUpdate();

            // The delete statement is closed here because the variable is about to be reassigned.
            // The finally block can only close whatever stmt refers to last, so without this close
            // the delete statement would stay open.
            if (stmt != null) stmt.close();
            // The insert lists no columns, so the values land in the table's columns by position.
            // frId goes into the first column and the literal 1 into the second.
            stmt = conn.prepareCall(" INSERT INTO Doc_ACL_Pointer VALUES(?, 1) ");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);

            stmt.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Runs the same delete-then-insert as the session overload, for callers that have no session.
     * For example, resetAclPointer(7) leaves exactly the row (7, 1), however many pointer rows
     * resource 7 had before.
     */
    public static void resetAclPointer(int frId)
            throws Exception {
        Connection conn = null;
        CallableStatement stmt = null;
        int paramIx = 1;

        int aclType = 0;
        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareCall(" DELETE FROM Doc_ACL_Pointer" +
                                    " WHERE Doc_Resource_ID = ? ");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);

            stmt.executeUpdate();

            if (stmt != null) stmt.close();
            stmt = conn.prepareCall(" INSERT INTO Doc_ACL_Pointer VALUES(?, 1) ");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);

            stmt.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Removes every pointer row for frId. If there is no such row, the delete changes nothing and
     * this code raises no error. The session argument is not read.
     */
    public static void deleteAclPointer(UserSession session, int frId)
            throws Exception {
        Connection conn = null;
        CallableStatement stmt = null;
        int paramIx = 1;

        int aclType = 0;
        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }

            conn = connectionManager.getConnection();

            stmt = conn.prepareCall(" DELETE FROM Doc_ACL_Pointer " +
                                    " WHERE Doc_Resource_ID = ? ");
            paramIx = 1;
            stmt.setInt(paramIx++, frId);

            stmt.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Returns true as soon as the query yields a first row, so a single pointer row is enough. For
     * example, it returns true for 7 after resetAclPointer(7) and false after deleteAclPointer(s,
     * 7). The session argument is not read.
     */
    public static boolean hasAclPointer(UserSession session, int frId)
            throws Exception {
        int aclType = 0;
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        int paramIx = 1;

        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareCall(" SELECT Doc_Resource_ID FROM Doc_ACL_Pointer " +
                                    " WHERE Doc_Resource_ID = ? ");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Adds one typeless ACL entry unless a matching one already exists; a null record returns
     * before any connection is taken. The existence check and the insert use the same connection,
     * taken from the instance-level manager.
     */
    public void saveAcl(DocumentRecord acl)
            throws Exception {
        Connection conn = null;
        CallableStatement stmt = null;
        PreparedStatement stmt_ins = null;
        ResultSet rs = null;

        int paramIx = 1;
        if (acl == null) {
            return;
        }

        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // Looks for a row with the same resource, grantee and authority level whose ACL_Type
            // is null. For example, a record with index 42, name "u1" and size 2 checks for (42,
            // 'u1', 2, NULL).
            stmt = conn.prepareCall("SELECT Doc_Resource_ID "
                                    + " FROM Doc_ACL "
                                    + " WHERE Doc_Resource_ID = ? "
                                    + " AND Resource_ID = ? "
                                    + " AND Authority_Level = ? " +
                                    " AND ACL_Type IS NULL ");

            paramIx = 1;
            stmt.setInt(paramIx++, acl.getIndex());
            stmt.setString(paramIx++, acl.getName());
            stmt.setInt(paramIx++, acl.getSize());

            rs = stmt.executeQuery();
            // The insert happens only when the lookup returned no row. A duplicate call therefore
            // does nothing and reports nothing.
            if (!rs.next()) {
                if (stmt != null) stmt.close();

                // The procedure takes its arguments in this order: resource id, grantee id,
                // grantee type, authority level, ACL type. These come from index, name, path, size
                // and value, matching the column order that replaceAcls writes.
                stmt = conn.prepareCall("{call usp_i_doc_acl(?,?,?,?,?)}");

                paramIx = 1;
                stmt.setInt(paramIx++, acl.getIndex());
                stmt.setString(paramIx++, acl.getName());
                stmt.setString(paramIx++, acl.getPath());
                stmt.setInt(paramIx++, acl.getSize());
                stmt.setString(paramIx++, acl.getValue());

                stmt.executeUpdate();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            stmt_ins = null;
        }
    }

    /**
     * copy all acl info from sourceResourceId to targetResourceId
     *
     * @param sourceResourceId fr_id of the resource from which acl is copied
     * @param targetResourceId fr_id of the resource to which acl is copied
     * @throws Exception
     */

    public static void copyAcl(int sourceResourceId, int targetResourceId)
            throws Exception {
        Connection conn = null;
        CallableStatement stmt = null;
        int paramIx = 1;
        DbConnectionManager connectionManager = null;

        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // All copying happens inside the stored procedure. The source id is bound first and
            // the target second, so swapping the arguments copies in the opposite direction.
            stmt = conn.prepareCall("{call usp_i_doc_acl_copy(?,?)} ");
            paramIx = 1;
            stmt.setInt(paramIx++, sourceResourceId);
            stmt.setInt(paramIx++, targetResourceId);

            stmt.execute();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Deletes all acl entries of a resource.
     *
     * @param frId fr_id of the resource
     */
    public static void deleteAcls(int frId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt_ins = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;
        DbConnectionManager connectionManager = null;

        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // Unlike the instance deleteAcls, this removes the resource's Doc_ACL rows of every
            // ACL_Type, including owner rows and typeless ones. It does not touch File_ACL.
            stmt = conn.prepareCall("DELETE FROM Doc_ACL " +
                                    " WHERE Doc_Resource_ID = ? ");
            paramIx = 1;
            stmt.setInt(paramIx, frId);

            stmt.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            stmt_ins = null;
        }
    }

    /**
     * Turns an operation type name into the OID stored in System_Operations. A null type fails at
     * the first equals call, before any connection is taken. An unknown type throws, and when
     * several rows match, the first returned row wins.
     */
    public static int getOperationId(String type) throws Exception {
        int operationId = 0;
        DbConnectionManager connectionManager =
                DbConnectionManager.getInstance(AppConfig.getInstance());

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;

        try {

            // several user related types are mapped to USER_MANAGEMENT
            if (
                    type.equals("USER_SEARCH")
                    || type.equals("ADD_FROM_TEMPLATE")
                    || type.equals("COPY_INFO")
                    || type.equals("COPY_TEMPLATE")
                    ) {

                type = "USER_MANAGEMENT";
            }

            // Upper-casing happens after the remapping check, and that check is case-sensitive. So
            // "USER_SEARCH" becomes USER_MANAGEMENT, while "user_search" is looked up as
            // USER_SEARCH.
            String operationType = type.toUpperCase();
            conn = connectionManager.getConnection();

            stmt = conn.prepareCall("SELECT\tOID" +
                                    " from System_Operations where Operation_Type = ? ");

            paramIx = 1;
            stmt.setString(paramIx++, operationType);
            rs = stmt.executeQuery();
            if (rs.next()) {
                operationId = rs.getInt(1);
            } else {
                // isOwnerOfType and hasOwningRoleForType rely on this exception to reject unknown
                // operation types before they run any ownership query.
                throw new Exception("There is no operation type defined for : " + operationType);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return operationId;
    }



    /**
     * @param userId
     * @param operationType
     * @param domainId
     * @return boolean
     * @throws Exception
     */

    public static boolean isAuthorizedByRole(String userId,
                                             String operationType,
                                             String domainId)
            throws Exception {
        // The direct ownership check runs first, and the role lookup happens only when it fails. A
        // direct owner therefore needs no role in domainId. An unknown type throws from
        // getOperationId in either path.
        boolean isAuthorized = isOwnerOfType(userId, operationType);
        if (!isAuthorized) {
            isAuthorized = hasOwningRoleForType(userId, operationType, domainId);
        }
        return isAuthorized;
    }

    /**
     * Tests whether userId holds an owner entry on the operation itself. The operation's OID is
     * resolved first and then used as the resource id in Doc_ACL.
     */
    public static boolean isOwnerOfType(String userId, String type)
            throws Exception {
        int operationId = getOperationId(type);
        DbConnectionManager connectionManager =
                DbConnectionManager.getInstance(AppConfig.getInstance());

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;

        try {
            conn = connectionManager.getConnection();
            // Counts only rows with authority level 1 and ACL_Type 'O'. For example, if
            // USER_MANAGEMENT resolves to OID 5, the query asks for (5, userId, 1, 'O'), and any
            // matching row makes the result true.
            stmt = conn.prepareCall("SELECT Resource_Type"
                                    + " from Doc_ACL where Doc_Resource_ID = ? "
                                    + " AND Resource_ID = ?"
                                    + " AND Authority_Level = ? "
                                    + " AND ACL_Type = 'O'");

            paramIx = 1;
            stmt.setInt(paramIx++, operationId);
            stmt.setString(paramIx++, userId);
            stmt.setInt(paramIx++, 1);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
    }

    /**
     * Checks if user has roles in domainId for which the role is an owner
     * of the given operation type.
     *
     * @param userId
     * @param type
     * @param domainId
     * @return boolean
     */
    public static boolean hasOwningRoleForType(String userId, String type, String domainId)
            throws Exception {
        boolean isAuthorized = false;
        // fails early when the operation type is unknown
        getOperationId(type);
        DbConnectionManager connectionManager =
                DbConnectionManager.getInstance(AppConfig.getInstance());

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = connectionManager.getConnection();

            // Lists the role ids that userId holds among roles belonging to domainId. Roles from
            // other domains are ignored.
            stmt = conn.prepareCall("SELECT a.Role_ID "
                                    + "from User_Role a, Roles b "
                                    + "where a.Role_ID = b.Role_ID "
                                    + "and a.User_ID = ? "
                                    + "and b.Domain_ID = ?");

            stmt.setString(1, userId);
            stmt.setString(2, domainId);

            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each role id is passed to isOwnerOfType as the grantee. Every iteration resolves
                // the operation again and takes a second connection from the manager while this
                // method still holds its own. The loop stops at the first owning role.
                isAuthorized = isOwnerOfType(rs.getString(1), type);
                if (isAuthorized) {
                    break;
                }
            }
            // A user with no roles in the domain, or with roles none of which owns the operation,
            // gets false.
            return isAuthorized;
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
    }

    /**
     * Checks if user has roles in domainId for which the role is an owner.
     *
     * @param userId
     * @param domainId
     * @return boolean
     */
    public static boolean hasRoleInDomain(String userId, String domainId)
            throws Exception {
        boolean isAuthorized = false;
        DbConnectionManager connectionManager =
                DbConnectionManager.getInstance(AppConfig.getInstance());

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = connectionManager.getConnection();

            stmt = conn.prepareCall("SELECT a.Role_ID "
                                    + "from User_Role a, Roles b "
                                    + "where a.Role_ID = b.Role_ID "
                                    + "and a.User_ID = ? "
                                    + "and b.Domain_ID = ?");

            stmt.setString(1, userId);
            stmt.setString(2, domainId);

            rs = stmt.executeQuery();
            while (rs.next()) {
                // A role passes if it holds any level-1 owner entry on any resource, because
                // isOwner does not filter by resource or operation.
                isAuthorized = isOwner(rs.getString(1));
                if (isAuthorized) {
                    break;
                }
            }
            return isAuthorized;
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
    }

    /**
     * checks if the user has a given access right
     *
     * @param frId fr_id of the resource
     * @param userId user_id for whom the right given
     * @param resourceType resource type of the user
     * @param action operation like R, W, FM etc
     * @return true if allowed else false
     */

    public boolean checkAcl( int frId, String userId, String resourceType, String action)
            throws Exception {
        String roleName = null;
        boolean isAuthorized = false;
        Connection conn = null;
        ResultSet rs = null;
        CallableStatement stmt = null;
        int paramIx = 1;

        // Twelve action codes are accepted here. checkBatchAcl and checkAclUncached accept only
        // seven of them, leaving out MR, S, SC, PR and PD. A null action fails at the first equals
        // call, before the try block.
        if (!action.equals("R") &&
            !action.equals("W") &&
            !action.equals("A") &&
            !action.equals("P") &&
            !action.equals("FM") &&
            !action.equals("FD") &&
            !action.equals("MR") &&
            !action.equals("S") &&
            !action.equals("SC") &&
            !action.equals("PR") &&
            !action.equals("PD") &&
            !action.equals("C")) {

            throw new Exception("DataDocAcl:isAuthorized:Action is not recognized:" +
                                action);
        }

        try {

            String key = "ACL.LOGIC.FLAG";
            // The ACL.LOGIC.FLAG property is passed to the procedure unchanged. When it is absent,
            // "0" is sent and a notice is printed to standard error.
            String logicFlag = AppConfig.getInstance().getProperty(key);

            if (logicFlag == null) {
                System.err.println("ACL.LOGIC.FLAG does not set. Default is 0.");
                logicFlag = "0";
            }

            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // Six input values are bound in order: resource id, user id, resource type, action,
            // role name and logic flag. The seventh placeholder receives the procedure's verdict.
            stmt = conn.prepareCall("{call usp_s_doc_check_acl(?,?,?,?,?, ?,?)}");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);
            stmt.setString(paramIx++, userId);
            stmt.setString(paramIx++, resourceType);
            stmt.setString(paramIx++, action);
            // roleName is never assigned in this method, so the procedure always receives a null
            // role name here.
            stmt.setString(paramIx++, roleName);
            stmt.setString(paramIx++, logicFlag);
            // After six increments paramIx is 7, so the out parameter is registered at the seventh
            // placeholder and read back from the same index.
            stmt.registerOutParameter(paramIx, java.sql.Types.INTEGER);
            stmt.execute();

            // Only a returned value of 1 grants access. Any other value leaves isAuthorized false.
            if (stmt.getInt(paramIx) == 1) {
                isAuthorized = true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            if (rs != null) rs.close();
        }
        return isAuthorized;
    }

    /**
     * Loads ACL entries for frId and userId into DocumentRecord objects; returns an empty list
     * when there are none. includeGroupRoles selects the parent-ACL procedure, otherwise the
     * all-ACL one. session is not read.
     */
    public static List getAcls(UserSession session,
                               int frId, String userId,
                               boolean includeGroupRoles)
            throws Exception {
        List aclList = new LinkedList();
        CallableStatement stmt = null;
        Connection conn = null;
        ResultSet rs = null;
        int paramIx = 1;
        DbConnectionManager connectionManager = null;

        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // if oracle - 3 parameters; otherwise, 2 parameters

            String call = null;

            // The DATABASE property decides the call form. For ORACLE, rows come back through a
            // cursor out parameter; for anything else, including an absent property, they come
            // back as an ordinary result set.
            String database = AppConfig.getInstance().getProperty("DATABASE");
            if (includeGroupRoles) {
                if (database != null &&
                    database.equalsIgnoreCase("ORACLE")) {
                    // The third placeholder exists only for the Oracle cursor. Both branches bind
                    // the same first two inputs: resource id and user id.
                    call = "{call usp_s_doc_parent_acl(?,?,?)} ";
                } else {
                    call = "{call usp_s_doc_parent_acl(?,?)} ";
                }
            } else {
                if (database != null &&
                    database.equalsIgnoreCase("ORACLE")) {
                    call = "{call usp_s_doc_all_acl(?,?,?)} ";
                } else {
                    call = "{call usp_s_doc_all_acl(?,?)} ";
                }
            }
            stmt = conn.prepareCall(call);

            paramIx = 1;
            stmt.setInt(paramIx++, frId);
            stmt.setString(paramIx++, userId);

            if (database != null &&
                database.equalsIgnoreCase("ORACLE")) {
                // paramIx is 3 at this point, so the cursor is registered at the third placeholder
                // and fetched from that same index after execution.
                stmt.registerOutParameter(paramIx, OracleTypes.CURSOR);
                stmt.execute();
                rs = ((OracleCallableStatement) stmt).getCursor(paramIx);
            } else {
                rs = stmt.executeQuery();
            }

            // Each row becomes a DocumentRecord. Index is the resource, name the grantee id, path
            // the grantee type, size the authority level, owner the role name, and value the ACL
            // type.
            while (rs.next()) {
                DocumentRecord acl = new DocumentRecord();
                acl.setIndex(rs.getInt("Doc_Resource_ID"));
                acl.setName(rs.getString("Resource_ID"));
                acl.setPath(rs.getString("Resource_Type"));
                acl.setSize(rs.getInt("Authority_Level"));
                acl.setOwner(rs.getString("Role_Name"));
                acl.setValue(rs.getString("ACL_Type"));
                aclList.add(acl);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return aclList;
    }

    /**
     * checks whether the resource is a direct child of a root resource
     *
     * @param frId fr_id of the resource
     * @return true if it is a child of a root else false
     */

    public static boolean isChildOfRoot(int frId)
            throws Exception {
        boolean exists = false;
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;
        DbConnectionManager connectionManager = null;
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // Joins each resource d1 to its parent d2. It matches only when the parent has no
            // parent of its own and its User_Type equals the first bound value.
            stmt = conn.prepareCall("SELECT d1.Doc_Resource_ID "
                                    + " FROM Doc_Resources d1, Doc_Resources d2 "
                                    + " WHERE d1.Parent_FR_ID = d2.Doc_Resource_ID "
                                    + " AND d2.User_Type = ? "
                                    + " AND d2.Parent_FR_ID IS NULL "
                                    + " AND d1.Doc_Resource_ID = ? "
                                    );

            paramIx = 1;
            // The first bound value is 0, so only parents with User_Type 0 count as roots.
            stmt.setInt(paramIx++, 0);
            stmt.setInt(paramIx++, frId);

            rs = stmt.executeQuery();

            // The method returns on the first matching row. Otherwise it falls through to return
            // exists, which is still false.
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return exists;
    }

    /**
     * check acl document batch check
     *
     * @param frIds           characters holding the fr_ids of the documents
     * @param length          number of characters of frIds to use
     * @param userId          String user_id for whom the right given
     * @param resourceType    resource type of the user
     * @param action          operation like R, W, FM etc
     * @param accessMask      int passed on to the procedure
     * @param flag            boolean passed on to the procedure
     * @return first column of the procedure's first row, or null
     * @throws Exception
     */

    public String checkBatchAcl(char[] frIds,
                                int length,
                                String userId,
                                String resourceType,
                                String action,
                                int accessMask,
                                boolean flag)
            throws Exception {
        String returnStr = null;

        String roleName = null;
        Connection conn = null;
        ResultSet rs = null;
        CallableStatement stmt = null;
        int paramIx = 1;

        ResultSet rsUserRoles = null;
        String[] roleNames = null;

        // Only seven action codes are accepted for batch checks. Codes such as MR or S, which
        // checkAcl allows, throw here before any connection is taken.
        if (!action.equals("R") &&
            !action.equals("W") &&
            !action.equals("A") &&
            !action.equals("P") &&
            !action.equals("FM") &&
            !action.equals("FD") &&
            !action.equals("C")) {
            throw new Exception("DataDocAcl:isAuthorized:Action is not recognized:" +
                                action);
        }

        try {

            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            String database = AppConfig.getInstance().getProperty("DATABASE");

            String call = null;

            if (database != null &&
                database.equalsIgnoreCase("ORACLE")) {
                // The seventh placeholder in the Oracle form is the cursor out parameter. Both
                // forms share the same six inputs.
                call = "{call usp_s_doc_check_batch_acl(?,?,?,?,?,?,?)}";
            } else {
                call = "{call usp_s_doc_check_batch_acl(?,?,?,?,?,?)}";
            }


            stmt = conn.prepareCall(call);

            paramIx = 1;

            // Only the first length characters of frIds are sent. A length that is negative or
            // larger than the array throws before any statement runs.
            String s = new String(frIds, 0, length);

            // The batch procedure takes its arguments in this order: ids string, access mask, user
            // id, resource type, action, flag. This differs from the order used by
            // usp_s_doc_check_acl.
            stmt.setString(paramIx++, s);
            stmt.setInt(paramIx++, accessMask);
            stmt.setString(paramIx++, userId);
            stmt.setString(paramIx++, resourceType);
            stmt.setString(paramIx++, action);
            stmt.setBoolean(paramIx++, flag);

            if (database != null &&
                database.equalsIgnoreCase("ORACLE")) {
                stmt.registerOutParameter(paramIx, OracleTypes.CURSOR);
                stmt.execute();
                rs = ((OracleCallableStatement) stmt).getCursor(paramIx);
            } else {
                rs = stmt.executeQuery();
            }

            // Only the first column of the first row is returned. An empty result leaves returnStr
            // null.
            if (rs.next()) {
                returnStr = rs.getString(1);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            if (rs != null) {
                rs.close();
            }
            rsUserRoles = null;
            roleNames = null;
        }
        return returnStr;
    }

    /**
     * Replaces the acl entries of the resource of the first record with the
     * given list. An aclType of "F" uses the File_ACL table.
     *
     * @param session
     * @param aclList
     * @param aclType
     */
    public void replaceAcls(UserSession session, List aclList, String aclType)
            throws Exception {
        Connection conn = null;

        int paramIx = 1;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        int frId = 0;

        // A null or empty list returns before anything is deleted, so this method cannot be used
        // to clear a resource's entries.
        if (aclList == null || aclList.size() == 0) {
            return;
        }

        // The delete is scoped to the resource id of the first record. Each insert then uses its
        // own record's index, so every record in the list is expected to carry that same id.
        frId = ((DocumentRecord) aclList.get(0)).getIndex();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            String sql = null;

            // A null aclType deletes only typeless Doc_ACL rows; "F" clears the resource in
            // File_ACL; any other value deletes only Doc_ACL rows of that type. For example, "O"
            // removes owner rows but leaves typeless ones.
            if (aclType == null) {
                sql = "DELETE FROM Doc_ACL "
                      + " WHERE Doc_Resource_ID = ? "
                      + " AND ACL_Type IS null ";

            } else if (aclType.equals("F")) {
                sql = "DELETE FROM File_ACL " +
                      " WHERE Doc_Resource_ID = ? ";
            } else {
                sql = "DELETE FROM Doc_ACL "
                      + " WHERE Doc_Resource_ID = ? "
                      + " AND ACL_Type = ?";
            }

            stmt = conn.prepareStatement(sql);
            paramIx = 1;
            stmt.setInt(paramIx++, frId);
            // Only the third query has a second placeholder, so the type is bound only when it is
            // neither null nor "F".
            if (aclType != null && !aclType.equals("F")) {
                stmt.setString(paramIx++, aclType);
            }
            stmt.executeUpdate();

            if (stmt != null) {
                stmt.close();
            }

            // "F" sends the inserts to File_ACL, and every other aclType, null included, sends
            // them to Doc_ACL. This mirrors the table chosen for the delete.
            if (aclType != null && aclType.equals("F")) {
                sql = "INSERT INTO File_ACL "
                      + "(Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type) "
                      + "VALUES(?,?,?,?,?)";

            } else {
                sql = "INSERT INTO Doc_ACL "
                      + "(Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type) "
                      + "VALUES(?,?,?,?,?)";
            }
            stmt = conn.prepareStatement(sql);

            // One insert runs per record, in list order, reusing a single prepared statement.
            // ACL_Type comes from each record's value rather than from aclType, so the inserted
            // rows carry whatever type the records hold.
            for (int i = 0; i < aclList.size(); i++) {
                DocumentRecord acl = (DocumentRecord) aclList.get(i);

                int documentId = acl.getIndex();
                String userId = acl.getName();
                String resourceType = acl.getPath();
                int authorityLevel = acl.getSize();
                String type = acl.getValue();

                paramIx = 1;
                stmt.setInt(paramIx++, documentId);
                stmt.setString(paramIx++, userId);
                stmt.setString(paramIx++, resourceType);
                stmt.setInt(paramIx++, authorityLevel);
                stmt.setString(paramIx++, type);

                stmt.executeUpdate();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Deletes the acl entries of a resource that have the given acl type. An aclType of "F" uses
     * the File_ACL table, as replaceAcls does.
     *
     * @param session
     * @param frId fr_id of the resource
     * @param aclType acl type, or null for entries without one
     */
    public void deleteAcls(UserSession session, int frId, String aclType)
            throws Exception {

        Connection conn = null;
        PreparedStatement stmt_ins = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;

        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            String query = null;

            if (aclType == null) {
                query = "DELETE FROM Doc_ACL "
                        + " WHERE Doc_Resource_ID = ? "
                        + " AND ACL_Type IS NULL ";
            } else if (aclType.equals("F")) {
                query = "DELETE FROM File_ACL WHERE Doc_Resource_ID = ? ";
            } else {
                query = "DELETE FROM Doc_ACL "
                        + " WHERE Doc_Resource_ID = ? "
                        + " AND ACL_Type = ?";
            }

            stmt = conn.prepareCall(query);

            paramIx = 1;
            stmt.setInt(paramIx++, frId);
            // The type is bound only for the Doc_ACL query that filters on ACL_Type, which is the
            // only one of the three queries with a second placeholder.
            if (aclType != null && !aclType.equals("F")) {
                stmt.setString(paramIx++, aclType);
            }

            stmt.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            stmt_ins = null;
        }
    }

    /**
     * Makes the same stored-procedure check as checkAcl, but statically and with a manager built
     * on each call. It accepts only the seven action codes also allowed by checkBatchAcl.
     */
    public static boolean checkAclUncached(int frId,
                                           String userId,
                                           String resourceType,
                                           String action)
            throws Exception {
        String roleName = null;
        DbConnectionManager connectionManager = null;
        boolean isAuthorized = false;

        Connection conn = null;
        ResultSet rs = null;
        CallableStatement stmt = null;
        int paramIx = 1;

        if (!action.equals("R") &&
            !action.equals("W") &&
            !action.equals("A") &&
            !action.equals("P") &&
            !action.equals("FM") &&
            !action.equals("FD") &&
            !action.equals("C")) {

            throw new Exception("DataDocAcl:isAuthorized:Action is not recognized:" +
                                action);
        }

        try {

            String key = "ACL.LOGIC.FLAG";
            String logicFlag = AppConfig.getInstance().getProperty(key);

            if (logicFlag == null) {
                System.err.println("ACL.LOGIC.FLAG does not set. Default is 0.");
                logicFlag = "0";
            }

            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();

            // The binding order and out-parameter position are identical to checkAcl: six inputs
            // with a null role name, and the verdict at placeholder 7.
            stmt = conn.prepareCall("{call usp_s_doc_check_acl(?,?,?,?,?, ?,?)}");

            paramIx = 1;
            stmt.setInt(paramIx++, frId);
            stmt.setString(paramIx++, userId);
            stmt.setString(paramIx++, resourceType);
            stmt.setString(paramIx++, action);
            stmt.setString(paramIx++, roleName);
            stmt.setString(paramIx++, logicFlag);
            stmt.registerOutParameter(paramIx, java.sql.Types.INTEGER);
            stmt.execute();

            if (stmt.getInt(paramIx) == 1) {
                isAuthorized = true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            if (rs != null) rs.close();
        }
        return isAuthorized;
    }

    /**
     * Lists ACL entries of current resources (Status "C") in the domain of session. Person grantees
     * (type "P") must also belong to the domain through User_Domain and are shown by login; group
     * grantees (type "G") are roles of the domain, shown by role name.
     */
    public static List getAclsForDomain(UserSession session) throws Exception {
        List aclList = null;
        aclList = new LinkedList();
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;
        String domainId;
        domainId = session.getDomainId();
        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();
            // The first half joins person grantees to Users and User_Domain, so a person outside
            // the domain is dropped even when the resource is in it. The second half joins group
            // grantees to Roles of the same domain. UNION also removes rows that are exactly
            // identical.
            stmt = conn.prepareCall(" SELECT a.Doc_Resource_ID, u.User_Login, a.Resource_Type, a.Authority_Level, a.ACL_Type " +
                                    " FROM Doc_ACL a, Doc_Resources r, Users u, User_Domain d " +
                                    " WHERE a.Doc_Resource_ID = r.Doc_Resource_ID " +
                                    " AND a.Resource_ID = u.User_ID" +
                                    " AND a.Resource_ID = d.User_ID " +
                                    " AND a.Resource_Type = ? " +
                                    " AND r.Status = ? " +
                                    " AND r.Domain_ID = ? " +
                                    " AND d.Domain_ID = ? " +
                                    " UNION " +
                                    " SELECT a.Doc_Resource_ID, u.Role_Name, a.Resource_Type, a.Authority_Level, a.ACL_Type " +
                                    " FROM Doc_ACL a, Doc_Resources r, Roles u" +
                                    " WHERE a.Doc_Resource_ID = r.Doc_Resource_ID " +
                                    " AND a.Resource_ID = u.Role_ID " +
                                    " AND a.Resource_Type = ? " +
                                    " AND r.Status = ? " +
                                    " AND r.Domain_ID = ? " +
                                    " AND u.Domain_ID = ? ");

            // Eight values are bound in query order: type, status and the domain id twice, once
            // for each half. The domain id must appear four times in total.
            paramIx = 1;
            stmt.setString(paramIx++, "P");
            stmt.setString(paramIx++, "C");
            stmt.setString(paramIx++, domainId);
            stmt.setString(paramIx++, domainId);

            stmt.setString(paramIx++, "G");
            stmt.setString(paramIx++, "C");
            stmt.setString(paramIx++, domainId);
            stmt.setString(paramIx++, domainId);

            rs = stmt.executeQuery();
            // The second column, a login or a role name, is stored as the owner. The record's
            // name, which holds the grantee id elsewhere in this code, is left unset here.
            while (rs.next()) {
                int i = 1;
                DocumentRecord acl = new DocumentRecord();
                acl.setIndex(rs.getInt(i++));
                acl.setOwner(rs.getString(i++));
                acl.setPath(rs.getString(i++));
                acl.setSize(rs.getInt(i++));
                acl.setValue(rs.getString(i++));
                aclList.add(acl);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
        return aclList;
    }

    /**
     * Returns one FileData per ACL pointer of a current resource in session's domain, carrying the
     * resource id and the pointer's status column.
     */
    public static List getAclPointers(UserSession session) throws Exception {
        List aclList = null;
        aclList = new LinkedList();
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;
        String domainId;
        domainId = session.getDomainId();
        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        try {
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareCall(" SELECT a.Doc_Resource_ID, a.Status " +
                                    " FROM Doc_ACL_Pointer a, Doc_Resources r" +
                                    " WHERE a.Doc_Resource_ID = r.Doc_Resource_ID " +
                                    " AND r.Status = ? " +
                                    " AND r.Domain_ID = ? ");

            paramIx = 1;
            stmt.setString(paramIx++, "C");
            stmt.setString(paramIx++, domainId);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int i = 1;
                // FileData is used only as a holder here. The resource id goes to fileResourceId,
                // and the pointer's Status column is stored in classCode.
                FileData aclP = new FileData(0);
                aclP.setFileResourceId(rs.getInt(i++));
                aclP.setClassCode(rs.getString(i++));
                aclList.add(aclP);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
        }
        return aclList;
    }

    /**
     * checks if the user is an owner or has an owning role in the domain
     *
     * @param userId  String
     * @param domainId String
     * @return boolean
     * @throws Exception
     */

    public static boolean isAuthorized(String userId,
                                       String domainId) throws Exception {
        boolean isAuthorized = false;
        // The owner check across all resources runs first. Only when it fails are the user's roles
        // in domainId tried, each of which must itself be an owner somewhere.
        isAuthorized = isOwner(userId);
        if (!isAuthorized) {
            isAuthorized = hasRoleInDomain(userId, domainId);
        }
        return isAuthorized;
    }

    /**
     * checks if user_id is an Owner of any of the resources.
     *
     * @param userId String
     * @return boolean
     * @throws Exception
     */

    public static boolean isOwner(String userId) throws Exception {
        DbConnectionManager connectionManager =
                DbConnectionManager.getInstance(AppConfig.getInstance());

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        int paramIx = 1;

        try {
            conn = connectionManager.getConnection();
            // Ignores Doc_Resource_ID, so any level-1 owner row, on any resource or operation,
            // makes userId an owner.
            stmt = conn.prepareCall("SELECT Resource_Type"
                                    + " from Doc_ACL where Resource_ID = ?"
                                    + " AND Authority_Level = ? "
                                    + " AND ACL_Type = 'O'");

            paramIx = 1;
            stmt.setString(paramIx++, userId);
            stmt.setInt(paramIx++, 1);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
    }

}
