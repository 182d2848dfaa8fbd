package asi.edmssvc.docimp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DESKTOP_REQUEST as the desktop client sends it, through the front servlet (live database). */
public class HttpDesktopServiceTest {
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

  static String post(String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    OutputStream out = c.getOutputStream();
    out.write(("action=DESKTOP_REQUEST&" + body).getBytes("UTF-8"));
    out.close();
    InputStream in = c.getInputStream();
    String s = new String(in.readAllBytes(), "UTF-8");
    in.close();
    return s;
  }

  @Test
  void userProfileAndPersonDataCarryTheSeededAdmin() throws Exception {
    String reply = post("subaction=get_userprofile&userid=U0001");
    assertTrue(reply.contains("$LOGINID\u000Badmin\f"), reply);
    assertTrue(reply.contains("$FIRSTNAME\u000BSystem\f"), reply);
    assertTrue(reply.contains("$LASTNAME\u000BAdministrator\f"), reply);
    assertTrue(reply.contains("$DEFAULTDOMAINID\u000BD0001\f"), reply);
    reply = post("subaction=get_persondata&userid=U0001&domainid=D0001");
    assertTrue(reply.contains("$LOGINID\u000Badmin\f"), reply);
    assertTrue(reply.contains("$LASTNAME\u000BAdministrator\f"), reply);
  }

  @Test
  void docTypesOfTheDomainAreListed() throws Exception {
    String reply = post("subaction=getdoctypes&userid=U0001&domainid=D0001");
    // other tests add classes, which may sort before the seeded one
    assertTrue(reply.matches("(?s).*\\$DOCTYPEID(\\d+)\u000B1\f\\s*\\$DOCTYPENAME\\1\u000BGeneral\f.*"), reply);
  }
}
