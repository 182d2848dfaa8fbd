/*
 * Renders the calendar event compose page and applies the save, update and delete actions posted
 * from it. showComposePage loads the "calendar_event_compose" template and fills the shared menu
 * parts and labels. Then, by the "subaction" parameter, it fills either the add form for the date
 * in "resId" or the update form for a stored event; both forms get month, day and year option
 * lists and weekday name blocks from one Calendar. handleEventAction builds an EventRecord from
 * the posted fields, passes it to CalendarEventManager and redirects back with a follow-up
 * subaction. One shared instance is created lazily and holds the logger and label resources.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Calendar;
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

/**
 * handle Calendar Events
 * 
 */
public class CalendarEventHandler {
	// 单例
	private static CalendarEventHandler instance = null;
	/**
	 * String literals are interned, so any code that synchronizes on the literal "block" shares
	 * this monitor with this class.
	 */
	private static String lockName = "block";

	private Logger logger = null;
	private LabelResources commonPartHelper = null;

	// 构造函数
	private CalendarEventHandler() {
	}

	/******************* 单例模式 ********************************************/

	// private method
	private void init() throws Exception {
		logger = Logger.getInstance();
		commonPartHelper = LabelResources.getInstance();
	}

	/**
	 * The null test and the creation both run inside the lock, so concurrent first calls build one
	 * handler, and the later callers wait until init has attached the logger and label resources.
	 */
	public static CalendarEventHandler getInstance() throws Exception {
		synchronized (lockName) {
			if (instance == null) {
				instance = new CalendarEventHandler();
				instance.init();
			}
		}
		return instance;
	}

	/******************* 单例模式 ********************************************/

	/**
	 * 填充一周的星期名称列表
	 */
	private void fillDayNames(TemplateRenderer page, Calendar cal, Locale locale) {
		// 生成日历列表
		StringBuffer dateList = new StringBuffer();
		// Style rules for the "DayNames" box and one rule per "DayNameN" block; of these blocks,
		// only the selected day's is made visible.
		StringBuffer dayListStyle = new StringBuffer();
		dayListStyle.append("#DayNames{position: relative; visibility: visible; width: 7em;}\r\n");
		// start from Sunday of the current week
		Calendar date = (Calendar) cal.clone();
		// Setting DAY_OF_WEEK on the clone moves it to the Sunday of the same week, so index j
		// counts days from Sunday and the caller's Calendar stays unchanged.
		date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		for (int j = 0; j < 7; j++) {
			// Each block holds the full weekday name ("EEEE") in the session locale.
			dateList.append("<div id=DayName").append(j).append(">&nbsp; ").append(CalendarUtil.formatWithPattern("EEEE", date, locale)).append("</div>\r\n");
			dayListStyle.append("#DayName").append(j).append("{position: absolute; visibility: ");
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 matches j; a
			// Wednesday (4) makes DayName3 visible and sets currentDay to "3".
			if (j == cal.get(Calendar.DAY_OF_WEEK) - 1) {
				// 设置当前选中的天
				page.set("currentDay", String.valueOf(j));
				dayListStyle.append("visible");
			} else {
				dayListStyle.append("hidden");
			}
			dayListStyle.append("; width: 7em; font-weight: bold; padding: 2px; }\r\n");
			// 增加1天
			date.add(Calendar.DAY_OF_WEEK, 1);
		}
		page.set("dateList", dateList.toString());
		page.set("dayListStyle", dayListStyle.toString());
	}

	/**
	 * 计算日期3个选择框的下拉列表选项
	 * 
	 */
	private String buildYearOptions(Calendar cal) {
		// The loop's upper bound is exclusive, so for year Y the list holds six options, Y-1
		// through Y+4, with Y selected.
		int from = cal.get(Calendar.YEAR) - 1;
		int to = cal.get(Calendar.YEAR) + 5;
		StringBuffer s = new StringBuffer();
		for (int j = from; j < to; j++) {
			s.append("<option value=\"").append(j).append("\"");
			if (cal.get(Calendar.YEAR) == j) {
				s.append(" selected");
			}
			s.append(">").append(j).append("</option>\r\n");
		}

		return s.toString();
	}

	private String buildDayOptions(Calendar cal) {
		// getActualMaximum uses the Calendar's own month and year, so a leap-year February yields
		// 29 options and April yields 30.
		int totalDays = cal.getActualMaximum(Calendar.DATE);
		StringBuffer s = new StringBuffer();
		for (int j = 1; j <= totalDays; j++) {
			s.append("<option value=\"").append(j).append("\"");
			if (j == cal.get(Calendar.DAY_OF_MONTH)) {
				s.append(" selected");
			}
			s.append(">").append(j).append("</option>\r\n");
		}
		return s.toString();
	}

	private String buildMonthOptions(Calendar cal, Locale locale) {
		Calendar date = (Calendar) cal.clone();
		// The day is set to 1 before the month changes, so a lenient Calendar does not roll a date
		// such as day 31 into the next month and print the wrong month name.
		date.set(Calendar.DAY_OF_MONTH, 1);
		StringBuffer s = new StringBuffer();
		for (int j = 0; j <= 11; j++) {
			date.set(Calendar.MONTH, j);
			// Option values run 1 to 12 while Calendar.MONTH is 0-based, so the selected test
			// compares the 0-based j.
			s.append("<option value=\"").append(j + 1).append("\"");
			if (j == cal.get(Calendar.MONTH)) {
				s.append(" selected");
			}
			s.append(">").append(CalendarUtil.formatWithPattern("MMMM", date, locale)).append("</option>\r\n");
		}
		return s.toString();
	}

	/**
	 * 当选择了保存并添加在显示一条提示
	 */
	private void setAddedMessage(TemplateRenderer page, String addEventName) throws Exception {
		// The notice shows only when a non-empty name came back in the redirect from
		// SAVE_AND_ADD_EVENT; the name is escaped because it is request text.
		if (addEventName != null && !addEventName.equals("")) {
			page.set("info", new StringBuffer().append("Event [").append(escapeHtml(addEventName)).append("] has been added. Please add another one.").toString());
		}
	}

	/**
	 * Replaces the five HTML-significant characters with entities and copies every other
	 * character; null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void fillDateOptions(TemplateRenderer page, Calendar cal, Locale locale) {
		page.set("monthOption", buildMonthOptions(cal, locale));
		page.set("dayOption", buildDayOptions(cal));
		page.set("yearOption", buildYearOptions(cal));
		fillDayNames(page, cal, locale);
	}

	/**
	 * 添加一个事件
	 * 
	 */
	private void fillAddEventPage(TemplateRenderer page, UserSession session, Calendar cal) throws Exception {
		Locale locale = session.getLocale();
		// The page title comes from the "G40." label group in the session locale.
		page.set("pageTitle", commonPartHelper.getLabel("G40.", locale, "AddEvent"));
		// The add form shows only the save button and posts SAVE_EVENT back to handleEventAction
		// by default.
		page.set("showSave", "inline");
		page.set("showUpdate", "none");
		page.set("showDelete", "none");
		page.set("defaultSubaction", "SAVE_EVENT");
		fillDateOptions(page, cal, session.getLocale());
	}

	private void fillUpdateEventPage(TemplateRenderer page, UserSession session, EventRecord event) throws Exception {
		// A missing event becomes type -1, which matches no branch below, so no title, buttons or
		// default subaction are set for it.
		int eventType = event == null ? -1 : event.getEventType();
		Locale locale = session.getLocale();
		// Type 0 events can be edited and deleted; type 1 workflow events are shown with every
		// button hidden and an empty default subaction.
		if (eventType == 0) {
			page.set("pageTitle", commonPartHelper.getLabel("G40.", locale, "UpdateEvent"));
			page.set("showSave", "none");
			page.set("showUpdate", "inline");
			page.set("showDelete", "inline");
			page.set("defaultSubaction", "UPDATE_EVENT");
		} else if (eventType == 1) {
			page.set("pageTitle", commonPartHelper.getLabel("G40.", locale, "WorkflowEvent"));
			page.set("showSave", "none");
			page.set("showUpdate", "none");
			page.set("showDelete", "none");
			page.set("defaultSubaction", "");
		}
		if (event != null) {
			// The date lists are preselected from the stored event date, so they reflect the event
			// and not the current day.
			fillDateOptions(page, CalendarUtil.parseDate(event.getEventDate()), session.getLocale());
			page.set("eventId", String.valueOf(event.getEventId()));
			page.set("eventName", escapeHtml(event.getEventName()));
			page.set("eventDesc", escapeHtml(event.getEventDesc()));
		}
	}

	/**
	 * Menu parts 2, 0 and 1 fill the script, header and footer slots; tab 13 is the menu item for
	 * this page.
	 */
	private void fillCommonParts(TemplateRenderer page, UserSession session, String resId, String requestUri) throws Exception {
		// 公共模版文件
		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));

		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(13, session));
		LabelResources.getInstance().populateLabels(page, "G40.", session.getLocale());
		// 写日历用
		page.set("actionURL", requestUri);
		// resId is escaped because it is echoed from the request into the page.
		page.set("resId", escapeHtml(resId));
	}

	/**
	 * Show Compose Page
	 */
	public void showComposePage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = response.getWriter();
		TemplateRenderer page = TemplateLoader.getTemplates().get("calendar_event_compose").createRenderer();
		fillCommonParts(page, session, request.getParameter("resId"), request.getRequestURI());

		// With no subaction or an unrecognized one, only the common parts are rendered and the
		// form stays empty.
		if (request.getParameter("subaction") != null) {
			if (request.getParameter("subaction").equals("SHOW_UPDATE_EVENT")) {
				// fetch the event information
				// Request Parameters: "eventId": fetch the event which has the
				// id
				int eventId = -1;
				// Integer.parseInt throws NumberFormatException for null or non-numeric text,
				// which leaves eventId at -1 for the lookup.
				try {
					eventId = Integer.parseInt(request.getParameter("eventId"));
				} catch (NumberFormatException e) {
				}
				fillUpdateEventPage(page, session, CalendarEventManager.getInstance().getEvent(eventId));
			} else if (request.getParameter("subaction").equals("SHOW_ADD_EVENT")) {
				// retrieve the parameters from request
				Calendar cal = CalendarUtil.parseDate(request.getParameter("resId"));
				setAddedMessage(page, request.getParameter("addEventName"));
				fillAddEventPage(page, session, cal);
			}
		}
		// return the output page
		page.write(writer);
		writer.flush();
	}

	/**
	 * Build Event From Request
	 */
	private EventRecord buildEventFromRequest(HttpServletRequest request, UserSession session) {
		EventRecord ed = null;
		int eventId = -1;
		try {
			eventId = Integer.parseInt(request.getParameter("eventId"));
		} catch (NumberFormatException e) {
		}
		String eventName = request.getParameter("eventName");
		// The year, month and day fields are joined as "year:month:day" before parsing; a missing
		// field appends the text "null".
		Calendar cal = CalendarUtil.parseDateTime(new StringBuffer().append(request.getParameter("StartYear")).append(":").append(request.getParameter("StartMon")).append(":")
				.append(request.getParameter("StartDay")).toString());
		String eventDesc = request.getParameter("eventDesc");
		// The date is stored as whole seconds since the epoch, written as a string; eventId stays
		// -1 when the form has no id, as on a save.
		ed = new EventRecord(eventId, String.valueOf(cal.getTimeInMillis() / 1000), eventName, null, eventDesc, session.userId, session.domainId);
		return ed;
	}

	private void saveEvent(UserSession session, HttpServletRequest request) throws Exception {
		CalendarEventManager.getInstance().createEvent(buildEventFromRequest(request, session), session);
	}

	private void updateEvent(UserSession session, HttpServletRequest request) throws Exception {
		CalendarEventManager.getInstance().updateEvent(buildEventFromRequest(request, session), session);
	}

	private void deleteEvent(UserSession session, HttpServletRequest request) throws Exception {
		int eventId = -1;
		try {
			eventId = Integer.parseInt(request.getParameter("eventId"));
		} catch (NumberFormatException e) {
		}
		CalendarEventManager.getInstance().removeEvent(eventId);
	}

	/**
	 * 捕获操作，判断相关事件
	 */
	public void handleEventAction(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String resId = request.getParameter("resId");
		// The base URL ends with "subaction=", so each branch below only appends the value of the
		// next subaction.
		String url = new StringBuffer().append(request.getRequestURI()).append("?action=CALENDAR_REQUEST").append("&resId=").append(resId).append("&subaction=").toString();
		String subaction = request.getParameter("subaction");
		// A post without a subaction changes nothing and returns to the month view.
		if (subaction == null) {
			response.sendRedirect(new StringBuffer().append(url).append("SHOW_MONTH").toString());
			return;
		}

		if (subaction.equals("UPDATE_EVENT")) {
			// Update an event
			updateEvent(session, request);
			url = new StringBuffer().append(url).append("SHOW_MONTH").toString();
		} else if (subaction.equals("DELETE_EVENT")) {
			// Delete an event
			deleteEvent(session, request);
			url = new StringBuffer().append(url).append("SHOW_MONTH").toString();
		} else {
			// Save this event
			saveEvent(session, request);
			if (subaction.equals("SAVE_EVENT")) {
				url = new StringBuffer().append(url).append("SHOW_MONTH").toString();
			} else if (subaction.equals("SAVE_AND_ADD_EVENT")) {
				String eventName = request.getParameter("eventName");
				// The redirect reopens the add form, and showComposePage turns addEventName into
				// the "has been added" notice; the name is URL-encoded as UTF-8.
				url = new StringBuffer().append(url).append("SHOW_ADD_EVENT&addEventName=").append(eventName == null ? null : URLEncoder.encode(eventName, "UTF-8")).toString();
			}
		}
		response.sendRedirect(url);
	}
}
