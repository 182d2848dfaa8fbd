package asi.edms.data;

/**
 * Immutable holder of a name and a value.
 */
public class StringPair3 
{
    private String name = "";
    private String value = "";
    
    public StringPair3(String temp, String temp1)
    {
        name = temp;
        value = temp1;
    }
    
    public String getName(){ return name;}
    public String getValue(){ return value;}
}
