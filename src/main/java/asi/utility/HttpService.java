package asi.utility;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that answers the requests of one action of the front servlet.
 * @see asi.utility.HttpServer
 */
public interface HttpService extends Service {
  /**
   * HttpServer calls this after choosing the service by the action parameter. The service writes
   * the whole response.
   */
  public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
