package asi.advclt.propertyimport.gui;

import java.io.File;

import javax.swing.ImageIcon;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Preview of a PDF file: its first page, rendered with PDFBox, shown and handled like an image.
 */
public class PdfViewer extends ImagePanel {

    public void loadFile(File file) throws Exception {
        if (file != null) {
            PDDocument document = PDDocument.load(file);
            try {
                image = new PDFRenderer(document).renderImageWithDPI(0, 96);
                hasImage = true;
            } finally {
                document.close();
            }
            imageHeight = image.getHeight(null);
            imageWidth = image.getWidth(null);
            imageLabel.setIcon(new ImageIcon(image));
            repaint();
        }
    }
}
