/*
 * Static lookups of user, contact, role and domain data by login, ID or role. Each method builds a
 * DbConnectionManager from AppConfig, borrows a connection, runs one parameterized query and
 * releases the connection in finally, and no state is kept between calls. Single-value lookups
 * return the first row's value or null when nothing matches. The role-based lookups either join
 * values with commas or collect them in a list. The methods filter on Users.Active in different
 * ways (above 0, at least 0, or not -1), so the same login can be found by one method and not by
 * another.
 */
package asi.edms.data;

import asi.utility.DbConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class UserDataAccess {

  /**
   * Private, so the class is used only through its static methods.
   */
  private UserDataAccess() {
  }
  /**
   * Matches the login without regard to case by uppercasing both the argument and the column, and
   * only among rows with Active above 0. Returns the first stored password or null. A null login
   * throws NullPointerException at toUpperCase after the connection is taken, and the finally
   * still releases it.
   */
  public static String getPasswordByLogin(String userLogin) throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String result = null;
    asi.utility.DbConnectionManager dbMgr = null;

    try {

      dbMgr = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();


      String sql = "SELECT User_Password " +
                   "FROM Users " +
                   "WHERE Active > 0 and UPPER(User_Login) = ? ";

      pstmt = conn.prepareStatement(sql);
      int ic = 1;
      pstmt.setString(ic++, userLogin.toUpperCase());
      rs = pstmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception sqlx) {
      throw sqlx;
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }

      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  // A user counts as expired unless an unexpired row with that login exists.
  public static boolean isUserExpired(String userLogin) throws Exception {
    // Starts as true, and only a positive count from the query below turns it to false.
    boolean result = true;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    asi.utility.DbConnectionManager dbMgr = null;

    // Read outside the try, so a failure here is not wrapped by the catch below. Only the value
    // ORACLE, in any letter case, selects the Oracle branch.
    String databaseType = asi.utility.AppConfig.getInstance().getProperty("DATABASE");

    try {
      dbMgr = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();

      String sql;
      // SYSDATE is Oracle's current date, and any other setting, including a missing one, uses
      // getdate(). A null Expired_Date counts as never expiring, and Active is not checked here.
      if (databaseType != null && databaseType.equalsIgnoreCase("ORACLE")) {
        sql = "SELECT count(*) FROM Users " +
              "WHERE (Expired_Date >= SYSDATE or Expired_Date is null) and UPPER(User_Login) = ?";
      } else {
        sql = "SELECT count(*) FROM Users " +
              "WHERE (Expired_Date >= getdate() or Expired_Date is null) and UPPER(User_Login) = ?";
      }
      pstmt = conn.prepareStatement(sql);
      int ic = 1;
      pstmt.setString(ic++, userLogin.toUpperCase());
      rs = pstmt.executeQuery();
      // count(*) yields a row even when no user matches, so the answer rests on whether the count
      // is above zero.
      if (rs.next()) {
        if (rs.getInt(1) > 0)
          result = false;
        else
          result = true;
      }
    } catch (Exception e) {
      // Any failure inside the try, including the NullPointerException from a null login, is
      // replaced by a plain Exception whose message carries the original's toString text.
      throw new Exception("DataSecUser:isExpired(): -- Exception:" + e.toString());
    } finally {
      if (pstmt != null){
        pstmt.close();
      }

      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * Returns the login as it is stored, matched without regard to case and with no Active filter.
   * For example, jdoe finds a stored JDoe and returns JDoe. Returns null when no row matches.
   */
  public static String findUserLogin(String userLogin) throws Exception {
    String result = null;
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int ic = 0;
    try{
      String sql = "SELECT User_Login FROM Users  " +
                   "WHERE UPPER(User_Login) = ?";

      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, userLogin.toUpperCase());
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    }catch(Exception sqlx){
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    }finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * Returns Email from the first User_Contacts row with this user ID, or null when there is none.
   */
  public static String getContactEmailByUserId(String userId, String domainId) throws Exception {
    String result = null;
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();

      String sql = " SELECT a.Email " +
                   " FROM User_Contacts a " +
                   " WHERE a.User_ID = ? " ;
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, userId);
      rs = stmt.executeQuery();
      if (rs.next())
        result = rs.getString(1);
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * Collects the non-null emails of users who hold the role and belong to the domain. They are
   * joined by commas in whatever order the database returns them, since there is no ORDER BY.
   * Returns null when nothing matches.
   */
  public static String getEmailsByRoleAndDomain(String roleId, String domainId) throws Exception {
    String result = null;
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT a.Email " +
                   "FROM User_Contacts a, User_Role b, Users c, User_Domain d " +
                   "WHERE a.User_ID = b.User_ID " +
                   "AND b.User_ID = c.User_ID " +
                   "AND c.User_ID = d.User_ID " +
                   "AND a.Email is not null " +
                   "AND b.Role_ID = ? and d.Domain_ID = ?";
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, roleId);
      stmt.setString(2, domainId);
      rs = stmt.executeQuery();
      int i=0;
      // The first row starts the string and each later row is appended after a comma, so rows a@x
      // and b@y give a@x,b@y with no leading or trailing comma.
      while (rs.next()) {
        if (i == 0) {
          result = rs.getString("Email");
        } else {
          result = result + "," + rs.getString("Email");
        }
        i++;
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * Returns the User_ID of every row for the role. Unlike the string lookups, no match gives an
   * empty list, never null.
   */
  public static List getUserIdsByRole(String roleId)throws Exception{
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    List results=new LinkedList();

    DbConnectionManager dbMgr = null;
    try {
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql="SELECT User_ID FROM User_Role WHERE Role_ID=?";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, roleId);
      rs=stmt.executeQuery();
      int i=0;
      while(rs.next()){
        results.add(rs.getString("User_ID"));
      }
    } catch (Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw e;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return results;
  }

  /**
   * Joins through Roles so that a login counts only when the user belongs, through User_Domain, to
   * the domain that owns the role. Logins are comma-joined in the same way as the email lookups,
   * and the result is null when none match.
   */
  public static String getUserLoginsByRole(String roleId) throws Exception {
    String result = null;
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT a.User_Login " +
                   "FROM Users a, User_Role b, Roles c, User_Domain d " +
                   "WHERE a.User_ID = b.User_ID " +
                   "AND a.User_ID = d.User_ID " +
                   "AND b.Role_ID = c.Role_ID " +
                   "AND c.Domain_ID = d.Domain_ID " +
                   "AND c.Role_ID = ?";

      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, roleId);
      rs = stmt.executeQuery();
      String userLogin = null;
      int i=0;
      while (rs.next()) {
        userLogin = rs.getString("User_Login");
        if (i == 0) {
          result = userLogin;
        } else {
          result = result + "," + userLogin;
        }
        i++;
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Binds the same argument to both Per_ID and User_ID, so a user is found by either identifier.
   * With no ORDER BY, the database decides which row comes first when several match, and only that
   * row is used.
   */
  public static String findUserLoginByPerOrUserId(String userLogin) throws Exception {
    String result = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    int ic = 0;
    DbConnectionManager dbMgr = null;
    try {
      String sql = "SELECT User_Login " +
                   "	FROM Users  " +
                   "WHERE Per_ID = ? OR User_ID = ? ";
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      int i = 1;
      stmt.setString(i++, userLogin);
      stmt.setString(i++, userLogin);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Joins first and last name with one space, so Ann and Lee give Ann Lee. String concatenation
   * renders a null part as null, so a user with no contact row yields the text null null.
   */
  public static String getUserFullName(String userId) throws Exception {
    String firstName = null;
    String lastName = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DbConnectionManager dbMgr = null;
    int i = 1;
    try {

      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql = " SELECT First_Name, Last_Name " +
                   " FROM User_Contacts  " +
                   " WHERE User_ID = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(i, userId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        firstName = rs.getString(1);
        lastName = rs.getString(2);
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return firstName + " " + lastName;
  }
  /**
   * The exact login system takes a fixed query that ignores domainId and binds no parameters. Any
   * other login is compared without uppercasing and must be linked to the domain through
   * User_Domain. Both branches accept Active of 0 or more. A null login throws
   * NullPointerException at equals.
   */
  public static String getPerIdByLoginAndDomain(String userLogin, String domainId) throws Exception {
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    String result = null;

    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      dbMgr = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql = null;

      if (userLogin.equals("system")) {
        sql = "SELECT Per_ID " +
              "	FROM Users  " +
              "WHERE User_Login = 'system'  " +
              " and Active >= 0 ";

        stmt = conn.prepareStatement(sql);
      } else {
        sql = "SELECT a.Per_ID " +
              "	FROM Users a, User_Domain b  " +
              "WHERE a.User_Login = ?  " +
              " and a.Active >= 0  " +
              " and a.User_ID = b.User_ID  " +
              " and b.Domain_ID = ? ";
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, userLogin);
        stmt.setString(2, domainId);
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception sqlx) {
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Uppercases both sides inside the SQL instead of in Java, and counts only rows with Active at
   * least 0. Returns true when that count is above zero, and false otherwise.
   */
  public static boolean userExists(String userLogin) throws Exception {
    int ic = 0;
    boolean result = false;
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;

    DbConnectionManager dbMgr = null;
    try {
      dbMgr=DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql = "SELECT COUNT(*) FROM Users  " +
                   "WHERE Upper(User_Login) = Upper(?)  " +
                   "AND Active >= 0";
      stmt = conn.prepareCall(sql);
      int i = 1;
      stmt.setString(i++, userLogin);
      rs = stmt.executeQuery();
      if (rs.next()) {
        if (rs.getInt(1) > 0) {
          result = true;
        } else {
          result = false;
        }
      }

    } catch (Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw e;
    }finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * Returns the Role_Name of the first role with this ID, or null when there is none.
   */
  public static String getRoleName(String roleId) throws Exception {
    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;

    DbConnectionManager dbMgr = null;
    String result = null;
    int ic = 0;
    try {
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql = "SELECT Role_Name FROM Roles WHERE Role_ID = ?";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, roleId);
      rs = stmt.executeQuery();
      if (rs.next())
        result = rs.getString(1);

    } catch (Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw e;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * Returns Email from the first contact row for the user ID, or null when the user has no contact
   * row.
   */
  public static String getEmailAddress(String userId) throws Exception {
    String result = null;
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int ic = 0;
    try {
      String sql = " SELECT Email, First_Name, Last_Name " +
                   " FROM User_Contacts  " +
                   " WHERE User_ID = ? ";
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, userId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString("Email");
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Works like getEmailsByRoleAndDomain without the domain filter. It returns the non-null emails
   * of all holders of the role, comma-joined, or null when there are none.
   */
  public static String getEmailsByRole(String roleId) throws Exception {
    String result = null;
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT a.Email, a.First_Name, a.Last_Name " +
                   "FROM User_Contacts a, User_Role b " +
                   "WHERE a.User_ID = b.User_ID " +
                   "AND a.Email is not null " +
                   "AND b.Role_ID = ?";

      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, roleId);
      rs = stmt.executeQuery();
      String email = null;
      int i=0;
      while (rs.next()) {
        email = rs.getString("Email");
        if (i == 0) {
          result = email;
        } else {
          result = result + "," + email;
        }
        i++;
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }

  /**
   * The user ID is read from the session before the try, so a null session throws before any
   * connection is taken. Returns the first Working_Folder found, or null.
   */
  public static String getWorkingFolder(UserSession session) throws Exception {
    String result = null;
    String userId = session.getUserId();
    DbConnectionManager dbMgr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int ic = 0;
    try {
      dbMgr = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql = "SELECT Working_Folder" +
                   " FROM User_Contacts WHERE User_ID = ?";
      stmt = conn.prepareStatement(sql);
      int i = 1;
      stmt.setString(i++, userId);

      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception sqlx) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Returns User_Type only for a row with Active above 0, and null otherwise.
   */
  public static String getUserType(String userId) throws Exception {
    String result = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    DbConnectionManager dbMgr = null;
    try {
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      String sql = "SELECT User_Type FROM Users WHERE User_ID = ? and Active > 0";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, userId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw e;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Runs the same fixed query as the system branch of getPerIdByLoginAndDomain, returning the
   * Per_ID of login system with Active at least 0, or null.
   */
  public static String getSystemPerId() throws Exception {
    String result = null;
    asi.utility.DbConnectionManager dbMgr = null;
    Connection conn = null;

    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      dbMgr = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();

      String sql = "SELECT Per_ID " +
                   "	FROM Users  " +
                   "WHERE User_Login = 'system'  " +
                   " and Active >= 0 ";

      stmt = conn.prepareStatement(sql);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception sqlx) {
      throw sqlx;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
  /**
   * Matches the login without regard to case and excludes only rows whose Active is -1, so 0 and
   * negative values other than -1 still match. Returns the first User_ID, or null.
   */
  public static String getUserIdByLogin(String userLogin) throws Exception {
    String result = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    DbConnectionManager dbMgr = null;
    try {
      String sql = "SELECT User_ID FROM Users WHERE (Upper(User_Login) = ? and Active != -1)";
      dbMgr = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
      conn = dbMgr.getConnection();
      stmt = conn.prepareStatement(sql);
      int i = 1;
      stmt.setString(i++, userLogin.toUpperCase());
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
      }
      throw e;
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (conn != null) {
        dbMgr.releaseConnection(conn);
        conn = null;
      }
    }
    return result;
  }
}
