/*
 * Wraps the java.util.logging logger named "asi" in a lazily created singleton and maps many
 * method names onto four levels: the error, logError and logException variants and every Throwable
 * form log SEVERE, warn and logWarning log WARNING, debug logs FINE, and the rest log INFO.
 */
package asi.utility;

import java.util.logging.Level;

/**
 * The program's log, for the server and the desktop programs alike; it writes through
 * java.util.logging and never throws.
 */
public class Logger {
  private static Logger instance = null;
  /**
   * Handlers and levels set for the name "asi" in the logging configuration apply here; with the
   * default configuration, FINE messages from debug are not shown.
   */
  private final java.util.logging.Logger log = java.util.logging.Logger.getLogger("asi");

  public static synchronized Logger getInstance() {
    if (instance == null) {instance = new Logger();}
    return instance;
  }
  public static Logger getLogger() { return getInstance(); }

  /** Also writes the log, as plain lines, to the file (the desktop client's application.log). */
  public void writeTo(String file) {
    try {
      // Opens the file for appending rather than truncating. Each call adds one more handler, and
      // a file that cannot be opened is logged as a WARNING with the file name as message instead
      // of thrown.
      java.util.logging.FileHandler handler = new java.util.logging.FileHandler(file, true);
      handler.setFormatter(new java.util.logging.SimpleFormatter());
      log.addHandler(handler);
    } catch (Exception e) { log.log(Level.WARNING, file, e); }
  }
  public static Logger create() { return getInstance(); }

  public void log(String msg) { log.info(msg); }
  public void log(Throwable e) { log.log(Level.SEVERE, String.valueOf(e), e); }
  public void log(String msg, Throwable e) { log.log(Level.SEVERE, msg, e); }
  public void error(String msg) { log.severe(msg); }
  public void error(Throwable e) { log(e); }
  public void error(String msg, Throwable e) { log(msg, e); }
  public void info(String msg) { log.info(msg); }
  public void debug(String msg) { log.fine(msg); }
  public void warn(String msg) { log.warning(msg); }
  public void logWarning(String msg) { log.warning(msg); }
  public void logError(String msg) { log.severe(msg); }
  public void logError(Throwable e) { log(e); }
  public void logError(String msg, Throwable e) { log(msg, e); }
  public void logException(Throwable e) { log(e); }
  public void logException(String msg, Throwable e) { log(msg, e); }
  public void logInfo(String msg) { log.info(msg); }
  public void logMessage(String msg) { log.info(msg); }
  public void showMessage(String msg) { log.info(msg); }
  public void write(String msg) { log.info(msg); }
}
