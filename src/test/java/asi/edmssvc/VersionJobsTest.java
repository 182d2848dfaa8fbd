/*
 * Exercises the document service's version jobs over HTTP against an embedded Jetty front servlet.
 * It logs in once as admin and replays that session cookie on every request. The helpers send raw
 * POSTs (send), fetch status plus body (get), post multipart forms (upload) and read resource ids
 * straight from the database (newest). Each test first creates a uniquely named file through
 * newFile, then checks rendered pages, downloaded content and database rows. Tests acting as
 * another user swap the shared static cookie and restore it in a finally block.
 */
package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Check out/in, web check-in, promotion, rename, property edits, versions and upload from properties. */
public class VersionJobsTest {
  static Server server;
  static String base;
  /**
   * Holds only the name=value pair of the login's Set-Cookie; send attaches it whenever it is
   * non-null, so reassigning it switches the acting user for every later request.
   */
  static String cookie;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    // The login is posted with cookie still null and no Content-Type, so HttpURLConnection sends
    // its default form-urlencoded type.
    HttpURLConnection c = send("", "action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001"
        + "&login_name=admin&password=admin", null);
    // Reading the status forces the request to complete before the Set-Cookie header is read.
    c.getResponseCode();
    // Splitting at ';' drops cookie attributes such as Path and keeps just the value sent back.
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /**
   * The body is written but the response is not read; callers must call getResponseCode or read a
   * stream to finish the exchange. Redirects are not followed, so a Location header stays visible
   * to upload.
   */
  static HttpURLConnection send(String query, String body, String type) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?" + query).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    c.getOutputStream().write(body.getBytes("UTF-8"));
    return c;
  }

  static String get(String query) throws Exception {
    HttpURLConnection c = send(query, "", "application/octet-stream");
    // Produces text like "200\none"; download relies on the first newline separating status from
    // body. getInputStream throws on an error status, so a failing page fails the test.
    return c.getResponseCode() + "\n" + new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  /** Posts a file and the form fields (name=value&...) as the upload forms do. */
  static String upload(String query, String fields, String content) throws Exception {
    String b = "----vj", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
    StringBuilder body = new StringBuilder();
    // The lookahead splits only at an '&' followed by a field name and '=', so "comment=R&D 5%25
    // %2B x" stays one value ("&D " has no '='). A default comment "c" is always posted first.
    for (String f : ("comment=c&" + fields).split("&(?=\\w+=)")) {
      String[] kv = f.split("=", 2);
      body.append(part).append(kv[0]).append("\"\r\n\r\n").append(kv[1]).append("\r\n");
    }
    // The file part is named uploadfile with filename f.txt, followed by the closing boundary with
    // its trailing "--".
    body.append(part).append("uploadfile\"; filename=\"f.txt\"\r\n\r\n").append(content).append("\r\n--").append(b).append("--\r\n");
    HttpURLConnection c = send(query, body.toString(), "multipart/form-data; boundary=" + b);
    String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
    // Returns the redirect target when the server redirected, otherwise the page body.
    return c.getHeaderField("Location") != null ? c.getHeaderField("Location") : page;
  }

  /** A new file in Public through the file-creation form; returns its newest resource id. */
  static int newFile(String name, String content) throws Exception {
    upload("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + "&fileTitle=&notes=&versionOption=C&docType=1", content);
    // Looks up the id by name with MAX because creating a file under an existing name adds a newer
    // resource id, as versionsCommentsAndRollback relies on.
    return newest(name);
  }

  static int newest(String name) throws Exception {
    java.sql.Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    // When no row matches, MAX yields NULL and getInt returns 0, so a missing name reads as id 0.
    java.sql.PreparedStatement st = cn.prepareStatement("SELECT MAX(Doc_Resource_ID) FROM doc_resources WHERE FR_Name=?");
    st.setString(1, name);
    java.sql.ResultSet rs = st.executeQuery();
    rs.next();
    int id = rs.getInt(1);
    DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    return id;
  }

  static String property(int id) throws Exception {
    return get("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + id);
  }

  static String download(int id) throws Exception {
    return get("action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + id).split("\n", 2)[1];
  }

  static String lock(String sub, int id) throws Exception {
    return get("action=FILE_MANAGE_REQUEST&subaction=" + sub + "&source=FP&fileId=" + id + "&resId=" + id);
  }

  @Test
  void checkOutAndCheckIn() throws Exception {
    // The nanoTime suffix keeps file names unique across tests and runs that share the database.
    int id = newFile("co" + System.nanoTime() + ".txt", "one");
    assertTrue(lock("LOCK_FILE", id).contains("unlockFile();\">Checked out</a> by admin"));
    // While checked out, GET_LOCK_FILE returns the file's current content.
    assertEquals("200\none", get("action=FILE_MANAGE_REQUEST&subaction=GET_LOCK_FILE&fileId=" + id));
    assertTrue(lock("UNDO_CHECKOUT", id).contains(">Checked in</a>"));
    lock("LOCK_FILE", id);
    // PUT_LOCK_FILE takes the new content as the raw body; the check-in moves version 1.0 to 1.1,
    // and "two" is 3 bytes.
    send("action=FILE_MANAGE_REQUEST&subaction=PUT_LOCK_FILE&comment=c&fileId=" + id, "two", "application/octet-stream").getResponseCode();
    assertEquals("two", download(id));
    String page = property(id);
    assertTrue(page.contains(">Checked in</a>") && page.contains("Version</td><td>1.1<") && page.contains("Size</td><td>3 B<"), page);

    lock("LOCK_FILE", id);
    String form = get("action=FILE_MANAGE_REQUEST&subaction=SHOW_CHECK_IN_WEB&resId=" + id);
    assertTrue(form.contains("CHECK_IN_WEB&amp;resId=" + id + "&amp;fileId=" + id));
    // the form posts the file's own classes as docType (the others are offered beside them), so a check-in keeps its class
    assertTrue(form.contains("<select name=\"docType\" multiple><option value=\"1:\">General<"), form);
    // The web check-in adds version 1.2; "three" is 5 bytes, as checked below.
    String landing = upload("action=FILE_MANAGE_REQUEST&subaction=CHECK_IN_WEB&resId=" + id + "&fileId=" + id, "docType=1", "three");
    assertTrue(landing.contains("&source=FP&resId=" + id + "&"), landing);
    assertEquals("three", download(id));
    page = property(id);
    assertTrue(page.contains(">Checked in</a>") && page.contains("Version</td><td>1.2<") && page.contains("Size</td><td>5 B<"), page);
    // The file still has exactly class 1 after the web check-in.
    assertEquals("1", DocumentActionJobsTest.sql("SELECT GROUP_CONCAT(Doc_Types_ID) FROM doc_res_types WHERE Doc_Resource_ID=?", id));

    // a re-lock needs the session: naming a user without one leaves the file checked in
    new URL(base + "?action=FILE_MANAGE_REQUEST&subaction=RELOCK_FILE&userId=U0001&domainId=D0001&resId=1&fileId=" + id).openStream().close();
    assertTrue(property(id).contains(">Checked in</a>"));
    get("action=FILE_MANAGE_REQUEST&subaction=RELOCK_FILE&resId=1&fileId=" + id);
    assertTrue(property(id).contains("unlockFile();\">Checked out</a> by admin"));
  }

  @Test
  void promoteRenameEditAndUpload() throws Exception {
    int id = newFile("pr" + System.nanoTime() + ".txt", "one");
    assertTrue(get("action=FILE_MANAGE_REQUEST&subaction=VERSION_PROMOTION&fileId=" + id).contains("name=\"fileId\" value=\"" + id + "\""));
    get("action=FILE_MANAGE_REQUEST&subaction=VERSION_PROMOTION&treatment=promote&comments=x&fileId=" + id);
    // Promotion moves the major number, here from 1.x to 2.0.
    assertTrue(property(id).contains("Version</td><td>2.0<"));

    String name = "rn" + System.nanoTime() + ".txt";
    get("action=FILE_MANAGE_REQUEST&subaction=RENAME&resId=" + id + "&resName=" + name);
    get("action=PROPERTY_REQUEST&subaction=EDIT_FILE_PROPERTY&treatment=update&fileResId=" + id
        + "&saveAs=" + name + "&fileTitle=T1&notes=N1&wfStatus=1&docType=1");
    String page = property(id);
    // The property edit reuses the renamed name; newest still returning id shows no new resource
    // was created.
    assertEquals(id, newest(name), "edited in place");
    assertTrue(page.contains("File Name</td><td>" + name + "<") && page.contains("File Title</td><td>T1<")
        && page.contains("Notes</td><td>N1<"), page);

    // UPLOAD_DOCUMENT replaces the stored content, read back through download.
    upload("action=PROPERTY_REQUEST&subaction=UPLOAD_DOCUMENT&resId=" + id, "docType=1", "replaced");
    assertEquals("replaced", download(id));
  }

  /** A registered user given no rights on any file; the user's session cookie. */
  static String userWithoutRights() throws Exception {
    String login = "vu" + System.nanoTime();
    get("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + login + "&password=pw1&password_tmp=pw1&first_name=V&last_name=U"
        + "&e_mail=vu@localhost&company=Co&country=US&accountNum=7&chosenDomainList=D0001");
    String user = HttpServerTest.login(base, login, "pw1");
    // HttpServerTest.login gives null when the new account cannot log in.
    assertTrue(user != null, "registered user logs in");
    return user;
  }

  /** A user without rights on a file cannot rename it. */
  @Test
  void renameByAUserWithoutRightsIsRefused() throws Exception {
    String name = "nr" + System.nanoTime() + ".txt";
    int id = newFile(name, "one");
    String admin = cookie;
    // The no-rights user's cookie replaces admin's; the finally block restores it so later
    // requests and tests run as admin.
    cookie = userWithoutRights();
    try {
      get("action=FILE_MANAGE_REQUEST&subaction=RENAME&resId=" + id + "&resName=x" + name);
    } finally {
      cookie = admin;
    }
    // Had the rename succeeded, no resource would carry the old name and newest would return 0.
    assertEquals(id, newest(name));
  }

  /** A user without rights on a file cannot upload over it. */
  @Test
  void uploadByAUserWithoutRightsIsRefused() throws Exception {
    int id = newFile("nu" + System.nanoTime() + ".txt", "one");
    String admin = cookie;
    cookie = userWithoutRights();
    try {
      upload("action=PROPERTY_REQUEST&subaction=UPLOAD_DOCUMENT&resId=" + id, "docType=1", "replaced");
    } finally {
      cookie = admin;
    }
    // The content stays "one", showing the upload was refused.
    assertEquals("one", download(id));
  }

  @Test
  void versionsCommentsAndRollback() throws Exception {
    String name = "vr" + System.nanoTime() + ".txt";
    int first = newFile(name, "one");
    lock("LOCK_FILE", first);
    // Creating a file under the same name while the first is locked yields a second resource id,
    // listed as a newer version with a rollback link to the first.
    int second = newFile(name, "two");
    String list = get("action=PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + second);
    assertTrue(list.contains("showComment(" + second + ")") && list.contains("rollback(" + first + ")"), list);
    get("action=PROPERTY_REQUEST&subaction=SAVE_VERSION_COMMENT&resId=" + second + "&commentContent=note1");
    assertTrue(get("action=PROPERTY_REQUEST&subaction=SHOW_VERSION_COMMENT&resId=" + second).contains("value=\"note1\""));
    get("action=PROPERTY_REQUEST&subaction=FILE_VERSION_ROLLBACK&resId=" + first);
    assertEquals("one", download(second));
    // After rolling back, the second version's content is "one" and its list no longer offers a
    // rollback to first.
    assertTrue(!get("action=PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + second).contains("rollback(" + first + ")"));
  }

  /** A version comment holding markup is shown as text on the comment page and in the version list. */
  @Test
  void versionCommentWithMarkupIsShownAsText() throws Exception {
    int id = newFile("vc" + System.nanoTime() + ".txt", "one");
    get("action=PROPERTY_REQUEST&subaction=SAVE_VERSION_COMMENT&resId=" + id + "&commentContent=%3Cb%3Ex%3C%2Fb%3E");
    assertTrue(get("action=PROPERTY_REQUEST&subaction=SHOW_VERSION_COMMENT&resId=" + id).contains("value=\"&lt;b&gt;x&lt;/b&gt;\""));
    String list = get("action=PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + id);
    assertTrue(list.contains("<td>&lt;b&gt;x&lt;/b&gt;</td>") && !list.contains("<b>x</b>"), list);
  }

  @Test
  void checkInCommentsKeepPercentAndPlus() throws Exception {
    int id = newFile("cm" + System.nanoTime() + ".txt", "one");
    // both pages escape % and + in the comment, as the Save As fields do, for FileCheckIn's own decode
    String esc = "comment.value.replace(/%/g, '%25').replace(/\\+/g, '%2B')";
    // The check-in window writes this script with double quotes, so the single quotes are swapped
    // before matching.
    assertTrue(get("action=FILE_MANAGE_REQUEST&subaction=SHOW_CHECK_IN_WINDOW&fileId=" + id + "&resId=1").contains(esc.replace('\'', '"')));
    assertTrue(get("action=FILE_MANAGE_REQUEST&subaction=SHOW_CHECK_IN_WEB&resId=" + id).contains(esc));
    // Each stored row concatenates its version name and comment, so "1R&D 5% + x" is version 1
    // with the comment decoded.
    String q = "SELECT CONCAT(Version_Name, Comments) FROM doc_versions WHERE Doc_Resource_ID=?";
    lock("LOCK_FILE", id);
    // URL decoding turns the query value into "R&D 5%25 %2B x", as the page's script escapes it;
    // the check-in's own decode then yields "R&D 5% + x".
    send("action=FILE_MANAGE_REQUEST&subaction=PUT_LOCK_FILE&fileId=" + id + "&keepCheckOut=false&comment="
        + "R%26D%205%2525%20%252B%20x", "two", "application/octet-stream").getResponseCode();
    assertEquals("1R&D 5% + x", DocumentActionJobsTest.sql(q, id));
    lock("LOCK_FILE", id);
    // Multipart values are not URL-decoded, so the check-in's single decode again gives "R&D 5% +
    // x", stored as version 2.
    upload("action=FILE_MANAGE_REQUEST&subaction=CHECK_IN_WEB&resId=" + id + "&fileId=" + id, "docType=1&comment=R&D 5%25 %2B x", "three");
    assertEquals("2R&D 5% + x", DocumentActionJobsTest.sql(q, id));
  }

  @Test
  void versionsPageListsNewestFirstAndRollsBackToAPromotedVersion() throws Exception {
    String name = "vo" + System.nanoTime() + ".txt";
    newFile(name, "one");
    newFile(name, "two");
    // The third file is promoted, so the four versions read 1.0, 1.1, 2.0 and 2.1.
    int promoted = newFile(name, "three");
    get("action=FILE_MANAGE_REQUEST&subaction=VERSION_PROMOTION&treatment=promote&comments=x&fileId=" + promoted);
    int newest = newFile(name, "four");
    String page = get("action=PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + newest);
    // Captures each version number in a cell that ends a table row; the page must list them newest
    // first.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td>(\\d\\.\\d+)</td></tr>").matcher(page);
    assertEquals("2.1 2.0 1.1 1.0", m.results().map(r -> r.group(1)).collect(java.util.stream.Collectors.joining(" ")), page);
    get("action=PROPERTY_REQUEST&subaction=FILE_VERSION_ROLLBACK&resId=" + promoted); // the level read where listVersions puts it
    // Rolling back to the promoted version makes the newest resource serve "three".
    assertEquals("three", download(newest));
  }

  /** A check-in that fails (a comment with a bare %, which the check-in cannot decode) is answered neither finished nor done. */
  @Test
  void failedCheckInIsNotAnsweredAsDone() throws Exception {
    int id = newFile("cf" + System.nanoTime() + ".txt", "one");
    lock("LOCK_FILE", id);
    // The query's "50%25" decodes to "50%", a bare percent sign the check-in's second decode
    // cannot handle, so the body must be empty.
    HttpURLConnection c = send("action=FILE_MANAGE_REQUEST&subaction=PUT_LOCK_FILE&keepCheckOut=false&comment=50%25&fileId=" + id, "two", "application/octet-stream");
    assertEquals("", new String(c.getInputStream().readAllBytes(), "UTF-8"));
    String back = upload("action=FILE_MANAGE_REQUEST&subaction=CHECK_IN_WEB&resId=" + id + "&fileId=" + id, "docType=1&comment=50%", "three");
    // The failed web check-in must not land on a page offering UNLOCK_FILE, and the content must
    // stay "one".
    assertTrue(!back.contains("UNLOCK_FILE") && "one".equals(download(id)), back);
  }
}
