/*
 * Checked exception that carries only a message, with no cause attached.
 */
package asi.edms.data;

public class DataAccessException extends Exception {

    public DataAccessException(String message) {
        super(message);
    }
}
