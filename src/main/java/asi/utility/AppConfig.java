/*
 * Holds one Properties set, loaded on the first getInstance from the file named by the edms.config
 * system property, otherwise from edms.properties found by the class loader. A load failure is
 * printed to standard error and leaves the set empty, so lookups then return null or their
 * defaults. The many static getters return the same instance, and the instance getters are aliases
 * of getProperty.
 */
package asi.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The server's settings: one properties file, loaded once. The file is the one named by the
 * system property "edms.config", else the resource "edms.properties" on the class path.
 */
public class AppConfig {
  private static AppConfig instance = null;
  private static String configPath = null;
  private Properties props = new Properties();

  private AppConfig() {
    try {
      String path = System.getProperty("edms.config");
      InputStream in;
      if (path != null) {
        configPath = new File(path).getAbsolutePath();
        in = new FileInputStream(path);
      } else {
        // With no resource found, configPath keeps the bare name and nothing is read.
        URL url = AppConfig.class.getClassLoader().getResource("edms.properties");
        configPath = url == null ? "edms.properties" : url.toString();
        in = url == null ? null : url.openStream();
      }
      if (in != null) {
        try { props.load(in); } finally { in.close(); }
      }
    } catch (Exception e) {
      System.err.println("CANNOT LOAD CONFIGURATION FILE " + configPath + ": " + e);
    }
  }

  public static synchronized AppConfig getInstance() {
    if (instance == null) {instance = new AppConfig();}
    return instance;
  }
  public static AppConfig getConfig() { return getInstance(); }
  public static AppConfig getDatabaseConfig() { return getInstance(); }
  public static AppConfig getDefaultInstance() { return getInstance(); }
  public static AppConfig getIndexLocation() { return getInstance(); }
  /** The name of the database pool ("DB.Pool", by default "edms"). */
  public static String getDataSourceName() { return getInstance().getPropertyOrDefault("DB.Pool", "edms"); }
  /**
   * Calls getInstance first so that configPath is set before it is read.
   */
  public static String getConfigPath() { getInstance(); return configPath; }

  public Properties getProperties() { return props; }
  /**
   * A null key returns null instead of reaching Properties, which would throw.
   */
  public String getProperty(String key) { return key == null ? null : props.getProperty(key); }
  public String getValue(String key) { return getProperty(key); }
  public String getString(String key) { return getProperty(key); }
  public String getSetting(String key) { return getProperty(key); }
  public String getAppConfigParam(String key) { return getProperty(key); }
  /**
   * Only an absent key falls back; a key set to empty text returns the empty text.
   */
  public String getPropertyOrDefault(String key, String def) {
    String v = getProperty(key);
    return v == null ? def : v;
  }
  public Enumeration getPropertyNames() { return props.propertyNames(); }
}
