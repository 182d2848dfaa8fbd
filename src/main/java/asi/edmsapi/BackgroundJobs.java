/*
 * Mails each due workflow reminder through the message manager, one at a time, as part of the
 * nightly job run.
 */
package asi.edmsapi;

import asi.edms.data.LookupItem;
import asi.edms.data.WFTaskDataAction;
import asi.utility.Logger;

import java.util.List;

/**
 * The nightly jobs run after retention: mails the due workflow reminders.
 */
public class BackgroundJobs {

	private static BackgroundJobs instance = null;

	public static synchronized BackgroundJobs getInstance() {
		if (instance == null)
			instance = new BackgroundJobs();
		return instance;
	}

	public void runJobs() throws Exception {
		List reminders = WFTaskDataAction.getRemindersList();
		for (int i = 0; reminders != null && i < reminders.size(); i++) {
			// Caught per reminder: a failure is logged and the loop goes on, so one bad reminder
			// doesn't stop the rest.
			try {
				MessageManager.getInstance().sendWorkflowReminder((LookupItem) reminders.get(i));
			} catch (Exception e) {
				Logger.getInstance().logError("BackgroundJobs:runJobs:", e);
			}
		}
	}
}
