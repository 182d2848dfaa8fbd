package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FaxSettingsStore;
import asi.edms.data.UserSession;
import asi.edmsapi.AdminHelper;
import asi.edmsapi.FaxSettings;
import asi.edmsapi.LabelManager;
import asi.edmsapi.MenuBuilder;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Utility;

public class FaxConfigAction 
{
	
	private static Utility utility = null;

	private static FaxConfigAction instance= null;

	private static String lock = "block"; // used for concurrency
	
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
	
	private void init()
	{
		try
		{
			utility = Utility.getInstance();  
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void populateTemplate(TemplateRenderer renderer,UserSession userSession, HttpServletRequest request)throws Exception
	{
		String JSP_VIEW = request.getRequestURI();
		
		String ALLOWED_FILES = "txt, doc, pdf";
		
		String MAX_FILE_SIZE = "5120";
		
		String allowedFiles = null;
		
		String fileSize = null;
		
		renderer.set("COMMON_PART_MENU_SCRIPT",AdminHelper.getMenuPart(2, userSession));
		renderer.set("COMMON_PART_MENU_HEADER",AdminHelper.getMenuPart(0, userSession));
		renderer.set("COMMON_PART_MENU_FOOTER",AdminHelper.getMenuPart(1, userSession));
		renderer.set("COMMON_PART_MENU_ITEM"    , MenuBuilder.getInstance().buildMenu(4,userSession));

		LabelManager.getInstance().applyLabels(renderer, null, userSession.getLanguage());
		
		renderer.set("actionURL",JSP_VIEW);
		
		allowedFiles = FaxSettings.getInstance().getAllowedFiles();
		
		if(allowedFiles == null || (allowedFiles != null && allowedFiles.length() < 1))
		{
			allowedFiles = ALLOWED_FILES;
		}
		
		renderer.set("Fax_AllowdFiles",allowedFiles);
		renderer.set("Fax_Mode_List",buildModeOptions());
		renderer.set("Fax_DefaultMode",FaxSettings.getInstance().getDefaultMode());
		renderer.set("Fax_Port",FaxSettings.getInstance().getPort());
		renderer.set("Fax_Timeout",FaxSettings.getInstance().getTimeout());
		renderer.set("Fax_SendAreaCode",FaxSettings.getInstance().getSendAreaCode());
		renderer.set("Fax_IntCode",FaxSettings.getInstance().getIntCode());
		
		fileSize = FaxSettings.getInstance().getFileSize();
		
		if(fileSize == null || (fileSize != null && fileSize.length() < 1))
		{
			fileSize = MAX_FILE_SIZE;
		}
		
		renderer.set("Fax_FileSize",fileSize);
		renderer.set("Fax_EFaxAccount",FaxSettings.getInstance().getEFaxAccount());
	}
	
	private String buildModeOptions()throws Exception
	{
		StringBuffer options = null;
		
		String faxMode = FaxSettings.getInstance().getDefaultMode();
		
		String [] modeList = FaxSettings.getInstance().getModes();
		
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
	
	public void saveSettings(UserSession userSession, HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{
		FaxSettingsStore.getInstance().save(collectSettings(request));
	}
	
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
