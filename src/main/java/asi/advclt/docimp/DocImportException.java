/*
 * A checked exception whose only content is the message given to it.
 */
package asi.advclt.docimp;

public class DocImportException extends Exception
{


	public DocImportException(String error)
	{
		super(error);
	}
}
