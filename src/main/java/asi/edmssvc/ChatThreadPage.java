/*
 * Serves one page of a forum chat thread, first running any save action the request asks for, then
 * filling and writing the "View_Thread" template. setup must run before process, because it binds
 * the session, request and response that every other method reads and loads the page-number window
 * width from configuration. process copies request parameters into instance fields. It may create
 * a topic or add a reply, loads the requested page of the thread into chatRecord, and may switch
 * the thread's recording flag. Navigation links, command buttons and thread fields are then put
 * into the template. State passes between steps only through instance fields, so an instance holds
 * the state of one request at a time.
 */
package asi.edmssvc;

import asi.edms.data.ActivityRecord;
import asi.edms.data.DataFacade;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.ForumConversationPagingRequest;
import asi.edms.data.SearchCriteria;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.ServletPageBase;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChatThreadPage extends ServletPageBase {
	private UserSession userContext;
	private DataFacade dataManager;
	private DocumentMgr forumService;

	private Logger logger = null;

	/**
	 * readParameters copies each request parameter into these fields, and the other methods read
	 * them from there; each request overwrites them.
	 */
	private String savePostToDb = null;
	private String postProperty = null;
	private String relativePath = null;
	private String folderName = null;
	private String chatRecStatus = null;
	private String meetingDate = null;
	private String meetingHour = null;
	private String meetingMinute = null;
	private String meetingAmPm = null;
	private String message = null;
	private String leaveChatRoom = null;
	private String reservedText = null;
	private String task = null;

	/**
	 * Thread page loaded by loadChatRecord; while it is null, fillTemplate fills only the common
	 * parts and changeRecordStatus returns at once.
	 */
	private SearchCriteria chatRecord = null;

	/**
	 * pageCount is the total page count taken from the loaded record, maxPerPage is the width of
	 * the page-number window in buildNavigation, currentPage is the 1-based page asked for, and
	 * pageSize is the number of entries requested per page.
	 */
	private int pageCount = 0;
	private int maxPerPage = 10;
	private int currentPage = 1;
	private int pageSize = 10;

	/**
	 * A failure to get the logger is only printed, which leaves logger null; the page-width lookup
	 * at the end can still throw.
	 */
	public void setup(UserSession _userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.userContext = _userSession;
		this.request = request;
		this.response = response;

		dataManager = DataFacade.getInstance();
		forumService = DocumentMgr.getInstance();
		try {
			logger = Logger.getInstance();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		loadMaxPerPage();

	}

	/**
	 * Only maxPerPage takes the configured value, and it keeps 10 when the key is absent. A
	 * non-numeric value resets both maxPerPage and pageSize to 10.
	 */
	private void loadMaxPerPage() throws Exception {
		AppConfig appConfig = AppConfig.getInstance();
		try {
			String sMaxRec = appConfig.getProperty("Doc.Forum.Nav.MaxPerPage");
			if (sMaxRec != null)
				maxPerPage = Integer.parseInt(sMaxRec);
		} catch (NumberFormatException ex) {
			maxPerPage = 10;
			this.pageSize = 10;
			logger.error("AltimateForumViewThread:NumberFormatException:", ex);
		}
	}

	/**
	 * Returns false without any check when DocumentMgr yields no instance.
	 */
	private boolean isAllowed(int parentId, String name, String country) throws Exception {
		boolean allowed = false;
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		if (dataMgr != null) {
			allowed = dataMgr.checkAccess(name, parentId, country);
		}
		return allowed;
	}

	/**
	 * When checkAccess returns true for the folder name, the response goes to NewForumPage with
	 * its same-name flag set, and false is returned so that process stops without writing this
	 * page. Otherwise a record of type 2003 is saved with the current time in its date fields. The
	 * generated resource id then replaces relativePath, so loadChatRecord shows the new topic.
	 */
	private boolean createPost() throws Exception {
		int predId = userContext.getSecondaryParentId();
		String country = userContext.getDomainId();
		int priority = 0;
		boolean success = false;

		if (isAllowed(predId, folderName, country)) {
			NewForumPage forumPage = NewForumPage.getInstance();
			forumPage.setSameNameFlag(true);
			forumPage.writePage(userContext, request, response);
		} else {
			if (dataManager == null) {
				return success;
			}
			SearchCriteria srcRecord = new SearchCriteria(2003);
			srcRecord.key.setFileName(folderName);
			srcRecord.key.setAccessType("M");
			srcRecord.key.setRevision(predId);
			srcRecord.key.setFolder(userContext.userId);
			srcRecord.key.setSubject(userContext.userId);
			srcRecord.key.setOwnerName(userContext.userId);
			srcRecord.key.setLanguage(userContext.getRowLanguage());
			srcRecord.key.setClassCode("C");
			srcRecord.key.setDueDate(new Date(new java.util.Date().getTime()));
			srcRecord.key.setCopies(0);
			srcRecord.key.setLineCount(0);
			srcRecord.key.setPriority(priority);
			srcRecord.key.setModifiedTime(new Timestamp(new java.util.Date().getTime()));
			srcRecord.key.setCreatedTime(new Timestamp(new java.util.Date().getTime()));
			srcRecord.key.setArchivedTime(new Timestamp(new java.util.Date().getTime()));
			// CHATRECSTATUS "ON" starts the topic with visible flag "T"; any other value, or none,
			// gives "F".
			if (chatRecStatus != null && chatRecStatus.equals("ON"))
				srcRecord.setVisibleFlag("T");
			else
				srcRecord.setVisibleFlag("F");
			dataManager.saveRecord(userContext, srcRecord);
			int topidId = srcRecord.key.getFileResourceId();
			relativePath = topidId + "";
			success = true;
		}// end of else
		return success;
	}

	/**
	 * Adds one activity entry to the topic named by relativePath, with the folder name in
	 * createdBy, the message text in modifiedBy and the user id in description. A missing or
	 * non-numeric RELATIVEPATH makes parseInt throw, and process rethrows that as a
	 * ServletException.
	 */
	private void saveReply() throws Exception {
		if (dataManager == null) {
			return;
		}

		ActivityRecord activityRecord = new ActivityRecord();
		activityRecord.setSequenceNo(Integer.parseInt(relativePath));
		activityRecord.setTimestamp(new Timestamp(new java.util.Date().getTime()));
		activityRecord.setCreatedBy(folderName);
		activityRecord.setModifiedBy(message);
		activityRecord.setDescription(userContext.userId);
		activityRecord.setComment(null);

		dataManager.addRecord(activityRecord);
	}

	private void editPost() throws Exception {
		if (dataManager == null) {
			return;
		}

	}

	/**
	 * POST_PROPERTY picks the action: "N" for a new topic, "R" for a reply, "E" for an edit.
	 * readParameters defaults it to "", so equals never sees null. Any other value does nothing
	 * and returns true. Only createPost can return false.
	 */
	private boolean dispatchAction() throws Exception {
		boolean success = true;
		if (postProperty.equals("N")) {
			success = createPost();
		} else if (postProperty.equals("R")) {
			saveReply();
		} else if (postProperty.equals("E")) {
			editPost();
		}
		return success;

	}

	private void leaveChat() throws Exception {
		if (dataManager == null) {
			return;
		}

	}

	/**
	 * With no topic id, chatRecord stays null. Otherwise this requests page currentPage of
	 * pageSize entries, and the record's page number becomes the total page count that
	 * buildNavigation uses.
	 */
	private void loadChatRecord() throws Exception {
		if (relativePath == null || relativePath.equals("")) {
			return;
		}
		int topicId = Integer.parseInt(relativePath);
		ForumConversationPagingRequest pagingRequest = new ForumConversationPagingRequest(topicId, this.pageSize, this.currentPage);
		chatRecord = dataManager.loadFileForTask(userContext, pagingRequest);
		if (chatRecord != null)
			pageCount = chatRecord.getPageNo();

		Object taskdata = null;

	}

	/**
	 * FOLDERNAME, MESSAGE and POST_PROPERTY default to "", while the other strings stay null when
	 * absent. A non-numeric currentPage falls back to 1, and an absent one leaves the field as it
	 * was.
	 */
	private void readParameters() {
		savePostToDb = request.getParameter("SAVE_POST_TO_DB");
		postProperty = request.getParameter("POST_PROPERTY") != null ? request.getParameter("POST_PROPERTY") : "";
		relativePath = request.getParameter("RELATIVEPATH");
		folderName = request.getParameter("FOLDERNAME") != null ? request.getParameter("FOLDERNAME") : "";
		message = request.getParameter("MESSAGE") != null ? request.getParameter("MESSAGE") : "";
		leaveChatRoom = request.getParameter("leaveChatRoom");
		task = request.getParameter("task");
		chatRecStatus = request.getParameter("CHATRECSTATUS");
		meetingDate = request.getParameter("METTINGDATE");
		meetingHour = request.getParameter("MEETING_HOUR");
		meetingMinute = request.getParameter("MEETING_MINUTE");
		meetingAmPm = request.getParameter("MEETING_AM_PM");
		try {
			if (request.getParameter("currentPage") != null)
				this.currentPage = Integer.parseInt(request.getParameter("currentPage"));
		} catch (NumberFormatException ex) {
			this.currentPage = 1;
		}
	}

	/**
	 * Must follow loadChatRecord. "chatRecOn" sets the visible flag to "T" and "chatRecOff" sets
	 * it to "F". Any other non-null task still saves the record with its flag unchanged.
	 */
	private void changeRecordStatus(String task) throws Exception {
		if (chatRecord == null || task == null) {
			return;
		}
		if (task.equals("chatRecOn")) {
			chatRecord.setVisibleFlag("T");
		} else if (task.equals("chatRecOff")) {
			chatRecord.setVisibleFlag("F");
		}

		if (dataManager != null)
			dataManager.saveFileData(userContext, chatRecord);

	}

	/**
	 * Builds first, previous, numbered, next and last controls, shown only when there is more than
	 * one page. The number window is about maxPerPage wide, centred on currentPage and clamped to
	 * 1..pageCount. With maxPerPage 10 and pageCount 20, page 8 gives start 3 and end 14, so
	 * numbers 4 to 14. Page 2 gives start 0 and end 10, so numbers 1 to 10. Page 19 gives start 10
	 * and end 20, so numbers 11 to 20.
	 */
	private String buildNavigation() {
		StringBuffer buf = new StringBuffer("<table border=0 cellpadding=0 cellspacing=0 width='100%'>\n");
		buf.append("<tr><td height=20 nowrap align=center valign=middle>\n");

		if (this.pageCount > 1) {
			int tmpMaxPerPage = this.maxPerPage != 0 ? this.maxPerPage : 10;
			int divPerPage = tmpMaxPerPage / 2;
			this.pageCount = this.pageCount > 0 ? this.pageCount : 1;
			int start = 0;
			int end = 0;
			String firstItem = "";
			String lastItem = "";
			String nextItem;
			String preItem;
			String firstNav;
			firstNav = "<a href=\"javascript:{showNextPrevPage('1');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/nav_first.gif\"></font></a>&nbsp;";

			lastItem = new StringBuffer("<a href=\"javascript:{showNextPrevPage('").append(this.pageCount)
					.append("');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/nav_last.gif\"></font></a>").toString();

			start = this.currentPage - divPerPage > this.pageCount - tmpMaxPerPage ? this.pageCount - tmpMaxPerPage : this.currentPage - divPerPage;

			start = start > 0 ? start : 0;
			end = this.currentPage > divPerPage ? this.currentPage + divPerPage + 1 : tmpMaxPerPage;

			end = end > this.pageCount ? this.pageCount : end;
			// On page 1, the first and previous controls become plain disabled images instead of
			// links.
			if (this.currentPage > 1) {
				int preNo = this.currentPage - 1;

				preItem = new StringBuffer("<a href=\"javascript:{showNextPrevPage('").append(preNo)
						.append("');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/nav_prev.gif\"></font></a> &nbsp;").toString();

			} else {
				firstNav = "<font face=helv,helvetica size=1><img border=\"0\" src=\"../images/disable_nav_first.gif\"></font>&nbsp;";
				preItem = "<img border=\"0\" src=\"../images/disable_nav_prev.gif\">&nbsp;";
			}
			// On the last page, the next and last controls are disabled the same way.
			if (this.currentPage < this.pageCount) {
				int nextCount = this.currentPage + 1;

				nextItem = new StringBuffer("<a href=\"javascript:{showNextPrevPage('").append(nextCount)
						.append("');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/nav_next.gif\"></font></a> &nbsp;").toString();

			} else {
				lastItem = "<font face=helv,helvetica size=1><img border=\"0\" src=\"../images/disable_nav_last.gif\"></font>";
				nextItem = "<img border=\"0\" src=\"../images/disable_nav_next.gif\">&nbsp;";
			}
			StringBuffer link = new StringBuffer();
			link.append(firstNav).append(preItem);
			buf.append(link.toString());
			for (int i = start + 1; i <= end; i++) {
				// The current page is shown as coloured text rather than a link.
				if (i == this.currentPage) {
					buf.append(new StringBuffer("<font face=helv,helvetica size=1, color=#ad2a36>").append(i).append("</font> &nbsp;").toString());
				} else
					buf.append(new StringBuffer("<a href=\"javascript:{showNextPrevPage('").append(i)
							.append("');}\"><font face=helv,helvetica size=1>").append(i).append("</font></a> &nbsp;").toString());
			}
			link.delete(0, link.length());
			link.append(nextItem).append(lastItem);
			buf.append(link.toString());
		}
		buf.append("</td></tr></table>");
		return buf.toString();
	}

	/**
	 * Both buttons take localized labels from the "G73." group. The second button reads PostReply
	 * when the thread already has entries and NewMessage otherwise, but it calls newThread()
	 * either way.
	 */
	private String buildCommands(boolean postType) {
		Locale locale;
		locale = userContext.getLocale();
		StringBuffer buf = new StringBuffer();

		String key = LabelResources.getInstance().getLabel("G73.", locale, "ChatRoom");
		buf.append(new StringBuffer("<input type=\"button\" value=\"").append(key).append("\" style=\"width:100px\" onClick=\"inChatMode();\">&nbsp;").toString());
		key = null;
		String postReply = LabelResources.getInstance().getLabel("G73.", locale, "PostReply");
		String newMessage = LabelResources.getInstance().getLabel("G73.", locale, "NewMessage");
		key = postType ? postReply : newMessage;
		buf.append(new StringBuffer("<input type=\"button\" value=\"").append(key).append("\" style=\"width:100px\" onClick=\"newThread();\">&nbsp;").toString());

		return buf.toString();
	}

	/**
	 * Common menu parts are added first, so the page keeps its frame even when no record was
	 * loaded. Thread fields are filled only when chatRecord and its key exist. subject and
	 * documentPath both get the display name of the record's resource id.
	 */
	private void fillTemplate(TemplateRenderer viewTemplate) throws Exception {
		addCommonParts(viewTemplate);

		if (chatRecord == null) {
			return;
		}
		FileData fileData = chatRecord.key;
		if (fileData == null) {
			return;
		}
		String documentPath = forumService.getDisplayName(userContext, fileData.getFileResourceId());

		viewTemplate.set("subject", documentPath);
		viewTemplate.set("documentPath", documentPath);
		// The form posts back to this same URI, with the session id in the query string.
		viewTemplate.set("action", new StringBuffer().append(this.request.getRequestURI())
				.append("?loginSessionId=").append(userContext.getSessionId()).toString());
		viewTemplate.set("RELATIVEPATH", this.relativePath);
		viewTemplate.set("PageNumber", String.valueOf(this.currentPage));

		String recordOn = "<img border=\"0\" src=\"../images/recordon13.gif\" align=\"absmiddle\">";
		String recordOff = "<img border=\"0\" src=\"../images/recordoff13.gif\" align=\"absmiddle\">";
		String RecordOnButton = new StringBuffer().append("<a href=\"javascript:{changeRecordStatus('chatRecOn');}\">").append(recordOn)
				.append("</a>").toString();
		String RecordOffButton = new StringBuffer().append("<a href=\"javascript:{changeRecordStatus('chatRecOff');}\">").append(recordOff)
				.append("</a>").toString();

		viewTemplate.set("RecordOnButton", RecordOnButton);
		viewTemplate.set("RecordOffButton", RecordOffButton);

		// status reads ON only for visible flag "T"; a null or other flag gives OFF.
		if (chatRecord != null && chatRecord.getVisibleFlag() != null && chatRecord.getVisibleFlag().equals("T"))
			viewTemplate.set("status", "ON");
		else
			viewTemplate.set("status", "OFF");
		viewTemplate.set("ForumType", String.valueOf(136));
		// An empty item list selects the NewMessage label in buildCommands.
		boolean postType = chatRecord.getItems().size() > 0;
		viewTemplate.set("navigation", buildNavigation());
		viewTemplate.set("commands", buildCommands(postType));

		viewTemplate.set("userId", userContext.getUserLogin());
		viewTemplate.set("sessionId", userContext.getSessionId());

	}

	/**
	 * Order matters. Parameters are read first. A save action runs before loading, so a new topic
	 * or reply appears in the page. A false result from dispatchAction ends the request without
	 * writing this template. The status change needs the loaded record. Exceptions raised inside
	 * the try are printed and rethrown as a ServletException.
	 */
	public void process() throws Exception {
		PrintWriter out = this.response.getWriter();
		TemplateRenderer viewTemplate = TemplateLoader.getTemplates().get("View_Thread").createRenderer();

		try {
			readParameters();
			if (savePostToDb != null && !savePostToDb.equals("")) {
				boolean go = dispatchAction();
				if (!go) {
					return;
				}
			}
			if (leaveChatRoom != null && !leaveChatRoom.equals("")) {
				leaveChat();
			}// end of if
			loadChatRecord();

			if (task != null)
				changeRecordStatus(task);

			fillTemplate(viewTemplate);
			viewTemplate.write(out);
			out.flush();
		} catch (Exception ex) {
			System.out.println("Error Message");
			ex.printStackTrace();
			throw new ServletException(ex);
		}

	}

	/**
	 * Menu script, header and footer come from buildFormOptions with modes 2, 0 and 1. The tabs
	 * come from tab index 0, and all "G73." labels use the session locale.
	 */
	private void addCommonParts(TemplateRenderer _renderer) throws Exception {
		_renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userContext));
		_renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userContext));
		_renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userContext));
		_renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, userContext));
		LabelResources.getInstance().populateLabels(_renderer, "G73.", userContext.getLocale());
	}

}
