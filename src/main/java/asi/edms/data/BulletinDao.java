/*
 * Stores, changes, removes and reads rows of the Bulletin table over JDBC, copying columns to and
 * from NotifyMessage objects. Each data method gets the shared DbConnectionManager on first use,
 * borrows one connection, runs one statement and, in finally, closes the statement and returns the
 * connection to the manager. Queries that join User_Contacts pick their outer-join form from the
 * DATABASE property: Oracle's (+) when it equals "ORACLE" in any case, otherwise the *= form. The
 * four filter list methods build a WHERE fragment plus a parameter list and pass both to one
 * private method reached through the singleton, which is also the only code that uses the logger.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.CalendarUtil;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*********************************************************************
 * Bulletin DAO
 *
 *
 */

public class BulletinDao
{
   /**
    * Filled by whichever static method runs first and reused by all later calls; every connection
    * taken from it is handed back through releaseConnection.
    */
   private static DbConnectionManager connectionManager = null;
   /**
    * An instance field, so static code reaches it only through getInstance(); it stays null if the
    * constructor's Logger lookup throws.
    */
   private Logger sqlLogger = null; 
   private static BulletinDao instance = null;
  
   /**
    * Private, so getInstance() is the only way to build the object; any exception from
    * Logger.getInstance() is swallowed here.
    */
   private  BulletinDao()
   {
    try
    {
      sqlLogger = Logger.getInstance();
    }catch (Exception e){}
  }
  /**
   * Synchronized, so concurrent first calls still create a single instance; the list methods call
   * it only to reach queryBulletinsWithParams.
   */
  public static synchronized BulletinDao getInstance()
   {
     if(instance == null)
         instance = new BulletinDao();
     return instance;
  }
  
  /*********************************************************************
   * Inserts Bulletin to the database
   *
   **/
  public static void insertBulletin( NotifyMessage notifyMessage)
  throws Exception
  {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int i = 0;

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      con = connectionManager.getConnection();
      // Msg_Date_Time is always stamped with the current time at insert, whatever the message
      // holds; updateBulletin never changes that column.
      Timestamp now = new Timestamp(System.currentTimeMillis());

      String sql  = "insert into  Bulletin "+
                    "(Msg_Subject,Msg_Content,Msg_Date_Time,"+
                    "Msg_Type,Msg_Approved,Msg_Publisher,"+
                    "Msg_Active,Msg_Date,Domain_ID)"+
                    "values "+
                    "(?,?,?,?,?,?,?,?,?)";

      stmt = con.prepareStatement(sql);
      // Placeholders are bound by position, so this order must match the column list: Msg_Date is
      // filled from getSource() and Domain_ID from getComment(). Every read method copies those
      // columns back into source and comment, so both sides must change together.
      i = 1;
      stmt.setString(i++,notifyMessage.getSubject());
      stmt.setString(i++,notifyMessage.getContent());
      stmt.setTimestamp(i++,now);
      stmt.setString(i++,notifyMessage.getType());
      stmt.setBoolean(i++,notifyMessage.isApproved());
      stmt.setString(i++,notifyMessage.getPublisherId());
      stmt.setBoolean(i++,notifyMessage.isActive());
      stmt.setString(i++,notifyMessage.getSource());
      stmt.setString(i++,notifyMessage.getComment());
      stmt.executeUpdate();
    }
    catch (Exception e)
    {
      // Only the insert prints the trace; every other method rethrows without logging.
      e.printStackTrace();
      throw e;
    }
    finally
    {
      // Runs on success and failure alike, so the pooled connection is returned even when the
      // insert throws.
      if(stmt!= null)
        stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
    }
  }

  /**
   * Writes every column but Msg_ID and Msg_Date_Time, and returns the executeUpdate count: 0 when
   * no row has the message's id, 1 for a normal match.
   */
  public static int updateBulletin(NotifyMessage notifyMessage)
  throws Exception
  {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int i = 0;

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      con = connectionManager.getConnection();
      

      String sql  = "UPDATE Bulletin "+
                    "SET Msg_Subject=? , Msg_Content=?, "+
                    "Msg_Type=?, Msg_Approved=?, Msg_Publisher=?,"+
                    " Msg_Active=?, Msg_Date=?, Domain_ID=?"+
                    " WHERE Msg_ID=?";                  

      Timestamp now = new Timestamp(System.currentTimeMillis());
      stmt = con.prepareStatement(sql);
      i = 1;
      stmt.setString(i++,notifyMessage.getSubject());
      stmt.setString(i++,notifyMessage.getContent());
      stmt.setString(i++,notifyMessage.getType());
      stmt.setBoolean(i++,notifyMessage.isApproved());
      stmt.setString(i++,notifyMessage.getPublisherId());
      stmt.setBoolean(i++,notifyMessage.isActive());
      // Same field-to-column mapping as the insert: source goes to Msg_Date and comment to
      // Domain_ID.
      stmt.setString(i++,notifyMessage.getSource());
      stmt.setString(i++,notifyMessage.getComment());
     
      // The id is the ninth and last placeholder, matching the WHERE clause after the eight SET
      // columns.
      stmt.setInt(i++,notifyMessage.getId());                   

      return stmt.executeUpdate();
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
    }
  }

  /**
   * Returns how many rows were removed, so 0 means no bulletin had that id.
   */
  public static int deleteBulletin(int id)
  throws Exception
  {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int i = 0;

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      con = connectionManager.getConnection();
      String sql  = "DELETE FROM Bulletin "+
                    "WHERE Msg_ID=? ";

      stmt = con.prepareStatement(sql);
      i = 1;
      stmt.setInt(i++,id);
                   

      return stmt.executeUpdate();
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
    }
  }

  /*********************************************************************
   * Gets Bulletin from the database
   *
   **/
  public static NotifyMessage getBulletin(int nMessageID)
  throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    CallableStatement stmt = null;
    NotifyMessage notifyMessage = null;
    int i = 0;

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      con = connectionManager.getConnection();
      // A missing property or any value other than "ORACLE" selects the *= join below.
      String jdbc_driver = AppConfig.getInstance().getProperty("DATABASE");
      String sql = null; 

      // Both forms are left outer joins, so a bulletin whose publisher has no User_Contacts row is
      // still found, with null names.
      if (jdbc_driver != null && jdbc_driver.equalsIgnoreCase("ORACLE"))
        sql  = "SELECT b.Msg_Subject, b.Msg_Content, b.Msg_Date_Time, "+
             "b.Msg_Type, b.Msg_Approved, b.Msg_Publisher, "+
             "b.Msg_Active, u.First_Name, u.Last_Name, "+
                     "b.Msg_Date, b.Domain_ID FROM "+
                     "Bulletin b, User_Contacts u "+
                     "WHERE b.Msg_ID = ? "+
                     "AND b.Msg_Publisher = u.User_ID (+) "+
                     "AND b.Msg_Active = ? ";
       else
          sql  = "SELECT b.Msg_Subject, b.Msg_Content, b.Msg_Date_Time, "+
             "b.Msg_Type, b.Msg_Approved, b.Msg_Publisher, "+
             "b.Msg_Active, u.First_Name, u.Last_Name, "+
             "b.Msg_Date, b.Domain_ID FROM "+
             "Bulletin b, User_Contacts u "+
             "WHERE b.Msg_ID = ? "+
             "AND b.Msg_Publisher *= u.User_ID "+
             "AND b.Msg_Active = ? ";
      stmt = con.prepareCall(sql);
      i = 1;
      stmt.setInt(i++,nMessageID);
      // Only active rows match, so an inactive or unknown id makes the method return null.
      stmt.setBoolean(i++, true);
      rs = stmt.executeQuery();
      // Msg_ID is matched exactly, so only the first row is read.
      if (rs.next())
      {
        notifyMessage = new NotifyMessage();
        i = 1;
        // The id comes from the argument, because the query does not select Msg_ID.
        notifyMessage.setId(nMessageID);
        notifyMessage.setSubject(rs.getString(i++));
        notifyMessage.setContent(rs.getString(i++));
        // A null Msg_Date_Time throws a NullPointerException here. getTimestamp keeps the time of day.
        notifyMessage.setDateTime(new Date(rs.getTimestamp(i++).getTime()));
        notifyMessage.setType(rs.getString(i++));
        notifyMessage.setApproved(rs.getBoolean(i++));
        notifyMessage.setPublisherId(rs.getString(i++));
        notifyMessage.setActive(rs.getBoolean(i++));
        // Joins first and last name with a space; when the outer join finds no contact, string
        // concatenation of two nulls gives "null null".
        notifyMessage.setPublisherFullName(rs.getString(i++) + " " + rs.getString(i++));
        notifyMessage.setSource(rs.getString(i++));
        notifyMessage.setComment(rs.getString(i++));
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
      // Clearing rs only drops the reference; under JDBC, closing the statement above also closes
      // its result set.
      rs = null;
    }

    return notifyMessage;
  }

  /*****************************************************************************
   * Lists Bulletins
   *
   * Type, Approved, and Date
   **/

  public static List listBulletinsByFilter(String notifyMessageType,
                                           boolean bApproved,
                                           String startDate, String endDate)
    throws Exception
  {
    // Order must match the placeholders in the fragment: type, approved flag, start date, end
    // date.
    List params = new ArrayList();
    params.add(notifyMessageType);
    // Wrapped as a Boolean because queryBulletinsWithParams binds every value through setObject.
    params.add(Boolean.valueOf(bApproved));
    params.add(startDate);
    params.add(endDate);

    // The fragment starts with "and" because it is appended right after the join condition. For
    // Oracle the SQL reads "...WHERE b.Msg_Publisher = u.User_ID (+)  and b.Msg_Type = ? ...".
    // Both date bounds are inclusive and are passed as strings for the database to compare with
    // Msg_Date.
    return getInstance().queryBulletinsWithParams(
                  " and b.Msg_Type = ? " +
                  "and b.Msg_Approved = ? " +
                  "AND (b.Msg_Date >= ? and b.Msg_Date <= ? )",
                  params);
  }

  /*****************************************************************************
   * Lists Bulletins
   *
   * Type and Date
   **/
  public static List listBulletinsByTypeAndDate(String notifyMessageType,
                                           String startDate, String endDate)
    throws Exception
  {
    // Three values for the three placeholders: type, then the inclusive start and end of the
    // Msg_Date range.
    List params = new ArrayList();
    params.add(notifyMessageType);
    params.add(startDate);
    params.add(endDate);

    return getInstance().queryBulletinsWithParams(" and b.Msg_Type = ? AND (b.Msg_Date >= ? and b.Msg_Date <= ? )",
                                params);
  }

  /**
   * Filters on the approval flag and an inclusive Msg_Date range only, so bulletins of every type
   * are returned.
   */
  public static List listApprovedBulletinsByDate(boolean bApproved,
                                           String startDate, String endDate)
    throws Exception
  {
    List params = new ArrayList();
    params.add(Boolean.valueOf(bApproved));
    params.add(startDate);
    params.add(endDate);

    // No leading space is needed here, because the shared query ends its join condition with a
    // space before appending the fragment.
    return getInstance().queryBulletinsWithParams("and b.Msg_Approved = ? AND (b.Msg_Date >= ? and b.Msg_Date <= ? )",
                                params);
  }

  /**
   * Only the inclusive Msg_Date range is applied, so inactive and unapproved bulletins are
   * included too.
   */
  public static List listBulletinsByDate(String startDate, String endDate)
    throws Exception
  {
    List params = new ArrayList();
    params.add(startDate);
    params.add(endDate);

    return getInstance().queryBulletinsWithParams(
                  "AND (b.Msg_Date >= ? and b.Msg_Date <= ? )",
                  params);
  }

  /*****************************************************************************
   * Lists Bulletins
   *
   * date parameters
   **/
  public static List listBulletinsBetween(Calendar sDate)
  throws Exception
  {
    Connection con = null;
    // Left null until the first row, so a query with no matches returns null rather than an empty
    // list; the same holds for every list method here.
    List listBulletins = null;
    ResultSet rs = null;
    CallableStatement stmt = null;
    NotifyMessage notifyMessage = null;
    int i = 0;

    // Both bounds come from CalendarUtil for the given calendar and are compared with
    // Msg_Date_Time through BETWEEN, which includes both ends.
    java.sql.Date startDate = new java.sql.Date(CalendarUtil.getRangeStart(sDate).getTimeInMillis());
    java.sql.Date endDate  = new java.sql.Date(CalendarUtil.getRangeEnd(sDate).getTimeInMillis());


    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = connectionManager.getConnection();

      // Neither joins User_Contacts nor filters on Msg_Active, so subject, content, date-time and
      // publisher name stay unset on the returned messages.
      String sql  = "SELECT Msg_ID, Msg_Type, Msg_Date, "+
                    "Msg_Approved, Msg_Publisher, Msg_Active, Domain_ID "+
                    "FROM Bulletin WHERE Msg_Date_Time between ? and ? ";

        stmt = con.prepareCall(sql);
        i = 1;
        stmt.setDate(i++,startDate);
        stmt.setDate(i++,endDate);
        rs = stmt.executeQuery();
        while( rs.next())
        {
          if(listBulletins == null)
               listBulletins = new ArrayList();

           notifyMessage = new NotifyMessage();
           i = 1;
           notifyMessage.setId(rs.getInt(i++));
           notifyMessage.setType(rs.getString(i++));
           // As elsewhere, Msg_Date lands in source and Domain_ID in comment.
           notifyMessage.setSource(rs.getString(i++));
           notifyMessage.setApproved(rs.getBoolean(i++));
           notifyMessage.setPublisherId(rs.getString(i++));
           notifyMessage.setActive(rs.getBoolean(i++));
           notifyMessage.setComment(rs.getString(i++));
           listBulletins.add(notifyMessage);
           notifyMessage = null;
       }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
      rs = null;
    }

    return listBulletins;
  }

  /**
   * Returns the largest Msg_Date among type "E" bulletins and type "I" bulletins published by the
   * session's user, read as a string.
   */
  public static String getLatestPublishDate(UserSession us)
    throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    CallableStatement stmt = null;
    String latestPublishDate = null;
    int i = 0;

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = connectionManager.getConnection();

      String sql  = "SELECT MAX(Msg_Date) FROM Bulletin "+
                    "WHERE Msg_Type = ? OR (Msg_Type=? AND Msg_Publisher=?) ";

        stmt = con.prepareCall(sql);
        i = 1;
        // Type "E" rows match for every user, while type "I" rows match only when Msg_Publisher
        // equals us.userId.
        stmt.setString(i++,"E");
        stmt.setString(i++,"I");
        stmt.setString(i++,us.userId);
        rs = stmt.executeQuery();
        // MAX over no matching rows still yields one row holding NULL, so getString returns null
        // in that case.
        if (rs.next())
           latestPublishDate = rs.getString(1);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
      rs = null;
    }

    return latestPublishDate;
  }

  /**
   * Returns List of size "count" (or less), that consists of NotifyMessage objects
   */
  public static List listRecentBulletins(String type, int count)
    throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    CallableStatement stmt = null;
    ArrayList listBulletins = null;
    NotifyMessage notifyMessage = null;
    String sql  = null;
    int i = 0;

    // Read before the try block, so the dialect is known before a connection is taken.
    String jdbc_driver = AppConfig.getInstance().getProperty("DATABASE");

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      con = connectionManager.getConnection();


      // The inner query sorts newest first by Msg_Date_Time, and the outer ROWNUM filter then
      // keeps the first count rows; with count 5 the SQL ends "WHERE ROWNUM <= 5".
      if (jdbc_driver != null && jdbc_driver.equalsIgnoreCase("ORACLE"))
      {
        sql = new StringBuffer()
           .append("SELECT * FROM ")
           .append("( ")
           .append("SELECT b.Msg_ID, b.Msg_Subject, ")
           .append("b.Msg_Content, b.Msg_Date_Time, ")
           .append("b.Msg_Date, b.Msg_Publisher, ")
           .append("u.First_Name, u.Last_Name, b.Domain_ID ")
           .append("FROM Bulletin b, User_Contacts u ")
           .append("WHERE (b.Msg_Type = ? or b.Msg_Type = 'B' )")
           .append("AND b.Msg_Publisher = u.User_ID (+) ")
           .append("AND b.Msg_Approved = ? ")
           .append("AND b.Msg_Active = ? ")
           .append("ORDER BY Msg_Date_Time DESC ")
           .append(") ")
           .append("WHERE ROWNUM <= ")
           .append(count)
           .toString();
      }
      else
      {
        // Here the limit is a TOP clause; with count 5 the SQL starts "SELECT top 5 b.Msg_ID,
        // ...". In both branches count is concatenated into the text, not bound.
        sql = new StringBuffer()
            .append("SELECT top ")
            .append(count)
            .append(" ")
            .append("b.Msg_ID, b.Msg_Subject, ")
            .append("b.Msg_Content, b.Msg_Date_Time, ")
            .append("b.Msg_Date, b.Msg_Publisher, ")
            .append("u.First_Name, u.Last_Name, b.Domain_ID ")
            .append("FROM Bulletin b, User_Contacts u ")
            .append("WHERE (b.Msg_Type = ? or b.Msg_Type = 'B' )")
            .append("AND b.Msg_Publisher *= u.User_ID ")
            .append("AND b.Msg_Approved = ? ")
            .append("AND b.Msg_Active = ? ")
            .append("ORDER BY Msg_Date_Time DESC ")
            .toString();
      }

      stmt = con.prepareCall(sql);

      i = 1;
      stmt.setString(i++,type);
      // The two true values require each returned bulletin to be both approved and active.
      stmt.setBoolean(i++,true);
      stmt.setBoolean(i++,true);
      rs = stmt.executeQuery();

      while (rs.next())
      {
  
        if (listBulletins == null)
             listBulletins = new ArrayList();
        notifyMessage = new NotifyMessage();
        i = 1;
        notifyMessage.setId(rs.getInt(i++));
        notifyMessage.setSubject(rs.getString(i++));
        notifyMessage.setContent(rs.getString(i++));
        notifyMessage.setDateTime(new Date(rs.getTimestamp(i++).getTime()));
        notifyMessage.setSource(rs.getString(i++));
        notifyMessage.setPublisherId(rs.getString(i++));
        notifyMessage.setPublisherFullName(rs.getString(i++) + " " + rs.getString(i++));
        notifyMessage.setComment(rs.getString(i++));

        // Msg_Type is not selected, so every message gets the requested type, even rows stored as
        // 'B'; approved and active are set true because the query returns only such rows.
        notifyMessage.setType(type);
        notifyMessage.setApproved(true);
        notifyMessage.setActive(true);

        listBulletins.add(notifyMessage);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
        rs = null;
    }
    return listBulletins;
  }

  /**
   * Reports whether any approved, active bulletin of the given type or of type 'B' exists.
   */
  public static boolean hasBulletins(String type)
    throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    CallableStatement stmt = null;
    int i = 0;
    int rowcount = 0;
    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      con = connectionManager.getConnection();

      String sql  = "SELECT Msg_ID FROM Bulletin "+
                    "WHERE (Msg_Type = ? or Msg_Type = 'B' ) "+
                    "AND Msg_Approved = ? "+
                    "AND Msg_Active = ? ";

        stmt = con.prepareCall(sql);
        i = 1;
        stmt.setString(i++,type);
        stmt.setBoolean(i++,true);
        stmt.setBoolean(i++,true);
        rs = stmt.executeQuery();
        // Returning from inside try still runs the finally block, so the connection is released on
        // the true path as well.
        if (rs.next())
           return true;
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
        connectionManager.releaseConnection(con);
      rs = null;
    }

    return false;
  }

  /**
   * Appends queryFragment after the outer-join condition, so the fragment must begin with AND.
   * params must hold one value per placeholder, in order, and they are bound with setObject from
   * index 1. Rows come newest first by Msg_Date_Time, then by Msg_Type.
   */
  private List queryBulletinsWithParams(String queryFragment,
                                        List params) throws Exception
  {
    Connection con = null;
    ResultSet rs = null;
    CallableStatement stmt = null;
    NotifyMessage notifyMessage = null;
    List listBulletins = null;

    try
    {
      if(connectionManager == null)
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = connectionManager.getConnection();

      String jdbc_driver = AppConfig.getInstance().getProperty("DATABASE");

      String sql = null;

      if (jdbc_driver != null && jdbc_driver.equalsIgnoreCase("ORACLE"))
      {
        // Query Bulletin table
        sql = new StringBuffer()
              .append("SELECT b.Msg_ID, b.Msg_Subject, ")
              .append("b.Msg_Content, b.Msg_Date_Time, ")
              .append("b.Msg_Approved, b.Msg_Publisher, b.Msg_Type, ")
              .append("b.Msg_Active, u.First_Name, u.Last_Name, ")
              .append("b.Domain_ID, b.Msg_Date ")
              .append("FROM Bulletin b, User_Contacts u ")
              .append("WHERE b.Msg_Publisher = u.User_ID (+) ")
              .append(queryFragment).append(" ")
              .append("ORDER BY b.Msg_Date_Time desc,b.Msg_Type ")
              .toString();
      }
      else
      {
        sql = new StringBuffer()
              .append("SELECT b.Msg_ID, b.Msg_Subject, ")
              .append("b.Msg_Content, b.Msg_Date_Time, ")
              .append("b.Msg_Approved, b.Msg_Publisher, b.Msg_Type, ")
              .append("b.Msg_Active, u.First_Name, u.Last_Name, ")
              .append("b.Domain_ID, b.Msg_Date ")
              .append("FROM Bulletin b, User_Contacts u ")
              .append("WHERE b.Msg_Publisher *= u.User_ID ")
              .append(queryFragment).append(" ")
              .append("ORDER BY b.Msg_Date_Time desc,b.Msg_Type ")
              .toString();
      }

      // Logs the SQL text with its placeholders; the bound values are not part of the string.
      sqlLogger.log(sql);
      stmt = con.prepareCall(sql);
      // The list index is zero-based and JDBC parameters are one-based, hence i + 1.
      for (int i = 0; i < params.size(); i++)
      {
        stmt.setObject(i + 1, params.get(i));
      }

      rs = stmt.executeQuery();

      while( rs.next())
      {
        if(listBulletins == null)
          listBulletins = new ArrayList();

        notifyMessage = new NotifyMessage();
        // Column positions restart at 1 for each row and follow the SELECT order, in which
        // Msg_Type comes after Msg_Publisher and Msg_Date comes last.
        int i = 1;
        notifyMessage.setId(rs.getInt(i++));

        notifyMessage.setSubject(rs.getString(i++));
        notifyMessage.setContent(rs.getString(i++));
        notifyMessage.setDateTime(new Date(rs.getTimestamp(i++).getTime()));
        notifyMessage.setApproved(rs.getBoolean(i++));
        notifyMessage.setPublisherId(rs.getString(i++));
        notifyMessage.setType(rs.getString(i++));
        notifyMessage.setActive(rs.getBoolean(i++));
        notifyMessage.setPublisherFullName(rs.getString(i++) + " " + rs.getString(i++));
        // Domain_ID (position 11) goes to comment and Msg_Date (position 12) to source, the same
        // mapping the insert uses.
        notifyMessage.setComment(rs.getString(i++));
        notifyMessage.setSource(rs.getString(i++));
        listBulletins.add(notifyMessage);
        notifyMessage = null;
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if(stmt != null)
         stmt.close();
      if(con != null)
         connectionManager.releaseConnection(con);
      notifyMessage = null;
      rs = null;
    }
    return listBulletins;
  }
}
