/*
 * Name, path, label and level are fixed by the constructor. Only the selected flag changes
 * afterwards, and it starts false.
 */
package asi.edms.data;

public class SelectableItem {

    private String name = null;
    private String path = null;
    private String label = null;
    private boolean selected = false;
    private int level = 0;


    /**
     * Stores all four values as given, with no null or range check on level.
     */
    public SelectableItem(String name, String path, String label, int level){
        this.name = name;
        this.path = path;
        this.label = label;
        this.level = level;
    }


    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getLevel() {
        return level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
