package asi.advclt.propertyimport.gui;

import java.awt.Cursor;

/**
 * The wait and default cursors the windows switch between.
 */
public class Cursors {
  public static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  /**
   * These are the same cursor objects as waitCursor and defaultCursor, under a second name.
   */
  public static final Cursor WAIT = waitCursor;
  public static final Cursor DEFAULT = defaultCursor;
}
