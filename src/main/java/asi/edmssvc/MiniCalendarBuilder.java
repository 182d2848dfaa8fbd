/*
 * Produces the HTML for a month-view mini calendar. buildCalendar parses the month key, then
 * stacks a navigation row with previous and next month links, a weekday header and one row per
 * week. Days of the displayed month show their number, linked to a day view when the bulletin
 * table holds an entry for that day. Days from neighbouring months in the visible grid stay blank.
 * Every instant used in links and lookups is in epoch seconds.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.utility.CalendarUtil;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class MiniCalendarBuilder
{
	private static MiniCalendarBuilder instance = null;
	/**
	 * Java interns string literals, so this lock is the same object as any other "block" literal
	 * in the program.
	 */
	private static String lock = "block";
	private asi.utility.Logger logger = null;

	private MiniCalendarBuilder()
	{
	}
	private void init() throws Exception
	{
		logger = asi.utility.Logger.getInstance();
	}
	public static MiniCalendarBuilder getInstance() throws Exception
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new MiniCalendarBuilder();
				instance.init();
			}
		}
		return instance;
	}

	/**
	 * Weekend cells get the CalBGSun or CalBGSat class; other days get an empty buffer, leaving
	 * the cell unstyled.
	 */
	private StringBuffer cellClass(Calendar dayCalendar, Calendar today)
	{
		int dayOfWeek = 0;
		StringBuffer buffer = new StringBuffer();

		dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek)
		{
			case Calendar.SUNDAY :
				buffer.append("class=\"CalBGSun\"");
				break;
			case Calendar.SATURDAY :
				buffer.append("class=\"CalBGSat\"");
				break;
		}
		return buffer;
	}

	/**
	 * The arrows call viewCalendar with the previous or next month's instant in seconds
	 * (milliseconds divided by 1000), and the title shows the month name and year in the user's
	 * locale.
	 */
	private String buildNavHeader(Calendar monthCalendar, Locale locale)
	{
		StringBuffer buffer = new StringBuffer();
		Calendar prevCalendar = CalendarUtil.previousMonth(monthCalendar);
		Calendar nextCalendar = CalendarUtil.nextMonth(monthCalendar);
		
		buffer.append("<a href=\"javascript:viewCalendar('");
		buffer.append(prevCalendar.getTimeInMillis() / 1000);
		buffer.append("');\">&lt;&lt;</a>&nbsp;&nbsp;");
		buffer.append(CalendarUtil.format("MMMM yyyy", monthCalendar, locale));
		buffer.append("&nbsp;&nbsp;<a href=\"javascript:viewCalendar('");
		buffer.append(nextCalendar.getTimeInMillis() / 1000);
		buffer.append("');\">&gt;&gt;</a>");
		return buffer.toString();
	}
	/**
	 * Works on a clone so the month calendar is not moved. Setting DAY_OF_WEEK to 1 through 7
	 * walks Calendar.SUNDAY to Calendar.SATURDAY, so the columns always run Sunday first, e.g. i =
	 * 1 prints "Sun" in English.
	 */
	private String buildWeekdayHeader(Calendar monthCalendar, Locale locale)
	{
		StringBuffer buffer = new StringBuffer();
		Calendar tmpCalendar = (Calendar)monthCalendar.clone();

		for (int i = 1; i <= 7; i++)
		{
			tmpCalendar.set(Calendar.DAY_OF_WEEK, i);
			buffer.append("<td width=\"14%\">");
			buffer.append(CalendarUtil.format("EEE", tmpCalendar, locale));
			buffer.append("</td>\r\n");
		}
		return buffer.toString();
	}
	private StringBuffer dayLinkHref(Calendar dayCalendar)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("javascript:viewBulltinByDay('");
		buffer.append(dayCalendar.getTimeInMillis() / 1000);
		buffer.append("');");

		return buffer;
	}
	/**
	 * dayKey is the cell's instant in epoch seconds as a string. A day counts as having an event
	 * only if bullentinData holds exactly that key, so keys must come from the same instant the
	 * view calendar yields for that day; a null table links no day.
	 */
	private StringBuffer buildDayCell(Calendar dayCalendar, Calendar monthCalendar, Calendar today, Hashtable bullentinData, Locale locale)
	{
		String dayKey = String.valueOf(dayCalendar.getTimeInMillis() / 1000);
		boolean hasEvent = false;

		if (bullentinData != null && bullentinData.containsKey(dayKey))
			hasEvent = true;
		StringBuffer buffer = new StringBuffer();

		buffer.append("<td ");
		buffer.append(cellClass(dayCalendar, monthCalendar));
		buffer.append("><table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\"><tr><td align=\"center\">");

		// Only days whose month field equals the displayed month get a number.
		if (dayCalendar.get(Calendar.MONTH) == monthCalendar.get(Calendar.MONTH) )
		{
			//check if the date in this cell has event associate with it 
			if (hasEvent)
			{
				buffer.append("<a ");
				buffer.append("class=\"miniCalLink\"");
				buffer.append(" href=\"");
				buffer.append(dayLinkHref(dayCalendar));
				buffer.append("\">");
			}
			else
			{
				buffer.append("<span class=\"miniCal\">");
			}
			buffer.append(dayCalendar.get(Calendar.DAY_OF_MONTH));
			if (hasEvent)
				buffer.append("</a>");
			else
				buffer.append("</span>");
		}
		else
		{
			// day lies outside the displayed month
			buffer.append("&nbsp;");
		}
		buffer.append("</td>");
		buffer.append("</tr>");
		buffer.append("</table></td>\r\n");
		return buffer;
	}
	/**
	 * Walks a calendar from the view's first day, emitting seven cells per row and advancing one
	 * day after each, until it is no longer before the view's last day. The check runs only
	 * between rows, so rows are always complete. The calendar changes in place, so each cell is
	 * rendered before the advance.
	 */
	private String buildWeeks(Calendar monthCalendar, Hashtable bulltinData, Locale locale)
	{
		StringBuffer buffer = new StringBuffer();

		Calendar startCalendar = CalendarUtil.firstDayOfView(monthCalendar);
		Calendar endCalendar = CalendarUtil.lastDayOfView(monthCalendar);
		Calendar today = CalendarUtil.today();

		while (startCalendar.before(endCalendar))
		{
			buffer.append("<tr class=\"miniCalBody\" valign=\"top\">\r\n");
			for (int i = 0; i < 7; i++)
			{
				buffer.append(buildDayCell(startCalendar, monthCalendar, today, bulltinData, locale));
				startCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			buffer.append("</tr>\r\n");
		}
		return buffer.toString();
	}
	public String buildCalendar(UserSession userInfo, String monthKey, Hashtable bulltinData) throws Exception
	{

		StringBuffer buffer = new StringBuffer();
		Calendar monthCalendar = CalendarUtil.parseCalendar(monthKey);

		buffer.append("<table width=\"100%\" cellspacing=\"1\" cellpadding=\"1\" border=\"0\" class=\"fbFrame\">\r\n");
		buffer.append("<tr class=\"miniCalBody\"><td width=\"100%\" align=\"center\" colspan=\"7\">\r\n");
		buffer.append(buildNavHeader(monthCalendar, userInfo.getLocale()));
		buffer.append("</td></tr>");
		buffer.append("<tr class=\"miniCalHead\">");
		buffer.append(buildWeekdayHeader(monthCalendar, userInfo.getLocale()));
		buffer.append("</tr>");
		buffer.append(buildWeeks(monthCalendar, bulltinData, userInfo.getLocale()));
		buffer.append("</table>");
		return buffer.toString();
	}

}
