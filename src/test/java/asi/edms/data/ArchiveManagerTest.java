/*
 * Exercises ArchiveManager: writeArchive exports a folder and a file inside it, and the test
 * checks the folder list line and the copied bytes in a temporary directory. deleteArchive is
 * checked by inserting an archive and testing whether its name exists before and after. Names
 * carry the RUN suffix from TSqlRewriteTest so that repeated runs do not collide.
 */
package asi.edms.data;

import static asi.edms.data.TSqlRewriteTest.RUN;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.LinkedList;
import org.junit.jupiter.api.Test;

/** Domain export (folders listed, stored files copied under their path) and archive removal. */
public class ArchiveManagerTest {

  @Test
  public void writeArchive() throws Exception {
    String name = "e" + RUN + ".txt";
    // Writes the file's bytes under /tmp by the same name given to the resource below; the
    // exported copy is expected to carry them.
    Files.write(new File("/tmp", name).toPath(), "content".getBytes());
    int folder = ProceduresTest.create("x" + RUN, "D", 1);
    LinkedList ids = new LinkedList();
    ids.add(folder);
    ids.add(ProceduresTest.create(name, "F", folder));
    File dir = Files.createTempDirectory("export").toFile();
    StringWriter oe = new StringWriter(), folders = new StringWriter();
    BufferedWriter oeOut = new BufferedWriter(oe), foldersOut = new BufferedWriter(folders);
    ArchiveManager.writeArchive(ids, "D0001", dir, oeOut, foldersOut);
    // Flushing is needed before the StringWriter holds the buffered text.
    foldersOut.flush();
    // One line is expected: the type D, a tab, then the backslash path of the folder under Public.
    assertEquals("D\t.\\Public\\x" + RUN, folders.toString().trim());
    File copy = new File(dir, "Public/x" + RUN + "/" + name);
    assertEquals("content", new String(Files.readAllBytes(copy.toPath())));
  }

  @Test
  public void deleteArchive() throws Exception {
    ArchiveManager manager = ArchiveManager.getInstance();
    int id = manager.insertArchive("D0001", "U0001", "a" + RUN);
    assertTrue(manager.archiveNameExists("a" + RUN, "D0001"));
    ArchiveManager.deleteArchive(TSqlRewriteTest.admin(), id);
    assertFalse(manager.archiveNameExists("a" + RUN, "D0001"));
  }
}
