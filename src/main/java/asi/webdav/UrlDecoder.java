/*
 * Turns URL-encoded text back into plain text: decode converts the string to bytes in the given
 * charset, or the platform default when it is null, and decodeBytes rewrites those bytes in place
 * before building the result string.
 */
package asi.webdav;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class UrlDecoder {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(" EEEE, dd-MMM-yy kk:mm:ss zz");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * URL decoding
     */
    public static String decode(final String url, final String charset) {
        if (url == null) {
            return null;
        }
        byte[] res = null;
        try {
            if (charset == null) {
                res = url.getBytes();
            } else {
                res = url.getBytes(charset);
            }
        }
        catch (final UnsupportedEncodingException e) {
            // not possibly
        }
        return UrlDecoder.decodeBytes(res, charset);
    }

    public static String decodeBytes(final byte[] bytes, final String charset) {
        if (bytes == null) {
            return null;
        }
        final int len = bytes.length;
        int ix = 0;
        // ox trails ix because each escape shrinks three bytes to one, so writing into the same
        // array never overtakes unread input; for example "a%41" yields 'a' and 'A', with ox
        // ending at 2.
        int ox = 0;
        while (ix < len) {
            byte b = bytes[ix++];     // Get byte to test
            if (b == '+') {
                b = (byte) ' ';
            } else if (b == '%') {
                b = (byte) ((hexValue(bytes[ix++]) << 4) + hexValue(bytes[ix++]));
            }
            bytes[ox++] = b;
        }
        // If the named charset cannot build the string, the stack trace is printed and the bytes
        // are read with the platform default charset instead.
        if (charset != null) {
            try {
                return new String(bytes, 0, ox, charset);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return new String(bytes, 0, ox);
    }

    private static byte hexValue(final byte c) {
        if ((c >= '0') && (c <= '9')) {
            return (byte) (c - '0');
        }
        if ((c >= 'a') && (c <= 'f')) {
            return (byte) (c - 'a' + 10);
        }
        if ((c >= 'A') && (c <= 'F')) {
            return (byte) (c - 'A' + 10);
        }
        return 0;
    }
}
