/*
 * Holds one print task on top of Resource, which the pending-task query fills with task id, file
 * path and printer id. Sequence and finished have no setters here and are only read by toString.
 */
package asi.edms.data;

/**
 * basic object "print task" include all information about a print task
 *
 */
public class PrintTask extends Resource{
	
	protected int taskId;
	protected int sequence;
	protected boolean finished;
	
	protected int printerId;
	protected String physicalPath;
	
	public PrintTask(){
		taskId = 0;
		sequence = 0;
		printerId = 0;
		
		physicalPath = null;
	}

	
	public int getTaskId() {
		return taskId;
	}

	public int getPrinterId() {
		return printerId;
	}

	public String getPhysicalPath() {
		return physicalPath;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}	

	public void setPrinterId(int printerId) {
		this.printerId = printerId;
	}

	public void setPhysicalPath(String physicalPath) {
		this.physicalPath = physicalPath;
	}	

	public String toString(){
		// Produces taskId#sequence#printerId#finished, e.g. 12#0#3#false.
		StringBuffer str = new StringBuffer(String.valueOf(taskId));
		str.append("#");
		str.append(String.valueOf(sequence));		
		str.append("#");		
		str.append(String.valueOf(printerId));
		str.append("#");
		str.append(String.valueOf(finished));
		
		return str.toString();
	}		
}
