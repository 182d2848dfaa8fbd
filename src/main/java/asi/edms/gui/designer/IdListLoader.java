/*
 * Turns a semicolon-separated string of integer ids into a list of DocumentClass objects, fetching
 * each from the DesktopServiceClient by the given id type.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.DesktopServiceClient;
import asi.edms.data.DocumentClass;
import asi.edms.data.WorkflowXmlHandler;

import java.util.LinkedList;
import java.util.List;

public class IdListLoader extends WorkflowXmlHandler
{
	protected List parseOperatorList(String filter, String idType)
  {
  	// A null or blank filter returns null rather than an empty list.
  	List assignments = null;
  	try{
  		if (filter != null && filter.trim().length() > 0)
  		{
    		String[] ids = filter.split(";");
    		
    		for(int i = 0; i < ids.length; i++)
    		{
    			// A non-numeric id throws here and the catch returns what was collected so far;
    			// for example, "4;a;5" yields at most class 4.
    			int id =  Integer.parseInt(ids[i]);
    			if (assignments == null)
    			{
    				assignments = new LinkedList();
    			}
    			DesktopServiceClient client = DesktopServiceClient.getInstance();
    			DocumentClass simpleType = client.getDocType(idType, id); 
    			// Ids for which the service returns no class are skipped.
    			if (simpleType != null)
    			{
    				assignments.add(simpleType);
    			}
    		}
  		}
  	}catch (Exception e) {
			e.printStackTrace();
		}
    return assignments;
  }
}
