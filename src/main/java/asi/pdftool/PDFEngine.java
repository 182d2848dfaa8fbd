/*
 * Turns stored files into PDFs with PDFBox, choosing the route by extension: text files are
 * typeset in Courier, image files become one page sized to the image, and any other type returns
 * false. convert(source) derives the target through getTarget; the watermark overload converts
 * first, then stamps the finished PDF through a temporary file that replaces the target.
 */
package asi.pdftool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

/**
 * Converts a stored file to PDF with PDFBox: plain text files page by page, image files as one
 * page each; stamps watermark images on PDF files. Stand-in: other formats (office documents) need a conversion engine that is not
 * available here; for them convert returns false and writes nothing.
 */
public class PDFEngine {

	/**
	 * Each type is framed by dots and searched with the dot-ended text from getType, so .htm
	 * matches but a partial .ht does not.
	 */
	private static final String TEXT_TYPES = ".txt.text.log.csv.xml.htm.html.java.properties.ini.sql.";

	private static final String IMAGE_TYPES = ".jpg.jpeg.png.gif.bmp.";

	private static final int LINES_PER_PAGE = 60;

	private static final int CHARS_PER_LINE = 95;

	/** The same path with the extension ".pdf". */
	public static String getTarget(String source) {
		// The extension is cut only when its dot follows the last separator: dir.v2/readme becomes
		// dir.v2/readme.pdf.
		int dot = source.lastIndexOf('.');
		int sep = Math.max(source.lastIndexOf('/'), source.lastIndexOf('\\'));
		if (dot > sep)
			source = source.substring(0, dot);
		return source + ".pdf";
	}

	private static String getType(String source) {
		int dot = source.lastIndexOf('.');
		// No dot gives "-", found in neither list, so convert returns false; case is ignored.
		return dot < 0 ? "-" : source.substring(dot).toLowerCase() + ".";
	}

	public static boolean convert(String source) throws Exception {
		return convert(source, getTarget(source));
	}

	/** Converts and stamps the watermark image on every page of the result. */
	public static boolean convert(String source, boolean watermark, String watermarkFile) throws Exception {
		String target = getTarget(source);
		boolean done = convert(source, target);
		// Skipped when conversion failed or the image file is absent.
		if (done && watermark && watermarkFile != null && new File(watermarkFile).exists()) {
			String tmp = target + "_watermark";
			addWatermark(target, tmp, watermarkFile);
			new File(target).delete();
			new File(tmp).renameTo(new File(target));
		}
		return done;
	}

	public static boolean convert(String source, String target) throws Exception {
		String type = getType(source);
		if (TEXT_TYPES.indexOf(type) >= 0)
			convertText(source, target);
		else if (IMAGE_TYPES.indexOf(type) >= 0)
			convertImage(source, target);
		else
			return false;
		return true;
	}

	private static void convertText(String source, String target) throws Exception {
		PDDocument doc = new PDDocument();
		BufferedReader in = new BufferedReader(new FileReader(source));
		try {
			PDPageContentStream cs = null;
			// Starting at the limit makes the first line open a page.
			int lines = LINES_PER_PAGE;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.replace('\t', ' ');
				// Each line is cut into pieces of at most 95 characters, one output line each: a
				// 200-character line takes 95, 95 and 10. An empty line still runs once and leaves
				// a blank line.
				do {
					if (lines == LINES_PER_PAGE) {
						if (cs != null) {
							cs.endText();
							cs.close();
						}
						PDPage page = new PDPage(PDRectangle.A4);
						doc.addPage(page);
						cs = new PDPageContentStream(doc, page);
						cs.beginText();
						cs.setFont(PDType1Font.COURIER, 10);
						cs.setLeading(12);
						// Text starts 40 points from the left and 50 below the top; 60 lines at 12
						// points of leading take 720 points.
						cs.newLineAtOffset(40, PDRectangle.A4.getHeight() - 50);
						lines = 0;
					}
					String part = line.length() > CHARS_PER_LINE ? line.substring(0, CHARS_PER_LINE) : line;
					line = line.substring(part.length());
					cs.showText(printable(part));
					cs.newLine();
					lines++;
				} while (line.length() > 0);
			}
			// An empty file still saves one blank page.
			if (cs == null)
				doc.addPage(new PDPage(PDRectangle.A4));
			else {
				cs.endText();
				cs.close();
			}
			doc.save(target);
		} finally {
			in.close();
			doc.close();
		}
	}

	/** Characters the standard font cannot show become '?'. */
	private static String printable(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Keeps printable ASCII and Latin-1 160 to 255: é stays, while a euro sign or a
			// control character becomes "?".
			sb.append(c >= 32 && c < 127 || c >= 160 && c < 256 ? c : '?');
		}
		return sb.toString();
	}

	private static void convertImage(String source, String target) throws Exception {
		PDDocument doc = new PDDocument();
		try {
			PDImageXObject image = PDImageXObject.createFromFile(source, doc);
			// The page takes the image's width and height as points, so the image drawn at 0,0
			// fills it.
			PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.drawImage(image, 0, 0);
			cs.close();
			doc.save(target);
		} finally {
			doc.close();
		}
	}

	/** Stamps the image, half transparent and centred, on every page of the PDF file. */
	public static void addWatermark(String sourcePdf, String outPdf, String imagePath) throws Exception {
		PDDocument doc = PDDocument.load(new File(sourcePdf));
		try {
			PDImageXObject image = PDImageXObject.createFromFile(imagePath, doc);
			PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
			gs.setNonStrokingAlphaConstant(0.3f);
			for (PDPage page : doc.getPages()) {
				PDRectangle box = page.getMediaBox();
				// Shrinks to fit but never enlarges: a 1000×500 image on a 595×842 page scales by
				// 0.595 to about 595×298, centred.
				float scale = Math.min(1f, Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight()));
				float w = image.getWidth() * scale, h = image.getHeight() * scale;
				// Appends over the existing content with the graphics context reset, so the page's
				// own transforms do not shift the stamp; the 0.3 alpha applies to the image.
				PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
				cs.setGraphicsStateParameters(gs);
				cs.drawImage(image, (box.getWidth() - w) / 2, (box.getHeight() - h) / 2, w, h);
				cs.close();
			}
			doc.save(outPdf);
		} finally {
			doc.close();
		}
	}
}
