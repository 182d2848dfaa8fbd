package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.io.File;
import java.net.URLEncoder;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Actions on documents of the file manager (forward, share, fax, PDF, subscribe, compare, print, doc types), and the pages that reach them. */
public class DocumentActionJobsTest {
  static Server server;
  static String base, cookie;
  public static int folder;
  static File outbox;
  /** Mails taken by the SMTP sink: "To: ..." then the text parts and [attachment names]. */
  public static final java.util.List<String> mails = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

  @BeforeAll
  public static void start() throws Exception {
    outbox = Files.createTempDirectory("fax").toFile();
    System.setProperty("fax.outbox", outbox.getPath());
    startMailSink();
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    HttpURLConnection c = open(null);
    c.getOutputStream().write("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=admin&password=admin".getBytes());
    cookie = c.getHeaderField("Set-Cookie").split(";")[0];
    String name = "acts" + System.nanoTime();
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + name);
    folder = id(name);
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stop();
    System.clearProperty("fax.outbox");
    System.clearProperty("mail.smtp.port");
  }

  static HttpURLConnection open(String type) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    return c;
  }

  /** A FILE_MANAGE_REQUEST (or, with "action=" in front, any request) posted as a form; the reply body. */
  public static String fm(String form) throws Exception {
    HttpURLConnection c = open(null);
    c.getOutputStream().write((form.startsWith("action=") ? form : "action=FILE_MANAGE_REQUEST&subaction=" + form).getBytes("UTF-8"));
    return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
  }

  /** The new-file form posted into the test folder; the new file's id. */
  public static int upload(String name, String content) throws Exception {
    HttpURLConnection c = multipart("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + folder,
        "saveAs=" + name + "&versionOption=C&docType=1", name, content.getBytes("UTF-8"));
    assertEquals(302, c.getResponseCode(), new String(c.getInputStream().readAllBytes()));
    return id(name);
  }

  /** A multipart form (fields name=value&..., and the file as uploadfile) posted to the query. */
  static HttpURLConnection multipart(String query, String fields, String fileName, byte[] content) throws Exception {
    String b = "----acts", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
    java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
    for (String f : fields.split("&")) {
      String[] kv = f.split("=", 2);
      body.write((part + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n").getBytes("UTF-8"));
    }
    body.write((part + "uploadfile\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes("UTF-8"));
    body.write(content);
    body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?" + query).openConnection();
    c.setDoOutput(true);
    c.setInstanceFollowRedirects(false);
    c.setRequestProperty("Cookie", cookie);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
    c.getOutputStream().write(body.toByteArray());
    return c;
  }

  static int id(String name) throws Exception {
    return Integer.parseInt(sql("SELECT MAX(Doc_Resource_ID) FROM doc_resources WHERE FR_Name=?", name));
  }

  /** A plain SMTP sink on a free port (mail.smtp.port); each mail it takes goes to mails. */
  public static void startMailSink() throws Exception {
    java.net.ServerSocket ss = new java.net.ServerSocket(0);
    System.setProperty("mail.smtp.port", String.valueOf(ss.getLocalPort()));
    Thread t = new Thread(() -> {
      while (true) {
        try (java.net.Socket so = ss.accept()) {
          java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(so.getInputStream(), "ISO-8859-1"));
          java.io.Writer out = new java.io.OutputStreamWriter(so.getOutputStream(), "ISO-8859-1");
          out.write("220 sink\r\n");
          out.flush();
          StringBuilder data = null;
          for (String line; (line = in.readLine()) != null; out.flush()) {
            if (data != null && !line.equals(".")) {data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n"); continue;}
            if (data != null) {
              javax.mail.internet.MimeMessage m = new javax.mail.internet.MimeMessage(null, new java.io.ByteArrayInputStream(data.toString().getBytes("ISO-8859-1")));
              mails.add("To: " + m.getHeader("To", ",") + "\nSubject: " + m.getSubject() + "\n" + text(m));
              data = null;
            }
            out.write(line.startsWith("DATA") ? "354 go\r\n" : line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
            if (line.startsWith("DATA")) {data = new StringBuilder();}
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  static String text(javax.mail.Part p) throws Exception {
    String s = p.getFileName() != null ? "[" + p.getFileName() + "]" : "";
    if (p.isMimeType("multipart/*")) {
      javax.mail.Multipart mp = (javax.mail.Multipart) p.getContent();
      for (int i = 0; i < mp.getCount(); i++) {s += text(mp.getBodyPart(i));}
    }
    return p.isMimeType("text/*") && p.getFileName() == null ? s + p.getContent() : s;
  }

  /** The first mail to the address holding the text that arrives within 10 s. */
  static String mailTo(String address, String text) throws Exception {
    for (int i = 0; i < 100; i++, Thread.sleep(100)) {
      synchronized (mails) {
        for (String m : mails) {if (m.startsWith("To: " + address) && m.contains(text)) {mails.remove(m); return m;}}
      }
    }
    return "(no mail to " + address + " with " + text + ")";
  }

  /** The first column of the first row of a query, or of an update's count. */
  static String sql(String q, Object... args) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      PreparedStatement st = cn.prepareStatement(q);
      for (int i = 0; i < args.length; i++) {st.setObject(i + 1, args[i]);}
      if (!st.execute()) {return String.valueOf(st.getUpdateCount());}
      ResultSet rs = st.getResultSet();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  /** The hidden and text fields of a page's main form, as it posts them untouched. */
  static String form(String page) throws Exception {
    String f = page.substring(page.indexOf("<form name=\"mainForm\""));
    Matcher m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(f.substring(0, f.indexOf("</form>")));
    StringBuilder q = new StringBuilder();
    while (m.find()) {q.append(q.length() == 0 ? "" : "&").append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));}
    return q.toString();
  }

  /** The first link of a page whose query starts as given, ready to be requested. */
  static String link(String page, String start) {
    Matcher m = Pattern.compile("\\?(" + Pattern.quote(start) + "[^\"]*)\"").matcher(page);
    assertTrue(m.find(), start);
    return m.group(1).replace("&amp;", "&");
  }

  /** The forward form names the file; sending it records the forward with its download link, whose page offers the file while it exists. */
  @Test
  void forwardByEmail() throws Exception {
    int f = upload("fw.txt", "to forward");
    assertTrue(fm("SHOW_EMAIL_DOC&resId=" + folder + "&fdResId=" + f).contains("value=\"FW: fw.txt\""));
    String page = fm("EMAIL_DOC&resId=" + folder + "&fwResId=" + f + "&selectedUserList=U0001:P&subject=FW:+fw.txt&messageBody=hi&toEmail=on");
    assertTrue(page.contains("alert(\"The selected file(s) has been forwarded.\")"), page);
    assertEquals("http://localhost:8080/oe2/servlet/edms.do?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + f + "&userId=U0001&domainId=D0001",
        sql("SELECT Note FROM doc_forwards WHERE Doc_Resource_ID=? AND To_User_ID='U0001'", f));
    assertTrue(fm("SHOW_FORWARD_FILE&domainId=D0001&resId=" + f).contains("fdownload('" + f + "')"));
    assertTrue(fm("SHOW_FORWARD_FILE&domainId=D0001&resId=999999999").contains("Sorry, This file is no longer exist."));
  }

  /** The download list mailed to the user links each file to its download. */
  @Test
  void sendDownloadList() throws Exception {
    int a = upload("dl1.txt", "x"), b = upload("dl2.txt", "y");
    fm("SEND_DOWNLIAD_LIST&resId=" + folder + "&resIdToSend=" + a + "::" + b);
    String mail = mailTo("admin@localhost", "FILE_DOWNLOAD&resId=" + a + "&userId=");
    for (int id : new int[] {a, b}) {
      assertTrue(mail.contains("/oe2/servlet/edms.do?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + id + "&userId=U0001&domainId=D0001\""), mail);
    }
  }

  /** The redacted forward mails the document's markup to the chosen user. */
  @Test
  void redactedForward() throws Exception {
    int f = upload("rd.txt", "secret line");
    File markup = new File(asi.edmsapi.WebFormHelper.markupFilePath(f));
    markup.getParentFile().mkdirs();
    Files.writeString(markup.toPath(), "<xms redacted/>");
    assertTrue(fm("SHOW_EMAIL_REDACTION&resId=" + folder + "&fdResId=" + f).contains("name=\"fwResId\" value=\"" + f + "\""));
    String page = fm("EMAIL_REDACTION&resId=" + folder + "&fwResId=" + f + "&selectedUserList=U0001:P&subject=rd&messageBody=see+redaction");
    assertTrue(page.contains("Redaction has been successfully sent!"), page);
    assertTrue(mailTo("admin@localhost", "see redaction").contains("[" + markup.getName() + "]"));
  }

  /** A folder's own entries replace its parent's until it inherits again; so do a file's. */
  @Test
  void shareFolderAndFileAcl() throws Exception {
    String share = "FOLDER_SHARE&parentResId=1&resId=" + folder;
    assertTrue(fm(share).contains(">Parentpermission</title>"));
    fm(share + "&TREATMENT=2&ASSIGNED_PERMISSION=R0002,R,1&ASSIGNED_PERMISSION=");
    String page = fm(share);
    assertTrue(page.contains(">Sharemanagement</title>") && page.contains("<td>R0002,R,1;</td>"), page);
    fm(share + "&TREATMENT=2&inherit=on");
    assertTrue(fm(share).contains(">Parentpermission</title>"));
    String acl = "FILE_ACL_CONTROL&parentResId=" + folder + "&resId=" + upload("acl.txt", "x");
    assertTrue(fm(acl).contains("Assigned Permission</td><td></td>"));
    fm(acl + "&TREATMENT=2&ASSIGNED_PERMISSION=U0001,U,3");
    assertTrue(fm(acl).contains("Assigned Permission</td><td>U0001,U,3;</td>"));
    fm(acl + "&TREATMENT=2&inherit=on");
    assertTrue(fm(acl).contains("Assigned Permission</td><td></td>"));
  }

  /** A text file faxed to two numbers goes out once to each, and the confirmation lists them; no number is refused. */
  @Test
  void fax() throws Exception {
    int f = upload("fax.txt", "by fax");
    String page = fm("FAX_FILE&parentResId=" + folder + "&resId=" + f);
    assertTrue(page.contains("name=\"faxResId\" value=\"" + f + "\""));
    assertTrue(page.contains("<select name=\"faxList\" multiple></select>"), "with no number added the form posts no faxList: " + page);
    fm("FAX_ACTION&resId=" + folder + "&faxResId=" + f + "&faxList=5550100&faxList=5550199&coverpage=c");
    for (int i = 0; i < 50 && outbox.list().length < 2; i++) {Thread.sleep(100);}
    String[] sent = outbox.list();
    java.util.Arrays.sort(sent);
    assertTrue(sent.length == 2 && sent[0].startsWith("fax-5550100-") && sent[1].startsWith("fax-5550199-"), String.join(",", sent));
    assertTrue(fm("FAX_CONFIRM&resId=" + folder + "&faxResId=" + f + "&faxNumberList=5550100,5550199").contains("5550100<br>5550199<br>"));
    HttpURLConnection c = open(null);
    c.getOutputStream().write(("action=FILE_MANAGE_REQUEST&subaction=FAX_ACTION&resId=" + folder + "&faxResId=" + f + "&coverpage=c").getBytes());
    String error = c.getHeaderField("Location");
    assertTrue(fm(error.substring(error.indexOf("action="))).contains("Fax Number Empty"), error);
  }

  /** A text file sent for conversion comes out as a PDF beside it at once, and is mailed to the requester. */
  @Test
  void pdfConversion() throws Exception {
    String name = "conv" + System.nanoTime();
    int f = upload(name + ".txt", "to pdf");
    assertTrue(fm("SHOW_PDF_CONVERSION&resId=" + folder + "&fdResId=" + f).contains("name=\"fwResId\" value=\"" + f + "\""));
    fm("PDF_CONVERSION&resId=" + folder + "&fwResId=" + f + "&watermark=&sendToMe=on");
    assertEquals("%PDF", new String(converted(name).getBytes("ISO-8859-1"), 0, 4, "ISO-8859-1"));
    String mail = mailTo("admin@localhost", "Subject: " + name + ".pdf");
    assertTrue(mail.contains("System generated PDF file") && mail.matches("(?s).*\\[\\d+\\.pdf\\].*"), mail);
  }

  /** The PDF the engine made of the file name.txt (waiting up to 10 s), as downloaded. */
  static String converted(String name) throws Exception {
    for (int i = 0; i < 100 && sql("SELECT MAX(Doc_Resource_ID) FROM doc_resources WHERE FR_Name=?", name + ".pdf") == null; i++) {Thread.sleep(100);}
    String pdf = "";
    for (int i = 0; i < 50 && !pdf.startsWith("%PDF"); i++, Thread.sleep(100)) { // the engine may still be writing it
      HttpURLConnection c = open(null);
      c.getOutputStream().write(("action=FILE_MANAGE_REQUEST&subaction=FILE_VALIDATE_DOWNLOAD&resId=" + id(name + ".pdf")).getBytes());
      pdf = new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
    }
    return pdf;
  }

  /** A watermark the admin uploads is offered on the conversion form and stamped on the PDF. */
  @Test
  void watermarkedPdf() throws Exception {
    java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
    String wm = "wm" + System.nanoTime();
    multipart("action=ADMIN_REQUEST&subaction=PDF_WATERMARK_SETTING&treatment=created", "title=" + wm, "w.jpg", jpg.toByteArray()).getResponseCode();
    try {
      int f = upload(wm + ".txt", "stamped");
      assertTrue(fm("SHOW_PDF_CONVERSION&resId=" + folder + "&fdResId=" + f).contains("<option value=\"" + wm + ".jpg\">"));
      fm("PDF_CONVERSION&resId=" + folder + "&fwResId=" + f + "&watermark=" + wm + ".jpg");
      assertTrue(converted(wm).contains("/Image"));
    } finally {
      fm("action=ADMIN_REQUEST&subaction=PDF_WATERMARK_SETTING&treatment=delete&filename=" + wm + ".jpg");
      new File(asi.edmsapi.WatermarkManager.getInstance().getPdfPath(wm + ".jpg")).delete();
    }
  }

  /** Subscribed events show by name beside the file until it is unsubscribed. */
  @Test
  void subscriptions() throws Exception {
    int f = upload("sub.txt", "x");
    String show = "SHOW_SUBSCRIPTION&parentResId=" + folder + "&resSet=" + f;
    fm("SUBSCRIPTION&resId=" + folder + "&resSet=" + f + "&events=5");
    assertTrue(fm(show).contains("<td>sub.txt(Read, Updated)</td>"));
    fm("UNSUBSCRIPTION&resId=" + f);
    assertTrue(fm(show).contains("<td>sub.txt</td>"));
  }

  /** A resource set with an empty entry subscribes the files it names, and its page lists them. */
  @Test
  void subscriptionSkipsAnEmptyEntry() throws Exception {
    int f = upload("sub2.txt", "x");
    fm("SUBSCRIPTION&resId=" + folder + "&resSet=::" + f + "&events=5");
    assertTrue(fm("SHOW_SUBSCRIPTION&parentResId=" + folder + "&resSet=::" + f).contains("<td>sub2.txt(Read, Updated)</td>"));
  }

  /** Files are identical only when their lines are, and the diff marks the changed line. */
  @Test
  void compareFiles() throws Exception {
    int a = upload("c1.txt", "same\nold line"), b = upload("c2.txt", "same\nnew line"), c = upload("c3.txt", "same\nold line");
    assertTrue(fm("ARE_FILES_IDENTICAL&resIdStr=" + a + "::" + b).contains("$RESULT\u000bfalse"));
    assertTrue(fm("ARE_FILES_IDENTICAL&resIdStr=" + a + "::" + c).contains("$RESULT\u000btrue"));
    assertTrue(fm("action=PROPERTY_REQUEST&subaction=COMPARE_FILES&resId=" + a + "&resId=" + b).contains(">Diff frame</title>"));
    String side = fm("action=PROPERTY_REQUEST&subaction=COMPARE_FILES&show_file=YES&resId=" + b + "&index=0&page=1");
    assertTrue(side.contains("<font class =\"mod\">2&nbsp;new line<br></font>"), side);
  }

  /** Identical files compared answer the versions page with its message alone, without the diff frame after it. */
  @Test
  void identicalFilesCompareToTheMessageAlone() throws Exception {
    int a = upload("i1.txt", "same\nline"), b = upload("i2.txt", "same\nline");
    String page = fm("action=PROPERTY_REQUEST&subaction=COMPARE_FILES&resId=" + a + "&resId=" + b);
    assertTrue(page.contains("The selected versions are identical.") && !page.contains(">Diff frame</title>"), page);
  }

  /** The diff frame, file and header pages post both files to the detail view, which shows the changed lines. */
  @Test
  void compareDetails() throws Exception {
    int a = upload("d1.txt", "same\nold line"), b = upload("d2.txt", "same\nnew line");
    String frame = fm("action=PROPERTY_REQUEST&subaction=COMPARE_FILES&resId=" + a + "&resId=" + b), q = "action=PROPERTY_REQUEST&subaction=";
    for (String page : new String[] {frame, fm(link(frame, q + "COMPARE_FILES&show_file=YES&resId=" + b)), fm(link(frame, q + "COMPARE_FILES&show_file=YES&resId=0"))}) {
      String details = fm(form(page));
      String side = fm(link(details, q + "SHOW_DIFF_DETAILS&show_file=YES&resId=" + b)) + fm(link(details, q + "SHOW_DIFF_DETAILS&show_file=YES&resId=" + a));
      assertTrue(side.contains("<font class =\"mod\">new line</font>") && side.contains("<font class =\"mod\">old line</font>"), details + side);
    }
  }

  /** With the change further down, a later page of the detail view starts where the page before it ended. */
  @Test
  void compareDetailsLaterPageLosesNoLine() throws Exception {
    StringBuilder rows = new StringBuilder();
    for (int i = 1; i <= 100; i++) {rows.append(String.format("row%03d\n", i));}
    int a = upload("g1.txt", rows.toString()), b = upload("g2.txt", rows.toString().replace("row090\n", "row090 changed\n"));
    String q = "action=PROPERTY_REQUEST&subaction=";
    fm(q + "COMPARE_FILES&resId=" + a + "&resId=" + b);
    fm(q + "SHOW_DIFF_DETAILS&resId=" + b + "&resId=" + a + "&page=3");
    String side = fm(q + "SHOW_DIFF_DETAILS&show_file=YES&resId=" + b + "&index=1&page=3");
    assertTrue(side.contains("70&nbsp;&nbsp;row070<br>") && side.contains("row090"), side);
  }

  /** Each pane's own OK shows the detail view in the compare window, not inside the pane. */
  @Test
  void comparePaneOkOpensTheWindow() throws Exception {
    int a = upload("e1.txt", "same\nold line"), b = upload("e2.txt", "same\nnew line");
    String frame = fm("action=PROPERTY_REQUEST&subaction=COMPARE_FILES&resId=" + a + "&resId=" + b), q = "action=PROPERTY_REQUEST&subaction=";
    String details = fm(form(frame));
    for (String pane : new String[] {fm(link(frame, q + "COMPARE_FILES&show_file=YES&resId=0")), fm(link(details, q + "SHOW_DIFF_DETAILS&show_file=YES&resId=" + b)),
        fm(link(details, q + "SHOW_DIFF_DETAILS&show_file=YES&resId=0"))}) {
      assertTrue(fm(form(pane)).contains(">Diff frame</title>") && pane.contains("<form name=\"mainForm\" method=\"post\" action=\"edms.do\" target=\"_top\">"), pane);
    }
  }

  /** A printable file goes to the print service of the listed printer and shows in its log; other types are refused. */
  @Test
  void print() throws Exception {
    int f = upload("pr.txt", "print me");
    String name = "jobs printer " + System.nanoTime();
    java.util.List<String> printed = new java.util.Vector<>();
    javax.print.DocPrintJob job = (javax.print.DocPrintJob) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {javax.print.DocPrintJob.class}, (p, m, a) -> {
          if (m.getName().equals("print")) {printed.add(new String(((java.io.InputStream) ((javax.print.Doc) a[0]).getPrintData()).readAllBytes()));}
          return null;
        });
    javax.print.PrintServiceLookup.registerService((javax.print.PrintService) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {javax.print.PrintService.class}, (p, m, a) -> m.getName().equals("getName") ? name : m.getName().equals("createPrintJob") ? job
            : m.getName().equals("equals") ? (Object) (p == a[0]) : m.getName().equals("hashCode") ? (Object) 0 : null));
    sql("INSERT INTO system_printers (System_Printer_Name, System_Printer_UID) VALUES (?, 97531)", name);
    try {
      assertTrue(fm("SET_PRINT_PROPERTIES&resId=" + f).contains("<option value=\"97531\">" + name + "</option>"));
      assertTrue(fm("CREATE_PRINT_TASK&resId=" + f + "&printerId=97531").contains("<td>true</td>"));
      String log = fm("SHOW_FILE_PRINT_LOG&resId=" + f);
      assertTrue(log.contains("Printed</td><td>1<") && log.contains("<td>" + name + "</td>"), log);
      String done = "SELECT Task_Finished FROM doc_print_task WHERE Doc_Resource_ID=?";
      for (int i = 0; i < 100 && !"1".equals(sql(done, f)); i++) {Thread.sleep(100);}
      assertTrue("1".equals(sql(done, f)) && printed.contains("print me"), printed.toString());
    } finally {
      sql("DELETE FROM system_printers WHERE System_Printer_UID=97531");
    }
    assertTrue(fm("SET_PRINT_PROPERTIES&resId=" + upload("pr.zip", "z")).contains("UnsupportedFormat"));
  }

  /** A document type's fields come as the metadata form and as the AJAX field list; the values typed there show on the property page. */
  @Test
  void docTypeMetadata() throws Exception {
    assertTrue(fm("GET_DOC_TYPE_DETAILS&doctypeid=1").contains("$DOCTYPENAME\u000bGeneral\f\n$NAME0\u000bSubject"));
    String page = fm("DOC_TYPE_METADATA&resId=" + folder + "&fileTypeId=1");
    assertTrue(page.contains("class=\"label\">Subject:</td>") && page.contains("<form name=\"FRMType\""), page);
    String name = "md" + System.nanoTime() + ".txt";
    fm("CREATE_TXT_FILE&resId=" + folder + "&saveAs=" + name + "&filecontent=m&fileTitle=t&notes=n&docType=1:typed+subject");
    int f = Integer.parseInt(sql("SELECT MAX(Doc_Resource_ID) FROM doc_resources WHERE FR_Name=?", name));
    assertTrue(fm("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + f).contains("<b>Subject:</b></td><td align=\"left\" colspan=3>typed subject</td>"));
  }

  /** The fields page's script holds the order numbers of the class's required fields and refuses to hand on their values while one is empty; the upload page refuses a class with required fields whose values were not handed on. */
  @Test
  void requiredDocTypeFieldIsChecked() throws Exception {
    String name = "rq" + System.nanoTime();
    fm("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Ref&DataType=1&reqOpt=1");
    String id = sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name), page = fm("DOC_TYPE_METADATA&resId=" + folder + "&fileTypeId=" + id);
    String script = page.substring(page.indexOf("<script"), page.indexOf("</script>"));
    assertTrue(page.contains(">* Ref:<") && script.contains("indexArr[0]='1';") && script.contains("if (v[indexArr[i] - 1] == \"\") {") && script.contains("return false; }"), page);
    String upload = fm("SHOW_CREATE_NEW_FILE&resId=" + folder); // the upload page refuses the class until its Fields window handed on the values
    assertTrue(upload.matches("(?s).*<script[^>]*>\\s*var reqAttrTypeId = new Array\\(\\);[^<]*\\]=" + id + ";[^<]*</script>.*") && upload.contains("onsubmit=\"if (this.uploadfile.value == '') { alert('Please choose the file to upload.'); return false; } if (!requiredFieldsGiven(this.docType)) return false;")
        && HttpServerTest.withScripts(upload).contains("if (reqAttrTypeId[i] == d[0] && d.length < 2) {"), upload);
  }

  /** The from-template, text file, edit text and new template forms refuse a class with required fields as the upload page does; a class posted without its Fields values keeps its own (empty) fields. */
  @Test
  void requiredDocTypeFieldIsCheckedOnTheOtherCreateForms() throws Exception {
    String name = "rq" + System.nanoTime();
    fm("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Ref&DataType=1&reqOpt=1");
    String id = sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name);
    for (String form : new String[] {"SHOW_CREATE_FILE_FROM_TEMPLATE", "SHOW_CREATE_TXT_FILE", "EDIT_TXT_PANEL", "SHOW_CREATE_NEW_TEMPLATE"}) {
      String page = fm(form + "&resId=" + folder);
      assertTrue(page.matches("(?s).*<script[^>]*>\\s*var reqAttrTypeId = new Array\\(\\);[^<]*\\]=" + id + ";[^<]*</script>.*") && page.matches("(?s).*<form name=\"mainForm\"[^>]*onsubmit=\"[^\"]*requiredFieldsGiven\\(this.docType\\).*")
          && HttpServerTest.withScripts(page).contains("if (reqAttrTypeId[i] == d[0] && d.length < 2) {"), form + page);
    }
    HttpURLConnection c = multipart("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + folder, "saveAs=" + name + ".txt&versionOption=C&asTemplate=on&docType=1", name + ".txt", "t".getBytes());
    assertEquals(302, c.getResponseCode());
    assertEquals("", sql("SELECT Meta_Value FROM doc_res_metadata WHERE Doc_Resource_ID=?", id(name + ".txt")));
  }

  /** The zip form refuses a class with required fields until its Fields window handed on the values; the zip made with them shows them on its property page. */
  @Test
  void zipFormChecksRequiredFields() throws Exception {
    String name = "rz" + System.nanoTime();
    fm("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Ref&DataType=1&reqOpt=1");
    String id = sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name), page = fm("SHOW_CREATE_ZIP_FILE&resId=" + folder + "&resIdStr=" + upload(name + ".txt", "z"));
    assertTrue(page.matches("(?s).*<script[^>]*>\\s*var reqAttrTypeId = new Array\\(\\);[^<]*\\]=" + id + ";[^<]*</script>.*") && page.matches("(?s).*<form name=\"mainForm\"[^>]*onsubmit=\"if \\(!requiredFieldsGiven\\(this.docType\\)\\) return false; [^\"]*\".*")
        && page.contains("subaction=DOC_TYPE_METADATA&amp;fileTypeId=' + encodeURIComponent(s.options[s.selectedIndex].value)") && HttpServerTest.withScripts(page).contains("if (reqAttrTypeId[i] == d[0] && d.length < 2) {"), page);
    fm("CREATE_ZIP_FILE&targetFolderResId=" + folder + "&saveAs=" + name + ".zip&versionOption=C&docType=" + id + ":given+ref&fileList=" + id(name + ".txt"));
    assertTrue(fm("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + id(name + ".zip")).contains("<b>Ref:</b></td><td align=\"left\" colspan=3>given ref</td>"));
  }

  /** The file made from a template on its page keeps the class chosen there with the values its Fields window handed on, in place of the template's values of that class, and the template's other classes, as its property page shows. */
  @Test
  void fromTemplateKeepsTheChosenClass() throws Exception {
    String name = "ft" + System.nanoTime();
    fm("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Ref&DataType=1&reqOpt=1");
    String id = sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name);
    assertEquals(302, multipart("action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + folder, "saveAs=" + name + ".txt&versionOption=C&asTemplate=on&docType=1:subj&docType=" + id + ":old ref", name + ".txt", "t".getBytes()).getResponseCode());
    fm(form(fm("SHOW_CREATE_FILE_FROM_TEMPLATE&resId=" + folder)).replace("saveAs=", "saveAs=" + name + "b.txt") + "&selectTemplates=" + id(name + ".txt") + "&versionOption=C&docType=" + id + ":given+ref");
    String page = fm("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + id(name + "b.txt"));
    assertTrue(page.contains("<b>Ref:</b></td><td align=\"left\" colspan=3>given ref</td>") && page.contains("<b>Subject:</b></td><td align=\"left\" colspan=3>subj</td>"));
  }

  /** Every function the file browser's (and the new files list's) rows and toolbar call is on the page, and the row menu names each document job. */
  @Test
  void fileBrowserReachesDocumentJobs() throws Exception {
    upload("menu.txt", "m");
    String page = HttpServerTest.withScripts(fm("BROWSER&resId=" + folder)), news = fm("SHOW_NEW_FILE");
    for (String p : new String[] {page, news}) {
      Matcher m = Pattern.compile("(?:onclick=\"|javascript:)(\\w+)\\(").matcher(p);
      while (m.find()) {assertTrue(p.contains("function " + m.group(1) + "("), m.group(1));}
    }
    for (String job : ("FILE_VALIDATE_DOWNLOAD FILE_PREVIEW SHOW_CHECK_OUT_APPLET SHOW_CHECK_IN_WINDOW SHOW_CHOOSE_WORKING_FOLDER_WINDOW SHOW_CHECK_IN_WEB"
        + " VERSION_PROMOTION RENAME_FORM SHOW_EMAIL_DOC SHOW_EMAIL_REDACTION FOLDER_SHARE FILE_ACL_CONTROL FAX_FILE SHOW_PDF_CONVERSION SHOW_SUBSCRIPTION"
        + " UNSUBSCRIPTION SHOW_COMPARE_FILES SET_PRINT_PROPERTIES SHOW_LINK ADD_NEW_FAVORITE COPY_RESOURCE_ACTION EDIT_FILE_PROPERTY FILE_VERSION"
        + " SHOW_UPLOAD_DOCUMENT SHOW_ADD_SUBFILE SEND_DOWNLIAD_LIST").split(" ")) {
      assertTrue(page.contains(job), job);
    }
  }

  /** The property page's Edit link opens the file's edit form, and saving that form as shown keeps the print limit. */
  @Test
  void propertyPageEditsTheFile() throws Exception {
    int f = upload("edit.txt", "e");
    String edit = fm(link(fm("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + f), "action=PROPERTY_REQUEST&amp;subaction=EDIT_FILE_PROPERTY"));
    assertTrue(edit.contains("name=\"saveAs\" value=\"edit.txt\""), edit);
    fm(form(edit).replace("printsCount=default", "printsCount=3") + "&docType=1");
    fm(form(fm("action=PROPERTY_REQUEST&subaction=EDIT_FILE_PROPERTY&fileResId=" + f)) + "&docType=1");
    assertTrue(fm("action=PROPERTY_REQUEST&subaction=EDIT_FILE_PROPERTY&fileResId=" + f).contains("name=\"printsCount\" value=\"3\""));
  }

  /** The folder edit form saves the size limit, document classes and notify list it shows; a name taken in the parent comes as an alert. */
  @Test
  void folderEditForm() throws Exception {
    String show = "action=PROPERTY_REQUEST&subaction=EDIT_FOLDER_PROPERTY&treatment=show&folderResId=" + folder;
    fm(form(fm(show)).replace("limitedSize=", "limitedSize=500") + "&list2=1&selectedUserList=R0001&byMsg=on");
    String page = fm(show);
    assertTrue(page.contains("name=\"limitedSize\" value=\"500\"") && page.contains("<select name=\"list2\" multiple><option value=\"1\">"), page);
    assertTrue(page.contains("<option value='R0001'>") && page.contains("name=\"byMsg\" checked"), page);
    String other = "taken" + System.nanoTime();
    fm("CREATE_NEW_FOLDER&resId=1&folder_name=" + other);
    String taken = fm(form(page).replaceAll("folderName=[^&]*", "folderName=" + other));
    assertTrue(taken.contains("<script type=\"text/javascript\">alert('The resource with name - " + other), taken);
  }

  /** The class chosen on the new folder form is the new folder's, the one class its upload page offers. */
  @Test
  void newFolderKeepsItsClass() throws Exception {
    String name = "nf" + System.nanoTime();
    fm("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Ref&DataType=1&reqOpt=0");
    String type = sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name);
    fm(form(fm("SHOW_CREATE_NEW_FOLDER&resId=" + folder)).replace("folder_name=", "folder_name=" + name) + "&docType=" + type);
    String upload = fm("SHOW_CREATE_NEW_FILE&resId=" + id(name));
    fm("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=delete&fileTypeId=" + type);
    assertTrue(upload.contains("<select name=\"docType\"><option value=\"" + type + "\">" + name + "</option>\r\n</select>"), upload);
  }

  /** The compare page offers the chosen file on both sides and posts two resId values; its file selector hands the choice back. */
  @Test
  void comparePages() throws Exception {
    int a = upload("cp1.txt", "x"), b = upload("cp2.txt", "y");
    String page = fm("SHOW_COMPARE_FILES&resIdStr=" + a);
    assertEquals(2, page.split("<select name=\"resId\"").length - 1, page);
    assertTrue(fm(form(page) + "&resId=" + a + "&resId=" + b).contains(">Diff frame</title>"));
    assertTrue(fm("SELECT_COMPARED_FILE&resId=" + folder).contains("opener.setComparedFile(name, id)"));
  }

  /** The subscription page offers the events the code knows and posts their sum. */
  @Test
  void subscriptionPageEvents() throws Exception {
    int f = upload("ev.txt", "x");
    String show = "SHOW_SUBSCRIPTION&parentResId=" + folder + "&resSet=" + f, page = fm(show);
    assertTrue(page.contains("value=\"2\"> Commented") && page.contains("value=\"4\"> Updated"), page);
    fm(form(page).replace("events=0", "events=6"));
    assertTrue(fm(show).contains("<td>ev.txt(Commented, Updated)</td>"));
  }

  /** The check-out window gets the file, the check-in window sends the new body, the working-folder window saves the folder. */
  @Test
  void checkOutInAndWorkingFolderWindows() throws Exception {
    int f = upload("co.txt", "old body");
    String q = "&fileId=" + f + "&resId=" + folder;
    assertEquals("old body", fm(form(fm("SHOW_CHECK_OUT_APPLET" + q)).replace("&subaction=GET_LOCK_FILE", "&subaction=GET_LOCK_FILE&lock=true")));
    assertTrue(fm("SHOW_CHECK_IN_WINDOW" + q).contains("subaction=PUT_LOCK_FILE&fileId=" + f));
    HttpURLConnection c = (HttpURLConnection) new URL(base + "?action=FILE_MANAGE_REQUEST&subaction=PUT_LOCK_FILE&fileId=" + f + "&keepCheckOut=false&comment=c").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Cookie", cookie);
    c.setRequestProperty("Content-Type", "application/octet-stream");
    c.getOutputStream().write("new body".getBytes());
    assertEquals("finished", new String(c.getInputStream().readAllBytes()));
    assertEquals("new body", fm("FILE_VALIDATE_DOWNLOAD&resId=" + f));
    fm(form(fm("SHOW_CHOOSE_WORKING_FOLDER_WINDOW" + q)).replaceAll("folder=[^&]*", "folder=%2Ftmp%2Fwork"));
    assertTrue(fm("SHOW_CHECK_IN_WINDOW" + q).contains("<td>Directory</td><td>/tmp/work</td>"));
  }

  /** The markup page opens without a form that would post an empty resId; version comments reply with the done page. */
  @Test
  void markupPageAndDoneReply() throws Exception {
    int f = upload("mk.txt", "x");
    String page = fm("SHOW_MARKUP&resId=" + f);
    assertTrue(page.contains("MarkupFiles") && !page.contains("name=\"resId\" value=\"\""), page);
    String done = fm("action=PROPERTY_REQUEST&subaction=SAVE_VERSION_COMMENT&resId=" + f + "&commentContent=c");
    assertTrue(done.contains("<h3>Done</h3>") && !done.contains("UPLOAD_DOCUMENT"), done);
    assertTrue(fm("action=PROPERTY_REQUEST&subaction=SHOW_UPLOAD_DOCUMENT&resId=" + f).contains("if (this.uploadfile.value == '')"), "no upload without a file");
  }

  /** Logs in a new registered user with every right on the file; the user's session cookie. */
  static String userWithRights(int f) throws Exception {
    String login = "du" + System.nanoTime();
    fm("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + login + "&password=pw1&password_tmp=pw1&first_name=D&last_name=U"
        + "&e_mail=du@localhost&company=Co&country=US&accountNum=7&chosenDomainList=D0001");
    fm("FILE_ACL_CONTROL&parentResId=" + folder + "&resId=" + f + "&TREATMENT=2&ASSIGNED_PERMISSION=R0001,R,31&ASSIGNED_PERMISSION="
        + sql("SELECT User_ID FROM users WHERE User_Login=?", login) + ",P,31");
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    c.getOutputStream().write(("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=" + login + "&password=pw1").getBytes());
    return c.getHeaderField("Set-Cookie").split(";")[0];
  }

  /** The redaction page asks for the recipients; its form, sent by a user who may edit the file, hands them to the redaction sender. */
  @Test
  void redactionPageRecipients() throws Exception {
    int f = upload("red.txt", "x");
    fm("SHOW_MARKUP&resId=" + f);
    String admin = cookie;
    cookie = userWithRights(f);
    try {
      String page = fm("SHOW_EMAIL_REDACTION&resId=" + folder + "&fdResId=" + f);
      assertTrue(page.contains("name=\"selectedUserList\""), page);
      page = fm(form(page).replace("selectedUserList=", "selectedUserList=U0001%3AP") + "&messageBody=see+the+marks");
      assertTrue(page.contains("Redaction has been successfully sent!"), page);
    } finally {
      asi.utility.AppConfig.getInstance().getProperties().remove("Markup.Forward.Supported");
      cookie = admin;
    }
  }

  /** A file checked out by one user shows the refusal on the property page when another user tries to check it out. */
  @Test
  void lockRefusalOnPropertyPage() throws Exception {
    int f = upload("lk.txt", "x");
    fm("LOCK_FILE&fileId=" + f + "&resId=" + folder);
    String admin = cookie;
    cookie = userWithRights(f);
    try {
      assertTrue(fm("LOCK_FILE&source=FP&fileId=" + f + "&resId=" + f).contains("lk.txt is checked out by admin"));
    } finally {
      cookie = admin;
    }
  }

  // Print log rights

  /** The print log of a file is not shown to a user who may not read the file. */
  @Test
  void printLogNeedsTheReadRight() throws Exception {
    String name = "plog" + System.nanoTime() + ".txt";
    int f = upload(name, "x");
    String admin = cookie, user = userWithRights(f);
    fm("FILE_ACL_CONTROL&parentResId=" + folder + "&resId=" + f + "&TREATMENT=2&ASSIGNED_PERMISSION=U0001,P,31"); // the user's rights taken away again
    cookie = user;
    try {
      String log = fm("SHOW_FILE_PRINT_LOG&resId=" + f);
      assertFalse(log.contains(name), log);
    } finally {
      cookie = admin;
    }
  }

  /** A forward's attachment leaves another forward's of the same name in the attachment folder untouched. */
  @Test
  void forwardedAttachmentKeepsAnotherOfTheSameName() throws Exception {
    String name = "same" + System.nanoTime() + ".txt";
    File other = new File(asi.utility.AppConfig.getInstance().getProperty("Email.Attachment.Temp.Path"), name);
    other.getParentFile().mkdirs();
    Files.writeString(other.toPath(), "the other forward's");
    int f = upload(name, "this forward's");
    fm("EMAIL_DOC&resId=" + folder + "&fwResId=" + f + "&selectedUserList=U0001:P&subject=same&messageBody=same+name&toEmail=on&sendAttachement=on");
    assertTrue(mailTo("admin@localhost", "same name").contains("[" + name + "]"));
    assertEquals("the other forward's", Files.readString(other.toPath()));
    other.delete();
  }
}
