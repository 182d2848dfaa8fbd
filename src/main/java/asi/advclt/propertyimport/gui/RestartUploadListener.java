/*
 * Restarts the current transfer job on each action by pausing and then resuming
 * AdvClientMain.currentJob, and shows a status message on the frame; when there is no job it only
 * reports that none is pending.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestartUploadListener implements ActionListener {
  MainFrame uploadWindow;
  RestartUploadListener(MainFrame uploadWindow) {
    this.uploadWindow = uploadWindow;
  }
  public void actionPerformed(ActionEvent e) {
    TransferJob ftpJob = AdvClientMain.currentJob;
    if(ftpJob != null) {
      uploadWindow.setStatusText("Restart current upload transaction......");
      ftpJob.pause();
      ftpJob.resumeJob();
    } else {
      uploadWindow.setStatusText("There is no pending transaction.");
    }
  }
}
