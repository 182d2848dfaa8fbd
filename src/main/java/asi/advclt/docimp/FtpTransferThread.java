/*
 * Runs one FTP transfer on its own thread through FtpBean and counts bytes as a FtpObserver.
 * connect opens the session with passive mode off; run then calls download or upload with
 * localPath and remotePath according to the download flag. FtpBean reports progress through
 * byteRead and byteWrite, which add to both counters, and a failed connect or transfer sets
 * bytesTransferred to -1 and logs the error.
 */
package asi.advclt.docimp;

import ftp.FtpBean;
import ftp.FtpObserver;

public class FtpTransferThread extends Thread implements FtpObserver {
    FtpBean ftp;
    /**
     * Running total over every transfer on this instance; set to -1 after a failure.
     */
    long bytesTransferred = 0;
    /**
     * Bytes of the current transfer; upload resets it to zero, download does not.
     */
    long currentBytes = 0;
    /**
     * Incremented before each upload starts, whether or not it succeeds.
     */
    long uploadCount = 0;
    private String localPath = null;
    private String remotePath = null;
    private long size = 0;
    /**
     * Static, so every instance shares the logger assigned by the latest constructor.
     */
    private static asi.utility.Logger log = null;
    private boolean running = false;
    private boolean download = false;
    
    public FtpTransferThread() {
        super();
        try {
            log = asi.utility.Logger.getInstance();
            ftp= new FtpBean();
        } catch (Exception e) {
            log.logException(e); 
        }
    } 

    public void run() {
        running = false;
        if( download ) {
            download(localPath,remotePath);
        } else {
            upload(localPath,remotePath);
        }
        running = true;
    }

    /**
     * Passive mode is switched off right after login; a failure is logged with host and login name
     * and rethrown.
     */
    public void connect(String hostname, String username, String password) throws Exception {
        try {
            ftp.ftpConnect(hostname, username, password); 
            ftp.setPassiveModeTransfer(false); 
        } catch (Exception e) {
            bytesTransferred = -1;
            log.logError("server:" + hostname +",login:" + username, e); 
            throw e;
        }
    }

    public void disconnect() {
        try {
            ftp.close(); 
        } catch (Exception e) {
            log.logError("FTP Exception:", e); 
        }
    }

    public void download(String sFile, String sRemote) {
        try {
            ftp.getBinaryFile(sFile,sRemote, this); 
        } catch (Exception e) {
            bytesTransferred = -1;
            log.logError("FTP Exception:", e); 
        }
    }

    public void upload(String sFile, String sRemote) {
        try {
            currentBytes = 0;
            uploadCount++;
            ftp.putBinaryFile(sRemote, sFile, this); 
        } catch (Exception e) {
            bytesTransferred = -1;
            log.logError("FTP Exception:", e); 
            e.printStackTrace();
        }
    }

    /**
     * Called by FtpBean during a transfer; both counters grow by the chunk size.
     */
    public void byteRead(int bytes) {
        bytesTransferred += bytes;
        currentBytes += bytes;
    }
    
    public void byteWrite(int bytes) {
        bytesTransferred += bytes;
        currentBytes += bytes;
    }
    
    public long getBytesTransferred() {
        return bytesTransferred;
    }
    
    public long getCurrentBytes() {
        return currentBytes;
    }
}
