/*
 * Holds one resource entry: its ids, name, types, size, label, description and a selection flag.
 * The constructor fills all fields except label, description and the flag, which start as null,
 * null and false.
 */
package asi.advclt.propertyimport.gui;

public class BarFileEntry {
    public int resId = 0;
    public String name = null;
    public String resType = null;
    public long size = 0;
    public String type = null;
    public String label = null;
    public int parentId = 0;
    public String description;

    private boolean selected = false;

    public BarFileEntry(int resId, String name, String resType, long size,
                        String type, int parentId) {
        this.resId = resId;
        this.name = name;
        this.resType = resType;
        this.size = size;
        this.type = type;
        this.parentId = parentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

}
