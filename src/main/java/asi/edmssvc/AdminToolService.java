/*
 * Renders the administration tool page. handleAdminPage loads the templates, creates a renderer
 * for the "oe_admin_tool" template, and fills it through populateMenuParts with menu fragments,
 * "G62." labels, the request URI and flags read from AppConfig. It then writes and flushes the
 * HTML to the response writer. getInstance creates the one shared instance on first use, and init
 * only acquires the logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserSession;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

/**
 * Service class for administration tools.
 */
public class AdminToolService
{

	/**
	 * Shared instance handed out by getInstance; it stays null until the first call, which creates
	 * it inside the block synchronized on lock.
	 */
	private static AdminToolService instance = null;
	private static String lock = "block";
	
	private TemplateRegistry templates = null;
	private Template template = null;
	private TemplateRenderer page = null;
	private Logger logger = null;
	
	private AdminToolService()
	{
		
	}
	
	private void init()
		throws Exception
	{
		logger = Logger.getInstance();
	}
	
	public static AdminToolService getInstance()
		throws Exception
	{
		if( instance == null )
		{
	        synchronized( lock )
	        {
	           	instance = new AdminToolService();
	           	instance.init();
	        }
		}
	    
		return instance;
	}

    /**
     * Fills every placeholder the admin template uses except the template itself. The three
     * buildFormOptions calls differ only in their mode argument (2, 0, 1), which feed the script,
     * header and footer slots. The tab strip comes from HtmlPageBuilder with argument 4.
     */
    private void populateMenuParts( TemplateRenderer page, UserSession session, HttpServletRequest request ) throws Exception
    {
    	page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2, session) );
        page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0, session) );
        page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1, session) );
        page.set("COMMON_PART_MENU_ITEM", asi.edmsapi.HtmlPageBuilder.getInstance().getTabsHtml(4, session));
        
        // set labels and parameters
        LabelResources.getInstance().populateLabels( page, "G62.", session.getLocale() );
    	
        String actionURL = request.getRequestURI();
        
        page.set( "actionURL", actionURL );

        // oeReport is set only when the property equals "yes" in any letter case, for example
        // "YES". Otherwise the placeholder is left unset rather than set to an empty value.
        String oeReportValue = AppConfig.getInstance().getProperty("OEReport");
        if (oeReportValue != null && oeReportValue.equalsIgnoreCase("yes"))
           page.set("oeReport", oeReportValue);

		String wfFlag = AppConfig.getInstance().getProperty( "Workflow" );
		// The two workflow placeholders always get opposite values. "TRUE" in any case gives
		// showWorkflow "inline" and hideWorkflow "none". A missing property or any other value
		// gives the reverse.
		if ( wfFlag != null && wfFlag.equalsIgnoreCase("TRUE") )
		{
			page.set("showWorkflow", "inline");
			page.set("hideWorkflow","none");
		}
		else
		{
			page.set("showWorkflow","none");
			page.set("hideWorkflow","inline");
		}

    }
    
    public void handleAdminPage( UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        PrintWriter out = response.getWriter();
		// Templates are loaded on every call, before the registry lookup. The "oe_admin_tool"
		// entry must be present for createRenderer to be reached.
		TemplateLoader.load();
        TemplateRenderer page = ( TemplateLoader.getTemplates().get("oe_admin_tool")).createRenderer();
        populateMenuParts( page, session, request );
        // The writer is flushed after rendering so the page is pushed to the client before the
        // method returns.
        page.write( out );
        out.flush();
     }
    
    
}
