/*
 * Routes view and panel option requests for a logged-in user. SHOW_VIEW_MANAGER, DELETE_VIEW,
 * SAVE_VIEW, SET_VIEW and UPDATE_DISPLAY_TYPE all go to ViewManager.handleRequest with the full
 * request, so telling them apart is left to it. CREATE_VIEW and EDIT_VIEW go to ViewEditPage, and
 * UPDATE_PANELNAME goes to PanelService. A missing or unmatched subaction does nothing, not even
 * logging. Without a session user the login page is shown.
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
 * <p>Title: HttpOptionService.java</p>
 * <p>Description: This class is the controller of option management</p>
 */
public class HttpOptionService implements HttpService
{
  private Logger logger = null;

  public void init(AppConfig config) throws Exception
  {
    try
    {
      logger  = Logger.getInstance();
    }catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void close() throws Exception{ }

  public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // Both lookups run outside the try, so a failure in the session lookup propagates to the
    // caller.
    UserSession us = EdmsUserManager.getInstance().getSessionUser(req);
    String processType = req.getParameter("subaction");
    try{
	 	 if(us != null){
	      // Only null is excluded here; an empty string simply matches no branch below.
	      if(processType != null){

	      if(processType.equals("SHOW_VIEW_MANAGER")){
	          ViewManager.getInstance().handleRequest(us,req,res);
	      }
	      else if(processType.equals("DELETE_VIEW")){
	        ViewManager.getInstance().handleRequest(us,req,res);
	      }
	      else if(processType.equals("CREATE_VIEW") || processType.equals("EDIT_VIEW")){
	        ViewEditPage.getInstance().handleRequest(us,req,res);
	      }
	      else if(processType.equals("SAVE_VIEW")){
	        ViewManager.getInstance().handleRequest(us,req,res);
	      }
	      else if(processType.equals("SET_VIEW")){
	        ViewManager.getInstance().handleRequest(us,req,res);
	      }
	      else if(processType.equals("UPDATE_DISPLAY_TYPE")){
	        ViewManager.getInstance().handleRequest(us,req,res);
	      }
	      else if(processType.equals("UPDATE_PANELNAME")){
		        // Panel name updates bypass the view handlers and go to the panel service with the
		        // session user.
		        PanelService.getInstance().setUserPanel(us,req,res);
		      }
	    }
    }
    else {
        // This branch runs only when the session lookup returned no user.
        LoginPage.getInstance().showLogin(req,res);
    }
  }

	catch(Exception e){
		 e.printStackTrace();
	   }
  }
}
