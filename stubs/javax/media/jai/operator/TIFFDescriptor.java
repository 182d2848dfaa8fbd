/*
 * Stand-in for javax.media.jai.operator.TIFFDescriptor (Java Advanced Imaging, served by no
 * registry): reads one page of a TIFF stream through JAI's "ImageRead", that is javax.imageio,
 * whose TIFF reader the JDK holds.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class TIFFDescriptor {

    /** decodeParam takes no settings here; page is the zero-based page number. */
    public static RenderedOp create(InputStream stream, Object decodeParam, Integer page, RenderingHints hints) {
        ParameterBlockJAI pb = new ParameterBlockJAI("ImageRead");
        try {
            pb.setParameter("Input", ImageIO.createImageInputStream(stream));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pb.setParameter("ImageChoice", page);
        return JAI.create("ImageRead", pb, hints);
    }
}
