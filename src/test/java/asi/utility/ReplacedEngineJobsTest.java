/*
 * Runs whole jobs end to end, some through a live Jetty front servlet over HTTP and some by
 * calling the library directly: full-text indexing and search, a statement archive browsed page by
 * page, a text fax written to an outbox folder, image thumbnails, and a page chosen by the
 * browser's user agent. Setup builds one archive account on disk, points two system properties at
 * temp folders, starts the server and logs in once. Every HTTP test then reuses that session
 * cookie through send and page.
 */
package asi.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.common.DocUtils;
import asi.edms.data.ResultItem;
import asi.edms.data.SearchBackend;
import asi.edms.data.SearchService;
import asi.edmsapi.DtSearchIndexer;
import asi.edmsapi.FileManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that run through the stand-ins of stubs/: search index, statement archive, fax modem, images, devices. */
public class ReplacedEngineJobsTest {
  static Server server;
  static String base;
  static String cookie;
  @TempDir static Path tmp;

  @BeforeAll
  static void start() throws Exception {
    // The archive root is vault. The database bills and the account folder 1001 are the
    // databaseName and accountNumber that the archive test sends.
    Path acct = Files.createDirectories(tmp.resolve("vault/bills/1001"));
    Files.writeString(acct.resolve("account.properties"), "name=Ada Smith\naddress=1 Main St\n");
    // A one-page PDF. Its base name is the documentName the archive test expects, and its single
    // page gives the "of 1" page count.
    try (PDDocument pdf = new PDDocument()) {pdf.addPage(new PDPage()); pdf.save(acct.resolve("2024-01.pdf").toFile());}
    // Both properties are set before the server starts and are only cleared after it stops.
    System.setProperty("e2vault.archive", tmp.resolve("vault").toString());
    System.setProperty("fax.outbox", tmp.resolve("outbox").toString());
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    // During this call cookie is still null, so no Cookie header is sent. Only the part before the
    // first ";" is kept: "S=abc; Path=/" gives "S=abc".
    cookie = send("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin", null)
        .getHeaderField("Set-Cookie").split(";")[0];
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
    System.clearProperty("e2vault.archive");
    System.clearProperty("fax.outbox");
  }

  /**
   * Calling getOutputStream turns the request into a POST. Redirects are not followed, so a caller
   * sees any 3xx response itself. The request is only sent when the caller reads headers or the
   * body.
   */
  static HttpURLConnection send(String body, String agent) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (agent != null) {c.setRequestProperty("User-Agent", agent);}
    try (OutputStream out = c.getOutputStream()) {out.write(body.getBytes("UTF-8"));}
    return c;
  }

  /**
   * HttpURLConnection's getInputStream throws on a status of 400 or above, so an error page fails
   * the test instead of being returned.
   */
  static String page(String body, String agent) throws Exception {
    return new String(send(body, agent).getInputStream().readAllBytes(), "UTF-8");
  }

  @Test
  void documentInActiveDriveIsIndexedAndFoundByBothSearchBackends() throws Exception {
    File dir = new File(DocUtils.getActiveDrive(), "jobs-test");
    dir.mkdirs();
    File doc = new File(dir, "memo.txt");
    // a word no other indexed document holds (uploads are indexed too)
    String word = "zebrafinch" + System.nanoTime();
    Files.writeString(doc.toPath(), "quarterly " + word + " report");
    // Only the bare file name is passed, yet both searches must report the file's full path.
    DtSearchIndexer.getInstance(AppConfig.getInstance()).updateIndex(doc.getName());
    assertEquals(doc.getPath(), ((ResultItem) SearchBackend.getInstance().search(word).get(0)).name);
    SearchService jni = new SearchService();
    jni.flush();
    // The second backend must return the same file first for the same word.
    assertEquals(doc.getPath(), ((ResultItem) jni.listByCode(word).get(0)).name);
    doc.delete();
  }

  @Test
  void statementArchiveSearchFindsAccountAndShowsStatement() throws Exception {
    page("action=E2VAULT_REQUEST", null); // the first request starts the service, whose loader thread opens the archive
    // The word Ada matches the name in account.properties, and the result must link account 1001
    // and show its address.
    String found = page("action=E2VAULT_REQUEST&subaction=E2VAULT_SEARCH&databaseName=bills&searchTypeIndex=2&criteria=Ada", null);
    assertTrue(found.contains("showAccountDetails('1001')") && found.contains("1 Main St"), found);
    String shown = page("action=E2VAULT_REQUEST&subaction=SHOW_ACCOUNT_DETAILS&databaseName=bills&accountNumber=1001", null);
    assertTrue(shown.contains("documentName=2024-01&pageNum=1") && shown.contains("size=\"3\" > of 1"), shown);
    // ImageIO.read gives null for bytes it cannot decode, so a non-image response fails here with
    // a NullPointerException.
    assertTrue(ImageIO.read(send("action=E2VAULT_REQUEST&subaction=DOWNLOAD_DOCUMENT_IMAGE&databaseName=bills&accountNumber=1001&documentName=2024-01&pageNum=1", null).getInputStream()).getWidth() > 0);
  }

  @Test
  void textFaxIsSentThroughTheModem() throws Exception {
    File doc = tmp.resolve("fax.txt").toFile();
    Files.writeString(doc.toPath(), "Hello by fax");
    asi.fax.FaxManager.getInstance().send(doc, "Cover\n", new String[] {"+1-416-5550100"});
    // Since the outbox is shared through tmp, exactly one file means this is the only test that
    // faxes. The name keeps the number without its "+1" prefix or dashes.
    String[] sent = tmp.resolve("outbox").toFile().list();
    assertTrue(sent.length == 1 && sent[0].startsWith("fax-4165550100-"), String.join(",", sent));
  }

  @Test
  void pngAndTiffAreScaledToJpegThumbnails() throws Exception {
    BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
    for (String type : new String[] {"png", "tif"}) {
      File in = tmp.resolve("in." + type).toFile();
      File out = tmp.resolve(type + ".jpg").toFile();
      // ImageIO's writer is named "tiff", while the file extension stays "tif".
      ImageIO.write(img, type.equals("tif") ? "tiff" : type, in);
      // A null return is what a successful resize gives here.
      assertNull(FileManager.resizeImage(in.getPath(), out.getPath(), 40, 30));
      BufferedImage thumb = ImageIO.read(out);
      assertTrue(thumb.getWidth() <= 40 && thumb.getHeight() <= 30, type);
    }
  }

  /** A TIFF's thumbnail is scaled from the TIFF's own size, not one rounded up to whole 1024-pixel tiles. */
  @Test
  void tiffThumbnailIsScaledFromItsRealSize() throws Exception {
    File in = tmp.resolve("real.tif").toFile();
    File out = tmp.resolve("real.jpg").toFile();
    ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "tiff", in);
    assertNull(FileManager.resizeImage(in.getPath(), out.getPath(), 40, 30));
    BufferedImage thumb = ImageIO.read(out);
    // An 80x60 image scaled into a 40x30 box keeps its 4:3 shape exactly. Sizes rounded up to
    // whole 1024-pixel tiles would give 40x20 instead.
    assertEquals("40x30", thumb.getWidth() + "x" + thumb.getHeight());
  }

  /** An image of 2 MB or more (read tile by tile) is scaled from its own size, not one rounded up to whole 1024-pixel tiles. */
  @Test
  void largeImageIsScaledFromItsRealSize() throws Exception {
    File in = tmp.resolve("large.bmp").toFile();
    File out = tmp.resolve("large.jpg").toFile();
    ImageIO.write(new BufferedImage(1280, 800, BufferedImage.TYPE_3BYTE_BGR), "bmp", in);
    // 1280 × 800 pixels × 3 bytes is 3,072,000 bytes, which is over 2,097,152.
    assertTrue(in.length() >= 2 * 1024 * 1024);
    assertNull(FileManager.resizeImage(in.getPath(), out.getPath(), 160, 160));
    BufferedImage thumb = ImageIO.read(out);
    // The scale is 160/1280, so the thumbnail is 160x100. Tile-rounded sizes of 2048x1024 would
    // give 160x80 instead.
    assertEquals("160x100", thumb.getWidth() + "x" + thumb.getHeight());
  }

  @Test
  void forwardFileShowsPreviewToMobileBrowser() throws Exception {
    String q = "action=FILE_MANAGE_REQUEST&subaction=SHOW_FORWARD_FILE&resId=1";
    // The iPhone agent must get the preview page, while the Windows desktop agent gets the normal
    // forward page.
    String mobile = page(q, "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
    String desktop = page(q, "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
    assertTrue(mobile.contains("<title>File preview</title>"), mobile);
    assertTrue(desktop.contains("<title>Show forward</title>"), desktop);
  }
}
