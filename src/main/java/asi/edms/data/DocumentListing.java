/*
 * Holds one document listing row (id, type, path, name, owner login, size) as a mutable bean on
 * top of Resource. The constructor sets numbers to zero and strings to null, and callers fill the
 * fields through the setters.
 */
package asi.edms.data;

public class DocumentListing extends Resource
{
  
  protected int id;
  protected int type;
  protected String path;
  protected String name;
  protected String userLogin;
  protected int size;
  
  public DocumentListing()
  {
    id = 0;
    type = 0;
    path = null;
    name = null;
    userLogin = null;
    size = 0;
  }
  
  public int getId()
  {    
    return id;
  }
  
  public int getType()
  {
    return type;
  }
  
  public String getPath()
  {
    return path;
  }
  
  public String getUserLogin()
  {
    return userLogin;
  }
  
  public int getSize()
  {
    return size;
  }

  public String getName()
  {
    return name;
  }

  
  public void setId( int id)
  {    
    this.id = id;
  }
  
  public void setType( int type)
  {
    this.type = type;
  }
  
  public void setPath( String path)
  {
    this.path = path;
  }
  
  public void setUserLogin( String userLogin)
  {
    this.userLogin = userLogin;
  }
  
  public void setSize( int size)
  {
    this.size = size;
  }
  
  public void setName( String name)
  {    
    this.name = name;
  }

  /**
   * Joins name, id, path and type with single spaces; userLogin and size are left out, and a null
   * string appears as the text "null".
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( name)
       .append( " ")
       .append( id)
       .append( " ")
       .append( path)
       .append( " ")
       .append( type);
       
    return buf.toString();
  }
  
}
