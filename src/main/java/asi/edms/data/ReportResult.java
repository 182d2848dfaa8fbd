/*
 * Gathers report rows in insertion order in a LinkedList, alongside the paging fields inherited
 * from PagingInfo.
 */
package asi.edms.data;

import java.util.LinkedList;
import java.util.List;

public class ReportResult extends PagingInfo {
	
	private List items = null;
	
	public ReportResult(){
		items = new LinkedList();
	}
	
	public void addItem(ReportData item){
		items.add(item);
	}
	
	public List getItems(){

		return items;
	}
	


}
