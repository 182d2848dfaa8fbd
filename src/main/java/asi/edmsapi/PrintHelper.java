/*
 * Static helpers for printing that delegate storage to PrintDao: system printer records, print
 * task logs and per-document print limits. tryAddPrintJob enforces the print quota before logging
 * a task. findPrinters lists the print services the JVM can see, and isPrintable checks a file
 * name against a configured extension list that is read once and then cached.
 */
package asi.edmsapi;

import asi.edms.data.PrintDao;
import asi.edms.data.RecordKey;
import asi.utility.AppConfig;

import java.util.LinkedList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintHelper {

	/**
	 * Comma-separated extension list, loaded lazily from the "Doc.Printable.List" setting and kept
	 * for the life of the class.
	 */
	private static String printableExtensions = null;
	
	public static void savePrinter(RecordKey pData) throws Exception {
		PrintDao.insertSystemPrinter(pData);
	}
	
	@SuppressWarnings("unchecked")
	public static List getPrinters() throws Exception {
		return PrintDao.listSystemPrinters();
	}
	
	public static void clearPrinters() throws Exception {
		PrintDao.deleteSystemPrinters();
	}
	
	public static int getPrintJobCount(int docResourceId) throws Exception {
		return PrintDao.countPrintTasks(docResourceId);
	}

	/**
	 * The limit is the document's own maximum, or the document type's maximum when the document's
	 * is 0; a final limit of 0 means unlimited. Example: document limit 0, type limit 3 and 2
	 * logged tasks gives 2 < 3, so a task is inserted and true is returned; with 3 logged tasks
	 * nothing is inserted and false is returned.
	 */
	public static boolean tryAddPrintJob(int docResourceId, int printerId, String userId,
			String clientIp) throws Exception {
		boolean added = false;
		int allotted = 0;
		int totalJobs = PrintDao.countPrintTasks(docResourceId);
		allotted = PrintDao.getMaxPrintCount(docResourceId);
		if (allotted == 0) {
			allotted = PrintDao.getTypeMaxPrintCount(docResourceId);
		}
		if (totalJobs < allotted || allotted == 0) {
			PrintDao.insertPrintTask(docResourceId, printerId, userId, clientIp);
			added = true;
		}
		return added;
	}
	
	public static int getMaxPrints(int docResourceId) throws Exception {
		return PrintDao.getMaxPrintCount(docResourceId);
	}
	
	public static void setMaxPrints(int docResourceId, int maxPrintCount) throws Exception {
		PrintDao.setPrintLimit(docResourceId, maxPrintCount);
	}
	
	@SuppressWarnings("unchecked")
	public static List getPrintJobs(int docResourceId) throws Exception {
		return PrintDao.listPrintLogs(docResourceId);
	}
	
	@SuppressWarnings("unchecked")
	public static List findPrinters() throws Exception {
		RecordKey pData = null;
		List result = null;
		PrintService zPrinters[] = PrintServiceLookup.lookupPrintServices(null, null);
		if (zPrinters.length > 0) {
			result = new LinkedList();
			for (int i = 0; i < zPrinters.length; i++) {
				pData = new RecordKey();
				pData.setRecordName(zPrinters[i].getName());
				// The record type is the name's hashCode, so it can be negative and equal names
				// give equal types.
				pData.setRecordType(zPrinters[i].getName().hashCode());
				result.add(pData);
			}
		}
		return result;
	}
	
	/**
	 * The path is upper-cased but the configured entries are neither upper-cased nor trimmed.
	 * "report.pdf" therefore matches the entry "PDF" but not "pdf" or " PDF". If the setting is
	 * missing, the cache stays null, so the lookup repeats on each call and the result is false.
	 */
	public static boolean isPrintable(String path) throws Exception {
		boolean result = false;
		String sFileName = path.toUpperCase();
		if (printableExtensions == null) {
			printableExtensions = AppConfig.getInstance().getSetting("Doc.Printable.List");
		}
		if (printableExtensions != null) {
			String[] zExtensions = printableExtensions.split(",");
			for (int i = 0; i < zExtensions.length; i++) {
				if (sFileName.endsWith("." + zExtensions[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
