package asi.edms.data;

/**
 * Starts with status "P" until setStatus replaces it; toString always gives the same fixed label
 * whatever the user.
 */
public class ForwardUserItem extends Resource {

	protected String userId = null;
	protected String name = null; 
	protected boolean selected = false;

	protected String status = "P";

	/**
	 * 
	 * @param userId
	 * @param name
	 */

	public ForwardUserItem(String userId, String name) {
		this.userId = userId;
		this.name = name;

	}

	/**
	 * @return the user id
	 */
	public String getUserId() {
		return this.userId;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */

	public String getStatus() {
		return this.status;
	}

	public String toString() {
		return "Forward User Item";
	}
}
