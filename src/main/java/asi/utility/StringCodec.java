package asi.utility;

import java.nio.charset.StandardCharsets;

/** Text stored in binary columns: UTF-8 bytes. */
public class StringCodec {
  public static byte[] encode(String s) {
    // Null maps to null both ways, so null and empty stay distinct.
    return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
  }

  public static String decode(byte[] b) {
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }
}
