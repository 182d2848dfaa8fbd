/*
 * Handles a request to promote a file to its next version level. processPromotion resolves the
 * fileId parameter to the file record and its parent container. It checks that the resource has
 * access type F and that the user holds FM access on the parent, then runs the promotion checks in
 * order. If all checks pass and no promotion was requested, populatePromoteView renders a
 * confirmation page. Otherwise, apart from the redirect on missing access, it stores the outcome
 * in the errorMsg request attribute and re-renders one of two file browsers, chosen by the session
 * flags.
 */
package asi.edmssvc;

import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.ResourceApi;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* 处理文档升级功能
*/
public class FilePromoter {
	private static FilePromoter instance = null;
	private static String lock="block";
	private FilePromoter() {
	}
	
	/**
	 * Creates the instance on first call; the object holds no state and only groups the request
	 * methods.
	 */
	public static FilePromoter getInstance() throws Exception {
		if ( instance == null) {
			synchronized( lock ) {
				instance = new FilePromoter();
			}
		}
		return instance;
	}
	
	/**
	 * The message gets the label of the next revision (current revision plus one) appended in bold
	 * italics, so a file at revision 3 shows the label for 4.
	 */
	private void populatePromoteView( HttpServletRequest request, 
									  UserSession sessObject,
									  TemplateRenderer tr,
									  FileData fdBean,
									  String msg,
									  String version ) throws Exception {
		String URL = request.getRequestURI();
		tr.set( "COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2, sessObject ) );
		tr.set( "COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0, sessObject ) );
		tr.set( "COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1, sessObject ) );
		tr.set( "COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml( 0, sessObject ) );
		LabelResources.getInstance().populateLabels( tr, "G34.", sessObject.getLocale() );		
		String fileName = ResourceApi.getVersionLabel( fdBean.getResourceId(), fdBean.getRevision() + 1 );	
		
		tr.set( "actionURL", URL );
		tr.set( "message", msg + "&nbsp;<b><i>" + fileName + "</i></b>" );
		tr.set( "fileId", String.valueOf( fdBean.getFileResourceId() ) );
		tr.set( "resId", String.valueOf( fdBean.getResourceId() ) );
		tr.set( "file", fdBean.getFileName() );
		tr.set( "version", version );
		// A missing or non-numeric fileBrowserAsBackURL falls back to 0, because parseInt also
		// throws NumberFormatException for null, so the template always gets a number.
		int backTo = 0;
		try {
			backTo = Integer.parseInt( request.getParameter( "fileBrowserAsBackURL" ) );
		}
		catch( NumberFormatException ex ) {}
		tr.set( "fileBrowserAsBackURL", String.valueOf( backTo ) );
	}
	
	public void processPromotion( UserSession sessObject, 
								  HttpServletRequest request,
								  HttpServletResponse response )
		throws Exception {	
		PrintWriter out = response.getWriter();	
		String fileId = request.getParameter( "fileId" );
		int fid = 0;
		int parentId = 0;
		boolean canPromote = false;
		String resType = null;
		String msg = null;
		FileData fdBean = null;		
		
		// Parse and lookup failures are only logged. fid then stays 0 or resType stays null, and
		// the request falls through to the "Only files" message.
		try {
			fid = Integer.parseInt( fileId );
			parentId = asi.edmsapi.EdmsFileManager.getParentIdByDomain( sessObject.getDomainId(), fid );
			fdBean = asi.edmsapi.EdmsFileManager.getFileDataById( fid, sessObject.getDomainId() );
			resType = fdBean.getAccessType();
		}
		catch( NumberFormatException ex ) {
			System.out.println( "NumberFormatException: fileId =" + fileId );
		}
		catch( Exception ex ) {
			ex.printStackTrace();	
		}
		
		// Read before the checks because both the refusal message and the confirmation page show
		// it.
		String fileVersion = ResourceApi.getDisplayName( fid );
		
		String treatment = request.getParameter("treatment");
		// Without treatment=promote the request only asks for confirmation; with it, the promotion
		// is carried out directly.
		boolean promoteRequested = treatment!=null && treatment.equals("promote");
		if( resType != null && resType.equals( "F" ) ) {		
			// Access is checked on the parent container, not on the file. A denied user is
			// redirected with the PromoteFileVersion error and nothing more is written here.
			boolean canFileUpgrade = EdmsSecurityManager.getInstance().canAccess( parentId, sessObject.userId, sessObject.domainId, "FM" );
			if( !canFileUpgrade ) {
				WebFormHelper.redirectWithError( "PromoteFileVersion", request, response, sessObject );				
				return;
			}			
			
			// The checks run in a fixed order and the first failing one supplies the message:
			// last-cycle level first, then a lock held by another user, then a missing file.
			if( !ResourceApi.isPromotionAllowed( parentId, fid, sessObject.getDomainId() ) ) {
				msg = fdBean.getFileName() + "   " + 
				 	  fileVersion + " cannot be promoted. The current version level is a last cycle level.";
			}
			/* Checking if the file is locked by the current user before promoting the file. */
			else if( ! FileLockAction.getInstance().isFileAccessible( request, fid, sessObject ) ) {
				msg = fdBean.getFileName() + " is locked by another user. You cannot promote this document.";
			}
			else if( ! ResourceApi.fileExists( fid, sessObject.getDomainId() ) ) {
				msg = "File does not exist.";				
			}
			else if( promoteRequested ) {
				String comments = request.getParameter("comments");
				// msg stays null and canPromote false, so after promoting, the code re-renders a
				// browser page with a null errorMsg.
				ResourceApi.promoteVersion( sessObject, fid, comments );		
			}
			else {
				msg =  " will be promoted to the next level ";
				canPromote = true;			
			}
		}
		else {
			msg =  " Sorry, Only files can be promoted.";
		}
		
		if( canPromote ) {
			TemplateRegistry tf = TemplateLoader.getTemplates();
			TemplateRenderer tr = null;
			tr = tf.get( "oe_version_promotion_msg" ).createRenderer();
			populatePromoteView( request, sessObject, tr, fdBean, msg, fileVersion );
			tr.write( out );			
		}
		else {
			request.setAttribute( "errorMsg", msg );
			// A flags value of 0 selects FileListBrowserPage; any other value selects
			// FileBrowserPage.
			int whichPage = sessObject.getFlags();
			if( whichPage == 0 ) {
				FileListBrowserPage.getInstance().render( sessObject, request, response );
			}
			else {
				FileBrowserPage.getInstance().render( sessObject, request, response );
			}
		}		
	}
}
