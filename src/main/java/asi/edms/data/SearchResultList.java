/*
 * A file list tied to a user session that also holds a hit count, the request text and the search
 * criteria.
 */
package asi.edms.data;

public class SearchResultList extends FileList
{
	protected int count = 0;

	protected String request = null;
	protected PropSearchPosition searchCriteria = null;
	
	public SearchResultList(UserSession user)
	{
		super(user);
	}

    public String toString()
    {
        return new StringBuffer().append("SEARCH RESULT LIST:").append("Request:").append(request).toString();
    }
}
