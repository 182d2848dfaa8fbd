/*
 * Writes audit lines through the shared Logger at INFO level, each starting with "AUDIT" and
 * giving its fields as key=value pairs; the static methods keep no state.
 */
package asi.utility;

/**
 * The system audit log: one line a recorded action, written to the program's log.
 */
public class ComponentLoader {
  private static ComponentLoader instance = null;

  /**
   * The config argument is never read; the first call makes the one instance under the class lock.
   */
  public static synchronized ComponentLoader getInstance(AppConfig config) {
    if (instance == null) {instance = new ComponentLoader();}
    return instance;
  }

  public static void logAction(String action, String domainId, String user, String resId, String component) {
    Logger.getInstance().info("AUDIT " + action + " domain=" + domainId + " user=" + user + " resource=" + resId + " component=" + component);
  }

  /**
   * Takes user before domainId, the reverse of logAction, and writes host where logAction writes
   * component.
   */
  public static void logEvent(String action, String user, String domainId, int resId, String host) {
    Logger.getInstance().info("AUDIT " + action + " domain=" + domainId + " user=" + user + " resource=" + resId + " host=" + host);
  }

  public static void registerComponent(String session, String name, String host) {
    Logger.getInstance().info("AUDIT component " + name + " started, session=" + session + " host=" + host);
  }
}
