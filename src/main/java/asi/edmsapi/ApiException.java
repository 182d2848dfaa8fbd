/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package asi.edmsapi;

public class ApiException extends Exception
{
  public ApiException( String msg )
  {
    super(msg);
  }
}
