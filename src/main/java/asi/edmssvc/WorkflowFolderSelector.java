/*
 * Renders a paged folder picker. showFolderSelect reads a folder id and page number from the
 * request and fetches that folder's listing for the session user from EdmsFileManager. It fills
 * oe_workflow_select_folder with the rows, the current logical path, the accessible parent id and
 * pagination links. buildFolderList renders each FileRecord through renderFolderOption with
 * alternating row classes, and folderIcon picks a shared or plain folder icon by the record's
 * read-only flag. Errors while building the page are printed and rethrown as ServletException.
 */
package asi.edmssvc;

import asi.edms.data.FileRecord;
import asi.edms.data.UserSession;
import asi.edmsapi.IconResolver;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsFileManager;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 选择目标路径的处理类
 */
public class WorkflowFolderSelector {	
	private static WorkflowFolderSelector instance = null;
	private Logger logger = null;	
	private static String lock = "BLOCK";
	
	private WorkflowFolderSelector() {
		try {
			logger = Logger.getInstance();
		}
		catch( Exception e ) {
			e.printStackTrace();			
		}	
	}
	
	/**
	 * The check and creation both sit inside the lock, so only one instance is ever built.
	 */
	public static WorkflowFolderSelector getInstance() 
		throws Exception {
		synchronized( lock ) {
			if( instance == null ) {
				instance = new WorkflowFolderSelector();
				instance.init();
			}
		}
		return(instance);
	}
	
	private void init() throws Exception {		
	}
	
	/**
	 * Sets only the labels and the form action; showFolderSelect adds the listing values
	 * afterwards.
	 */
	private void fillFolderContext( TemplateRenderer tr, UserSession sessObject, HttpServletRequest request ) 
		throws Exception {
		LabelResources.getInstance().populateLabels( tr, "G72.", sessObject.getLocale() );
		tr.set( "actionURL", request.getRequestURI() );		
	}
	
	/**
	 * 生成选目录的页面
	 */
	public void showFolderSelect( UserSession sessObject, HttpServletRequest request, HttpServletResponse response )
		throws Exception {
		try {
			// A missing or non-numeric resId leaves 0, which is still passed to the parent and
			// listing lookups.
			int resId = 0;
			try {
				String id = request.getParameter( "resId" );
				resId = Integer.parseInt( id );
			}
			catch( NumberFormatException ex ) {}
						
			PrintWriter out = response.getWriter();
			TemplateRegistry tf = TemplateLoader.getTemplates();
			TemplateRenderer tr = tf.get( "oe_workflow_select_folder" ).createRenderer();
			fillFolderContext( tr, sessObject, request );
			
			String domainId = sessObject.getDomainId();			
			String sysUserId = sessObject.userId;
			int parentId = EdmsFileManager.getAccessibleParentId( sessObject, resId );
			int pageSize = sessObject.getMaxRows();
			// The page defaults to 1 when showPageNum is absent or not a number; the page size
			// comes from the session's max rows.
			int currentPage = 1;
			try {
				String page = request.getParameter( "showPageNum" );
				currentPage = Integer.parseInt( page );
			}
			catch( NumberFormatException ex ) {}
			Hashtable rslt = EdmsFileManager.getFolderListing( domainId, sysUserId, resId, currentPage, pageSize );
			
			// With a null result only labels and action are set, so the page is written without
			// list, path or navigation.
			if( rslt != null ) {
				// TREE_PAGE_TOTAL must be present as an Integer; a missing key throws on intValue
				// and surfaces as ServletException.
				int tpage = ( (Integer)rslt.get( "TREE_PAGE_TOTAL" ) ).intValue();				
				List treeNodes = (List)rslt.get( "TREE_LIST" );				
				tr.set( "linkList", buildFolderList( request.getRequestURI(), sessObject, treeNodes ) );
				
				/* 显示当前操作的路径 */
				String currentPath = (String)rslt.get( "PARENT_LOGIC_PATH" );
				tr.set( "currentPath", currentPath );
				tr.set( "parentid", String.valueOf( parentId ) );				
				tr.set( "resId", String.valueOf( resId ) );				
				tr.set( "NAVIGATION", WebFormHelper.buildPaginationLinks( resId, currentPage, tpage ) );				
			}
			tr.write( out );			
			out.flush();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
	
	/** 
	 * 生成所有目录的超链接地址
	 * 
	 * @param URL servlet 请求地址
	 * @param currentList 当前目录的目录列表
	 */
	public String buildFolderList( String URL, UserSession sessObject, List currentList )
		throws Exception {
		// Rows are joined in list order; a null list yields the empty string.
		String linkList = "";
		TemplateRenderer tr = null;
		if( currentList != null ) {
			int rcount = 0;
			for( int i = 0; i < currentList.size(); i++ ) {
				String cssClassName = null;
				FileRecord element = (FileRecord)currentList.get( i );				
				// rcount starts at 0, so three folders get fbOdd, fbEven, fbOdd in turn.
				if( ( rcount % 2 ) == 0 )
					cssClassName = "fbOdd";
				else
					cssClassName = "fbEven";
				linkList = linkList + renderFolderOption( element, cssClassName, sessObject.getLocale() );
				rcount++;
			}
		}
		return linkList;
	}	
	
	/**
	 * Builds one row from a fresh renderer. The date shown is the record's creation time formatted
	 * for the given locale, and owner is always blank.
	 */
	public String renderFolderOption( FileRecord element, String cssClassName, Locale locale ) throws Exception {
		String rslt = "";
		try {			
			TemplateRegistry tf = TemplateLoader.getTemplates();
			TemplateRenderer tr = tf.get( "oe_workflow_select_folder_option" ).createRenderer();			
			String resId = String.valueOf( element.getId() );
			String resName = element.getName();
			String owner = ""; // the folder list carries no owner
			String imgURL = folderIcon( element );
			String modified_date = WebFormHelper.formatDateTime( element.getCreated(), 2, locale );			
			tr.set( "cssClassName", cssClassName );
			tr.set( "resourceId", resId );			
			tr.set( "name", resName );
			tr.set( "owner", owner );
			tr.set( "image", imgURL );
			tr.set( "date", modified_date );			
			// The row markup is taken as a string rather than written, so buildFolderList can join
			// it into the list.
			rslt = tr.toString();
		}		
		catch( Exception e ) {
			e.printStackTrace();
			throw new ServletException( e );
		}
		return rslt;
	}
	
	/**
	 * Read-only records get the shared-folder icon; all others get the closed-folder icon.
	 */
	private String folderIcon( FileRecord element ) {
		String imgIcon = "";
		/* 如果是共享目录, 显示共享图标 */
		if( element.isReadOnly() ) {
			imgIcon = this.resolveImage( "share_closed_folder" );
		}
		else {
			imgIcon = this.resolveImage( "closed_folder" );	
		}
		return imgIcon;
	}
	
	/**
	 * A failed lookup is printed and yields the empty string, so one missing icon does not stop
	 * the listing.
	 */
	private String resolveImage( String key ) {
		String txt = "";
		try {
			txt = IconResolver.getInstance().getImage( key );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return txt;
	}
	
}
