/*
 * Button action that tests the FTP settings in AdvClientMain.loginConfig by connecting and
 * disconnecting at once, then reports the outcome in a dialog parented on the options panel. Any
 * exception from connect or disconnect counts as failure, and its stack trace is printed.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.FtpConfig;
import asi.advclt.docimp.FtpTransferThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class FtpTestListener implements ActionListener {
    ProtocolOptionsPanel parentComponent;

    FtpTestListener(ProtocolOptionsPanel pPanel) {
        parentComponent = pPanel;
    }

    public void actionPerformed(ActionEvent e) {
        FtpConfig ftpTestConfig = AdvClientMain.loginConfig;
        try {
            FtpTransferThread transfer = new FtpTransferThread();
            transfer.connect(ftpTestConfig.getFtpServer(), ftpTestConfig.getFtpLogin(), ftpTestConfig.getFtpPassword());
            transfer.disconnect();
            transfer = null;
            JOptionPane.showMessageDialog(parentComponent, "Connected to FTP server: " + ftpTestConfig.getFtpServer());
        } catch (Exception e2) {
            e2.printStackTrace();
            JOptionPane.showMessageDialog(parentComponent, "The system cannot connect to FTP server " + ftpTestConfig.getFtpServer(), "Info", JOptionPane.ERROR_MESSAGE);
        }
    }
}
