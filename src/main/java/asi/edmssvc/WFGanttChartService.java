/*
 * Serves a Gantt chart page as an HttpService: process looks up the session user through
 * EdmsUserManager and hands rendering to GanttChartRenderer. init only fetches the logger, and
 * close does nothing. Rendering failures are caught and logged inside renderGanttChart, so
 * handleError only sees failures from the session lookup.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WFGanttChartService implements HttpService
{

   private asi.utility.Logger logger = null;
   private String chartName = null;

   public WFGanttChartService()
   {
   }

   //////////////////////////////////////////////////////////////////////////////////
   // Initialization
   //////////////////////////////////////////////////////////////////////////////////
   public void init(asi.utility.AppConfig cfg) throws Exception
   {
      // renderGanttChart and handleError log through this field, so init must run before process.
      logger = asi.utility.Logger.getInstance();
   }

   //////////////////////////////////////////////////////////////////////////////////
   // Clean when shut down
   //////////////////////////////////////////////////////////////////////////////////
   public void close() throws Exception
   {
   }

   ///////////////////////////////////////////////////////////////////////////////
   // handle browser's request
   ///////////////////////////////////////////////////////////////////////////////
   public void process(HttpServletRequest req,
                             HttpServletResponse resp)
      throws ServletException, IOException
   {
   try
   {
      EdmsUserManager eum = EdmsUserManager.getInstance();

      UserSession session = eum.getSessionUser(req);
      // Any exception from the renderer is caught inside this call and never reaches the catch
      // below.
      this.renderGanttChart(session, req, resp);
   }
   catch (Exception ex)
   {
         // handleError only prints the stack trace; req and resp are passed but not used.
         handleError(ex, req, resp);
   }
   }

   ///////////////////////////////////////////////////////////////////////////////
   // render the gantt chart page
   ///////////////////////////////////////////////////////////////////////////////
   private void renderGanttChart(UserSession session,
                                 HttpServletRequest req,
                                 HttpServletResponse resp)
   {
   try
   {
      GanttChartRenderer fr = GanttChartRenderer.getInstance();
      fr.renderPage(session, req, resp);
   }
   catch (Exception ex)
   {
      // The exception is printed and logged but not rethrown, so process returns normally.
      ex.printStackTrace();
      logger.logException(ex);
   }
   }

   ////////////////////////////////////////////////////////////////////////////
   // handle exception
   ////////////////////////////////////////////////////////////////////////////
   private void handleError(Exception ex, HttpServletRequest req,
                            HttpServletResponse resp)
{
      try
      {
         // The logger below is used only if printing the stack trace itself throws.
         ex.printStackTrace();
      }
      catch (Exception ex2)
      {
         ex2.printStackTrace();
         logger.logException(ex2);
      }
   }
}
