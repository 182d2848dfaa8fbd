package asi.edms.data;

/**
 * The To, Cc and Bcc address lists of one outgoing message, each comma-joined.
 */
public class Recipients
{
	private String to = null;
	private String cc = null;
	private String bcc = null;

	/**
	 * Each list is stored as given, with no splitting or checks.
	 */
	public Recipients(String to, String cc, String bcc)
	{
		this.to = to;
		this.cc = cc;
		this.bcc = bcc;
	}

	public String getTo() {
		return to;
	}

	public String getCc() {
		return cc;
	}

	public String getBcc() {
		return bcc;
	}
}
