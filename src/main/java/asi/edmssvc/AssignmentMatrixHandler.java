/*
 * Saves a workflow assignment's operator routing matrix from a submitted form and then redirects
 * the browser. saveAssignments reads the numbered operatorN, nextOperatorN, approverN and
 * rejecterN parameters and turns each parsed target into an OperatorPair that links the row's
 * operator to one second operator. It passes the whole list, which may be empty, to
 * WorkflowAssignmentManager.replaceAssignments together with asgnId. isLocalUrl decides whether
 * the posted return url may be followed.
 */
package asi.edmssvc;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.OperatorPair;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowAssignmentManager;

public class AssignmentMatrixHandler {
  /**
   * Created eagerly when the class loads; the handler keeps no per-request state, so every caller
   * shares this one instance.
   */
  private static AssignmentMatrixHandler instance = new AssignmentMatrixHandler();
  public static AssignmentMatrixHandler getInstance() throws Exception {
    return instance;
  }
  public void saveAssignments(UserSession userSession,HttpServletRequest request,HttpServletResponse response) throws Exception {
    // read assignments from the page
    String url = request.getParameter("url");
    int asgnId = WebFormHelper.getIntParameterOrZero(request,"asgnId");
    int matrixCount = WebFormHelper.getIntParameterOrZero(request,"matrixCount");
    List assignments = new LinkedList();
    int operatorCount = 0;
    // Counts parameters named "operator" plus a number with no leading zero (operator0 and
    // operator12 match, operator01 does not), so the row loop below knows how many rows exist.
    for(Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
      if(((String)e.nextElement()).matches("operator(0|[1-9][0-9]*)")) operatorCount++;
    }
    // Row indexes may have gaps, so i walks upward until the last operator row is seen or
    // matrixCount rows have parsed; i >= 0 stops the loop if i overflows. Example: operator0 and
    // operator2 present, operatorCount 2, matrixCount 5: i=0 gives seen=1, i=1 is skipped, i=2
    // gives seen=2 and the loop ends.
    for(int i=0,j=0,seen=0; j < matrixCount && seen < operatorCount && i >= 0; i++) {
      String operator = request.getParameter("operator" + i);
      String nextOperator = request.getParameter("nextOperator" + i);
      String approver = request.getParameter("approver" + i);
      String rejecter = request.getParameter("rejecter" + i);

      if(operator != null) {
        seen++;
        // Each value must split into exactly three ':' parts; the first part is ignored, the
        // second is the id and the third is the type. A malformed row still counts toward seen but
        // not toward j.
        String vals[] = operator.split(":");
        if(vals.length != 3) {
          //invalid value
          continue;
        }
        String firstOperatorId = vals[1];
        String firstOperatorType = vals[2];
        if(nextOperator != null) {
          // One field can hold several targets joined by "::"; "a:12:U::b:7:G" yields the two
          // pairs (12,U) and (7,G).
          String secondOperators[] = nextOperator.split("::");
          for(int k=0; k < secondOperators.length; k++) {
            String secondVals[] = secondOperators[k].split(":");
            if(secondVals.length != 3) {
              //invalid value
              continue;
            }
            String secondOperatorId = secondVals[1];
            String secondOperatorType = secondVals[2];
            OperatorPair op = new OperatorPair();
            op.setAssignmentId(asgnId);
            // Next-operator and approver targets both get action type 0; only rejecter targets get
            // action type 1.
            op.setActionType(0);
            op.setFirstOperatorId(firstOperatorId);
            op.setFirstOperatorType(firstOperatorType);
            op.setSecondOperatorId(secondOperatorId);
            op.setSecondOperatorType(secondOperatorType);
            assignments.add(op);
          }
        }
        if(approver != null) {
          String secondOperators[] = approver.split("::");
          for(int k=0; k < secondOperators.length; k++) {
            String secondVals[] = secondOperators[k].split(":");
            if(secondVals.length != 3) {
              //invalid value
              continue;
            }
            String secondOperatorId = secondVals[1];
            String secondOperatorType = secondVals[2];
            OperatorPair op = new OperatorPair();
            op.setAssignmentId(asgnId);
            op.setActionType(0);
            op.setFirstOperatorId(firstOperatorId);
            op.setFirstOperatorType(firstOperatorType);
            op.setSecondOperatorId(secondOperatorId);
            op.setSecondOperatorType(secondOperatorType);
            assignments.add(op);
          }
        }
        if(rejecter != null) {
          String secondOperators[] = rejecter.split("::");
          for(int k=0; k < secondOperators.length; k++) {
            String secondVals[] = secondOperators[k].split(":");
            if(secondVals.length != 3) {
              //invalid value
              continue;
            }
            String secondOperatorId = secondVals[1];
            String secondOperatorType = secondVals[2];
            OperatorPair op = new OperatorPair();
            op.setAssignmentId(asgnId);
            op.setActionType(1);
            op.setFirstOperatorId(firstOperatorId);
            op.setFirstOperatorType(firstOperatorType);
            op.setSecondOperatorId(secondOperatorId);
            op.setSecondOperatorType(secondOperatorType);
            assignments.add(op);
          }
        }
        // Reached only when the operator value parsed, so matrixCount limits the number of valid
        // rows.
        j++;
      }
    }
    // save to db
    WorkflowAssignmentManager.getInstance().replaceAssignments(assignments,asgnId);

    // An absent, empty or non-local url sends the browser to ../close.html instead.
    if(url == null || url.equals("") || !isLocalUrl(url, request))
    response.sendRedirect("../close.html");
    else
    response.sendRedirect(url);
  }
  /**
   * A relative reference with no scheme and no authority counts as local; any other URL must name
   * the same host the request was sent to, compared without case. A URI with no host, or one that
   * fails to parse, gives false.
   */
  private static boolean isLocalUrl(String url, HttpServletRequest request) {
    try {
      java.net.URI uri = new java.net.URI(url);
      if(uri.getScheme() == null && uri.getRawAuthority() == null) return true;
      return request.getServerName().equalsIgnoreCase(uri.getHost());
    } catch(java.net.URISyntaxException e) {
      return false;
    }
  }
}
