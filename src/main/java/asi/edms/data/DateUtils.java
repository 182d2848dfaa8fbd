/*
 * Counts calendar days in a date range, counting both ends, and splits a range into per-month rows
 * labelled "YYYY/MM" with the day count of each month. It also formats two-digit numbers and
 * weekday labels. daysBetween puts its two dates in order and passes them to countDays.
 * buildMonthRows computes the days left in each month itself and calls countDays only for the
 * month holding the end date. countDays moves its first Calendar forward as it counts, so any
 * Calendar passed to it is changed.
 */
package asi.edms.data;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DateUtils
{
 
  /**
   * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar.SUNDAY is 1 and Calendar.SATURDAY
   * is 7.
   */
  public static final String dayNames[] = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
  
  public static int daysBetween( Date startDate, Date endDate) 
  { 
    // Fresh Calendars are built from the Dates, so the forward moves made by countDays never touch
    // the caller's objects.
    Calendar sDate = Calendar.getInstance(); 
    sDate.setTime( startDate);
    Calendar eDate = Calendar.getInstance(); 
    eDate.setTime( endDate); 

    Calendar dayOne = sDate, dayTwo = eDate; 
    // The earlier date always goes first; otherwise countDays would skip its loop and could return
    // 0 or 1 for a long range.
    if (sDate.after(eDate)) {           
      dayOne = eDate;
      dayTwo = sDate;
    }

    return countDays( dayOne, dayTwo);
  } 
  
  /**
   * Moves dayOne forward one day at a time until it is no longer before dayTwo, then counts the
   * landing day if it falls on dayTwo's day of the year. Example: 08:00 on day 1 to 10:00 on day 3
   * steps to day 4 at 08:00, giving 3 with no extra. 10:00 on day 1 to 08:00 on day 3 lands on day
   * 3 at 10:00, giving 2 + 1 = 3. Equal instants give 1.
   */
  public static int countDays( Calendar dayOne, Calendar dayTwo) {
    int k = 0;
    int dayCount = 0; 
    
    while( dayOne.before( dayTwo)) 
    { 
      dayOne.add( Calendar.DAY_OF_MONTH, 1); 
      dayCount++; 
    }

    // Only the day of the year is compared, not the year.
    if (dayOne.get( Calendar.DAY_OF_YEAR) == dayTwo.get( Calendar.DAY_OF_YEAR)) 
      dayCount++;

    return dayCount; 

  } 
  

  public static List buildMonthRows( Date startDate, Date endDate)
  {
    List months = new LinkedList();

    Calendar start = Calendar.getInstance();
    start.setTime( startDate);
    Calendar end = Calendar.getInstance();
    end.setTime( endDate);
    
    int totalDays = 0;
    int monthDays = 0;
    
    NamedIndex monthInfo = null;
    int actualDays = -1;
    
    String month = null;
    
    int i = 0;
    do
    {
      monthInfo = new NamedIndex();
      actualDays = start.getActualMaximum( Calendar.DAY_OF_MONTH);
      month = padTwoDigits( start.get( Calendar.MONTH) + 1);
      month = new StringBuffer( String.valueOf( start.get( Calendar.YEAR)))
                .append( "/").append( month).toString();
      // this month contains the end date
      if ((end.get( Calendar.YEAR) == start.get( Calendar.YEAR)) && (end.get( Calendar.MONTH) == start.get( Calendar.MONTH)))
      {
        // countDays also moves start forward to the end day, so the add below carries start past
        // end and the loop ends.
        monthDays = countDays( start, end);
      }
      // this month doesn't contain the end date
      else
      {
        // The days from today through the month's last day. For example, day 15 of a 31-day month
        // gives 31 - 15 + 1 = 17. Adding that lands on day 1 of the next month, so every later
        // month counts in full.
        monthDays = actualDays - start.get( Calendar.DAY_OF_MONTH) + 1;
      }
      monthInfo.setName( month);
      monthInfo.setIndex( monthDays);      
      months.add( monthInfo);
      
      monthInfo = null;
      
      // move past the days counted for this month
      start.add( Calendar.DAY_OF_YEAR, monthDays);
    }
    while( (start.before( end)) || (start.equals( end)) || isSameDay( start.getTime(), end.getTime()));
    

    
    return months;
  }
  
  
  public static String padTwoDigits( int n)  { 
    return (n < 10) ? new StringBuffer().append("0").append(n).toString() : String.valueOf( n); 
  }
  
  public static String dayName( int i)
  {
    // i must be in 1..7; any other value throws ArrayIndexOutOfBoundsException.
    return dayNames[ i-1];
  }
  
  public static String dayLabel( Calendar date)
  {
    // Produces text such as "Mon 05", from the weekday name plus the zero-padded day of the month.
    return new StringBuffer()
                .append( dayName( date.get( Calendar.DAY_OF_WEEK)))
                .append( " ")
                .append( padTwoDigits( date.get( Calendar.DAY_OF_MONTH)))
                .toString();
                                                                              
  } 
  
  public static boolean isSameDay( Date one, Date two) {

    Calendar calOne = Calendar.getInstance(); 
    calOne.setTime( one);
    Calendar calTwo = Calendar.getInstance(); 
    calTwo.setTime( two);

    // Year and day of year are read in the default time zone, so the time of day is ignored.
    if ((calTwo.get( Calendar.YEAR) == calOne.get( Calendar.YEAR)) &&
      (calTwo.get( Calendar.DAY_OF_YEAR) == calOne.get( Calendar.DAY_OF_YEAR)))
    {
      return true;
    }
    
    return false;

  } 
    
}
