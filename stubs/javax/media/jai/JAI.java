/*
 * Stand-in for javax.media.jai.JAI (Java Advanced Imaging, served by no registry): runs the
 * operations the callers name ("fileload", "ImageRead", "scale", "filestore") through
 * javax.imageio and java.awt.image. Failures come out as unchecked exceptions, as in JAI.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class JAI {

    /** Hint whose value (an ImageLayout) sets the tile size of the result. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    };

    private JAI() {
    }

    public static RenderedOp create(String op, Object param) {
        ParameterBlock pb = new ParameterBlock();
        pb.add(param);
        return create(op, pb, null);
    }

    public static RenderedOp create(String op, ParameterBlock pb) {
        return create(op, pb, null);
    }

    /**
     * Each operation runs at once and keeps its whole result in one raster, whereas JAI builds a
     * RenderedOp that is rendered only when its pixels are needed.
     */
    public static RenderedOp create(String op, ParameterBlock pb, RenderingHints hints) {
        RenderedOp result;
        try {
            if (op.equalsIgnoreCase("fileload")) {
                result = read(ImageIO.read(new File((String) pb.getObjectParameter(0))));
            } else if (op.equalsIgnoreCase("ImageRead")) {
                result = readImage((ParameterBlockJAI) pb);
            } else if (op.equalsIgnoreCase("scale")) {
                // Only the four float parameters are read; an interpolation given as parameter 4
                // is ignored and nearest-neighbour is always used, while JAI's scale applies the
                // interpolation it is given.
                result = scale((PlanarImage) pb.getSource(0), pb.getFloatParameter(0), pb.getFloatParameter(1),
                        pb.getFloatParameter(2), pb.getFloatParameter(3));
            } else if (op.equalsIgnoreCase("filestore")) {
                PlanarImage src = (PlanarImage) pb.getSource(0);
                store(src.toBufferedImage(), (String) pb.getObjectParameter(0), (String) pb.getObjectParameter(1));
                result = new RenderedOp(src.raster, src.colorModel);
            } else {
                throw new IllegalArgumentException("JAI: unknown operation " + op);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only an ImageLayout's tile width and height are honoured here; JAI's layout hint can
        // also set bounds, tile grid offsets and sample or colour models.
        Object layout = hints == null ? null : hints.get(KEY_IMAGE_LAYOUT);
        if (layout instanceof ImageLayout && ((ImageLayout) layout).tileWidth > 0)
            result.tileWidth = ((ImageLayout) layout).tileWidth;
        if (layout instanceof ImageLayout && ((ImageLayout) layout).tileHeight > 0)
            result.tileHeight = ((ImageLayout) layout).tileHeight;
        return result;
    }

    /** Reads image number "ImageChoice" (default 0) from the "Input" stream, then closes it. */
    private static RenderedOp readImage(ParameterBlockJAI pb) throws IOException {
        ImageInputStream in = (ImageInputStream) pb.get("Input");
        Integer choice = (Integer) pb.get("ImageChoice");
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (!readers.hasNext())
            throw new IllegalArgumentException("JAI: no reader decodes this image");
        ImageReader reader = readers.next();
        try {
            reader.setInput(in);
            return read(reader.read(choice == null ? 0 : choice.intValue()));
        } finally {
            reader.dispose();
            in.close();
        }
    }

    private static RenderedOp read(BufferedImage image) {
        if (image == null)
            throw new IllegalArgumentException("JAI: no reader decodes this image");
        return new RenderedOp(image.getRaster(), image.getColorModel());
    }

    /** Nearest-neighbour scaling: destination = source * scale + translation. */
    private static RenderedOp scale(PlanarImage src, float sx, float sy, float tx, float ty) {
        Raster s = src.raster;
        int x0 = Math.round(s.getMinX() * sx + tx);
        int y0 = Math.round(s.getMinY() * sy + ty);
        int w = Math.max(1, Math.round((s.getMinX() + s.getWidth()) * sx + tx) - x0);
        int h = Math.max(1, Math.round((s.getMinY() + s.getHeight()) * sy + ty) - y0);
        WritableRaster d = Raster.createWritableRaster(s.getSampleModel().createCompatibleSampleModel(w, h),
                new Point(x0, y0));
        int[] px = null;
        for (int y = y0; y < y0 + h; y++) {
            int srcY = clamp((int) Math.floor((y + 0.5f - ty) / sy), s.getMinY(), s.getHeight());
            for (int x = x0; x < x0 + w; x++) {
                int srcX = clamp((int) Math.floor((x + 0.5f - tx) / sx), s.getMinX(), s.getWidth());
                px = s.getPixel(srcX, srcY, px);
                d.setPixel(x, y, px);
            }
        }
        return new RenderedOp(d, src.colorModel);
    }

    private static int clamp(int v, int min, int size) {
        return Math.max(min, Math.min(min + size - 1, v));
    }

    /** Writes with the named ImageIO format; a format that cannot take the colour model gets RGB. */
    private static void store(BufferedImage image, String fileName, String format) throws IOException {
        File file = new File(fileName);
        if (ImageIO.write(image, format, file))
            return;
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (!ImageIO.write(rgb, format, file))
            throw new IllegalArgumentException("JAI: no writer for format " + format);
    }
}
