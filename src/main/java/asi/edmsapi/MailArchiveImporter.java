/*
 * Splits an mbox stream, or a single message, into messages, parses each with JavaMail and stores
 * it as an e-mail record in the given account and folder, then saves its attached files.
 * buildRecord and saveAttachments serve MailDispatcher's fetched mail too, so both paths fill
 * records alike. Each attachment is copied to a temporary directory, registered as a file with a
 * storage location, then encrypted into the dated storage directory and linked to the message.
 */
package asi.edmsapi;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.EmailMessage;
import asi.edms.data.FileData;
import asi.edms.data.StorageLocation;
import asi.edms.data.UserSession;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Singleton importer that reads a mail archive (an mbox file, or a single .eml message) and hands
 * each message to the message manager, beside CsvMetadataImporter for CSV exports.
 */
public class MailArchiveImporter implements DocumentStreamSaver {

	private static MailArchiveImporter instance = null;
	private static String lockObject = "block";

	private MailArchiveImporter() {
		super();
	}

	public static MailArchiveImporter getInstance() {
		if (instance==null) {
			synchronized(lockObject) {
				instance = new MailArchiveImporter();
			}
		}
		return instance;
	}

	/** Imports the messages of an mbox stream, or the stream as one message when it holds no "From " separator line.
	 * @see asi.edmsapi.DocumentStreamSaver#saveStream(asi.edms.data.UserSession, java.io.InputStream, int, int)
	 */
	public void saveStream(UserSession user, InputStream input, int accountId, int folderId) throws Exception {
		if(input == null) return;

		// ISO-8859-1 maps each byte to one char and importMessage encodes back with it, so message
		// bytes reach the MIME parser unchanged.
		BufferedReader br = new BufferedReader(new InputStreamReader(input, "ISO-8859-1"));
		String line = br.readLine();
		if (line == null) throw new Exception("Invalid File!");

		// A first line starting with "From " marks mbox and that separator is dropped; otherwise
		// the whole stream is one message.
		boolean mbox = line.startsWith("From ");
		if (mbox) line = br.readLine();
		StringBuffer text = new StringBuffer();
		while (line != null) {
			// Each later separator closes the gathered message: "From a", two lines, "From b", one
			// line imports messages of two and one lines.
			if (mbox && line.startsWith("From ")) {
				importMessage(user, text.toString(), accountId, folderId);
				text.setLength(0);
			} else {
				// mbox quotes body lines that begin with "From " as ">From "
				if (mbox && line.matches(">+From .*")) line = line.substring(1);
				text.append(line).append("\r\n");
			}
			line = br.readLine();
		}
		// The last message has no separator after it.
		importMessage(user, text.toString(), accountId, folderId);
	}

	private void importMessage(UserSession user, String text, int accountId, int folderId) throws Exception {
		if (text.trim().length() == 0) return;
		Session session = Session.getInstance(new Properties());
		MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		EmailMessage record = buildRecord(user, message, null);
		// The account and folder ids ride in the retry-count and attachment-count fields of the
		// record handed to saveMessageInFolder.
		record.setRetryCount(accountId);
		record.setAttachmentCount(folderId);
		EdmsMessageManager.getInstance().saveMessageInFolder(user, record);
		// Saved after the record so each attachment links to its message id.
		saveAttachments(user, message, record.getMessageId());
	}

	/** Saves each attached file of a received or imported message as the compose page saves a sent one's, linked to the message. */
	static void saveAttachments(UserSession user, Part part, int messageId) throws Exception {
		// Recursion reaches attachments in nested multiparts at any depth.
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i=0; i<multipart.getCount(); i++) saveAttachments(user, multipart.getBodyPart(i), messageId);
			return;
		}
		// Skips parts with no file name, and text parts not marked as attachments.
		if (part.getFileName() == null || part.isMimeType("text/*") && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) return;
		// Only the last path element of the decoded name is kept, so "a/b.txt" is saved as
		// "b.txt".
		String fileName = new File(MimeUtility.decodeText(part.getFileName())).getName();
		// A random subdirectory keeps same-named attachments apart.
		File temp = new File(new File(EdmsMessageManager.getEmailTempPath(), java.util.UUID.randomUUID().toString()), fileName);
		temp.getParentFile().mkdirs();
		java.nio.file.Files.copy(part.getInputStream(), temp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Date now = new Date(System.currentTimeMillis());
		FileData file = new FileData(0);
		file.setRevision(EdmsFileManager.getOrCreateDomainRoot(user.getUserId(), user.getDomainId()));
		file.setFileName(fileName);
		file.setAccessType("G");
		file.setLanguage(user.getRowLanguage());
		file.setSubject(user.getUserId());
		file.setOwnerName(user.getUserId());
		file.setDescription(user.getDomainId());
		file.setDueDate(now);
		file.setNote(fileName);
		EdmsMessageManager messages = EdmsMessageManager.getInstance();
		file = messages.insertEmailAttachment(file);
		StorageLocation location = new StorageLocation(0);
		// The stored name is built from the new file resource id, so the attachment row is
		// inserted first.
		location.setPhysicalPath(FileManager.getDateDirectory() + File.separator + DocUtils.buildFileName(file.getFileResourceId(), fileName));
		location.setCreatedDate(now);
		location.setModifiedDate(now);
		location.setLanguage(user.getRowLanguage());
		location.setSize(temp.length());
		location.setCreateUserId(user.getUserId());
		location.setLastUserId(user.getUserId());
		location.setNotes("");
		location = DocumentMgr.getInstance().prepareFile(user, location);
		file.setSequence(location.getId());
		file.save(user);
		WebFormHelper.encryptFileToPath(fileName, temp.getParent(), file.getFileResourceId(), FileManager.getDateDirectory());
		temp.getParentFile().delete();
		messages.addMessageAttachment(file.getFileResourceId(), messageId);
	}

	/** Builds the e-mail record of a received or archived message, owned by the session user. */
	static EmailMessage buildRecord(UserSession user, Message message, String category) throws Exception {
		String subject = message.getSubject();
		// Subjects of 100 characters or more keep their first 99.
		if (subject != null && subject.length() >= 100) {
			subject = subject.substring(0, 99);
		}
		String body = getText(message);
		if (body == null) body = "";
		EmailMessage result = new EmailMessage();
		result.setOwner(user.userId);
		result.setDocId(joinAddresses(message.getFrom()));
		result.setSubject(subject);
		result.setBody(body);
		result.setFolder(CommonConstants.DEFAULT_FOLDER);
		result.setMailbox(CommonConstants.DEFAULT_MAILBOX);
		result.setModifiedBy(user.userId);
		result.setPriority(user.getRowLanguage());
		result.setFrom(joinAddresses(message.getFrom()));
		result.setTo(joinAddresses(message.getRecipients(Message.RecipientType.TO)));
		// as the other writers store it: bcc holds the cc line, category the bcc line, cc the source
		result.setBcc(joinAddresses(message.getRecipients(Message.RecipientType.CC)));
		result.setCategory(joinAddresses(message.getRecipients(Message.RecipientType.BCC)));
		// The source is the category passed in, or the external source for archive imports, which
		// pass null.
		result.setCc(category != null ? category : CommonConstants.SOURCE_EXTERNAL);
		result.setStatus(body.length());
		if (message.getSentDate() != null) {
			result.setCreateDate(new Timestamp(message.getSentDate().getTime()));
		}
		return result;
	}

	/** Joins addresses as "name <address>" entries separated by ';'. */
	private static String joinAddresses(Address[] addresses) {
		// Null addresses give an empty string; two give "A <a@x>;B <b@y>", with no space after the
		// semicolon.
		String result = "";
		if (addresses != null) {
			for (int i=0; i<addresses.length; i++) {
				if (i > 0) result = result + ";";
				result = result + ((addresses[i] instanceof InternetAddress) ? ((InternetAddress) addresses[i]).toUnicodeString() : addresses[i].toString());
			}
		}
		return result;
	}

	/** Returns the first text part of the message, plain text before HTML. */
	private static String getText(Part part) throws Exception {
		// A text part returns its content whatever its subtype, so a lone HTML body comes back as
		// HTML.
		if (part.isMimeType("text/*")) {
			return part.getContent().toString();
		}
		String html = null;
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i=0; i<multipart.getCount(); i++) {
				Part child = multipart.getBodyPart(i);
				// Attached parts are skipped so an attached text file isn't taken for the body.
				if (Part.ATTACHMENT.equalsIgnoreCase(child.getDisposition())) continue;
				String text = getText(child);
				if (text == null) continue;
				// The first non-HTML text returns at once; HTML is kept only as a fallback, so
				// plain-and-HTML alternatives yield the plain text.
				if (!child.isMimeType("text/html")) return text;
				if (html == null) html = text;
			}
		}
		// Null when no text was found; buildRecord turns that into an empty body.
		return html;
	}
}
