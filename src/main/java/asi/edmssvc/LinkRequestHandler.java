/*
 * Deletes the links whose identifiers arrive as checked ChkLink request values, then redirects the
 * browser to the same URI with action LINK_REQUEST and subaction SHOW_LINK for the resource named
 * in resId. A single shared instance is created lazily under a lock and then reused.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMetadataManager;
import asi.utility.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LinkRequestHandler {
    
    private static LinkRequestHandler instance = null;
    private Logger logger = null;
    private static String lock = "BLOCK";

    private LinkRequestHandler() {
        try {
            logger = Logger.getInstance();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static LinkRequestHandler getInstance() throws Exception {
        synchronized (lock) {
            if(instance == null) {
                instance = new LinkRequestHandler();
                // Both construction and init happen inside the lock, so init runs once before any
                // caller receives the instance.
                instance.init();
            }
        }
        return instance;
    }

    private void init() throws Exception {
    }

    public void handleLinkRequest(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        String[] selectedLinks = request.getParameterValues("ChkLink");
        EdmsMetadataManager.getInstance().deleteLinks(selectedLinks);
        
        
        // The redirect carries the incoming resId back, so the same resource's link list is shown
        // again after the deletion.
        response.sendRedirect( new StringBuffer().append(request.getRequestURI())
            .append("?action=LINK_REQUEST&subaction=SHOW_LINK&resId=")
            .append(request.getParameter("resId")).toString() );
       
    }
}
