/*
 * Scales an image file so that it fits inside a target width and height, keeps its aspect ratio,
 * and writes the result as JPEG. Files under 2 MB are loaded whole and scaled in one JAI
 * operation. Larger files are read as 1024x1024 tiles, each tile is scaled on its own and copied
 * into one destination TiledImage, and that image is then stored. Both paths use the single factor
 * from computeScale for both axes. The method is synchronized on the class, so only one scaling
 * runs at a time.
 */
package asi.utility;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.RandomAccessFile;

import javax.imageio.stream.FileImageInputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;

/**
 * General image class.
 *
 *
 */
public class ImageScaler
{
	/**
	* scales an un-compressed image to a specified size.
	* @param inFile the input file name.
	* @param outFile the output file name.
	* @param width the new file width Pixels.
	* @param height the new file height Pixels.
	* @return void.
	*/
	public synchronized static void scaleImage(String inFile, String outFile, int width, int height) {
        float scale = 0;
        PlanarImage src = null;
        int newHeight=0;
        int newWidth=0;
        float newScale = (float) 0.0;
        PlanarImage scaledTile = null;
        TiledImage scaledImage;
        TiledImage tileImage;
        int xLoc = 0;
        RandomAccessFile raf = null;

        // Any exception from reading, scaling or writing is caught below and printed, so callers
        // never receive an exception.
        try
        {
            //choose the read image method depending on the image size.
            //if size < 2 MB
            double imageSize = new File(inFile).length()/(double)(1024*1024);
            if(imageSize<2){
                //single read
                //image read.
                src = JAI.create("fileload", inFile);
                int h = src.getHeight();
                int w = src.getWidth();
                scale = computeScale(w,h,width,height);

                //image scale
                ParameterBlock pb = new ParameterBlock();
                pb.addSource(src);
                // Parameters for the scale operation go in this order: x factor, y factor, x
                // translation, y translation, interpolation. The same factor on both axes keeps
                // the aspect ratio, and nearest-neighbour copies source pixels without blending.
                pb.add(scale);
                pb.add(scale);
                pb.add(0.0F);
                pb.add(0.0F);
                pb.add(new InterpolationNearest());
                RenderedOp op2 = JAI.create("scale", pb,null);

                //image write.
                ParameterBlock pb2 = new ParameterBlock();
                pb2.addSource(op2);
                pb2.add(outFile);
                // The filestore parameters are the destination path, the format name and encode
                // parameters; null leaves the JPEG encoder at its defaults.
                pb2.add("jpeg");
                pb2.add(null);
                JAI.create("filestore", pb2,null);
                op2 = null;
                src = null;
                scaledTile = null;

            }else{
                //multiple reads
                raf = new RandomAccessFile(inFile, "r");
                FileImageInputStream in = new FileImageInputStream(raf);
                // The layout hint makes ImageRead deliver the image in 1024x1024 tiles, so getTile
                // below decodes one tile at a time.
                int tileWidth = 1024, tileHeight = 1024;
                ImageLayout il = new ImageLayout();
                il.setTileWidth(tileWidth);
                il.setTileHeight(tileHeight);
                RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,il);
                ParameterBlockJAI pbj = new ParameterBlockJAI("ImageRead");
                pbj.setParameter("Input", in);
                RenderedOp imageOp = JAI.create("ImageRead", pbj,rh);
                // The scale and the output size are computed from the real image size.
                int imageHeight = imageOp.getHeight();
                int imageWidth = imageOp.getWidth();
                scale = computeScale(imageWidth,imageHeight,width,height);
                int minx =0;
                int miny =0;
                //compute the destination image
                newHeight = (int)Math.ceil(imageHeight*scale);
                newWidth = (int)Math.ceil(imageWidth*scale);
                // The destination starts at (0,0) and reuses the source's sample and color models,
                // so scaled rasters can be copied into it directly.
                scaledImage = new TiledImage(minx, miny, newWidth, newHeight, 0, 0, imageOp.getSampleModel(), imageOp.getColorModel());

                //loop though all the width
                for(int x=0;x<=imageOp.getMaxTileX();x++){
                    //loop though all the height
                    int yLoc = 0;
                    for(int y=0;y<=imageOp.getMaxTileY();y++){
                        //read tile
                        Raster tile = imageOp.getTile(x, y);
                        //write tile
                        tileImage = new TiledImage(1024*x, 1024*y, tileWidth, tileHeight, 1024*x, 1024*y, imageOp.getSampleModel(), imageOp.getColorModel());
                        tileImage.setData(tile);

                        ParameterBlock pb = new ParameterBlock();
                        pb.addSource(tileImage);
                        pb.add(scale);
                        pb.add(scale);
                        pb.add(0.0F);
                        pb.add(0.0F);
                        pb.add(new InterpolationNearest());
                        // With zero translation the scale also maps coordinates: tile column 1,
                        // starting at x=1024, lands at about x=163.84 for a scale of 0.16.
                        scaledTile = JAI.create("scale", pb,null);
                        // The scaled tile is placed at its own scaled bounds, so adjacent tiles
                        // meet without gaps or overlaps.
                        Rectangle region = new Rectangle(scaledTile.getMinX(),scaledTile.getMinY(), scaledTile.getWidth(),scaledTile.getHeight());
                        ROIShape r = new ROIShape(region);
                        scaledImage.setData(scaledTile.getData(),r);

                        //update counters
                        yLoc += scaledTile.getHeight();

                        //********************************************************
                        tile = null;
                        pb = null;
                        region = null;
                        tileImage = null;
                        //*******************************************************
                    }
                    xLoc += scaledTile.getWidth();
                }
                //write full image
                ParameterBlock pb2 = new ParameterBlock();
                // The assembled destination image is encoded, not the tiled read.
                pb2.addSource(scaledImage);
                pb2.add(outFile);
                pb2.add("jpeg");
                pb2.add(null);
                JAI.create("filestore", pb2,null);
                //********************************************************
                imageOp = null;
                scaledImage = null;
                //*******************************************************
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Only the large-file branch opens the file, so raf stays null after a small-file run.
            if(raf != null){
                try{
                    raf.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns the smaller of the width and height ratios so both sides fit. For 4000x2000 into
     * 800x600 the ratios are 0.2 and 0.3, so 0.2 gives 800x400. For 400x300 into 800x600 it
     * returns 2.0, which enlarges the image.
     */
    public static float computeScale (int width,int height, int newWidth,int newHeight){
        float sacle=1;
        return((float)newWidth/(float)width>=(float)newHeight/(float)height)?(float)newHeight/(float)height:(float)newWidth/(float)width;
    }

 }
