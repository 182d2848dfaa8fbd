/*
 * Builds the message compose panel as HTML from the "oe_messagerightbottombody" template. render
 * reads the request, calls loadMessage to fetch the message and save any treatment change back,
 * works out whether it is a sent or received message, then passes everything to fillTemplate and
 * writes the result. The helpers turn message fields into text for the template: they strip
 * newlines, escape for HTML or a JavaScript string, and build attachment script. A msgId of -1
 * means a new message, which skips the lookup and leaves every display field blank. One shared
 * instance keeps the logger and message manager it got when it was built.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.MessageRecord;
import asi.edms.data.SettingEntry;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class MessageComposePage {

	/**
	 * The single shared instance, created on the first getInstance call and returned by every
	 * later call.
	 */
	static private MessageComposePage instance = null;
	/**
	 * This String object serves only as the monitor for the synchronized block in getInstance.
	 */
	private static String lock = "block";

	private Logger logger = null;

	/**
	 * Used for message loads, updates, attachment lists and the unread check; it stays null if the
	 * constructor fails, and loadMessage then returns null.
	 */
	private EdmsMessageManager emailService = null;

	/***************************************************************************
	 * constructor
	 */
	private MessageComposePage() {
		// Failures are printed and swallowed, so the instance is still created with whatever
		// fields were set.
		try {
			logger = Logger.getInstance();
			emailService = EdmsMessageManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * retrieve singleton instance for this class
	 * 
	 * @return MessageComposePage
	 */
	public static MessageComposePage getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new MessageComposePage();
			}
		}
		return instance;
	}

	/***************************************************************************
	 * load a message and apply treatment action
	 */
	private MessageRecord loadMessage(UserSession userSession, int msgId, String treatment)
			throws Exception {

		MessageRecord msg = null;
		// -1 is the new-message value that render uses as its default; in that case, or with no
		// service, msg stays null.
		if (emailService != null && msgId != -1) {
			msg = emailService.getMessage(userSession, msgId);

			// apply treatment action on the message
			if (msg != null) {
				// The draft treatment changes only the status; the resend treatment moves the
				// message to the resend folder and makes the current user its sender.
				if ((treatment != null)
						&& (treatment.equals(HttpEmailService.DRAFT_TREATMENT))) {
					// change status to draft
					msg.setStatus(CommonConstants.DRAFT_STATUS);
				} else if ((treatment != null)
						&& (treatment.equals(HttpEmailService.RESEND_TREATMENT))) {
					msg.setFolder(CommonConstants.RESEND_FOLDER);
					// change the sender to me
					InternetAddress addr = emailService.buildAddress(userSession.userId);
					// Null parts of the user's address become empty strings, so the record never
					// gets a null sender.
					String senderEmail = addr.getAddress();
					String senderName = addr.getPersonal();
					msg.setFrom((senderEmail != null) ? senderEmail
							: "");
					msg.setSenderLine((senderName != null) ? senderName : "");
				}
				// Every loaded message is written back, even when the treatment matches neither
				// case.
				emailService.updateMessageStatus(userSession, msg);
			}
		}
		return msg;
	}

	/***************************************************************************
	 * get message subject from a message
	 * 
	 * @param msg
	 * @return String subject
	 */
	private String getSubject(MessageRecord msg) {
		String subject = "";
		if (msg != null) {
			subject = msg.getSubject();
		}
		// A null message, null subject or empty subject all give "NO SUBJECT".
		if (subject == null || subject.equals("")) {
			subject = "NO SUBJECT";
		}
		return subject;
	}

	/***************************************************************************
	 * trim new lines new lines will cause compose panel unstable
	 * 
	 * @param org
	 * @return String trimmed
	 */
	private String stripNewlines(String org) {
		String ret = "";

		// Null or empty input returns "", so callers never get null; carriage returns and line
		// feeds are both removed, e.g. "a\r\nb" becomes "ab".
		if (org != null && !org.equals("")) {
			org = org.replaceAll("\r", "");
			ret = org.replaceAll("\n", "");
		}
		return ret;
	}

	/**************************************************************************
	 * replace <> with escape to avoid js interpretation
	 * 
	 * @param msg
	 * @return escaped sender
	 */
	private String getEscapedSender(MessageRecord msg) {
		String sender = "";
		if (msg != null) {
			sender = msg.getFrom();
			if (sender != null) {
				// replace < with escape(<) and > with escape(>)
				sender = sender.replaceAll("\\<", "&lt;").replaceAll("\\>",
						"&gt;");
			}
		}
		return sender;
	}

	/***************************************************************************
	 * strip new line and build the to field of the message, if empty use the
	 * default recipient
	 * 
	 * @param sent
	 * @param msg
	 * @return to field of message
	 * @throws Exception
	 */
	private String getToField(boolean sent, MessageRecord msg) throws Exception {
		String to = "";
		// Sent messages keep their recipient line without a default; received ones fall back to
		// DEFAULT_RECIPIENT when it is null or empty.
		if (sent) {
			to = msg.getRecipientLine();
		} else {
			if (msg != null) {
				to = msg.getRecipientLine();
			}
			if (to == null || to.equals("")) {
				to = CommonConstants.DEFAULT_RECIPIENT;
			}
		}
		return stripNewlines(to);
	}

	/**************************************************************************
	 * @param msgId
	 * @return a java script source containing all the attachments
	 */
	private String buildAttachments(UserSession user, int msgId, String keyword)
			throws Exception {
		StringBuffer buf = new StringBuffer();

		// Each entry becomes one script statement; e.g. code 7, name "a.pdf", value "x", keyword
		// "k" gives attachments[0] = new Attachment(7, "a.pdf", "x", "k");.
		List list = emailService.listAttachments(msgId);
		// escapeJs reads the text length, so a null keyword must become "" first.
		if (keyword == null) {
			keyword = "";
		}
		for (int i = 0; i < list.size(); i++) {
			SettingEntry fr = (SettingEntry) list.get(i);
			buf.append("attachments[");
			buf.append(i);
			buf.append("] = new Attachment(");
			buf.append(fr.getCode());
			buf.append(", \"");
			buf.append(fr.getName());
			buf.append("\", \"");
			buf.append(fr.getValue());
			buf.append("\", \"");
			buf.append(escapeJs(keyword));
			buf.append("\");");
		}
		return buf.toString();
	}

	/**************************************************************************
	 * encode text for use inside a java script string literal
	 */
	private static String escapeJs(String text) {
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': buf.append("\\\\"); break;
			case '"': buf.append("\\\""); break;
			case '\'': buf.append("\\'"); break;
			case '<': buf.append("\\u003c"); break;
			case '>': buf.append("\\u003e"); break;
			case '&': buf.append("\\u0026"); break;
			case '\r': buf.append("\\r"); break;
			case '\n': buf.append("\\n"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**************************************************************************
	 * encode text for use inside html markup or attribute values
	 */
	private static String escapeHtml(String text) {
		// Null is passed through as null. Each character is handled once, so a & is never encoded
		// twice; e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		if (text == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**************************************************************************
	 * fill data to template
	 */
	private void fillTemplate(UserSession user, TemplateRenderer renderer,
			String uri, String currentPage, int msgId, boolean sent,
			MessageRecord msg, String keyword) throws Exception {

		// populate the common part of response
		renderer.set("actionURL", uri);

		// The treatment codes are exported so the page can post one back as the treatment
		// parameter that render reads.
		renderer.set("compose_new_msg_treatment", HttpEmailService.NEW_MSG_TREATMENT);
		renderer.set("compose_reply_msg_treatment", HttpEmailService.REPLY_TREATMENT);
		renderer.set("compose_reply_all_msg_treatment",
				HttpEmailService.REPLY_ALL_TREATMENT);
		renderer.set("compose_forward_msg_treatment",
				HttpEmailService.FORWARD_TREATMENT);

		// A new message gets blank fields, no msgId and source TYPE_SENT.
		if (msgId == -1) {
			// new message
			renderer.set("From", "");
			renderer.set("Date", "");
			renderer.set("To", "");
			renderer.set("CC", "");
			renderer.set("Subject", "");
			renderer.set("Attachment", "");
			renderer.set("MessageBodyHtml", "");
			renderer.set("source_newmsg", CommonConstants.TYPE_SENT);
			renderer.set("source", CommonConstants.TYPE_SENT);

		} else {
			// fill template with values from message
			renderer.set("msgId", String.valueOf(msgId));
			// A sent message shows the escaped From address plus the raw SenderEmail; a received
			// one shows its sender line without newlines.
			if (sent) {
				renderer.set("source", CommonConstants.TYPE_SENT);
				renderer.set("From", getEscapedSender(msg));
				renderer.set("SenderEmail", msg.getFrom());

			} else {
				renderer.set("source", CommonConstants.TYPE_RECEIVED);
				renderer.set("From", stripNewlines(msg.getSenderLine()));
			}

			renderer.set("Date", DocUtils.formatTimestamp(msg.getCreateDate()));
			renderer.set("To", getToField(sent, msg));
			renderer.set("CC", stripNewlines(msg.getCc()));
			renderer.set("Subject", getSubject(msg));
			renderer.set("Attachment", buildAttachments(user, msgId, keyword));
			// a received e-mail's markup is shown as text; internal messages are stored as HTML
			boolean internal = CommonConstants.SOURCE_INTERNAL.equals(msg.getCategory()) || CommonConstants.SOURCE_LOCAL.equals(msg.getCategory());
			// Escaping runs before toHtmlText, so the <br> tags it inserts are not escaped
			// themselves.
			renderer.set("MessageBodyHtml", toHtmlText(internal ? msg.getBody() : escapeHtml(msg.getBody())));

			renderer.set("source_newmsg", CommonConstants.TYPE_SENT);

			// The keyword is HTML-escaped here but JavaScript-escaped inside the attachment
			// script, because the two end up in different contexts.
			renderer.set("keyword", escapeHtml(keyword));
		}

		// This runs on every render, new message or not, and its result also sets the session's
		// locked flag.
		boolean status = emailService.hasUnreadMessages(user.getUserId());
		user.setLocked(status);

		if (status)
			renderer.set("newEmailExist", "true");
		else
			renderer.set("newEmailExist", "false");

	}

	/****************************************************************************
	 * render message compose panel
	 */
	public void render(UserSession user, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String uri = request.getRequestURI();
		PrintWriter out = response.getWriter();

		String treatment = request.getParameter("treatment");
		String keyword = request.getParameter("keyword");
		String currentPage = request.getParameter("currentPage");
		String showPanel = request.getParameter("showPanel");

		// A missing MsgId gives -1, which means a new message.
		int msgId = WebFormHelper.getIntParameter(request, "MsgId", -1);
		// sent stays true when no message is loaded.
		boolean sent = true;

		MessageRecord msg = loadMessage(user, msgId, treatment);
		if (msg != null) {
			// Only TYPE_SENT and TYPE_OUTGOING count as sent; a null type counts as received.
			sent = msg.type != null
					&& (msg.type.equals(CommonConstants.TYPE_SENT) || msg
							.type.equals(CommonConstants.TYPE_OUTGOING));

		}

		TemplateRegistry loader = TemplateLoader.getTemplates();
		TemplateRenderer renderer = loader.get(
				"oe_messagerightbottombody").createRenderer();

		// language support
		LabelResources.getInstance().populateLabels(renderer, "G16_4.",
				user.getLocale());

		fillTemplate(user, renderer, uri, currentPage, msgId, sent, msg,
				keyword);
		// showPanel is forced to FALSE only when the parameter is missing or empty; otherwise the
		// template keeps its own value.
		if (showPanel == null || showPanel.equals("")) {
			renderer.set("showPanel", "FALSE");
		}

		renderer.write(out);

	}

	/**************************************************************************
	 * replace \r\n with <br>, replace " with '
	 * 
	 * @param mime
	 *            mime text
	 * @return String transformed html text
	 */
	private String toHtmlText(String mime) {
		String html = "";
		// Null or whitespace-only text gives "". Only CRLF pairs become <br>, and double quotes
		// become single quotes; e.g. a\r\nsaid "hi" becomes a<br>said 'hi'.
		if (mime != null && mime.trim().length() > 0) {
			html = mime.replaceAll("\r\n", "<br>");
			html = html.replaceAll("\"", "'");
		}
		return html;
	}
}
