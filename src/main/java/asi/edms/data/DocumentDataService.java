/*
 * Single shared access point that forwards resource lookups to DocumentMgr. lookupByIndex fetches
 * a resource by numeric id, and lookupByKey hands a UrlLink to DocumentMgr.storeResource. Both
 * return null when DocumentMgr.getInstance() yields null. Both pass on any exception that
 * DocumentMgr raises.
 */
package asi.edms.data;

import asi.utility.Logger;

/**
 * This is a singleton class
 */
public class DocumentDataService {
    private static DocumentDataService instance = null;
    private static String lock = "block";
    private Logger logger = null;  //logging service

    /**
     * A failure while obtaining the logger is printed and swallowed, which leaves logger null.
     */
    private DocumentDataService() {
        try {
            logger = Logger.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static DocumentDataService getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new DocumentDataService();
            }
        }
        return instance;
    }

    public FileData lookupByIndex(UserSession session,
                                               int resourceId) throws
            Exception {
        FileData resource = null;
        DocumentMgr dataService = DocumentMgr.getInstance();
        if (dataService != null)
            resource = dataService.getResource(session, resourceId);
        return resource;
    }

    public FileData lookupByKey(UserSession session,
                                             UrlLink key) throws Exception {
        FileData resource = null;
        DocumentMgr dataService = DocumentMgr.getInstance();
        if (dataService != null)
            resource = dataService.storeResource(session, key);
        return resource;
    }
}
