/*
 * Holds one row of system usage report data: visit date, IP address, login, user id and operation
 * as strings that start empty rather than null, plus an int count.
 */
package asi.edms.data;

/**
 * Contains system usage report data
 */
public class SystemUsageData
{
	private String	visitDate	=	"";
	private String 	ipAddress	=	"";
	private String 	userLogin	=	"";
	private String	userId		=	"";
	private int		count		=	0;
	private String	operation	=	"";
	
	/**
	 * Returns a fixed label, so every row prints the same text whatever its values are.
	 */
	public String toString()
	{
		return "Report Data: System Usage Data";
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getOperation() {
		return operation;
	}

	
	public String getUserLogin() {
		return userLogin;
	}

	public String getUserId() {
		return userId;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setIpAddress(String string) {
		ipAddress = string;
	}

	
	public void setOperation(String string) {
		operation = string;
	}

	
	public void setCount(int i) {
		count = i;
	}

	public void setUserLogin(String string) {
		userLogin = string;
	}

	public void setUserId(String string) {
		userId = string;
	}

	public void setVisitDate(String string) {
		visitDate = string;
	}



}
