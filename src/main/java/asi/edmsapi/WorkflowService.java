/*
 * Singleton facade over TemplateManager for workflow templates and their assignments. It also
 * builds a WorkflowDefinition from servlet request parameters and imports templates through
 * SaxParserRunner. getInstance creates the instance and calls initServices whenever any of the
 * three static services is still null. Because initServices only prints its exceptions, dataAccess
 * can still be null when the delegating methods run.
 */
package asi.edmsapi;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.SaxParserRunner;
import asi.edms.data.OperatorRef;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.MessageDataService;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WorkflowService {

	private static WorkflowService instance = null;
	/**
	 * Monitor that serializes creating the instance and initializing the static services.
	 */
	private static String lock = "block";
	private static TemplateManager dataAccess = null;
	private static MessageDataService store = null;
	private static WorkflowNotifier cache = null;

	private WorkflowService() {
	}

	/**
	 * The service null check runs on every call, so a failed initialization is retried on the next
	 * call.
	 */
	public static WorkflowService getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new WorkflowService();
			}
			if (dataAccess == null || store == null || cache == null) {
				instance.initServices();
			}
		}
		return instance;
	}

	/**
	 * Assignment stops at the first exception. For example, if MessageDataService.getInstance
	 * throws, dataAccess is set but store and cache stay null.
	 */
	private void initServices() {
		try {
			dataAccess = TemplateManager.getInstance();
			store = MessageDataService.getInstance();
			cache = WorkflowNotifier.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WorkflowDefinition getTemplate(UserSession pSession,
			int templateId) throws Exception {
		return dataAccess.getTemplate(pSession, templateId);
	}

	/**
	 * Returns null when templateName is absent. A non-blank templateId sets the id and loads
	 * active state and version from TemplateManager; otherwise id stays -1 and is passed to every
	 * route built below.
	 */
	@SuppressWarnings("unchecked")
	public WorkflowDefinition parseTemplate(UserSession pSession,
			HttpServletRequest pRequest) throws Exception {
		WorkflowDefinition template = null;
		String idTemplate = pRequest.getParameter("templateId");
		String sTemplate = pRequest.getParameter("templateName");
		String sDescription = pRequest.getParameter("templateDesc");
		String[] zAsgn = pRequest.getParameterValues("AclList");
		String[] zAcl = pRequest.getParameterValues("TemplateDocTypeList");
		String rLockType = pRequest.getParameter("RLockType");
		String rNotifyList = pRequest.getParameter("NotifyList");
		String rNotify = pRequest.getParameter("NotifyOpt");
		String sAutoSubmit = pRequest.getParameter("AutoSubmit");
		String sVerPromote = pRequest.getParameter("VerPromote");
		String sSignOnDemand = pRequest.getParameter("signRequired");
		String[] zIds = pRequest.getParameterValues("asgnList");
		String[] zUsers = pRequest.getParameterValues("monitorList");
		String sNotifyByEmail = pRequest.getParameter("NotifyByEmail");
		String sNotifyByMessage = pRequest.getParameter("NotifyByMsg");
		if (sTemplate != null) {
			template = new WorkflowDefinition();
			int id = -1;
			if (idTemplate != null && idTemplate.trim().length() > 0) {
				id = Integer.parseInt(idTemplate);
				template.setTemplateId(id);
				template
						.setActive(TemplateManager.getInstance()
								.checkTemplateAccess(pSession,
										Integer.parseInt(idTemplate)));
				template.setVersion(TemplateManager.getInstance()
						.getTemplateValue(pSession,
								Integer.parseInt(idTemplate)));
			}
			template.setName(sTemplate);
			template.setDescription(sDescription);
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value, so
			// RLockType is required whenever templateName is present.
			template.setLockType(Integer.parseInt(rLockType));
			template.setSteps(WebFormHelper.parseItemList(pSession,
					zAcl));
			template.setOwnerId(pSession.userId);
			if (zIds != null && zIds.length > 0) {
				template.setAssignments(buildAssignmentList(zIds));
			}
			template.setNotifyType(WebFormHelper
					.classifyCode(rNotify));
			// Must follow setNotifyType, because the approver list is parsed according to the
			// notify type just stored.
			template.setApprovers(WebFormHelper.parseNameValuePairs(
					rNotifyList, template.getNotifyType()));
			// Each checkbox counts only when its value is exactly "ON"; any other value leaves the
			// template's default unchanged.
			if (sAutoSubmit != null && sAutoSubmit.equals("ON")) {
				template.setAutoSubmit(true);
			}
			if (sVerPromote != null && sVerPromote.equals("ON")) {
				template.setEnabled(true);
			}
			if (sSignOnDemand != null && sSignOnDemand.equals("ON")) {
				template.setReassignable(true);
			}
			if (zUsers != null && zUsers.length > 0) {
				template.setRoutes(buildAssignments(id, zUsers,
						sNotifyByEmail, sNotifyByMessage));
			}
		}
		return template;
	}

	/**
	 * Each user entry has the form "resourceId:resourceType", so "42:U" yields resource id "42"
	 * and type "U". An entry without a colon throws ArrayIndexOutOfBoundsException. The email flag
	 * is 1 only for "E" and the message flag only for "M", and every route gets the same flags.
	 */
	private List buildAssignments(int id, String[] zUsers,
			String sNotifyByEmail, String sNotifyByMessage)
			throws Exception {
		int read = 1;
		int write = 0;
		if (sNotifyByEmail != null && sNotifyByEmail.equals("E")) {
			read = 1;
		} else {
			read = 0;
		}
		if (sNotifyByMessage != null && sNotifyByMessage.equals("M")) {
			write = 1;
		} else {
			write = 0;
		}
		List result = null;
		String[] zValues = null;
		if (zUsers != null && zUsers.length > 0) {
			result = new LinkedList();
			OperatorRef pAcl = null;
			OperatorRef pSub = null;
			for (int i = 0; i < zUsers.length; i++) {
				pAcl = new OperatorRef(id);
				zValues = zUsers[i].split(":");
				pAcl.setResourceId(zValues[0]);
				pAcl.setResourceType(zValues[1]);
				pAcl.setNotifyByEmail((byte) read);
				pAcl.setNotifyByMessage((byte) write);
				result.add(pAcl);
				pAcl = null;
			}
		}
		return result;
	}

	/**
	 * A non-positive id is skipped, but prevId comes from the entry's original position. For
	 * example, ["5","0","7"] produces ids 5 and 7 with prevIds 1 and 3. A non-numeric id throws
	 * NumberFormatException.
	 */
	private List buildAssignmentList(String[] zIds) throws Exception {
		List results = null;
		WFAssignments pAsgn = null;
		int id = -1;
		if (zIds != null && zIds.length > 0) {
			results = new LinkedList();
			for (int i = 0; i < zIds.length; i++) {
				pAsgn = new WFAssignments();
				id = Integer.parseInt(zIds[i]);
				if (id > 0) {
					pAsgn.setWfAssignmentId(id);
					pAsgn.setPrevId(i + 1);
					results.add(pAsgn);
					pAsgn = null;
				}
			}
		}
		return results;
	}

	public WFAssignments getAssignment(String sDomainId,
			int assignmentId) throws Exception {
		return dataAccess.getWorkflowAssignments(sDomainId,
				assignmentId);
	}

	public void saveTemplate(UserSession pSession,
			WorkflowDefinition pTemplate) throws Exception {
		dataAccess.saveTemplate(pSession, pTemplate);
	}

	public void updateTemplate(UserSession pSession,
			WorkflowDefinition pTemplate) throws Exception {
		dataAccess.updateTemplate(pSession, pTemplate);
	}

	public int addAssignment(UserSession pSession, int templateId,
			WFAssignments pAssignment) throws Exception {
		return dataAccess.saveWorkflowAssignments(pSession, templateId, pAssignment);
	}

	/**
	 * Uses the same updateTemplateStatus call that deleteAssignmentChain applies to every node.
	 */
	public void removeAssignment(UserSession pSession, int templateId,
			int assignmentId) throws Exception {
		dataAccess.updateTemplateStatus(pSession, templateId,
				assignmentId);
	}

	public int getNextId(int templateId, int assignmentId, int typeId)
			throws Exception {
		return dataAccess.countTemplateDocs(templateId, assignmentId,
				typeId);
	}

	public void updateStatus(int templateId, int id) throws Exception {
		dataAccess.updateTemplateOrder(templateId, id);
	}

	/**
	 * Depth-first: when the record exists, first recurses on the id the loaded record reports.
	 * Type 2 then follows both the agree and reject branches, type 3 only the agree branch, and
	 * other types no branch. The status update for id runs after its children, and also when the
	 * lookup returns null, which ends that branch.
	 */
	public void deleteAssignmentChain(UserSession pSession,
			int templateId, int id) throws Exception {
		WFAssignments pAssignment = dataAccess
				.getWorkflowAssignment(pSession.getDomainId(),
						id);
		if (pAssignment != null) {
			deleteAssignmentChain(pSession, templateId,
					pAssignment.getWfAssignmentId());
			int aId = pAssignment.getAgreeId();
			int rId = pAssignment.getRejectId();
			switch (pAssignment.getTypeId()) {
			case 2:
				deleteAssignmentChain(pSession, templateId, aId);
				deleteAssignmentChain(pSession, templateId, rId);
				break;
			case 3:
				deleteAssignmentChain(pSession, templateId, aId);
				break;
			}
		}
		dataAccess.updateTemplateStatus(pSession, templateId, id);
	}

	public String getTemplateValue(String sDomainId, int id)
			throws Exception {
		return dataAccess.getTemplateNameByKey(sDomainId, id);
	}

	/**
	 * Returns the active template count from dataAccess.
	 */
	public int getTemplateStatus(int id) throws Exception {
		return dataAccess.getActiveTemplateCount(id);
	}

	/**
	 * Returns the inactive template count from dataAccess.
	 */
	public int getTemplateCount(int id) throws Exception {
		return dataAccess.getInactiveTemplateCount(id);
	}

	/**
	 * Stores the parsed template through updateTemplate, using a session built from the domain and
	 * owner. Returns 0 on success, unlike importTemplateStream, which returns the template id, and
	 * -1 when parsing yields null.
	 */
	public int importTemplate(File pData, String sDomainId, String sOwnerId)
			throws Exception {
		int result = -1;
		UserSession pSession = null;
		WorkflowDefinition pTemplate = SaxParserRunner
				.parseFile(pData);
		if (pTemplate != null) {
			pSession = new UserSession(sDomainId, sOwnerId, null);
			updateTemplate(pSession, pTemplate);
			result = 0;
		}
		return result;
	}

	public int importTemplateStream(InputStream inData, String sDomainId,
			String sOwnerId) throws Exception {
		int result = -1;
		UserSession pSession = null;
		WorkflowDefinition pTemplate = SaxParserRunner
				.parseStream(inData);
		if (pTemplate != null) {
			pSession = new UserSession(sDomainId, sOwnerId, null);
			updateTemplate(pSession, pTemplate);
			result = pTemplate.getTemplateId();
		}
		return result;
	}

	public void deleteTemplate(int templateId) throws Exception {
		dataAccess.removeTemplateById(templateId);
	}
}
