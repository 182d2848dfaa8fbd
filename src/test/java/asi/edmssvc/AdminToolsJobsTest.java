package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The administration tools (themes to statement archive), as the built-in "system" login. */
public class AdminToolsJobsTest {
  static Server server;
  static String base, cookie, n;
  static java.io.File made;
  @TempDir static Path tmp;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("catalina.home", tmp.toString());
    // the watermark folder is fixed by the first use of the manager, which an earlier test may have made
    java.io.File dir = new java.io.File(asi.edmsapi.WatermarkManager.getInstance().getWatermarkPath("x")).getAbsoluteFile().getParentFile();
    for (java.io.File f = dir; !f.exists(); f = f.getParentFile()) {made = f;}
    Path marks = Files.createDirectories(dir.toPath());
    if (!Files.exists(marks.resolve("sample.pdf"))) {
      try (PDDocument pdf = new PDDocument()) {pdf.addPage(new PDPage()); pdf.save(marks.resolve("sample.pdf").toFile());}
    }
    Path acct = Files.createDirectories(tmp.resolve("vault/bills/1001"));
    Files.writeString(acct.resolve("account.properties"), "name=Ada Smith\n");
    Files.copy(marks.resolve("sample.pdf"), acct.resolve("2024-01.pdf"));
    System.setProperty("e2vault.archive", tmp.resolve("vault").toString());
    server = new Server(0);
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    ctx.setResourceBase("src/main/webapp");
    ctx.addServlet(HttpServer.class, "/servlet/edms.do").setInitOrder(1);
    ctx.addEventListener(new HttpServer());
    server.setHandler(ctx);
    server.start();
    base = "http://localhost:" + server.getURI().getPort() + "/oe2/servlet/edms.do";
    HttpURLConnection c = send("", null, "action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=system&password=system".getBytes());
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
    n = "t" + System.nanoTime();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
    System.clearProperty("e2vault.archive");
    if (made != null && !made.toPath().startsWith(tmp)) {
      try (java.util.stream.Stream<Path> all = Files.walk(made.toPath())) {all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());}
    }
  }

  static HttpURLConnection send(String query, String type, byte[] body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?" + query).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    try (OutputStream out = c.getOutputStream()) {out.write(body);}
    return c;
  }

  static String post(String body) throws Exception {
    return new String(send("", null, body.getBytes("UTF-8")).getInputStream().readAllBytes(), "UTF-8");
  }

  /** A multipart post: fields "name=value"; a field "@name=filename" takes the bytes as its file. */
  static String upload(String query, byte[] file, String... fields) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (String f : fields) {
      String[] kv = f.split("=", 2);
      b.write(("--x\r\nContent-Disposition: form-data; name=\"" + kv[0].replace("@", "") + "\""
          + (kv[0].startsWith("@") ? "; filename=\"" + kv[1] + "\"\r\n\r\n" : "\r\n\r\n" + kv[1])).getBytes("UTF-8"));
      if (kv[0].startsWith("@")) {b.write(file);}
      b.write("\r\n".getBytes());
    }
    b.write("--x--\r\n".getBytes());
    return new String(send(query, "multipart/form-data; boundary=x", b.toByteArray()).getInputStream().readAllBytes(), "UTF-8");
  }

  static String db(String sql, Object arg) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try (PreparedStatement st = cn.prepareStatement(sql)) {
      st.setObject(1, arg);
      ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
  }

  static String find(String regex, String page) {
    Matcher m = Pattern.compile(regex).matcher(page);
    assertTrue(m.find(), regex + " in " + page);
    return m.group(1);
  }

  static int folder(String name) throws Exception {
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    return Integer.parseInt(db("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name));
  }

  @Test
  void themeIsCreatedAndDeleted() throws Exception {
    String page = upload("action=ADMIN_REQUEST&subaction=SYSTEM_THEME_MANAGER&treatment=create", null,
        "themeName=" + n, "baseColor=#008000", "colorName=Green");
    String id = find("<option value='(\\d+)' >" + n + "</option>", page);
    page = post("action=ADMIN_REQUEST&subaction=SYSTEM_THEME_MANAGER&treatment=delete&themeList=" + id);
    assertFalse(page.contains(n), page);
  }

  /** A theme that can't be made (here: no name) is reported, not announced as made. */
  @Test
  void themeThatCannotBeMadeIsReported() throws Exception {
    String page = upload("action=ADMIN_REQUEST&subaction=SYSTEM_THEME_MANAGER&treatment=create", null,
        "themeName=", "baseColor=#008000", "colorName=Green");
    assertTrue(page.contains("alert('Sorry, some problem were met during creation');"), page);
  }

  @Test
  void themeKeepsItsPictureAndTheDefaultIsRestored() throws Exception {
    String page = upload("action=ADMIN_REQUEST&subaction=SYSTEM_THEME_MANAGER&treatment=create", "GIF89a-w".getBytes(),
        "themeName=" + n + "p", "baseColor=#008000", "colorName=Green", "@pic_main=p.gif");
    String id = find("<option value='(\\d+)' >" + n + "p</option>", page);
    assertEquals("GIF89a-w", Files.readString(Path.of("src/main/webapp/images/theme/" + n + "p/pic_main.jpg")));
    post("action=ADMIN_REQUEST&subaction=SYSTEM_THEME_MANAGER&treatment=delete&themeList=" + id);
    post("action=ADMIN_REQUEST&subaction=SYSTEM_THEME_MANAGER&treatment=save&themeList=" + db("SELECT Theme_ID FROM system_theme WHERE isDefault=?", 1));
    assertTrue(Files.size(Path.of("src/main/webapp/images/oe2_logo.gif")) > 0);
  }

  @Test
  void caCertificateIsImportedFromTheImportForm() throws Exception {
    String q = "action=ADMIN_REQUEST&subaction=CA_CERTIFICATE_MANAGER";
    assertTrue(post(q).contains("name=\"treatment\" value=\"show_import_new\""));
    String form = post(q + "&treatment=show_import_new");
    assertTrue(form.contains("subaction=CA_CERTIFICATE_MANAGER&amp;treatment=import_new\"") && form.contains("name=\"saveAs\""), form);
    Path store = tmp.resolve(n + ".jks");
    assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-storetype", "JKS",
        "-keystore", store.toString(), "-storepass", "pw" + n, "-keypass", "pw" + n, "-alias", n, "-keyalg", "RSA", "-dname", "CN=" + n)
        .inheritIO().start().waitFor());
    try {
      String page = upload(q + "&treatment=import_new", Files.readAllBytes(store), "@uploadfile=" + n + ".jks", "saveAs=" + n + ".jks",
          "certAlias=" + n, "certPassword=pw" + n, "keyPassword=pw" + n);
      assertTrue(page.contains("CN=" + n), page);
    } finally {
      String ca = db("SELECT CA_ID FROM certificate_authoritie_info WHERE Alias=?", n);
      Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
      try (PreparedStatement a = cn.prepareStatement("DELETE FROM user_credentials WHERE User_ID=?");
           PreparedStatement b = cn.prepareStatement("DELETE FROM certificate_authoritie_info WHERE Alias=?")) {
        a.setString(1, ca); a.executeUpdate();
        b.setString(1, n); b.executeUpdate();
      } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
      asi.edmsapi.SigningManager.reloadSigningState();
    }
  }

  @Test
  void driveMappingIsAddedAndDeleted() throws Exception {
    String page = post("action=ADMIN_REQUEST&subaction=DRIVEMAPPING_MANAGER&treatment=add&driveName=" + n
        + "&driveLocation=/tmp/" + n + "&driveDesc=Team");
    String id = find("<option value=\"(\\d+)\">" + n + "(?:&nbsp;)*/tmp/" + n, page);
    assertFalse(post("action=ADMIN_REQUEST&subaction=DRIVEMAPPING_MANAGER&treatment=delete&mappingId=" + id).contains(n));
  }

  @Test
  void systemSettingIsSavedAndShown() throws Exception {
    String q = "action=ADMIN_REQUEST&subaction=SYSTEM_CONFIGURATION_MANAGER&treatment=";
    post(q + "configSession&SessionTimeout=45");
    assertTrue(post(q + "showPanel&serverslist=SetSessionPanel").contains("name=\"SessionTimeout\" value=\"45\""));
    post(q + "configSession&SessionTimeout=30");
  }

  @Test
  void watermarkIsUploadedTestedDeletedAndPrintersAreRegistered() throws Exception {
    ByteArrayOutputStream jpg = new ByteArrayOutputStream();
    ImageIO.write(new java.awt.image.BufferedImage(20, 10, 1), "jpg", jpg);
    String q = "action=ADMIN_REQUEST&subaction=PDF_WATERMARK_SETTING&treatment=";
    assertTrue(upload(q + "created", jpg.toByteArray(), "title=" + n, "@uploadfile=m.jpg").contains("value=\"" + n + ".jpg\">" + n));
    byte[] sample = send("action=ADMIN_REQUEST&subaction=PDF_WATERMARK_TESTING&filename=" + n + ".jpg", null, new byte[0]).getInputStream().readAllBytes();
    assertEquals("%PDF", new String(sample, 0, 4));
    assertFalse(post(q + "delete&filename=" + n + ".jpg").contains(n));
    assertTrue(upload(q + "modified", null, "originalTitle=" + n, "originalFileName=" + n + ".jpg", "title=" + n + "b").contains("<p class=\"error\">error</p>"));
    post("action=ADMIN_REQUEST&subaction=SAVE_PRINTERS&printers=" + n + ":7");
    assertTrue(post("action=ADMIN_REQUEST&subaction=SYSTEM_PRINTER_MANAGER").contains("<option value=\"7\">" + n + "<"));
    post("action=ADMIN_REQUEST&subaction=SAVE_PRINTERS&printers=%3Cb%3E" + n + "%3C%2Fb%3E:7");
    assertTrue(post("action=ADMIN_REQUEST&subaction=SYSTEM_PRINTER_MANAGER").contains("<option value=\"7\">&lt;b&gt;" + n + "&lt;/b&gt;<"), "a registered name shows as text");
  }

  /** The Sample PDF button sets the form's subaction to the sample's; New, Edit and Delete each set theirs back. */
  @Test
  void watermarkButtonsSendTheirOwnSubaction() throws Exception {
    String page = post("action=ADMIN_REQUEST&subaction=PDF_WATERMARK_SETTING");
    for (String t : new String[] {"create", "edit", "delete"}) {
      assertTrue(page.contains("value=\"" + t + "\" onclick=\"this.form.subaction.value='PDF_WATERMARK_SETTING'\">"), page);
    }
  }

  @Test
  void renamedWatermarkKeepsItsSample() throws Exception {
    ByteArrayOutputStream jpg = new ByteArrayOutputStream();
    ImageIO.write(new java.awt.image.BufferedImage(20, 10, 1), "jpg", jpg);
    String q = "action=ADMIN_REQUEST&subaction=PDF_WATERMARK_SETTING&treatment=", r = n + "r";
    upload(q + "created", jpg.toByteArray(), "title=" + r, "@uploadfile=m.jpg");
    upload(q + "modified", null, "originalTitle=" + r, "originalFileName=" + r + ".jpg", "title=" + r + "b");
    HttpURLConnection c = send("action=ADMIN_REQUEST&subaction=PDF_WATERMARK_TESTING&filename=" + r + "b.jpg", null, new byte[0]);
    byte[] sample = c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : new byte[0];
    post(q + "delete&filename=" + r + "b.jpg");
    new java.io.File(asi.edmsapi.WatermarkManager.getInstance().getPdfPath(r + "b.jpg")).delete();
    assertTrue(new String(sample, "ISO-8859-1").startsWith("%PDF"), sample.length + " bytes");
  }

  @Test
  void registrationMailTemplateIsSaved() throws Exception {
    Path file = Path.of("src/main/webapp/WEB-INF/templates/oe_messagebody_send_register_notify_html.html");
    String before = Files.readString(file);
    try {
      post("action=ADMIN_REQUEST&subaction=SAVE_PAGE_TEMPLATE&source=" + java.net.URLEncoder.encode("<p>" + n + " ${userName}</p>", "UTF-8"));
      assertTrue(post("action=ADMIN_REQUEST&subaction=SHOW_PAGE_TEMPLATE").contains("<p>" + n + " ${userName}</p>"));
    } finally {Files.writeString(file, before);}
  }

  @Test
  void licenseFileThatIsNoLicenseIsRefused() throws Exception {
    String page = upload("action=ADMIN_REQUEST&subaction=LICENSE_SETPWD", "not a licence".getBytes(), "newPassword=x", "@licenseFile=l.lic");
    assertTrue(page.contains(">Failed<") && page.contains("valid license file can't be found"), page);
  }

  @Test
  void licenceCheckWithNoLicenceAnswersSo() throws Exception {
    assertTrue(post("action=ADMIN_REQUEST&subaction=CHECK_LICENSE&checkType=USER").startsWith("$RETVAL\u000bThe valid license file can't be found in this server.\f"));
  }

  @Test
  void accessReportListsTheLogins() throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection(); // more rows than a page, on a new database too
    try (PreparedStatement st = cn.prepareStatement("INSERT INTO doc_audits (Domain_ID, User_ID, IP_Address, Note1, Audit_Date) SELECT 'D0001', 'U0001', '10.0.0.1', ?, '2000-01-01' FROM seq_1_to_100")) {
      st.setString(1, n); st.executeUpdate();
    } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
    String page = post("action=ADMIN_REQUEST&subaction=SYSTEM_REPORT_MANAGER&treatment=generateReport&reportId=0&StartDate=01/01/2000&EndDate=12/31/2099");
    assertTrue(page.contains("target=\"whois\">127.0.0.1</a></td>"), page); // this test's own login is one of them
    assertTrue(java.util.regex.Pattern.compile("align=center >[A-Za-z][^<]*</a></td>").matcher(page).find(), page); // operation names, not numbers
    assertTrue(page.contains("showNextPrevPage('") && page.contains("function showNextPrevPage("), page); // its page links work
  }

  @Test
  void emailReportRowsLinkTheirUserAndDocument() throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try (PreparedStatement st = cn.prepareStatement("INSERT INTO doc_forwards (Doc_Resource_ID, From_User_ID, From_Name, To_Name, Subject, Forward_Type, Sent_Time) VALUES (1, 'U0002', 'me', 'you', ?, 16, NOW())")) {
      st.setString(1, n); st.executeUpdate();
    } finally {DbConnectionManager.getDefaultInstance().releaseConnection(cn);}
    String page = post("action=ADMIN_REQUEST&subaction=SYSTEM_REPORT_MANAGER&treatment=generateReport&reportId=6&StartDate=01/01/2000&EndDate=12/31/2099");
    assertTrue(page.contains("<td>me</td><td>you</td><td><a class=\"pathlink\" href=\"javascript:fvalidateDownload('1');\">" + n + "</a></td></tr>"), page);
    assertTrue(page.contains("function fvalidateDownload(") && page.contains("showPersonDetails(4,'u0002');\">system</a>") && !page.contains("<td>fbOdd</td>"), page);
  }

  @Test
  void folderIsArchivedDisplayedAndExported() throws Exception {
    int id = folder("a" + n);
    String page = post("action=ARCHIVE_REQUEST&subaction=ARCHIVE_SELECTED_FILES&keepFlag=1&archiveName=" + n + "&box2bChecked=" + id + ":D");
    String arc = find("<option value=\"(\\d+)#" + n + "#Online#", page);
    String q = "action=ARCHIVE_REQUEST&archiveId=" + arc + "&archiveName=" + n + "&archiveStatus=Online&subaction=";
    assertTrue(post(q + "ARCHIVE_DISPLAY").contains("openFolder('" + id + "');"));
    assertEquals("C", db("SELECT Status FROM doc_resources WHERE Doc_Resource_ID=?", id));
    assertTrue(post(q + "ARCHIVE_EXPORT").contains("/Export/" + n + "[" + arc + "]"));
  }

  /** An archive's files leave the tree (status 'A'); its export holds a document once, as its newest version. */
  @Test
  void archiveExportHoldsThePromotedVersionOnce() throws Exception {
    int id = folder("v" + n);
    String up = "action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + id, q = "action=ARCHIVE_REQUEST&archiveName=v" + n + "&subaction=";
    upload(up, "first".getBytes(), "saveAs=v.txt", "versionOption=C", "docType=1", "@uploadfile=v.txt");
    String doc = db("SELECT Doc_Resource_ID FROM doc_resources WHERE Parent_FR_ID=?", id);
    upload(up, "second".getBytes(), "saveAs=v.txt", "versionOption=C", "docType=1", "@uploadfile=v.txt"); // 1.1
    post("action=FILE_MANAGE_REQUEST&subaction=VERSION_PROMOTION&treatment=promote&comments=c&fileId=" + doc); // 1.0 becomes 2.0
    String arc = find("<option value=\"(\\d+)#v" + n + "#Online#", post(q + "ARCHIVE_SELECTED_FILES&box2bChecked=" + id + ":D"));
    Path dir = Path.of(find("in the folder \\\\\"([^\\\\]*)\\\\\"", post(q + "ARCHIVE_EXPORT&archiveId=" + arc)));
    String oe = Files.readString(dir.resolve(dir.getFileName() + ".oe")), line = "v" + n + "\\\\v.txt\tGeneral";
    assertEquals("first", Files.readString(dir.resolve("Public/v" + n + "/v.txt")));
    assertTrue(oe.contains(line) && oe.indexOf(line) == oe.lastIndexOf(line), oe);
  }

  /** A user who is no administrator sees an archive's top-level name once, after the folder it was archived from, in
   *  green; still so once its live folder is deleted and purged. */
  @Test
  void userSeesArchivedNameWithItsLocationInGreen() throws Exception {
    int id = folder("g" + n);
    String arc = find("<option value=\"(\\d+)#g" + n + "#Online#", post("action=ARCHIVE_REQUEST&subaction=ARCHIVE_SELECTED_FILES&keepFlag=1&archiveName=g" + n + "&box2bChecked=" + id + ":D"));
    String admin = cookie;
    post("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=g" + n + "&password=pw1&password_tmp=pw1&first_name=G&last_name=U"
        + "&e_mail=g@localhost&company=Co&country=US&accountNum=7&chosenDomainList=D0001");
    String user = asi.utility.HttpServerTest.login(base, "g" + n, "pw1");
    String q = "action=ARCHIVE_REQUEST&subaction=ARCHIVE_DISPLAY&archiveName=g" + n + "&archiveStatus=Online&archiveId=" + arc;
    try {
      cookie = user;
      String page = post(q);
      assertTrue(page.contains("<td><font color=\"#008000\">\\\\Public\\g" + n + "</font></td>"), page);
      cookie = admin;
      post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=1&editResIdList=" + id + "&delResIdList=" + id);
      post("action=ARCHIVE_REQUEST&subaction=PURGE_RESOURCE&restoreResIdList=" + id);
      cookie = user;
      page = post(q);
      assertTrue(page.contains("<td><font color=\"#008000\">\\\\Public\\g" + n + "</font></td>"), page);
    } finally {cookie = admin;}
  }

  @Test
  void archiveBrowserPagesALargeFolder() throws Exception {
    int id = folder("p" + n);
    for (int i = 0; i < 11; i++) {post("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=" + id + "&folder_name=f" + i);}
    String page = post("action=ARCHIVE_REQUEST&subaction=ARCHIVE_CREATE&resId=" + id + "&showPageNum=2");
    assertTrue(page.contains("function fileBrowser(id, page)") && page.contains("fileBrowser('" + id + "', '1')"), page);
    assertFalse(page.contains("fileBrowser('" + id + "', '3')"), page);
  }

  /** Files of an archive leave the tree; its export takes it offline, and a restore brings them back. */
  @Test
  void archiveTakenOfflineIsRestored() throws Exception {
    int id = folder("o" + n);
    for (String f : new String[] {"s%2Bt.txt", "c 5%25.txt"}) {upload("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + id, f.getBytes(), "saveAs=" + f, "versionOption=C", "docType=1", "@uploadfile=" + f);} // '+' and '%' sent encoded, as the upload page does
    String q = "action=ARCHIVE_REQUEST&archiveName=o" + n + "&subaction=";
    String arc = find("<option value=\"(\\d+)#o" + n + "#Online#", post(q + "ARCHIVE_SELECTED_FILES&box2bChecked=" + id + ":D"));
    String sql = "SELECT GROUP_CONCAT(CONCAT(Status, FR_Name) ORDER BY FR_Name SEPARATOR '|') FROM doc_resources WHERE Parent_FR_ID=? AND Status<>'A'";
    assertEquals(null, db(sql, id));
    assertTrue(post(q + "ARCHIVE_EXPORT&archiveId=" + arc).contains(arc + "#o" + n + "#Offline#"));
    assertTrue(post(q + "SHOW_RESTORE_ARCHIVE&archiveStatus=Offline&archiveId=" + arc).contains("value=\"Restore\" >"));
    post(q + "RESTORE_ARCHIVE&targetFolderResId=0&archiveId=" + arc);
    assertEquals("Cc 5%.txt|Cs+t.txt", db(sql, id)); // each back under its own name
  }

  @Test
  void domainExportHoldsNestedDocuments() throws Exception {
    int id = folder("x" + n);
    upload("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + id, "nested".getBytes(), "saveAs=x.txt", "versionOption=C", "docType=1", "@uploadfile=x.txt");
    String doc = db("SELECT Doc_Resource_ID FROM doc_resources WHERE Parent_FR_ID=?", id); // a virtual document's sub-file has no place of its own
    upload("action=FILE_MANAGE_REQUEST&subaction=ADD_SUBFILE&resId=" + doc, "sub".getBytes(), "saveAs=s.txt", "versionOption=C", "docType=1", "@uploadfile=s.txt");
    upload("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + id, "newer".getBytes(), "saveAs=x.txt", "versionOption=C", "docType=1", "@uploadfile=x.txt"); // 1.1
    post("action=FILE_MANAGE_REQUEST&subaction=VERSION_PROMOTION&treatment=promote&comments=c&fileId=" + doc); // 1.0 becomes 2.0, the newest
    String link = find("href=\"[^?\"]*\\?(action=ARCHIVE_REQUEST&amp;subaction=EXPORT_DOMAIN)\"", post("action=ADMIN_REQUEST&subaction=ARCHIVE_MANAGER"));
    String zip = find("located at \\\\\"([^\\\\]*)\\\\\"", post(link.replace("&amp;", "&")));
    StringBuilder names = new StringBuilder();
    try (java.util.zip.ZipInputStream total = new java.util.zip.ZipInputStream(Files.newInputStream(Path.of(zip)))) {
      for (java.util.zip.ZipEntry e; (e = total.getNextEntry()) != null;) {
        names.append(e.getName()).append('|').append(e.getName().endsWith(".oe") ? new String(total.readAllBytes()) : "");
        java.util.zip.ZipInputStream files = new java.util.zip.ZipInputStream(total);
        for (java.util.zip.ZipEntry f; e.getName().endsWith(".zip") && (f = files.getNextEntry()) != null;) {names.append(f.getName()).append('=').append(new String(files.readAllBytes())).append('|');}
      }
    }
    String all = names.toString(), line = "x" + n + "\\\\x.txt\tGeneral"; // its .oe line, once for its one class
    assertTrue(all.contains("Public/x" + n + "/x.txt=nested|") && all.contains("OE_EDMS_DocumentClass.txt|") && all.indexOf(line) == all.lastIndexOf(line) && all.contains(line), all);
  }

  @Test
  void deletedFolderIsRestoredThenPurged() throws Exception {
    int id = folder("r" + n);
    String del = "action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=1&delResIdList=" + id;
    post(del);
    assertTrue(post("action=ARCHIVE_REQUEST&subaction=SHOW_DELETION").contains("value=\"" + id + "\""));
    post("action=ARCHIVE_REQUEST&subaction=RESTORE_RESOURCE&restoreResIdList=" + id);
    assertEquals("C1", db("SELECT CONCAT(Status, Parent_FR_ID) FROM doc_resources WHERE Doc_Resource_ID=?", id));
    post(del);
    post("action=ARCHIVE_REQUEST&subaction=PURGE_RESOURCE&restoreResIdList=" + id);
    assertEquals(null, db("SELECT Status FROM doc_resources WHERE Doc_Resource_ID=?", id));
  }

  @Test
  void documentClassesAreExportedAndImported() throws Exception {
    assertTrue(post("action=ARCHIVE_REQUEST&subaction=EXPORT_DOC_TYPE").contains("\tGeneral\t"));
    String lines = "1\t" + n + "\tImported\n2\t" + n + "\tSubject\t1\tText\tfalse\n";
    String page = upload("action=ARCHIVE_REQUEST&subaction=IMPORT_DOC_TYPE", lines.getBytes(), "@importFile=c.txt");
    assertEquals(2, page.split("Successed!!!", -1).length - 1, page);
  }

  @Test
  void statementArchiveOffersSearchTypesAndSendsTheStatement() throws Exception {
    post("action=E2VAULT_REQUEST");
    assertTrue(post("action=E2VAULT_REQUEST&subaction=E2VAULT_SEARCH_RESET_DATABASE&databaseName=bills").contains("<option value=\"2\""));
    byte[] pdf = send("action=E2VAULT_REQUEST&subaction=DOWNLOAD_DOCUMENT&databaseName=bills&accountNumber=1001&documentName=2024-01", null, new byte[0]).getInputStream().readAllBytes();
    assertEquals("%PDF", new String(pdf, 0, 4));
  }

  @Test
  void statementIsFoundPagedAndDownloadedFromThePages() throws Exception {
    Path acct = Files.createDirectories(tmp.resolve("vault/bills/1002"));
    Files.writeString(acct.resolve("account.properties"), "name=Ada Jones\n");
    try (PDDocument pdf = new PDDocument()) {pdf.addPage(new PDPage()); pdf.addPage(new PDPage()); pdf.save(acct.resolve("2024-02.pdf").toFile());}
    assertTrue(post("action=E2VAULT_REQUEST&subaction=SHOW_E2VAULT_SEARCH").contains("<option value=\"2\">"));
    String found = post("action=E2VAULT_REQUEST&subaction=E2VAULT_SEARCH&databaseName=bills&searchTypeIndex=2&criteria=ada&accountNumber=");
    assertTrue(found.contains("showAccountDetails('1002')") && found.contains("function getMoreResult(acct)"), found);
    String page = post("action=E2VAULT_REQUEST&subaction=SHOW_ACCOUNT_DETAILS&databaseName=bills&accountNumber=1002&pageNum=2");
    assertTrue(page.contains("value=\"2\" size=\"3\" > of 2") && page.contains("gotoPage(2 - 1)"), page);
    assertTrue(page.contains("subaction=DOWNLOAD_DOCUMENT&databaseName=bills&accountNumber=1002&documentName=2024-02'"), page);
  }

  /** The resource report takes a date in another form as none given (today) and shows the report. */
  @Test
  void resourceReportTakesAnUnreadableDateAsToday() throws Exception {
    String page = post("action=ADMIN_REQUEST&subaction=SYSTEM_REPORT_MANAGER&treatment=generateReport&reportId=5&StartDate=2000-01-01&EndDate=");
    String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
    assertTrue(page.contains("name=\"StartDate\" value=\"" + today + "\"") && page.contains("name=\"EndDate\" value=\"" + today + "\""), page);
  }

  /** The resource report of today's dates lists a file made today. */
  @Test
  void resourceReportListsTodaysFile() throws Exception {
    String n = "rr" + System.nanoTime(), today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + ".txt&filecontent=a&fileTitle=t&notes=n");
    String page = post("action=ADMIN_REQUEST&subaction=SYSTEM_REPORT_MANAGER&treatment=generateReport&reportId=5&StartDate=" + today + "&EndDate=" + today);
    assertTrue(page.contains(n + ".txt"), page);
  }
}
