/*
 * Drives the document service over HTTP as the administrator, checking links, person search,
 * comments, spelling, certificates and workflow task actions. One front servlet is started and
 * logged into once, and this class's post sends the session cookie that the login reply set.
 * Workflow cases instead go through WorkflowJobsTest's server, cookie and helpers, started and
 * stopped alongside. Cases make their own items with nanoTime-based names, then check replies by
 * substring or regex and read ids from the database. The shared task from task is made once and
 * reused, and renameTask changes its name, which tName follows.
 */
package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Document links and the person picker, as the administrator, through the front servlet. */
public class CollaborationJobsTest {
  static Server server;
  static String base;
  /**
   * Null until the login post in start; that reply's Set-Cookie name=value is kept and sent with
   * every later post of this class.
   */
  static String cookie;

  /**
   * The login post needs base, so the server must be up and its URL read first; the workflow
   * environment is started after for the cases that use it.
   */
  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    post("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin");
    WorkflowJobsTest.start();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
    WorkflowJobsTest.stop();
  }

  /**
   * Returns the status code, a space, the Location header and a newline, then the body, for
   * example "302 <location>\n<body>", or "null" in place of the location when none is sent.
   */
  static String post(String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    // Redirects are not followed, so a redirecting action shows its own status and Location rather
    // than the target page.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    c.getOutputStream().write(form.getBytes("UTF-8"));
    int code = c.getResponseCode();
    // Only the first reply's cookie is taken, so the session begun by the login lasts for the
    // whole class.
    if (cookie == null) {cookie = c.getHeaderField("Set-Cookie").split(";")[0];}
    // Below 400 the normal stream is read; from 400 up the error stream holds the body instead.
    return code + " " + c.getHeaderField("Location") + "\n" + new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
  }

  /** Two text files made in the root folder; their ids. */
  static int[] files() throws Exception {
    String n = "lk" + System.nanoTime();
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + "a.txt&filecontent=a&fileTitle=t&notes=n");
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + "b.txt&filecontent=b&fileTitle=t&notes=n");
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      java.sql.PreparedStatement st = cn.prepareStatement("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name LIKE ? ORDER BY FR_Name");
      st.setString(1, n + "%");
      ResultSet rs = st.executeQuery();
      rs.next();
      int a = rs.getInt(1);
      rs.next();
      return new int[] {a, rs.getInt(1)};
    } finally {
      // Released in finally so the pooled connection goes back even if the query throws.
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  /** The link page shows the file's path; the folder picker's up-level link opens the parent, its sixth argument. */
  @Test
  void linkPagePathAndFolderPickerUpLevel() throws Exception {
    // The Java literal is the text \\Public\lk, so the path cell must start with the root folder
    // and the new file's prefix.
    assertTrue(post("action=LINK_REQUEST&subaction=SHOW_LINK&resId=" + files()[0]).contains("<td>Current Path</td><td>\\\\Public\\lk"));
    String picker = post("action=FILE_SEARCH_REQUEST&subaction=BROWSE&RELATIVEPATH=1");
    // Matches the declaration of openFolderTree with six parameters whose body calls openFolder on
    // the sixth; the backreference \1 requires the same name in both places.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("function openFolderTree\\((?:\\w+, ){5}(\\w+)\\) \\{ openFolder\\(\\1\\); \\}").matcher(picker);
    // The up-level link's sixth argument is '0', which by the regex is what openFolder receives.
    assertTrue(picker.contains("javascript:{openFolderTree('1', '', 'Public', 0, '', '0');}") && m.find(), picker);
  }

  @Test
  void linkDocuments() throws Exception {
    int[] f = files();
    String L = "action=LINK_REQUEST&subaction=";
    String picker = post(L + "SELECT_LINK&srcResId=" + f[0] + "&resId=1");
    // The picker offers link type 1 as Related and has no cell holding just txt.
    assertTrue(picker.contains("<option value=\"1\">Related</option>") && !picker.contains("<td>txt</td>"), picker);
    // box2bChecked names the target as id followed by :F, the same value the picker's checkboxes
    // carry.
    post(L + "CREATE_LINK&resId=" + f[0] + "&box2bChecked=" + f[1] + ":F&LinkTypes=1");
    String page = post(L + "SHOW_LINK&resId=" + f[0]);
    // Captures the ChkLink value that comes before the target's displayProperty call; without
    // DOTALL both must sit on one line, which ties the checkbox to that link.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"ChkLink\" value=\"(\\d+)\".*displayProperty\\('" + f[1] + "'").matcher(page);
    assertTrue(m.find() && page.contains("function displayProperty(") && page.contains("function fvalidateDownload("), "link listed, its links work");
    post(L + "DELETE_LINK&resId=" + f[0] + "&ChkLink=" + m.group(1));
    // f[0] had only this one link, so after the delete no ChkLink box is left.
    assertFalse(post(L + "SHOW_LINK&resId=" + f[0]).contains("ChkLink"));
  }

  /** The add-link page pages through a folder, by its page links and by its OK with a page number, and links a file of page 2. */
  @Test
  void addLinkPagesThroughTheFolder() throws Exception {
    String n = "lp" + System.nanoTime(), L = "action=LINK_REQUEST&subaction=";
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + n);
    String folder = DocumentActionJobsTest.sql("SELECT MAX(Doc_Resource_ID) FROM doc_resources WHERE FR_Name=?", n);
    // The (?s) replaceAll reduces the whole picker page to the number after Items per page.
    int rows = Integer.parseInt(post(L + "SELECT_LINK&resId=" + folder).replaceAll("(?s).*Items per page: (\\d+).*", "$1"));
    // Makes rows + 1 files, one more than a page holds; counting from 10 keeps every suffix two
    // digits while rows is under 90, so names sort as their numbers, for example rows 20 gives
    // suffixes 10 to 30, 21 files.
    for (int i = 10; i <= 10 + rows; i++) {post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=" + folder + "&saveAs=" + n + i + ".txt&filecontent=x&fileTitle=t&notes=n");}
    String src = DocumentActionJobsTest.sql("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n + "10.txt"), last = DocumentActionJobsTest.sql("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n + (10 + rows) + ".txt");
    String page = post(L + "SELECT_LINK&srcResId=" + src + "&resId=" + folder);
    // Page one links to page two through fileBrowser and lacks the last file's checkbox.
    assertTrue(page.contains("function fileBrowser(") && page.contains("javascript:fileBrowser('" + folder + "', '2')") && !page.contains("value=\"" + last + ":F\""), page);
    // The page's form is sent again with its empty showPageNum filled with 2, which must show the
    // last file.
    page = post(DocumentActionJobsTest.form(page).replace("showPageNum=", "showPageNum=2") + "&LinkTypes=1");
    assertTrue(page.contains("value=\"" + last + ":F\""), page);
    post(L + "CREATE_LINK&resId=" + src + "&box2bChecked=" + last + ":F&LinkTypes=1");
    assertTrue(post(L + "SHOW_LINK&resId=" + src).contains("displayProperty('" + last + "'"));
  }

  @Test
  void pickPerson() throws Exception {
    String r = post("action=PERSON_SEARCH_REQUEST&subaction=PERSON_SEARCH&searchNickName=syst");
    // syst finds System User as U0002 and not U0001, and the page defines returnData to receive
    // the pick.
    assertTrue(r.contains("returnData('U0002','System User'") && !r.contains("returnData('U0001'") && r.contains("function returnData("), r);
    // the picker the compose page opens adds the person to the opener's recipients
    r = post("action=PERSON_SEARCH_REQUEST&subaction=PERSON_SEARCH&popup=1&searchNickName=syst");
    // The popup flag is kept as a hidden field so further searches stay in popup mode.
    assertTrue(r.contains("returnData('U0002'") && r.contains("function returnData(") && r.contains("opener.document.mainForm.recipients")
        && r.contains("name=\"popup\" value=\"1\""), r);
  }

  /** A person whose name holds an apostrophe is picked with the whole name. */
  @Test
  void pickPersonWithAnApostropheInTheName() throws Exception {
    String login = "ob" + System.nanoTime();
    // %27 is the URL-encoded apostrophe, so the stored last name is O'Brien.
    post("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + login + "&password=pw1&password_tmp=pw1&first_name=Pat&last_name=O%27Brien&chosenDomainList=D0001");
    String r = post("action=PERSON_SEARCH_REQUEST&subaction=PERSON_SEARCH&searchNickName=" + login);
    // The Java literal is ','Pat O\&#39;Brien',', so the whole name reaches returnData with its
    // apostrophe both HTML-encoded and backslash-escaped.
    assertTrue(r.contains("','Pat O\\&#39;Brien','"), r);
  }

  /**
   * Holds the shared task's current name; renameTask updates it so the Task: check on the comment
   * page holds whichever case runs first.
   */
  static String tName;
  static int[] task;

  /** One task, shared by the cases, started on a new document with a one-step template as WorkflowJobsTest does: task id, assignment id, document id. */
  static synchronized int[] task() throws Exception {
    if (task != null) {return task;}
    return task = WorkflowJobsTest.task(tName = "cj" + System.nanoTime());
  }

  @Test
  void commentOnAssignment() throws Exception {
    int[] k = task();
    String q = "?action=COMMENTS_REQUEST&subaction=COMMENT_MAIN&taskId=" + k[0] + "&asgnId=" + k[1];
    String form = WorkflowJobsTest.post(q, new byte[0], null);
    assertTrue(form.contains("name=\"COMMENT_CONTENT\""), form);
    // Takes the form action's query and unescapes it, for example
    // action="x?action=COMMENTS_REQUEST&amp;subaction=Y" gives
    // ?action=COMMENTS_REQUEST&subaction=Y.
    String action = "?" + form.split("<form[^>]* action=\"[^?]*\\?")[1].split("\"")[0].replace("&amp;", "&");
    // Empty saveAs and uploadfile send a comment with no attachment.
    WorkflowJobsTest.multipart(action, "COMMENT_TITLE=t", "COMMENT_CONTENT=looks right", "saveAs=", "uploadfile=");
    String r = WorkflowJobsTest.post(q, new byte[0], null);
    // The comment is shown with its author, the administrator, and its text.
    assertTrue(r.contains("System Administrator</td>") && r.contains(">looks right</td>"), r);
    // a comment with a file, shown on its own page with the attachment's download link
    String file = "c" + System.nanoTime() + ".txt";
    WorkflowJobsTest.multipart(q.replace("COMMENT_MAIN", "COMMENT_ADD"), "COMMENT_CONTENT=see file", "saveAs=" + file, "uploadfile=" + file);
    // The newest transaction carrying this attachment name is the comment just added.
    int t = WorkflowJobsTest.id("SELECT MAX(WF_Transaction_ID) FROM wf_transaction WHERE Attachment_Name=?", file);
    r = WorkflowJobsTest.post("?action=COMMENTS_REQUEST&subaction=COMMENT_VIEW&transactionId=" + t, new byte[0], null);
    assertTrue(r.contains("<td><a href=\"javascript:fdownload(") && r.contains("function fdownload(") && r.contains(">see file<"), r);
  }

  /** A comment's attachment saved as a name with + and %, as the comment page sends it, is stored, listed and opened as typed. */
  @Test
  void commentAttachmentNamedWithPlusAndPercent() throws Exception {
    int[] k = task();
    String q = "?action=COMMENTS_REQUEST&subaction=COMMENT_MAIN&taskId=" + k[0] + "&asgnId=" + k[1], name = "c+d 7% " + System.nanoTime() + ".txt";
    String form = WorkflowJobsTest.post(q, new byte[0], null);
    // The page's submit script defaults saveAs to the upload's base name, then encodes % as %25
    // and + as %2B.
    assertTrue(form.contains(" onsubmit=\"if (this.saveAs.value == '') this.saveAs.value = this.uploadfile.value.replace(/^.*[\\\\\\/]/, ''); this.saveAs.value = this.saveAs.value.replace(/%/g, '%25').replace(/\\+/g, '%2B');\">"), form);
    String action = "?" + form.split("<form[^>]* action=\"[^?]*\\?")[1].split("\"")[0].replace("&amp;", "&");
    // Encodes in the page's order, % first so the %2B is not encoded again: c+d 7% becomes c%2Bd
    // 7%25.
    WorkflowJobsTest.multipart(action, "COMMENT_CONTENT=named", "saveAs=" + name.replace("%", "%25").replace("+", "%2B"), "uploadfile=a.txt");
    int f = WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name);
    String r = WorkflowJobsTest.post(q, new byte[0], null);
    // The listing links the stored id and shows the name as first typed, with + and % intact.
    assertTrue(r.contains("fdownload(" + f + ")\">" + name + "</a>") && HttpServerTest.withScripts(r).contains("function fdownload("), r);
    // post puts the status line first, so the downloaded content is the text after the last
    // newline.
    assertTrue(WorkflowJobsTest.post("?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + f, new byte[0], null).endsWith("\nhello"));
  }

  /** The task page's Comments opens the step's comment page; a comment is added there, then edited and deleted by its icons. */
  @Test
  void commentAddedEditedDeletedFromTaskPage() throws Exception {
    int[] k = task();
    String detail = HttpServerTest.withScripts(WorkflowJobsTest.post("?" + WorkflowJobsTest.W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + k[0], new byte[0], null));
    // Captures the argument the Comments button gives showComments, used below as allowAdd.
    java.util.regex.Matcher b = java.util.regex.Pattern.compile("onclick=\"showComments\\('(\\w+)'\\);\"").matcher(detail);
    // The button's script builds the comment page URL from the task and assignment fields,
    // allowAdd and SHOW_COMMENT_NAME.
    assertTrue(b.find() && detail.contains("\"?action=COMMENTS_REQUEST&subaction=COMMENT_MAIN&taskId=\" + wfField(\"taskId\") + \"&asgnId=\" + wfField(\"asgnId\") + \"&allowAdd=\" + allowAdd + \"&SHOW_COMMENT_NAME=1\""), detail);
    // Rebuilds that URL as the script would, with the captured allowAdd.
    String q = "?action=COMMENTS_REQUEST&subaction=COMMENT_MAIN&taskId=" + k[0] + "&asgnId=" + k[1] + "&allowAdd=" + b.group(1) + "&SHOW_COMMENT_NAME=1", text = "e" + System.nanoTime();
    String page = WorkflowJobsTest.post(q, new byte[0], null);
    assertTrue(page.contains("<input type=\"hidden\" name=\"UPDATE_COMMENT\"") && !page.contains("<td>Adv Action</td>") && page.contains("<b>Task:</b> " + tName), page);
    String action = "?" + page.split("<form[^>]* action=\"[^?]*\\?")[1].split("\"")[0].replace("&amp;", "&");
    WorkflowJobsTest.multipart(action, "COMMENT_TITLE=t", "COMMENT_CONTENT=" + text, "saveAs=", "uploadfile=");
    page = WorkflowJobsTest.post(q, new byte[0], null);
    // Searching from the new comment's text onward finds the edit call of this comment rather than
    // an older one.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("editComment\\((\\d+)\\)").matcher(page.substring(page.indexOf(">" + text + "<")));
    // The page's deleteComment drops any UPDATE_COMMENT part and SAVE_POST_TO_DB from the action;
    // the delete below removes SAVE_POST_TO_DB the same way.
    assertTrue(m.find() && page.contains("function editComment(id)") && page.contains("+ \"&UPDATE_COMMENT=1&commentId=\" + id")
        && page.contains("function deleteComment(id)") && page.contains(".split(\"&UPDATE_COMMENT=\")[0].replace(\"&SAVE_POST_TO_DB=1\", \"\") + \"&DELETE_COMMENT=1&commentId=\" + id"), page);
    WorkflowJobsTest.multipart(action + "&UPDATE_COMMENT=1&commentId=" + m.group(1), "COMMENT_TITLE=t", "COMMENT_CONTENT=" + text + " edited", "saveAs=", "uploadfile=");
    page = WorkflowJobsTest.post(q, new byte[0], null);
    // Editing replaces the text, so the old text no longer stands alone in a cell.
    assertTrue(page.contains(">" + text + " edited<") && !page.contains(">" + text + "<"), page);
    WorkflowJobsTest.post(action.replace("&SAVE_POST_TO_DB=1", "") + "&DELETE_COMMENT=1&commentId=" + m.group(1), new byte[0], null);
    assertFalse(WorkflowJobsTest.post(q, new byte[0], null).contains(text));
    // When the button's allowAdd was true, switching it to false disables the OK button.
    assertTrue(WorkflowJobsTest.post(q.replace("allowAdd=true", "allowAdd=false"), new byte[0], null).contains("<input type=\"submit\" value=\"OK\" disabled>"));
  }

  /** A misspelt word is flagged with suggestions; correct English words are not flagged. */
  @Test
  void spellCheck() throws Exception {
    String r = post("action=SPELLING_CHECK_REQUEST&subaction=SPELLING_CHECK&element_0_name=Notes&element_0_value=helo+world");
    // Word 0 of element 0 is helo, and hello is its first suggestion.
    assertTrue(r.contains("[0][1][0][0] = 'helo';") && r.contains("[0][1][0][2][0] = 'hello';"), r);
    // The list is built in a script before the page's replaceWords function.
    assertTrue(r.matches("(?s).*<script[^>]*>[^<]*var checkedElements = new Array\\(\\);[^<]*'helo'.*function replaceWords\\(.*"), r);
    r = post("action=SPELLING_CHECK_REQUEST&subaction=AUTO_CHECK&value=helo+world");
    assertTrue(r.contains("hello"), r);
    r = post("action=SPELLING_CHECK_REQUEST&subaction=SPELLING_CHECK&element_0_name=Notes&element_0_value=committee+approved+quarterly+invoices");
    // Correct words give element 0 an empty list of misspelt words.
    assertTrue(r.contains("[0][1] = new Array(0);"), r);
    // the entry page copies the opener's field into the element_N_value that SPELLING_CHECK reads, by script
    r = post("action=SPELLING_CHECK_REQUEST&subaction=SHOW_ENTRY&element_0=mainForm.notes");
    assertTrue(r.matches("(?s).*<form name=\"FRMSPELLING\"[^>]*>.*name=\"element_0_name\" value=\"mainForm.notes\".*"
        + "<script[^>]*>[^<]*FRMSPELLING\\['element_0_value'\\]\\.value = opener\\.document\\['mainForm'\\]\\['notes'\\].*"), r);
  }

  /** A CA certificate is made and signed with SHA-256 and RSA, as the CA tool asks. */
  @Test
  void caCertificateSignedWithSha256() throws Exception {
    java.security.cert.X509Certificate ca = asi.security.CaCertTool.createCaCertificate(
        new asi.security.UserDn("Test CA", "IT", "CA", "Main St", "H0H", "ca@example.org", "Acme"));
    // The certificate is self-signed, so its own public key verifies it.
    ca.verify(ca.getPublicKey());
    assertEquals("SHA256WithRSAEncryption", ca.getSigAlgName());
  }

  /** With a CA certificate made as the CA page makes it, a user's certificate is issued on request. */
  @Test
  void certificatePages() throws Exception {
    String C = "action=CERTIFICATE_REQUEST&subaction=";
    assertTrue(post(C + "SHOW_CERTIFICATE_REQUEST_PAGE&userId=U0001").contains("securePhrase"));
    assertTrue(post(C + "LIST_SIGNATURE&resId=1").contains("There is not any signature."));
    // A CA is made only when no active one with a non-empty alias exists, so a run after the first
    // reuses the stored CA.
    if (WorkflowJobsTest.id("SELECT COUNT(*) FROM certificate_authoritie_info WHERE Status=1 AND Alias<>?", "") == 0) {
      asi.edms.data.UserCredentials ca = new asi.edms.data.UserCredentials();
      ca.setId("testca");
      ca.setLogin("capw");
      ca.setPassword("capw");
      ca.setEmail("D0001");
      asi.edmsapi.SigningManager.issueCaCertificate("testca", "capw", asi.edmsapi.SigningManager.insertCertificateInfo(ca),
          asi.edmsapi.SigningManager.getInstance().createCertificateInfo("Test CA", "Certification Authority", "CA", "Main St", " ", "ca@example.org", "Acme"));
    }
    // Reloaded so the pages below use the CA now in the database.
    asi.edmsapi.SigningManager.reloadSigningState();
    assertTrue(post(C + "REQUEST_CERTIFICATE&userId=U0001&securePhrase=secret1").contains("Enter your pass phrase to confirm the certificate request."));
    // the certificate signs a document, and the signature verifies
    String n = "sg" + System.nanoTime();
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + n);
    int folder = WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n);
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=" + folder + "&saveAs=" + n + ".txt&filecontent=signed&fileTitle=t&notes=n");
    int doc = WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n + ".txt");
    String wrong = post(C + "CONFIRM_CERTIFICATE&resId=" + doc + "&asgnStatusId=1&securePhrase=wrong&reason=Approval");
    // A wrong pass phrase leads the page to call requestNewOneCerificate.
    assertTrue(wrong.contains("requestNewOneCerificate();") && wrong.contains("function requestNewOneCerificate("), wrong);
    assertTrue(post(C + "CONFIRM_CERTIFICATE&resId=" + doc + "&asgnStatusId=1&securePhrase=secret1&reason=Approval").contains("<h3>Doc sign confirm"));
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    // The signature row gives the credential id and signing date that VERIFY_SIGNATURE needs.
    ResultSet rs = cn.createStatement().executeQuery("SELECT Credential_ID, Sign_Date FROM doc_signature WHERE Doc_Resource_ID=" + doc);
    assertTrue(rs.next());
    String verify = C + "VERIFY_SIGNATURE&resId=" + doc + "&credentialsId=" + rs.getString(1) + "&signedDate=" + rs.getLong(2);
    DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    assertTrue(post(verify).contains("verification passed"));
    assertTrue(post(C + "LIST_SIGNATURE&resId=" + doc).contains("<tr class=\"fbOdd\""));
    String signed = post(C + "SHOW_SIGNED_DOCUMENT");
    assertTrue(signed.contains("viewFileProperty(" + doc + ")") && signed.contains("function viewFileProperty(") && signed.contains("function showtip("), signed);
    // a signature that is not there fails verification on the report page
    assertTrue(post(C + "VERIFY_SIGNATURE&resId=" + doc + "&credentialsId=nosuch&signedDate=1").contains("verification failed"));
  }

  @Test
  void renameTask() throws Exception {
    int[] k = task();
    String n = tName;
    String W = WorkflowJobsTest.W;
    assertTrue(WorkflowJobsTest.post(W + "WORKFLOW_SHOW_RENAME&taskId=" + k[0]).contains("value=\"" + n + "\""));
    WorkflowJobsTest.post(W + "WORKFLOW_RENAME&taskId=" + k[0] + "&taskName=" + n + "x");
    // The new name is stored in tName before the lookup, which must find this task's id.
    assertTrue(WorkflowJobsTest.id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", tName = n + "x") == k[0]);
  }

  /** A user without the rename right who posts the rename action leaves the task's name as it is. */
  @Test
  void renameTaskNeedsTheRenameRight() throws Exception {
    String n = "cr" + System.nanoTime(), admin = WorkflowJobsTest.cookie;
    int[] k = WorkflowJobsTest.task(n);
    WorkflowJobsTest.post("action=REGISTRATION_REQUEST&subaction=USER_REGISTER&user_id=" + n + "&password=p1&password_tmp=p1&first_name=F&last_name=L&chosenDomainList=D0001");
    // Requests go out with the new user's session; finally restores the administrator's cookie
    // even when an assertion fails.
    WorkflowJobsTest.cookie = HttpServerTest.login(WorkflowJobsTest.base, n, "p1");
    try {
      assertTrue(WorkflowJobsTest.cookie != null, "the new user logs in");
      WorkflowJobsTest.post(WorkflowJobsTest.W + "WORKFLOW_RENAME&taskId=" + k[0] + "&taskName=" + n + "x");
    } finally {
      WorkflowJobsTest.cookie = admin;
    }
    // The task is still found under its first name.
    assertEquals(k[0], WorkflowJobsTest.id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", n), "the name stays");
  }

  @Test
  void taskFolders() throws Exception {
    String n = "fd" + System.nanoTime(), F = "action=WORKFLOW_TASK_REQUEST&subaction=USER_FOLDER&treatment=";
    assertTrue(post(F + "CREATE&folderName=" + n).contains(");\">" + n + "</a>"));
    // A name already taken makes the name check report an error.
    assertTrue(post(F + "CHECK_FOLDER_NAME&folderName=" + n).contains("error"));
    // The folder listing gives the new folder's id through openTaskFolder.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("openTaskFolder\\((\\d+)\\);\">" + n + "</a>").matcher(post(F));
    assertTrue(m.find());
    assertTrue(post(F + "RENAME&folderId=" + m.group(1) + "&folderName=" + n + "r").contains(n + "r</a>"));
    // After deleting, the listing holds neither the first name nor the renamed one.
    assertFalse(post(F + "DELETE&folderId=" + m.group(1)).contains(n));
  }

  @Test
  void requestReassignAndStatus() throws Exception {
    String n = "rq" + System.nanoTime(), W = WorkflowJobsTest.W;
    int[] k = task();
    String q = "&taskId=" + k[0] + "&asgnId=" + k[1] + "&taskName=" + n + "&assignmentName=Check";
    assertTrue(WorkflowJobsTest.post(W + "WORKFLOW_SHOW_REQ_INF" + q).contains("WORKFLOW_SEND_REQUEST"));
    // The request goes to U0002, and the stored message greets System User with the body text.
    WorkflowJobsTest.post(W + "WORKFLOW_SEND_REQUEST" + q + "&MessageBody=" + n + "&receiverList=U0002:P&email=");
    assertEquals(1, WorkflowJobsTest.id("SELECT COUNT(*) FROM doc_messages WHERE SNDR_Subject='Further Information Requested' AND SNDR_Msg LIKE ?", "Dear System User%" + n + "%"));
    WorkflowJobsTest.post(W + "WORKFLOW_REASSIGN_OPERATOR" + q + "&MessageBody=yours&newOperatorList=U0002:P");
    // Reassigning records a notification moving the task from U0001 to U0002.
    assertEquals(1, WorkflowJobsTest.id("SELECT COUNT(*) FROM wf_task_notification WHERE User_ID='U0002' AND Original_User_ID='U0001' AND WF_Task_ID=?", "" + k[0]));
    String r = WorkflowJobsTest.post(W + "SHOW_SET_STATUS" + q + "&resId=" + k[2]);
    // The document is a Draft now, and Approved is offered as status 2.
    assertTrue(r.contains("Draft</td>") && r.contains("<option value='2'>Approved</option>"), r);
    // preStatus 1 to wfStatus 2 moves the document from Draft to Approved, which FR_Status then
    // holds.
    WorkflowJobsTest.post(W + "SET_DOC_STATUS" + q + "&resId=" + k[2] + "&preStatus=1&wfStatus=2&CommentsBody=ok");
    assertEquals(2, WorkflowJobsTest.id("SELECT FR_Status FROM doc_resources WHERE Doc_Resource_ID=?", "" + k[2]));
  }

  /** A file linked to from two files by links of two types lists each of those links once. */
  @Test
  void incomingLinksOfTwoTypesListedOnce() throws Exception {
    int[] f = files(), g = files();
    // A new link type is made for this case; RETURNING gives its id.
    String L = "action=LINK_REQUEST&subaction=", t = DocumentActionJobsTest.sql("INSERT INTO Doc_Link_Type (Description) VALUES ('Cites') RETURNING Link_Type_Id");
    try {
      // The type is its own related type.
      DocumentActionJobsTest.sql("UPDATE Doc_Link_Type SET Related_Type_Id=Link_Type_Id WHERE Link_Type_Id=?", t);
      post(L + "CREATE_LINK&resId=" + f[0] + "&box2bChecked=" + f[1] + ":F&LinkTypes=1");
      post(L + "CREATE_LINK&resId=" + g[0] + "&box2bChecked=" + f[1] + ":F&LinkTypes=" + t);
      String page = post(L + "SHOW_LINK&resId=" + f[1]);
      // f[1] is the target of one Related link and one Cites link; splitting on the checkbox name
      // gives one piece more than the count, so 3 pieces mean 2 listed links.
      assertEquals(2, page.split("name=\"ChkLink\"").length - 1, page);
    } finally {
      // The type is removed in finally so it never outlasts the case.
      DocumentActionJobsTest.sql("DELETE FROM Doc_Link_Type WHERE Link_Type_Id=?", t);
    }
  }
}
