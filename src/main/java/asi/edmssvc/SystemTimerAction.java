/*
 * Serves the system timer settings. renderTimerConfig shows the oe_systemtimer_config form with
 * the current SystemTimer value from StatusCache, and saveTimerConfig stores a posted non-blank
 * SystemTimer through SystemConfig. resetServer and restartServer stop and start the HttpServer
 * timer service, and none of these three writes to the response. The object is a singleton created
 * on first use, whose initService sets the shared logger.
 */
package asi.edmssvc;

import asi.edms.data.StatusCache;
import asi.edms.data.SystemConfig;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.HttpServer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemTimerAction 
{
    /**
     * The logger is static, and it stays null if Logger.getInstance fails.
     */
    private static Logger logger = null;
    private static SystemTimerAction instance = null;
    private static String lock = "block";

    
    private SystemTimerAction() 
    {
    }
  
    public static SystemTimerAction getInstance()
    {
        if (instance == null)
        {
            synchronized(lock)
            {
                instance = new SystemTimerAction();
                instance.initService();
            }
        }
        
        return instance;
    }
        
    /**
     * A failure to get the logger is printed and not rethrown, so getInstance does not pass it on.
     */
    private void initService()
    {
        try
        {
            logger = Logger.getInstance();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    
    /**
     * Fills the menus (tab 4), labels and action URL, then the SystemTimer field.
     */
    private void fillTimerConfig(TemplateRenderer summaryRenderer, UserSession session, HttpServletRequest request) throws Exception 
    {        
        String actionUrl = request.getRequestURI();
        summaryRenderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));        
        summaryRenderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));        
        summaryRenderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));        
        summaryRenderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
        
        LabelResources.getInstance().populateLabels(summaryRenderer, null, session.getLocale());        
        summaryRenderer.set("actionURL", actionUrl);        
        String param = "SystemTimer";
        String paramValue = StatusCache.getValue("SystemTimer");
        // An absent or empty cached value leaves the SystemTimer field as the template has it.
        if (paramValue != null && paramValue.length() > 0)
        {
            summaryRenderer.set(param, paramValue);
        }        
    }
            
    /**
     * Render the system timer settings page.
     * 
     * @throws Exception 
     */
    public void renderTimerConfig(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {                
        PrintWriter writer = response.getWriter();
        TemplateRegistry depot = TemplateLoader.getTemplates();
                
        TemplateRenderer summaryRenderer = depot.get("oe_systemtimer_config").createRenderer();
        
        fillTimerConfig(summaryRenderer, session, request);                
        
        summaryRenderer.write(writer);
    } 
        
    /**
     * Save system timer setting.
     * 
     * @throws Exception 
     */
    public void saveTimerConfig(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {                
        Hashtable settings = null;
        settings = readTimerParameter(request);
        
        // Nothing is saved when the parameter is missing or blank.
        if (settings != null)
        {
            SystemConfig.getInstance().saveAll(settings);
        }
    }
    
    /**
     * Only stops the timer service; restartServer starts it again from AppConfig's configuration.
     */
    public void resetServer(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        HttpServer.stopTimerService();
    }
    
    public void restartServer(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {        
        HttpServer.initTimerService(AppConfig.getConfig());
    }
    
    /**
     * Returns a one-entry table mapping SystemTimer to the raw value, or null when the value is
     * missing or whitespace; for example, "  " trims to length 0 and gives null, while " 30 " is
     * stored untrimmed.
     */
    private Hashtable readTimerParameter(HttpServletRequest request) throws Exception
    {        
        Hashtable params = null;
        String key = "SystemTimer";
        String param = request.getParameter(key);

        if (param != null && param.trim().length() > 0)
        {
            params = new Hashtable();
            params.put(key, param);
        }
        
        return params;
    }
}
