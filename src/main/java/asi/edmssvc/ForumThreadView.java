/*
 * Renders a single forum message from the View_Message_Thread template. init must be called with
 * the session, request and response before doView. doView reads the request parameters, loads the
 * record for ConversationId, and fills the template. The fields hold per-request state, so an
 * instance serves one request at a time. The buttons and editable fields depend on the user type,
 * an access check on the folder id in RELATIVEPATH, and the record's active flag.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DataFacade;
import asi.edms.data.DocumentMgr;
import asi.edms.data.UserSession;
import asi.htmltemplate.ServletPageBase;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

public class ForumThreadView extends ServletPageBase
{
	private UserSession				session;
	private asi.edms.data.ActivityRecord message = null;
	private String					relativePath = null;
	private String					forumTitle = null;
	private String					task = null;
	private String					currentPage = null;
	private int						conversationId = 0;
	private DataFacade				messageManager;
	private DocumentMgr					dataMgr;

	public ForumThreadView() {
		super();
	}

	/**
	 * Must run before doView; request and response are inherited fields that the other methods
	 * read.
	 */
	public void init( UserSession session,
					HttpServletRequest request,
					HttpServletResponse response )
	{
		this.session = session;
		this.request = request;
		this.response = response;
		messageManager = DataFacade.getInstance();
		dataMgr = DocumentMgr.getInstance();
	}

	private void readParameters() {
		relativePath = request.getParameter("RELATIVEPATH");
		task = request.getParameter("task");
		currentPage = request.getParameter("currentPage");
		String idStr = request.getParameter("ConversationId");
		if(idStr != null) {
			// A non-numeric id throws NumberFormatException, which doView wraps in a
			// ServletException; an absent id leaves conversationId at 0.
			conversationId = Integer.parseInt(idStr);
		}
	}
	
	private void loadConversation() throws Exception {
		if(messageManager != null) {
			// message stays null when messageManager is null, and then fillTemplate sets only
			// RELATIVEPATH and CurrentPageNumber.
			message = messageManager.findRecord(conversationId);
		}
	}
	
	private String formatDate(Timestamp time) {
		String format = "yyyy-MM-dd hh:mm:ss";
		String html = "";
				
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(time);
	}

	private String statusHtml() throws Exception {
		// Shows Approved in green by default, and Pending in red when the record is active.
		String result = "<font color=#008000>Approved</font>";

		if( message != null && message.isActive() ) {
			result = "<font color=#FF0000>Pending</font>";
		}

		String html = "<tr>\n";
		html += "<td align=\"right\" class=\"subject\" width=\"20%\">Status&nbsp;</td>\n";
		html += "<td align=\"left\" class=\"tabledata\" width=\"80%\">" + result + "</td>\n";
		html += "</tr>\n";
		return html;

	}

	private boolean hasAccess() throws Exception {
		boolean hasAccess = false;
		if( messageManager != null ) {
			// relativePath must be numeric; a null or non-numeric value throws
			// NumberFormatException.
			hasAccess = messageManager.checkAccess(session,
				Integer.parseInt(relativePath));
		}
		return hasAccess;
	}

	// Delete is offered to admins and users with access; Approve only to users with access on flagged messages
	private String moreButtons() throws Exception {
		String items = "<input type=\"button\" value=\"exit\" onclick=\"javascript:exitWindow();\">";
		String buttons = items;

		int admin = 0;
		int moderator = 0;

		String type = session.getUserType();
		// Only user type "A" counts as admin.
		if( type.equals("A") ) {
			admin = 1;
		}

		boolean freeze = hasAccess();

		// For example, an admin without access on a record flagged T gets Delete and exit, while a
		// user with access on a record flagged T gets Delete, Approve and exit.
		if( (freeze || admin == 1) && message != null ) {
			String activeFlag = message.getActiveFlag();

			items = "<input type=\"button\" value=\"Delete\"" +
				" onClick=\"javascript:forumDelete('" +
				message.getRecordId() + "');\">&nbsp;";	

			// Approve needs both the access check and an active flag of "T"; admin status alone is
			// not enough.
			if( freeze && activeFlag != null && activeFlag.equals("T") ) {
				items += "<input type=\"button\" value=\"Approve\"" +
					" onClick=\"javascript:forumActive('" +
					message.getRecordId() + "');\">&nbsp;";	
			}

			buttons = items + buttons;
		}	
		items = buttons;

		return items;
	}

	private String toHtmlLines(String source) {
		String result = "";
		if( source != null ) {
			// Only CRLF pairs become <br>; a lone \n stays as it is.
			result = source.replaceAll("\r\n","<br>");
		}
		return result;
	}


	private String getTopicText() throws Exception {
		String topic = null;
		if( messageManager != null ) {
			topic = messageManager.lookupName(session,
				Integer.parseInt(relativePath));
		}
		// A null topic is shown as an empty string.
		if( topic == null ) {
			topic = "";
		}
		return topic;
	}

	private void fillTemplate(TemplateRenderer renderer) 
		throws Exception
	{
		renderer.set("RELATIVEPATH",relativePath);
		renderer.set("CurrentPageNumber",currentPage );

		if( message != null ) {
			String activeFlag = message.getActiveFlag();

			renderer.set("action",request.getRequestURI() +
				"?loginSessionId=" + session.getSessionId());
			renderer.set("fromUser",ValueUtil.escapeHtml(message.getPrefix()));
			renderer.set("topic",getTopicText());
			renderer.set("date",formatDate(message.getTimestamp()));
			renderer.set("status",statusHtml());
			renderer.set("moreButtons",moreButtons());
			renderer.set("ConversationId", String.valueOf(message.getRecordId()));

			// Editable inputs are used only for task FORUM_CONVERSATION_EDIT on a record flagged
			// T; otherwise the text is read-only.
			if( task != null && task.equals("FORUM_CONVERSATION_EDIT") &&
				activeFlag != null && activeFlag.equals("T") )
			{
				renderer.set("title",
					"<input type=\"text\" name=\"title\" size=\"40\" value=\"" +
					ValueUtil.escapeHtml(message.getCreatedBy()) + "\">");
				renderer.set("content",
					"<textarea name=\"content\" cols=45 rows=10>" +
					ValueUtil.escapeHtml(message.getModifiedBy()) + "</textarea>");
			} else {
				renderer.set("title",ValueUtil.escapeHtml(message.getCreatedBy()) );
				// Escaping comes before the newline conversion, so the inserted <br> tags stay as
				// markup.
				renderer.set("content",toHtmlLines(ValueUtil.escapeHtml(message.getModifiedBy())));
			}

			renderer.set("TitleValue",ValueUtil.escapeHtml(message.getCreatedBy()) );
		}
	}
	
	public void doView() throws Exception
	{
		PrintWriter writer = response.getWriter();
		Template template = TemplateLoader.getTemplates().get("View_Message_Thread");
        TemplateRenderer renderer = template.createRenderer();
   
		try {
			readParameters();
			loadConversation();
			fillTemplate(renderer);
			renderer.write(writer);
			writer.flush();
		}
		catch (Exception e) {
			// Failures are printed and rethrown as a ServletException.
			System.out.println("Error Message");
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
	
}
