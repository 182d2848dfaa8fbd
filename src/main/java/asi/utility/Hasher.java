package asi.utility;

import java.security.MessageDigest;

/**
 * One-way password hash: the form in which passwords are stored and compared (SHA-256, hex).
 */
public class Hasher {
  public String hash(String text) {
    try {
      byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < d.length; i++) {
        // Adding 0x100 and dropping the first digit keeps the leading zero: byte 0x0a gives "10a",
        // then "0a". The result is always 64 hex characters.
        sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
      }
      return sb.toString();
    } catch (Exception e) {
      // A null text also ends up here, as an IllegalStateException.
      throw new IllegalStateException(e.toString());
    }
  }

  public String encode(String text) { return hash(text); }
}
