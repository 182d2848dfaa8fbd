/*
 * Checks that the CSV importer stores one message per data line. Each test writes a header plus
 * two lines whose subjects start with a clock-based tag. importedCount imports them as admin, then
 * fetches every listed message and counts the subjects with that tag, so messages from earlier
 * runs are left out.
 */
package asi.edmsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import asi.edms.data.EntryList;
import asi.edms.data.MessageRecord;
import asi.edms.data.MessagesPagingRequest;
import asi.edms.data.UserSession;
import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

/** The mail import page's CSV format, stored through the message manager into the edms database. */
public class CsvMetadataImporterTest {

  @Test
  void importsEachLineOfAnExportWithoutTrailingCommas() throws Exception {
    String tag = "csv" + System.currentTimeMillis();
    // The first subject is quoted and the second is not, so both field forms must yield a message.
    String csv = "Subject,Body,From: (Name),From: (Address)\n\"" + tag + " one\",first body,Ann,a@x.org\n" + tag + " two,second body,Bob,b@x.org\n";
    assertEquals(2, importedCount(tag, csv));
  }

  @Test
  void importsEachLineWhoseLastFieldIsEmpty() throws Exception {
    String tag = "csve" + System.currentTimeMillis();
    // Each data line ends with a comma, leaving the CC name empty; that empty last field must not
    // drop the line.
    String csv = "Subject,Body,From: (Name),From: (Address),CC: (Name)\n" + tag + " one,first body,Ann,a@x.org,\n" + tag + " two,second body,Bob,b@x.org,\n";
    assertEquals(2, importedCount(tag, csv));
  }

  /** Imports the CSV as admin and counts the stored messages whose subject starts with the tag. */
  private static int importedCount(String tag, String csv) throws Exception {
    UserSession s = new UserSession("1", "admin");
    CsvMetadataImporter.getInstance().saveStream(s, new ByteArrayInputStream(csv.getBytes("UTF-8")), 0, 0);

    EdmsMessageManager manager = EdmsMessageManager.getInstance();
    EntryList list = manager.listMessages(s, new MessagesPagingRequest(0, 0, 1), null, "T", 0, 0);
    int found = 0;
    for (Object o : list.getItems()) {
      // Each listed entry is fetched again by its id to read its subject.
      MessageRecord r = manager.getMessage(s, ((MessageRecord) o).getMessageId());
      if (r.getSubject().startsWith(tag)) {found++;}
    }
    return found;
  }
}
