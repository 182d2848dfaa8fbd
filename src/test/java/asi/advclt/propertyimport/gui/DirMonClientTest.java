/*
 * Tests that drive the desktop client's singletons (ServerConnection, DirMonClient, MainFrame,
 * GuiState) against an embedded Jetty server hosting the web application's servlet, backed by a
 * live shared database. start must run first: it binds a free port and points ServerConnection at
 * it, so every client call in the tests reaches this server. Tests share static state such as the
 * GuiState paging fields and AdvClientMain mode and location, so each test sets the fields it
 * depends on before calling. Names built from System.nanoTime keep folders and users distinct
 * across runs on the shared database. The helpers at the end register users, upload through the
 * shared folder, open the Edit Folder Property dialog and poll for windows.
 */
package asi.advclt.propertyimport.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.DocLogical;
import asi.edms.data.FileRecord;
import asi.edms.data.ResourceInfo;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.Hasher;
import asi.utility.HttpServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** The desktop client's login and folder tree against the web application (live database). */
public class DirMonClientTest {
  static Server server;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the operating system pick a free port, so URLs can only be built from getURI()
    // once start() has returned.
    server = new Server(0);
    // SESSIONS turns on HTTP sessions, which the cookie-based web login in the rename test relies
    // on.
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    ctx.setContextPath("/oe2");
    // A positive init order makes the servlet initialise when the context starts rather than on
    // its first request.
    ctx.addServlet(HttpServer.class, "/servlet/edms.do").setInitOrder(1);
    server.setHandler(ctx);
    server.start();
    // Runs after server.start() because the real port is only known then; the two false flags and
    // the null are passed through unchanged.
    ServerConnection.getInstance().buildUrl("localhost:" + server.getURI().getPort(),
        "/oe2/servlet/edms.do", false, false, null);
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /**
   * Only the password varies, so login("wrong") tests rejection and login("admin") tests the
   * seeded account.
   */
  static boolean login(String pwd) throws Exception {
    return login("admin", pwd);
  }

  static boolean login(String user, String pwd) throws Exception {
    // The password goes out twice, hashed by Hasher and encoded by WebFormHelper.encodeShiftedHex,
    // and the method returns the client's boolean result.
    return DirMonClient.getInstance().login(user, new Hasher().encode(pwd),
        WebFormHelper.encodeShiftedHex(pwd), "EDMS");
  }

  @Test
  void mailLoginOfADroppedMessageIsStoredAndReadBackAtLogin() throws Exception {
    // The nanoTime suffix keeps each run's user new on the shared database, so registration does
    // not clash with an earlier run.
    String user = "mail" + System.nanoTime();
    registerDesktopUser(user);
    assertTrue(login(user, "pw1"));
    assertEquals(null, AdvClientMain.loginConfig.getEmailAddress()); // none yet: EmailImporter asks for it
    DirMonClient.getInstance().saveEmailInfo(user + "@mail.localhost", "secret"); // ActionPanel's OK
    // The second login re-reads the stored mail settings into loginConfig, so the asserts below
    // check the server round trip rather than values held in memory.
    assertTrue(login(user, "pw1"));
    assertEquals(user + "@mail.localhost", AdvClientMain.loginConfig.getEmailAddress());
    assertEquals("secret", AdvClientMain.loginConfig.getEmailPassword());
  }

  @Test
  void profileWindowShowsTheCompanyAndExpiryDate() throws Exception {
    // Builds a Swing dialog, so on a headless machine assumeFalse aborts the test instead of
    // failing it.
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    String user = "prof" + System.nanoTime(); // registered through the registration page
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:"
        + server.getURI().getPort() + "/oe2/servlet/edms.do").openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write(("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + user + "&password=pw1&password_tmp=pw1"
        + "&first_name=P&last_name=U&e_mail=p@localhost&company=ProfCo&expiredDate=2031-05-06&chosenDomainList=D0001").getBytes());
    // If the reply lacks this text the user was not created and the id lookup below would find
    // nothing.
    assertTrue(new String(c.getInputStream().readAllBytes()).contains("Registration complete"));
    // Resolves the login to a user id, fetches the profile through the desktop service and opens
    // the dialog; its fields are then read directly.
    UserProfileDialog dlg = UserProfileDialog.showProfile( // as SearchView opens a found user
        DesktopServiceClient.getInstance().getUserProfile(asi.edmsapi.EdmsUserManager.getUserIdByLogin(user)));
    assertEquals("ProfCo", dlg.companyField.getText());
    assertEquals("2031-05-06", dlg.expirationField.getText());
  }

  @Test
  void loginThenBrowseTheFolderTree() throws Exception {
    // Called before any login, so the domain list must be available without a session.
    assertTrue(DirMonClient.getInstance().getDomainList().contains("EDMS"));
    // A wrong password must make login return false rather than throw.
    assertFalse(login("wrong"));
    assertTrue(login("admin"));
    assertEquals("D0001", AdvClientMain.loginConfig.getDomainId());
    assertNotNull(AdvClientMain.loginConfig.getUserId());
    assertFalse(DirMonClient.getInstance().getFileTree().isEmpty()); // the seeded top-level folders
  }

  @Test
  void encryptedFlagOfAFolderIsStoredAndListed() throws Exception {
    assertTrue(login("admin"));
    String name = "enc" + System.nanoTime();
    DirMonClient client = DirMonClient.getInstance();
    // Parent and child get the same name, which is allowed because they sit at different levels.
    int parent = client.addFolder(name, 1, 0);
    int folder = client.addFolder(name, parent, 0);
    client.editFolder(folder, name + "r", true);
    // Page 0 with direction 0 asks for the first page; getFileList rewrites these statics, so they
    // are reset before each listing.
    GuiState.fileListPage = 0;
    GuiState.fileListDirection = 0;
    // The renamed folder is the parent's only entry, so it is row 0.
    FileRecord listed = (FileRecord) client.getFileList(parent).get(0);
    assertEquals(name + "r", listed.getName());
    assertTrue(listed.isDirty()); // the list's ISENC, which the edit dialog shows as "Encrypted"
  }

  @Test
  void editFolderPropertyReadsTheFolderPathFromTheListRowAndTheTree() throws Exception {
    assertTrue(login("admin"));
    String name = "prop" + System.nanoTime();
    // Folders are made directly through EdmsFileManager, not through the client, so the client
    // must read folders created elsewhere.
    int a = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    int b = EdmsFileManager.createFolderResource("U0001", a, name + "-b", "D0001");
    GuiState.fileListPage = 0;
    GuiState.fileListDirection = 0;
    FileRecord row = (FileRecord) DirMonClient.getInstance().getFileList(a).get(0); // the row's path MainFrame cuts
    // The row's mime type field carries the full path; in Java source this literal is two
    // backslashes, Public, then the two folder names separated by single backslashes.
    assertEquals("\\\\Public\\" + name + "\\" + name + "-b", row.getMimeType());
    DocBrowserPanel browser = new DocBrowserPanel(null);
    // pageToNode runs first so that b is among the tree's loaded nodes when selectNode looks for
    // it.
    browser.pageToNode(b);
    browser.getTree().selectNode(b); // b chosen in the tree
    // Unlike the list row's path, the tree node's name puts a space after each separator and is
    // wrapped in square brackets.
    assertEquals("[\\\\ Public\\ " + name + "\\ " + name + "-b]", browser.getCurrentNode().getName());
  }

  @Test
  void editFolderPropertyOfAListRowNamedWithSpacesShowsItsNameAndPathAndStoresTheRename() throws Exception {
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    assertTrue(login("admin"));
    String name = "sp" + System.nanoTime();
    int a = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    int b = EdmsFileManager.createFolderResource("U0001", a, name + " b & c", "D0001");
    MainFrame frame = MainFrame.getInstance();
    // b is a's only child, so after showFolder row 0 of the table is b.
    frame.fileTree.showFolder(new ResourceInfo(a, name, 0, "D")); // a opened, its only row b chosen, File > Edit Folder Property
    frame.fileTree.documentTable.setRowSelectionInterval(0, 0);
    // The helper fires the menu action later on the event thread and waits for the dialog, so this
    // thread is never blocked by the modal pane.
    JOptionPane pane = editFolderProperty(frame);
    // Index 0 is the path text, index 1 a LabeledPanel whose second component is the name field,
    // and index 2 the Encrypted check box.
    Object[] message = (Object[]) pane.getMessage();
    JTextField field = (JTextField) ((LabeledPanel) message[1]).getComponent(1);
    // The path shown is the parent's path ending in a backslash; b's own name is in the field
    // instead.
    assertEquals("Current Path: \\\\Public\\" + name + "\\", message[0]);
    assertEquals(name + " b & c", field.getText());
    JOptionPane dialog = pane;
    // The edits run on the event thread; setValue("Yes") closes the pane as if its button were
    // pressed, and the new name's plus sign must not turn into a space.
    SwingUtilities.invokeAndWait(() -> { field.setText(name + " r + s"); ((JCheckBox) message[2]).setSelected(true); dialog.setValue("Yes"); });
    // The empty task runs only after the tasks queued before it, so by then the dialog's handling
    // has finished.
    SwingUtilities.invokeAndWait(() -> { }); // runs once the window has closed and the edit was sent
    assertEquals(name + " r + s", EdmsFileManager.getResourceName("D0001", b));
    assertTrue(DocLogical.load(b).isEncrypted());
  }

  @Test
  void editFolderPropertyKeepsTheEncryptedFlagOfAFolderReachedAsAParentInTheTree() throws Exception {
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    assertTrue(login("admin"));
    String name = "encp" + System.nanoTime();
    int a = DirMonClient.getInstance().addFolder(name, 1, 0);
    DirMonClient.getInstance().editFolder(a, name, true);
    MainFrame frame = MainFrame.getInstance();
    // Opening a sub-folder of a first makes a appear in the tree as that sub-folder's parent.
    frame.fileTree.openRow(EdmsFileManager.createFolderResource("U0001", a, name + "-b", "D0001")); // a sub-folder chosen in the tree
    frame.fileTree.getTree().selectNode(a); // then a, shown as its parent; File > Edit Folder Property
    JOptionPane pane = editFolderProperty(frame);
    Object[] message = (Object[]) pane.getMessage();
    // Read before the pane closes, so it reflects what the dialog loaded for a.
    boolean ticked = ((JCheckBox) message[2]).isSelected();
    SwingUtilities.invokeAndWait(() -> { ((JTextField) ((LabeledPanel) message[1]).getComponent(1)).setText(name + "r"); pane.setValue("Yes"); });
    SwingUtilities.invokeAndWait(() -> { }); // runs once the window has closed and the edit was sent
    // Done before the asserts, so a failing assert cannot leave a tree selection behind for later
    // tests.
    frame.fileTree.clearTreeSelection(); // the other tests choose list rows
    assertTrue(ticked);
    assertEquals(name + "r", EdmsFileManager.getResourceName("D0001", a));
    // The rename leaves the check box as loaded, so the flag set by editFolder must survive.
    assertTrue(DocLogical.load(a).isEncrypted());
  }

  @Test
  void openOfAFileNamedWithSpacesSavesItUnderItsNameAndTheRowKeepsIt() throws Exception {
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    assertTrue(login("admin"));
    AdvClientMain.mode = 2; // LAN: the shared folder is the server's upload folder
    AdvClientMain.location = asi.edms.data.StatusCache.getValue("Ftp_UploadFolder");
    // The name mixes spaces, an ampersand and a plus sign, all of which URL encoding changes.
    String name = "op" + System.nanoTime() + " & a+b.txt";
    java.nio.file.Path shared = java.nio.file.Paths.get(AdvClientMain.location, "OE_LAN_FILE" + System.nanoTime());
    java.nio.file.Files.writeString(shared, "opened"); // as the upload window copies it
    int folder = EdmsFileManager.createFolderResource("U0001", 1, "op" + System.nanoTime(), "D0001");
    // URLEncoder with UTF-8 turns a name such as "op5 & a+b.txt" into "op5+%26+a%2Bb.txt"; the
    // saved file and the row must show it decoded again.
    DirMonClient.getInstance().uploadFtpFile(shared.getFileName().toString(), folder, java.net.URLEncoder.encode(name, "UTF-8"), null, 0, 3, 0, false, null);
    MainFrame frame = MainFrame.getInstance();
    frame.fileTree.showFolder(new ResourceInfo(folder, "", 0, "D"));
    frame.fileTree.documentTable.setRowSelectionInterval(0, 0);
    // The null event is accepted here; the call acts on the selected row 0.
    frame.fileTree.documentTable.handleClick(null); // the row's double click: Open
    window("Info").dispose(); // the file is saved in the working folder; opening it needs Windows
    // A relative File, so it resolves against the working directory where the client saved the
    // download.
    java.io.File saved = new java.io.File(name);
    try {
      assertEquals("opened", java.nio.file.Files.readString(saved.toPath()));
      javax.swing.JTable table = frame.fileTree.documentTable;
      // prepareRenderer renders the cell at row 0, column 1, so the label text is exactly what the
      // table displays.
      assertEquals(name, ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText());
    } finally {
      // Deleted in finally so the working directory is cleaned even when an assert fails.
      saved.delete();
    }
  }

  @Test
  void uploadIntoSubFoldersOfARenamedFolderLandsThere() throws Exception {
    assertTrue(login("admin"));
    String name = "ren" + System.nanoTime();
    int a = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    int sub1 = EdmsFileManager.createFolderResource("U0001", a, "sub1", "D0001");
    int sub2 = EdmsFileManager.createFolderResource("U0001", sub1, "sub2", "D0001");
    // Only the top folder is renamed; sub1 and sub2 keep their names, so uploads into them must
    // still resolve.
    DirMonClient.getInstance().editFolder(a, name + "r", false); // Edit Folder Property
    uploadsLandIn(sub1, sub2);
  }

  @Test
  void uploadIntoSubFoldersOfAFolderRenamedWithTheWebRenamePopupLandsThere() throws Exception {
    assertTrue(login("admin"));
    String name = "wren" + System.nanoTime(), url = "http://localhost:" + server.getURI().getPort() + "/oe2/servlet/edms.do";
    int a = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    int sub1 = EdmsFileManager.createFolderResource("U0001", a, "sub1", "D0001");
    int sub2 = EdmsFileManager.createFolderResource("U0001", sub1, "sub2", "D0001");
    String cookie = null;
    // The first form logs in to the web application and the second renames a; the cookie from the
    // first reply is sent with the second.
    for (String form : new String[] {"action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin",
        "action=FILE_MANAGE_REQUEST&subaction=RENAME&resId=" + a + "&resName=" + name + "r"}) { // the row menu's Rename popup, OK
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
      // Redirects are not followed, so the headers read below, including Set-Cookie, are those of
      // the login reply itself.
      c.setInstanceFollowRedirects(false);
      c.setDoOutput(true);
      if (cookie != null) c.setRequestProperty("Cookie", cookie);
      c.getOutputStream().write(form.getBytes());
      // Reading the response code forces the request to be sent and answered; the body is not
      // needed.
      c.getResponseCode();
      // Keeps only the name=value part before the first semicolon; a login reply without
      // Set-Cookie would make this line throw.
      if (cookie == null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
    }
    assertEquals(name + "r", EdmsFileManager.getResourceName("D0001", a));
    uploadsLandIn(sub1, sub2);
  }

  @Test
  void openOfARowDeletedElsewhereSaysTheFileDoesNotExist() throws Exception {
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    assertTrue(login("admin"));
    AdvClientMain.mode = 2; // LAN, as the open test
    AdvClientMain.location = asi.edms.data.StatusCache.getValue("Ftp_UploadFolder");
    String shared = "OE_LAN_FILE" + System.nanoTime(), name = "del me & x+y.txt"; // shown decoded, as the list shows it
    java.nio.file.Files.writeString(java.nio.file.Paths.get(AdvClientMain.location, shared), "x");
    int folder = EdmsFileManager.createFolderResource("U0001", 1, "gone" + System.nanoTime(), "D0001");
    DirMonClient.getInstance().uploadFtpFile(shared, folder, java.net.URLEncoder.encode(name, "UTF-8"), null, 0, 3, 0, false, null);
    MainFrame frame = MainFrame.getInstance();
    frame.fileTree.showFolder(new ResourceInfo(folder, "", 0, "D")); // listed in the client
    frame.fileTree.documentTable.setRowSelectionInterval(0, 0);
    // The server-side delete happens after the row was listed, so the client still shows a row
    // with no file behind it.
    EdmsFileManager.deleteResource("D0001", EdmsFileManager.findResourceId("D0001", folder, name), "U0001"); // deleted elsewhere
    // invokeLater because the Info dialog is modal; this thread polls for it with window()
    // instead.
    SwingUtilities.invokeLater(() -> frame.fileTree.documentTable.handleClick(null)); // the row's double click: Open
    JDialog info = window("Info");
    // The option pane is the dialog's first content component, and its message is the text shown.
    Object message = ((JOptionPane) info.getContentPane().getComponent(0)).getMessage();
    info.dispose();
    assertEquals("The file " + name + " does not exist in the server", message);
  }

  @Test
  void pagesCountFromOneInTheListAndTheTree() throws Exception {
    assertTrue(login("admin"));
    String name = "pages" + System.nanoTime();
    int folder = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    // 45 sub-folders are named -100 to -144; three-digit suffixes sort in creation order as text.
    for (int i = 0; i < 45; i++) {EdmsFileManager.createFolderResource("U0001", folder, name + "-" + (100 + i), "D0001");}
    DirMonClient client = DirMonClient.getInstance();
    GuiState.fileListPage = 0;
    GuiState.fileListDirection = 0;
    // After asking for page 0, fileListPage reads 1, because pages are counted from one.
    assertEquals(name + "-100", ((FileRecord) client.getFileList(folder).get(0)).getName());
    assertEquals(1, GuiState.fileListPage);
    // Page 2 starts at -120, so pages hold 20 rows, and 45 rows make 3 pages of 20, 20 and 5.
    assertEquals(3, GuiState.fileListPageCount);
    GuiState.fileListDirection = 1; // Next
    assertEquals(name + "-120", ((FileRecord) client.getFileList(folder).get(0)).getName());
    assertEquals(2, GuiState.fileListPage);
    // Asking for the last page returns the 45 - 40 = 5 remaining rows.
    GuiState.fileListDirection = -9999; // Last
    assertEquals(5, client.getFileList(folder).size());
    assertEquals(3, GuiState.fileListPage);
    GuiState.fileListDirection = 0;
    GuiState.treePage = 1; // the tree answers the page asked for, so DocBrowserPanel.pageToNode ends
    client.getFileTree();
    assertEquals(1, GuiState.treePage);
    GuiState.treePage = 0;
    client.getFileTree();
    assertEquals(0, GuiState.treePage);
  }

  @Test
  void openedFolderKeepsItsPathInTheTree() throws Exception {
    assertTrue(login("admin"));
    String name = "tree" + System.nanoTime();
    int a = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    int b = EdmsFileManager.createFolderResource("U0001", a, name + "b", "D0001");
    try {
      GuiState.currentFolder = new asi.edms.data.ResourceInfo(a, name, 1, "D"); // opened in the tree
      // The tree comes back as a flat list: the top folder, then a, then a's child b.
      assertEquals(List.of(1, a, b), ids(DirMonClient.getInstance().getFileTree()));
      // Opening b, which has no children, still yields the same path from the top.
      GuiState.currentFolder = new asi.edms.data.ResourceInfo(b, name + "b", a, "D"); // no subfolders
      assertEquals(List.of(1, a, b), ids(DirMonClient.getInstance().getFileTree()));
      GuiState.currentFolder = null;
      DocBrowserPanel browser = new DocBrowserPanel(null); // the top level
      browser.pageToNode(b); // as an upload into b opens it
      assertTrue(browser.getTree().hasNode(b));
    } finally {
      // Reset in finally because getFileTree in other tests reads this shared static.
      GuiState.currentFolder = null;
    }
  }

  @Test
  void fileListShowsEachRowsDateFromTheServer() throws Exception {
    assertTrue(login("admin"));
    String name = "date" + System.nanoTime();
    int folder = EdmsFileManager.createFolderResource("U0001", 1, name, "D0001");
    EdmsFileManager.createFolderResource("U0001", folder, name + "a", "D0001");
    GuiState.fileListPage = 0;
    GuiState.fileListDirection = 0;
    FileTableModel list = new ResultViewerPanel().listView.model;
    list.loadFolder(folder);
    // The same row is fetched straight from EdmsFileManager, so the expected date comes from the
    // server and not from the model.
    FileRecord row = (FileRecord) EdmsFileManager.getFolderContentPaged(folder, "U0001", "D0001", 0, 9, 0).items.get(0);
    // Column 4 must equal the creation time formatted in 12-hour form with an AM/PM marker.
    assertEquals(new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(row.getCreated()), list.getValueAt(0, 4));
  }

  @Test
  void personSearchByGroupListsItsMembers() throws Exception {
    org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
    String name = "grp" + System.nanoTime();
    asi.utility.CodeEntry entry = new asi.utility.CodeEntry("", name, "members");
    entry.setExtra("0");
    String group = asi.utility.RoleDataAccess.getInstance().createGroup("D0001", entry);
    for (String user : List.of(name + "a", name + "b")) {
      registerDesktopUser(user);
      asi.utility.RoleDataAccess.getInstance().addMember(group, asi.edmsapi.EdmsUserManager.getUserIdByLogin(user));
    }
    // Logging in as a member makes the search offer the group that was just created.
    assertTrue(login(name + "a", "pw1"));
    SearchView search = new SearchView(null, null); // Person Search, offering the user's groups
    search.groupField.groupCombo.setSelectedIndex(1);
    search.onSearchClicked(null);
    // Both registered users joined the group, so the group alone yields two rows; adding a login
    // id narrows the result to one.
    assertEquals(2, search.resultsModel.getRowCount());
    search.loginIdField.setText(name + "b");
    search.onSearchClicked(null);
    assertEquals(1, search.resultsModel.getRowCount());
    assertEquals(name + "b", search.getPersonAt(0).getLoginName());
  }

  /** A user registered through the registration page, granted the desktop login as the administrator grants it. */
  static void registerDesktopUser(String user) throws Exception {
    // Registration alone does not grant desktop access; the insert below adds the grant.
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:"
        + server.getURI().getPort() + "/oe2/servlet/edms.do").openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write(("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + user + "&password=pw1"
        + "&password_tmp=pw1&first_name=G&last_name=U&e_mail=g@localhost&chosenDomainList=D0001").getBytes());
    assertTrue(new String(c.getInputStream().readAllBytes()).contains("Registration complete"));
    java.sql.Connection cn = asi.utility.DbConnectionManager.getDefaultInstance().getConnection();
    try {
      // Adds one Doc_ACL row, authority level 1 and resource type 'U', for each System_Operations
      // row of the desktop-login type; with no such row nothing is inserted and the later login
      // fails.
      java.sql.PreparedStatement st = cn.prepareStatement("INSERT INTO Doc_ACL (ACL_Type, Authority_Level, Doc_Resource_ID,"
          + " Resource_ID, Resource_Type) SELECT 'O', 1, OID, ?, 'U' FROM System_Operations WHERE Operation_Type = 'OPENEDMS_DESKTOP_LOGIN'");
      st.setString(1, asi.edmsapi.EdmsUserManager.getUserIdByLogin(user));
      st.executeUpdate();
    } finally {
      // Released in finally so the pooled connection is returned even when the insert throws.
      asi.utility.DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  /** Uploads plain.txt into each folder as the client's Transfer > Upload does (LAN) and checks it is stored there. */
  static void uploadsLandIn(int... folders) throws Exception {
    AdvClientMain.mode = 2; // LAN, as the open test
    AdvClientMain.location = asi.edms.data.StatusCache.getValue("Ftp_UploadFolder");
    for (int folder : folders) {
      // A fresh shared name for each file, so uploads in one call or across runs never reuse a
      // shared file.
      String shared = "OE_LAN_FILE" + System.nanoTime();
      java.nio.file.Files.writeString(java.nio.file.Paths.get(AdvClientMain.location, shared), "x");
      // Every folder receives the same name, plain.txt, which is allowed because the folders
      // differ.
      DirMonClient.getInstance().uploadFtpFile(shared, folder, "plain.txt", null, 0, 3, 0, false, null);
      // findResourceId gives a positive id only when the name exists in that folder.
      assertTrue(EdmsFileManager.findResourceId("D0001", folder, "plain.txt") > 0); // stored in that folder
    }
  }

  /** File > Edit Folder Property chosen in the main window: its option pane once shown. */
  static JOptionPane editFolderProperty(MainFrame frame) throws Exception {
    // invokeLater so the modal dialog the action opens does not block this thread.
    SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame, 0, "Edit Folder Property")));
    return (JOptionPane) window("Change Folder Property").getContentPane().getComponent(0);
  }

  /** The dialog of that title once it shows. */
  static JDialog window(String title) throws Exception {
    // Up to 100 passes with a 100 ms sleep after each, about 10 seconds; only a showing JDialog
    // with exactly this title matches.
    for (int i = 0; i < 100; i++, Thread.sleep(100))
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
          return (JDialog) w;
    // An AssertionError makes JUnit report a dialog that never appeared as a failure.
    throw new AssertionError(title + " not shown");
  }

  /**
   * Takes a raw list; each element is cast to ResourceInfo, so any other element type throws
   * ClassCastException.
   */
  static List<Integer> ids(List tree) {
    List<Integer> ids = new java.util.ArrayList<>();
    for (Object o : tree) ids.add(((asi.edms.data.ResourceInfo) o).getId());
    return ids;
  }
}
