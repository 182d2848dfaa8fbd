/*
 * Stand-in for javax.media.jai.ImageLayout (Java Advanced Imaging, served by no registry): the
 * tile size that JAI.create applies to its result when given as the KEY_IMAGE_LAYOUT hint.
 */
package javax.media.jai;

public class ImageLayout {
    int tileWidth;
    int tileHeight;

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }
}
