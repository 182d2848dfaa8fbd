package asi.advclt.propertyimport.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edmsapi.WebFormHelper;
import asi.utility.Hasher;
import asi.utility.HttpServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The desktop client's login and folder tree against the web application (live database). */
public class DirMonClientTest {
  static Server server;

  @BeforeAll
  static void start() throws Exception {
    server = new Server(0);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    ctx.addServlet(HttpServer.class, "/servlet/edms.do").setInitOrder(1);
    server.setHandler(ctx);
    server.start();
    ServerConnection.getInstance().buildUrl("localhost:" + server.getURI().getPort(),
        "/oe2/servlet/edms.do", false, false, null);
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static boolean login(String pwd) throws Exception {
    return DirMonClient.getInstance().login("admin", new Hasher().encode(pwd),
        WebFormHelper.encodeShiftedHex(pwd), "EDMS");
  }

  @Test
  void loginThenBrowseTheFolderTree() throws Exception {
    assertTrue(DirMonClient.getInstance().getDomainList().contains("EDMS"));
    assertFalse(login("wrong"));
    assertTrue(login("admin"));
    assertEquals("D0001", AdvClientMain.docImporter.getLocalDir());
    assertNotNull(AdvClientMain.docImporter.getProxyHost());
    assertFalse(DirMonClient.getInstance().getFileTree().isEmpty()); // the seeded top-level folders
  }
}
