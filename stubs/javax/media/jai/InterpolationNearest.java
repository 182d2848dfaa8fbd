/*
 * Stand-in for javax.media.jai.InterpolationNearest (Java Advanced Imaging, served by no
 * registry): names nearest-neighbour interpolation, the one the "scale" operation of JAI does.
 */
package javax.media.jai;

public class InterpolationNearest {
}
