/*
 * Prints each pending print task on the system printer it names and marks the task finished. Tasks
 * whose printer is unknown or not installed are skipped and stay pending for a later run.
 */
package asi.edmsapi;

import asi.edms.data.FileDoc;
import asi.edms.data.PrintDao;
import asi.edms.data.PrintTask;
import asi.edms.data.RecordKey;

import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Sends the pending print tasks to their system printers and marks them finished.
 */
public class ServerController {

	private static ServerController instance = null;

	public static synchronized ServerController getInstance() {
		if (instance == null)
			instance = new ServerController();
		return instance;
	}

	/**
	 * Synchronized, so runs on this instance don't overlap.
	 */
	public synchronized void runService() throws Exception {
		List tasks = PrintDao.listPendingPrintTasks();
		List printers = PrintDao.listSystemPrinters();
		for (int i = 0; i < tasks.size(); i++) {
			PrintTask task = (PrintTask) tasks.get(i);
			PrintService service = findService(printers, task.getPrinterId());
			if (service == null)
				continue;
			FileDoc doc = new FileDoc(task.getPhysicalPath(), DocFlavor.INPUT_STREAM.AUTOSENSE);
			try {
				service.createPrintJob().print(doc, null);
			} finally {
				// The file stream is closed whether or not printing fails; on failure the
				// exception ends the run before the task is marked.
				doc.getStreamForBytes().close();
			}
			PrintDao.markPrintTaskFinished(task.getTaskId());
		}
	}

	/** The print service of the system printer whose uid (the record type, what a task stores) is given. */
	private PrintService findService(List printers, int printerId) {
		for (int i = 0; printers != null && i < printers.size(); i++) {
			RecordKey printer = (RecordKey) printers.get(i);
			if (printer.getRecordType() == printerId) {
				// The installed print service is matched by the printer record's name.
				PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
				for (int j = 0; j < services.length; j++)
					if (services[j].getName().equals(printer.getRecordName()))
						return services[j];
			}
		}
		return null;
	}
}
