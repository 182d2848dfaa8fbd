/*
 * Reads and rewrites rows in two notification tables keyed by Doc_Resource_ID. hasNotify tells
 * whether any Doc_Monitor_Notify row points at a resource. The two update methods move rows in
 * Doc_Monitor_Notify or Doc_Monitor_Notify_PerList from an old resource id to a new one. Each
 * method fetches the shared DbConnectionManager on first use and borrows a connection for a single
 * statement. The two updates run on separate connections, so a caller moving both tables issues
 * two independent statements.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DocMonitorNotifyDao
{
  /**
   * Fetched lazily by whichever method runs first and then reused by this instance for every later
   * call.
   */
  private DbConnectionManager notifyDataSource = null;
  private AccessManager accessManager = null;   
  private int notifyCount = 0;
  
  public boolean hasNotify(int resourceId)
  throws Exception
  {
    boolean flag = false;
    Connection conn = null;
    PreparedStatement pst = null;   
    ResultSet rset = null;
    int param = 0;
    try
    {
      if(notifyDataSource == null) notifyDataSource = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
      conn = notifyDataSource.getConnection();
      pst = conn.prepareStatement("SELECT Doc_Resource_ID FROM Doc_Monitor_Notify WHERE Doc_Resource_ID = ? ");
      param = 1;
      pst.setInt(param++, resourceId); //Doc_Resource_ID

      rset = pst.executeQuery();
      
      // Only the presence of a first row matters: one or many matching rows give true, and none
      // gives false.
      flag = rset.next();
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if(pst != null) pst.close();
        if(conn != null) notifyDataSource.releaseConnection(conn);
        conn = null;
      }
      catch(Exception e)
      {
        throw e;
      }
    }


    return flag;
    
  }
  
  /**
   * Rows whose id equals oldResourceId get newResourceId; the update count is discarded, so
   * finding no matching row is not treated as an error.
   */
  public void updateNotifyResourceId(int oldResourceId, int newResourceId)
  throws Exception
  {  
    Connection conn = null;
    PreparedStatement pst = null;
    int variations = 0;  
    
    try
    {
      if(notifyDataSource == null) notifyDataSource = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
      conn = notifyDataSource.getConnection();
      pst = conn.prepareStatement("UPDATE Doc_Monitor_Notify SET Doc_Resource_ID=? WHERE Doc_Resource_ID=? ");
      int param = 1;
      // Bound in the order of the SQL, SET value first and WHERE value second; swapping them would
      // move rows from the new id back to the old one.
      pst.setInt(param++, newResourceId); //new Doc_Resource_ID
      pst.setInt(param++, oldResourceId); //old Doc_Resource_ID
      
      pst.executeUpdate();  
    }
    catch(Exception e)
    {
      if(pst != null)
      {
        pst.close();
      }
      if(conn != null)
      {
        notifyDataSource.releaseConnection(conn);
        conn = null;
      }
      throw e;
    }
    finally
    {
      if(pst != null)
      {
        pst.close();
        pst = null;
      }
      if(conn != null)
      {
        notifyDataSource.releaseConnection(conn);
        conn = null;
      }
    }  
  }
  
  /**
   * Same steps as updateNotifyResourceId on Doc_Monitor_Notify_PerList; for example, old 10 and
   * new 25 turn every row with id 10 into id 25.
   */
  public void updatePerListResourceId(int oldResourceId, int newResourceId)
  throws Exception
  {  
    Connection conn = null;
    PreparedStatement pst = null;
    int variations = 0;  
    
    try
    {
      if(notifyDataSource == null) notifyDataSource = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
      conn = notifyDataSource.getConnection();
      pst = conn.prepareStatement("UPDATE Doc_Monitor_Notify_PerList SET Doc_Resource_ID=? WHERE Doc_Resource_ID=? ");
      int param = 1;
      pst.setInt(param++, newResourceId); //new Doc_Resource_ID
      pst.setInt(param++, oldResourceId); //old Doc_Resource_ID
      
      pst.executeUpdate();  
    }
    catch(Exception e)
    {
      if(pst != null)
      {
        pst.close();
      }
      if(conn != null)
      {
        notifyDataSource.releaseConnection(conn);
        conn = null;
      }
      throw e;
    }
    finally
    {
      if(pst != null)
      {
        pst.close();
        pst = null;
      }
      if(conn != null)
      {
        notifyDataSource.releaseConnection(conn);
        conn = null;
      }
    }  
  }
}
