/*
 * Renders the add/edit form for a domain and checks an Active Directory setting.
 * renderDomainSetting builds a FileResource either from SystemDomainDao in edit mode or from the
 * posted form fields. populateForm then writes the resource and the mode-specific button, title
 * and checkbox states into the oe_domain_setting template. validateAdDomain tests the posted name,
 * host and URL through LdapAuthenticator, stores the outcome as the request's error attribute and
 * renders the same form. FileResource fields carry the form values: ocrEnabled for Default,
 * pdfEnabled for Display, aclFlag for the AD flag, taskName for the host and fileId for the URL.
 */
package asi.edmssvc;

import asi.edms.data.FileResource;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.LdapAuthenticator;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainSettingAction
{
    private static DomainSettingAction instance = null;
    private static String lock = "block";
    private static String addMode = "add";
    /**
     * This treatment value selects edit mode in renderDomainSetting and populateForm.
     */
    private static String editMode = "edit";

    private DomainSettingAction()
    {    
    }

    /**
     * Creates the singleton on the first call.
     */
    public static DomainSettingAction getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized(lock)
            {                
                instance = new DomainSettingAction();
            }
        }
        
        return instance;
    }
    
    private String getDomainName(FileResource resource)
    {
    	String name = null;
    	if(resource != null)
    	{
    		name = resource.getName();
    	}
    	return name;
    }
    
    /**
     * Gives the form value for the Default checkbox from the OCR flag: "1" when the flag is on,
     * and "0" when it is off or there is no resource.
     */
    private String getDefaultValue(FileResource resource)
    {
    	String display = "0";
    	
    	if(resource != null)
    	{
       		if(resource.getOcrEnabled())
    		{
    			display = "1";
    		}
    	}
    	
    	return display;
    }
    
    /**
     * Gives the form value for the Display checkbox from the PDF flag: it defaults to "1" and is
     * "0" only for a resource whose PDF flag is off.
     */
    private String getDisplayValue(FileResource resource)
    {
    	String display = "1";
    	
    	if(resource != null)
    	{
    		if(!resource.getPdfEnabled())
    		{
    			display = "0";
    		}
    	}
    	
    	return display;
    }
    
    private static String escape(String text)
    {
    	return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Maps "1" to the checkbox attribute checked; any other value, including null, gives null.
     */
    private String toChecked(String value)
    {
    	String newValue = null;
    	if(value != null && value.equals("1"))
    	{
    		newValue = "checked";
    	}
    	return newValue;
    }
    
    /**
     * Fills the form's menus and labels and its mode: edit shows OK and Edit and keeps
     * curDomainId, and any other treatment shows Create and Add. It then sets the resource's
     * values, or defaults when there is none, the file-id mode list and the error text.
     */
    private void populateForm(TemplateRenderer render, UserSession session, String url, 
                               String treatment, FileResource resource, String error, String domainId) throws Exception {                        
        render.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));        
        render.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));        
        render.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));        
        render.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
        
        LabelResources.getInstance().populateLabels(render, null, session.getLocale());        
        
        render.set("actionURL", url);                   
        render.set("treatment", escape(treatment)); 
        
        if (treatment != null && treatment.equals(editMode))
        {
            render.set("btnValue", "OK");
            render.set("PageTitle", "Edit");
            render.set("curDomainId", escape(domainId));
        }
        else
        {
            render.set("btnValue", "Create");
            render.set("PageTitle", "Add");
        }
      
        if (resource != null)
        {
            render.set("domainName", escape(getDomainName(resource)));
            render.set("DefaultValue", getDefaultValue(resource));
            render.set("DisplayValue", getDisplayValue(resource));
            // A resource with OCR on and PDF off gives DefaultValue 1 with DefaultChecked checked,
            // and DisplayValue 0 with DisplayChecked null.
            render.set("DefaultChecked", toChecked(getDefaultValue(resource)));
            render.set("DisplayChecked", toChecked(getDisplayValue(resource)));
            
            // In edit mode the AD flag is shown as Yes/No text and its input is hidden; when
            // adding, the input is shown.
            if (treatment != null && treatment.equals(editMode))
            {
                render.set("flag_display_status", "none");                
                if(resource.getAclFlag())
                {
                	render.set("flag_text", "Yes");
                }
                else
                {
                	render.set("flag_text", "No");
                }
            }
            else
            {
                render.set("flag_display_status", "inline");                
            }
          
            // The AD host and URL fields are filled only for a domain with the AD flag set;
            // otherwise the AD inputs are disabled.
            if (resource.getAclFlag())
            {
            	render.set("AD_check_status", "checked");
            	render.set("activeDirUrl", escape(resource.getFileId()));
            	render.set("activeDirHost", escape(resource.getTaskName()));
            }
            else
            {
            	render.set("ADInput_status", "disabled");
	        }
        }
        else
        {
        	// With no resource, the form opens as a fresh add form: Default off, Display on and AD
        	// inputs disabled.
        	render.set("DisableFlag", "disabled");
        	render.set("DefaultValue", "0");
        	render.set("DisplayValue", "1");
        	render.set("DisplayChecked", "checked");
        	render.set("ADInput_status", "disabled");
        }
        
        render.set("FileIdModeList", WebFormHelper.buildFileIdSelectOptions(session.getDomainId()));
        render.set("error", error);
    }
    
    /**
     * Builds and renders the domain form for the current request, along with any error text set
     * earlier in the request attribute error.
     */
    public void renderDomainSetting(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String actionUrl = request.getRequestURI();
        String requestIntentType = request.getParameter("subaction");
        session.getSessionId();
        //Print out the content
        PrintWriter writer = response.getWriter();

        //get parameter  
        String treatment = request.getParameter("treatment");
        String curDomainId = request.getParameter("domainId");
        //get validate error
        Object inputErrors = request.getAttribute("error");
        String errors = null;
        FileResource resource = null;
        
        TemplateRegistry depot = TemplateLoader.getTemplates();
        
        TemplateRenderer summaryRenderer = depot.get("oe_domain_setting").createRenderer();
        
        // if it is in edit mode, get the domain object from edit-object parameter
        // if it is in error page, get the fileResouce from request  
        if (treatment != null && 
        	treatment.equals(editMode) && 
        	!requestIntentType.equals("VALIDATE_AD_DOMAIN"))
        {
        	// The VALIDATE_AD_DOMAIN subaction is excluded so that a validation in edit mode shows
        	// the posted values, not the stored domain.
        	resource = SystemDomainDao.findDomain(curDomainId);
        }
        else
        {
            String name = request.getParameter("Name");
            String defaultCheckBox = request.getParameter("Default");
            String display = request.getParameter("Display");
            String fileIdModeName = request.getParameter("FileIdMode");
            String adFlag = request.getParameter("ADDomainFlag");
            String adHost = request.getParameter("ADHost");
            String adUrl = request.getParameter("ADUrl");
            // A blank or missing Name leaves resource null, so populateForm falls back to the add
            // defaults.
            if (name != null && name.trim().length() > 0)
            {
            	resource = new FileResource();
  	            resource.setName(name);
  	            // The chosen FileIdMode name is kept in the resource's path field.
  	            resource.setPath(fileIdModeName);
  	            // A checkbox counts as on only when it is posted as "1"; an absent field, as an
  	            // unchecked box sends, means off.
  	            if (defaultCheckBox != null && defaultCheckBox.equals("1"))
  	            {
  	                resource.setOcrEnabled(true);
  	            }
  	            else
  	            {
  	                resource.setOcrEnabled(false);
  	            }
  	          
  	            if (display != null && display.equals("1"))
  	            {
  	                resource.setPdfEnabled(true);
  	            }
  	            else
  	            {
  	                resource.setPdfEnabled(false);
  	            }
  	  
  	          
  	            if (adFlag != null && adFlag.equals("1"))
  	            {
  	            	resource.setAclFlag(true);
  	            }
  	            else
  	            {
  	            	resource.setAclFlag(false);
  	            }
  	            
  	            // Host and URL go into taskName and fileId, the same fields populateForm reads
  	            // them back from.
  	            resource.setTaskName(adHost);  	            
  	            resource.setFileId(adUrl);
            }
        }

        // With no error attribute on the request, errors stays null.
        if (inputErrors != null)
        {
            errors = inputErrors.toString();
        }
        
        populateForm(summaryRenderer, session, actionUrl, treatment, resource, errors, curDomainId);                
        summaryRenderer.write(writer);
    }

    /**
     * Validate the AD domain configuration.
     * 
     * @throws Exception 
     */
    public void validateAdDomain(UserSession session, HttpServletRequest request, HttpServletResponse response)
            throws Exception 
    {           
    	// message stays null when Name is blank, so the form is shown again with no result text.
    	String message = null;
		
        String name = request.getParameter("Name");
        String adHost = request.getParameter("ADHost");
        String adUrl = request.getParameter("ADUrl");
        
        if (name != null && name.trim().length() > 0)
        {            
	        // The boolean result alone picks one of two fixed messages.
	        boolean bValidated = LdapAuthenticator.authenticateNone(name, adHost, adUrl);
	        if (bValidated)
	        {
	            message = "The Active Directory Domain is valid.";
	        }
	        else
	        {
	            message = "The Active Directory Domain is not valid.";
	        }
        }
        
        // This must be set before renderDomainSetting runs, because that method reads the
        // attribute error as the form's error text.
        request.setAttribute("error", message);
        renderDomainSetting(session, request, response);
    }    

}
