package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Favorites, clipboard, search and recycle bin, walked through the front servlet as the logged-in administrator. */
public class ClipboardSearchJobsTest {
  static Server server;
  static String base;
  static String cookie;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    HttpURLConnection c = open("", null);
    c.getOutputStream().write("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin".getBytes());
    c.getResponseCode();
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpURLConnection open(String query, String type) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    return c;
  }

  static String post(String body) throws Exception {
    HttpURLConnection c = open("", null);
    c.getOutputStream().write(body.getBytes("UTF-8"));
    return c.getResponseCode() + "\n" + new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  /** A new folder under the root, its id read back by its unique name. */
  static int folder(String name) throws Exception {
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    return id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name);
  }

  static int id(String sql, String name) throws Exception {
    java.sql.Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      java.sql.PreparedStatement st = cn.prepareStatement(sql);
      st.setString(1, name);
      java.sql.ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getInt(1) : 0;
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  /** Uploads a small text file into the folder through the upload job; returns the new file's id. */
  static int upload(int folder, String name) throws Exception {
    return upload(folder, name, "hello");
  }

  static int upload(int folder, String name, String content) throws Exception {
    return upload(folder, name, content, "");
  }

  static int upload(int folder, String name, String content, String title) throws Exception {
    String b = "----up", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
    StringBuilder body = new StringBuilder();
    for (String f : new String[] {"saveAs=" + name, "fileTitle=" + title, "notes=", "versionOption=C", "docType=1"}) {
      String[] kv = f.split("=", 2);
      body.append(part).append(kv[0]).append("\"\r\n\r\n").append(kv[1]).append("\r\n");
    }
    body.append(part).append("uploadfile\"; filename=\"a.txt\"\r\n\r\n").append(content).append("\r\n--").append(b).append("--\r\n");
    HttpURLConnection c = open("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + folder, "multipart/form-data; boundary=" + b);
    c.getOutputStream().write(body.toString().getBytes("UTF-8"));
    c.getResponseCode();
    return id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=? AND Status='C'", name);
  }

  /** The ids a page lists with a check box, by the given name of the box. */
  static Set<Integer> boxes(String page, String box) {
    Set<Integer> ids = new TreeSet<>();
    Matcher m = Pattern.compile("name=\"?" + box + "\"? value=\"(\\d+)\"").matcher(page);
    while (m.find()) {ids.add(Integer.valueOf(m.group(1)));}
    return ids;
  }

  /** Waits until the content search finds the word (uploads are indexed in the background). */
  static void indexed(String word) throws Exception {
    for (int i = 0; i < 40 && boxes(post("action=FILE_SEARCH_REQUEST&subaction=FILE_SEARCH&search_folderId=0&file=file_content&search_key=" + word), "box2bChecked").isEmpty(); i++) {Thread.sleep(250);}
  }

  /** The advanced search as its page runs it: the page first (showing it drops the criteria kept in the session), then the fields. */
  static Set<Integer> advanced(String fields) throws Exception {
    post("action=FILE_SEARCH_REQUEST&subaction=SHOW_ADVANCED_SEARCH&search_folderId=0");
    return boxes(post("action=FILE_SEARCH_REQUEST&subaction=ADVANCED_SEARCH&" + fields), "box2bChecked");
  }

  static Set<Integer> listed(int folder) throws Exception {
    return boxes(post("action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + folder), "box2bChecked");
  }

  @Test
  void favoritesAreAddedListedAndDeleted() throws Exception {
    String n = "fav" + System.nanoTime();
    int f = upload(folder(n), n + ".txt");
    assertTrue(post("action=FILE_MANAGE_REQUEST&subaction=ADD_NEW_FAVORITE&favoriteResId=" + f).matches("(?s).*RESULT.?true.*"));
    assertTrue(boxes(post("action=FAVORITE_REQUEST&subaction=SHOW_FAVORITE"), "box2bChecked").contains(f));
    assertFalse(boxes(post("action=FAVORITE_REQUEST&subaction=DELETE&delResIdList=" + f), "box2bChecked").contains(f));
  }

  /** Copy keeps the source, cut moves it, both land in the folder browsed last; delete takes a file out of its folder. */
  @Test
  void clipboardCopiesMovesAndDeletes() throws Exception {
    String n = "clip" + System.nanoTime();
    int a = folder(n + "a"), b = folder(n + "b");
    int kept = upload(a, n + "1.txt"), moved = upload(a, n + "2.txt");
    post("action=EDIT_REQUEST&subaction=COPY_RESOURCE_ACTION&resId=" + a + "&editResIdList=" + kept);
    post("action=EDIT_REQUEST&subaction=CUT_RESOURCE_ACTION&resId=" + a + "&editResIdList=" + moved);
    listed(b);
    String board = post("action=EDIT_REQUEST&subaction=PASTE_RESOURCE_FORM");
    assertTrue(board.contains(kept + "::COPY::F") && board.contains(moved + "::CUT::F"), board);
    post("action=EDIT_REQUEST&subaction=PASTE_RESOURCE_ACTION&pasteList=" + kept + "::COPY::F&pasteList=" + moved + "::CUT::F");
    Set<Integer> inB = listed(b);
    assertEquals(Set.of(kept), listed(a));
    assertEquals(2, inB.size());
    assertTrue(inB.contains(moved) && !inB.contains(kept));
    post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + a + "&delResIdList=" + kept);
    assertEquals(Set.of(), listed(a));
  }

  /** Paste with nothing chosen in the clipboard list pastes the whole stored clipboard. */
  @Test
  void pasteWithNothingChosenPastesTheClipboard() throws Exception {
    String n = "all" + System.nanoTime();
    int a = folder(n + "a"), b = folder(n + "b"), moved = upload(a, n + ".txt");
    post("action=EDIT_REQUEST&subaction=CUT_RESOURCE_ACTION&resId=" + a + "&editResIdList=" + moved);
    listed(b);
    post("action=EDIT_REQUEST&subaction=PASTE_RESOURCE_ACTION");
    assertTrue(listed(b).contains(moved));
  }

  /** A pasted copy and a cut file keep their PDF_Enabled, so converting another file makes its PDF only. */
  @Test
  void pasteAndCutQueueNoPdf() throws Exception {
    String n = "pdf" + System.nanoTime(), e = "action=EDIT_REQUEST&subaction=", like = "SELECT COUNT(*) FROM doc_resources WHERE FR_Name LIKE ?";
    int a = folder(n + "a"), kept = upload(a, n + "1.txt"), moved = upload(a, n + "2.txt"), other = upload(a, n + "3.txt");
    post(e + "COPY_RESOURCE_ACTION&resId=" + a + "&editResIdList=" + kept);
    post(e + "CUT_RESOURCE_ACTION&resId=" + a + "&editResIdList=" + moved);
    listed(folder(n + "b"));
    post(e + "PASTE_RESOURCE_ACTION&pasteList=" + kept + "::COPY::F&pasteList=" + moved + "::CUT::F");
    assertEquals(0, id(like + " AND PDF_Enabled IS NOT NULL", n + "%"));
    post("action=FILE_MANAGE_REQUEST&subaction=PDF_CONVERSION&resId=" + a + "&fwResId=" + other + "&watermark=");
    for (int i = 0; i < 100 && (id(like, n + "3.pdf") == 0 || id(like + " AND PDF_Enabled='W'", n + "%") > 0); i++) {Thread.sleep(100);}
    assertEquals(1, id(like, n + "%.pdf"));
  }

  /** A deleted file shows in the recycle bin and is restored into its folder from there. */
  @Test
  void recycleBinRestoresADeletedFile() throws Exception {
    String n = "bin" + System.nanoTime();
    int a = folder(n);
    int f = upload(a, n + ".txt");
    post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + a + "&delResIdList=" + f);
    String bin = post("action=RECYCLE_REQUEST&subaction=RECYCLE_MAIN");
    assertTrue(boxes(bin, "fCheck\\d+").contains(f) && bin.contains("align=\"left\">" + n + ".txt<br>"), bin);
    post("action=RECYCLE_REQUEST&subaction=RECYCLE_ACTION_RESTORE&fCheck0=" + f);
    assertEquals(Set.of(f), listed(a));
  }

  /** A deleted file whose name holds markup is listed in the recycle bin with that markup as text. */
  @Test
  void recycleBinShowsAMarkupNameAsText() throws Exception {
    String n = "bin" + System.nanoTime();
    int a = folder(n);
    int f = upload(a, n + ".txt");
    post("action=FILE_MANAGE_REQUEST&subaction=RENAME&resId=" + f + "&resName=%3Cb%3E" + n + "%3C%2Fb%3E.txt");
    post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + a + "&delResIdList=" + f);
    String bin = post("action=RECYCLE_REQUEST&subaction=RECYCLE_MAIN");
    assertTrue(bin.contains("align=\"left\">&lt;b&gt;" + n + "&lt;/b&gt;.txt<br>") && !bin.contains("<b>" + n), bin);
  }

  /** A file deleted by one user is not in another user's recycle bin. */
  @Test
  void recycleBinHoldsOnlyTheCallersDeletions() throws Exception {
    String n = "bin" + System.nanoTime();
    int a = folder(n);
    int f = upload(a, n + ".txt");
    post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + a + "&delResIdList=" + f);
    String admin = cookie;
    cookie = null;
    HttpURLConnection c = open("", null);
    c.getOutputStream().write("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=system&password=system".getBytes());
    c.getResponseCode();
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
    try {
      assertFalse(boxes(post("action=RECYCLE_REQUEST&subaction=RECYCLE_MAIN"), "fCheck\\d+").contains(f));
    } finally {
      cookie = admin;
    }
  }

  /** A file just uploaded is indexed: content search finds it, and the advanced search looks in the folder chosen. */
  @Test
  void contentSearchFindsANewUploadInTheChosenFolder() throws Exception {
    String n = "idx" + System.nanoTime(), q = "action=FILE_SEARCH_REQUEST&subaction=";
    int a = folder(n), empty = folder(n + "e"), f = upload(a, n + ".txt", "zebra" + n);
    Set<Integer> found = Set.of();
    for (int i = 0; i < 40 && found.isEmpty(); i++) {
      Thread.sleep(250);
      found = boxes(post(q + "FILE_SEARCH&search_folderId=0&file=file_content&search_key=zebra" + n), "box2bChecked");
    }
    assertEquals(Set.of(f), found);
    for (int folder : new int[] {a, empty}) {
      String form = post(q + "SHOW_ADVANCED_SEARCH&search_folderId=" + folder);
      assertTrue(form.contains("name=\"CurrentPathResId\" value=\"" + folder + "\""), form);
      assertEquals(folder == a ? Set.of(f) : Set.of(), boxes(post(q + "ADVANCED_SEARCH&wfStatus=-1&search_folderId=" + folder
          + "&CurrentPathResId=" + folder + "&search_key=zebra" + n), "box2bChecked"));
    }
  }

  /** The last page of a content search with a single hit lists that hit. */
  @Test
  void contentSearchLastPageListsASingleHit() throws Exception {
    String n = "lp" + System.nanoTime();
    int f = upload(folder(n), n + ".txt", "gnu" + n);
    indexed("gnu" + n);
    assertEquals(Set.of(f), boxes(post("action=FILE_SEARCH_REQUEST&subaction=FILE_SEARCH&search_folderId=0&file=file_content&search_key=gnu" + n + "&direction=-9999"), "box2bChecked"));
  }

  /** The advanced search page's own form finds a file by a word of its content; a status choice keeps the hits of that status. */
  @Test
  void advancedSearchFormFindsContentByStatus() throws Exception {
    String n = "st" + System.nanoTime(), q = "action=FILE_SEARCH_REQUEST&subaction=";
    int f = upload(folder(n), n + ".txt", "yak" + n);
    for (int i = 0; i < 40 && boxes(post(q + "FILE_SEARCH&search_folderId=0&file=file_content&search_key=yak" + n), "box2bChecked").isEmpty(); i++) {Thread.sleep(250);}
    for (String status : new String[] {"", "2", "3"}) { // the form's first choice, then Approved, then Rejected
      String page = post(q + "SHOW_ADVANCED_SEARCH&search_folderId=0"), form = page.substring(page.indexOf("name=\"mainForm\""));
      Matcher m = Pattern.compile("<select name=\"wfStatus\">\\s*<option value=['\"]?(-?\\d+)").matcher(form);
      assertTrue(m.find());
      StringBuilder sent = new StringBuilder("search_key=yak" + n + "&wfStatus=" + (status.isEmpty() ? m.group(1) : status));
      for (m = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form.substring(0, form.indexOf("</form>"))); m.find(); ) {sent.append('&').append(m.group(1)).append('=').append(m.group(2));}
      if (status.equals("2")) {asi.edms.data.DocumentMgr.getInstance().setOwner(f, 2);} // as the task page's status form sets it
      assertEquals(status.equals("3") ? Set.of() : Set.of(f), boxes(post(sent.toString()), "box2bChecked"), status);
    }
  }

  /** Simple and advanced search find a file by name; a saved filter is listed, reruns the search and is deleted. */
  @Test
  void searchFindsByNameAndThroughASavedFilter() throws Exception {
    String n = "find" + System.nanoTime();
    int f = upload(folder(n), n + ".txt");
    String q = "action=FILE_SEARCH_REQUEST&search_folderId=0&subaction=";
    assertEquals(Set.of(f), boxes(post(q + "FILE_SEARCH&file=file_name&search_key=" + n + ".txt"), "box2bChecked"));
    assertEquals(Set.of(f), advanced("wfStatus=-1&FileName=" + n + ".txt"));
    post(q + "SAVE_FILTER_ACTION&wfStatus=-1&SearchName=" + n + "&FileName=" + n + ".txt");
    Matcher m = Pattern.compile("value=\"(\\d+)\" onclick=\"javascript:setFilterIdName\\(this, '\\d+', '" + n + "'").matcher(post(q + "GET_FILTER"));
    assertTrue(m.find(), "saved filter listed");
    assertEquals(Set.of(f), boxes(post(q + "ADVANCED_SEARCH&SearchID=" + m.group(1)), "box2bChecked"));
    assertFalse(post(q + "DELETE_FILTER&filterIdList=" + m.group(1)).contains(n));
  }

  /** A search key holding markup comes back on the result page as text. */
  @Test
  void searchKeyWithMarkupIsShownAsText() throws Exception {
    String page = post("action=FILE_SEARCH_REQUEST&search_folderId=0&subaction=FILE_SEARCH&file=file_name&search_key=%3Cb%3Ex%3C%2Fb%3E");
    assertTrue(page.contains("name=\"search_key\" value=\"&lt;b&gt;x&lt;/b&gt;\"") && !page.contains("<b>x</b>"), page);
  }

  /** A status choice filters a search by file name or by title (no content word) by each file's status. */
  @Test
  void statusFiltersASearchByNameOrTitle() throws Exception {
    String n = "sn" + System.nanoTime();
    int f = upload(folder(n), n + ".txt", "hello", "T" + n);
    asi.edms.data.DocumentMgr.getInstance().setOwner(f, 2); // Approved, as the task page's status form sets it
    for (String by : new String[] {"FileName=" + n, "Title=T" + n}) {
      assertEquals(Set.of(f), advanced(by + "&wfStatus=2"), by);
      assertEquals(Set.of(), advanced(by + "&wfStatus=3"), by);
    }
  }

  /** The fields the folder picker's "Select this folder" sets on the advanced page limit its search to that folder. */
  @Test
  void folderChosenInThePickerScopesTheSearch() throws Exception {
    String n = "pk" + System.nanoTime();
    int a = folder(n), empty = folder(n + "e"), f = upload(a, n + ".txt");
    for (int chosen : new int[] {a, empty}) {
      StringBuilder sent = new StringBuilder("wfStatus=-1&FileName=" + n);
      Matcher m = Pattern.compile("f\\.(\\w+)\\.value = \"" + chosen + "\"").matcher(post("action=FILE_SEARCH_REQUEST&subaction=BROWSE&RELATIVEPATH=" + chosen));
      while (m.find()) {sent.append('&').append(m.group(1)).append('=').append(chosen);}
      assertEquals(chosen == a ? Set.of(f) : Set.of(), advanced(sent.toString()), sent.toString());
    }
  }

  /** "Select this folder" shows the chosen path on the link that opened the picker, on a result page too (there Refine search comes first). */
  @Test
  void pickerShowsThePathOnTheLinkThatOpenedIt() throws Exception {
    String n = "pl" + System.nanoTime(), q = "action=FILE_SEARCH_REQUEST&search_folderId=0&subaction=";
    Matcher s = Pattern.compile("querySelector\\(\"a\\.(\\w+)(?:\\[href\\*=(\\w+)\\])?\"\\)").matcher(post(q + "BROWSE&RELATIVEPATH=" + folder(n)));
    assertTrue(s.find(), "picker names the link");
    for (String page : new String[] {"SHOW_ADVANCED_SEARCH", "ADVANCED_SEARCH&wfStatus=-1&FileName=" + n}) {
      Matcher m = Pattern.compile("<a class=[\"']" + s.group(1) + "[\"']\\s+href=[\"']([^\"']*" + (s.group(2) == null ? "" : s.group(2)) + "[^\"']*)").matcher(post(q + page));
      assertTrue(m.find() && m.group(1).contains("searchBrowse"), page);
    }
  }

  /** Saved searches opened from the list one after another each run their own criteria with their page's OK. */
  @Test
  void savedSearchesOpenedInTurnRunTheirOwnCriteria() throws Exception {
    String n = "sv" + System.nanoTime(), q = "action=FILE_SEARCH_REQUEST&search_folderId=0&subaction=";
    int a = folder(n), f1 = upload(a, n + "1.txt"), f2 = upload(a, n + "2.txt", "emu" + n);
    indexed("emu" + n);
    post(q + "SAVE_FILTER_ACTION&wfStatus=-1&SearchName=" + n + "1&FileName=" + n + "1.txt");
    post(q + "SAVE_FILTER_ACTION&wfStatus=-1&SearchName=" + n + "2&search_key=emu" + n);
    String list = post(q + "GET_FILTER");
    for (int i : new int[] {1, 2, 1}) {
      Matcher m = Pattern.compile("value=\"(\\d+)\" onclick=\"javascript:setFilterIdName\\(this, '\\d+', '" + n + i + "'").matcher(list);
      assertTrue(m.find());
      String form = post(q + "GET_FILTER_PROP&SearchID=" + m.group(1)), sent = "wfStatus=-1";
      form = form.substring(form.indexOf("name=\"mainForm\""), form.indexOf("</form>", form.indexOf("name=\"mainForm\"")));
      for (m = Pattern.compile("type=\"(?:hidden|text)\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form); m.find(); ) {sent += "&" + m.group(1) + "=" + m.group(2);}
      assertEquals(Set.of(i == 1 ? f1 : f2), boxes(post(sent), "box2bChecked"), "saved search " + i);
    }
  }

  /** A search saved from the advanced page shows, opened again, its folder's path on its Search path link, or Whole system without one. */
  @Test
  void savedSearchOpenedAgainShowsItsFolderPath() throws Exception {
    String n = "sp" + System.nanoTime(), q = "action=FILE_SEARCH_REQUEST&subaction=";
    for (int chosen : new int[] {0, folder(n)}) {
      String form = post(q + "SHOW_ADVANCED_SEARCH&search_folderId=" + chosen), sent = "wfStatus=-1&SearchName=" + n + chosen;
      form = form.substring(form.indexOf("name=\"mainForm\""), form.indexOf("</form>", form.indexOf("name=\"mainForm\"")));
      for (Matcher m = Pattern.compile("type=\"(?:hidden|text)\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form); m.find(); ) {sent += "&" + m.group(1) + "=" + java.net.URLEncoder.encode(m.group(2), "UTF-8");}
      post(sent.replace("subaction=ADVANCED_SEARCH", "subaction=SAVE_FILTER_ACTION")); // the page's Save search button
      Matcher m = Pattern.compile("value=\"(\\d+)\" onclick=\"javascript:setFilterIdName\\(this, '\\d+', '" + n + chosen + "'").matcher(post(q + "GET_FILTER"));
      assertTrue(m.find());
      String path = chosen == 0 ? "Whole system" : asi.edmsapi.EdmsFileManager.getLogicalPath(chosen, "D0001");
      String link = "searchBrowse('a'," + chosen + ")\" title=\"" + path + "\">" + path + "</a>";
      assertTrue(post(q + "GET_FILTER_PROP&SearchID=" + m.group(1)).contains(link), link);
    }
  }

  /** A content word with the document's title finds it; its file name given as the title does not. */
  @Test
  void contentWordWithTitleComparesTheTitle() throws Exception {
    String n = "ti" + System.nanoTime();
    int f = upload(folder(n), n + ".txt", "gnu" + n, "Title " + n);
    indexed("gnu" + n);
    assertEquals(Set.of(f), advanced("wfStatus=-1&search_key=gnu" + n + "&Title=Title+" + n));
    assertEquals(Set.of(), advanced("wfStatus=-1&search_key=gnu" + n + "&Title=" + n + ".txt"));
  }

  /** Each user page defines every function its links, buttons and rows call (scripts are inline). */
  @Test
  void userPagesDefineTheFunctionsTheyCall() throws Exception {
    String n = "pg" + System.nanoTime(), q = "action=FILE_SEARCH_REQUEST&search_folderId=0&subaction=";
    int a = folder(n), f = upload(a, n + ".txt");
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=" + a + "&folder_name=" + n + "s");
    post(q + "SAVE_FILTER_ACTION&wfStatus=1&SearchName=" + n + "&FileName=" + n);
    post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + a + "&delResIdList=" + upload(a, n + "d.txt"));
    Set<String> builtIn = Set.of("alert", "confirm", "return", "window", "history", "setTimeout");
    for (String page : new String[] {"action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=" + a, "action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + a, "action=FILE_MANAGE_REQUEST&subaction=SHOW_NEW_FILE",
        "action=RECYCLE_REQUEST&subaction=RECYCLE_MAIN", "action=CALENDAR_REQUEST&subaction=SHOW_MONTH", q + "FILE_SEARCH&file=file_name&search_key=" + n,
        q + "ADVANCED_SEARCH&wfStatus=1&FileName=" + n, "action=FILE_SEARCH_REQUEST&subaction=SHOW_ADVANCED_SEARCH&search_folderId=" + a,
        q + "GET_FILTER", q + "SHOW_SEARCH_HITS&resId=" + f, q + "BROWSE&RELATIVEPATH=" + a}) {
      String html = HttpServerTest.withScripts(post(page));
      Set<String> defined = new TreeSet<>(builtIn), called = new TreeSet<>();
      Matcher m = Pattern.compile("function (\\w+)").matcher(html);
      while (m.find()) {defined.add(m.group(1));}
      m = Pattern.compile("(?:\\son\\w+=\"|javascript:\\{?|^)(\\w+)\\(", Pattern.MULTILINE).matcher(html);
      while (m.find()) {called.add(m.group(1));}
      called.removeAll(defined);
      assertTrue(called.isEmpty(), page + " calls " + called);
    }
  }

  // Rights of a plain user, item by item: cut, delete and the recycle bin's delete

  /** Logs in a new registered user who has the given level (read 1, write 2, delete 4, admin 8) on each resource, as its Share or Permissions page saves it. */
  static String plainUser(int[] res, int[] level) throws Exception {
    String login = "pu" + System.nanoTime();
    post("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + login + "&password=pw1&password_tmp=pw1&first_name=P&last_name=U"
        + "&e_mail=pu@localhost&company=Co&country=US&accountNum=7&chosenDomainList=D0001");
    String user = DocumentActionJobsTest.sql("SELECT User_ID FROM users WHERE User_Login=?", login);
    for (int i = 0; i < res.length; i++) {
      String sub = id("SELECT FR_Type='D' FROM doc_resources WHERE Doc_Resource_ID=?", "" + res[i]) == 1 ? "FOLDER_SHARE" : "FILE_ACL_CONTROL";
      post("action=FILE_MANAGE_REQUEST&subaction=" + sub + "&parentResId=1&resId=" + res[i] + "&TREATMENT=2&ASSIGNED_PERMISSION=U0001,P,31&ASSIGNED_PERMISSION=" + user + ",P," + level[i]);
    }
    return HttpServerTest.login(base, login, "pw1");
  }

  /** A cut list checks each item with its own right: a folder needs admin, a file delete, whatever came before it in the list. */
  @Test
  void cutChecksEachItemWithItsOwnRight() throws Exception {
    String n = "cr" + System.nanoTime();
    int admin = folder(n + "a"), file = upload(folder(n + "f"), n + ".txt"), write = folder(n + "w");
    String own = cookie;
    cookie = plainUser(new int[] {admin, file, write}, new int[] {9, 9, 3});
    try {
      post("action=EDIT_REQUEST&subaction=CUT_RESOURCE_ACTION&resId=1&editResIdList=" + admin + "::" + file + "::" + write);
      String board = post("action=EDIT_REQUEST&subaction=PASTE_RESOURCE_FORM");
      assertTrue(board.contains("\"" + admin + "::CUT") && !board.contains("\"" + file + "::CUT") && !board.contains("\"" + write + "::CUT"), board);
    } finally {
      cookie = own;
    }
  }

  /** A delete list checks each item with its own right: a folder after a file still needs admin. */
  @Test
  void deleteChecksEachItemWithItsOwnRight() throws Exception {
    String n = "dr" + System.nanoTime();
    int file = upload(folder(n + "f"), n + ".txt"), dir = folder(n + "d");
    String own = cookie;
    cookie = plainUser(new int[] {file, dir}, new int[] {5, 5});
    try {
      post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=1&delResIdList=" + file + "::" + dir);
      assertEquals(file, id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=? AND Status='D'", n + ".txt"));
      assertEquals(dir, id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=? AND Status='C'", n + "d"));
    } finally {
      cookie = own;
    }
  }

  /** The recycle bin deletes for good a file its user deleted, but not a file the user may only read. */
  @Test
  void recycleBinDeletesOnlyWhatTheUserMayDelete() throws Exception {
    String n = "pr" + System.nanoTime();
    int a = folder(n), mine = upload(a, n + "m.txt"), read = upload(a, n + "r.txt");
    String own = cookie;
    cookie = plainUser(new int[] {mine, read}, new int[] {5, 1});
    try {
      post("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + a + "&delResIdList=" + mine);
      assertEquals(Set.of(mine), boxes(post("action=RECYCLE_REQUEST&subaction=RECYCLE_MAIN"), "fCheck\\d+"));
      post("action=RECYCLE_REQUEST&subaction=RECYCLE_ACTION_DELETE&fCheck0=" + mine + "&fCheck1=" + read);
      assertEquals(mine, id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=? AND Status='P'", n + "m.txt"));
      assertEquals(read, id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=? AND Status='C'", n + "r.txt"));
    } finally {
      cookie = own;
    }
  }
}
