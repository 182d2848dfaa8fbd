/*
 * Runs checks against the live seeded data through the data-layer singletons. admin() builds a
 * session the way a login would, and the tests read back the folder tree, a resource record, a
 * saved workflow template, repeated domain checks and a stored environment setting. The tests
 * share only the database. The template they save stays in it; the environment row is replaced on
 * each run.
 */
package asi.edms.data;

import static org.junit.jupiter.api.Assertions.*;

import asi.edms.common.AccessManager;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * One data-layer call per area against the seeded database edms (administrator admin/admin,
 * domain D0001, root folder "Public").
 */
public class DataLayerTest {

  /**
   * Fills the login and user type from the database so that calls that check the user's role see
   * the administrator; the user id comes from the login lookup, not a constant.
   */
  private UserSession admin() throws Exception {
    UserSession session = new UserSession("D0001", UserDataAccess.getUserIdByLogin("admin"));
    session.setUserLogin("admin");
    session.setUserType(UserDataAccess.getUserType(session.userId));
    return session;
  }

  @Test
  public void sessionUser() throws Exception {
    assertEquals("U0001", UserDataAccess.getUserIdByLogin("admin"));
    // The same login must pass with its password and fail with any other one.
    assertTrue(AccessManager.getInstance().authenticate("D0001", "admin", "admin"));
    assertFalse(AccessManager.getInstance().authenticate("D0001", "admin", "wrong"));
  }

  @Test
  public void folderTreeAndDocumentRecord() throws Exception {
    UserSession session = admin();
    // The result is a table; the tree sits under TREE_LIST as ResourceInfo items, and the loop
    // needs only one of them to be named Public.
    List tree = (List) DocumentMgr.getInstance().listTree(session, 0, "", 0, 20).get("TREE_LIST");
    boolean found = false;
    for (Object o : tree)
      found |= "Public".equals(((ResourceInfo) o).getName());
    assertTrue(found, "root folder Public in the tree");

    // Resource id 1 is the root folder, so its record carries the name Public.
    FileData record = DocumentMgr.getInstance().getResource(session, 1);
    assertNotNull(record);
    assertEquals("Public", record.getFileName());
  }

  @Test
  public void workflowTemplateRead() throws Exception {
    UserSession session = admin();
    WorkflowDefinition def = new WorkflowDefinition();
    def.setName("Review");
    def.setOwnerId(session.userId);
    TemplateManager.getInstance().saveTemplate(session, def);
    // saveTemplate sets the new id on the definition it is given, so the id is read from def after
    // the call.
    int id = def.getTemplateId();
    assertTrue(id > 0);
    WorkflowDefinition read = TemplateManager.getInstance().getTemplate(session, id);
    assertEquals("Review", read.getName());
  }

  /** A user import's domain check (isLinked, through the super-administrator check) gives its connection back: more checks than the pool holds all answer. */
  @Test
  public void domainCheckReleasesItsConnection() throws Exception {
    // Every pass must return true; a check that kept its connection would use up the pool before
    // the loop ends.
    for (int i = 0; i < 25; i++)
      assertTrue(DocumentMgr.getInstance().isLinked("D0001", "U0001"), "check " + i);
  }

  /** A stored environment setting whose integer is zero is read as that integer, not dropped as missing. */
  @Test
  public void environmentIntegerZeroIsKept() throws Exception {
    java.sql.Connection cn = asi.utility.DbConnectionManager.getDefaultInstance().getConnection();
    try {
      // The old row is removed first so the insert cannot clash with one left by an earlier run;
      // the connection goes back to the pool in finally even if a statement fails.
      cn.createStatement().executeUpdate("DELETE FROM env_values WHERE Env_Name = 'RetryCount'");
      cn.createStatement().executeUpdate("INSERT INTO env_values (Env_Name, Env_Value_Integer, Env_Class_LUV_ID) VALUES ('RetryCount', 0, 359020)");
    } finally {
      asi.utility.DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
    asi.utility.EnvEntry entry = asi.utility.CfgEnvironment.getEnvironment("RetryCount").getEntry("RetryCount", "L");
    assertNotNull(entry, "the setting is loaded");
    // The value must be an Integer equal to zero, not null.
    assertEquals(Integer.valueOf(0), entry.getValue());
  }
}
