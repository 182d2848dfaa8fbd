/*
 * Hands document searches to the FlagParser singleton and works out the paging bounds for the next
 * request. basicSearch and getPropertySearchResultPage both set the request's max returns to the
 * shared page size before delegating to FlagParser.searchByType, which chooses the search path
 * from the request's direction. hasSearchCriteria decides whether a request names any filter.
 * applyResultRange copies values from the ends of a result list back into the request, for use on
 * a following call.
 */
package asi.edms.data;

import java.util.LinkedList;
import java.util.List;

import asi.utility.Logger;
import asi.utility.ValueUtil;

// entry point for document searches.
public class SearchFacade {

    /// only one instance
    private static SearchFacade instance = null;
    /**
     * Assigned only by init, which runs from getInstance, so getInstance must be called before
     * hasSearchCriteria reaches its logging calls.
     */
    private static Logger logger = null;
    /**
     * Written into every request as its max returns by both search methods.
     */
    private static int pageSize = 2000;
    private static int maxRows = 2000;

    private SearchFacade()
    {
    }

    /**
     * The instance is created and init runs only on the first call, when instance is still null.
     */
    public static SearchFacade getInstance()
    throws Exception
    {
        if (instance == null ) {
            instance = new SearchFacade();
            instance.init();
        }
        return instance;
    }

    private synchronized void init() throws Exception
    {
        logger = Logger.getInstance();
    }

    /**
     * Any max-returns value the caller set is replaced with pageSize. searchByType then runs the
     * full search for search types 1 and 3 and the simple one otherwise, and its result is
     * returned.
     */
    public LinkedList basicSearch(UserSession session, SearchRequest request)
    throws Exception
    {
        FlagParser fp = FlagParser.getInstance();
        request.setMaxReturns(this.pageSize);
        logger.info("search request parameters for basic search: " + request.toString());
        return fp.searchByType(session, request);
    }

    /**
     * Same steps as basicSearch, except the request is logged before its max returns is set.
     */
    public LinkedList getPropertySearchResultPage(UserSession session,
        SearchRequest request)
    throws Exception
    {
        logger.info("getPropertySearchResultPage: " + request.toString());
        FlagParser fp = FlagParser.getInstance();
        request.setMaxReturns(this.pageSize);
        return fp.searchByType(session, request);
    }

    /**
     * Tests the fields in a fixed order and returns true at the first one that is set. A null
     * request, or one with nothing set, gives false. The thresholds differ: a wfStatus of 0 counts
     * as a criterion because the test is >= 0, while userType must be above 0.
     */
    public static boolean hasSearchCriteria(SearchRequest request) {
        boolean criteria = false;

        if ( request != null ) {
            if (request.getUserType() > 0) {
                criteria = true;
                return criteria;
            }
            if (request.getWfStatus() >= 0) {
                criteria = true;
                return criteria;
            }
            if (!ValueUtil.isBlank(request.getFileName())) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 4 " + request.getTitle());

            if (!ValueUtil.isBlank(request.getTitle())) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 5");

            if (!ValueUtil.isBlank(request.getCreateUserId())) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 6");
            if (!ValueUtil.isBlank(request.getUpdateUserId())) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 7");
            if (request.getCreateDateStart() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 8");
            if (request.getCreateDateEnd() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 9");
            if (request.getUpdateDateStart() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 10");
            if (request.getUpdateDateEnd() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 11");
            if (request.getAccessDateStart() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 12");
            if (!ValueUtil.isBlank(request.getKeywords())) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 13");
            if (request.getExtraCondition() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 14");
            if (request.getLastAccessTime() != null) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 15");
            if (request.isTemplateSearch()) {
                criteria = true;
                return criteria;
            }
            logger.info("exceute advanced search 16");
        }

        return criteria;
    }

    /**
     * Returns the author of the last element, or null for a null or empty list. Elements must be
     * DocumentInfo, or the cast throws ClassCastException.
     */
    private static String getLastEntryValue(List list)
    throws Exception
    {
        String value = null;

        DocumentInfo one = null;

        if ((list != null) && (list.size() > 0)) {

            one = (DocumentInfo) list.get(list.size() - 1);
            value = one.getAuthor();
        }

        return value;
    }

    private static String getFirstEntryValue(List list)
    throws Exception
    {
        String value = null;

        DocumentInfo one = null;

        if ((list != null) && (list.size() > 0)) {
            one = (DocumentInfo) list.get(0);
            value = one.getAuthor();
        }

        return value;
    }

    /**
     * The ends are crossed over: for rows with authors A, B, C, firstFrNameSound becomes C and
     * lastFrNameSound becomes A. A non-null empty list sets both to null. FlagParser passes
     * lastFrNameSound to the search procedure, and with direction 1 it treats a null value as a
     * search from the start.
     */
    public static void applyResultRange(List list, SearchRequest request)
    throws Exception
    {
        if (( list != null) && request != null) {

            request.setFirstFrNameSound(getLastEntryValue(list));
            request.setLastFrNameSound(getFirstEntryValue(list));
        }
    }

}
