/*
 * Stand-in for javax.media.jai.TiledImage (Java Advanced Imaging, served by no registry): a
 * writable image whose tile size is that of the sample model it is given.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

public class TiledImage extends PlanarImage {

    public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
            SampleModel sampleModel, ColorModel colorModel) {
        super(Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height),
                new Point(minX, minY)), colorModel);
        this.tileWidth = sampleModel.getWidth();
        this.tileHeight = sampleModel.getHeight();
        this.tileGridXOffset = tileGridXOffset;
        this.tileGridYOffset = tileGridYOffset;
    }

    /** Copies the source image's pixels where the two overlap. */
    public void set(PlanarImage source) {
        raster.setRect(source.raster);
    }

    public void setData(Raster data) {
        raster.setRect(data);
    }

    /** Copies the pixels of data that lie inside the region of interest. */
    public void setData(Raster data, ROIShape roi) {
        Rectangle b = data.getBounds().intersection(roi.shape.getBounds()).intersection(raster.getBounds());
        int[] px = null;
        for (int y = b.y; y < b.y + b.height; y++) {
            for (int x = b.x; x < b.x + b.width; x++) {
                if (roi.shape.contains(x, y)) {
                    px = data.getPixel(x, y, px);
                    raster.setPixel(x, y, px);
                }
            }
        }
    }
}
