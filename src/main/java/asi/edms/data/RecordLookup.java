package asi.edms.data;

import java.util.List;

/**
 * This is the interface representing the type of data access required to
 * search for record content.
 */

public interface RecordLookup
{

	/**
	 * get list for a given select value.
	 *
	 * @param value
	 *            reference code
	 * @return List
	 * @throws Exception
	 * if there is a problem
	 */
	public List listByCode(String value)
		throws Exception;

	/**
	 * Get a list of file records filtered by the given criteria
	 *
	 * @param data
	 *            model object containing browse and selection attributes
	 * @return List
	 * @throws Exception
	 * if there is a problem
	 */
	public List listByFilter(SearchRequest data)
		throws Exception;
	
	/**
	 * This method will build a query statement based on the given search request.
	 *
	 * @param data model object containing browse and selection attributes
	 */
	public String buildQuery(SearchRequest data) throws Exception;

	/**
	 * this method should be called when the class is being retired.
	 */
	public void flush()
			throws Exception;
}
