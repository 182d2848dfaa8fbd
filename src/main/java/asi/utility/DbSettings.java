package asi.utility;

/** The JDBC URL, user and password of the configured database pool. */
public class DbSettings {
  /**
   * Both are read when the object is made, so each object keeps its pool name. The keys look like
   * "edms_dburl".
   */
  private String pool = AppConfig.getDataSourceName();
  private AppConfig config = AppConfig.getInstance();

  public String getUrl() { return config.getProperty(pool + "_dburl"); }
  public String getUserName() { return config.getProperty(pool + "_user"); }
  public String getPassword() { return config.getProperty(pool + "_password"); }
}
