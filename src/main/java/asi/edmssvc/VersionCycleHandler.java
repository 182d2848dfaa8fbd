/*
 * Handles the version cycle management page. process dispatches on the "treatment" parameter to
 * add, edit, suspend, activate, set or clear the default, or save the user version setting through
 * ResourceApi. It then reloads the domain's cycle list and renders the "oe_versionmanagement"
 * template. Actions that fail a check return an alert script, which fillPage puts into errorMsg.
 * An add with an empty or taken name goes to VersionSettingPage instead, with the error on the
 * request. buildCycleFromRequest turns parallel form arrays into a VersionCycle, and
 * buildCycleOptions lists cycles as escaped, &nbsp;-padded option rows.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.VersionCycle;
import asi.edms.data.SearchHit;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionCycleHandler {

    private static Logger logger = null;
    private static VersionCycleHandler instance = null;
    private static String lock = "block";

    /**
     * Returns the shared handler; on the first call it is created and init runs inside the
     * synchronized block.
     */
    public static VersionCycleHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new VersionCycleHandler();
                instance.init();
            }
        }
        return instance;
    }

    private VersionCycleHandler() {
    }

    /**
     * If Logger.getInstance fails, the stack trace is printed and the logger stays null.
     */
    private void init() {
    	try {
			logger = Logger.getInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }

    /** 
     * Add cycle.
     */
    private void addCycle(UserSession session, HttpServletRequest request) throws Exception {
    	 // Name validation is done beforehand in process.
    	 ResourceApi.createVersionCycle(this.buildCycleFromRequest(session,request));
    }
    
    /** 
     * Edit cycle.
     */
    private void editCycle(UserSession session, HttpServletRequest request) throws Exception {
    	 // The cycle id from the form is stored as the title. buildCycleOptions uses getTitle() as
    	 // each option's value, so the title carries the cycle's id through the page.
    	 VersionCycle  cycle = this.buildCycleFromRequest(session, request);
    	 cycle.setTitle(request.getParameter("cycleId"));
    	 ResourceApi.updateVersionCycle(cycle);
    }
    
    /**
     * Suspend Cycle
     */
    private String suspendCycle(UserSession session, HttpServletRequest request) throws Exception {
    	// A missing or empty id does nothing and returns "". A false result from ResourceApi gives
    	// an alert script for the page.
    	String cycleId = request.getParameter("cycleId");

        if (cycleId != null && !cycleId.equals("")) {
            if (!ResourceApi.suspendCycle(cycleId, session.domainId)) {
               return  "alert('Default cycle cannot be suspended');";
            }

        }
        return "";
    }  
    /**
     * Activate Cycle
     */
    private void activateCycle(UserSession session, HttpServletRequest request) throws Exception {
    	// A missing or empty id does nothing; the result of activateCycle is not checked.
    	String cycleId = request.getParameter("cycleId");

        if (cycleId != null && !cycleId.equals("")) {
            ResourceApi.activateCycle(cycleId, session.domainId);  
        }
    }
    
    /**
     *  Build Cycle List for Cycle Manage
     */
    private String buildCycleOptions(List list) throws Exception {
        
    	// One "<option value=title>row" string per cycle, with no closing tag. A null list gives
    	// "".
    	String  options = "" ;
    	VersionCycle  cycle = null;
    	
    	if(list != null) {
    		for(int i = 0; i < list.size(); i++) {
    			cycle = (VersionCycle) list.get(i);
    			String description = this.abbreviateName(cycle.getNote());
    			
    			String row = this.formatCycleRow(cycle.getLabel(), description, this.cycleStatusLabel(cycle));
    			options = options + "<option value=\"" + this.escapeHtml(cycle.getTitle()) + "\">" + row;
    		}
    	}

         return options;
    }
    
    /**
     * Abbreviate description which is too long for display in the cycle list..
     */
    private String abbreviateName(String name) {
    	// Notes longer than 28 characters keep their first 25 plus "...", so a 30-character note
    	// becomes 28 characters; exactly 28 is kept as is. Null becomes "".
    	if (name == null)
            return "";

        if (name.length() > 28) {
            name = name.substring(0, 25) + "...";
        }

        return name;

    }
    
    /**
     * A suspendState of 0 is checked first, so a suspended default cycle shows "suspended*". Level
     * 1 gives "default"; anything else gives "".
     */
    private String cycleStatusLabel(VersionCycle cycle) {

        byte suspendState = cycle.getSuspendState();
        byte level = cycle.getLevel();
        if (suspendState == 0) {
        	return "suspended*";
        }
        if (level == 1) {
        	return "default";
        }
        return "";
    }
    /**
     * Compose Gap Spaces in the cycle list.
     * @param count   Count of Gap Spaces
     * @Return gap Spaces
     */ 
   
    private String indentSpaces(int count) {

        // Returns count "&nbsp;" entities; zero or negative gives "".
        String spaces = "";
        if (count > 0) {
            for (int i = 0; i < count; i++) { 
                spaces = spaces + "&nbsp;";
             }
        }
        return spaces;
    }

    /**
     * Compose information(cycle name, cycle description, cycle status) as a html row in the cycle list.  
     * @param label       Version cycle name 
     * @param description Version cycle description
     * @param status      Status of version cycle
     * @return row of a cycle
     */
    
    private String formatCycleRow(String label, String description, String status) {

        // Pads the label to 32 columns and the description to 29, counting the unescaped lengths.
        // Example: label "Draft" (5 characters) gets 27 &nbsp;. Longer text gets no padding. A
        // null label gives an empty row. The description is non-null because abbreviateName turns
        // null into "".
        String row = "";
        if (label != null){
        	row = row + escapeHtml(label) + indentSpaces(32 - label.length()); 
        	row = row + escapeHtml(description) + indentSpaces(29 - description.length());
        	row = row + status;
        }
        return row;
    }

    /**
     * Replaces &, <, >, " and ' with entities so the text can sit inside attributes and option
     * text; null stays null.
     */
    private String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Set Default Cycle
     *
     * @param session the user session.
     * @param request Servlet request.
     * @return  the alert script
     */
    private String setDefaultCycle(UserSession session,
            HttpServletRequest request) throws Exception {

         // The id is passed on without an empty check. A false result gives an alert saying a
         // suspended cycle cannot be the default.
         String cycleId = request.getParameter("cycleId");

        if (!ResourceApi.setDefaultCycle(cycleId, session.domainId)) {
          return  "alert('Suspended cycle  cannot be set as  default');";
        }
        return "";
    }
    /**
     * Clear Default Cycle
     *
     * @param session the user session.
     * @param request Servlet request.
     * @return  the alert script
     */
    private String clearDefaultCycle(UserSession session,
            HttpServletRequest request) throws Exception {

         // Clears the default for the whole domain, so no cycle id is needed and no alert is
         // returned.
         ResourceApi.clearDefaultCycle(session.domainId); 
        
        return "";
    }
    
    /**
     * Save Cycle Settings
     */
    private String saveCycleSettings(UserSession session, HttpServletRequest request) throws Exception {
    
    	// Version Entry
		boolean userVersion = false;//set default status of user version
		// A checked HTML checkbox sends "on" by default, compared here without regard to case; an
		// absent parameter leaves user versions off.
		String UserVersion = request.getParameter("UserVersion");
		if(null != UserVersion && UserVersion.equalsIgnoreCase("on")){
			userVersion = true;
		}
     
        ResourceApi.setUserVersion(userVersion, session.domainId);     
        
       return null;
    }
    
    private VersionCycle  buildCycleFromRequest(UserSession session, HttpServletRequest request) {
    //Get version cycles from the UI,
    	int length = request.getParameterValues("level").length;
    	ArrayList itemList =  new ArrayList();
    	SearchHit  shItem = null;
    	for (int i = 0; i < length; i++) {
    	   	shItem = new SearchHit();
    	   	shItem.setRowId(Integer.parseInt(request.getParameterValues("level")[i]));    	   	 
    	   	shItem.setAuthor(request.getParameterValues("levelName")[i]);
    	   	shItem.setTitle(request.getParameterValues("prefix")[i]);
    	   	shItem.setLink(request.getParameterValues("description")[i]);
    	   	 itemList.add(shItem); 
    	 }

    	 VersionCycle  cycle = new VersionCycle();
    	 cycle.setItems(itemList);
    	 cycle.setLabel(request.getParameter("cycleName"));
    	 cycle.setNote(request.getParameter("CycleDesc"));
    	 // Only "1" enables level display; any other value or none stores 0.
    	 String showLevel = request.getParameter("showLevel");
    	 if(showLevel != null && showLevel.equals("1")) {
    		 cycle.setEnabled((byte) 1);
    	 }else {
    		 cycle.setEnabled((byte) 0);
    	 }
    	 // The domain id is stored in the cycle's description field.
    	 cycle.setDescription(session.getDomainId());
    	
		return cycle; 
    }
    
    /**
     * Returns "" when the name is usable, or a message for an empty or already used name. Any
     * exception from the lookup becomes a general error message.
     */
    private String validateCycleName(String name, String domainId) {
    	String error = "";
    	
    	try {
			if (name == null || name.equals("")) {
			    error = "Please specify a name for Version Cycle";
			}
			else if (ResourceApi.cycleNameExists(name, domainId)) {
					error = "This cycle name is already in use. Please choose another name.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = "Error validating the cycle name";
		}
    	
    	return error;
    }
    
    /**
     * Fill the Version Cycle page.
     */
    private void fillPage(TemplateRenderer template,  UserSession session, String requestURI, List cycleList, String msg) throws Exception
    {
    	
    	// Same menu slot codes as the other settings pages: 2 script, 0 header, 1 footer, tab 4.
    	template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));	  
    	template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
    	template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
    	template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
    	template.set("actionURL", requestURI);
    	template.set("AddAction", CommonConstants.ADD_ACTION);
    	template.set("EditAction", CommonConstants.EDIT_ACTION);
    	// cycleList must be non-null here, since size() is called on it.
    	template.set("totalNumber", String.valueOf(cycleList.size()));//show total number of version cycle
    	template.set("CycleList", this.buildCycleOptions(cycleList));
    	template.set("Status", "disabled=true");
    	template.set("errorMsg", msg);
    	
    	//set default for "On" option of user version
		if(ResourceApi.isUserVersionEnabled(session.domainId)){
		   template.set("UserVersion", "checked");
		}
    	
    	
    	LabelResources.getInstance().populateLabels(template, null, session.getLocale());
}
    
    /**
     * Handles a version cycle action and renders the Version Cycle page.
     */
    public void process(UserSession session,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        String treatment = request.getParameter("treatment");
        String msg = "";
        PrintWriter out = response.getWriter();
        
        TemplateRenderer template = TemplateLoader.getTemplates().get("oe_versionmanagement").createRenderer();  //load html template

        //Handle "Add", "Edit", "Suspend", "Activate", "Set Default", "Clear Default", "Save" actions.
        if (treatment != null && treatment.equals("add")){
    		// On a failed name check, VersionSettingPage renders the response and this template is
    		// never written.
    		msg = this.validateCycleName(request.getParameter("cycleName"), session.getDomainId());
    		if(!msg.equals("")){
    			request.setAttribute("error", msg);    			
    			VersionSettingPage.getInstance().render(session, request, response);
    			return;
    		}else{
    			this.addCycle(session, request);
    		}
        } else if (treatment != null && treatment.equals("edit")) {
           this.editCycle(session, request);
        }else if (treatment != null && treatment.equals("suspend")) {
           msg = this.suspendCycle(session, request);
        }else if (treatment != null && treatment.equals("activate")) {
           this.activateCycle(session, request);
        }else if (treatment != null && treatment.equals("setdefault")) {
           msg = this.setDefaultCycle(session, request);
        }else if (treatment != null && treatment.equals("cleardefault")) {
           msg = this.clearDefaultCycle(session, request);
        }else if (treatment != null && treatment.equals("save")) {
           msg = this.saveCycleSettings(session, request);
        }

       //Get the latest version cycle/
       List cycleList = ResourceApi.listVersionCycles(session.getDomainId(), true);

        //Show the Version Cycle page.
        this.fillPage(template, session, request.getRequestURI(), cycleList, msg);
        // Written once every value, including the alert text in errorMsg, has been set.
        template.write(out);
    }
   
}
