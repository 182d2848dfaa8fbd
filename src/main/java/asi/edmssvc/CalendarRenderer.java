/*
 * Renders one month of a user's calendar as an HTML page by filling the "calendar_main" template.
 * render chooses the viewed month from the request parameters, loads that month's events as a
 * Hashtable keyed by day, and passes both to fillTemplate. fillTemplate builds the navigation
 * title, the weekday headers and the week rows. Each week row is a week-number cell plus seven day
 * cells, and each day cell looks up its events by the day's time in seconds. Callers get the
 * single shared instance through getInstance.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.EventRecord;
import asi.edms.data.UserSession;
import asi.edmsapi.CalendarEventManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CalendarUtil;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class CalendarRenderer {

	/**
	 * Created lazily by getInstance and shared by every caller afterwards.
	 */
	private static CalendarRenderer instance = null;
	/**
	 * Monitor object that getInstance synchronizes on while it creates the instance.
	 */
	private static String lock = "block";
	private Logger logger = null;

	// ===========
	// Constructor
	// ===========
	private CalendarRenderer() {

	}

	// =================
	// Load Configuration
	// =================
	private void loadSettings() throws Exception {
		logger = Logger.getInstance();
	}

	/**
	 * The instance is assigned before loadSettings runs. If loadSettings throws, the exception
	 * propagates, but later calls still return the already assigned instance without loading
	 * settings again.
	 */
	public static CalendarRenderer getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new CalendarRenderer();
				instance.loadSettings();
			}
		}
		return instance;
	}

	// ==================================
	// Build the links to navigate months
	// ==================================
	private String monthNavigation(Calendar viewCal, Locale thisLoc) {

		Calendar prevCal = null;
		Calendar nextCal = null;
		StringBuffer sb = new StringBuffer();
		prevCal = CalendarUtil.previousMonth(viewCal);
		nextCal = CalendarUtil.nextMonth(viewCal);

		sb.append("<a href=\"javascript:viewCalendar('");
		// Milliseconds divided by 1000 give Unix seconds, e.g. 1700000000123 becomes 1700000000.
		// The page sends back times in this unit, and the event dictionary keys use the same unit.
		sb.append(prevCal.getTimeInMillis() / 1000L);
		sb.append("');\"><img src=\"../images/leftArrow.gif\" border=\"0\"></a>&nbsp;");
		sb.append("<a href=\"javascript:viewCalendar('");
		sb.append(nextCal.getTimeInMillis() / 1000L);
		sb.append("');\"><img src=\"../images/rightArrow.gif\" border=\"0\"></a>&nbsp;");
		sb.append(CalendarUtil.format("MMMM yyyy", viewCal, thisLoc));

		return sb.toString();
	}

	// ========================
	// Build the cell of weeknum
	// ========================
	private StringBuffer weekNumberCell(Calendar curCal, String weekLabel) {

		StringBuffer sb = new StringBuffer();
		sb.append("<td valign=\"middle\" class=\"CalWeekNumber\">");
		// The regex "\\$" matches each literal dollar sign in the label, and each one is replaced
		// by the week number. For example, "Week $" in week 7 becomes "Week 7".
		sb.append(weekLabel.replaceAll("\\$", String.valueOf(curCal.get(Calendar.WEEK_OF_YEAR))));
		sb.append("</td>\r\n");
		return sb;
	}

	// ===================================================
	// The style of the day link
	// ===================================================
	private StringBuffer dayStyleClass(Calendar curCal, Calendar todayCal) {

		StringBuffer sb = new StringBuffer();
		// Calendar.equals compares the time instant and the calendar settings. The today class
		// applies only when both calendars agree exactly.
		if (curCal.equals(todayCal)) {
			sb.append("class=\"CalLinkToday\"");
		} else {
			switch (curCal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SATURDAY:
				sb.append("class=\"CalLinkSat\"");
				break;
			case Calendar.SUNDAY:
				sb.append("class=\"CalLinkSun\"");
				break;
			default:
				sb.append("class=\"CalLink\"");
			}
		}
		return sb;
	}

	// ===============================================
	// The URL when the user click on the number
	// ===============================================
	private StringBuffer dayLinkUrl(Calendar curCal) {

		StringBuffer sb = new StringBuffer();
		sb.append("javascript:viewCalendar('");
		sb.append(curCal.getTimeInMillis() / 1000L);
		sb.append("');");
		return sb;
	}

	// ========================================
	// The Background style class of one day
	// ========================================
	private StringBuffer dayBackgroundClass(Calendar curCal, Calendar resCal) {

		StringBuffer sb = new StringBuffer();
		// On weekdays the buffer stays empty, so the cell's opening tag gets no class attribute.
		switch (curCal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SATURDAY:
			sb.append("class=\"CalBGSat\"");
			break;
		case Calendar.SUNDAY:
			sb.append("class=\"CalBGSun\"");
			break;
		}
		// The selected day's class replaces any weekend class. weeksRows passes viewCal as resCal.
		if (curCal.equals(resCal)) {
			sb = null;
			sb = new StringBuffer();
			sb.append("class=\"CalBGSel\"");
		}
		return sb;
	}


	// ===========================
	// The Calendar Cell Tooltips
	// ===========================
	private StringBuffer eventTooltip(EventRecord erec, Locale thisLoc) {

		StringBuffer sb = new StringBuffer();

		// event type 0 is a reminder, anything else a workflow task
		if (erec.getEventType() == 0) {
			sb.append("&hearts; Reminder\r\n");
			sb.append("\r\nEvent Name: ");
		} else {
			sb.append("&spades; Workflow Task\r\n");
			sb.append("\r\nTask Name: ");
		}

		// The name and notes are HTML-escaped because this text is placed inside a title
		// attribute.
		sb.append(ValueUtil.escapeHtml(erec.getEventName()));
		sb.append("\r\nDate: ");
		sb.append(CalendarUtil.format("MMMM dd yyyy (EEEE)", CalendarUtil.toCalendar(erec.getEventDate()), thisLoc));
		sb.append("\r\nNotes: ");
		sb.append(ValueUtil.escapeHtml(erec.getEventDesc()));
		sb.append("\r\n");
		return sb;
	}

	// =====================================
	// The Calendar Events in the table row
	// (dictionary key = unix time of the day in seconds, value = list of events)
	// =====================================
	private StringBuffer eventEntries(List<EventRecord> elist, Locale thisLoc) {

		StringBuffer sb = new StringBuffer();
		if (elist == null) {
			return sb;
		}
		EventRecord erec = null;
		int lastTaskId = -1;
		int type = -1;

		for (int e = 0; e < elist.size(); e++) {
			erec = elist.get(e);
			type = erec.getEventType();
			// Each event becomes its own row in the day's nested table, and its tooltip is written
			// into the title attribute.
			sb.append("<tr><td background=\"../images/blank.gif\" title=\"");
			sb.append(eventTooltip(erec, thisLoc));
			sb.append("\" class=\"");

			// Reminders (type 0) link to editEvent by event id. Every other type links to
			// viewWorkflow by task id.
			if (type == 0) {

				sb.append("CalBGEvent");
				sb.append("\" width=\"100%\"><a href=\"javascript:editEvent('");
				sb.append(erec.getEventId());
				sb.append("');\">");
			} else {

				sb.append("CalBGWFEvent");
				sb.append("\" width=\"100%\"><a href=\"javascript:viewWorkflow('");
				sb.append(erec.getTaskId());
				sb.append(
						"');\">");
			}

			// The name is cut to 15 characters by the helper and then escaped. Escaping after
			// truncation means no entity can be split.
			sb.append(ValueUtil.escapeHtml(WebFormHelper.truncateWithEllipsis(erec.getEventName(), 15)));
			sb.append("</a></td></tr>\r\n");
		}
		return sb;
	}

	private StringBuffer dayEventsHtml(Calendar curCal, Hashtable dictionary, Locale thisLoc) {

		// The lookup succeeds only if the dictionary key is exactly this decimal string of the
		// day's seconds.
		String keyVal = String.valueOf((curCal.getTimeInMillis() / 1000L));
		List<EventRecord> thisevents = null;
		StringBuffer sb = new StringBuffer();

		// With no dictionary, the day shows its number with no event rows.
		if (dictionary == null) {
			return sb;
		}
		if (dictionary.containsKey(keyVal)) {
			thisevents = (List<EventRecord>) dictionary.get(keyVal);
			sb.append(eventEntries(thisevents, thisLoc));
			thisevents = null;
		}

		return sb;
	}

	private StringBuffer dayCell(Calendar curCal, Calendar resCal, Calendar todayCal, Hashtable dictionary,
			Locale thisLoc) {

		StringBuffer sb = new StringBuffer();

		sb.append("<td ");
		sb.append(dayBackgroundClass(curCal, resCal));
		sb.append(
				"><table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\"><tr><td ");

		sb.append("><a ");
		sb.append(dayStyleClass(curCal, todayCal));
		sb.append(" href=\"");
		sb.append(dayLinkUrl(curCal));
		sb.append("\">");
		// The day number is the link text, and its style comes from dayStyleClass.
		sb.append(curCal.get(Calendar.DAY_OF_MONTH));
		sb.append("</a></td>");
		sb.append("</tr>");
		// The event rows follow the day-number row inside the same nested table.
		sb.append(dayEventsHtml(curCal, dictionary, thisLoc));
		sb.append("</table></td>\r\n");
		return sb;
	}

	// ================================
	// The rows for calendar
	// table cols: 1 week number cell(weekNumberCell) + 7 day cells(dayCell)
	// ================================
	private String weeksRows(Calendar viewCal, Hashtable dictionary, Locale thisLoc) {

		StringBuffer sb = new StringBuffer();
		// curCal is this same object and gets advanced in place. The day range comes from
		// CalendarUtil, not from the month bounds.
		Calendar firstDayOfMonth = CalendarUtil.firstDayOfView(viewCal);
		Calendar lastDayOfMonth = CalendarUtil.lastDayOfView(viewCal);

		Calendar todayCal = CalendarUtil.today();
		Calendar curCal = firstDayOfMonth;
		String weekLabelText = LabelResources.getInstance().getLabel("G40.", thisLoc, "WeekOfYearFormat");

		// The test runs only between weeks, so each pass always emits seven days. Rows continue
		// until curCal is no longer before the last view day. For example, a view spanning 35 days
		// yields 5 rows.
		while (curCal.before(lastDayOfMonth)) {

			sb.append("<tr class=\"CalBody\" valign=\"top\">\r\n");
			sb.append(weekNumberCell(curCal, weekLabelText));
			for (int i = 0; i < 7; i++) {
				// viewCal acts as the selected day, and todayCal controls the today highlight.
				sb.append(dayCell(curCal, viewCal, todayCal, dictionary, thisLoc));
				curCal.add(Calendar.DAY_OF_YEAR, 1);
			}
			sb.append("</tr>\r\n");
		}
		return sb.toString();
	}

	// =============================
	// The table headers (Sun--Sat)
	// =============================
	private String weekdayHeaders(Calendar viewCal, Locale thisLoc) {

		StringBuffer sb = new StringBuffer();
		// The clone keeps viewCal unchanged while DAY_OF_WEEK is set. Values 1 to 7 are
		// Calendar.SUNDAY through Calendar.SATURDAY, so the headers run Sunday to Saturday in
		// every locale.
		Calendar curCal = (Calendar) viewCal.clone();

		for (int i = 1; i <= 7; i++) {
			curCal.set(Calendar.DAY_OF_WEEK, i);
			sb.append("<td width=\"14%\">");
			sb.append(CalendarUtil.format("EEEE", curCal, thisLoc));
			sb.append("</td>\r\n");
		}
		return sb.toString();
	}

	private void fillTemplate(TemplateRenderer renderer, UserSession session, Calendar viewCal, String requestURI,
			Hashtable dictionary) throws Exception {

		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));

		renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(13, session));
		LabelResources.getInstance().populateLabels(renderer, "G39.", session.getLocale());

		renderer.set("actionURI", requestURI);
		// The title contains the previous and next links and the localized month name.
		renderer.set("calTitle", monthNavigation(viewCal, session.getLocale()));
		renderer.set("calendar", weeksRows(viewCal, dictionary, session.getLocale()));
		// The viewed time is given to the page in seconds, the same unit the navigation links use.
		renderer.set("curCal", String.valueOf((viewCal.getTimeInMillis() / 1000L)));
		renderer.set("dayLabel", weekdayHeaders(viewCal, session.getLocale()));

	}

	public void render(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {

		Calendar viewCal = null;
		Hashtable eventHash = null;
		String subaction = null;

		subaction = request.getParameter("subaction");

		// Without a subaction, resId is parsed as a request date. With a subaction, the literal
		// "undefined" means today, and any other value is converted by toCalendar.
		if (subaction == null || subaction.equals("")) {
			viewCal = CalendarUtil.parseRequestDate(request.getParameter("resId"));
		} else if (request.getParameter("resId") != null && request.getParameter("resId").equals("undefined")) {
			viewCal = CalendarUtil.today();
		} else {
			viewCal = CalendarUtil.toCalendar(request.getParameter("resId"));
		}

		// Calendar.MONTH is zero-based, so January is passed as 0.
		eventHash = CalendarEventManager.getInstance().getEventList(session, viewCal.get(Calendar.YEAR),
				viewCal.get(Calendar.MONTH));

		// The writer is obtained before the template is filled, so any failure while filling
		// happens after the response writer is already open.
		PrintWriter out = response.getWriter();

		TemplateRenderer renderer = TemplateLoader.getTemplates().get("calendar_main").createRenderer();
		fillTemplate(renderer, session, viewCal, request.getRequestURI(), eventHash);

		// The output is flushed so the rendered page is sent to the client at once.
		renderer.write(out);
		out.flush();
	}

}
