package asi.edmssvc.docimp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edmsapi.WebFormHelper;
import asi.utility.Hasher;
import asi.utility.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DIRMON_REQUEST as the desktop client sends it, through the front servlet (live database). */
public class HttpDirMonServiceTest {
  static Server server;
  static String base;

  @BeforeAll
  static void start() throws Exception {
    server = new Server(0);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    ctx.addServlet(HttpServer.class, "/servlet/edms.do").setInitOrder(1);
    server.setHandler(ctx);
    server.start();
    base = "http://localhost:" + server.getURI().getPort() + "/oe2/servlet/edms.do";
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpURLConnection post(String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    OutputStream out = c.getOutputStream();
    out.write(("action=DIRMON_REQUEST&" + body).getBytes("UTF-8"));
    out.close();
    return c;
  }

  static String login(String pwd) {
    return "subaction=LOGIN&userid=admin&password=" + new Hasher().encode(pwd)
        + "&activeDirPwd=" + WebFormHelper.encodeShiftedHex(pwd) + "&version=1.9.7&domainname=EDMS";
  }

  static String body(HttpURLConnection c) throws Exception {
    InputStream in = c.getInputStream();
    String s = new String(in.readAllBytes(), "UTF-8");
    in.close();
    return s;
  }

  @Test
  void domainListNamesTheSeededDomain() throws Exception {
    String reply = body(post("subaction=domainlist"));
    // other tests may add domains; the seeded one is listed and is the default
    int i = reply.indexOf("\u000BEDMS\f");
    assertTrue(i > 0, reply);
    String n = reply.substring(reply.lastIndexOf("$NAME", i) + 5, i);
    assertTrue(reply.contains("$DEFAULT" + n + "\u000Btrue\f"), reply);
  }

  @Test
  void adminLogsInAndWrongPasswordIsRefused() throws Exception {
    String reply = body(post(login("admin")));
    assertTrue(reply.contains("$DOMAINID\u000BD0001\f"), reply);
    assertTrue(reply.contains("$USERID\u000B"), reply);
    assertEquals(401, post(login("wrong")).getResponseCode());
  }
}
