package asi.utility;

import javax.servlet.ServletContext;

/** Holds the web application's ServletContext, set by HttpServer when it starts. */
public class ServletInitializer {
  /**
   * Created eagerly, so getInstance needs no lock.
   */
  private static ServletInitializer instance = new ServletInitializer();
  private ServletContext context = null;

  public static ServletInitializer getInstance() { return instance; }
  /**
   * Null until HttpServer.init has run.
   */
  public ServletContext getServletContext() { return context; }
  public void setServletContext(ServletContext c) { context = c; }
}
