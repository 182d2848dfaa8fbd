/*
 * Dispatches link requests for a logged-in user to link handlers, which it fetches as singletons
 * on every call. Without a session user it shows the login page. A missing, empty or unrecognized
 * "subaction" is only logged as an error, and no handler runs. Any exception from the session
 * lookup or a handler is printed and swallowed.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: HttpLinkService.java</p>
 * <p>Description:This is the controller for link management</p>
  */
public class HttpLinkService implements HttpService
{
  /**
   * The logger is used only to report missing or unknown subactions.
   */
  private Logger logger = null;

  /**
   * Initializes the servlet.
   */
  public void init(AppConfig config) throws Exception
  {
    try
    {
      logger = Logger.getInstance();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  public void close() throws Exception{ }


  public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
     UserSession us = null;
    String processType = null;
    processType = req.getParameter("subaction");
    try
    {
      // The session lookup sits inside the try, so a failure here is printed rather than thrown to
      // the caller.
      us = EdmsUserManager.getInstance().getSessionUser(req);
      if(us != null){
        // An empty string is treated the same as an absent parameter.
        if(processType != null && !processType.equals("")){
          if(processType.equals("SHOW_LINK")){
                DocLinkHandler.getInstance().service(us,req,res);
           }
           else if(processType.equals("DELETE_LINK"))
           {
              LinkRequestHandler.getInstance().handleLinkRequest(us,req,res);
           }

           else if(processType.equals("SELECT_LINK"))
           {
              AddLinkPage.getInstance().showAddLinkPage(us,req,res);
           }

           else if(processType.equals("CREATE_LINK"))
          {
             WorkflowDocAdder.getInstance().handleAddDoc(us,req,res);
           }
           else{
          	 // Only the error log records this case, and nothing else is done.
          	 logger.error("Favorite Service Sub-Action not Found : "+processType);
          }
       }
       else{
       	 logger.error("Favorite Service Sub-Action is null or empty.");
       }
     }
     else{
         LoginPage.getInstance().showLogin(req,res);
     }
   }
   catch(Exception e)
   {
   	e.printStackTrace();
   }
  }
}
