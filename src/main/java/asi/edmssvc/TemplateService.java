/*
 * Shows and replaces the register-notification message body, which is kept as a file outside the
 * template registry. resolveTemplatePath builds the file path from AppConfig by joining the
 * "Default.Template.Path" directory with the file name stored under a given key.
 * handlePageTemplates renders the management page with the file text returned by readTemplate.
 * handleSendRegisterNotify writes the posted "source" text to that same file and registers the
 * template again, so the next lookup is built from the saved content.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateService
{
    private static TemplateService instance = null;
    private static String lock = "block";

    private TemplateService()
    {
        //
    }

    public static TemplateService getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized(lock)
            {
                instance = new TemplateService();
                instance.init();
            }
        }

        return instance;
    }

    private void init()
    {
    }

    
    public void handleSendRegisterNotify(UserSession sessionSetting,HttpServletRequest request,HttpServletResponse response) throws Exception
    {        
        // The posted text is written unchanged to the file and replaces its previous content.
        String template = request.getParameter("source");  
        
        String tmpName = "oe_messagebody_send_register_notify_html";
        
        String key = "Template." + tmpName;
        
        String tmpgName = resolveTemplatePath(key);
        
        writeTemplate(key, template);
        
        // The template is registered after the write, so the Template built from this path reads
        // the body as just saved.
        TemplateLoader.getTemplates().register(tmpName,new Template(tmpgName));
    }

    public void handlePageTemplates(UserSession sessionSetting, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        PrintWriter out=response.getWriter();
        TemplateRegistry pageregistry = TemplateLoader.getTemplates(); 
        String templatr = null;
        Template template = null; 
        
        template = pageregistry.get("oe_page_template_management");
         
        TemplateRenderer tpl = template.createRenderer();   
        populateTemplatePage(tpl,sessionSetting,request);
        tpl.write(out); 
    }
   
    public void populateTemplatePage(TemplateRenderer tpl,UserSession sessionSetting, HttpServletRequest request) throws Exception
    {
        tpl.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, sessionSetting));
        tpl.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, sessionSetting));
        tpl.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, sessionSetting));
        tpl.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, sessionSetting));
        LabelResources.getInstance().populateLabels(tpl, "G75.", sessionSetting.getLocale());// page specific labels
        LabelResources.getInstance().populateLabels(tpl, null, sessionSetting.getLocale());// common labels
        tpl.set("actionURL", request.getRequestURI());
 
        // This is the same config key that handleSendRegisterNotify writes to, so the page shows
        // the body last saved.
        String templatePath = "Template.oe_messagebody_send_register_notify_html";
        tpl.set("source",readTemplate(templatePath));
        
         
    }
    
    public String readTemplate(String key) throws Exception
    {
        // Get path for external template:
        String path = resolveTemplatePath(key);
        
        // Read content of external template as one long string.
        char[] buf = new char[4096];
        int cnt = 0;
        StringBuffer sb = new StringBuffer();
        FileReader reader;
        try 
        {
            reader = new FileReader(path);
        } 
        catch (FileNotFoundException fnfe) 
        {
            throw new IOException("Cannot find file:" + path);
        }
        
        // The file is read in 4096-character chunks until read returns -1 at end of file.
        while ((cnt = reader.read(buf)) > 0)
        {
            for (int i=0; i<cnt; i++)
            {
                sb.append(buf[i]);
            }
        }
        reader.close();
        String raw = new String(sb);
        byte a[] = {2, 3};
        // Replace <CR><LF> with ascii 2 and double quote with ascii 3.
        String crlfMarked = raw.replaceAll("\\r\\n", new String(a, 0, 1));
        return crlfMarked.replaceAll("\"", new String(a, 1, 1));
    }
    
    public String resolveTemplatePath(String key) throws Exception
    {
        // Get path for external template:
        AppConfig appCfg = AppConfig.getInstance();
        String templateDir = appCfg.getValue("Default.Template.Path");
        if (templateDir != null)
        {
            // Example: directory "/srv/tpl" and key value "notify.html" give
            // "/srv/tpl/notify.html". A directory that already ends in the separator does not get
            // a second one.
            String atsep = System.getProperty("file.separator");
            // Ensure it ends with a directory separator:
            if (!templateDir.endsWith(atsep))
            {
                templateDir = templateDir + atsep;
            }
        }
        return templateDir + appCfg.getValue(key);
    }
    
    public void writeTemplate(String key,String templateBody) throws Exception
    {
        String path = resolveTemplatePath(key);  
        
        // FileWriter opens the file for overwrite, not append, and uses the platform default
        // charset, the same default that readTemplate's FileReader uses.
        BufferedWriter writer = new BufferedWriter(new FileWriter(path));
        
        writer.write(templateBody);
             
        writer.close();
        
    }
}
