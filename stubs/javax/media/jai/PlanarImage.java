/*
 * Stand-in for javax.media.jai.PlanarImage (Java Advanced Imaging, served by no registry): an
 * image held in one java.awt.image raster, seen as a grid of tiles.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class PlanarImage {
    WritableRaster raster;
    ColorModel colorModel;
    int tileWidth;
    int tileHeight;
    int tileGridXOffset;
    int tileGridYOffset;

    PlanarImage(WritableRaster raster, ColorModel colorModel) {
        this.raster = raster;
        this.colorModel = colorModel;
        tileWidth = raster.getWidth();
        tileHeight = raster.getHeight();
        tileGridXOffset = raster.getMinX();
        tileGridYOffset = raster.getMinY();
    }

    public int getMinX() {
        return raster.getMinX();
    }

    public int getMinY() {
        return raster.getMinY();
    }

    public int getWidth() {
        return raster.getWidth();
    }

    public int getHeight() {
        return raster.getHeight();
    }

    public Raster getData() {
        // Returns the live raster, so writes to it change this image; JAI's getData, following
        // RenderedImage, gives a copy that later changes to the image do not reach.
        return raster;
    }

    public SampleModel getSampleModel() {
        return raster.getSampleModel();
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public int getMaxTileX() {
        return Math.floorDiv(raster.getMinX() + raster.getWidth() - 1 - tileGridXOffset, tileWidth);
    }

    public int getMaxTileY() {
        return Math.floorDiv(raster.getMinY() + raster.getHeight() - 1 - tileGridYOffset, tileHeight);
    }

    public int getNumXTiles() {
        return getMaxTileX() - Math.floorDiv(raster.getMinX() - tileGridXOffset, tileWidth) + 1;
    }

    public int getNumYTiles() {
        return getMaxTileY() - Math.floorDiv(raster.getMinY() - tileGridYOffset, tileHeight) + 1;
    }

    /** The part of the image that tile (tileX, tileY) covers, in image coordinates. */
    public Raster getTile(int tileX, int tileY) {
        Rectangle r = new Rectangle(tileGridXOffset + tileX * tileWidth, tileGridYOffset + tileY * tileHeight,
                tileWidth, tileHeight).intersection(raster.getBounds());
        return raster.createChild(r.x, r.y, r.width, r.height, r.x, r.y, null);
    }

    BufferedImage toBufferedImage() {
        return new BufferedImage(colorModel, raster.createWritableTranslatedChild(0, 0),
                colorModel.isAlphaPremultiplied(), null);
    }
}
