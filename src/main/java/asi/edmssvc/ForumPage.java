/*
 * Renders a detail page for a stored resource whose access type is "M", or a message page when no
 * resource matches the id. handleRequest parses the RELATIVEPATH parameter as a numeric resource
 * id and loads the file data for the session's domain. It hands that data to renderForum, which
 * fills the "forumDetails" template from the file data, from a summary loaded through DataFacade,
 * and from the shared menu fragments built by populateMenu. The singleton is built once through
 * getInstance, which resolves the shared Logger and DocumentMgr in init before the instance
 * becomes visible.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.sql.Date;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DataFacade;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.SearchCriteria;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class ForumPage {
	/**
	 * Volatile, so a thread that reads it outside the lock sees a fully initialised page and never
	 * one whose init has not finished.
	 */
	private static volatile ForumPage instance = null;
	/**
	 * String literals are interned, so any other class that synchronises on this same literal
	 * shares this monitor.
	 */
	private static String lock = "block";
	private Logger logger = null;
	private DocumentMgr dataMgr = null;
	
	public static ForumPage getInstance() throws Exception
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					// The page is built and initialised in a local variable and only then
					// published, so the unsynchronised check above never returns a page whose
					// logger or dataMgr is still null.
					ForumPage page = new ForumPage();
					page.init();
					instance = page;
				}
			}
		}		
		return instance;	
	}
	
	private void init() throws Exception
	{
		logger = Logger.getInstance();
		dataMgr = DocumentMgr.getInstance();	
	}
	
	private void renderForum(UserSession userSession, 
		HttpServletRequest request, HttpServletResponse response,
		FileData data) throws Exception
	{
		String adminLabel = null;
		String createdBy = "N/A";
		
		Timestamp dbTimestamp = data.getCreatedTime();
		
		String createdDate = "";
		String chatNameOnOffFlag = "ON";
		String currentPath = "N/A";
		String createdDateStr = "N/A";
		String chatDate = "";
		String chatTime = "";
		String chatDuration = "";
		String printableStatus = "";
		String chatRecordStatus = "OFF";
		
		if (dbTimestamp != null)
		{
			// When the file has no creation time, the createdDate slot stays an empty string.
			createdDate = DocUtils.formatDate(dbTimestamp, "MM/dd/yyyy HH:mm:ss");
		}
		
		PrintWriter out = response.getWriter();
			
		TemplateRegistry tmplReg = TemplateLoader.getTemplates();
		TemplateRenderer tmplRenderer = null;
		
		tmplRenderer = tmplReg.get("forumDetails").createRenderer();
				
		tmplRenderer.set("forumName", data.getFileName());
		tmplRenderer.set("logicalPath", data.getPath());
		
		String createdNamePerDB = null;
		
		if (dataMgr != null)
		{
			createdNamePerDB = dataMgr.encodeName(data.getSubject());
		}
		
		// Falls back to "System" when DocumentMgr is unavailable or encodeName returns null.
		createdBy = (createdNamePerDB == null ? "System" : createdNamePerDB);

		populateMenu(tmplRenderer, userSession);
		
		DataFacade dataFacade = DataFacade.getInstance();
		
		if (dataFacade != null)
		{
			SearchCriteria sc = dataFacade.loadFileSummary(userSession, 
				data.getFileResourceId());
				
			if (sc != null)
			{
				//check whether it is switched on or switched off
			
				String onOffFlag = sc.getVisibleFlag();
			
				// Only an explicit "F" switches the flag off. A null or any other value keeps the
				// default "ON", and that is what reaches the chatRecordStatus slot.
				if (onOffFlag != null && onOffFlag.equals("F"))
				{
					//it is off
				
					chatNameOnOffFlag = "OFF";
				}
				
				String  participantsInfo = sc.getLabel();
									
				if (dataMgr != null && participantsInfo != null)
				{
					String name = dataMgr.sanitizeName(participantsInfo);
				}
					
				Date chatDateInDB = sc.getDate();
		
				if (chatDateInDB != null)
				{	
					chatDate = DocUtils.formatDate(chatDateInDB, "MM/dd/yyyy");
					
					String meetingTime = sc.getTitle();
					System.out.println(new StringBuffer().
						append("meetingTime=").append(meetingTime).toString());
					
					// A six-character title is split into three two-character pieces and appended
					// to the date, so "093045" turns the formatted date D into "D 09:30 45". Any
					// other length leaves only the date.
					if (meetingTime != null && meetingTime.length() == 6)
					{
						String hour = meetingTime.substring(0, 2);						
						String minute = meetingTime.substring(2, 4);
						String hOfDay = meetingTime.substring(4, 6);
						
						chatDate = new StringBuffer().append(chatDate).append(" ").
							append(hour).append(":").append(minute).append(" ").
							append(hOfDay).toString();
					}
				}
				
				String printable = sc.getPrintableFlag();
					
				if (printable != null && printable.equals("T"))
				{
					printable = "ON";
					printableStatus = printable;
				}
			}
		}
				
		tmplRenderer.set("currentPath", data.getPath());
		tmplRenderer.set("createdBy", createdBy);
		tmplRenderer.set("createdDate", createdDate);
		tmplRenderer.set("chatRecordStatus", chatNameOnOffFlag);
		
		tmplRenderer.set("actionURL", request.getRequestURI());
		tmplRenderer.set("sessionId", userSession.getSessionId());
		tmplRenderer.set("resId", String.valueOf(data.getFileResourceId()));
		// The parentId slot carries the file's revision number.
		tmplRenderer.set("parentId", String.valueOf(data.getRevision()));
			
		tmplRenderer.write(out);
		
	}
	
	public void handleRequest(UserSession userSession, 
		HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		String scheme = request.getScheme();	
		int whichCase = 0;
		
		String relativePath = request.getParameter("RELATIVEPATH");
		String requestedUri = request.getRequestURI();
		String searchType = request.getParameter("SearchType");

		// Without RELATIVEPATH the method writes nothing.
		if (relativePath != null)
		{
			System.out.println(new StringBuffer().append("forum debug res id: ").
				append(relativePath).
				toString());
				
			// A non-numeric RELATIVEPATH throws NumberFormatException out of this method before
			// anything is written.
			FileData data = EdmsFileManager.getFileDataById(new Integer(relativePath).intValue(), 
				userSession.domainId);
				
			if (data != null)
			{
				System.out.println(new StringBuffer().append("forum debug file created for res id: ").
					append(relativePath).toString());
					
				// Files with any other access type, or none, fall through without writing a
				// response body.
				if (data.getAccessType() != null && 
					data.getAccessType().equals("M"))
				{
					System.out.println(new StringBuffer().append("forum debug to show forum, res id: ").
						append(relativePath).toString());
					
					renderForum(userSession, request, response, data);
				}
			}
			else
			{
				String msg = "This resource can't be accessed.";

				showMessage(msg, response, userSession);
			}
		}	
	}
		
	/**
	 * Static, so callers can show an error page without the singleton. The "web_pki_msg" template
	 * receives the session's user id and the message text.
	 */
	public static void showMessage(String msg, HttpServletResponse response,
		UserSession session) throws Exception
	{
		// The content type is set before getWriter, because a content type set after the writer is
		// obtained no longer changes its character encoding.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		String userName = session.getUserId();
		
		TemplateRegistry tmplReg = TemplateLoader.getTemplates();
		TemplateRenderer renderer = tmplReg.get("web_pki_msg").createRenderer();
				
		renderer.set("UserName", userName);
		renderer.set("message", msg);
				
		renderer.write(out);
	}
	
	/**
	 * Fills the four shared menu slots. buildFormOptions with 2, 0 and 1 supplies the script,
	 * header and footer, and getTabsHtml with 0 supplies the item markup.
	 */
	private void populateMenu(TemplateRenderer templateRenderer, 
		UserSession userSession) throws Exception 
	{
		templateRenderer.set("COMMON_PART_MENU_SCRIPT",
			WebFormHelper.buildFormOptions(
			2, userSession));
		
		templateRenderer.set("COMMON_PART_MENU_HEADER",
			WebFormHelper.buildFormOptions(
			0, userSession));
	
		templateRenderer.set("COMMON_PART_MENU_FOOTER",
			WebFormHelper.buildFormOptions(
			1, userSession));

		templateRenderer.set(
			"COMMON_PART_MENU_ITEM",
			HtmlPageBuilder.getInstance().getTabsHtml(
			0, userSession));
	}
}
