/*
 * Renders the fax settings page from values held by FaxManager and saves edited settings through
 * SystemConfig. handleRequest fills the "oe_fax_confg" template. saveSettings gathers eight
 * request parameters into a table and hands them to SystemConfig.saveAll in one call. Allowed file
 * types and file size fall back to fixed defaults when FaxManager returns nothing for them.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.SystemConfig;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.FaxManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class FaxConfigAction 
{
	
	private static Logger logger = null;

	private static FaxConfigAction instance= null;

	private static String lock = "block"; // used for concurrency
	
	/**
	 * Creates the shared instance on first use and runs init to fetch the logger.
	 */
	public static FaxConfigAction getInstance()
	{
		if(instance == null)
		{
			synchronized (lock)
			{
				instance = new FaxConfigAction();

				instance.init();
			}
		}
		return instance;
	}
	
	private FaxConfigAction()
	{
		
	}
	
	/**
	 * A failure is printed and leaves logger null.
	 */
	private void init()
	{
		try
		{
			logger = Logger.getInstance();  
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Menu parts and labels are set before the fax values. A null or empty allowed-files or size
	 * value is replaced by "txt, doc, pdf" or "5120"; the other fax values go to the template
	 * exactly as FaxManager returns them.
	 */
	private void populateTemplate(TemplateRenderer renderer,UserSession userSession, HttpServletRequest request)throws Exception
	{
		String JSP_VIEW = request.getRequestURI();
		
		String ALLOWED_FILES = "txt, doc, pdf";
		
		String MAX_FILE_SIZE = "5120";
		
		String allowedFiles = null;
		
		String fileSize = null;
		
		renderer.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2, userSession));
		renderer.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0, userSession));
		renderer.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1, userSession));
		renderer.set("COMMON_PART_MENU_ITEM"    , HtmlPageBuilder.getInstance().getTabsHtml(4,userSession));

		LabelResources.getInstance().populateLabels(renderer, null, userSession.getLocale());
		
		renderer.set("actionURL",JSP_VIEW);
		
		allowedFiles = FaxManager.getInstance().getAllowedFiles();
		
		if(allowedFiles == null || (allowedFiles != null && allowedFiles.length() < 1))
		{
			allowedFiles = ALLOWED_FILES;
		}
		
		renderer.set("Fax_AllowdFiles",allowedFiles);
		renderer.set("Fax_Mode_List",buildModeOptions());
		renderer.set("Fax_DefaultMode",FaxManager.getInstance().getDefaultMode());
		renderer.set("Fax_Port",FaxManager.getInstance().getPort());
		renderer.set("Fax_Timeout",FaxManager.getInstance().getTimeout());
		renderer.set("Fax_SendAreaCode",FaxManager.getInstance().getSendAreaCode());
		renderer.set("Fax_IntCode",FaxManager.getInstance().getIntCode());
		
		fileSize = FaxManager.getInstance().getFileSizeLimit();
		
		if(fileSize == null || (fileSize != null && fileSize.length() < 1))
		{
			fileSize = MAX_FILE_SIZE;
		}
		
		renderer.set("Fax_FileSize",fileSize);
		renderer.set("Fax_EFaxAccount",FaxManager.getInstance().getEFaxAccount());
	}
	
	/**
	 * Builds one <option> per mode from FaxManager, trimmed, and marks the one equal to the
	 * trimmed default mode as selected. For example, modes " A" and "B" with default "A " select
	 * the first. A null mode list yields an empty string.
	 */
	private String buildModeOptions()throws Exception
	{
		StringBuffer options = null;
		
		String faxMode = FaxManager.getInstance().getDefaultMode();
		
		String [] modeList = FaxManager.getInstance().getFaxModes();
		
		if(faxMode != null)
		{
			faxMode = faxMode.trim();
		}
		
		if(modeList != null)
		{
			options = new StringBuffer();
			
			for(int i = 0; i < modeList.length; i++)
			{
				options.append("<option value='");
				
				options.append(modeList[i].trim());
				options.append("'");
				
				if(modeList[i] != null && modeList[i].trim().equals(faxMode))
				{	
					options.append(" selected ");
				}
				options.append(">");
				options.append(modeList[i].trim());
				
				options.append("</option>");
			}
		}
		
		if(options == null)
		{
			return "";
		}
		
		return options.toString();
	}
	
	public void handleRequest(UserSession userSession, HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{	
		PrintWriter pw = response.getWriter();

		TemplateRegistry templateRegistry = TemplateLoader.getTemplates();

		TemplateRenderer renderer = null;
		
		renderer = templateRegistry.get("oe_fax_confg").createRenderer();

		populateTemplate(renderer,userSession,request);

		renderer.write(pw);
	}
	
	/**
	 * Persists whatever the form submitted; empty fields are stored as empty strings rather than
	 * skipped.
	 */
	public void saveSettings(UserSession userSession, HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{
		SystemConfig.getInstance().saveAll(collectSettings(request));
	}
	
	/**
	 * Hashtable rejects null values, which is why every value comes through getParameterValue.
	 */
	private Hashtable collectSettings(HttpServletRequest request)throws Exception
	{
		Hashtable settings = new Hashtable();
		
		settings.put("Fax_AllowdFiles",getParameterValue(request,"Fax_AllowdFiles"));
		
		settings.put("Fax_DefaultMode",getParameterValue(request,"Fax_DefaultMode"));
		
		settings.put("Fax_Port",getParameterValue(request,"Fax_Port"));
		
		settings.put("Fax_Timeout",getParameterValue(request,"Fax_Timeout"));
		
		settings.put("Fax_SendAreaCode",getParameterValue(request,"Fax_SendAreaCode"));
		
		settings.put("Fax_IntCode",getParameterValue(request,"Fax_IntCode"));
		
		settings.put("Fax_FileSize",getParameterValue(request,"Fax_FileSize"));
		
		settings.put("Fax_EFaxAccount",getParameterValue(request,"Fax_EFaxAccount"));
		
		return settings;
	}

	/**
	 * Returns the trimmed value, or "" when the parameter is missing or empty, so the result is
	 * never null. A blank value also trims to "".
	 */
	private String getParameterValue(HttpServletRequest request, String name)throws Exception
	{
		String value = request.getParameter(name);
		
		if(value == null || (value != null && value.equals("")))
		{
			return "";
		}
		
		return value.trim(); 
	}
}
