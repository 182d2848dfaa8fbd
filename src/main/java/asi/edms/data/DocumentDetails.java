/*
 * A plain data holder for a document's key, label, four dates, active flag, owner list and item
 * list; getLatestDate reads the items as WFTransaction objects and returns the most recent action
 * date among them.
 */
package asi.edms.data;

import java.util.Date;
import java.util.List;

public class DocumentDetails {
	
	private String key = null;
	private String label = null;
	private Date createdDate = null;
	private Date modifiedDate = null;
	private Date expiryDate = null;
	private Date startDate = null;
	private boolean active = false;
	private List items = null;
	/**
	 * Starts at -1, not 0, so an untouched instance reports a count of -1.
	 */
	private int count = -1;
	private List owners = null;
	
	public DocumentDetails() {
		
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public Date getStartDate() {
		return this.startDate;
	}
	
	public Date getExpiryDate() {
		return this.expiryDate;
	}
	
	public Date getModifiedDate() {
		return this.modifiedDate;
	}
	
	public Date getCreatedDate() {
		return this.createdDate;
	}
	
	public List getItems() {
		return this.items;
	}
	
	public void setLabel(String l) {
		this.label = l;
	}
	
	public void setKey(String k) {
		this.key = k;
	}
	
	public void setStartDate(Date d) {
		this.startDate = d;
	}
	
	public void setExpiryDate(Date d) {
		this.expiryDate = d;
	}
	
	public void setModifiedDate(Date d) {
		this.modifiedDate = d;
	}
	
	public void setCreatedDate(Date d) {
		this.createdDate = d;
	}
	
	public void setItems(List l) {
		this.items = l;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public List getOwners() {
		return this.owners;
	}
	
	public void setOwners(List l) {
		this.owners = l;
	}
	
	/**
	 * Returns null for a null or empty item list. Otherwise it starts from the first item's date,
	 * even a null one, and takes a later non-null date only when it is strictly later. Example:
	 * dates [null, Jan 5, Jan 3] give Jan 5. Each item must be a WFTransaction or the cast throws.
	 */
	public Date getLatestDate() {
		WFTransaction info = null;
		Date d = null;
		
		if (this.items == null || this.items.isEmpty()) {
			return d;
		}
		
		d = ((WFTransaction)(this.items.get(0))).getActionDate();
		
		for (int i = 1; i < this.items.size(); i++) {
			info = (WFTransaction)(this.items.get(i));
			Date d1 = info.getActionDate();
			if (d1 != null) {
				if (d == null) {
					d = d1;
				} else {
					if (d.before(d1)) {
						d = d1;
					}
				}
			}
		}
		
		return d;
	}

}
