/*
 * Keeps GroupMember items in insertion order in a LinkedList made at construction, next to the
 * paging data inherited from PagingInfo; getItems returns that same list.
 */
package asi.edms.data;

import java.util.LinkedList;
import java.util.List;
import asi.utility.GroupMember;

public class ItemCollection extends PagingInfo {
    private List items = null;

    public ItemCollection() {
        this.items = new LinkedList();
    }

    public void addItem(GroupMember item) {
        this.items.add(item);
    }

    public List getItems() {
        return this.items;
    }

}
