/*
 * Holds two strings set by the constructor and read through getters; the no-argument form leaves
 * both null.
 */
package asi.edms.data;

public class StringPair 
{
  protected String first;
  protected String second;

  public StringPair() {
    this.first = null;
    this.second = null;
  }
  
  public StringPair( String first, String second) {
    this.first = first;
    this.second = second;
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }
}
