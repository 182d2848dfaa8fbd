package asi.utility;

import java.sql.Timestamp;

/**
 *
 * Class that wraps data for the Environment singleton
 */
public class EnvEntry
{
    private String name = null;
    private Object value = null;
    // type: 1 = integer, 2 = string, 3 = timestamp
    private int type = 2;
    private String envClass = "NA";

    /**
     * Create new Environment Entry with values
     * @param String - name
     * @param value - value (integer, string or timestamp)
     * @param String - envClass ("L" for local or "A" for application wide)
     */
    public EnvEntry(String name, int value, String envClass)
    {
        this.name = name;
        this.value = new Integer(value);
        type = 1;
        // Every constructor throws if envClass or value is null.
        this.envClass = new String(envClass);
    }
    public EnvEntry(String name, String value, String envClass)
    {
        this.name = name;
        this.value = new String(value);
        this.envClass = new String(envClass);
    }
    public EnvEntry(String name, Timestamp value, String envClass)
    {
        this.name = name;
        // The Timestamp is cloned, so changes to the caller's object do not reach this entry.
        this.value = value.clone();
        type = 3;
        this.envClass = new String(envClass);
    }
	/**
     * gets the value
     *
     * @param void.
     * @return Object - the value of this Env.
    */
    public Object getValue()
    {
        return value;
    }

    /**
     * gets the name
     *
     * @param void
     * @return String - the name for this Env.
    */
    public String getName()
    {
        return name;
    }

	/**
     * gets the Class
     *
     * @param void
     * @return String - the class for this Env.
    */
    public String getEnvClass()
    {
        return envClass;
    }

    /**
     * gets the type
     *
     * @param void.
     * @return int - the type of the Env.
    */
    public int getType()
    {
        return type;
    }

    /**
     * describes this environment entry
     *
     * @param void.
     * @return String - the description of this entry.
    */
    public String toString()
    {
        String result = "CLASS TYPE: "+ envClass +" ::ENV INFO::";
        if(name!=null)
            result+="NAME: "+ name;
        else
            result+="NAME: null";
        // No separator follows the type, so the text reads, e.g., " ::TYPE: 2VALUE: x".
        result+=" ::TYPE: "+ type;

        if( value != null )
            result+="VALUE: " + value.toString();
        else
            result+="VALUE: null";

        return result;
    }
}
