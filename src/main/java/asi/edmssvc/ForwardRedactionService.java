/*
 * Serves the page for forwarding a file's redaction markup to chosen users, and passes the
 * submitted form to a mailer. forwardRedaction runs its checks in a fixed order: a file is
 * selected, the server allows forwarding, the file record exists with access type "F" and a
 * searchable file name, the user may write it, and both the file and its markup are on disk. The
 * first failed check redirects, and the oe_redaction_forward template is rendered only after every
 * check passes. sendForwardRequest reads the posted recipients, subject and body and gives them to
 * sendForwardMessages, which configures and starts a ForwardMailer. One shared instance is created
 * lazily under a lock.
 */
package asi.edmssvc;

import asi.edms.data.DocUtil;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.ForwardMailer;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardRedactionService {
    /**
     * The shared instance, built once by getInstance.
     */
    private static ForwardRedactionService instance = null;    
    private asi.utility.Logger logger = null;
    /**
     * Monitor used only by getInstance to guard the lazy creation.
     */
    private static String lock = "BLOCK";
    private ForwardRedactionService() {
    	// If the Logger lookup throws, the stack trace is printed and logger stays null.
    	try {
			logger = asi.utility.Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public static ForwardRedactionService getInstance() throws Exception {
		// The null check and the construction both run inside the lock, so concurrent first
		// callers wait until init has finished and all receive the same object.
		synchronized(lock) {
			if(instance == null) {
				instance = new ForwardRedactionService();
				instance.init();
			}
		}
		return instance;
    }
    private void init() throws Exception {
    }
    /**
     * Sets every template variable the forward page reads: the shared menu parts, localized labels
     * under the "G70." prefix, the form action (this request's own URI) and the form values. The
     * file's note is used both as the displayed name and as the default subject. fwResId carries
     * the parent id taken from fdResId, so the posted form says which file is forwarded.
     */
    private void fillPageAttributes(TemplateRenderer renderer, UserSession session, HttpServletRequest request, 
    		String resName, String backUrl, int resId, int fwResId) throws Exception {
    	renderer.set ("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions (2, session));
    	renderer.set ("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions (0, session));
    	renderer.set ("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions (1, session));
        renderer.set ("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "black_keyboard.gif", session));
    	LabelResources.getInstance().populateLabels(renderer, "G70.", session.getLocale ());
		renderer.set ("actionURL", request.getRequestURI()); 
		renderer.set ("resName", resName); 
		renderer.set ("backUrl", backUrl); 
		renderer.set ("subject", resName); 
		renderer.set ("groupList", WebFormHelper.buildGroupOptionsByName(session)); 
		renderer.set ("resId", String.valueOf(resId)); 
		renderer.set ("fwResId", String.valueOf(fwResId)); 
    }
	public void forwardRedaction(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			// resId falls back to 0 when the parameter is missing or not numeric, because
			// Integer.parseInt(null) also throws NumberFormatException.
			int resId = 0;
			try {
				resId = Integer.parseInt (request.getParameter("resId"));
			} catch(NumberFormatException nfe) {
			}
			String backUrl = null;
	        // Session flags of 0 choose the BROWSER subaction and any other value chooses
	        // TREE_BROWSER. For example, resId 12 gives
	        // "<uri>?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=12". Each early exit below
	        // that carries a message appends "&errorMsg=..." to this URL.
	        if (session.getFlags() == 0) {
	        	backUrl = new StringBuffer().append (request.getRequestURI())
	        			.append ("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=")
	        			.append(resId).toString();
	        } else {
	        	backUrl = new StringBuffer().append (request.getRequestURI())
	        			.append ("?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=")
	        			.append(resId).toString();
	        }
	        String fdResId = request.getParameter("fdResId");
	        if (fdResId == null || fdResId.equals("")) {
	            response.sendRedirect(new StringBuffer()
	            		.append (backUrl)
	            		.append("&errorMsg=File is not selected.")
	            		.toString());
	            return;
	        }
	        // Checked before any file lookup, so a server without the setting never touches the
	        // file store.
	        if(!isForwardSupported()) {
	            response.sendRedirect(new StringBuffer()
	            		.append (backUrl)
	            		.append("&errorMsg=Forwarding redaction is unavailable for this server.")
	            		.toString());
	            return;
	        }
			// fdResId may hold several "::"-separated entries, each starting with "id:". Only the
			// leading number of the first entry is used, so "57:a.pdf::60:b.pdf" gives 57. A
			// non-numeric value throws here and reaches the outer catch.
			int parentId = Integer.parseInt (fdResId.split("::") [0].split(":") [0]);
			FileData fileData = EdmsFileManager.getFileDataById(parentId, session.domainId); 
			if (fileData == null) {
				WebFormHelper.redirectWithError("FileLost", request, response, session);
				return;
			}
			if(!fileData.getAccessType().equals("F")) {
	            response.sendRedirect(new StringBuffer()
	            		.append (backUrl)
	            		.append("&errorMsg=You may only forward the redaction of a file.")
	            		.toString());
	            return;
			}
			// The file type is judged from the file name by DocUtil.isIncludedInSearch.
			if(!DocUtil.isIncludedInSearch(fileData.getFileName())) {
	            response.sendRedirect(new StringBuffer()
	            		.append (backUrl)
	            		.append("&errorMsg=The redaction of the file type is unavailable.")
	            		.toString());
	            return;
			}
	        // Permission is checked on the parent file with the "W" mode for this user and domain.
	        boolean canRedact = EdmsSecurityManager.getInstance().canEdit (parentId, 
	        		session.userId, session.domainId, "W");
	        if (!canRedact) {
	        	// The current user does not have write permission to the current file
				WebFormHelper.redirectWithError("ForwardRedaction", request, response, session);
				return;
	        }
	        // The display name is used directly as a filesystem path.
	        if (!fileExists(fileData.getDisplayName())) { 
				WebFormHelper.redirectWithError("FileLost", request, response, session);
				return;
	        }
	        if (!markupExists(parentId)) { 
				WebFormHelper.redirectWithError("MarkupNotExist", request, response, session);
				return;
	        }
	        String resName = fileData.getNote();
			// The writer is taken only after every check has passed, because sendRedirect cannot
			// be used once body output has been committed.
			PrintWriter writer = response.getWriter ();
			TemplateRegistry templates = TemplateLoader.getTemplates();
			TemplateRenderer renderer = templates.get("oe_redaction_forward").createRenderer();
			fillPageAttributes(renderer, session, request, resName, backUrl, resId, parentId);
			renderer.write (writer);
			writer.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}
	public String sendForwardRequest(UserSession session,
			HttpServletRequest request) throws Exception {
		// This fixed text is returned whatever the mailer later does, because failures inside
		// sendForwardMessages are only logged.
		String result = "Redaction has been successfully sent!";
		String[] selectedUsers = request.getParameterValues("selectedUserList");
		int fwResId = 0;
		try {
			// fwResId falls back to 0 when missing or not numeric.
			fwResId = Integer.parseInt (request.getParameter("fwResId"));
		} catch(NumberFormatException e) {
		}
		sendForwardMessages(session, fwResId, selectedUsers, request.getParameter("subject"), request.getParameter("messageBody"));
		return result;
	}
    /**
     * Exceptions thrown while configuring or starting the mailer are logged here and not passed on
     * to the caller.
     */
    public void sendForwardMessages(UserSession session, int fwResId, String[] selectedUsers, String subject, String messageBody) {
        try {
        	ForwardMailer sender = new ForwardMailer (); 
        	sender.setSession(session);
        	sender.setFwResId(fwResId);
        	sender.setSelectedUsers (selectedUsers);
        	sender.setSubject(subject);
        	sender.setMessageBody(messageBody);
        	sender.start();
        } catch(Exception e) {
            logger.logError(e);
        }
    }
	private boolean fileExists(String fullPathName) throws Exception {
		boolean exists = false;
		File file = new File (fullPathName);
		if(file.exists()) {
			exists = true;
		}
		return exists;
	}
	private boolean markupExists(int docId) throws Exception {
		boolean exists = false;
		String path = WebFormHelper.markupFilePath(docId);
		File file = new File (path);
		if(file.exists()) {
			exists = true;
		}
		return exists;
	}
	/**
	 * Returns true only when the Markup.Forward.Supported property equals "yes", ignoring case. A
	 * missing property counts as unsupported.
	 */
	private boolean isForwardSupported() throws Exception {
		boolean supported = false;
    	// Does the current server support forwarding of markups
		AppConfig config = AppConfig.getInstance();
		String property = config.getProperty("Markup.Forward.Supported");
		if(property != null && property.equalsIgnoreCase("yes")) {
			supported = true;
		}
		return supported;
	}
}
