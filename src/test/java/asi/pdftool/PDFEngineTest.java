/*
 * Writes a small source file into a JUnit temporary directory, runs PDFEngine.convert on its path,
 * then looks for the output at the path getTarget derives. A plain text file converts, and PDFBox
 * can read both lines back out of the result, while a .doc file makes convert return false and
 * leaves no file behind.
 */
package asi.pdftool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A stored file converted to a PDF beside it, as the PDF request queue does. */
public class PDFEngineTest {

  @Test
  void convertsTextFileToPdfBesideIt(@TempDir Path dir) throws Exception {
    Path src = dir.resolve("notes.txt");
    Files.writeString(src, "first line\nsecond line\n");
    assertTrue(PDFEngine.convert(src.toString()));
    File pdf = new File(PDFEngine.getTarget(src.toString()));
    // getTarget keeps the directory and swaps the extension, so notes.txt gives notes.pdf.
    assertEquals("notes.pdf", pdf.getName());
    // try-with-resources closes the loaded PDDocument even when the text assertion fails.
    try (PDDocument doc = PDDocument.load(pdf)) {
      String text = new PDFTextStripper().getText(doc);
      assertTrue(text.contains("first line") && text.contains("second line"));
    }
  }

  @Test
  void officeDocumentIsNotConverted(@TempDir Path dir) throws Exception {
    Path src = dir.resolve("report.doc");
    Files.writeString(src, "x");
    assertFalse(PDFEngine.convert(src.toString()));
    // A target path can still be derived for a file that was not converted, so the check is that
    // nothing exists there.
    assertFalse(new File(PDFEngine.getTarget(src.toString())).exists());
  }
}
