package asi.edmsapi;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

/**
 * Stamps a watermark image, half transparent and centred, on every page of a PDF file.
 */
public class PdfWatermarker {

	public static void addWatermark(String sourcePdf, String outPdf, String imagePath) throws Exception {
		PDDocument doc = PDDocument.load(new File(sourcePdf));
		try {
			PDImageXObject image = PDImageXObject.createFromFile(imagePath, doc);
			PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
			gs.setNonStrokingAlphaConstant(0.3f);
			for (PDPage page : doc.getPages()) {
				PDRectangle box = page.getMediaBox();
				float scale = Math.min(1f, Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight()));
				float w = image.getWidth() * scale, h = image.getHeight() * scale;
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
