/*
 * Works out a user's report access level from two security rights and saves that level against the
 * user's session id through ReportDataAccess. The shared instance keeps only the logger that
 * initialize sets.
 */
package asi.edmsapi;

import asi.edms.data.ReportDataAccess;
import asi.edms.data.UserSession;
import asi.utility.Logger;

public class EdmsReportManager {
    private static EdmsReportManager instance = null;
    private static String lockObject = "block";
    private static Logger logger = null;
    private EdmsReportManager() {
        super();
    }
    public static EdmsReportManager getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                try {
                    instance = new EdmsReportManager();
                    instance.initialize();
                } catch (Exception e) {
                    logger.logMessage("Error getInstance of EdmsReportManager: " + e.getMessage());
                }
            }
        }
        return instance;
    }
    private void initialize() throws Exception {
        logger = Logger.getInstance();
    }
    public void sendReport(UserSession userSession) throws Exception {
        String userType = getReportAccessLevel(userSession);
        String sessionId = userSession.getSessionId();
        ReportDataAccess dataAccess = new ReportDataAccess();
        dataAccess.saveUserType(sessionId, userType);
    }
    /**
     * Both rights give "adminreport", REPORT_USER alone gives "runreport", REPORT_MANAGEMENT alone
     * gives "createreport", and neither gives "none".
     */
    private String getReportAccessLevel(UserSession userSession) throws Exception {
        String userType = null;
        boolean canEdmsExecuteReports = EdmsSecurityManager.getInstance().checkAccessForUser("REPORT_USER", userSession);
        boolean canEdmsDesignReports = EdmsSecurityManager.getInstance().checkAccessForUser("REPORT_MANAGEMENT", userSession);
        if (canEdmsExecuteReports && canEdmsDesignReports)
            userType = "adminreport";
        else if (canEdmsExecuteReports)
            userType = "runreport";
        else if (canEdmsDesignReports)
            userType = "createreport";
        else
            userType = "none";
        return userType;
    }
}
