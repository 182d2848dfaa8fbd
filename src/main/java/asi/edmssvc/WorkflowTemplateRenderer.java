/*
 * Builds the read-only HTML page for one workflow template and writes it to the servlet response.
 * writeReadonlyTemplate reads the templateId request parameter, loads the WorkflowDefinition
 * through TemplateManager, and passes it to fillTemplateFields. That method fills the page
 * renderer with menus, labels, flags, folder, reminder and monitor data. It then builds one
 * summary-item block for the start step, one for each assignment and one for the end step, and
 * joins them into asgnList. Sequence and decision matrices come from OperatorPair lists that
 * WorkflowAssignmentManager returns for an assignment id. Sections are shown or hidden by setting
 * show* fields to "inline" or "none".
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
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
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
 * Used as a singleton with a private constructor. Apart from the static logger, all state lives in
 * local variables and in the TemplateRenderer objects each call creates, so concurrent requests
 * share nothing through this class.
 */
public class WorkflowTemplateRenderer {
	
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static WorkflowTemplateRenderer instance = new WorkflowTemplateRenderer();
  
  /**
   * Static, and assigned once by the constructor when the singleton is built.
   */
  private static Logger logger = null;
  
  
  /**
   * Runs once, from the static initializer of instance. Any exception while getting the logger is
   * printed and swallowed, which leaves logger null, so creating the singleton itself cannot fail
   * this way.
   */
  private WorkflowTemplateRenderer () {
    try {
      // initialize utility
      logger = Logger.getInstance();     
      
    } catch (Exception e) {
      e.printStackTrace();
    }    
  }

  public static WorkflowTemplateRenderer getInstance() {
    return instance;
  }
  
  /**
   * utility method to join a list of document classes to names
   */
  private String joinNames(List classes) {
    // A null or empty list gives an empty string rather than null, so the caller can pass the
    // result straight to escapeHtml and renderer.set.
    if (classes == null || classes.size() == 0) {
      return "";
    }
    
    StringBuffer docTypeList = new StringBuffer();
    DocumentClass documentclass = null;
    // Each element is cast to DocumentClass, and a list holding any other type fails with
    // ClassCastException. "; " goes between entries but not after the last, so classes A, B and C
    // give "A; B; C".
    for (int i = 0; i < classes.size(); i++) {
      documentclass = (DocumentClass) classes.get(i);
      docTypeList.append(documentclass.getName());
      if (i < classes.size() - 1) {
        docTypeList.append("; ");
      }
    }    
    return docTypeList.toString();
  }
  
  /**
   * utility method to set check state to a field
   */
  private void setCheckedState(TemplateRenderer renderer, String fieldName, boolean isChecked) throws Exception {
    // The template receives the literal text "checked" or "unchecked", not a boolean, for every
    // flag field filled through this method.
    if (isChecked) {
      renderer.set(fieldName, "checked");
    } else {
      renderer.set(fieldName, "unchecked");
    }
  }
  
  /**
   * Utility method to fill workflow template fields
   *
   * @param 	request HttpServletRequest
   * @param   renderer the html template renderer
   * @param   session  the user session object
   * @param   workflow the workflow definition
   *
   */
  private void fillTemplateFields(HttpServletRequest request,
	      TemplateRenderer renderer,
	      UserSession session,
	      WorkflowDefinition workflow) throws Exception {
	  
	// fill common menu	  
    renderer.set("COMMON_PART_MENU_SCRIPT",
                 WebFormHelper.buildFormOptions(
                   2,
                   session));
    // The script, header and footer menu parts come from the same WebFormHelper call and differ
    // only in the selector passed as the first argument. Each uses the session, so the menus
    // depend on the current user.
    renderer.set("COMMON_PART_MENU_HEADER",
                 WebFormHelper.buildFormOptions(
                   0,
                   session));
    renderer.set("COMMON_PART_MENU_FOOTER",
                 WebFormHelper.buildFormOptions(
                   1,
                   session));

    
    // The tab strip comes from HtmlPageBuilder with its own selector argument, also built for the
    // current session.
    renderer.set("COMMON_PART_MENU_ITEM",
                 HtmlPageBuilder.getInstance().getTabsHtml(
                   4,
                   session));
    
    // set label resources
    Locale currentLocal = session.getLocale();
    LabelResources labels = LabelResources.getInstance();
    
    // Page labels use the "G47." prefix with the session locale. Every summary-item renderer below
    // uses the same prefix, so the page and its items share one label set.
    labels.populateLabels(renderer, "G47.", currentLocal);    
    
    // set main part fields
    renderer.set("templateName", escapeHtml(workflow.getName() + " (ver " + workflow.getVersion() + ")")); 
    // render doc types list
    String doctTypes = joinNames(workflow.getSteps());
    // The list from getSteps goes through joinNames, which needs DocumentClass entries. Escaping
    // happens after joining, so the "; " separators are left as they are.
    renderer.set("docType", escapeHtml(doctTypes));
    // Each flag maps one workflow property to one template field through setCheckedState, so the
    // template only ever sees "checked" or "unchecked".
    setCheckedState(renderer, "autoProcessStatus", workflow.isAutoSubmit());
    setCheckedState(renderer, "verPromotionStatus", workflow.isEnabled());
    // allowChangesStatus is checked only when getLockType returns exactly 1. Any other lock type,
    // including 0, leaves it unchecked.
    setCheckedState(renderer, "allowChangesStatus", workflow.getLockType() == 1);
    setCheckedState(renderer, "signReqStatus", workflow.isReassignable());
    setCheckedState(renderer, "directSubmitStatus", workflow.isVisible());
    setCheckedState(renderer, "validateBackupUserStatus", workflow.isModified());
    // render folder
    renderer.set("workingFolderText", escapeHtml(EdmsFileManager.getLogicalPath(workflow.getSubmitFolderId(), session.getDomainId())));
    // render folder generator class
    String className = workflow.getFolderGenerator();
    // Both null and an empty class name hide the folder generator.
    if (className == null || className.equals("")) {
      // "none" and "inline" switch template sections off and on, and every show* field in this
      // class uses the same pair. A null or empty class name hides the generator and never sets
      // className.
      renderer.set("showFolderGenerator", "none");
    } else {
      renderer.set("showFolderGenerator", "inline");
      // className is set only in the visible branch, so the template gets no value for it when the
      // section is hidden.
      renderer.set("className", escapeHtml(workflow.getFolderGenerator()));
    }
    // render reminder part
    int stepCount = workflow.getReminderDays();
    // A positive day count switches the reminder on and uses the count as the number of days.
    // Zero or a negative count leaves reminderDays unset.
    if (stepCount > 0) {
      setCheckedState(renderer, "reminderStatus", true);
      renderer.set("reminderDays", String.valueOf(stepCount));
    } else {
      setCheckedState(renderer, "reminderStatus", false);
    }
    // render monitor list and notify list
    List monitorList = workflow.getApprovers();
    // A null or empty approver list hides the monitor section and turns off every notify option.
    // Otherwise only the first approver's notify flags choose the option, so differing flags on
    // later approvers are not reflected.
    if (monitorList == null || monitorList.size() == 0) {
      renderer.set("showMonitor", "none");
      setNotifyOptions(renderer, null);
    } else {
      renderer.set("showMonitor", "inline");
      // render monitor list
      renderer.set("monitorList", renderGroupList(monitorList));
      // render notify options
      setNotifyOptions(renderer, (OperatorRef)monitorList.get(0));     
    }
    
    
    // set hidden variables
    renderer.set("templateId", String.valueOf(workflow.getTemplateId()));
    // The form action posts back to the URI of the current request, so the page works under
    // whatever path served it.
    renderer.set("actionURL", request.getRequestURI());
   
    // render summary table
    String templateItems = "";
    // render start part
    WFStartStep startStep = workflow.getStartStep();
    // Summary items are joined in a fixed order: start step, then each assignment, then end step.
    // A null start or end step adds nothing.
    if (startStep != null) {
      templateItems += renderStartStep(startStep, currentLocal);
    }
    // orderFromStart runs before getAssignments is read, so whatever ordering it applies to the
    // workflow shows up in the summary table. Calling it after the read would render items in
    // their earlier order.
    workflow.orderFromStart();
    
    List assignments = workflow.getAssignments();
    // render assignments
    for (int i = 0; assignments != null && i < assignments.size(); i++) {
      WFAssignments dispAssignment = (WFAssignments) assignments.get(i);      

      // render common Assignments items
      templateItems += renderAssignment(dispAssignment, currentLocal);
    }

    // render end step setting
    WFEndStep endStep = workflow.getEndStep();
    if (endStep != null) {
      templateItems += renderEndStep(endStep, currentLocal, session);
    }
    
    // asgnList holds HTML already rendered by the item templates, and user text inside it was
    // escaped there, so it is not escaped again.
    renderer.set("asgnList", templateItems);
	  
  }
	  
  /**
   * write out workflow template fields in read-only mode
   *
   * @param   session    the user session object
   * @param 	request    HttpServletRequest
   * @param 	response   HttpServletResponse
   *
   */
  public void writeReadonlyTemplate(UserSession session,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
    // The writer is fetched first, but nothing is written until every field is filled. An
    // exception while filling leaves this method's output unwritten.
    PrintWriter out = response.getWriter();

    // find read-only template
    TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_workflow_template_readonly").createRenderer();
    // get workflow information
    TemplateManager templateMgt = TemplateManager.getInstance();
    
    // set values of each field
    int templateId = 0;    
    // A missing parameter (null) or a non-numeric one makes parseInt throw NumberFormatException.
    // That exception is swallowed, so templateId stays 0 and getTemplate is asked for template 0.
    try {
    	templateId = Integer.parseInt(request.getParameter("templateId"));
    } catch (NumberFormatException e) {
    	// ignore
    }
    WorkflowDefinition template = templateMgt.getTemplate(session, templateId);
    
    // fillTemplateFields dereferences the workflow immediately, so it needs a non-null definition
    // from getTemplate.
    fillTemplateFields(request, renderer, session, template);
    
    // render workflow information
    renderer.write(out);
  }
  
  /**
   * The start step
   */
  private String renderStartStep(WFStartStep startStep,
      						 Locale currentLocal) throws Exception {
	  
	  String strAssignedTo = "";
    
	  // The sequence rows are fetched with the start step's assignment id before the item template
	  // is loaded. An empty result hides the sequence matrix further down.
	  String assignList = buildSequenceRows(startStep.getAssignmentId());
    
	  // load summary item template
	  TemplateRenderer itemRender = TemplateLoader.getTemplates().get("oe_workflow_template_summary_item").createRenderer();
	  
	  // set labels of item template
	  LabelResources labels = LabelResources.getInstance();
	  // Each summary item gets a fresh renderer from the separate summary-item template, so its
	  // labels must be filled again here. Labels set on the page renderer do not carry over.
	  labels.populateLabels(itemRender, "G47.", currentLocal); 
	  
	  // render common fields
	  itemRender.set("asgnName", escapeHtml(startStep.getName()));
	  // Start items hide the schedule, notification, distribution, document and recipient
	  // sections. They show only the participant list and, when rows exist, the sequence matrix.
	  itemRender.set("asgnType", "Start");
	  
	  // render workfow setting
	  itemRender.set("showReviewModel", "none");
	  // render schedule
	  itemRender.set("allApprSel", "none");
	  itemRender.set("singleApprSel", "none");
	  itemRender.set("showSchedule", "none");
	  itemRender.set("durSel", "none");
	  itemRender.set("fixSel", "none");

	  // render notification setting
	  itemRender.set("showNotifyModel", "none");
	  itemRender.set("emailOnly", "none");
	  itemRender.set("internalMessageOnly", "none");
	  itemRender.set("both", "none");
	  itemRender.set("none", "none");

	  // render distribution setting
	  itemRender.set("showDistributionMethod", "none");
	  itemRender.set("onlineOnly", "none");
	  itemRender.set("packageOnly", "none");
	  itemRender.set("bothMethods", "none");
	  itemRender.set("noneMethod", "none");
	  // show document
	  itemRender.set("showShowingDocument", "none");
	  itemRender.set("showDocument", "none");
	  itemRender.set("hideDocument", "none");
	  // distribution folder
	  itemRender.set("showDistributionFolder", "none");

	  // render dode type related fields
	  itemRender.set("showParticipant", "inline");
	  itemRender.set("showRecipient", "none");
	  itemRender.set("showDecisionMatrix", "none");
	  itemRender.set("DecisionMatrix", "");

	  // render assigned to list
	  itemRender.set("asgnPerformerList", renderOperatorList(startStep.getOperator()));

	  // render sequence list
	  if (assignList.equals("")) {
		  // The empty-string check works because buildSequenceRows returns "" both for a null pair
		  // list and for an empty one.
		  itemRender.set("showSequenceMatrix", "none");
		  itemRender.set("SequenceMatrix", "");
	  } else {
		  itemRender.set("showSequenceMatrix", "inline");
		  itemRender.set("SequenceMatrix", assignList);
	  }
	  
	  //render show notify all part
	  itemRender.set("showNotifyAll", "none");
    
	  // toString yields this item's rendered HTML, which fillTemplateFields appends to asgnList.
	  return itemRender.toString();
  }
  
  /**
   * The end step
   */
  private String renderEndStep(WFEndStep endStep,
      						 Locale currentLocal,
      						 UserSession session) throws Exception {
	  
	  String strAssignedTo = "";
        
	  // load summary item template
	  TemplateRenderer itemRender = TemplateLoader.getTemplates().get("oe_workflow_template_summary_item").createRenderer();
	  
	  // set labels of item template
	  LabelResources labels = LabelResources.getInstance();
	  labels.populateLabels(itemRender, "G47.", currentLocal); 
	  
	  // render common fields
	  itemRender.set("asgnName", escapeHtml(endStep.getName()));
	  // End items show recipients instead of participants and never show a sequence or decision
	  // matrix. Their operators go through renderOperatorList, so every entry must be an Operator.
	  itemRender.set("asgnType", "End");
	  
	  // render workfow setting
	  itemRender.set("showReviewModel", "none");
	  // render schedule
	  itemRender.set("allApprSel", "none");
	  itemRender.set("singleApprSel", "none");
	  itemRender.set("showSchedule", "none");
	  itemRender.set("durSel", "none");
	  itemRender.set("fixSel", "none");
	  
	  // render dode type related fields
	  itemRender.set("showParticipant", "none");
	  itemRender.set("showRecipient", "inline");
	  itemRender.set("showSequenceMatrix", "none");
	  itemRender.set("SequenceMatrix", "");
	  itemRender.set("showDecisionMatrix", "none");
	  itemRender.set("DecisionMatrix", "");
	  // render to and add to list
	  String assignList = renderOperatorList(endStep.getOperator());
	  itemRender.set("asgnPerformerList", assignList);
	  
	  // render distribution setting
	  itemRender.set("showDistributionMethod", "inline");
	  // Distribution method ids 1 and 2 each show exactly one option. Any other id, such as 0 or
	  // 5, falls to the default and shows bothMethods.
	  switch (endStep.getDistributionMethodId()) {
	    case 1:
	      itemRender.set("onlineOnly", "inline");
	      itemRender.set("packageOnly", "none");
	      itemRender.set("bothMethods", "none");
	      break;
	    case 2:
	      itemRender.set("onlineOnly", "none");
	      itemRender.set("packageOnly", "inline");
	      itemRender.set("bothMethods", "none");
	      break;
	    default:
	      itemRender.set("onlineOnly", "none");
	      itemRender.set("packageOnly", "none");
	      itemRender.set("bothMethods", "inline");
	    }
	  
	  // render notify option
      // select notification options
      itemRender.set("showNotifyModel", "inline");

	  // Notification policy ids 1 to 4 each turn on exactly one of the four options. Any other id
	  // falls back to the same display as 1, so policy 7 shows emailOnly.
	  switch (endStep.getNotificationPolicyId()) {
	  case 3: 
	    itemRender.set("emailOnly", "none");
	    itemRender.set("internalMessageOnly", "none");
	    itemRender.set("both", "inline");
	    itemRender.set("none", "none");	
	    break;
	  case 2: 
	    itemRender.set("emailOnly", "none");
	    itemRender.set("internalMessageOnly", "inline");
	    itemRender.set("both", "none");
	    itemRender.set("none", "none");	    
	    break;
	  case 1: 
	    itemRender.set("emailOnly", "inline");
	    itemRender.set("internalMessageOnly", "none");
	    itemRender.set("both", "none");
	    itemRender.set("none", "none");
	    break;
	  case 4: 
	    itemRender.set("emailOnly", "none");
	    itemRender.set("internalMessageOnly", "none");
	    itemRender.set("both", "none");
	    itemRender.set("none", "inline");
	    break;
	  default:
	    itemRender.set("emailOnly", "inline");
	    itemRender.set("internalMessageOnly", "none");
	    itemRender.set("both", "none");
	    itemRender.set("none", "none");	
	  }

	  // render showing document setting
	  itemRender.set("showShowingDocument", "inline");
	  // Exactly one of showDocument and hideDocument is inline, chosen by the end step's
	  // show-document flag.
	  if (endStep.getShowDocument()) {
	    itemRender.set("showDocument", "inline");
	    itemRender.set("hideDocument", "none");
	  } else {
	    itemRender.set("showDocument", "none");
	    itemRender.set("hideDocument", "inline");
	  }
	  
	  // render distribution folder
	  if (endStep.getWFTemplateContribution() != null) {
        // The contribution resource id is resolved to a logical path in the session's domain and
        // then escaped. When there is no contribution, the section is hidden and
        // distributionFolderText and convertToPDF stay unset.
        itemRender.set("distributionFolderText", escapeHtml(EdmsFileManager.getLogicalPath(endStep.getWFTemplateContribution().getDocResourceId(), session.getDomainId())));
        itemRender.set("showDistributionFolder", "inline");
        if (endStep.getWFTemplateContribution().isConvertToPDF()) {
          itemRender.set("convertToPDF", "checked");
        } else {
          itemRender.set("convertToPDF", "unchecked");
        }
	  } else {
	    itemRender.set("showDistributionFolder", "none");
	  }
	  
	  //render show notify all part
	  itemRender.set("showNotifyAll", "none");

	  return itemRender.toString();
  }
    
  /**
   * render assignment information
   */  
  private String renderAssignment(WFAssignments dispAssignment, Locale currentLocal) throws Exception {
    String assignList = "";

    // The type id picks the layout below. Types 6 and 10 render as Stop or Goto Submitter, and
    // every other id renders with schedule, participants and one matrix.
    int assignmentId = dispAssignment.getWfAssignmentId();
    int assignmentType = dispAssignment.getTypeId();
    buildSequenceRows(assignmentId);

    // load summary item template
    TemplateRenderer itemRender = TemplateLoader.getTemplates().get("oe_workflow_template_summary_item").createRenderer();
    
    // set labels of item template
    LabelResources labels = LabelResources.getInstance();
    labels.populateLabels(itemRender, "G47.", currentLocal); 
    
    // render common fields
    itemRender.set("asgnName", escapeHtml(dispAssignment.getName()));
    // The review-model section is shown for every assignment type, unlike start and end items,
    // which always hide it.
    itemRender.set("showReviewModel", "inline");
    // render workfow setting
    // render schedule
    int duration = dispAssignment.getDuration(); 
	
    // Every type id other than 6 and 10 takes this branch. 6 and 10 go to the else branch further
    // down.
    if (assignmentType != 6 && assignmentType != 10) {
		// A zero duration hides the schedule and blanks schlNum and schlType. Any other value,
		// negatives included, shows it. For example, duration 5 gives schlNum "5" and schlType the
		// label lookupLabel finds for getDurationType.
		if (duration == 0) {
			itemRender.set("showSchedule", "none");
			itemRender.set("durSel", "none");
			itemRender.set("schlNum", "");
			itemRender.set("schlType", "");
		} else {
			itemRender.set("showSchedule", "inline");
			itemRender.set("durSel", "inline");    	  
			itemRender.set("schlNum", String.valueOf(duration));
			itemRender.set("schlType", lookupLabel(dispAssignment.getDurationType()));
		}
		// The fixed-date selector is hidden whether or not a duration is shown.
		itemRender.set("fixSel", "none");

      itemRender.set("showParticipant", "inline");
      itemRender.set("showRecipient", "none");
      // select notification options
      itemRender.set("showNotifyModel", "inline");
      // Same policy mapping as the end step: ids 1 to 4 pick one option each, and any other id
      // shows emailOnly.
      switch (dispAssignment.getNotificationPolicy()) {
        case 3: 
          itemRender.set("emailOnly", "none");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "inline");
          itemRender.set("none", "none");	
          break;
        case 2: 
          itemRender.set("emailOnly", "none");
          itemRender.set("internalMessageOnly", "inline");
          itemRender.set("both", "none");
          itemRender.set("none", "none");
          break;
        case 1: 
          itemRender.set("emailOnly", "inline");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "none");
          itemRender.set("none", "none");
          break;
        case 4: 
          itemRender.set("emailOnly", "none");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "none");
          itemRender.set("none", "inline");
          break;
        default:
          itemRender.set("emailOnly", "inline");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "none");
          itemRender.set("none", "none");	
      }

      // render distribution setting
      itemRender.set("showDistributionMethod", "none");
      itemRender.set("onlineOnly", "none");
      itemRender.set("packageOnly", "none");
      itemRender.set("bothMethods", "none");
      itemRender.set("noneMethod", "none");
      // show document
      itemRender.set("showShowingDocument", "none");
      itemRender.set("showDocument", "none");
      itemRender.set("hideDocument", "none");
      // distribution folder
      itemRender.set("showDistributionFolder", "none");
      itemRender.set("showNotifyAll", "none");

      // Types 2, 3 and 7 render a decision matrix, and every other type here renders a sequence
      // matrix. For each item at most one of SequenceMatrix and DecisionMatrix gets content, and
      // the other is set to "".
      if (assignmentType != 2 && assignmentType != 3 && assignmentType != 7) {
        // sequence matrix
        assignList = buildSequenceRows(assignmentId);
        if (assignList.equals("")) {
          itemRender.set("showSequenceMatrix", "none");
          itemRender.set("SequenceMatrix", "");
        } else {
          itemRender.set("showSequenceMatrix", "inline");
          itemRender.set("SequenceMatrix", assignList);
        }

        itemRender.set("showDecisionMatrix", "none");
        itemRender.set("DecisionMatrix", "");
      } else {
        // decision matrix
        assignList = buildDecisionRows(assignmentId);
        if (assignList.equals("")) {
          itemRender.set("showDecisionMatrix", "none");
          itemRender.set("DecisionMatrix", "");
        } else {
          itemRender.set("showDecisionMatrix", "inline");
          itemRender.set("DecisionMatrix", assignList);
        }

        itemRender.set("showSequenceMatrix", "none");
        itemRender.set("SequenceMatrix", "");
      }
      
      // render document performer
      itemRender.set("asgnPerformerList", renderOperators(dispAssignment.getWfAssignmentOperator()));

      // render other fields based on assignment type
      if (assignmentType == 1 || assignmentType == 8) {
        // Types 1 and 8 are labelled Sequence, 2 and 7 Branch, and 3 Loop. Any other id in this
        // branch, such as 4, leaves asgnType unset. Performers go through renderOperators, which
        // accepts both Operator and OperatorRef entries.
        itemRender.set("asgnType", "Sequence");
      } else if (assignmentType == 2 || assignmentType == 7) {
        itemRender.set("asgnType", "Branch");
      } else if (assignmentType == 3) {
        itemRender.set("asgnType", "Loop");
      } 
    } else {
      // stop or goto submitter assignment
      if (dispAssignment.getRejectId() == 0) {
        // A reject id of 0 labels the item Stop, and any other reject id labels it Goto Submitter.
        itemRender.set("asgnType", "Stop");
      } else {
        itemRender.set("asgnType", "Goto Submitter");
      }
      // Stop and Goto Submitter items show recipients and the notify-all flag instead of
      // participants and a schedule.
      itemRender.set("showSchedule", "none");
      // notify all part
      itemRender.set("showNotifyAll", "inline");
      // notifyAll receives the literal text "checked" or "unchecked", the same way setCheckedState
      // fills the page flags.
      if (dispAssignment.isNotifyAll()) {
        itemRender.set("notifyAll", "checked");
      } else {
        itemRender.set("notifyAll", "unchecked");
      }
      itemRender.set("showParticipant", "none");
      itemRender.set("showRecipient", "inline");
      // Recipients use the same two-column rendering as participants in the other branch.
      itemRender.set("asgnPerformerList", renderOperators(dispAssignment.getWfAssignmentOperator()));
      // select notification options
      itemRender.set("showNotifyModel", "inline");
      // Same policy mapping as above: ids 1 to 4 pick one option each, and any other id shows
      // emailOnly.
      switch (dispAssignment.getNotificationPolicy()) {
        case 3: 
          itemRender.set("emailOnly", "none");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "inline");
          itemRender.set("none", "none");	
          break;
        case 2: 
          itemRender.set("emailOnly", "none");
          itemRender.set("internalMessageOnly", "inline");
          itemRender.set("both", "none");
          itemRender.set("none", "none");
          break;
        case 1: 
          itemRender.set("emailOnly", "inline");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "none");
          itemRender.set("none", "none");
          break;
        case 4: 
          itemRender.set("emailOnly", "none");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "none");
          itemRender.set("none", "inline");
          break;
        default:
          itemRender.set("emailOnly", "inline");
          itemRender.set("internalMessageOnly", "none");
          itemRender.set("both", "none");
          itemRender.set("none", "none");	
      }

      // render distribution setting
      itemRender.set("showDistributionMethod", "none");
      itemRender.set("onlineOnly", "none");
      itemRender.set("packageOnly", "none");
      itemRender.set("bothMethods", "none");
      itemRender.set("noneMethod", "none");
      // show document
      itemRender.set("showShowingDocument", "none");
      itemRender.set("showDocument", "none");
      itemRender.set("hideDocument", "none");
      // distribution folder
      itemRender.set("showDistributionFolder", "none");
      itemRender.set("showSequenceMatrix", "none");
      itemRender.set("showDecisionMatrix", "none");
    }

    return itemRender.toString();
  }
  
  /**
   * render operators and document resources from a list as a two-column html list
   * 
   * @param operatorList list of Operator or OperatorRef entries
   * @return the html rows
   */
  private String renderOperators(List operatorList) throws Exception {
	  // get operator list 
	    String assignList = "";
	    // count advances only when an entry is rendered, so null entries and entries of other
	    // types do not shift the column layout. Cells alternate left and right, so three entries
	    // give two cells in the first row and one in the second.
	    int count = 0;
	    
	    if (operatorList != null) {
	    	for (int i = 0; i < operatorList.size(); i++) {
	    		Object operatorObj = operatorList.get(i);
	    		if (operatorObj != null) {
	    			// Operator entries use isGroup and the full name. OperatorRef entries use
	    			// resource type "G" and the resolved resource. Group entries of either kind
	    			// get the group icon in front of the escaped name.
	    			if (operatorObj instanceof Operator) {
	    				Operator operator = (Operator)operatorObj;
	    				String image = "";
	    				if (operator.isGroup()) { 
	    					image = "<img src=\"../images/group_group.gif\">";
	    				}
       				    // An even count opens a new row with the left cell, and an odd count adds
       				    // the right cell and closes the row.
       				    if (count % 2 == 0) {
					        assignList += "<tr><td width='50%'><li>" + image + escapeHtml(operator.getOperatorFullName()) + "</li></td>";
				        } else {
					        assignList += "<td width='50%'><li>" + image + escapeHtml(operator.getOperatorFullName()) + "</li></td></tr>";
				        }
				        count++;	    				
	    			} else if (operatorObj instanceof OperatorRef) {
	    				OperatorRef resource = (OperatorRef)operatorObj;
	    				String image = "";
	    				if (resource.getResourceType().equals("G")) { 
	    					image = "<img src=\"../images/group_group.gif\">";
	    				}
	    				if (count % 2 == 0) {
					        assignList += "<tr><td width='50%'><li>" + image + escapeHtml(resource.getResolvedResource()) + "</li></td>";
				        } else {
					        assignList += "<td width='50%'><li>" + image + escapeHtml(resource.getResolvedResource()) + "</li></td></tr>";
				        }
				        count++;
	    			}	
	    		}
	    	}
	    }
	    
	    return assignList;
  }

  
  /**
   * render operators list
   */  
  private String renderOperatorList(List operatorList) throws Exception {
    // get operator list 
    StringBuffer assignList = new StringBuffer();
    int count = 0;
    Operator dispOperator = null;
    
    // Every element must be a non-null Operator, because it is cast and isGroup is called without
    // a guard.
    if (operatorList != null && operatorList.size() > 0) {
	  for (int i = 0; i < operatorList.size(); i++) {
	    dispOperator = (Operator) operatorList.get(i);
		String image = "";
		if (dispOperator.isGroup()) { 
		  image = "<img src=\"../images/group_group.gif\">";
		}
		// Every element is rendered here, so count always equals i and cells alternate left and
		// right from the first entry.
		if (count % 2 == 0) {
		  assignList.append("<tr><td width='50%'><li>" + image);
		  assignList.append(escapeHtml(dispOperator.getOperatorFullName()));
		  assignList.append("</li></td>");
		} else {
		  assignList.append("<td width='50%'><li>" + image);
		  assignList.append(escapeHtml(dispOperator.getOperatorFullName()));
		  assignList.append("</li></td></tr>");
	    }
		count++;
	  }
	}
    
    return assignList.toString();
  }
  
  
  /**
   * A type of "G" puts the group icon before the escaped name, and any other type gives a plain
   * cell. type must be non-null because equals is called on it.
   */
  private String wrapCell(String name, String type) {
	  String cell = null;
	  if (type.equals("G")) {
		  cell = "<td><img src=\"../images/group_group.gif\">" + escapeHtml(name) + "</td>";
	  } else {
		  cell = "<td>" + escapeHtml(name) + "</td>";
	  }
	  return cell;
  }
  
  /**
   * encode plain text for inclusion in html
   */
  private static String escapeHtml(String text) {
	  // null passes through as null, so a caller that passes a null name sets a null value on the
	  // renderer.
	  if (text == null) {
		  return null;
	  }
	  // Each of the five characters & < > " ' becomes its entity, and everything else is copied as
	  // is. For example, A&B <x> becomes A&amp;B &lt;x&gt;. Because & is escaped per character,
	  // existing entities are escaped again, so &lt; becomes &amp;lt;.
	  StringBuffer sb = new StringBuffer(text.length());
	  for (int i = 0; i < text.length(); i++) {
		  char c = text.charAt(i);
		  switch (c) {
		  case '&': sb.append("&amp;"); break;
		  case '<': sb.append("&lt;"); break;
		  case '>': sb.append("&gt;"); break;
		  case '"': sb.append("&quot;"); break;
		  case '\'': sb.append("&#39;"); break;
		  default: sb.append(c);
		  }
	  }
	  return sb.toString();
  }
  
  /**
   * render assignment sequence
   */
  public String buildSequenceRows(int assignmentId) throws Exception {
	  String html = "";
	  OperatorPair pair = null;
	  
	  // call workflow api
	  WorkflowAssignmentManager mgr = WorkflowAssignmentManager.getInstance();
	  // Each OperatorPair becomes one row, with the first operator in the left cell and the second
	  // in the right cell, in the order the manager returns them.
	  List assignments = mgr.getAssignments(assignmentId);
	  // A null list gives "", and so does an empty list because the loop never runs. Callers treat
	  // "" as "hide the sequence matrix".
	  if (assignments == null) {
		  return "";
	  }
	  
	  String leftCell = "";
	  String rightCell = "";
	  
	  for (int i = 0; i < assignments.size(); i++) {	  
		  pair = (OperatorPair)assignments.get(i);
		  leftCell = renderLeftCell(pair);
		  rightCell = renderRightCell(pair);
		  html = html + "<tr>" + leftCell + rightCell + "</tr>";  
	  }
	  
	  return html;	  
  }
  
  /**
   * render branch assignment
   */
  public String buildDecisionRows(int assignmentId) throws Exception {
	  String html = "";
	  OperatorPair pair = null;

	  // The same pair list as buildSequenceRows is read, but grouped into left cells that span
	  // several right-cell rows.
	  WorkflowAssignmentManager mgr = WorkflowAssignmentManager.getInstance();
	  List assignments = mgr.getAssignments(assignmentId);
	  if (assignments == null) {
		  return "";
	  }

	  // preprocess, lagging one back
	  String lastOperatorId = "";
	  String leftHtml = "";
	  String topHtml = "";
	  String bottomHtml = "";
	  String firstOperatorId = "";
	  // Pairs are grouped by consecutive runs of the same first-operator id, and a group is
	  // flushed when the id changes. Two pairs for the same first operator that are not adjacent
	  // therefore produce separate groups. For example, pairs (A,x,action 0), (A,y,action 1),
	  // (A,z,action 0), (B,w,action 1) give rows A x y, A z &nbsp;, and B &nbsp; w.
	  for (int i = 0; i < assignments.size(); i++) {
		  pair = (OperatorPair)assignments.get(i);
		  firstOperatorId = pair.getFirstOperatorId();
		  // Inside a run, action type 0 adds the right cell to the top list and any other action
		  // type adds it to the bottom list. Entries in both lists are joined with "::".
		  if (firstOperatorId.equals(lastOperatorId)) {
			  // same row
			  if (pair.getActionType() == 0) {
				  // top cell list, separate by ::
				  String cell = renderRightCell(pair);
				  if (topHtml.equals("")) {
					  topHtml = cell;
				  } else {
					  topHtml = topHtml + "::" + cell;
				  }
			  } else {
				  // bottom cell list
				  String cell = renderRightCell(pair);
				  if (bottomHtml.equals("")) {
					  bottomHtml = cell;
				  } else {
					  bottomHtml = bottomHtml + "::" + cell;
				  }
			  }
			  
		  } else {
			  // new row
			  if (!lastOperatorId.equals("")) {
				  // if not the first one
				  html = html + combineRows(leftHtml, topHtml, bottomHtml);
			  }
			  
			  // Both lists are cleared before the new group starts, so cells from the previous
			  // first operator never carry over.
			  topHtml = "";
			  bottomHtml = "";
			  
			  // build new left cell
			  leftHtml = renderLeftCell(pair);
			  // The pair that starts a group goes into the top or bottom list by the same
			  // action-type rule as the pairs that follow it.
			  if (pair.getActionType() == 0) {
				  // top right cell
				  topHtml = renderRightCell(pair);
			  } else {
				  // bottom right cell
				  bottomHtml = renderRightCell(pair);
			  }
			  
			  // Remembering the id here is what lets the next pair tell whether it continues this
			  // group.
			  lastOperatorId = firstOperatorId;
		  }
	  }
	  
	  // combine last row
	  html = html + combineRows(leftHtml, topHtml, bottomHtml);	  
	  
	  // The last group is flushed just above because no id change follows it. An empty pair list
	  // still makes that call with three empty strings, which gives one row holding only a
	  // "&nbsp;" cell, so the result is not "".
	  return html;
  }
  
  // combine top and bottom cell lists into rows sharing the left cell
  // topHtml, bottomHtml -- each of the form <td>name(2)</td>::<td>name(4)</td>
  
  private String combineRows(String leftHtml, String topHtml, String bottomHtml) {
	  String html = "";
	  // split("::") on an empty string yields one empty element, so an empty top list is counted
	  // as zero cells. With top empty and bottom "<td>a</td>::<td>b</td>", topCount is 0 and
	  // bottomCount is 2, so both rows get a "&nbsp;" placeholder for the top cell.
	  String[] topCells = topHtml.split("::");
	  String[] bottomCells = bottomHtml.split("::");
	  
	  int topCount = topHtml.equals("") ? 0 : topCells.length;
	  // Unlike topCount, an empty bottom list still counts as one cell. For example, top
	  // "<td>x</td>" with an empty bottom gives topCount 1 and bottomCount 1, so one row is built
	  // from the left cell, x, and an empty string.
	  int bottomCount = bottomCells.length;
	  // The longer list drives the loop and the shorter one is padded with "&nbsp;" cells. For
	  // example, top with 3 cells and bottom with 1 cell gives three rows that share leftHtml, and
	  // the bottom cell appears only in the first row.
	  if (topCount < bottomCount) {
		  for (int i = 0; i < bottomCount; i++) {
			  if (i < topCount) {
				  // row with both cells
				  html = html + "<tr>" + leftHtml + topCells[i] + bottomCells[i] + "</tr>";
			  } else {
				  // bottom only row
				  html = html + "<tr>" + leftHtml + "<td>&nbsp;</td>" + bottomCells[i] + "</tr>";
			  }
		  }
		  
	  } else {
		  // use top row as drive list
		  for (int i = 0; i < topCount; i++) {
			  if (i < bottomCount) {
				  // row with both cells
				  html = html + "<tr>" + leftHtml + topCells[i] + bottomCells[i] + "</tr>";				  
			  } else {
				  // top only row
				  html = html + "<tr>" + leftHtml + topCells[i] + "<td>&nbsp;</td></tr>";
			  }   
		  }
	  }
	  
	  return html;
  }  
 
  /**
   * render monitor resource list
   *
   * @param doResourceList Document resource list
   */
  private String renderGroupList(List doResourceList) throws Exception {
    // get resource list 
    StringBuffer assignList = new StringBuffer();
    int count = 0;
    OperatorRef dispResource = null;
    
    // Null entries are skipped without advancing count, so the two-column layout stays intact.
    // Non-null entries need a non-null resource type, because equals is called on it.
    if (doResourceList != null) {
      for (int i = 0; i < doResourceList.size(); i++) {
        // Every element is cast to OperatorRef, so the approver list must hold only OperatorRef
        // entries or nulls.
        dispResource = (OperatorRef)doResourceList.get(i);
        if (dispResource != null) {
          String image = "";
          if (dispResource.getResourceType().equals("G")) { 
            image = "<img src=\"../images/group_group.gif\">";
          }
          if (count % 2 == 0) {
            assignList.append("<tr><td width='50%'><li>" + image);
            assignList.append(escapeHtml(dispResource.getResolvedResource()));
            assignList.append("</li></td>");
          } else {
            assignList.append("<td width='50%'><li>" + image);
            assignList.append(escapeHtml(dispResource.getResolvedResource()));
            assignList.append("</li></td></tr>");
          }
          count++;
        }
      }
    }    
    
    return assignList.toString();
  }
  
  /**
   * set select option to each notify device
   *
   * @param renderer -- template renderer
   * @param notifyResource -- notify resource group, user or null
   */
  private void setNotifyOptions(TemplateRenderer renderer, OperatorRef notifyResource) throws Exception {
    // This sets the page-level notify fields, separate from the same-named fields on each item
    // renderer. A null resource hides the section. Otherwise the email and message flags, each
    // compared with 1, choose the option: both equal to 1 gives both, only email gives emailOnly,
    // and only message gives internalMessageOnly. Any value other than 1 counts as off, so when
    // neither flag is 1 the section is hidden just as for null.
    if (notifyResource == null) {
      renderer.set("emailOnly", "none");
      renderer.set("internalMessageOnly", "none");
      renderer.set("both", "none");
      renderer.set("showNotify", "none");
    } else if (notifyResource.getNotifyByEmail() == 1) {
      if (notifyResource.getNotifyByMessage() == 1) {
        // both
        renderer.set("emailOnly", "none");
        renderer.set("internalMessageOnly", "none");
        renderer.set("both", "inline");
        renderer.set("showNotify", "inline");
      } else {
    	// email
        renderer.set("emailOnly", "inline");
        renderer.set("internalMessageOnly", "none");
        renderer.set("both", "none");
        renderer.set("showNotify", "inline");
      }
    } else {
      if (notifyResource.getNotifyByMessage() == 1) {
        // internal message
        renderer.set("emailOnly", "none");
        renderer.set("internalMessageOnly", "inline");
        renderer.set("both", "none");
        renderer.set("showNotify", "inline");
      } else {
        renderer.set("emailOnly", "none");
        renderer.set("internalMessageOnly", "none");
        renderer.set("both", "none");
        renderer.set("showNotify", "none");
      }
    }
  }
  
  /**
   * return label string for a duration type
   */  
  private String lookupLabel(int index) throws Exception {
    String label = "";
    // Linear search of DURATION_TYPE_IDS, where the first match wins. The name comes from
    // DURATION_TYPE_NAMES at the same index, so the two arrays must be kept parallel. An id with
    // no match returns "", which leaves schlType blank.
    for (int i = 0; i < CommonConstants.DURATION_TYPE_IDS.length; i++) {
      if (index == CommonConstants.DURATION_TYPE_IDS[i]) {
        label = CommonConstants.DURATION_TYPE_NAMES[i];
        break;
      }
    }
    
    return label;
  }
  
  /**
   * render left cell of an OperatorPair
   */  
  private String renderLeftCell(OperatorPair pair) {
	  String name = pair.getFirstOperatorName();
	  String type = pair.getFirstOperatorType();
	  // A non-group operator gets its login appended in parentheses, so name N with login L gives
	  // N(L). wrapCell then escapes the whole string. Group names appear without a login. type
	  // must be non-null.
	  if (!type.equals("G")) {
		  name = name + "(" + pair.getFirstOperatorLogin() + ")";
	  } 
	  return wrapCell(name, type);
  }
  
  /**
   * render right cell of an OperatorPair
   */
  private String renderRightCell(OperatorPair pair) {
	  String name = pair.getSecondOperatorName();
	  String type = pair.getSecondOperatorType();
	  // Mirrors renderLeftCell using the second operator of the pair. This cell fills the right
	  // column of sequence rows and the top and bottom lists of decision rows.
	  if (!type.equals("G")) {
		  name = name + "(" + pair.getSecondOperatorLogin() + ")";
	  } 
	  return wrapCell(name, type);
  }
  
  
}
