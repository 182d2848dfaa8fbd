/*
 * Finds the span of dates covered by a list of DocumentDetails and the number of days between its
 * ends, as computed by DateUtils. setItems must be called before computeDateRange, and the getters
 * return the last computed result.
 */
package asi.edms.data;

import java.util.Date;
import java.util.List;

public class DateRangeHolder {
	
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Stays -1 until computeDateRange runs over a non-null list.
	 */
	private int dayCount = -1;
	private List items = null;
	private int sortOrder = 1;
	private int sortType = 1;
	private String label = null;
		
	
	/**
	 * The start is the earliest created or expiry date, and the end is the latest modified, start
	 * or latest date. For created 10, expiry 5, modified 12 and latest 20, the range is 5 to 20.
	 * Created and modified dates must not be null, and bounds from an earlier call are kept and
	 * only widened.
	 */
	public void computeDateRange() {
		
		if(items == null) {
			return;			
		}
		DocumentDetails dd = null;
		for(int i =0; i < items.size(); i++) {
			dd = (DocumentDetails)items.get(i);
			
			if((startDate == null) || startDate.after(dd.getCreatedDate()))
				startDate = dd.getCreatedDate();			
			if(dd.getExpiryDate() != null) {
				if(startDate.after(dd.getExpiryDate()))
					startDate = dd.getExpiryDate();  
			}						
			if((endDate == null) || endDate.before(dd.getModifiedDate()))
				endDate = dd.getModifiedDate();
			if(dd.getStartDate() != null) {
				if(endDate.before(dd.getStartDate()))
					endDate = dd.getStartDate();				
			}
			Date curDate = dd.getLatestDate();
			if(curDate != null) {
				if(endDate.before(curDate))
					endDate = curDate;				
			}			
		}		
		dayCount = DateUtils.daysBetween(startDate, endDate);
	}
	
	public int getDayCount() {		
		return dayCount;
	}
	
	public Date getEndDate() {		
		return endDate;
	}
	
	public List getItems() {		
		return items;
	}
	public Date getStartDate() {		
		return startDate;
	}
	
	public void setItems(List items) {
		this.items = items;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
