/*
 * Paging result that keeps added SystemUsageData items in a LinkedList in insertion order and
 * hands out that same list.
 */
package asi.edms.data;

import java.util.LinkedList;
import java.util.List;

public class ItemList extends PagingInfo {
  private List items = null;

  public ItemList() {
    items = new LinkedList();
  }

  public void addItem(SystemUsageData item){
    items.add(item);

  }

  public List getItems() {
    return items;
  }
}
