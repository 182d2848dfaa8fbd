package asi.utility;

/**
 * Defines a Service API
 * This is an interface that describes a Service
 * to using applications.
 *
 */

public interface Service{
  /**
   * Implementations are created by reflection and need a public no-argument constructor. init may
   * be called more than once on the same instance.
   */
  public void init(AppConfig config) throws Exception;
  public void close() throws Exception;
}
