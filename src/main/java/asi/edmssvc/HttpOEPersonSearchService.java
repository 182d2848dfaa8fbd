/*
 * Controls the person lookup used while filling in an advanced search. SHOW_PERSON_SEARCH builds
 * usr.searchRequest from the current request, and PERSON_SEARCH runs the lookup.
 * RETURN_PERSON_INFO writes the chosen person into that request before showing the advanced search
 * page again. PERSON_SEARCH_BACK goes back to that page without changes. When "popup" is absent or
 * "0", the request is rebuilt on entry and dropped after returning; any other value keeps the
 * existing one.
 */
package asi.edmssvc;

import asi.edms.data.SearchRequest;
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
 * <p>Title: HttpOEPersonSearchService</p>
 * <p>Description: Person Search controller</p>
  */

public class HttpOEPersonSearchService implements HttpService
{
  private Logger logger = null;
  private LoginPage loginService = null;
  private PersonSearchPage personSearchService = null;
  private AdvancedSearchController filterService = null;

  public void init(AppConfig config) throws Exception
  {
    try
    {
      logger  = Logger.getInstance();
      loginService = LoginPage.getInstance();
      personSearchService = PersonSearchPage.getInstance();
      filterService = AdvancedSearchController.getInstance();
    }catch(Exception e)
    { e.printStackTrace();}
  }

  public void close() throws Exception{ }

  public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    UserSession usr = null;
    // The popup value is read up front because three branches depend on it.
    String popup = req.getParameter("popup");

    usr = getSession(req);
    try{
      if(usr != null){
          String subAction = req.getParameter("subaction");
          // With no subaction nothing is dispatched, so this controller writes no response.
          if(subAction == null || subAction.equals("")){
              // nothing to do without a sub-action
          }
          else if (subAction.equals("SHOW_PERSON_SEARCH")){
              // For example, popup=1 skips this step, so showPage sees whatever request the
              // session already holds, which may be null.
              if(popup == null || (popup != null && popup.equals("0"))){
                usr.searchRequest = new SearchRequest(req);
              }
              personSearchService.showPage(usr,req,res);
          }
          else if (subAction.equals("PERSON_SEARCH")){
              personSearchService.searchPersons(usr,req,res);
          }
          else if (subAction.equals("PERSON_SEARCH_BACK")){
              filterService.showSearchPage(usr,req,res);
              // The clear runs after showSearchPage, so the page is still rendered from the saved
              // request.
              if(popup == null || (popup != null && popup.equals("0"))){
                usr.searchRequest = null;
              }
          }
          else  if (subAction.equals("RETURN_PERSON_INFO")){
              // The person is applied before showSearchPage so the page shows the updated request,
              // and before the clear below.
              setPersonInfo(req,usr);
              filterService.showSearchPage(usr,req,res);
              if(popup == null || (popup != null && popup.equals("0"))){
                usr.searchRequest = null;
              }
          }
          else{
            logger.log("Messages Process::unknow sub_action: "+subAction);
          }
      }else{
          loginService.showLogin(req,res);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * person_search=1 fills the updated-by fields, and any other value or none fills the created-by
   * fields. Nothing happens when the session holds no search request. A missing parameter is
   * stored as null.
   */
  private void setPersonInfo(HttpServletRequest req,UserSession usr)
  {
    String id = req.getParameter("person_id");
    String name = req.getParameter("full_name");
    String personSearch = req.getParameter("person_search");
    if(usr.searchRequest != null){
      if(personSearch != null && personSearch.equals("1")){
        usr.searchRequest.setUpdateUserId(id);
        usr.searchRequest.setUpdatedByPerson(name);
      }else
      {
        usr.searchRequest.setCreateUserId(id);
        usr.searchRequest.setCreatedByPerson(name);
      }
    }
  }

  /**
   * Returns null when the request has no logged-in user, which sends process to the login page.
   */
  public UserSession getSession(HttpServletRequest req)
  {
    return EdmsUserManager.getInstance().getSessionUser(req);
  }
}
