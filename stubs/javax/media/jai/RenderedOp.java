/*
 * Stand-in for javax.media.jai.RenderedOp (Java Advanced Imaging, served by no registry): the
 * image an operation of JAI.create produced.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class RenderedOp extends PlanarImage {
    RenderedOp(WritableRaster raster, ColorModel colorModel) {
        super(raster, colorModel);
    }
}
