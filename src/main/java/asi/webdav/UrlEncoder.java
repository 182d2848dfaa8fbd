/*
 * Percent-encodes strings: ASCII letters and digits, plus any character registered through
 * addSafe, pass through unchanged, and every other character is written as UTF-8 bytes, each shown
 * as % and two uppercase hex digits.
 */
package asi.webdav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.BitSet;

public class UrlEncoder {
    protected static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * Indexed by character code; a set bit means the character is copied without encoding.
     */
    protected BitSet safeChars = new BitSet(256);

    public UrlEncoder() {
        for (char i = 'a'; i <= 'z'; i++) 
        {
            addSafe(i);
        }

        for (char i = 'A'; i <= 'Z'; i++) 
        {
            addSafe(i);
        }

        for (char i = '0'; i <= '9'; i++) 
        {
            addSafe(i);
        }
    }

    public void addSafe(char c) {
        safeChars.set(c);
    }
    
    public String encode(String str) 
    {
        StringBuffer buf = new StringBuffer(str.length());
        ByteArrayOutputStream bout = new ByteArrayOutputStream(10);
        OutputStreamWriter out = null;
        try {
            // If UTF-8 is unavailable the writer falls back to the platform default charset.
            out = new OutputStreamWriter(bout, "UTF8");
        } catch(Exception e) {
            e.printStackTrace();
           
            out = new OutputStreamWriter(bout);
        }

        for (int i = 0; i < str.length(); i++) 
        {
            char c = str.charAt(i);
            if (safeChars.get(c)) 
            {
                buf.append(c);
            } 
            else 
            {
                // convert chars to bytes
                try 
                {
                    // Flushing right after writing one char leaves only that character's encoded
                    // bytes in bout, which is reset after each use.
                    out.write(c);
                    out.flush();
                } 
                catch (IOException e) 
                {
                    bout.reset();
                    continue;
                }

                byte[] ba = bout.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    // Converting each byte in the buffer
                    byte toEncode = ba[j];
                    buf.append('%');
                    // Masking keeps both indexes in 0..15 even though Java bytes are signed; for
                    // example 'é' is 0xC3 0xA9 in UTF-8, giving high 12 and low 3, then "%C3%A9".
                    int low = (toEncode & 0x0f);
                    int high = (toEncode & 0xf0) >> 4;
                    
					buf.append(HEX_DIGITS[high]);
					buf.append(HEX_DIGITS[low]);
                }

                bout.reset();
            }
        }
        return buf.toString();
    }
}
