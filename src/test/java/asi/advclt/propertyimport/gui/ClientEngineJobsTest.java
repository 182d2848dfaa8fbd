/*
 * Exercises four desktop-client jobs against real files in a shared temporary folder. They are
 * font settings saved and shown again, a bar code read from a generated Code 128 image into an
 * upload name, an FTP upload and download against an in-process Apache FTP server, and the image
 * preview panel. The scan helper builds the image that the bar code and preview tests both use,
 * and the font test runs only when a display is present.
 */
package asi.advclt.propertyimport.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.advclt.docimp.FtpTransferThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The desktop client's jobs that run through the stand-ins of stubs/: bar codes, FTP transfers, image preview. */
public class ClientEngineJobsTest {
  /**
   * Static, so one folder serves every test; scan.png and note.txt are overwritten by each test
   * that makes them.
   */
  @TempDir static Path tmp;

  @BeforeAll
  static void headless() {
    // Without an X display, AWT is set headless before any test touches it, so the image work
    // still runs and the font test is skipped by its assumption.
    if (System.getenv("DISPLAY") == null) {System.setProperty("java.awt.headless", "true");}
  }

  static File scan(String text) throws Exception {
    // Asks for 400 by 120; each set module becomes a black pixel and every other pixel white, and
    // the result is always written as scan.png.
    BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
    BufferedImage img = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < bars.getWidth(); x++) {
      for (int y = 0; y < bars.getHeight(); y++) {img.setRGB(x, y, bars.get(x, y) ? 0 : 0xffffff);}
    }
    File f = tmp.resolve("scan.png").toFile();
    ImageIO.write(img, "png", f);
    return f;
  }

  @Test
  void fontChosenAndSavedIsTheOneShownAgain() throws Exception {
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    AppSettings.loadConfigFile(tmp.resolve("font.properties").toString());
    AdvancedOptionsDialog options = AdvancedOptionsDialog.getInstance();
    options.fontComboBox.setSelectedItem("Serif");
    options.boldCheckBox.setSelected(true);
    options.onOk(null);
    // Moving the selection away first means the next assertion passes only if loadFontSettings
    // restores the saved family.
    options.fontComboBox.setSelectedIndex(0);
    options.loadFontSettings(); // what the options window shows for the saved font
    assertEquals("Serif", options.fontComboBox.getSelectedItem());
    FontDialog font = new FontDialog(null); // Options > Font: shows the saved font, OK keeps it
    AppSettings saved = AppSettings.getInstance();
    font.setFontSelection(saved.getFontName(), saved.getFontSize(), saved.getFontStyle());
    font.confirm();
    assertEquals("Serif", font.getSelectedFont().getFamily());
  }

  @Test
  void uploadNameCarriesTheBarCodeReadFromTheScan() throws Exception {
    File f = scan("ABC-123");
    assertEquals("barCode#ABC-123#scan.png", BarCodeOptionsPanel.formatBarCodeResult(f, BarCodeOptionsPanel.parseOptions(null), "scan.png"));
    File text = tmp.resolve("note.txt").toFile();
    Files.writeString(text.toPath(), "no image");
    // A file with no readable bar code leaves the upload name unchanged.
    assertEquals("scan.png", BarCodeOptionsPanel.formatBarCodeResult(text, BarCodeOptionsPanel.parseOptions(null), "scan.png"));
  }

  @Test
  void ftpTransferPutsAndGetsTheFile() throws Exception {
    Path home = Files.createDirectories(tmp.resolve("ftphome"));
    UserManager users = new PropertiesUserManagerFactory().createUserManager();
    BaseUser user = new BaseUser();
    user.setName("scanner");
    user.setPassword("secret");
    user.setHomeDirectory(home.toString());
    user.setAuthorities(List.of(new WritePermission()));
    users.save(user);
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    // Port 0 lets the system pick a free port, which is read back from the listener once the
    // server has started.
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    factory.setUserManager(users);
    FtpServer server = factory.createServer();
    server.start();
    try {
      int port = factory.getListener("default").getPort();
      byte[] data = "scanned page bytes".getBytes("UTF-8");
      File local = tmp.resolve("page.bin").toFile();
      Files.write(local.toPath(), data);
      File back = tmp.resolve("back.bin").toFile();
      FtpTransferThread ftp = new FtpTransferThread();
      ftp.connect("localhost:" + port, "scanner", "secret");
      ftp.upload("page.bin", local.getPath());
      ftp.download("page.bin", back.getPath());
      ftp.disconnect();
      assertArrayEquals(data, Files.readAllBytes(home.resolve("page.bin")));
      assertArrayEquals(data, Files.readAllBytes(back.toPath()));
      // Both directions count: the 18 bytes of the text sent up and the same 18 brought back give
      // 36.
      assertEquals(2 * data.length, ftp.getBytesTransferred());
    } finally {
      server.stop();
    }
  }

  @Test
  void previewShowsTheImageOrAnIconForOtherFiles() throws Exception {
    ImagePanel panel = new ImagePanel();
    panel.loadFile(scan("ABC-123"));
    assertTrue(panel.hasImage);
    assertEquals(ImageIO.read(tmp.resolve("scan.png").toFile()).getWidth(), panel.imageWidth);
    File text = tmp.resolve("note.txt").toFile();
    Files.writeString(text.toPath(), "no image");
    panel.loadFile(text);
    // Loading a non-image after an image clears the flag, so it reflects only the latest file.
    assertFalse(panel.hasImage);
  }
}
