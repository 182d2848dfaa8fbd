/*
 * Pairs an integer id, starting at 0, with a name, starting null, and both change only through the
 * setters.
 */
package asi.edms.data;

public class IdNamePair 
{
    private int id = 0;
    private String name = null;
    
    public IdNamePair()
    {
        super();
    }
    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
}
