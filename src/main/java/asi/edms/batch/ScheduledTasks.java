/*
 * A daily timer task runs the retention pass and then the background jobs. init creates one static
 * Timer on its first call and schedules this task at a fixed daily rate, starting at the
 * configured time of day. close cancels that timer. run reaches retention through the
 * ProcessRetention singleton's runRetention, so ProcessRetention's own init timer is not involved.
 */
package asi.edms.batch;

import asi.edms.data.StatusCache;
import asi.edmsapi.BackgroundJobs;
import asi.utility.AppConfig;
import asi.utility.Service;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduledTasks extends TimerTask implements Service {
  private static ScheduledTasks instance = null;
  /**
   * Shared by all instances; null means nothing is scheduled. close dereferences it, so close
   * expects init to have run first.
   */
  private static Timer timer = null;

  public void close() throws Exception {

    timer.cancel();
    timer = null;
  }

  /**
   * Synchronized with a null check, so only the first call creates and schedules a timer.
   */
  public synchronized void init(AppConfig appConfig) throws Exception {

    if (timer == null) {
      timer = new Timer();
      long delay = getInitialDelay();
      long interval = 24 * 60 * 60 * 1000; // Interval every day.
      timer.scheduleAtFixedRate(this, delay, interval);
    }
  }

  public void run() {

    try {
      // Both calls share one try block, so if retention throws, that day's background jobs are
      // skipped.
      ProcessRetention.getInstance().runRetention();
      BackgroundJobs.getInstance().runJobs();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Same time-of-day parse as in ProcessRetention, but am/pm use modulo: "12:05 am" gives hour 0,
   * "12:05 pm" gives 12 and "7:30 pm" gives 19. Text without a colon means midnight, and no value
   * means a delay of 0.
   */
  private static long getInitialDelay() {

    long delay = 0;
    int sec = 0;
    int hours = 0;
    int minutes = 0;
    long totalNow = 0;
    int seconds = 0;
    int spacePos = 0;
    long totalScheduled = 0;
    Timestamp ts = null;
    String schedule = StatusCache.getValue("SystemTimer");
    if (schedule != null) {
      schedule = schedule.trim();

      sec = schedule.indexOf(':');
      spacePos = schedule.indexOf(' ');
      if (sec > 0) {
        hours = Integer.parseInt(schedule.substring(0, sec));
        if ( (schedule.indexOf("pm") >= 0) || (schedule.indexOf("PM") >= 0)) {
          hours = hours % 12 + 12;
        }
        else if ( (schedule.indexOf("am") >= 0) || (schedule.indexOf("AM") >= 0)) {
          hours = hours % 12;
        }
        if (sec > 0) {
          // Minutes run to the first space, or to the end when there is none.
          minutes = Integer.parseInt(schedule.substring(sec + 1, spacePos < 0 ? schedule.length() : spacePos));
        }
      }

      totalScheduled = hours * 60 * 60 * 1000 + minutes * 60 * 1000;
      ts = new Timestamp(System.currentTimeMillis());
      totalNow = ts.getHours() * 60 * 60 * 1000 + ts.getMinutes() * 60 * 1000;
      if (totalScheduled >= totalNow) {
        delay = totalScheduled - totalNow;
      }
      else {
        // Scheduled time already passed today: wait until it comes round tomorrow.
        delay = totalScheduled + 24 * 60 * 60 * 1000 - totalNow;
      }
    }
    return delay;
  }
}
