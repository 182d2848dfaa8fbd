/*
 * Handles HTTP requests for the archive search feature: init starts a background thread that
 * caches the rendering engine's database list, and each call to process resolves the session user,
 * then routes on the subaction parameter to the matching E2VaultSearch handler. Requests without a
 * session or without a subaction get the login page. Exceptions from handlers are printed and
 * swallowed, so process returns normally even when a handler fails.
 */
package asi.e2vault;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.edmssvc.LoginPage;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpE2VaultService implements HttpService{
	// -------------------------------------------------------------------------
	// member data
	private Logger currentUser = null;
	private LoginPage pageHandler = null;
	private E2VaultSearch actionHandler = null;
	// -------------------------------------------------------------------------
	public void init(AppConfig p) throws Exception{
		try{
			// Database caching runs on its own thread so init returns at once; a failure to start
			// it is printed, not rethrown, so init still succeeds.
			DatabaseLoaderThread dlt = new DatabaseLoaderThread(p);
			dlt.start();
		}catch(Exception e){e.printStackTrace();}
	}
	// ---------------------------------------------------------------------------------------
	public void close() throws Exception{}
	// ---------------------------------------------------------------------------------------
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// Resolved outside the try block, so an exception from the session lookup reaches the
		// servlet caller rather than being swallowed below.
		UserSession user = resolveUser(request);
		try{
			currentUser = Logger.getInstance();
			pageHandler = LoginPage.getInstance();
			actionHandler = E2VaultSearch.getInstance();
			if(user != null){
				String subAction = request.getParameter("subaction");
				if(subAction != null && subAction.equals("") == false){
					// Showing the search page and resetting the database both go to dispatch with
					// the same request, so any difference between them is decided there.
					if(subAction.equals("SHOW_E2VAULT_SEARCH")){
						actionHandler.dispatch(user, request, response);
					}else
					if(subAction.equals("E2VAULT_SEARCH_RESET_DATABASE")){
						actionHandler.dispatch(user, request, response);
					}else
					if(subAction.equals("E2VAULT_SEARCH")){
						actionHandler.processSearch(user, request, response);
					}else
					if(subAction.equals("SHOW_ACCOUNT_DETAILS")){
						actionHandler.showAccountDetails2(user, request, response);
					}else
					if(subAction.equals("DOWNLOAD_DOCUMENT")){
						actionHandler.downloadDocument(user, request, response);
					}else
					if(subAction.equals("DOWNLOAD_DOCUMENT_IMAGE")){
						actionHandler.downloadDocumentImage(user, request, response);
					}else
					if(subAction.equals("DOWNLOAD_DOCUMENT_HTML")){
						actionHandler.downloadDocumentHtml(user, request, response);
					}else
					if(subAction.equals("RECONNECT")){
						actionHandler.resetSearch(user, request, response);
					}else{
						// An unrecognised subaction is only logged; nothing is written to the
						// response.
						currentUser.logMessage("Messages Process::unknow sub_action: " + subAction);
					}
				}else{
					pageHandler.showLogin(request, response);
				}
			}else{
				pageHandler.showLogin(request, response);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// -------------------------------------------------------------------------
	public UserSession resolveUser(HttpServletRequest request){
		return EdmsUserManager.getInstance().getSessionUser(request);
	}
}
