/*
 * Both strings start as empty text rather than null; setFirst and setSecond replace them, so a
 * getter returns "" until its setter runs.
 */
package asi.edms.data;

/**
 * A pair of strings.
 */
public class WatermarkEntry {
    private String second = "";
    private String first = "";


    public String getSecond() {
        return second;
    }
    public void setFirst(final String name) {
        this.first = name;
    }
    public String getFirst() {
        return first;
    }
    public void setSecond(final String title) {
        this.second = title;
    }

}
