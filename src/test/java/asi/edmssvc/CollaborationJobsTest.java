package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Document links and the person picker, as the administrator, through the front servlet. */
public class CollaborationJobsTest {
  static Server server;
  static String base;
  static String cookie;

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
    post("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static String post(String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    c.getOutputStream().write(form.getBytes("UTF-8"));
    int code = c.getResponseCode();
    if (cookie == null) {cookie = c.getHeaderField("Set-Cookie").split(";")[0];}
    return code + " " + c.getHeaderField("Location") + "\n" + new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
  }

  /** Two text files made in the root folder; their ids. */
  static int[] files() throws Exception {
    String n = "lk" + System.nanoTime();
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + "a.txt&filecontent=a&fileTitle=t&notes=n");
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + "b.txt&filecontent=b&fileTitle=t&notes=n");
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      java.sql.PreparedStatement st = cn.prepareStatement("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name LIKE ? ORDER BY FR_Name");
      st.setString(1, n + "%");
      ResultSet rs = st.executeQuery();
      rs.next();
      int a = rs.getInt(1);
      rs.next();
      return new int[] {a, rs.getInt(1)};
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  @Test
  void linkDocuments() throws Exception {
    int[] f = files();
    String L = "action=LINK_REQUEST&subaction=";
    post(L + "CREATE_LINK&resId=" + f[0] + "&box2bChecked=" + f[1] + ":F&LinkTypes=1");
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"ChkLink\" value=\"(\\d+)\".*displayProperty\\('" + f[1] + "'")
        .matcher(post(L + "SHOW_LINK&resId=" + f[0]));
    assertTrue(m.find(), "link listed");
    post(L + "DELETE_LINK&resId=" + f[0] + "&ChkLink=" + m.group(1));
    assertFalse(post(L + "SHOW_LINK&resId=" + f[0]).contains("ChkLink"));
  }

  @Test
  void pickPerson() throws Exception {
    String r = post("action=PERSON_SEARCH_REQUEST&subaction=PERSON_SEARCH&searchNickName=syst");
    assertTrue(r.contains("returnData('U0002','System User'") && !r.contains("returnData('U0001'"), r);
  }
}
