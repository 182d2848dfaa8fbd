package asi.edmsapi;

import asi.edms.data.UserInfo;

/**
Looks up and registers users through UserProfileDA.
*/
public class LookupCache
{
    private static LookupCache ht;

    public static LookupCache getInstance()
    {
        if (ht == null)
        {
              ht = new LookupCache();
        }
        return ht;
    }

    public String fetchEntry( UserInfo userInfo )
    {
        String key;
        UserProfileDA dataAccess = UserProfileDA.getInstance();
        
        try
        {
            key = dataAccess.registerUser( userInfo );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            key = null;
        }
        return key;
    }

    public boolean hasEntry( String key )
    {
        boolean exists = false;
        
        try
        {
            UserProfileDA dataAccess = UserProfileDA.getInstance();
            exists = dataAccess.userLoginExists( key );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return exists;
    }

    public boolean putEntry( String key, String value )
    {
        boolean doesntExist = false;
        
        try
        {
            UserProfileDA dataAccess = UserProfileDA.getInstance();
            doesntExist = dataAccess.isLoginTakenByOtherUser( key, value );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return doesntExist;
    }

    public boolean removeEntry( String key )
    {
        UserProfileDA dataAccess = UserProfileDA.getInstance();
        try
        {
            dataAccess.deactivateUser( key );
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    private String getOrLoad( UserInfo userInfo )
    {
        String value = null;
        if (hasEntry( userInfo.getFullName() ))
        {
            return null;
        }
        value = fetchEntry( userInfo );
        if (value != null)
        {
            removeEntry( userInfo.getFullName() );
            return value;
        }
        return null;
    }
    
    /**
    Registers the user unless the login already exists; after a successful
    registration the login is deactivated.
    @param aRecord the user to register
    @return true if the registration returned a key, false if not
    */
    public boolean cacheEntry( UserInfo aRecord )
    {
        if (this.getOrLoad( aRecord) == null)
        {
            return false;
        }
        return true;
    }
    
    /**
    @param key the user login to check
    @return true if no user login exists for the key
    */
    public boolean isMissing( String key )
    {
        return !hasEntry( key );
    }
    
    /**
    @param key the user login to check
    @param value the user the login may belong to
    @return true unless the login is taken by another user
    */
    public boolean isNotStored( String key, String value )
    {
        return !putEntry( key, value );
    }   
}
