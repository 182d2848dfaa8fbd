/*
 * Routes forum, chat and file administration actions to the page or handler object that renders
 * each one. dispatchFileAction compares the action name against fixed strings and calls one
 * private method. Each method either builds a fresh page object, sets it up with the session,
 * request and response and renders it, or fetches a shared handler and passes the request on. The
 * delete, edit and approve thread actions first change a stored record through DataFacade and then
 * render the same view as FILEFORUM_VIEWTHREAD. Exceptions raised inside these action methods are
 * caught and printed there, so they do not reach the caller.
 */
package asi.edmssvc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.ActivityRecord;
import asi.edms.data.DataFacade;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.Logger;

/**
 * This class handles all file related requests
 */
public class FileRequestDispatcher {

	private String actionName = null;	
	private static FileRequestDispatcher instance = null;
	private Logger logger = null;

	private FileRequestDispatcher() {}

	/**
	 * Creates the instance on the first call and runs init on it; later calls return the same
	 * object. init sets the logger that showFileProperties and inviteFileRecipients use, so the
	 * object must come from here rather than from the private constructor.
	 */
	public static FileRequestDispatcher getInstance() throws Exception 
	{
		if( instance == null ) {
			instance = new FileRequestDispatcher();
			instance.init();
		}
		return instance;
	}

	public void init() throws Exception {
		logger = Logger.getInstance();
	}

	/**
	 * Names are matched exactly and case-sensitively, and a name that matches no branch writes
	 * nothing to the response. FILEADM_DELETE is served by deleteFile, which renders a
	 * FilePropertiesPage. FILEADM_PROP is served by showFileProperties, which uses ForumPage.
	 */
	public void dispatchFileAction(String _actionName, 
										 HttpServletRequest request, 
										 HttpServletResponse response, 
										 UserSession session) throws IOException, ServletException 
	{

		if( _actionName.equals("FILEFORUM_POSTTHREAD")) {
			postThread( request, response, session );
		}
		else if ( _actionName.equals("FILEFORUM_VIEWTHREAD") ) {
			viewThread( request, response, session );
		}
		else if ( _actionName.equals("FILEFORUM_VIEWTHREAD_SUB") ) {
			viewThreadReplies( request, response, session );
		}		
		else if( _actionName.equals("FILEADM_DELETE")) {
			deleteFile( request, response, session );
		}
		else if( _actionName.equals("FILEFORUM_INCHATMODE")) {
			enterChatMode( request, response, session );			                              			
		}
		else if( _actionName.equals("FILEADM_FORWARD")) {
			inviteFileRecipients( request, response, session );				
		}
		else if( _actionName.equals("FILEFORUM_CHAT")) {
			chat( request, response, session );	
		}
		else if( _actionName.equals("FILEFORUM_VIEW_MESSAGE_THREAD")) {
			viewMessageThread( request, response, session );
		} 
		else if( _actionName.equals("FILEFORUM_DELETETHREAD")) {
			deleteThread( request, response, session );
		}
		else if( _actionName.equals("FILEFORUM_EDIT_MESSAGE_THREAD")) {
			editMessageThread( request, response, session );
		}
		else if( _actionName.equals("FILEFORUM_APPROVE_MESSAGE_THREAD")) {
			approveMessageThread( request, response, session );
		}		              
		else if( _actionName.equals("FILEADM_PROP")) {
			showFileProperties( request, response, session );						
		}
	}
	
	/**
	 * Passes the request to the shared ForumPage. Unlike most methods here, a failure is also sent
	 * to the application logger as well as printed.
	 */
	private void showFileProperties( HttpServletRequest request, 
									 HttpServletResponse response, 
									 UserSession session )
	{
		try {
			ForumPage fp = ForumPage.getInstance();
			fp.handleRequest( session, request, response );
		} catch( Exception e ) {
			e.printStackTrace();
			logger.logException(e);
		}
	}	
	
	private void postThread( HttpServletRequest request, 
							 HttpServletResponse response, 
							 UserSession session )
	throws IOException, ServletException
	{
		try {
			NewThreadPage page = new NewThreadPage();
			page.setup( session, request, response );
			page.render();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	private void viewMessageThread( HttpServletRequest request, 
									HttpServletResponse response, 
									UserSession session )
	throws IOException, ServletException
	{
		try {
			ForumThreadView tv = new ForumThreadView();
			tv.init( session, request, response );
			tv.doView();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Deletes the record whose id is the ConversationId parameter, then re-renders the thread
	 * view. With no ConversationId, nothing is deleted but the view still renders. A non-numeric
	 * id such as "abc" throws in parseInt, which skips both the delete and the view.
	 */
	private void deleteThread( HttpServletRequest request, 
							   HttpServletResponse response, 
							   UserSession session )
	throws IOException, ServletException
	{
		String thread = request.getParameter("ConversationId");
		try {	
			if( thread != null ) {
				int cvId = Integer.parseInt(thread);
				DataFacade dao = DataFacade.getInstance();
				// A null facade skips the delete silently, but the thread view below is still
				// shown.
				if( dao != null ) {
					dao.deleteRecord(cvId);
				}
			}
			viewThread( request, response, session );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the record for ConversationId, stores the title parameter through setCreatedBy and the
	 * content parameter through setModifiedBy, saves it and re-renders the thread view. A missing
	 * ConversationId leaves cvId at 0, so record 0 is looked up. A null title or content is
	 * written as it is, unlike in approveMessageThread.
	 */
	private void editMessageThread( HttpServletRequest request, 
									HttpServletResponse response, 
									UserSession session )
	throws IOException, ServletException
	{
		try {
			String thread = request.getParameter("ConversationId");
			int cvId = 0;
			if( thread != null ) {
				cvId = Integer.parseInt(thread);
			}
			DataFacade dao = DataFacade.getInstance();
			if( dao != null ) {
				ActivityRecord rec = dao.findRecord(cvId);
				rec.setCreatedBy(request.getParameter("title"));
				rec.setModifiedBy(request.getParameter("content"));
				dao.updateRecord(rec);
			}

			viewThread( request, response, session );

		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same lookup as editMessageThread, but only a non-null title or content replaces the
	 * stored value. The active flag is set to "F" before the record is saved and the thread view
	 * is re-rendered.
	 */
	private void approveMessageThread( HttpServletRequest request, 
									   HttpServletResponse response, 
									   UserSession session )
	throws IOException, ServletException
	{
		try {
			String thread = request.getParameter("ConversationId");
			int cvId = 0;
			if( thread != null ) {
				cvId = Integer.parseInt(thread);
			}
			DataFacade dao = DataFacade.getInstance();
			if( dao != null ) {
				ActivityRecord rec = dao.findRecord(cvId);
				String title = request.getParameter("title");
				String content = request.getParameter("content");
				if( title != null ) {
					rec.setCreatedBy(title);
				}
				if( content != null ) {
					rec.setModifiedBy(content);
				}
				
				rec.setActiveFlag("F");
				
				dao.updateRecord(rec);
			}

			viewThread( request, response, session );

		} catch( Exception e ) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Final step shared by the delete, edit and approve actions, so their results appear on the
	 * same chat thread page.
	 */
	private void viewThread( HttpServletRequest request, 
							 HttpServletResponse response, 
							 UserSession session )
	throws IOException, ServletException
	{
		try {
			ChatThreadPage page = new ChatThreadPage();
			page.setup( session, request, response );
			page.process();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	private void viewThreadReplies( HttpServletRequest request, 
							 HttpServletResponse response, 
							 UserSession session )
	throws IOException, ServletException
	{
		try {
			ForumViewThread forum = new ForumViewThread();
			forum.init( session, request, response );
			forum.renderThread();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}	
	
	private void deleteFile( HttpServletRequest request, 
							 HttpServletResponse response, 
							 UserSession session )
	throws IOException, ServletException
	{
		try {
			FilePropertiesPage page = new FilePropertiesPage();
			page.setup( session, request, response );
			page.render();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	private void enterChatMode( HttpServletRequest request, 
							    HttpServletResponse response, 
							    UserSession session )
	throws IOException, ServletException
	{
		try {
			ChatModePage page = new ChatModePage();
			page.setup( session, request, response );
			page.renderPage();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other action methods, declares no checked exceptions. Every failure is printed
	 * and also logged.
	 */
	private void inviteFileRecipients( HttpServletRequest request, 
								   HttpServletResponse response, 
								   UserSession session ) {
		System.out.println("process invite people");
		
		try {
			FileForwardHandler fh = FileForwardHandler.getInstance();
			fh.handleRequest( session, request, response );
		} catch( Exception e ) {
			e.printStackTrace();
			logger.logException(e);
		}
	}
	
	/**
	 * Passes the current AppConfig into ChatHandler.getInstance on every call and hands the
	 * request to the returned handler.
	 */
	private void chat( HttpServletRequest request, 
					   HttpServletResponse response, 
					   UserSession session )
	throws IOException, ServletException
	{
		try {
			ChatHandler ch = ChatHandler.getInstance( AppConfig.getInstance() );
			ch.handleRequest( session, request, response );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}	
}
