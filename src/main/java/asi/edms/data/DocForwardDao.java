/*
 * Inserts a DocForward through the stored procedure usp_i_doc_forwards and stores the generated id
 * back into the same object. saveForward borrows a pooled connection from DbConnectionManager and
 * binds fifteen input values in the order the procedure expects. It then reads one integer output
 * parameter. The statement and connection are handed back on both the success and the failure
 * path.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.CallableStatement;
import java.sql.Connection;

public class DocForwardDao
{

  /**
   * The constructor is private, so the class is used only through its static method.
   */
  private DocForwardDao()
  {
  }

  /**
   * Returns the very instance it was given, now carrying the new id; any exception is rethrown
   * after the statement and connection are released.
   */
  public static DocForward saveForward(UserSession userSession, DocForward forward)
    throws Exception
  {
    int forwardId = 0;
    int param = 0;
    Connection conn = null;
    CallableStatement cst = null;
    String sp = null;
    DbConnectionManager dbmanager = null;
    try {
      dbmanager = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
      conn = dbmanager.getConnection();
      // Sixteen placeholders: fifteen inputs bound below and one output, so adding a field means
      // changing both this string and the binding order.
      sp = "{call usp_i_doc_forwards(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?)}";
      cst = conn.prepareCall(sp);
      param = 1;
      cst.setInt(param++, forward.getResourceId());
      cst.setString(param++, forward.getFromUserId());
      cst.setString(param++, forward.getToUserId());
      cst.setString(param++, forward.getSubject());
      cst.setString(param++, forward.getContent());
      cst.setInt(param++, forward.getType());
      cst.setString(param++, forward.getNote());
      cst.setString(param++, forward.getFromName());
      cst.setString(param++, forward.getToName());
      cst.setInt(param++, forward.getPageCount());
      cst.setString(param++, forward.getStatus());
      cst.setTimestamp(param++, forward.getSentTime());
      cst.setString(param++, forward.getComment());
      cst.setTimestamp(param++, forward.getDueTime());
      // The fifteenth input is the fixed string "EN" and not a field of the forward.
      cst.setString(param++, "EN");
      // the new forward id is returned in the last parameter
      cst.registerOutParameter(param, java.sql.Types.INTEGER);
      cst.execute();
      // After fifteen increments param equals 16, the slot registered as output just above.
      forwardId = cst.getInt(param);
      forward.setForwardId(forwardId);
    }
    catch(Exception e)
    {
      // Resources are released here; the variables are cleared so that finally does not
      // release them a second time.
      if(cst != null)
      {
        cst.close();
        cst = null;
      }
      if(conn != null)
      {
        dbmanager.releaseConnection(conn);
        conn = null;
      }
      throw e;
    }
    finally
    {
      if(cst != null)
      {
        cst.close();
        cst = null;
      }
      if(conn != null)
      {
        dbmanager.releaseConnection(conn);
        conn = null;
      }
      dbmanager = null;
    }
    
    return forward;
  }
}
