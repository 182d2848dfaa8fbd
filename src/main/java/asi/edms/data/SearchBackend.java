/*
 * Routes document searches to one of two RecordLookup implementations, chosen from the
 * Use_Native_Search setting and shared process-wide through a lazily built singleton. Criteria
 * strings or SearchRequest objects go to the backend. Its full result list is counted into
 * session.retryCount and then cut to one page by ListPager. A separate path reads resources for a
 * bar code straight from the database and filters each row through AccessManager. Static helpers
 * turn engine SearchResults into ResultItem lists and map a request's sort type to the value
 * SearchResults.sort takes.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import com.dtsearch.engine.SearchResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class SearchBackend {
	
	private static SearchBackend instance = null;
	/**
	 * Static and set only by initialize, so every instance method works through this one backend.
	 */
	private static RecordLookup backend = null;
	private static Logger logger = null;
	
	private SearchBackend(){
		
	}
	
	/**
	 * Synchronized lazy singleton; initialize() fixes the backend for the process once
	 * the first call succeeds.
	 */
	public static synchronized SearchBackend getInstance() throws Exception{
		if(instance==null){
			SearchBackend created = new SearchBackend();
			// initialize is static and sets the shared backend and logger fields rather than
			// anything on created.
			created.initialize();
			instance = created;
		}
		return instance;
	}
	
	private static void initialize() throws Exception{
		logger = Logger.getInstance();
		String useNative = AppConfig.getInstance().getProperty("Use_Native_Search");
		// Only the exact upper-case value TRUE selects SearchService; a missing, lower-case or
		// other value falls back to SearchEngine.
		if(useNative!=null && useNative.equals("TRUE")){
			backend = new SearchService();
		} else{
			backend = new SearchEngine();
		}
		// flush runs on the new backend before the singleton is published.
		backend.flush();
	}
	
	/**
	 * Sorts searchResults in place with the value mapSearchMode derives from the request's
	 * free-search sort type.
	 */
	public static void sortResults(SearchResults searchResults, SearchRequest sr) throws Exception {
		int searchModeType = mapSearchMode(
			searchResults,
			sr.getFreeSearchSortType()
		);
		searchResults.sort(searchModeType);
	}
	
	public List searchFiles(UserSession session, int direction, int lastViewedRecord,
		int rowsPerPage, String criteria, int maxBlockSize) throws Exception {
		
		List filtered = null;

		// A null criteria returns null without touching session.retryCount.
		if(criteria==null) 
			return null;

		// retryCount gets the full hit count before paging, so callers can report the total while
		// filtered holds one page; if the backend returns null, null is returned and retryCount
		// keeps its old value.
		List list = backend.listByCode(criteria);		
		if(list!=null){
			session.retryCount = list.size();
			filtered = ListPager.getInstance().getPageIndexed(session,
					direction, lastViewedRecord, rowsPerPage, list, maxBlockSize, false);
		}
		return filtered;
	}
	
	public List getFileResourcesByBarCode(UserSession session, String bar_code) throws Exception {
		List list = new LinkedList();
		DocumentInfo file = null;
		AccessManager am = AccessManager.getInstance();
		PreparedStatement ps = null;
		int doc_resid = 0;
		int total = 0;
		int par_id = 0;
		DbConnectionManager manager = null;
		Connection conn = null;
		try {
			AppConfig.getInstance();
			if(manager==null)
				manager = DbConnectionManager.getDefaultInstance();
			conn = manager.getConnection();
			// The bar code and the session's domain are both bound as parameters, so only rows in
			// that domain come back.
			ps = conn.prepareStatement("select r.doc_resource_id,r.parent_fr_id from doc_resources r left join doc_logicals l on (r.doc_resource_id = l.doc_resource_id) where l.bar_code = ? and r.domain_id = ?");			
			ps.setString(1, bar_code);		
			ps.setString(2,session.domainId);
			ResultSet rst = ps.executeQuery();
	
			while(rst.next()){
				total++;
				doc_resid = rst.getInt(1);
				// Row-level access is checked per resource with checkPermission(session, id, "R", 2);
				// rows that fail it are skipped but still counted in total.
				par_id = rst.getInt(2);
	
				if(am.checkPermission(session,doc_resid,"R",2)){
					file = ResultCollector.getInstance().loadSearchResult(session,par_id ,doc_resid ,false );
	
					if(file!=null){
						list.add(file);
					}
				}
	
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the caller gets the resources collected
			// before the failure and retryCount counts only the rows read so far.
			logger.error("DataResSearch:getSearchResultFileResource:",e);	
		} finally {
			// The statement is closed and the connection released whether the query succeeded or
			// not.
			if(ps!=null)
				ps.close();
			if(manager!=null)
				manager.releaseConnection(conn);
			ps = null;
		}
		session.retryCount = total;	
		return  list;	
	}
	

	/**
	 * Both search methods synchronize on the singleton, so calls into the shared backend run one
	 * at a time.
	 */
	public synchronized List search(String criteria) throws Exception {
		return backend.listByCode(criteria);
	}
	
	public synchronized List searchByCriteria(SearchRequest request) throws Exception {
		return backend.listByFilter(request);
	}
	
	/**
	 * Unlisted modes, including 0, 3 and anything outside 1 to 14, get the default 16; for example
	 * mode 2 yields 8 and mode 13 yields 0.
	 */
	public static int mapSearchMode(SearchResults searchResults, int mode){
		int searchModeType;
		switch(mode){
		case 1:
			searchModeType = 2;
			break;
		case 2:
			searchModeType = 8;
			break;
		case 4:
			searchModeType = 128;
			break;
		case 5:
			searchModeType = 1024;
			break;
		case 6:
			searchModeType = 4;
			break;
		case 7:
			searchModeType = 32;
			break;
		case 8:
			searchModeType = 2048;
			break;
		case 9:
			searchModeType = 512;
			break;
		case 10:
			searchModeType = 256;
			break;
		case 11:
			searchModeType = 64;
			break;
		case 12:
			searchModeType = 65536;
			break;
		case 13:
			searchModeType = 0;
			break;
		case 14:
			searchModeType = 131072;
			break;
		default:
			searchModeType = 16;
			break;
		}
		return searchModeType;
	}
	
	/**
	 * Same as fetchDocumentList except that it pages with getPageIndexed; a null backend list sets
	 * retryCount to 0 and returns null.
	 */
	public List fetchResults(UserSession session, SearchRequest sr, int maxBlockSize) throws Exception {
		List results = null;
		List list = searchByCriteria(sr);
		
		if(list!=null){
			session.retryCount = list.size();
			results = ListPager.getInstance().getPageIndexed(session, sr.getDirection(),
					sr.getLastRowId(), sr.getFilePathResId(), list, maxBlockSize, sr.isAllVersion());
		} else {
			session.retryCount = 0;
		}
		return results;
	}
	
	public List fetchDocumentList(UserSession session, SearchRequest sr, int maxBlockSize) throws Exception {
		List filtered = null;
		List list = searchByCriteria(sr);
		
		
		if(list!=null){
			session.retryCount = list.size();
			filtered = ListPager.getInstance().getPage(session, sr.getDirection(),
					sr.getLastRowId(), sr.getFilePathResId(), list, maxBlockSize, sr.isAllVersion());
		} else {
			session.retryCount = 0;
		}
		return filtered;
	}
	
	public String buildQueryString(SearchRequest request) throws Exception {
		return backend.buildQuery(request);
	}
	
	public String searchByName(String searchName, String pSearchString, boolean isFuzzy, boolean isStem,
			boolean isPhonic, boolean isWN, boolean isExactPhrase, int searchFor) throws Exception {
		String resStr = null;

		// A null or whitespace-only search string builds nothing and returns null.
		if(pSearchString != null && pSearchString.trim().length()>0){
			SearchRequest request = new SearchRequest(1);
			request.setFuzzySearch(isFuzzy);
			request.setStemming(isStem);
			request.setPhonicSearch(isPhonic);
			request.setWordNetSynonyms(isWN);		
			request.setExactPhrase(isExactPhrase);
			request.setSearchName(pSearchString);
			// searchName is placed as-is between double quotes inside the name condition.
			request.appendFileCondition("name \"" + searchName +"\"");
			request.setSearchFlag(searchFor);
			resStr = buildQueryString(request);		
		}
	
		return resStr;
	}
	
	
	public static List toDocumentList(SearchResults results){
		List list = null;
		if(results!=null){
			list = new LinkedList();
			for(int i = 0; i<results.getCount(); i++){
				
				// getNthDoc moves the results cursor to document i, and the getDoc calls that
				// follow read that document, so it must come first.
				results.getNthDoc(i);
				
				String path = results.getDocName();
				// Documents with no name are skipped, so the list can be shorter than getCount();
				// null results give null and zero hits give an empty list.
				if(path==null)
					continue;
				int docHits = results.getDocHitCount();
				String score = results.getDocDetailItem("_score");
	
				ResultItem item = new ResultItem(
					path, docHits, score
				);
				item.ids = results.getDocHits();				
				list.add(item);
			}
		}
		return list;
	}
	
}
