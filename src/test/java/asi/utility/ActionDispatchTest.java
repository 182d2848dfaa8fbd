/*
 * Starts the front servlet through HttpServerTest and logs in as the administrator once, keeping
 * the session cookie that every later request sends. It also collects messages from the "asi"
 * logger into a shared buffer. reply clears that buffer, posts a form without following redirects,
 * and returns the status, the Location header, the body and the logged lines together. One test
 * checks that CASES covers exactly the configured *_REQUEST actions, and that each marker appears
 * in its own action's reply and in no other. The other test creates a folder, uploads a multipart
 * file into it, and then reads the listing page and the property page.
 */
package asi.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One request per configured action, as the logged-in administrator, reaches that action's own service. */
public class ActionDispatchTest {
  /**
   * The Jetty server from HttpServerTest.frontServlet, listening on a free port and stopped after
   * all tests.
   */
  static Server server;
  /**
   * The full URL of the front servlet, to which every request in this class is posted.
   */
  static String base;
  /**
   * Stays null until start has logged in; send adds the Cookie header only when it is set, so the
   * login request itself goes out without one.
   */
  static String cookie;
  /**
   * Written by the log handler, possibly on a server thread, and read by reply; each access
   * synchronizes on this object.
   */
  static final StringBuilder log = new StringBuilder();
  // held here: the JUL logger is only weakly kept, and a collected one would lose the handler
  static final java.util.logging.Logger asiLog = java.util.logging.Logger.getLogger("asi");

  /**
   * action, query, and a marker that only that service's reply carries: its page title, its redirect
   * target or its own log line. VIEWCAFE's FILE_PREVIEW needs the markup viewer's settings, and the
   * Gantt chart page is handed its workflow in-process by GanttChartPage, so those two show their
   * own log lines.
   */
  static final String[][] CASES = {
    {"ADMIN_REQUEST", "subaction=USER_MANAGER", ">User Mgr main</title>"},
    {"ARCHIVE_REQUEST", "subaction=SHOW_PURGE", ">Purge system</title>"},
    {"BULLETIN_REQUEST", "", ">Bulletin opt</title>"},
    {"CALENDAR_REQUEST", "subaction=SHOW_MONTH", ">Calendar main</title>"},
    {"CERTIFICATE_REQUEST", "subaction=SHOW_CERTIFICATE_REQUEST_PAGE", ">Certificate request</title>"},
    {"COMMENTS_REQUEST", "subaction=COMMENT_MAIN", ">Comment view</title>"},
    {"EDIT_REQUEST", "subaction=PASTE_RESOURCE_FORM", ">Clip board</title>"},
    {"MESSAGES_REQUEST", "", "subaction=MESSAGES_FOLDER"},
    {"ERROR_MSG_REQUEST", "", ">Message</title>"},
    {"FAVORITE_REQUEST", "subaction=SHOW_FAVORITE", ">Favorite List</title>"},
    {"FILE_EDIT_REQUEST", "target=S", "Upload Signature File"},
    {"FILE_MANAGE_REQUEST", "subaction=BROWSER", ">File browser</title>"},
    {"WAP_PROPERTY_REQUEST", "subaction=FILE_PREVIEW&resId=1", ">File preview</title>"},
    {"FILE_REF_REQUEST", "", "subaction=FILE_DOWNLOAD&resId="},
    {"FILE_SEARCH_REQUEST", "subaction=SHOW_ADVANCED_SEARCH", ">Advanced file search</title>"},
    {"FORUM_REQUEST", "QUERY=FILEFORUM_VIEWTHREAD&RELATIVEPATH=1", ">View Thread</title>"},
    {"IMAGE_UPLOAD_REQUEST", "subaction=createTumbnail", "THUMBNAILURL"},
    {"LINK_REQUEST", "subaction=SELECT_LINK", ">Doc add link</title>"},
    {"LOGIN_REQUEST", "subaction=REMIND_SESSION", ">Session reminder</title>"},
    {"PERSON_SEARCH_REQUEST", "subaction=SHOW_PERSON_SEARCH", ">Person search</title>"},
    {"OPTION_REQUEST", "subaction=SHOW_VIEW_MANAGER", ">View manager</title>"},
    {"PROPERTY_REQUEST", "subaction=FOLDER_PROPERTY&resId=1", ">Folder property</title>"},
    {"RECYCLE_REQUEST", "subaction=RECYCLE_MAIN", ">Recycle view</title>"},
    {"REGISTRATION_REQUEST", "subaction=SHOW_PAGE", ">Registration</title>"},
    {"SIGNATURE_REQUEST", "", ">Signature</title>"},
    {"SPELLING_CHECK_REQUEST", "subaction=SHOW_ENTRY", ">Spelling entry</title>"},
    {"USER_PROFILE_REQUEST", "subaction=SHOW_USER_PROFILE", ">User profile</title>"},
    {"VIEWCAFE_REQUEST", "subaction=NONE", "HttpViewcafeService Process::unknow sub_action: NONE"},
    {"WORKFLOW_TASK_REQUEST", "subaction=WORKFLOW_TASK_SUMMARY", ">Task summary</title>"},
    {"WORKFLOW_TEMPLATE_REQUEST", "", ">Template main</title>"},
    {"GANTT_CHART_REQUEST", "", "DateRangeHolder"},
    {"DESKTOP_REQUEST", "subaction=get_userprofile&userid=U0001", "Desktop sub action code: get_userprofile"},
    {"UPLOAD_REQUEST", "subaction=getstatus", "HttpUploadService process:getstatus"},
    {"DOWNLOAD_REQUEST", "subaction=getdownloadname&resid=0", "HttpDownloadService process:getdownloadname"},
    {"DIRMON_REQUEST", "subaction=domainlist", "DirMon sub action code: domainlist"},
    {"E2VAULT_REQUEST", "subaction=SHOW_ACCOUNT_DETAILS", ">E2vault account details</title>"},
  };

  /**
   * Login has to finish here, before any test runs, because every request after it relies on the
   * cookie it sets.
   */
  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    // Each record is appended as its raw message, without formatting, one line per record.
    asiLog.addHandler(new Handler() {
      public void publish(LogRecord r) { synchronized (log) { log.append(r.getMessage()).append('\n'); } }
      public void flush() {}
      public void close() {}
    });
    // The same login form the browser posts; a redirect to the file manager shows that it was
    // accepted.
    HttpURLConnection c = send("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001"
        + "&login_name=admin&password=admin");
    assertTrue(c.getHeaderField("Location").contains("FILE_MANAGE_REQUEST"));
    // Only the name=value pair before the first ";" is kept, which drops attributes such as Path
    // from the cookie.
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /**
   * With no Content-Type set, HttpURLConnection sends a POST body as
   * application/x-www-form-urlencoded.
   */
  static HttpURLConnection send(String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    // Redirects are not followed, so the 302 status and the Location header reach the caller.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    OutputStream out = c.getOutputStream();
    out.write(body.getBytes("UTF-8"));
    out.close();
    return c;
  }

  /** Status, redirect target, body and the log lines written while the request ran. */
  static String reply(String body) throws Exception {
    // Cleared first, so the log holds only lines written during this request.
    synchronized (log) { log.setLength(0); }
    HttpURLConnection c = send(body);
    int code = c.getResponseCode();
    // For a status of 400 or higher, getInputStream throws, so the error stream is read instead;
    // it can be null, which gives an empty body.
    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
    // Without a redirect, Location prints as null, so a plain page reply starts with "200 null".
    String s = code + " " + c.getHeaderField("Location") + "\n" + (in == null ? "" : new String(in.readAllBytes(), "UTF-8"));
    synchronized (log) { return s + "\n--log--\n" + log; }
  }

  /** A file uploaded from inside a new folder is stored and listed there, and its page names it with its title and notes. */
  @Test
  void uploadGoesIntoTheCurrentFolder() throws Exception {
    // nanoTime keeps the name unique against folders left in the live database by earlier runs, so
    // the lookup by FR_Name below finds this folder.
    String folder = "up" + System.nanoTime();
    reply("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + folder);
    java.sql.Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    java.sql.PreparedStatement st = cn.prepareStatement("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?");
    st.setString(1, folder);
    java.sql.ResultSet rs = st.executeQuery();
    assertTrue(rs.next());
    int id = rs.getInt(1);
    DbConnectionManager.getDefaultInstance().releaseConnection(cn);

    // Every part opens with "--" plus the boundary, followed by its Content-Disposition naming the
    // field.
    String b = "----up", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
    StringBuilder body = new StringBuilder();
    // The split limit of 2 keeps any later "=" inside the value. The "&" in "a&b.txt" is sent raw,
    // which multipart allows and a urlencoded body would not.
    for (String f : new String[] {"saveAs=a&b.txt", "fileTitle=Tt", "comment=Nn", "versionOption=C", "docType=1"}) {
      String[] kv = f.split("=", 2);
      body.append(part).append(kv[0]).append("\"\r\n\r\n").append(kv[1]).append("\r\n");
    }
    // The file part comes last and is followed by the closing delimiter "--" + boundary + "--".
    body.append(part).append("uploadfile\"; filename=\"a.txt\"\r\n\r\nhello\r\n--").append(b).append("--\r\n");
    // The body is multipart, so action, subaction and the target folder id travel in the query
    // string.
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + id).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Cookie", cookie);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
    c.getOutputStream().write(body.toString().getBytes("UTF-8"));
    // Reading the response code waits for the upload request to finish before the folder is
    // listed.
    c.getResponseCode();

    // The folder is new and holds only the uploaded file, so the first displayProperty id on the
    // page is that file.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("displayProperty\\('(\\d+)'")
        .matcher(reply("action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + id));
    assertTrue(m.find(), "file listed in its folder");
    String page = reply("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + m.group(1));
    // The page shows the name HTML-escaped, so a&b.txt appears as a&amp;b.txt.
    assertTrue(page.contains("File Name</td><td>a&amp;b.txt<") && page.contains("Parent Res Id</td><td>" + id + "<")
        && page.contains("File Title</td><td>Tt<") && page.contains("Notes</td><td>Nn<"), page);
  }

  @Test
  void everyActionReachesItsOwnService() throws Exception {
    // Collects every configuration key made of capitals, digits and underscores that ends in
    // _REQUEST, which is treated as the set of routable actions.
    TreeSet configured = new TreeSet();
    for (Enumeration e = AppConfig.getInstance().getPropertyNames(); e.hasMoreElements();) {
      String k = (String) e.nextElement();
      if (k.matches("[A-Z0-9_]+_REQUEST")) {configured.add(k);}
    }
    Map<String, String> replies = new LinkedHashMap<>();
    // One request per case; LinkedHashMap keeps CASES order, and a repeated action name would keep
    // only its last reply.
    for (String[] c : CASES) {replies.put(c[0], reply("action=" + c[0] + "&" + c[1]));}
    // Set equality fails both for a configured action with no case and for a case whose action is
    // not configured.
    assertEquals(configured, new TreeSet(replies.keySet()));
    for (String[] c : CASES) {
      for (Map.Entry<String, String> r : replies.entrySet()) {
        // Comparing two booleans requires each marker to be present in its own reply and absent
        // from all 35 others. For example, ">Clip board</title>" must appear in EDIT_REQUEST's
        // reply only. Log lines count too, since they are part of each reply.
        assertEquals(r.getKey().equals(c[0]), r.getValue().contains(c[2]), c[0] + " marker in " + r.getKey() + ":\n" + r.getValue());
      }
    }
  }
}
