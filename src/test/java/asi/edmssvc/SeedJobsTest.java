package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.DataDocType;
import asi.edms.data.DocAcl;
import asi.edms.data.FileStatusDao;
import asi.edms.data.IdNamePair;
import asi.utility.AppConfig;
import asi.utility.HttpServerTest;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the seed, the shipped settings and the set-up give a fresh program (through AccountJobsTest's helpers). */
public class SeedJobsTest {
  static Server server;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    // The AccountJobsTest helpers build their requests from this static base, so it must point at
    // this server before any test here logs in.
    AccountJobsTest.base = HttpServerTest.url(server);
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /** An ordinary user's file browser lists the folders while an approved bulletin exists; the admin tools show workflow. */
  @Test
  void ordinaryUserBrowsesBesideBulletin() throws Exception {
    String admin = AccountJobsTest.login("admin", "admin");
    // The nanoTime subject makes each run add its own bulletin, and approved=1 makes it the
    // approved bulletin that the browser page must still render around.
    AccountJobsTest.post(admin, "action=BULLETIN_REQUEST&subaction=CREATE_NEW&subject=s" + System.nanoTime() + "&content=c&type=B&approved=1");
    String user = AccountJobsTest.login(AccountJobsTest.register("sd"), "pw1");
    String page = AccountJobsTest.post(user, "action=FILE_MANAGE_REQUEST&subaction=BROWSER");
    assertTrue(page.contains("Public"), page);
    // The statement search link must be both rendered and outside a display:none wrapper; being
    // present in the markup alone does not pass.
    assertTrue(page.contains("mnE2Vault") && !page.contains("display:none\"><a href=\"javascript:mnE2Vault"), "statement search");
    assertTrue(AccountJobsTest.post(admin, "action=ADMIN_REQUEST&subaction=TOOL_MANAGER").contains("display:inline\"><a href="), "workflow on");
  }

  /** Every operation name the access checks pass is known: an ordinary user is refused, not failed. */
  @Test
  void everyCheckedOperationIsSeeded() throws Exception {
    String userId = AccountJobsTest.sql("SELECT User_ID FROM Users WHERE User_Login=?", AccountJobsTest.register("op"));
    // These names are matched exactly as the access checks spell them, odd spellings included.
    for (String op : new String[] {"MESSAGE_MANAGEMENT", "SELECT_GROUPS", "FIND_USERS", "FAX_FILE", "CREATE_FILE_TEMPLATE",
        "RENAME_WORKFLOW_RPOCESS", "REPORT_USER", "REPORT_MANAGEMENT", "TEMPLATE_USER_VALIDATE", "ARCHIVE_MANAGER",
        "SYSTEM_THEME_MANAGER", "PDF_WATERMARK_SETTING", "LICENSE_MANAGER", "NOTIFY_USER"}) {
      // A refusal for the new user, together with a pass for R0001 on the same name, shows that
      // the name is seeded rather than unknown.
      assertFalse(DocAcl.isAuthorizedByRole(userId, op, "D0001"), op);
      assertTrue(DocAcl.isAuthorizedByRole("R0001", op, "D0001"), op);
    }
  }

  /** Field kinds as the metadata code numbers them, file status 3 as the workflow's rejection. */
  @Test
  void fieldKindsAndStatusLabels() throws Exception {
    // Entry 0 is null because the ids start at 1, so kinds[id] gives the label; for example, id 1
    // is Text and id 6 is File Index.
    String[] kinds = {null, "Text", "Date", "Number", "Login", "List", "File Index"};
    for (Object o : DataDocType.getDocObjectTypes(null)) {
      IdNamePair p = (IdNamePair) o;
      assertEquals(kinds[p.getId()], p.getName());
    }
    // An id above 6 would already have thrown in the loop; this catches a kind that is missing.
    assertEquals(6, DataDocType.getDocObjectTypes(null).size());
    assertEquals("Rejected", FileStatusDao.getInstance().getDisplayName(3));
  }

  /** The folders the settings name exist, and so does each picture the pages name under ../images/ and each file icon under ../icons/. */
  @Test
  void foldersAndPicturesExist() throws Exception {
    AppConfig cfg = AppConfig.getInstance();
    assertTrue(new File(cfg.getProperty("Email.Attachment.Temp.Path")).isDirectory());
    assertTrue(new File(cfg.getProperty("Markup.System.Path"), cfg.getProperty("Markup.Source.Directory")).isDirectory());
    // Group 1 is the path after ../images/, subfolders included, for gif, jpg and png only.
    Pattern img = Pattern.compile("\\.\\./images/([\\w/.-]+\\.(gif|jpg|png))");
    // The path is relative to the working directory, so the test must run from the project root; a
    // missing folder makes listFiles return null and the loop throw.
    for (File t : new File("src/main/webapp/WEB-INF/templates").listFiles()) {
      Matcher m = img.matcher(Files.readString(t.toPath()));
      while (m.find()) {
        assertTrue(new File("src/main/webapp/images", m.group(1)).isFile(), t.getName() + ": " + m.group(1));
      }
    }
    assertTrue(new File("src/main/webapp/blank.html").isFile() && new File("src/main/webapp/close.html").isFile());
    // Column 1 of each icon entry is the file name under icons.
    for (Object[] icon : new asi.edms.data.FileIcons().getContents()) {
      assertTrue(new File("src/main/webapp/icons", (String) icon[1]).isFile(), (String) icon[1]);
    }
  }
}
