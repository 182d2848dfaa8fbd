package asi.edmssvc;

import asi.edms.data.DocAudit;
import asi.edms.common.DocUtils;
import asi.edms.data.FileInfo;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsResourceFiles;
import asi.edmsapi.HtmlPageBuilder;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Recycle Bin Service handles tasks required for allowing users to view
 * and handle the resources that have been deleted.
 */
public class RecycleBinService {
  
    private static RecycleBinService instance = null;
    private static String lock = "block";    
    private asi.utility.Logger logger = null;
    
    /**
	 * Initializes the logger reference of the instance.
	 */
    private void init() throws Exception {
		logger = asi.utility.Logger.getInstance();
    }
    
	/**
	 * Returns the singleton instance, creating it on first use.
	 * 
	 * @return The RecyclebinService
	 * @throws Exception
	 */
    public static RecycleBinService getInstance() throws Exception {
		// The instance is assigned before init runs. If init throws, the exception reaches this
		// caller and the stored instance keeps a null logger.
		if (instance == null) {
			synchronized(lock) {
			    instance = new RecycleBinService();  
				instance.init();
			}   
		}
		return instance;
	}
	
    /**
	 * Constructs an instance of the RecycleBinService.
	 * Declared private since this is a singleton.
	 */
    private RecycleBinService() {
	}
    /**
	 * Populates the fields for the display of deleted resources
     * for the current user
     * 
	 * @param renderer A reference to the current TemplateRenderer
	 * @param session A reference to the logged in user's UserSession
     * @param request A reference to the HttpServletRequest
	 * @throws Exception
	 */
    private void populateRecycleBinPage(TemplateRenderer renderer, 
                                UserSession session, 
                                HttpServletRequest request) throws Exception {

        populateMenuParts(renderer, session);
        
        renderer.set("actionURL", request.getRequestURI());
        renderer.set("deletedResourceList", buildDeletedResourceRows(session.getDomainId()));

        // restoreResources sets this attribute before it calls showRecycleBin. A non-empty message
        // is shown through a script alert.
        String errorMsg = (String)request.getAttribute("errorMsg");

        if (errorMsg != null && (!errorMsg.equals(""))) {
            renderer.set("errorMsg", "alert(\"" + errorMsg + "\");");
        }
    }
    
    /**
	 * Builds the rows which contain the deleted resources for the display of deleted resources
     * for the logged in user
     * 
     * @param domainCode - The domain code of the current user's domain
     * @return String - The HTML containing the list of deleted resources 
     * as a table of rows of columns.
	 * @throws Exception
	 */
    private String buildDeletedResourceRows(String domainCode) throws Exception {
        // A null list gives one placeholder row spanning the five cells of a normal row. An empty
        // list gives no rows at all.
        List fileList = EdmsResourceFiles.listByFolder(domainCode);
        if (fileList == null) {
            return "\r\n<tr class=\"fbOdd\"><td colspan=\"5\">&nbsp;&nbsp;There is currently no resources deleted.</td></tr>";
        }
        
        // This will build the HTML for the rows of resources
        StringBuffer listRows = new StringBuffer();
        String rowClassName;
        for (int i = 0; i <  fileList.size(); i++) {
            
            // Row classes alternate starting with fbOdd: index 0 is fbOdd, index 1 is fbEven.
            if (( i % 2 ) == 0) {
                rowClassName = "fbOdd";
            }
            else {
                rowClassName = "fbEven";
            }
            
            FileInfo fileInfo = (FileInfo)fileList.get(i);
            String type = fileInfo.getResourceType();
            String name = fileInfo.getFileName();
            
            // Produces the row of field values for a resource
            listRows.append("\r\n");
            listRows.append("<tr class=\"" + rowClassName + "\">");
            listRows.append("\r\n");
            listRows.append("<td width=\"40\" valign=\"middle\">");
            // Checkboxes allow for multiple selection
            listRows.append("<input type=\"checkbox\" name=\"box2bChecked\"");
            // Each checked box submits the resource id as its value.
            listRows.append(" value=\"" + fileInfo.getResourceId() + "\">");
            listRows.append("<IMG SRC=\"");
            
            // Handle the resource type
            if (type.equals("D")) {
                listRows.append(getIconUrl("closed_folder"));
            }
            else if (type.equals("F")) {
                listRows.append(getIconUrl(asi.edmsapi.WebFormHelper.getExtension(name)));
            }
            else if (type.equals("U")) {
                listRows.append(getIconUrl("link"));
            }
            else if (type.equals("M")) {
                listRows.append(getIconPath("navForumA"));
            }
            else if (type.equals("L")) {
                listRows.append(getIconUrl("ic_local"));
            }
            else if (type.equals("V")) {
                listRows.append(getIconUrl("file_shortcut"));
            }
            
            listRows.append("\" BORDER=0>");
            listRows.append("</td>");
            listRows.append("\r\n");
            
            listRows.append("<td>");
            listRows.append(htmlText(name));
            listRows.append("</td>");
            listRows.append("\r\n");
            
            listRows.append("<td>");
            listRows.append(htmlText(fileInfo.getParentPath()));
            listRows.append("</td>");
            listRows.append("\r\n");
            
            listRows.append("<td>");
            listRows.append(htmlText(fileInfo.getDeleteTime()));
            listRows.append("</td>");
            listRows.append("\r\n");
            
            listRows.append("<td>");
            listRows.append(htmlText(fileInfo.getUserLogin()));
            listRows.append("</td>");
            listRows.append("\r\n");
            
            listRows.append("</tr>");
            listRows.append("\r\n");
        }
        
        return listRows.toString();
    }
    
    /**
	 * Gets the url for the resource type
     * 
     * @return String - The URL for the resource
	 */
    private String getIconUrl(String param) {
        // Lookup failures are only printed and yield "", which leaves SRC empty.
        String tmpStr = "";
        
        try {
            tmpStr = asi.edmsapi.IconResolver.getInstance().getIcon(param);
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmpStr;
    }
    
    /**
	 * Gets the file path for the icon
     * 
     * @return String - The file path for the icon
	 */
    private static String getIconPath(String param) {
        String tmpStr = "";
        
        try {
            tmpStr = asi.edmsapi.IconResolver.getInstance().getImage(param);
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmpStr;
    }
    
    private static String htmlText(String value) {
        return value == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(value);
    }
    
    private void populateMenuParts(TemplateRenderer renderer, UserSession session) throws Exception {
        // The codes 2, 0 and 1 select the script, header and footer parts. Tab 0 is used for the
        // menu item.
        renderer.set("COMMON_PART_MENU_SCRIPT", 
        asi.edmsapi.WebFormHelper.buildFormOptions(2, session));
        
        renderer.set("COMMON_PART_MENU_HEADER", 
        asi.edmsapi.WebFormHelper.buildFormOptions(0, session));
        
        renderer.set("COMMON_PART_MENU_FOOTER", 
        asi.edmsapi.WebFormHelper.buildFormOptions(1, session));
        
        HtmlPageBuilder builder = HtmlPageBuilder.getInstance();        
        renderer.set("COMMON_PART_MENU_ITEM", builder.getTabsHtml(0, session));
    }
    
    /**
	 * Renders the content of the recycle bin page
     * 
	 * @param request A reference to the current HttpServletRequest
	 * @param response A reference to the current HttpServletResponse
	 * @param session A reference to the logged in user's UserSession
	 * @throws Exception
	 */
    public void showRecycleBin(UserSession session, 
                                HttpServletRequest request, 
                                HttpServletResponse response) throws Exception {
        // The page is written and flushed in full, including after a restore or purge.
        PrintWriter out = response.getWriter();
        TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_recycle_bin").createRenderer();
        populateRecycleBinPage(renderer, session, request);
        renderer.write(out);
        out.flush();
    }
    
    /**
	 * This is invoked as part of the restore resource action
     * and handles the processing restoring selected resources.
     * It reads the ids of the selected resources and then
     * restores them.
	 * 
	 * @param request A reference to the current HttpServletRequest
	 * @param response A reference to the current HttpServletResponse
	 * @param session A reference to the logged in user's UserSession
	 * @throws Exception
	 */
    public void restoreResources(UserSession session, 
                                HttpServletRequest request, 
                                HttpServletResponse response) throws Exception {
        
        // This will restore the selected resources
        String idList = request.getParameter("restoreResIdList");
        // Ids are separated by "::". Pieces that fail to parse are skipped with no restore and no
        // audit, so "12::x::40" handles 12 and 40 only.
        String[] idArray = idList.split("::");
        
        int resourceId = 0;
        String errMsg = "";
        for (int i = 0; i < idArray.length; i++) {
            try {
                resourceId = Integer.parseInt(idArray[i]);
            } 
            catch (NumberFormatException nfex) {
                continue;
            }
            // This will restore the resources that are selected
            errMsg += EdmsResourceFiles.restoreResource(session, resourceId);
            DocAudit.audit(session, resourceId, 99, "Restore Resource");
        }
        
        // errMsg can be "" resulting in nothing being displayed, or it can be set to the 
        // detail of where the failure occurred during the restore operation.
        if (! errMsg.equals("")) {
            // Only a non-empty result sets the attribute, so a fully successful restore shows no
            // alert.
            request.setAttribute("errorMsg", errMsg);
        }
        
        // Redisplay the deleted resources list for the current user
        showRecycleBin(session, request, response);
    }
    
    /**
	 * This is invoked as part of the purge resource action
     * and handles the processing purging selected resources.
     * It reads the ids of the selected resources and then
     * purges them.
	 * 
	 * @param request A reference to the current HttpServletRequest
	 * @param response A reference to the current HttpServletResponse
	 * @param session A reference to the logged in user's UserSession
	 * @throws Exception
	 */
    public void purgeResources(UserSession session, 
                                HttpServletRequest request, 
                                HttpServletResponse response) throws Exception {

        // This will purge the selected resources
        String idList = request.getParameter("restoreResIdList");
        // Purge reads the same restoreResIdList parameter and the same "::" format as restore.
        String[] idArray = idList.split("::");

        int resourceId = 0;
        String tmpStr = "";
        
        for (int i = 0; i < idArray.length; i++) {
            try {
                resourceId = Integer.parseInt(idArray[i]);
            } 
            catch (NumberFormatException nfex) {
                continue;
            }
            
            // Each parsed id is purged and then audited with code 100. Unparsable pieces are
            // skipped.
            EdmsResourceFiles.purgeResource(session, resourceId);
            DocAudit.audit(session, resourceId, 100, "Purge Resource");
        }
        
        // Redisplay the deleted resources list for the current user
        showRecycleBin(session, request, response);
    }
}
