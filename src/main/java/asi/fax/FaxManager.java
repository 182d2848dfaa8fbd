/*
 * Chooses a fax backend from the Fax_DefaultMode status value and sends one document to each of
 * several numbers through it. getInstance creates the single instance under a lock. Its init gets
 * the e-fax singleton and a new modem service, and send uses them.
 */
package asi.fax;

import asi.edms.data.StatusCache;
import asi.utility.Logger;

import java.io.File;
import java.util.Hashtable;

public class FaxManager {
	private Logger logger = null;

	private Hashtable pending = null;

	private static FaxManager instance = null;

	static String lock = "block";


	private EFaxService eFax = null;
	
	private FaxModemService modem = null;

	private FaxManager() {
	}

	public static FaxManager getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new FaxManager();
				instance.init();
			}
		}
		return instance;
	}

	public void init() throws Exception {
		this.logger = Logger.getInstance();
		this.eFax = EFaxService.getInstance();
		this.modem = new FaxModemService();
	}

	
	public void send(File document, String coveragePage, String[] faxNumbers) throws Exception{
		FaxSender sender = null;
		
		// A null mode leaves sender null, so nothing is sent and no error is raised; any unknown
		// mode throws instead.
		String mode = StatusCache.getValue("Fax_DefaultMode");
		
		if (mode != null){
			if (mode.equals("EFaxService")){
				sender = this.eFax;
				System.out.println("sending fax by EFAX");
			} else if (mode.equals("FaxModemService")){
				sender = this.modem;
				System.out.println("sending fax by fax modem");
			} else{
				throw new Exception("there is no fax server configured in the system");
			}
		}
		if (sender != null){
			// send through the specified server
			for(int i = 0;i <  faxNumbers.length;i++){
				try{
					sender.send(document, coveragePage, faxNumbers[i]);
				}catch(Exception e){
					logger.logException(e);
				}
			}
		}
	}
}
