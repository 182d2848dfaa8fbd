package asi.edms.gui.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.advclt.propertyimport.gui.DesktopServiceClient;
import asi.advclt.propertyimport.gui.ServerConnection;
import asi.edms.data.DocumentClass;
import asi.edms.data.Operator;
import asi.edms.data.OperatorRef;
import asi.edms.data.SaxParserRunner;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.WorkflowTemplateWriter;
import asi.utility.CodeEntry;
import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The workflow designer's template, sent to the server and administered there (live database). */
class DesignerJobsTest {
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
    if (cookie != null) c.setRequestProperty("Cookie", cookie);
    if (type != null) c.setRequestProperty("Content-Type", type);
    return c;
  }

  static String post(String query, byte[] body, String type) throws Exception {
    HttpURLConnection c = open(query, type);
    c.getOutputStream().write(body);
    return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
  }

  static String post(String form) throws Exception {
    return post("", form.getBytes("UTF-8"), null);
  }

  /** Rows of one query with a single parameter, fields joined by '|', rows by ';'. */
  static String rows(String sql, Object arg) throws Exception {
    Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      java.sql.PreparedStatement st = cn.prepareStatement(sql);
      st.setObject(1, arg);
      ResultSet rs = st.executeQuery();
      StringBuilder b = new StringBuilder();
      while (rs.next()) {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(i > 1 ? "|" : "").append(rs.getString(i));
        b.append(';');
      }
      return b.toString();
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  static MyCell add(WorkflowDesigner d, String command, String name) {
    d.actionPerformed(new ActionEvent(d, 0, command));
    MyCell cell = (MyCell) d.getModel().getRootAt(d.getModel().getRootCount() - 1);
    cell.getSgnmt().setName(name);
    List ops = new LinkedList();
    ops.add(new Operator("U0001", "P", "System Administrator"));
    cell.getSgnmt().setWfAssignmentOperator(ops);
    return cell;
  }

  /** Start, Review, a decision (approve: Publish, reject: a jump that stops), End; as drawn with the palette. */
  static WorkflowDesigner draw() {
    WorkflowDesigner d = new WorkflowDesigner();
    MyCell start = (MyCell) d.getModel().getRootAt(0), end = (MyCell) d.getModel().getRootAt(1);
    MyCell review = add(d, "Step", "Review"), decide = add(d, "Decision", "Decide"), publish = add(d, "Step", "Publish"), jump = add(d, "Jump", "Stop");
    d.link(start, review);
    d.link(review, decide);
    d.link(decide, publish);
    d.link(decide, jump);
    d.link(publish, end);
    d.link(jump, end);
    List ops = new LinkedList();
    ops.add(new Operator("U0001", "P", "System Administrator"));
    ((Submission) start).getWFStartStep().setName("Submit");
    ((Submission) start).getWFStartStep().setOperator(ops);
    ((Distribution) end).getWFEndStep().setName("Done");
    ((Distribution) end).getWFEndStep().setOperator(ops);
    return d;
  }

  /** WorkflowManager.sendToServer: the template with its steps (addworkflow), then its layout (putGraphFile). */
  static int send(WorkflowDesigner d, String name) throws Exception {
    return send(d, name, 1);
  }

  static int send(WorkflowDesigner d, String name, int lockType) throws Exception {
    return send(d, name, lockType, null);
  }

  static int send(WorkflowDesigner d, String name, int lockType, List groups) throws Exception {
    WorkflowDefinition t = new WorkflowDefinition();
    t.setApprovers(groups);
    t.setLockType(lockType);
    t.setName(name);
    t.setOwnerId("U0001");
    List classes = new LinkedList();
    DocumentClass general = new DocumentClass();
    general.setClassId(1);
    classes.add(general);
    t.setSteps(classes);
    d.loadTemplate(t);
    t.setValidated(d.validateFlow() ? 1 : 4);
    String reply = post("action=DIRMON_REQUEST&subaction=addworkflow&userid=U0001&domainid=D0001&workflowdata="
        + URLEncoder.encode(new WorkflowTemplateWriter().toXml(t, "D0001"), "UTF-8"));
    int id = Integer.parseInt(reply.substring(reply.indexOf('\u000B') + 1, reply.indexOf('\f')));
    java.io.ByteArrayOutputStream layout = new java.io.ByteArrayOutputStream();
    d.saveTo(layout);
    post("?action=DIRMON_REQUEST&subaction=putGraphFile&filename=WF" + id + ".XML", layout.toByteArray(), "multipart/form-data");
    return id;
  }

  static String multipart(String query, String... fields) throws Exception {
    StringBuilder b = new StringBuilder();
    for (String f : fields) {
      String[] kv = f.split("=", 2);
      b.append("--xx\r\nContent-Disposition: form-data; name=\"").append(kv[0]).append(kv[0].equals("uploadfile") ? "\"; filename=\"" + kv[1] + "\"\r\n\r\n" + (kv[1].isEmpty() ? "" : "hello") : "\"\r\n\r\n" + kv[1]).append("\r\n");
    }
    return post(query, (b + "--xx--\r\n").getBytes("UTF-8"), "multipart/form-data; boundary=xx");
  }

  static String process(int id, String treatment) throws Exception {
    return post("action=DESKTOP_REQUEST&subaction=process_template&userid=U0001&domainid=D0001&templateid=" + id + "&treatment=" + treatment);
  }

  /** Validate, then Activate in the template window: the id of the active version. */
  static int validateAndActivate(int sent, String name) throws Exception {
    process(sent, "validate_template");
    process(Integer.parseInt(rows("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name).replace(";", "")), "active_template");
    return Integer.parseInt(rows("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name).replace(";", ""));
  }

  @Test
  void sendStoresTheStepsTypedAndLinked() throws Exception {
    String name = "gd" + System.nanoTime();
    int id = send(draw(), name);
    String steps = rows("SELECT Name, WF_Action_ID, Prev_ID, Agree_ID, Reject_ID, WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=? AND Name IS NOT NULL ORDER BY WF_Assignment_ID", id);
    String[] r = rows("SELECT WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=? AND Name='Review'", id).split(";");
    String decide = rows("SELECT concat(WF_Assignment_ID,'|',Agree_ID,'|',Reject_ID) FROM wf_assignments WHERE WF_Template_ID=? AND Name='Decide'", id);
    String[] dc = decide.replace(";", "").split("\\|");
    assertTrue(steps.contains("Submit|-1|") && steps.contains("Done|0|"), steps);
    assertTrue(steps.contains("Review|1|0|"), steps);
    assertTrue(steps.contains("Decide|2|" + r[0] + "|"), steps);
    assertTrue(steps.contains("Publish|1|" + dc[1] + "|"), steps);
    assertTrue(steps.contains("Stop|6|" + dc[2] + "|0|0|"), steps);
  }

  @Test
  void validatedAndActivatedVersionIsActiveAndReopensAsSent() throws Exception {
    String name = "gv" + System.nanoTime();
    WorkflowDesigner sent = draw();
    ((MyCell) sent.getModel().getRootAt(5)).getSgnmt().setRejectId(2); // the jump goes to the previous step
    int id = send(sent, name);
    assertTrue(process(id, "validate_template").contains("$RESULT"));
    int validated = Integer.parseInt(rows("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name).replace(";", ""));
    process(validated, "active_template");
    String versions = rows("SELECT WF_Template_ID, Active FROM wf_template WHERE Name=? ORDER BY WF_Template_ID", name);
    int active = Integer.parseInt(rows("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", name).replace(";", ""));
    assertTrue(versions.endsWith(active + "|1;"), versions);

    // the template window's double-click: getworkflowtemplatedata, then getGraphFile (the layout the template was sent with)
    String xml = post("action=DIRMON_REQUEST&subaction=getworkflowtemplatedata&userid=U0001&domainid=D0001&templateId=" + active);
    WorkflowDefinition def = SaxParserRunner.parseStreamWith(new ByteArrayInputStream(xml.getBytes("UTF-8")), new IdListLoader());
    HttpURLConnection g = open("?action=DIRMON_REQUEST&subaction=getGraphFile&filename=WF" + active + ".XML", null);
    g.setDoOutput(false);
    WorkflowDesigner d = new WorkflowDesigner();
    d.applyGraph(def, g.getInputStream());
    assertTrue(d.validateFlow());
    String cells = "";
    for (int i = 0; i < d.getModel().getRootCount(); i++)
      if (d.getModel().getRootAt(i) instanceof MyCell) cells += d.getModel().getRootAt(i) + "/" + ((MyCell) d.getModel().getRootAt(i)).getTypeId() + " ";
    assertTrue(cells.contains("Review/8") && cells.contains("Decide/7") && cells.contains("Stop/10"), cells);

    // a task on a document runs the steps: review, approve, review, then the task is done
    String task = "gt" + System.nanoTime(), W = "?action=WORKFLOW_TASK_REQUEST&subaction=";
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + task + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    String doc = rows("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", task + ".txt").replace(";", "");
    post("action=WORKFLOW_TASK_REQUEST&subaction=ADD_TASK4RES&templateId=" + active + "&taskName=" + task + "&taskStartDate=12/01/2026&comment=go&fileList=" + doc);
    String taskId = rows("SELECT WF_Task_ID FROM wf_task WHERE Name=?", task).replace(";", "");
    for (String[] step : new String[][] {{"Review", "3"}, {"Decide", "4"}, {"Publish", "3"}}) {
      assertEquals("1;", rows("SELECT Status FROM wf_task WHERE Name=?", task), step[0]);
      String asgn = rows("SELECT WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=" + active + " AND Name=?", step[0]).replace(";", "");
      if (step[1].equals("4"))
        post("action=WORKFLOW_TASK_REQUEST&subaction=SET_DOC_STATUS&taskId=" + taskId + "&asgnId=" + asgn + "&resId=" + doc + "&preStatus=1&wfStatus=2&CommentsBody=ok");
      multipart(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + taskId + "&asgnId=" + asgn,
          "treatment=submit", "opertationAction=" + step[1], "COMMENT_CONTENT=ok", "uploadfile=");
    }
    assertEquals("4;", rows("SELECT Status FROM wf_task WHERE Name=?", task));

    String summary = post("action=DESKTOP_REQUEST&subaction=get_template_summary&userid=U0001&domainid=D0001&templateid=" + active);
    assertTrue(summary.contains("Direct Submit:</b></td><td>Yes") && summary.contains("<b>Decide</b> (Branch)"), summary);
  }

  /** Groups of the Properties tab: sent as monitors, listed in the server's summary, read back as Open and Load from server read them. */
  @Test
  void monitorGroupsAreStoredSummarizedAndReadBack() throws Exception {
    List groups = new LinkedList();
    groups.add(new CodeEntry("R0002", "Users", "All users")); // an entry of the group combo
    int id = send(draw(), "gg" + System.nanoTime(), 1, groups);
    String summary = post("action=DESKTOP_REQUEST&subaction=get_template_summary&userid=U0001&domainid=D0001&templateid=" + id);
    assertTrue(summary.contains("(G)Users"), summary);
    for (String page : new String[] {"WORKFLOW_SUMMARY", "WORKFLOW_TEMPLATE_VIEWONLY"}) // the web template pages list them too
      assertTrue(post("action=WORKFLOW_TEMPLATE_REQUEST&subaction=" + page + "&templateId=" + id).contains("group_group.gif\">Users</li>"), page);
    String xml = post("action=DIRMON_REQUEST&subaction=getworkflowtemplatedata&userid=U0001&domainid=D0001&templateId=" + id);
    OperatorRef back = (OperatorRef) SaxParserRunner.parseStreamWith(new ByteArrayInputStream(xml.getBytes("UTF-8")), new IdListLoader()).getApprovers().get(0);
    ServerConnection.getInstance().buildUrl("localhost:" + server.getURI().getPort(), "/oe2/servlet/edms.do", false, false, null);
    assertEquals("Users", DesktopServiceClient.getInstance().getGroup("D0001", back.getResourceId()).getName());
  }

  /** Review, then a decision whose approval leads straight to the end; the documents locked to the workflow (single approve off). */
  @Test
  void decisionApprovingToTheEndFinishesATaskOnLockedDocuments() throws Exception {
    WorkflowDesigner d = new WorkflowDesigner();
    MyCell start = (MyCell) d.getModel().getRootAt(0), end = (MyCell) d.getModel().getRootAt(1);
    MyCell review = add(d, "Step", "Review"), decide = add(d, "Decision", "Decide"), jump = add(d, "Jump", "Stop");
    d.link(start, review);
    d.link(review, decide);
    d.link(decide, end);
    d.link(decide, jump);
    d.link(jump, end);
    List ops = new LinkedList();
    ops.add(new Operator("U0001", "P", "System Administrator"));
    ((Submission) start).getWFStartStep().setOperator(ops);
    ((Distribution) end).getWFEndStep().setOperator(ops);
    String name = "gl" + System.nanoTime();
    int active = validateAndActivate(send(d, name, 2), name);
    String task = "gk" + System.nanoTime(), W = "?action=WORKFLOW_TASK_REQUEST&subaction=";
    post("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&folder_name=" + task + "&docType=1", new byte[0], null);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=" + rows("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", task).replace(";", ""), "saveAs=" + task + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    String doc = rows("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", task + ".txt").replace(";", "");
    post("action=WORKFLOW_TASK_REQUEST&subaction=ADD_TASK4RES&templateId=" + active + "&taskName=" + task + "&taskStartDate=12/01/2026&comment=go&fileList=" + doc);
    String taskId = rows("SELECT WF_Task_ID FROM wf_task WHERE Name=?", task).replace(";", "");
    for (String[] step : new String[][] {{"Review", "3"}, {"Decide", "4"}}) {
      String asgn = rows("SELECT WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=" + active + " AND Name=?", step[0]).replace(";", "");
      if (step[1].equals("4"))
        post("action=WORKFLOW_TASK_REQUEST&subaction=SET_DOC_STATUS&taskId=" + taskId + "&asgnId=" + asgn + "&resId=" + doc + "&preStatus=1&wfStatus=2&CommentsBody=ok");
      multipart(W + "WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + taskId + "&asgnId=" + asgn,
          "treatment=submit", "opertationAction=" + step[1], "COMMENT_CONTENT=ok", "uploadfile=");
      assertTrue(rows("SELECT a.Name FROM wf_assignment_status s JOIN wf_assignments a ON a.WF_Assignment_ID=s.WF_Assignment_ID WHERE s.WF_Task_ID=?", taskId).contains(step[0] + ";"));
    }
    assertEquals("4;", rows("SELECT Status FROM wf_task WHERE Name=?", task), "the approval ends the task");
  }

  /** Template window Copy, then a double click on the copy's row: getworkflowtemplatedata and getGraphFile of the copy. */
  @Test
  void serverCopyReopensAsDrawn() throws Exception {
    String name = "gc" + System.nanoTime();
    WorkflowDesigner sent = draw();
    ((MyCell) sent.getModel().getRootAt(5)).getSgnmt().setRejectId(1); // the jump goes to the start
    process(send(sent, name), "copy_template");
    int copy = Integer.parseInt(rows("SELECT MAX(WF_Template_ID) FROM wf_template WHERE Name=?", "Copy of " + name).replace(";", ""));
    String xml = post("action=DIRMON_REQUEST&subaction=getworkflowtemplatedata&userid=U0001&domainid=D0001&templateId=" + copy);
    HttpURLConnection g = open("?action=DIRMON_REQUEST&subaction=getGraphFile&filename=WF" + copy + ".XML", null);
    g.setDoOutput(false);
    WorkflowDesigner d = new WorkflowDesigner();
    d.applyGraph(SaxParserRunner.parseStreamWith(new ByteArrayInputStream(xml.getBytes("UTF-8")), new IdListLoader()), g.getInputStream());
    assertTrue(d.validateFlow());
  }

  /** A task of a version made by Validate and Activate, its first step done: the step page's Flowchart, and the template list's. */
  @Test
  void flowchartsOfASentTemplateShowItsPicture() throws Exception {
    String name = "gf" + System.nanoTime();
    int active = validateAndActivate(send(draw(), name), name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    post("action=WORKFLOW_TASK_REQUEST&subaction=ADD_TASK4RES&templateId=" + active + "&taskName=" + name + "&taskStartDate=12/01/2026&comment=go&fileList="
        + rows("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt").replace(";", ""));
    String taskId = rows("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name).replace(";", "");
    multipart("?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW&saveTransaction=true&taskId=" + taskId + "&asgnId="
        + rows("SELECT WF_Assignment_ID FROM wf_assignments WHERE WF_Template_ID=" + active + " AND Name=?", "Review").replace(";", ""),
        "treatment=submit", "opertationAction=3", "COMMENT_CONTENT=ok", "uploadfile=");

    String flow = post("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TEMPLATE_VIEW&templateId=" + active + "&taskId=" + taskId);
    assertTrue(flow.contains("<area coords=") && flow.contains("<DT>Decide<DD>"), flow);
    HttpURLConnection img = open("?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TEMPLATE_VIEW_IMG&templateId=" + active + "&taskId=" + taskId, null);
    img.setDoOutput(false);
    assertEquals("image/png", img.getContentType());

    String list = post("action=WORKFLOW_TEMPLATE_REQUEST&subaction=WORKFLOW_TEMPLATE_LIST");
    Matcher link = Pattern.compile("wt\\('WORKFLOW_TEMPLATE_VIEW', '?(" + active + "[^')]*)").matcher(list);
    assertTrue(link.find(), list);
    String page = post("action=WORKFLOW_TEMPLATE_REQUEST&subaction=WORKFLOW_TEMPLATE_VIEW&templateId=" + link.group(1).replace("&amp;", "&"));
    assertTrue(page.contains("subaction=WORKFLOW_TEMPLATE_VIEW_IMG&amp;templateId=" + active), page);
  }

  /** A decision's reject through a Go-to (Start) jump: the submitter's step page sends the task on again, and it reaches its end. */
  @Test
  void taskSentBackToItsStartIsSubmittedAgainFromItsPage() throws Exception {
    String name = "gb" + System.nanoTime();
    WorkflowDesigner sent = draw();
    ((MyCell) sent.getModel().getRootAt(5)).getSgnmt().setRejectId(1); // the jump goes to the start
    int active = validateAndActivate(send(sent, name), name);
    multipart("?action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FILE&resId=1", "saveAs=" + name + ".txt", "fileTitle=", "notes=",
        "versionOption=C", "docType=1", "uploadfile=a.txt");
    String doc = rows("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", name + ".txt").replace(";", "");
    post("action=WORKFLOW_TASK_REQUEST&subaction=ADD_TASK4RES&templateId=" + active + "&taskName=" + name + "&taskStartDate=12/01/2026&comment=go&fileList=" + doc);
    String taskId = rows("SELECT WF_Task_ID FROM wf_task WHERE Name=?", name).replace(";", "");
    // each step as its page offers it (a decision's document status set first): the shown button's code, posted to the page's form
    for (String[] step : new String[][] {{"Review", "Reviewed", "0"}, {"Decide", "Reject", "3"},
        {"Submit", "Reviewed", "0"}, {"Review", "Reviewed", "0"}, {"Decide", "Approve", "2"}, {"Publish", "Reviewed", "0"}}) {
      assertEquals("1;", rows("SELECT Status FROM wf_task WHERE Name=?", name), step[0]);
      String page = post("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + taskId);
      Matcher button = Pattern.compile("<span >[^\n]*?value=\"" + step[1] + "\" onclick=\"submitTask\\('(\\d+)'\\);\"").matcher(page);
      Matcher action = Pattern.compile("enctype=\"multipart/form-data\" action=\"[^?]*(\\?[^\"]*)\"").matcher(page);
      String form = page.substring(page.indexOf("<form name=\"mainForm\""));
      form = form.substring(0, form.indexOf("</form>")); // a browser posts no disabled field
      assertTrue(page.contains("Assignment Name</td><td>" + step[0] + "<") && !form.contains("disabled") && button.find() && action.find(), page);
      if (!step[2].equals("0"))
        post("action=WORKFLOW_TASK_REQUEST&subaction=SET_DOC_STATUS&taskId=" + taskId + "&asgnId=" + action.group(1).replaceAll(".*asgnId=(\\d+).*", "$1")
            + "&resId=" + doc + "&preStatus=1&wfStatus=" + step[2] + "&CommentsBody=ok");
      multipart(action.group(1).replace("&amp;", "&"), "treatment=submit", "opertationAction=" + button.group(1), "COMMENT_CONTENT=ok", "uploadfile=");
    }
    assertEquals("4;", rows("SELECT Status FROM wf_task WHERE Name=?", name));
  }

  @Test
  void idsAfterOpeningSkipApproveAndRejectIds() {
    WFAssignments decision = new WFAssignments();
    decision.setWfAssignmentId(103);
    decision.setAgreeId(106);
    decision.setRejectId(107);
    List list = new LinkedList();
    list.add(decision);
    IdCounter.initCounterFromList(list);
    assertEquals(108, IdCounter.nextId());
  }

  /** A template sent to the server with its XML cut short is refused and nothing of it is stored. */
  @Test
  void templateCutShortIsNotStored() throws Exception {
    String name = "gx" + System.nanoTime();
    WorkflowDefinition t = new WorkflowDefinition();
    t.setName(name);
    t.setOwnerId("U0001");
    draw().loadTemplate(t);
    String xml = new WorkflowTemplateWriter().toXml(t, "D0001");
    post("action=DIRMON_REQUEST&subaction=addworkflow&userid=U0001&domainid=D0001&workflowdata=" + URLEncoder.encode(xml.substring(0, xml.lastIndexOf("</")), "UTF-8"));
    assertEquals("", rows("SELECT WF_Template_ID FROM wf_template WHERE Name=?", name));
  }
}
