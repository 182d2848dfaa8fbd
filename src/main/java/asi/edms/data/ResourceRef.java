/*
 * Plain reference to a resource by id, name and type; id starts at zero and name and type at null
 * until their setters run, with no checks.
 */
package asi.edms.data;

public class ResourceRef
{
  protected int id = 0;
  protected String name = null;
  protected String type = null;

  public ResourceRef()
  {
    
  }
  public int getId()
  {
    return id;
  }
  public java.lang.String getName()
  {
    return name;
  }
  public java.lang.String getType()
  {
    return type;
  }
  public void setId(int id)
  {
    this.id = id;
  }
  public void setName(java.lang.String name)
  {
    this.name = name;
  }
  public void setType(java.lang.String type)
  {
    this.type = type;
  }
}
