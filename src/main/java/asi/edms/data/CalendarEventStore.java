/*
 * Stores a user's calendar events in the Calendar_Events table, with each event's date held as
 * epoch seconds. The insert, update and delete methods go through execute, and the read methods go
 * through query, which turns each row into an EventRecord. Every call takes a pooled connection
 * from the default DbConnectionManager and hands it back in a finally block. getEventList also
 * groups the events it reads by calendar day.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import asi.utility.DbConnectionManager;

/**
 * Calendar events of a user, stored in Calendar_Events with the event date in epoch seconds.
 */
public class CalendarEventStore
{
	/**
	 * query reads these columns back by name, so every SELECT passed to query must include all of
	 * them.
	 */
	private static final String COLUMNS = "Event_ID, Event_Date, Event_Name, Event_Link, Event_Desc, Event_Type, "
			+ "User_ID, Domain_ID, WF_Task_ID, WF_Assignment_ID";

	public static void insertEvent(EventRecord event, UserSession session) throws Exception
	{
		// Event_ID is not supplied, and the user and domain come from the session rather than the
		// record.
		execute("INSERT INTO Calendar_Events(Event_Date, Event_Name, Event_Link, Event_Desc, Event_Type, "
				+ "User_ID, Domain_ID, WF_Task_ID, WF_Assignment_ID) VALUES(?,?,?,?,?,?,?,?,?)",
				new Object[] { Long.valueOf(event.getEventDate()), event.getEventName(), event.getEventLink(),
						event.getEventDesc(), Integer.valueOf(event.getEventType()), session.userId, session.domainId,
						Integer.valueOf(event.getTaskId()), Integer.valueOf(event.getAssignmentId()) });
	}

	public static void modifyEvent(EventRecord event, UserSession session) throws Exception
	{
		// Only the date, name and description change. The user and domain conditions mean an event
		// owned by another user or domain is left as it is, with no error.
		execute("UPDATE Calendar_Events SET Event_Date=?, Event_Name=?, Event_Desc=? "
				+ "WHERE Event_ID=? and User_ID=? and Domain_ID=?",
				new Object[] { Long.valueOf(event.getEventDate()), event.getEventName(), event.getEventDesc(),
						Integer.valueOf(event.getEventId()), session.userId, session.domainId });
	}

	/**
	 * Deletes by id alone, with no check on user or domain.
	 */
	public static void removeEvent(int eventId) throws Exception
	{
		execute("DELETE FROM Calendar_Events WHERE Event_ID=?", new Object[] { Integer.valueOf(eventId) });
	}

	public static EventRecord getEvent(int eventId) throws Exception
	{
		List events = query("SELECT " + COLUMNS + " FROM Calendar_Events WHERE Event_ID=?",
				new Object[] { Integer.valueOf(eventId) });
		// Gives null when no row has the id.
		return events.isEmpty() ? null : (EventRecord) events.get(0);
	}

	/**
	 * Events of the user from the given day on, for the given number of months, keyed by the
	 * epoch seconds (as a String) of the start of each event's day.
	 */
	public static Hashtable getEventList(String userId, String domainId, Calendar from, int months) throws Exception
	{
		Calendar to = (Calendar) from.clone();
		// The range is half-open: from 15 January for 1 month reads events dated on or after 15
		// January and before 15 February, both as whole seconds.
		to.add(Calendar.MONTH, months);
		List events = query("SELECT " + COLUMNS + " FROM Calendar_Events "
				+ "WHERE User_ID=? and Domain_ID=? and Event_Date>=? and Event_Date<? ORDER BY Event_Date",
				new Object[] { userId, domainId, Long.valueOf(from.getTimeInMillis() / 1000),
						Long.valueOf(to.getTimeInMillis() / 1000) });
		Hashtable byDay = new Hashtable();
		for (int i = 0; i < events.size(); i++)
		{
			EventRecord event = (EventRecord) events.get(i);
			Calendar day = Calendar.getInstance();
			// EventRecord keeps the date as a String of epoch seconds, so it is parsed back and
			// multiplied by 1000 to get milliseconds.
			day.setTimeInMillis(Long.parseLong(event.getEventDate()) * 1000);
			// Truncating to midnight in the default time zone makes all events of the same local
			// day share one key.
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			String key = String.valueOf(day.getTimeInMillis() / 1000);
			List list = (List) byDay.get(key);
			if (list == null)
			{
				list = new ArrayList();
				byDay.put(key, list);
			}
			// Rows arrive sorted by Event_Date, so each day's list is in time order.
			list.add(event);
		}
		return byDay;
	}

	private static void execute(String sql, Object[] params) throws Exception
	{
		DbConnectionManager dbConnectMgr = DbConnectionManager.getDefaultInstance();
		Connection connection = dbConnectMgr.getConnection();
		try
		{
			PreparedStatement stmt = connection.prepareStatement(sql);
			// Parameters bind in array order to the 1-based placeholders, so the array must match
			// the placeholders of the SQL.
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			stmt.executeUpdate();
			stmt.close();
		}
		finally
		{
			dbConnectMgr.releaseConnection(connection);
		}
	}

	private static List query(String sql, Object[] params) throws Exception
	{
		List events = new ArrayList();
		DbConnectionManager dbConnectMgr = DbConnectionManager.getDefaultInstance();
		Connection connection = dbConnectMgr.getConnection();
		try
		{
			PreparedStatement stmt = connection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			while (rs.next())
			{
				// Event_Date is read as a long and stored as its decimal string.
				EventRecord event = new EventRecord(rs.getInt("Event_ID"), String.valueOf(rs.getLong("Event_Date")),
						rs.getString("Event_Name"), rs.getString("Event_Link"), rs.getString("Event_Desc"),
						rs.getString("User_ID"), rs.getString("Domain_ID"));
				event.setEventType(rs.getInt("Event_Type"));
				event.setTaskId(rs.getInt("WF_Task_ID"));
				event.setAssignmentId(rs.getInt("WF_Assignment_ID"));
				events.add(event);
			}
			rs.close();
			stmt.close();
		}
		finally
		{
			dbConnectMgr.releaseConnection(connection);
		}
		return events;
	}
}
