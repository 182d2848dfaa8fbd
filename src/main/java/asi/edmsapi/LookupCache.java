package asi.edmsapi;

import asi.edms.data.UserInfo;

/**
Looks up and registers users through UserProfileDA.
*/
public class LookupCache
{
    private static LookupCache ht;

    /**
     * The class has no instance fields, so any instance behaves the same.
     */
    public static LookupCache getInstance()
    {
        if (ht == null)
        {
              ht = new LookupCache();
        }
        return ht;
    }

    /**
     * Returns the key from UserProfileDA, or null when registration throws.
     */
    public String registerUser( UserInfo userInfo )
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

    /**
     * Any data-access exception is printed and gives false, as if the login did not exist.
     */
    public boolean loginExists( String login )
    {
        boolean exists = false;
        
        try
        {
            UserProfileDA dataAccess = UserProfileDA.getInstance();
            exists = dataAccess.userLoginExists( login );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return exists;
    }

    /**
     * Errors are printed and give false, so isLoginFreeFor then reports the login as free.
     */
    public boolean isLoginTakenByOtherUser( String login, String userId )
    {
        boolean doesntExist = false;
        
        try
        {
            UserProfileDA dataAccess = UserProfileDA.getInstance();
            doesntExist = dataAccess.isLoginTakenByOtherUser( login, userId );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return doesntExist;
    }

    public boolean deactivateUser( String userId )
    {
        UserProfileDA dataAccess = UserProfileDA.getInstance();
        try
        {
            dataAccess.deactivateUser( userId );
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The full name is used as the login for both the existence check and the deactivation.
     * Returns null if the login exists or no key comes back. A failed deactivation is ignored and
     * the key is still returned.
     */
    private String registerIfNew( UserInfo userInfo )
    {
        String value = null;
        if (loginExists( userInfo.getFullName() ))
        {
            return null;
        }
        value = registerUser( userInfo );
        if (value != null)
        {
            deactivateUser( userInfo.getFullName() );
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
    public boolean register( UserInfo aRecord )
    {
        if (this.registerIfNew( aRecord) == null)
        {
            return false;
        }
        return true;
    }
    
    /**
    @param login the user login to check
    @return true if no user login exists for the login
    */
    public boolean isLoginFree( String login )
    {
        // Because loginExists gives false on error, a lookup failure makes the login look free.
        return !loginExists( login );
    }
    
    /**
    @param login the user login to check
    @param userId the user the login may belong to
    @return true unless the login is taken by another user
    */
    public boolean isLoginFreeFor( String login, String userId )
    {
        return !isLoginTakenByOtherUser( login, userId );
    }   
}
