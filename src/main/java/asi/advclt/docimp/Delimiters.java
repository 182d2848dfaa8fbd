/*
 * Exposes the vertical tab and form feed characters as one-character strings for use as
 * separators.
 */
package asi.advclt.docimp;

public final class Delimiters
{
   private static char verticalTabChar = 11;
   private static char formFeedChar = 12;

   public static final String verticalTab = String.valueOf(verticalTabChar);
   public static final String formFeed = String.valueOf(formFeedChar);
}
