package asi.utility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *
 * Class that holds environment values loaded from the database
 */
public class CfgEnvironment
{
    private static CfgEnvironment instance = null;
    private static DbSettings  dbSettings = null;
    private static java.lang.String  lockMode = "block";


    private Connection con = null;
    /**
     * Maps an environment name to its instance. The default instance is stored under "default".
     */
    private static Hashtable environments = new Hashtable();
    private static CfgEnvironment defaultEnvironment = null;
    /**
     * Two levels: env class ("L", "A", ...) maps to a table of entries by name.
     */
    private Hashtable entries = null;
    private String envName = "default";
    private java.util.Properties properties = null;
    private String propertiesClass = null;

    /**
     * Create new class object.
     */
    private CfgEnvironment(String envName){
        entries = new Hashtable();
        this.envName = envName;
    }

    private CfgEnvironment(){
        entries = new Hashtable();
    }

    private void load() throws Exception 
    {
    	// connect runs here; loadEnvValues reuses the open connection.
    	connect();
        if(envName.equals("default"))
            loadEnvValues(null);
        else
            //load env specific values
            loadEnvValues(envName);
    	disconnect();
    }

    private void loadEnvValues( String envName )
    	throws Exception
    {
		EnvEntry entry = null;
        CallableStatement callStmt = null;
        ResultSet rs = null;
        String  envClass=null;
        int count=0;
        String envNameDb = null;
        Timestamp dtValue = null;
        int ncValue = 0;
        String vcValue = null;
        int envClassLuvID = 0;
        String lockFlag = null;

		//determine lock mode
        if(envName != null){
          // Lock flag "1" is sent only for a named environment. The default environment passes
          // null for both the lock flag and the name.
          lockFlag = "1";
        }

        if(con == null)
            connect();
        callStmt = con.prepareCall("{call usp_s_get_env_value(?,?)}");
        count = 1;
        callStmt.setString(count++, lockFlag);
        callStmt.setString(count++, envName);
        rs = callStmt.executeQuery();
        while(rs.next()){
            envNameDb = rs.getString("Env_Name");
            dtValue = rs.getTimestamp("Env_Value_Datetime");
            ncValue = rs.getInt("Env_Value_Integer");
            vcValue = rs.getString("Env_Value_Varchar");
            envClassLuvID = rs.getInt("Env_Class_LUV_ID");
            // lookup value ids of the local and application wide classes
            if(envClassLuvID==359020)
                envClass="L";
            else if(envClassLuvID==359010)
                envClass="A";
            else{
                System.out.println("Empty Env Class value for name: "+envNameDb);
                continue;
            }
            // The value type follows column priority: datetime first, then a stored integer
            // (zero included), then varchar.
            if(dtValue!=null){
                //env object is Date
                envNameDb = envNameDb.trim();
                entry = new EnvEntry(envNameDb, dtValue, envClass);

            }else if(rs.getObject("Env_Value_Integer")!=null){
                //env object is a number
                envNameDb = envNameDb.trim();
                entry = new EnvEntry(envNameDb, ncValue, envClass);

            }else if(vcValue!=null){
                //env object is a string
                envNameDb = envNameDb.trim();
                vcValue = vcValue.trim();
                 entry = new EnvEntry(envNameDb, vcValue, envClass);

            }else{
                System.out.println("Empty Env Value for name: "+envNameDb);
            }
            // When a row has no value, entry still holds the previous row's object and is added
            // again.
            addEntry(entry);
        }


    }

    /**
     * Opens a connection to the DB
     *
     * @throws Exception
    */
    private void connect()
         throws Exception {
        String URL = null;
        String userName = null;
        String passWord = null;
         //load the driver

         Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
         if(dbSettings != null){
             URL=dbSettings.getUrl();
             userName = dbSettings.getUserName();
             passWord = dbSettings.getPassword();
             con = DriverManager.getConnection(URL, userName, passWord);
         }else{
             throw new Exception("ERROR: System can not start environment init !!!");
         }
     }

    /**
     * Closes a connection to the DB
     *
     * @throws Exception
    */
    private void disconnect()
         throws Exception {

         // Closing is skipped if no connection was opened. Errors during the load leave the
         // connection open.
         if(con!= null){
             con.close();
             con = null;
         }
     }


   /**
    * Get all the keys
    *
    * @param String
    * @return Enumeration of Keys
    */
    public Enumeration getKeys(String envClass)
    {
        Enumeration keys = null;

        Hashtable cache = getEntryTable(envClass, false);

        if (cache != null)
        {
            keys = cache.keys();
        }
        // Returns null, not an empty enumeration, when the class has no entries.
        return ( keys );
    }

    private static CfgEnvironment findEnvironment(String envName)
    	throws Exception
    {
		CfgEnvironment env = null;
		Object obj;
        // A null name means the default environment.
        if(envName == null)
            envName = "default";
        obj = environments.get(envName);
        if(obj!=null)
            env = (CfgEnvironment) obj;
        return env;
    }

    private static CfgEnvironment createEnvironment(String envName)
    	throws Exception
    {
		CfgEnvironment env = new CfgEnvironment(envName);
        // The null branch is never reached from getEnvironment: a null name finds the "default"
        // environment, or creates one under "default" with the default name.
        if(envName == null){
            if(defaultEnvironment != null){
                throw new Exception("The Default Environment already created");
            }else{
                environments.put("default", env);
            }
        }else{
            environments.put(envName,env);
        }
        return env;
    }

    /**
     * Synchronized, so each environment is created and loaded at most once. The default
     * environment is always loaded as well, since fallback lookups depend on it.
     */
    public synchronized static CfgEnvironment getEnvironment(String envName) throws Exception {

        if(dbSettings == null ){
          dbSettings = new DbSettings();
        }
    	CfgEnvironment env = findEnvironment(envName);
        if(env == null){
            env = createEnvironment(envName);
            try {
                env.load();
            } catch (Exception e) {
                environments.remove(envName == null ? "default" : envName);
                throw e;
            }
        }
        //if not opened, open default cache.
        if(defaultEnvironment == null){
            // createEnvironment registers the instance before load. If load fails, the instance
            // is removed so a later call retries.
            defaultEnvironment = createEnvironment("default");
            try {
                defaultEnvironment.load();
            } catch (Exception e) {
                environments.remove("default");
                defaultEnvironment = null;
                throw e;
            }
        }

        return env;
    }

    private void addEntry(EnvEntry entry)
        {
      if (entry != null)
            {
                // The entry replaces any earlier one with the same name in the same class.
                getEntryTable(entry.getEnvClass(), true).put(entry.getName(), entry);
        }
    }

    /**
     * Returns null for an unknown class unless force is set, in which case an empty table is
     * created and stored.
     */
    private Hashtable getEntryTable(String type, boolean force)
    {

        Hashtable table = null;
        Object obj;
      if (entries != null)
      {
          obj = entries.get(type);
          if (obj == null)
          {
              if (force)
              {
                  table = new Hashtable();
                  entries.put(type, table);
              }
          }
            else
            {
                if (obj instanceof Hashtable)
                {
                    table = (Hashtable)obj;
            }
        }
        }
        return table;
    }

    public EnvEntry getEntry(String key,String type) throws Exception
    {
        EnvEntry entry = null;
       Object obj;
        Hashtable table = getEntryTable(type, false);
        if (table != null)
        {
          obj = table.get(key);
          if (obj != null && obj instanceof EnvEntry)
          {
              entry = (EnvEntry)obj;
          }
        }
        return ( entry );
    }

    /**
     * gets an object from internal hashtable
     *
     * @param String - the key.
     * @param String - the type
     * @param boolean - the flag to fall back on defaultEnvironment or not
     * @return EnvEntry - the EnvEntry object that matches the key and type.
     * @throws Exception
    */
    public EnvEntry getEntryWithFallback(String key,String type,boolean fallback) throws Exception
    {
        EnvEntry entry = null;
       Object obj;
        Hashtable table = getEntryTable(type, false);
        if (table != null)
        {
          obj = table.get(key);
          if (obj != null && obj instanceof EnvEntry)
          {
              entry = (EnvEntry)obj;
          }
        }

        if(entry== null && fallback){
            // Looks up the default environment only when it has no match here. This assumes
            // getEnvironment has already run, because defaultEnvironment is null before then.
            entry = defaultEnvironment.getEntry(key,type);
        }
        return ( entry );
    }


    private String describeList( Hashtable table, String type )
    {
		String s = "EnvList INFO::"+type;
        EnvEntry e;
        Object obj;
        Enumeration elements = table.elements();
        while (elements.hasMoreElements())
        {
            obj = elements.nextElement();
            if (obj instanceof EnvEntry)
            {
                e = (EnvEntry)obj;
                s+=e.toString();
                s+="\n";
            }
        }
        return s;
    }

    public String toString() {
      String s = "CfgEnvironment Info::";
      if (entries != null)
		{
			Object obj;
			Enumeration keys;
			Hashtable table;
			for (keys = entries.keys(); keys.hasMoreElements(); )
			{
                obj = keys.nextElement();
				if (obj instanceof String)
				{
					String type = (String)obj;
					table = getEntryTable(type, false);
					if (table != null)
					{
						s += describeList(table, type);
					}
					else
					{
						s += "There is not list for this class type: "+type;
					}
				}
				else
				{
					s+=("Wrong object type");
				}
				s+="\n";
			}
		}
		return s;

    }

/**
 * This class returns a collection of values at a certain class as
 * a Property object
 *
 **/

public Properties getProperties(String p_Class)
{
    Hashtable table;
    EnvEntry e;
    Object obj;
    Enumeration elements;

    // The result is cached for the last requested class and rebuilt when p_Class changes.
    if ( properties == null || (p_Class != null && !p_Class.equals(propertiesClass)) )   // used to save a property object ref for the next time
    {
        properties = new Properties();
        propertiesClass = p_Class;
        table = getEntryTable( p_Class, false );
        if (table != null)
        {
            elements = table.elements();
            while (elements.hasMoreElements())
            {
                obj = elements.nextElement();
                if (obj instanceof EnvEntry)
                {
                    e = (EnvEntry)obj;
                    //Only string is collected
                    if ( e.getType() == 2 )
                        properties.put( e.getName(), e.getValue() );
                }
            }
        }
    }
    return properties;
}

}
