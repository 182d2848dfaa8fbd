/*
 * Static string helpers: a blank test, timestamp parsing with a caller-given pattern, and HTML
 * escaping.
 */
package asi.utility;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValueUtil {
  public ValueUtil() {
  }

  /**
   * Null, empty and whitespace-only strings all count as blank, since trim removes leading and
   * trailing characters up to space.
   */
  public static boolean isBlank(String val) {
    boolean result = false;
    if (null == val) {result=true;}
    else if (val.trim().length()==0) {result=true;}
    return result;
  }

  /**
   * A new formatter per call means none is shared. parse throws ParseException when the start of
   * the text does not match the pattern, and ignores any text after the match.
   */
  public static Timestamp parseTimestamp(String date, String sFormat) throws Exception {
    SimpleDateFormat df = new SimpleDateFormat(sFormat);
    Date  t = df.parse(date);
    return new Timestamp(t.getTime());
  }

  /** Escapes &, <, >, " and ' for HTML text and attribute values; null stays null. */
  public static String escapeHtml(String s) {
    if (s == null) return null;
    // The buffer starts at the input length and grows as entities are added.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
