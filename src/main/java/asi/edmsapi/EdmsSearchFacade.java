/*
 * Turns search input into SearchRequest criteria and hands them to SearchManager or SearchFacade.
 * The two HTTP entry points share runRequestSearch, which resolves the session user and builds
 * criteria either from request parameters (applyFieldParameters, then applyTextParameters) or from
 * a DocResourceInfo form whose fields carry search values, then runs dataManager.search. Criteria
 * already stored on the session are reused as they are. getInstance uses double-checked locking on
 * a volatile field, so the instance is published only after init has fetched all four
 * collaborators.
 */
package asi.edmsapi;

import asi.edms.common.AccessManager;
import asi.edms.common.CommonConstants;
import asi.edms.data.DocResourceInfo;
import asi.edms.data.DocUtil;
import asi.edms.data.SearchFacade;
import asi.edms.data.SearchManager;
import asi.edms.data.SearchRequest;
import asi.edms.data.UserSession;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Facade class for the search operations of the EDMS application.
 * <p>
 * This class handles the high-level search operations, building the search
 * criteria from requests or resource forms and passing them on to the
 * search components.
 * </p>
 */
public class EdmsSearchFacade {

    /**
     * Volatile so a thread that sees a non-null value also sees the fields init set before the
     * assignment.
     */
    private static volatile EdmsSearchFacade instance = null;
    private static String lock = "block";
    
    private AccessManager commonManager = null;
    private SearchManager dataManager = null;
    private Logger logger = null;
    private EdmsUserManager contextResolver = null;

    private EdmsSearchFacade() {
    }

    /**
     * Every instance method relies on these collaborators; getInstance always runs this before
     * publishing the instance.
     */
    private void init() throws Exception {
        logger = Logger.getInstance();
        commonManager = AccessManager.getInstance();
        dataManager = SearchManager.getInstance();
        contextResolver = EdmsUserManager.getInstance();
    }

    /**
     * Gets the singleton instance of the search facade.
     *
     * @return The singleton instance.
     * @throws Exception If initialization fails.
     */
    public static EdmsSearchFacade getInstance() throws Exception {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Built in a local and assigned only after init succeeds, so a failing init
                    // leaves instance null, the exception reaches the caller, and the next call
                    // tries again.
                    EdmsSearchFacade facade = new EdmsSearchFacade();
                    facade.init();
                    instance = facade;
                }
            }
        }
        return instance;
    }

    /**
     * Searches for a page of documents.
     *
     * @param userSession The session of the user performing the search.
     * @param page        The page number to retrieve.
     * @param pageSize    The number of results per page.
     * @param orientation The sort orientation.
     * @param text        The search text.
     * @param maxHits     The maximum number of hits to return.
     * @return A list of documents matching the search criteria.
     * @throws Exception If the search operation fails.
     */
    public List searchPage(UserSession userSession, int page, int pageSize,
                           int orientation, String text, int maxHits) throws Exception {
        // A direct pass-through; no SearchRequest is built for this kind of search.
        return dataManager.searchDocuments(userSession, page, pageSize, orientation, text, maxHits);
    }

    /**
     * Searches for documents using a detailed SearchRequest object.
     *
     * @param userSession   The session of the user performing the search.
     * @param searchRequest The detailed search criteria.
     * @return A list of documents matching the criteria.
     * @throws Exception If the search operation fails.
     */
    public List searchWithCriteria(UserSession userSession, SearchRequest searchRequest) throws Exception {
        // Uses the SearchFacade singleton rather than dataManager, with criteria the caller has
        // already built.
        return SearchFacade.getInstance().basicSearch(userSession, searchRequest);
    }

    /**
     * Performs a search based on the parameters from an HttpServletRequest.
     *
     * @param request  The HttpServletRequest containing the search parameters.
     * @param pageSize The number of results per page.
     * @return A list of documents matching the search criteria from the request.
     * @throws Exception If the search operation fails.
     */
    public List searchFromRequest(HttpServletRequest request, int pageSize) throws Exception {
        return runRequestSearch(request, pageSize, null);
    }

    /**
     * Performs a search whose criteria are taken from a DocResourceInfo form.
     *
     * @param request      The HttpServletRequest of the search.
     * @param pageSize     The number of results per page.
     * @param resourceInfo The form holding the search criteria.
     * @return A list of documents matching the search criteria.
     * @throws Exception If the search operation fails.
     */
    public List searchFromRequestWithOptions(HttpServletRequest request, int pageSize, DocResourceInfo resourceInfo) throws Exception {
        return runRequestSearch(request, pageSize, resourceInfo);
    }

    private List runRequestSearch(HttpServletRequest request, int pageSize, DocResourceInfo resourceInfo) throws Exception {
        // The user comes from the request, so both HTTP entry points need a request carrying a
        // session user.
        UserSession userSession = contextResolver.getSessionUser(request);
        
        SearchRequest searchRequest = null;
        // A null form selects the parameter-based criteria; any form selects the form-based
        // criteria and ignores the search parameters.
        if (resourceInfo == null) {
            searchRequest = buildSearchCriteria(userSession, request, pageSize);
        } else {
            searchRequest = buildSearchCriteriaFromForm(userSession, request, pageSize, resourceInfo);
        }
        
        
        // pageSize reaches the search both here and, for newly built criteria, inside the
        // SearchRequest.
        List list = dataManager.search(userSession, searchRequest, pageSize);
        searchRequest.getDirection();
        return list;
    }

    private SearchRequest buildSearchCriteria(UserSession session, HttpServletRequest request, final int size) throws Exception {
        // criteria already kept in the session are reused as they are
        SearchRequest searchRequest = session.searchRequest;
        String versionCode = null;
        if (searchRequest == null) {
            // Only reached when the session holds no criteria; reused criteria keep their old page
            // size and ignore the current parameters.
            searchRequest = new SearchRequest(3);
            applyFieldParameters(request, session, searchRequest, size);
            // Runs after applyFieldParameters, so its setFileExt and setFilePathResId calls decide
            // the final values; the file extension ends as the trimmed raw value, not the LIKE
            // pattern set before.
            applyTextParameters(request, session, searchRequest);

            // Clears the StartDate/EndDate range that applyTextParameters has just set.
            searchRequest.setDateRange(null, null);
            versionCode = request.getParameter("versionSearch");
            // Only "SPEC" (after trimming) touches the version; e.g. versionNum "5" sets "5",
            // while a value the helper turns into 0 or less sets the empty string. Other codes
            // leave the version as it was.
            if (versionCode != null && versionCode.trim().equals("SPEC")) {
                int version = WebFormHelper.getIntParameterOrZero(request, "versionNum");
                if (version > 0) {
                    searchRequest.setVersionNum(String.valueOf(version));
                } else {
                    searchRequest.setVersionNum("");
                }
            }
        }
        return searchRequest;
    }

    /**
     * The form's getters are read for unrelated meanings: the created-date field carries the
     * keywords, the title the folder name, and so on as the local names show, so the calling form
     * must fill them in this pattern.
     */
    private SearchRequest buildSearchCriteriaFromForm(UserSession session, HttpServletRequest request, final int size, DocResourceInfo info) throws Exception {
        
        SearchRequest searchRequest = new SearchRequest(3);
        
        String keyword = info.getCreatedDate();
        String folder = info.getTitle();
        String file_name = info.getReadAclId();
        String doc_title = info.getDocumentType();
        String file_ext = info.getFileType();
        String create_by_id = info.getLanguage();
        String update_by_id = info.getTemplateFlag();
        String create_start = info.getResourceType();
        String create_end = info.getVersionName();
        String update_start = info.getStatus();
        String update_end = info.getUpdatedDate();
        String access_start = info.getParentId();
        String access_end = info.getDomainId();
        String user_agent = request.getHeader("User-Agent");
        String userType = info.getModifiedBy();
        String filePathResId_t = info.getFsl();
        String searchName = info.getCreatedBy();
        String searchFlag = info.getRating();
        searchRequest.setFolderName(folder);
        searchRequest.setFileName(file_name);
        searchRequest.setTitle(doc_title);
        // The extension is turned into a LIKE pattern for the field, and the same pattern, with
        // double quotes removed, goes into a name condition of the form name "*.<ext>*".
        if (file_ext != null && file_ext.length() > 0) {
            String file_ext_t = file_ext.trim();
            file_ext_t = DocUtil.toSqlLikePattern(file_ext_t, true);
            searchRequest.setFileExt(file_ext_t);
            searchRequest.appendFileCondition("name \"*." + toQuotedTermText(file_ext_t) + "*\"");
            file_ext_t = null;
        }
        if (create_by_id != null && create_by_id.trim().length() != 0) {
            searchRequest.setCreateUserId(create_by_id);
            create_by_id = null;
        } else {
            create_by_id = null;
        }
        if (update_by_id != null && update_by_id.trim().length() != 0) {
            searchRequest.setUpdateUserId(update_by_id);
            update_by_id = null;
        } else {
            update_by_id = null;
        }
        if (create_start != null && create_start.trim().length() != 0) {
            // java.util.Date(String) parses the text itself and throws IllegalArgumentException on
            // text it cannot read, which leaves this method; the same holds for the five date
            // fields below.
            java.util.Date date = new java.util.Date(create_start);
            searchRequest.setCreateDateStart(new java.sql.Date(date.getTime()));
            date = null;
        }
        if (create_end != null && create_end.trim().length() != 0) {
            java.util.Date date = new java.util.Date(create_end);
            searchRequest.setCreateDateEnd(new java.sql.Date(date.getTime()));
            date = null;
        }
        if (update_start != null && update_start.trim().length() != 0) {
            java.util.Date date = new java.util.Date(update_start);
            searchRequest.setUpdateDateStart(new java.sql.Date(date.getTime()));
            date = null;
        }
        if (update_end != null && update_end.trim().length() != 0) {
            java.util.Date date = new java.util.Date(update_end);
            searchRequest.setUpdateDateEnd(new java.sql.Date(date.getTime()));
            date = null;
        }
        if (access_start != null && access_start.trim().length() != 0) {
            java.util.Date date = new java.util.Date(access_start);
            searchRequest.setAccessDateStart(new java.sql.Date(date.getTime()));
            date = null;
        }
        if (access_end != null && access_end.trim().length() != 0) {
            java.util.Date date = new java.util.Date(access_end);
            searchRequest.setAccessDateEnd(new java.sql.Date(date.getTime()));
            date = null;
        }

        searchRequest.setKeywords(keyword);

        searchRequest.setPageSize(size);

        // A non-numeric user type throws NumberFormatException out of the method, unlike the
        // rating below.
        if (userType != null && userType.trim().length() > 0) {
            searchRequest.setUserType(Integer.parseInt(userType));
        }

        int filePathResId = 0;

        // The value is not trimmed, so " 5" throws; an empty or null value leaves the path id at
        // 0.
        if (filePathResId_t != null && filePathResId_t.length() > 0) {
            filePathResId = Integer.parseInt(filePathResId_t);
        }

        searchRequest.setFilePathResId(filePathResId);

        searchRequest.setSortType(2);

        // The options are reset to off so that a missing or malformed access string leaves all
        // four disabled.
        searchRequest.setFirstFrNameSound(null);
        searchRequest.setLastFrNameSound(null);
        searchRequest.setDirection(0);
        searchRequest.setFuzzySearch(false);
        searchRequest.setStemming(false);
        searchRequest.setPhonicSearch(false);
        searchRequest.setWordNetSynonyms(false);

        if (info.getAccess() != null && !info.getAccess().equals("")) {
            // Needs exactly four "::"-separated parts in the order fuzzy, stemming, phonic,
            // synonyms, each on only when exactly "YES"; e.g. "YES::NO::NO::YES" turns on fuzzy
            // and synonyms, and three parts changes nothing.
            String[] flags = info.getAccess().split("::");
            if (flags != null && flags.length == 4) {
                searchRequest.setFuzzySearch(flags[0].equals("YES") ? true : false);
                searchRequest.setStemming(flags[1].equals("YES") ? true : false);
                searchRequest.setPhonicSearch(flags[2].equals("YES") ? true : false);
                searchRequest.setWordNetSynonyms(flags[3].equals("YES") ? true : false);
            }
        }

        int sFlag = 0;

        try {
            // A null rating also lands in the catch, since Integer.parseInt(null) throws
            // NumberFormatException.
            sFlag = Integer.parseInt(info.getRating());
        } catch (NumberFormatException e) {
            // a non-numeric value leaves the flag at 0
        }

        searchRequest.setSearchFlag(sFlag);
        searchRequest.setSearchName(searchName);

        // A blank access count gives sort type 3; a non-blank, non-numeric one throws.
        if (!ValueUtil.isBlank(info.getAccessCount())) {
            searchRequest.setFreeSearchSortType(Integer.parseInt(info.getAccessCount()));
        } else
            searchRequest.setFreeSearchSortType(3);

        searchRequest.setDateRange(create_start, create_end);
        searchRequest.setDateRange(null, null);

        // The form's active flag decides whether all versions are searched.
        searchRequest.setAllVersion(info.isActive());

        searchRequest.setWfStatus(info.getRatingCount());
        searchRequest.setVersionNum(info.getFslName());

        return searchRequest;
    }

    /**
     * Copies the named request parameters into the criteria; a date or number parameter that
     * cannot be parsed throws out to the caller.
     */
    private void applyFieldParameters(HttpServletRequest request, UserSession session, SearchRequest searchRequest, int pageSize) throws Exception {
        String keywords = request.getParameter("Keyword");
        String folderName = request.getParameter("FolderName");
        String fileName = request.getParameter("FileName");
        String title = request.getParameter("Title");
        String fileExt = request.getParameter("FileExt");
        String createById = request.getParameter("CreatedByPersonID");
        String updateById = request.getParameter("UpdatePersonID");
        String createStart = request.getParameter("CreationDateFrom");
        String createEnd = request.getParameter("CreationDateEnd");
        String updateStart = request.getParameter("UpdateDateFrom");
        String updateEnd = request.getParameter("UpdateDateEnd");
        String accessStart = request.getParameter("AccessDateFrom");
        String accessEnd = request.getParameter("AccessDateEnd");
        String lastUpdateDate = request.getParameter("LastUpdateDate");
        String nameSound = request.getParameter("name_sound");
        String firstUpdateDate = request.getParameter("FirstUpdateDate");
        String user_agent = request.getHeader("User-Agent");
        String userType = request.getParameter("UserType");
        String wfStatus = request.getParameter("wfStatus");
        String fileId = request.getParameter("FileId");
        String abstractKeyword = request.getParameter("abstract_keyword");
        String versionCode = request.getParameter("versionSearch");

        // Missing or unreadable direction and path-id parameters come back from the helper as 0.
        int direction = WebFormHelper.getIntParameterOrZero(request, "direction");
        int currentPathResId = WebFormHelper.getIntParameterOrZero(request, "CurrentPathResId");

        // Only exactly "ALL" selects all versions; "SPEC" is handled afterwards in
        // buildSearchCriteria.
        if (versionCode != null && versionCode.equals("ALL")) {
            searchRequest.setAllVersion(true);
        } else {
            searchRequest.setAllVersion(false);
        }

        searchRequest.setFolderName(folderName);
        searchRequest.setFileName(fileName);
        searchRequest.setTitle(title);

        // This LIKE pattern is replaced when applyTextParameters sets the extension again from the
        // same parameter.
        if (fileExt != null && fileExt.length() > 0) {
            fileExt = fileExt.trim();
            fileExt = DocUtil.toSqlLikePattern(fileExt, true);
            searchRequest.setFileExt(fileExt);
        }

        String createdByPerson = request.getParameter("CreatedByPerson");
        String updateByPerson = request.getParameter("UpdateByPerson");

        searchRequest.setCreatedByPerson(createdByPerson);
        searchRequest.setUpdatedByPerson(updateByPerson);
        // Blank ids (only whitespace) are skipped, so the criteria keep no user filter for them.
        if (createById != null && createById.trim().length() != 0) {
            searchRequest.setCreateUserId(createById);
            createById = null;
        } else {
            createById = null;
        }

        if (updateById != null && updateById.trim().length() != 0) {
            searchRequest.setUpdateUserId(updateById);
            updateById = null;
        } else {
            updateById = null;
        }

        // Each date parameter is parsed by java.util.Date(String); unreadable text throws
        // IllegalArgumentException out of the method.
        if (createStart != null && createStart.trim().length() != 0) {
            java.util.Date date = new java.util.Date(createStart);
            searchRequest.setCreateDateStart(new java.sql.Date(date.getTime()));
            date = null;
        }

        if (createEnd != null && createEnd.trim().length() != 0) {
            java.util.Date date = new java.util.Date(createEnd);
            searchRequest.setCreateDateEnd(new java.sql.Date(date.getTime()));
            date = null;
        }

        if (updateStart != null && updateStart.trim().length() != 0) {
            java.util.Date date = new java.util.Date(updateStart);
            searchRequest.setUpdateDateStart(new java.sql.Date(date.getTime()));
            date = null;
        }

        if (updateEnd != null && updateEnd.trim().length() != 0) {
            java.util.Date date = new java.util.Date(updateEnd);
            searchRequest.setUpdateDateEnd(new java.sql.Date(date.getTime()));
            date = null;
        }

        if (accessStart != null && accessStart.trim().length() != 0) {
            java.util.Date date = new java.util.Date(accessStart);
            searchRequest.setAccessDateStart(new java.sql.Date(date.getTime()));
            date = null;
        }

        if (accessEnd != null && accessEnd.trim().length() != 0) {
            java.util.Date date = new java.util.Date(accessEnd);
            searchRequest.setAccessDateEnd(new java.sql.Date(date.getTime()));
            date = null;
        }

        searchRequest.setAbstractKeyword(abstractKeyword);

        searchRequest.setKeywords(keywords);

        searchRequest.setPageSize(pageSize);

        // free-text options are set up in applyTextParameters

        if (userType != null && userType.trim().length() > 0) {
            // Integer.parseInt throws for non-numeric text, so a bad UserType or wfStatus fails
            // the whole search.
            searchRequest.setUserType(Integer.parseInt(userType));
        }

        if (wfStatus != null && wfStatus.trim().length() > 0) {
            searchRequest.setWfStatus(Integer.parseInt(wfStatus));
        }

        searchRequest.setFilePathResId(currentPathResId);
        searchRequest.setFileId(fileId);

        searchRequest.setSortType(2);

        // The one name_sound parameter fills both the first and last name-sound fields.
        searchRequest.setFirstFrNameSound(nameSound);
        searchRequest.setLastFrNameSound(nameSound);
        searchRequest.setDirection(direction);
    }

    /**
     * Sets the free-text options, search type, sort, name, date range and extension condition from
     * the request; it must run after applyFieldParameters because it overwrites the extension and
     * path id.
     */
    private void applyTextParameters(HttpServletRequest request, UserSession session, SearchRequest searchRequest) throws Exception {
        String searchKey = request.getParameter("search_key");
        String fileExt = request.getParameter("FileExt");
        String direction = request.getParameter("direction");
        String startDate = request.getParameter("StartDate");
        String endDate = request.getParameter("EndDate");
        String row_id = request.getParameter("row_id");
        String stemming = request.getParameter(CommonConstants.searchOptionParams[0]);
        String fuzzy_search = request.getParameter(CommonConstants.searchOptionParams[1]);
        String phonic = request.getParameter(CommonConstants.searchOptionParams[2]);
        String wordNetSynonyms = request.getParameter(CommonConstants.searchOptionParams[3]);

        // Each option is on only when its parameter equals a fixed word; e.g. the stemming
        // parameter "stemming" turns it on, while "on" or a missing parameter leaves it off.
        if (stemming != null && stemming.equals("stemming")) {
            searchRequest.setStemming(true);
        } else {
            searchRequest.setStemming(false);
        }

        if (fuzzy_search != null && fuzzy_search.equals("fuzzy")) {
            searchRequest.setFuzzySearch(true);
        } else {
            searchRequest.setFuzzySearch(false);
        }

        if (phonic != null && phonic.equals("phonic")) {
            searchRequest.setPhonicSearch(true);
        } else {
            searchRequest.setPhonicSearch(false);
        }

        if (wordNetSynonyms != null && wordNetSynonyms.equals("synonyms")) {
            searchRequest.setWordNetSynonyms(true);
        } else {
            searchRequest.setWordNetSynonyms(false);
        }

        int sFlag = WebFormHelper.getIntParameterOrZero(request, "searchType");
        searchRequest.setSearchFlag(sFlag);
        String freeTextSearchSortType = request.getParameter("FreeSearchSort");

        // A blank FreeSearchSort gives sort type 3; a non-numeric one throws
        // NumberFormatException.
        if (!ValueUtil.isBlank(freeTextSearchSortType)) {
            searchRequest.setFreeSearchSortType(Integer.parseInt(freeTextSearchSortType));
        } else
            searchRequest.setFreeSearchSortType(3);

        searchRequest.setSearchName(searchKey);

        // The raw date strings are passed through; buildSearchCriteria clears this range
        // afterwards.
        searchRequest.setDateRange(startDate, endDate);

        // e.g. FileExt " pdf " becomes "pdf" and appends the condition name "*.pdf*".
        if (fileExt != null && !fileExt.equals("")) {
            fileExt = fileExt.trim();
            searchRequest.setFileExt(fileExt);
            searchRequest.appendFileCondition("name \"*." + toQuotedTermText(fileExt) + "*\"");
        }
        searchRequest.setFilePathResId(WebFormHelper.getIntParameterOrZero(request, "CurrentPathResId"));
    }

    /**
     * Removes every double quote so the value cannot end the quoted term early; e.g. pd"f becomes
     * pdf.
     */
    private static String toQuotedTermText(String value) {
        return value.replaceAll("\"", "");
    }

    /**
     * Gets the query of a search context.
     * <p>
     * When no search context is found, a message naming the keyword is
     * returned instead.
     * </p>
     *
     * @param userSession   The user's session.
     * @param contextId     The ID of the search context.
     * @param keyword       The search keyword.
     * @param useStemming   If true, enable stemming.
     * @param useFuzzy      If true, enable fuzzy search.
     * @param usePhonic     If true, enable phonic search.
     * @param useSynonyms   If true, enable WordNet synonym expansion.
     * @param boolValue     An additional boolean option.
     * @param maxHits       The maximum number of hits.
     * @return The query string, or a message when no context is found.
     * @throws Exception If the query generation fails.
     */
    public String getSearchContextResult(UserSession userSession, int contextId, String keyword, boolean useStemming,
            boolean useFuzzy, boolean usePhonic, boolean useSynonyms, boolean boolValue, int maxHits)
            throws Exception {
        String sqlString = null;
        DocumentLookup.getInstance();
        // The context is looked up by id within the session's domain, so the same id may not be
        // found for a user of another domain.
        String sqlId = DocumentLookup.findSearchContext(contextId, userSession.getDomainId());
        if (sqlId != null)
            sqlString = dataManager.buildQuery(sqlId, keyword, useStemming, useFuzzy, usePhonic, useSynonyms,
                    boolValue, maxHits);
        // Covers both a missing context and a null result from buildQuery, so the method never
        // returns null; e.g. keyword "tax" gives "There is no search context found for [tax]."
        if (sqlString == null)
            sqlString = "There is no search context found for [" + keyword + "].";
        return sqlString;
    }
}
