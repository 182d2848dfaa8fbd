package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import asi.edms.common.AccessManager;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Collects search result documents from a list of entries, checking
 * read access in batches of resource IDs.
 */
public class ResultCollector {

  /**
   * Created on first use in getInstance. That check is not synchronized.
   */
  private static ResultCollector instance = null;

  // ============================================================
  // Private Instance Fields
  // ============================================================

  /**
   * Logger instance for logging exceptions and diagnostic
   * messages.
   */
  private asi.utility.Logger logger = null;

  /**
   * Private constructor enforcing singleton pattern.
   */
  private ResultCollector() {
  }

  /**
   * Returns the singleton instance, initializing it on first call.
   *
   * @return the initialized singleton instance
   * @throws Exception if initialization fails
   *
   * @see #init()
   */
  public static ResultCollector getInstance()
          throws Exception {
    if (instance == null) {
      instance = new ResultCollector();
      // init runs before the instance is returned, so logger is set for later calls. If init
      // throws, instance is already assigned.
      instance.init();
    }
    return instance;
  }

  // ============================================================
  // Initialization
  // ============================================================

  /**
   * Obtains the logger.
   *
   * @throws Exception if initialization fails
   */
  private void init() throws Exception {
    logger = asi.utility.Logger.getInstance();
  }

  /**
   * Walks res forward from rowInfo.rowStart, gathering names into a ';'-separated buffer. A batch
   * is checked when the next name would pass 2000 characters or when the last entry is reached.
   * The walk stops once maxCount results are collected.
   */
  public LinkedList collectForward( UserSession session, int maxCount, int scope, RowInfo rowInfo, List res , boolean searchFlag) throws Exception {
    int size = res.size(); int ii, i, p, s; String name; char[] lc; LinkedList resultList = new LinkedList();
    // i is the list index of the first name in the current batch. processBatch counts named
    // entries from it to find the matching entry.
    s = rowInfo.rowStart; i = rowInfo.rowStart; p = 0; lc = new char[4000];
    for(ii = s; ii < size && (resultList.size() < maxCount); ii++) {
      name = ((ResultItem) res.get(ii)).name;
      if(name != null) {
        // When an overflow is detected, the current name is still appended before the batch runs.
        // The check uses a 2000 limit but the buffer holds 4000, so the extra name fits.
        if(wouldOverflow(name, lc, p) || ii == (size-1)) {
          p = appendToBuffer(name, lc, p);
          processBatch (session, lc, p, i, ii, maxCount, scope, resultList, res, searchFlag);
          // Only the length p is reset. The old characters beyond p stay in the buffer but are not
          // read.
          p = 0; lc[0] = 0; i = ii + 1;
        } else p = appendToBuffer(name, lc, p);
      }
      else if(ii == (size-1))
        processBatch (session, lc, p, i, ii, maxCount, scope, resultList, res, searchFlag);
    }
    return resultList;
  }
  
  /**
   * This is the same forward walk without a result cap, so every readable entry is collected.
   */
  public LinkedList collectForward( UserSession session, int scope, RowInfo rowInfo, List res , boolean searchFlag) throws Exception {
    int size = res.size(); int ii, i, p, s; String name; char[] lc;
    LinkedList resultList = new LinkedList(); 
    s = rowInfo.rowStart; i = rowInfo.rowStart; p = 0;
    lc = new char[4000];
    for(ii = s; ii < size; ii++) {
      name = ((ResultItem) res.get(ii)).name;
      if(name != null) {
        if(wouldOverflow(name, lc, p) || ii == (size-1)) {
          p = appendToBuffer(name, lc, p);
          processBatch (session, lc, p, i, ii, scope, resultList, res, searchFlag); 
          p = 0;
          lc[0] = 0;
          i = ii + 1;
        } else p = appendToBuffer(name, lc, p);
      }
      else if(ii == (size-1))
        processBatch (session, lc, p, i, ii, scope, resultList, res, searchFlag);
    }
    return resultList;
  }
  
  /**
   * Walks backward from rowStart down to index 0. Here the name is appended before the overflow
   * test. The condition <= maxCount lets the loop run one more pass after the cap is reached.
   */
  public LinkedList collectBackward( UserSession session, int maxCount, int flags, RowInfo rowInfo, List res , boolean searchFlag) throws Exception {
    int ii, i, p, s; String name; char[] lc;
    res.size();
    LinkedList resultList = new LinkedList(); 
    s  = rowInfo.rowStart; 
    i  = rowInfo.rowStart; p = 0;
    lc = new char[4000];
    for(ii = s; ii >=0  && (resultList.size() <= maxCount) ; ii--) {
    // Unlike the forward walk, there is no null check here. appendToBuffer writes only a ';' for a
    // null name and adds one to p.
    name = ((ResultItem) res.get(ii)).name;
    p  = appendToBuffer(name, lc, p);
      if(wouldOverflow(name, lc, p) || ii == 0) {
        // A batch starting at the current index is skipped unless it is index 0. That happens only
        // on the first pass or right after a flush.
        if(i != ii || ii == 0) {
          processBatchBackward (session, lc, p, i, ii, maxCount, flags, resultList,res, searchFlag);
          p = 0; // Update buffer pointr
          lc[0] = 0;
          i = ii;
        } 
      } 
    }
    return resultList;
  }
  
  
  /**
   * This is the uncapped backward walk, with the same append-then-test order as the capped one.
   */
  public LinkedList collectBackward( UserSession session, int scope, RowInfo rowInfo, List res , boolean searchFlag) throws Exception {
    int ii, i, p, s; String name; char[] lc;
    res.size();
    LinkedList resultList = new LinkedList(); 
    s  = rowInfo.rowStart; 
    i  = rowInfo.rowStart; p = 0;
    lc = new char[4000];
    for(ii = s; ii >=0; ii--) {
    name = ((ResultItem) res.get(ii)).name;
    p  = appendToBuffer(name, lc, p);
      if(wouldOverflow(name, lc, p) || ii == 0) {
        if(i != ii || ii == 0) {
          processBatchBackward (session, lc, p, i, ii, scope, resultList, res, searchFlag);
          p = 0; // Update buffer pointr
          lc[0] = 0;
          i = ii;
        } 
      } 
    }
    return resultList;
  }
  
  /** Appends the trimmed text and a ';' to the buffer; returns the new length. */
  private int appendToBuffer(String text, char[] lc, int i) {
    // Each name is trimmed and followed by ';'. For example, " 12 " at position 0 writes "12;" and
    // returns 3.
    int t, p; char[] c;
    p = i;
    if( text != null ) {
      c = text.trim().toCharArray();
      for(t = 0; t < c.length; t++) lc[i+t] = c[t];
      lc[i+t] = ';'; p = i+t;
    } else lc[i] = ';';
    // A null name writes only the ';' and returns i+1, which keeps an empty token in the
    // buffer.
    return (p+1);
  }
  
  /** Returns the list index of the n-th entry with a name, counting from start. */
  private int namedIndex(List objList, int start, int n) {
    for(int k = start, m = n; k < objList.size(); k++)
      if(((ResultItem) objList.get(k)).name != null && m-- == 0) return k;
    return start + n;
  }

  /** Tells whether appending the text would push the buffer past 2000 characters. */
  private boolean wouldOverflow(String text, char[] lc, int i) {
    boolean isOverflow = false;
    if(text != null) {
      // Adds the name, its ';' and the current length. With i=1995 and a 4-character name,
      // 4+1995+1=2000 is not an overflow, but a 5-character name is.
      if (text.trim().length() + i + 1> 2000 ) isOverflow = true;
    }
    return isOverflow;
  }
  
  /**
   * Loads a single document resource record by its unique ID.
   * Errors are logged and no record is returned.
   *
   * @param session       the current user session; provides user
   *                      identity and domain ID
   * @param scope         value passed to the search procedure
   * @param docResourceId unique identifier of the document
   *                      resource to load
   * @param searchFlag    flag passed to the search procedure
   * @return the loaded {@link DocumentInfo}, or {@code null} if the
   *         document does not exist or could not be read
   * @throws Exception if closing database resources fails
   */
public DocumentInfo loadSearchResult(
      UserSession session,
      int scope, int    docResourceId, boolean  searchFlag) throws Exception {
    asi.utility.Logger logger = asi.utility.Logger.getInstance();
    DocumentInfo searchResult = null; String docTypeName = null;
    Connection           conn          = null;
    ResultSet            rs       = null;
    CallableStatement    stmt          = null;
    int                  i    = 0;
    asi.utility.DbConnectionManager dbConnMgr  = null;
    try {
      asi.utility.AppConfig.getInstance();
      dbConnMgr = asi.utility.DbConnectionManager.getInstance(
        asi.utility.AppConfig.getInstance());
      conn  = dbConnMgr.getConnection();
      String dbType = asi.utility.AppConfig.getInstance().getValue("DATABASE");
      // The Oracle call has one extra placeholder, used as an output cursor for the result set.
      // Other databases return the rows directly.
      String sql = "{call usp_s_doc_search_for_dt2(?,?,?,?,?)}";
      if(dbType != null && dbType.equalsIgnoreCase("ORACLE"))
        sql = "{call usp_s_doc_search_for_dt2(?,?,?,?,?,?)}";
      stmt = conn.prepareCall(sql);
      i   = 1;
      stmt.setInt    (i++, docResourceId);
      stmt.setString (i++, session.userId);     
      stmt.setString (i++, session.domainId);   
      stmt.setInt    (i++, scope);    
      stmt.setBoolean(i++, searchFlag); 
      if(dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
        stmt.registerOutParameter(i, OracleTypes.CURSOR);
        stmt.execute();
        rs = ((OracleCallableStatement) stmt).getCursor(i);
      } else {
        rs = stmt.executeQuery();
      }
      // Only the first row is used. When there is no row, null is returned.
      if(rs.next()) {                   
        searchResult = new DocumentInfo();
        searchResult.setRevision    (rs.getInt      ("Doc_Resource_ID"));
        searchResult.setParentId    (0);
        searchResult.setTitle         (rs.getString ("File_Name"));
        searchResult.setExtension     (rs.getString ("Title")); 
        searchResult.setComment       (rs.getString ("Logical_Path"));
        searchResult.setSummary       (rs.getString ("Physical Path"));
        searchResult.setSize        (rs.getLong     ("File_Size"));
        searchResult.setCreatedDate   (rs.getTimestamp("Update_Date"));
        searchResult.setModifiedDate  (rs.getTimestamp("Access_Date"));
        searchResult.setExpiryDate    (rs.getTimestamp("Create_Date"));
        searchResult.setCategory      (rs.getString ("Keyword"));
        searchResult.setPath          (rs.getString ("Create_User_ID"));
        searchResult.setChecksum      (rs.getString ("Update_User_ID"));
        searchResult.setTag    (session.domainId);
        searchResult.setPageCount       (rs.getInt("Parent_FR_ID"));
        String ocrEnabled = rs.getString("Ocr_Enabled");
        // A null Ocr_Enabled or a value of "0" sets hidden to true. Any other value sets it to
        // false.
        if(ocrEnabled != null && !ocrEnabled.equals("0")) searchResult.setHidden(false);
        else searchResult.setHidden(true);
        searchResult.setArchived      (FlagParser.isActive(rs.getString("PDF_Enabled")));
        String indexEnabled = rs.getString("Index_Enabled");
        // A null Index_Enabled or a value of "0" sets read-only to true.
        if(indexEnabled != null && !indexEnabled.equals("0")) searchResult.setReadOnly(false);
        else searchResult.setReadOnly(true);
        searchResult.setNotes         (rs.getString ("Notes"));
        searchResult.setMimeType       (rs.getString ("User_Login"));
        searchResult.setKeywords      (rs.getString ("Version_Name"));
        searchResult.setPageNumber      (rs.getInt    ("Rating_Total"));
        searchResult.setSortIndex      (rs.getInt    ("Rating_Count"));
        searchResult.setSubject       (rs.getString ("File_ID"));
        searchResult.setLocation      (rs.getString ("Template_Flag"));
        searchResult.setOrder      (rs.getInt("WF_Status"));
        int userType = rs.getInt("User_Type");
        docTypeName  = DataDocType.getDocTypeName(
                rs.getInt("Doc_Resource_ID"));                                         
        searchResult.setPlaceholder( docTypeName);
        searchResult.maxItems        = userType;
        String frType = rs.getString("FR_Type");
        // A null FR_Type throws here. The outer catch logs it and returns no record.
        if(frType.equals("D")) searchResult.setType(105);
        else if(frType.equals("M")) searchResult.setType(136);
        else if(frType.equals("U")) searchResult.setType(140);
        else searchResult.setType(106);
        searchResult.setOwnerInfo(DocInquiryDao.getVersionInfo(session, 
                searchResult.getRevision()));     
      }
    } catch(Exception ex) {
      logger.log("DataResSearch:getSearchResultFileResource:", ex);
      searchResult = null;
    } finally {
      if(rs       != null) rs.close();
      if(stmt     != null) stmt.close();
      if(dbConnMgr   != null) dbConnMgr.releaseConnection(conn);
    }
    return searchResult;
  }
 
  private void addResult(UserSession session, String idText, LinkedList res ,  int scope, int c, List objList, int op, boolean searchFlag) throws Exception {
     DocumentInfo sr = null;
     // Only numeric IDs are expected. A parse failure is logged and the entry is skipped.
     if(idText != null) {
       idText = idText.trim();
      try {
        sr = loadSearchResult(session, scope, Integer.parseInt(idText), searchFlag);
        if(sr != null) {
          ResultItem so = (ResultItem) objList.get(c);
          sr.setStatus(c);
          // c is an index into objList, so it must line up with the position of the name in the
          // batch.
          sr.setParentId(so.id);
          sr.setRegion(so.description);
          sr.setStatus(c);
          sr.setTag(session.domainId);
          // A positive op appends the result, which suits forward order. Otherwise it prepends, so
          // a backward walk still ends up in ascending order.
          if(op > 0) res.add(sr); else res.addFirst(sr);
        }
      } catch (Exception e) {  logger.log(e); }
    }
  }
  
  private void processBatch(UserSession session, char[] lc, int p, int i, int ii, int maxCount, int scope, LinkedList res, List objList, boolean searchFlag) throws Exception {
    AccessManager accessManager = AccessManager.getInstance();
    String tokens; String[] token; int l = 0;
    logger.log("Execute Batch Process -------------------------");
    // The buffer holds p characters of names separated by ';'. The reply is split on ';' the same
    // way.
    tokens = accessManager.getAuthString(session,lc, p, "R", scope, searchFlag);
    if(tokens != null)  {
      token = tokens.split(";");
      while(res.size() < maxCount && l < token.length) {
        // A token counts only when it has a "T" after at least one character. The text before the
        // "T" is the resource ID.
        String tok = token[l]; int pos = tok.indexOf("T");
        if(pos > 0) //Valid Resource Found
          addResult(session, tok.substring(0, pos), res, scope, namedIndex(objList, i, l), objList, 1, searchFlag);
        l++;
      }
    }
  }
  
  private void processBatch(UserSession session, char[] lc, int p, int i, int ii, int scope, LinkedList res, List objList, boolean searchFlag) throws Exception {
    AccessManager accessManager = AccessManager.getInstance();
    String tokens; String[] token; int l = 0;
    logger.log("Execute Batch Process -------------------------");
    tokens = accessManager.getAuthString(session,lc, p, "R", scope, searchFlag);
    if(tokens != null)  {
      token = tokens.split(";");
      while(l < token.length) {
        String tok = token[l]; int pos = tok.indexOf("T");
        if(pos > 0) //Valid Resource Found
          addResult(session, tok.substring(0, pos), res, scope, namedIndex(objList, i, l), objList, 1, searchFlag);
        l++;
      }
    }
  }

  private void processBatchBackward(UserSession session, char[] lc, int p, int i, int ii, int maxCount, int scope, LinkedList res, List objList, boolean searchFlag) throws Exception {
    String tokens; String[] token; int l = 0; int size = 0; AccessManager accessManager = AccessManager.getInstance();
    tokens = accessManager.getAuthString(session, lc, p, "R", scope, searchFlag);
    if(tokens != null)  {
      token = tokens.split(";");
      size  = token.length;
      while(res.size() < maxCount &&  l < size) {
        String tok = token[l]; int pos = tok.indexOf("T");
        if(pos > 0) //Valid Resource Found 
          addResult(session, tok.substring(0, pos), res, scope, (ii+size-l-1), objList, -1, searchFlag);
        l++;
      }
    }
  }
  
  private void processBatchBackward(UserSession session, char[] lc, int p, int i, int ii, int scope, LinkedList res, List objList, boolean searchFlag) throws Exception {
    AccessManager accessManager = AccessManager.getInstance();
    String tokens; String[] token; int l = 0; int size = 0;
    tokens = accessManager.getAuthString(session, lc, p, "R", scope, searchFlag);
    if(tokens != null)  {
      token = tokens.split(";");
      size  = token.length;
      while(l < size) {
        String tok = token[l]; int pos = tok.indexOf("T");
        if(pos > 0) {//Valid Resource Found 
          addResult(session, tok.substring(0, pos), res, scope, (ii+size-l-1), objList, -1, searchFlag);
        }
        l++;
      }
    }
  }
 
}
