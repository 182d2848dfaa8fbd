/*
 * Stand-in for ftp.FtpBean (an old FTP bean library, served by no registry): binary file
 * transfers over one FTP connection, handed on to commons-net's FTPClient. "host:port" selects a
 * port other than 21.
 */
package ftp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

public class FtpBean {
    private final FTPClient client = new FTPClient();
    private boolean passive = false;

    public void ftpConnect(String host, String user, String password) throws IOException {
        int colon = host.lastIndexOf(':');
        if (colon > 0)
            client.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        else
            client.connect(host);
        if (!client.login(user, password)) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP login failed: " + reply);
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        setPassiveModeTransfer(passive);
    }

    public void setPassiveModeTransfer(boolean passive) {
        this.passive = passive;
        if (passive)
            client.enterLocalPassiveMode();
        else
            client.enterLocalActiveMode();
    }

    public void getBinaryFile(String remoteFile, String localFile, final FtpObserver observer) throws IOException {
        client.setCopyStreamListener(new CopyStreamAdapter() {
            public void bytesTransferred(long total, int bytes, long size) {
                observer.byteRead(bytes);
            }
        });
        try (OutputStream out = new FileOutputStream(localFile)) {
            if (!client.retrieveFile(remoteFile, out))
                throw new IOException("FTP get " + remoteFile + " failed: " + client.getReplyString());
        } finally {
            client.setCopyStreamListener(null);
        }
    }

    public void putBinaryFile(String localFile, String remoteFile, final FtpObserver observer) throws IOException {
        client.setCopyStreamListener(new CopyStreamAdapter() {
            public void bytesTransferred(long total, int bytes, long size) {
                observer.byteWrite(bytes);
            }
        });
        try (InputStream in = new FileInputStream(localFile)) {
            if (!client.storeFile(remoteFile, in))
                throw new IOException("FTP put " + remoteFile + " failed: " + client.getReplyString());
        } finally {
            client.setCopyStreamListener(null);
        }
    }

    public void close() throws IOException {
        if (client.isConnected()) {
            try {
                client.logout();
            } finally {
                client.disconnect();
            }
        }
    }
}
