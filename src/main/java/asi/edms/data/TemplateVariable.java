package asi.edms.data;

/**
 * Immutable holder of a name and a value.
 */
public class TemplateVariable 
{
    private String name = "";
    private String value = "";
    
    public TemplateVariable(String temp, String temp1)
    {
        name = temp;
        value = temp1;
    }
    
    public String getName(){ return name;}
    public String getValue(){ return value;}
}
