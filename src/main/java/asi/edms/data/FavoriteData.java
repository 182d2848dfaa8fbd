/*
 * Adds, reads and deletes a user's favourite document resources in Doc_Favorite, keyed by resource
 * id, user id and domain id. Each public method fetches the shared DbConnectionManager on first
 * use and borrows a connection. It then runs one statement, and in finally closes the statement
 * and releases the connection. The two reads join favourites to resources, storage locations and
 * users, with the outer-join syntax chosen by the DATABASE config property. readResource turns
 * each row into a FileRecord, so its column order must match both SELECT lists.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class FavoriteData
{

  /**
   * Filled in by whichever public method runs first; every later call reuses it.
   */
  private static DbConnectionManager dbConnection = null;
  
  
////////////         Public Methods  ///////////////////////////////////
  
  public static void addFavorite( int resourceId,
                                  UserSession userInfo) throws Exception
  {

    Connection con = null;        
    PreparedStatement ps = null;
    String query = null;
    int pos = 1;
    
    try 
    {
      if ( dbConnection == null)
      {
        dbConnection = DbConnectionManager.getInstance( AppConfig.getInstance());
      }
      con = dbConnection.getConnection();
      // The three placeholders are bound below in this order: resource id, user id, domain id.
      query = "INSERT INTO Doc_Favorite (Doc_Resource_ID, User_ID, Domain_Id) VALUES(?,?,?)";

      ps = con.prepareStatement( query);
    
      ps.setInt( pos++, resourceId);
      ps.setString( pos++, userInfo.userId);
      ps.setString( pos++, userInfo.domainId);
      
      ps.executeUpdate();
      
    }
    catch( SQLException sqle) {
      sqle.printStackTrace();
      Logger.getInstance().logError("FavoriteData addNewFavoriteList SQLException", sqle);
      // A SQLException is printed, logged and wrapped in a plain Exception; other exceptions are
      // logged and rethrown unchanged.
      throw new Exception( sqle);
    }
    catch (Exception e) {
      Logger.getInstance().logError("FavoriteData addNewFavoriteList Exception", e);
      throw e;
    }
    finally
    {
      if( ps != null)
      {
        ps.close();
      }
      if( con != null)
      {
        dbConnection.releaseConnection( con);
      }
    }    

  }



  
  public static List listFavorites( String userId, String domainId) throws Exception {
    LinkedList ll = new LinkedList();
    FileRecord rec = null;
    Connection con = null;        
    CallableStatement cs = null;
    String query = null;
    int pos = 1;
    
    try 
    {
      if ( dbConnection == null)
      {
        dbConnection = DbConnectionManager.getInstance( AppConfig.getInstance());
      }
      con = dbConnection.getConnection();

      String driver = AppConfig.getInstance().getProperty("DATABASE");
      // "(+)" is Oracle's outer-join marker and "*=" the older outer-join form used for any other
      // value, including an unset property. Either way, resources without a storage-location row
      // are still returned, with file size read as 0 and path as null.
      if ((driver != null) && driver.equalsIgnoreCase("ORACLE"))
        query = "SELECT dr.Doc_Resource_ID, dr.FR_Name, dr.Parent_FR_ID, dr.FR_Type, dr.Create_Date, sl.File_Size, sl.Physical_Path, u.User_Login FROM Doc_Favorite df, Doc_Resources dr, Doc_Storage_Locations sl, Users u WHERE dr.Doc_Resource_ID = df.Doc_Resource_ID AND dr.FSL_ID = sl.FSL_ID (+) AND dr.Create_User_ID = u.User_ID AND df.User_ID = ? AND df.Domain_ID = ? AND dr.Status = ? ORDER BY dr.FR_Type, dr.FR_Name ";
      else
        query = "SELECT dr.Doc_Resource_ID, dr.FR_Name, dr.Parent_FR_ID, dr.FR_Type, dr.Create_Date, sl.File_Size, sl.Physical_Path, u.User_Login FROM Doc_Favorite df, Doc_Resources dr, Doc_Storage_Locations sl, Users u WHERE dr.Doc_Resource_ID = df.Doc_Resource_ID AND dr.FSL_ID *= sl.FSL_ID AND dr.Create_User_ID = u.User_ID AND df.User_ID = ? AND df.Domain_ID = ? AND dr.Status = ? ORDER BY dr.FR_Type, dr.FR_Name ";

      cs = con.prepareCall( query);
      pos = 1;
      cs.setString( pos++, userId );
      cs.setString( pos++, domainId);
      // The third placeholder is the resource status; only rows whose status is "C" are listed.
      cs.setString( pos++, "C");
      ResultSet resSet = cs.executeQuery();        

      // Rows arrive ordered by resource type, then name. readResource returns null only for a null
      // ResultSet, so each row is added.
      while (resSet.next()) {
        rec = readResource( resSet);
        if (rec != null) {
          ll.add (rec);
        }
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally
    {
      // The ResultSet is not closed on its own; under JDBC, closing its statement closes it too.
      if ( cs != null)
      {
        cs.close();
      }
      if ( con != null)
      {
        dbConnection.releaseConnection( con);
      }
      cs = null;
      con = null;
    }

    return ll;
  }
  
   
  public static FileRecord getFavorite( int resourceId, UserSession userInfo) throws Exception {
    FileRecord rec = null;
    
    Connection con = null;        
    CallableStatement cs = null;
    String query = null;
    int pos = 1;
    
    try 
    {
      if ( dbConnection == null)
      {
        dbConnection = DbConnectionManager.getInstance( AppConfig.getInstance());
      }
      con = dbConnection.getConnection();
      String driver = AppConfig.getInstance().getProperty("DATABASE");
      // Uses the same joins as listFavorites, but filters by resource id instead of status, so a
      // resource of any status can be returned.
      if ((driver != null) && driver.equalsIgnoreCase("ORACLE"))
        query = "SELECT dr.Doc_Resource_ID, dr.FR_Name, dr.Parent_FR_ID, dr.FR_Type, dr.Create_Date, sl.File_Size, sl.Physical_Path, u.User_Login FROM Doc_Favorite df, Doc_Resources dr, Doc_Storage_Locations sl, Users u WHERE dr.Doc_Resource_ID = df.Doc_Resource_ID AND dr.FSL_ID = sl.FSL_ID (+) AND dr.Create_User_ID = u.User_ID AND df.User_ID = ? AND df.Domain_ID = ? AND df.Doc_Resource_ID = ? ";
      else
        query = "SELECT dr.Doc_Resource_ID, dr.FR_Name, dr.Parent_FR_ID, dr.FR_Type, dr.Create_Date, sl.File_Size, sl.Physical_Path, u.User_Login FROM Doc_Favorite df, Doc_Resources dr, Doc_Storage_Locations sl, Users u WHERE dr.Doc_Resource_ID = df.Doc_Resource_ID AND dr.FSL_ID *= sl.FSL_ID AND dr.Create_User_ID = u.User_ID AND df.User_ID = ? AND df.Domain_ID = ? AND df.Doc_Resource_ID = ? ";

      cs = con.prepareCall( query);
      pos = 1;
      cs.setString( pos++, userInfo.userId );
      cs.setString( pos++, userInfo.domainId);
      cs.setInt( pos++, resourceId);
      ResultSet resSet = cs.executeQuery();        

      // Only the first row is read; null is returned when the resource is not a favourite of this
      // user and domain.
      if ( resSet.next()) 
      {
        
        rec = readResource( resSet);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally
    {
      if ( cs != null)
      {
        cs.close();
      }
      if ( con != null)
      {
        dbConnection.releaseConnection( con);
      }
      cs = null;
      con = null;
    }
    return rec;
  }

  
  public static void removeFavorite( int resourceId, UserSession userInfo) throws Exception{

    Connection con = null;        
    PreparedStatement ps = null;
    String query = null;
    int pos = 1;
    
    try 
    {

      if ( dbConnection == null)
      {
        dbConnection = DbConnectionManager.getInstance( AppConfig.getInstance());
      }
      con = dbConnection.getConnection();
      query = "DELETE FROM Doc_Favorite WHERE Doc_Resource_ID=? AND User_ID = ? AND Domain_ID = ? ";

      ps = con.prepareStatement( query);
    
      ps.setInt( pos++, resourceId);
      ps.setString( pos++, userInfo.userId);
      ps.setString( pos++, userInfo.domainId);
      
      // The row count is ignored, so deleting a favourite that does not exist completes without
      // error.
      ps.executeUpdate();
    }
    catch( SQLException sqle) {
      sqle.printStackTrace();
      throw new Exception( sqle);
    }
    catch (Exception e) {
      throw e;
    }
    finally
    {
      if( ps != null)
      {
        ps.close();
      }
      if( con != null && dbConnection != null)
      {
        dbConnection.releaseConnection( con);
      }
    }    

  }



////////////         Private Methods  ///////////////////////////////////
  
  private static FileRecord readResource( ResultSet rs) throws SQLException {
    if ( rs == null)
    return null;
       
    // The first seven columns go to the constructor; the eighth is set afterwards.
    int pos = 1;
    // Arguments follow the SELECT order: resource id, name, parent id, type (read as a string),
    // create date, file size and physical path.
    FileRecord record = new FileRecord( rs.getInt( pos++), rs.getString( pos++),
      rs.getInt( pos++), rs.getString( pos++), rs.getTimestamp( pos++), 
      rs.getLong( pos++), rs.getString( pos++));
   
    // The eighth column is u.User_Login, and it is stored through setThumbnail.
    record.setThumbnail( rs.getString( pos++));
    
    return record;
  }

  
}
