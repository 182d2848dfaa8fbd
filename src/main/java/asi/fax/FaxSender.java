/*
 * Contract shared by the e-mail and modem fax backends for sending one file to one number.
 */
package asi.fax;

import java.io.File;

public interface FaxSender {
	public boolean send(File document, String body, String faxMachineNumber) throws Exception;
}
