package asi.advclt.propertyimport.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.advclt.FileTableLoader;
import asi.advclt.RecordRegistry;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentClass;
import asi.edms.data.StatusCache;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.WorkflowTemplateWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The desktop client's look-ups, upload and download against the web application (live database), LAN mode. */
public class TransferJobsTest {
  @TempDir static Path tmp;

  @BeforeAll
  static void start() throws Exception {
    DirMonClientTest.start();
    assertTrue(DirMonClientTest.login("admin"));
    AdvClientMain.getInstance(); // the client's own settings are read first (the download window reads them), then:
    AdvClientMain.mode = 2; // LAN: the shared folder is the server's upload folder
    AdvClientMain.location = StatusCache.getValue("Ftp_UploadFolder");
    new File(AdvClientMain.location).mkdirs();
  }

  @AfterAll
  static void stop() throws Exception {
    DirMonClientTest.stop();
  }

  @Test
  void documentClassAndTemplateLookUps() throws Exception {
    DesktopServiceClient desk = DesktopServiceClient.getInstance();
    assertTrue(desk.getDocTypes(AdvClientMain.loginConfig).toString().contains("General"));
    assertEquals("[Subject]", desk.getDocTypeDetails(1).toString());
    assertEquals(1, desk.getDocTypeByName("D0001", "General").getClassId());
    assertEquals("\\\\Public", desk.getResourcePath(1, "D0001"));
    WorkflowDefinition t = new WorkflowDefinition();
    t.setName("tj" + System.nanoTime());
    t.setOwnerId("U0001");
    int id = DirMonClient.getInstance().addWorkflow(new WorkflowTemplateWriter().toXml(t, "D0001"));
    assertTrue(desk.getTemplateList().toString().contains("id=" + id + ";name=" + t.getName() + ";"));
    assertTrue(desk.getTemplateSummary(id).contains(t.getName() + " (ver 1.0)"));
  }

  @Test
  void uploadToTheSharedFolderThenDownloadTheSameBytes() throws Exception {
    byte[] data = ("report " + System.nanoTime()).getBytes("UTF-8");
    String name = "report" + System.nanoTime() + ".txt";
    File local = tmp.resolve(name).toFile();
    Files.write(local.toPath(), data);
    String serverName = "OE_LAN_FILE" + System.currentTimeMillis() + name;
    UploadThread.copyToServer(local.getPath(), serverName, AdvClientMain.location);
    int id = DirMonClient.getInstance().uploadFtpFile(serverName, 1, name, null, local.lastModified(), 3, 0, false, null);
    assertTrue(id > 0);
    assertEquals(id, DirMonClient.getInstance().getResId(1, null, name)); // in the chosen folder
    File back = tmp.resolve("back.txt").toFile();
    FileTransferHelper.downloadFile(back.getPath(), id);
    assertArrayEquals(data, Files.readAllBytes(back.toPath()));
  }

  @Test
  void uploadsIntoAnEncryptedFolderDownloadTheSameBytes() throws Exception {
    DirMonClient client = DirMonClient.getInstance();
    int folder = client.addFolder("sec" + System.nanoTime(), 1, 0);
    client.editFolder(folder, "sec" + folder, true);
    String web = "http://localhost:" + DirMonClientTest.server.getURI().getPort() + "/oe2/servlet/edms.do";
    String cookie = asi.utility.HttpServerTest.login(web, "admin", "admin");
    for (asi.advclt.TableRow values : new asi.advclt.TableRow[] {null, new asi.advclt.TableRow(1, "", "subject")}) {
      String name = "sec" + System.nanoTime() + ".txt"; // plain upload, then one with class values (batch -metadata)
      File local = tmp.resolve(name).toFile();
      Files.writeString(local.toPath(), "secret " + name);
      UploadThread.copyToServer(local.getPath(), "OE_LAN_FILE" + name, AdvClientMain.location);
      int id = values == null ? client.uploadFtpFile("OE_LAN_FILE" + name, folder, name, null, local.lastModified(), 3, 0, false, null)
          : client.uploadFtpFile("OE_LAN_FILE" + name, folder, name, null, local.lastModified(), values, 3, false, null);
      File back = tmp.resolve("back" + name).toFile();
      FileTransferHelper.downloadFile(back.getPath(), id);
      assertEquals("secret " + name, Files.readString(back.toPath()));
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(web + "?action=FILE_MANAGE_REQUEST&subaction=FILE_VALIDATE_DOWNLOAD&resId=" + id).openConnection();
      c.setRequestProperty("Cookie", cookie); // the web application's file list link
      assertEquals("secret " + name, new String(c.getInputStream().readAllBytes()));
    }
  }

  /** With no system key, and with one, a file the client put into an Encrypted folder checks out and compares. */
  @Test
  void encryptedFolderFilesCheckOutAndCompare() throws Throwable {
    String cookie = asi.utility.HttpServerTest.login(web(), "admin", "admin");
    withoutAndWithKey(() -> {
      int folder = encryptedFolder(), a = clientUpload(folder, "a.txt", "same\nold line"), b = clientUpload(folder, "b.txt", "same\nnew line");
      web(cookie, "FILE_MANAGE_REQUEST&subaction=LOCK_FILE&fileId=" + a + "&resId=" + folder, null, null); // the check-out page
      assertEquals("same\nold line", web(cookie, "FILE_MANAGE_REQUEST&subaction=GET_LOCK_FILE&lock=true&fileId=" + a + "&resId=" + folder, null, null));
      assertTrue(web(cookie, "FILE_MANAGE_REQUEST&subaction=ARE_FILES_IDENTICAL&resIdStr=" + a + "::" + b, null, null).contains("$RESULT\u000bfalse"));
      assertTrue(web(cookie, "PROPERTY_REQUEST&subaction=COMPARE_FILES&resId=" + a + "&resId=" + b, null, null).contains(">Diff frame</title>"));
      String side = web(cookie, "PROPERTY_REQUEST&subaction=COMPARE_FILES&show_file=YES&resId=" + b + "&index=0&page=1", null, null);
      assertTrue(side.contains("<font class =\"mod\">2&nbsp;new line<br></font>"), side);
      web(cookie, "PROPERTY_REQUEST&subaction=SHOW_DIFF_DETAILS&page=1&resId=" + b + "&resId=" + a, null, null); // the frame's details form
      side = web(cookie, "PROPERTY_REQUEST&subaction=SHOW_DIFF_DETAILS&show_file=YES&resId=" + b + "&index=0&page=1", null, null);
      assertTrue(side.contains("<font class =\"mod\">new line</font>"), side);
    });
  }

  /** With no system key, and with one, the check-in window and the web check-in store the new bytes of such a file. */
  @Test
  void encryptedFolderCheckInsDownloadTheNewBytes() throws Throwable {
    String cookie = asi.utility.HttpServerTest.login(web(), "admin", "admin"), download = "FILE_MANAGE_REQUEST&subaction=FILE_VALIDATE_DOWNLOAD&resId=";
    withoutAndWithKey(() -> {
      int id = clientUpload(encryptedFolder(), "ci.txt", "one");
      web(cookie, "FILE_MANAGE_REQUEST&subaction=LOCK_FILE&fileId=" + id + "&resId=" + id, null, null);
      web(cookie, "FILE_MANAGE_REQUEST&subaction=PUT_LOCK_FILE&comment=c&fileId=" + id, "application/octet-stream", "two".getBytes());
      assertEquals("two", web(cookie, download + id, null, null));
      web(cookie, "FILE_MANAGE_REQUEST&subaction=LOCK_FILE&fileId=" + id + "&resId=" + id, null, null);
      String part = "--cb\r\nContent-Disposition: form-data; name=";
      web(cookie, "FILE_MANAGE_REQUEST&subaction=CHECK_IN_WEB&resId=" + id + "&fileId=" + id, "multipart/form-data; boundary=cb", (part + "\"docType\"\r\n\r\n1\r\n" + part
          + "\"comment\"\r\n\r\nc\r\n" + part + "\"uploadfile\"; filename=\"f.txt\"\r\n\r\nthree\r\n--cb--\r\n").getBytes());
      assertEquals("three", web(cookie, download + id, null, null));
    });
  }

  /** With a system key (and with none) the client's download of such a file, and of its folder, gives the file's own bytes. */
  @Test
  void clientDownloadsOfAnEncryptedFolderGiveTheFilesOwnBytes() throws Throwable {
    withoutAndWithKey(() -> {
      int folder = encryptedFolder(), id = clientUpload(folder, "own.txt", "own bytes");
      File back = tmp.resolve("back" + id).toFile();
      FileTransferHelper.downloadFile(back.getPath(), id);
      assertEquals("own bytes", new String(Files.readAllBytes(back.toPath())));
      new DownloadThread("sec" + folder, back.getPath() + "d", back.getPath() + "d", folder).run(); // the download window, a folder
      assertEquals("own bytes", new String(Files.readAllBytes(tmp.resolve("back" + id + "d/sec" + folder + "/own.txt"))));
    });
  }

  /** A folder flagged Encrypted through the client's Edit Folder Property. */
  static int encryptedFolder() throws Exception {
    int folder = DirMonClient.getInstance().addFolder("sec" + System.nanoTime(), 1, 0);
    DirMonClient.getInstance().editFolder(folder, "sec" + folder, true);
    return folder;
  }

  /** The text put into the folder by the client's upload window (LAN mode) under the name; its id. */
  static int clientUpload(int folder, String name, String text) throws Exception {
    File local = tmp.resolve(System.nanoTime() + name).toFile();
    Files.writeString(local.toPath(), text);
    UploadThread.copyToServer(local.getPath(), "OE_LAN_FILE" + local.getName(), AdvClientMain.location);
    return DirMonClient.getInstance().uploadFtpFile("OE_LAN_FILE" + local.getName(), folder, name, null, local.lastModified(), 3, 0, false, null);
  }

  static String web() {
    return "http://localhost:" + DirMonClientTest.server.getURI().getPort() + "/oe2/servlet/edms.do";
  }

  /** The reply to a request of the web application (query after action=), posted with the body of that type when one is given. */
  static String web(String cookie, String query, String type, byte[] body) throws Exception {
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(web() + "?action=" + query).openConnection();
    c.setRequestProperty("Cookie", cookie);
    c.setInstanceFollowRedirects(false);
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", type);
      c.getOutputStream().write(body);
    }
    return new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  /** Runs the job with no system encryption key (the seed has none), then with one stored as the system configuration page
   *  stores it; the page cannot remove a key, so its row is deleted again at once (the database is shared). */
  static void withoutAndWithKey(org.junit.jupiter.api.function.Executable job) throws Throwable {
    job.execute();
    Hashtable key = new Hashtable();
    key.put("EncPassword", "k" + System.nanoTime());
    asi.edms.data.SystemConfig.getInstance().saveAll(key);
    StatusCache.loadCache();
    try {
      job.execute();
    } finally {
      java.sql.Connection cn = asi.utility.DbConnectionManager.getDefaultInstance().getConnection();
      try {
        cn.createStatement().executeUpdate("DELETE FROM System_Configuration WHERE Config_Name = 'EncPassword'");
      } finally {
        asi.utility.DbConnectionManager.getDefaultInstance().releaseConnection(cn);
      }
      StatusCache.loadCache();
    }
  }

  /** A property file line that names a file but gives no values (the class's fields left empty) loads with the others, here
   *  with a static sub-folder name (Property Import's "Static" choice). */
  @Test
  void propertyFileLineWithoutValuesLoads() throws Exception {
    File prop = tmp.resolve("short.prop").toFile();
    Files.writeString(prop.toPath(), "a.txt\tsubject a\nb.txt\n");
    DesktopServiceClient desk = DesktopServiceClient.getInstance();
    FileTableLoader.initColumns(desk.getDocTypeDetailNames(desk.getDocTypeByName("D0001", "General")));
    Hashtable rows = (Hashtable) FileTableLoader.loadTableWithDefault(1, FileTableLoader.getColumns(), prop, "[\t]", "scans").get("propHash");
    assertTrue(rows.containsKey("a.txt") && rows.containsKey("b.txt"));
  }

  @Test
  void folderTreeLandsInItsFoldersWithTheClassAndValuesOfThePropertyFile() throws Exception {
    AdvClientMain.batch = true; // messages to the log, not to the main window
    String top = "up" + System.nanoTime();
    Path sub = Files.createDirectories(tmp.resolve(top).resolve("sub"));
    Files.writeString(sub.resolve(top + ".txt"), "deep");
    Files.writeString(sub.getParent().resolve(top + "a.txt"), "top");
    File prop = tmp.resolve(top + ".prop").toFile(); // name, then the fields of class General (Subject)
    Files.writeString(prop.toPath(), top + ".txt\tsubject " + top + "\n");
    DesktopServiceClient desk = DesktopServiceClient.getInstance(); // as the class chooser's OK sets the columns
    FileTableLoader.initColumns(desk.getDocTypeDetailNames(desk.getDocTypeByName("D0001", "General")));
    RecordRegistry.setEntries((Hashtable) FileTableLoader.loadTable(1, FileTableLoader.getColumns(), prop, "[\t]").get("propHash"));
    try {
      TransferLauncher.startVerifyTask(new File[] {sub.getParent().toFile()}, 1, 3, null);
    } finally {
      RecordRegistry.setEntries(null);
      AdvClientMain.batch = false;
    }
    DirMonClient client = DirMonClient.getInstance();
    int up = client.getResId(1, null, top);
    int subId = client.getResId(up, null, "sub");
    assertTrue(up > 0 && subId > 0 && client.getResId(up, null, top + "a.txt") > 0);
    int deep = client.getResId(subId, null, top + ".txt");
    DocumentClass cls = (DocumentClass) DataDocType.getFileDocTypes("D0001", deep, 0).get(0);
    assertEquals("General", cls.getName());
    assertEquals("subject " + top, cls.getFolder()); // the keyword the web property page shows
    cls = (DocumentClass) asi.edmsapi.EdmsDocumentClassManager.getInstance().getResourceDocumentClasses( // as the property page reads it
        asi.edmsapi.EdmsUserManager.getInstance().newUserContext("U0001", "D0001"), deep).get(0);
    assertEquals("Subject", ((asi.edms.data.PageResult) cls.getAttributes().get(0)).getName());
  }

  /** The upload window's type filter holds for the files inside a chosen folder as it does for chosen files. */
  @Test
  void typeFilterHoldsForTheFilesOfAnUploadedFolder() throws Exception {
    AdvClientMain.batch = true;
    String top = "flt" + System.nanoTime();
    Path dir = Files.createDirectories(tmp.resolve(top));
    Files.writeString(dir.resolve("a.txt"), "a");
    Files.writeString(dir.resolve("b.csv"), "b");
    try {
      TransferLauncher.startVerifyTask(new File[] {dir.toFile()}, 1, 3, "txt");
    } finally {
      AdvClientMain.batch = false;
    }
    DirMonClient client = DirMonClient.getInstance();
    int up = client.getResId(1, null, top);
    assertTrue(up > 0 && client.getResId(up, null, "a.txt") > 0);
    assertEquals(0, client.getResId(up, null, "b.csv"));
  }

  @Test
  void importArchiveIntoTheChosenFolder() throws Exception {
    AdvClientMain.batch = true;
    String name = "arc" + System.nanoTime() + ".txt";
    ByteArrayOutputStream inner = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(inner)) {
      z.putNextEntry(new ZipEntry(name));
      z.write("archived".getBytes());
    }
    File zip = tmp.resolve("pack.zip").toFile();
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      z.putNextEntry(new ZipEntry("files.zip"));
      z.write(inner.toByteArray());
    }
    File prop = tmp.resolve(name + ".prop").toFile(); // a property line: path under the folder, class, values
    Files.writeString(prop.toPath(), "1\t\\" + name + "\tGeneral\tarchived " + name + "\n");
    TransferLauncher.startArchiveImportTask(zip, prop, null, 1, "\\\\Public");
    ((Thread) AdvClientMain.currentJob).join();
    AdvClientMain.batch = false;
    int id = DirMonClient.getInstance().getResId(1, null, name);
    assertTrue(id > 0); // the archived file is in /Public
    assertEquals("archived " + name, ((DocumentClass) DataDocType.getFileDocTypes("D0001", id, 0).get(0)).getFolder());
  }

  /** An archive made by a zip tool holds an entry per folder; unzip (archive import, folder download) makes the folder and goes on. */
  @Test
  void unzipOfAnArchiveWithFolderEntries() throws Exception {
    File zip = tmp.resolve("dirs.zip").toFile();
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      z.putNextEntry(new ZipEntry("a/")); // a folder of a one-letter name
      z.putNextEntry(new ZipEntry("a/x.txt"));
      z.write("x".getBytes());
    }
    File out = tmp.resolve("dirs").toFile();
    asi.advclt.docimp.ZipUtil.unzip(out.getPath(), zip.getPath());
    assertEquals("x", Files.readString(out.toPath().resolve("a").resolve("x.txt")));
  }

  @Test
  void folderDownloadZipHoldsItsFiles() throws Exception {
    String name = "dl" + System.nanoTime();
    DirMonClient client = DirMonClient.getInstance();
    int folder = client.addFolder(name, 1, 0);
    File local = tmp.resolve(name + ".txt").toFile();
    Files.writeString(local.toPath(), "in the folder");
    String serverName = "OE_LAN_FILE" + System.currentTimeMillis() + local.getName();
    UploadThread.copyToServer(local.getPath(), serverName, AdvClientMain.location);
    assertTrue(client.uploadFtpFile(serverName, folder, local.getName(), null, local.lastModified(), 3, 0, false, null) > 0);
    File out = tmp.resolve(name).toFile(); // the download window's thread for a folder: zip, then unzip
    new DownloadThread(name, out.getPath(), out.getPath(), folder).run();
    assertEquals("in the folder", Files.readString(out.toPath().resolve(name).resolve(name + ".txt")));
  }

  /** A file given a New Version (upload window, model 2) comes down in its folder's download as that version. */
  @Test
  void folderDownloadGivesTheNewestVersion() throws Exception {
    String name = "nv" + System.nanoTime();
    int folder = DirMonClient.getInstance().addFolder(name, 1, 0), id = clientUpload(folder, "v.txt", "old");
    File local = tmp.resolve(id + "v.txt").toFile();
    Files.writeString(local.toPath(), "new");
    UploadThread.copyToServer(local.getPath(), "OE_LAN_FILE" + local.getName(), AdvClientMain.location);
    assertTrue(DirMonClient.getInstance().uploadFtpFile("OE_LAN_FILE" + local.getName(), folder, "v.txt", null, local.lastModified(), 2, 0, false, null) > id);
    File out = tmp.resolve(name).toFile();
    new DownloadThread(name, out.getPath(), out.getPath(), folder).run();
    assertEquals("new", Files.readString(out.toPath().resolve(name).resolve("v.txt")));
  }

  /** New Version (upload window, model 2) twice stores 1.0, then 1.1, the newest, whose bytes come down. */
  @Test
  void newVersionUploadsCountOnFromTheNewestVersion() throws Exception {
    String name = "nw" + System.nanoTime();
    int folder = DirMonClient.getInstance().addFolder(name, 1, 0), id = 0;
    for (String text : new String[] {"one", "two"}) {
      File local = tmp.resolve(text + name).toFile();
      Files.writeString(local.toPath(), text);
      UploadThread.copyToServer(local.getPath(), "OE_LAN_FILE" + local.getName(), AdvClientMain.location);
      id = DirMonClient.getInstance().uploadFtpFile("OE_LAN_FILE" + local.getName(), folder, "v.txt", null, local.lastModified(), 2, 0, false, null);
    }
    String page = web(asi.utility.HttpServerTest.login(web(), "admin", "admin"), "PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + id, null, null);
    assertEquals("1.1 1.0", java.util.regex.Pattern.compile("<td>([^<]*\\.\\d+)</td></tr>").matcher(page).results().map(r -> r.group(1))
        .collect(java.util.stream.Collectors.joining(" ")), page); // the Versions page, newest first
    File out = tmp.resolve(name).toFile();
    new DownloadThread(name, out.getPath(), out.getPath(), folder).run();
    assertEquals("two", Files.readString(out.toPath().resolve(name).resolve("v.txt")));
  }

  @Test
  void batchUploadAsReadmeSaysBuildsTheRepositoryPathAndMovesTheSources() throws Exception {
    String name = "batch" + System.nanoTime();
    Path src = Files.createDirectories(tmp.resolve(name).resolve("sub"));
    Files.writeString(src.resolve("b.txt"), "b");
    Files.writeString(src.getParent().resolve("a.txt"), "a");
    Path done = Files.createDirectories(tmp.resolve(name + "done"));
    Path cfg = tmp.resolve(name + ".properties");
    Files.writeString(cfg, "host=localhost\nport=" + DirMonClientTest.server.getURI().getPort()
        + "\nservletPath=/oe2/servlet/edms.do\nprotocol=2\nlanPath=" + AdvClientMain.location + "\nlogonId=admin\npassword=admin\ndataSource=EDMS\nsourceDir=" + src.getParent()
        + "\nrepositoryPath=Public\\\\" + name + "\\\\in\ndeleteFile=false\ntargetDir=" + done + "\n");
    try {
      AdvClientMain.main(new String[] {"-batch", "-cfgfile=" + cfg});
    } finally {
      AdvClientMain.batch = false;
    }
    DirMonClient client = DirMonClient.getInstance();
    int in = client.getResIdByPath("Public\\" + name + "\\in");
    assertTrue(in > 0 && client.getResId(in, null, "a.txt") > 0);
    assertTrue(client.getResId(client.getResId(in, null, "sub"), null, "b.txt") > 0);
    assertTrue(Files.exists(done.resolve("a.txt")) && Files.exists(done.resolve("sub").resolve("b.txt")));
  }

  @Test
  void monitoredFolderStaysWhileItsUploadedContentsGo() throws Exception {
    Path watched = Files.createDirectories(tmp.resolve("watched").resolve("in"));
    Files.writeString(watched.resolve("a.txt"), "a");
    FileMover mover = FileMover.getInstance();
    mover.setBatchEnabled(true);
    mover.setDeleteMode(false);
    mover.setTargetPath(tmp.resolve("moved").toString());
    mover.processFiles(new File[] {watched.getParent().toFile()});
    assertTrue(Files.exists(tmp.resolve("moved").resolve("watched").resolve("in").resolve("a.txt")));
    Files.writeString(Files.createDirectories(watched).resolve("b.txt"), "b"); // the next run: its folder is there already
    mover.processFiles(new File[] {watched.getParent().toFile()});
    assertTrue(Files.exists(tmp.resolve("moved").resolve("watched").resolve("in").resolve("b.txt")));
    Files.writeString(Files.createDirectories(watched).resolve("c.txt"), "c");
    mover.setDeleteMode(true);
    mover.processFiles(new File[] {watched.toFile()});
    assertTrue(Files.isDirectory(watched));
    assertEquals(0, watched.toFile().list().length);
  }

  @Test
  void transferLogGoesToTheFileTheClientOpens() throws Exception {
    File log = tmp.resolve("application.log").toFile();
    asi.utility.Logger.getInstance().writeTo(log.getPath());
    TransferLauncher.logMessage("transfer " + log.hashCode());
    assertTrue(Files.readString(log.toPath()).contains("transfer " + log.hashCode()));
  }

  /** The upload window (UploadThread, LAN) with New File gives a second 'new file.txt' a new name; with Synchronize it
   *  skips the file while unchanged and uploads it once changed. */
  @Test
  void newFileGivesANewNameAndSynchronizeUploadsOnlyAChangedFile() throws Exception {
    DirMonClient client = DirMonClient.getInstance();
    int folder = client.addFolder("nf" + System.nanoTime(), 1, 0);
    File local = Files.createDirectories(tmp.resolve("nf" + folder)).resolve("new file.txt").toFile();
    Files.writeString(local.toPath(), "one");
    int[] models = {3, 3, 0, 0, 0}, rows = new int[5]; // New File twice, then Synchronize unchanged, changed, unchanged
    AdvClientMain.batch = true;
    try {
      for (int i = 0; i < 5; i++) {
        if (i == 3) {
          Files.writeString(local.toPath(), "two");
          local.setLastModified(local.lastModified() + 2000);
        }
        TransferLauncher.startVerifyTask(new File[] {local}, folder, models[i], null);
        GuiState.fileListPage = GuiState.fileListDirection = 0;
        rows[i] = client.getFileList(folder).size();
      }
    } finally {
      AdvClientMain.batch = false;
    }
    assertTrue(client.getResId(folder, null, "new file[1].txt") > 0);
    assertEquals("[1, 2, 2, 3, 3]", java.util.Arrays.toString(rows));
  }

  /** The Image Metadata Panel's upload (Metadata Required; LAN: LanFileUploadThread as TransferLauncher.startThreadedTransfer
   *  makes it) with New Version of a changed 'doc & b.txt' twice stores 1.0, then 1.1 under that name; Synchronize of it unchanged uploads nothing. */
  @Test
  void requiredMetadataUploadSendsTheChosenModelAndChecksTheStoredName() throws Exception {
    DirMonClient client = DirMonClient.getInstance();
    int folder = client.addFolder("rq" + System.nanoTime(), 1, 0);
    File local = Files.createDirectories(tmp.resolve("rq" + folder)).resolve("doc & b.txt").toFile();
    AdvClientMain.batch = true;
    try {
      for (int model : new int[] {2, 2, 0}) { // New Version twice, then Synchronize
        if (model == 2) Files.writeString(local.toPath(), "v" + System.nanoTime());
        new LanFileUploadThread(local, folder, new asi.advclt.TableRow(1, local.getName(), "subject"), "barCode##", null, 0, false, model, null, false).run();
      }
    } finally {
      AdvClientMain.batch = false;
    }
    String page = web(asi.utility.HttpServerTest.login(web(), "admin", "admin"), "PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + client.getResId(folder, null, local.getName()), null, null);
    assertEquals("1.1 1.0", java.util.regex.Pattern.compile("<td>([^<]*\\.\\d+)</td></tr>").matcher(page).results().map(r -> r.group(1))
        .collect(java.util.stream.Collectors.joining(" ")), page); // the Versions page, newest first: Synchronize added none
  }
}
