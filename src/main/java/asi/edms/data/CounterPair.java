package asi.edms.data;

/**
 * Links a workflow transaction to a document; only the document id is readable, the transaction
 * id can be set but is never returned.
 */
public class CounterPair {
	private int transactionId = 0;
	private int file = 0;

	public int getFile() {
		return file;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public void setFile(int file) {
		this.file = file;
	}
}
