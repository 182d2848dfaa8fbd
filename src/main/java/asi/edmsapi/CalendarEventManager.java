package asi.edmsapi;

import asi.edms.data.CalendarEventStore;
import asi.edms.data.EventRecord;
import asi.edms.data.UserSession;
import asi.utility.CalendarUtil;
import asi.utility.Logger;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Singleton over CalendarEventStore. Failures are logged and reported as false or null, not
 * thrown.
 */
public class CalendarEventManager
{
	private static CalendarEventManager instance = null;
	private static String LOCK = "block";
	
	private static Logger logger = null;

	/**
	 * A failure to get the logger is only printed, so construction still succeeds.
	 */
	private CalendarEventManager()
	{
		try
		{
			logger = Logger.getInstance();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static CalendarEventManager getInstance()
	{
		// The check and the creation both run under the lock, so concurrent first calls build only
		// one instance.
		synchronized (LOCK)
		{
			if (instance == null)
			{
				try
				{
					instance = new CalendarEventManager();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					// A failure to construct ends the whole JVM with status 0.
					System.exit(0);
				}
			}
		}
		return instance;
	}
	
	// create event
	/**
	 * 
	 * @param newCalendarEvent
	 * @param userSession
	 * @return false if the event is null or could not be created
	 */
	public boolean createEvent(EventRecord newCalendarEvent, UserSession userSession)
	{
		// Starts true; only an exception from the store turns it false.
		boolean createStatus = true;

		if(newCalendarEvent == null)
			return false;

		try
		{
			CalendarEventStore.insertEvent(newCalendarEvent, userSession);
		}
		catch(Exception e)
		{
			logger.logError("CalendarEventManager:createEvent:Fail to create event. ", e);
			createStatus = false;
		}

		return createStatus;
	}
	
	// create event of type 1
		/**
		 * 
		 * @param newCalendarEvent
		 * @param userSession
		 * @return false if the event is null or could not be created
		 */
		public boolean createEventWithStatus(EventRecord newCalendarEvent, UserSession userSession)
		{
			boolean createStatus = true;

			if(newCalendarEvent == null)
				return false;

			try
			{
				// Sets type 1 on the caller's own record before the insert, so the change stays on
				// the object even if the insert fails.
				newCalendarEvent.setEventType(1);
				CalendarEventStore.insertEvent(newCalendarEvent, userSession);
			}
			catch(Exception e)
			{
				logger.logError("CalendarEventManager:createEvent:Fail to create event. ", e);
				createStatus = false;
			}

			return createStatus;
		}
	
	/**
	 * 
	 * @param calendarEvent
	 * @param userSession
	 * @throws Exception
	 */
	public boolean updateEvent(EventRecord calendarEvent, UserSession userSession) throws Exception
	{
		boolean updateStatus = true;

		if(calendarEvent == null)
			return false;

		try
		{
			CalendarEventStore.modifyEvent(calendarEvent, userSession);
		}
		catch(Exception e)
		{
			logger.logError("CalendarEventManager:updateCalendarEvent:Fail to update event. ", e);
			updateStatus = false;
		}

		return updateStatus;
	}	
	/**
	 * 
	 * @param eventId
	 * @return false if the event could not be removed
	 * @throws Exception
	 */
	public boolean removeEvent(int eventId) throws Exception
	{
		// eventId is not checked here; any exception from the store gives false.
		boolean deleteStatus = true;
		try
		{
			CalendarEventStore.removeEvent(eventId);
		}
		catch(Exception e)
		{
			logger.logError("CalendarEventManager:updateCalendarEvent:Fail to update event. ", e);
			deleteStatus = false;
		}

		return deleteStatus;
	}
	
	/**
	 * 
	 * @param userSession
	 * @param currentYear
	 * @param currentMonth
	 * @return calendarEventList, or null on failure
	 */
	public Hashtable getEventList(UserSession userSession, int currentYear, int currentMonth)
	{
		// userSession must not be null: dereferencing it here happens outside any catch. The query
		// starts on day 1 of the given month.
		return queryEventList(userSession.userId, userSession.domainId, currentYear, currentMonth, 1, 2);
	}

	private Hashtable queryEventList(String userName, String domainId, int currentYear, int currentMonth, int beginDate, int endDate)
	{
		Hashtable calendarEventList = null;
		// Built outside the try, so a failure in getCalendar reaches the caller instead of giving
		// null.
		Calendar fromDate = CalendarUtil.getCalendar(currentYear, currentMonth, beginDate);
		try
		{
			calendarEventList = CalendarEventStore.getEventList(userName, domainId, fromDate, endDate);
		}
		catch (Exception ex)
		{
			logger.logError("CalendarEventManager:getCalendarEventList:Fail to get Event List. ", ex);
		}

		return calendarEventList;
	}
	
	/**
	 * 
	 * @param eventId
	 * @return the event, or null on failure
	 */
	public EventRecord getEvent(int eventId)
	{
		// Stays null if the lookup throws, so null also stands for a failed query.
		EventRecord calendarEvent = null;
		try
		{
			calendarEvent = CalendarEventStore.getEvent(eventId);
		}
		catch(Exception e)
		{
			logger.logError("CalendarEventManager:getCalendarEvent:Fail to get Event. ", e);
		}

		return calendarEvent;
	}
	
	
}
