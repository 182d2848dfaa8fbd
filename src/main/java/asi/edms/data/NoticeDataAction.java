/*
 * Writes and reads Notification rows, carrying each notice in a WorkflowRecord whose generic
 * fields stand for the notify columns. saveNotice passes the session's domain to insertNotice,
 * which borrows and returns its own pooled connection. insertWorkflowNotice, updateNotice and
 * findNotice work on a connection the caller owns; they close only their statement, so the caller
 * must release the connection. A null notice makes each writer return without touching the
 * database.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

public class NoticeDataAction {

	/**
	 * Database connection pooling
	 */
	private static DbConnectionManager connectionManager = null;

	/**
	 * save notice to data base
	 * 
	 * @param session
	 * @param notice
	 */
	public static void saveNotice(UserSession session, WorkflowRecord notice)
			throws Exception {
		// Delegates to insertNotice with the domain id taken from the session, so the row is
		// stored under the caller's domain.
		insertNotice(session.domainId, notice);

	}

	/**
	 * save notice to data base
	 * 
	 * @param domainId
	 * @param notice
	 */
	public static void insertNotice(String domainId, WorkflowRecord notice)
			throws Exception {
		// A null notice is a no-op: nothing is inserted and no connection is taken from the pool.
		if (notice == null) {
			return;
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		DbConnectionManager cnnManager = null;

		try {
			// Prefers the default pool and builds one from AppConfig only when no default exists;
			// the same manager is kept so finally can hand the connection back to it.
			cnnManager = DbConnectionManager.getDefaultInstance();
			if (cnnManager == null) {
				cnnManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			}
			conn = cnnManager.getConnection();
			stmt = conn
					.prepareStatement("INSERT INTO Notification (notify_sender, notify_receiver, notify_cc, notify_bcc, notify_subject, notify_isHtml, notify_msg, notify_attachment, notify_date, notify_iscondition, notify_condition_class, notify_condition_param, domain_id, notify_method) VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?) ");
			// Parameters are bound by a running index, so the setter order must match the INSERT
			// column list: fourteen placeholders, with domain_id 13th and notify_method 14th.
			int index = 1;

			// Field-to-column mapping shared with updateNotice and findNotice: label to sender,
			// code to receiver, status to cc, note to bcc, name to subject, active to isHtml,
			// title to msg, text to attachment, flagged to iscondition, detail to condition class,
			// comment to condition param and count to method.
			stmt.setString(index++, notice.getLabel());
			stmt.setString(index++, notice.getCode());
			stmt.setString(index++, notice.getStatus());
			stmt.setString(index++, notice.getNote());
			stmt.setString(index++, notice.getName());
			stmt.setBoolean(index++, notice.isActive());
			stmt.setString(index++, notice.getTitle());
			stmt.setString(index++, notice.getText());
			stmt.setDate(index++, notice.getDate());
			stmt.setBoolean(index++, notice.isFlagged());
			stmt.setString(index++, notice.getDetail());
			stmt.setString(index++, notice.getComment());
			stmt.setString(index++, domainId);
			stmt.setInt(index++, notice.getCount());

			stmt.executeUpdate();
		} catch (SQLException sqle) {
			Logger.getInstance().error("NotifyDataAction:saveNotice:", sqle);
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception ce) {
			throw ce;
		} finally {
			// The statement is closed before the connection goes back to the pool; the release
			// runs only when both the connection and the manager were obtained, so a failure in
			// getConnection skips it.
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null && cnnManager != null) {
				cnnManager.releaseConnection(conn);
			}
			stmt = null;
			conn = null;
		}
	}

	/**
	 * save notice to data base
	 * 
	 * @param conn
	 * @param domainId
	 * @param notice
	 * @return the generated notice key
	 */
	public static String insertWorkflowNotice(Connection conn, String domainId, WorkflowRecord notice)
			throws Exception {
		String keyid = null;
		// Returns null at once for a null notice, without calling the procedure.
		if (notice == null) {
			return keyid;
		}

		CallableStatement stmt = null;
		try {
			// Calls the stored procedure usp_i_wfnotice with the same fourteen inputs, in the same
			// order, as insertNotice, plus a fifteenth OUT parameter for the new key.
			stmt = conn.prepareCall("{call usp_i_wfnotice(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?) }");
			int index = 1;

			stmt.setString(index++, notice.getLabel());
			stmt.setString(index++, notice.getCode());
			stmt.setString(index++, notice.getStatus());
			stmt.setString(index++, notice.getNote());
			stmt.setString(index++, notice.getName());
			stmt.setBoolean(index++, notice.isActive());
			stmt.setString(index++, notice.getTitle());
			stmt.setString(index++, notice.getText());
			stmt.setDate(index++, notice.getDate());
			stmt.setBoolean(index++, notice.isFlagged());
			stmt.setString(index++, notice.getDetail());
			stmt.setString(index++, notice.getComment());
			stmt.setString(index++, domainId);
			stmt.setInt(index++, notice.getCount());

			// After fourteen index++ steps index is 15, so the OUT VARCHAR is registered at
			// position 15 and read back from that same position after execute.
			stmt.registerOutParameter(index, java.sql.Types.VARCHAR);

			stmt.execute();
			keyid = stmt.getString(index);
		} catch (SQLException sqle) {
			Logger.getInstance().error("NotifyDataAction:saveNotice:", sqle);
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception ce) {
			throw ce;
		} finally {
			// Only the statement is closed; setting conn to null clears just the local reference,
			// and the caller's connection stays open for further work.
			if (stmt != null) {
				stmt.close();
			}
			stmt = null;
			conn = null;
		}
		return keyid;
	}

	

	/**
	 * update/save notice to data base
	 * 
	 * @param conn
	 * @param notice
	 * @param domainId
	 */

	public static void updateNotice(Connection conn, WorkflowRecord notice,
			String domainId) throws Exception {
		if (notice == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {

			// Writes the domain id and the notice code to standard output on every call.
			System.out.println("domain id: " + domainId);
			System.out.println("notice sender: " + notice.getCode());

			stmt = conn
					.prepareStatement("UPDATE Notification SET notify_sender=?, notify_receiver=?, notify_cc=?, notify_bcc=?, notify_subject=?, notify_isHtml=?, notify_msg=?, notify_attachment=?, notify_date=?, notify_iscondition=?, notify_condition_class=?, notify_condition_param=?, notify_method=? where domain_id=? and notify_id =? ");
			// Unlike the INSERT, notify_method is bound 13th, before the WHERE keys: domain_id is
			// 14th and the record's key 15th. If no row has that domain and key, executeUpdate
			// changes nothing and no error is raised.
			int index = 1;

			stmt.setString(index++, notice.getLabel());
			stmt.setString(index++, notice.getCode());
			stmt.setString(index++, notice.getStatus());
			stmt.setString(index++, notice.getNote());
			stmt.setString(index++, notice.getName());
			stmt.setBoolean(index++, notice.isActive());
			stmt.setString(index++, notice.getTitle());
			stmt.setString(index++, notice.getText());
			stmt.setDate(index++, notice.getDate());
			stmt.setBoolean(index++, notice.isFlagged());
			stmt.setString(index++, notice.getDetail());
			stmt.setString(index++, notice.getComment());
			stmt.setInt(index++, notice.getCount());

			stmt.setString(index++, domainId);
			stmt.setString(index++, notice.getKey());

			stmt.executeUpdate();
		} catch (SQLException sqle) {
			Logger.getInstance().error("NotifyDataAction:update Notice:", sqle);
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception ce) {
			throw ce;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			stmt = null;
			conn = null;
		}
	}

	/**
	 * @param conn
	 * @param noticeId
	 * @param domainId
	 * @return the notice, or null when not found
	 */
	public static WorkflowRecord findNotice(Connection conn, String noticeId,
			String domainId) throws Exception {
		WorkflowRecord label = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// Looks up one notice by id within a domain; both keys must match, so an id stored
			// under another domain finds nothing.
			stmt = conn
					.prepareStatement("SELECT notify_sender, notify_receiver, notify_cc, notify_bcc, notify_subject, notify_isHtml, notify_msg, notify_attachment, notify_date, notify_iscondition, notify_condition_class, notify_condition_param, notify_method FROM Notification WHERE notify_id=? AND domain_id =?");

			int index = 1;

			stmt.setString(index++, noticeId);
			stmt.setString(index++, domainId);

			rs = stmt.executeQuery();
			// Only the first matching row is read; with no match the method returns null.
			if (rs.next()) {
				label = new WorkflowRecord();
				// The key and reference come from the arguments, not the row, so the returned
				// record carries the id that updateNotice binds as notify_id.
				label.setKey(noticeId);
				label.setLabel(rs.getString("notify_sender"));
				label.setCode(rs.getString("notify_receiver"));
				label.setStatus(rs.getString("notify_cc"));
				label.setNote(rs.getString("notify_bcc"));
				label.setName(rs.getString("notify_subject"));
				label.setActive(rs.getBoolean("notify_isHtml"));
				label.setTitle(rs.getString("notify_msg"));
				label.setText(rs.getString("notify_attachment"));
				label.setDate(rs.getDate("notify_date"));
				label.setFlagged(rs.getBoolean("notify_iscondition"));
				label.setDetail(rs.getString("notify_condition_class"));
				label.setComment(rs.getString("notify_condition_param"));
				label.setReference(domainId);
				label.setCount(rs.getInt("notify_method"));
			}

		} catch (SQLException sqle) {
			// An SQLException here is logged and printed but not rethrown, so the caller gets
			// null, or a partly filled record if reading a column failed after creation.
			Logger.getInstance().error("NotifyDataAction:getNoticeList:", sqle);
			sqle.printStackTrace();
		} catch (Exception ce) {
			throw ce;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			stmt = null;
			conn = null;
		}
		return label;
	}

}
