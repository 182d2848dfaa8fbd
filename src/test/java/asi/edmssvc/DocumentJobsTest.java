package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Document jobs of the file manager (browse, download, create), as the logged-in administrator. */
public class DocumentJobsTest {
  static Server server;
  static String base, cookie;
  static int folder;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    HttpURLConnection c = open("", null);
    c.getOutputStream().write("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin".getBytes());
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
    String name = "jobs" + System.nanoTime();
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    folder = id(name);
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpURLConnection open(String query, String type) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?" + query).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    return c;
  }

  static byte[] read(HttpURLConnection c) throws Exception {
    return (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
  }

  /** A FILE_MANAGE_REQUEST posted as a form; the reply body. */
  static String fm(String form) throws Exception {
    HttpURLConnection c = open("", null);
    c.getOutputStream().write(("action=FILE_MANAGE_REQUEST&subaction=" + form).getBytes("UTF-8"));
    return new String(read(c), "UTF-8");
  }

  /** The file upload form of the new-file page, posted into the test folder. */
  static void upload(String name, String content, String extra) throws Exception {
    upload("CREATE_NEW_FILE&resId=" + folder, name, content, extra);
  }

  /** The file upload form posted with the given subaction and target. */
  static void upload(String subaction, String name, String content, String extra) throws Exception {
    String b = "----jobs", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
    StringBuilder body = new StringBuilder();
    for (String f : ("saveAs=" + name + "&versionOption=C&docType=1" + extra).split("&")) {
      String[] kv = f.split("=", 2);
      body.append(part).append(kv[0]).append("\"\r\n\r\n").append(kv[1]).append("\r\n");
    }
    body.append(part).append("uploadfile\"; filename=\"" + name + "\"\r\n\r\n" + content + "\r\n--" + b + "--\r\n");
    HttpURLConnection c = open("action=FILE_MANAGE_REQUEST&subaction=" + subaction, "multipart/form-data; boundary=" + b);
    c.getOutputStream().write(body.toString().getBytes("UTF-8"));
    assertEquals(302, c.getResponseCode());
  }

  static byte[] download(int id) throws Exception {
    return read(open("action=FILE_MANAGE_REQUEST&subaction=FILE_VALIDATE_DOWNLOAD&resId=" + id, null));
  }

  static String column(String expression, int id) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      PreparedStatement st = cn.prepareStatement("SELECT " + expression + " FROM doc_resources WHERE Doc_Resource_ID=?");
      st.setInt(1, id);
      ResultSet rs = st.executeQuery();
      rs.next();
      return rs.getString(1);
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  static int id(String name) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      PreparedStatement st = cn.prepareStatement("SELECT MAX(Doc_Resource_ID) FROM doc_resources WHERE FR_Name=?");
      st.setString(1, name);
      ResultSet rs = st.executeQuery();
      rs.next();
      return rs.getInt(1);
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  /** A folder set as home is the Home link from then on; the list, tree and new-files views show the folder. */
  @Test
  void browseAndSetHome() throws Exception {
    try {
      assertTrue(fm("SET_AS_HOME&resId=" + folder).contains("ok"));
      assertTrue(fm("BROWSER&resId=1").contains("openFolder('" + folder + "');\">Home"));
    } finally {
      fm("SET_AS_HOME&resId=1");
    }
    upload("seen.txt", "x", "");
    assertTrue(fm("TREE_BROWSER&resId=" + folder).contains("seen.txt"));
    assertTrue(fm("SHOW_NEW_FILE").contains(">File Watch List</title>"));
  }

  /** The name, date and size sort links of the list order its rows by their column, both ways. */
  @Test
  void columnSortLinksOrderTheRows() throws Exception {
    String name = "sort" + System.nanoTime(), page = null;
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    for (String f : new String[] {"b:bbb", "c:cc", "a:a"}) {
      upload("CREATE_NEW_FILE&resId=" + id(name), f.charAt(0) + ".txt", f.substring(2), "");
      Thread.sleep(1100);
    }
    for (String[] c : new String[][] {{"UPPER(d.FR_Name)", "abc"}, {"d.Create_Date", "bca"}, {"l.File_Size", "acb"}}) {
      for (String order : new String[] {"ASC", "DESC"}) {
        page = fm("BROWSER&resId=" + id(name) + "&columnName=" + c[0] + "&columnOrder=" + order);
        String rows = "";
        for (int i = page.indexOf(".txt</"); i > 0; i = page.indexOf(".txt</", i + 1)) {rows += page.charAt(i - 1);}
        assertEquals(order.equals("ASC") ? c[1] : new StringBuilder(c[1]).reverse().toString(), rows, c[0] + " " + order);
      }
      assertTrue(page.contains("orderBy('" + c[0] + "')"), "the list links the sort");
    }
    fm("BROWSER&resId=" + folder); // the other jobs create in the folder browsed last
  }

  /** An uploaded file downloads as sent; a file made from an uploaded template holds the template's content, the typed title and notes, and is no template itself. */
  @Test
  void uploadDownloadAndTemplate() throws Exception {
    upload("up.txt", "uploaded body", "");
    assertEquals("uploaded body", new String(download(id("up.txt"))));
    upload("form.txt", "template body", "&asTemplate=on");
    assertTrue(fm("SHOW_CREATE_FILE_FROM_TEMPLATE&resId=" + folder).contains("<option value=\"" + id("form.txt") + "\">"));
    fm("CREATE_FILE_FROM_TEMPLATE&resId=" + folder + "&selectTemplates=" + id("form.txt") + "&saveAs=made.txt&fileTitle=Made+title&notes=notes+longer+than+ten");
    assertEquals("template body", new String(download(id("made.txt"))));
    assertEquals("template body", new String(download(id("form.txt"))), "the template stays intact");
    assertEquals("Made title|notes longer than ten|0", column("CONCAT(Title, '|', Notes, '|', Template_Flag)", id("made.txt")));
    assertTrue(!fm("SHOW_CREATE_FILE_FROM_TEMPLATE&resId=" + folder).contains("<option value=\"" + id("made.txt") + "\">"));
  }

  /** Names with + and % (uploads as the page sends their Save As, a folder made on the page and one made in the client) are stored, listed and opened as typed; the same name uploaded again is its next version, and the clipboard's copy keeps the name. */
  @Test
  void namesWithPlusAndPercentKeepTheirNames() throws Exception {
    String name = "names" + System.nanoTime();
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    upload("CREATE_NEW_FILE&resId=" + id(name), "a%2Bb.txt", "plus", "");
    upload("CREATE_NEW_FILE&resId=" + id(name), "50%25 off.txt", "percent", "");
    fm("CREATE_NEW_FOLDER&resId=" + id(name) + "&folder_name=100%25+done");
    read(open("action=DIRMON_REQUEST&subaction=addfolder&userid=U0001&domainid=D0001&parentid=" + id(name) + "&frname=x%252By%2B%2526%2Bz", null));
    String page = fm("BROWSER&resId=" + id(name));
    for (String n : new String[] {"a+b.txt", "50% off.txt", "100% done", "x+y &amp; z"}) {assertTrue(page.contains("\">" + n + "</font>"), n + ": " + page);}
    upload("CREATE_NEW_FILE&resId=" + id(name), "a%2Bb.txt", "plus again", "");
    assertEquals("plus again", new String(download(id("a+b.txt"))));
    assertEquals("1", column("(SELECT Version_Name FROM doc_versions v WHERE v.Doc_Resource_ID=doc_resources.Doc_Resource_ID)", id("a+b.txt")), "the next version");
    assertEquals("percent", new String(download(id("50% off.txt"))));
    assertTrue(fm("BROWSER&resId=" + id("100% done")).contains("\\" + name + "\\100% done</td>"));
    read(open("action=EDIT_REQUEST&subaction=COPY_RESOURCE_ACTION&resId=" + id(name) + "&editResIdList=" + id("50% off.txt"), null));
    read(open("action=EDIT_REQUEST&subaction=PASTE_RESOURCE_ACTION&pasteList=" + id("50% off.txt") + "::COPY::F", null)); // into the folder browsed last
    assertEquals(String.valueOf(id("100% done")), column("Parent_FR_ID", id("50% off.txt")), "the clipboard's copy keeps the name");
    fm("BROWSER&resId=" + folder); // the other jobs create in the folder browsed last
  }

  /** Upload document on the properties page of a file named with % replaces its content, posted to the page's form action as a browser sends it. */
  @Test
  void uploadDocumentOfANameWithPercent() throws Exception {
    String name = "updoc" + System.nanoTime();
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    upload("CREATE_NEW_FILE&resId=" + id(name), "75%25 up.txt", "old", "");
    String page = new String(read(open("action=PROPERTY_REQUEST&subaction=SHOW_UPLOAD_DOCUMENT&resId=" + id("75% up.txt"), null)));
    HttpURLConnection c = open(page.replaceAll("(?s).*<form name=\"mainForm\"[^>]*action=\"[^?\"]*\\?([^\"]*)\".*", "$1").replace("&amp;", "&").replace(" ", "%20"), "multipart/form-data; boundary=b");
    c.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"n.txt\"\r\n\r\nnew\r\n--b--\r\n".getBytes());
    assertEquals(200, c.getResponseCode());
    assertEquals("new", new String(download(id("75% up.txt"))));
    fm("BROWSER&resId=" + folder);
  }

  /** A URL item whose link holds + and % (sent as the New url page sends it) is stored and linked in the list as typed; the same link again is refused, the page keeping it as typed. */
  @Test
  void urlLinkWithPlusAndPercentKeepsItsLink() throws Exception {
    String name = "url" + System.nanoTime(), link = "http://localhost/" + name + "/a+b/50%25?q=x+y&r=1";
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    fm("BROWSER&resId=" + id(name)); // the URL is made in the folder browsed last
    String sent = "CREATE_NEW_URL&resId=" + id(name) + "&description=d&urlLink=" + URLEncoder.encode(link.replace("%", "%25").replace("+", "%2B"), "UTF-8");
    assertTrue(fm(sent).contains("<a href=\"" + link.replace("&", "&amp;") + "\" target=\"new\">"));
    assertTrue(fm(sent).contains("name=\"urlLink\" value=\"" + link.replace("&", "&amp;") + "\""), "refused, the link kept as typed");
    fm("BROWSER&resId=" + folder);
  }

  /** Image edit (row menu) and new file template (toolbar) are reached from the file browser. */
  @Test
  void imageEditAndNewTemplateReachedFromTheBrowser() throws Exception {
    upload("edit.txt", "x", "");
    String page = HttpServerTest.withScripts(fm("BROWSER&resId=" + folder));
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[\"Edit image\", \"goUrl\\('([^\"]*)\" \\+ id \\+ \"([^']*)' \\+ resId").matcher(page);
    assertTrue(m.find() && page.contains("onFileMenu(" + id("edit.txt") + ","), page);
    String edit = new String(read(open(m.group(1) + id("edit.txt") + m.group(2) + folder, null)));
    assertTrue(edit.contains("<h3>Edit file</h3>") && edit.contains("name=\"fileResId\" value=\"" + id("edit.txt") + "\""), edit);
    m = java.util.regex.Pattern.compile("goUrl\\('action=FILE_MANAGE_REQUEST&subaction=([^']*)' \\+ resId\\);\">New template<").matcher(page);
    assertTrue(m.find(), page);
    String form = fm(m.group(1) + folder);
    assertTrue(form.contains("<h3>New file template</h3>") && form.contains("name=\"asTemplate\" checked"), form);
  }

  /** Text files typed in are stored with their content, open in the edit panel and save their edit; the selected ones zip into a new document. */
  @Test
  void textFilesAndZip() throws Exception {
    fm("CREATE_TXT_FILE&resId=" + folder + "&saveAs=a.txt&filecontent=line+one&fileTitle=t&notes=n");
    fm("CREATE_TXT_FILE&resId=" + folder + "&saveAs=b.txt&filecontent=two&fileTitle=t&notes=n");
    assertEquals("line one", new String(download(id("a.txt"))));
    HttpURLConnection empty = open("", null);
    empty.getOutputStream().write(("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=" + folder + "&saveAs=e.txt&filecontent=").getBytes());
    assertTrue(fm(empty.getHeaderField("Location").replaceAll(".*subaction=", "")).contains("alert(\"There is no content in the file"), "the refusal reaches the page");
    String panel = fm("EDIT_TXT_PANEL&resId=" + folder + "&fileName=a.txt");
    assertTrue(panel.contains("value=\"CREATE_TXT_FILE\"") && panel.contains("\">line one</textarea>"), panel);
    fm("CREATE_TXT_FILE&resId=" + folder + "&fileName=a.txt&saveAs=a.txt&filecontent=line+edited&fileTitle=&notes=&versionOption=C&docType=1");
    assertEquals("line edited", new String(download(id("a.txt"))));
    assertEquals("1", column("(SELECT Version_Name FROM doc_versions v WHERE v.Doc_Resource_ID=doc_resources.Doc_Resource_ID)", id("a.txt")));
    assertTrue(fm("SHOW_CREATE_ZIP_FILE&resId=" + folder + "&resIdStr=" + id("a.txt") + "::" + id("b.txt")).contains("<option value=\"" + id("b.txt") + "\">b.txt"));
    fm("CREATE_ZIP_FILE&targetFolderResId=" + folder + "&saveAs=ab.zip&versionOption=C&docType=1&fileList=" + id("a.txt") + "&fileList=" + id("b.txt"));
    ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(download(id("ab.zip"))));
    TreeSet names = new TreeSet();
    for (ZipEntry e; (e = z.getNextEntry()) != null;) {names.add(e.getName());}
    assertEquals("[a.txt, b.txt]", names.toString());
  }

  /** An uploaded text file previews as sent; the markup view names the file's markup copy. */
  @Test
  void previewAndMarkup() throws Exception {
    upload("pre.txt", "preview body", "");
    String q = "subaction=FILE_PREVIEW&resId=" + id("pre.txt");
    assertTrue(new String(read(open("action=WAP_PROPERTY_REQUEST&" + q, null))).contains("virtual\">preview body</textarea>"));
    assertTrue(new String(read(open("action=VIEWCAFE_REQUEST&" + q, null))).contains("MarkupFiles/" + id("pre.txt") + ".xms<"));
  }

  /** A bookmark (opening its URL, its description on its property page), a web meeting and a virtual document for a file are listed in their folder; the workflow file picker names the file. */
  @Test
  void bookmarkMeetingAndVirtualDocument() throws Exception {
    fm("CREATE_NEW_URL&resId=" + folder + "&urlLink=http://example.org/doc&description=bookmark+note");
    fm("CREATE_NEW_WEB_MEETING&resId=" + folder + "&meetingName=weekly");
    fm("CREATE_TXT_FILE&resId=" + folder + "&saveAs=real.txt&filecontent=r&fileTitle=t&notes=n");
    String form = fm("SHOW_CREATE_VIRTUAL_DOCUMENT&resId=" + folder + "&currentFolderid=" + folder + "&virtualName=q+%22x%22+5%25+%26amp%3B");
    assertTrue(form.contains("name=\"currentFolderid\" value=\"" + folder + "\"") && form.contains("value=\"q &quot;x&quot; 5% &amp;amp;\""), form);
    assertTrue(fm("CREATE_VIRTUAL_DOCUMENT&currentFolderid=" + folder + "&realResouceId=" + id("real.txt") + "&virtualName=alias")
        .contains("virtual resource alias was created"));
    upload("ADD_SUBFILE&resId=" + id("alias"), "sub.txt", "s", "");
    assertTrue(fm("BROWSER&resId=" + id("alias")).contains("fvalidateDownload(" + id("sub.txt") + ");"), "the sub-file is listed in the virtual document");
    String pick = new String(read(open("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SELECT_FILE&resId=" + folder, null)));
    assertTrue(pick.contains("//-->real.txt<!--"), "the workflow file picker names the file: " + pick);
    String page = fm("BROWSER&resId=" + folder);
    assertTrue(page.contains("displayProperty('" + id("http://example.org/doc") + "', 'URL_PROPERTY')"), page);
    assertTrue(page.contains("<a href=\"http://example.org/doc\" target=\"new\">"), page);
    String url = new String(read(open("action=PROPERTY_REQUEST&subaction=URL_PROPERTY&resId=" + id("http://example.org/doc"), null)));
    assertTrue(url.contains(">bookmark note<"), url);
    assertTrue(page.contains(">weekly<") && page.contains("fvalidateDownload(" + id("real.txt") + ");\"><font color=\"blue\">alias<"), page);
  }

  /** The workflow file picker shows a file with the icon of its file type, as the folder list does. */
  @Test
  void filePickerIconOfFileType() throws Exception {
    String name = "pick" + System.nanoTime();
    fm("CREATE_NEW_FOLDER&resId=" + folder + "&folder_name=" + name);
    upload("CREATE_NEW_FILE&resId=" + id(name), "picked.txt", "p", "");
    String pick = new String(read(open("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SELECT_FILE&resId=" + id(name), null)));
    assertTrue(pick.contains("icons/icon_txt.gif") && pick.contains("//-->picked.txt<!--"), pick);
  }
}
