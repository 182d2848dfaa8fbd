package asi.edms.data;

/**
 * Text fields start as empty strings and are never null through the setters.
 */
public class ReportData {

	private String operation = "";
	private String remarks = "";
	private String userLogin = ""; 	
	private String userId = "";
	private String ipAddress = "";
	private int operationNum = 0; 
	private String operationDate = "";	
	
	

	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		if(isValueSet(operation))
			this.operation = operation;
	}

	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}

	

	/**
	 * @param userLogin the userLogin to set
	 */
	public void setUserLogin(String userLogin) {
		if(isValueSet(userLogin))
			this.userLogin = userLogin;
	}

	/**
	 * @return the userLogin
	 */
	public String getUserLogin() {
		return userLogin;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		if(isValueSet(userId))
			this.userId = userId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	

	/**
	 * @param operationNum the operationNum to set
	 */
	public void setOperationNum(int operationNum) {
		this.operationNum = operationNum;
	}

	/**
	 * @return the operationNum
	 */
	public int getOperationNum() {
		return operationNum;
	}

	/**
	 * @param operationDate the operationDate to set
	 */
	public void setOperationDate(String operationDate) {
		if(isValueSet(operationDate))
			this.operationDate = operationDate;
	}

	/**
	 * @return the operationDate
	 */
	public String getOperationDate() {
		return operationDate;
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) {
		if(isValueSet(ipAddress))
			this.ipAddress = ipAddress;
	}

	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	
	
	public String toString() {
		return "Report Data";
	}			
	
	/**
	 * Null and the literal text "null" (surrounding spaces ignored) count as unset, so the setters
	 * keep the previous value for them.
	 */
	public boolean isValueSet (String val){
		boolean result =false;
		
		if(val != null && !val.trim().equals("null"))
			result = true;
		
		return result;
	}

}
