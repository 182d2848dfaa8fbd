/*
 * Lazily creates one shared guard that decides permissions. Sessions of user type A pass every
 * action check; other users go through StepOperatorWriter.isAuthorized, with flag T for named
 * actions, or with A and R for reads.
 */
package asi.edms.data;

/**
 *
 * Guard for permission checks from application logic.
 * 
 */ 
public class AccessGuard {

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
	
	public boolean isActionAllowed(UserSession session, int templateFieldId, String permissionLabel) throws Exception {
	    
	    boolean allowed = false;
	    
	    // The session and its user type must be non-null. A null permission label denies non-A
	    // users without any lookup.
	    if(session.getUserType().equals("A"))
	        allowed = true;
	    
	    if(!allowed && permissionLabel !=null ) {
	    	System.out.println("=== userId = " + session.getUserId() + " templateId = " + templateFieldId + " action = " + permissionLabel);
	    	allowed = StepOperatorWriter.isAuthorized(session, templateFieldId, "T", permissionLabel);
	    }

	    return allowed;
	}
	
	public boolean canRead(UserSession session, int templateFieldId) throws Exception {
		return StepOperatorWriter.isAuthorized(session, templateFieldId, "A", "R");
	}
}
