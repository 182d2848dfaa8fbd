package asi.edms.data;

/**
 * Immutable after construction apart from subclasses, which can reach the protected fields. Both
 * values may be null.
 */
public class StringPair 
{
  protected String first;
  protected String second;

  public StringPair() {
    this.first = null;
    this.second = null;
  }
  
  public StringPair( String name1, String name2) {
    this.first = name1;
    this.second = name2;
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }
}
