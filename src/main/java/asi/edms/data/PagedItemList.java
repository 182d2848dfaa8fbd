/*
 * Adds a LinkedList of items to the paging values inherited from PagingInfo. addItem accepts only
 * EmailReportEntry, and getItems returns the live list, so callers can change it directly.
 */
package asi.edms.data;

import java.util.LinkedList;
import java.util.List;

/**
 * Collection class holding paged items
 *
 *
 */
public class PagedItemList extends PagingInfo {
   private List items = null;

   public PagedItemList()
   {
       this.items = new LinkedList();
   }
   
   public void addItem(EmailReportEntry ehd)
   {
       items.add(ehd);
   }
   
   public List getItems()
   {
       return this.items;
   }
}
