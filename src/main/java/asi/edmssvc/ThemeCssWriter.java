/*
 * Renders the theme stylesheets from templates using the default theme's color and writes them
 * into the web application's assets folder. getInstance builds and initialises a fresh writer on
 * every call, so each use rereads the assets path and color before writeStylesheets writes
 * base.css from base_css and s.css from s_css.
 */
package asi.edmssvc;

import asi.edms.data.ThemeDao;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ServletInitializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.ServletContext;

public class ThemeCssWriter
{
    public static String themeFolder = "theme";
    private static String baseCssFile = "base.css";
    private static String sCssFile = "s.css";
    private static String assetsFolder = "assets";
    /**
     * Kept when init fails before reading the default theme's color.
     */
    private String baseThemeColor = "#FF6900";
    private String assetsPath = null;
    private static ThemeCssWriter instance = null;
    private static String lock = "block";

    public static ThemeCssWriter getInstance()
    {
        synchronized (lock)
        {
            instance = null;
            instance = new ThemeCssWriter();
            instance.init();
        }
        return instance;
    }

    private void init()
    {
        try
        {
            // Load Theme Color
        	ServletContext sc = ServletInitializer.getInstance().getServletContext();
            // Resolved through the servlet context to the file system path of /assets in the
            // deployed application; it stays null if init fails before this line.
            assetsPath = sc.getRealPath(new StringBuffer("/").append(assetsFolder).toString());
            ThemeDao.getInstance();
            baseThemeColor = ThemeDao.getDefaultTheme().getColorCode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void writeStylesheets()
    {
        // The two files are written one after the other; an exception from the first, such as a
        // missing template, skips the second and is only printed.
        try
        {
        	// Generate base.css
            writeThemeCss("base_css", baseCssFile);
            // Generate s.css
            writeThemeCss("s_css", sCssFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
	 * @param templateName name of the stylesheet template
	 * @param fileName file written in the assets folder
	 * @throws Exception
	 */
	private void writeThemeCss(String templateName, String fileName) throws Exception
	{
		Template template = null;
		TemplateRegistry templateRegistry = TemplateLoader.getTemplates();
		FileWriter fileWriter = null;
		TemplateRenderer tr = templateRegistry.get(templateName).createRenderer();
		// base_theme_color is the only placeholder filled.
		tr.set("base_theme_color", baseThemeColor);
		try
		{
			// Write the rendered stylesheet
			String baseCssFile = new StringBuffer().append(assetsPath).append(File.separatorChar).append(fileName).toString();
			// FileWriter truncates an existing file, so each run replaces the stylesheet; a write
			// failure is only printed.
			BufferedWriter output = new BufferedWriter(new FileWriter(baseCssFile));
			output.write(tr.toString());
			output.close();
		}
		catch (IOException e)
		{
			// Signal Write Error
			e.printStackTrace();
		}
	}
}
