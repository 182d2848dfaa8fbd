/*
 * Builds the page where a user chooses subscription events for a set of selected files, stores the
 * chosen subscriptions, and removes the subscription for one file. Selected files arrive as
 * resSet, a list of resource ids separated by "::"; entries whose parseIntSafe value is not
 * positive are skipped, and each remaining id is looked up through EdmsFileManager within the
 * user's domain. showFileBrowser renders the oe_subscription template listing the files with their
 * current event flags, updateSubscriptions inserts one subscription per file through
 * SubscriptionDao, and deleteResource removes the subscription of a single file. The single shared
 * instance holds only a logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocUtil;
import asi.edms.data.DocumentListing;
import asi.edms.data.FileData;
import asi.edms.data.SubscriptionDao;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

/**
 * Builds and handles the event subscription pages for selected resources.
 */

public class SubscriptionPages {

	private static SubscriptionPages instance = null;
	private Logger log = null;
	private static String lockName = "BLOCK";

	/**
	 * If the logger cannot be obtained the trace is printed and log stays null.
	 */
	private SubscriptionPages() {
		try {
			log = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SubscriptionPages getInstance() throws Exception {
		// init runs inside the same lock as the creation, so other callers wait until it has
		// finished.
		synchronized (lockName) {
			if (instance == null) {
				instance = new SubscriptionPages();
				instance.init();
			}
		}
		return instance;
	}

	private void init() throws Exception {
		// none
	}
	
	/**
	 * Fills the menu slots (tab 0 with its icon), the G48. labels, and the values the form carries
	 * back: the raw resSet, the rendered file list, the return URL and the parent resource id.
	 */
	private void fillBrowserPage(TemplateRenderer trFragment,
								 UserSession userSession, HttpServletRequest request,
								 String resSet, String resList, String backUrl, int resId)
					throws Exception {
		
        // build header menu
		trFragment.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
                2, userSession));
        trFragment.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
                0, userSession));
		trFragment.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
                1, userSession));
		trFragment.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance()
                                .buildTabsHtml(0, "black_keyboard.gif", userSession));        
        
        // set label
        LabelResources.getInstance().populateLabels(trFragment, "G48.",
                userSession.getLocale());
		
		trFragment.set("actionURL", request.getRequestURI());
		trFragment.set("resSet", resSet);
		trFragment.set("resList", resList);
		trFragment.set("backUrl", backUrl);
		trFragment.set("resId", String.valueOf(resId));
	}
	
	public void showFileBrowser(UserSession userSession, HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		try {
			String resSet = request.getParameter( "resSet" );
			int parentResId = 0;
			try {
				// Without a numeric parentResId the id stays 0.
				parentResId = Integer.parseInt(request.getParameter("parentResId"));
			} catch (NumberFormatException e) {
				// do nothing
			}
			
			String resList = buildResourceLinks(userSession, resSet, parentResId);
			// Return URL that reopens the file browser at the parent resource.
			String backUrl = request.getRequestURI() +
					"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId="	+	
					parentResId;
			// An empty list means no entry of resSet led to a file.
			if(resList.equals("")) {
				// if no file is listed, redirect back to the browser
	            response.sendRedirect(backUrl	+
	            		"&errorMsg=File is not selected.");
			}
			// generate page
	        PrintWriter out = response.getWriter();
	        TemplateRenderer trFragment = TemplateLoader.getTemplates()
	                .get("oe_subscription").createRenderer();
	                
	        fillBrowserPage(trFragment, userSession, request, resSet, resList, backUrl, parentResId);
	        trFragment.write(out);
	        out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}				
	}
	
	public void deleteResource(UserSession userSession,
							HttpServletRequest request, HttpServletResponse response)
				throws Exception {
		// A resId of 0 returns at once, without touching subscriptions or sending a response.
		final int resId = DocUtil.parseIntSafe(request.getParameter("resId"));
		if(resId == 0) {
			return;
		}
		FileData fd = EdmsFileManager.getFileDataById(resId, userSession.getDomainId());
		new SubscriptionDao().deleteSubscription(userSession, fd);
		// After deletion the frame is pointed at a blank page.
		response.sendRedirect("../blank.html");
	}		
	
	public String updateSubscriptions(UserSession userSession, HttpServletRequest request)
			throws Exception{
		String message = "";
		try {
			
			String resSet = request.getParameter("resSet");
			// events is required: a missing or non-numeric value throws NumberFormatException,
			// which the catch below wraps in a ServletException.
			int events = Integer.parseInt(request.getParameter("events"));
			SubscriptionDao sDao = new SubscriptionDao();
			// One DocumentListing serves as the record for every insert: type holds the event
			// flags, path the user id and name the domain id, while the per-file fields are
			// overwritten in each pass.
			DocumentListing dl = new DocumentListing();
			dl.setType(events);
			dl.setPath(userSession.getUserId());
			dl.setName(userSession.getDomainId());
			String[] resArray = resSet.split("::");
			String fName = "";
			for(int i=0; i<resArray.length; i++) {
				int resId = DocUtil.parseIntSafe(resArray[i]);
				if(resId <= 0) {
					continue;
				}
				FileData fd = EdmsFileManager.getFileDataById(
							resId, userSession.getDomainId());
				// Per file, the sequence goes into id, the revision into size and the file name
				// into userLogin.
				dl.setId(fd.getSequence());
				dl.setSize(fd.getRevision());
				dl.setUserLogin(fd.getFileName());
				sDao.insertSubscription(userSession, dl);
				// fName gathers the names as a comma-separated list, e.g. "a.doc, b.doc".
				if(fName.equals("")) {
					fName = fd.getFileName();
				}
				else {
					fName = fName + ", " + fd.getFileName();
				}
			}
			if(!fName.equals("")) {
				if(events == 0) {
					message ="";
				}
				else {
					message ="";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}				
		return message;
	}	
			
	/**
	 * Joins the file names with <br>, each followed by the user's current event flags for it under
	 * parentResId; a failed flags lookup is logged and leaves that file's flags empty.
	 */
	private String buildResourceLinks( UserSession userSession, String resSet, int parentResId )
						throws Exception
	{
		String result = "";
		String[] resArray = resSet.split("::");
		SubscriptionDao sDao = new SubscriptionDao();
		for( int i=0; i<resArray.length; i++ )
		{
			// skip the empty
			
			int curResId = DocUtil.parseIntSafe(resArray[i]);
			if(curResId <= 0) {
				continue;
			}
			final FileData fd = EdmsFileManager.getFileDataById(
					curResId, userSession.getDomainId());
			String subscription = "";
			String fn = fd.getFileName();
			try {
				subscription = sDao.getEventFlags(userSession, parentResId, fn);
			} catch (Exception e) {
				log.logException(e);
			}
			// Only the file name is escaped; the flags string is appended as getEventFlags returns
			// it.
			fn = ValueUtil.escapeHtml(fn) + subscription;
			if( result.equals("") )  {
				result = fn;
			}	else  {
				result = result + "<br>" + fn;
			}				
		}
		return result;
	}
}
