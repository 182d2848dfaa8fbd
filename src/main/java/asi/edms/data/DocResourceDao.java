package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Database operations on documents/resources: clipboard actions
 * (insert/update/delete), doc resource status and FR status updates,
 * deletion of search cache records, saving new search cache entries,
 * updating search names, and deleting document notifications.
 */
public class DocResourceDao {

  /**
   * Created lazily by the first method that needs it and then reused by every later call on this
   * instance. The null check is not synchronized, so two threads on a fresh instance may both ask
   * DbConnectionManager for an instance.
   */
  private asi.utility.DbConnectionManager database = null;

  // ============================================================
  // Clipboard Operations
  // ============================================================

  /**
   * Inserts a new item into the user's clipboard for a specific document.
   *
   * @param perId         the user/person ID performing the clipboard action
   * @param docResourceId the document resource ID to add to clipboard
   * @param actionType    the action type
   */
  public void insertClipBoard(String perId, int docResourceId, String actionType)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      // Every method repeats this lazy setup so that the first call made on a new DAO works
      // whatever the order of calls.
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      // From here on the connection belongs to this call. The finally block always hands it back
      // to the same manager that gave it out.
      conn = database.getConnection();
      String sql = "INSERT INTO Clip_Board(Per_ID, Doc_Resource_ID, Action_Type) VALUES(?,?,?)";
      pstmt = conn.prepareStatement(sql);
      // The bind order must follow the placeholders in the SQL. Here that is Per_ID, then
      // Doc_Resource_ID, then Action_Type.
      int paramIndex = 1;
      pstmt.setString(paramIndex++, perId);
      pstmt.setInt(paramIndex++, docResourceId);
      pstmt.setString(paramIndex++, actionType);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      // The statement is closed before the connection is released. If close() throws,
      // releaseConnection is skipped.
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  /**
   * Updates the action type of an existing clipboard entry.
   *
   * @param perId         the user/person ID performing the clipboard action
   * @param docResourceId the document resource ID
   * @param actionType    the new action type to set
   */
  public void updateClipBoard(String perId, int docResourceId, String actionType)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // Matches on both Per_ID and Doc_Resource_ID, so it changes only that user's entry for that
      // document. When no row matches, nothing changes and no error is raised.
      String sql = "UPDATE Clip_Board "
          + " SET Action_Type = ? "
          + " WHERE Per_ID = ? "
          + " AND Doc_Resource_ID = ? ";
      pstmt = conn.prepareStatement(sql);
      // Action_Type is bound first even though it is the last method argument, because SET comes
      // before WHERE in the SQL.
      int paramIndex = 1;
      pstmt.setString(paramIndex++, actionType);
      pstmt.setString(paramIndex++, perId);
      pstmt.setInt(paramIndex++, docResourceId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  /**
   * Deletes a clipboard entry for a specific document.
   *
   * @param perId         the user/person ID performing the clipboard action
   * @param docResourceId the document resource ID to remove
   */
  public void deleteClipBoard(String perId, int docResourceId)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // Deleting a pair that is not on the clipboard affects zero rows and does not throw.
      String sql = "DELETE FROM Clip_Board "
          + " WHERE Per_ID = ? "
          + " AND Doc_Resource_ID = ? ";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      pstmt.setString(paramIndex++, perId);
      pstmt.setInt(paramIndex++, docResourceId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  // ============================================================
  // Document Resource Status Updates
  // ============================================================

  /**
   * Updates the status of a document resource.
   *
   * @param docResourceId the document resource ID to update
   * @param status        the new status value
   */
  public void updateDocResourceStatus(int docResourceId, String status)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // Status is written as a string, while updateDocResourceFrStatus writes FR_Status as an int.
      // The two columns are updated separately and never together.
      String sql = "UPDATE Doc_Resources "
          + " SET Status = ? "
          + " WHERE Doc_Resource_ID = ? ";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      pstmt.setString(paramIndex++, status);
      pstmt.setInt(paramIndex++, docResourceId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  /**
   * Updates the FR status of a document resource.
   *
   * @param docResourceId the document resource ID to update
   * @param frStatus      the new FR status value
   */
  public void updateDocResourceFrStatus(int docResourceId, int frStatus)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      String sql = "UPDATE Doc_Resources "
          + " SET FR_Status = ? "
          + " WHERE Doc_Resource_ID = ? ";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      pstmt.setInt(paramIndex++, frStatus);
      pstmt.setInt(paramIndex++, docResourceId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  // ============================================================
  // Search Cache Operations
  // ============================================================

  /**
   * Deletes a search cache entry by search ID for a specific user.
   *
   * @param session  the current user session (provides userId and domainId)
   * @param searchId the search cache ID to delete
   */
  public void deleteSearchCache(UserSession session, int searchId)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // Filtering by both the session user and the session domain means one user cannot delete
      // another user's cached search just by knowing its Search_ID.
      String sql = "DELETE FROM Search_Cache "
          + " WHERE Per_ID = ? AND Search_ID = ? AND Domain_ID = ?";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      pstmt.setString(paramIndex++, session.userId);
      pstmt.setInt(paramIndex++, searchId);
      pstmt.setString(paramIndex++, session.domainId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  /**
   * Saves a search definition into the Search_Cache table.
   *
   * @param session    the current user session
   * @param pSearchRes the search info with all cached fields
   */
  public void insertSearchCache(UserSession session, DocResourceInfo pSearchRes)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // This lists 31 columns and 31 placeholders, grouped in fives. Adding a column means
      // changing the column list, the VALUES list and the setter sequence together.
      String sql = "INSERT INTO Search_Cache("
          + " Search_Name, Res_ID, FolderName, FileName, KeyWord, FileType,"
          + " Keywords, SearchFrom, SearchType, AdvancedFeatures, FileExtension,"
          + " DateFrom, DateTo, UpdateDateFrom, UpdateDateTo, AccessDateFrom, AccessDateTo,"
          + " CreatedPerID, UpdatedPerID, ItemPerPage, SortBy , Per_ID, CreatedPer, UpdatedPer,"
          + " Title, SearchPathID, SearchPathName, Domain_ID,"
          + " WfStatus, AllVersion, VersionNum)"
          + "VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?, ?)";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      // Values are bound strictly by position. Each getter's name need not match its column. For
      // example, Res_ID takes getRatingTotal() and FolderName takes getTitle(). The column is
      // decided by the position only.
      pstmt.setString(paramIndex++, pSearchRes.getName());
      pstmt.setString(paramIndex++, pSearchRes.getRatingTotal());
      pstmt.setString(paramIndex++, pSearchRes.getTitle());
      pstmt.setString(paramIndex++, pSearchRes.getReadAclId());
      pstmt.setString(paramIndex++, pSearchRes.getCreatedBy());
      pstmt.setString(paramIndex++, pSearchRes.getModifiedBy());
      pstmt.setString(paramIndex++, pSearchRes.getCreatedDate());
      pstmt.setString(paramIndex++, pSearchRes.getStatusCode());
      pstmt.setString(paramIndex++, pSearchRes.getRating());
      pstmt.setString(paramIndex++, pSearchRes.getAccess());
      pstmt.setString(paramIndex++, pSearchRes.getFileType());
      pstmt.setString(paramIndex++, pSearchRes.getResourceType());
      pstmt.setString(paramIndex++, pSearchRes.getVersionName());
      pstmt.setString(paramIndex++, pSearchRes.getStatus());
      pstmt.setString(paramIndex++, pSearchRes.getUpdatedDate());
      pstmt.setString(paramIndex++, pSearchRes.getParentId());
      pstmt.setString(paramIndex++, pSearchRes.getDomainId());
      pstmt.setString(paramIndex++, pSearchRes.getLanguage());
      pstmt.setString(paramIndex++, pSearchRes.getTemplateFlag());
      pstmt.setString(paramIndex++, pSearchRes.getVersionNumber());
      pstmt.setString(paramIndex++, pSearchRes.getAccessCount());
      // Position 22 is Per_ID, and it always comes from the session, not from pSearchRes.
      pstmt.setString(paramIndex++, session.userId);
      pstmt.setString(paramIndex++, pSearchRes.getIndexEnabled());
      pstmt.setString(paramIndex++, pSearchRes.getPdfEnabled());
      pstmt.setString(paramIndex++, pSearchRes.getDocumentType());
      pstmt.setString(paramIndex++, pSearchRes.getFsl());
      pstmt.setString(paramIndex++, pSearchRes.getAccessUserId());
      // Position 28 is Domain_ID, taken from the session so that it matches the filters in
      // deleteSearchCache and updateSearchName.
      pstmt.setString(paramIndex++, session.domainId);
      // The last three columns, WfStatus, AllVersion and VersionNum, are bound as int, boolean and
      // string.
      pstmt.setInt(paramIndex++, pSearchRes.getRatingCount());
      pstmt.setBoolean(paramIndex++, pSearchRes.isActive());
      pstmt.setString(paramIndex++, pSearchRes.getFslName());
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  /**
   * Updates the search name for a specific search cache entry.
   *
   * @param session    the current user session
   * @param searchId   the search ID to update
   * @param searchName the new name to assign
   */
  public void updateSearchName(UserSession session, int searchId, String searchName)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // The row is limited to the session user and domain. A Search_ID owned by someone else is
      // left unchanged.
      String sql = "UPDATE Search_Cache SET"
          + " Search_Name = ? WHERE Search_ID = ?"
          + " AND Per_ID = ? AND Domain_ID = ?";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      // The bind order is Search_Name, Search_ID, Per_ID, Domain_ID, following the placeholder
      // order in the SQL.
      pstmt.setString(paramIndex++, searchName);
      pstmt.setInt(paramIndex++, searchId);
      pstmt.setString(paramIndex++, session.userId);
      pstmt.setString(paramIndex++, session.domainId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

  // ============================================================
  // Doc Notification Operations
  // ============================================================

  /**
   * Deletes a document notification record.
   *
   * @param resourceId    the resource ID of the notification
   * @param docResourceId the document resource ID to remove notification for
   */
  public void deleteDocNotification(String resourceId, int docResourceId)
      throws Exception {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      if (database == null) {
        asi.utility.AppConfig config = asi.utility.AppConfig.getInstance();
        database = asi.utility.DbConnectionManager.getInstance(config);
      }
      conn = database.getConnection();
      // The key is Resource_ID together with Doc_Resource_ID. Other notifications on the same
      // document stay.
      String sql = "DELETE FROM Doc_Notification "
          + " WHERE Resource_ID = ? "
          + " AND Doc_Resource_ID = ? ";
      pstmt = conn.prepareStatement(sql);
      int paramIndex = 1;
      pstmt.setString(paramIndex++, resourceId);
      pstmt.setInt(paramIndex++, docResourceId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      /** Rethrow exception so caller handles the error */
      throw e;
    } finally {
      if (pstmt != null) { pstmt.close(); }
      if (conn != null) { database.releaseConnection(conn); }
    }
  }

}
