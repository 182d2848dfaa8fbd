/*
 * Scroll pane that shows one image file and lets the caller zoom, fit, stretch, rotate and print
 * it. loadFile decodes the file through Jimi and records its size. updateIcon scales the image
 * from zoom and that size, has rotateImage turn the scaled pixels by rotation, and puts the result
 * on the centred label. When decoding fails a file-type icon is shown instead and hasImage stays
 * false, so zooming, stretching and printing no longer change what is shown.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.common.DocUtils;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.util.ErrorImageProducer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

public class ImagePanel extends JScrollPane implements ContentViewer {

    JLabel imageLabel = new JLabel();

    Image image = null;

    /**
     * Clockwise quarter turns in degrees, always 0, 90, 180 or 270, kept there by the modulo in
     * the rotate methods.
     */
    int rotation = 0;

    float zoom = 1.0f;

    int imageHeight;

    int imageWidth ;

    boolean hasImage = false;

    public ImagePanel() {

        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
            Color.BLACK,
            Color.BLACK,
            new Color(103, 101, 98),
            new Color(148, 145, 140)), BorderFactory.createEmptyBorder(2, 2, 2, 2));

        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageLabel.setVerticalAlignment(SwingConstants.CENTER);
        imageLabel.setBorder(compoundBorder);

        // Wrapping the label in a FlowLayout panel keeps it at its preferred size, the icon's
        // size, so scroll bars appear once the image outgrows the viewport.
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(imageLabel);

        this.getVerticalScrollBar().setUnitIncrement(80);
        this.getHorizontalScrollBar().setUnitIncrement(80);
        this.getViewport().add(panel);
    }
    
    public Image getImage() {
    	return image;
    }

    public void fitHeight() {

        // At 90 or 270 degrees the image's width becomes its displayed height, so the viewport
        // height is divided by imageWidth; with a 600-high viewport and an 800 by 400 image turned
        // 90, zoom is 0.75, scaled to 600 by 300 and shown 300 wide and 600 high.
        if (rotation == 270 || rotation == 90) {
            zoom = (float) getViewportBorderBounds().getHeight() / imageWidth;
        } else {
            zoom = (float) getViewportBorderBounds().getHeight() / imageHeight;
        }
        updateIcon();
    }

    public void fitWidth() {

        if (rotation == 270 || rotation == 90) {
            zoom = (float) getViewportBorderBounds().getWidth() / imageHeight;
        } else {
            zoom = (float) getViewportBorderBounds().getWidth() / imageWidth;
        }
        updateIcon();
    }

    public Component getViewComponent() {
        return this;
    }

    public void printImage() {
        if (hasImage) {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            printJob.setPrintable(new Printable() {
                public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                    // Only page 0 exists; the label is painted as it is on screen, so the current
                    // zoom and rotation are what gets printed.
                    if (pageIndex == 0 && hasImage) {
                        imageLabel.paint(g);
                        return PAGE_EXISTS;
                    } else {
                        return NO_SUCH_PAGE;
                    }
                }
            });
            boolean ok = printJob.printDialog();
            if (ok) {
                try {
                    printJob.print();
                } catch (PrinterException ex) {
                    /* The job did not successfully complete */
                    System.out.println("Error printing: " + ex);
                }
            }
        }
    }

    public void actualSize() {

        zoom = 1.0f;

        updateIcon();
    }

    public void rotateLeft() {

        // Adding 270 is one quarter turn anticlockwise: from 0 it gives 270, and from 270 it gives
        // 540 % 360 = 180.
        rotation += 270;
        rotation %= 360;

        updateIcon();
    }

    public void rotateRight() {

        rotation += 90;
        rotation %= 360;

        updateIcon();
    }

    public void loadFile(File file) throws Exception {

        if (file != null) {

            ImageProducer producer = Jimi.getImageProducer(file.getPath(), 6);

            if (producer instanceof ErrorImageProducer) {
                // The fallback shows the icon for the file's lower-cased extension with hasImage
                // false; that icon's size still becomes imageWidth and imageHeight.
                image = IconLoader.getIcon(DocUtils.getExtension(file.getName()).toLowerCase()).getImage();
                hasImage = false;
            } else {
                image = Toolkit.getDefaultToolkit().createImage(producer);
                hasImage = true;
            }
            
            ImageIcon icon = new ImageIcon(image);

            imageHeight = image.getHeight(null);
            imageWidth = image.getWidth(null);
            imageLabel.setIcon(icon);

            repaint();

        }

    }

    public void stretch() {
    	
    	if (hasImage) {

	        // Fills the viewport exactly, ignoring aspect ratio; at 90 or 270 the target sizes are
	        // swapped so the image fills it after turning. zoom is left as it was, so the next
	        // zoom step starts from the earlier zoom, not from the stretched size.
	        int actualWidth = 0 , actualHeight = 0;
	
	        if (rotation == 270 || rotation == 90) {
	
	        	actualWidth = getViewportBorderBounds().height;
	        	actualHeight = getViewportBorderBounds().width;
	
	        } else {
	
	        	actualWidth = getViewportBorderBounds().width;
	        	actualHeight = getViewportBorderBounds().height;
	        	
	        }
	
	        ImageIcon icon = new ImageIcon(rotateImage(image.getScaledInstance(actualWidth, actualHeight, Image.SCALE_FAST), actualWidth, actualHeight, rotation));
	
	        imageLabel.setIcon(icon);
    	}

    }

    public void zoomIn() {

        // Zoom steps multiply, so 1.0 becomes 1.25 and then 1.5625; one zoomOut after one zoomIn
        // undoes it up to rounding, since 1.25 × 0.80 = 1.
        zoom *= 1.25;

        updateIcon();
    }

    public void zoomOut() {

        zoom *= 0.80;

        updateIcon();
    }

    private void updateIcon() {

        // Sizes are truncated, so zoom 1.25 on a 333-pixel width gives 416; the image is scaled
        // first and turned after, so these are the unrotated sizes rotateImage expects.
        int width  = (int) (zoom * imageWidth);
        int height = (int) (zoom * imageHeight);

        if (hasImage) {
            ImageIcon icon = new ImageIcon(rotateImage(image.getScaledInstance(width, height, Image.SCALE_FAST), width, height, rotation));
            imageLabel.setIcon(icon);
        }
    }

    private Image rotateImage(Image image, int width, int height, int rot) {
        if (rot == 0)
            return image;

        Image rotated = null;
        int[] pixels = new int[width * height];
        int[] dest = new int[height * width];
        try {
        	PixelGrabber pgr = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        	pgr.grabPixels();

        	ImageProducer ip = null;

        	// For 90 degrees the source pixel at row i, column j lands in row j, column height-1-i
        	// of an image height wide and width high, so the top-left pixel moves to the
        	// top-right.
        	if (rot == 90) {
        		for (int i = 0; i < height; i++) {
        			for (int j = 0; j < width; j++) {
        				dest[(j * height) + (height - i) - 1] = pixels[(i * width) + j];
        			}
        		}
        		ip = new MemoryImageSource(height, width, dest, 0, height);
        	} else if (rot == 180) {
        		for (int i = 0; i < height; i++) {
        			for (int j = 0; j < width; j++) {
        				dest[(i * width) + j] = pixels[((height - i - 1) * width) + width - j - 1];
        			}
        		}
        		ip = new MemoryImageSource(width, height, dest, 0, width);
        	} else if (rot == 270) {
        		for (int i = 0; i < height; i++) {
        			for (int j = 0; j < width; j++) {
        				// 270 degrees sends row i, column j to row width-1-j, column i, so the
        				// top-left pixel ends at the bottom-left.
        				dest[((width - j - 1) * height) + i] = pixels[(i * width) + j];
        			}
        		}
        		ip = new MemoryImageSource(height, width, dest, 0, height);
        	} else {
        		return image;
        	}

        	((MemoryImageSource) ip).setAnimated(true);
        	((MemoryImageSource) ip).setFullBufferUpdates(true);

        	rotated = this.createImage(ip);
        } catch (Exception e) {
      	  // On any failure the stack trace is printed and null is returned instead of an image.
      	  e.printStackTrace();
        }

        return rotated;
    }

}
