/*
 * Sends a stored resource file by fax and then redirects the browser to the fax confirmation view.
 * confirmFax reads the fax resource id, the fax numbers and the cover page from the request, then
 * looks up the file through FileManager. If the file exists, it is handed to FaxManager; if not,
 * sending is skipped. Both paths end in a redirect that carries the incoming resId, the fax
 * resource id and the comma-joined numbers, and the missing-file path also adds an error message.
 * A single instance is created lazily under a lock and holds a logger.
 */
package asi.edmssvc;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.FaxManager;
import asi.utility.Logger;

public class FaxSender {
    /**
     * A failed logger lookup is printed and swallowed, so the instance is still created with a
     * null logger.
     */
    private FaxSender() {
        try {
            logger = Logger.getInstance();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creation and init both run inside the lock, so concurrent first callers get one shared
     * instance and init runs once.
     */
    public static FaxSender getInstance() throws Exception {
        synchronized (lock) {
            if (instance == null) {
                instance = new FaxSender();
                instance.init();
            }
        }
        return instance;
    }
    private void init() {
        
    }
    
    private static FaxSender instance = null;
    private Logger logger = null;
    private static String lock = "BLOCK";
    
    /**
     * A null or empty number list throws before FaxManager is called; confirmFax does not catch
     * it, so no redirect is sent in that case.
     */
    private void sendFax(File file, String coverPage,  String[] faxList) 
        throws Exception{
        if (faxList != null && faxList.length > 0) {
            FaxManager.getInstance().sendFile(file, coverPage, faxList);
        } else {
            throw new Exception("Fax Number Empty");
        }
    }
    
    /**
     * Joins with commas and no trailing separator, so {"555","777"} gives "555,777"; null or empty
     * input gives an empty string.
     */
    private String joinFaxNumbers(String[] faxList){
        StringBuffer results = new StringBuffer(); 
        int len = 0;
        if(faxList != null) {
            len = faxList.length;
            for (int index =0; index< len ; index++) {
                if (index == 0) {
                    results.append(faxList[index]);
                } else {
                    results.append(",").append(faxList[index]);
                }
            }
        }
        
        return results.toString();
    }
    
    private void redirectFaxConfirm(int resId, HttpServletRequest request,HttpServletResponse response, 
            String[] faxList) 
        throws Exception {
        // The URL is built on the current request URI; resId is copied as received from the
        // request, while faxResId is the already parsed id passed in.
        StringBuffer url = new StringBuffer();
        url.append(request.getRequestURI()).
            append("?action=FILE_MANAGE_REQUEST&subaction=FAX_CONFIRM").
                    append("&resId=").append(request.getParameter("resId")).
                    append("&faxResId=").append(resId).
                    append("&faxNumberList=").append(joinFaxNumbers(faxList));
        response.sendRedirect(url.toString());
    }
    
    private void redirectFaxConfirmWithError(int resId, HttpServletRequest request,HttpServletResponse response, 
            String[] faxList, String msg) 
        throws Exception {
        StringBuffer url = new StringBuffer();
        url.append(request.getRequestURI()).
            append("?action=FILE_MANAGE_REQUEST&subaction=FAX_CONFIRM").
                    append("&resId=").append(request.getParameter("resId")).
                    append("&faxResId=").append(resId).
                    append("&faxNumberList=").append(joinFaxNumbers(faxList));
        // The error text is the only part that differs from the URL built by redirectFaxConfirm.
        url.append("&errorMsg=").append(msg);
        response.sendRedirect(url.toString());
    }
    
    public void confirmFax(UserSession userSession, 
            HttpServletRequest request,HttpServletResponse response) 
        throws Exception {
        // faxResId must be a decimal integer; a missing or non-numeric value throws
        // NumberFormatException before any file lookup.
        int resId = Integer.parseInt(request.getParameter("faxResId"));
        String[] faxList = request.getParameterValues("faxList");
        // The file is resolved within the session's domain and tested with exists() before
        // anything is sent.
        File file = FileManager.findThumbnailFile(resId, userSession.getDomainId());
        String coverPage = request.getParameter("coverpage");
        System.out.println("cover page info: " + coverPage);
        String message = "the file does not exists";
        // Only an existing file is faxed; a missing file leads to a redirect with the fixed
        // message rather than an exception.
        if (file.exists()) {
            sendFax(file, coverPage, faxList);      
            redirectFaxConfirm(resId, request, response, faxList);
        } else {
            redirectFaxConfirmWithError(resId, request, response, faxList, message);
        }
    }
}
