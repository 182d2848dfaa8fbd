/*
 * Routes HTTP file-management requests to page renderers and action handlers, choosing each one by
 * the "subaction" request parameter after looking up the session user. process handles a few
 * subactions before any login check, some of them with their own null-session guard. All other
 * subactions go through a gate that needs a session with non-empty user and domain ids; without
 * one, the login page is shown. Guarded actions resolve a resource id, check a permission code
 * with EdmsSecurityManager.canAccess and either redirect with an error key through WebFormHelper
 * or pass the request to a singleton handler. Lock-type actions finish in routeProperties, which
 * picks the page to render from the "source" parameter, and many handlers print and log exceptions
 * instead of rethrowing them.
 */
package asi.edmssvc;

import asi.edms.data.DocAudit;
import asi.edms.data.DocLogical;
import asi.edms.data.FileData;
import asi.edms.data.SearchRequest;
import asi.edms.data.UserSession;
import asi.edms.data.ViewManager;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.TaskLauncher;
import asi.edmsapi.WebFormHelper;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Works as an HttpService: init is called once to obtain the Logger, close has nothing to release,
 * and process is called for every request.
 */
public class HttpFileManagementService implements HttpService
{
    /**
     * Shared by every handler below for error logging, so init must run before process; it is
     * assigned only in init.
     */
    private Logger logger = null;

    /**
     * The AppConfig argument is not read; a failure from Logger.getInstance is printed and
     * swallowed, so init does not throw for it.
     */
    public void init(AppConfig aconfig) throws Exception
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

    public void close()
        throws Exception
    {
    }

	/**
	 * The checks run in a fixed order: the pre-login subactions first, then the session gate, then
	 * the exclusion list that sends several subactions straight to browser, and last the long
	 * dispatch table.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// The session is null when no user is logged in, and each branch below decides whether it
		// may go on without one.
		UserSession usersession = EdmsUserManager.getInstance().getSessionUser(request);
		// A missing subaction skips every branch except the last, which renders the default
		// browser only when a session exists; otherwise nothing is written.
		String subaction = request.getParameter("subaction");
		try
		{
			if(subaction != null)
			{
				// SHOW_FORWARD_FILE is dispatched before any session check, so showForwardFile and
				// its mobile preview path can run with a null session.
				if(subaction.equals("SHOW_FORWARD_FILE"))
					showForwardFile(usersession, request, response);
				else if(subaction.equals("FILE_DOWNLOAD"))
				{
					// FILE_DOWNLOAD needs a session here, while fileDownload itself also accepts
					// null and then takes the domain from the request.
					if(usersession == null)
					{
						LoginPage.getInstance().showLogin(request, response);
						return;
					}
					fileDownload(usersession, request, response);
				}
				else if(subaction.equals("FILE_VALIDATE_DOWNLOAD"))
   					  validateDownload(usersession, request, response);
				else if(subaction.equals("EXPORT_FILE_DOWNLOAD"))
				    exportFileDownload(usersession, request, response);
				else if(subaction.equals("RELOCK_FILE"))
				{
                    EdmsUserManager edmsusermanager =  EdmsUserManager.getInstance();
                    // RELOCK_FILE skips the user and domain id checks below and needs only a
                    // non-null session before relocking.
                    if(usersession == null)
                    {
                        LoginPage.getInstance().showLogin(request, response);
                        return;
                    }
					relockFile(usersession, request, response);
				} else
				if(usersession != null && usersession.userId != null && !usersession.userId.equals("") && usersession.domainId != null && !usersession.domainId.equals(""))
				{
					// The subactions listed here bypass the inner table and all go to browser; for
					// example subaction=DELETE or subaction=SUBSCRIPTION renders the file list
					// page with the session's view settings unchanged.
					if(!subaction.equals("BROWSER") && !subaction.equals("DELETE") && !subaction.equals("CREATE_NEW_FOLDER") && !subaction.equals("CREATE_ZIP_FILE") && !subaction.equals("EMAIL_DOC") && !subaction.equals("EMAIL_REDACTION") && !subaction.equals("CHANGE_THUMBNAIL_STATUS") && !subaction.equals("SHOW_NEW_FILE") && !subaction.equals("PDF_CONVERSION") && !subaction.equals("SUBSCRIPTION") && !subaction.equals("CREATE_VIRTUAL_DOCUMENT"))
					{
						// Each branch matches exactly one name or a small group that the target
						// method tells apart again; a subaction matching none of them is only
						// logged, and no response body is written.
						if(subaction.equals("TREE_BROWSER"))
							treeBrowser(usersession, request, response);
						else if(subaction.equals("COMMON_BROWSER"))
							commonBrowser(usersession, request, response);
						else if(subaction.equals("VALIDATE_NEW_FILE"))
							validateUploadFile(usersession, request, response);
						else if(subaction.equals("VALIDATE_NEW_FILE_WARNING"))
                            validateNewFileWarning(usersession, request, response);
						else if(subaction.equals("VALIDATE_WORKFLOW_FILE"))
							validateUploadFile(usersession, request, response);
						else if(subaction.equals("LOCK_FILE"))
						{
							// lockFile reads the resource from the "fileId" parameter, not
							// "resId".
							lockFile(usersession, request, response);
						} else
						if(subaction.equals("UNLOCK_FILE"))
							unlockFile(usersession, request, response);
						else if(subaction.equals("UNDO_CHECKOUT"))
							undoCheckout(usersession, request, response);
						else if(subaction.equals("SHOW_CREATE_NEW_FOLDER"))
							createNewFolder(usersession, request, response);
						else if(subaction.equals("SHOW_CREATE_ZIP_FILE"))
							createZipFile(usersession, request, response);
						else
						if(subaction.equals("SHOW_CREATE_NEW_FILE") || subaction.equals("SHOW_CREATE_FILE_FROM_TEMPLATE") || subaction.equals("CREATE_NEW_FILE") || subaction.equals("CREATE_FILE_FROM_TEMPLATE") || subaction.equals("SHOW_CREATE_NEW_TEMPLATE")) {
							// All five subactions arrive at the same method, which applies the
							// template right check only to SHOW_CREATE_NEW_TEMPLATE.
							createNewFile(usersession, request, response);

						}
						else if(subaction.equals("SHOW_CREATE_NEW_URL") || subaction.equals("CREATE_NEW_URL"))
							createUrl(usersession, request, response);
						else
						if(subaction.equals("SHOW_CREATE_NEW_WEB_MEETING") || subaction.equals("CREATE_NEW_WEB_MEETING"))
							createWebMeeting(usersession, request, response);
						else if(subaction.equals("SHOW_CREATE_TXT_FILE") || subaction.equals("CREATE_TXT_FILE") || subaction.equals("EDIT_TXT_PANEL"))
							  createTextFile(usersession, request, response);

						else
						if(subaction.equals("DOC_TYPE_METADATA"))
							showDocTypeMetadata(usersession, request, response);

						else
						if(subaction.equals("SHOW_EMAIL_DOC"))
							showEmailDoc(usersession, request, response);
						else if(subaction.equals("SHOW_EMAIL_REDACTION"))
							showEmailRedaction(usersession, request, response);
						else if(subaction.equals("FOLDER_SHARE"))
							folderShare(usersession, request, response);
						else if(subaction.equals("FILE_ACL_CONTROL"))
							fileAclControl(usersession, request, response);
						else
							if(subaction.equals("FAX_FILE"))
							faxFile(usersession, request, response);
						else if(subaction.equals("FAX_ACTION"))
							faxAction(usersession, request, response);
						else if(subaction.equals("FAX_CONFIRM"))
							faxConfirm(usersession, request, response);
						else if(subaction.equals("VERSION_PROMOTION"))
							FilePromoter.getInstance().processPromotion(usersession, request, response);
						else if(subaction.equals("SHOW_PDF_CONVERSION"))
							showPdfConversion(usersession, request, response);
						else if(subaction.equals("GET_LOCK_FILE"))
							getLockFile(usersession, request, response);
						else if(subaction.equals("PUT_LOCK_FILE"))
							putLockFile(usersession, request, response);
						else if(subaction.equals("SHOW_CHECK_OUT_APPLET"))
							showCheckOutApplet(usersession, request, response);
						else if(subaction.equals("SHOW_CHECK_IN_WINDOW"))
							showCheckInWindow(usersession, request, response);
						else if(subaction.equals("SHOW_CHOOSE_WORKING_FOLDER_WINDOW"))
							showWorkingFolderWindow(usersession, request, response);
						else if(subaction.equals("SHOW_SUBSCRIPTION"))
							showSubscription(usersession, request, response);
						else if(subaction.equals("UNSUBSCRIPTION"))
							unsubscribe(usersession, request, response);
						else if(subaction.equals("SHOW_CREATE_VIRTUAL_DOCUMENT"))
							showCreateVirtualDocument(usersession, request, response);
						else if(subaction.equals("SHOW_MARKUP"))
							showMarkup(usersession, request, response);
						else if(subaction.equals("SEND_DOWNLIAD_LIST"))
							sendDownloadList(usersession, request, response);
						else if(subaction.equals("RENAME_FORM") || subaction.equals("RENAME"))
							renameFile(usersession, request, response);
						else if(subaction.equals("SHOW_COMPARE_FILES"))
							showCompareFiles(usersession, request, response);
						else if(subaction.equals("SELECT_COMPARED_FILE"))
							selectComparedFile(usersession, request, response);
						else if(subaction.equals("ARE_FILES_IDENTICAL"))
							areFilesIdentical(usersession, request, response);
						else if(subaction.equals("SET_PRINT_PROPERTIES"))
							setPrintProperties(usersession, request, response);
						else if(subaction.equals("CREATE_PRINT_TASK"))
							createPrintTask(usersession, request, response);
						else if(subaction.equals("SHOW_FILE_PRINT_LOG"))
							showFilePrintLog(usersession, request, response);
						else if(subaction.equals("SHOW_CHECK_IN_WEB") || subaction.equals("CHECK_IN_WEB"))
							checkInWeb(usersession, request, response);
						else if(subaction.equals("GET_DOC_TYPE_DETAILS"))
							getDocTypeDetails(usersession, request, response);
  						else if(subaction.equals("SHOW_ADD_SUBFILE") || subaction.equals("ADD_SUBFILE"))
							addSubfile(usersession, request, response);
						else if(subaction.equals("SET_AS_HOME"))
							setAsHome(usersession, request, response);
						else if(subaction.equals("ADD_NEW_FAVORITE"))
							addNewFavorite(usersession, request, response);
						else
							logger.log((new StringBuffer("HttpFileBrowserService Process::unknow sub_action: ")).append(subaction).toString());
					} else
					{
						// browser saves display type 0 only when the subaction is exactly BROWSER,
						// so the other excluded subactions render the list without changing the
						// stored view.
						browser(usersession, request, response);
					}
				} else
				{
					// Reached when the session is null or its userId or domainId is null or empty.
					LoginPage.getInstance().showLogin(request, response);
				}
			} else
			if(usersession != null)
            {

                // With no subaction, a logged-in user gets the default list browser.
                browser(usersession, request, response);

            }
		} catch(Exception exception)
		{
			// Exceptions escaping any handler are printed and not rethrown, so the servlet
			// container sees a normal return.
			exception.printStackTrace();
		}
	}

	/**
	 * process calls this only for RENAME_FORM and RENAME, so subaction is non-null here; any other
	 * value would do nothing.
	 */
	private void renameFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		String subaction = httpservletrequest.getParameter("subaction");
		if(subaction.equals("RENAME_FORM"))
			RenameResourceHandler.getInstance().showRenameForm(usersession, httpservletrequest, httpservletresponse);
		else if(subaction.equals("RENAME"))
			RenameResourceHandler.getInstance().processRename(usersession, httpservletrequest, httpservletresponse);
	}

	/**
	 * Needs write permission "W" on the target folder; a missing, zero or non-numeric resId is
	 * replaced by the user's home folder, so the check then applies to that folder.
	 */
	public void createNewFolder(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = resolveResId(httpservletrequest, usersession, null);
		if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "W"))
		{
			// The denial redirects with the "CreateFolder" error key and returns before
			// FolderCreator runs, so no folder is made.
			WebFormHelper.redirectWithError("CreateFolder", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			FolderCreator.getInstance().handleNewFolder(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * No resource id is resolved and no permission is checked here; ZipFileHandler receives the
	 * request as it is.
	 */
	public void createZipFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			ZipFileHandler.getInstance().showZipPage(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Template creation needs two grants in order: the user-level CREATE_FILE_TEMPLATE right, then
	 * "FM" on the target folder. For example, a user who has the template right but lacks FM on
	 * folder 12 gets the "UploadFile" error.
	 */
	public void createNewFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = resolveResId(httpservletrequest, usersession, null);
		String subaction = httpservletrequest.getParameter("subaction");
		if(subaction != null)
		{
			// The right is checked only for SHOW_CREATE_NEW_TEMPLATE; the other four subactions
			// routed here need only the FM check below.
			if(subaction.equals("SHOW_CREATE_NEW_TEMPLATE") && !EdmsSecurityManager.getInstance().checkAccessForUser("CREATE_FILE_TEMPLATE", usersession))
			{
				WebFormHelper.redirectWithError("CreateTemplate", httpservletrequest, httpservletresponse, usersession);
				return;
			}
			// The folder check uses the id from resolveResId, so resId=0 is checked against the
			// home folder.
			if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
			{
				WebFormHelper.redirectWithError("UploadFile", httpservletrequest, httpservletresponse, usersession);
				return;

			}
		}
		try
		{
			// Failures inside the handler are logged and swallowed, so the caller cannot tell a
			// failed creation from a successful one.
			FileCreateHandler.getInstance().processRequest(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Needs "FM" on the resolved folder before the text-file handler runs, for the show, create
	 * and EDIT_TXT_PANEL subactions alike.
	 */
	public void createTextFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = resolveResId(httpservletrequest, usersession, null);
		String subaction = httpservletrequest.getParameter("subaction");
		if(subaction != null && !EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
		{
			WebFormHelper.redirectWithError("UploadFile", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			CreateTextFileHandler.getInstance().handleCreateTextFile(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Uses the same FM rule as file creation but redirects with the "CreateUrl" error key.
	 */
	public void createUrl(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = resolveResId(httpservletrequest, usersession, null);
		String subaction = httpservletrequest.getParameter("subaction");
		if(subaction != null && !EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
		{
			WebFormHelper.redirectWithError("CreateUrl", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			CreateNewUrlService.getInstance().service(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Needs write "W", like folder creation, not the FM code used for files.
	 */
	public void createWebMeeting(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = resolveResId(httpservletrequest, usersession, null);
		String subaction = httpservletrequest.getParameter("subaction");
		if(subaction != null && !EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "W"))
		{
			WebFormHelper.redirectWithError("CreateWebMeeting", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			WebMeetingPage.getInstance().renderPage(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Mobile clients are sent to the internal preview forward, and all others get the forward
	 * page.
	 */
	public void showForwardFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		boolean isMobile = false;
		try
		{
			// If detecting a mobile client throws ClassNotFoundException, isMobile stays false and
			// the request is handled as desktop.
			isMobile = WebFormHelper.isMobileRequest(httpservletrequest);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			logger.error(classnotfoundexception.toString());
		}
		try
		{
			if(isMobile)
				showFilePreview(httpservletrequest, httpservletresponse);
			else
				ForwardFileHandler.getInstance().showForward(usersession, httpservletrequest, httpservletresponse);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Builds a server-side forward to the preview action from request parameters alone; no session
	 * data is read except the HTTP session id.
	 */
	private void showFilePreview(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		String resIdParam = httpservletrequest.getParameter("resId");
		String parentIdParam = httpservletrequest.getParameter("parentId");
		String resName = httpservletrequest.getParameter("resName");
		String domainId = httpservletrequest.getParameter("domainId");
		// Zero marks a missing or unparsable id.
		int resId = 0;
		int parentId = 0;
		// Both ids are reset on any parse failure, so with resId=12 and parentId=abc, resId is
		// first set to 12 and then cleared back to 0.
		try
		{
			if(resIdParam != null && !resIdParam.equals(""))
				resId = Integer.parseInt(resIdParam);
			if(parentIdParam != null && !parentIdParam.equals(""))
				parentId = Integer.parseInt(parentIdParam);
		}
		catch(Exception exception)
		{
			resId = 0;
			parentId = 0;
		}
		// The name lookup runs only when no usable resId was given and both the parent id and a
		// non-empty name exist, e.g. parentId=7 with resName=a.txt.
		if(parentId != 0 && resName != null && !resName.equals("") && resId == 0)
			resId = EdmsFileManager.findResourceId(domainId, parentId, resName);
        // domainId comes straight from the request; if it is absent, StringBuffer.append writes
        // the text "null" into the URL.
        RequestDispatcher requestdispatcher = httpservletrequest.getRequestDispatcher((new StringBuffer()).append(httpservletrequest.getServletPath()).append("?action=WAP_PROPERTY_REQUEST&subaction=FILE_PREVIEW&resId=").append(resId).append("&domainId=").append(domainId).append("&id=").append(httpservletrequest.getSession().getId()).toString());
        // When no dispatcher is returned, nothing is forwarded and the response stays empty.
        if(requestdispatcher != null)
            requestdispatcher.forward(httpservletrequest, httpservletresponse);
	}

	/**
	 * Display type 0 is the value commonBrowser treats as this list view, as opposed to 1 for
	 * treeBrowser.
	 */
	public void browser(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Only the literal value "true" replaces the session's search request with one built
			// from the current parameters.
			if(httpservletrequest.getParameter("create_search_request") != null && httpservletrequest.getParameter("create_search_request").equals("true"))
				usersession.searchRequest = new SearchRequest(httpservletrequest);
			byte displayType = 0;
			boolean flag = false;
			String subaction = httpservletrequest.getParameter("subaction");
			// The view choice is saved only on an explicit BROWSER subaction, both in the session
			// flags and through ViewManager, so a later COMMON_BROWSER comes back to this view.
			if(subaction != null && subaction.equals("BROWSER"))
			{
				usersession.setFlags(displayType);
				ViewManager.getInstance().setDisplayType(usersession.userId, displayType);
				String thumbnailStatus = httpservletrequest.getParameter("thumbnailstatus");
				// Only "OFF" turns thumbnails off and any other non-blank value turns them on, so
				// "off" in lowercase shows thumbnails; a blank or missing value loads the saved
				// preference instead.
				if(thumbnailStatus != null && !thumbnailStatus.trim().equals(""))
				{
					boolean showThumbnails;
					if(thumbnailStatus.equals("OFF"))
						showThumbnails = false;
					else
						showThumbnails = true;
					usersession.setShowThumbnails(showThumbnails);
					ViewManager.getInstance().setThumbnailStatus(usersession.userId, showThumbnails);
				} else
				{
					usersession.setShowThumbnails(ViewManager.getInstance().getThumbnailStatus(usersession.userId));
				}
			}
			// Rendering runs for every caller, including routeProperties and the excluded
			// subactions, even when no settings were changed above.
			FileListBrowserPage.getInstance().render(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Mirrors browser with display type 1, which commonBrowser maps back to this tree view.
	 */
	public void treeBrowser(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			if(httpservletrequest.getParameter("create_search_request") != null && httpservletrequest.getParameter("create_search_request").equals("true"))
				usersession.searchRequest = new SearchRequest(httpservletrequest);
			byte displayType = 1;
			String subaction = httpservletrequest.getParameter("subaction");
			boolean flag = false;
			// Settings are saved only on an explicit TREE_BROWSER subaction; COMMON_BROWSER
			// reaching this method just renders.
			if(subaction != null && subaction.equals("TREE_BROWSER"))
			{
				usersession.setFlags(displayType);
				ViewManager.getInstance().setDisplayType(usersession.userId, displayType);
				String thumbnailStatus = httpservletrequest.getParameter("thumbnailstatus");
				if(thumbnailStatus != null && !thumbnailStatus.trim().equals(""))
				{
					boolean showThumbnails;
					if(thumbnailStatus.equals("OFF"))
						showThumbnails = false;
					else
						showThumbnails = true;
					usersession.setShowThumbnails(showThumbnails);
					ViewManager.getInstance().setThumbnailStatus(usersession.userId, showThumbnails);
				} else
				{
					usersession.setShowThumbnails(ViewManager.getInstance().getThumbnailStatus(usersession.userId));
				}
			}
			// The tree page renders on every path through this method, whether or not settings
			// were saved.
			FileBrowserPage.getInstance().render(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Uses the display type saved by the last explicit BROWSER or TREE_BROWSER request: 1 selects
	 * the tree, and any other value, including the initial one, selects the list.
	 */
	public void commonBrowser(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		if(usersession.getFlags() == 1)
			treeBrowser(usersession, httpservletrequest, httpservletresponse);
		else
			browser(usersession, httpservletrequest, httpservletresponse);
	}

	/**
	 * Locks apply only to file resources; a folder gets an error message and the current page
	 * again instead of a lock.
	 */
	public void lockFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			int i = resolveResId(httpservletrequest, usersession, "fileId");
			FileData filedata = EdmsFileManager.getFileDataById(i, usersession.getDomainId());
			// A found record with access type other than "F" stores the error text and goes on to
			// routeProperties without locking; a null record skips this test and goes to the
			// permission check.
			if(filedata != null && !filedata.getAccessType().equals("F"))
			{
				// The text is looked up by label key in the user's locale and read by the page
				// that routeProperties renders.
				String errorMsg = LabelResources.getInstance().getLabel("G28.", usersession.getLocale(), "NoLockOnFolder");
				httpservletrequest.setAttribute("errorMsg", errorMsg);
			} else
			if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
			{
				// Returning here keeps routeProperties from writing a second response after the
				// redirect.
				WebFormHelper.redirectWithError("LockFile", httpservletrequest, httpservletresponse, usersession);
				return;
			} else
			{
				FileLockAction.getInstance().lockFile(usersession, httpservletrequest, httpservletresponse);
			}
			// Runs after both the lock and the folder-error branch, so the user returns to the
			// page named by "source".
			routeProperties(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * source=FP shows file properties, SR reruns the search, EFP opens the property editor, and a
	 * missing or other value falls back to the list browser.
	 */
	public void routeProperties(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		String source = httpservletrequest.getParameter("source");
		if(source != null && source.equals("FP"))
			asi.edmssvc.property.FilePropertyPage.getInstance().render(usersession, httpservletrequest, httpservletresponse);
		else
		if(source != null && source.equals("SR"))
		{
			// Within search results, advanced_search=true reruns the advanced search; any other
			// value shows the plain results.
			String advancedSearchParam = httpservletrequest.getParameter("advanced_search");
			if(advancedSearchParam != null && advancedSearchParam.equals("true"))
				AdvancedSearchController.getInstance().advancedSearch(usersession, httpservletrequest, httpservletresponse);
			else
				SearchPage.getInstance().showResults(usersession, httpservletrequest, httpservletresponse);
		}
		else
		if(source != null && source.equals("EFP"))
			asi.edmssvc.property.PropertyHandler.getInstance().doEditFile(usersession, httpservletrequest, httpservletresponse);
		else
			browser(usersession, httpservletrequest, httpservletresponse);
	}

	/**
	 * Uses the same folder and FM checks as lockFile, with "UnlockFile" as the denial key.
	 */
	public void unlockFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			int i = resolveResId(httpservletrequest, usersession, "fileId");
			FileData filedata = EdmsFileManager.getFileDataById(i, usersession.getDomainId());
			if(filedata != null && !filedata.getAccessType().equals("F"))
			{
				String errorMsg = LabelResources.getInstance().getLabel("G28.", usersession.getLocale(), "NoLockOnFolder");
				httpservletrequest.setAttribute("errorMsg", errorMsg);
			} else
			if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
			{
				WebFormHelper.redirectWithError("UnlockFile", httpservletrequest, httpservletresponse, usersession);
				return;
			} else
			{
				FileLockAction.getInstance().unlockFile(usersession, httpservletrequest, httpservletresponse);
			}
			routeProperties(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Applies the same checks as unlockFile and calls the same FileLockAction.unlockFile step,
	 * then returns through routeProperties.
	 */
	public void undoCheckout(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			int i = resolveResId(httpservletrequest, usersession, "fileId");
			FileData filedata = EdmsFileManager.getFileDataById(i, usersession.getDomainId());
			if(filedata != null && !filedata.getAccessType().equals("F"))
			{
				String errorMsg = LabelResources.getInstance().getLabel("G28.", usersession.getLocale(), "NoLockOnFolder");
				httpservletrequest.setAttribute("errorMsg", errorMsg);
			} else
			if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
			{
				WebFormHelper.redirectWithError("UnlockFile", httpservletrequest, httpservletresponse, usersession);
				return;
			} else
			{
				FileLockAction.getInstance().unlockFile(usersession, httpservletrequest, httpservletresponse);
			}
			routeProperties(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * resId must be numeric: parseInt runs before the try, so a bad value throws out to process
	 * instead of producing the FileNotExist redirect.
	 */
	public void fileDownload(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = Integer.parseInt(httpservletrequest.getParameter("resId"));
		Object obj = null;
		String domainId;
		// The session's domain takes priority; the "domainId" parameter is used only when the
		// session is absent or its domain is null or empty.
		if(usersession != null)
		{
			domainId = usersession.getDomainId();
			if(domainId == null || domainId.equals(""))
				domainId = httpservletrequest.getParameter("domainId");
		} else
		{
			domainId = httpservletrequest.getParameter("domainId");
		}
		try
		{
			// Task code 1 is launched only for a logged-in user, before the file is looked up.
			if(usersession != null)
				TaskLauncher.launchTask(usersession, i, 1);
			// The stored file is located with FileManager.findThumbnailFile from the id and
			// domain; a missing file leads to the FileNotExist redirect.
			File file = FileManager.findThumbnailFile(i, domainId);
			if(file.exists())
			{
				String resourceName;
				resourceName = EdmsFileManager.getResourceName(domainId, i);
				if(usersession != null)
				{
					// Audit code 2 with "Download Document" is written only when a session exists,
					// before the bytes are sent.
					DocAudit.audit(usersession, i, 2, "Download Document");
				}
				// With enc=true the stored bytes go out as-is under the name plus ".enc"; for
				// example, report.pdf is sent as report.pdf.enc.
				if("true".equals(httpservletrequest.getParameter("enc")))
				{
					FileDownloader.sendFile((new StringBuffer(String.valueOf(resourceName))).append(".enc").toString(), file, httpservletresponse);

				} else{
					// Otherwise downloadAs receives the encryption flag loaded from DocLogical for
					// this id.
					FileDownloader.downloadAs(resourceName, file, httpservletresponse, DocLogical.load(i).isEncrypted());
				}
			} else
			{

                WebFormHelper.redirectWithError("FileNotExist", httpservletrequest, httpservletresponse, usersession);
			}
		}
		catch(Exception e)
		{
			// Any failure, such as a name lookup or DocLogical load error, is logged and reported
			// as FileNotExist.
			WebFormHelper.redirectWithError("FileNotExist", httpservletrequest, httpservletresponse, usersession);
			logger.logException(e);
		}
	}

	/**
	 * Serves a file from the export directory by name and needs a session but no resource
	 * permission.
	 */
	public void exportFileDownload(UserSession usersession, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse)
		throws Exception
	{
		// No resource id is taken from the request, so the audit entry below records id 0, with
		// the file path in its text.
		int i = 0;
		if(usersession == null)
		{
			LoginPage.getInstance().showLogin(httpservletrequest, httpservletresponse);
			return;
		}
		Object obj = null;
		String exportDir;
		// The export directory is "Export" under the archive drive, or the fixed path c:\Export
		// when no archive drive is set.
		if(FileManager.getArchiveDrive() != null)
		{
			StringBuffer stringbuffer = new StringBuffer(FileManager.getArchiveDrive());
			stringbuffer.append(File.separator).append("Export");
			exportDir = stringbuffer.toString();
		} else
		{
			exportDir = (new StringBuffer()).append("c:").append("\\").append("Export").toString();
		}
		// The name is used as given and joined to the export directory; the canonical-path test
		// inside the try decides whether it may be served.
		String fileName = httpservletrequest.getParameter("fileName");
		StringBuffer stringbuffer1 = new StringBuffer();
		stringbuffer1.append(exportDir).append(File.separator).append(fileName);
		File file = new File(stringbuffer1.toString());
		// getCanonicalPath resolves ".." segments and links, so a name such as ../x resolves
		// outside and is refused; adding File.separator to the prefix keeps a sibling folder like
		// ExportOld from matching.
		try
		{
			// only files inside the export directory may be downloaded
			if(file.exists() && file.getCanonicalPath().startsWith(new File(exportDir).getCanonicalPath() + File.separator))
			{
                // The audit text carries the full file path, since no resource id is available.
                StringBuffer stringbuffer2 = new StringBuffer("Download Document:");
                stringbuffer2.append(file.toString());
                DocAudit.audit(usersession, i, 2, stringbuffer2.toString());
				// The file is sent under the name the client asked for, not its canonical name.
				FileDownloader.sendFile(fileName, file, httpservletresponse);
			} else
			{
                WebFormHelper.redirectWithError("FileNotExist", httpservletrequest, httpservletresponse, usersession);
			}
		}
		catch(Exception e)
		{
			WebFormHelper.redirectWithError("FileNotExist", httpservletrequest, httpservletresponse, usersession);
			logger.logException(e);
		}
	}

	/**
	 * Checks download rights first and then calls fileDownload, which performs the transfer and
	 * audit.
	 */
	public void validateDownload(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		if(usersession == null)
		{
			LoginPage.getInstance().showLogin(httpservletrequest, httpservletresponse);
			return;
		}
		// As in fileDownload, a non-numeric resId throws here, outside this method's try.
		int i = Integer.parseInt(httpservletrequest.getParameter("resId"));
		Object obj = null;
		String domainId;
		if(usersession != null)
		{
			domainId = usersession.getDomainId();
			if(domainId == null || domainId.equals(""))
				domainId = httpservletrequest.getParameter("domainId");
		} else
		{
			domainId = httpservletrequest.getParameter("domainId");
		}
		try
		{
			EdmsSecurityManager edmssecuritymanager = EdmsSecurityManager.getInstance();
			// Both read "R" and "PD" must be granted; each denial redirects with the same
			// "DownloadFile" key.
			if(!edmssecuritymanager.canAccess(i, usersession.userId, usersession.domainId, "R"))
			{
				WebFormHelper.redirectWithError("DownloadFile", httpservletrequest, httpservletresponse, usersession);
				return;
			}
			if(!edmssecuritymanager.canAccess(i, usersession.userId, usersession.domainId, "PD"))
			{
				WebFormHelper.redirectWithError("DownloadFile", httpservletrequest, httpservletresponse, usersession);
				return;
			}
			// fileDownload resolves the domain again on its own and handles its own errors, so
			// only failures from the permission checks reach the catch below.
			fileDownload(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception2)
		{
			exception2.printStackTrace();
			logger.error(exception2.toString());
		}
	}

	public void showDocTypeMetadata(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Writes the metadata for the document type named in the request; errors are logged
			// and no output is produced here.
			MetaDataWriter.getInstance().writeMetaData(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showEmailDoc(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// The email-document page is built entirely by FileForwardHandler; this method adds
			// only error logging.
			FileForwardHandler.getInstance().handleRequest(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showEmailRedaction(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Redaction forwarding has no check here beyond the session gate in process.
			ForwardRedactionService.getInstance().forwardRedaction(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showPdfConversion(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Renders the PDF conversion page; other subaction values never reach this method.
			PdfConversionHandler.getInstance().renderConversionPage(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showCheckOutApplet(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Starts a checkout through FileCheckoutService; getLockFile later sends the file
			// through the same service.
			FileCheckoutService.getInstance().checkOut(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showCheckInWindow(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// FileCheckIn serves this window, the working-folder window and the lock-file upload
			// below.
			FileCheckIn.getInstance().showCheckInPage(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showWorkingFolderWindow(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// The working-folder chooser comes from the same FileCheckIn singleton as the check-in
			// page.
			FileCheckIn.getInstance().showChooseFolderPage(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void getLockFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Sends the checked-out file through FileCheckoutService.sendFile.
			FileCheckoutService.getInstance().sendFile(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void putLockFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Receives the returned file through FileCheckIn.uploadFile.
			FileCheckIn.getInstance().uploadFile(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showSubscription(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		// The id comes from "parentResId" without the home-folder fallback, so a missing or
		// non-numeric value throws before the try; subscribing needs permission "S" on that
		// resource.
		int i = Integer.parseInt(httpservletrequest.getParameter("parentResId"));
		if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "S"))
		{
			WebFormHelper.redirectWithError("Subscription", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			SubscriptionPages.getInstance().showFileBrowser(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}


	/**
	 * Needs "FM" on resId, parsed directly so a missing value throws before the try;
	 * SHOW_ADD_SUBFILE shows the form, and any other subaction uploads.
	 */
	public void addSubfile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = Integer.parseInt(httpservletrequest.getParameter("resId"));
		if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
		{
			WebFormHelper.redirectWithError("AddSubfile", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			String subaction = httpservletrequest.getParameter("subaction");
			if(subaction.equals("SHOW_ADD_SUBFILE"))
				FileCreateHandler.getInstance().processRequest(usersession, httpservletrequest, httpservletresponse);
			else if(FileCreateHandler.getInstance().handleUpload(usersession, httpservletrequest) != null)
				WebFormHelper.redirectWithError("AddSubfile", httpservletrequest, httpservletresponse, usersession);
			else
				httpservletresponse.sendRedirect(httpservletrequest.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + i);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void unsubscribe(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// SubscriptionPages removes the subscription; no permission code is checked here.
			SubscriptionPages.getInstance().deleteResource(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showCreateVirtualDocument(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// VirtualDocumentPage handles the whole request for showing a virtual document form.
			VirtualDocumentPage.getInstance().handleRequest(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void showMarkup(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Markup rendering is delegated as a whole, with failures logged.
			MarkupService.getInstance().renderMarkup(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Only resources of access type "D" can be shared, and sharing needs permission "C" on the
	 * resource itself.
	 */
	public void folderShare(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		int i = resolveResId(httpservletrequest, usersession, null);
    	EdmsFileManager.getInstance();
    	FileData filedata = EdmsFileManager.getFileDataById(i, usersession.getDomainId());
    	// A non-D record sends the user back to the browser at parentResId with a fixed message in
    	// errorMsg; a null record skips this test.
    	if(filedata != null && !filedata.getAccessType().equals("D"))
    	{
    		StringBuffer stringbuffer = new StringBuffer(httpservletrequest.getRequestURI());
    		stringbuffer.append("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=").append(httpservletrequest.getParameter("parentResId"));
    		String browseUrl = stringbuffer.toString();
    		httpservletresponse.sendRedirect((new StringBuffer(String.valueOf(browseUrl))).append("&errorMsg=Only folder can be shared.").toString());
    		return;
    	}

		// Denial redirects with "EdmsSecurityManager" as the error key.
		if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "C"))
		{
			WebFormHelper.redirectWithError("EdmsSecurityManager", httpservletrequest, httpservletresponse, usersession);
			return;
		}
		try
		{
			SharePermissionPage.getInstance().process(usersession, httpservletrequest, httpservletresponse);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error(e.toString());
		}
	}

  	/**
  	 * The type test and the permission test use different ids: the resId resource must be a file,
  	 * while "C" is checked on parentResId. For example, file 15 in folder 7 needs canAccess(7,
  	 * ..., "C").
  	 */
  	public void fileAclControl(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    	throws Exception
  	{
    	// Both ids use the home-folder fallback, so a missing parentResId checks "C" on the home
    	// folder.
    	int i = resolveResId(httpservletrequest, usersession, "parentResId");
    	int reqResId = resolveResId(httpservletrequest, usersession, null);

    	EdmsFileManager.getInstance();
    	FileData filedata = EdmsFileManager.getFileDataById(reqResId, usersession.getDomainId());
    	if(filedata != null && !filedata.getAccessType().equals("F"))
    	{
    		StringBuffer stringbuffer = new StringBuffer(httpservletrequest.getRequestURI());
    		stringbuffer.append("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=").append(httpservletrequest.getParameter("parentResId"));
    		String browseUrl = stringbuffer.toString();
    		httpservletresponse.sendRedirect((new StringBuffer(String.valueOf(browseUrl))).append("&errorMsg=The resource should be a file.").toString());
    		return;
    	}

      	if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "C"))
      	{
	        WebFormHelper.redirectWithError("FileAccessControl", httpservletrequest, httpservletresponse, usersession);
    	    return;
      	}
      	try
      	{
        	FileAclHandler.getInstance().handleAclRequest(usersession, httpservletrequest, httpservletresponse);
      	} catch(Exception exception)
      	{
        	exception.printStackTrace();
        	logger.error(exception.toString());
      	}
  	}

  	/**
  	 * A missing, non-numeric or zero value becomes the user's home folder id;
  	 * Integer.parseInt(null) also throws NumberFormatException. For example resId=abc or resId=0
  	 * gives the home folder, while resId=-3 is returned as -3.
  	 */
  	private int resolveResId(HttpServletRequest httpservletrequest, UserSession usersession, String paramName)
  		throws Exception
  	{
  		// A null or empty name means the standard "resId" parameter.
  		if(paramName == null || paramName.equals(""))
  			paramName = "resId";
  		int i = -1;
  		String domainId = usersession.getDomainId();
  		try
  		{
  			i = Integer.parseInt(httpservletrequest.getParameter(paramName));
  			// Zero is treated as "no resource" and replaced by the home folder, like a parse
  			// failure.
  			if(i == 0)
  				i = usersession.getHomeFolderId();
  		} catch(NumberFormatException numberformatexception)
  		{
  			i = usersession.getHomeFolderId();
  		}
  		return i;
  	}

	/**
	 * Needs the user-level FAX_FILE right, not a per-resource permission; the denial passes a
	 * literal sentence as the error argument.
	 */
	private void faxFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
	    	if(!EdmsSecurityManager.getInstance().checkAccessForUser("FAX_FILE", usersession))
	    	{
	    		WebFormHelper.redirectWithError("You are not authorized to perform this action.", httpservletrequest, httpservletresponse, usersession);
	    		return;
	    	}
			FaxHandler.getInstance().process(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * Unlike most handlers, a failure here also redirects, using the exception message as the
	 * error argument.
	 */
	private void faxAction(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			FaxSender.getInstance().confirmFax(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
			WebFormHelper.redirectWithError(exception.getMessage(), httpservletrequest, httpservletresponse, usersession);
		}
	}

	private void faxConfirm(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// FaxConfirmHandler renders the confirmation page; errors are only logged.
			FaxConfirmHandler.getInstance().showFaxConfirm(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void sendDownloadList(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// FileListEmailer sends the file list; failures are not reported back to the user.
			FileListEmailer.getInstance().sendFileList(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void showCompareFiles(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Opens the comparison page through CompareFilesHandler.
			CompareFilesHandler.getInstance().handleCompareFiles(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void areFilesIdentical(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Answers the identical-files question through FileCompareController, which writes the
			// response.
			FileCompareController.getInstance().checkFilesIdentical(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void selectComparedFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Shows the page for picking the second file of a comparison.
			CompareFileSelector.getInstance().renderPage(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void setPrintProperties(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// The three print subactions share one PrintHandler: properties first, then
			// finishPrint, with the log viewable separately.
			PrintHandler.getInstance().showPrintProperties(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void createPrintTask(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Creates the print task once properties have been set.
			PrintHandler.getInstance().finishPrint(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void showFilePrintLog(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		try
		{
			// Shows the print history from PrintHandler.
			PrintHandler.getInstance().showPrintLog(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	private void getDocTypeDetails(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
						throws Exception
	{
		try
		{
			// FlagParser writes the document class details straight to the response.
			FlagParser.getInstance().writeDocumentClass(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	/**
	 * VALIDATE_WORKFLOW_FILE skips the FM check, while VALIDATE_NEW_FILE and RELOCK_FILE need "FM"
	 * on the resolved folder; subaction is non-null on every call from process.
	 */
	public void validateUploadFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		String subaction = httpservletrequest.getParameter("subaction");
		int i = resolveResId(httpservletrequest, usersession, null);
		if(!subaction.equals("VALIDATE_WORKFLOW_FILE"))
			if(!EdmsSecurityManager.getInstance().canAccess(i, usersession.userId, usersession.domainId, "FM"))
			{
				WebFormHelper.redirectWithError("UploadFile", httpservletrequest, httpservletresponse, usersession);
				return;
			}
		try
		{
			// Validation failures are logged and swallowed, so the response depends on what
			// UploadValidator wrote before failing.
			UploadValidator.getInstance().validateFile(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception2)
		{
			exception2.printStackTrace();
			logger.error(exception2.toString());
		}
	}

    public void validateNewFileWarning(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws Exception
    {
        try
        {
            // Shows the upload warning page without a permission check.
            UploadValidator.getInstance().showUploadWarning(usersession, httpservletrequest, httpservletresponse);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            logger.error(exception.toString());
        }
    }

	/**
	 * Locks first and then validates, so the lock is taken before the FM check inside
	 * validateUploadFile; a null session does nothing.
	 */
	public void relockFile(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws Exception
	{
		if(usersession != null)
		{
			FileLockAction.getInstance().lockFile(usersession, httpservletrequest, httpservletresponse);
			validateUploadFile(usersession, httpservletrequest, httpservletresponse);
		}
	}
	/**
	 * Exceptions are not caught here and reach process's catch; a null session or another
	 * subaction writes nothing.
	 */
	public void checkInWeb(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
						throws Exception
	{
		String subaction = httpservletrequest.getParameter("subaction");
		if(usersession != null)
			if("SHOW_CHECK_IN_WEB".equals(subaction))
			{
				CheckInService.getInstance().showCheckInPage(usersession, httpservletrequest, httpservletresponse);
			} else
			if("CHECK_IN_WEB".equals(subaction))
				CheckInService.getInstance().checkIn(usersession, httpservletrequest, httpservletresponse);
	}

	public void setAsHome(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
				throws Exception
	{
		try
		{
            // Saves the current view resource as the user's home through FileListBrowserPage.
            FileListBrowserPage.getInstance().saveViewResource(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

	public void addNewFavorite(UserSession usersession, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
			throws Exception
	{
		try
		{
			// FavoriteHandler adds the favorite and writes the response; errors are only logged.
			FavoriteHandler.getInstance().addFavorites(usersession, httpservletrequest, httpservletresponse);
		} catch(Exception exception)
		{
			exception.printStackTrace();
			logger.error(exception.toString());
		}
	}

}
