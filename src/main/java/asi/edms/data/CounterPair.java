package asi.edms.data;

/**
 * Links a workflow transaction to a document; only the document id is readable, the transaction
 * id can be set but is never returned.
 */
public class CounterPair {
	private int transactionId = 0;
	private int docResourceId = 0;

	public int getDocResourceId() {
		return docResourceId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public void setDocResourceId(int docResourceId) {
		this.docResourceId = docResourceId;
	}
}
