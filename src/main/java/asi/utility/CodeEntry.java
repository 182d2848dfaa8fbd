/*
 * Holds a code, a name, a value and an extra string. Every field can be set after construction,
 * and a constructor leaves any field it does not take as null.
 */
package asi.utility;

public class CodeEntry {
  protected String code = null;
  protected String name = null;
  protected String value = null;
  protected String extra = null;
  public CodeEntry() {
  }

  public CodeEntry(String code, String name, String value) {
    this.code = code;
    this.name = name;
    this.value = value;
  }
  public CodeEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }
  public String getCode(){
    return code;
  }
  public String getName(){
    return name;
  }
  public String getValue(){
    // A null value is replaced by the empty string and stored in the field, so this getter never
    // returns null.
    if (value == null) {value="";}
    return value;
  }
  public String getExtra(){
    return extra;
  }
  public void setCode(String code){
    this.code = code;
  }
  public void setName(String name){
    this.name = name;
  }
  public void setValue(String value){
    this.value = value;
  }
  public void setExtra(String extra){
    this.extra = extra;
  }
  /**
   * Returns only the name, which may be null.
   */
  public String toString() {
    return name;
  }
}
