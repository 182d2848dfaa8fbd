package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DataFacade;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.SearchCriteria;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 *
 * Shows the new web meeting page and creates web meetings.
 */
 
public class WebMeetingPage {
	private static WebMeetingPage instance = null;
	private Logger logger = null;
	private static String lock = "BLOCK";

	private WebMeetingPage() {
		try {
			logger = Logger.getInstance();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
     * To get an instance of this class. This is a singleton.
     *
     * @param      none
	 * @return	   WebMeetingPage      the singleton instance
     * @exception	Exception
     */
	public static WebMeetingPage getInstance() throws Exception{
		// The null check is done under the lock, so init runs once with the instance.
		synchronized(lock) {
			if(instance == null) {
				instance = new WebMeetingPage();
				instance.init();
			}
		}
		return instance;
	}

	/**
     * To initialize this class.
     *
     * @param      none
	 * @return	   None. 
     * @exception	Exception
     */
	private void init() throws Exception{
	}

	/**
     * To populate static regions of HTML template. Fill outs include
	 * 1. Menu
	 * 2. field names
	 * 3. if any error message is not a null, add a javascript script to popup a alert
	 * 
     * @param    template       TemplateRenderer       html template
	 * 			 session        UserSession            User information. Each user connect to the server once has a UserSession.
	 * 			 req       	    HttpServletRequst      Standard Http Servlet request.
	 * 			 resp      	    HttpServletResponse    Standard Http Servlet Response.
     * 			 errorMsg       String                 error string
	 * @return	   None. 
     * @exception	Exception
     */
	private void fillWebMeetingTemplate(TemplateRenderer template, 
			UserSession session, HttpServletRequest req, 
			HttpServletResponse resp,
			String errorMsg)
				throws Exception {
		// fill menu stuff
		template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "keyboard_mouse.gif", session));
		
		// fill labels
		LabelResources labelObj = LabelResources.getInstance();
		labelObj.populateLabels(template, "G54.", session.getLocale());           

		String moderator = req.getParameter("moderator");
		String moderatorId = req.getParameter("moderatorId");
		String meetingDate = req.getParameter("meetingDate");
		
		// A missing or non-numeric resId gives 0.
		int parentId = parseIntOrZero(req.getParameter("resId"));
		
		// fill form URL
		template.set("actionURL", req.getRequestURI());
		template.set("resId", String.valueOf(parentId));
		
		// Request values are shown again on the page, so they are escaped; the null checks are
		// needed because escapeHtml fails on null.
		template.set("moderator", moderator != null ? escapeHtml(moderator) : "");
		template.set("moderatorId", moderatorId != null ? escapeHtml(moderatorId) : "");
		template.set("meetingDate", meetingDate != null ? escapeHtml(meetingDate) : "");
		
		String ps = new StringBuffer().
				append(req.getRequestURI()).
				append("?action=PERSON_SEARCH_REQUEST").
				append("&subaction=SHOW_PERSON_SEARCH").
				append("&popup=1").
				append("&return=1").toString();
		template.set("PersonSearchURL", ps);
		
		// The submitted value becomes the template variable name, e.g. MEETING_HOUR=10 sets "10"
		// to "selected". The template therefore needs one variable per option value, and
		// defaultHour is used on first display.
		String hourValue = req.getParameter("MEETING_HOUR");
		if( hourValue == null )
			template.set("defaultHour","selected");
		else
			template.set(hourValue, "selected");
		String minutesValue = req.getParameter("MEETING_MINUTE");
		if( minutesValue == null )
			template.set("defaultMin","selected");
		else
			template.set(minutesValue, "selected");
		
		String amPmValue = req.getParameter("MEETING_AM_PM");
		if( amPmValue == null )
			template.set("defaultAM", "checked");
		else
			template.set(amPmValue, "checked");
		
		// The box is checked when it was submitted, and also when the page is first opened through
		// SHOW_CREATE_NEW_WEB_MEETING.
		if(req.getParameter("chatRec") != null || 
				(req.getParameter("subaction") != null &&
					 req.getParameter("subaction").
						 equals("SHOW_CREATE_NEW_WEB_MEETING"))) {
			template.set("chatRec", "checked");
		}
		
		// path of the parent folder, or the default one when the parent is not found
		FileData fm = EdmsFileManager.loadFileData(
				parentId, session.getDomainId());
		if(fm == null) {
			// A missing parent shows WebFormHelper.escapedBackslashPair as the path.
			template.set("logicalPath", WebFormHelper.escapedBackslashPair);
		}
		else {
			template.set("logicalPath", fm.externalRef);
		}
		
		// display user message
		if(errorMsg != null) {
			String alertScript = new StringBuffer().
					append("alert(\"").
						append(errorMsg).
						append("\");").toString();
			template.set("errorMsg", alertScript);
		}
	} // end method

	/**
     * To display html template using template library.
     *
     * @param    session        UserSession        User information. Each user connect to the server once has a UserSession.
	 * 			 req       	    HttpServletRequst      Standard Http Servlet request.
	 * 			 resp      	    HttpServletResponse    Standard Http Servlet Response.
	 * @return	   None. 
     * @exception	Exception
     */
	public void renderPage(UserSession session,
			HttpServletRequest req, 
			HttpServletResponse resp) 
	throws Exception {
		PrintWriter out = resp.getWriter();

		TemplateRegistry templateReg = TemplateLoader.getTemplates();
		TemplateRenderer template = null;
		template = templateReg.get("oe_new_web_meeting").createRenderer();

		String errorMsg = null;

		try {
			String subaction = req.getParameter("subaction");
			
			if( subaction != null && subaction.equals("CREATE_NEW_WEB_MEETING" )) {
				errorMsg = this.createWebMeeting(session, req);
				// On success the file browser is rendered instead; session flags of 0 select the
				// list view. The return keeps the meeting form from being written after it.
				if( errorMsg == null) {
					if( session.getFlags() == 0)
						FileListBrowserPage.getInstance().render(session, req, resp);
					else
						FileBrowserPage.getInstance().render(session, req, resp);
					return;
				}
			}

			// errorMsg is null, or it isn't null, this method needs to be called for re-display
			this.fillWebMeetingTemplate(
					template, 
					session, 
					req, 
					resp,
					errorMsg);
			template.write(out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure reaches the container as a ServletException.
			throw new ServletException(e);
		}	
	}
	
	/* parseIntOrZero
	 * <p>Returns value of an integer string parameter or 0 if null of not in integer format.</p>
	 * @return        int
	 * @param         pValue String
	 */
	private int parseIntOrZero(String pValue) {
		try {
			// Null also gives 0, since Integer.parseInt(null) throws NumberFormatException.
			return Integer.parseInt(pValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	} // end method parseIntOrZero

	/* escapeHtml
	 * <p>Returns the text with HTML special characters encoded as entities.</p>
	 * @return        String
	 * @param         s String
	 */
	private String escapeHtml(String s) {
		// Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	} // end method escapeHtml
	
	/**
     * To create a new web meeting.
     *
     * @param	session         UserSession       User information. Each user connect to the server once has a UserSession.
	 * 			req       	    HttpServletRequst Standard Http Servlet request.
	 * @return	String          error message when the name already exists or the creation fails, else null. 
     * @exception	Exception
     */
	public String createWebMeeting(UserSession session, HttpServletRequest req) throws Exception {
		String errorMsg = null;
		// The parent comes from the session, not from the resId request parameter.
		int parentId = session.getSecondaryParentId();
		// id stays 0 when the name already exists, so the duplicate-name message is not replaced
		// below.
		int id = 0;
		if( DocumentMgr.getInstance().checkAccess(java.net.URLDecoder.decode(req.getParameter("meetingName"), "UTF-8"), parentId, session.getDomainId()) )
			errorMsg = "The resource with such name already exist";
		else {
			SearchCriteria sc = new SearchCriteria(0);
			sc.key.setFileName(req.getParameter("meetingName")); // document title
			sc.key.setAccessType("M");						// resource type
			sc.key.setRevision(parentId);                       // parent Id
			sc.key.setFolder(session.getUserId());
			sc.key.setSubject(session.getUserId());             // subject
			sc.key.setOwnerName(session.getUserId());           // owner
			sc.key.setLanguage(session.getRowLanguage());        // language
			sc.key.setClassCode("C");            // class code
			sc.key.setDueDate(new java.sql.Date((new java.util.Date()).getTime()));     // creating Time
			sc.key.setCopies(0);
			sc.key.setLineCount(0);
			sc.key.setPriority(0);
			// Modified, created and archived times are each taken from a separate clock read, so
			// they can differ by milliseconds.
			sc.key.setModifiedTime(new java.sql.Timestamp((new java.util.Date()).getTime()));         // modification time
			sc.key.setCreatedTime(new java.sql.Timestamp((new java.util.Date()).getTime()));
			sc.key.setArchivedTime(new java.sql.Timestamp((new java.util.Date()).getTime()));
			sc.setVisibleFlag("T");
			sc.setPrintableFlag("T");
			sc.setDate(new java.sql.Date((new java.util.Date()).getTime()));
			
			id = DataFacade.getInstance().saveRecord(session, sc);
			
			DocumentMgr.getInstance().recordAction(session, id, 40, "Create Web Meeting");
			
		}
		// saveRecord reports failure with a negative id.
		if( id < 0)
			errorMsg = "Sorry, Some problem happens during web meeting creation.";
		return errorMsg;
	}
}
