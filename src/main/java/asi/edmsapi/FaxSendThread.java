/*
 * Runs one fax send on its own thread. The constructor captures the fax service, file, description
 * and modes, and run passes them to faxService.send. Any exception is printed and logged, because
 * run cannot throw checked exceptions.
 */
package asi.edmsapi;

import java.io.File;

public class FaxSendThread extends Thread {
	private asi.fax.FaxManager faxService = null;
	private File file = null;
	private String[] faxModes = null;
	private String description = null;
	private asi.utility.Logger exceptionLogger = null;
	
	public FaxSendThread(asi.fax.FaxManager faxService, File file, String description, 
			                     String[] faxModes) {
			this.faxService = faxService;
			this.file = file;
			this.description = description;
			this.faxModes = faxModes;
	}
	
	/**
	 * Execute a task.
	 */
	public void run() {
		try {
			exceptionLogger = asi.utility.Logger.getInstance();
			faxService.send(file, description, faxModes);
		} catch (Exception e) {
			e.printStackTrace();
			exceptionLogger.logException(e);
		}
	}
	
}
