package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.edms.common.DocUtils;
import asi.utility.AppConfig;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import com.dtsearch.engine.FileConverter;
import com.dtsearch.engine.JobErrorInfo;
import com.dtsearch.engine.SearchJob;
import com.dtsearch.engine.SearchResults;

import java.util.List;

public class SearchEngine implements RecordLookup {

    private Logger logger = null;
    private static String profileName = null;
    private static String indexPath = null;
    
    
    
    private static boolean loggingEnabled = false;
    private static boolean debugMode = false;
    private static boolean verbose = false;


    private static int maxFilesToRetrieve = 2000;

    private static String commitLogFileName = "dtsLogCommit.log";
    private static String crashLogFileName = "dtsLogCrash.log";



    private static String escapeChar = "`";
    private static String assignmentSeparator = "=";



    private static int maxQueryLength = 64;
    private static String defaultPrefix = "";


    private static String lastSearchError = null;
    private static String pendingRequest = null;
    private static String lastIndexTime = null;






    /************************* search parameters ******************************************/
    public static int fuzzinessLevel = 3;
    private static int maxPageSize = 2000;
    private static int maxOutputSize = 50000;
    /**
     * Zero until flush reads Search.Timeout; passed unchanged to every job.
     */
    private static int searchTimeoutSeconds = 0;
    

    private AccessManager accessManager = null;
    private SearchManager searchManager = null;


    public synchronized void flush() throws Exception
    {

        AppConfig config = AppConfig.getInstance();
        logger = Logger.getInstance();
        loadSettings(config);
        clearState();
		// Read again after loadSettings; a missing property sets indexPath to null and flush
		// throws before lastIndexTime is updated.
		indexPath = config.getProperty("Search.IndexToSearch");
		if (indexPath == null) {
			throw new Exception("No Index File Name found");
		}
        lastIndexTime = DocUtils.getActiveDrive();

    }
    private void loadSettings(AppConfig config) throws Exception
    {
		
        String sDir = config.getProperty("Search.IndexToSearch");
        if (sDir != null)
        {
            indexPath = sDir;
        }
		
		String sTime = config.getProperty("Search.Timeout");
		if (sTime != null) {
			// A non-numeric Search.Timeout throws NumberFormatException out of flush; a missing
			// one keeps the previous timeout.
			searchTimeoutSeconds = Integer.parseInt(sTime);
		}

    }
    private void clearState()
    {
       
    }

    public synchronized List listByCode(String keyword) throws Exception{

		SearchResults results = null;

		if (keyword != null)
		{
			SearchJob job = new SearchJob();
			job.setRequest(keyword);
			job.setTimeoutSeconds(searchTimeoutSeconds);

			job.setIndexesToSearch(indexPath);
			
			job.setMaxFilesToRetrieve(maxFilesToRetrieve);
			// Fixed flag value, the same one listByFilter uses for search flag 0.
			job.setSearchFlags(295168);
			
			job.execute();
			JobErrorInfo errors = job.getErrors();
			// Engine errors are only logged as warnings and the job's results are still used.
			// logger is set only by flush, so flush must have run on this instance before a search
			// reports errors.
			if (errors.getCount() > 0) 
			{
				String errMsg = "";
				for (int j=0; j< errors.getCount(); j++) {
					errMsg += errors.getMessage(j) + "\r\n";
				}
				logger.warn("SearchEngine:executeFullTextSearch:Search Error Message:\n"
				+ errMsg);
			}

			results = job.getResults();			
			results.sort(16); 
		
		}
		return SearchBackend.toDocumentList(results);
	}
    
    public synchronized List listByFilter(SearchRequest search) throws Exception {

    	SearchResults results = null;

		if (search != null)
		{
			String keyword = search.getSearchName();
			// A null request or a blank search name skips the search and passes null results on.
			if (!ValueUtil.isBlank(keyword))
			{
				SearchJob job = new SearchJob();

				////////////////////////////////////////////////////////
				//** If it's a phrase search, set quotation marks**///
				if (search.getSearchFlag() == 2) {
					job.setRequest("\"" + keyword + "\"");
				} else {
					job.setRequest(keyword);
				}

				// flags 2 and 3 keep the job's default search flags
				if (search.getSearchFlag() == 0) {
					job.setSearchFlags(295168);
				} else if (search.getSearchFlag() == 1) {
					// Flag 1 gets the other fixed value; 0 and any value outside 0 to 3 get the
					// same value as listByCode.
					job.setSearchFlags(164096);
				} else if (search.getSearchFlag() != 2 && search.getSearchFlag() != 3) {
					job.setSearchFlags(295168);
				}


				job.setIndexesToSearch(indexPath);
//define timeout
				job.setTimeoutSeconds(searchTimeoutSeconds);

//defining max return
				job.setMaxFilesToRetrieve(maxFilesToRetrieve);


				job.setPhonicSearching(search.isPhonicSearch());
				job.setStemming(search.isStemming());
				job.setSynonyms(search.isWordNetSynonyms());
				// fuzzinessLevel is public and static, so one change affects all instances; it
				// applies only when the request asks for fuzzy search.
				if ( search.isFuzzySearch() ) {
					job.setFuzziness(fuzzinessLevel);
				}
				if (search.getFileCondition() != null)
				{
					job.setFileConditions(search.getFileCondition());
				}
				job.execute();

				//** Get any errors that occurred during the search **//
				JobErrorInfo errors = job.getErrors();
				if (errors.getCount() > 0) {
					String errMsg = "";
					for (int j=0; j< errors.getCount(); j++) {
						errMsg += errors.getMessage(j) + "\r\n";
					}
					logger.warn("ContentSearch:executeFullTextSearch: " + errMsg);
				}
				results = job.getResults();
				// Unlike listByCode, the sort order here depends on the request.
				SearchBackend.sortResults(results, search);
			}

		}
        return SearchBackend.toDocumentList(results);
    }

    public String buildQuery(SearchRequest search) throws Exception {

		FileConverter convert = null;
		String sResults = null;
		// Runs the full filter search and uses only the first item of the converted list.
		List results = listByFilter(search);				
		
		// No hits returns null.
		if (results != null && results.size() != 0) {
			ResultItem hit = (ResultItem)results.get(0);			        			

			convert = new FileConverter();
			// The hit's name is both the file to convert and the base href of the output.
			convert.setInputFile(hit.name);
    		convert.setOutputToString(true);
			convert.setOutputFormat(238);
			convert.setOutputStringMaxSize(maxOutputSize);
			convert.setBaseHref(hit.name);
			// Each hit in hit.ids is wrapped in a span of class SearchHighLight; output size is
			// capped by maxOutputSize (50000).
			convert.setBeforeHit("<span class=\"SearchHighLight\">");
			convert.setAfterHit("</span>");
		
			convert.setHits(hit.ids);		
			convert.execute();
			sResults = convert.getOutputString();
			
		}
		return sResults;	
	}
}
