/*
 * Stand-in for ftp.FtpObserver (an old FTP bean library, served by no registry): told how many
 * bytes each step of a transfer moved.
 */
package ftp;

public interface FtpObserver {
    void byteRead(int bytes);

    void byteWrite(int bytes);
}
