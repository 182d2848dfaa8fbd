/*
 * Runs searches against a named index through the native SearchJNI library and turns its
 * "::"-delimited reply into lists of ResultItem. flush must run before any search: it loads the
 * index name and timeout from configuration and caches the active drive, all in static fields
 * shared by every instance. listByCode runs a plain key search, and listByFilter runs a full-text
 * search built from a SearchRequest. buildQuery returns the search context string for the same
 * request options without running a search.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.edms.common.DocUtils;
import asi.searchlib.SearchJNI;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.util.LinkedList;
import java.util.List;

public class SearchService implements RecordLookup {
	private Logger logger = null;
	private static String rootPath = null;
	private static String indexName = null;
	private static boolean dirty = false;
	private static boolean crashed = false;
	private static boolean ready = false;
	private static int commitBatch = 2000;
	private static String commitLogName = "dtsLogCommit.log";
	private static String crashLogName = "dtsLogCrash.log";
	private static String quoteToken = "`";
	private static String equalsToken = "=";
	private static int fieldLimit = 64;
	private static String prefix = "";
	private static String suffix = null;
	private static String lastError = null;
	private static String activeDrive = null;
	public static int maxRetries = 3; 
	private static int pageSize = 2000;
	private static int maxResults = 50000;
	
	private static int timeout = 0;

	private AccessManager accessManager = null;
	private SearchManager searchManager = null;

	/**
	 * Throws when Search.IndexToSearch is not configured, but the timeout has already been read by
	 * then. A non-numeric Search.Timeout makes Integer.parseInt throw NumberFormatException before
	 * the index check is reached.
	 */
	public synchronized void flush() throws Exception {
		AppConfig appConfig = AppConfig.getInstance();
		logger = Logger.getInstance();
		loadSettings(appConfig);
		prepare();		
		indexName = appConfig.getProperty("Search.IndexToSearch");
		if (indexName == null) { 
			throw new Exception("No Index File Name found");
		}		
		
		activeDrive = DocUtils.getActiveDrive();
	}	

	/**
	 * Settings that are absent leave the current static values unchanged.
	 */
	private void loadSettings(AppConfig appConfig) throws Exception {
		String param = null;

		param = appConfig.getProperty("Search.IndexToSearch");
		if (param != null) {
			indexName = param;
		}		
		
		param = appConfig.getProperty("Search.Timeout");
		if (param != null) {
			timeout = Integer.parseInt(param);
		}
		
	}
	
	private void prepare() {
	}
	
	public synchronized List listByCode(String key) throws Exception {
		SearchJNI jni = SearchJNI.getInstance();
		String result = jni.search(indexName, key);
		
		return parseResults(result);
	}
	
	/**
	 * Splits the reply on "::" and keeps each part longer than one character after trimming;
	 * "a1::x::b2" yields two items, for "a1" and "b2". A null reply gives a null list rather than
	 * an empty one, so callers must handle both.
	 */
	private List parseResults(String result) {
		List list = null;
		int i = 0;
		
		if (result != null) {
			String[] allparts = result.split("::");
			if (allparts != null) {
				list = new LinkedList();
				for (i=0; i<allparts.length; i++) {
					String part = allparts[i];
					if (part != null && part.trim().length() > 1) {
						ResultItem ritem = new ResultItem(part);
						list.add(ritem);
					}
				}
			}		
		}
		return list;
	}
	
	/**
	 * Passes the request's name, condition and option flags straight to the native full-text
	 * search over the configured index.
	 */
	public synchronized List listByFilter(SearchRequest request) throws Exception {		
		SearchJNI jni = SearchJNI.getInstance();
		String fileName = request.getSearchName();
		String fileCondition = request.getFileCondition();
		boolean phonicSearch = request.isPhonicSearch(); 
		boolean stemming = request.isStemming();
		boolean wordNetSynonyms = request.isWordNetSynonyms();
		boolean fuzzySearch = request.isFuzzySearch();
		int searchFlagCode = request.getSearchFlagCode();

		String result = jni.fullTextSearch(indexName, fileName, fileCondition, phonicSearch, stemming, wordNetSynonyms, fuzzySearch, searchFlagCode);
		
		return parseResults(result);
	}
	
	/**
	 * Unlike the search methods, this one is not synchronized, and it echoes the file condition to
	 * standard output.
	 */
	public String buildQuery(SearchRequest request) throws Exception {
		SearchJNI jni = SearchJNI.getInstance();
		String fileName = request.getSearchName();
		String fileCondition = request.getFileCondition();
		System.out.println("file condition: " + fileCondition);
		boolean phonicSearch = request.isPhonicSearch(); 
		boolean stemming = request.isStemming();
		boolean wordNetSynonyms = request.isWordNetSynonyms();
		boolean fuzzySearch = request.isFuzzySearch();
		int searchFlagCode = request.getSearchFlagCode();

		return jni.getSearchContext(indexName, fileName, fileCondition, phonicSearch, stemming, wordNetSynonyms, fuzzySearch, searchFlagCode);
	}
}
