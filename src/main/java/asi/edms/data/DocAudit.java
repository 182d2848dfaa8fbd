package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Document audit data.
 *
 * Writes document audit records through the {@code usp_i_doc_audits}
 * stored procedure.
 *
 * <p>The static {@code audit()} methods delegate to the session-aware
 * insert methods when a session is given, otherwise to the session-less
 * ones.</p>
 */
public class DocAudit extends Resource {
    protected  int auditId = 0;
    protected  int documentId = 0;
    protected  int userId = 0;
    protected  String userName = null;
    protected  Timestamp auditTime = null;
    protected  String tableName = null;
    protected  String fieldName = null;
    protected  String oldValue = null;
    protected  String newValue = null;
    protected  String remarks = null;
    protected  Timestamp lastModified = null;
    protected  String description = null;
    protected  int status = 0;

    /**
     * Only the audit id is set here; every other field keeps its default of 0 or null.
     */
    public DocAudit(int id) {
        auditId = id;
    }

    /**
     * Only the audit id is printed; the other fields are left out of the text.
     */
    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DOC AUDITY ID: ");
		sb.append(auditId);

		return sb.toString();
	}

    public DocAudit() {
    }

    // ================================================================
    //  BLOCK 1 -- Public static audit() overloads
    // ================================================================

    /**
     * Records an audit entry with document ID, action code and
     * description.
     *
     * @param session             the current user session; {@code null}
     *                            when no session is available
     * @param docResourceId       unique identifier of the document
     *                            resource being audited
     * @param actionCode          numeric audit action code identifying
     *                            the type of operation
     * @param description         description of the audited event
     * @throws Exception if the underlying database call throws
     *
     * @see #insertAudit(UserSession, int, int, String)
     * @see #insertAudit(int, int, String)
     */
    public static void audit(UserSession session, int docResourceId,
                                 int actionCode, String description)
        throws Exception {
        // A null session sends the call to the session-less insert, which writes null for the
        // user, address and domain fields.
        if(session != null)
            insertAudit(session, docResourceId, actionCode, description);
        else
            insertAudit(docResourceId, actionCode, description);
    }

    /**
     * Records an audit entry with document ID, action code,
     * description and a remarks string.
     *
     * @param session             the current user session; {@code null}
     *                            when no session is available
     * @param docResourceId       unique identifier of the document
     *                            resource being audited
     * @param actionCode          numeric audit action code identifying
     *                            the type of operation
     * @param description         description of the audited event
     * @param remarks             additional remarks; only stored when a
     *                            session is given
     * @throws Exception if the underlying database call throws
     *
     * @see #insertAudit(UserSession, int, int, String, String)
     * @see #insertAudit(int, int, String, String)
     */
    public static void audit(UserSession session, int docResourceId,
                                 int actionCode, String description,
                                 String remarks)
        throws Exception {
        // With no session, the remarks go to the session-less insert, which does not store them.
        if(session != null)
            insertAudit(session, docResourceId, actionCode, description, remarks);
        else
            insertAudit(docResourceId, actionCode, description, remarks);
    }

    // ================================================================
    //  BLOCK 2 -- Private insert methods (no session)
    // ================================================================

    /**
     * Records an audit entry without a user session, with
     * {@code null} remarks.
     *
     * @param resId      unique identifier of the document resource
     * @param actionCode numeric audit action code
     * @param desc       description of the audited event
     * @throws Exception if the stored procedure call fails
     */
    private static void insertAudit(int resId, int actionCode, String desc)
        throws Exception {
        insertAudit(resId, actionCode, desc, null);
    }

    /**
     * Records an audit entry without a user session. User and address
     * fields are passed as {@code null}; the remarks are not stored.
     * Returns silently when no {@link DataMgr} instance is available.
     *
     * @param resId      unique identifier of the document resource
     * @param actionCode numeric audit action code
     * @param desc       description of the audited event
     * @param remarks    ignored for session-less entries
     * @throws Exception if the stored procedure call fails
     */
    private static void insertAudit(
        int    resId,
        int      actionCode,
        String desc,
        String remarks) throws Exception {
        // The instance is created only for the side effects of its constructor and is then thrown
        // away.
        new DocAudit(0);
        Connection c = null;
        CallableStatement cs = null;
        DocumentMgr dataMgr = DocumentMgr.getInstance();
        asi.utility.DbConnectionManager connManager = null;
        // With no DataMgr the method returns before opening a connection, so nothing is written
        // and no error is raised.
        if(dataMgr == null)
            return;
        // The status code is read before the try block. An exception here propagates without being
        // printed.
        int statusCode = dataMgr.getStatusCode(resId);
        try {
            connManager = asi.utility.DbConnectionManager.getInstance(
                asi.utility.AppConfig.getInstance());
            c = connManager.getConnection();
            // The procedure takes 13 parameters. Twelve are inputs and the 13th is the INTEGER
            // output registered below.
            cs = c.prepareCall(
                "{call usp_i_doc_audits(?,?,?,?,?, ?,?,?,?,?, ?,?,?)}");
            int paramIndex   = 1;
            cs.setInt      (paramIndex++, resId);
            cs.setInt      (paramIndex++, statusCode);
            cs.setInt      (paramIndex++, actionCode);
            // The timestamp parameters are passed as null. Any time value is left for the
            // procedure to supply.
            cs.setTimestamp(paramIndex++, null);
            cs.setString   (paramIndex++, null);
            cs.setString   (paramIndex++, null);
            cs.setString   (paramIndex++, desc);
            cs.setString   (paramIndex++, null);
            cs.setString   (paramIndex++, null);
            cs.setTimestamp(paramIndex++, null);
            // The 11th input is always "EN".
            cs.setString   (paramIndex++, "EN");
            cs.setString   (paramIndex++, null);
            // paramIndex is 13 at this point. No increment is needed because it is the last
            // parameter.
            cs.registerOutParameter(paramIndex, Types.INTEGER);
            cs.execute();
        } catch(Exception e) {  e.printStackTrace(); throw e; } finally {
            if(cs != null) cs.close();
            if(c  != null) connManager.releaseConnection(c);
        }
    }

    // ================================================================
    //  BLOCK 3 -- Private insert methods (session-aware)
    // ================================================================

    /**
     * Records an audit entry for a session-aware operation with
     * {@code null} remarks.
     *
     * @param session    the current user session
     * @param resId      unique identifier of the document resource
     * @param actionCode numeric audit action code
     * @param desc       description of the audited event
     * @throws Exception if the stored procedure call fails
     *
     * @see #insertAudit(UserSession, int, int, String, String)
     */
    private static void insertAudit(
        UserSession session,
        int    resId,
        int      actionCode,
        String desc)
        throws Exception {
        insertAudit(session, resId, actionCode, desc, null);
    }

    /**
     * Records an audit entry with the session's user ID, IP address
     * and domain. Returns silently when no {@link DataMgr} instance is
     * available.
     *
     * @param session    the current user session
     * @param resId      unique identifier of the document resource
     * @param actionCode numeric audit action code
     * @param desc       description of the audited event
     * @param remarks    additional remarks (may be {@code null})
     * @throws Exception if the stored procedure call fails
     */
    private static void insertAudit(
        UserSession session,
        int    resId,
        int      actionCode,
        String desc,
        String remarks) throws Exception {
        new DocAudit(0);
        Connection c = null;
        CallableStatement cs = null;
        DocumentMgr dataMgr = DocumentMgr.getInstance();
        asi.utility.DbConnectionManager connManager = null;
        if(dataMgr == null)
            return;
        int statusCode = dataMgr.getStatusCode(resId);
        try {
            connManager = asi.utility.DbConnectionManager.getInstance(
                    asi.utility.AppConfig.getInstance());
            c = connManager.getConnection();
            cs = c.prepareCall(
                "{call usp_i_doc_audits(?,?,?,?,?, ?,?,?,?,?, ?,?,?)}");
            int paramIndex   = 1;
            cs.setInt      (paramIndex++, resId);
            cs.setInt      (paramIndex++, statusCode);
            cs.setInt      (paramIndex++, actionCode);
            cs.setTimestamp(paramIndex++, null);
            // The session user ID goes into both the 5th and the 9th parameters.
            cs.setString   (paramIndex++, session.userId);
            cs.setString   (paramIndex++, session.ipAddress);
            cs.setString   (paramIndex++, desc);
            cs.setString   (paramIndex++, remarks);
            cs.setString   (paramIndex++, session.userId);
            cs.setTimestamp(paramIndex++, null);
            cs.setString   (paramIndex++, "EN");
            // The domain comes from getDomainId() here, whereas the DAO reads the domainId field.
            cs.setString   (paramIndex++, session.getDomainId());
            cs.registerOutParameter(paramIndex, Types.INTEGER);
            cs.execute();
        } catch(Exception e) {  e.printStackTrace(); throw e; } finally {
            if(cs != null) cs.close();
            if(c  != null) connManager.releaseConnection(c);
        }
    }
}
