/*
 * Renders the drive mapping settings page from the "oe_drivemapping_settings" template. The form
 * is blank for a new mapping, or filled in from an existing mapping when editing. process reads
 * the "treatment" and "mappingId" parameters, turns "save" into "edit", and echoes back any
 * validation error and submitted values from request attributes. For an edit it looks the mapping
 * up by id in the list held under "driveMappingsList" in the HTTP session. fillForm then sets the
 * menus, labels and form fields, and process writes the page to the response.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocResource;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

/**
 * This class will handle the new drive mapping page
 */
public class DriveMappingHandler
{

    /**
     * Single shared handler, built lazily by getInstance; it keeps no per-request state, so one
     * object serves every request.
     */
    private static DriveMappingHandler instance = null;
    /**
     * Object synchronized on while the shared instance is created.
     */
    private static String lock = "block";

    /**
     * Private so that instances come only from getInstance.
     */
    private DriveMappingHandler()
    {
    }

    /**
     * Returns the shared handler, creating it on the first call.
     */
    public static DriveMappingHandler getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new DriveMappingHandler();
            }
        }
        return instance;
    }

    /**
     * Fill the information in the drive mapping settings page.
     */
    private void fillForm(UserSession session, TemplateRenderer template, String requestURI, String sessionId, String treatment, DocResource driveMapping) throws Exception
    {
        EdmsDocumentClassManager.getInstance().getObjectTypes(session);

        // Menu slots are filled by buildFormOptions with codes 2, 0 and 1 for script, header and
        // footer, and the tab strip with getTabsHtml(4).
        template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
        template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
        template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
        template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));

        // Fills the template's text labels in the session's locale.
        LabelResources.getInstance().populateLabels(template, null, session.getLocale());
        // The form posts back to the same URI, carrying the session id and the treatment along.
        template.set("actionURL", requestURI);
        template.set("sessionId", sessionId);
        template.set("treatment", treatment);
        
        // The edit fields are filled only when the treatment is exactly "edit" and a mapping was
        // found. A missing or unmatched mappingId falls to the else branch, so the page shows as
        // "New".
        if (treatment != null && treatment.equals("edit") && driveMapping != null)
        {
        		// Numeric id and location id become strings for the template; btnValue, action and
        		// PageTitle mark the form as editing this mapping.
        		template.set("driveId", String.valueOf(driveMapping.getId()));
                template.set("driveName", driveMapping.getName());
                template.set("driveLocation", driveMapping.getPhysicalPath());
                template.set("driveDesc", driveMapping.getDescription());
                template.set("locationId", String.valueOf(driveMapping.getLocationId()));
                template.set("btnValue", "OK");
                template.set("action", "edit"); 
                template.set("PageTitle", "Edit");
        }
        else{
        	template.set("PageTitle", "New");
        }
    }

    /**
     * Handles one request for the page and writes the finished HTML to the response.
     */
    public void process(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {

        // The request URI becomes the form's action URL.
        String requestURI = request.getRequestURI();
        request.getParameter(CommonConstants.SESSION_ID_PARAM);
        List driveMappingList = null;

        // The session id comes from the UserSession, not from the request parameter.
        String sessionId = session.getSessionId();

        PrintWriter out = response.getWriter();

        String treatment = request.getParameter("treatment");
        String indexValueStr = request.getParameter("mappingId");
        DocResource findDriveMapping = null;

        // A new renderer is made from the loaded template on each request.
        TemplateRenderer template = TemplateLoader.getTemplates().get("oe_drivemapping_settings").createRenderer();
        
        //User clicked save button
        if (treatment != null && treatment.equals("save"))
        {
        	System.out.println("Do I even get here?");
            //fall through to edit case
            treatment = "edit";

        }
        //New/Existing input validation failed
        if (request.getAttribute("error") != null)
        {
            // Error text and the user's input, left as request attributes by an earlier validation
            // step, are put back on the page. fillForm runs after this, so in edit mode it sets
            // driveLocation, driveName and driveDesc again from the stored mapping.
            template.set("error", (String) request.getAttribute("error"));
            template.set("driveLocation", (String) request.getAttribute("driveLocation"));
            template.set("driveName", (String) request.getAttribute("driveName"));
            template.set("driveDesc", (String) request.getAttribute("driveDesc"));
        }

        //Edit
        if (treatment != null && treatment.equals("edit") && indexValueStr != null)
        {
            //get Drive Mappings List from session
        	driveMappingList = (List)request.getSession().getAttribute("driveMappingsList");
        	// mappingId must parse as an int; a non-numeric value makes Integer.parseInt throw out
        	// of process. Example: "12" selects the list entry whose getId() is 12. A missing
        	// session list gives null.
        	findDriveMapping = findDriveMapping(Integer.parseInt(indexValueStr), driveMappingList);
        }
        //init new
        fillForm(session, template, requestURI, sessionId, treatment,findDriveMapping);
        // The page is written only after every value has been set.
        template.write(out);

    }
    
    //find mapping for index value
    private DocResource findDriveMapping(int indexValueStr, List driveMappingList)
    {
    	// Linear search that returns the first non-null entry whose getId() equals the given id,
    	// or null when the list is null, empty or has no match. With duplicate ids, the earliest
    	// entry wins.
    	DocResource returnValue = null;
    	
    	if(driveMappingList != null && driveMappingList.size() > 0)
    	{
    		for(int i=0; i < driveMappingList.size();i++)
    		{
    			// Null entries are skipped before the cast.
    			if(driveMappingList.get(i) != null && indexValueStr == ((DocResource)driveMappingList.get(i)).getId())
    			{
    				returnValue = (DocResource)driveMappingList.get(i);
    				return returnValue;
    			}
    		}
    	}
    	    	
    	return returnValue;
    }

}
