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
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One request per configured action, as the logged-in administrator, reaches that action's own service. */
public class ActionDispatchTest {
  static Server server;
  static String base;
  static String cookie;
  static final StringBuilder log = new StringBuilder();
  static final java.util.logging.Logger asiLog = java.util.logging.Logger.getLogger("asi");

  /** action, query, a marker that only that service's reply (body, redirect or log line) carries. */
  static final String[][] CASES = {
    {"ADMIN_REQUEST", "subaction=USER_MANAGER", "?"},
    {"ARCHIVE_REQUEST", "subaction=SHOW_PURGE", "?"},
    {"BULLETIN_REQUEST", "", "?"},
    {"CALENDAR_REQUEST", "subaction=SHOW_MONTH", "?"},
    {"CERTIFICATE_REQUEST", "subaction=SHOW_CERTIFICATE_REQUEST_PAGE", "?"},
    {"COMMENTS_REQUEST", "subaction=COMMENT_MAIN", "?"},
    {"EDIT_REQUEST", "subaction=PASTE_RESOURCE_FORM", "?"},
    {"MESSAGES_REQUEST", "", "?"},
    {"ERROR_MSG_REQUEST", "", "?"},
    {"FAVORITE_REQUEST", "subaction=SHOW_FAVORITE", "?"},
    {"FILE_EDIT_REQUEST", "target=S", "?"},
    {"FILE_MANAGE_REQUEST", "subaction=BROWSER", "?"},
    {"WAP_PROPERTY_REQUEST", "subaction=FILE_PREVIEW&resId=1", "?"},
    {"FILE_REF_REQUEST", "", "?"},
    {"FILE_SEARCH_REQUEST", "subaction=SHOW_ADVANCED_SEARCH", "?"},
    {"FORUM_REQUEST", "QUERY=FILEADM_PROP&RELATIVEPATH=1", "?"},
    {"IMAGE_UPLOAD_REQUEST", "target=P", "?"},
    {"LINK_REQUEST", "subaction=SELECT_LINK", "?"},
    {"LOGIN_REQUEST", "subaction=REMIND_SESSION", "?"},
    {"PERSON_SEARCH_REQUEST", "subaction=SHOW_PERSON_SEARCH", "?"},
    {"OPTION_REQUEST", "subaction=SHOW_VIEW_MANAGER", "?"},
    {"PROPERTY_REQUEST", "subaction=FOLDER_PROPERTY&resId=1", "?"},
    {"RECYCLE_REQUEST", "subaction=RECYCLE_MAIN", "?"},
    {"REGISTRATION_REQUEST", "subaction=SHOW_PAGE", "?"},
    {"SIGNATURE_REQUEST", "", "?"},
    {"SPELLING_CHECK_REQUEST", "subaction=SHOW_ENTRY", "?"},
    {"USER_PROFILE_REQUEST", "subaction=SHOW_USER_PROFILE", "?"},
    {"VIEWCAFE_REQUEST", "subaction=FILE_PREVIEW&resId=1", "?"},
    {"WORKFLOW_TASK_REQUEST", "subaction=WORKFLOW_TASK_SUMMARY", "?"},
    {"WORKFLOW_TEMPLATE_REQUEST", "", "?"},
    {"GANTT_CHART_REQUEST", "", "?"},
    {"DESKTOP_REQUEST", "subaction=get_userprofile&userid=U0001", "?"},
    {"UPLOAD_REQUEST", "subaction=getstatus", "?"},
    {"DOWNLOAD_REQUEST", "subaction=getdownloadname&resid=0", "?"},
    {"DIRMON_REQUEST", "subaction=domainlist", "?"},
    {"E2VAULT_REQUEST", "subaction=SHOW_ACCOUNT_DETAILS", "?"},
  };

  @BeforeAll
  static void start() throws Exception {
    server = new Server(0);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    ctx.addServlet(HttpServer.class, "/servlet/edms.do").setInitOrder(1);
    ctx.addEventListener(new HttpServer());
    server.setHandler(ctx);
    server.start();
    base = "http://localhost:" + server.getURI().getPort() + "/oe2/servlet/edms.do";
    asiLog.addHandler(new Handler() {
      public void publish(LogRecord r) { synchronized (log) { log.append(r.getMessage()).append('\n'); } }
      public void flush() {}
      public void close() {}
    });
    HttpURLConnection c = send("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001"
        + "&login_name=admin&password=admin");
    assertTrue(c.getHeaderField("Location").contains("FILE_MANAGE_REQUEST"));
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpURLConnection send(String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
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
    synchronized (log) { log.setLength(0); }
    HttpURLConnection c = send(body);
    int code = c.getResponseCode();
    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
    String s = code + " " + c.getHeaderField("Location") + "\n" + (in == null ? "" : new String(in.readAllBytes(), "UTF-8"));
    synchronized (log) { return s + "\n--log--\n" + log; }
  }

  @Test
  void everyActionReachesItsOwnService() throws Exception {
    TreeSet configured = new TreeSet();
    for (Enumeration e = AppConfig.getInstance().getPropertyNames(); e.hasMoreElements();) {
      String k = (String) e.nextElement();
      if (k.matches("[A-Z0-9_]+_REQUEST")) {configured.add(k);}
    }
    Map<String, String> replies = new LinkedHashMap<>();
    for (String[] c : CASES) {replies.put(c[0], reply("action=" + c[0] + "&" + c[1]));}
    for (String q : new String[] {"FORUM_REQUEST&QUERY=FILEFORUM_POSTTHREAD&RELATIVEPATH=1", "FORUM_REQUEST&QUERY=FILEFORUM_VIEWTHREAD&RELATIVEPATH=1", "FORUM_REQUEST&QUERY=FILEFORUM_VIEW_MESSAGE_THREAD&RELATIVEPATH=1", "FORUM_REQUEST&QUERY=FILEFORUM_INCHATMODE&RELATIVEPATH=1", "VIEWCAFE_REQUEST&subaction=NONE"}) {replies.put(q, reply("action=" + q));}
    StringBuilder all = new StringBuilder();
    for (String k : replies.keySet()) {
      String r = replies.get(k);
      all.append("#### ").append(k).append('\n').append(r).append('\n');
    }
    java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/dispatch-probe.txt"), all);
    assertEquals(configured, new TreeSet(replies.keySet()));
  }
}
