package asi.advclt.propertyimport.gui;

/**
 * Plain data row for one file; selection state is kept only through the accessors.
 */
public class BarFileEntry {
    public int index = 0;
    public String name = null;
    public String path = null;
    public long size = 0;
    public String type = null;
    public String label = null;
    public int count = 0;
    public String description;

    private boolean selected = false;

    public BarFileEntry(int index, String name, String path, long size,
                        String type, int count) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

}
