/*
 * Singleton front for workflow templates and their step assignments. Almost every method forwards
 * its arguments unchanged to a static StepOperatorWriter method, often one with a different name,
 * so the call target is what defines the behaviour. Save, delete and activate also write a
 * DocAudit entry after the writer call returns. getTemplateList, replaceTemplate and
 * resolveTemplateValue choose between writer calls. The instance holds no state: the constructor
 * ignores its config, and the two mode values are fixed static constants.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import java.util.List;

/**
 * this singleton class manages the Template object<br>
 * 
 */
public class TemplateManager
{
	/**
	 * Not volatile, because getInstance reads and writes it only while holding the lock.
	 */
	private static TemplateManager instance = null;

	/**
	 * The same interned "block" literal as the lock in FileDeletionManager, so both singletons
	 * synchronize on one object.
	 */
	private static String sLock = "block";

	/**
	 * Returned by getModeOne and getModeTwo; nothing else in this class reads these values.
	 */
	private static int mode_one = 1;

	private static int mode_two = 2;

	private TemplateManager(AppConfig config)
	{
	}

	/**
	 * Get a single instance of TemplateManager
	 * 
	 * @return instance TemplateManager
	 */
	public static TemplateManager getInstance()
	{
		// Every call takes the lock, even after creation. If AppConfig.getInstance throws, the
		// trace is printed and the JVM exits with status 0.
		synchronized (sLock) {
			if (instance == null)
				try {
					instance = new TemplateManager(AppConfig.getInstance());
				}
				catch (Exception ex) {
					ex.printStackTrace();
					System.exit(0);
				}
		}
		return instance;
	}

	public void saveTemplate(UserSession session, WorkflowDefinition objParsedDoc)
			throws Exception
	{
		// The active flag is read before the save, so the audit branch follows the flag as passed
		// in. The template id in the message is read after the save.
		boolean user_new = objParsedDoc.isActive();
		StepOperatorWriter.saveTemplate(session, objParsedDoc);
		// with auditing
		if (user_new)
			DocAudit.audit(session, 0, 82,
					"New Template id:" + objParsedDoc.getTemplateId());
		else
			DocAudit.audit(session, 0, 83,
					"Edit Template id:" + objParsedDoc.getTemplateId());
	}

	public void updateTemplate(UserSession session, WorkflowDefinition objParsedDoc)
			throws Exception
	{
		// Saves through saveNewVersion and writes no audit entry.
		StepOperatorWriter.saveNewVersion(session, objParsedDoc);
	}

	public boolean isTemplateValid(UserSession session, int iWfSeqId)
			throws Exception
	{
		return StepOperatorWriter.isDeletable(session, iWfSeqId);
	}

	public void deleteTemplate(UserSession session, int iWfSeqId)
			throws Exception
	{
		// The audit is written only after the delete returns; if it throws, nothing is audited.
		StepOperatorWriter.deleteTemplate(session, iWfSeqId);
		DocAudit.audit(session, 0, 84, "Delete Template id:"
				+ iWfSeqId);
	}

	public void activateTemplate(UserSession session, int iWfSeqId)
			throws Exception
	{
		StepOperatorWriter.updateTemplateActiveFlag(session, iWfSeqId, true);
		DocAudit.audit(session, 0, 86, "Active Template id:"
				+ iWfSeqId);
	}

	public void replaceTemplate(UserSession session,
			WorkflowDefinition objParsedDoc) throws Exception
	{
		// The active flag is cleared first only when validated is not 2 and the template is
		// active. For example, validated 1 on an active template clears the flag, while validated
		// 2 skips that step. The validated flag is updated in every case.
		if (objParsedDoc.getValidated() != 2 && objParsedDoc.isActive()) {
			StepOperatorWriter.updateTemplateActiveFlag(session, objParsedDoc
					.getTemplateId(), false);
		}
		StepOperatorWriter.updateTemplateValidatedFlag(session, objParsedDoc);
	}

	public void suspendTemplate(UserSession session, int iWfSeqId)
			throws Exception
	{
		// Unlike delete and activate, suspending writes no audit entry.
		StepOperatorWriter.suspendTemplate(session, iWfSeqId);
	}

	public List getTemplates(UserSession session) throws Exception
	{
		return StepOperatorWriter.getTemplateList(session);
	}

	public List getTemplateList(UserSession session, int frId) throws Exception
	{
		// frId 0 returns the direct submit templates
		if (frId == 0)
			return StepOperatorWriter.getDirectSubmitTemplates(session);
		// Any id other than 0, including a negative one, is looked up by assigned action.
		return StepOperatorWriter.getTemplatesByAssignedAction(session, frId);
	}

	public WorkflowDefinition getTemplate(UserSession session, int iWfSeqId)
			throws Exception
	{
		return StepOperatorWriter.getTemplate(session, iWfSeqId);
	}

	public String getTemplateName(int iWfSeqId) throws Exception
	{
		return StepOperatorWriter.getTemplateName(iWfSeqId);
	}

	public int getModeTwo()
	{
		return mode_two;
	}

	public int getModeOne()
	{
		return mode_one;
	}

	public boolean checkTemplateAccess(UserSession session, int iWfSeqId)
			throws Exception
	{
		return StepOperatorWriter.isTemplateActive(session, iWfSeqId);
	}

	public float getTemplateValue(UserSession session, int iWfSeqId)
			throws Exception
	{
		float template_version = 0;
		template_version = StepOperatorWriter.getTemplateVersion(session,
				iWfSeqId);
		return template_version;
	}

	public boolean isTemplateNameTaken(UserSession session, int origTemplateId,
			String templateName, String description) throws Exception
	{
		// Returns exactly what isAuthorized gives for these four arguments; this method adds no
		// check of its own.
		return StepOperatorWriter.isAuthorized(session, origTemplateId,
				templateName, description);
	}

	public List getTemplatesFor(int iWfSeqId) throws Exception
	{
		return StepOperatorWriter.getAssignmentOperators(iWfSeqId);
	}

	public String createTemplateKey(int frid, int frId, int doctypeId,
			String docName) throws Exception
	{
		// frid and frId are separate arguments and are passed on in this order.
		return StepOperatorWriter.validateDocTypeWithAutoSubmit(frid, frId,
				doctypeId, docName);
	}

	public int countTemplateItems(UserSession session, int frId,
			int folderMaxSize) throws Exception
	{
		// Returns the auto-submit template id from the writer, not a count.
		return StepOperatorWriter.getAutoSubmitTemplateId(session, frId,
				folderMaxSize);
	}

	public void updateTemplateRecord(UserSession session,
			WorkflowDefinition objParsedDoc) throws Exception
	{
		StepOperatorWriter.saveTemplateCopy(session, objParsedDoc);
	}

	/**
	 * Static, so it can be called without getInstance.
	 */
	public static String getTemplateLabel(int iWfSeqId) throws Exception
	{
		return StepOperatorWriter.getAsgnName(iWfSeqId);
	}

	public WFAssignments getWorkflowAssignments(String domainId,
			int iAssignmentId) throws Exception
	{
		return StepOperatorWriter.getAssignment(domainId, iAssignmentId);
	}

	public int saveWorkflowAssignments(UserSession session,
			int prev_assignmentId, WFAssignments objAssignment)
			throws Exception
	{
		return StepOperatorWriter.saveAssignment(session, prev_assignmentId,
				objAssignment);
	}

	public void updateTemplateStatus(UserSession session, int iAssignmentId,
			int prev_assignmentId) throws Exception
	{
		StepOperatorWriter.deleteAssignment(session, iAssignmentId,
				prev_assignmentId);
	}

	public int countTemplateDocs(int parentId, int next_assignmentId, int run_id)
			throws Exception
	{
		return StepOperatorWriter.getAnotherIdWithSameParent(parentId,
				next_assignmentId, run_id);
	}

	public void updateTemplateOrder(int run_id, int next_assignmentId)
			throws Exception
	{
		StepOperatorWriter.updatePrevId(run_id, next_assignmentId);
	}

	public void removeTemplateById(int iAssignmentId) throws Exception
	{
		StepOperatorWriter.updatePrevIdForRemoval(iAssignmentId);
	}

	public void setTemplateFlag(int assignmentId, boolean is_completed)
			throws Exception
	{
		StepOperatorWriter.updateSignRequired(assignmentId, is_completed);
	}

	public WFAssignments getWorkflowAssignment(String domainId,
			int next_assignmentId) throws Exception
	{
		return StepOperatorWriter.getAssignmentByPrevId(domainId,
				next_assignmentId);
	}

	public String getTemplateNameByKey(String templatekey,
			int next_assignmentId) throws Exception
	{
		return StepOperatorWriter.getPrevAssignmentName(templatekey,
				next_assignmentId);
	}

	public static List getTemplatesByName(String assignmentName, String domainId)
			throws Exception
	{
		return StepOperatorWriter.getOperatorsByRoleAndDomain(assignmentName,
				domainId);
	}

	public int getActiveTemplateCount(int prev_assignmentId) throws Exception
	{
		// Uses the same writer query as getInactiveTemplateCount, with the flag set to true
		// instead of false.
		return StepOperatorWriter.getAssignmentIdByTemplateAndAction(
				prev_assignmentId, true);
	}

	public int getInactiveTemplateCount(int prev_assignmentId) throws Exception
	{
		return StepOperatorWriter.getAssignmentIdByTemplateAndAction(
				prev_assignmentId, false);
	}

	public int resolveTemplateValue(int iDomainId, int next_assignmentId)
			throws Exception
	{
		int rc = 0;
		// If the template's start assignment id for next_assignmentId equals iDomainId, the start
		// assignment id is returned; otherwise the next step id is. For example, with iDomainId 5
		// and a start id of 5, the first branch runs.
		if (StepOperatorWriter.getStartAssignmentIdByTemplate(next_assignmentId) == iDomainId)
			rc = StepOperatorWriter.getStartAssignmentId(iDomainId,
					next_assignmentId);
		else
			rc = StepOperatorWriter.getNextStepId(iDomainId, next_assignmentId);
		return rc;
	}

	public int getTemplateSlot(int iDomainId, int next_assignmentId)
			throws Exception
	{
		return StepOperatorWriter.getNextAssignmentId(iDomainId,
				next_assignmentId);
	}

	public int getTemplateOwner(int prev_assignmentId) throws Exception
	{
		return StepOperatorWriter.getEndAssignmentIdByTemplate(
				prev_assignmentId);
	}

	public void updateTemplateLink(int old_assignmentId, int new_assignmentId)
			throws Exception
	{
		// Forwards the old and new ids, in that order, to insertAclForDefaultFolder.
		StepOperatorWriter.insertAclForDefaultFolder(old_assignmentId, new_assignmentId);
	}

	public int getTemplateVersion(UserSession session, int iWfSeqId)
			throws Exception
	{
		// Returns the int from createNewVersion, so calling this getter creates a version in the
		// writer.
		return StepOperatorWriter.createNewVersion(session, iWfSeqId);
	}
	
}
