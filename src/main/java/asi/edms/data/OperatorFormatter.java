/*
 * Turns an operator list of "id:type" entries separated by ";" into one comma-joined display
 * string, through a single instance created when the class loads.
 */
package asi.edms.data;

public class OperatorFormatter 
{
	private static OperatorFormatter instance = new OperatorFormatter();

	/**
	 * @return Returns the instance.
	 */
	public static OperatorFormatter getInstance() 
	{
		return instance;
	}

	/**
	 * Formats a ";"-separated list of "id:type" entries into a ","-separated text.
	 */
	public String formatOperators( String whoIsReviewing )
		throws Exception
	{
		String retval = "";
		
    	if ( whoIsReviewing == null )
    	{
    		return retval;
    	}
    	
		String[] res = whoIsReviewing.split(";");
		String[] arr = null;
		
		for ( int c = 0; c < res.length; c++ )
		{
			arr = res[c].split(":");
			
			try
			{				
				// Entries that do not split into exactly two parts are skipped. Type "G" shows the
				// unescaped id, and any other type shows sanitizeName(id) followed by
				// getLinkTarget(id) in angle brackets, so "Editors:G;jdoe:P" becomes the group
				// text, a comma, then the name and target for jdoe.
				if ( arr.length == 2 )
				{
					if ( c > 0 )
					{
						retval = retval + ",";
					}
					if ( arr[1].equals( "G" ) )
					{
						retval = retval + DocumentMgr.getInstance().unescapeText( arr[0] );
					}
					else
					{
						String email = DocumentMgr.getInstance().getLinkTarget(arr[0]);					
						String uname = DocumentMgr.getInstance().sanitizeName(arr[0]);
						retval = retval + uname + "<" + email + ">"; 						
					}
				}
			}
			catch( Exception r )
			{
				// Any failure ends the loop and the method returns the text built so far.
				break;
			}
		}
		
		return retval.toString();		
		
	}// formatOperators

}
