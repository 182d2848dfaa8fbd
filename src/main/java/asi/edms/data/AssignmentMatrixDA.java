/*
 * Reads and writes rows of WF_Assignment_Matrix, where each row links an operator to a next
 * operator under one assignment ID with an action type. One shared instance holds the Logger and
 * DbConnectionManager that init sets. Each public method fetches the manager again if it is null,
 * borrows a connection and releases it in finally. Rows move as OperatorPair objects:
 * getAsgnMatrixList builds them from a join with user contact data, and the insert methods write
 * back only their IDs, types and action type.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class AssignmentMatrixDA {
  private static AssignmentMatrixDA instance = null;
  private static String lock = "block";
  private DbConnectionManager dbHelper = null;
  private Logger logger = null;

  private AssignmentMatrixDA() {

  }

  private void init() throws Exception {
    logger = Logger.getInstance();
    dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
  }

  /**
   * Creates the instance on the first call and runs init before returning it, so callers get the
   * logger and connection manager already set; a failure in init propagates to the caller.
   */
  public static AssignmentMatrixDA getInstance() throws Exception {
    if (instance == null) {
      synchronized (lock) {
        instance = new AssignmentMatrixDA();
        instance.init();
      }
    }
    return instance;
  }

  /**
   * Binds the argument to WF_Assignment_ID and also stamps it on every pair it builds. The two
   * joins to User_Contact_View are inner joins, so a matrix row whose operator or next operator
   * has no row in that view is not returned.
   */
  public List getAsgnMatrixList(int startStepSeq) throws Exception {
    List list = null;
    String sql = null;
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    try {
      if (dbHelper == null) {
        dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      conn = dbHelper.getConnection();
      sql = " SELECT u1.User_Name as Operator_Name, u1.User_Login as Operator_Login, " +
            "m.Operator_ID as Operator_ID, m.Operator_Type as Operator_Type, " +
            "m.Action_Type as Action_Type, u2.User_Name as Next_Operator_Name, " +
            "u2.User_Login as Next_Operator_Login, m.Next_Operator_ID as Next_Operator_ID, " +
            "m.Next_Operator_Type as Next_Operator_Type " +
            " FROM WF_Assignment_Matrix m, User_Contact_View u1, User_Contact_View u2 " +
            " WHERE m.WF_Assignment_ID = ? AND u1.User_ID = m.Operator_ID AND u2.User_ID = m.Next_Operator_ID " +
            " ORDER BY m.Operator_ID ";
      stmt = conn.prepareCall(sql);
      stmt.setInt(1, startStepSeq);
      rs = stmt.executeQuery();

      OperatorPair tpl;
      while (rs.next()) {
        // The list is created only when the first row arrives, so a query with no matches returns
        // null rather than an empty list.
        if (list == null)
          list = new LinkedList();

        tpl = new OperatorPair();
        tpl.setAssignmentId(startStepSeq);
        tpl.setFirstOperatorName(rs.getString("Operator_Name"));
        tpl.setFirstOperatorLogin(rs.getString("Operator_Login"));
        tpl.setFirstOperatorId(rs.getString("Operator_ID"));
        tpl.setFirstOperatorType(rs.getString("Operator_Type"));
        tpl.setActionType(rs.getInt("Action_Type"));
        tpl.setSecondOperatorName(rs.getString("Next_Operator_Name"));
        tpl.setSecondOperatorLogin(rs.getString("Next_Operator_Login"));
        tpl.setSecondOperatorId(rs.getString("Next_Operator_ID"));
        tpl.setSecondOperatorType(rs.getString("Next_Operator_Type"));

        list.add(tpl);
      }
    } catch (Exception e) {
      // The log entry includes the SQL text, and the same exception is then rethrown.
      logger.error("WFAsgnMatrixDA:getAsgnMatrixList:\n" + sql, e);
      throw e;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbHelper.releaseConnection(conn);
        conn = null;
      }
    }
    return list;
  }

  /**
   * Writes every pair over one borrowed connection, one INSERT per pair in list order, and a null
   * list inserts nothing. Each element must be an OperatorPair or the cast fails, which is logged
   * and rethrown.
   */
  public void insertWfAsgnMatrixList(List pairs) throws Exception {
    Connection conn = null;
    try {
      if (dbHelper == null) {
        dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      conn = dbHelper.getConnection();
      if (pairs != null) {
        for (int i = 0; i < pairs.size(); i++) {
          insertWfAsgnMatrix(conn, (OperatorPair) pairs.get(i));
        }
      }
    } catch (Exception e) {
      logger.error("WFAsgnMatrixDA:insertWfAsgnMatrixList:\n", e);
      throw e;
    } finally {
      if (conn != null) {
        dbHelper.releaseConnection(conn);
        conn = null;
      }
    }
  }

  /**
   * Deletes all matrix rows for the given assignment ID. The inner finally closes the statement
   * even when execute fails, before the outer finally releases the connection.
   */
  public void removeWfAsgnMatrix(int start) throws Exception {
    Connection conn = null;
    try {
      if (dbHelper == null) {
        dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      conn = dbHelper.getConnection();
      String sql = "DELETE FROM WF_Assignment_Matrix WHERE WF_Assignment_ID=?";
      PreparedStatement pstmt = conn.prepareStatement(sql);
      try {
        pstmt.setInt(1, start);
        pstmt.execute();
      } finally {
        pstmt.close();
      }
    } catch (Exception e) {
      logger.error("WFAsgnMatrixDA:removeWfAsgnMatrix:\n", e);
      throw e;
    } finally {
      if (conn != null) {
        dbHelper.releaseConnection(conn);
        conn = null;
      }
    }
  }

  /**
   * Uses the caller's connection and does not release it. The counter i binds placeholders 1 to 6
   * in the column order of the INSERT, and the names and logins on the pair are not written.
   */
  public void insertWfAsgnMatrix(Connection conn, OperatorPair tpl)
      throws java.sql.SQLException, Exception {
    int i = 1;
    String sql = "INSERT INTO WF_Assignment_Matrix"+
                 "(WF_Assignment_ID, Operator_ID, Operator_Type, Action_Type, Next_Operator_ID, Next_Operator_Type) " +
                 " VALUES(?,?,?,?,?,?)";
    PreparedStatement pstmt = conn.prepareStatement(sql);
    try {
      pstmt.setInt(i++, tpl.getAssignmentId());
      pstmt.setString(i++, tpl.getFirstOperatorId());
      pstmt.setString(i++, tpl.getFirstOperatorType());
      pstmt.setInt(i++, tpl.getActionType());
      pstmt.setString(i++, tpl.getSecondOperatorId());
      pstmt.setString(i++, tpl.getSecondOperatorType());
      pstmt.execute();
    } finally {
      pstmt.close();
    }
  }
}
