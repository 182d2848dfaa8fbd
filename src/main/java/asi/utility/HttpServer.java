package asi.utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The front servlet: the request parameter "action" names the HttpService that answers it; the
 * configuration maps the action to the service's class. It also keeps the list of live sessions
 * and starts the daily timer service that the configuration names ("TimerService").
 */
public class HttpServer extends HttpServlet implements HttpSessionListener {
  public static String actionParam = "action";
  public static List sessions = Collections.synchronizedList(new ArrayList());
  private static Service timerService = null;

  public void init() throws ServletException {
    ServletInitializer.getInstance().setServletContext(getServletContext());
    AppConfig config = AppConfig.getInstance();
    ServiceManager.getInstance().setSource(config);
    initTimerService(config);
  }

  public void destroy() {
    stopTimerService();
  }

  protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Parameters are read as UTF-8 (the forum asks for it) from the first one on.
    req.setCharacterEncoding("UTF-8");
    String action = req.getParameter(actionParam);
    if (action == null || action.length() == 0) {action = "LOGIN_REQUEST";}
    HttpService service;
    try {
      service = (HttpService)ServiceManager.getInstance().getService(action);
    } catch (Exception e) {
      Logger.getInstance().error("Unknown action " + action + ": " + e);
      res.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown action");
      return;
    }
    service.process(req, res);
  }

  public static int getSessionCount() { return sessions.size(); }

  public static synchronized void initTimerService(AppConfig config) {
    if (timerService != null) {return;}
    try {
      // A new instance each time: a stopped timer task cannot be scheduled again.
      timerService = (Service)Class.forName(config.getProperty("TimerService")).newInstance();
      timerService.init(config);
    } catch (Exception e) {
      Logger.getInstance().error("initTimerService", e);
    }
  }

  public static synchronized void stopTimerService() {
    if (timerService == null) {return;}
    try {
      timerService.close();
    } catch (Exception e) {
      Logger.getInstance().error("stopTimerService", e);
    }
    timerService = null;
  }

  public void sessionCreated(HttpSessionEvent se) { sessions.add(se.getSession()); }
  public void sessionDestroyed(HttpSessionEvent se) { sessions.remove(se.getSession()); }
}
