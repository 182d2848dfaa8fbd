/*
 * Reads document-repository data over JDBC: paged folder trees and ancestor chains from stored
 * procedures, clipboard entries, child and root id lists filtered by status, saved searches, trash
 * pages, version lock details, logical paths, templates and creation dates. Instance methods share
 * the lazily created connectionPool field, while static methods fetch a DbConnectionManager for
 * themselves. Each method borrows one connection, runs one statement, maps rows into ResourceInfo,
 * FileRecord, DocSubmission or similar holders, and returns the connection in a finally block. The
 * tree and trash readers also call per-row helpers such as getLogicalPath, getVersionInfo and
 * DocumentMgr display names, and each of those borrows its own connection. The DATABASE setting
 * decides between Oracle out-cursor calls and plain result-set calls.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class DocInquiryDao
{
  /**
   * Shared by every instance method. Each method fills it from DbConnectionManager.getInstance on
   * first use when it is null, and it then stays set for the life of this object. Static methods
   * never read it.
   */
  private DbConnectionManager connectionPool = null;

  private AccessManager accessControl = null;
  private int sequence = 0;

  //Get the page for TREE control
  public Hashtable getTreePage(int iRes, String strFolderACL, String strDomainId,
                               int iCurrentPage, int iItemPerPage) throws DataAccessException, Exception {
	    // Returns a Hashtable holding TREE_LIST (ResourceInfo nodes), TREE_PAGE_CURRENT
	    // (zero-based) and TREE_PAGE_TOTAL for the node iRes. Access is evaluated for the value
	    // passed as strFolderACL, which also goes into the first procedure argument.
	    List aChildren = new LinkedList();
	    ResourceInfo ri = null;
	    Hashtable aMap = new Hashtable();
	    int iTotalPages = 1;
	    int iCurrentPage2 = 1;
	    long iCount = 0;
	    // A user type of "A" selects the literal 1 in the procedure call below. Any other type
	    // selects 0.
	    String authForNode = UserDataAccess.getUserType(strFolderACL);
	    int iUnderline = 0;
	    Date dateNow = new Date();
	    java.sql.Date dateNow2 = new java.sql.Date(dateNow.getTime());
	    Connection dbCon = null;
	    ResultSet rs = null;
	    CallableStatement pstmt = null;
	    ResultSet rs2 = null;
	    int iRowCount = 0;
	    int iPageCount = 0;
	    ResultSet rsTestCable = null;
	    int nFlagTestCable = 0;
	    CallableStatement pstmTestCable = null;
	    boolean bPageInfoOnly = false;
	    // Page conversion: -1 asks only for page information and sends -1 to the procedure. Values
	    // of 0 and up are zero-based and become one-based (0 becomes 1, 2 becomes 3). Any other
	    // negative value becomes 1. For -1, iCurrentPage also ends at 1 locally, but only -1 is
	    // bound.
	    if (iCurrentPage == -1) {
	      bPageInfoOnly = true;
	    }
	    if (iCurrentPage >= 0) {
	      iCurrentPage++;
	    }
	    if (iCurrentPage < 0) {
	      iCurrentPage = 1;
	    }
	    try {
	      AppConfig appCfg = AppConfig.getInstance();
	      // ACL.LOGIC.FLAG must parse as an integer. A missing or non-numeric value makes
	      // Integer.parseInt throw before a connection is taken, and that exception is rethrown by
	      // the generic catch.
	      int logicFlag = Integer.parseInt(appCfg.getValue("ACL.LOGIC.FLAG"));

	      if (connectionPool == null) {
	        connectionPool = DbConnectionManager.getInstance(appCfg);
	      }
	      dbCon = connectionPool.getConnection();
	      String sDbPropty = AppConfig.getInstance().getValue("DATABASE");
	      String strSql = "";

	      // Argument order is ACL string, domain, resource id, page, items per page, logic flag,
	      // then the fixed user-type literal. Oracle needs one more placeholder for the out
	      // cursor, while other databases return rows straight from executeQuery.
	      if ((sDbPropty != null) && (sDbPropty.equalsIgnoreCase("ORACLE"))) {
	        if (authForNode.equals("A")) {
	          strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 1,?)}";
	        } else {
	          strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 0,?)}";
	        }
	      } else if (authForNode.equals("A")) {
	        strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 1)}";
	      } else {
	        strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 0)}";
	      }

	      pstmt = dbCon.prepareCall(strSql);
	      int strPara = 1;
	      pstmt.setString(strPara++, strFolderACL);
	      pstmt.setString(strPara++, strDomainId);
	      pstmt.setInt(strPara++, iRes);
	      if (bPageInfoOnly)
	        pstmt.setInt(strPara++, -1);
	      else {
	        pstmt.setInt(strPara++, iCurrentPage);
	      }
	      pstmt.setInt(strPara++, iItemPerPage);
	      pstmt.setInt(strPara++, logicFlag);
	      if ((sDbPropty != null) && (sDbPropty.equalsIgnoreCase("ORACLE"))) {
	        // After six setters strPara is 7, which is the placeholder that follows the literal.
	        // The same index is used to read the result back through
	        // OracleCallableStatement.getCursor.
	        pstmt.registerOutParameter(strPara, -10);

	        pstmt.execute();
	        rs = ((OracleCallableStatement)pstmt).getCursor(strPara);
	      } else {
	        rs = pstmt.executeQuery();
	      }
	      // Each row is one tree node. Page_Total and Page_Num come on every row, so the last
	      // row's values are kept. With no rows, the defaults give a current page of 0 and a total
	      // of 1.
	      while (rs.next()) {
	        int iDocID = rs.getInt("Doc_Resource_ID");
	        String sFRName = rs.getString("FR_Name");
	        int iParentID = rs.getInt("Parent_FR_ID");
	        String sFRType = rs.getString("FR_Type");
	        java.sql.Date dtLU = rs.getDate("Last_Update");

	        long iOrderNum = 0L;

	        ri = new ResourceInfo(iDocID, sFRName, iParentID, sFRType, dtLU, iOrderNum);

	        ri.setActive(rs.getInt("Open_Flag") == 1);
	        // Node_Level is stored through setRowCount. The procedure supplies this depth for each
	        // node.
	        ri.setRowCount(rs.getInt("Node_Level"));
	        iTotalPages = rs.getInt("Page_Total");
	        iCurrentPage2 = rs.getInt("Page_Num");

	        // ACL_Flag 0 leaves the node visible. Any other value marks it hidden.
	        boolean isAcl = rs.getInt("ACL_Flag") == 0;

	        ri.setHidden(!isAcl);

	        // Each row calls getLogicalPath, which borrows a second pooled connection while this
	        // one is still held. That call returns "" on its own errors instead of failing the
	        // page.
	        String sLogical = getLogicalPath(iDocID, strDomainId);
	        ri.setSource(sLogical);
	        // The is_Encrypt column is stored through setDeleted.
	        ri.setDeleted(rs.getBoolean("is_Encrypt"));

	        aChildren.add(ri);
	      }
	    }
	    catch (SQLException sqlex) {
	      // On an SQL failure the list is replaced by one placeholder node (id 0, name "0", type
	      // "D", today's date, order 2, level 1), so callers still get a non-empty tree. The error
	      // is printed, not thrown, and the page values keep whatever was read before the failure.
	      aChildren = new LinkedList();

	      ResourceInfo ri2 = new ResourceInfo(0, "0", 0, "D", dateNow2, 2L);
	      ri2.setRowCount(1);
	      aChildren.add(ri2);
	      sqlex.printStackTrace();
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      throw ex;
	    } finally {
	      if (rs != null) {
	        rs.close();
	      }
	      if (pstmt != null) {
	        pstmt.close();
	      }

	      if (dbCon != null) {
	        connectionPool.releaseConnection(dbCon);

	        dbCon = null;
	      }
	    }

	    aMap.put("TREE_LIST", aChildren);
	    // Subtracting 1 turns the procedure's one-based page back into the caller's zero-based
	    // numbering. For example, Page_Num 3 is reported as 2.
	    aMap.put("TREE_PAGE_CURRENT", new Integer(iCurrentPage2 - 1));
	    aMap.put("TREE_PAGE_TOTAL", new Integer(iTotalPages));

	    return aMap;
	  }
  
  
  //Get the page for TREE control  
  public Hashtable getTreePage(UserSession loginUser, int iRes,  String groupIds,
                               int iCurrentPage, int iItemPerPage) throws DataAccessException, Exception {
    // Uses the same paging rules and the same result keys as the overload above. Here the user id,
    // domain and user type come from loginUser, and each node's source holds the DocumentMgr
    // display name instead of a logical path.
    List aChildren = new LinkedList();
    ResourceInfo ri = null;
    Hashtable aMap = new Hashtable();
    int iTotalPages = 1;
    int iCurrentPage2 = 1;
    long iCount = 0;
    int iUnderline = 0;
    Date dateNow = new Date();
    java.sql.Date dateNow2 = new java.sql.Date(dateNow.getTime());
    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    ResultSet rs2 = null;
    int iRowCount = 0;
    int iPageCount = 0;
    ResultSet rsTestCable = null;
    int nFlagTestCable = 0;
    CallableStatement pstmTestCable = null;
    boolean bPageInfoOnly = false;
    if (iCurrentPage == -1) {
      bPageInfoOnly = true;
    }
    if (iCurrentPage >= 0) {
      iCurrentPage++;
    }
    if (iCurrentPage < 0) {
      iCurrentPage = 1;
    }
    try {
      AppConfig appCfg = AppConfig.getInstance();
      int logicFlag = Integer.parseInt(appCfg
          .getValue("ACL.LOGIC.FLAG"));

      if (connectionPool == null) {
        connectionPool = DbConnectionManager.getInstance(appCfg);
      }

      dbCon = connectionPool.getConnection();
      String sDbPropty = AppConfig.getInstance().getValue("DATABASE");
      String strSql = "";

      if ((sDbPropty != null)
          && (sDbPropty.equalsIgnoreCase("ORACLE"))) {
        if (loginUser.getUserType().equals("A")) {
          strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 1,?)}";
        } else {
          strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 0,?)}";
        }
      } else if (loginUser.getUserType().equals("A")) {
        strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 1)}";
      } else {
        strSql = "{call usp_s_doc_get_tree(?, ?,?,?,?, ?, 0)}";
      }

      pstmt = dbCon.prepareCall(strSql);

      int strPara = 1;

      // loginUser.userId fills the first slot, where the other overload binds strFolderACL.
      pstmt.setString(strPara++, loginUser.userId);

      pstmt.setString(strPara++, loginUser.getDomainId());

      pstmt.setInt(strPara++, iRes);

      if (bPageInfoOnly) {
        pstmt.setInt(strPara++, -1);
      } else {
        pstmt.setInt(strPara++, iCurrentPage);
      }

      pstmt.setInt(strPara++, iItemPerPage);

      pstmt.setInt(strPara++, logicFlag);
      if ((sDbPropty != null)
          && (sDbPropty.equalsIgnoreCase("ORACLE"))) {
        // Registers the cursor out parameter at index 7, the placeholder after the user-type
        // literal.
        pstmt.registerOutParameter(strPara, OracleTypes.CURSOR);

        pstmt.execute();
        rs = ((OracleCallableStatement) pstmt).getCursor(strPara);
      } else {
        rs = pstmt.executeQuery();
      }

      while (rs.next()) {
        int iDocID = rs.getInt("Doc_Resource_ID");
        String sFRName = rs.getString("FR_Name");

        int iParentID = rs.getInt("Parent_FR_ID");

        String sFRType = rs.getString("FR_Type");
        java.sql.Date dtLU = rs.getDate("Last_Update");

        long iOrderNum = 0L;

        ri = new ResourceInfo(iDocID, sFRName, iParentID, sFRType,
            dtLU, iOrderNum);

        ri.setActive(rs.getInt("Open_Flag") == 1);
        ri.setRowCount(rs.getInt("Node_Level"));
        iTotalPages = rs.getInt("Page_Total");
        iCurrentPage2 = rs.getInt("Page_Num");

        boolean isAcl = rs.getInt("ACL_Flag") == 0;
        ri.setHidden(!isAcl);
        
        // Stores the display name DocumentMgr gives for this user and node as the node's source.
        ri.setSource(DocumentMgr.getInstance().getDisplayName(loginUser, iDocID));

        aChildren.add(ri);
      }
    } catch (SQLException sqlex) {
      // Same single-placeholder fallback as the other overload: an SQL failure still yields a
      // one-node tree with page current 0 and total 1.
      aChildren = new LinkedList();

      ResourceInfo ri2 = new ResourceInfo(0, "0", 0, "D", dateNow2,
          2L);
      ri2.setRowCount(1);
      aChildren.add(ri2);
      sqlex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }

    aMap.put("TREE_LIST", aChildren);
    aMap.put("TREE_PAGE_CURRENT", new Integer(iCurrentPage2 - 1));
    aMap.put("TREE_PAGE_TOTAL", new Integer(iTotalPages));

    return aMap;
  }
  
  /**
   * Returns the Action_Type of this person's clipboard entry for the document, or null when there
   * is none. If several rows match, only the first is read.
   */
  public String getClipAction(String strPerID, int iDocID)
      throws Exception {
    String actionType = null;
    Connection dbCon = null;

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int i = 0;

    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();

      pstmt = dbCon
          .prepareStatement("SELECT Action_Type "
              + " FROM Clip_Board "
              + " WHERE Per_ID = ? "
              + " AND Doc_Resource_ID = ? ");

      i = 1;
      pstmt.setString(i++, strPerID);
      pstmt.setInt(i++, iDocID);

      rs = pstmt.executeQuery();
      if (rs.next())
        actionType = rs.getString(1);
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return actionType;
  }

  public int countClipItems(UserSession loginUser) throws Exception {
    int nCount = 0;
    Connection dbCon = null;

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int i = 0;

    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      // Counts rows by stepping through them instead of using COUNT. Only entries whose document
      // has status C or T and lies in the user's domain are counted, so entries pointing at
      // documents in any other status or domain are left out.
      pstmt = dbCon
          .prepareStatement("SELECT c.Doc_Resource_ID "
              + " FROM Clip_Board c, Doc_Resources d "
              + " WHERE c.Per_ID = ? "
              + " AND c.Doc_Resource_ID = d.Doc_Resource_ID "
              + " AND (d.Status = ? OR d.Status = ?) "
              + "AND d.Domain_ID = ?");

      i = 1;
      pstmt.setString(i++, loginUser.userId);
      pstmt.setString(i++, "C");
      pstmt.setString(i++, "T");
      pstmt.setString(i++, loginUser.getDomainId());

      rs = pstmt.executeQuery();
      while (rs.next())
        nCount++;
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return nCount;
  }

  public int countClipItemsByAction(UserSession loginUser, String aType) throws Exception {
    int nCount = 0;
    Connection dbCon = null;

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int i = 0;

    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();

      // Same filter as countClipItems plus an exact Action_Type match. A null aType binds SQL
      // NULL, and "= NULL" matches no row, so the count is 0.
      pstmt = dbCon
          .prepareStatement("SELECT c.Doc_Resource_ID "
              + " FROM Clip_Board c, Doc_Resources d "
              + " WHERE c.Per_ID = ? "
              + " AND c.Doc_Resource_ID = d.Doc_Resource_ID "
              + " AND c.Action_Type = ? "
              + " AND (d.Status = ? OR d.Status = ?) "
              + "AND d.Domain_ID = ?");

      i = 1;
      pstmt.setString(i++, loginUser.userId);
      pstmt.setString(i++, aType);
      pstmt.setString(i++, "C");
      pstmt.setString(i++, "T");
      pstmt.setString(i++, loginUser.getDomainId());

      rs = pstmt.executeQuery();
      while (rs.next())
        nCount++;
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return nCount;
  }

  public Hashtable getClipBoardItems(UserSession loginUser)
      throws Exception {
    Hashtable aItems = new Hashtable();
    Connection dbCon = null;

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int i = 0;

    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();

      // Builds a table keyed by document id as a decimal string (id 42 becomes "42") whose value
      // is StringPair(action type, FR_Type). A duplicate id overwrites the earlier entry. When
      // nothing matches, the table is empty, not null.
      pstmt = dbCon
          .prepareStatement("SELECT c.Doc_Resource_ID, c.Action_Type, d.FR_Type "
              + " FROM Clip_Board c, Doc_Resources d "
              + " WHERE c.Per_ID = ? "
              + " AND c.Doc_Resource_ID = d.Doc_Resource_ID "
              + " AND (d.Status = ? OR d.Status = ?) "
              + " AND d.Domain_ID = ?");

      i = 1;
      pstmt.setString(i++, loginUser.userId);
      pstmt.setString(i++, "C");
      pstmt.setString(i++, "T");
      pstmt.setString(i++, loginUser.getDomainId());

      rs = pstmt.executeQuery();
      StringPair anItem = null;
      while (rs.next()) {
        anItem = new StringPair(rs.getString(2), rs.getString(3));
        aItems.put(rs.getInt(1) + "", anItem);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return aItems;
  }

  public LinkedList listActiveChildIds(int iParentID) throws Exception {
    LinkedList aChildren = new LinkedList();
    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    int strPara = 1;
    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      String strSql = "";
      // For parent 0 the query also accepts a NULL parent, so top-level rows stored either way are
      // included. Only status C rows are returned. There is no domain filter, so children from any
      // domain appear.
      if (iParentID == 0)

        strSql = "SELECT Doc_Resource_ID "
            + " FROM Doc_Resources "
            + " WHERE (Parent_FR_ID = ? OR Parent_FR_ID IS NULL) "
            + " AND Status = ? ";
      else {

        strSql = "SELECT Doc_Resource_ID "
            + " FROM Doc_Resources "
            + " WHERE Parent_FR_ID = ? "
            + " AND Status = ? ";
      }

      pstmt = dbCon.prepareCall(strSql);
      int i = 1;
      pstmt.setInt(i++, iParentID);
      pstmt.setString(i++, "C");
      rs = pstmt.executeQuery();
      while (rs.next()) {
        i = 1;

        int iChildID = rs.getInt(i++);

        aChildren.add(new Integer(iChildID));
      }
    } catch (Exception ex) {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }

    return aChildren;
  }

  public LinkedList listChildIds(int iParentID) throws Exception {
    LinkedList aChildren = new LinkedList();
    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    int strPara = 1;
    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      String strSql = "";
      // Same parent handling as listActiveChildIds, but rows with status T are accepted as well as
      // C.
      if (iParentID == 0)

        strSql = "SELECT Doc_Resource_ID "
            + " FROM Doc_Resources "
            + " WHERE (Parent_FR_ID = ? OR Parent_FR_ID IS NULL) "
            + " AND (Status = ? OR Status = ? )";
      else {

        strSql = "SELECT Doc_Resource_ID " + " FROM Doc_Resources "
            + " WHERE Parent_FR_ID = ? "
            + " AND (Status = ? OR Status = ? )";
      }

      pstmt = dbCon.prepareCall(strSql);
      int i = 1;
      pstmt.setInt(i++, iParentID);
      pstmt.setString(i++, "T");
      pstmt.setString(i++, "C");
      rs = pstmt.executeQuery();
      while (rs.next()) {
        i = 1;

        int iChildID = rs.getInt(i++);

        aChildren.add(new Integer(iChildID));
      }
    } catch (Exception ex) {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }

    return aChildren;
  }

  public LinkedList listRootIds(String sDomainID) throws Exception {
    LinkedList aRoots = new LinkedList();
    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      // Lists the top-level documents of one domain: parent 0 or NULL, with status C only.
      String strSql = "SELECT Doc_Resource_ID "
          + " FROM Doc_Resources "
          + " WHERE (Parent_FR_ID = 0 OR Parent_FR_ID IS NULL) "
          + " AND Status = ? AND Domain_ID = ? ";

      pstmt = dbCon.prepareCall(strSql);
      int i = 1;
      pstmt.setString(i++, "C");
      pstmt.setString(i++, sDomainID);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        i = 1;

        int iChildID = rs.getInt(i++);

        aRoots.add(new Integer(iChildID));
      }
    } catch (Exception ex) {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }

    return aRoots;
  }

  public LinkedList listDeletedChildIds(int iParentID) throws Exception {
    LinkedList aChildren = new LinkedList();
    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    int strPara = 1;
    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      // Only status D rows are returned. There is no NULL alternative here, so iParentID 0 matches
      // only rows whose parent is stored as 0.
      String strSql = "SELECT Doc_Resource_ID "
          + " FROM Doc_Resources " + " WHERE Parent_FR_ID = ? "
          + " AND Status = ? ";

      pstmt = dbCon.prepareCall(strSql);
      int i = 1;
      pstmt.setInt(i++, iParentID);
      pstmt.setString(i++, "D");
      rs = pstmt.executeQuery();
      while (rs.next()) {
        i = 1;

        int iChildID = rs.getInt(i++);

        aChildren.add(new Integer(iChildID));
      }
    } catch (Exception ex) {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }

    return aChildren;
  }

  /**
   * Calls usp_s_doc_active_parent and returns the first column of its first row, or 0 when no row
   * comes back. The return sits inside try, but finally still closes the statement and releases
   * the connection before the value leaves.
   */
  public static int getActiveParent(int docRes) throws Exception {
    int iParent = 0;
    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    DbConnectionManager pool = DbConnectionManager
        .getInstance(AppConfig.getInstance());
    try {
      dbCon = pool.getConnection();

      String strSql = "{call usp_s_doc_active_parent(?)}";

      pstmt = dbCon.prepareCall(strSql);
      int i = 1;
      pstmt.setInt(i++, docRes);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        iParent = rs.getInt(1);
      }
      return iParent;
    } catch (Exception ex) {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
  }

  public DocResourceInfo getSearchCache(UserSession loginUser, int iSearchID)
      throws Exception {
    DocResourceInfo dri = null;
    Connection dbCon = null;
    CallableStatement pstmt = null;
    int i = 0;

    ResultSet rs = null;
    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      // Loads one saved search matched on person, search id and domain. Returns null when none
      // matches.
      String strSql = "SELECT FolderName, FileName, Title, KeyWord, FileType, Keywords, SearchFrom, SearchType, AdvancedFeatures, FileExtension, DateFrom, DateTo, UpdateDateFrom, UpdateDateTo, AccessDateFrom, AccessDateTo, CreatedPerID, UpdatedPerID, ItemPerPage, SortBy, CreatedPer, UpdatedPer, Res_ID, SearchPathID, SearchPathName, WfStatus, AllVersion, VersionNum "
          + "FROM Search_Cache " + " WHERE Per_ID = ? "
          + " AND Search_ID = ? AND Domain_ID = ?";

      pstmt = dbCon.prepareCall(strSql);

      i = 1;
      pstmt.setString(i++, loginUser.userId);
      pstmt.setInt(i++, iSearchID);
      pstmt.setString(i++, loginUser.domainId);

      rs = pstmt.executeQuery();
      String sTmp;
      if (rs.next()) {
        // Columns are read strictly by position, so the SELECT order must match the setter order
        // below. The setter names differ from the columns: column 1 FolderName goes to setTitle, 3
        // Title to setDocumentType, 19 ItemPerPage to setVersionNumber and 24 SearchPathID to
        // setFsl.
        i = 1;
        dri = new DocResourceInfo();
        // The requesting user id is stored as the holder's code.
        dri.setCode(loginUser.userId);
        sTmp = rs.getString(i++);
        dri.setTitle(sTmp);
        sTmp = rs.getString(i++);
        dri.setReadAclId(sTmp);
        sTmp = rs.getString(i++);

        dri.setDocumentType(sTmp);

        sTmp = rs.getString(i++);
        dri.setCreatedBy(sTmp);

        sTmp = rs.getString(i++);
        dri.setModifiedBy(sTmp);

        sTmp = rs.getString(i++);
        dri.setCreatedDate(sTmp);

        sTmp = rs.getString(i++);
        dri.setStatusCode(sTmp);

        sTmp = rs.getString(i++);
        dri.setRating(sTmp);

        sTmp = rs.getString(i++);
        dri.setAccess(sTmp);

        sTmp = rs.getString(i++);
        dri.setFileType(sTmp);

        sTmp = rs.getString(i++);
        dri.setResourceType(sTmp);

        sTmp = rs.getString(i++);
        dri.setVersionName(sTmp);

        sTmp = rs.getString(i++);
        dri.setStatus(sTmp);

        sTmp = rs.getString(i++);
        dri.setUpdatedDate(sTmp);

        sTmp = rs.getString(i++);
        dri.setParentId(sTmp);

        sTmp = rs.getString(i++);
        dri.setDomainId(sTmp);

        sTmp = rs.getString(i++);
        dri.setLanguage(sTmp);

        sTmp = rs.getString(i++);
        dri.setTemplateFlag(sTmp);

        sTmp = rs.getString(i++);
        dri.setVersionNumber(sTmp);

        sTmp = rs.getString(i++);
        dri.setAccessCount(sTmp);

        sTmp = rs.getString(i++);
        dri.setIndexEnabled(sTmp);

        sTmp = rs.getString(i++);
        dri.setPdfEnabled(sTmp);

        sTmp = rs.getString(i++);
        dri.setRatingTotal(sTmp);

        sTmp = rs.getString(i++);
        dri.setFsl(sTmp);

        sTmp = rs.getString(i++);
        dri.setAccessUserId(sTmp);

        // Column 26 WfStatus is read as an int, so NULL becomes 0. Column 27 AllVersion is read as
        // a boolean, and column 28 VersionNum is stored through setFslName.
        int nTmp = rs.getInt(i++);
        dri.setRatingCount(nTmp);

        boolean bTmp = rs.getBoolean(i++);
        dri.setActive(bTmp);

        sTmp = rs.getString(i++);
        dri.setFslName(sTmp);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return dri;
  }

  public List getSearchQueryList(UserSession loginUser) throws Exception {
    List aQueries = null;
    DocResourceInfo dri = null;
    Connection dbCon = null;
    CallableStatement pstmt = null;
    int i = 0;

    ResultSet rs = null;
    try {
      if (connectionPool == null) {
        connectionPool = DbConnectionManager
            .getInstance(AppConfig.getInstance());
      }

      dbCon = connectionPool.getConnection();
      // Lists the user's saved searches in the domain, newest first by Search_ID. The list is
      // created only on the first row, so a user with no searches gets null rather than an empty
      // list.
      String strSql = "SELECT Search_ID, Search_Name, SearchPathID "
          + "FROM Search_Cache "
          + " WHERE Per_ID = ? "
          + " AND Domain_ID = ? "
          + " ORDER BY Search_ID DESC";

      pstmt = dbCon.prepareCall(strSql);

      i = 1;

      pstmt.setString(i++, loginUser.userId);

      pstmt.setString(i++, loginUser.domainId);

      rs = pstmt.executeQuery();
      String sTmp;
      while (rs.next()) {
        i = 1;
        dri = new DocResourceInfo();

        // Search_ID is kept in sortOrder and Search_Name in name. SearchPathID goes into fsl, the
        // same slot getSearchCache uses for it.
        int nSearchId = rs.getInt(i++);
        dri.setSortOrder(nSearchId);
        sTmp = rs.getString(i++);
        dri.setName(sTmp);

        sTmp = rs.getString(i++);
        dri.setFsl(sTmp);

        if (aQueries == null)
          aQueries = new LinkedList();
        aQueries.add(dri);

        dri = null;
      }
    } catch (Exception ex) {
      // The failure is logged under this tag and then rethrown.
      Logger.getInstance().error("DataDocInquiry:getSearchQueryList", ex);
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return aQueries;
  }

  public static Hashtable getTrashList(UserSession loginUser, int iCurrentPage,
      int iItemPerPage) throws Exception {
    List aChildren = new LinkedList();
    FileRecord fr = null;

    int iTotalPages = 0;
    int iTotalRows = 0;

    Connection dbCon = null;
    CallableStatement pstmt = null;
    ResultSet rs = null;
    int i = 0;

    DbConnectionManager pool = null;
    try {
      if (pool == null) {
        pool = DbConnectionManager.getInstance(AppConfig.getInstance());
      }

      dbCon = pool.getConnection();
      // Fetches one page of the trash. iCurrentPage is passed through unchanged, without the
      // zero-to-one shift used by getTreePage. The result map carries TREE_LIST of FileRecord,
      // TREE_PAGE_TOTAL and TREE_ROW_TOTAL, but no current-page key.
      String strSql = "{call usp_s_doc_trash_list(?,?,?,?)} ";

      pstmt = dbCon.prepareCall(strSql);
      i = 1;
      pstmt.setString(i++, loginUser.userId);
      pstmt.setString(i++, loginUser.getDomainId());

      pstmt.setInt(i++, iCurrentPage);
      pstmt.setInt(i++, iItemPerPage);

      rs = pstmt.executeQuery();

      int iDocID = 0;
      String sFRName = null;
      int iParentID = 0;
      String sFRType = null;
      Timestamp dtLU = null;
      long lSize = 0L;
      String sPhysicalPath = null;

      int irowcount = 0;
      int ipagecount = 0;
      while (rs.next()) {
        i = 1;

        iDocID = rs.getInt("Doc_Resource_ID");
        sFRName = rs.getString("FR_Name");
        iParentID = rs.getInt("Parent_FR_ID");

        sFRType = rs.getString("FR_Type");
        dtLU = rs.getTimestamp("Last_Update");
        lSize = rs.getLong("File_Size");
        sPhysicalPath = rs.getString("Physical_Path");

        // Page_Amount and Row_Amount repeat on every row, so the last row's values are kept. Both
        // stay 0 when the trash page is empty.
        iTotalPages = rs.getInt("Page_Amount");
        iTotalRows = rs.getInt("Row_Amount");

        fr = new FileRecord(iDocID, sFRName, iParentID, sFRType, dtLU,
            lSize, sPhysicalPath);

        // The DocumentMgr display name for the item is stored as its mime type.
        String typeDesc = DocumentMgr.getInstance().getDisplayName(loginUser,
                iDocID);
        fr.setMimeType(typeDesc);
        typeDesc = null;
        
        String sTmp = rs.getString("Ocr_Enabled");
        // Ocr_Enabled "W" leaves the item unlocked. Any other value, including null, marks it
        // locked.
        if ((sTmp != null) && (sTmp.equals("W"))) {
          fr.setLocked(false);
        } else {
          fr.setLocked(true);
        }

        // FlagParser.isActive on PDF_Enabled decides the hidden flag.
        fr.setHidden(FlagParser.isActive(rs.getString("PDF_Enabled")));

        sTmp = rs.getString("Index_Enabled");
        // Index_Enabled "1" marks the item not deleted. Anything else, including null, marks it
        // deleted.
        if ((sTmp != null) && (sTmp.equals("1"))) {
          fr.setDeleted(false);
        } else {
          fr.setDeleted(true);

        }
        // A non-zero ACL_Flag makes the record read-only.
        fr.setReadOnly(rs.getInt("ACL_Flag") != 0);

        // Only id -3 gets sort order 1. Every other record keeps the FileRecord default.
        if (fr.getId() == -3) {
          fr.setSortOrder(1);
        }
        // Several columns land in differently named fields: Notes into comment, User_Login into
        // thumbnail, Version_Name into folder, Rating_Total into revision, Rating_Count into rank,
        // File_ID into owner and Template_Flag into archived.
        fr.setComment(rs.getString("Notes"));

        fr.setThumbnail(rs.getString("User_Login"));

        fr.setFolder(rs.getString("Version_Name"));

        fr.setRevision(rs.getInt("Rating_Total"));

        fr.setRank(rs.getInt("Rating_Count"));

        fr.setOwner(rs.getString("File_ID"));

        fr.setArchived(rs.getBoolean("Template_Flag"));

        // Runs one more query per row, on its own connection, to attach lock details. This
        // overload always returns an object, never null.
        DocSubmission ds = getVersionInfo(loginUser, iDocID);
        fr.setLockInfo(ds);

        aChildren.add(fr);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    Hashtable aMap = new Hashtable();
    aMap.put("TREE_LIST", aChildren);
    aMap.put("TREE_PAGE_TOTAL", new Integer(iTotalPages));
    aMap.put("TREE_ROW_TOTAL", new Integer(iTotalRows));

    return aMap;
  }

  public static DocSubmission getVersionInfo(int iDocID, String sFileID) throws Exception {
    // Delegates to the session overload with a null session, so the same query and non-null result
    // apply.
    return getVersionInfo( (UserSession) null, iDocID);
  }

  public static DocSubmission getVersionInfo(UserSession loginUser, int iDocID) throws Exception {
    DocSubmission ds = new DocSubmission();
    Connection dbCon = null;
    CallableStatement pstmt = null;
    ResultSet rs = null;

    DbConnectionManager pool = DbConnectionManager.getDefaultInstance();
    try {
      dbCon = pool.getConnection();
      // Last_User_ID is matched against Users (giving a login name) or WF_Task (giving a task
      // name), merged by UNION, so the owner may be a person or a workflow task. Only the first
      // row is read, and with no ORDER BY the database decides which row that is.
      String strSql = "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as OwnerId, u.User_Login as Name "
          + "FROM Doc_Versions v, Users u "
          + "WHERE v.Doc_Resource_ID = ? "
          + "AND u.User_ID = v.Last_User_ID "
          + "union "
          + "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as OwnerId, u.Name as Name "
          + "FROM Doc_Versions v, WF_Task u "
          + "WHERE v.Doc_Resource_ID = ? "
          + "AND u.WF_Task_UID = v.Last_User_ID";

      pstmt = dbCon.prepareCall(strSql);

      pstmt.setInt(1, iDocID);
      pstmt.setInt(2, iDocID);

      rs = pstmt.executeQuery();
      int i = 1;
      String sFileStatus, sPublisherName, sRemark;
      boolean bApproved;
      java.sql.Timestamp dtSubmission;
      if (rs.next()) {
        // Status 0 means unlocked. Any other value means locked.
        if (rs.getInt("Status") == 0)
          bApproved = false;
        else {
          bApproved = true;
        }
        ds.setLocked(bApproved);

        dtSubmission = rs.getTimestamp("Last_Update");
        ds.setLockTime(dtSubmission);

        int ver = rs.getInt("Lock_Type");
        ds.setLockType(ver);

        sPublisherName = rs.getString("Name");
        ds.setOwnerName(sPublisherName);

        sRemark = rs.getString("OwnerId");
        ds.setOwnerId(sRemark);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    // When no version row exists, the DocSubmission is returned with its default fields rather
    // than null.
    return ds;
  }

  public static DocSubmission getVersionInfo(int iDocID) throws Exception {
    // Unlike the session overload, this one returns null when no version row exists.
    DocSubmission ds = null;
    Connection dbCon = null;
    CallableStatement pstmt = null;
    ResultSet rs = null;

    DbConnectionManager pool = DbConnectionManager.getDefaultInstance();
    String sPropty = AppConfig.getInstance().getValue("DATABASE");
    try {
      dbCon = pool.getConnection();
      String strSql = "";
      // Oracle gets bare column aliases. Other databases get single-quoted aliases, a form Oracle
      // rejects. Both forms yield the labels OwnerId and Name that are read below.
      if ((sPropty != null) && (sPropty.equalsIgnoreCase("ORACLE"))) {
        strSql = "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID OwnerId, u.User_Login Name "
            + "FROM Doc_Versions v, Users u "
            + "WHERE v.Doc_Resource_ID = ? "
            + "AND u.User_ID = v.Last_User_ID "
            + "UNION "
            + "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID OwnerId, u.Name Name "
            + "FROM Doc_Versions v, WF_Task u "
            + "WHERE v.Doc_Resource_ID = ? "
            + "AND u.WF_Task_UID = v.Last_User_ID";
      }
      else {
        strSql = "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as 'OwnerId', u.User_Login as 'Name' "
            + "FROM Doc_Versions v, Users u "
            + "WHERE v.Doc_Resource_ID = ? "
            + "AND u.User_ID = v.Last_User_ID "
            + "UNION "
            + "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as 'OwnerId', u.Name as 'Name' "
            + "FROM Doc_Versions v, WF_Task u "
            + "WHERE v.Doc_Resource_ID = ? "
            + "AND u.WF_Task_UID = v.Last_User_ID";
      }

      pstmt = dbCon.prepareCall(strSql);

      pstmt.setInt(1, iDocID);
      pstmt.setInt(2, iDocID);
      rs = pstmt.executeQuery();
      int i = 1;
      String sFileStatus, sPublisherName, sRemark;
      boolean bApproved;
      java.sql.Timestamp dtSubmission;
      if (rs.next()) {
        ds = new DocSubmission();
        if (rs.getInt("Status") == 0)
          bApproved = false;
        else {
          bApproved = true;
        }
        ds.setLocked(bApproved);

        dtSubmission = rs.getTimestamp("Last_Update");
        ds.setLockTime(dtSubmission);

        int ver = rs.getInt("Lock_Type");
        ds.setLockType(ver);

        sPublisherName = rs.getString("Name");
        ds.setOwnerName(sPublisherName);

        sRemark = rs.getString("OwnerId");
        ds.setOwnerId(sRemark);
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return ds;
  }

  public static String getLogicalPath(int aID, String aPerID) throws Exception {
    String sLogicalPath = "";
    Connection dbCon = null;
    CallableStatement pstmt = null;
    ResultSet rs = null;
    String sPropty = AppConfig.getInstance().getValue("DATABASE");
    DbConnectionManager pool = null;
    // Id 0 returns a path of two backslash characters at once, without touching the database.
    if (aID == 0) {
      return "\\\\";
    }
    try {
      pool = DbConnectionManager.getInstance(AppConfig.getInstance());

      dbCon = pool.getConnection();
      AppConfig cfg = AppConfig.getInstance();
      if ((sPropty != null) && (sPropty.equalsIgnoreCase("ORACLE"))) {
        // On Oracle the path arrives in an out cursor at the third placeholder. Elsewhere it comes
        // back as the procedure's result set.
        String strSql = "{call usp_s_doc_get_logical_path_r(?,?,?)}";
        pstmt = dbCon.prepareCall(strSql);
        int i = 1;
        pstmt.setInt(i++, aID);
        // Callers in this class pass the domain id as aPerID.
        pstmt.setString(i++, aPerID);
        pstmt.registerOutParameter(i, OracleTypes.CURSOR);
        pstmt.execute();
        rs = ((OracleCallableStatement)pstmt).getCursor(i);
      } else {
        String strSql = "{call usp_s_doc_get_logical_path_r(?,?)}";

        pstmt = dbCon.prepareCall(strSql);
        int i = 1;
        pstmt.setInt(i++, aID);
        pstmt.setString(i++, aPerID);
        rs = pstmt.executeQuery();
      }
      // Every row is read and the last row's first column wins. With no rows the result stays "".
      while (rs.next())
        sLogicalPath = rs.getString(1);
    }
    catch (Exception ex) {
      // Errors are printed and swallowed, so the caller gets "" or whatever was read before the
      // failure.
      ex.printStackTrace();
    } finally {
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null)
        pool.releaseConnection(dbCon);
    }
    return sLogicalPath;
  }

  public static LinkedList listTemplates(UserSession loginUser) throws Exception {
    LinkedList aTemplates = new LinkedList();
    Connection dbCon = null;
    NamedItem dt = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    DbConnectionManager pool = DbConnectionManager.getDefaultInstance();
    try {
      dbCon = pool.getConnection();
      // Selects status C documents flagged as templates in the user's domain. Each one is then
      // checked with AccessManager.checkPermission using "R" and 2, and only documents that pass
      // become NamedItem(id, FR_Name) with Title as the code.
      String strSql = "SELECT Doc_Resource_ID, FR_Name, Title FROM Doc_Resources WHERE Status=?"
          + " and Template_Flag = 1 and Domain_ID=?";
      pstmt = dbCon.prepareStatement(strSql);

      pstmt.setString(1, "C");
      pstmt.setString(2, loginUser.getDomainId());
      rs = pstmt.executeQuery();
      while (rs.next()) {
        int iAccess = rs.getInt("Doc_Resource_ID");
        if (AccessManager.getInstance().checkPermission(loginUser, iAccess, "R",
            2))
        {
          dt = new NamedItem(iAccess, rs.getString("FR_Name"));
          dt.setCode(rs.getString("Title"));
          aTemplates.add(dt);
        }
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    return aTemplates;
  }

  public static long getCreateDate(int iDocID, String sDomainID) throws Exception {
    long iCount = 0L;
    java.sql.Timestamp dateCreate = null;
    Connection dbCon = null;
    CallableStatement pstmt = null;
    ResultSet rs = null;
    DbConnectionManager pool = DbConnectionManager.getInstance(AppConfig.getInstance());
    try {
      dbCon = pool.getConnection();

      // Returns Create_Date as epoch milliseconds, for example one second after the epoch gives
      // 1000. The result is 0 when the document is missing, belongs to another domain, or has a
      // null date.
      String strSql = "Select Create_Date from Doc_Resources where Doc_Resource_ID=? and Domain_ID=?";
      pstmt = dbCon.prepareCall(strSql);

      pstmt.setInt(1, iDocID);
      pstmt.setString(2, sDomainID);
      rs = pstmt.executeQuery();
      if (rs.next())
        dateCreate = rs.getTimestamp(1);
    }
    catch (Exception ex) {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        pool.releaseConnection(dbCon);
        dbCon = null;
      }
    }
    if (dateCreate != null) {
      iCount = dateCreate.getTime();
    }
    return iCount;
  }

  public List getAncestorTree(int iRes, String strFolderACL, String strDomainId)
      throws DataAccessException, Exception {
    // Returns the ancestor nodes of iRes as ResourceInfo, with the same access arguments as the
    // first getTreePage but no paging. There is no Oracle cursor branch: rows are always read
    // through executeQuery.
    List aChildren = new LinkedList();
    ResourceInfo ri = null;
    String authForNode = UserDataAccess.getUserType(strFolderACL);

    Connection dbCon = null;
    ResultSet rs = null;
    CallableStatement pstmt = null;
    ResultSet rs2 = null;
    int iRowCount = 0;
    int iPageCount = 0;
    ResultSet rsTestCable = null;
    int nFlagTestCable = 0;
    CallableStatement pstmTestCable = null;
    try {
      AppConfig appCfg = AppConfig.getInstance();
      int logicFlag = Integer.parseInt(appCfg
          .getValue("ACL.LOGIC.FLAG"));

      if (connectionPool == null) {
        connectionPool = DbConnectionManager.getInstance(appCfg);
      }

      dbCon = connectionPool.getConnection();
      String strSql = "";

      // A user type of "A" selects the literal 1 as the procedure's last argument, and any other
      // type selects 0, as in getTreePage.
      if (authForNode.equals("A"))
        strSql = "{call usp_s_doc_get_tree_ancestor(?,?,?,?,1)}";
      else {
        strSql = "{call usp_s_doc_get_tree_ancestor(?,?,?,?,0)}";
      }
      pstmt = dbCon.prepareCall(strSql);

      int strPara = 1;
      pstmt.setString(strPara++, strFolderACL);
      pstmt.setString(strPara++, strDomainId);
      pstmt.setInt(strPara++, iRes);
      pstmt.setInt(strPara++, logicFlag);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        int iDocID = rs.getInt("Doc_Resource_ID");
        String sFRName = rs.getString("FR_Name");
        int iParentID = rs.getInt("Parent_FR_ID");
        String sFRType = rs.getString("FR_Type");
        java.sql.Date dtLU = rs.getDate("Last_Update");

        long iOrderNum = 0L;

        ri = new ResourceInfo(iDocID, sFRName, iParentID, sFRType, dtLU, iOrderNum);

        // Every ancestor is marked active and visible. No ACL_Flag column is read here.
        ri.setActive(true);
        ri.setRowCount(rs.getInt("Node_Level"));
        ri.setHidden(false);
        // Each row fetches its logical path on a separate pooled connection, as getTreePage does.
        String sLogical = getLogicalPath(iDocID, strDomainId);
        ri.setSource(sLogical);

        aChildren.add(ri);
      }
    } catch (SQLException sqlex) {
      // An SQL failure is printed and swallowed. The list returned holds only the rows read before
      // the failure, possibly none, and no placeholder node is added.
      sqlex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      if (pstmt != null)
        pstmt.close();
      if (dbCon != null) {
        connectionPool.releaseConnection(dbCon);
        dbCon = null;
      }
    }

    return aChildren;
  }

}
