/*
 * Builds and refreshes a dtSearch full-text index over the active drive by configuring and running
 * IndexJob objects. getInstance creates the instance once and runs init, and init's loadConfig
 * copies the index path, log names, index name and include filters from AppConfig into static
 * fields. The folder to index is the active drive with "<+>" appended. updateIndex first checks
 * for the index file and runs createIndex when it is missing, then runs an add job and logs any
 * job errors. The three job methods are synchronized on the instance, so jobs started through it
 * run one after another.
 */
package asi.edmsapi;

import asi.edms.common.AccessManager;
import asi.edms.common.DocUtils;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import com.dtsearch.engine.IndexJob;
import com.dtsearch.engine.JobErrorInfo;
import com.dtsearch.engine.SearchJob;

import java.io.File;

public class DtSearchIndexer {
   
    private static SearchJob searchJob = new SearchJob();
    private static String indexPathBackup = null;
    /**
     * Set from Search.IndexToSearch; indexIfMissing looks for index_a.ix directly under this
     * directory.
     */
    private static String indexPath = null;
    private static boolean indexed = false;
    private static boolean errorFlag = false;   
    private static boolean updating = false;
    private static int maxResults = 2000;
    private static String commitLogName = "dtsLogCommit.log";
    private static String crashLogName = "dtsLogCrash.log";
    private static String pathSeparator = "`";
    private static String equalsSign = "=";
    private static int hitsPerPage = 64;
    private static String emptyText = "";
    private static String indexName = null;
    private static String foldersToIndex = null;
    private static String includeFilters = null;
    /**
     * Passed to both jobs; no shown code assigns it, so jobs run with it false.
     */
    private static boolean removeDeleted = false;
    private static boolean createFlag = false;
    private static boolean compressIndex = false;
    private static int zeroCount = 0;
    private static int defaultMaxResults = 2000;
    private static String indexLabel = null;
    private static String sessionKey = null;
    private AccessManager commonManager = null;
    private Logger logger = null;
    private boolean ready = false;
    private int batchSize = 1000;
    private DbConnectionManager config = null;    
    private static DtSearchIndexer instance = null;
    
    private DtSearchIndexer() {
        super();
    }

    /**
     * Only the first call's cfg is loaded; later calls return the existing instance and ignore
     * their argument.
     */
    public static DtSearchIndexer getInstance(AppConfig cfg) throws Exception {
        if (instance == null) {
            instance = new DtSearchIndexer();
            instance.init(cfg);
        }
        return instance;
    }
    
    /**
     * loadConfig runs before the logger is fetched, which is why loadConfig reports problems on
     * System.out instead of the logger.
     */
    public void init(AppConfig cfg) throws Exception{
        this.loadConfig(cfg);
        this.logger=Logger.getInstance();    
    }    
    
    /*
     * This method is used to load dtsearch related parameters from configuration.
     */
    private void loadConfig(AppConfig cfg) {
        String fr = null;
        try {            
            fr = cfg.getProperty("Search.IndexToSearch");
            // When the property is absent, indexPath keeps its previous value and only a console
            // message is printed.
            if (fr != null)
                DtSearchIndexer.indexPath = fr;
            else
                System.out
                        .println("!!!CANNOT LOAD CONFIGURATION FILE FOR SEARCH ENGINE (INDEXES_TO_SEARCH is null): "
                                + AppConfig.getConfigPath() + ". PLEASE CONTACT ADMINISTRATOR.");

            fr = cfg.getProperty("Search.Logging.Commit");
            if (fr != null)
                DtSearchIndexer.commitLogName = fr;

            fr = cfg.getProperty("Search.Logging.Crash");
            if (fr != null)
                DtSearchIndexer.crashLogName = fr;

            fr = cfg.getProperty("Search.Index.Name");

            if (fr != null)
                DtSearchIndexer.indexName = fr;

            // The concatenation always yields a non-null string, so the else branch below is never
            // taken.
            fr = DocUtils.getActiveDrive() + "<+>";
            if (fr != null)
                DtSearchIndexer.foldersToIndex = fr;
            else
                System.out.println("can not find index folder name in the cfg file: " + AppConfig.getConfigPath());

            fr = cfg.getProperty("Search.IncludeFilters");
            if (fr != null)
                DtSearchIndexer.includeFilters = fr;
            
            // Compression is switched on whatever the configuration says.
            DtSearchIndexer.compressIndex = true;                                    
            
        } catch (Exception ex) {
            // A failure stops loading at that point; fields assigned before it keep their new
            // values.
            ex.printStackTrace();
        }
        fr = null;

    }
    
    /**
     * Sets both the create and add actions, so one job makes a new index and fills it from the
     * configured folders; job errors are not read here.
     */
    public synchronized void createIndex() {
        IndexJob ij = new IndexJob();
        ij.setIndexName(DtSearchIndexer.indexName);
        ij.setIndexPath(DtSearchIndexer.indexPath);
        ij.setActionAdd(true);// indexjob add to existing index or folder
        ij.setFoldersToIndex(DtSearchIndexer.foldersToIndex);
        ij.setIncludeFilters(DtSearchIndexer.includeFilters);
        ij.setActionCompress(DtSearchIndexer.compressIndex);
        ij.setActionRemoveDeleted(DtSearchIndexer.removeDeleted);
        ij.setActionCreate(true);
        ij.setCreateCaseSensitive(false);
        ij.setCreateRelativePaths(false);
        ij.setCreateAccentSensitive(false);
        ij.execute();
        ij = null;
        
    } 
    
    /**
     * Returns true only when the index file was missing and a create job ran; e.g. indexPath
     * "D:\idx" is checked as "D:\idx\index_a.ix" on Windows.
     */
    private synchronized boolean indexIfMissing() throws Exception {
        boolean result = false;
        File dir = new File(indexPath+File.separator+"index_a.ix");
        if (!dir.exists() ) {
            result = true;
            this.createIndex();
        }
        return result;
    }
    
    public synchronized void updateIndex(String mode) throws Exception {
        // Runs first so that the add job below, which has create off, always has an index to add
        // to.
        this.indexIfMissing();
        IndexJob ij = new IndexJob();
        ij.setIndexName(DtSearchIndexer.indexName);
        ij.setIndexPath(DtSearchIndexer.indexPath);
        ij.setFoldersToIndex(DtSearchIndexer.foldersToIndex);
        ij.setIncludeFilters(DtSearchIndexer.includeFilters);
        ij.setActionAdd(true);// indexjob add to existing index or folder
        ij.setActionCompress(DtSearchIndexer.compressIndex);
        ij.setActionRemoveDeleted(DtSearchIndexer.removeDeleted);
        ij.setActionCreate(false);
        ij.setCreateCaseSensitive(false);
        ij.setCreateRelativePaths(false);
        ij.setCreateAccentSensitive(false);
        ij.execute();
        // Errors are joined into one log line; two messages "a" and "b" give "a-----b-----".
        JobErrorInfo errinfo = ij.getErrors();
        if (errinfo.getCount()>0) {
           String msg = "";
           for (int i=0;i<errinfo.getCount();i++) {
               msg = msg+errinfo.getMessage(i)+"-----";
           }
           this.logger.logError("SearchEngine:update Index Error:"+msg);
        }       
        ij = null;
        
    }
    
}
