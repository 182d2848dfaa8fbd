/*
 * Decides from the Search.Engine setting whether full-text indexing is on and, if it is, starts
 * index runs in the background. initialize turns it on only for "true" in any letter case and then
 * fetches the DtSearchIndexer singleton. startIndexing hands the indexer, mode and logger to an
 * AsyncCallThread and returns without waiting; with the feature off it does nothing. Errors in
 * either step are logged, not thrown.
 */
package asi.edmsapi;

import asi.utility.AppConfig;
import asi.utility.Logger;

public class IndexManager {
	
	private static IndexManager instance = null;
	static String lock = "block";
	private boolean enabled = false;
	private Logger logger = null;
	private AppConfig config = null;
	private DtSearchIndexer searchEngine = null;

	public static IndexManager getInstance(AppConfig cfg) throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new IndexManager();
				instance.initialize(cfg);
			}
		}
		return instance;
	}
	
	public void initialize(AppConfig cfg) throws Exception{
	    try {
    		this.config = cfg;
    		this.logger=Logger.getInstance();
    		String engineSetting = cfg.getProperty("Search.Engine");
    		if (engineSetting != null && engineSetting.toUpperCase().equals("TRUE"))
    		    this.enabled = true;
    		if (enabled==true)
    		    searchEngine = DtSearchIndexer.getInstance(cfg);
	    }
	    catch (Exception et) {
	        this.logger.logException(et);
	    }
	}
	
	public void startIndexing(String mode) throws Exception{
	    if (this.enabled) {
	        try {
		        AsyncCallThread ad = new AsyncCallThread(this.searchEngine, mode, this.logger);
		        ad.start();
	        }catch (Exception e) {
	            this.logger.logException(e);    
	    	}
	    }
	}
    
}
