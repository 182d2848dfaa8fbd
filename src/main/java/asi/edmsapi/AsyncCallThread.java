package asi.edmsapi;

import asi.utility.Logger;

/**
  * Calls DtSearchIndexer.updateIndex on a separate thread.
  */
public class AsyncCallThread extends Thread{
	private DtSearchIndexer handler = null;
	private String input = null;
	private Logger errorLogger = null;


	// constructor
	public AsyncCallThread(DtSearchIndexer h, String data, Logger logger) {
		handler = h;
		input = data;
		errorLogger = logger;
	}


	/**
	 * Any exception from updateIndex is logged and the thread ends; a null handler or logger makes
	 * it throw.
	 */
	public void run() {
		try {
			handler.updateIndex(input);
		}catch(Exception e) {
			// if an error occurs, the error is only logged
			errorLogger.logException(e);
		}
	}
} // end of AsyncCallThread
