/*
 * Timer task that is run repeatedly and reports the progress of one FTP download. Each run reads
 * the byte count from the transfer thread and writes it into the job's status, either as a
 * percentage or as a raw count. It then refreshes the shared results table so the status shows.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.DownloadTask;
import asi.advclt.docimp.FtpTransferThread;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {

    private FtpTransferThread reader = null;

    private ResultsTable progressTracker = null;

    private DownloadTask job = null;

    private long totalBytes = 0;

    public ProgressTimerTask(FtpTransferThread reader, DownloadTask job) {
        this.reader = reader;
        this.job = job;
        progressTracker = ResultsTable.getInstance();
        // The total is read once here, so later changes to job.size are not seen.
        totalBytes = job.size;
    }

    public void run() {
        double percent = 0d;
        try {
            long bytes = reader.getBytesTransferred();
            if (totalBytes > 0) {
                // The division is done on longs before widening, so fractions are cut off: 512 of
                // 2048 bytes gives 51200 / 2048 = 25, shown as "25.0%".
                percent = (bytes * 100) / totalBytes;
                job.setStatus(percent + "%");
            } else {
                // With an unknown or zero size, no percentage can be worked out, so the raw count
                // is shown.
                job.setStatus(bytes + " bytes");
            }
            progressTracker.reloadModel();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
