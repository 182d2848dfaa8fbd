/*
 * Wraps asi.fax.FaxManager as a singleton. sendFile hands each fax to a new FaxSendThread, so the
 * caller returns before the send is done. The getters read fax settings by key: the modes from the
 * application config, and the rest from StatusCache.
 */
package asi.edmsapi;

import asi.utility.AppConfig;

import java.io.File;

public class FaxManager {
	private static FaxManager instance = null;
	static String lockObject = "block";
	private AppConfig appConfig =  null;
	private asi.utility.Logger exceptionLogger = null;
	private asi.fax.FaxManager faxService = null;

	/**
	 * No catch here, so a failure in init reaches the caller. The lock is the interned literal
	 * "block", the same monitor EdmsUserManager uses.
	 */
	public static FaxManager getInstance() throws Exception {
		if (instance == null) {
			synchronized (lockObject) {

				instance = new FaxManager();
				instance.init();

			}
		}
		return instance;
	}

	public void init() throws Exception {
		
		faxService = asi.fax.FaxManager.getInstance();
		exceptionLogger = asi.utility.Logger.getInstance();
		
	}

	/**
	 * The catch only covers creating and starting the thread. Errors during the send happen on
	 * that thread and are logged there.
	 */
	public void sendFile(File file, String description, String[] faxModes) throws Exception {
		try {
       
			(new FaxSendThread(faxService, file, description, faxModes)).start();
		} catch (Exception ex) {
			exceptionLogger.logException(ex);
		}
	}

	public String[] getFaxModes() throws Exception {
		String[] faxModes = null;
		// Splits on commas without trimming, so "A,B" gives ["A", "B"] while "A, B" gives ["A", "
		// B"]. A missing property gives null.
		String sModes = AppConfig.getInstance().getProperty("Fax.FaxMode");
		if(sModes != null)
		    faxModes  = sModes.split(",");	
		return faxModes;
	}

	public String getDefaultMode() {
		return asi.edms.data.StatusCache.getValue("Fax_DefaultMode");
	}

	public String getAllowedFiles(){
		return asi.edms.data.StatusCache.getValue("Fax_AllowdFiles");
	}
	public String getPort(){
		return asi.edms.data.StatusCache.getValue("Fax_Port");
	}
	
	public String getTimeout(){
		return asi.edms.data.StatusCache.getValue("Fax_Timeout");
	}
	
	public String getSendAreaCode(){
		return asi.edms.data.StatusCache.getValue("Fax_SendAreaCode");
	}
	
	public String getIntCode(){
		return asi.edms.data.StatusCache.getValue("Fax_IntCode");
	}
	

	public String getEFaxAccount() {
		return asi.edms.data.StatusCache.getValue("Fax_EFaxAccount");
	}

	public String getFileSizeLimit() {
		return asi.edms.data.StatusCache.getValue("Fax_FileSize");
	}
}
