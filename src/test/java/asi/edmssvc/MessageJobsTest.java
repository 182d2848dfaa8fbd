package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mail, folders and accounts, address book and mail import, calendar, bulletin, forum and chat. */
public class MessageJobsTest {
  static Server server;
  static String base;
  static String cookie;
  static final String MAIL = "action=MESSAGES_REQUEST&subaction=";

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    HttpURLConnection c = send("", "action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001"
        + "&login_name=admin&password=admin", null);
    c.getResponseCode();
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpURLConnection send(String query, String body, String type) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?" + query).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    c.getOutputStream().write(body.getBytes("UTF-8"));
    return c;
  }

  static String post(String body) throws Exception {
    HttpURLConnection c = send("", body, null);
    // reply fields are "$TAG" + VALUE_SEPARATOR + value; the separator is dropped to match on TAG + value
    return c.getResponseCode() + "\n" + new String(c.getInputStream().readAllBytes(), "UTF-8").replace("\u000B", "");
  }

  /** Posts the fields (name=value&...) as a multipart form, with a file when content is given. */
  static String multipart(String query, String fields, String content) throws Exception {
    String b = "----mj", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
    StringBuilder body = new StringBuilder();
    for (String f : fields.split("&")) {
      String[] kv = f.split("=", 2);
      body.append(part).append(kv[0]).append("\"\r\n\r\n").append(kv[1]).append("\r\n");
    }
    if (content != null) {body.append(part).append("uploadfile\"; filename=\"m.eml\"\r\n\r\n").append(content).append("\r\n");}
    HttpURLConnection c = send(query, body.append("--").append(b).append("--\r\n").toString(), "multipart/form-data; boundary=" + b);
    return c.getResponseCode() + " " + c.getHeaderField("Location") + "\n" + new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  static String list(String box, String extra) throws Exception {
    return post(MAIL + "MESSAGES_GET_LIST&treatment=" + box + extra);
  }

  /** An internal message reaches the recipient's inbox as new, is read there, and stands in the sender's sent box. */
  @Test
  void internalMessageSentReadAndListed() throws Exception {
    String subject = "int" + System.nanoTime();
    String sent = multipart(MAIL + "MESSAGES_SEND_INTERNAL", "selectedUsers=U0001:U&Subject=" + subject + "&MessageBody=hello", null);
    assertTrue(sent.contains("successfully sent"), sent);
    String inbox = list("inbox", "&source_internal=T&source_external=F");
    assertTrue(inbox.contains("$SUBJECT0" + subject) && inbox.contains("$ISNEWEMAIL0true"), inbox);
    String id = inbox.split("\\$MSGID0")[1].split("\\s")[0];
    String view = post(MAIL + "MESSAGES_GET_CONTENT&treatment=inbox&MsgId=" + id);
    assertTrue(view.contains("$SUBJECT" + subject) && view.contains("$BODYhello"), view);
    assertTrue(list("inbox", "&source_internal=T").contains("$ISNEWEMAIL0false"));
    assertTrue(list("sent", "&source_internal=T").contains("$SUBJECT0" + subject));
    // external mail is saved as a draft; sending it needs the SMTP server
    multipart(MAIL + "MESSAGES_SAVE_TO_DRAFT", "ToUsers=x@example.org&Subject=d" + subject + "&MessageBody=b", null);
    assertTrue(list("draft", "").contains("$SUBJECT0d" + subject));
  }

  /** A message sent with a file keeps it as its attachment; the inbox names the sender, not the sender's id. */
  @Test
  void internalMessageWithAttachment() throws Exception {
    String subject = "att" + System.nanoTime();
    multipart(MAIL + "MESSAGES_SEND_INTERNAL", "selectedUsers=U0001:U&Subject=" + subject + "&MessageBody=see&attachedFiles=", "attached");
    String inbox = list("inbox", "&source_internal=T");
    assertTrue(inbox.contains("$USERNAME0System Administrator") && inbox.contains("$SUBJECT0" + subject), inbox);
    String view = post(MAIL + "MESSAGES_GET_CONTENT&treatment=inbox&MsgId=" + inbox.split("\\$MSGID0")[1].split("\\s")[0]);
    assertTrue(view.contains("$ATTACHSIZE1") && view.contains("$ATTACHMENTNAME0m.eml"), view);
    String id = inbox.split("\\$MSGID0")[1].split("\\s")[0];
    assertTrue(post("action=MESSAGES_REQUEST").contains("<frame name=\"frighttop\" src=\"/oe2/servlet/edms.do?action=MESSAGES_REQUEST&subaction=MESSAGES_LIST"));
    assertTrue(post(MAIL + "MESSAGES_LIST&treatment=inbox").contains("subaction=MESSAGES_GET_LIST&treatment="));
    String body = post(MAIL + "MESSAGES_BODY&treatment=inbox&MsgId=" + id);
    assertTrue(body.contains("function Attachment(") && body.contains("\"m.eml\"") && body.contains("subaction=FILE_DOWNLOAD"), body);
    String reply = post(MAIL + "MESSAGES_COMPOSE&treatment=Reply&msgId=" + id);
    assertTrue(reply.contains("name=\"Subject\" value=\"RE: " + subject + "\"") && reply.contains("<option value=\"U0001:P\">")
        && reply.contains("name=\"MessageBody\"") && reply.contains("subaction=MESSAGES_SEND_INTERNAL"), reply);
    assertTrue(reply.contains("subaction=SHOW_PERSON_SEARCH&popup=1") && reply.contains("subaction=SHOW_ENTRY&element_0=mainForm.MessageBody"), reply);
  }

  /** A reply quotes the original body's markup as text. */
  @Test
  void replyQuotesBodyMarkupAsText() throws Exception {
    String subject = "rq" + System.nanoTime();
    multipart(MAIL + "MESSAGES_SEND_INTERNAL", "selectedUsers=U0001:U&Subject=" + subject + "&MessageBody=<b>x</b>", null);
    String inbox = list("inbox", "&source_internal=T&source_external=F");
    assertTrue(inbox.contains("$SUBJECT0" + subject), inbox);
    String reply = post(MAIL + "MESSAGES_COMPOSE&treatment=Reply&msgId=" + inbox.split("\\$MSGID0")[1].split("\\s")[0]);
    assertTrue(reply.contains("&lt;b&gt;x&lt;/b&gt;") && !reply.contains("<b>x</b>"), reply);
  }

  /** A connection released twice (as a failed mail send does) goes back to the pool once: no two borrowers share it. */
  @Test
  void connectionReleasedTwiceIsPooledOnce() throws Exception {
    DbConnectionManager m = DbConnectionManager.getDefaultInstance();
    java.sql.Connection d1 = m.getConnection(), d2 = m.getConnection(), c = m.getConnection();
    m.releaseConnection(c);
    m.releaseConnection(c);
    java.sql.Connection a = m.getConnection(), b = m.getConnection();
    try {
      assertTrue(!sessionId(a).equals(sessionId(b)), "two borrowers share one connection");
    } finally {
      for (java.sql.Connection x : new java.sql.Connection[] {a, b, d1, d2}) {m.releaseConnection(x);}
    }
  }

  /** Mails sent at the same moment from several threads all go out: no send takes over another's message. */
  @Test
  void concurrentMailsAllSent() throws Exception {
    DocumentActionJobsTest.startMailSink();
    String tag = "cc" + System.nanoTime();
    java.util.List<Throwable> errors = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    Thread[] ts = new Thread[4];
    try {
      for (int t = 0; t < ts.length; t++) {
        String from = tag + "-" + t + "-";
        ts[t] = new Thread(() -> {
          for (int i = 0; i < 10; i++) {
            try {
              asi.edmsapi.MessageManager.getInstance().sendEmailWithAttachments(new javax.mail.internet.InternetAddress("a@example.org"),
                  "b@example.org", null, null, from + i + ".", "x", null);
            } catch (Throwable e) {errors.add(e);}
          }
        });
        ts[t].start();
      }
      for (Thread t : ts) {t.join();}
    } finally {
      System.clearProperty("mail.smtp.port");
    }
    long sent = DocumentActionJobsTest.mails.stream().map(m -> m.replaceAll("(?s).*Subject: (" + tag + "[-0-9]*\\.)?.*", "$1"))
        .filter(x -> !x.isEmpty()).distinct().count();
    assertTrue(errors.isEmpty() && sent == 40, sent + " of 40 sent; " + errors);
  }

  /** A mail the SMTP server can't take answers with the send error, not an empty page, and the server answers on. */
  @Test
  void failedExternalSendShowsError() throws Exception {
    java.net.ServerSocket closed = new java.net.ServerSocket(0);
    System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
    closed.close();
    try {
      String r = multipart(MAIL + "MESSAGES_SEND_EXTERNAL", "ToUsers=x@example.org&CCUsers=&BCCUsers=&Subject=f&MessageBody=b&attachedFiles=", "attached");
      assertTrue(r.startsWith("302") && r.contains("sentInfo=") && !r.contains("successfully"), r);
    } finally {
      System.clearProperty("mail.smtp.port");
    }
    assertTrue(list("inbox", "").startsWith("200"));
  }

  /** A mail the SMTP server can't take leaves no uploaded file behind in the mail temp folder. */
  @Test
  void failedExternalSendLeavesNoUpload() throws Exception {
    java.net.ServerSocket closed = new java.net.ServerSocket(0);
    System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
    closed.close();
    long start = System.currentTimeMillis() - 1000;
    try {
      multipart(MAIL + "MESSAGES_SEND_EXTERNAL", "ToUsers=x@example.org&Subject=f&MessageBody=b&attachedFiles=", "attached");
    } finally {
      System.clearProperty("mail.smtp.port");
    }
    try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(java.nio.file.Paths.get(asi.edmsapi.EdmsMessageManager.getEmailTempPath()))) {
      assertTrue(s.noneMatch(p -> p.endsWith("m.eml") && p.toFile().lastModified() >= start));
    }
  }

  /** A document forwarded to a user's message box is listed in that user's internal inbox. */
  @Test
  void documentForwardedToMessageBox() throws Exception {
    String n = "fw" + System.nanoTime();
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + ".txt&filecontent=a&fileTitle=t&notes=n");
    int doc = WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n + ".txt");
    post("action=FILE_MANAGE_REQUEST&subaction=EMAIL_DOC&resId=" + doc + "&fwResId=" + doc + "&selectedUserList=U0001:P&subject=" + n
        + "&messageBody=see&toMsg=on");
    String inbox = list("inbox", "&source_internal=T&source_external=F");
    assertTrue(inbox.contains("$SUBJECT0" + n), inbox);
  }

  static String sessionId(java.sql.Connection c) throws Exception {
    java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT CONNECTION_ID()");
    rs.next();
    return rs.getString(1);
  }

  /** A new folder and a saved mail account show in the folder frame; a message moved into the folder is listed there. */
  @Test
  void foldersAndAccounts() throws Exception {
    String name = "f" + System.nanoTime();
    String form = post(MAIL + "MESSAGES_FOLDER_SHOW&treatment=SHOW_CREATE_FOLDER&accountId=0");
    assertTrue(form.contains("name=\"subaction\" value=\"MESSAGES_FOLDER_EDIT\"") && form.contains("name=\"treatment\" value=\"CREATE_FOLDER\""), form);
    String frame = post(MAIL + "MESSAGES_FOLDER_EDIT&treatment=CREATE_FOLDER&accountId=0&folderId=&folderName=" + name);
    String folderId = frame.split("\\)\">" + name + "</a>")[0].replaceAll("(?s).*showFolder\\(", "");
    assertTrue(frame.contains("function showFolder(") && frame.contains("subaction=MESSAGES_FOLDER_SHOW&amp;treatment=SHOW_CREATE_FOLDER"), frame);
    multipart(MAIL + "MESSAGES_SEND_INTERNAL", "selectedUsers=U0001:U&Subject=m" + name + "&MessageBody=x", null);
    String id = list("inbox", "").split("\\$MSGID0")[1].split("\\s")[0];
    post(MAIL + "MESSAGES_GET_LIST&treatment=move&CurrentMsgBox=inbox&CurrentMsgID=" + id + "&targetId=" + folderId);
    assertTrue(list("inbox", "&folderId=" + folderId).contains("$SUBJECT0m" + name));
    assertTrue(!list("inbox", "").contains("$SUBJECT0m" + name));
    multipart(MAIL + "MESSAGES_ACCOUNT", "treatment=MESSAGES_SAVE_ACCOUNT&accountId=0&mailLabel=L" + name
        + "&mailServer=localhost&mailType=pop3&mailLogin=u&mailPass=p&mailPort=110", null);
    String left = post(MAIL + "MESSAGES_FOLDER");
    assertTrue(left.contains(">L" + name + "</a>") && left.contains("function showSpecifiedAccount("), left);
    String setup = post(MAIL + "MESSAGES_ACCOUNT");
    assertTrue(setup.contains("function modifyAccount") && (setup.contains("modifyAccount(") && setup.contains("'L" + name + "', 'localhost'")
        || setup.contains("name=\"mailLabel\" value=\"L" + name + "\"")), setup); // a user's only account fills the form, more are listed
  }

  /** A mail server test whose settings can't be read reports a failure, not a success. */
  @Test
  void unreadableMailServerTestFails() throws Exception {
    String r = post(MAIL + "TEST_MAIL_SERVER&mailServer=localhost&mailType=pop3");
    assertTrue(r.contains("Testing failed") && !r.contains("Testing successfully"), r);
  }

  /** A save or delete of a mail account that is not among the user's own accounts leaves that account and its settings. */
  @Test
  void accountOfAnotherUserIsNotSavedOrDeleted() throws Exception {
    String owner = "o" + System.nanoTime();
    asi.edms.data.SearchResult account = new asi.edms.data.SearchResult(owner);
    account.setUser("kept");
    asi.edmsapi.EdmsMessageManager.getInstance().saveEmailAccount(account);
    String id = String.valueOf(WorkflowJobsTest.id("SELECT Email_Account_ID FROM email_accounts WHERE User_ID=?", owner));
    multipart(MAIL + "MESSAGES_ACCOUNT", "treatment=MESSAGES_SAVE_ACCOUNT&accountId=" + id + "&mailLabel=L&mailServer=changed&mailType=pop3"
        + "&mailLogin=u&mailPass=p&mailPort=110", null);
    multipart(MAIL + "MESSAGES_ACCOUNT", "treatment=MESSAGES_DELETE_ACCOUNT&accountId=" + id, null);
    try {
      assertTrue(WorkflowJobsTest.id("SELECT COUNT(*) FROM email_accounts WHERE Email_Account_ID=? AND Email_Server='kept'", id) == 1);
    } finally {
      asi.edmsapi.EdmsMessageManager.getInstance().deleteEmailAccount(Integer.parseInt(id));
    }
  }

  /** Contacts and groups are saved and listed; an e-mail file imported from the import page lands in the inbox. */
  @Test
  void addressBookAndMailImport() throws Exception {
    String tag = "a" + System.nanoTime(), book = MAIL + "MESSAGES_ADDRESS_BOOK&treatment=";
    String form = post(book + "SHOW_NEW_CONTACT");
    assertTrue(!form.contains("multipart") && form.contains("name=\"treatment\" value=\"SAVE_CONTACT\"") && form.contains("name=\"fullname\""), form);
    post(book + "SAVE_CONTACT&fullname=" + tag + "&email=" + tag + "@example.org");
    String contacts = post(book + "GET_CONTACTS_LIST&pageIndex=0&pageSize=10&keywords=" + tag);
    assertTrue(contacts.contains("$FULLNAME0" + tag) && contacts.contains("$EMAIL0" + tag + "@example.org"), contacts);
    String importPage = post(book + "SHOW_IMPORT");
    multipart(importPage.split("action=\"[^?]*\\?")[1].split("\"")[0].replace("&amp;", "&"), "groupId=0",
        "Name,E-mail Address\r\nC" + tag + ",c" + tag + "@example.org");
    assertTrue(post(book + "GET_CONTACTS_LIST&pageIndex=0&pageSize=10&keywords=C" + tag).contains("$EMAIL0c" + tag + "@example.org"));
    post(book + "SAVE_CONTACT_GROUP&groupname=g" + tag);
    assertTrue(post(book + "GET_GROUPS_LIST").contains("g" + tag));

    String page = post(MAIL + "MESSAGES_IMPORT");
    String action = page.split("action=\"")[1].split("\\?")[1].split("\"")[0].replace("&amp;", "&");
    String done = multipart(action, "accountId=0&folderId=0&mailFormat=1", "From: Zed <z@example.org>\r\nTo: admin@localhost\r\nSubject: " + tag
        + "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\nContent-Type: text/plain\r\n\r\nimported\r\n"
        + "--b1\r\nContent-Type: text/plain; name=\"notes.txt\"\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\nfile body\r\n--b1--");
    assertTrue(done.contains("Messages were imported."), done);
    String inbox = list("inbox", "&source_external=T");
    assertTrue(inbox.contains("$SUBJECT0" + tag), inbox);
    String view = post(MAIL + "MESSAGES_GET_CONTENT&treatment=inbox&MsgId=" + inbox.split("\\$MSGID0")[1].split("\\s")[0]);
    assertTrue(view.contains("$BODYimported") && view.contains("$ATTACHMENTNAME0notes.txt"), view);
  }

  /** A received e-mail's markup is shown as text when the mail is opened; its line breaks stay line breaks. */
  @Test
  void receivedMailMarkupShownAsText() throws Exception {
    String tag = "mk" + System.nanoTime(), page = post(MAIL + "MESSAGES_IMPORT");
    String action = page.split("action=\"")[1].split("\\?")[1].split("\"")[0].replace("&amp;", "&");
    multipart(action, "accountId=0&folderId=0&mailFormat=1", "From: Zed <z@example.org>\r\nTo: admin@localhost\r\nSubject: " + tag
        + "\r\n\r\n<b>x</b>\r\nnext");
    String inbox = list("inbox", "&source_external=T");
    assertTrue(inbox.contains("$SUBJECT0" + tag), inbox);
    String id = inbox.split("\\$MSGID0")[1].split("\\s")[0];
    String view = post(MAIL + "MESSAGES_GET_CONTENT&treatment=inbox&MsgId=" + id);
    assertTrue(view.contains("$BODY&lt;b&gt;x&lt;/b&gt;<br>next"), view);
    String body = post(MAIL + "MESSAGES_BODY&treatment=inbox&MsgId=" + id);
    assertTrue(body.contains("&lt;b&gt;x&lt;/b&gt;<br>next"), body);
  }

  /** The address book page's links reach new contact, import and new group; its list and removal use the contact ids; the group page's form saves a group with its members. */
  @Test
  void addressBookPageReachesItsSteps() throws Exception {
    String tag = "b" + System.nanoTime(), page = post(MAIL + "MESSAGES_ADDRESS_BOOK&treatment=SHOW_ADDRESS_BOOK");
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("bookUrl = \"[^?]*\\?([^\"]*)\"").matcher(page);
    assertTrue(m.find(), page);
    String book = m.group(1), list = book + "GET_CONTACTS_LIST&pageIndex=0&pageSize=20&groupId=0&keywords=" + tag;
    for (String step : new String[] {"SHOW_NEW_CONTACT>Edit contact", "SHOW_IMPORT>Import addressbook", "SHOW_NEW_GROUP>Edit group"}) {
      assertTrue(page.contains("go('" + step.split(">")[0] + "')") && post(book + step.split(">")[0]).contains("<h3>" + step.split(">")[1]), step);
    }
    post(book + "SAVE_CONTACT&fullname=" + tag + "&email=" + tag + "@example.org");
    String id = post(list).split("\\$CONTACTID0")[1].split("\\s")[0], sent = "groupname=g" + tag + "&memberslist=" + id;
    for (m = java.util.regex.Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(post(book + "SHOW_NEW_GROUP")); m.find(); ) {
      if (!m.group(1).equals("memberslist")) {sent += "&" + m.group(1) + "=" + m.group(2);}
    }
    post(sent);
    assertTrue(post(book + "SHOW_EXISTED_CONTACT&contactId=" + id).matches("(?s).*<option value='\\d+' selected>g" + tag + "</option>.*"));
    post(book + "REMOVE_CONTACTS&contactIds=" + id);
    assertTrue(post(list).contains("$SIZE0"));
  }

  /** A saved event shows in its month, whose weeks start on Sunday under the weekday headers. */
  @Test
  void calendarEvent() throws Exception {
    String name = "ev" + System.nanoTime();
    String form = post("action=CALENDAR_REQUEST&subaction=SHOW_ADD_EVENT&resId=1765000000");
    assertTrue(form.contains("<select name=\"StartYear\">") && form.contains("<select name=\"StartMon\">") && form.contains("<select name=\"StartDay\">"), form);
    post("action=CALENDAR_REQUEST&subaction=SAVE_EVENT&eventName=" + name + "&StartYear=2026&StartMon=12&StartDay=15&eventDesc=d");
    String month = post("action=CALENDAR_REQUEST&subaction=SHOW_MONTH&resId=" + java.time.LocalDate.of(2026, 12, 15)
        .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond());
    assertTrue(month.contains(name), month);
    assertTrue(month.split("CalWeekNumber")[1].split("</a>")[0].endsWith(">29"), "December 2026 opens on Sunday 29 November");
  }

  /** A bulletin approved from the message list is shown on the news page, with or without a login. */
  @Test
  void bulletinOnNewsPage() throws Exception {
    String subject = "b" + System.nanoTime();
    String form = post("action=BULLETIN_REQUEST&subaction=CREATE_NEW_FORM");
    assertTrue(form.contains("name=\"subaction\" value=\"CREATE_NEW\"") && form.contains("name=\"subject\"") && form.contains("name=\"content\""), form);
    post("action=BULLETIN_REQUEST&subaction=CREATE_NEW&subject=" + subject + "&content=c&type=B&approved=0");
    String day = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
    String list = post("action=BULLETIN_REQUEST&subaction=VIEW_MSG_FORM&UpdateDateFrom=" + day + "&UpdateDateEnd=" + day);
    assertTrue(list.contains("function approveMsg(") && list.contains("'APPROVE_MSG'"), list);
    String id = list.split(subject)[1].split("approveMsg\\('")[1].split("'")[0];
    post("action=BULLETIN_REQUEST&subaction=APPROVE_MSG&msgId=" + id);
    assertTrue(post("action=BULLETIN_REQUEST&subaction=VIEW_NEWS").contains(subject), "the login page's news frame, shown with a session too");
    String held = cookie;
    cookie = null;
    try {
      assertTrue(post("action=BULLETIN_REQUEST&subaction=VIEW_NEWS").contains(subject));
    } finally {
      cookie = held;
    }
  }

  /** A forum topic takes a reply that its thread lists, and its chat room passes a message on. */
  @Test
  void forumThreadAndChat() throws Exception {
    String topic = "t" + System.nanoTime(), forum = "action=FORUM_REQUEST&QUERY=FILEFORUM_";
    post(forum + "VIEWTHREAD&SAVE_POST_TO_DB=1&POST_PROPERTY=N&FOLDERNAME=" + topic);
    java.sql.Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    java.sql.PreparedStatement st = cn.prepareStatement("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?");
    st.setString(1, topic);
    java.sql.ResultSet rs = st.executeQuery();
    assertTrue(rs.next());
    int id = rs.getInt(1);
    DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    assertTrue(post("action=FORUM_REQUEST&QUERY=FILEADM_PROP&RELATIVEPATH=" + id).contains("QUERY=FILEFORUM_VIEWTHREAD&amp;RELATIVEPATH=" + id + "\""));
    String form = post(forum + "POSTTHREAD&POST_PROPERTY=R&RELATIVEPATH=" + id);
    assertTrue(form.contains("name=\"FOLDERNAME\"") && form.contains("name=\"MESSAGE\"") && form.contains("name=\"SAVE_POST_TO_DB\" value=\"1\""), form);
    assertTrue(post(forum + "VIEWTHREAD&RELATIVEPATH=" + id).contains("function newThread()"));
    post(forum + "VIEWTHREAD&SAVE_POST_TO_DB=1&POST_PROPERTY=R&RELATIVEPATH=" + id + "&FOLDERNAME=Re&MESSAGE=r" + topic);
    assertTrue(post(forum + "VIEWTHREAD_SUB&RELATIVEPATH=" + id).contains("r" + topic));

    post(forum + "CHAT&task=login&login=admin&RELATIVEPATH=" + id);
    post(forum + "CHAT&task=newMsg&message=c" + topic);
    assertTrue(post(forum + "CHAT&task=refresh").contains("c" + topic));
  }

  // Contacts, folders, accounts and attached documents of others
  /** Removing, saving or grouping a contact id that is not among the user's own contacts leaves that contact as it was. */
  @Test
  void contactOfAnotherUserIsNotChanged() throws Exception {
    String owner = "o" + System.nanoTime(), book = MAIL + "MESSAGES_ADDRESS_BOOK&treatment=";
    asi.edms.data.ProfileRecord contact = new asi.edms.data.ProfileRecord();
    contact.setAlias(owner);
    contact.setDescription("kept");
    asi.edmsapi.EdmsMessageManager.getInstance().saveContact(contact);
    String id = String.valueOf(WorkflowJobsTest.id("SELECT User_Address_Book_ID FROM user_address_books WHERE User_ID=?", owner));
    post(book + "REMOVE_CONTACTS&contactIds=" + id);
    post(book + "SAVE_CONTACT&contactId=" + id + "&fullname=changed");
    post(book + "SAVE_CONTACT_GROUP&groupname=g" + owner + "&memberslist=" + id);
    try {
      assertTrue(WorkflowJobsTest.id("SELECT COUNT(*) FROM user_address_books WHERE User_Address_Book_ID=? AND Full_Name='kept' AND Group_ID=0", id) == 1);
    } finally {
      asi.edmsapi.EdmsMessageManager.getInstance().removeContacts(owner, id);
    }
  }

  /** A user renames and deletes a message folder of one's own; another user's folder is neither renamed nor deleted. */
  @Test
  void folderOfAnotherUserIsNotChanged() throws Exception {
    String name = "f" + System.nanoTime(), edit = MAIL + "MESSAGES_FOLDER_EDIT&accountId=0&treatment=";
    post(edit + "CREATE_FOLDER&folderName=" + name);
    String own = String.valueOf(WorkflowJobsTest.id("SELECT Msg_Folder_ID FROM user_message_folders WHERE Folder_Name=?", name));
    assertTrue(post(edit + "RENAME_FOLDER&folderId=" + own + "&folderName=r" + name).contains(">r" + name + "</a>"));
    assertTrue(!post(edit + "DELETE_FOLDER&folderId=" + own).contains(name));
    asi.edmsapi.EdmsMessageManager.getInstance().createFolder(name, "o" + name, 0);
    String id = String.valueOf(WorkflowJobsTest.id("SELECT Msg_Folder_ID FROM user_message_folders WHERE User_ID=?", "o" + name));
    post(edit + "RENAME_FOLDER&folderId=" + id + "&folderName=changed");
    post(edit + "DELETE_FOLDER&folderId=" + id);
    try {
      assertTrue(WorkflowJobsTest.id("SELECT COUNT(*) FROM user_message_folders WHERE Msg_Folder_ID=? AND Folder_Name='" + name + "'", id) == 1);
    } finally {
      asi.edmsapi.EdmsMessageManager.getInstance().deleteFolder(Integer.parseInt(id), false);
    }
  }

  /** An e-mail or a message whose attached files name a document the sender may not read goes out without that document. */
  @Test
  void unreadableDocumentNotAttached() throws Exception {
    String n = "ua" + System.nanoTime(), admin = cookie;
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + ".txt&filecontent=a&fileTitle=t&notes=n");
    int doc = WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n + ".txt");
    post("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + n + "&password=pw1&password_tmp=pw1&first_name=D&last_name=U"
        + "&e_mail=" + n + "@localhost&company=Co&country=US&accountNum=7&chosenDomainList=D0001");
    cookie = HttpServerTest.login(base, n, "pw1");
    DocumentActionJobsTest.startMailSink();
    try {
      multipart(MAIL + "MESSAGES_SEND_EXTERNAL", "ToUsers=x@example.org&Subject=" + n + "&MessageBody=b&attachedFiles=" + doc, null);
      multipart(MAIL + "MESSAGES_SEND_INTERNAL", "selectedUsers=U0001:U&Subject=" + n + "&MessageBody=b&attachedFiles=" + doc, null);
    } finally {
      cookie = admin;
      System.clearProperty("mail.smtp.port");
    }
    String mail = DocumentActionJobsTest.mailTo("x@example.org", "Subject: " + n);
    assertTrue(mail.startsWith("To: ") && !mail.contains("[" + n + ".txt]"), mail);
    assertTrue(WorkflowJobsTest.id("SELECT COUNT(*) FROM message_attachment WHERE Doc_Resource_ID=?", String.valueOf(doc)) == 0);
  }

  /** A sent e-mail's attached document, as the sender's copy keeps it, has its content also when the document was stored on an earlier day. */
  @Test
  void documentStoredEarlierAttachedWithItsContent() throws Exception {
    String n = "ea" + System.nanoTime(), path = "SELECT l.Physical_Path FROM doc_storage_locations l JOIN doc_resources r ON r.FSL_ID=l.FSL_ID WHERE ";
    post("action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + n + ".txt&filecontent=content" + n + "&fileTitle=t&notes=n");
    String doc = String.valueOf(WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n + ".txt"));
    java.io.File stored = new java.io.File(DocumentActionJobsTest.sql(path + "r.Doc_Resource_ID=?", doc));
    java.io.File earlier = new java.io.File(stored.getParentFile().getParentFile(), "2001-01-01/" + stored.getName());
    earlier.getParentFile().mkdirs();
    assertTrue(stored.renameTo(earlier));
    DocumentActionJobsTest.sql("UPDATE doc_storage_locations l JOIN doc_resources r ON r.FSL_ID=l.FSL_ID SET l.Physical_Path=? WHERE r.Doc_Resource_ID=?", earlier.getPath(), doc);
    DocumentActionJobsTest.startMailSink();
    try {
      multipart(MAIL + "MESSAGES_SEND_EXTERNAL", "ToUsers=x@example.org&Subject=" + n + "&MessageBody=b&attachedFiles=" + doc, null);
    } finally {
      System.clearProperty("mail.smtp.port");
    }
    String copy = DocumentActionJobsTest.sql(path + "r.FR_Name=? AND r.FR_Type='G'", n + ".txt");
    assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(copy))).contains("content" + n), copy);
  }

  /** The chat administrator, logging in to a room from his login form with the chat password, gets the room's background view; a wrong password gets the login form again. */
  @Test
  void chatAdministratorLogsIn() throws Exception {
    String topic = "ca" + System.nanoTime(), forum = "action=FORUM_REQUEST&QUERY=FILEFORUM_";
    post(forum + "VIEWTHREAD&SAVE_POST_TO_DB=1&POST_PROPERTY=N&FOLDERNAME=" + topic);
    String room = "&RELATIVEPATH=" + WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", topic);
    String form = post(forum + "CHAT&task=login&login=ADMIN" + room); // the administrator's login form, as its fields post it
    String login = forum + "CHAT&task=" + form.replaceAll("(?s).*name=\"task\" value=\"(\\w+)\".*", "$1") + "&login=ADMIN&status=ADMIN" + room + "&password=";
    asi.utility.AppConfig.getInstance().getProperties().setProperty("adminPassword", "cp");
    try {
      assertTrue(post(login + "wrong").contains("Chat administrator login"));
      String view = post(login + "cp");
      assertTrue(view.contains("task=refresh&amp;status=ADMIN"), view);
    } finally {
      asi.utility.AppConfig.getInstance().getProperties().remove("adminPassword");
    }
  }

  /** A forum reply with letters outside ASCII, posted in the charset that the reply form's page names (a browser's default when none), is stored and shown unchanged. */
  @Test
  void forumReplyKeepsItsLetters() throws Exception {
    String topic = "u" + System.nanoTime(), forum = "action=FORUM_REQUEST&QUERY=FILEFORUM_";
    post(forum + "VIEWTHREAD&SAVE_POST_TO_DB=1&POST_PROPERTY=N&FOLDERNAME=" + topic);
    String room = "&RELATIVEPATH=" + WorkflowJobsTest.id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", topic);
    HttpURLConnection form = send("", forum + "POSTTHREAD&POST_PROPERTY=R" + room, null);
    String type = form.getContentType(), charset = type != null && type.contains("charset=") ? type.replaceAll(".*charset=", "") : "windows-1252";
    String body = forum + "VIEWTHREAD&SAVE_POST_TO_DB=1&POST_PROPERTY=R" + room + "&FOLDERNAME=Re&MESSAGE=" + java.net.URLEncoder.encode("Gr\u00fc\u00dfe " + topic, charset);
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Cookie", cookie);
    c.getOutputStream().write(body.getBytes(charset));
    org.junit.jupiter.api.Assertions.assertEquals(200, c.getResponseCode());
    assertTrue(post(forum + "VIEWTHREAD_SUB" + room).contains("Gr\u00fc\u00dfe " + topic));
  }
}
