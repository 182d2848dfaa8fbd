package asi.edmsapi;

import asi.edms.data.UserSession;
import asi.edms.optmgt.OperationRegistry;
import asi.utility.Logger;

import java.util.List;

/**
 * Manager class for operation-related tasks in the EDMS application.
 * <p>
 * This class gives a single entry point to the operation management system.
 * </p>
 */
public class EdmsOperationManager {

    private static EdmsOperationManager instance = null;
    private static String lock = "block";
    /**
     * Static and set only by init, so it is shared by every instance.
     */
    private static Logger logger = null;

    private EdmsOperationManager() {
    }

    /**
     * Gets the singleton instance of the operation manager.
     *
     * @return The singleton instance.
     */
    public static EdmsOperationManager getInstance() {
        // If init fails, the failure is logged rather than thrown and the created instance is
        // still returned.
        if (instance == null) {
            synchronized (lock) {
                try {
                    instance = new EdmsOperationManager();
                    instance.init();
                } catch (Exception e) {
                    logger.logError(
                            "Error getInstance of EdmsOperationManager: "
                                    + e.getMessage());
                }
            }
        }

        return instance;
    }

    /**
     * Initializes the operation manager.
     *
     * @throws Exception If initialization fails.
     */
    private void init() throws Exception {
        logger = Logger.getInstance();
    }

    /**
     * Lists all operations for a user.
     *
     * @param userSession The user's session.
     * @return A list of operations.
     * @throws Exception If the listing fails.
     */
    public List listOperations(UserSession userSession) throws Exception {
        // Each method looks up the OperationRegistry singleton on every call and delegates to it
        // unchanged.
        return OperationRegistry.getInstance().listOperations(userSession);
    }

    /**
     * Lists all operations for a specific user.
     *
     * @param userSession The user's session.
     * @param userId      The ID of the user.
     * @return A list of operations for the user.
     * @throws Exception If the listing fails.
     */
    public List listOperationsFor(UserSession userSession, String userId) throws Exception {
        return OperationRegistry.getInstance().listOperationsFor(userSession, userId);
    }

    /**
     * Lists all pending operations for a user.
     *
     * @param userSession The user's session.
     * @return A list of pending operations.
     * @throws Exception If the listing fails.
     */
    public List listPendingOperations(UserSession userSession) throws Exception {
        return OperationRegistry.getInstance().listPendingOperations(userSession);
    }

    /**
     * Submits a new operation.
     *
     * @param userSession The user's session.
     * @param op_id       The operation ID.
     * @param operationName The name of the operation.
     * @param slctMethod  The selection method for the operation.
     * @throws Exception If the submission fails.
     */
    public void recordOperation(UserSession userSession, int op_id, String operationName, String slctMethod)
            throws Exception {
        OperationRegistry.getInstance().recordOperation(userSession, op_id, operationName, slctMethod);

    }

    /**
     * Updates an operation.
     *
     * @param userSession The user's session.
     * @param operationName   The name of the operation.
     * @param slctMethod  The selection method for the operation.
     * @throws Exception If the update fails.
     */
    public void updateOperation(UserSession userSession, String operationName, String slctMethod)
            throws Exception {
        OperationRegistry.getInstance().updateOperation(userSession, operationName, slctMethod);
    }

    /**
     * Counts the operations of a user.
     *
     * @param userSession The user's session.
     * @return The number of operations.
     * @throws Exception If the operation fails.
     */
    public int countOperations(UserSession userSession) throws Exception {
        return OperationRegistry.getInstance().countOperations(userSession);
    }

    /**
     * Registers an operation name unless it is already known, as given or in upper case.
     *
     * @param operationName The name of the operation.
     * @throws Exception If the check fails.
     */
    public void ensureOperation(String operationName)
            throws Exception {
        // A null name does nothing. A name already registered as given or in upper case is not
        // added again: with "SCAN" registered, "scan" is skipped. New names are registered exactly
        // as passed.
        if (operationName != null) {
            if (!OperationRegistry.getInstance().containsOperation(operationName)
                    && !OperationRegistry.getInstance().containsOperation(operationName.toUpperCase()))
                OperationRegistry.getInstance().registerOperation(operationName);
        }
    }
}
