/*
 * Deletes a workflow assignment along with the assignment chains that branch from it, then renders
 * the template result page. One eagerly created instance serves every caller.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edmsapi.WorkflowService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteAssignmentService {
	
	private static DeleteAssignmentService instance = new DeleteAssignmentService();
	
	public static DeleteAssignmentService getInstance() throws Exception{
		return instance;
	}
	
	/**
	 * Nothing is deleted unless both asgnId and templateId are present. A non-numeric value makes
	 * Integer.parseInt throw, and that exception propagates. The result page renders in every
	 * other case.
	 */
	public void deleteAssignment(UserSession userSession,HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String asgnId = req.getParameter("asgnId");
		String templateId = req.getParameter("templateId");
		String entityIndex = req.getParameter("entityIndex");
		if (asgnId != null && templateId != null) {
			int iAsgnId = Integer.parseInt(asgnId);
			int iTemplateId = Integer.parseInt(templateId);
			asi.edmsapi.WorkflowAssignmentManager.getInstance().processAssignment(userSession, iAsgnId);
			WorkflowService wfSrv = WorkflowService.getInstance();
			// The assignment is read before deleteTemplate and removeAssignment run, so its type
			// and its agree and reject ids are still known afterwards.
			WFAssignments wfAsgn = wfSrv.getAssignment(userSession.getDomainId(), iAsgnId);
			wfSrv.deleteTemplate(iAsgnId);
			wfSrv.removeAssignment(userSession, iTemplateId, iAsgnId);
			int iAgreeId = wfAsgn.getAgreeId();
			int iRejectId = wfAsgn.getRejectId();
			// Type 3 removes only the agree chain, type 2 removes both the agree and the reject
			// chain, and every other type removes no chain.
			switch(wfAsgn.getTypeId()) {
				case 3:
					wfSrv.deleteAssignmentChain(userSession,iTemplateId, iAgreeId);
					break;
				case 2:
					wfSrv.deleteAssignmentChain(userSession,iTemplateId, iAgreeId);
					wfSrv.deleteAssignmentChain(userSession, iTemplateId, iRejectId);
			}
		}
		// These attributes are set on the request before renderTemplateResult runs, so they are
		// present when it reads the request.
		req.setAttribute("function", "deleteAssignment");
		if (entityIndex != null) {
			req.setAttribute("entityIndex", entityIndex);
		}
		WorkflowTemplateResultPage.getInstance().renderTemplateResult(userSession, req, resp);
	}

}
