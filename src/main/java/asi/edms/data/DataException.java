/*
 * Checked exception that carries only a text message and no cause.
 */
package asi.edms.data;

public class DataException extends Exception {

	public DataException(String message) {
		super(message);
	}

}
