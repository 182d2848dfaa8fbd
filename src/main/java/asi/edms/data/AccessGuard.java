package asi.edms.data;

/**
 *
 * Guard for permission checks from application logic.
 * 
 */ 
public class AccessGuard {

	/**
	 * Shared instance created lazily; every call to getInstance synchronizes on the lock string.
	 */
	private static AccessGuard instance = null;
	private static String lock = "block";

	/**
	 *  Returns the shared instance
	 */
	public static AccessGuard getInstance() {
		synchronized (lock) {
			if (instance == null)
				instance = new AccessGuard();
			return instance;
		}
	}

	/**
	 *  Constructor
	 */
	private AccessGuard() {
	}
	
	/**
	 * User type "A" is allowed every action without a lookup; otherwise a null label means denied.
	 */
	public boolean isActionAllowed(UserSession doc, int templateFieldId, String permissionLabel) throws Exception {
	    
	    boolean allowed = false;
	    
	    if(doc.getUserType().equals("A"))
	        allowed = true;
	    
	    if(!allowed && permissionLabel !=null ) {
	    	System.out.println("=== userId = " + doc.getUserId() + " templateId = " + templateFieldId + " action = " + permissionLabel);
	    	// Template permissions are checked with resource kind "T" and the given label.
	    	allowed = StepOperatorWriter.isAuthorized(doc, templateFieldId, "T", permissionLabel);
	    }

	    return allowed;
	}
	
	/**
	 * Read access is checked with kind "A" and label "R", with no shortcut for user type "A".
	 */
	public boolean canRead(UserSession doc, int templateFieldId) throws Exception {
		return StepOperatorWriter.isAuthorized(doc, templateFieldId, "A", "R");
	}
}
