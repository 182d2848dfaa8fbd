/*
 * Routes a logged-in user's file search requests by the "subaction" parameter to page handlers
 * that init fetched once. process looks up the session user first and shows the login page when
 * there is none. Otherwise it picks a handler by exact string match. The advanced-search branch
 * may clear usr.searchRequest before showing its page and clears it again afterward. Exceptions
 * thrown while handling are printed and swallowed.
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

public class HttpFileSearchService implements HttpService {
	private Logger logger = null;
	private LoginPage loginService = null;
	private SearchPage searchService = null;
	private AdvancedSearchController filterService = null;
	private SearchResultPage advancedSearchService = null;
	private SearchHitsPage searchHitService = null;

	/**
	 * A failure in any getInstance call skips the assignments after it and leaves those fields
	 * null. The exception is printed, not rethrown, so init still returns normally.
	 */
	public void init(AppConfig config) throws Exception {
		try {
			logger = Logger.getInstance();
			loginService = LoginPage.getInstance();
			searchService = SearchPage.getInstance();
			filterService = AdvancedSearchController.getInstance();
			advancedSearchService = SearchResultPage.getInstance();
			searchHitService = SearchHitsPage.getInstance();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() throws Exception {
	}

	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The session lookup runs outside the try, so an exception from it propagates to the
		// caller instead of being printed.
		UserSession usr = getSession(request);
		try {
			if (usr != null) {
				String subAction = request.getParameter("subaction");
				// A missing or empty subaction renders the simple search page, the same as
				// SIMPLE_SEARCH.
				if (subAction == null || subAction.equals("")) {
					if (searchService != null) {
						searchService.render(usr, request, response);
					}
				} else if (subAction.equals("BROWSE")) {
					searchService.processRequest(usr, request, response);
				} else if (subAction.equals("SIMPLE_SEARCH")) {
					searchService.render(usr, request, response);
				} else if (subAction.equals("SHOW_ADVANCED_SEARCH")) {
					// The saved search request survives only when search_source equals "a". For
					// example, search_source=b or no parameter at all clears it before the page is
					// shown.
					if ((request.getParameter("search_source") == null)
							|| (request.getParameter("search_source") != null
									&& !request.getParameter("search_source").equals("a"))) {
						usr.searchRequest = null;
					}
					filterService.showSearchPage(usr, request, response);
					// This clear runs after rendering in every case, so a kept request serves only
					// this one page display.
					usr.searchRequest = null;
				} else if (subAction.equals("DELETE_FILTER")) {
					filterService.deleteFilters(usr, request, response);
				} else if (subAction.equals("SAVE_FILTER_ACTION")) {
					filterService.saveSearch(usr, request, response);
				} else if (subAction.equals("GET_FILTER")) {
					filterService.showFilterList(usr, request, response);
				} else if (subAction.equals("GET_FILTER_PROP")) {
					filterService.showSavedSearch(usr, request, response);
				} else if (subAction.equals("FILTER_NAME_UPDATE") || subAction.equals("FILTER_NAME_SAVE")) {
					filterService.showFilterNameForm(usr, request, response);
				} else if (subAction.equals("FILTER_NAME_UPDATE_ACTION")) {
					filterService.renameFilter(usr, request, response);
				} else if (subAction.equals("ADVANCED_SEARCH")) {
					filterService.advancedSearch(usr, request, response);
				} else if (subAction.equals("FILE_SEARCH")) {
					searchService.showResults(usr, request, response);
				} else if (subAction.equals("SHOW_SEARCH_HITS")) {
					searchHitService.showPage(usr, request, response);
				} else {
					// An unknown subaction is only logged, and no handler is called.
					logger.log("Messages Process::unknow sub_action: " + subAction);
				}
			} else {
				loginService.showLogin(request, response);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This delegates to the shared user manager; process treats a null result as not logged in.
	 */
	public UserSession getSession(HttpServletRequest req) {
		return EdmsUserManager.getInstance().getSessionUser(req);
	}
}
