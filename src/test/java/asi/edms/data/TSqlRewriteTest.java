/*
 * Runs data-layer methods whose SQL uses T-SQL forms against the seeded database, one construct
 * per test, and checks what they read back or change. Tests create their own rows with names
 * ending in RUN so that reruns do not collide, and most delete what they made. admin() and
 * document() are helpers shared with other test classes in the package, which import RUN and admin
 * as well.
 */
package asi.edms.data;

import static org.junit.jupiter.api.Assertions.*;

import asi.edmsapi.EdmsFileManager;
import asi.edmssvc.property.FileVersionPage;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.GroupMember;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The T-SQL forms of the default path, run through the SQL Server stand-in against the seeded
 * database edms, one construct kind per case, through the data-layer methods that use them.
 */
public class TSqlRewriteTest {

  /**
   * The JVM clock in base 36 gives each test run its own suffix for names.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);

  /**
   * The acting user in every data-layer call that takes a session.
   */
  static UserSession admin() throws Exception {
    UserSession s = new UserSession("D0001", "U0001");
    s.setUserLogin("admin");
    return s;
  }

  /** a document under the folder Public, stored at path */
  static int document(String name, String path) throws Exception {
    // Only name, revision 1 and stored location are set; createFileResource returns the record of
    // the new resource, whose id is kept.
    FileData f = new FileData(0);
    f.fileName = name;
    f.revision = 1;
    f.location = path;
    return new DocResourceUpdateDao().createFileResource(admin(), f).fileResourceId;
  }

  @Test
  public void outerJoinCastBitAndUpsert() throws Exception {
    // The .enc ending of the stored path is what makes the load report the document as encrypted
    // while no doc_logicals row exists yet.
    int id = document("a" + RUN + ".txt", "/tmp/a" + RUN + ".enc");
    DocLogical l = DocLogical.load(id); // *= joins with no doc_logicals row, CAST(.. AS bit)
    assertTrue(l.isEncrypted());
    assertNull(l.getBarCode());
    l.setEncrypted(false);
    l.setBarCode("B1");
    l.save(); // IF EXISTS ... ELSE INSERT
    l.setBarCode("B2");
    l.save(); // ... update
    assertEquals("B2", DocLogical.load(id).getBarCode());
    assertTrue(DocLogical.load(id).isEncrypted(), ".enc path still marks it");
  }

  @Test
  public void topWithOuterJoin() throws Exception {
    // The last four characters of RUN give a short type name of its own.
    String type = "T" + RUN.substring(RUN.length() - 4);
    // Some bulletins are listed with every type, so the count before inserting is the baseline for
    // the check below.
    int shared = BulletinDao.listRecentBulletins(type, 100).size(); // bulletins shown with every type
    for (String who : new String[] { "U0001", "nobody" }) {
      NotifyMessage m = new NotifyMessage();
      m.setSubject(who);
      m.setType(type);
      m.setApproved(true);
      m.setActive(true);
      // The publisher 'nobody' has no user row, so the outer join yields null names and the full
      // name is expected as 'null null'.
      m.setPublisherId(who);
      BulletinDao.insertBulletin(m);
    }
    List all = BulletinDao.listRecentBulletins(type, 100);
    assertEquals(shared + 2, all.size());
    // A limit of 1 checks that TOP cuts the list.
    assertEquals(1, BulletinDao.listRecentBulletins(type, 1).size());
    for (Object o : all) {
      NotifyMessage m = (NotifyMessage) o;
      if (!m.getSubject().equals("U0001") && !m.getSubject().equals("nobody")) continue; // this test's own
      assertEquals(m.getSubject().equals("nobody") ? "null null" : "System Administrator", m.getPublisherFullName());
      // Deletes only the two bulletins inserted here.
      BulletinDao.deleteBulletin(m.getId());
    }
  }

  @Test
  public void identityBatchesAndDeleteWithoutFrom() throws Exception {
    ResourceRef g = new ResourceRef();
    g.setName("U0001");
    g.setType("G" + RUN);
    int gid = MailDataAccess.getInstance().insertContactGroup(g); // declare / SET @v = @@IDENTITY
    assertTrue(gid > 0);
    assertTrue(names(MailDataAccess.getInstance().listContactGroups("U0001"), gid));
    MailDataAccess.getInstance().deleteContactGroup(gid); // DELETE t WHERE
    assertFalse(names(MailDataAccess.getInstance().listContactGroups("U0001"), gid));

    PageResult attr = new PageResult();
    attr.setName("F" + RUN);
    attr.setPages(1);
    // last() reads the final detail of type 1, whose total holds its number and offset its id, as
    // the assertions below show.
    int max = last().getTotal();
    int did = DataDocType.addOptTypeDetail(1, attr); // SELECT @v=MAX(..) INSERT .. @v+1 select @@IDENTITY
    assertEquals(did, last().getOffset());
    assertEquals(max + 1, last().getTotal());
    DataDocType.deleteTypeDetail(did); // four DELETEs without ';'
    assertEquals(max, last().getTotal());
  }

  @Test
  public void firstDetailOfANewTypeIsNumberedOne() throws Exception {
    DocumentClass dc = new DocumentClass();
    dc.setName("C" + RUN);
    DataDocType.createDocType(admin(), dc);
    PageResult attr = new PageResult();
    attr.setName("F" + RUN);
    attr.setPages(1);
    // The new type has no details, so the first one added is expected to be numbered 1.
    DataDocType.addOptTypeDetail(dc.getClassId(), attr); // MAX(..) over no details
    List d = DataDocType.getDocTypeDetails(dc.getClassId());
    // Details are read before the type is deleted.
    DataDocType.deleteFileType(admin(), dc.getClassId());
    assertEquals(1, ((PageResult) d.get(0)).getTotal());
  }

  static PageResult last() throws Exception {
    List d = DataDocType.getDocTypeDetails(1);
    return (PageResult) d.get(d.size() - 1);
  }

  static boolean names(List groups, int id) {
    for (Object o : groups)
      if (((ResourceRef) o).getId() == id)
        return true;
    return false;
  }

  @Test
  public void convertToVarchar() throws Exception {
    // Only the admin contact is checked; its registration date must come back as text in the
    // yyyy-mm-dd form.
    for (Object o : DataService.getInstance().listContacts())
      if ("admin".equals(((GroupMember) o).getUserLogin()))
        assertTrue(((GroupMember) o).getRegistrationDate().matches("\\d{4}-\\d\\d-\\d\\d"));
  }

  @Test
  public void unionOrderedByQualifiedColumn() throws Exception {
    int a = document("la" + RUN, "/tmp/la" + RUN), b = document("lb" + RUN, "/tmp/lb" + RUN);
    // The second identical call must add no row, so each side lists exactly one link, the other
    // document.
    DocLinkData.createLinks(admin(), a, new int[] { b }, 1); // IF NOT EXISTS .. BEGIN INSERT END
    DocLinkData.createLinks(admin(), a, new int[] { b }, 1);
    List la = DocLinkData.getLinkList(a), lb = DocLinkData.getLinkList(b);
    assertEquals(1, la.size());
    assertEquals("lb" + RUN, ((FileLink) la.get(0)).getFrName());
    assertEquals("la" + RUN, ((FileLink) lb.get(0)).getFrName());
  }

  @Test
  public void stringConcatenation() throws Exception {
    // The two objects carry matching values in differently named fields: the RUN value ties the
    // lookup to the subscription inserted here.
    DocumentListing dl = new DocumentListing();
    dl.setName("D0001");
    dl.setPath("U0001");
    dl.setType(3);
    dl.setSize(1);
    dl.setUserLogin("s" + RUN);
    SubscriptionDao dao = new SubscriptionDao();
    dao.insertSubscription(admin(), dl);
    PrintHistory h = new PrintHistory();
    h.setUserLogin("D0001");
    h.setMaxCount(1);
    h.setIpAddress("s" + RUN);
    h.setPrinterName("U0001");
    h.setDocId(2);
    Vector v = dao.findSubscribers(h, "owner"); // First_Name + ' ' + Last_Name
    // The subscriber found is the seeded admin user, whose subject holds the joined first and last
    // names.
    assertEquals("System Administrator", ((AuditEntry) v.get(0)).getSubject());
    assertEquals("admin@localhost", ((AuditEntry) v.get(0)).getOwner());
  }

  @Test
  public void updateFromOnVersionRollback() throws Exception {
    // Index 0 stays unused so that v[i] holds the resource of version i.
    int[] v = new int[3];
    for (int i = 1; i <= 2; i++) {
      FileData f = new FileData(0);
      f.fileName = "r" + RUN + ".txt";
      f.version = i;
      f.comment = "c" + i;
      f.revision = 1;
      f.location = "/tmp/r" + i + RUN;
      v[i] = new DocResourceUpdateDao().createFileResource(admin(), f).fileResourceId;
    }
    int v1 = v[1], v2 = v[2];
    StringWriter out = new StringWriter();
    ClassLoader cl = getClass().getClassLoader();
    // Every request method returns v1 as text, so the resId parameter reads as v1; every response
    // method returns a writer onto out, so the page's reply lands there.
    Object req = Proxy.newProxyInstance(cl, new Class[] { HttpServletRequest.class }, (p, m, a) -> String.valueOf(v1)); // resId
    Object res = Proxy.newProxyInstance(cl, new Class[] { HttpServletResponse.class }, (p, m, a) -> new PrintWriter(out, true));
    // rollback to v1: UPDATE d1 SET .. FROM Doc_Resources AS d1 INNER JOIN Doc_Resources AS d2 ..
    FileVersionPage.getInstance().deleteVersion(admin(), (HttpServletRequest) req, (HttpServletResponse) res);
    assertTrue(out.toString().contains("OK"), out.toString());
    // After the rollback, v1 is gone and v2 carries v1's comment and version row.
    assertNull(DocumentMgr.getInstance().getResource(admin(), v1));
    FileData kept = DocumentMgr.getInstance().getResource(admin(), v2);
    assertEquals("c1", kept.comment, "v2 now holds v1's fields");
    assertEquals("1", DocVersionDao.getVersionInfo(v2)[2], "v1's version row moved to v2");
  }

  @Test
  public void isNullAndBracketedNames() throws Exception {
    String uid = "T" + RUN; // a plain user who may read one folder
    DbConnectionManager db = DbConnectionManager.getDefaultInstance();
    Connection c = db.getConnection();
    PreparedStatement ps = c.prepareStatement("INSERT INTO Users (User_ID, User_Login, User_Type) VALUES (?, ?, 'U')");
    ps.setString(1, uid);
    ps.setString(2, uid);
    ps.executeUpdate();
    db.releaseConnection(c);
    int f = ProceduresTest.create("g" + RUN, "D", 1);
    // The record gives the new user an entry on the new folder, its index being the folder id and
    // its name the user id.
    DocumentRecord acl = new DocumentRecord();
    acl.setIndex(f);
    acl.setName(uid);
    acl.setPath("U");
    acl.setSize(1);
    DocumentMgr.getInstance().addItem(acl);
    // With the stored-procedure property removed, the listing takes the SQL path; finally puts the
    // value back.
    Object sp = AppConfig.getInstance().getProperties().remove("DB.SP.FileBrowser"); // the ACL walk runs without it
    List page;
    try {
      page = EdmsFileManager.getFolderContentPaged(0, uid, "D0001", 1, 10, 0).items;
    } finally {
      AppConfig.getInstance().getProperties().put("DB.SP.FileBrowser", sp);
    }
    // The user may read only the one folder, so the page holds just that item.
    assertEquals(1, page.size());
    FileRecord r = (FileRecord) page.get(0);
    assertEquals(f, r.getId());
    assertEquals("\\\\Public\\g" + RUN, r.getFolder());
    assertEquals(0, r.getState()); // ISNULL(d.FR_Status, -2)
  }
}
