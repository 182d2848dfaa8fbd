/*
 * Groups a label, a list of items and a count, each set separately. Count is never derived from
 * the list.
 */
package asi.edms.data;

import java.util.List;

/**
 *  This class serves as a grouping utility.
 */
public class ItemGroup {

    protected String label = null;
    protected List items = null;
    /**
     * Starts at 0 and changes only through setCount, whatever setItems stores.
     */
    protected int count = 0;

    public int getCount() {
        return count;
    }

    public List getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int i) {
        this.count = i;
    }

}
