/*
 * Checks that the mbox importer splits an archive on its From separator lines and stores each
 * message. Both subjects start with a clock-based tag, and only messages with that tag are counted
 * and inspected, so messages stored by earlier runs are skipped.
 */
package asi.edmsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.EntryList;
import asi.edms.data.MessageRecord;
import asi.edms.data.MessagesPagingRequest;
import asi.edms.data.UserSession;
import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

/** The mail import page's mbox format, stored through the message manager into the edms database. */
public class MailArchiveImporterTest {

  @Test
  void importsEachMessageOfAnMboxArchive() throws Exception {
    String tag = "mbox" + System.currentTimeMillis();
    // The '>From' body line must come back unquoted, and the second message offers an HTML part
    // before a plain part.
    String mbox = "From a@x.org Mon Jan  1 10:00:00 2024\n"
        + "From: Ann <a@x.org>\nTo: b@y.org\nSubject: " + tag + " one\n\nfirst body\n>From here on\n\n"
        + "From c@x.org Mon Jan  1 11:00:00 2024\n"
        + "From: c@x.org\nTo: b@y.org\nSubject: " + tag + " two\nContent-Type: multipart/alternative; boundary=\"B\"\n\n"
        + "--B\nContent-Type: text/html\n\n<p>html</p>\n--B\nContent-Type: text/plain\n\nplain body\n--B--\n";
    UserSession s = new UserSession("1", "admin");
    MailArchiveImporter.getInstance().saveStream(s, new ByteArrayInputStream(mbox.getBytes("UTF-8")), 0, 0);

    EdmsMessageManager manager = EdmsMessageManager.getInstance();
    // the user's inbox (box 0), external messages only
    EntryList list = manager.listMessages(s, new MessagesPagingRequest(0, 0, 1), null, "T", 0, 0);
    int found = 0;
    for (Object o : list.getItems()) {
      MessageRecord r = manager.getMessage(s, ((MessageRecord) o).getMessageId());
      if (!r.getSubject().startsWith(tag)) {continue;}
      found++;
      if (r.getSubject().endsWith("one")) {
        // Body lines are joined with CRLF, and the quoted '>From' line loses its '>'.
        assertTrue(r.getBody().startsWith("first body\r\nFrom here on"), r.getBody());
        assertTrue(r.getSenderLine().startsWith("Ann <a@x.org>"), r.getSenderLine());
      } else {
        // The plain part is stored even though the HTML part comes first.
        assertEquals("plain body", r.getBody());
      }
    }
    assertEquals(2, found);
  }
}
