package asi.edmsapi;

import asi.edms.data.AssignmentMatrixDA;
import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to manage Assignment Matrix (the work list of tasks assigned to users)
 *
 */
public class WorkflowAssignmentManager {

	/** Returns an instance of this singleton class.
	  *
	  */
	 public static WorkflowAssignmentManager getInstance() {
		// Locks on an interned string literal, which any other code using the same literal also
		// shares.
		synchronized(lock) {
			 if ( instance == null ) {
				 try {
					instance = new WorkflowAssignmentManager();
				} catch(Exception e) {
					e.printStackTrace();
					// A construction failure ends the whole JVM.
					System.exit(0);
				}
			 }
		 }

		return instance;
	 }

	private WorkflowAssignmentManager() {

	}
	/**
	  * Get the list of assignments for a task
	  * @param taskId ID of the task to get assignments for
	  * @return List of the assignments for this task
	  */
	 public List getAssignments(int taskId ) throws Exception {
		return AssignmentMatrixDA.getInstance().getAsgnMatrixList(taskId);
	}
	/**
	  * Replace the list of assigments for a task
	  * @param taskAssign List of assignments to be steps in the workflow
	  * @param taskId the id of this task
	  */
	public void replaceAssignments(List taskAssign, int taskId) throws Exception {
		// Remove then insert are separate calls; if the insert fails the previous assignments are
		// written back.
		List oldAssign = AssignmentMatrixDA.getInstance().getAsgnMatrixList(taskId);
		AssignmentMatrixDA.getInstance().removeWfAsgnMatrix(taskId);
		try {
			AssignmentMatrixDA.getInstance().insertWfAsgnMatrixList(taskAssign);
		} catch (Exception e) {
			AssignmentMatrixDA.getInstance().removeWfAsgnMatrix(taskId);
			AssignmentMatrixDA.getInstance().insertWfAsgnMatrixList(oldAssign);
			throw e;
		}
	}
	/**
	  * Delete the list of assigments for a task
	  * @param taskId the id of this task
	  */
	public void deleteAssignments(int taskId) throws Exception {
		AssignmentMatrixDA.getInstance().removeWfAsgnMatrix(taskId);
	}		
	
	/**
	* Processes the follow-up tasks of a decision step, then deletes the assignments of the task
	*/
	public void processAssignment(UserSession curUser, int taskId) throws Exception {
		processAssignment(curUser, taskId, new HashSet());
	}

	private void processAssignment(UserSession curUser, int taskId, Set visited) throws Exception {
		if (!visited.add(new Integer(taskId))) {
			return;
		}
		WFAssignments taskAssign = TemplateManager.getInstance().getWorkflowAssignments(curUser.getDomainId(), taskId);
		if (taskAssign != null) {
			int agreeTaskId = taskAssign.getAgreeId();
			int disagreeTaskId = taskAssign.getRejectId();
			switch(taskAssign.getTypeId()){
				case 2:
					processAssignment(curUser, agreeTaskId, visited);
					processAssignment(curUser, disagreeTaskId, visited);
				break;

				case 3:
					processAssignment(curUser, agreeTaskId, visited);
				break;
			}
		}
		deleteAssignments(taskId);
	}

	private static WorkflowAssignmentManager instance = null;
	private static String lock = "block";
}
