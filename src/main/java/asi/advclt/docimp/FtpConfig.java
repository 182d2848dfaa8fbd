package asi.advclt.docimp;

/**
 * Holds FTP connection and transfer settings as plain fields. Opening and closing connections
 * happens elsewhere.
 */
public class FtpConfig  {
    private static FtpConfig instance = null;

    private String host = null;
    private String username = null;
    private String password = null;
    private int port = 80;
    private String proxyHost = null;
    private String remoteDir = null;
    private String localDir = null;
    private String proxyUser = null;
    private String proxyPassword = null;
    
    private String serverName = null;
    private String serverBanner = null;
    private String remotePath = null;
    private String remoteFile = null;
    private String localFile = null;
    private boolean passive = false;
    private String useProxy = null;
    /**
     * This text is returned until setServerVersion gives the server's own answer.
     */
    private String serverVersion = "No version information from server.";
    private boolean binary = true;
    private String transferMode = "D";
    private String tempDir = null;
    private int bufferSize= 100;
    public int retryCount = 0;
    private int attempts = 0;
    private String remoteRoot = null;
    private int timeout = 10000; 
    private int progress = 0; 
    private String outputFile = null;
    private String keyFile = null;
    private String charset = null;
    private String downloadDir = null;
	private String uploadDir = null;
    private boolean connected = false;
	/**
	 * Both sides default to "/" as path separator.
	 */
	private String localSeparator = "/";  
	private String remoteSeparator = "/";   

    
    public static FtpConfig getInstance() {
        return instance;
    }

    public String getServerName(){
    	return serverName;
    }

	public String getHost() {
		return host;
	}

	public void setServerBanner(String banner) {
	this.serverBanner = banner;
	}

	public void setBufferSize(int bufferSize) {
	this.bufferSize = bufferSize;
	}

	public void setHost(String host) {
	this.host = host;
	}

    public void setRemotePath( String sPath ) {
        remotePath = sPath;
    }
    
    public String getRemotePath( ) {
        return remotePath;
    }

    public void setRemoteFile( String sFile ) {
        remoteFile = sFile;
    }
    public String getRemoteFile( ) {
        return remoteFile;
    }

    public void setLocalFile( String file ) {
        localFile = file;
    }
    
    public String getLocalFile( ) {
        return localFile;
    }

    public void setServerVersion( String sVersion) {
    	serverVersion = sVersion;    	
    } 
    public String getRemoteDir() {
        return remoteDir;
    }

    public void setRemoteDir(String folder) {
       this.remoteDir = folder;
    }

    public String getLocalDir() {
        return localDir;
    }

    public void setProxyHost(String host) {
        proxyHost = host;       
    }

    public String getProxyHost() {
        return proxyHost;       
    }

    public void setLocalDir( String sDir)
    {
        localDir = sDir;
    }

    public void setKeyFile( String keyFile) {
        this.keyFile = keyFile;
    }

    
	public void setCharset(String code) {
		charset = code;
	}

    public String getDownloadDir() {
        return downloadDir;
    }

    public String getUploadDir() {
        return uploadDir;
    }
    
    public void setUploadDir( String path) {
        uploadDir = path;     
    }

    public void setDownloadDir( String path) {
        downloadDir = path;     
    }
    
	/**
	 * This flag only records what a caller reports and is not checked against any live connection.
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

}
