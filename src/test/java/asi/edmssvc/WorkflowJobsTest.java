package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.AccessGuard;
import asi.edms.data.DateUtils;
import asi.edms.data.NamedIndex;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.gui.designer.WorkflowDesigner;
import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Workflow template design and a task run on a document, as the administrator, through the front servlet. */
public class WorkflowJobsTest {
  static Server server;
  static String base;
  static String cookie;
  static final String T = "action=WORKFLOW_TEMPLATE_REQUEST&subaction=", W = "action=WORKFLOW_TASK_REQUEST&subaction=";

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    cookie = HttpServerTest.login(base, "admin", "admin");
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

  /** Status, redirect target and body of a form post, or of a raw post to a query when body is bytes. */
  static String post(String query, byte[] body, String type) throws Exception {
    HttpURLConnection c = open(query, type);
    c.getOutputStream().write(body);
    int code = c.getResponseCode();
    return code + " " + c.getHeaderField("Location") + "\n" + new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
  }

  static String post(String form) throws Exception {
    return post("", form.getBytes("UTF-8"), null);
  }

  static String multipart(String query, String... fields) throws Exception {
    StringBuilder b = new StringBuilder();
    for (String f : fields) {
      String[] kv = f.split("=", 2);
      b.append("--xx\r\nContent-Disposition: form-data; name=\"").append(kv[0]).append(kv[0].equals("uploadfile") ? "\"; filename=\"" + kv[1] + "\"\r\n\r\n" + (kv[1].isEmpty() ? "" : "hello") : "\"\r\n\r\n" + kv[1]).append("\r\n");
    }
    return post(query, (b + "--xx--\r\n").getBytes("UTF-8"), "multipart/form-data; boundary=xx");
  }

  static int id(String sql, String arg) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      PreparedStatement st = cn.prepareStatement(sql);
      st.setString(1, arg);
      ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getInt(1) : 0;
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  /** The fields the page's form "mainForm" posts as rendered (hidden and text inputs), with the given "name=value"s set. */
  static String form(String page, String... values) throws Exception {
    int start = page.indexOf("<form name=\"mainForm\"");
    Matcher m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page.substring(start, page.indexOf("</form>", start)));
    Map<String, String> fields = new LinkedHashMap<>();
    while (m.find()) {fields.put(m.group(1), m.group(2));}
    for (String v : values) {fields.put(v.split("=", 2)[0], v.split("=", 2)[1]);}
    StringBuilder q = new StringBuilder();
    for (Map.Entry<String, String> e : fields.entrySet()) {q.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));}
    return q.substring(1);
  }

  /** A template of one review step between a start and an end step, for the General document class, activated. */
  static int template(String name) throws Exception {
    post(T + "WORKFLOW_TEMPLATE_SAVE&templateName=" + name + "&RLockType=1&TemplateDocTypeList=1:0");
    int t = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    assertTrue(post(T + "WORKFLOW_ASSIGNMENT_SAVE&templateId=" + t + "&prevId=0&asgnValue=Check%022%021%02U0001:P%021%020%02%02%02n%021").contains("addAssignment()"));
    post(T + "WORKFLOW_EDITSTART_SAVE&templateId=" + t + "&startName=Begin&asgnValue=U0001:P");
    post(T + "WORKFLOW_EDITEND_SAVE&templateId=" + t + "&endName=Finish&asgnValue=U0001:P");
    post(T + "WORKFLOW_TEMPLATE_ACTIVE&templateId=" + t);
    return t;
  }

  /** A task of such a template on a new document: {the task, its review step, the document}. */
  static int[] task(String name) throws Exception {
    int t = template(name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    int doc = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt");
    post(W + "ADD_TASK4RES&templateId=" + t + "&taskName=" + name + "&taskStartDate=12/01/2026&comment=go&fileList=" + doc);
    return new int[] {id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name),
        id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='Check' AND WF_Template_ID=?", "" + t), doc};
  }

  @Test
  void designTemplate() throws Exception {
    String name = "wt" + System.nanoTime();
    int t = template(name);
    assertTrue(post(T + "WORKFLOW_TEMPLATE_LIST").contains(">" + name + "</a></td><td><font color=\"#008000\">active</font></td><td><font color=\"#008000\">valid</font>"));
    assertTrue(post(T + "WORKFLOW_TEMPLATE_EDIT&templateId=" + t).contains("name=\"templateName\" value=\"" + name + "\""));
    assertTrue(post(T + "WORKFLOW_TEMPLATE_VALIDATE&templateId=" + t).contains("<TD class=main >General</TR>"));
    int a = id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='Check' AND WF_Template_ID=?", "" + t);
    String view = post(T + "WORKFLOW_ASSIGNMENT_VIEW&templateId=" + t + "&asgnId=" + a);
    assertTrue(view.contains("Asgn Name</td><td>Check<") && view.contains("<li>System Administrator</li>"), view);
    assertTrue(post(T + "WORKFLOW_VIEWSTART&templateId=" + t).contains("Start Name</td><td>Begin<"));
    assertTrue(post(T + "WORKFLOW_VIEWEND&templateId=" + t).contains("End Name</td><td>Finish<"));
    post(T + "WORKFLOW_ASSIGNMENT_DELETE&templateId=" + t + "&asgnId=" + a);
    assertTrue(post(T + "WORKFLOW_TEMPLATE_VALIDATE&templateId=" + t).contains("#FF0000\">invalid"));
    post(T + "WORKFLOW_TEMPLATE_DELETE&templateId=" + t);
    assertFalse(post(T + "WORKFLOW_TEMPLATE_LIST").contains(name));
  }

  /** The template page shows a document class named with markup as text. */
  @Test
  void templatePageShowsAClassNameAsText() throws Exception {
    String name = "wc" + System.nanoTime();
    post("action=ADMIN_REQUEST&subaction=METADATA_MANAGER&treatment=add&TypeName=%3Cb%3E" + name + "%3C/b%3E&TypeDesc=d&TypeVal=Ref&DataType=1&reqOpt=0");
    post(T + "WORKFLOW_TEMPLATE_SAVE&templateName=" + name + "&RLockType=1&TemplateDocTypeList="
        + id("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", "<b>" + name + "</b>") + ":0");
    String page = post(T + "WORKFLOW_TEMPLATE_EDIT&templateId=" + id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name));
    assertTrue(page.contains("&lt;b&gt;" + name + "&lt;/b&gt;") && !page.contains("<b>" + name), page);
  }

  /** A step named with markup shows its name as typed in the name field of the step's edit page. */
  @Test
  void stepNamedWithMarkupKeepsItsNameOnItsPage() throws Exception {
    String name = "wm" + System.nanoTime();
    post(T + "WORKFLOW_TEMPLATE_SAVE&templateName=" + name + "&RLockType=1&TemplateDocTypeList=1:0");
    int t = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    post(T + "WORKFLOW_ASSIGNMENT_SAVE&templateId=" + t + "&prevId=0&asgnValue=%3Cb%3Ex%3C%2Fb%3E%022%021%02U0001:P%021%020%02%02%02n%021");
    String page = post(T + "WORKFLOW_ASSIGNMENT&templateId=" + t + "&asgnId=" + id("SELECT WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=?", "" + t));
    assertTrue(page.contains("name=\"asgnName\" value=\"&lt;b&gt;x&lt;/b&gt;\""), page);
  }

  @Test
  void ganttMonthRowsReachTheEndDatesMonth() throws Exception {
    // a task from Jan 31 15:00 to Feb 1 09:00: the chart's header has January and February
    List rows = DateUtils.buildMonthRows(new GregorianCalendar(2026, 0, 31, 15, 0).getTime(), new GregorianCalendar(2026, 1, 1, 9, 0).getTime());
    assertEquals(2, rows.size());
    assertEquals("2026/02", ((NamedIndex) rows.get(1)).getName());
  }

  @Test
  void runTaskOnDocument() throws Exception {
    String name = "wr" + System.nanoTime();
    int t = template(name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    int doc = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt");
    assertTrue(post(W + "WORKFLOW_TASK_NEW_SUB&resId=" + doc).contains("showTemplateName('" + t + "'"));
    assertTrue(post(W + "ADD_TASK4RES&templateId=" + t + "&taskName=" + name + "&taskStartDate=12/01/2026&comment=go&fileList=" + doc)
        .contains("subaction=WORKFLOW_TASK_SUMMARY"));
    int task = id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name);
    assertTrue(post(W + "WORKFLOW_TASK&allTask=").contains("viewTaskDetail(" + task + ");\"><font color=\"blue\">" + name));
    String gantt = post(W + "WORKFLOW_VIEW_GANTTCHART&taskId=" + task);
    assertTrue(gantt.contains("Task Name</td><td>" + name + "<") && gantt.contains("<B>Check</B>"), gantt);

    // the designer's layout, sent as it sends it, draws the task's flowchart
    WorkflowDesigner d = new WorkflowDesigner();
    d.applyGraph(TemplateManager.getInstance().getTemplate(new UserSession("D0001", "U0001"), t), null);
    ByteArrayOutputStream graph = new ByteArrayOutputStream();
    d.saveTo(graph);
    post("?action=DIRMON_REQUEST&subaction=putGraphFile&filename=WF" + t + ".XML", graph.toByteArray(), "multipart/form-data");
    assertTrue(post(W + "WORKFLOW_TEMPLATE_VIEW&templateId=" + t + "&taskId=" + task).contains("<area coords="));
    HttpURLConnection img = open("?" + W + "WORKFLOW_TEMPLATE_VIEW_IMG&templateId=" + t + "&taskId=" + task, null);
    img.setDoOutput(false);
    assertEquals("PNG", new String(img.getInputStream().readAllBytes(), 1, 3));
    assertEquals("image/png", img.getContentType());

    String detail = post(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + task);
    assertTrue(detail.contains("Assignment Name</td><td>Check<") && detail.contains(name + ".txt (ver"), detail);
    int a = id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='Check' AND WF_Template_ID=?", "" + t);
    multipart("?" + W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + task + "&asgnId=" + a,
        "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=fine", "uploadfile=");
    assertEquals(4, id("SELECT Status FROM wf_task WHERE Name=?", name));
    assertTrue(post(W + "WORKFLOW_TASK&allTask=&active=1").contains(name));
    // the completed task's chart still draws its steps and names the completion
    gantt = post(W + "WORKFLOW_VIEW_GANTTCHART&taskId=" + task);
    assertTrue(gantt.contains("<B>Check</B>") && gantt.contains(" completed @"), gantt);
  }

  /** The task page shows its error as text; its step is submitted from a form without a file part (the file field disabled). */
  @Test
  void stepSubmittedWithoutAFilePart() throws Exception {
    int[] k = task("wn" + System.nanoTime());
    String page = post(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + k[0] + "&error=%3Cb%3Ex%3C%2Fb%3E");
    assertTrue(page.contains(">&lt;b&gt;x&lt;/b&gt;</p>"), page);
    multipart("?" + W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + k[0] + "&asgnId=" + k[1], "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=ok");
    assertEquals(4, id("SELECT Status FROM wf_task WHERE WF_Task_ID=?", "" + k[0]));
  }

  /** The new task page shows the template's name it is given as text. */
  @Test
  void newTaskPageShowsTheTemplateNameAsText() throws Exception {
    String page = post(W + "WORKFLOW_SHOW_ADD_TASK&templateId=" + template("wh" + System.nanoTime()) + "&templateName=%3Cb%3Ex%3C%2Fb%3E.txt");
    assertTrue(page.contains("New task of &lt;b&gt;x&lt;/b&gt;.txt</h3>"), page);
  }

  @Test
  void pagesPostWhatTheirHandlersRead() throws Exception {
    String name = "wp" + System.nanoTime();
    post(form(post(T + "WORKFLOW_TEMPLATE_NEW"), "templateName=" + name, "TemplateDocTypeList=1:0"));
    int t = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    String step = post(T + "WORKFLOW_ASSIGNMENT&templateId=" + t + "&prevId=0&typeId=1");
    post(form(step, "asgnValue=Look\u00021\u00021\u0002U0001:P\u00021\u00020\u0002\u0002\u0002\u00021"));
    post(form(post(T + "WORKFLOW_EDITSTART&templateId=" + t), "startName=Go", "asgnValue=U0001:P"));
    post(form(post(T + "WORKFLOW_EDITEND&templateId=" + t), "endName=Done", "asgnValue=U0001:P"));
    post(form(post(T + "WORKFLOW_TEMPLATE_VALIDATE&templateId=" + t)));
    assertEquals(1, id("SELECT Active FROM wf_template WHERE WF_Template_ID=?", "" + t), "the validate page activates");

    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    int doc = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt");
    post(form(post(W + "WORKFLOW_TASK_NEW&fdResId=" + doc), "templateId=" + t, "taskName=" + name, "fileList=" + doc));
    int task = id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name);
    String list = post(W + "WORKFLOW_TASK&allTask=");
    String script = new String(Files.readAllBytes(Paths.get("src/main/webapp/assets/workflow.js")), "UTF-8");
    assertTrue(list.contains("viewTaskDetail(" + task + ")") && list.contains("assets/workflow.js") && script.contains("function viewTaskDetail("));

    post(form(post(W + "WORKFLOW_SHOW_RENAME&taskId=" + task), "taskName=" + name + "r"));
    assertEquals(task, id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name + "r"), "the rename page renames");
    String request = post(W + "WORKFLOW_SHOW_REQ_INF&taskId=" + task + "&taskName=" + name + "&assignmentName=Look&asgnId="
        + id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='Look' AND WF_Template_ID=?", "" + t));
    assertTrue(request.contains("name=\"receiverList\"") && request.contains("name=\"subaction\" value=\"WORKFLOW_SEND_REQUEST\""));
    String detail = post(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + task);
    Matcher action = Pattern.compile("enctype=\"multipart/form-data\" action=\"[^?]*(\\?[^\"]*)\"").matcher(detail);
    assertTrue(action.find(), detail);
    multipart(action.group(1).replace("&amp;", "&"), "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=seen", "uploadfile=");
    assertEquals(4, id("SELECT Status FROM wf_task WHERE WF_Task_ID=?", "" + task), "the assignment form submits the step");
    assertTrue(post(W + "WORKFLOW_TRANSACTION_LIST&taskId=" + task + "&asgnId=" + id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='Look' AND WF_Template_ID=?", "" + t))
        .contains("<td>Reviewed</td><td>System Administrator</td>"), "the step's transaction names who did it");
  }

  /** The attachments of the task page's two forms (the step's and a notification's) saved as names with + and %, as the page sends them (an empty Save As takes the chosen file's name), are stored, listed and opened as typed. */
  @Test
  void taskAttachmentsNamedWithPlusAndPercent() throws Exception {
    String name = "wa" + System.nanoTime(), file = "a+b 7% " + name + ".txt", note = "n+1 5% " + name + ".txt";
    int t = template(name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    post(W + "ADD_TASK4RES&templateId=" + t + "&taskName=" + name + "&taskStartDate=12/01/2026&comment=go&fileList=" + id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt"));
    String detail = post(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name));
    String script = new String(Files.readAllBytes(Paths.get("src/main/webapp/assets/workflow.js")), "UTF-8"), encode = "f.saveAs.value = f.saveAs.value.replace(/%/g, '%25').replace(/\\+/g, '%2B');",
        fill = "if (f.saveAs.value == '') f.saveAs.value = f.uploadfile.value.replace(/^.*[\\\\\\/]/, ''); ";
    Matcher action = Pattern.compile("enctype=\"multipart/form-data\" action=\"[^?]*(\\?[^\"]*)\"").matcher(detail);
    assertTrue(action.find() && script.contains("f.opertationAction.value = code; submitAssignment(f); }") && script.contains("function submitAssignment(f) { " + fill + encode + " f.submit(); }")
        && detail.contains(fill.trim() + "\n  " + encode + "\n  return true;"), detail);
    String step = action.group(1);
    assertTrue(action.find());
    multipart(action.group(1).replace("&amp;", "&"), "treatment=notify", "email=x@localhost", "MESSAGE_CONTENT=see note", "uploadfile=a.txt", "saveAs=" + note.replace("%", "%25").replace("+", "%2B"));
    multipart(step.replace("&amp;", "&"), "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=see file", "uploadfile=a.txt", "saveAs=" + file.replace("%", "%25").replace("+", "%2B"));
    for (String n : new String[] {file, note}) {
      String f = "" + id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", n);
      String view = post(W + "COMMENT_VIEW&transactionId=" + id("SELECT WF_Transaction_ID FROM wf_transaction WHERE Attachment_ID=?", f));
      assertTrue(view.contains("fdownload(" + f + ")\"><font color=blue>" + n + "</font>"), view);
      assertTrue(post("?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + f, new byte[0], null).endsWith("\nhello"));
    }
  }

  /** The Display comment window a step's row on the task page opens shows the comment and its attachment, and no form of flag boxes. */
  @Test
  void displayCommentWindowShowsTheComment() throws Exception {
    String name = "wv" + System.nanoTime();
    int[] k = task(name);
    multipart("?" + W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + k[0] + "&asgnId=" + k[1],
        "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=seen " + name, "uploadfile=a.txt", "saveAs=" + name + "c.txt");
    Matcher link = Pattern.compile("viewComment\\((\\d+)\\);\"><font color=blue>Reviewed<").matcher(post(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + k[0]));
    assertTrue(link.find());
    String view = post(W + "COMMENT_VIEW&transactionId=" + link.group(1));
    assertTrue(view.contains("<td>seen " + name + "</td>") && view.contains("<font color=blue>" + name + "c.txt</font>") && !view.contains("COMMENT_MAIN"), view);
  }

  /** Two decision steps made on the web pages; a task on a document from the file browser's row menu is approved, then rejected. */
  @Test
  void decisionStepsApproveThenReject() throws Exception {
    String name = "wk" + System.nanoTime(), d = "\u0002";
    post(form(post(T + "WORKFLOW_TEMPLATE_NEW"), "templateName=" + name, "TemplateDocTypeList=1:0"));
    int t = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    assertTrue(post(T + "WORKFLOW_TEMPLATE_EDIT&templateId=" + t).contains("\"&typeId=2\") + \"\\\">Add a decision</a>"), "the template page adds a decision");
    post(form(post(T + "WORKFLOW_ASSIGNMENT&templateId=" + t + "&prevId=0&typeId=2"), "asgnValue=First" + d + "1" + d + "1" + d + "U0001:P" + d + "1" + d + "0" + d + d + d + d + "1"));
    int agree = id("SELECT Agree_ID FROM wf_assignments WHERE Name='First' AND WF_Template_ID=?", "" + t);
    post(form(post(T + "WORKFLOW_ASSIGNMENT&templateId=" + t + "&prevId=" + agree + "&typeId=2"), "asgnValue=Second" + d + "1" + d + "1" + d + "U0001:P" + d + "1" + d + "0" + d + d + d + d + "1"));
    post(form(post(T + "WORKFLOW_EDITSTART&templateId=" + t), "startName=Go", "asgnValue=U0001:P"));
    post(form(post(T + "WORKFLOW_EDITEND&templateId=" + t), "endName=Done", "asgnValue=U0001:P"));
    post(form(post(T + "WORKFLOW_TEMPLATE_VALIDATE&templateId=" + t)));

    post("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + name + "&docType=1", new byte[0], null);
    int folder = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + folder, "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    int doc = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt");
    String browser = HttpServerTest.withScripts(post("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + folder, new byte[0], null));
    assertTrue(browser.contains("onFileMenu(" + doc + ",0,true,") && browser.contains("subaction=WORKFLOW_TASK_NEW&fdResId="), "the row menu starts a task");
    post(form(post(W + "WORKFLOW_TASK_NEW&fdResId=" + doc), "templateId=" + t, "taskName=" + name, "fileList=" + doc));
    int task = id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name);
    for (String[] step : new String[][] {{"First", "2", "4"}, {"Second", "3", "5"}}) {
      String a = "" + id("SELECT WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=" + t + " AND Name=?", step[0]);
      String status = post(W + "SHOW_SET_STATUS&resId=" + doc + "&taskId=" + task + "&asgnId=" + a);
      assertFalse(status.contains("<select name=\"wfStatus\"><select"), "one status list, not a list in a list");
      post(form(status, "wfStatus=" + step[1]));
      String detail = post(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + task);
      Matcher action = Pattern.compile("enctype=\"multipart/form-data\" action=\"[^?]*(\\?[^\"]*)\"").matcher(detail);
      assertTrue(detail.contains("Assignment Name</td><td>" + step[0] + "<") && detail.contains("submitTask('" + step[2] + "')") && action.find(), detail);
      multipart(action.group(1).replace("&amp;", "&"), "treatment=submit", "opertationAction=" + step[2], "COMMENT_CONTENT=ok", "uploadfile=");
    }
    assertEquals(4, id("SELECT Status FROM wf_task WHERE WF_Task_ID=?", "" + task));
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + folder, "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    assertEquals(2, id("SELECT COUNT(*) FROM doc_resources WHERE FR_Name=?", name + ".txt"), "a completed task lets a new version in");
    String gantt = post(W + "WORKFLOW_VIEW_GANTTCHART&taskId=" + task);
    assertTrue(gantt.contains("<B>First</B>") && gantt.contains("approved @") && gantt.contains("<B>Second</B>") && gantt.contains("rejected @"), gantt);
    String first = "" + id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='First' AND WF_Template_ID=?", "" + t);
    String flow = post(W + "WORKFLOW_TEMPLATE_VIEW&templateId=" + t + "&taskId=" + task);
    assertTrue(flow.contains("id=\"finished\">" + first + ":") && flow.contains("stepList = \"First:" + first + ":2:"), "the flowchart page names the finished steps");
  }

  @Test
  void shareTemplate() throws Exception {
    int t = template("ws" + System.nanoTime());
    UserSession user = new UserSession("D0001", "U0002");
    user.setUserType("U");
    assertFalse(AccessGuard.getInstance().isActionAllowed(user, t, "W"));
    post(T + "WORKFLOW_TEMPLATE_SHARE_SAVE&resId=" + t + "&ASSIGNED_PERMISSION=U0002,P,3");
    assertTrue(AccessGuard.getInstance().isActionAllowed(user, t, "W"));
    assertFalse(AccessGuard.getInstance().isActionAllowed(user, t, "C"));
    String page = post(T + "WORKFLOW_TEMPLATE_SHARE&templateId=" + t);
    assertTrue(page.contains("U0002,P,3;") && page.contains("<option value=\"R0002::Users\">"), page);
    // the group choice ("id::name") loads the group's members by its id
    assertTrue(page.contains("loadMembers(this.value.split('::')[0])") && post(T + "WORKFLOW_SHOW_MATRIX_OPERATOR_GROUP&groupId=R0002").contains(":U0002:P\""));
  }

  /** A new version of a template keeps the template's rights. */
  @Test
  void newVersionKeepsTheTemplateRights() throws Exception {
    String name = "wn" + System.nanoTime();
    int t = template(name);
    post(T + "WORKFLOW_TEMPLATE_SHARE_SAVE&resId=" + t + "&ASSIGNED_PERMISSION=U0002,P,3");
    post(T + "WORKFLOW_TEMPLATE_NEW_VERSION&templateId=" + t);
    int v = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    UserSession user = new UserSession("D0001", "U0002");
    user.setUserType("U");
    assertTrue(v > t && AccessGuard.getInstance().isActionAllowed(user, v, "W"));
  }

  /** A new version of a template keeps the step that follows a designer's step (type 6) after that step. */
  @Test
  void newVersionKeepsTheStepAfterADesignerStep() throws Exception {
    String name = "wd" + System.nanoTime(), step = "SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='First' AND WF_Template_ID=?";
    post(T + "WORKFLOW_TEMPLATE_SAVE&templateName=" + name + "&RLockType=1&TemplateDocTypeList=1:0");
    int t = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    post(T + "WORKFLOW_ASSIGNMENT_SAVE&templateId=" + t + "&prevId=0&typeId=6&asgnValue=First%022%021%02U0001:P%021%020%02%02%02n%021");
    post(T + "WORKFLOW_ASSIGNMENT_SAVE&templateId=" + t + "&prevId=" + id(step, "" + t) + "&asgnValue=Second%022%021%02U0001:P%021%020%02%02%02n%021");
    post(T + "WORKFLOW_EDITSTART_SAVE&templateId=" + t + "&startName=Begin&asgnValue=U0001:P");
    post(T + "WORKFLOW_EDITEND_SAVE&templateId=" + t + "&endName=Finish&asgnValue=U0001:P");
    post(T + "WORKFLOW_TEMPLATE_ACTIVE&templateId=" + t);
    post(T + "WORKFLOW_TEMPLATE_NEW_VERSION&templateId=" + t);
    int v = id("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name);
    assertTrue(v > t);
    assertEquals(id(step, "" + v), id("SELECT Prev_ID FROM wf_assignments WHERE Name='Second' AND WF_Template_ID=?", "" + v));
  }

  /** A finished task its ordinary owner files in a personal folder is listed when the folder frame opens the folder. */
  @Test
  void personalFolderListsTheFinishedTask() throws Exception {
    String name = "wu" + System.nanoTime(), admin = cookie;
    cookie = null;
    post("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + name + "&password=pw1&password_tmp=pw1&first_name=F&last_name=L"
        + "&e_mail=f@localhost&country=US&chosenDomainList=D0001");
    String user = HttpServerTest.login(base, name, "pw1"), uid = AccountJobsTest.sql("SELECT User_ID FROM users WHERE User_Login=?", name);
    cookie = admin;
    int t = template(name);
    post(T + "WORKFLOW_EDITSTART_SAVE&templateId=" + t + "&startName=Begin&asgnValue=" + uid + ":P");
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    cookie = user;
    try {
      post(W + "ADD_TASK4RES&templateId=" + t + "&taskName=" + name + "&taskStartDate=12/01/2026&comment=go&fileList="
          + id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt"));
      int task = id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name);
      cookie = admin;
      multipart("?" + W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + task + "&asgnId="
          + id("SELECT WF_Assignment_ID FROM wf_assignments WHERE Name='Check' AND WF_Template_ID=?", "" + t), "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=ok", "uploadfile=");
      cookie = user;
      post(W + "USER_FOLDER&treatment=CREATE&folderName=" + name);
      int folder = id("SELECT WF_Folder_ID FROM wf_folder WHERE Folder_Name=?", name);
      post(W + "USER_FOLDER&treatment=MOVETO&taskId=" + task + "&folderId=" + folder);
      Matcher open = Pattern.compile("function openTaskFolder\\(id\\) \\{ var q = \"([^\"]*)\"").matcher(HttpServerTest.withScripts(post(W + "USER_FOLDER")));
      assertTrue(open.find());
      assertTrue(post(open.group(1) + folder).contains("viewTaskDetail(" + task + ");\"><font color=\"blue\">" + name));
    } finally {
      cookie = admin;
    }
  }

  @Test
  void deactivateAndSuspendTemplate() throws Exception {
    String name = "wd" + System.nanoTime();
    int t = template(name);
    assertTrue(post(T + "WORKFLOW_TEMPLATE_DISACTIVE&templateId=" + t).contains("WORKFLOW_TEMPLATE_LIST"));
    assertEquals(0, id("SELECT Active FROM wf_template WHERE WF_Template_ID=?", "" + t));
    assertEquals(1, id("SELECT COUNT(*) FROM wf_template WHERE Name=?", name), "no new version");
    int s = template(name + "s");
    assertTrue(post(T + "WORKFLOW_TEMPLATE_SUSPEND&templateId=" + s).contains("WORKFLOW_TEMPLATE_LIST"));
    assertFalse(post(T + "WORKFLOW_TEMPLATE_LIST").contains(name + "s<"));
  }

  @Test
  void selectFolderAndFlowchartPage() throws Exception {
    String folder = "wf" + System.nanoTime();
    post("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + folder + "&docType=1", new byte[0], null);
    int parent = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", folder);
    post("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=" + parent + "&folder_name=" + folder + "b&docType=1", new byte[0], null);
    assertTrue(post(T + "WORKFLOW_TEMPLATE_SELECT_FOLDER&resId=" + parent).contains(folder + "b</a>"));
    int t = template("wi" + System.nanoTime());
    assertTrue(post(T + "WORKFLOW_TEMPLATE_VIEW&templateId=" + t).contains("subaction=WORKFLOW_TEMPLATE_VIEW_IMG&amp;templateId=" + t));
  }

  // The step's document status form and the task list's delete link
  /** The status form of a task's step sets the status of the task's document, and of no document outside the task. */
  @Test
  void statusFormSetsOnlyTheTasksDocument() throws Exception {
    String name = "wy" + System.nanoTime(), status = "SELECT FR_Status FROM doc_resources WHERE Doc_Resource_ID=?";
    int[] k = task(name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + "o.txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    int other = id("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + "o.txt"), was = id(status, "" + other);
    post(form(post(W + "SHOW_SET_STATUS&resId=" + other + "&taskId=" + k[0] + "&asgnId=" + k[1]), "wfStatus=2"));
    assertEquals(was, id(status, "" + other));
    post(form(post(W + "SHOW_SET_STATUS&resId=" + k[2] + "&taskId=" + k[0] + "&asgnId=" + k[1]), "wfStatus=2"));
    assertEquals(2, id(status, "" + k[2]));
  }

  /** The task list's delete link deletes a task for the administrator; sent by an ordinary user it deletes nothing. */
  @Test
  void onlyTheAdministratorDeletesATask() throws Exception {
    String name = "wz" + System.nanoTime(), admin = cookie, count = "SELECT COUNT(*) FROM wf_task WHERE WF_Task_ID=?";
    int[] k = task(name);
    cookie = null;
    post("action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + name + "&password=pw1&password_tmp=pw1&first_name=F&last_name=L"
        + "&e_mail=f@localhost&country=US&chosenDomainList=D0001");
    cookie = HttpServerTest.login(base, name, "pw1");
    try {
      post(W + "WORKFLOW_DELETE_TASK&allTask=&taskId=" + k[0]);
    } finally {
      cookie = admin;
    }
    assertEquals(1, id(count, "" + k[0]));
    post(W + "WORKFLOW_DELETE_TASK&allTask=&taskId=" + k[0]);
    assertEquals(0, id(count, "" + k[0]));
  }

  /** The end step's view page shows the distribution method it was saved with, not one picked by its notification policy. */
  @Test
  void endStepViewShowsItsDistributionMethod() throws Exception {
    int t = template("we" + System.nanoTime());
    post(T + "WORKFLOW_EDITEND_SAVE&templateId=" + t + "&endName=Finish&asgnValue=U0001:P&distributionMethod=2&notificationPolicy=1");
    String view = post(T + "WORKFLOW_VIEWEND&templateId=" + t);
    assertTrue(view.contains("Package Only</td><td>inline<") && view.contains("Url Only</td><td>none<") && view.contains("Email Only</td><td>inline<"), view);
  }

  /** The summary of a task started from the New task page without a document lists its activities. */
  @Test
  void summaryOfATaskWithoutDocuments() throws Exception {
    String name = "wb" + System.nanoTime();
    multipart("?" + W + "ADD_TASK", "templateId=" + template(name), "maxIndex=0", "metadataValue0=", "taskName=" + name, "taskStartDate=12/01/2026", "comment=go");
    String page = post(W + "TASK_SUMMARY_VIEW&taskId=" + id("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name));
    assertTrue(page.contains("Process name: " + name) && page.contains("Activities:"), page);
  }
}
