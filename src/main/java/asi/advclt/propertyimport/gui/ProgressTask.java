/*
 * Timer task that reports a transfer's progress: each run reads the bytes moved so far from the
 * FtpTransferThread and writes the percentage of the expected size, with the file name, to the
 * main window's status line. With the no-argument constructor, setTransfer and setFileInfo must be
 * called before runs report anything.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.FtpTransferThread;

import java.util.TimerTask;

public class ProgressTask extends TimerTask {
    private FtpTransferThread transfer = null;
    private long totalSize = 0;
    private String fileName = null;

    /**
     * Creates a new ProgressTask object.
     */
    public ProgressTask(String name, FtpTransferThread task, long size) {
        transfer = task;
        totalSize = size;
        fileName = name;
    }
    
    /**
     * Creates a new ProgressTask object without transfer information.
     */
    public ProgressTask() {
    }

    public void setTransfer(FtpTransferThread task) {
        this.transfer = task;
    }

    public void setFileInfo(String name, long size) {
        this.totalSize = size;
        this.fileName = name;
    }

    /**
     * Shows the transfer progress in the main window's status line.
     */
    public void run() {
        if (transfer != null) {
            try {
                long current = transfer.getCurrentBytes();

                //( 100 * current/size)
                double progress = (double) 0;

                // A total size of 0 leaves progress at 0. The division is on longs and truncates
                // before widening: 333 of 1000 bytes shows "33.0% transferred".
                if (totalSize != 0) {
                    progress = (100 * current / totalSize);
                }

                // Without a file name, nothing is shown.
                if (fileName != null) {
                    MainFrame.getInstance()
                             .setStatusText(new StringBuffer().append(fileName)
                                                              .append(" ")
                                                              .append(progress)
                                                              .append("% transferred")
                                                              .toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
