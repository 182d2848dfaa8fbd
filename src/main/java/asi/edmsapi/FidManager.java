/*
 * Produces a file id for a request by handing it to a pluggable service chosen by the request's
 * mode, and falls back to the current timestamp text when no id results. The singleton's init
 * reads the comma-separated FileIDMode setting, fetches one service per mode from ServiceManager,
 * initialises each with the config and stores it in the table. getFileId then routes each request
 * through lookupFid to the service registered for its mode. Any failure while looking up or
 * resolving is rethrown as ApiException, and only the message is kept.
 */
package asi.edmsapi;

import asi.utility.AppConfig;
import asi.utility.ComponentLoader;
import asi.utility.Logger;
import asi.utility.ServiceManager;

import java.sql.Timestamp;
import java.util.Hashtable;

public class FidManager {
    private AppConfig config = null;
    private Logger logger = null;
    private ComponentLoader auditLog = null;
    /**
     * Only init fills this table, so a mode missing from FileIDMode has no entry and lookupFid
     * logs it and yields null.
     */
    private Hashtable fidServices = null;  // key: file id generating service name 
                                           // value: file id service
    
    
    private static FidManager instance = null;
    
    private FidManager(){
    }
     
    /**
     * The first call creates the instance and runs init. Later calls return the same object and do
     * not re-read the configuration, so modes added to the config afterwards are not picked up by
     * this instance.
     */
    public static FidManager getInstance() throws Exception{
        if(instance == null){
            instance = new FidManager();
            instance.init();
        }
        
        return instance;
    }
    
    public static String getFileId(FidRequest request) throws ApiException{
        FidManager manager = null;
        String fileId = null;
        
        try{
            manager = FidManager.getInstance();            
            fileId = manager.lookupFid(request);
            
            // A null id, from an unknown mode or a service returning null, becomes the Timestamp
            // text of the current time in yyyy-mm-dd hh:mm:ss.fffffffff form.
            if(fileId == null){
                fileId = new Timestamp(System.currentTimeMillis()).toString();
            }
        }
        catch(Exception e){
            throw new ApiException(e.getMessage());
        }
                
        return fileId; 
    }
    
    public static String[] getFileIdModes() throws ApiException{
        AppConfig config = null;
        String modeStr = null;
        String[] modes = null;
        
        try{
            config = AppConfig.getInstance();
            modeStr = config.getProperty("FileIDMode");
            
            if(modeStr != null){
                // The split does not trim, so "a, b" yields the modes "a" and " b". A missing
                // property returns null rather than an empty array.
                modes = modeStr.split(",");
            }
        }
        catch(Exception e){
            throw new ApiException(e.getMessage());
        }
        
        return modes;
    }
    
    private String lookupFid(FidRequest request) throws ApiException{
        String fileId = null;
        // The service is found by the exact mode string that was registered from the config.
        FidService service = (FidService)fidServices.get(request.getMode());
        
        if(service != null){
            try{
                fileId = service.resolveFid(request);                
            }
            catch(Exception e){
                throw new ApiException(e.getMessage());
            }
        }
        else{
            // An unknown mode is only logged and returns null, and getFileId turns that null into
            // a timestamp id.
            logger.error("System cannot find FID service: " + request.getMode());
        }
        
        return fileId;                                               
    }
    
    
    public void init(){
        try{
            config = AppConfig.getInstance();
            fidServices = new Hashtable();
            
            ServiceManager manager = ServiceManager.getInstance();
            logger = Logger.getInstance();
            auditLog = ComponentLoader.getInstance(config);
            String[] modes = getFileIdModes();
                        
            if(modes != null){
                for(int i=0; i<modes.length; i++){
                    // Each mode must be a name that ServiceManager resolves to a FidService. The
                    // first failure ends the loop and is only logged, so the modes before it stay
                    // registered and the rest are absent.
                    FidService service = (FidService)manager.getService(modes[i]);
                    service.init(config);
                    fidServices.put(modes[i], service);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            logger.logException(e);
        }
    }
}
