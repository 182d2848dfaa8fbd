/*
 * Named holder for a list of items, tagged with a view id and an active flag, whose fields are
 * public and can be set without the setters.
 */
package asi.edms.data;

import java.util.List;

public class ItemHolder{
	public int viewId = 0;
	public String name = null;
	/**
	 * Stays null until setItems is called, so getItems can return null.
	 */
	public List items = null;	
	/**
	 * Has no setter; it changes only by assigning the public field directly.
	 */
	public boolean active = false;
	
	public ItemHolder() {
		super();
	}
	
	public ItemHolder(String sName){
		name = sName;
	}
	
	public void setViewId(int i){
		viewId = i;
	}
	
	public int getViewId(){
		return viewId;
	}
	
	public void setName(String s){
		name = s;
	}
	
	public String getName(){
		return name;
	}
	
	public void setItems(List l){
		items = l;
	}
	
	public List getItems(){
		return items;
	}

	public boolean isActive(){
		return active;
	}	
	
}
