package asi.webdav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A WebDAV client's requests on /oe2/webdav/EDMS/Public/..., as admin. */
public class WebdavJobsTest {
  static Server server;
  static String base;
  static final String n = "v" + System.nanoTime();

  @BeforeAll
  static void start() throws Exception {
    server = new Server(0);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    ctx.addServlet(WebdavServlet.class, "/webdav/*");
    ctx.addEventListener(new HttpServer());
    server.setHandler(ctx);
    server.start();
    base = "http://localhost:" + server.getURI().getPort() + "/oe2/webdav/EDMS/Public/" + n + "/";
    assertEquals(201, dav("MKCOL", "", null).statusCode());
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpResponse<String> dav(String method, String path, String body, String... headers) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path))
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    for (int i = 0; i < headers.length; i += 2) {b.setHeader(headers[i], headers[i + 1]);}
    return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
  }

  /** The newest row of that name in the test's folder: its Doc_Versions.Status (1 checked out) and Doc_Resources.Status. */
  static String status(String name) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try (PreparedStatement st = cn.prepareStatement("SELECT CONCAT(v.Status, r.Status) FROM doc_versions v JOIN doc_resources r ON r.Doc_Resource_ID = v.Doc_Resource_ID"
        + " JOIN doc_resources p ON p.Doc_Resource_ID = r.Parent_FR_ID WHERE p.FR_Name = ? AND r.FR_Name = ? ORDER BY r.Doc_Resource_ID DESC")) {
      st.setString(1, n);
      st.setString(2, name);
      ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
  }

  @Test
  void folderListsItsChildrenByTypeAndFilesAreRead() throws Exception {
    assertEquals(201, dav("MKCOL", "sub/", null).statusCode());
    assertEquals(201, dav("PUT", "a.txt", "hello").statusCode());
    String list = dav("PROPFIND", "", null, "Depth", "1").body();
    assertTrue(list.contains("/" + n + "/sub</D:href><D:propstat><D:prop><D:resourcetype><D:collection/>"), list);
    assertTrue(list.contains("/" + n + "/a.txt</D:href><D:propstat><D:prop><D:resourcetype/>"), list);
    assertTrue(dav("PROPFIND", "a.txt", null, "Depth", "0").body().contains("<D:resourcetype/>"));
    assertEquals("hello", dav("GET", "a.txt", null).body());
    assertEquals(404, dav("GET", "sub/", null).statusCode());
  }

  /** UNLOCK after a PUT over a file clears its check-out and LOCK sets it; after a LOCK another user's DELETE is refused and keeps every version; after the UNLOCK it removes every one. */
  @Test
  void unlockClearsAndLockSetsTheCheckOut() throws Exception {
    dav("PUT", "l.txt", "lock me");
    assertEquals("1C", status("l.txt"));
    dav("PUT", "l.txt", "two");
    assertEquals(204, dav("UNLOCK", "l.txt", null, "Lock-Token", "<opaquelocktoken:x>").statusCode());
    assertEquals("0C", status("l.txt"));
    assertEquals(200, dav("LOCK", "l.txt", null).statusCode());
    assertEquals("1C", status("l.txt"));
    String other = "Basic " + Base64.getEncoder().encodeToString("system:system".getBytes());
    dav("PUT", "l.txt", "three", "Authorization", other); // its own version over the lock: the DELETE keeps it too
    assertEquals(423, dav("DELETE", "l.txt", null, "Authorization", other).statusCode());
    assertEquals("1C", status("l.txt"));
    assertEquals(204, dav("UNLOCK", "l.txt", null, "Lock-Token", "<opaquelocktoken:x>").statusCode());
    assertEquals(200, dav("DELETE", "l.txt", null, "Authorization", other).statusCode()); // no version is held by admin after its UNLOCK
    assertEquals(404, dav("GET", "l.txt", null).statusCode());
  }

  @Test
  void deleteRemovesTheFile() throws Exception {
    dav("PUT", "d.txt", "delete me");
    assertEquals(200, dav("DELETE", "d.txt", null).statusCode());
    assertTrue(status("d.txt").endsWith("D"));
  }

  /** A folder's DELETE marks its whole tree deleted: the folder, its sub-folder and the file in that. */
  @Test
  void deletedFolderTakesItsWholeTree() throws Exception {
    dav("MKCOL", "t/", null);
    dav("MKCOL", "t/s/", null);
    dav("PUT", "t/s/f.txt", "deep");
    assertEquals(200, dav("DELETE", "t/", null).statusCode());
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try (PreparedStatement st = cn.prepareStatement("SELECT CONCAT(t.Status, s.Status, f.Status) FROM doc_resources f JOIN doc_resources s ON s.Doc_Resource_ID = f.Parent_FR_ID"
        + " JOIN doc_resources t ON t.Doc_Resource_ID = s.Parent_FR_ID JOIN doc_resources p ON p.Doc_Resource_ID = t.Parent_FR_ID WHERE p.FR_Name = ? AND f.FR_Name = 'f.txt'")) {
      st.setString(1, n);
      ResultSet rs = st.executeQuery();
      assertTrue(rs.next());
      assertEquals("DDD", rs.getString(1));
    } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
  }

  /** A PUT over a file makes its new version: the path then reads, lists, moves and deletes as that one document. */
  @Test
  void overwrittenFileIsOneDocument() throws Exception {
    dav("PUT", "o.txt", "one");
    assertEquals(204, dav("PUT", "o.txt", "two").statusCode());
    assertEquals("two", dav("GET", "o.txt", null).body());
    String list = dav("PROPFIND", "", null, "Depth", "1").body();
    assertEquals(list.indexOf("/o.txt</D:href>"), list.lastIndexOf("/o.txt</D:href>"), list);
    assertEquals(201, dav("MOVE", "o.txt", null, "Destination", base + "m.txt").statusCode());
    assertEquals(404, dav("GET", "o.txt", null).statusCode());
    assertEquals(200, dav("DELETE", "m.txt", null).statusCode());
    assertEquals(404, dav("GET", "m.txt", null).statusCode());
    assertEquals(409, dav("MKCOL", "nope/child/", null).statusCode());
  }

  /** A PUT over a file with a Content-Range that does not parse is refused (400) and stores nothing: the file reads as before. */
  @Test
  void putWithABadContentRangeKeepsTheFile() throws Exception {
    dav("PUT", "r.txt", "one");
    assertEquals(400, dav("PUT", "r.txt", "two", "Content-Range", "bytes x-y/z").statusCode());
    assertEquals("one", dav("GET", "r.txt", null).body());
  }

  /** PUT of a name with + and % (a+b%41.txt, sent encoded), new and then over it: stored, listed and read as sent. */
  @Test
  void putKeepsANameWithPlusAndPercent() throws Exception {
    assertEquals(201, dav("PUT", "a+b%2541.txt", "one").statusCode());
    assertEquals(204, dav("PUT", "a+b%2541.txt", "two").statusCode());
    assertEquals("two", dav("GET", "a+b%2541.txt", null).body());
    assertTrue(dav("PROPFIND", "", null, "Depth", "1").body().contains("/a%2Bb%2541.txt</D:href>"));
  }

  /** COPY and MOVE to a Destination with + keep it: k+l.txt beside, m+n.txt into the folder c+d. */
  @Test
  void copyAndMoveKeepThePlusOfTheDestination() throws Exception {
    dav("MKCOL", "c+d/", null);
    dav("PUT", "s.txt", "src");
    assertEquals(201, dav("COPY", "s.txt", null, "Destination", base + "k+l.txt").statusCode());
    assertEquals(201, dav("MOVE", "s.txt", null, "Destination", base + "c+d/m+n.txt").statusCode());
    assertEquals("src", dav("GET", "k+l.txt", null).body());
    assertEquals("src", dav("GET", "c+d/m+n.txt", null).body());
  }

  /** Two PUTs over a file add its next two versions: labelled (prefix, level, name as the Versions page) 1.0, 1.1, 1.2. */
  @Test
  void putsOverAFileNumberItsVersionsOnward() throws Exception {
    dav("PUT", "n.txt", "one");
    dav("PUT", "n.txt", "two");
    dav("PUT", "n.txt", "three");
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try (PreparedStatement st = cn.prepareStatement("SELECT CONCAT(IFNULL(v.Version_Prefix, ''), v.Version_Level, '.', v.Version_Name) FROM doc_versions v JOIN doc_resources r ON r.Doc_Resource_ID = v.Doc_Resource_ID"
        + " JOIN doc_resources p ON p.Doc_Resource_ID = r.Parent_FR_ID WHERE p.FR_Name = ? AND r.FR_Name = 'n.txt' ORDER BY r.Doc_Resource_ID")) {
      st.setString(1, n);
      ResultSet rs = st.executeQuery();
      String labels = "";
      while (rs.next()) {labels += rs.getString(1) + " ";}
      assertEquals("1.0 1.1 1.2 ", labels);
    } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
  }

  /** MOVE to a name over fifty characters stores its first fifty: a name without an extension gets no dot, a name that is one dot and its extension moves too. */
  @Test
  void moveToALongNameKeepsItsFirstFifty() throws Exception {
    String name = "minutes-of-the-quarterly-planning-meeting-in-spring"; // 51, no extension
    dav("PUT", "g.txt", "long");
    assertEquals(201, dav("MOVE", "g.txt", null, "Destination", base + name).statusCode());
    assertEquals("long", dav("GET", name.substring(0, 50), null).body());
    dav("PUT", "h.txt", "dot");
    assertEquals(201, dav("MOVE", "h.txt", null, "Destination", base + "." + name).statusCode());
    assertEquals("dot", dav("GET", "." + name.substring(0, 49), null).body());
  }
}
