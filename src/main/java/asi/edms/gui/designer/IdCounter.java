package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;

import java.util.List;

public class IdCounter {
	/**
	 * Shared across all instances; ids are issued above this value.
	 */
	private static int counter = 100;
	
	public IdCounter() {	
	}
	
	public static int nextId() {
		counter++;
		return counter;	
	}
	
	public void setCount(int count) {
		counter = count;
	}

	//reset the counter to 100 for a new process
	public static void resetCounter() {
		counter = 100;	
	}	
	
	public static void initCounterFromProcess(WorkflowDefinition wf) {
		if (wf != null) {
			List list = wf.getAssignments();
			initCounterFromList(list);	
		}	
	}
	
	public static void initCounterFromList(List list) {
		// After the reset the counter is the larger of 100 and the highest id in use, so the
		// next id cannot clash with a loaded one.
		resetCounter();			
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				WFAssignments wfa = (WFAssignments) list.get(i);
				// a decision's approve and reject ids are taken from the counter as well
				counter = Math.max(counter, Math.max(wfa.getWfAssignmentId(), Math.max(wfa.getAgreeId(), wfa.getRejectId())));
			}		
		}
	}
}
