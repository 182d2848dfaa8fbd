/*
 * Runs UploadFolderDialog.startScheduledUpload repeatedly on a timer, either starting at once with
 * a period in seconds or from a given start time. The timer field is static, so each new Scheduler
 * replaces it and cancel stops only the most recent one.
 */
package asi.advclt.propertyimport.gui;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {

     static Timer timer = null;	

	public Scheduler(long delay) {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				try {
					UploadFolderDialog dialog = UploadFolderDialog.getInstance();
					dialog.startScheduledUpload();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// The delay is given in seconds and converted to milliseconds.
		timer.schedule(timerTask, 0, delay*1000);
	}

	public Scheduler(Date startTime,long interval) {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				try {
					UploadFolderDialog dialog = UploadFolderDialog.getInstance();
					dialog.startScheduledUpload();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// interval is given in seconds
		timer.schedule(timerTask, startTime, interval*1000);
	}

	public static void cancel() {
		if(timer!=null) {
			timer.cancel();
		}
	}
}
