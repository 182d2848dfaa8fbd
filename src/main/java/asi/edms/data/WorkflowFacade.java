package asi.edms.data;

import asi.utility.AppConfig;

/**
 * An interface into the workflow system. Operations are modeled
 * in terms of the complete work unit.
 */

public class WorkflowFacade
{
	private static WorkflowFacade instance = null;
	private static String lock = "block";
	

	/**
	 * create workflow facade
	 */
	private WorkflowFacade(AppConfig config)
	{
	}

	/**
	 * get the WorkflowFacade instance; exits the application if it cannot be created
	 * 
	 * @return the shared instance
	 */
	public static WorkflowFacade getInstance()
	{
		
		// Check and creation both happen inside the lock, so only one instance is ever built.
		synchronized (lock) 
		{
			if (instance == null)
			{				
				try
				{
					instance = new WorkflowFacade(AppConfig.getInstance());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A failed creation ends the whole JVM with status 0, not a failure status.
					System.exit(0);				
				}					
			}
		}
		return instance;
	}

	/**
	 * initialize workflow
	 * 
	 * @param   assignment
	 * @throws Exception
	 * 
	 */
	public WorkflowItem startWorkflow(UserSession session, WFAssignments assignment, WorkflowInfo task, int value)
		throws Exception
	{
		return(WorkflowService.insertAssignmentStatus(session , assignment, task, value));
	}
	public WorkflowItem startWorkflowDefault(UserSession session, WFAssignments assignment, WorkflowInfo task)
		throws Exception
	{
		// Same as startWorkflow with the value fixed at 1.
		return(WorkflowService.insertAssignmentStatus(session , assignment, task, 1));
	}

	/**
	 * process entry in workflow
	 * 
	 * @param   transaction
	 * @throws Exception
	 * 
	 */
	public void processItem(WFTransaction transaction)
		throws Exception
	{
		WorkflowService.insertTransaction(transaction);
	}

	/**
	 * re-order steps in the workflow
	 * 
	 * @throws Exception
	 * 
	 */
	public void reorder(int value1, int value2)
		throws Exception
	{
		WorkflowService.updateAssignmentStatus(value1,value2);
	}
	
	/**
	 * apply workflow transition
	 * 
	 * @param   task
	 * @param   value
	 * @throws Exception
	 * 
	 */
	public void applyTransition(WorkflowInfo task, int value)
		throws Exception
	{
		WorkflowService.updateTaskStatus(task, value);
	}
}
