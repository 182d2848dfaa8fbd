/*
 * Builds fresh folders and files through create, then drives the document tree, logical paths,
 * versions and locks, search, workflow tasks and templates, ACL checks, new-file notifications,
 * messages, the forum and the user report through the data-layer calls, checking what each reads
 * back. RUN, a suffix shared from TSqlRewriteTest, keeps names unique between runs, so tests that
 * look up by name find only their own rows; admin() from the same class gives the administrator
 * session. Tests that write straight to tables take a pooled connection and hand it back in
 * finally.
 */
package asi.edms.data;

import static asi.edms.data.TSqlRewriteTest.RUN;
import static asi.edms.data.TSqlRewriteTest.admin;
import static org.junit.jupiter.api.Assertions.*;

import asi.utility.GroupMember;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The stored procedures of the default path, one family per case, called through the data-layer
 * methods that use them, against the seeded database edms.
 */
public class ProceduresTest {

  /**
   * Creates a resource and returns its new id. Type D makes a folder with an empty location, and
   * type F makes a file located under /tmp/name. The parent id travels in the revision field, and
   * parent 1 is the root folder Public, as the path checks below show.
   */
  static int create(String name, String type, int parent) throws Exception {
    FileData f = new FileData(0);
    f.fileName = name;
    f.accessType = type;
    f.revision = parent;
    f.location = type.equals("F") ? "/tmp/" + name : "";
    return new DocResourceUpdateDao().createFileResource(admin(), f).fileResourceId;
  }

  @Test
  public void documentsAndFolders() throws Exception {
    // Two subfolders and one file go under top, so the tree counts folders and leaves the file
    // out.
    int top = create("f" + RUN, "D", 1);
    create("b", "D", top);
    int a = create("a", "D", top);
    create("doc.txt", "F", top);
    // With a page size of 1 from offset 0, the page holds only the first folder. That folder is a,
    // even though b was created before it.
    Hashtable page = new DocInquiryDao().getTreePage(top, "U0001", "D0001", 0, 1);
    List tree = (List) page.get("TREE_LIST");
    assertEquals(1, tree.size(), "folders only, one a page");
    // The total counts both folders, a and b, but not doc.txt.
    assertEquals(2, page.get("TREE_PAGE_TOTAL"));
    ResourceInfo ri = (ResourceInfo) tree.get(0);
    assertEquals(a, ri.getId());
    // The source is the logical path: two leading backslashes, then each name down from Public,
    // separated by backslashes. Each backslash is doubled in Java source.
    assertEquals("\\\\Public\\f" + RUN + "\\a", ri.getSource());
  }

  @Test
  public void logicalPathsInSqlServerForm() throws Exception {
    int top = create("p" + RUN, "D", 1), doc = create("d.txt", "F", top);
    String path = asi.edmsapi.EdmsFileManager.getLogicalPath(doc, "D0001");
    assertEquals("\\\\Public\\p" + RUN + "\\d.txt", path);
    // the restore duplicate check splits on backslashes
    assertEquals(doc, asi.edmsapi.EdmsFileManager.getResourceIdByPath(path, null, "D0001"));
  }

  @Test
  public void versionsAndLocks() throws Exception {
    String name = "v" + RUN + ".txt";
    // The same name created twice under the root gives two versions of one document, and the newer
    // id, v2, is the maximum.
    int v1 = create(name, "F", 1), v2 = create(name, "F", 1);
    assertEquals(v2, DocVersionDao.getMaxVersion(1, name, "D0001").getVersionId());
    // Listing from the first version still finds both.
    assertEquals(2, DocVersionDao.listVersions(admin(), v1).size());
    assertNull(DocVersionDao.getLockUser(admin(), v2));
    // Setting the flag records the session's user, U0001, as the lock user; clearing it leaves
    // none.
    DocumentMgr.getInstance().setResourceFlag(admin(), v2);
    assertEquals("U0001", DocVersionDao.getLockUser(admin(), v2));
    DocumentMgr.getInstance().clearResourceFlag(admin(), v2);
    assertNull(DocVersionDao.getLockUser(admin(), v2));
  }

  @Test
  public void nextVersionNumberOfAnUploadedName() throws Exception {
    String name = "n" + RUN + ".txt";
    create(name, "F", 1); // version 1.0
    // After version 1.0 the next version of the name is 1.1: next[0] holds the minor number and
    // next[2] the major number.
    String[] next = asi.edmsapi.EdmsFileManager.getFileVersionInfo(1, name, "C", "D0001");
    assertEquals("1", next[0], "minor number of 1.1");
    assertEquals("1", next[2], "major number");
  }

  @Test
  public void newFilesOfTheLastDays() throws Exception {
    // The file is created in a new folder just now, so it falls inside any window of recent days.
    int doc = create("d.txt", "F", create("nf" + RUN, "D", 1));
    NewFileNotifier n = NewFileNotifier.getInstance();
    assertTrue(n.hasNewFiles(admin(), 5), "5 days (the Duration setting), not folder 5");
    boolean found = false;
    for (Object o : n.getNewFileList(admin(), 1, 50, 5).items) // page 1 of 50 rows, 5 days
      found |= ((FileRecord) o).getId() == doc;
    assertTrue(found);
  }

  @Test
  public void search() throws Exception {
    int id = create("s" + RUN + ".txt", "F", 1);
    SearchRequest r = new SearchRequest();
    // The name is given without its extension, and the single hit still comes back; the hit's
    // revision is the resource id and its title the full name.
    r.setFileName("s" + RUN);
    r.setPageSize(10);
    List hits = FlagParser.getInstance().searchDocuments(admin(), r);
    assertEquals(1, hits.size());
    DocumentInfo hit = (DocumentInfo) hits.get(0);
    assertEquals(id, hit.getRevision());
    assertEquals("s" + RUN + ".txt", hit.getTitle());
    assertEquals(106, hit.getType(), "a file, not a folder (105)");
  }

  @Test
  public void workflowTaskList() throws Exception {
    WorkflowDefinition def = new WorkflowDefinition();
    def.setName("W" + RUN);
    def.setOwnerId("U0001");
    // saveTemplate sets the template id that the task then refers to.
    TemplateManager.getInstance().saveTemplate(admin(), def);
    WorkflowInfo task = new WorkflowInfo();
    task.setTemplate(def);
    task.setName("t" + RUN);
    task.setStatus(1);
    task.setCreateDate(new java.sql.Date(System.currentTimeMillis()));
    // saveTask returns the stored task, which carries its new id.
    int id = WFTaskDataAction.saveTask(admin(), task, false).getTaskId();
    ContentRecord q = new ContentRecord();
    q.setPublisher("U0001"); // as TaskAssignmentPage fills it: the user, then the domain
    q.setOwner("D0001");
    // The body is the task's unique name, so only this run's task matches.
    q.setBody("t" + RUN);
    List tasks = WFTaskDataAction.getTaskList(q);
    assertEquals(1, tasks.size());
    WorkflowInfo t = (WorkflowInfo) tasks.get(0);
    assertEquals(id, t.getTaskId());
    assertEquals("W" + RUN, t.getTemplate().getName());
    q.setStatusCode(1); // finished tasks only
    // With status code 1 the open task no longer matches, and the list comes back null rather than
    // empty.
    assertNull(WFTaskDataAction.getTaskList(q));
    // The task is deleted after the checks, but the template stays behind.
    WFTaskDataAction.deleteTask(id);
  }

  @Test
  public void newTemplateVersionHasItsStepsOnceAndIsInactive() throws Exception {
    TemplateManager tm = TemplateManager.getInstance();
    WorkflowDefinition def = new WorkflowDefinition();
    def.setName("N" + RUN);
    def.setOwnerId("U0001");
    tm.saveTemplate(admin(), def);
    WFAssignments step = new WFAssignments();
    step.setName("only");
    step.setTypeId(1);
    // A single step is saved before activation, so the version made afterwards must copy it
    // exactly once.
    tm.saveWorkflowAssignments(admin(), def.getTemplateId(), step);
    tm.activateTemplate(admin(), def.getTemplateId());
    // getTemplateVersion gives the id of another version; it holds the one step and stays invalid,
    // while the activated original is valid.
    int v2 = tm.getTemplateVersion(admin(), def.getTemplateId());
    assertEquals(1, tm.getTemplate(admin(), v2).getAssignments().size());
    assertFalse(tm.isTemplateValid(admin(), v2), "the new version waits for activation");
    assertTrue(tm.isTemplateValid(admin(), def.getTemplateId()));
  }

  @Test
  public void valuesAsLongAsTheCallersPass() throws Exception {
    // The domain id here is 17 characters, longer than D0001, and the administrator must still
    // read resource 1 under it.
    assertTrue(DocAcl.checkAclUncached(1, "U0001", "D1E810EFAF64611F1", "R"), "17-character domain id of an added domain");
    DocForward f = new DocForward(0);
    f.setResourceId(1);
    f.setFromUserId("U0001");
    // The recipient text is the word repeated 40 times inside table tags, over 400 characters, and
    // a positive forwardId shows the row was stored.
    f.setToName("<table><tr><td>" + "recipient ".repeat(40) + "</td></tr></table>"); // the HTML recipient list
    assertTrue(DocumentMgr.getInstance().convertRecord(admin(), f).forwardId > 0);
  }

  @Test
  public void rightLettersMapToTheirBits() throws Exception {
    int folder = create("acl" + RUN, "D", 1);
    String reader = "r" + RUN, writer = "w" + RUN, owner = "o" + RUN; // as the folder share page posts them
    // Each entry is name, P, mask. Traced through the checks below: mask 1 grants R only, 15 adds
    // FM but not C, and 31 also grants C.
    asi.edmsapi.EdmsSecurityManager.saveAcl(admin(), folder, null,
        new String[] { reader + ",P,1", writer + ",P,15", owner + ",P,31" }, null);
    assertTrue(DocAcl.checkAclUncached(folder, reader, "D0001", "R"));
    assertFalse(DocAcl.checkAclUncached(folder, reader, "D0001", "FM"));
    assertFalse(DocAcl.checkAclUncached(folder, reader, "D0001", "C"), "a reader may not change the ACL");
    assertTrue(DocAcl.checkAclUncached(folder, writer, "D0001", "FM"));
    assertFalse(DocAcl.checkAclUncached(folder, writer, "D0001", "C"));
    assertTrue(DocAcl.checkAclUncached(folder, owner, "D0001", "C"));
  }

  @Test
  public void newFileNotificationsCopyToAnotherFolder() throws Exception {
    int from = create("ns" + RUN, "D", 1), to = create("nt" + RUN, "D", 1);
    // The reference belongs to the source folder, with U0002 in the resource id and U0001 in the
    // resource name; the copy must carry U0002 over to the target folder.
    OperatorRef r = new OperatorRef(from);
    r.setResourceId("U0002");
    r.setResourceType("P");
    r.setResourceName("U0001");
    asi.utility.DbConnectionManager db = asi.utility.DbConnectionManager.getDefaultInstance();
    java.sql.Connection cn = db.getConnection();
    try {
      // createNotifyData works on a connection the caller supplies, so the test takes one from the
      // pool and releases it itself.
      NewFileNotifier.getInstance().createNotifyData(r, cn);
    } finally {
      db.releaseConnection(cn);
    }
    NewFileNotifier.getInstance().copyNotifyData(from, to, "D0001"); // INSERT ... SELECT by position
    List copied = NewFileNotifier.getInstance().getNotifyDataList(to);
    assertEquals(1, copied.size());
    assertEquals("U0002", ((OperatorRef) copied.get(0)).getResourceId());
  }

  /**
   * Gathers the subjects of the user's inbox, each followed by a semicolon. A check for m42; then
   * cannot be matched by a longer subject such as m421; that only starts with it.
   */
  static String inboxSubjects(String userId) throws Exception {
    String subjects = "";
    for (Object o : MailDataAccess.getInstance().listMessages(new UserSession("D0001", userId),
        new MessagesPagingRequest(0, 500, 1), null, null, 0, 0).getItems())
      subjects += ((MessageRecord) o).getSubject() + ";";
    return subjects;
  }

  @Test
  public void archivedMessageLandsInTheRecipientsBox() throws Exception {
    // An archived message from the administrator to U0002 must reach U0002's inbox and no other.
    asi.edmsapi.MessageManager.getInstance().recordArchivedMessage(admin(), "m" + RUN, "body", "U0002", null);
    assertTrue(inboxSubjects("U0002").contains("m" + RUN + ";"));
    assertFalse(inboxSubjects("U0001").contains("m" + RUN + ";"), "not in the sender's inbox");
  }

  @Test
  public void forumConversations() throws Exception {
    // The topic comes from the clock, taken modulo one billion so it fits an int, which gives a
    // topic with no earlier conversations; the page must then hold just this record.
    int topic = (int) (System.nanoTime() % 1000000000);
    ActivityRecord rec = new ActivityRecord(topic, new Timestamp(System.currentTimeMillis()), "Hi", "Text", "U0001", null);
    ForumDao dao = new ForumDao();
    dao.insertConversation(rec);
    PagedResult page = dao.listConversationPage(topic, admin(), new ForumConversationPagingRequest(topic, 10, 1));
    assertEquals(1, page.getItems().size());
    ActivityRecord read = (ActivityRecord) page.getItems().get(0);
    assertEquals(rec.getRecordId(), read.getRecordId());
    // The prefix read back is the full name of the poster, the seeded administrator.
    assertEquals("System Administrator", read.getPrefix());
    assertEquals("Hi", dao.getConversation(rec.getRecordId()).getCreatedBy()); // *= join
    dao.deleteConversation(rec.getRecordId()); // DELETE t WHERE
    // After the delete, the lookup returns null rather than an empty record.
    assertNull(dao.getConversation(rec.getRecordId()));
  }

  @Test
  public void userReport() throws Exception {
    ItemCollection users = new ReportDataAccess().getUserReport(admin(), new UserReportRequest(null, null, 1, 0, 1000, 1));
    String name = null;
    // The report is scanned for the admin login, which must carry the seeded full name.
    for (Object o : users.getItems())
      if ("admin".equals(((GroupMember) o).getUserLogin()))
        name = ((GroupMember) o).getFullName();
    assertEquals("System Administrator", name);
    assertTrue(users.getPageSize() >= 1, "Total_Page");
  }

  @Test
  public void userReportShowsTheCompany() throws Exception {
    String id = "C" + RUN;
    asi.utility.DbConnectionManager db = asi.utility.DbConnectionManager.getDefaultInstance();
    java.sql.Connection cn = db.getConnection();
    // The three inserts share one statement loop. Parameter 1 is always the new id, and parameter
    // 2 is picked by the SQL text. For users it is the id again, used as the login; for
    // user_contacts it is the company. For user_domain, whose text has neither word, it is D0001.
    try { // a registered user, as usp_i_doc_user_reg stores one
      for (String sql : new String[] { "INSERT INTO users (User_ID, User_Login, Active) VALUES (?, ?, 1)",
          "INSERT INTO user_contacts (User_ID, Company, Create_Date) VALUES (?, ?, NOW())",
          "INSERT INTO user_domain (User_ID, Domain_ID) VALUES (?, ?)" }) {
        java.sql.PreparedStatement st = cn.prepareStatement(sql);
        st.setString(1, id);
        st.setString(2, sql.contains("users") ? id : sql.contains("Company") ? "Acme " + RUN : "D0001");
        st.executeUpdate();
        st.close();
      }
    } finally {
      db.releaseConnection(cn);
    }
    String company = null;
    // The rows are scanned for the new id, and its organization must be the company stored above.
    for (Object o : new ReportDataAccess().getUserReport(admin(), new UserReportRequest(null, null, 1, 0, 100000, 1)).getItems())
      if (id.equals(((GroupMember) o).getUserId()))
        company = ((GroupMember) o).getOrganization();
    assertEquals("Acme " + RUN, company);
  }

  /** A search hit (usp_s_doc_search_for_dt2) whose row cannot be read whole, here one without a type, is no result rather than a half-filled one. */
  @Test
  public void searchResultOfAnUnreadableRowIsNone() throws Exception {
    int doc = create("t" + RUN + ".txt", "F", 1);
    // Before the change, the row loads whole and the result's revision is the document id.
    assertEquals(doc, ResultCollector.getInstance().loadSearchResult(admin(), 0, doc, true).getRevision());
    asi.utility.DbConnectionManager db = asi.utility.DbConnectionManager.getDefaultInstance();
    java.sql.Connection cn = db.getConnection();
    // Clearing FR_Type directly leaves a row that cannot be read in full.
    try (java.sql.PreparedStatement st = cn.prepareStatement("UPDATE doc_resources SET FR_Type = NULL WHERE Doc_Resource_ID = ?")) {
      st.setInt(1, doc);
      st.executeUpdate();
    } finally {
      db.releaseConnection(cn);
    }
    assertNull(ResultCollector.getInstance().loadSearchResult(admin(), 0, doc, true));
  }
}
