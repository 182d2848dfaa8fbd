/*
 * Moves workflow tasks forward and builds the notices, summaries and packages that go with them.
 * updateAssignmentStatus records an action transaction on a step's status record.
 * setNextPendingAssignment walks the steps from the root along their agree and reject links, using
 * a stack of branch points, to find the first unfinished step. When no step is left it calls
 * finishProcess, which starts the end step, records a summary, notifies recipients on a background
 * thread, promotes documents and publishes contribution versions. The other methods write text or
 * HTML summaries, a zip distribution package and calendar events, and check signatures and
 * check-in state. All callers share one instance, whose only field is the logger.
 */
package asi.edmsapi;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocSignature;
import asi.edms.data.CounterPair;
import asi.edms.data.EventRecord;
import asi.edms.data.FileData;
import asi.edms.data.FileStatusDao;
import asi.edms.data.MessageDataService;
import asi.edms.data.WFTransaction;
import asi.edms.data.Operator;
import asi.edms.data.SignatureDao;
import asi.edms.data.StatusCache;
import asi.edms.data.StorageLocation;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFTemplateContribution;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.pdftool.PDFEngine;
import asi.utility.AppConfig;
import asi.utility.CalendarUtil;
import asi.utility.FileUtil;
import asi.utility.GroupMember;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;
import asi.utility.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

public class WorkflowNotifier {
  /**
   * Eager single instance, created when the class loads; the private constructor keeps getInstance
   * the only way to reach it.
   */
  private static WorkflowNotifier instance = new WorkflowNotifier();
  private Logger                  logger   = null;

  private WorkflowNotifier() {
    try {
      // If Logger.getInstance throws, the trace is printed and logger stays null; finishProcess
      // later passes this field on to DistributionNotifyThread as it is.
      logger = Logger.getInstance();
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  public static WorkflowNotifier getInstance() {
    return instance;
  }

  /**
   * Returns silently if the session, workflow or assignment is null. Otherwise it records the step
   * through updateAssignmentStatus with the fixed step value 3, which maps to action type 2, and
   * then hands the session and workflow to WorkflowNoticeSender.
   */
  public void handleAssignmentStep( HttpServletRequest request, UserSession userSession, WorkflowInfo wfAction, WFAssignments wfAsgn, int stepID
  ) throws Exception {
    if ( userSession == null || wfAction == null || wfAsgn == null ) {
      return;
    }
    Date begDate = null;
    Date endDate = wfAction.getCreateDate();
    WorkflowNotifier.getInstance().updateAssignmentStatus( request, userSession, wfAsgn, wfAction, 3 );
    WorkflowNoticeSender.sendNotices( userSession, wfAction );
  }

  /**
   * Finds the status record for this assignment, or starts a default one, and logs a WFTransaction
   * for the acting user and IP. It then reloads the record's transaction items, attaches the
   * record to wfAsgn and calls reorder with the record's status id and the step value.
   */
  public void updateAssignmentStatus(
      HttpServletRequest request, UserSession userSession, WFAssignments wfAsgn, WorkflowInfo wfAction, int stepID
  ) throws Exception {
    WorkflowItem asgnStatus = MessageDataService.getInstance().assignRecord( wfAsgn, wfAction );
    int unc = -1;
    // No stored record yet: startWorkflowDefault creates one, so asgnStatus is expected to be
    // non-null from here on.
    if ( asgnStatus == null ) {
      asgnStatus = WorkflowFacade.getInstance().startWorkflowDefault( userSession, wfAsgn, wfAction );
    }
    unc = asgnStatus.getAsgnStatusId();
    // Only a positive status id gets a transaction. With a zero or negative id the items are still
    // reloaded and reorder still receives that id.
    if ( unc > 0 ) {
      WFTransaction asgnItem = new WFTransaction();
      asgnItem.setAssignment( asgnStatus );
      asgnItem.setActionUserId( userSession.userId );
      asgnItem.setIpAddress( userSession.ipAddress );
      // Step value to action type: 3 gives 2, 4 gives 3, 5 gives 4, and any other value gives 2.
      // For example, stepID 5 stores action type 4 and stepID 7 falls to the default of 2.
      switch ( stepID ) {
      case 3:
        asgnItem.setActionType( 2 );
        break;
      case 4:
        asgnItem.setActionType( 3 );
        break;
      case 5:
        asgnItem.setActionType( 4 );
        break;
      default:
        asgnItem.setActionType( 2 );
        break;
      }
      WorkflowFacade.getInstance().processItem( asgnItem );
    }
    // Reloaded after processItem so that the item list attached to the assignment includes the
    // transaction just written.
    asgnStatus.setItems( MessageDataService.getInstance().listByAssignment( asgnStatus ) );
    wfAsgn.setWfAsgnStatus( asgnStatus );
    WorkflowFacade.getInstance().reorder( unc, stepID );
  }

  /**
   * Creates calendar events for every operator of every step. Each step gets one begin and end
   * date pair from WorkflowHelper.computeDateRanges, which is computed from the steps and the
   * workflow's create date. A null workflow or step list creates nothing.
   */
  public static void sendAssignmentNotices( WorkflowInfo wfItems, UserSession userSession
  ) throws Exception {
    if ( wfItems == null ) {
      return;
    }
    List steps = wfItems.getSteps();
    if ( steps == null ) {
      return;
    }
    List oprs = null;
    EventRecord caltItem = null;
    Calendar cal = null;
    String evtDte = null;
    String title = null;
    // Rows of intvls line up with positions in steps: row ii holds the begin date in [0] and the
    // end date in [1] for step ii. The array therefore needs a row for every position, because
    // skipped steps still use up their index.
    java.util.Date[][] intvls = WorkflowHelper.computeDateRanges( steps, wfItems.getCreateDate() );
    for ( int ii = 0, size1 = steps.size(); ii < size1; ii++ ) {
      WFAssignments wfAsgn = ( WFAssignments ) steps.get( ii );
      // A null step, or a step without an operator list, is skipped; the index ii still advances,
      // so later steps keep their own date rows.
      if ( wfAsgn == null ) {
        continue;
      }
      oprs = wfAsgn.getWfAssignmentOperator();
      if ( oprs == null ) {
        continue;
      }
      for ( int jj = 0, size2 = oprs.size(); jj < size2; jj++ ) {
        sendOperatorNotice( ( Operator ) oprs.get( jj ), wfItems, wfAsgn, userSession, intvls[ ii ][ 0 ], intvls[ ii ][ 1 ] );
      }
    }
  }

  /**
   * Builds one EventRecord for the step, titled with the workflow name and step name and dated to
   * the day of begDate. It creates the event for a person operator, or once for each member of a
   * group operator. A null operator or a null member list creates nothing.
   */
  private static void sendOperatorNotice(
      Operator opr, WorkflowInfo wfItems, WFAssignments wfAsgn, UserSession userSession, java.util.Date begDate, java.util.Date endDate
  ) throws Exception {
    if ( opr == null ) {
      return;
    }
    EventRecord caltItem = null;
    String evtDte = null;
    String title = null;
    Calendar cal = null;
    cal = Calendar.getInstance();
    cal.setTimeInMillis( begDate.getTime() );
    // Keeps only the year, month and day of begDate, builds a calendar from them with
    // CalendarUtil.toCalendar, and stores its millisecond time divided by 1000 as a string of
    // seconds.
    evtDte = String.valueOf( CalendarUtil.toCalendar( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ) ).getTimeInMillis() / 1000 );
    // For example, a workflow named Review at a step named Legal gives the title "Review (Legal)".
    title = new StringBuffer().append( wfItems.getName() ).append( " (" ).append( wfAsgn.getName() ).append( ")" ).toString();
    caltItem = new EventRecord( 0, evtDte, title, null, "N/A", userSession.userId, userSession.domainId );
    caltItem.setTaskId( wfItems.getTaskId() );
    caltItem.setAssignmentId( wfAsgn.getWfAssignmentId() );
    // The same EventRecord object is reused for each group member. Only its user id changes
    // between createEventWithStatus calls, so every member's event carries identical fields apart
    // from the user. Null members are skipped.
    if ( opr.isGroup() ) {
      List<GroupMember> gmbrs = RoleDataAccess.getInstance().getRoleMembers( userSession.domainId, opr.getOperatorID() );
      if ( gmbrs == null ) {
        return;
      }
      for ( int kk = 0, size3 = gmbrs.size(); kk < size3; kk++ ) {
        GroupMember gmbItem = gmbrs.get( kk );
        if ( gmbItem == null ) {
          continue;
        }
        caltItem.setUserId( gmbItem.getUserId() );
        CalendarEventManager.getInstance().createEventWithStatus( caltItem, userSession );
      }
    } else {
      caltItem.setUserId( opr.getOperatorID() );
      CalendarEventManager.getInstance().createEventWithStatus( caltItem, userSession );
    }
  }

  /**
   * Returns the first step, in list order, whose status record has status 1 or 7, after filling in
   * that step's operator list. It returns null when there are no steps or none match; the userId
   * argument plays no part in the choice.
   */
  public WFAssignments findPendingAssignment( WorkflowInfo wfActionInfo, String userId
  ) throws Exception {
    List step = wfActionInfo.getSteps();
    WFAssignments wfAsgn = null;
    if ( step != null ) {
      for ( int ii = 0; ii < step.size(); ii++ ) {
        wfAsgn = ( WFAssignments ) step.get( ii );
        WorkflowItem asgnStatus = wfAsgn.getWfAsgnStatus();
        if ( asgnStatus != null && ( asgnStatus.getStatus() == 1 || asgnStatus.getStatus() == 7 ) ) {
          // Steps of type 6 or 10 with rejectId 1 get the workflow owner as their only operator,
          // through buildSubmitterOperators. Every other step reloads its operators from
          // listByRange for this task and step id.
          if ( ( wfAsgn.getTypeId() == 6 || wfAsgn.getTypeId() == 10 ) && wfAsgn.getRejectId() == 1 ) {
            wfAsgn.setWfAssignmentOperator( buildSubmitterOperators( wfActionInfo ) );
          } else {
            wfAsgn.setWfAssignmentOperator( MessageDataService.getInstance().listByRange( wfActionInfo.getTaskId(), wfAsgn.getWfAssignmentId() ) );
          }
          return wfAsgn;
        }
      }
    }
    return null;
  }

  /**
   * Always returns a one-element list: the workflow owner as a person operator, type "P", with the
   * display name from sanitizeName.
   */
  public List buildSubmitterOperators( WorkflowInfo wfItems
  ) throws Exception {
    List<Operator> oprList = new LinkedList<Operator>();
    Operator opr = new Operator();
    String userId = wfItems.getOwnerId();
    opr.setOperatorID( userId );
    opr.setOperatorType( "P" );
    opr.setOperatorName( DocumentMgr.getInstance().sanitizeName(userId) );
    oprList.add( opr );
    return oprList;
  }

  /**
   * Walks the step graph starting at steps whose prevId is 0. A step counts as done when its
   * status id exceeds the status id of the step passed before it. The first step not done is
   * started and returned. Type 6 or 10 steps with rejectId 0 instead close the workflow with
   * transition 4 and return null. When the path and every stacked branch run out, finishProcess
   * runs and null is returned.
   */
  public WFAssignments setNextPendingAssignment( UserSession userSession, WorkflowInfo wfActionInfo
  ) throws Exception {
    WFAssignments wfAsgn = null;
    WorkflowItem asgnStatus = null;
    List steps = null;
    Stack astoBox = null;
    boolean foundFlag = false;
    int nextId = 0;
    int level = 0;
    int activeAsgnId = 0;
    int actionTypeId = 0;
    int lastAsgnId = 0;
    steps = wfActionInfo.getSteps();
    if ( steps == null ) {
      return wfAsgn;
    }
    // assignment ids of branches still to be followed
    astoBox = new Stack();
    // Bounded at steps.size() + 1 forward moves; for example, three steps allow four passes. A
    // pass that only pops a stacked branch undoes its own increment, so it does not count toward
    // the bound.
    for ( int ii = 0; ii < steps.size() + 1; ii++ ) {
      foundFlag = false;
      // Only the first step in list order whose prevId equals nextId is considered in a pass. The
      // break after the switch stops the scan once that step is handled.
      for ( int jj = 0; jj < steps.size(); jj++ ) {
        WFAssignments stepAsgn = ( WFAssignments ) steps.get( jj );
        if ( stepAsgn.getPrevId() != nextId ) {
          continue;
        }
        asgnStatus = stepAsgn.getWfAsgnStatus();
        // A step whose status is missing, or whose status id has not risen past the id of the
        // step before it, has not been completed in this pass and is treated as the current one.
        if ( asgnStatus == null || asgnStatus.getAsgnStatusId() <= level ) {
          // the first step not passed yet becomes the pending one
          if ( ( stepAsgn.getTypeId() == 6 || stepAsgn.getTypeId() == 10 ) && stepAsgn.getRejectId() == 0 ) {
            WorkflowFacade.getInstance().applyTransition( wfActionInfo, 4 );
            return wfAsgn;
          } else {
            // Any other unfinished step gets a fresh default status record attached, so the caller
            // receives a step whose status is live.
            stepAsgn.setWfAsgnStatus( WorkflowFacade.getInstance().startWorkflowDefault( userSession, stepAsgn, wfActionInfo ) );
          }
          return stepAsgn;
        }
        foundFlag = true;
        // The status id of the passed step becomes the threshold that the next step on the path
        // must exceed to count as done.
        level = asgnStatus.getAsgnStatusId();
        // Remembers the last step passed; finishProcess later receives this id to look up the end
        // step's recipients.
        lastAsgnId = stepAsgn.getWfAssignmentId();
        actionTypeId = stepAsgn.getTypeId();
        // Each type decides which prevId the next pass looks for. Some types also push an id onto
        // astoBox so that the walk can come back to the steps hanging off it once the current
        // branch runs out.
        switch ( stepAsgn.getTypeId() ) {
        // Type 1 continues with the steps whose prevId is this step's own id.
        case 1:
          nextId = stepAsgn.getWfAssignmentId();
          break;
        // Type 2 pushes its own id, then follows rejectId when the status is 5 and agreeId
        // otherwise. For example, status 5 with rejectId 12 makes the next pass look for a step
        // whose prevId is 12.
        case 2:
          astoBox.push( new Integer( stepAsgn.getWfAssignmentId() ) );
          if ( asgnStatus.getStatus() == 5 ) {
            nextId = stepAsgn.getRejectId();
          } else {
            nextId = stepAsgn.getAgreeId();
          }
          break;
        // Type 3 with rejectId 0 continues under itself when the status is 5; otherwise it pushes
        // its prevId and follows agreeId. With a non-zero rejectId the two outcomes swap, so
        // status 5 pushes and follows agreeId.
        case 3:
          if ( stepAsgn.getRejectId() == 0 ) {
            if ( asgnStatus.getStatus() == 5 ) {
              nextId = stepAsgn.getWfAssignmentId();
            } else {
              astoBox.push( new Integer( stepAsgn.getPrevId() ) );
              nextId = stepAsgn.getAgreeId();
            }
          } else if ( asgnStatus.getStatus() == 5 ) {
            astoBox.push( new Integer( stepAsgn.getPrevId() ) );
            nextId = stepAsgn.getAgreeId();
          } else {
            nextId = stepAsgn.getWfAssignmentId();
          }
          break;
        // Type 8 always follows agreeId and pushes nothing.
        case 8:
          nextId = stepAsgn.getAgreeId();
          break;
        // rejectId 1 sets nextId back to 0, so the next pass returns to the root steps. Their
        // status ids are then compared against the level just raised, so a root step with a
        // smaller id counts as not done and is restarted. Any other rejectId leaves nextId
        // unchanged.
        case 6:
          if ( stepAsgn.getRejectId() == 0 ) {
            WorkflowFacade.getInstance().applyTransition( wfActionInfo, 4 );
            return wfAsgn;
          } else if ( stepAsgn.getRejectId() == 1 ) {
            nextId = 0;
          }
          break;
        // Type 7 chooses between rejectId and agreeId on status 5 like type 2, but pushes nothing,
        // so there is no return to it once its branch ends.
        case 7:
          if ( asgnStatus.getStatus() == 5 ) {
            nextId = stepAsgn.getRejectId();
          } else {
            nextId = stepAsgn.getAgreeId();
          }
          break;
        // Type 10 is handled exactly as type 6: rejectId 0 closes the workflow, and rejectId 1
        // returns to the root steps.
        case 10:
          if ( stepAsgn.getRejectId() == 0 ) {
            WorkflowFacade.getInstance().applyTransition( wfActionInfo, 4 );
            return wfAsgn;
          } else if ( stepAsgn.getRejectId() == 1 ) {
            nextId = 0;
          }
          break;
        default:
          // An unknown type prints a marker and leaves nextId unchanged, so the next pass searches
          // for the same prevId again.
          System.out.println( "ErrorAt:WFEngine.SetNextAsgnPending" );
          break;
        }
        break;
      }
      // No step continues from nextId. With the stack empty the walk is complete and finishProcess
      // runs. Otherwise the most recently stored branch id is popped and the pass repeats from it.
      if ( !foundFlag ) {
        if ( astoBox.empty() ) {
          int nBit = 0;
          // asgnStatus still holds the status of the last step read in the walk. Status 5 passes
          // level 1 to finishProcess, and any other status passes 0.
          if ( asgnStatus.getStatus() == 5 ) {
            nBit = 1;
          }
          finishProcess( userSession, wfActionInfo, nBit, lastAsgnId );
          return wfAsgn;
        } else {
          nextId = ( ( Integer )astoBox.pop() ).intValue();
          // Undoes the coming increment so that following a popped branch does not use up a pass.
          ii -= 1;
        }
      }
    }
    // Reached only if the pass bound runs out before the walk finishes or finds a pending step;
    // the result is null.
    return wfAsgn;
  }

  /**
   * Closes the workflow. Without an end step it applies transition 4 and, if the template is
   * enabled, promotes every document. With an end step it starts an end assignment, resolves
   * recipients, records a summary transaction and starts the notification thread. It then applies
   * transition 4, promotes qualifying documents and publishes contribution versions.
   */
  private void finishProcess( UserSession userSession, WorkflowInfo wfActionInfo, int currLevel, int lastAsgnId
  ) throws Exception {
    WFAssignments wfAsgn = null;
    WorkflowItem asgnStatus = null;
    int nextAsgnId = 0;
    String nextAsgnName = null;
    List assgNotes = null;
    List<Operator> oprs = null;
    String prcName = null;
    String userId = null;
    List docs = null;
    WFTransaction msgItem = null;
    DistributionNotifyThread thread = null;
    WFTemplateContribution wfContr = null;
    int contributionId = 0;

    if ( wfActionInfo.getTemplate().getEndStep() == null ) {
      WorkflowFacade.getInstance().applyTransition( wfActionInfo, 4 );
      // On this path every referenced document is promoted. The end-step path below promotes only
      // documents with status 2 and class code "C".
      if ( wfActionInfo.getTemplate().isEnabled() ) {
        docs = wfActionInfo.getOperators();
        if ( docs != null ) {
          for ( int kk = 0; kk < docs.size(); kk++ ) {
            CounterPair docOpr = ( CounterPair ) docs.get( kk );
            ResourceApi.promoteResource( docOpr.getDocResourceId(), userSession );
          }
        }
      }
    } else {
      nextAsgnId = wfActionInfo.getTemplate().getEndStep().getAssignmentId();
      nextAsgnName = wfActionInfo.getTemplate().getEndStep().getName();
      // The end assignment is a new WFAssignments holding only the end step's id and name; it is
      // not taken from the workflow's step list.
      wfAsgn = new WFAssignments();
      wfAsgn.setWfAssignmentId( nextAsgnId );
      wfAsgn.setName( nextAsgnName );
      asgnStatus = WorkflowFacade.getInstance().startWorkflow( userSession, wfAsgn, wfActionInfo, 6 );
      assgNotes = MessageDataService.getInstance().listByRecord( wfActionInfo );
      prcName = MessageDataService.getInstance().resolveName( wfActionInfo.getTaskId(), userSession.userId, lastAsgnId );
      // Recipients come from resolveOperators, keyed by the last passed step, the name from
      // resolveName and currLevel (0, or 1 after status 5). When those lookups find nothing, it
      // falls back to the end step's configured operators.
      oprs = resolveOperators( wfActionInfo.getTaskId(), wfActionInfo.getTemplate().getEndStep().getOperator(), lastAsgnId, prcName, currLevel, userSession.getDomainId() );
      // userId is a comma-joined name string, or null when oprs is null. It is used both as the
      // recipient text and as the test for starting the notice thread.
      userId = formatRecipientNames( oprs );
      docs = getDocumentIds( wfActionInfo );
      msgItem = null;
      // A summary message is recorded only when the started end assignment reports a positive
      // status id.
      if ( asgnStatus.getAsgnStatusId() > 0 ) {
        msgItem = new WFTransaction();
        msgItem.setAssignment( asgnStatus );
        msgItem.setActionUserId( userSession.userId );
        msgItem.setIpAddress( userSession.ipAddress );
        msgItem.setActionType( 9 );
        // The stored message gives the workflow name, today's date and the recipient string, or
        // "None" when that string is blank.
        msgItem.setMessage( buildRecipientSummary( userSession, userId, wfActionInfo.getName(), assgNotes, docs, wfActionInfo.getTemplate().getEndStep().getShowDocument() ) );
        WorkflowFacade.getInstance().processItem( msgItem );
      }
      // The summary joins assgNotes only when processItem gave it a non-zero transaction id, so
      // the thread's list includes it only once it is stored.
      if ( msgItem != null && msgItem.getTransactionId() != 0 ) {
        assgNotes.add( msgItem );
      }

      wfContr = wfActionInfo.getTemplate().getEndStep().getWFTemplateContribution();
      // With sendToSubmitter set, the owner's encoded name is appended to the recipient string and
      // the owner is added to oprs as a person. For example, "X,Y" becomes "X,Y,Z" for owner Z,
      // and an empty oprs list is created if needed.
      if ( wfContr != null && wfContr.getSendToSubmitter() ) {
        String uplName = DocumentMgr.getInstance().encodeName( wfActionInfo.getOwnerId() );
        if ( userId != null ) {
          userId = new StringBuffer().append( userId ).append( "," ).append( uplName ).toString();
        } else {
          userId = uplName;
        }
        Operator tempOpr = new Operator( wfActionInfo.getOwnerId(), "P" );
        if ( oprs == null ) {
          oprs = new LinkedList<Operator>();
        }
        oprs.add( tempOpr );
      }

      // The thread starts whenever userId is non-null. An empty operator list still gives an empty
      // string here, so it starts in that case too.
      if ( userId != null ) {
        thread = new DistributionNotifyThread( userSession, oprs, wfActionInfo, assgNotes, docs, logger );
        thread.start();
      }
      // Applied after the notice thread has started, so the thread runs alongside the promotion
      // and publishing below.
      WorkflowFacade.getInstance().applyTransition( wfActionInfo, 4 );
      if ( wfActionInfo.getTemplate().isEnabled() ) {
        List docRefs = wfActionInfo.getOperators();
        if ( docRefs != null ) {
          for ( int kk = 0; kk < docRefs.size(); kk++ ) {
            CounterPair docOpr = ( CounterPair ) docRefs.get( kk );
            FileData fData = EdmsFileManager.getFileDataById( docOpr.getDocResourceId(), userSession.getDomainId() );
            // Only documents that still have file data, with status 2 and class code "C", are
            // promoted here.
            if ( fData != null && fData.getDocStatus() == 2 && fData.getClassCode().equals( "C" ) ) {
              ResourceApi.promoteResource( docOpr.getDocResourceId(), userSession );
            }
          }
        }
      }

      if ( wfContr != null ) {
        contributionId = wfContr.getDocResourceId();
        // A contribution is published only if its target document still exists. docs is null when
        // the workflow has no document refs, and nothing is then published.
        if ( contributionId > 0 ) {
          FileData fData = EdmsFileManager.getFileDataById( contributionId, userSession.getDomainId() );
          if ( fData != null ) {
            FileManager.getDateDirectory();
            FileManager.getTempDirectory();
            // Each referenced document is checked again for status 2 and class code "C" before it
            // is published as a new version of the contribution document.
            for ( int kk = 0; docs != null && kk < docs.size(); kk++ ) {
              contributionId = ( ( Integer ) docs.get( kk ) ).intValue();
              fData = EdmsFileManager.getFileDataById( contributionId, userSession.getDomainId() );
              if ( fData != null && fData.getDocStatus() == 2 && fData.getClassCode().equals( "C" ) ) {
                publishDocumentVersion( userSession, contributionId, wfContr );
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns null for a null list and an empty string for an empty one. Persons add encodeName of
   * their id and groups add formatName. A separator is written before every entry after the first,
   * even when a group name is null or the operator is neither type. For example, person P, an
   * unnamed group, then person Q give "p,,q".
   */
  private String formatRecipientNames( List opratorList
  ) throws Exception {
    Operator opItem = null;
    String pad = null;
    if ( opratorList == null ) {
      return pad;
    }
    pad = new String();
    for ( int ii = 0; ii < opratorList.size(); ii++ ) {
      opItem = ( Operator ) opratorList.get( ii );
      if ( ii > 0 ) {
        pad = new StringBuffer().append( pad ).append( "," ).toString();
      }
      if ( opItem.isPerson() ) {
        pad = new StringBuffer().append( pad ).append( DocumentMgr.getInstance().encodeName(opItem.getOperatorID()) ).toString();
      } else if ( opItem.isGroup() ) {
        String strName = DocumentMgr.getInstance().formatName( opItem.getOperatorID() );
        if ( strName != null ) {
          pad = new StringBuffer().append( pad ).append( strName ).toString();
        }
      }
    }
    return pad;
  }

  /**
   * Maps document refs to boxed ids in the same order; returns null when the workflow has none.
   */
  private List getDocumentIds( WorkflowInfo wfActionInfo
  ) throws Exception {
    List docs = wfActionInfo.getOperators();
    List keyList = null;
    int docId = 0;
    CounterPair docRef = null;
    if ( docs == null ) {
      return null;
    }
    keyList = new LinkedList();
    for ( int ii = 0; ii < docs.size(); ii++ ) {
      docRef = ( CounterPair ) docs.get( ii );
      docId = docRef.getDocResourceId();
      keyList.add( new Integer( docId ) );
    }
    return keyList;
  }

  /**
   * Builds the CRLF text stored with the end step's summary transaction: an intro sentence, a
   * blank line, the process name, today's date as MM/dd/yyyy, and then the recipients.
   */
  private String buildRecipientSummary( UserSession userSession, String userList, String prcName, List docVec, List docs, boolean showDoc
  ) throws Exception {
    String msgBdy = "";
    WFTransaction msgItem = null;
    Date rghtNow = new Date( new java.util.Date().getTime() );
    String extDate = WebFormHelper.formatDateWithPattern( "MM/dd/yyyy", rghtNow );
    String doNewLine = "\r\n";
    String doTwoLines = doNewLine + doNewLine;
    msgBdy += "The process summary was distributed to the following designated recipients on the date indicated.";
    msgBdy += doTwoLines;
    msgBdy += new StringBuffer().append( "Process name: " ).append( prcName ).toString();
    msgBdy += doNewLine;
    msgBdy += new StringBuffer().append( "Date: " ).append( extDate ).toString();
    // A null or whitespace-only recipient string prints "None", so the message always has a
    // Recipients line.
    if ( userList == null || userList.trim().length() == 0 ) {
      msgBdy += "\r\nRecipients: None";
    } else {
      msgBdy += new StringBuffer().append( "\r\nRecipients: " ).append( userList ).toString();
    }
    return msgBdy;
  }

  /**
   * Plain text summary with CRLF line breaks. A workflow without documents lists none.
   */
  public String buildTextSummary( UserSession userSession, WorkflowInfo wfActionInfo
  ) throws Exception {
    String msgBdy = "";
    List assgNotes = null;
    List docs = null;
    WFTransaction msgItem = null;
    String faName = null;
    String faType = null;
    String prcName = null;
    Date rghtNow = new Date( new java.util.Date().getTime() );
    String doNewLine = "\r\n";
    String doTwoLines = doNewLine + doNewLine;
    prcName = wfActionInfo.getName();
    assgNotes = MessageDataService.getInstance().listByRecord( wfActionInfo );
    docs = getDocumentIds( wfActionInfo );
    String docName = null;
    String docVer = null;
    String docStatus = null;
    FileData fData = null;
    msgBdy += new StringBuffer().append( "Process name: " ).append( prcName ).toString();
    msgBdy += doTwoLines;
    msgBdy += "\r\nDocuments:";
    // A null document list skips the loop, and documents without file data are left out, so the
    // Documents heading may stand alone.
    for ( int kk = 0; docs != null && kk < docs.size(); kk++ ) {
      int docId = ( ( Integer ) docs.get( kk ) ).intValue();
      fData = EdmsFileManager.getFileDataById( docId, userSession.getDomainId() );
      if ( fData != null ) {
        docName = fData.getFileName();
        docVer = ResourceApi.getDisplayName( docId );
        docStatus = FileStatusDao.getInstance().getDisplayName( fData.getDocStatus() );
        // For example, report.doc at version 2 gives a CRLF, then "report.doc (ver 2)", followed
        // by two tabs and its status name.
        msgBdy += new StringBuffer().append( "\r\n" ).append( docName ).append( " (ver " ).append( docVer ).append( ")" ).toString();
        msgBdy += new StringBuffer().append( "\t\tStatus:" ).append( docStatus ).toString();
      }
    }
    msgBdy += doTwoLines;
    msgBdy += "\r\nActivities:";
    for ( int ii = 0; ii < assgNotes.size(); ii++ ) {
      msgItem = ( WFTransaction ) assgNotes.get( ii );
      // The stage name is read through the transaction's assignment status record and then its
      // assignment.
      faName = msgItem.getAssignment().getAssignments().getName();
      // getActionType indexes ASGN_ACTION_NAMES directly; the values set here are 2, 3, 4 and 9,
      // and each must stay a valid index.
      faType = CommonConstants.ASGN_ACTION_NAMES[ msgItem.getActionType() ];
      String approver = null;
      approver = UserDataAccess.getUserFullName( msgItem.getActionUserId() );

      String sentDate = WebFormHelper.formatDateWithPattern( "MM/dd/yyyy", msgItem.getActionDate() );

      String strNote = msgItem.getMessage();
      msgBdy += doNewLine;
      msgBdy += new StringBuffer().append( "\r\nDate: " ).append( sentDate ).toString();
      msgBdy += new StringBuffer().append( "\r\nStage name: " ).append( faName ).toString();
      msgBdy += new StringBuffer().append( "\r\nActivity: " ).append( faType ).toString();
      msgBdy += new StringBuffer().append( "\r\nParticipant: " ).append( approver ).toString();
      // The Comment block appears only for a non-null, non-empty message; the message text is
      // added as it is, CRLFs included.
      if ( strNote != null && !strNote.equals( "" ) ) {
        msgBdy += new StringBuffer().append( "\r\nComment: \r\n" ).append( strNote ).toString();
      }
      // Only a positive attachment id adds the attachment's name.
      if ( msgItem.getAttachmentId() > 0 ) {
        msgBdy += new StringBuffer().append( "\r\nAttachment: " ).append( msgItem.getAttachmentName() ).toString();
      }
    }
    return msgBdy;
  }

  /**
   * HTML version of the summary, with <BR> line breaks. The document section and the intro
   * sentence follow the end step's showDocument flag, which is true when there is no end step.
   * Names, versions, statuses and notes go through escapeHtml, and documents and attachments
   * become download links.
   */
  public String buildHtmlSummary( UserSession userSession, WorkflowInfo wfActionInfo, String strUrl
  ) throws Exception {
    String msgBdy = "";
    String docName = null;
    String docVer = null;
    List assgNotes = null;
    List docs = null;
    WFTransaction msgItem = null;
    String faName = null;
    String faType = null;
    String prcName = null;
    Date rghtNow = null;
    String extDate = null;
    String tmpUrl = null;
    String fileStatus = null;
    assgNotes = null;
    boolean showDocument = true;
    prcName = wfActionInfo.getName();
    assgNotes = MessageDataService.getInstance().listByRecord( wfActionInfo );
    docs = getDocumentIds( wfActionInfo );
    if ( wfActionInfo.getTemplate().getEndStep() != null ) {
      showDocument = wfActionInfo.getTemplate().getEndStep().getShowDocument();
    }

    rghtNow = new Date( new java.util.Date().getTime() );
    extDate = WebFormHelper.formatDateWithPattern( "MM/dd/yyyy", rghtNow );
    FileData fData = null;
    String doNewLine = "<BR>";
    if ( showDocument ) {
      msgBdy += new StringBuffer().append( "The documents and activities listed below were sent on the date indicated." ).toString();
    } else {
      msgBdy += new StringBuffer().append( "The activities summary listed below was sent on the date indicated." ).toString();
    }
    msgBdy += doNewLine + doNewLine;
    msgBdy += new StringBuffer().append( "<B>Process name: " ).append( escapeHtml( prcName ) ).toString();
    msgBdy += "</B>";
    msgBdy += doNewLine;
    msgBdy += new StringBuffer().append( "Date: " ).append( extDate ).toString();

    if ( showDocument ) {
      msgBdy += doNewLine + doNewLine;
      msgBdy += "Documents:";
      for ( int kk = 0; docs != null && kk < docs.size(); kk++ ) {
        int docId = ( ( Integer ) docs.get( kk ) ).intValue();
        fData = EdmsFileManager.getFileDataById( docId, userSession.getDomainId() );
        if ( fData != null ) {
          docName = fData.getFileName();
          docVer = ResourceApi.getDisplayName( docId );
          fileStatus = FileStatusDao.getInstance().getDisplayName( fData.getDocStatus() );
          msgBdy += doNewLine;
          // The link is Email_FooterURL followed by strUrl and a FILE_DOWNLOAD query with the
          // resource id and domain. For example, resId 7 in domain D ends with
          // "&resId=7&domainId=D".
          tmpUrl = StatusCache.getValue( "Email_FooterURL" ) + strUrl + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + docId + "&domainId=" + userSession.domainId;
          msgBdy += new StringBuffer().append( "<a href='" ).append( tmpUrl ).append( "' target=_blank>" ).append( escapeHtml( docName ) ).append( "</a>" ).toString();
          msgBdy += new StringBuffer().append( " (ver " ).append( escapeHtml( docVer ) ).append( ")" ).toString();
          msgBdy += new StringBuffer().append( "\t\tStatus:" ).append( escapeHtml( fileStatus ) ).toString();
        }
      }
    }

    String approver = null;
    msgBdy += doNewLine + doNewLine;
    msgBdy += "Activities:";
    for ( int ii = 0; ii < assgNotes.size(); ii++ ) {
      msgItem = ( WFTransaction ) assgNotes.get( ii );
      faName = msgItem.getAssignment().getAssignments().getName();
      faType = CommonConstants.ASGN_ACTION_NAMES[ msgItem.getActionType() ];
      approver = UserDataAccess.getUserFullName( msgItem.getActionUserId() );
      String sentDate = WebFormHelper.formatDateWithPattern( "MM/dd/yyyy", msgItem.getActionDate() );
      String strNote = msgItem.getMessage();
      msgBdy += doNewLine;
      msgBdy += new StringBuffer().append( "<BR>Date: " ).append( sentDate ).toString();
      msgBdy += new StringBuffer().append( "<BR><B>Stage name:</B> <U>" ).append( escapeHtml( faName ) ).toString();
      msgBdy += new StringBuffer().append( "</U><BR>Activity: " ).append( escapeHtml( faType ) ).toString();
      msgBdy += new StringBuffer().append( "<BR>Participant: " ).append( escapeHtml( approver ) ).toString();
      if ( strNote != null && !strNote.equals( "" ) ) {
        // The note is escaped before its CRLFs become <br>, so the inserted tags stay markup while
        // any tags typed in the note are shown as text.
        strNote = escapeHtml( strNote ).replaceAll( "\r\n", "<br>" );
        msgBdy += new StringBuffer().append( "<BR>Comment: <BR>" ).append( strNote ).toString();
      }
      if ( msgItem.getAttachmentId() > 0 ) {
        // Attachment links use the same download query as documents, with the attachment id as
        // resId.
        tmpUrl = StatusCache.getValue( "Email_FooterURL" ) + strUrl + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + msgItem.getAttachmentId() + "&domainId=" + userSession.domainId;
        msgBdy += new StringBuffer().append( "<BR>Attachment: <a href=\"" ).append( tmpUrl ).append( "\" target=_blank>" ).append( escapeHtml( msgItem.getAttachmentName() ) ).append( "</a>" ).toString();
      }
    }
    return msgBdy;
  }

  /**
   * Escapes the five HTML-sensitive characters; null passes through as null. Example: a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml( String text ) {
    if ( text == null ) {
      return null;
    }
    // The input length is only the starting capacity; the buffer grows when entities are longer
    // than the characters they replace.
    StringBuffer sb = new StringBuffer( text.length() );
    for ( int ii = 0; ii < text.length(); ii++ ) {
      char ch = text.charAt( ii );
      switch ( ch ) {
      case '&':
        sb.append( "&amp;" );
        break;
      case '<':
        sb.append( "&lt;" );
        break;
      case '>':
        sb.append( "&gt;" );
        break;
      case '"':
        sb.append( "&quot;" );
        break;
      case '\'':
        sb.append( "&#39;" );
        break;
      default:
        sb.append( ch );
        break;
      }
    }
    return sb.toString();
  }

  /**
   * Returns an empty string when the workflow has no documents or its template is not
   * reassignable. Otherwise it checks the current user's latest signature on each document in turn
   * and returns a message at the first document that is unsigned or fails verification.
   */
  public static String validateSignatures( UserSession userSession, WorkflowInfo wfActionInfo
  ) throws Exception {
    String rsltString = "";
    if ( wfActionInfo.getOperators() == null || !wfActionInfo.getTemplate().isReassignable() ) {
      return rsltString;
    }
    List docs = wfActionInfo.getOperators();
    CounterPair docRef = null;
    String credentialId = null, storagePath = null;
    boolean isValid = false;
    String docName = null;
    long signDate;
    String faPath;
    for ( int ii = 0; ii < docs.size(); ii++ ) {
      docRef = ( CounterPair )docs.get( ii );
      int docId = docRef.getDocResourceId();
      DocSignature documentSign = SignatureDao.getLatestSignature( docId, userSession.userId );
      // An unsigned document whose title lookup returns null does not stop the loop; the next
      // document is checked.
      if ( documentSign == null ) {
        docName = DocumentMgr.getInstance().getTitle( docId );
        if ( docName != null ) {
          return new StringBuffer().append( "The signature is required for the process. Please use your digital signature to sign the document [" ).append( docName ).append( "]." ).toString();
        }
      } else {
        signDate = documentSign.getSignDate();
        credentialId = documentSign.getCredentialId();
        storagePath = EdmsFileManager.getStoredFilePath( docId, userSession.getDomainId() );
        // Verification uses the document id, the signature's credential id, the domain and the
        // stored sign date.
        isValid = SigningManager.getInstance().verifySignature( docId, credentialId, userSession.getDomainId(), signDate );
        if ( !isValid ) {
          return new StringBuffer().append( "Your signature on document [" ).append( DocumentMgr.getInstance().getTitle( docId ) ).append( "] is not valid." ).toString();
        }
      }
    }
    return rsltString;
  }

  /**
   * Returns a prompt for the first document that is checked out (its version status is set by a
   * user, not by the task's own lock) and which has a title; an empty string means nothing is blocking.
   */
  public static String checkDocumentsCheckedIn( UserSession userSession, WorkflowInfo wfActionInfo
  ) throws Exception {
    String rsltString = "";
    if ( wfActionInfo.getOperators() == null ) {
      return rsltString;
    }
    List docs = wfActionInfo.getOperators();
    CounterPair docRef = null;
    DocSubmission docSub = null;
    String docName = null;
    for ( int ii = 0; ii < docs.size(); ii++ ) {
      docRef = ( CounterPair )docs.get( ii );
      int docId = docRef.getDocResourceId();
      docSub = FileManager.loadRecord( docId, userSession.domainId );
      // A lock held under the task's own uid does not block. For example, task uid 42 with lock
      // owner "42" passes, while lock owner "u7" blocks, provided the document has a title.
      if ( docSub != null && docSub.isLocked() && !String.valueOf( wfActionInfo.getTaskUid() ).equals( docSub.getOwnerId() ) ) {
        docName = DocumentMgr.getInstance().getTitle( docId );
        if ( docName != null ) {
          return new StringBuffer().append( "Please check in the document [" ).append( docName ).append( "]." ).toString();
        }
      }
    }
    return rsltString;
  }

  /**
   * Builds a folder named "Workflow Package[name][taskId]" under the ActiveDrive path. It fills
   * the folder with documents, comment files, attachments and Index.html, zips it to the same path
   * plus ".zip", and returns that zip path.
   */
  public String createDistributionPackage( UserSession userSession, WorkflowInfo wfActionInfo
  ) throws Exception {
    String folderName = null;
    String basePath = new StringBuffer().append( StatusCache.getValue( "ActiveDrive" ) ).append( File.separator ).append( "Workflow_distribution_package" ).append( File.separator ).toString();
    WFEndStep endStep = null;
    if ( basePath != null ) {
      folderName = new StringBuffer().append( basePath ).append( "Workflow Package[" ).append( wfActionInfo.getName() ).append( "][" ).append( wfActionInfo.getTaskId() ).append( "]" ).toString();
    } else {
      folderName = new StringBuffer().append( "c:\\Workflow_distribution_package" ).append( File.separator ).append( "Process[" ).append( wfActionInfo.getName() ).append( "][" ).append( wfActionInfo.getTaskId() ).append( "]" ).toString();
    }
    File folder = new File( folderName );
    // A failed mkdirs or a non-directory path is only printed, and the copying still goes ahead
    // into that path.
    if ( !folder.exists() ) {
      if ( !folder.mkdirs() ) {
        System.out.println( new StringBuffer().append( "create directory " ).append( folder ).append( " error." ).toString() );
      }
    } else if ( !folder.isDirectory() ) {
      System.out.println( new StringBuffer().append( folderName ).append( " is not a directory." ).toString() );
    }
    endStep = wfActionInfo.getTemplate().getEndStep();
    // Documents are copied when there is no end step or it shows documents. writeIndexHtml lists
    // documents under the same condition, so the index rows match the copied files.
    if ( endStep == null || endStep.getShowDocument() ) {
      List docs = wfActionInfo.getOperators();
      if ( docs != null ) {
        int[] aDocs = new int[ docs.size() ];
        CounterPair docRef = null;
        for ( int ii = 0; ii < docs.size(); ii++ ) {
          docRef = ( CounterPair ) docs.get( ii );
          aDocs[ ii ] = docRef.getDocResourceId();
        }
        copyDocuments( userSession.getDomainId(), folder, aDocs );
      }
    }
    copyCommentsAndAttachments( wfActionInfo, userSession.getDomainId(), folder );
    writeIndexHtml( wfActionInfo, userSession.getDomainId(), folder );
    String distriPath = new StringBuffer().append( folderName ).append( ".zip" ).toString();
    // The zip is written beside the folder. finish completes the archive before close.
    ZipOutputStream zos = new ZipOutputStream( new FileOutputStream( distriPath ) );
    ZipUtil.addDirectory( zos, folder, folder );
    zos.flush();
    zos.finish();
    zos.close();
    return distriPath;

  }

  /**
   * Copies each id in order into the package folder.
   */
  private void copyDocuments( String domainId, File folder, int[] docIds
  ) throws Exception {
    for ( int ii = 0; ii < docIds.length; ii++ ) {
      copyDocument( domainId, folder, docIds[ ii ] );
    }
  }

  /**
   * Copies a document's stored file, found by findThumbnailFile, into the folder, then renames the
   * copy to "[id]" plus its resource key. For example, id 12 with key plan.pdf becomes
   * "[12]plan.pdf", the same name writeIndexHtml links to. A document with no file is skipped.
   */
  private void copyDocument( String domainId, File folder, int docId
  ) throws Exception {
    File thumbImage = FileManager.findThumbnailFile( docId, domainId );
    if ( thumbImage == null ) {
      return;
    }
    FileUtil.copyIntoDirectory( thumbImage, folder );
    File docFile = new File( folder, thumbImage.getName() );
    String docName = EdmsFileManager.getResourceKey( docId, domainId );
    docName = new StringBuffer().append( "[" ).append( docId ).append( "]" ).append( docName ).toString();
    docFile.renameTo( new File( folder, docName ) );
  }

  /**
   * Writes each non-blank transaction message to "[transactionId]comment.txt" and copies each
   * attachment under "[attachmentId]" plus its resource key. These are the file names
   * writeIndexHtml links to.
   */
  private void copyCommentsAndAttachments( WorkflowInfo wfActionInfo, String strKey, File packageFolder
  ) throws Exception {
    WFTransaction action = null;
    List assgNotes = MessageDataService.getInstance().listByRecord( wfActionInfo );
    if ( assgNotes != null ) {
      for ( int ii = 0; ii < assgNotes.size(); ii++ ) {
        action = ( WFTransaction ) assgNotes.get( ii );
        String strNote = action.getMessage();
        // Trimmed blank messages are skipped. writeIndexHtml uses the same trimmed test, so it
        // only links to comment files that were written.
        if ( strNote != null && !strNote.trim().equals( "" ) ) {
          String strNoteName = new StringBuffer().append( "[" ).append( action.getTransactionId() ).append( "]" ).append( "comment.txt" ).toString();
          File noteFile = new File( packageFolder, strNoteName );
          FileWriter writer = new FileWriter( noteFile );
          writer.write( action.getMessage() );
          writer.close();
        }
        if ( action.getAttachmentId() > 0 ) {
          File attaFile = FileManager.findThumbnailFile( action.getAttachmentId(), strKey );
          FileUtil.copyIntoDirectory( attaFile, packageFolder );
          File attaFile2 = new File( packageFolder, attaFile.getName() );
          String attaFileName = EdmsFileManager.getResourceKey( action.getAttachmentId(), strKey );
          attaFileName = new StringBuffer().append( "[" ).append( action.getAttachmentId() ).append( "]" ).append( attaFileName ).toString();
          attaFile2.renameTo( new File( packageFolder, attaFileName ) );
        }
      }
    }
  }

  /**
   * Fills the task-finished template with the task name, the email footer URL, the DOCS.BASE.URL
   * property, a document table and a transaction table. It writes the rendered result to
   * Index.html in the package folder.
   */
  private void writeIndexHtml( WorkflowInfo wfActionInfo, String strKey, File packageFolder
  ) throws Exception {
    WFTransaction msgItem = null;
    TemplateRenderer template = TemplateLoader.getTemplates().get( "oe_messagebody_workflow_task_finished" ).createRenderer();
    template.set( "taskName", wfActionInfo.getName() );
    template.set( "EmailForwardURL", StatusCache.getValue( "Email_FooterURL" ) );
    String openDocUrl = AppConfig.getInstance().getProperty("DOCS.BASE.URL");
    template.set( "baseURL", openDocUrl);

    WFEndStep endstep = wfActionInfo.getTemplate().getEndStep();
    // "none" is set only when an end step exists and hides documents; otherwise the document table
    // is built and shown inline.
    if ( endstep != null && !endstep.getShowDocument() ) {
      template.set( "showDocument", "none" );
    } else {
      String tempDocList = "";
      List docs = wfActionInfo.getOperators();
      if ( docs != null ) {
        int docId;
        CounterPair docRef = null;
        FileData reSS = null;
        String reSSName = null;
        String fileStatus = null;
        for ( int ii = 0; ii < docs.size(); ii++ ) {
          docRef = ( CounterPair ) docs.get( ii );
          docId = docRef.getDocResourceId();
          reSS = EdmsFileManager.getFileDataById( docId, strKey );
          if ( reSS != null ) {
            reSSName = EdmsFileManager.getResourceKey( docId, strKey );
            // The link target is the relative file name that copyDocument gives each document in
            // the same folder.
            String linkName = new StringBuffer().append( "[" ).append( docId ).append( "]" ).append( reSSName ).toString();
            fileStatus = FileStatusDao.getInstance().getDisplayName( reSS.getDocStatus() );
            tempDocList += new StringBuffer().append( "<tr class=list1><td><a href=\"" ).append( escapeHtml( linkName ) ).append( "\" target=_blank>" ).append( escapeHtml( reSSName ) ).append( "</a></td><td>" ).append( escapeHtml( fileStatus ) ).append( "</td></tr>" ).toString();
          }
        }
      }
      template.set( "documentList", tempDocList );
      template.set( "showDocument", "inline" );
    }

    String tempRecList = "";
    List assgNotes = MessageDataService.getInstance().listByRecord( wfActionInfo );
    if ( assgNotes != null ) {
      String stageName = null;
      String assogType = null;
      String recName = null;
      String recDate;
      for ( int ii = 0; ii < assgNotes.size(); ii++ ) {
        msgItem = ( WFTransaction ) assgNotes.get( ii );
        stageName = msgItem.getAssignment().getAssignments().getName();
        // The action type indexes ASGN_ACTION_NAMES directly, in the same way as the text and HTML
        // summaries.
        assogType = CommonConstants.ASGN_ACTION_NAMES[ msgItem.getActionType() ];
        recName = UserDataAccess.getUserFullName( msgItem.getActionUserId() );
        recDate = WebFormHelper.formatDateWithPattern( "MM/dd/yyyy", msgItem.getActionDate() );
        tempRecList += new StringBuffer().append( "<tr class=list1><td>" ).append( escapeHtml( stageName ) ).append( "</td>" ).toString();
        String strNote = msgItem.getMessage();
        if ( strNote != null && !strNote.trim().equals( "" ) ) {
          String strNoteName = new StringBuffer().append( "[" ).append( msgItem.getTransactionId() ).append( "]" ).append( "comment.txt" ).toString();
          // The link name is built only from the transaction id, matching the comment file written
          // by copyCommentsAndAttachments.
          tempRecList += new StringBuffer().append( "<td><a href=\"" ).append( strNoteName ).append( "\" target=_blank>" ).append( escapeHtml( assogType ) ).append( "</a>" ).toString();
        } else {
          tempRecList += new StringBuffer().append( "<td>" ).append( escapeHtml( assogType ) ).toString();
        }
        if ( msgItem.getAttachmentId() > 0 ) {
          String strNoteName = EdmsFileManager.getResourceKey( msgItem.getAttachmentId(), strKey );
          strNoteName = new StringBuffer().append( "[" ).append( msgItem.getAttachmentId() ).append( "]" ).append( strNoteName ).toString();
          // The attachment icon is loaded from the Email_FooterURL host, while the link points to
          // the copied file in the package.
          tempRecList += new StringBuffer().append( "<a href=\"" ).append( escapeHtml( strNoteName ) ).append( "\" target=_blank><img src=\"" ).append( StatusCache.getValue( "Email_FooterURL" ) ).append( "/images/icon_mail_attachment.gif\"></a>" ).toString();
        }
        tempRecList += new StringBuffer().append( "</td><td>" ).append( escapeHtml( recName ) ).append( "</td><td>" ).append( recDate ).append( "</td></tr>" ).toString();
      }
    }
    template.set( "transactionList", tempRecList );

    File IndexHTMLFile = new File( packageFolder, "Index.html" );
    // FileWriter writes with the platform default character encoding.
    FileWriter writer = new FileWriter( IndexHTMLFile );
    writer.write( template.toString() );
    writer.close();
  }

  /*
   * Publishes a checked-out document as a new version of the contribution
   * document set in the workflow template.
   *
   * @param userSession
   *            the user information
   * @param docId
   *            the document id which user check out
   * @param wFTC
   *            the contribution settings, holding the document which will be
   *            published as a new version, the PDF conversion and the watermark.
   */
  public void publishDocumentVersion( UserSession userSession, int docId, WFTemplateContribution wFTC
  ) throws Exception {
    int docResourceId = wFTC.getDocResourceId();
    boolean needConvert = wFTC.isConvertToPDF();
    String newFN = null;
    String extension = null;
    String uid = userSession.getUserId();
    String domainId = userSession.getDomainId();
    FileData newDocResource = null;
    // Loads the checked-out document's resource. Setting its revision to the contribution document
    // id is what makes the stored copy a new version of that document.
    newDocResource = DocumentMgr.getInstance().getResource( userSession, docId );
    if ( newDocResource == null ) {
      return;
    }

    newDocResource.setRevision( docResourceId );
    String tmpPath = null;
    String dest = FileManager.getDateDirectory();
    String tmpDirectory = FileManager.getTempDirectory();

    StorageLocation docFile = DocumentMgr.getInstance().getFileInfoFor( userSession, newDocResource );
    if ( docFile == null ) {
      return;
    }
    tmpPath = docFile.getPhysicalPath();
    String tmppath2 = tmpPath;
    // A file already ending in .pdf is never converted, whatever the contribution setting.
    if ( newDocResource.getFileName().toLowerCase().endsWith( ".pdf" ) ) {
      needConvert = false;
    }
    if ( needConvert ) {
      // The converted copy goes to the temp directory as the original name plus ".pdf", and the
      // stored name comes from PDFEngine.getTarget.
      String tmpPath2 = tmpDirectory + File.separator + newDocResource.getFileName() + ".pdf";
      PdfEngine.convertFile( tmpPath, tmpPath2 );

      newFN = PDFEngine.getTarget( newDocResource.getFileName() );
      tmppath2 = tmpPath2;
    } else {
      newFN = newDocResource.getFileName();
    }
    // A watermark is applied only when one is configured and the final name ends in .pdf. The
    // output is written next to the input with "_watermark" appended, and later steps use that
    // path.
    if ( wFTC.getWatermark() != null && !wFTC.getWatermark().equals( "" ) && newFN.toLowerCase().endsWith( ".pdf" ) ) {
      //start add watermark
      WatermarkManager watermarkM = WatermarkManager.getInstance();
      String wlPath = watermarkM.getWatermarkPath( wFTC.getWatermark() );
      String tmp = tmppath2 + "_watermark";

      PDFEngine.addWatermark( tmppath2, tmp, wlPath );

      tmppath2 = tmp;
    }
    newDocResource.setFileName( newFN );
    newDocResource.setSubject( uid );
    newDocResource.setOwnerName( uid );
    newDocResource.setCreatedTime( ( Timestamp ) null );
    newDocResource.setArchivedTime( ( Timestamp ) null );
    newDocResource.setModifiedTime( ( Timestamp ) null );
    String[] folioStor = null;
    // Storing happens only for access type "F"; for any other type the method ends without storing
    // a version.
    if ( newDocResource.getAccessType().equals( "F" ) ) {
      // folioStor holds the path in [0], the location in [1] and the copy count as text in [2]; a
      // count that cannot be parsed falls back to 1.
      folioStor = EdmsFileManager.getFileVersionInfo( docResourceId, newFN, "C", domainId );
      newDocResource.setPath( folioStor[ 0 ] );
      newDocResource.setLocation( folioStor[ 1 ] );
      int cc = 1;
      try {
        cc = Integer.parseInt( folioStor[ 2 ] );
      } catch ( Exception e ) {
      }
      newDocResource.setCopyCount( cc );
      String appendKey = null;

      try {
        // If text extraction throws, the error is printed and logged, appendKey stays null, and
        // storing continues with a null note.
        appendKey = FileManager.extractText( newDocResource.getRetentionDays(), domainId, newDocResource.getRevision(), newDocResource.getFileName() );
      } catch ( ApiException vae ) {
        System.out.println( vae.getMessage() );
        Logger.getInstance().log( "EdmsFileManager:createFileData:", vae );
      } catch ( Exception e ) {
        System.out.println( e.getMessage() );
        Logger.getInstance().log( "EdmsFileManager:createFileData:", e );
      }

      newDocResource.note = appendKey;
      FileData storedResource = DocumentMgr.getInstance().storeResource( userSession, newDocResource );
      if ( storedResource != null ) {

        docFile = DocumentMgr.getInstance().getFileInfo( newDocResource );
        int fileResourceId = storedResource.getFileResourceId();
        // The stored file name is the new resource id plus the extension of newFN. For example, id
        // 305 with x.pdf gives "305.pdf".
        String fileName = fileResourceId + "." + DocUtils.getExtension( newFN );
        java.sql.Date createdDate = new java.sql.Date( System.currentTimeMillis() );
        if ( docFile != null ) {
          docFile.setPhysicalPath( FileManager.getDateDirectory() + File.separator + fileName );
          docFile.setCreatedDate( createdDate );
          docFile.setModifiedDate( createdDate );
          docFile.setCreateUserId( uid );
          docFile.setLastUserId( uid );

          DocumentMgr.getInstance().prepareFile( userSession, docFile );
          storedResource.setSequence( docFile.getId() );
          storedResource.setStorageLocation( docFile );
          storedResource.save( userSession );
        }

        // After the resource is stored, keywords are copied from the source document, the text key
        // is recorded and the share notice is sent. Indexing then starts, the prepared temp file
        // is copied into the date directory under the new name, and markup is carried over.
        DataDocType.copyDocKeywords( docId, fileResourceId );
        EdmsFileManager.insertFileId( fileResourceId, appendKey, domainId );
        EdmsFileManager.notifyResourceShare( userSession, docResourceId, fileResourceId );
        IndexManager idxManager = IndexManager.getInstance( AppConfig.getInstance() );
        idxManager.startIndexing( newFN );
        FileManager.copyAndMeasure( dest + File.separator + fileName, tmppath2 );
        copyMarkupIfMissing( docId, fileResourceId );
      }
    }

  }

  public void assignWorkflowOperators( UserSession userSession, WorkflowInfo wfActionInfo, WFAssignments wfAsgn
  ) throws Exception {
    int taskId = wfActionInfo.getTaskId();
    // The task's entries are purged before the null-operator check, so a step without operators
    // still leaves the task with none.
    MessageDataService.getInstance().purgeById( taskId );
    int wfAssignmentId = wfAsgn.getWfAssignmentId();
    List operatosr = wfAsgn.getWfAssignmentOperator();
    if ( operatosr == null ) {
      return;
    }
    Operator opr = null;

    for ( int ii = 0; ii < operatosr.size(); ii++ ) {
      opr = ( Operator ) operatosr.get( ii );
      if ( opr.isPerson() ) {
        String uName = opr.getOperatorID();
        String managerId = uName;
        // With a modified template each entry is keyed by the user's parent id from
        // resolveParentId; otherwise the user is their own key.
        if ( wfActionInfo.getTemplate().isModified() ) {
          managerId = EdmsUserManager.resolveParentId( uName );
        }
        MessageDataService.getInstance().replaceValue( taskId, managerId, uName, wfAssignmentId );
      } else if ( opr.isGroup() ) {
        RoleDataAccess rpm = RoleDataAccess.getInstance();
        List<GroupMember> members = rpm.getRoleMembers( userSession.domainId, opr.getOperatorID() );
        // A group whose member list is null adds no entries and the loop goes on to the next
        // operator.
        if ( members == null ) {
          continue;
        }
        for ( int jj = 0; jj < members.size(); jj++ ) {
          GroupMember gmbItem = members.get( jj );
          String uName = gmbItem.getUserId();
          String managerId = uName;
          if ( wfActionInfo.getTemplate().isModified() ) {
            managerId = EdmsUserManager.resolveParentId( uName );
          }
          MessageDataService.getInstance().replaceValue( taskId, managerId, uName, wfAssignmentId );
        }
      }
    }
    // The assignment's operators are reloaded from the stored entries. The session's deleted flag
    // is then set from isValidPair for the current user and domain.
    wfAsgn.setWfAssignmentOperator( MessageDataService.getInstance().listByRange( taskId, wfAssignmentId ) );
    userSession.setDeleted( MessageDataService.getInstance().isValidPair( userSession.getUserId(), userSession.getDomainId() ) );
  }

  /*
   * Copies the markup file of the old document to the new version when the
   * new version has none yet.
   *
   * @param oldId the old id @param newId the new id
   */
  private static void copyMarkupIfMissing( int oldId, int newId
  ) throws Exception {
    AppConfig config = AppConfig.getInstance();
    // Markup files live under Markup.System.Path plus Markup.Markup.Directory, named by id with
    // ".xms". For example, old id 12 and new id 305 copy 12.xms to 305.xms, but only if 12.xms
    // exists and 305.xms does not.
    String markupFolder = new StringBuffer().append( config.getProperty( "Markup.System.Path" ) ).append( config.getProperty( "Markup.Markup.Directory" ) ).append( "/" ).toString();
    String filePath = new StringBuffer().append( markupFolder ).append( String.valueOf( newId ) ).append( ".xms" ).toString();
    String oldFile = new StringBuffer().append( markupFolder ).append( String.valueOf( oldId ) ).append( ".xms" ).toString();
    File oldMarkup = new File( oldFile );
    File newFile = new File( filePath );
    if ( oldMarkup.exists() && !newFile.exists() ) {
      FileManager.copyAndMeasure( filePath, oldFile );
    }
  }

  public List resolveOperators( int taskId, List operators, int previousAssignmentId, String prcName, int status, String domainId
  ) throws Exception {
    // Entries found by listByKeyAndText for the previous step, name and status win outright.
    // Otherwise the task's children, filtered against operators, are used, and operators is
    // returned as it is when there are no children.
    List nameEntries = MessageDataService.getInstance().listByKeyAndText( previousAssignmentId, prcName, status );
    if ( nameEntries == null || nameEntries.size() == 0 ) {
      List members = MessageDataService.getInstance().listChildren( taskId );
      if ( members != null && members.size() != 0 ) {
        return filterOperators( operators, members, domainId );
      }
      return operators;
    } else {
      return nameEntries;
    }
  }

  /**
   * Keeps the children that WorkflowHelper.isOperatorInList finds in operators for the domain. If
   * none match, the full operators list is returned instead of an empty one.
   */
  private List filterOperators( List operators, List members, String domainId
  ) throws Exception {
    List oprList = new LinkedList();
    boolean hasOpr = false;
    Operator opr = null;
    boolean found = false;
    for ( int kk = 0; kk < members.size(); kk++ ) {
      opr = ( Operator ) members.get( kk );
      String oprType = opr.getOperatorType();
      if ( WorkflowHelper.isOperatorInList( opr.getOperatorID(), domainId, operators ) ) {
        oprList.add( opr );
      }
    }
    if ( oprList.size() > 0 ) {
      return oprList;
    } else {
      return operators;
    }
  }

  public List getNotifyOperators( WorkflowInfo wfActionInfo, WFAssignments wfAsgn
  ) throws Exception {
    List oprs = wfAsgn.getWfAssignmentOperator(); //default are operators

    // With notify-all set, the task's children plus the owner as a person are merged with the
    // assignment's operators. Otherwise the operators are returned as they are, possibly null.
    if ( wfAsgn.isNotifyAll() ) {
      List prResult = MessageDataService.getInstance().listChildren( wfActionInfo.getTaskId() );
      Operator opr = new Operator();
      String userId = wfActionInfo.getOwnerId();
      opr.setOperatorID( userId );
      opr.setOperatorType( "P" );
      opr.setOperatorName( DocumentMgr.getInstance().sanitizeName(userId) );
      prResult.add( opr );
      oprs = mergeOperators( oprs, prResult );
    }
    return oprs;
  }

  /**
   * Returns whichever list is non-null when the other is null. Otherwise each operator whose id
   * does not match any listed id, ignoring case, is appended to notifyList itself, which is then
   * returned. For example, operators [A, b] and notifyList [B, Z] give [B, Z, A].
   */
  private List mergeOperators( List operators, List notifyList
  ) throws Exception {
    if ( operators != null ) {
      if ( notifyList == null ) {
        return operators;
      } else {
        Operator format = null;
        String jobName = null;
        boolean match = false;
        for ( int kk = 0; kk < operators.size(); kk++ ) {
          format = ( Operator ) operators.get( kk );
          jobName = format.getOperatorID();
          match = false;
          for ( int jj = 0; jj < notifyList.size(); jj++ ) {
            Operator listed = ( Operator ) notifyList.get( jj );
            if ( jobName.equalsIgnoreCase( listed.getOperatorID() ) ) {
              match = true;
              break;
            }
          }
          if ( !match ) {
            notifyList.add( format );
          }
        }
        return notifyList;
      }
    } else {
      return notifyList;
    }
  }
}
