/*
 * Shows and saves the printer lists. renderPrinterPanel fills the "oe_printers_panel" template
 * with menu parts, "G76." labels and two option lists. One list holds the printers
 * PrintHelper.findPrinters discovers, and the other holds those PrintHelper.getPrinters already
 * has registered. buildOptions turns each RecordKey into an option whose value is its record type
 * and whose text is its escaped record name. savePrinters parses the posted "printers" string and
 * replaces the registered set.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.RecordKey;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.PrintHelper;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class PrinterPanel {
	private static PrinterPanel instance = null;
	private Logger logger = null;
	private static String lock = "BLOCK";

	private PrinterPanel() {		
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The null check and the creation both run inside the synchronized block, so concurrent first
	 * calls build only one instance.
	 */
	public static PrinterPanel getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new PrinterPanel();
				instance.init();				
			}
		}
		return instance;
	}

	private void init() throws Exception {
		;		
	}
	
	/**
	 * Any failure while building or writing the page is printed, then rethrown wrapped in a
	 * ServletException.
	 */
	public void renderPrinterPanel(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		try {
			PrintWriter out = response.getWriter();
			TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_printers_panel").createRenderer();
			
			renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
			renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
			renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
			renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "black_keyboard.gif", session));
			LabelResources.getInstance().populateLabels(renderer, "G76.", session.getLocale());
			renderer.set("actionURL", request.getRequestURI());
			renderer.set("SystemPrinterList", this.getSystemPrinterList());
			renderer.set("RegisteredPrinterList", this.getRegisteredPrinterList());
			
			renderer.write(out);			
			out.flush();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
	
	private String getSystemPrinterList() throws Exception {
		List printers = PrintHelper.findPrinters();
		return this.buildOptions(printers);
	}

	private String getRegisteredPrinterList() throws Exception {
		List printers = PrintHelper.getPrinters();
		return this.buildOptions(printers);
	}


	/**
	 * Returns "" for a null or empty list. Otherwise each item must be a RecordKey. For example,
	 * type 3 with name "A&B" gives <option value="3">A&amp;B</option>, and the options are
	 * concatenated in list order.
	 */
	private String buildOptions(List printers) {
		
		if (printers == null)
			return "";
		
		String rtn = "";
		if (printers.size() > 0) {
			for (int i=0; i<printers.size(); i++) {
				RecordKey rk = (RecordKey) printers.get(i);				
				rtn = rtn + "<option value=\"" + String.valueOf(rk.getRecordType()) + "\">" + escapeHtml(String.valueOf(rk.getRecordName())) + "</option>";
			}
		}
		return rtn;		
	}
	
	/**
	 * Replaces the five HTML-special characters with entities. The input must be non-null;
	 * buildOptions passes it through String.valueOf, which turns a null name into the text "null".
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void savePrinters(UserSession session, HttpServletRequest request) throws Exception {
		String printers = request.getParameter("printers");
		// A missing or empty value returns before clearPrinters, so the existing registrations
		// stay.
		if (printers == null || printers.equals(""))
			return;
		PrintHelper.clearPrinters();
		// The expected format is "name:type" pairs joined by "::". For example, "P1:2::P2:5" saves
		// (P1,2) and (P2,5). An entry without a ":" part throws ArrayIndexOutOfBoundsException,
		// and a non-numeric type throws NumberFormatException; either happens after clearPrinters
		// has already run.
		String[] printerList = printers.split("::");
		// A single RecordKey is reset and passed to savePrinter for every entry.
		RecordKey rk = new RecordKey();
		for (int i=0; i<printerList.length; i++) {
			String[] pr = printerList[i].split(":");
			rk.setRecordName(pr[0]);
			rk.setRecordType(Integer.parseInt(pr[1]));
			PrintHelper.savePrinter(rk);
		}		
	}
	
}
