/*
 * Holds FTP and server connection settings together with the logged-in user's ids, names, mail
 * settings and the workflow flag, reached through getters and setters. getInstance returns the
 * shared static instance field. Several fields start with defaults: port 80, a 10000 timeout, an
 * upload limit of 100, transfer mode "D", binary transfer on, passive mode off and "/" as both
 * local and remote separator.
 */
package asi.advclt.docimp;

public class FtpConfig  {
    private static FtpConfig instance = null;

    private String loginId = null;
    private String username = null;
    private String password = null;
    private int port = 80;
    private String userId = null;
    private String domainName = null;
    private String domainId = null;
    private String proxyUser = null;
    private String proxyPassword = null;
    
    private String serverName = null;
    private String folderName = null;
    private String ftpServer = null;
    private String ftpLogin = null;
    private String ftpPassword = null;
    private boolean passive = false;
    private String useProxy = null;
    /**
     * Replaced only by setServerVersion with what the server reports.
     */
    private String serverVersion = "No version information from server.";
    private boolean binary = true;
    private String transferMode = "D";
    private String tempDir = null;
    private int uploadLimit= 100;
    /**
     * Public, so callers read and write it directly instead of through accessors.
     */
    public int folderId = 0;
    private int attempts = 0;
    private String remoteRoot = null;
    private int timeout = 10000; 
    private int progress = 0; 
    private String outputFile = null;
    private String firstName = null;
    private String lastName = null;
    private String emailAddress = null;
	private String emailPassword = null;
    private boolean workflowEnabled = false;
	private String localSeparator = "/";  
	private String remoteSeparator = "/";   

    
    public static FtpConfig getInstance() {
        return instance;
    }

    public String getServerName(){
    	return serverName;
    }

	public String getLoginId() {
		return loginId;
	}

	public void setFolderName(String folderName) {
	this.folderName = folderName;
	}

	public void setUploadLimit(int uploadLimit) {
	this.uploadLimit = uploadLimit;
	}

	public void setLoginId(String loginId) {
	this.loginId = loginId;
	}

    public void setFtpServer( String server ) {
        ftpServer = server;
    }
    
    public String getFtpServer( ) {
        return ftpServer;
    }

    public void setFtpLogin( String login ) {
        ftpLogin = login;
    }
    public String getFtpLogin( ) {
        return ftpLogin;
    }

    /**
     * ftpPassword is separate from password; this setter changes only the FTP one.
     */
    public void setFtpPassword( String password ) {
        ftpPassword = password;
    }
    
    public String getFtpPassword( ) {
        return ftpPassword;
    }

    public void setServerVersion( String sVersion) {
    	serverVersion = sVersion;    	
    } 
    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
       this.domainName = domainName;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setUserId(String id) {
        userId = id;       
    }

    public String getUserId() {
        return userId;       
    }

    public void setDomainId( String id)
    {
        domainId = id;
    }

    public void setFirstName( String firstName) {
        this.firstName = firstName;
    }

    
	public void setLastName(String name) {
		lastName = name;
	}

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEmailPassword() {
        return emailPassword;
    }
    
    /**
     * Kept apart from both the login and the FTP password.
     */
    public void setEmailPassword( String password) {
        emailPassword = password;     
    }

    public void setEmailAddress( String address) {
        emailAddress = address;     
    }
    
	/**
	 * This flag only records what the login response reports for workflow ($WORKFLOW).
	 */
	public void setWorkflowEnabled(boolean workflowEnabled) {
		this.workflowEnabled = workflowEnabled;
	}

	public boolean isWorkflowEnabled() {
		return workflowEnabled;
	}

}
