/*
 * Sends a document by e-mail to an e-fax gateway, which delivers it as a fax. send() builds the
 * recipient address from the fax number and the configured sender address. It takes the account
 * from StatusCache and hands off to sendFax, which checks its inputs and builds and sends a
 * MailSender message with the file attached. getInstance creates the single instance on first use
 * and runs init, which must load the logger and the sender address before any send. Failures
 * inside sendFax are caught by send, shown through the logger and returned as false.
 */
package asi.fax;

import asi.edms.common.MailSender;
import asi.edms.data.StatusCache;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;

import javax.mail.internet.InternetAddress;

public class EFaxService implements FaxSender {
	private static EFaxService instance = null;

	/**
	 * Monitor object that getInstance synchronizes on while creating the instance.
	 */
	private static String lock = "block";

	private static String coverageTag = "${nocoverage}";

	/**
	 * Static value set by init from Email.EFax.SenderMail; send appends it to each normalized fax
	 * number to form the recipient address.
	 */
	private static String senderAddress = null;

	private Logger logger = null;

	private EFaxService() {

	}

	private void init() throws Exception {
		this.logger = Logger.getInstance();
		this.senderAddress = AppConfig.getInstance().getProperty(
				"Email.EFax.SenderMail");
	}

	/**
	 * The first call builds the instance and runs init, which reads AppConfig; later calls return
	 * the same object.
	 */
	public static EFaxService getInstance() throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new EFaxService();
				instance.init();
			}
		}
		return instance;

	}

	private boolean sendFax(InternetAddress senderAddress,
			String faxNumber, String originalCoveragePage, File file)
			throws Exception {
		// Set to true once send() returns, so callers can tell a queued fax from a failed one.
		boolean queued = false;
		String subject = "Fax From OpenEDMS";
		String body = null;

		// When a cover page is given it becomes the body; otherwise a default text is used.
		if (originalCoveragePage == null) {
			body = "No cover page for this fax";
		} else {
			body = originalCoveragePage;
		}

		logger.log("Send Fax via EFAX.....................................");
		if (senderAddress == null)
			throw new Exception("there is no valid senderAddress specified");

		if (faxNumber == null)
			throw new Exception("there is no valid Fax number specified");

		if (file == null || !file.exists())
			throw new Exception("there is no valid file specified");

		// A new mail session is built for every fax from the current AppConfig, so configuration
		// changes take effect on the next send.
		MailSender sender = new MailSender(AppConfig.getInstance());
		sender.initSession();
		sender.setSubject(subject);
		sender.addBodyText(body);
		sender.setTo(faxNumber );
		sender.setFromAddress(senderAddress);
		sender.attachFile(file.getPath());
		logger.log("Send Fax via EFAX:" + "[from]" + senderAddress + ","
				+ "[to]" + faxNumber + ",[subject]" + subject);
		sender.send();
		queued = true;

		// set return value
		return queued;
	}


	public boolean send(File file,
			String originalCoveragePage, String faxNumber ) throws Exception {
		boolean returnValue = false;
		// For example "+1-416-5550000" becomes "14165550000" followed by the configured sender
		// address, which the mail is then addressed to.
		faxNumber = new StringBuffer().append(normalizeNumber(faxNumber)).append(this.senderAddress).toString();
		String message = null;

		// Without a Fax_EFaxAccount entry nothing is sent; the user is shown a message and false
		// is returned.
		String efaxAccount = StatusCache.getValue("Fax_EFaxAccount");

		if (efaxAccount != null) {
			try {
				returnValue = this.sendFax(new InternetAddress(efaxAccount),
						faxNumber, originalCoveragePage, file);
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = false;
				// The message is set only on failure, so the finally block shows it only when
				// sending threw.
				message = "Unexpected Occured. Sending Message Failed.\\r\\nPlease try it later. Thanks.";
			}finally{
				if (message != null){
					Logger.getInstance().showMessage(message);
				}
			}
		} else {
			Logger.getInstance().showMessage("Cannot find Email.EFax.Account");
		}
		return returnValue;
	}

	private String normalizeNumber(String number) throws Exception {
		String returnValue = number;
		// turns a number like +1-416-99981111 into 141699981111; other forms are kept as they are
		if (number != null) {
			String[] args = number.split("-");
			// Numbers that split into other than three dash-separated parts, or whose first part
			// is not "+" followed by digits, are returned unchanged.
			if (args != null && args.length == 3) {
				if (args[0].length() > 1
						&& args[0].substring(0, 1).equals("+")) {
					returnValue = new StringBuffer().append(
							args[0].substring(1, args[0].length())).append(
							args[1]).append(args[2]).toString();
				}
			}
		}
				
		return returnValue;
	}
}
