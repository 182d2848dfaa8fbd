package asi.edmsapi;

import asi.edms.data.PrintDao;
import asi.edms.data.PrintTask;
import asi.edms.data.RecordKey;

import java.io.FileInputStream;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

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

	public synchronized void runService() throws Exception {
		List tasks = PrintDao.listPendingPrintTasks();
		List printers = PrintDao.listSystemPrinters();
		for (int i = 0; i < tasks.size(); i++) {
			PrintTask task = (PrintTask) tasks.get(i);
			PrintService service = findService(printers, task.getPrinterId());
			if (service == null)
				continue;
			FileInputStream in = new FileInputStream(task.getPhysicalPath());
			try {
				DocPrintJob job = service.createPrintJob();
				job.print(new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null), null);
			} finally {
				in.close();
			}
			PrintDao.markPrintTaskFinished(task.getTaskId());
		}
	}

	/** The system printer whose record (printed as "id#name#type") has the given id. */
	private PrintService findService(List printers, int printerId) {
		for (int i = 0; printers != null && i < printers.size(); i++) {
			RecordKey printer = (RecordKey) printers.get(i);
			if (printer.toString().startsWith(printerId + "#")) {
				PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
				for (int j = 0; j < services.length; j++)
					if (services[j].getName().equals(printer.getRecordName()))
						return services[j];
			}
		}
		return null;
	}
}
