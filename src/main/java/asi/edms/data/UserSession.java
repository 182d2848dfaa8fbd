/*
 * Holds the state of one logged-in user in a desktop client, kept as plain fields. This covers the
 * login and ids, domain, servlet paths, quota, display options, paging position, account flags and
 * a search request. Many fields are public and are read or written directly, while others are
 * reached only through getters and setters. The constructors fill just the ids, and everything
 * else keeps its field default until a setter or a direct assignment changes it. toString dumps
 * most fields, one per line, for debugging.
 */
package asi.edms.data;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Maintains the current user session
 */
//-------------------------------------------------------------------------------
public class UserSession {

    /**
     * Static and null here, with nothing in this class that assigns it.
     */
    private static UserSession instance=null;
    public String  userLogin = null;
    private String  userPassword = null;
    private String  server = null;
    private int     port = 80;
    public String  userId = null;
    public String  domainName = null;
    public String  domainId = null;
    private String  servletPath = null;
    public String  appContextPath = null;
    private boolean showThumbnails = true;
    private String  serviceServletPath = null;
    public String  sessionId = null;
    private String  localHostName = null;

    /**
     * Defaults to "R". setUserType never replaces it with null.
     */
    public String  userType = "R";
    public String  message = null;
    public long    totalQuota = 0L;
    public long  usedQuota = 0L;
    public String  fullName = null;
    /**
     * Public and separate from m_currentParentId. get/setSecondaryParentId touch only
     * m_currentParentId, so the two parent ids can hold different values.
     */
    public int     currentParentId=0;
    public String  ipAddress = null;
    public boolean searchCancel = false;
    public String  alliance = null;
    public String  previousAction = null;
    public SearchRequest searchRequest = null;
    private boolean uploadCancelFlag = false;
    /**
     * Defaults to "EN" and has a getter only, so it can be changed only by writing the public
     * field.
     */
    public String   rowLanguage = "EN";

    private int m_currentParentId=0;
    private ItemHolder m_settings = null;
    /**
     * Starts as English/United States until setLocale replaces it.
     */
    private Locale locale = new Locale("en","US");
    private int bufferSize = 1024;
    private int homeFolderId = 0;
    /**
     * A raw byte of flags with no meaning given to its bits here, read and written only as a whole
     * byte.
     */
    private byte m_flags = 0;
    private boolean m_enabled = true;
    public int     retryCount = 0;
    private boolean m_locked = false;
    private boolean m_hidden = false;
    private boolean m_deleted = false;
    public String  errorMessage = null;

    private int    maxRows = 0;
    private int    pageIndex = 0;
    private int    rowCount = 0;
    private long   timestamp;
    private boolean active = false;

    public byte getFlags() { return m_flags; }
    public void setFlags( byte value ) { m_flags = value; }

    /**
     * Session constructor
     * @param domainId  current domain identifier
     * @param userId    current user identifier
     * @param sessionId current session identifier
     */
//-------------------------------------------------------------------------------
    public UserSession(String domainId, String userId, String sessionId) {
        // Delegates to the two-argument constructor, which sets the user and domain ids and resets
        // currentParentId. Only then is the session id added.
        this(domainId, userId);
        this.sessionId = sessionId;
    }

/**
* Session constructor
*/
//-------------------------------------------------------------------------------
    public UserSession() {
    }

    public boolean getShowThumbnails() {return showThumbnails; }
    public void setShowThumbnails(boolean showThumbnails) { this.showThumbnails = showThumbnails; }
    /**
     * Flips the current value, so two calls in a row restore the original setting.
     */
    public void toggleShowThumbnails() { showThumbnails = !showThumbnails; }

    public String getServletPath() { return this.servletPath; }
    public String getSessionId()   { return this.sessionId; }
    public String getUserLogin()   { return this.userLogin; }

    public void setServletPath(String servletPath) { this.servletPath = servletPath; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setUserLogin(String userLogin) { this.userLogin = userLogin; }

    /**
     * Returns the local host's InetAddress rendered by its toString, which is the host name and
     * the address separated by '/'. If the host cannot be resolved, the stack trace is printed and
     * null is returned. The result is not stored in localHostName.
     */
    public String lookupLocalHost()
    {
        String   ipAddr = null;
        try {
            ipAddr = InetAddress.getLocalHost().toString();
        }
        catch ( UnknownHostException ex) {
            ex.printStackTrace();
        }
        return ipAddr;
    }

    public void setDomainName(String domainName){ this.domainName = domainName; }
    public String getDomainName() { return domainName; }

    public void setDomainId(String domainId){ this.domainId = domainId; }

    public String getDomainId() { return domainId; }

    public void setUserId(String userId){ this.userId = userId; }

    public String getUserId() { return userId; }

    public void setUserType(String userType) {
        // A null argument is ignored, so the previous type, "R" by default, stays in place.
        if ( userType!=null)
            this.userType = userType;
    }

    /**
     * Session constructor
     * @param domainId  current domain identifier
     * @param userId    current userId
     */
//-------------------------------------------------------------------------------
    public UserSession(String domainId, String userId) {
        this.userId = userId;
        this.domainId = domainId;
        // Resets only the public parent id. m_currentParentId keeps its field default of 0.
        this.currentParentId=0;
    }

    public String getUserType() { return userType; }
    public void   setTotalQuota( long val ) { this.totalQuota = val; }
    public void   setUsedQuota( long val ) { this.usedQuota = val; }
    public String getRowLanguage() { return rowLanguage; }

    /**
     * Reads m_currentParentId and not the public currentParentId field.
     */
    public int getSecondaryParentId()
    {
        return m_currentParentId;
    }

    public void setSecondaryParentId( int value )
    {
        m_currentParentId = value;
    }

    public void setFullName( String value )
    {
        fullName = value;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setLocale( Locale value )
    {
        locale = value;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setSettings( ItemHolder value )
    {
        m_settings = value;
    }

    public ItemHolder getSettings()
    {
        return m_settings;
    }

    /**
     * Stored with no range check and no getter in this class.
     */
    public void setBufferSize( int value )
    {
        bufferSize = value;
    }

    public void setHomeFolderId( int value )
    {
        homeFolderId = value;
    }

    public int getHomeFolderId()
    {
        return homeFolderId;
    }

    public void setEnabled( boolean value )
    {
        m_enabled = value;
    }

    public void setLocked( boolean value )
    {
        m_locked = value;
    }

    public boolean getLocked()
    {
        return m_locked;
    }

    public void setHidden( boolean value )
    {
        m_hidden = value;
    }

    public boolean getHidden()
    {
        return m_hidden;
    }

    public void setDeleted( boolean value )
    {
        m_deleted = value;
    }

    public boolean getDeleted()
    {
        return m_deleted;
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows( int value )
    {
        maxRows = value;
    }

    public void setPageIndex( int value )
    {
        pageIndex = value;
    }

    public void setActive( boolean value )
    {
        active = value;
    }

    public boolean getActive()
    {
        return active;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setRowCount( int value )
    {
        rowCount = value;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public void setTimestamp( long value )
    {
        timestamp = value;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Writes each field as "\nname:value", so the text begins with a newline, and any field still
     * null prints as "null". Several labels differ from the field names (total_quota, used_quota,
     * search_cancel), and ipAddress appears twice.
     */
    public String toString()
    {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("\nuserLogin:").append(userLogin);
        strbuf.append("\nuserPassword:").append(userPassword);
        strbuf.append("\nserver:").append(server);
        strbuf.append("\nport:").append(port);
        strbuf.append("\nuserId:").append(userId);
        strbuf.append("\ndomainName:").append(domainName);
        strbuf.append("\ndomainId:").append(domainId);
        strbuf.append("\nservletPath:").append(servletPath);
        strbuf.append("\nappContextPath:").append(appContextPath);
        strbuf.append("\nshowThumbnails:").append(showThumbnails);
        strbuf.append("\nserviceServletPath:").append(serviceServletPath);
        strbuf.append("\nsessionId:").append(sessionId);
        strbuf.append("\nlocalHostName:").append(localHostName);
        strbuf.append("\nuserType:").append(userType);
        strbuf.append("\nmessage:").append(message);
        strbuf.append("\ntotal_quota:").append(totalQuota);
        strbuf.append("\nused_quota:").append(usedQuota);
        strbuf.append("\nfullName:").append(fullName);
        strbuf.append("\ncurrentParentId:").append(currentParentId);
        strbuf.append("\nipAddress:").append(ipAddress);
        strbuf.append("\nsearch_cancel:").append(searchCancel);
        strbuf.append("\nalliance:").append(alliance);
        strbuf.append("\npreviousAction:").append(previousAction);
        strbuf.append("\nuploadCancelFlag:").append(uploadCancelFlag);
        strbuf.append("\nrowLanguage:").append(rowLanguage);
        strbuf.append("\nm_currentParentId:").append(m_currentParentId);
        strbuf.append("\nipAddress:").append(ipAddress);

        return strbuf.toString();
    }
}
