package asi.edms.data;

/**
 * Each getter returns the other field: getFirst returns what setSecond stored, and getSecond
 * returns what setFirst stored.
 */
public class StringPair2 {
    private String second = "";
    private String first = "";


    public String getSecond() {
        return first;
    }
    public void setFirst(final String name) {
        this.first = name;
    }
    public String getFirst() {
        return second;
    }
    public void setSecond(final String address2) {
        this.second = address2;
    }

}
