/*
 * Checked exception for this package; its only constructor takes no message or cause.
 */
package asi.edmsapi;

public class EdmsApiException extends java.lang.Exception
{

public EdmsApiException() {
	super();
}
}
