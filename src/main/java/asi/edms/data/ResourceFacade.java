/*
 * Lazily created singleton whose only operation passes a workflow record on to
 * NoticeDataAction.saveNotice.
 */
package asi.edms.data;

import asi.utility.AppConfig;

public class ResourceFacade {
    private static ResourceFacade instance = null;

    private static String lock = "block";

    private ResourceFacade(AppConfig ac) {
    }

    public static ResourceFacade getInstance() {
	// Creation is guarded by the lock, so concurrent first calls build one instance. If
	// construction throws, the trace is printed and the JVM exits with status 0.
	synchronized (lock) {
	    if (instance == null) {
		try {
		    instance = new ResourceFacade(AppConfig.getInstance());
		} catch (Exception x) {
		    x.printStackTrace();
		    System.exit(0);
		}
	    }
	}

	return instance;
    }

    public void forward(UserSession session,WorkflowRecord link) throws Exception {
    	NoticeDataAction.saveNotice(session,link);
    }

}
