package asi.utility;

/** A service that cannot be found or started. */
public class ServiceException extends Exception {
  /**
   * Only a message is kept, no cause.
   */
  public ServiceException(String msg) { super(msg); }
}
