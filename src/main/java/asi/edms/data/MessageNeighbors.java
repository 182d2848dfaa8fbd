package asi.edms.data;

/**
 * Ids of the previous and next message around one message in a sorted mail folder listing
 * (MailDataAccess.getMessageNeighbors); 0 where there is none.
 */
public class MessageNeighbors
{
	private int previousId = 0;
	private int nextId = 0;

	/**
	 * The getter is named getPrevId while the setter is setPreviousId; both use the previousId
	 * field.
	 */
	public int getPrevId() {
		return previousId;
	}

	public void setPreviousId(int previousId) {
		this.previousId = previousId;
	}

	public int getNextId() {
		return nextId;
	}

	public void setNextId(int nextId) {
		this.nextId = nextId;
	}
}
