package asi.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The front servlet as the container runs it, under /oe2/servlet/edms.do. */
public class HttpServerTest {
  static Server server;
  static String base;

  @BeforeAll
  static void start() throws Exception {
    server = frontServlet();
    base = url(server);
  }

  /** The front servlet and its listener as the container runs them, under /oe2 on a free port; started. */
  public static Server frontServlet() throws Exception {
    // Port 0 lets the server pick a free port; url() reads the real one back from getURI().
    Server server = new Server(0);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    // Init order 1 loads the servlet when the context starts instead of on its first request.
    ctx.addServlet(HttpServer.class, "/servlet/edms.do").setInitOrder(1);
    // HttpServer is also registered as the context's event listener, as a separate instance from
    // the servlet the container creates.
    ctx.addEventListener(new HttpServer());
    server.setHandler(ctx);
    server.start();
    return server;
  }

  /** A page followed by the scripts it loads from ../assets/, as a browser reads them. */
  public static String withScripts(String page) throws Exception {
    StringBuilder all = new StringBuilder(page);
    // Only double-quoted src attributes under ../assets/ are followed, with names of word
    // characters and dots ending in .js.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("src=\"\\.\\./assets/([\\w.]+\\.js)\"").matcher(page);
    // The path is relative to the working directory, so this only finds the scripts when run from
    // the project root.
    while (m.find()) {all.append(java.nio.file.Files.readString(java.nio.file.Paths.get("src/main/webapp/assets", m.group(1))));}
    return all.toString();
  }

  /** The session cookie of a login through the login page's form at url, or null when it is refused. */
  public static String login(String url, String login, String pwd) throws Exception {
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
    // Redirects are not followed, so a successful login's 302 and its Set-Cookie stay visible; any
    // other code gives null.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    // Login and password go in unencoded, so a value holding &, =, + or % changes the form.
    c.getOutputStream().write(("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=" + login
        + "&password=" + pwd).getBytes());
    // Keeps only name=value of the cookie and drops attributes such as Path.
    return c.getResponseCode() == 302 ? c.getHeaderField("Set-Cookie").split(";")[0] : null;
  }

  /** The front servlet's address on that server. */
  public static String url(Server server) {
    return "http://localhost:" + server.getURI().getPort() + "/oe2/servlet/edms.do";
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static int status(String query) throws Exception {
    HttpURLConnection c = (HttpURLConnection)new URL(base + query).openConnection();
    return c.getResponseCode();
  }

  @Test
  void unknownActionGetsNotFound() throws Exception {
    assertEquals(404, status("?action=NO_SUCH_REQUEST"));
  }
}
