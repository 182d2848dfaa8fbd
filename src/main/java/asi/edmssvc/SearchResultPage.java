/*
 * Renders the search result page. process runs init, then renderSearchResult, which fills the
 * "oe_search_result" template through fillTemplate and writes it out. fillTemplate takes the
 * search text and result list from the request attributes search_text and result_list and trims
 * the list to one page. It resolves which folder was searched, renders the header and rows through
 * FileListHtml, and sets the navigation bar, path link and count placeholders. One instance is
 * shared through getInstance.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocUtil;
import asi.edms.data.HeaderColumns;
import asi.edms.data.ItemHolder;
import asi.edms.data.SearchRequest;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.ValueUtil;

public class SearchResultPage 
{
	private static SearchResultPage instance = null;
	
	private AppConfig config = null;
	private String searchText = "";
	private String templateName = "oe_search_result";

	private SearchResultPage()
	{
	}

	/**
	 * Creates the instance and runs init on the first call, then returns the stored one.
	 */
	public static SearchResultPage getInstance( ) throws Exception 
	{
		if( instance == null )
		{
			instance = new SearchResultPage();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Init the resource(s)
	 */
	private void init() throws Exception 
	{
		try 
		{
			config = AppConfig.getInstance();
		} 
		catch( Exception e ) 
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Render full search result
	 */
	private void renderSearchResult( UserSession session, HttpServletRequest request, 
										HttpServletResponse response ) throws Exception
	{
		PrintWriter out = response.getWriter();		

		// The template comes from the templateName field, which starts as "oe_search_result".
		TemplateRenderer renderer = TemplateLoader.getTemplates().get( templateName ).createRenderer();
		try
		{
			fillTemplate( session, request, renderer );
			WebFormHelper.addMenuLanguage(renderer, session.getLocale());
			renderer.write( out );
			
			out.flush();			
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new ServletException( e );
		}
	}
	
	
	/**
	 * Only browse=="true" yields the BROWSE action URL. A missing, empty or non-numeric folder id
	 * is passed through parseIntSafe first; a missing or empty one becomes "0". Every other case
	 * points to the search tips page.
	 */
	private String buildBrowseUrl( HttpServletRequest request )
	{
		String browseUrl = "";
		String url = request.getRequestURI();
		String folderId = request.getParameter( "search_folderId" );
		if (folderId == null || folderId.equals(""))
			folderId = "0";
		folderId = String.valueOf( DocUtil.parseIntSafe( folderId ) );
		
		if( request.getParameter( "browse" ) == null )
			browseUrl = "../search_tips.html";
		else if( request.getParameter( "browse" ).equals( "true" ) )
			browseUrl = url + "?action=FILE_SEARCH_REQUEST&subaction=BROWSE&search_folderId="+folderId;
		else
			browseUrl = "../search_tips.html";

		return browseUrl;
	}
	
	/**
	 * Builds the link to the searched folder. A folder id of 0 or below, or a non-numeric one,
	 * links to the whole system using the WholeSystem label. Otherwise the link shows the logical
	 * path, cut to 45 characters plus "..." (a 60-character path shows its first 45), with the
	 * full escaped path as the title. An exception is printed and the result built so far is
	 * returned.
	 */
	public String buildPathLink( String folderId, String userId, Locale locale ) throws Exception 
	{
		EdmsFileManager.getInstance();
		
		int nFolderId = DocUtil.parseIntSafe(folderId);
		String result = "";
		String className = "class=\"pathlink\" ";
		String title = LabelResources.getInstance().getLabel
				( "G04.", locale, "WholeSystem" );

		try 
		{
			if( nFolderId <= 0 ) 
			{
				result = "<a " + className + " href=\"javascript:searchBrowse('s',0)\" title=\""+ title +"\">"+title+"</a>";
			}
			else 
			{
				String path = EdmsFileManager.getLogicalPath(nFolderId, userId);
				String showPath = path;
				if (path.length() > 45)
					showPath = showPath.substring(0, 45) + "...";
				result = "<a " + className + " href=\"javascript:searchBrowse('s'," + nFolderId + ")\" title=\"" + ValueUtil.escapeHtml(path) + "\">" + ValueUtil.escapeHtml(showPath) + "</a>";
			}
		}
		catch( Exception e ) 
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns no navigation bar when the list fits in one page (size at most rowCount) and
	 * direction is 0. Otherwise PageNavigator builds it, and a failure there yields "".
	 */
	private String buildResultList(UserSession session, HttpServletRequest request)
	{
		String result = "";		
		
		LinkedList list = (LinkedList)request.getAttribute("result_list");
		int direction = WebFormHelper.getIntParameterOrZero(request, "direction");
		
		if (list != null && list.size() <= session.getRowCount() && direction == 0)
			result = "";
		else
		{
			try
			{
				result = PageNavigator.getInstance().buildNavBar(session, request);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Gives "true" when either the request parameter or the request attribute advanced_search
	 * equals "true"; otherwise "false".
	 */
	private String advancedSearchFlag( HttpServletRequest request )
	{
		String result = "false";

		if( request.getParameter( "advanced_search" ) != null && request.getParameter( "advanced_search" ).equals( "true" ) )
			result = "true";

		if( request.getAttribute( "advanced_search" ) != null && 
							request.getAttribute( "advanced_search" ).equals( "true" ) )
			result = "true";

		return result;
	}

	/**
	 * The redefine link appears only in advanced search mode, and it uses the RedefineSearchParam
	 * label for both its title and its text.
	 */
	private String buildRedefineLink( HttpServletRequest request, Locale locale )
	{
		String result = "";
		if( advancedSearchFlag( request ).equals( "false" ) )
			return result;

		String title = LabelResources.getInstance().getLabel
				( "G04.", locale, "RedefineSearchParam" );
		
		result = "<a class='pathlink' href='javascript:redefineSearch()' title='"+
			title+"'>"+title+"</a>";

		return result;
	}

	/**
	 * Fills the whole result template. Placeholders are set even when result_list is absent; in
	 * that case realResult stays null, and currentDisplay is left unset.
	 */
	private void fillTemplate( UserSession session, HttpServletRequest request, TemplateRenderer renderer ) throws Exception
	{
		boolean permitted = isPermitted(session);
		ItemHolder old = null;
		String userId = session.userId;
		String domainId = session.getDomainId();

		String text = request.getAttribute("search_text") != null ? (String) request.getAttribute("search_text") : "";
		
		LinkedList result = (LinkedList) request.getAttribute("result_list");				
		Locale locale = session.getLocale();
		int rowCount = session.getRowCount();
		
		int size = 0;
		if( result != null ) 
			size = result.size();
			
		LinkedList realResult = null;
		
		int direction = DocUtil.parseIntSafe(request.getParameter("direction"));
		int rowId = DocUtil.parseIntSafe(request.getParameter("row_id"));
		// rowId is normalized against the session before it decides which end of an oversized list
		// is dropped.
		rowId = DocUtil.normalizePageIndex(session,direction,rowId);
				
		if( result != null ) 
		{
			// When the list is longer than rowCount, a copy loses exactly one item: the first if
			// rowId is -1 or -9999, the last otherwise. For example, rowCount 20 with 21 items
			// shows 20. Copying leaves the request attribute list unchanged.
			if (result.size() > rowCount)
			{
				realResult = new LinkedList();
				for( int i=0; i<result.size(); i++ )
					realResult.add( result.get(i) );

				if (rowId == -1 || rowId == -9999)
					realResult.removeFirst();
				else
					realResult.removeLast();
			}
			else
				realResult = result;			
		}

		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, session));
		LabelResources.getInstance().populateLabels(renderer, "G04.", locale);
		
		renderer.set( "actionUrl", request.getRequestURI() );
		renderer.set( "rootFolderID", String.valueOf(EdmsFileManager.getResourceIdByPath(null, userId, domainId)) );
		renderer.set( "homeFolderID",  String.valueOf(session.getHomeFolderId()));
		renderer.set( "browse", ValueUtil.escapeHtml( request.getParameter( "browse" ) ) );
		renderer.set( "name_sound", ValueUtil.escapeHtml( request.getParameter( "name_sound" ) ) );
		renderer.set( "row_id", ValueUtil.escapeHtml( request.getParameter("row_id") ) );
		renderer.set( "result_size","");
		
		renderer.set( "advanced_search", advancedSearchFlag( request ) );
		renderer.set( "src_url", buildBrowseUrl( request ) );
		renderer.set( "searchParamLink", buildRedefineLink( request, locale ) );
		renderer.set( "search_key", ValueUtil.escapeHtml( request.getParameter( "search_key" ) ) );
		// The raw parameter is kept in objectId, and it is also what buildPathLink receives later.
		String objectId = request.getParameter( "search_folderId" );
		int nFolder = -1;
		
		// Folder resolution: blank uses the home folder, -99 uses the secondary parent, and 0 or a
		// non-numeric value uses the id getResourceIdByPath returns for a null path.
		if( objectId == null || objectId.equals("") )
			nFolder = session.getHomeFolderId();
		else
		{
			try
			{
				nFolder = Integer.parseInt(objectId);
				if (nFolder == -99)
					nFolder = session.getSecondaryParentId();
				
				if (nFolder == 0)
					nFolder = EdmsFileManager.getResourceIdByPath(null, userId, domainId); 
			}
			catch(NumberFormatException e)
			{				
				nFolder = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
			}
		}

		renderer.set("resId", String.valueOf(nFolder));
		// The up-level link is rendered only when nFolder is above 0.
		int upFolder = EdmsFileManager.getAccessibleParentId(session, nFolder);
		renderer.set("upperLevelLink", buildUpLevelLink(upFolder, nFolder));
		renderer.set( "file", request.getParameter("file") );		
		
		// When permitted, the session's column settings are swapped for HeaderColumns while the
		// header and rows render, then restored. If either render throws, the session keeps the
		// HeaderColumns settings.
		if (permitted)
		{
			old = session.getSettings();
			session.setSettings(HeaderColumns.getColumns());
		}

		renderer.set( "viewLabel", FileListHtml.headerRow(session.getSettings(), locale));
		renderer.set( "search_result", FileListHtml.renderRows(request.getRequestURI(), session, realResult)); 
		if (permitted)
			session.setSettings(old);
		
		renderer.set( "search_folderId", String.valueOf(nFolder));
		renderer.set( "search_path", buildPathLink(objectId, domainId, locale) );
		renderer.set( "search_text", ValueUtil.escapeHtml( text ) );
		renderer.set( "NAVIGATION", buildResultList(session, request));
		renderer.set("sessionId", request.getSession().getId());
		
		// direction is echoed as given, and defaults to "0" when absent.
		if (request.getParameter("direction") == null)
			renderer.set("direction", "0");
		else
			renderer.set("direction", request.getParameter("direction"));
		
		renderer.set("userId", userId);
		renderer.set("domainId", domainId);
		
		if (realResult != null)
			renderer.set("currentDisplay", Integer.toString(realResult.size()));
		
		// totalFileCounts is taken from the session's retryCount field.
		renderer.set("totalFileCounts", String.valueOf(session.retryCount));
		// A list longer than rowCount shows " > rowCount", for example " > 20". Otherwise the list
		// size is shown, which is 0 when there is no list.
		if (size > rowCount)
			renderer.set("authorized2View", new StringBuffer(" > ").append(String.valueOf(rowCount)).toString());
		else
			renderer.set("authorized2View", String.valueOf(size));

		
	}
	
	/**
	 * Returns "" unless currentLevel is positive; the link opens upperLevel.
	 */
	private String buildUpLevelLink(int upperLevel, int currentLevel) {
		String rtn = "";
		if (currentLevel > 0)
			rtn = "<a href=\"javascript:openFolder('" + upperLevel + "');\"><img src=\"../images/up_level.gif\" alt=\"Back to upper level folder\" border=\"0\"></a>";
		return rtn;
	}

	/**
	 * init runs on every call, so AppConfig is fetched again for each request.
	 */
	public void process( UserSession session, HttpServletRequest request, HttpServletResponse response ) throws Exception
	{
		init();
		renderSearchResult( session, request, response );
	}
	
	/**
	 * True only when the session has a searchRequest and EdmsMessageManager reports a custom
	 * search for its user type. Any exception yields false.
	 */
	private boolean isPermitted(UserSession session)
	{
		boolean result = false;
		try
		{
			SearchRequest sr = session.searchRequest;
			if (sr != null)
				result = EdmsMessageManager.getInstance().hasCustomSearchForType(sr.getUserType());
		}
		catch(Exception e)
		{
		}
		return result;
	}

}
