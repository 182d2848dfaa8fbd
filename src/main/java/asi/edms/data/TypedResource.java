/*
 * Holds a name, value and type set in the constructor and read through getters. Its fields hide
 * Resource's public name and type, which stay null.
 */
package asi.edms.data;

public class TypedResource extends Resource {
  protected String name = null;
  protected String value = null;
  protected String type = null;

  public TypedResource(String name, String value, String type){
    this.name = name;
    this.value = value;
    this.type = type;
  }

  public String getValue(){
    return value;
  }
  public String getName(){
    return name;
  }
  public String getType(){
    return type;
  }
}
