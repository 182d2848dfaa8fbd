/*
 * Stand-in for tasman.bars.BarReader (a commercial bar code reader, served by no registry): finds
 * the bar codes in an image with ZXing (com.google.zxing:core). ZXing has no Code 11, Code 32,
 * Patch or Telepen reader, so those options find nothing; separatorFlank and separatorDelta are
 * not used.
 */
package tasman.bars;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.RGBLuminanceSource;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarReader {
    private final int width;
    private final int height;
    private final int[] pixels;

    /** Takes the image's pixels; an image that cannot be loaded throws IllegalArgumentException. */
    public BarReader(Image image) {
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels() || grabber.getWidth() <= 0)
                throw new IllegalArgumentException("bar code image cannot be loaded");
        } catch (InterruptedException e) {
            throw new IllegalArgumentException("bar code image loading interrupted");
        }
        width = grabber.getWidth();
        height = grabber.getHeight();
        pixels = (int[]) grabber.getPixels();
    }

    /** True when some pixel's red, green and blue differ by more than a little (not a grey image). */
    public boolean reportIfColorImage() {
        for (int p : pixels) {
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            if (Math.abs(r - g) > 16 || Math.abs(g - b) > 16 || Math.abs(r - b) > 16)
                return true;
        }
        return false;
    }

    public BarCode[] readBars(ReadOptions options) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if (options.code39) formats.add(BarcodeFormat.CODE_39);
        if (options.code93) formats.add(BarcodeFormat.CODE_93);
        if (options.code128) formats.add(BarcodeFormat.CODE_128);
        if (options.codeCodabar) formats.add(BarcodeFormat.CODABAR);
        if (options.codeEAN13) formats.add(BarcodeFormat.EAN_13);
        if (options.codeEAN8) formats.add(BarcodeFormat.EAN_8);
        if (options.codeI2of5) formats.add(BarcodeFormat.ITF);
        if (options.codeUPCa) formats.add(BarcodeFormat.UPC_A);
        if (options.codeUPCe) formats.add(BarcodeFormat.UPC_E);
        if (options.codeDataMatrix) formats.add(BarcodeFormat.DATA_MATRIX);
        if (options.codePDF417) formats.add(BarcodeFormat.PDF_417);
        if (formats.isEmpty())
            return new BarCode[0];

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (options.enforceChecksum)
            hints.put(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT, Boolean.TRUE);

        int[] source = pixels;
        if (options.separatorIntensity > 0) {
            source = new int[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int grey = (((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff)) / 3;
                source[i] = grey < options.separatorIntensity ? 0xff000000 : 0xffffffff;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, source)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (ReaderException e) {
            return new BarCode[0];
        }
        BarCode[] codes = new BarCode[results.length];
        for (int i = 0; i < results.length; i++) {
            String text = results[i].getText();
            Map<ResultMetadataType, Object> meta = results[i].getResultMetadata();
            Object ext = meta == null ? null : meta.get(ResultMetadataType.UPC_EAN_EXTENSION);
            if (ext != null && ((options.plus2 && ext.toString().length() == 2)
                    || (options.plus5 && ext.toString().length() == 5)))
                text = text + ext;
            codes[i] = new BarCode(text);
        }
        return codes;
    }
}
