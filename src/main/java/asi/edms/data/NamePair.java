/*
 * Holds two strings, set once by the constructor and read back unchanged, with no setters to
 * change them later.
 */
package asi.edms.data;

public class NamePair {
    
    protected String first = null;
    protected String second = null;
    
    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
    
    public String getSecond() {
        return second;
    }
    
    public String getFirst() {
        return first;
    }
}
