/*
 * Finds Service implementations by name. The name is looked up as an AppConfig property to get a
 * class name. The class is instantiated by reflection on first use and cached by class name, and
 * init is called with the config on every lookup. setSource supplies the config; otherwise
 * AppConfig.getInstance() is fetched at the first lookup.
 */
package asi.utility;

import java.util.Hashtable;

/**
 * Service Locator class.
 * This class is used to locate services by name. The service name
 * is resolved to a class name through the configuration, and the
 * created service instances are cached by class name.
 */

public class ServiceManager {
  private AppConfig source = null;
  private Hashtable cache = null;
  private static ServiceManager instance = null;
  private ServiceManager() {}

  public void setSource(AppConfig p){
    source = p;
  }
  public static ServiceManager getInstance() {
    if (null == instance) {instance = new ServiceManager();}
    return instance;
  }
  /**
   * A cached service is returned again but re-initialised on each call. A null name or a name with
   * no configured class ends in ServiceException.
   */
  public Service getService(String strSvName) throws Exception {
    Service service=null;
    if (strSvName !=null) {
      String strClassName = resolveClassName(strSvName);
      if (null != strClassName) {
        service = getCachedService(strClassName);
        if (service == null) {
          service = createService(strClassName);
          cacheService(strClassName, service);
        }
      }
      if (null != service) {
        service.init(source);
      } else {
        throw new ServiceException("Service " + strSvName + " not found");
      }
    } else {
      throw new ServiceException("Service name is null");
    }
    return service;
  }

  private Service getCachedService(String strClassName){
    Service service = null;
    if (null != cache) {
      Object obj = cache.get(strClassName);
      // A cache entry that is not a Service counts as a miss.
      if (null != obj && obj instanceof Service) {
        service = (Service)obj;
      }
    }
    return service;
  }

  private void cacheService(String strClassName, Service sv){
    // The cache table is created lazily on the first put.
    if (null == cache) {cache = new Hashtable();}
    cache.put(strClassName, sv);
  }

  private String resolveClassName(String strSvName) throws Exception {
    if (source==null) {source = AppConfig.getInstance();}
    return source.getProperty(strSvName);
  }

  private Service createService(String strClassName){
    Service service = null;
    try {
      // The class needs a public no-argument constructor. Any load or instantiation error is
      // printed and the method returns null.
      Class cls = Class.forName(strClassName);
      service = (Service)cls.newInstance();
    } catch (Exception e) {
      System.out.println("class loading error");
      e.printStackTrace();
    }
    return service;
  }
}
