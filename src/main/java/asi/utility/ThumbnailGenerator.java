package asi.utility;

import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;
import javax.media.jai.operator.TIFFDescriptor;

import org.jpedal.PdfDecoder;

public class ThumbnailGenerator
{
	/**
	 * Synchronized on the class, so only one TIFF conversion runs at a time, which limits peak
	 * memory use.
	 */
	public synchronized static void convertTiffToJpeg (String filePath, String filePathThumb, int width, int height) throws IOException
	{
		 PlanarImage image = null;
         RenderedOp input = null;
         FileSeekableStream stream = null;
    	 TIFFDescriptor tiff = new TIFFDescriptor();

    	 try
    	 {
    	    ParameterBlock pb = null;

    	    int Xposit =0;
    	    int Yposit =0;
    		int count = 0;
//    	    extract an image and create readable format
    		stream = new FileSeekableStream(new File(filePath));
    		input = TIFFDescriptor.create(stream,
    				null, new Integer(0), null);
//    		Tile size for tiling is 1024X1024.
    		SampleModel sampleModel = ((PlanarImage) input).getSampleModel().createCompatibleSampleModel(1024, 1024);
    		TiledImage tiledImage = new TiledImage(0, 0, ((PlanarImage) input).getWidth(),
    				((PlanarImage) input).getHeight(), 0, 0, sampleModel, ((PlanarImage) input).getColorModel());
    		tiledImage.set(input);

    		// The scale and the output size are computed from the real image size.
    		int tileHeight = tiledImage.getHeight();
    		int tileWidth = tiledImage.getWidth();

	   	    float hscale= ImageScaler.computeScale(tileWidth, tileHeight, width, height);

	   	    // round up the scaled size
	   	    int scaledImageHeight = (int) Math.ceil(tileHeight*hscale);
	   	    // Rounding up keeps the whole scaled image; with scale 0.1, 1500 becomes 150.
	   	    int scaledImageWidth = (int) Math.ceil(tileWidth*hscale);

	   	    TiledImage tiledScaledImage = new TiledImage(0, 0, scaledImageWidth, scaledImageHeight,
			   		   0, 0, ((PlanarImage) input).getSampleModel(), ((PlanarImage) input).getColorModel());

		   	Yposit =0;
		   	Xposit = 0;
		   	// Tiles are scaled one by one and each is placed at its own scaled bounds.
		   	for (int x_tile = 0; x_tile < tiledImage.getNumXTiles(); x_tile++) {//iterate over width
	    		   Yposit = 0;
	    		   for (int y_tile = 0; y_tile < tiledImage.getNumYTiles(); y_tile++) {//iterate over height
		    			   Raster r = tiledImage.getTile(x_tile, y_tile);
		    			   TiledImage tiledImageTile = new TiledImage(x_tile * 1024, y_tile*1024,
		    					   1024, 1024, x_tile *1024,
										y_tile*1024, ((PlanarImage) input).getSampleModel(),
										((PlanarImage) input).getColorModel());
		    			   tiledImageTile.setData(r);
  	                       //	tile loaded with the image data
		    			   pb = new ParameterBlock();
		    			   pb.addSource(tiledImageTile); // The source // image
		    			   pb.add(hscale);  // The xScale float
		    			   pb.add(hscale);  // The yScale
		    			   pb.add(0.0F); // The x translation
		    			   pb.add(0.0F); // The y translation
		    			   pb.add(new InterpolationNearest()); // The interpolation
		    			   image = JAI.create("scale", pb, null);

						   // The region of interest limits the copy to this tile's place in the
						   // scaled image.
						   Rectangle rect = new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight());
						   ROIShape roiShape = new ROIShape(rect);

						   //write the tile data into the scaled image raster using roi

						   tiledScaledImage.setData(image.getData(), roiShape);

	    			   Yposit = Yposit + image.getHeight();
	    			   r = null;
    		   }
 	    	   Xposit = Xposit + image.getWidth();
		   	}
		   	ParameterBlock pb1 = new ParameterBlock();
		   	pb1.addSource(tiledScaledImage); // The source image
		   	pb1.add(filePathThumb);
		   	pb1.add("jpeg");
		   	pb1.add(null);
//   	   	  Write the image to a jpeg file
		   	RenderedOp op1 = JAI.create("filestore",pb1,null);
	   		op1 = null;
	   		tiledScaledImage = null;
	   		tiledImage = null;
    	 }
    	 catch (Exception e)
    	 {
    		 // Errors are printed and swallowed, so a caller cannot tell whether the thumbnail
    		 // file was written.
    		 e.printStackTrace();
    		 return;
    	 }
    	 finally
    	 {
    		 if (stream != null)
    		 {
    			 stream.close();
    		 }
    	 }

	}

	public synchronized static String createPdfThumbnail(String filePath, String outPathThumb, int width, int height)
	{
		String errorMessages = null;

		PdfDecoder pdfDecoder = new PdfDecoder();
		try{
			boolean fileOpenable = true;
			//Load the PDF file
			pdfDecoder.openPdfFile(filePath);

			//Check if the file is encrypted and not viewable
            if(pdfDecoder.isEncrypted() && (!pdfDecoder.isFileViewable())){
            	errorMessages = "Fail to make thumbnail. Pdf file is either encrypted or not viewable.";
            	fileOpenable = false;
            }

			if(fileOpenable){
				//Extract the first page as an image
				BufferedImage image = pdfDecoder.getPageAsImage(1);
				//Compute the scale of the generated image according to the thumbnail size
				int originalImageWidth = image.getWidth();
				int originalImageHeight = image.getHeight();
				float scale = ImageScaler.computeScale(originalImageWidth, originalImageHeight, width, height);
				// These truncate, unlike the TIFF path, which rounds up.
				int scaledImageWidth = (int)((double) originalImageWidth*scale);
				int scaledImageHeight = (int)((double) originalImageHeight*scale);
				BufferedImage pdfImage =	new BufferedImage(scaledImageWidth, scaledImageHeight, BufferedImage.TYPE_INT_RGB);
		  	 	Graphics2D grPdf = pdfImage.createGraphics();

		  	 	grPdf.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		  	 	grPdf.drawImage(image, 0,0,scaledImageWidth, scaledImageHeight, null);

		  	 	ImageIO.write(pdfImage, "jpg", new File(outPathThumb));
//		  	 	Close the pdf file
				pdfDecoder.closePdfFile();
			}

		} catch (Exception e){
			e.printStackTrace();
		}
		// Null means no encryption problem was found; other failures are printed but still return
		// null.
		return errorMessages;
	}

}
