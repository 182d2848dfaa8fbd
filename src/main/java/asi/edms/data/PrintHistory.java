/*
 * Holds one print log entry on top of Resource: task status, document id, printer name, user
 * login, print time, client IP address and a maximum print count, all starting at 0 or null.
 */
package asi.edms.data;

import java.sql.Date;

/**
 * basic object "print history" include print related information about a print task
 */
public class PrintHistory extends Resource{

	protected int taskStatus;	
	protected int docId;

	protected String printerName;
	protected String userLogin;
	
	protected Date printTime;
	protected String ipAddress;
	
	protected int maxCount;

	public PrintHistory() {
		taskStatus = 0;	
		docId = 0;

		printerName = null;
		userLogin = null;
		
		ipAddress = null;
		
		maxCount  = 0;				
	}

	public int getDocId() {
		return docId;
	}

	public String getPrinterName() {
		return printerName;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public String toString(){
		// Joins print time, user login, task status, printer name and document id with "#", giving
		// for example time#login#1#printer#42.
		StringBuffer str = new StringBuffer(printTime.toString());
		str.append("#");
		str.append(userLogin);
		str.append("#");
		str.append(String.valueOf(taskStatus));
		str.append("#");		
		str.append(printerName);
		str.append("#");
		str.append(String.valueOf(docId));
				
		return str.toString();
	}		
}
