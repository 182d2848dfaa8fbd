/*
 * Stand-in for javax.media.jai.ROIShape (Java Advanced Imaging, served by no registry): a region
 * of interest given by a shape; TiledImage.setData copies only the pixels inside it.
 */
package javax.media.jai;

import java.awt.Shape;

public class ROIShape {
    final Shape shape;

    public ROIShape(Shape shape) {
        this.shape = shape;
    }
}
