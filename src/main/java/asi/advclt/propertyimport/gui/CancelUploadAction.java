/*
 * Listener that pauses AdvClientMain.currentJob when one exists and otherwise only reports that
 * nothing is pending; either way it writes a message to the status line of the MainFrame it was
 * built with.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stops the current upload transaction, as RestartUploadListener restarts it.
 */
class CancelUploadAction implements ActionListener {
  MainFrame uploadWindow;
  CancelUploadAction(MainFrame uploadWindow) {
    this.uploadWindow = uploadWindow;
  }
  public void actionPerformed(ActionEvent e) {
    TransferJob ftpJob = AdvClientMain.currentJob;
    if(ftpJob != null) {
      uploadWindow.setStatusText("Stop current upload transaction......");
      ftpJob.pause();
    } else {
      uploadWindow.setStatusText("There is no pending transaction.");
    }
  }
}
