/*
 * Renders the forward page for a document, found by resId or by a parentId plus resName pair
 * looked up in the given domain. showForward fills the oe_show_forward template with labels, the
 * message label, the action URI and the domain. It also adds a JavaScript download link that
 * buildDownloadLink builds around the HTML-escaped file name. A file of access type M is
 * redirected to the forum thread view instead, and a missing file gets an apology text in place of
 * the link. Any failure is printed and rethrown wrapped in a ServletException.
 */
package asi.edmssvc;

import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.LabelResources;
import asi.edmsapi.EdmsFileManager;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* 文档转贴功能的处理类.
*/
public class ForwardFileHandler {
	private static ForwardFileHandler instance = null;
	private Logger logger = null;	
	private static String lock = "BLOCK";
	
	private ForwardFileHandler() {
		try {
			logger = Logger.getInstance();
		}
		catch( Exception e ) {
			e.printStackTrace();			
		}
	}
	
	/**
	 * The null check and creation both happen inside the lock, so concurrent first calls build
	 * only one instance.
	 */
	public static ForwardFileHandler getInstance() 
		throws Exception {
		synchronized( lock ) {
			if( instance == null ) {
				instance = new ForwardFileHandler();
				instance.init();
			}
		}
		return instance;
	}
	
	private void init() throws Exception {
	}	
	
	/**
	 * Only the name is escaped; fileId goes into the JavaScript call unchanged, and showForward
	 * passes String.valueOf of an int.
	 */
	private String buildDownloadLink( String fileId, String fileName ) {
		StringBuffer nameLink = new StringBuffer();		
		nameLink.append( "<a href=\"javascript:fdownload('" );
		nameLink.append( fileId );
		nameLink.append( "');\">" );
		nameLink.append( escapeHtml( fileName ) );
		nameLink.append( "</a>" );
		return nameLink.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities and returns null for null; for
	 * example, a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml( String s ) {
		if( s == null ) {
			return null;
		}
		StringBuffer sb = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			switch( c ) {
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '&': sb.append( "&amp;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	
	/**
	 * 显示文档的转贴操作.
	 * 
	 * @param sessObject 当前会话的信息
	 * @param request servlet 请求
	 * @param response 给浏览器送回的响应		 
	 */
	public void showForward( UserSession sessObject, 
			HttpServletRequest request,
			HttpServletResponse response )
			throws Exception {
		PrintWriter out = response.getWriter();				
		TemplateRegistry tf = TemplateLoader.getTemplates();
		TemplateRenderer tr = null;
		tr = tf.get( "oe_show_forward" ).createRenderer();
		try {
			// Labels follow the browser locale from the request, not the session locale that the
			// other pages use.
			LabelResources.getInstance().populateLabels( tr, "G22.", request.getLocale() );
			tr.set( "MSG", LabelResources.getInstance().getLabel( "G22.", request.getLocale(), "MSG" ) );
			String resId = request.getParameter( "resId" );			
			String containerId = request.getParameter( "parentId" );
			String resName = request.getParameter( "resName" );
			String domainId = request.getParameter( "domainId" );
						
			// Both ids default to 0 when their parameters are absent or empty; a non-numeric value
			// throws and ends in a ServletException.
			int resourceId = 0;
			int parentId = 0;
			if( resId != null && !resId.equals( "" ) ) {
				resourceId = Integer.parseInt(resId);				
			}
			if( containerId != null && !containerId.equals( "" ) ) {
				parentId = Integer.parseInt(containerId);
			}
			// The name lookup runs only when no resId was given but both parentId and resName
			// were.
			if( (parentId != 0) && (resName != null && !resName.equals( "" )) && resourceId == 0 ) {
				resourceId = EdmsFileManager.findResourceId( domainId, parentId, resName );
			}
			
			FileData fdBean = null;
			// With neither an id nor a name, resourceId 0 is looked up; a null result shows the
			// apology text.
			fdBean = asi.edmsapi.EdmsFileManager.getFileDataById( resourceId, domainId );
						
			tr.set( "actionURL", request.getRequestURI() );
			tr.set( "domainId", domainId);
			if( fdBean != null ) {
				String fileType = fdBean.getAccessType();
				if( "M".equals( fileType ) ) {
                    // M-type resources go to the forum view, with the HTTP session id and the
                    // resource id as RELATIVEPATH. The return skips writing the template because
                    // sendRedirect has already committed the response.
                    response.sendRedirect( request.getRequestURI() + "?"+
                    						"action=FORUM_REQUEST&" + "subaction=OpenOEForum&" + 
                    							"loginSessionId=" + request.getSession().getId() + "&" +
                    								"QUERY=FILEFORUM_VIEWTHREAD&" +
                    								"RELATIVEPATH=" + resourceId );
					return;
				}
				String fileName = fdBean.fileName;
				tr.set( "downloadLink", buildDownloadLink( String.valueOf( resourceId ), fileName ) );
			}
			else {
				tr.set( "downloadLink", "Sorry, This file is no longer exist." );
			}

			tr.write( out );
			out.flush();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}		
	}
}
