package asi.edmssvc;

import asi.edms.data.FileRecord;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.IconResolver;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SelectFileService provides capability to navigate
 * through folder structure supporting the case where
 * user selects a file for a workflow by navigating the
 * EDMS content repository hierarchy.
 * 
 */
public class SelectFileService {
  
    private static SelectFileService instance = null;
    private Logger logger = null;
    private static String lock = "BLOCK";

	/**
	 * Since this is a singleton, constructor declared
     * private, only constructing the instance.  Logger
     * instance is also available.
	 * 
	 */
    private SelectFileService() {
	      try {
    		logger = Logger.getInstance();
    	    }
    	    catch (Exception ex) {
    	        ex.printStackTrace();
    	    }
	}
    
	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return The instance of this class
	 * @throws Exception In case of system error(s)
	 */
    public static SelectFileService getInstance() throws Exception {
    	synchronized(lock) {
            if (instance == null) {
                instance = new SelectFileService();  
				instance.init();
            }
        }
        return instance;
    }

	/**
	 * Initializes the singleton instance, nothing to do.
	 * 
	 * @throws Exception In case of system error(s)
	 */
    private void init() throws Exception {
    }
	
	/**
	 * Populates labels and action URL in the page template.
	 * 
	 * @param renderer The template renderer
	 * @param session The UserSession object
	 * @param request The Http Servlet Request
	 * @throws Exception In case of system error(s)
	 */
    private void populateSelectFilePage(TemplateRenderer renderer,
    									UserSession session,
    									HttpServletRequest request) throws Exception {
        LabelResources resource = LabelResources.getInstance();
        resource.populateLabels(renderer, "G72.", session.getLocale());
        
        renderer.set("actionURL", request.getRequestURI());
    }

	/**
	 * This is the main method in this service, which
     * renders the page for the Select File feature from Workflow.
	 * 
	 * @param session The UserSession object
	 * @param request The Http Servlet Request
     * @param response The Http Servlet Response
	 * @throws Exception In case of system error(s)
	 */
    public void showSelectFilePage(UserSession session, 
                                   HttpServletRequest request, 
                                   HttpServletResponse response) throws Exception {
        try {

			int resourceId = 0;
			
            try {
				resourceId = Integer.parseInt(request.getParameter("resId"));
			}   
            catch (NumberFormatException ex) {
            }
			
			PrintWriter out = response.getWriter();
            TemplateRegistry registry = TemplateLoader.getTemplates();
            TemplateRenderer renderer = registry.get("oe_workflow_select_file").createRenderer();
            populateSelectFilePage(renderer, session, request);

            String domainId = session.getDomainId();
            String userId = session.getUserId();
            
			// Find the nearest accessible parent of this resource
            int parentid = EdmsFileManager.getAccessibleParentId(session, resourceId);
			int currentPage = 1;
            int pageRows = session.getRowCount();
            
            try {
				currentPage = Integer.parseInt(request.getParameter("showPageNum"));
			}	
            catch (NumberFormatException ex) {
            }
            
            FolderContentPage list = EdmsFileManager.getFolderContentPaged(resourceId, userId, domainId, currentPage, pageRows, 0);
            
            // Render the folder contents when a page was found
            if (list != null) {
	            int totalPages = list.pageCount;
    	        List fileList = list.items;
        	    renderer.set("linkList", buildLinkList(request.getRequestURI(), session, fileList));
	            renderer.set("currentPath", list.logicalPath);
    	        renderer.set("parentid", String.valueOf(parentid));
        	    renderer.set("resId", String.valueOf(resourceId));
            	renderer.set("NAVIGATION", WebFormHelper.buildPaginationLinks(resourceId, currentPage, totalPages));
            }
            
            renderer.write(out);
            out.flush();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new ServletException(ex);
        }
    }
    
	/**
	 * Gets the folder contents for the current folder
     * and displays them.
	 * 
	 * @param requestUri The servlet request URI
	 * @param session The user session
	 * @param fileList The list of resources contained by current folder
	 * @return The HTML for the visible resources, one row each
	 * @throws Exception In case of system error(s)
     */
    public String buildLinkList(String requestUri, UserSession session, List fileList) throws Exception {
        String options = "";
        String rowClassName = null;
        int rowNumber=0;
        for (int i = 0; fileList != null && i < fileList.size(); i++) {
            FileRecord record = (FileRecord)fileList.get(i); 
            
            if (isVisible(record)) {
                if (( rowNumber % 2 ) == 0) {
                    rowClassName = "fbOdd";    
                }    
                else {
                    rowClassName = "fbEven";    
                }
                options += buildFileRow(record, rowClassName, session.getLocale());
                rowNumber++;
            }
        }    
        
        return options;
    }  
	
	/**
	 * Renders the row of a single resource
     * 
	 * @param fileRecord A reference to the current FileRecord
	 * @param colorClass The color class
     * @param locale The display locale
     * @return The HTML for this resource
     * @throws Exception In case of system error(s)
	 */
    public String buildFileRow(FileRecord fileRecord, String colorClass, Locale locale) throws Exception {
    	String line = "";
    	try {
            TemplateRegistry registry = TemplateLoader.getTemplates();
            TemplateRenderer renderer = registry.get("oe_workflow_select_file_option").createRenderer();
        	int resourceId = fileRecord.getId();
            String logonUserId = String.valueOf(resourceId);
            String fsName = fileRecord.getName();
            String currentUserId = fileRecord.getOwner();
            String type = fileRecord.getType();
            String image = getIconKey(fileRecord);
            String updatedTime = WebFormHelper.formatDateTime(fileRecord.getModified(), 2, locale);
            
            if (!type.equals("D") ) {				
                
                if (asi.edms.data.MessageDataService.getInstance().existsById(resourceId)) {
                    // Add the filelt location so that this resource will still show up, but it will be greyed out
                    // and made unable to be selected.
                    renderer.set("filelt", "<!--");
                    renderer.set("filegt", "//-->");
                }
                
                // Since this is a file, we want to add the dirlt html tag
                renderer.set("dirlt", "<!--");
                renderer.set("dirgt", "//-->");
            }
            else {
                // Since this is a directory, we want to add the filelt html tag
                renderer.set("filelt", "<!--");
                renderer.set("filegt", "//-->");
            }
            
            renderer.set("cssClassName", colorClass);
            renderer.set("resourceId", logonUserId);
            renderer.set("name", htmlText(fsName));
            renderer.set("owner", htmlText(currentUserId));
            renderer.set("image", image);
            renderer.set("date", updatedTime);
            
			line = renderer.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new ServletException(ex);
        }
        return line;
    }
	
	/**
	 * Calculates the URL for icon
     * 
     * @param fileRecord A reference to the current FileRecord
     * @return The URL for icon 
	 */
    private String getIconKey(FileRecord fileRecord) {
        String type = fileRecord.getType();
        String icon = null;
        String iconUrl = "";
        if (type.equals("D")) {
            if (fileRecord.isReadOnly()) {
                iconUrl = getIconUrl("share_closed_folder");    
            }
            else {
                iconUrl = getIconUrl("closed_folder");    
            }
        } 
        else if (type.equals("F")) {
            icon = null;
            if (fileRecord.getName() != null) {
                icon = WebFormHelper.getExtension(fileRecord.getName());    
            }    
            iconUrl = getIconUrl(icon);
        }
        else if (type.equals("U")) {
            iconUrl = getIconUrl("link");
        }
        else if (type.equals("M")) {
            iconUrl = getIconUrl("navForumA");
        }
        else if (type.equals("L")) {
            iconUrl = getIconUrl("ic_local");
        } 
        return iconUrl;
    }
	
	/**
	 * Calls out to IconResolver to find icon
     * 
     * @param param - The value for which icon is sought
     * @return String - The File path of the icon
	 */
    private String getIconUrl(String param) {
        String tmpStr = "";
        
		try {
	        tmpStr = IconResolver.getInstance().getIcon(param);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tmpStr;
    } 
    
    private static String htmlText(String value) {
        return value == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(value);
    }
	
	/** 
	 * Tells whether the resource is shown in the list.
	 * 
	 * @param record The file record
	 * @return Whether the type of the record is selectable
	 */
    private boolean isVisible(FileRecord record) {
        return isSelectableType(record.getType());    
    }
    
	/** 
	 * Excludes the types "V", "L", "M" and "U" (shortcut, local,
	 * forum and link resources); all other types are selectable.
	 * 
	 * @param type The file type
	 * @return Whether type is selectable
	 */
    private boolean isSelectableType(String type){
        if (type.equals("V")) {
            return false;
        }
        if (type.equals("L")) {
            return false;
        }
        if (type.equals("M")) {
            return false;
        }
        if (type.equals("U")) {
            return false;
        }
        return true;
    }
}
