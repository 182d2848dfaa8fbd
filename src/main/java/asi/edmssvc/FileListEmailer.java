/*
 * Emails the signed-in user a table of download links for a set of selected resources, then
 * redirects the browser back to the file browser. sendFileList splits the request parameter into
 * resource ids, loads each through DocumentMgr and keeps only those whose access type is "F".
 * sendDownloadLinks turns the kept list into HTML table rows and passes them to MessageManager as
 * a template mail. The single instance is created lazily under a lock and holds only a logger.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentClass;
import asi.edms.data.FileData;
import asi.edms.data.StatusCache;
import asi.edms.data.TemplateVariable;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.Logger;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileListEmailer {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static FileListEmailer instance = null;
    private Logger logger = null;
    private static String lock = "BLOCK";
    
    private FileListEmailer() {
        try {
            // If Logger.getInstance throws, the stack trace is printed and logger stays null.
            logger = Logger.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static FileListEmailer getInstance() throws Exception {
        // The null check and the creation both run inside the lock, so concurrent first callers
        // build only one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new FileListEmailer();
                instance.init();
            }
        }
        return instance;
    }
    
    private void init() throws Exception {
    }
    
 	/**
 	 * Expects resIdToSend to be present, because it is split without a null check. The info
 	 * message is stored and the redirect is sent even when no resource qualifies, since
 	 * sendDownloadLinks then returns without mailing.
 	 */
 	public void sendFileList(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		  String resIdArrStr= request.getParameter("resIdToSend");
		  
		  // Entries are separated by "::" and the parts of each entry by ":"; only the part before
		  // the first ":" is used. For example, "12:3::45:1" yields ids 12 and 45. String.split
		  // drops trailing empty entries, and a leading empty entry is skipped below.
		  String[] resIdsInstances = resIdArrStr.split("::");
		  
		  int resId = 0;
		  int classId =0;
		  FileData resource;
		  List resList = new LinkedList();
		  for (int i = 0; i < resIdsInstances.length; i++) {
			  String[] resParts =  resIdsInstances[i].split(":");
			  
			  if (resParts[0] == null || resParts[0].equals(""))
				  continue;

			  // A non-numeric id throws NumberFormatException and ends the whole request before
			  // any mail is sent.
			  resId = Integer.parseInt(resParts[0]);
			  resource = DocumentMgr.getInstance().getResource(session, resId);
			  
			  // A null lookup result or any other access type drops the resource without notice.
			  if (resource != null && resource.getAccessType().equals("F")){
				  resList.add(resource);
			  }
		  }
		  
        // send download links via email
        sendDownloadLinks(resList, request, session);
        request.getSession().setAttribute("info_msg", "File List has been sent to your email.");	
        
        // go back to the previous page
        String contentPath = null;
        // Flags of zero return to the BROWSER view and any other value returns to TREE_BROWSER;
        // both carry the incoming resId parameter back unchanged.
        if (session.getFlags() == 0) {
            contentPath = new StringBuffer().append(request.getRequestURI()).append("?action=").append("FILE_MANAGE_REQUEST")
    		   	.append("&subaction=").append("BROWSER")
    		   	.append("&resId=").append(request.getParameter("resId")).toString();
       } else {
    	   contentPath = new StringBuffer().append(request.getRequestURI()).append("?action=").append("FILE_MANAGE_REQUEST")
    	   	.append("&subaction=").append("TREE_BROWSER")
    	   	.append("&resId=").append(request.getParameter("resId")).toString();
       }
 	
       response.sendRedirect(contentPath);
	 }

 	/**
     * Send download links to logon user !
     */
    private void sendDownloadLinks(List docs, HttpServletRequest request, UserSession session) throws Exception {
        // A null or empty list sends nothing.
        if (docs == null || docs.size() == 0) return;
        
        FileData doc = null;
        // Each link is this prefix plus the resource id, followed by the session's userId and
        // domainId, so the download request names the user who received it.
        String url = StatusCache.getValue("Email_FooterURL") + request.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=";
        // prepare document list tables
        StringBuffer listBuffer = new StringBuffer();
        
        // links in body
        for (int i = 0; i < docs.size(); i++) {
            doc = (FileData) docs.get(i);            
            String link = new StringBuffer().append("<a href=\"").append(url).append(doc.getFileResourceId())
            	.append("&userId=").append(session.userId).append("&domainId=").append(session.domainId)
            	.append("\">").toString(); 
            // Zero-based even indexes get fbOdd, so the first row (i = 0) is fbOdd and the second
            // (i = 1) is fbEven.
            String cssClassName = (i % 2) == 0 ? "fbOdd" : "fbEven";
            listBuffer.append(new StringBuffer().append("<tr class=\"").append(cssClassName).append("\" >").toString());            
            listBuffer.append("<td>");
            listBuffer.append(link);
            listBuffer.append(escapeHtml(doc.getFileName()));
            listBuffer.append("</a></td>");
            listBuffer.append("<td align=\"center\">");
            
            // doc type name
            DocumentClass docClass = asi.edms.data.DataDocType.getDocTypeByName(session.domainId, doc.storageKey);
            // The type column stays empty when no document class is found for the storage key.
            if (docClass != null)
            	listBuffer.append(escapeHtml(docClass.getName()));
            listBuffer.append("</td>");
            
            // uploaded by
            listBuffer.append("<td align=\"center\">");
            String login = "N/A";
            // Any failure while sanitizing the subject leaves "N/A" in the column instead of
            // aborting the mail.
            try {
                login = DocumentMgr.getInstance().sanitizeName(doc.subject);
            } catch (Exception e) {}
            listBuffer.append(login);
            listBuffer.append("</td>");
            
            // date created
            listBuffer.append("<td align=\"center\">");
            // The date is formatted with style 2 in the session locale.
            listBuffer.append(WebFormHelper.formatDateTime(doc.createdTime, 2, session.getLocale()));
            listBuffer.append("</td>");
            listBuffer.append("</tr>");
        }       
        // prepare and send the mail message
        String templName = "oe_messagebody_send_download_link_html";
        String from = StatusCache.getValue("Email_DefaultSender");
        // The recipient comes from DocumentMgr.buildPath for the session user and domain.
        String emailTo = DocumentMgr.getInstance().buildPath(session.userId, session.getDomainId());
        String subject = "Download Links";
        
        // The array is sized to the two variables the template receives.
        TemplateVariable [] paramList = new TemplateVariable[2];
        int paramIndex = 0;
        paramList[paramIndex++] = new TemplateVariable("documentList", listBuffer.toString());
        paramList[paramIndex++] = new TemplateVariable("EmailForwardURL", WebFormHelper.emailFooterUrl());
        
        // Mail failures are logged and swallowed, so sendFileList still shows its message and
        // redirects.
        try {
            MessageManager.getInstance().sendTemplateMailQuiet(from, emailTo, subject, templName, paramList, true);
        } catch (Exception e) {
        	logger.error("Fail to send email by template", e);
        }
        
        return;
    }

    /**
     * Replaces the five HTML-special characters with entities and returns null for null; for
     * example, "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String value) {
        if (value == null)
            return null;
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }
 }
