/*
 * Immutable name and value pair; both fields default to "" but take whatever the constructor
 * receives.
 */
package asi.edms.data;

public class TemplateVariable 
{
    private String name = "";
    private String value = "";
    
    public TemplateVariable(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
    
    public String getName(){ return name;}
    public String getValue(){ return value;}
}
