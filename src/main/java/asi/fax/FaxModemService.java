/*
 * Sends a document to a fax machine through a serial fax modem using the RFax library. send reads
 * the whole file and puts any cover text in front of it. It chooses HTML rendering for .html or
 * .htm files and normalizes the number before handing off to sendPage. sendPage draws the text
 * onto an 800 by 1000 page image and sets up a FaxModem from static settings plus the port and
 * timeout in StatusCache. It then opens the modem, dials and closes. The object registers itself
 * as the modem's status listener, but faxProgress ignores every event.
 */
package asi.fax;

import asi.edms.data.StatusCache;
import asi.utility.FileUtil;

import com.java4less.rfax.FaxModem;
import com.java4less.rfax.FaxProducer;
import com.java4less.rfax.FaxStatusListener;
import com.java4less.rfax.HtmlFaxProducer;
import com.java4less.rfax.TextFaxProducer;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FaxModemService implements FaxStatusListener, FaxSender {
	private static FaxModemService instance = null;

	private static String lock = "block";

	/**
	 * Sent to the modem as its init string only when non-empty.
	 */
	private static String initString = "ATV1Q0";

	private static int faxClass = 1;

	private static boolean dialTone = true;

	private static int flowControl = 2;

	/**
	 * Passed unchanged as the modem's RTS/CTS flow control command.
	 */
	private static String flowControlRtsCts = "";
	
	/**
	 * Defaults to COM4; a configured Fax_Port is upper-cased, so "com2" becomes "COM2".
	 */
	private String getPort(){
		String comPort = "COM4";
		String port = StatusCache.getValue("Fax_Port");
		if (port != null && port.length() > 0){
			comPort = port.toUpperCase(); // to upper case
		}
		return comPort;
	}
	
	/**
	 * Defaults to 60; a Fax_Timeout that is not an integer also falls back to 60.
	 */
	private int getTimeout(){
		int timeout = 60;
		try{
			String to = StatusCache.getValue("Fax_Timeout");
			if (to != null && to.length() > 0){
				timeout = Integer.parseInt(to);
			}
		} catch(NumberFormatException nfe){
			timeout = 60;
		}
		return  timeout;
	}

	/**
	 * Area code treated as local by normalizeNumber; defaults to "416".
	 */
	private String getSendAreaCode(){
		String areaCode = "416"; // default
		String returnCode = StatusCache.getValue("Fax_SendAreaCode");
		if (returnCode != null && returnCode.length() > 0){
			areaCode = returnCode;
		}
		return  areaCode;
	}
	
	/**
	 * Prefix put before non-local numbers by normalizeNumber; defaults to "011".
	 */
	private String getIntCode(){
		String intCode = "011"; // default
		String returnCode = StatusCache.getValue("Fax_IntCode");
		if (returnCode != null && returnCode.length() > 0){
			intCode = returnCode;
		}
		return  intCode;
	}
	
	//sends the message via modem to a fax machine
	// if completed return true.
	public boolean sendPage(String faxNumber, String messageBody, boolean html){
		
		FaxProducer producer = null;

		if (html) {
			producer = new HtmlFaxProducer();
			((HtmlFaxProducer) producer).text = new String[] { messageBody };
			// Make the sheet big enough for a page
			((HtmlFaxProducer) producer).pageImage = new BufferedImage(800,
					1000, BufferedImage.TYPE_INT_RGB);
		} else {
			// Only the text producer has prepare() called here before the modem opens.
			producer = new TextFaxProducer();
			((TextFaxProducer) producer).text = messageBody;
			((TextFaxProducer) producer).pageImage = new BufferedImage(800,
					1000, BufferedImage.TYPE_INT_RGB);
			((TextFaxProducer) producer).prepare();
		}

		FaxModem tormodem = new FaxModem();
		tormodem.getEncoder().scaleFactor = 2;
		tormodem.getEncoder().centerImage = true;

		tormodem.directBitOrder = true;
		tormodem.log = false;
		tormodem.debug = true;
		tormodem.faxClass = faxClass;
		tormodem.resolution = 0;
		tormodem.timeout = this.getTimeout();
		tormodem.dialTone = dialTone;
		tormodem.flowControl = flowControl;
		tormodem.ATFlowControlRTSCTS = flowControlRtsCts;
		tormodem.setPortName(this.getPort());
		tormodem.AtFBOR = true;
		if (initString.length() > 0)
			tormodem.setInitString(initString);
		
		tormodem.listener = this;
		boolean returnValue = false;
		// sendFax is tried only if open succeeds; otherwise the result stays false, and close is
		// called in both cases.
		if (tormodem.open(producer))
			if (tormodem.sendFax(faxNumber)){
				returnValue = true;
			}else{
				returnValue = false;
			}
		tormodem.close();
		
		return returnValue;
	}

	public boolean send(File documentFile, String coverage, String faxNumber)
			throws Exception {
		FileInputStream fis = null;
		DataInputStream dis = null;
		byte[] bytes = null;
		String text = null;
		boolean html = false;

		fis = new FileInputStream(documentFile);
		dis = new DataInputStream(fis);
		try {
		// The buffer is sized from available() on the fresh stream and filled by readFully, so the
		// whole file is held in memory.
		bytes = new byte[fis.available()];
		
		String ext = FileUtil.getExtension(documentFile.getName());

		if (ext != null){
			ext = ext.toLowerCase();
			// The extension is compared in lower case, so ".HTM" also selects HTML rendering.
			if (ext.equals("html") || ext.equals("htm")) html = true;
		}
		
		dis.readFully(bytes);
		} finally {
			dis.close();
		}
		if (coverage != null) {
			// Cover text is joined to the file text with no separator; the bytes are decoded with
			// the platform default charset.
			text = new StringBuffer().append(coverage).append(new String(bytes)).toString();
		} else {
			text = new String(bytes);
		}
		return sendPage(this.normalizeNumber(faxNumber), text, html);
	}

	private String normalizeNumber(String number) throws Exception {
		String returnValue = number;

		// numbers like +1-416-99981111 are dialled locally or with the international prefix
		if (number != null) {
			String[] args = number.split("-");
			if (args != null && args.length == 3) {
				if (args[0].length() > 1
						&& args[0].substring(0, 1).equals("+")) {
					// if part 2 is same as current area code
					if (args[1].equals(this.getSendAreaCode())){
						returnValue = new StringBuffer().append(				
								args[1]).append(args[2]).toString();
					}else{
						// For example "+44-20-5550000" becomes "011" + "44" + "20" + "5550000" =
						// "01144205550000".
						returnValue = new StringBuffer().append(getIntCode()).append(
								args[0].substring(1, args[0].length())).append(
								args[1]).append(args[2]).toString();
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Every progress event falls to default and returns with no action.
	 */
	public void faxProgress(int event, int info) {
		switch (event) {
		default:
			return;

		}
	}
}
