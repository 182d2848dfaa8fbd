/*
 * Checked exception that carries only a message to its superclass.
 */
package asi.webdav;

public class ResourceNotFoundException
  extends Exception
{
  public ResourceNotFoundException(String msg)
  {
    super(msg);
  }
}
