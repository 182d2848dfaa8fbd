/*
 * Builds the workflow flow-chart page and serves its image. In template mode (type=template) the
 * page shows only the definition; otherwise it also shows the task's step statuses, and every step
 * area on the chart gets a hidden popup listing the step's transactions. The chart renderer is
 * made by reflection, initialised from the template's graph stream and the task's status path, and
 * stored in the HTTP session under "EdmsWfImg". writeFlowChartImage takes it from there, or
 * rebuilds it when it is absent, and writes it as PNG. This means the page must be built before
 * its image request if the cached renderer is to be reused.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.DocumentClass;
import asi.edms.data.WFTransaction;
import asi.edms.data.MessageDataService;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WFTaskDataAction;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsFlowChart;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import asi.utility.ValueUtil;

public class FlowChartHandler {
  private static FlowChartHandler instance = new FlowChartHandler();
  private static Logger logger = null;
  
  /**
   * The renderer class is loaded by name and a new instance is made on each call; a missing class
   * or a failed cast throws to the caller.
   */
  private EdmsFlowChart createFlowChart() throws Exception {
    String className = "asi.edms.gui.designer.EdmsWfImg";
    return (EdmsFlowChart)Class.forName(className).newInstance();
  }
  
  private FlowChartHandler() {
    try{
      logger = Logger.create();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public static FlowChartHandler getInstance() {
    return instance;
  }
  
  /**
   * Joins the names with "; " and no trailing separator, so [A, B, C] gives "A; B; C"; a null or
   * empty list gives an empty string.
   */
  private String joinNames(List types) {
    if(types == null || types.size() == 0) {
    return "";}
    DocumentClass dclass = null;
    StringBuffer names = new StringBuffer();
    for(int i=0;i < types.size(); i++) {
      dclass = (DocumentClass)types.get(i);
      names.append(dclass.getName());
      if(i < (types.size()-1)) {
        names.append("; ");
      }
    }
    return names.toString();
  }
  
  private void fillFlowChartPage(HttpServletRequest request,TemplateRenderer template,UserSession userSession,WorkflowDefinition template_template) throws Exception {
    boolean isTemplate = false;
    
    template.set("COMMON_PART_MENU_SCRIPT",
                 WebFormHelper.buildFormOptions(2,
                 userSession));

    template.set("COMMON_PART_MENU_HEADER",
                 WebFormHelper.buildFormOptions(0,
                 userSession));

    template.set("COMMON_PART_MENU_FOOTER",
                 WebFormHelper.buildFormOptions(1,
                 userSession));

    template.set("COMMON_PART_MENU_ITEM",
                 HtmlPageBuilder.getInstance().getTabsHtml(
                 3,
                 userSession));

    //populate labels
    LabelResources.getInstance().populateLabels(template,"G14.",
        userSession.getLocale());
    //basic information
    template.set("templateId", String.valueOf(template_template.getTemplateId()));
    template.set("templateName", template_template.getName() + " (ver " + template_template.getVersion() + ")" );
    template.set("templateDescription",
                 template_template.getDescription());
    template.set("docType",
                 joinNames(template_template.getSteps()));
    template.set("actionURL",request.getRequestURI());
    // type=template picks template mode: the back() script, no process panel and no task statuses.
    if(request.getParameter("type")!=null
       && request.getParameter("type").equals("template")) {
      isTemplate = true;
      template.set("execScript","back()");
      template.set("showProcess","No");
    }
    else {
      template.set("execScript","gotoManagePanel()");
      template.set("showProcess","Yes");
      String sParticipantsStartStep = "";
      String sParticipantsStopStep = "";
      String sParticipantsProcessingStep = "";
      String sParticipantsFinishedStep = "";
      int taskId = 0;
      // A missing or invalid taskId leaves 0 for the status lookup below.
      try {
         taskId = Integer.parseInt(request.getParameter("taskId"));
      }
      catch(Exception e) {
      }

      List<WFAssignments> lstWfAssignments = MessageDataService.getInstance().listByKey(taskId);

      // Type -1 is the start step and type 0 is the end step; for any other type, status 1 marks
      // the current assignment (the last such row wins), and any other status is appended to a ':'
      // list. Ids 5 (status 2), 8 (status 1) and 9 (status 2) give finished "5:9" and current "8".
      for(int i=0;i<lstWfAssignments.size();i++) {
        WFAssignments wfAssignment = lstWfAssignments.get(i);
        int wfAssignmentId = wfAssignment.getWfAssignmentId();
        int status = wfAssignment.getStatus();
        switch(wfAssignment.getTypeId()) {
          case -1:
          {
            sParticipantsStartStep = statusText(status);
            break;
          }
          case 0:
          {
            sParticipantsStopStep = statusText(status);
            break;
          }
          default:
          {
            if(status == 1) {
              sParticipantsProcessingStep = String.valueOf(wfAssignmentId);
            }
            else
            if(sParticipantsFinishedStep.equals("")) {
              sParticipantsFinishedStep = String.valueOf(wfAssignmentId);
            }
            else {
              sParticipantsFinishedStep += ":" +
                String.valueOf(wfAssignmentId);
            }
            break;
          }
        }
      }
      template.set("startStatus", sParticipantsStartStep);
      template.set("endStatus", sParticipantsStopStep);
      template.set("finishedAssignments", sParticipantsFinishedStep);
      template.set("currentAssignment", sParticipantsProcessingStep);
    }
    // Both values go to the page as sent, and either can be null.
    template.set("taskId", request.getParameter("taskId"));
    template.set("taskType",request.getParameter("taskType"));

    // setup assignments information
    WFStartStep startStep = template_template.getStartStep();
    if(startStep != null) {
      template.set("startTitle",startStep.getName());
      template.set("startId", String.valueOf(startStep.getAssignmentId()));
    }

    WFEndStep endStep = template_template.getEndStep();
    if(endStep != null) {
      template.set("endTitle",endStep.getName());
      template.set("endId", String.valueOf(endStep.getAssignmentId()));
    }
    template.set("assignmentList", template_template.describeAssignments());

    // get flow chart
    StringBuffer areaBuffer = new StringBuffer();
    StringBuffer popBuffer = new StringBuffer();
    int assignment_id = 0;
    // Parsed with no fallback, so a missing templateId throws here even after the page fields
    // above were filled.
    int templateId = Integer.parseInt(request.getParameter("templateId"));
    java.io.InputStream is = WFTaskDataAction.getGraphStream(templateId);
    if(is != null ) {
      // In template mode status_list stays null and task_id stays 0, so the renderer draws without
      // task progress.
      int[] status_list = null;
      int task_id = 0;
      if(!isTemplate) {
        // This second parse has no fallback, so a missing or invalid taskId throws here in task
        // mode.
        task_id = Integer.parseInt(request.getParameter("taskId"));
        status_list = WFTaskDataAction.getTaskStatusPath(task_id);
      }
      EdmsFlowChart flowChart = createFlowChart();
      flowChart.init(is,status_list,template_template);

      // getSession(false) never creates a session; without one, the image request rebuilds the
      // renderer on its own.
      HttpSession theSession = request.getSession(false);
      if(theSession != null) {
        theSession.setAttribute("EdmsWfImg",flowChart);
      }
      if(!isTemplate) {
        int[] xy_list = flowChart.loadSteps();
        // loadSteps returns flat groups of five ints: step id, x1, y1, x2, y2. The loop steps by
        // 5, so the popup ids are myId0, myId5 and so on.
        for(int i = 0; xy_list != null && i < xy_list.length; i+=5) {
          String unique = "myId" + i;
          StringBuffer transactionList = new StringBuffer();
          assignment_id = WFTaskDataAction.getNextAssignmentId(templateId,xy_list[i]);
          List transactions = WFTaskDataAction.getTransactionsByTaskAndAssignment(task_id,assignment_id);
          if(transactions != null && transactions.size() > 0) {
            for(int j=0; transactions != null && j < transactions.size(); j++) {
                WFTransaction mi = (WFTransaction) transactions.get(j);
                // The action type indexes CommonConstants.S directly to get the activity text;
                // only the message is HTML-escaped.
                String completed = WebFormHelper.formatDateWithPattern("MM/dd/yyyy",mi.getActionDate());
                String status = CommonConstants.S[mi.getActionType()];
                String stepName = mi.getAssignment().getAssignments().getName();
                String participant = UserDataAccess.getUserFullName(mi.getActionUserId());
                String comment = ValueUtil.escapeHtml(mi.getMessage());
                transactionList.append("Stage:" + stepName + "\n");
                transactionList.append("Activity:" + status  + "\n");
                transactionList.append("Participant:" + participant + "\n");
                transactionList.append("Date:" + completed + "\n");
                transactionList.append("Comment:" + comment  + "\n");
            }
          }
          else {
            transactionList.append("There is no activity at this stage.");
          }

          // Places the popup two thirds of the way down and across the step box, then offsets it.
          // Example: x1=100, y1=100, x2=160, y2=130 gives top (200+130)/3-63 = 47px and left
          // (100+320)/3+35 = 175px, using integer division.
          popBuffer.append("<div id=" + unique + " style=\"display:none;position:absolute;" + "top:"
                           + ((xy_list[i+2] * 2 + xy_list[i+4]) / 3 - 63) + "px;"
                           + "left:" + ((xy_list[i+1] + xy_list[i+3] * 2) / 3 + 35) + "px;"
                           + "\">");
          popBuffer.append("<DL>");
          popBuffer.append("<DT>").append(findStepName(xy_list[i],template_template)).append("<DD>").append(transactionList).append("</DD> <EM></EM>");
          popBuffer.append("</DL>");
          popBuffer.append("</div>");
          areaBuffer.append("<area coords=\"" + xy_list[i+1] + "," + xy_list[i+2] + "," + xy_list[i+3] + "," + xy_list[i+4] + "\"");
          // The link passes the resolved assignment id and the popup id to the page script
          // showTransaction.
          areaBuffer.append(" href=\"javascript:showTransaction(" + assignment_id + ",'" + unique + "'" + ");\" ");
          areaBuffer.append(transactionList);
          areaBuffer.append(" onMouseOver=\"MM_display('"+unique+"')\"  onMouseOut=\"MM_noDisplay('"+unique+"')\"");
          areaBuffer.append(">  ");
        }
        template.set("pops",popBuffer.toString());
        template.set("areas",areaBuffer.toString());

      }
    }
  }

  /**
   * -1 and -2 select the start and end steps; any other id matches the first assignment whose
   * prevId equals it, and null is returned when none matches.
   */
  private String findStepName(int xySystemID,WorkflowDefinition workflow) {
    if(xySystemID == -1) {
      return workflow.getStartStep().getName();
    }
    else if(xySystemID == -2) {
      return workflow.getEndStep().getName();
    }
    List todoList  = workflow.getAssignments();
    for(int j=0; j < todoList .size(); j++) {
      WFAssignments ass = (WFAssignments) todoList.get(j);
      if(ass.getPrevId() == xySystemID) {
        return ass.getName();
      }
    }
    return null;
  }

  public void showFlowChartTemplate(UserSession userSession,HttpServletRequest request,HttpServletResponse response) throws Exception {
    PrintWriter out = response.getWriter();
    TemplateRenderer template = TemplateLoader.getTemplates().get("oe_workflow_template_flowchart").createRenderer();
    TemplateManager templateManager = TemplateManager.getInstance();
    int templateId = 0;
    // A non-numeric templateId falls back to 0 when the definition is fetched.
    try{ templateId = Integer.parseInt(request.getParameter("templateId")); }
    catch(NumberFormatException e){}
    WorkflowDefinition workflow = templateManager.getTemplate(userSession,templateId);
    this.fillFlowChartPage(request,template,userSession,workflow);
    template.write(out);
  }

  public void writeFlowChartImage(UserSession userSession,HttpServletRequest request,HttpServletResponse response) throws Exception {
    ServletOutputStream out = response.getOutputStream();
    EdmsFlowChart flow_chart_gen = null;
    HttpSession theSession = request.getSession(false);
    if(theSession != null) {
      flow_chart_gen = (EdmsFlowChart) theSession.getAttribute("EdmsWfImg");
      // The cached renderer is removed once read, so it serves a single image request.
      theSession.removeAttribute("EdmsWfImg");
    }
    if(flow_chart_gen == null) {
      // The rebuild needs templateId and taskId in the image request, and each is parsed with no
      // fallback.
      java.io.InputStream is = WFTaskDataAction.getGraphStream(Integer.parseInt(request.getParameter("templateId")));
      if(is != null ) {
        flow_chart_gen = createFlowChart();
        flow_chart_gen.init(is,WFTaskDataAction.getTaskStatusPath(Integer.parseInt(request.getParameter("taskId"))),
            TemplateManager.getInstance().getTemplate(userSession,Integer.parseInt(request.getParameter("templateId"))));
      }
    }
    if(flow_chart_gen != null ) {
      // The content type is set before loadImg starts writing the bytes.
      response.setContentType("image/png");
      flow_chart_gen.loadImg(out);
    }
    else {
      // When there is no graph stream, the browser is sent to a static placeholder image under the
      // app directory.
      response.sendRedirect(DocUtils.getAppDir() + "/images/FlowChartNotAvaible.gif");
    }
  }


  /**
   * Maps status values at or below 0 to empty text, 1 to "Processing" and anything above 1 to
   * "Finished".
   */
  private String statusText(int status) {
    String text = "";
    if(status <= 0) {
      text = "";
    }
    else
    if(status == 1) {
      text = "Processing";
    }
    else
      text = "Finished";

    return text;
  }

}
