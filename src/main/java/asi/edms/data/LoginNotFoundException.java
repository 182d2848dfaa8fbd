/*
 * Checked exception whose message is the user id it was created with.
 */
package asi.edms.data;

public class LoginNotFoundException extends Exception {
    public LoginNotFoundException(final String userId) {
        super(userId);
    }
}
