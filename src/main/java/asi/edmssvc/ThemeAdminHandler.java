/*
 * Serves the theme administration page, where only a user whose login is "system" may list,
 * preview, choose, create or delete site themes. handleThemeRequest reads the treatment parameter,
 * changes stored themes through ThemeDao, picks an HTML template, fills it through
 * populateThemeTemplate and writes it to the response. Each theme has a folder named after it
 * under ThemeCssWriter.themeFolder inside the configured image base path. Creating a theme fills
 * that folder from the default theme's images and from uploads, while saving a new default
 * rewrites stylesheets and pairs the default's images with the base image folder. Paths built from
 * a theme name are checked by checkThemeDirectory before they are used.
 */
package asi.edmssvc;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

import asi.edms.data.DocStatusStyle;
import asi.edms.data.ThemeDao;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;
import asi.utility.ServletInitializer;

/**
 * This is the class of Admin Tool Page
 */

public class ThemeAdminHandler {

	private static Logger logger = null;
	private static ThemeAdminHandler instance = null;
	private static String lock = "block";

	/**
	 * The instance is created under the lock only when it is seen to be null. init also sets the
	 * shared static logger.
	 */
	public static ThemeAdminHandler getInstance() {

		if (instance == null) 
		{
			synchronized (lock) 
			{
				instance = new ThemeAdminHandler();
				instance.init();
			}
		}
		return instance;
	}

	private ThemeAdminHandler() {
	}

	private void init() 
	{
		try 
		{
			logger = Logger.getInstance();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the management or new-theme template. The current theme is the first enabled theme
	 * whose description is null or equals the session's domain id; when none matches, the loop
	 * ends on the last theme in the list. For example, with [A enabled, description d2; B enabled,
	 * description null] and domain d1, A is skipped and B is chosen. The template key color
	 * receives the colour name and colorName receives the colour code.
	 */
	private void populateThemeTemplate(TemplateRenderer template, UserSession session, 
			HttpServletRequest req, ArrayList themeList, String errorMessage) throws Exception 
	{
		String NA = "N/A";
		
		String actionURL = req.getRequestURI();

		template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper
			.buildFormOptions(2, session));
		template.set("COMMON_PART_MENU_HEADER", WebFormHelper
			.buildFormOptions(0, session));
		template.set("COMMON_PART_MENU_FOOTER", WebFormHelper
			.buildFormOptions(1, session));
		template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder
			.getInstance().getTabsHtml(4,	session));  // show tabs
		LabelResources.getInstance().populateLabels(template, null, session.getLocale());
		template.set("actionURL" ,actionURL);

		// set form properties
		if (themeList != null) 
		{
			DocStatusStyle currentTheme = new DocStatusStyle();
			
			for(int i=0; i<themeList.size(); i++) 
			{
				currentTheme = (DocStatusStyle) themeList.get(i);	
				if ((currentTheme.isEnabled()) && ((currentTheme.getDescription()==null)||(currentTheme.getDescription().equals(session.getDomainId()))))
					break;
			}

			if (currentTheme != null) 
			{
				
				template.set("themelist", buildThemeOptions(themeList, session.getDomainId()));
				template.set("color", currentTheme.getColorName());
				template.set("colorName", currentTheme.getColorCode());
				template.set("themeName", currentTheme.getThemeName().trim());
			}
		}
			
				
		// A null error message yields an empty script, so the page shows no alert.
		template.set("errorMsg",buildAlertScript(errorMessage));
	}
	
	private void populateAdminTemplate(TemplateRenderer template, UserSession session, HttpServletRequest req) throws Exception 
	{
		String NA= "N/A";
		
		String actionURL = req.getRequestURI();

		template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper
			.buildFormOptions(2, session));
		template.set("COMMON_PART_MENU_HEADER", WebFormHelper
			.buildFormOptions(0, session));
		template.set("COMMON_PART_MENU_FOOTER", WebFormHelper
			.buildFormOptions(1, session));
		template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder
			.getInstance().getTabsHtml(4,	session));  // show tabs
		LabelResources.getInstance().populateLabels(template, null, session.getLocale());
		template.set("actionURL" ,actionURL);
		template.set("UserName", session.getFullName());
		template.set("admintool", "System Theme Management");

	}
	
	/**
	 * Builds one option per theme, valued by its display order. It marks an option selected with
	 * the same test populateThemeTemplate uses, so more than one may be marked. For example, an
	 * enabled theme Blue with display order 3 and a null description gives <option value='3'
	 * selected >Blue</option>.
	 */
	private String buildThemeOptions(ArrayList themeList, String siteId) 
	{
		DocStatusStyle ds = new DocStatusStyle();
		StringBuffer optionsHtml = new StringBuffer("");

		for(int i=0; i<themeList.size(); i++) 
		{
			ds = (DocStatusStyle) themeList.get(i);
			optionsHtml.append("<option value='").append(ds.getDisplayOrder());
			optionsHtml.append("' ");
			if ((ds.isEnabled()) && ((ds.getDescription()==null)||(ds.getDescription().equals(siteId))))
				optionsHtml.append(" selected ");
			optionsHtml.append(">");
			optionsHtml.append(ds.getThemeName());
			optionsHtml.append("</option>");
		}
		return optionsHtml.toString();
	}
	
	/**
	 * Wraps the message in a JavaScript alert call; for example, "Bad" becomes alert('Bad');.
	 */
	private String buildAlertScript(String error) {
		
		if (error == null) return "";
		else return new StringBuffer().append("alert('").append(error).append("');").toString();		
	}

	/**
	 * Returns 1 only when the trimmed login equals "system", otherwise 0.
	 */
	private int getSystemFlag(String login) 
	{
		int toReturn = 0 ;
		if (login.trim().equals("system")) toReturn = 1; 
		return toReturn;
	}

	/**
	 * Non-system users get the not-authorized page whatever the treatment. refresh only changes
	 * enabled flags in a freshly loaded list, marking the theme whose display order equals the
	 * themeList parameter, so the page previews the choice without storing it. save stores that
	 * choice, refreshes the page builder's theme, rewrites stylesheets, reloads the list and runs
	 * restoreDefaultTheme. create and delete reload the list afterwards so the page shows their
	 * result, and any other treatment just lists the themes.
	 */
	public void handleThemeRequest(UserSession session,
			HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		String tcode = request.getParameter("treatment");
		String errorMsg = null;

		PrintWriter out = response.getWriter();	
		TemplateRenderer template = null;
		Template codeTemplate = null;
		TemplateRegistry codeTemplates = TemplateLoader.getTemplates();
		ArrayList themeList = null;
		
		// This list is loaded on every request, and most branches reload it after their change.
		themeList = ThemeDao.getInstance().getAllThemes(); // list of available themes
		if (getSystemFlag(session.getUserLogin()) == 0) // not "system" user
	    {
			template = codeTemplates.get("admin_tool_not_authorized").createRenderer();
			populateAdminTemplate(template, session, request);
	    }
		else
		{
			if (tcode != null && tcode.equals("refresh")) 
			{
				themeList = ThemeDao.getInstance().getAllThemes(); // list of available themes
				// A missing or non-numeric themeList parameter throws here, and the exception
				// leaves handleThemeRequest.
				int orderNumber = Integer.parseInt(request.getParameter("themeList"));
				DocStatusStyle dss = null;
				
				for (int i=0; i<themeList.size(); i++)
				{
					dss = (DocStatusStyle) themeList.get(i);
					if (dss.getDisplayOrder() == orderNumber) dss.setEnabledFlag((byte)1);
					else dss.setEnabledFlag((byte)0);
				}
				codeTemplate = codeTemplates.get("oe_system_theme_management");
			} 
			else if (tcode != null && tcode.equals("save")) 
			{
				int orderNumber = Integer.parseInt(request.getParameter("themeList"));
				// The default is stored first; restoreDefaultTheme then picks the default by
				// enabled flag from the list reloaded after setDefaultTheme.
				ThemeDao.getInstance().setDefaultTheme(orderNumber);
				HtmlPageBuilder.refreshTheme();
				ThemeCssWriter.getInstance().writeStylesheets();
				themeList = ThemeDao.getInstance().getAllThemes();
				restoreDefaultTheme(themeList);
				codeTemplate = codeTemplates.get("oe_system_theme_management");
			}
			else if (tcode != null && tcode.equals("show_create")) 
			{
				codeTemplate = codeTemplates.get("oe_system_theme_new");
			}
			else if (tcode != null && tcode.equals("create")) 
			{
				errorMsg = tryCreateTheme(session, request, response, themeList);
				themeList = ThemeDao.getInstance().getAllThemes();
				// A creation error keeps the user on the new-theme form with the alert, while
				// success returns to the management page.
				if (errorMsg == null)
					codeTemplate = codeTemplates.get("oe_system_theme_management");
				else
					codeTemplate = codeTemplates.get("oe_system_theme_new");
			}
			else if (tcode != null && tcode.equals("delete")) 
			{
				errorMsg = deleteTheme(session, request, response);
				themeList = ThemeDao.getInstance().getAllThemes();
				codeTemplate = codeTemplates.get("oe_system_theme_management");
			}
			else
			{
				themeList = ThemeDao.getInstance().getAllThemes();
				codeTemplate = codeTemplates.get("oe_system_theme_management");
			}

			template = codeTemplate.createRenderer();
			populateThemeTemplate(template, session, request, themeList, errorMsg);
		}
	    template.write(out);
	}

	/**
	 * Deletes the theme whose display order is in themeList unless ThemeDao reports it as the
	 * default, then removes its folder. Returns null on success and a refusal message for the
	 * default theme. Any exception, including a bad themeList value, returns a generic message.
	 */
	private String deleteTheme(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		String resutlMessage = null;
		
		try 
		{			
			int orderNum = Integer.parseInt(request.getParameter("themeList"));
			if (!ThemeDao.getInstance().isDefaultTheme(orderNum)) // the default theme cannot be deleted
			{
				String themeName = ThemeDao.getInstance().deleteTheme(orderNum);
				deleteThemeDirectory(themeName);
			}
			else
			{
				resutlMessage = "You cannot delete default theme. Choose another theme you would like to be default and save it.";
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			resutlMessage = "Sorry, some problem were met during deletion";
		}
		return resutlMessage;
	}
	
	/**
	 * If the name resolves outside the themes folder, checkThemeDirectory throws and the catch
	 * below prints it. In that case no folder is removed, and the exception does not reach
	 * deleteTheme.
	 */
	private void deleteThemeDirectory(String themeName) throws Exception 
	{
		try
		{
		ServletContext context = ServletInitializer.getInstance().getServletContext();
		AppConfig appConfig = AppConfig.getInstance();
		
		String themeBaseDir = context.getRealPath("/" + appConfig.getString("Image.Path.Base"));
				
		String themeDirectory = themeBaseDir + File.separatorChar + ThemeCssWriter.themeFolder + File.separatorChar + themeName.trim();
		checkThemeDirectory(themeBaseDir, themeDirectory);
		
		File uploadedThemeDir = new File(themeDirectory);
	    FileManager.deleteDirectory(uploadedThemeDir);
		uploadedThemeDir = null;
		}
		catch(Exception e) 
		{
		e.printStackTrace();
		}
	}
	
	/**
	 * Maps the result of createThemeFromUpload to a message for the page. The duplicate-name
	 * message is kept and any other non-null result becomes null. A null result or an exception
	 * becomes the generic failure message.
	 */
	private String tryCreateTheme(UserSession session, HttpServletRequest request, 
			HttpServletResponse response, ArrayList themeList) throws Exception 
	{
		String errorMsg = null;
		
		try 
		{
			errorMsg = createThemeFromUpload(request, session, themeList);
			if (errorMsg == null)
				errorMsg = "Sorry, some problem were met during creation";
			else if (!errorMsg.equals("Theme with such name already exist in the system. Choose another name."))
				errorMsg = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			errorMsg = "Sorry, some problem were met during creation";
		}
		return errorMsg;
	}
	
	/**
	 * Reads the multipart form: the text fields themeName, baseColor and colorName, and the file
	 * fields pic_main, login_right, oe2_logo and openedms. Other fields are ignored, and a
	 * repeated field keeps its last value. colorName stays "N/A" when it is not sent.
	 */
	private String createThemeFromUpload(
			HttpServletRequest request, UserSession session, ArrayList themeList) throws Exception 
	{
		int itemCounter = 0;

		String themeName = null;
		String baseColor = null;
		String colorName = "N/A";
		String imageName = null;

		FileItem pic_main = null,
		login_right = null,
		oe2_logo = null,
		openedms = null;

		List items = null;
		String item = null;
		String value = null;
		FileItem fi = null;

		DiskFileUpload upload = WebFormHelper.createUploadHandler();
		upload.setHeaderEncoding("UTF-8");

		try
		{
			items = upload.parseRequest(request);
		}
		catch(FileUploadException e)
		{
			e.printStackTrace();
			Logger.getInstance().logError("unable to parse request. ", e);
		}

		Iterator iter = items.iterator();

		while (iter.hasNext()) 
		{
			FileItem fileItem = (FileItem)iter.next();
			if (fileItem.isFormField()) 
			{
				item = fileItem.getFieldName();
				value = fileItem.getString();

				if (item.equals("themeName")) 
				{
					themeName = value;
				} 
				else if (item.equals("baseColor")) 
				{
					baseColor = value;
				} 
				else if (item.equals("colorName")) 
				{
					colorName = value;
				}
			} 
			else 
			{
				item = fileItem.getFieldName();

				if (item.equals("pic_main")) 
				{
					pic_main = fileItem;
				} 
				else if (item.equals("login_right")) 
				{
					login_right = fileItem;
				}
				if (item.equals("oe2_logo"))  	oe2_logo = fileItem;
				if (item.equals("openedms"))  		openedms = fileItem;
			}
		}

		// The name check comes after the whole form is read, because the name arrives as one of
		// the parts.
		if (ThemeDao.getInstance().themeNameExists(themeName)) 
		{
			return "Theme with such name already exist in the system. Choose another name.";
		}
		else
		{
		
			ServletContext context = ServletInitializer.getInstance().getServletContext();
			AppConfig appConfig = AppConfig.getInstance();
			
	
			String themeBaseDir = context.getRealPath("/" + appConfig.getString("Image.Path.Base"));
			
			String themeDirectory = themeBaseDir + File.separatorChar + ThemeCssWriter.themeFolder + File.separatorChar + themeName.trim();
			// Throws IOException before any folder is made when the trimmed name leads outside the
			// themes folder; tryCreateTheme turns that into the generic message.
			checkThemeDirectory(themeBaseDir, themeDirectory);
			
			File uploadedThemeDir = new File(themeDirectory);
			uploadedThemeDir.mkdir();
	
			uploadedThemeDir = null;
			
			// Runs before the uploads are saved, so each uploaded image is written after this step
			// under its fixed name.
			copyDefaultThemeFiles(themeBaseDir, themeDirectory, themeList);
	
			if (pic_main != null) saveUploadedFile(themeDirectory, pic_main, "pic_main.jpg");
			if (login_right != null) saveUploadedFile(themeDirectory, login_right, "login_right.gif");
			if (oe2_logo != null) saveUploadedFile(themeDirectory, oe2_logo, "oe2_logo.gif");
			if (openedms!= null) saveUploadedFile(themeDirectory, openedms, "openedms.gif");
			
			// The theme is stored only after its folder and images are in place. The result is
			// returned unchanged for tryCreateTheme to interpret.
			String errorMsg = saveTheme(themeName, baseColor, colorName, session.getDomainId());
			
			return errorMsg;
		}
	}

	/**
	 * Compares canonical paths, which resolve . and .. segments, against the themes folder plus a
	 * trailing separator. For example, with themes folder /img/T, the name Blue gives /img/T/Blue
	 * and passes, while ../x gives /img/x and throws.
	 */
	private void checkThemeDirectory(String themeBaseDir, String themeDirectory) throws IOException
	{
		File themesDir = new File(themeBaseDir + File.separatorChar + ThemeCssWriter.themeFolder);
		String themesPath = themesDir.getCanonicalPath() + File.separator;
		if (!new File(themeDirectory).getCanonicalPath().startsWith(themesPath))
			throw new IOException("Invalid theme name: " + themeDirectory);
	}

	/**
	 * Takes the last theme in the list with enabled flag 1 as the default and pairs its folder's
	 * images with the new theme folder.
	 */
	private void copyDefaultThemeFiles(String themeBaseDir, String themeDirectory, ArrayList themeList)
	{
		String defaultThemeName = null;

		DocStatusStyle ds = null;
		for(int i=0; i<themeList.size(); i++) 
		{
			ds = (DocStatusStyle) themeList.get(i);
			if (ds.getEnabledFlag() == 1)
			{
				defaultThemeName = ds.getThemeName();
			}
		}
		String defaultThemeDirectory = themeBaseDir + File.separatorChar + ThemeCssWriter.themeFolder + File.separatorChar + defaultThemeName.trim();
		copyThemeImages(defaultThemeDirectory, themeDirectory);
	}

	/**
	 * Finds the default theme the same way as copyDefaultThemeFiles and pairs its images with the
	 * base image folder itself. Any failure, such as the list having no enabled theme, is printed
	 * and ignored.
	 */
	private void restoreDefaultTheme(ArrayList themeList)
	{
		try
		{
			String defaultThemeName = null;

			DocStatusStyle ds = null;
			for(int i=0; i<themeList.size(); i++) 
			{
				ds = (DocStatusStyle) themeList.get(i);
				if (ds.getEnabledFlag() == 1)
				{
					defaultThemeName = ds.getThemeName();
				}
			}

			ServletContext context = ServletInitializer.getInstance().getServletContext();
			AppConfig appConfig = AppConfig.getInstance();
			String themeBaseDir = context.getRealPath("/" + appConfig.getString("Image.Path.Base"));
			
			String defaultThemeDirectory =
			themeBaseDir + File.separatorChar + ThemeCssWriter.themeFolder + File.separatorChar + defaultThemeName.trim();

			copyThemeImages(defaultThemeDirectory, themeBaseDir);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For each of four fixed image names, calls FileManager.copyAndMeasure with the path under the
	 * second folder first and the path under the first folder second. A failure stops the
	 * remaining copies and is printed.
	 */
	private void copyThemeImages(String baseDir, String themeDirectory)
	{
		try
			{
			String name_main = File.separatorChar + "pic_main.jpg";
			String name_right = File.separatorChar + "login_right.gif";
			String image_snr =  File.separatorChar + "oe2_logo.gif";
			String image_snr2 =  File.separatorChar + "openedms.gif";
	
			FileManager.copyAndMeasure(themeDirectory + name_main, baseDir + name_main);
			FileManager.copyAndMeasure(themeDirectory + name_right, baseDir + name_right);
			FileManager.copyAndMeasure(themeDirectory + image_snr, baseDir + image_snr);
			FileManager.copyAndMeasure(themeDirectory + image_snr2, baseDir + image_snr2);
			
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}

	}
	
	/**
	 * Writes only when the client-side file name has more than one character, so a file field sent
	 * with no chosen file is skipped. Write errors are printed, and the theme is still saved.
	 */
	private void saveUploadedFile(String themeDirectory, FileItem fileItem, String fileName) 
	{
		try
		{
			if (fileItem.getName().length() > 1)
			{
				fileItem.write( new File( themeDirectory + File.separatorChar + fileName) );		
				fileItem = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null or blank colour name is stored as "color". New themes start disabled and keep the
	 * creating domain id in their description, which is the value the selection test in
	 * populateThemeTemplate and buildThemeOptions compares.
	 */
	private String saveTheme( String themeName, String baseColor, String colorName, String siteId) throws Exception 
	{
		DocStatusStyle ds = new DocStatusStyle();
		ds.setThemeName( themeName );
		ds.setColorCode( baseColor );
		if (colorName==null||(colorName!=null&&colorName.length()<1)) colorName = "color";
		ds.setColorName( colorName );
		ds.setEnabledFlag((byte)0);
		ds.setDescription(siteId);
		
		return (ThemeDao.getInstance()).insertTheme(ds);
	}
}
