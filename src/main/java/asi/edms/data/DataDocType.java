/*
 * Reads and writes document types, their metadata details, detail option values and the links
 * between documents and types, through JDBC against Oracle or a Transact-SQL database chosen by
 * the DATABASE config parameter. Methods without a Connection parameter borrow a pooled connection
 * from DbConnectionManager and release it when done. Helpers that take a Connection let one
 * borrowed connection serve a whole operation, such as creating a type and inserting its details.
 * Most methods log and swallow errors, so callers get null lists, 0 ids or default flags instead
 * of exceptions. List results stay null, not empty, when no rows match.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

/**
 * Stateless static data-access methods; nothing is cached, so each call reflects current rows.
 * Generic beans carry this data: PageResult holds a type detail (offset is Details_ID, total is
 * Order_Num, pages is Doc_OT_ID, enabled is Required), and DocumentClass holds a type (status is
 * Template_File_ID, order is Max_Print_Count, folder is a keyword).
 */
public class DataDocType {

  /**
   * Returns each Doc_Object_Types row as an IdNamePair of id and name, with no ordering and no
   * domain filter.
   */
  public static List getDocObjectTypes(UserSession us) throws Exception {
    List iptrs = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    IdNamePair ipr = null;
    // Prefers the default pool and falls back to one built from AppConfig when no default exists;
    // the same pattern recurs in later methods.
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sqls = " SELECT Doc_OT_ID, Name ";
      sqls += " FROM Doc_Object_Types ";
      stmt = con.prepareCall(sqls);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        // The list is created on the first row, so a query with no rows yields null rather than an
        // empty list.
        if (iptrs==null) iptrs = new LinkedList();
        ipr = new IdNamePair();
        ipr.setId(rs.getInt("Doc_OT_ID"));
        ipr.setName(rs.getString("Name"));
        iptrs.add(ipr);
      }
    } catch (Exception ex) {
      // The failure is logged and printed, and the method still returns what was collected so far,
      // which may be null or a partial list.
      Logger.getInstance().error("DataDocType:getDocObjectTypes:", ex);
      ex.printStackTrace();
    } finally {
      // The statement is closed before the connection goes back to the pool, and the release only
      // happens when a connection was actually obtained.
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return iptrs;
  }
  
  /**
   * Lists the domain's types that have no Custom_Searchs row, sorted case-insensitively by name.
   * getFileTypeNumber counts with the same filter, so its count matches this list's size.
   */
  public static List getDomainDocumentClassList(String domainid) throws Exception {
    List dptrs = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = null;
    try {
      dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = " SELECT Doc_Types_ID, Name, Description FROM Doc_Types ";
      sql += " WHERE Domain_ID = ?";
      sql += " AND Doc_Types_ID NOT IN (select Doc_Types_ID from Custom_Searchs) order by UPPER(Name)";
      stmt = con.prepareCall(sql);
      // i starts at 0, so ++i yields the 1-based JDBC parameter index; the binders below follow
      // this pattern.
      stmt.setString(++i, domainid);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (dptrs==null) dptrs = new LinkedList();
        DocumentClass dcn = new DocumentClass();
        dcn.setClassId(rs.getInt("Doc_Types_ID"));
        dcn.setName(rs.getString("Name"));
        dcn.setDescription(rs.getString("Description"));
        dptrs.add(dcn);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getDomainDocumentClassList:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dptrs;
  }

  /**
   * Same result as getDomainDocumentClassList for the session's domain.
   */
  public static List getDomainDocumentClassListByContext(UserSession us) throws Exception {
    String domainid = us.getDomainId();
    return getDomainDocumentClassList(domainid);
  }
  
  /**
   * Unlike getDomainDocumentClassList, this includes types referenced by Custom_Searchs, so it
   * returns every type of the session's domain sorted by name.
   */
  public static List getFullDocTypes(UserSession us) throws Exception {
    List dptrs = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = " SELECT Doc_Types_ID, Name, Description  FROM Doc_Types ";
      sql += " WHERE Domain_ID = ? ";
      sql += " order by UPPER(Name)";
      stmt = con.prepareCall(sql);
      stmt.setString(++i, us.getDomainId());
      ResultSet rs = stmt.executeQuery();
          
      while (rs.next()) {
        if (dptrs==null) dptrs = new LinkedList();
        DocumentClass dc = new DocumentClass();
        dc.setClassId(rs.getInt("Doc_Types_ID"));
        dc.setName(rs.getString("Name"));
        dc.setDescription(rs.getString("Description"));
        dptrs.add(dc);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getFullDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dptrs;
  }

  /**
   * Creates the type through usp_i_doc_type, writes the new id back into dc, then inserts each
   * attribute on the same connection. A failure partway through is logged and not rethrown, and no
   * rollback is issued here, so rows already written are not undone by this code.
   */
  public static void createDocType(UserSession us, DocumentClass dc) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    PageResult tdtl = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "{call usp_i_doc_type(?,?,?,?,?,?)}";
      stmt = con.prepareCall(sql);
      stmt.setString(++i, dc.getName());
      stmt.setString(++i, dc.getDescription());
      // status and order go in as the third and fourth procedure arguments; updateDocType stores
      // the same fields as Template_File_ID and Max_Print_Count.
      stmt.setInt(++i, dc.getStatus());
      stmt.setInt(++i, dc.getOrder());
      stmt.setString(++i, us.getDomainId());
      stmt.registerOutParameter(++i, Types.INTEGER);
      stmt.execute();
      
      // After five inputs and the out registration i is 6, the index of the out parameter holding
      // the new Doc_Types_ID.
      int did = stmt.getInt(i);
      dc.setClassId(did);

      // store the attributes of the new type, numbered in list order
      List dtls = dc.getAttributes();
      if (dtls!=null) {
        tdtl = null;
        for (int j=0; j<dtls.size(); j++) {
          tdtl = (PageResult)dtls.get(j);
          // Order_Num comes from list position and overwrites any total already in the bean: the
          // third entry gets 3.
          tdtl.setTotal(j+1);
          insertTypeDetail(did, tdtl, con);
        }
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:createDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }
  
  /**
   * Borrows a connection for one insertTypeDetail call and returns the new Details_ID, or 0 when
   * the insert fails.
   */
  public static int addTypeDetail(int docTypeId, PageResult attr) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    int pid = 0;
    DbConnectionManager dbm = null;
    try {
      dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      // The finally block still releases the connection after this return.
      return insertTypeDetail(docTypeId, attr, con);
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addTypeDetail:", ex);
      ex.printStackTrace();
    } finally {
      if (con!=null) dbm.releaseConnection(con);
    }
    return pid;
  }
  
  /**
   * Inserts one detail on the caller's connection, which it neither closes nor releases, and
   * returns the new Details_ID. It returns 0 when no id row comes back or an error is logged.
   * Order_Num is taken from attr.getTotal(), so callers must set it first, as createDocType and
   * updateDocType do.
   */
  public static int insertTypeDetail(int docTypeId, PageResult attr, Connection con) throws Exception {
    CallableStatement stmt = null;
    int i = 0;
    int pid = 0;
    try {
      // The database kind is read from config on each call; any value other than ORACLE
      // (case-insensitive), including a missing one, takes the Transact-SQL branch.
      String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
      String sql = "";
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        sql = "{call usp_i_doc_type_details(?,?,?,?,?, ?,?)}";
      else
      sql = "INSERT INTO Doc_Type_Details ( Doc_Types_ID, Name, Description, Order_Num, Doc_OT_ID, Required ) "
                    + "VALUES(?,?,?,?,?,?) select @@IDENTITY as id";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, docTypeId);
      stmt.setString(++i, attr.getName());
      stmt.setString(++i, attr.getDescription());
      stmt.setInt(++i, attr.getTotal());
      stmt.setInt(++i, attr.getPages());
      // The six inputs are bound in the same order for both branches; Oracle's seventh placeholder
      // is the out id registered next.
      stmt.setBoolean(++i, attr.isEnabled());
      // Oracle returns the new id as an out parameter, otherwise it comes back as a row
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) {
        stmt.registerOutParameter(++i, Types.INTEGER);
        stmt.execute();
        pid = stmt.getInt(i);
      } else {
        // The Transact-SQL batch runs the INSERT and then SELECT @@IDENTITY, and the id column of
        // its first row is the new key.
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
          pid = rs.getInt("id");
        }
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addTypeDetail:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      stmt = null;
    }
    return pid;
  }

  /**
   * Changes only Name and Doc_OT_ID of one detail, whose Details_ID comes from attr.getOffset().
   * The WHERE also checks Doc_Types_ID, so an id belonging to another type updates zero rows
   * without error.
   */
  public static void updateTypeDetail(int docTypeId, PageResult attr) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String adt = "update Doc_Type_Details set Name=?,Doc_OT_ID=? where Details_ID=? and Doc_Types_ID=?";
      stmt = con.prepareStatement(adt);
      stmt.setString(++i, attr.getName());
      stmt.setInt(++i, attr.getPages());
      stmt.setInt(++i, attr.getOffset());
      stmt.setInt(++i, docTypeId);
      stmt.executeUpdate();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:updateTypeDetail:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }
  
  /**
   * Full update of one detail on the caller's connection: name, description, Order_Num from total,
   * object type from pages and Required from enabled. The detail is matched by Details_ID from
   * offset and by type id, and the connection is not released here.
   */
  public static void updateTypeDetailOn(int docTypeId, PageResult attr, Connection con) throws Exception {
    PreparedStatement stmt = null;
    int i = 0;
    try {
      String adt = "update Doc_Type_Details set Name=?,Description=?,Order_Num=?,Doc_OT_ID=?,Required=? where Details_ID=? and Doc_Types_ID=?";
      stmt = con.prepareStatement(adt);
      stmt.setString(++i, attr.getName());
      stmt.setString(++i, attr.getDescription());
      stmt.setInt(++i, attr.getTotal());
      stmt.setInt(++i, attr.getPages());
      stmt.setBoolean(++i, attr.isEnabled());
      stmt.setInt(++i, attr.getOffset());
      stmt.setInt(++i, docTypeId);
      stmt.executeUpdate();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addTypeDetail:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      stmt = null;
    }
  }
  
  /**
   * Borrows a connection, appends one detail through insertOptTypeDetail, releases the connection
   * and returns the new Details_ID, or 0.
   */
  public static int addOptTypeDetail(int docTypeId, PageResult attr) throws Exception {
    DbConnectionManager dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
    Connection con = dbm.getConnection();
    int pid = insertOptTypeDetail(docTypeId, attr, con);
    if (con!=null) dbm.releaseConnection(con);
    return pid;
  }

  /**
   * Inserts a detail whose order number is chosen by the database rather than taken from
   * attr.getTotal(); attr's total is never read.
   */
  public static int insertOptTypeDetail(int docTypeId, PageResult attr, Connection con) throws Exception {
    CallableStatement stmt = null;
    int i = 0;
    int pid = 0;
    try {
      String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) {
        // In the Oracle call text the order argument is the literal 0, so only six placeholders
        // are bound: five inputs and then the out id.
        stmt = con.prepareCall("{call usp_i_doc_type_details(?,?,?,0,?, ?,?)}");
        stmt.setInt(++i, docTypeId);
        stmt.setString(++i, attr.getName());
        stmt.setString(++i, attr.getDescription());
        stmt.setInt(++i, attr.getPages());
        stmt.setBoolean(++i, attr.isEnabled());
        stmt.registerOutParameter(++i, Types.INTEGER);
        stmt.execute();
        pid = stmt.getInt(i);
      } else {
        // the new detail is appended after the highest order number of the type
        String adt = "";
        adt += "declare @iv_num as int SET @iv_num = 0";
        // Example: if the type's details hold Order_Num 1, 2 and 4, MAX is 4 and the new row gets
        // 5; with no details COALESCE turns the NULL into 0 and the new row gets 1.
        adt = adt + " SELECT @iv_num=COALESCE(MAX(Order_Num),0)";
        adt = adt + " FROM Doc_Type_Details";
        adt = adt + " WHERE Doc_Types_ID=?";
        adt = adt + " INSERT INTO Doc_Type_Details ( Doc_Types_ID, Name, Description, Order_Num, Doc_OT_ID, Required )";
        adt = adt + " VALUES(?,?,?,@iv_num+1,?,?)";
        adt = adt + " select @@IDENTITY as id";
        stmt = con.prepareCall(adt);
        // docTypeId is bound twice, first for the MAX lookup's WHERE and then as the inserted
        // Doc_Types_ID.
        stmt.setInt(++i, docTypeId);
        stmt.setInt(++i, docTypeId);
        stmt.setString(++i, attr.getName());
        stmt.setString(++i, attr.getDescription());
        stmt.setInt(++i, attr.getPages());
        stmt.setBoolean(++i, attr.isEnabled());
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
          pid = rs.getInt("id");
        }
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addOptTypeDetail:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
    }
    return pid;
  }

  /**
   * Deletes a type through usp_d_filetype, passing the type id and the session's domain; which
   * rows the procedure removes is defined in the database.
   */
  public static void deleteFileType(UserSession us, int dtid) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
    try {
      con = dbm.getConnection();
      String sql = "{call usp_d_filetype(?,?)}";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, dtid);
      stmt.setString(++i, us.getDomainId());
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:deleteFileType:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Removes one detail and the rows that reference it. Option values, metadata and archived
   * metadata are deleted before the Doc_Type_Details row itself, and the same Details_ID is bound
   * to all four statements.
   */
  public static void deleteTypeDetail(int ptid) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
    try {
      con = dbm.getConnection();
      String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
      String sql = "";
      // Oracle needs the four deletes wrapped in one anonymous BEGIN/END block to send them as a
      // single statement text; Transact-SQL accepts them as a plain batch.
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE"))
        sql = "BEGIN "+
          "DELETE FROM Doc_Opt_Type_Values WHERE Details_ID=?; "+
          "DELETE FROM Doc_Res_Metadata WHERE Details_ID=?; "+
          "DELETE FROM Doc_Res_Metadata_Arc WHERE Details_ID=?; "+
          "DELETE FROM Doc_Type_Details WHERE Details_ID=?; "+
      "END; ";
      else
        sql = "DELETE FROM Doc_Opt_Type_Values "+
        "WHERE Details_ID=? "+
        "DELETE FROM Doc_Res_Metadata "+
        "WHERE Details_ID=? "+
        "DELETE FROM Doc_Res_Metadata_Arc "+
        "WHERE Details_ID=? "+
        "DELETE FROM Doc_Type_Details "+
      "WHERE Details_ID=? ";
      stmt = con.prepareStatement(sql);
      stmt.setInt(++i, ptid);
      stmt.setInt(++i, ptid);
      stmt.setInt(++i, ptid);
      stmt.setInt(++i, ptid);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:deleteTypeDetail:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Updates the type row, then walks the attribute list on one connection. Positions become
   * Order_Num 1..n, entries with offset 0 are inserted and the rest are updated in place. Details
   * absent from the list are left untouched, so removing an attribute needs deleteTypeDetail.
   */
  public static void updateDocType(UserSession us, DocumentClass dc) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      // status and order are stored as Template_File_ID and Max_Print_Count; the row is matched by
      // class id and session domain, so another domain's type is not changed.
      String sql = "update Doc_Types set Name=?, Description=?, Template_File_ID=?, Max_Print_Count=?";
      sql += " where Doc_Types_ID=? and Domain_ID=?";
      stmt = con.prepareStatement(sql);
      stmt.setString(++i, dc.getName());
      stmt.setString(++i, dc.getDescription());
      stmt.setInt(++i, dc.getStatus());
      stmt.setInt(++i, dc.getOrder());
      stmt.setInt(++i, dc.getClassId());
      stmt.setString(++i, us.getDomainId());
      stmt.executeUpdate();
      
      int did = dc.getClassId();
      
      List dtls = dc.getAttributes();
      if (dtls!=null) {
        PageResult tdtl = null;
        for (int j=0; j<dtls.size(); j++) {
          tdtl = (PageResult)dtls.get(j);
          tdtl.setTotal(j+1);
          // details without an id are new, the others are updated in place
          int pdid = tdtl.getOffset();
          // For a new detail pdid becomes the inserted Details_ID, so the option-value cleanup
          // below targets that row; a failed insert returns 0.
          if (pdid==0)
            pdid = insertTypeDetail(did, tdtl, con);
          else
            updateTypeDetailOn(did, tdtl, con);
          // only object types 5 and 6 keep their option values
          if (tdtl.getPages()!=5 
              && tdtl.getPages()!=6) {
            // The cleanup runs for new and existing details alike: a detail changed from object
            // type 5 to type 2 loses its stored option values here.
            deleteOptTypeValue(pdid, con);
          }
        }
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:updateDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Borrows a connection, delegates to loadDocTypeDetails and releases the connection in finally
   * after the return.
   */
  public static List getDocTypeDetails(int dtid) throws Exception {
    List dptrs = null;
    Connection con = null;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      return loadDocTypeDetails(dtid, con);
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getDocTypeDetails:", ex);
      ex.printStackTrace();
    } finally {
      if (con!=null) dbm.releaseConnection(con);
    }
    return dptrs;
  }

  /**
   * Loads a type's details in Order_Num order on the caller's connection, without releasing it.
   * Each row becomes a PageResult whose owner is an IdNamePair of object type id and name. The
   * inner join leaves out details whose Doc_OT_ID has no Doc_Object_Types row.
   */
  public static List loadDocTypeDetails(int dtid, Connection con) throws Exception {
    List dptrs = null;
    CallableStatement stmt = null;
    int i = 0;
    try {
      String sql = "SELECT td.Details_ID, td.Name, td.Description, td.Order_Num, "
                    + " td.Doc_OT_ID, td.Required, ot.Name "
                    + " FROM Doc_Type_Details td, Doc_Object_Types ot "
                    + " WHERE td.Doc_Types_ID = ? "
                    + " AND td.Doc_OT_ID = ot.Doc_OT_ID"
                    + " ORDER BY Order_Num";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, dtid);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (dptrs==null) dptrs = new LinkedList();
        // Columns are read by position because td.Name and ot.Name share a label; j walks the
        // select list in order.
        int j = 0;
        PageResult attr = new PageResult();
        attr.setOffset(rs.getInt(++j));
        attr.setName(rs.getString(++j));
        attr.setDescription(rs.getString(++j));
        attr.setTotal(rs.getInt(++j));
        attr.setPages(rs.getInt(++j));
        attr.setEnabled(rs.getBoolean(++j));
        IdNamePair opt = new IdNamePair();
        // The owner id copies pages, so owner and pages always name the same object type.
        opt.setId(attr.getPages());
        opt.setName(rs.getString(++j));
        attr.setOwner(opt);
        dptrs.add(attr);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getDocTypeDetails:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
    }
    return dptrs;
  }

  /**
   * Counts the domain's types outside Custom_Searchs; returns 0 when nothing is found or the query
   * fails.
   */
  public static int getFileTypeNumber(UserSession us) throws Exception {
    int dn = 0;
    Connection con = null;
    PreparedStatement stmt = null;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      // Requires a default pool to exist; unlike several other methods, this one has no AppConfig
      // fallback.
      con = dbm.getConnection();
      String sql = "SELECT count(*) FROM Doc_Types where Domain_ID=? ";
      sql += " AND Doc_Types_ID NOT IN (select Doc_Types_ID from Custom_Searchs)";
      stmt = con.prepareStatement(sql);
      stmt.setString(1, us.getDomainId());
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        dn = rs.getInt(1);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getFileTypeNumber:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dn;
  }

  /**
   * Loads one type by id within a domain, including template file id and print count, then its
   * details on the same connection. Returns null when the id does not belong to that domain.
   */
  public static DocumentClass getDocTypeByDomainAndId(String domainid, int dtid) throws Exception {
    DocumentClass dncls = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "SELECT Doc_Types_ID, Name, Description, Template_File_ID, Max_Print_Count FROM Doc_Types ";
      sql += "WHERE Doc_Types_ID=? and Domain_ID=? ";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, dtid);
      stmt.setString(++i, domainid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        dncls = new DocumentClass();
        dncls.setClassId(rs.getInt("Doc_Types_ID"));
        dncls.setName(rs.getString("Name"));
        dncls.setDescription(rs.getString("Description"));
        dncls.setStatus(rs.getInt("Template_File_ID"));
        dncls.setOrder(rs.getInt("Max_Print_Count"));
      }
      // Details are loaded only when the header row exists; the attributes stay null for a type
      // with no details.
      if (dncls!=null) {
        dncls.setAttributes(DataDocType.loadDocTypeDetails(dtid, con));
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:DbDocType:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dncls;
  }

  /**
   * Matches names case-insensitively by substring within the domain and keeps the first row. With
   * no ORDER BY, the database decides which of several matches comes first. The characters % and _
   * in dtname act as LIKE wildcards.
   */
  public static DocumentClass getDocTypeByName(String domainid, String dtname) throws Exception {
    DocumentClass dncls = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
      String sql = "";
      // Oracle concatenates with || and Transact-SQL with +, in both cases wrapping the bound name
      // in % on each side.
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        sql = "SELECT Doc_Types_ID, Name, Description FROM Doc_Types WHERE LOWER(Name) like '%'||LOWER(?)||'%' and Domain_ID=? ";
      else
        sql = "SELECT Doc_Types_ID, Name, Description FROM Doc_Types WHERE LOWER(Name) like '%'+LOWER(?)+'%' and Domain_ID=? ";
          
      stmt = con.prepareCall(sql);
      stmt.setString(++i, dtname);
      stmt.setString(++i, domainid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        dncls = new DocumentClass();
        dncls.setClassId(rs.getInt("Doc_Types_ID"));
        dncls.setName(rs.getString("Name"));
        dncls.setDescription(rs.getString("Description"));
      }
      if (dncls!=null) {
        // Details are loaded by the matched type's id, not by the search text.
        dncls.setAttributes(DataDocType.loadDocTypeDetails(dncls.getClassId(), con));
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:DbDocType:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dncls;
  }

  /**
   * Returns the name that usp_s_doc_type_names writes to its VARCHAR out parameter, or null when
   * the call fails.
   */
  public static String getDocTypeName(int dtid) throws Exception {
    String dnme = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "{call usp_s_doc_type_names(?, ?)}";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, dtid);
      stmt.registerOutParameter(++i, Types.VARCHAR);
      stmt.execute();
      dnme = stmt.getString(i);
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getDocTypeName:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dnme;
  }

  /**
   * Records a document-type keyword link with the flag set to false.
   */
  private static void addDocKeyword(int did, int dtid, String keyword, Connection con) throws Exception {
    insertDocResType(did, dtid, keyword, false, con);
  }

  /**
   * Calls usp_i_doc_res_types with document id, type id, keyword and flag on the caller's
   * connection; errors are logged, not rethrown.
   */
  private static void insertDocResType(int did, int dtid, String keyword, boolean chk, Connection con) throws Exception {
    CallableStatement stmt = null;
    int i = 0;
    try {
      String sql = "{call usp_i_doc_res_types(?,?,?,?)}";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, did);
      // a type id of 0 is stored as NULL
      if (dtid==0)
        stmt.setNull(++i, Types.INTEGER);
      else
        stmt.setInt(++i, dtid);
      stmt.setString(++i, keyword);
      stmt.setBoolean(++i, chk);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addDocKeywords:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
    }
  }

  /**
   * Lists the option values of one detail id, sorted by value text, as OptionValue beans; null
   * when the detail has none.
   */
  public static List getOptionValueList(int dtid) throws Exception {
    List dptrs = null;
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "SELECT Opt_ID, Details_ID, Opt_Value " +
                    "FROM Doc_Opt_Type_Values WHERE Details_ID = ? " +
                    " ORDER BY Opt_Value ";
      stmt = con.prepareStatement(sql);
      stmt.setInt(1, dtid);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (dptrs==null) { dptrs = new LinkedList(); }
        OptionValue optv = new OptionValue();
        optv.setOptionId(rs.getInt("Opt_ID"));
        optv.setDetailsId(rs.getInt("Details_ID"));
        optv.setValue(rs.getString("Opt_Value"));
        dptrs.add(optv);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getOptionValueList:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dptrs;
  }

  /**
   * Deletes every option value of detail dvid at once, not a single Opt_ID.
   */
  public static void deleteTypeOptValue(UserSession us, int dvid) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      
      String sql = "DELETE FROM Doc_Opt_Type_Values WHERE Details_ID=?";
      stmt = con.prepareStatement(sql);
      stmt.setInt(1, dvid);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:deleteTypeOptValue:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Adds one value to detail dvid; this code does not check for an existing equal value.
   */
  public static void addTypeOptValue(UserSession us, int dvid, String ovalue) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "INSERT INTO Doc_Opt_Type_Values (Details_ID, Opt_Value)" +
                    " VALUES(?,?)";
      stmt = con.prepareStatement(sql);
      stmt.setInt(1, dvid);
      stmt.setString(2, ovalue);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addTypeOptValue:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Same delete as deleteTypeOptValue, but on the caller's connection for use inside
   * updateDocType; errors are logged without a stack trace and not rethrown.
   */
  public static void deleteOptTypeValue(int dvid, Connection con) throws Exception {
    PreparedStatement stmt = null;
    int i = 0;
    try {
      String sql = "DELETE FROM Doc_Opt_Type_Values WHERE Details_ID=? ";
      stmt = con.prepareStatement(sql);
      stmt.setInt(1, dvid);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:deleteOptTypeValue:", ex);
    } finally {
      if (stmt!=null) stmt.close();
      stmt = null;
    }
  }
  
  /**
   * Returns how many details of the type are required, not a flag: 0 means none are required, and
   * a failed query also yields 0.
   */
  public static int isMetadataRequired(int dtid) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0, cnt = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "SELECT COUNT(*) AS Count FROM Doc_Type_Details "+
        "WHERE (Required = 1) AND (Doc_Types_ID = ?)";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, dtid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) cnt = rs.getInt("Count");
    } catch (Exception ex) {
      Logger.getInstance().error("FileTypeMgr:isMetadataRequired:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
      con = null;
    }
    return cnt;
  }

  /**
   * Returns the Order_Num of each required detail, or null when none are required. The count query
   * runs first, on its own connection, to size the array; the values then come from a second
   * connection with no ORDER BY.
   */
  public static int[] getRequiredOrderNums(int dtid) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0, j = 0;
    int[] rqona = null;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      int cnt = isMetadataRequired(dtid);
      if (cnt>0) {
        rqona = new int[cnt];
        con = dbm.getConnection();
        String sql = "SELECT Order_Num FROM Doc_Type_Details "+
          "WHERE (Required = ?) AND (Doc_Types_ID = ?)";
        stmt = con.prepareCall(sql);
        // Required is bound as boolean true, the same condition the count query writes as the
        // literal 1, so both queries see the same rows.
        stmt.setBoolean(++i, true);
        stmt.setInt(++i, dtid);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) 
          rqona[j++] = rs.getInt("Order_Num");
      }
    } catch (Exception ex) {
      Logger.getInstance().error("FileTypeMgr:isMetadataRequired:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
      con = null;
      stmt = null;
    }
    return rqona;
  }

  /**
   * Finds the type flagged Default_Type for resource fid in the domain and stores fn_getKeyword's
   * result as the folder. Only the first row is used, and details are not loaded.
   */
  public static DocumentClass getFolderDefaultDocType(String domainid, int fid) throws Exception {
    DocumentClass dncls = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    // DATABASE is read before the try block, so a failure there reaches the caller instead of
    // being logged.
    String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "";
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        sql = "SELECT a.Doc_Types_ID, a.Name, a.Description, fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID)  Keyword "+
      " FROM Doc_Types a, Doc_Res_Types b "+
      " WHERE a.Doc_Types_ID=b.Doc_Types_ID and b.Doc_Resource_ID=? and a.Domain_ID = ? and b.Default_Type = ?";
      else
        sql = "SELECT a.Doc_Types_ID, a.Name, a.Description, dbo.fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID) as Keyword "+
        " FROM Doc_Types a, Doc_Res_Types b "+
      " WHERE a.Doc_Types_ID=b.Doc_Types_ID and b.Doc_Resource_ID=? and a.Domain_ID = ? and b.Default_Type = ?";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, fid);
      stmt.setString(++i, domainid);
      stmt.setBoolean(++i, true);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        dncls = new DocumentClass();
        dncls.setClassId(rs.getInt("Doc_Types_ID"));
        dncls.setName(rs.getString("Name"));
        dncls.setDescription(rs.getString("Description"));
        dncls.setFolder(rs.getString("Keyword"));
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getFolderDefaultDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dncls;
  }

  /**
   * Lists every type linked to resource fid in the session's domain, each with its keyword and
   * details. loadDocTypeDetails runs on the same connection while this result set is still open.
   */
  public static List getFolderDocTypes(UserSession us, int fid) throws Exception {
    List dptrs = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "";
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        sql = "SELECT a.Doc_Types_ID, a.Name, a.Description, fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID)  Keyword "
            + " FROM Doc_Types a, Doc_Res_Types b "
            + " WHERE a.Doc_Types_ID=b.Doc_Types_ID and b.Doc_Resource_ID=? and a.Domain_ID = ? "
            + " ORDER BY UPPER(Name)";
      else
        sql = "SELECT a.Doc_Types_ID, a.Name, a.Description, dbo.fn_getKeyword(b.Doc_Resource_ID, b.Doc_Types_ID) as Keyword "
            + " FROM Doc_Types a, Doc_Res_Types b "
            + " WHERE a.Doc_Types_ID=b.Doc_Types_ID and b.Doc_Resource_ID=? and a.Domain_ID = ? "
            + " ORDER BY UPPER(Name)";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, fid);
      stmt.setString(++i, us.getDomainId());
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (dptrs==null) dptrs = new LinkedList();
        DocumentClass dc = new DocumentClass();
        dc.setClassId(rs.getInt("Doc_Types_ID"));
        dc.setName(rs.getString("Name"));
        dc.setDescription(rs.getString("Description"));
        dc.setFolder(rs.getString("Keyword"));
        dc.setAttributes(loadDocTypeDetails(dc.getClassId(), con));
        dptrs.add(dc);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getFolderDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dptrs;
  }

  /**
   * Returns the first Opt_Value found for any detail of type dtid whose Doc_OT_ID is 6, or null.
   * With several such values, no ORDER BY decides which one is returned.
   */
  public static String getFIDType(int dtid, String domainid) throws Exception {
    String dname = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 1;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "SELECT Opt_Value FROM Doc_Type_Details a, Doc_Opt_Type_Values b "+
        "WHERE a.Details_ID=b.Details_ID AND a.Doc_OT_ID=6 AND a.Doc_Types_ID = ?";
      stmt = con.prepareCall(sql);
      stmt.setInt(i, dtid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        dname = rs.getString(1);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getFIDType:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dname;
  }

  /**
   * True when the detail has at least one option value: a count of 3 gives true, a count of 0
   * gives false. chk starts true, so a failed query also returns true.
   */
  public static boolean canUpdateEditRequired(int dvid) throws Exception {
    boolean chk = true;
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 1, c = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "SELECT COUNT(*) AS Num FROM Doc_Opt_Type_Values "+
        "WHERE Details_ID=? ";
      stmt = con.prepareCall(sql);
      stmt.setInt(i, dvid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        c = rs.getInt("Num");
        if (c==0) chk = false;
        else chk = true;
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:canUpdateEditRequired:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return chk;
  }

  /**
   * True when resource did has a type link whose fn_getKeyword result matches keyword as a LIKE
   * pattern; the caller supplies any % wildcards.
   */
  public static boolean haveKeyword(int did, String keyword) throws Exception {
    boolean chk = false;
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 1;
    String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "";
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        sql = "SELECT Doc_Resource_ID FROM Doc_Res_Types WHERE Doc_Resource_ID=? and fn_getKeyword(Doc_Resource_ID, Doc_Types_ID) like ?";
      else
        sql = "SELECT Doc_Resource_ID FROM Doc_Res_Types WHERE Doc_Resource_ID=? and dbo.fn_getKeyword(Doc_Resource_ID, Doc_Types_ID) like ?";
      stmt = con.prepareCall(sql);
      stmt.setInt(i, did);
      stmt.setString(++i, keyword);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        chk = true;
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:haveKeyword:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
      stmt = null;
    }
    return chk;
  }

  /**
   * A null list returns before any connection is taken. Each DocumentClass contributes its class
   * id and its folder as the keyword. insertDocResType logs its own SQL errors, so the loop
   * carries on past a failed row.
   */
  public static void addDocKeywordList(int did, List dnclses) throws Exception {
    Connection con = null;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    if (dnclses==null)
      return;
    try {
      con = dbm.getConnection();
      for (int i = 0; i<dnclses.size(); i++) {
        DocumentClass dcls = (DocumentClass)dnclses.get(i);
        addDocKeyword(did, dcls.getClassId(), dcls.getFolder(), con);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:addDocKeywords:", ex);
      ex.printStackTrace();
    } finally {
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Lists the types linked to document did, each with its keyword and details, sorted by name. The
   * links are read from Doc_Res_Types, or from Doc_Res_Types_Arc filtered by Archive_ID when arcid
   * is not 0.
   */
  public static List getFileDocTypes(String domainid, int did, int arcid) throws Exception {
    List dptrs = null;
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      String sql = "";
      // an archive id other than 0 reads from the archive table
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        if (arcid==0)
          sql = "select a.Doc_Types_ID, fn_getKeyword(a.Doc_Resource_ID, a.Doc_Types_ID) Keyword, b.Name from Doc_Res_Types a, Doc_Types b where a.Doc_Resource_ID=? and a.Doc_Types_ID=b.Doc_Types_ID and b.Domain_ID=?  order by UPPER(Name)";
        else
          sql = "select a.Doc_Types_ID, fn_getKeyword(a.Doc_Resource_ID, a.Doc_Types_ID) Keyword, b.Name from Doc_Res_Types_Arc a, Doc_Types b where a.Doc_Resource_ID=? and a.Archive_ID=? and a.Doc_Types_ID=b.Doc_Types_ID and b.Domain_ID=?  order by UPPER(Name)";
      else
        if (arcid==0)
          sql = "select a.Doc_Types_ID, dbo.fn_getKeyword(a.Doc_Resource_ID, a.Doc_Types_ID) as Keyword, b.Name from Doc_Res_Types a, Doc_Types b where a.Doc_Resource_ID=? and a.Doc_Types_ID=b.Doc_Types_ID and b.Domain_ID=?  order by UPPER(Name)";
        else
        sql = "select a.Doc_Types_ID, dbo.fn_getKeyword(a.Doc_Resource_ID, a.Doc_Types_ID) as Keyword, b.Name from Doc_Res_Types_Arc a, Doc_Types b where a.Doc_Resource_ID=? and a.Archive_ID=? and a.Doc_Types_ID=b.Doc_Types_ID and b.Domain_ID=?  order by UPPER(Name)";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, did);
      // The placeholder count depends on arcid: with 0 the binds are did and domainid; otherwise
      // they are did, arcid and domainid, since Archive_ID is the second placeholder in the
      // archive queries.
      if (arcid!=0)
        stmt.setInt(++i, arcid);
      stmt.setString(++i, domainid);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (dptrs==null) dptrs = new LinkedList();
        DocumentClass dc = new DocumentClass();
        dc.setClassId(rs.getInt("Doc_Types_ID"));
        dc.setName(rs.getString("Name"));
        dc.setFolder(rs.getString("Keyword"));
        if (dc!=null) {
          dc.setAttributes(DataDocType.loadDocTypeDetails(rs.getInt("Doc_Types_ID"), con));
        }
        dptrs.add(dc);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getFileDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dptrs;
  }

  /**
   * Removes every type link and metadata row of resource did in one statement text; the Oracle
   * form wraps both deletes in a BEGIN/END block.
   */
  public static void deleteFileDocTypes(int did) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "";
      String dtype = AppConfig.getInstance().getAppConfigParam("DATABASE");
      if (dtype!=null && dtype.equalsIgnoreCase("ORACLE")) 
        sql = "BEGIN DELETE FROM Doc_Res_Types where Doc_Resource_ID=? ; DELETE FROM Doc_Res_Metadata where Doc_Resource_ID=? ; END;";
      else
        sql = "DELETE FROM Doc_Res_Types where Doc_Resource_ID=? DELETE FROM Doc_Res_Metadata where Doc_Resource_ID=? ";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, did);
      stmt.setInt(++i, did);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:deleteFileDocTypes:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Runs usp_u_copy_doc_metadata, which takes archid first and did second, the reverse of this
   * method's parameter order.
   */
  public static void copyDocKeywords(int did, int archid) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    int i = 0;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      if (dbm==null) 
        dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      stmt = con.prepareCall("{call usp_u_copy_doc_metadata(?,?)}");
      stmt.setInt(++i, archid);
      stmt.setInt(++i, did);
      stmt.execute();
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:copyDocKeywords:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
  }

  /**
   * Returns the ids, as Strings, of the domain's types that have at least one required detail;
   * DISTINCT keeps a type with several required details to one entry.
   */
  public static List getRequiredMetadataIds(String domainId) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    List dtids = null;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "select distinct a.Doc_Types_ID from Doc_Type_Details a, Doc_Types b"+
      " where a.Doc_Types_ID = b.Doc_Types_ID and b.Domain_ID = ? and a.Required = ?";
      stmt = con.prepareCall(sql);
      stmt.setString(++i, domainId);
      stmt.setBoolean(++i, true);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (dtids==null) dtids = new LinkedList();
        dtids.add(String.valueOf(rs.getInt("Doc_Types_ID")));
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getRequiredMetadataIds:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return dtids;
  }

  /**
   * Returns a type's required details as PageResult beans. Here id holds Doc_Types_ID rather than
   * a detail id, total holds Order_Num, and offset stays unset.
   */
  public static List getRequiredMetadataAttrObj(int dtid) throws Exception {
    Connection con = null;
    CallableStatement stmt = null;
    int i = 0;
    List props = null;
    DbConnectionManager dbm = DbConnectionManager.getDefaultInstance();
    try {
      con = dbm.getConnection();
      String sql = "select distinct Doc_Types_ID, Name, Description, Order_Num from Doc_Type_Details "+
      " where Doc_Types_ID=? and Required=?";
      stmt = con.prepareCall(sql);
      stmt.setInt(++i, dtid);
      stmt.setBoolean(++i, true);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        if (props==null) props = new LinkedList();
        PageResult pr = new PageResult();
        pr.setId(rs.getInt("Doc_Types_ID"));
        pr.setName(rs.getString("Name"));
        pr.setDescription(rs.getString("Description"));
        pr.setTotal(rs.getInt("Order_Num"));
        props.add(pr);
      }
    } catch (Exception ex) {
      Logger.getInstance().error("DataDocType:getRequiredMetadataAttrObj:", ex);
      ex.printStackTrace();
    } finally {
      if (stmt!=null) stmt.close();
      if (con!=null) dbm.releaseConnection(con);
    }
    return props;
  }
  
  /**
   * Public entry to insertDocResType with its own connection. Unlike most methods it rethrows, but
   * insertDocResType already logs and swallows its SQL errors. What reaches the caller therefore
   * comes from getting the connection or closing the statement.
   */
  public static void addDocResType(int did, int dtid, String keyword, boolean chk) throws Exception {
    DbConnectionManager dbm = null;
    Connection con = null;
    try {
      dbm = DbConnectionManager.getInstance(AppConfig.getInstance());
      con = dbm.getConnection();
      insertDocResType(did, dtid, keyword, chk, con);
    } catch (Exception ex) {
      throw ex;
    } finally {
      if (con!=null) dbm.releaseConnection(con);
    }
  }
}
