/*
 * Builds the HTML summary page for one workflow template from its definition and its assignments.
 * writeSummary reads the templateId request parameter, loads the definition through
 * TemplateManager, and passes it to fillTemplateSummary, which fills the
 * "oe_workflow_template_summary" renderer with labels, flags, a monitor list and an assignment
 * list. That assignment list joins rendered "oe_workflow_template_summary_item" fragments in a
 * fixed order: the start step, each assignment after orderFromStart, then the end step. Each item
 * builder switches template blocks on and off by setting keys to "inline" or "none". Operator
 * lists become two-column table rows, and the sequence and decision matrices are built from the
 * OperatorPair lists that WorkflowAssignmentManager returns for an assignment id.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.OperatorRef;
import asi.edms.data.DocumentClass;
import asi.edms.data.Operator;
import asi.edms.data.OperatorPair;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WorkflowAssignmentManager;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @class WorkflowTemplateSummary
 *
 *        builds the workflow template summary page
 *
 */
public class WorkflowTemplateSummary {
  /**
   * Created eagerly when the class loads, so the constructor runs once and sets the shared static
   * logger.
   */
  private static WorkflowTemplateSummary _instance = new WorkflowTemplateSummary();
  /**
   * Assigned only by the constructor, and stays null if Logger.getInstance throws.
   */
  private static Logger logger = null;

  /**
   * An exception from Logger.getInstance is printed and swallowed, so the singleton is still
   * created, with logger left null.
   */
  private WorkflowTemplateSummary() {
    try
    {
      logger = Logger.getInstance();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Returns the single shared instance. The class keeps no per-request fields, so each request
   * passes its own session, renderer and definition as arguments.
   */
  public static WorkflowTemplateSummary getInstance()
  {
    return _instance;
  }

  /**
   * Replaces the five HTML-special characters with entities and copies every other character
   * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns
   * null. Names and folder paths taken from the model pass through here before they are set on a
   * renderer.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Each element is cast to DocumentClass, so any other element type throws ClassCastException.
   * Names are joined with "; " and nothing follows the last one: [A, B, C] gives "A; B; C". A null
   * or empty list gives "".
   */
  private String joinNames(List l) {
    if ( (l == null) || (l.size() == 0))
    {
      return "";
    }

    StringBuffer b = new StringBuffer();
    DocumentClass n = null;
    for (int i = 0; i < l.size(); i++) {
      n = (DocumentClass) l.get(i);

      b.append(n.getName());
      if (i < l.size() - 1) {
        b.append("; ");
      }

    }

    return b.toString();
  }

  /**
   * Writes the literal value "checked" or "unchecked" under key s. The template decides how that
   * value is used.
   */
  private void setCheckedStatus(TemplateRenderer r, String s, boolean b)
      throws Exception {

    if (b) {
      r.set(s, "checked");
    }
    else {
      r.set(s, "unchecked");
    }

  }

  /**
   * Requires a non-null session and definition. The "G47." labels for the session locale are
   * loaded into the renderer first, and then the page keys are filled from the definition.
   */
  public void fillTemplateSummary(TemplateRenderer r, UserSession us,
      WorkflowDefinition wfd) throws Exception {

    Locale l = us.getLocale();
    LabelResources lr = LabelResources.getInstance();
    lr.populateLabels(r, "G47.", l);
    // The whole composite string is escaped. A name Invoice with version 3 becomes "Invoice (ver
    // 3)".
    r.set("templateName", escapeHtml(wfd.getName() + " (ver " + wfd.getVersion() + ")"));
    // The elements of getSteps must be DocumentClass objects, because joinNames casts each one.
    r.set("docType", escapeHtml(joinNames(wfd.getSteps())));
    // The submit folder id is resolved to a logical path within the session's domain.
    r.set("workingFolderText", escapeHtml(EdmsFileManager.getLogicalPath(wfd
        .getSubmitFolderId(), us.getDomainId())));
    String fg = wfd.getFolderGenerator();
    // The folder generator block appears only when the class name is non-null and non-empty.
    if ( (fg != null) && (!fg.equals(""))) {
      r.set("showFolderGenerator", "inline");
      r.set("className", escapeHtml(wfd.getFolderGenerator()));
    }
    else {
      r.set("showFolderGenerator", "none");
    }
    // Each definition flag maps one-to-one onto a checkbox key. allowChangesStatus is checked only
    // when the lock type equals exactly 1.
    setCheckedStatus(r, "autoProcessStatus", wfd.isAutoSubmit());
    setCheckedStatus(r, "verPromotionStatus", wfd.isEnabled());
    setCheckedStatus(r, "allowChangesStatus", wfd.getLockType() == 1);
    setCheckedStatus(r, "signReqStatus", wfd.isReassignable());
    setCheckedStatus(r, "directSubmitStatus", wfd.isVisible());
    setCheckedStatus(r, "validateBackupUserStatus", wfd.isModified());

    int sc = wfd.getReminderDays();

    // A positive day count turns on the reminder and shows the count as the number of days. Zero
    // or a negative count turns the reminder off, and reminderDays is left unset.
    if (sc > 0) {
      setCheckedStatus(r, "reminderStatus", true);
      r.set("reminderDays", String.valueOf(sc));

    }
    else {
      setCheckedStatus(r, "reminderStatus", false);

    }

    // A non-empty approver list shows the monitor block with its rows, and the notification choice
    // is taken from the first entry only. A null or empty list hides the block and clears the
    // notification flags through setNotifyStatus(null).
    List routes = wfd.getApprovers();
    if ( (routes != null) && (routes.size() != 0)) {
      r.set("showMonitor", "inline");
      r.set("monitorList", buildMonitorRows(routes));
      setNotifyStatus(r, (OperatorRef) routes.get(0));

    }
    else {
      r.set("showMonitor", "none");
      setNotifyStatus(r, null);

    }

    // The item fragments are joined as plain strings in the order start step, assignments, end
    // step, and the result is set once at the end.
    String asgnList = "";
    WFStartStep wfStart = wfd.getStartStep();
    if (wfStart != null) {
      asgnList += buildStartStepItem(wfStart, l);

    }

    // Called before getAssignments, so the loop below reads the list as it stands after this call.
    wfd.orderFromStart();

    // The returned list is not null-checked, so the loop requires a non-null list.
    List asgns = wfd.getAssignments();
    WFAssignments wfa;
    for (int i = 0; i < asgns.size(); i++) {
      wfa = (WFAssignments) asgns.get(i);
      asgnList += buildAssignmentItem(wfa, l);
    }

    WFEndStep wfEnd = wfd.getEndStep();
    if (wfEnd != null) {
      asgnList += buildEndStepItem(wfEnd, l, us);

    }
    r.set("asgnList", asgnList);

  }

  /**
   * Renders the page straight to the response writer. The definition is found by the templateId
   * request parameter.
   */
  public void writeSummary(UserSession us, HttpServletRequest request,
      HttpServletResponse response) throws Exception {

    PrintWriter w = response.getWriter();

    TemplateRenderer r = TemplateLoader.getTemplates().get(
        "oe_workflow_template_summary").createRenderer();
    TemplateManager tm = TemplateManager.getInstance();
    int templateId = 0;
    try {
      // A missing parameter (null) or a non-numeric one makes parseInt throw
      // NumberFormatException. That is caught, templateId stays 0, and the lookup still runs with
      // 0.
      templateId = Integer.parseInt(request.getParameter("templateId"));
    }
    catch (NumberFormatException nfe) {
    }

    WorkflowDefinition wfd = tm.getTemplate(us, templateId);
    fillTemplateSummary(r, us, wfd);
    // The page is written only after fillTemplateSummary returns, so an exception while filling
    // means this method writes nothing.
    r.write(w);

  }

  /**
   * Renders the start step as one item with type "Start". Every block except the participant list,
   * and the sequence matrix when one exists, is set to "none".
   */
  private String buildStartStepItem(WFStartStep wfs, Locale l)
      throws Exception {
    String asgnItem = "";
    int asgnId = wfs.getAssignmentId();
    // An empty matrix string hides the sequence block below, and the matrix content is set to "".
    String sequenceMatrix = buildSequenceMatrix(asgnId);
    TemplateRenderer r = TemplateLoader.getTemplates().get(
        "oe_workflow_template_summary_item").createRenderer();
    LabelResources lr = LabelResources.getInstance();
    lr.populateLabels(r, "G47.", l);
    r.set("asgnName", escapeHtml(wfs.getName()));
    r.set("asgnType", "Start");
    r.set("showReviewModel", "none");
    r.set("allApprSel", "none");
    r.set("singleApprSel", "none");
    r.set("showSchedule", "none");
    r.set("durSel", "none");
    r.set("fixSel", "none");

    r.set("showNotifyModel", "none");
    r.set("emailOnly", "none");
    r.set("internalMessageOnly", "none");
    r.set("both", "none");
    r.set("none", "none");
    r.set("showDistributionMethod", "none");
    r.set("onlineOnly", "none");
    r.set("packageOnly", "none");
    r.set("bothMethods", "none");
    r.set("noneMethod", "none");
    r.set("showShowingDocument", "none");
    r.set("showDocument", "none");
    r.set("hideDocument", "none");
    r.set("showDistributionFolder", "none");
    r.set("showParticipant", "inline");
    r.set("showRecipient", "none");

    r.set("showDecisionMatrix", "none");
    r.set("DecisionMatrix", "");

    // getOperator must hold non-null Operator elements, because buildOperatorList casts each one
    // and calls isGroup on it.
    r.set("asgnPerformerList", buildOperatorList(wfs.getOperator()));
    if (sequenceMatrix.equals("")) {
      r.set("showSequenceMatrix", "none");
      r.set("SequenceMatrix", "");
    }
    else {
      r.set("showSequenceMatrix", "inline");
      r.set("SequenceMatrix", sequenceMatrix);
    }
    r.set("showNotifyAll", "none");
    // Returns the rendered text instead of writing it, so fillTemplateSummary can join it into
    // asgnList.
    asgnItem = r.toString();
    return asgnItem;
  }

  /**
   * Renders the end step as one item with type "End". It shows the recipient list, the
   * distribution method, the notification model, the show or hide document choice, and the
   * distribution folder when one is set.
   */
  private String buildEndStepItem(WFEndStep wfe, Locale l, UserSession us)
      throws Exception {
    String asgnItem = "";
    TemplateRenderer r = TemplateLoader.getTemplates().get(
        "oe_workflow_template_summary_item").createRenderer();
    LabelResources lr = LabelResources.getInstance();
    lr.populateLabels(r, "G47.", l);

    r.set("asgnName", escapeHtml(wfe.getName()));
    r.set("asgnType", "End");
    r.set("showReviewModel", "none");
    r.set("allApprSel", "none");
    r.set("singleApprSel", "none");
    r.set("showSchedule", "none");
    r.set("durSel", "none");
    r.set("fixSel", "none");
    r.set("showParticipant", "none");
    r.set("showRecipient", "inline");
    r.set("showSequenceMatrix", "none");
    r.set("SequenceMatrix", "");
    r.set("showDecisionMatrix", "none");
    r.set("DecisionMatrix", "");
    r.set("asgnPerformerList", buildOperatorList(wfe.getOperator()));
    r.set("showDistributionMethod", "inline");
    r.set("showNotifyAll", "none");
    // Id 1 shows online only and 2 shows package only. Any other value, 0 included, shows both
    // methods.
    switch (wfe.getDistributionMethodId())
    {
      case 1:
        r.set("onlineOnly", "inline");
        r.set("packageOnly", "none");
        r.set("bothMethods", "none");
        break;
      case 2:
        r.set("onlineOnly", "none");
        r.set("packageOnly", "inline");
        r.set("bothMethods", "none");
        break;
      default:
        r.set("onlineOnly", "none");
        r.set("packageOnly", "none");
        r.set("bothMethods", "inline");
        break;
    }
    r.set("showNotifyModel", "inline");
    // Policies 1 to 4 map to email, internal message, both, and none. Any other value falls back
    // to email only, unlike assignment items, which fall back to none.
    switch (wfe.getNotificationPolicyId())
    {
      case 1:
        r.set("emailOnly", "inline");
        r.set("internalMessageOnly", "none");
        r.set("both", "none");
        r.set("none", "none");
        break;
      case 2:
        r.set("emailOnly", "none");
        r.set("internalMessageOnly", "inline");
        r.set("both", "none");
        r.set("none", "none");
        break;
      case 3:
        r.set("emailOnly", "none");
        r.set("internalMessageOnly", "none");
        r.set("both", "inline");
        r.set("none", "none");
        break;
      case 4:
        r.set("emailOnly", "none");
        r.set("internalMessageOnly", "none");
        r.set("both", "none");
        r.set("none", "inline");
        break;
      default:
        r.set("emailOnly", "inline");
        r.set("internalMessageOnly", "none");
        r.set("both", "none");
        r.set("none", "none");
    }
    r.set("showShowingDocument", "inline");
    if (wfe.getShowDocument())
    {
      r.set("showDocument", "inline");
      r.set("hideDocument", "none");
    }
    else
    {
      r.set("showDocument", "none");
      r.set("hideDocument", "inline");
    }

    int countRows = 0;
    // With a contribution, its folder id is resolved to a logical path in the session's domain and
    // the convertToPDF flag is set. Without one, the folder block is hidden and convertToPDF is
    // left unset.
    if (wfe.getWFTemplateContribution() != null)
    {
      r.set("distributionFolderText", escapeHtml(EdmsFileManager.getLogicalPath(
          wfe.getWFTemplateContribution().getDocResourceId(), us.getDomainId())));
      r.set("showDistributionFolder", "inline");
      if (wfe.getWFTemplateContribution().isConvertToPDF())
        r.set("convertToPDF", "checked");
      else
        r.set("convertToPDF", "unchecked");
    }
    else {
      r.set("showDistributionFolder", "none");
    }
    asgnItem = r.toString();
    return asgnItem;
  }

  /**
   * Renders one assignment in one of two ways by type id. Types 6 and 10 show recipients and the
   * notify-all box. Every other type shows participants, a schedule, and either a sequence or a
   * decision matrix.
   */
  private String buildAssignmentItem(WFAssignments wfa, Locale l)
      throws Exception {
    String asgnItem = "";
    int asgnId = wfa.getWfAssignmentId();
    int typeId = wfa.getTypeId();
    String sequenceMatrix = buildSequenceMatrix(asgnId);
    TemplateRenderer r = TemplateLoader.getTemplates().get(
        "oe_workflow_template_summary_item").createRenderer();
    LabelResources lr = LabelResources.getInstance();
    lr.populateLabels(r, "G47.", l);

    r.set("asgnName", escapeHtml(wfa.getName()));
    r.set("showReviewModel", "inline");
    // types 6 and 10 end the workflow with a stop or a return to the submitter
    if ( (wfa.getTypeId() != 6) && (wfa.getTypeId() != 10))
    {
      // A duration of 0 hides the schedule and clears schlNum and schlType. Any other value,
      // negative ones included, is shown as the count plus the label that lookupLabel finds.
      // Duration 5 gives schlNum "5" and the label paired with the duration type id, or "" if that
      // id is not in the table.
      int duration = wfa.getDuration();
      if (duration == 0) {
        r.set("showSchedule", "none");
        r.set("durSel", "none");
        r.set("schlNum", "");
        r.set("schlType", "");

      }
      else {
        r.set("showSchedule", "inline");
        r.set("durSel", "inline");
        r.set("schlNum", String.valueOf(duration));
        r.set("schlType", lookupLabel(wfa.getDurationType()));

      }

      r.set("fixSel", "none");

      r.set("showParticipant", "inline");
      r.set("showRecipient", "none");

      r.set("showNotifyModel", "inline");

      // getting the notification model.
      switch (wfa.getNotificationPolicy())
      {
        case 1:
          r.set("emailOnly", "inline");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("none", "none");
          break;
        case 2:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "inline");
          r.set("both", "none");
          r.set("none", "none");
          break;
        case 3:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "inline");
          r.set("none", "none");
        break;

        case 4:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("none", "inline");
          break;

        default:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("none", "inline");
          break;
      }
      r.set("showDistributionMethod", "none");
      r.set("onlineOnly", "none");
      r.set("packageOnly", "none");
      r.set("bothMethods", "none");
      r.set("noneMethod", "none");
      r.set("showShowingDocument", "none");
      r.set("showDocument", "none");
      r.set("hideDocument", "none");
      r.set("showDistributionFolder", "none");
      r.set("showNotifyAll", "none");
      // Types 2, 3 and 7 get a decision matrix and every other non-rejection type gets a sequence
      // matrix. Whichever one is built, the other block is hidden and emptied.
      if ( (wfa.getTypeId() != 2) && (wfa.getTypeId() != 3) && (wfa.getTypeId() != 7))
      {
        String matrix = buildSequenceMatrix(asgnId);
        if (matrix.equals(""))
        {
          r.set("showSequenceMatrix", "none");
          r.set("SequenceMatrix", "");
        }
        else
        {
          r.set("showSequenceMatrix", "inline");
          r.set("SequenceMatrix", matrix);
        }
        r.set("showDecisionMatrix", "none");
        r.set("DecisionMatrix", "");
      }
      else
      {
        String matrix = buildDecisionMatrix(asgnId);
        if (matrix.equals(""))
        {
          r.set("showDecisionMatrix", "none");
          r.set("DecisionMatrix", "");
        }
        else
        {
          r.set("showDecisionMatrix", "inline");
          r.set("DecisionMatrix", matrix);
        }
        r.set("showSequenceMatrix", "none");
        r.set("SequenceMatrix", "");
      }
      r.set("asgnPerformerList", buildOperatorRows(wfa
          .getWfAssignmentOperator()));

      // Types 1 and 8 are labeled Sequence, 2 and 7 Branch, and 3 Loop. Any other type id leaves
      // asgnType unset.
      if ( (wfa.getTypeId() == 1) || (wfa.getTypeId() == 8))
        r.set("asgnType", "Sequence");
      else if ( (wfa.getTypeId() == 2) || (wfa.getTypeId() == 7))
        r.set("asgnType", "Branch");
      else if (wfa.getTypeId() == 3)
        r.set("asgnType", "Loop");
    }
    else {
      // this is a rejection step
      if (wfa.getRejectId() == 0)
      {
        // no reject target - stop
        r.set("asgnType", "Stop");
      }
      else
      {
        // Any non-zero reject id gives the same label, whatever its value.
        r.set("asgnType", "Goto Submitter");
      }
      r.set("showSchedule", "none");
      // Only rejection items show the notify-all checkbox, and its value comes from isNotifyAll.
      r.set("showNotifyAll", "inline");
      if (wfa.isNotifyAll())
        r.set("notifyAll", "checked");
      else
        r.set("notifyAll", "unchecked");
      r.set("showParticipant", "none");
      r.set("showRecipient", "inline");
      // The same operator rows are used as in the other branch, but they appear under the
      // recipient block instead of the participant block.
      r.set("asgnPerformerList", buildOperatorRows(wfa
          .getWfAssignmentOperator()));
      r.set("showNotifyModel", "inline");
      // getting the notification model.
      switch (wfa.getNotificationPolicy())
      {
        case 1:
          r.set("emailOnly", "inline");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("none", "none");
          break;
        case 2:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "inline");
          r.set("both", "none");
          r.set("none", "none");
          break;
        case 3:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "inline");
          r.set("none", "none");
          break;
        case 4:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("none", "inline");
          break;
        default:
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("none", "inline");
          break;
      }
      r.set("showDistributionMethod", "none");
      r.set("onlineOnly", "none");
      r.set("packageOnly", "none");
      r.set("bothMethods", "none");
      r.set("noneMethod", "none");
      r.set("showShowingDocument", "none");
      r.set("showDocument", "none");
      r.set("hideDocument", "none");
      r.set("showDistributionFolder", "none");
      // Both matrix blocks are hidden in this branch, and their content keys are not set.
      r.set("showSequenceMatrix", "none");
      r.set("showDecisionMatrix", "none");
    }
    asgnItem = r.toString();
    return asgnItem;
  }

  /**
   * Lays out operators two per table row. An even count opens a <tr> with the first cell, and an
   * odd count adds the second cell and closes the row, so the final row gets its </tr> only when
   * the number of rendered entries is even. Operator entries show getOperatorFullName, with a
   * group icon when isGroup is true. OperatorRef entries show getResolvedResource, with the icon
   * when the resource type is "G".
   */
  private String buildOperatorRows(List ops) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    int count = 0;
    String cell = "";

    if (ops != null)
    {
      Object o;
      for (int idx = 0; idx < ops.size(); idx++)
      {
        // Null entries and entries that are neither Operator nor OperatorRef are skipped. They do
        // not advance count, so the two-column pairing stays in step.
        o = ops.get(idx);
        if (o != null)
        {
          if (o instanceof Operator)
          {
            Operator op = (Operator) o;
            String path = "";
            if (op.isGroup())
            {
              path = "<img src=\"../images/group_group.gif\">";
            }
            if (count % 2 == 0) {
              cell = "<tr><td width='50%'><li>";
            }
            else {
              cell = "<td width='50%'><li>";
            }

            sb.append(cell).append(path).append(escapeHtml(op.getOperatorFullName()))
                .append("</li></td>");

            if (count % 2 == 1) {
              sb.append("</tr>");

            }
            count++;

          }
          else if (o instanceof OperatorRef)
          {
            OperatorRef bg = (OperatorRef) o;
            String path = "";
            if (bg.getResourceType().equals("G"))
            {
              path = "<img src=\"../images/group_group.gif\">";
            }
            if (count % 2 == 0) {
              cell = "<tr><td width='50%'><li>";
            }
            else {
              cell = "<td width='50%'><li>";
            }

            sb.append(cell).append(path).append(escapeHtml(bg.getResolvedResource()))
                .append("</li></td>");

            if (count % 2 == 1) {
              sb.append("</tr>");

            }
            count++;

          }
        }
      }
    }
    return sb.toString();

  }

  /**
   * Uses the same two-per-row layout as buildOperatorRows, but casts every element to Operator
   * with no null or type check. A null or empty list gives "".
   */
  private String buildOperatorList(List ops) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    int count = 0;
    String cell = "";

    if ( (ops != null) && (ops.size() > 0))
    {
      for (int idx = 0; idx < ops.size(); idx++)
      {
        Operator op = (Operator) ops.get(idx);
        String path = "";
        if (op.isGroup())
        {
          path = "<img src=\"../images/group_group.gif\">";
        }
        if (count % 2 == 0) {
          cell = "<tr><td width='50%'><li>";
        }
        else {
          cell = "<td width='50%'><li>";
        }

        sb.append(cell).append(path).append(escapeHtml(op.getOperatorFullName()))
            .append("</li></td>");

        if (count % 2 == 1) {
          sb.append("</tr>");

        }
        count++;
      }
    }
    return sb.toString();

  }

  /**
   * A type of "G" puts the group icon before the escaped name, and any other type gives a plain
   * cell. _type must be non-null.
   */
  private String buildCell(String _name, String _type) {
    Object o = null;
    if (_type.equals("G"))
    {
      o = "<td><img src=\"../images/group_group.gif\">" + escapeHtml(_name) + "</td>";
    }
    else
    {
      o = "<td>" + escapeHtml(_name) + "</td>";
    }
    return (String) o;
  }

  /**
   * Builds one table row per OperatorPair: the approver cell followed by the secondary cell. A
   * null list and an empty list both give "".
   */
  public String buildSequenceMatrix(int asgnId) throws Exception {
    String row = "";
    List operators = null;

    operators = WorkflowAssignmentManager.getInstance().getAssignments(asgnId);

    if (operators == null)
    {
      // invalid or null assignment
      return "";
    }

    String approverCell = "";
    String secondaryCell = "";
    OperatorPair op = null;

    for (int idx = 0; idx < operators.size(); idx++)
    {
      op = (OperatorPair) operators.get(idx);

      approverCell = buildApproverCell(op);
      secondaryCell = buildSecondaryCell(op);
      row += "<tr>" + approverCell + secondaryCell + "</tr>";
    }

    return row;
  }

  /**
   * Groups consecutive pairs that share a first operator id. Inside a group, secondaries with
   * action type 0 go to the middle column and all others to the last column, joined with "::". A
   * group is flushed through buildMatrixRows when the id changes. For example, (A,x,0), (A,y,1),
   * (A,z,0), (B,w,1) give the rows A|x|y and A|z|blank, then B|blank|w. Only neighbouring pairs
   * are grouped, so an id that appears again later starts a new group.
   */
  public String buildDecisionMatrix(int asgnId) throws Exception
  {
    String row = "";
    List ops = null;
    ops = WorkflowAssignmentManager.getInstance().getAssignments(asgnId);

    if (ops == null)
    {
      // invalid or null assignment
      return "";
    }

    String rowComparison = "";
    String firstRow = "";
    String tempRow = "";
    String midRow = "";
    String lastRow = "";
    OperatorPair op = null;
    String firstOperatorId = "";

    for (int idx = 0; idx < ops.size(); idx++)
    {
      op = (OperatorPair) ops.get(idx);
      firstOperatorId = op.getFirstOperatorId();
      if (firstOperatorId.equals(rowComparison))
      {
        if (op.getActionType() == 0)
        {
          tempRow = buildSecondaryCell(op);
          if (midRow.equals(""))
          {
            midRow = tempRow;
          }
          else
          {
            midRow += "::" + tempRow;
          }
        }
        else
        {
          tempRow = buildSecondaryCell(op);
          if (lastRow.equals(""))
            lastRow = tempRow;
          else
            lastRow += "::" + tempRow;
        }
      }
      else
      {
        if (!rowComparison.equals(""))
        {
          row += buildMatrixRows(firstRow, midRow, lastRow);
        }

        midRow = "";
        lastRow = "";
        firstRow = buildApproverCell(op);
        if (op.getActionType() == 0)
        {
          midRow = buildSecondaryCell(op);
        }
        else
        {
          lastRow = buildSecondaryCell(op);
        }
        rowComparison = firstOperatorId;
      }
    }
    // Flushes the last group, because inside the loop a group is flushed only when a different id
    // follows it.
    row += buildMatrixRows(firstRow, midRow, lastRow);
    return row;
  }

  /**
   * Splits the "::"-joined middle and last columns and zips them into rows. Each row repeats
   * firstRow as its first cell.
   */
  private String buildMatrixRows(String firstRow, String midRow, String lastRow)
  {
    String rowBuild = "";

    // Empty input matters here: an empty midRow or lastRow counts as length 1 and gives a single
    // blank cell, so every row keeps all of its columns.
    String[] midArray = midRow.equals("") ? new String[] {"<td>&nbsp;</td>"} : midRow.split("::");
    String[] lastArray = lastRow.equals("") ? new String[] {"<td>&nbsp;</td>"} : lastRow.split("::");

    int midRowlen = midArray.length;
    int lastRowlen = lastArray.length;

    // The longer of the two lists sets the row count, and the shorter one is padded with a blank
    // cell. Example: 3 mid cells and 1 last cell give 3 rows, and rows 2 and 3 get "&nbsp;" in the
    // last column.
    if (midRowlen < lastRowlen)
    {
      for (int cnt = 0; cnt < lastRowlen; cnt++)
      {
        if (cnt < midRowlen)
          rowBuild += "<tr>" + firstRow + midArray[cnt] + lastArray[cnt]
              + "</tr>";
        else
          rowBuild += "<tr>" + firstRow + "<td>&nbsp;</td>" + lastArray[cnt]
              + "</tr>";
      }
    }
    else
    {
      for (int cnt = 0; cnt < midRowlen; cnt++)
      {
        if (cnt < lastRowlen)
        {
          rowBuild += "<tr>" + firstRow + midArray[cnt] + lastArray[cnt]
              + "</tr>";
        }
        else
          rowBuild += "<tr>" + firstRow + midArray[cnt]
              + "<td>&nbsp;</td></tr>";
      }
    }
    return rowBuild;

  }

  /**
   * Uses the same two-per-row layout over OperatorRef entries, showing the resolved resource with
   * a group icon for resource type "G".
   */
  private String buildMonitorRows(List _data) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    int count = 0;
    String cell = "";

    if (_data != null)
    {
      Object o;
      for (int idx = 0; idx < _data.size(); idx++)
      {
        // The cast comes before the null check, so a null element is skipped, but a
        // non-OperatorRef element throws.
        OperatorRef f = (OperatorRef) _data.get(idx);
        if (f != null)
        {
          String path = "";
          if (f.getResourceType().equals("G"))
          {
            path = "<img src=\"../images/group_group.gif\">";
          }
          if (count % 2 == 0) {
            cell = "<tr><td width='50%'><li>";
          }
          else {
            cell = "<td width='50%'><li>";
          }

          sb.append(cell).append(path).append(escapeHtml(f.getResolvedResource())).append(
              "</li></td>");

          if (count % 2 == 1) {
            sb.append("</tr>");

          }
          count++;
        }
      }
    }
    return sb.toString();

  }

  /**
   * The email and message flags are each compared with 1. Both set shows "both", one set shows
   * that one, and neither set or a null reference hides all three and sets showNotify to "none".
   * The "none" key is never set here.
   */
  private void setNotifyStatus(TemplateRenderer r, OperatorRef bgRead)
      throws Exception {

    if (bgRead == null)
    {
      r.set("emailOnly", "none");
      r.set("internalMessageOnly", "none");
      r.set("both", "none");
      r.set("showNotify", "none");
    }
    else {
      if (bgRead.getNotifyByEmail() == 1)
      {
        if (bgRead.getNotifyByMessage() == 1)
        {
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "inline");
          r.set("showNotify", "inline");
        }
        else
        {
          r.set("emailOnly", "inline");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("showNotify", "inline");
        }
      }
      else
      {
        if (bgRead.getNotifyByMessage() == 1)
        {
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "inline");
          r.set("both", "none");
          r.set("showNotify", "inline");
        }
        else
        {
          r.set("emailOnly", "none");
          r.set("internalMessageOnly", "none");
          r.set("both", "none");
          r.set("showNotify", "none");
        }
      }
    }
  }

  /**
   * Searches the two parallel constant arrays in order and returns the label at the index of the
   * first matching id, or "" when no id matches. The arrays must stay aligned index for index.
   */
  private String lookupLabel(int id) throws Exception
  {
    String lbl = "";
    for (int idx = 0; idx < CommonConstants.DURATION_TYPE_IDS.length; idx++)
    {
      if (id == CommonConstants.DURATION_TYPE_IDS[idx])
      {
        lbl = CommonConstants.DURATION_TYPE_LABELS[idx];
        break;
      }
    }
    return lbl;
  }

  /**
   * A non-group first operator is shown as Name(login), and a group as its name alone with the
   * icon. The type must be non-null.
   */
  private String buildApproverCell(OperatorPair _op)
  {
    String s = _op.getFirstOperatorName();
    String t = _op.getFirstOperatorType();
    if (!t.equals("G"))
    {
      s += "(" + _op.getFirstOperatorLogin() + ")";
    }
    return buildCell(s, t);
  }

  /**
   * Same as buildApproverCell, but reads the second operator's name, type and login.
   */
  private String buildSecondaryCell(OperatorPair _op)
  {
    String s = _op.getSecondOperatorName();
    String t = _op.getSecondOperatorType();
    if (!t.equals("G"))
    {
      s += "(" + _op.getSecondOperatorLogin() + ")";
    }
    return buildCell(s, t);
  }
}
