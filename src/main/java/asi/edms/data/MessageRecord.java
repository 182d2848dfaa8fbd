package asi.edms.data;

import java.sql.Timestamp;

/**
 * Adds display lines for the sender and recipients, a note, a label and a draft id to EmailMessage.
 */
public class MessageRecord extends EmailMessage {
	protected String senderLine = null;
	protected String recipientLine = null;
	/**
	 * Note and label start empty instead of null; note has a getter only, so it stays empty unless
	 * a subclass sets it.
	 */
	protected String note = "";
	protected String label = "";
	protected int draftId = 0;
	
	public MessageRecord() {
	}
	
	public MessageRecord(int nMsg, String sSubject, String sBody
		, Timestamp dExtractDate) {
		messageId = nMsg;
		subject = sSubject;
		body = sBody;
		createDate = dExtractDate;
	}
	
	public MessageRecord(int nMsg, String sSubject, String sBody
		, Timestamp dExtractDate, String sFolder, String sMailbox
		, String sFrom, String sCc) {
		messageId = nMsg;
		subject = sSubject;
		body = sBody;
		createDate = dExtractDate;
		from = sFrom;
		cc = sCc;
		folder = sFolder;
		mailbox = sMailbox;
	}
	
	public String getSenderLine() {
		return (senderLine);
	}

	public String getRecipientLine() {
		return (recipientLine);
	}

	/**
	 * A name replaces any earlier value. With only a mail value and no earlier line, the result
	 * begins with the text "null". For example, ("Ann", "a@x") gives "Ann a@x".
	 */
	public void joinSenderLine(String sName, String sMail) {
		if (sName != null) {
			senderLine = sName + " ";
		}
		if (sMail != null) {
			senderLine = senderLine + sMail;
		}
	}
	
	public void setSenderLine(String s) {
		senderLine = s;
	}
	
	public String getNote() {
		return (note);	
	}
	
	public String getLabel() {
		return (label);
	}

	public void setLabel(String s) {
		label = s;
	}

	/**
	 * Follows the same rules as joinSenderLine, including the "null" prefix when there is no name
	 * and no earlier line.
	 */
	public void joinRecipientLine(String sName, String sMail) {
		if (sName != null) {
			recipientLine = sName + " ";
		}
		if (sMail != null) {
			recipientLine = recipientLine + sMail;
		}
	}

	public int getDraftId() {
		return draftId;
	}

	public void setDraftId(int i) {
		draftId = i;
	}

	public String toString() {
		return "Message ID:" + messageId;
	}
}
