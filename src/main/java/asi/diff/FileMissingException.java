/*
 * Checked exception FileDiffer raises when reading input fails with IOException.
 */
package asi.diff;

public class FileMissingException extends Exception
{
	public FileMissingException(String sDescription)
	{
		super(sDescription);
	}
}
