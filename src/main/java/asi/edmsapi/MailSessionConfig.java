package asi.edmsapi;

import java.util.Properties;

/**
 * Sets the JavaMail properties for reading a mail store of the given type ("pop3" or "imap"),
 * over SSL when asked.
 */
public class MailSessionConfig {

	public static void apply(Properties props, String mailType, boolean ssl) {
		// Lower-cased so the property names match, for example "mail.imap.ssl.enable".
		String protocol = mailType.toLowerCase();
		props.put("mail.store.protocol", protocol);
		if (ssl) {
			props.put("mail." + protocol + ".ssl.enable", "true");
			props.put("mail." + protocol + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			// With fallback off, a failed SSL connection is not retried as plain.
			props.put("mail." + protocol + ".socketFactory.fallback", "false");
		}
	}
}
