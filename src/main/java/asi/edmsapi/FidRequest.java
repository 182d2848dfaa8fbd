package asi.edmsapi;

/**
 * A request for a file id: the fid type (which selects the FidService), the file name and
 * version, and the session asking.
 */
public class FidRequest {

	private String fidType;

	private String name;

	private int version;

	private String sessionId;

	public FidRequest(String fidType, String name, int version, String sessionId) {
		this.fidType = fidType;
		this.name = name;
		this.version = version;
		this.sessionId = sessionId;
	}

	/**
	 * Returns the fid type given to the constructor, which selects the FidService.
	 */
	public String getMode() {
		return fidType;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public String getSessionId() {
		return sessionId;
	}
}
