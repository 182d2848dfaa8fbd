/*
 * Runs database caching off the calling thread: once started, it fetches the shared render pool
 * manager and has it register each rendering-engine database, logging any exception instead of
 * letting it end the thread silently.
 */
package asi.e2vault;

import asi.utility.AppConfig;
import asi.utility.Logger;

public class DatabaseLoaderThread extends Thread{
	// -------------------------------------------------------------------------
	// member data
	private AppConfig config = null;
	private Logger logger = null;
	// -------------------------------------------------------------------------
	public DatabaseLoaderThread(AppConfig p){
		this.config = p;
	}
	// -------------------------------------------------------------------------
	public void run(){
		try{
			logger = Logger.getInstance();
			RenderPoolManager renderManager = RenderPoolManager.getInstance();
			renderManager.cacheDatabases();
		}catch(Exception e){
			logger.logException(e);
		}
	}
}
