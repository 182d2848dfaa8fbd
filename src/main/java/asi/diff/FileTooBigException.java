/*
 * Checked exception FileDiffer raises for oversized files or Errors while reading.
 */
package asi.diff;

public class FileTooBigException extends Exception
{
	public FileTooBigException(String sDescription)
	{
		super(sDescription);
	}
}
