/*
 * Renders a document markup viewer page for a stored file, and places the files the markup system
 * needs under its root folder. renderDocument is the entry point: it loads the file by resId and
 * calls either renderMarkup or renderError, depending on whether the file extension is allowed.
 * renderMarkup picks a 2D or 3D viewer template from the extension, reads paths and URLs from
 * configuration with defaults, and maps the user's markup right to a UI profile and file
 * permission. It then copies the source file and a blank markup file into place when missing and
 * fills the template. format2D is static and is filled by loadConfig only when getInstance first
 * creates the singleton.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DocUtil;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Markup Service
 */
public class MarkupService {
	private static MarkupService instance = null;
	private Logger logger = null;
	/**
	 * String literals are interned, so this lock is the same object as every other "BLOCK" literal
	 * in the program, including the one WorkflowTaskPage locks on.
	 */
	private static String lock = "BLOCK";
	/**
	 * Filled by loadConfig; isNot2DFormat tests against format2D, so it relies on getInstance
	 * having run once.
	 */
	private static String format2D = "";
	private static String format3D = "";

	private MarkupService() {
	}

	/**
	 * Return singleton instance
	 */
	public static MarkupService getInstance() throws Exception {
		// Creation and loadConfig both run under the lock, so the formats are loaded before any
		// other caller receives the instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new MarkupService();
				instance.loadConfig();
			}
		}
		return instance;
	}

	/**
	 * Load markup format settings
	 */
	private void loadConfig() throws Exception {
		// Any failure here is only printed, leaving the formats and logger as they were.
		try {
			AppConfig appConfig = AppConfig.getInstance();
			logger = Logger.getInstance();

			// Type of document
			format2D = appConfig.getProperty("Markup.Format2D");
			format3D = appConfig.getProperty("Markup.Format3D");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public static void renderError(UserSession user, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//
		// Write template to response
		//
		try {
			PrintWriter out = response.getWriter();
			TemplateLoader.getTemplates().get("oe_document_markup_error").createRenderer().write(out);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * Expects resId in the request; a missing or non-numeric value throws, and the catch rethrows
	 * it as a ServletException. The viewer always gets user id "markup" and an empty file name
	 * prefix.
	 */
	public static void renderMarkup(UserSession user, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			//
			// Get current file information
			//
			int resourceId = Integer.parseInt(request.getParameter("resId"));
			FileData fileData = EdmsFileManager.getFileDataById(resourceId, user.domainId);
			String revisionName = fileData.getFileName();

			int revision = fileData.getRevision();
			boolean is3D = isNot2DFormat(revisionName);

			String action = markupViewName(is3D);

			PrintWriter out = response.getWriter();
			TemplateRenderer viewTemplate = TemplateLoader.getTemplates().get(action).createRenderer();

			Locale locale;
			//
			// Load markup configuration variables
			//
			String machineName = request.getServerName() + ":" + String.valueOf(request.getServerPort());
			AppConfig appConfig = AppConfig.getInstance();
			String ENVIRONMENT_ROOT = appConfig.getPropertyOrDefault("Markup.System.Path", "C:/Spicer/ViewCafe/");
			String sourceDirectory = appConfig.getPropertyOrDefault("Markup.Source.Directory", "OriginalFiles");
			String markupDirectory = appConfig.getPropertyOrDefault("Markup.Markup.Directory", "MarkupFiles");
			String codeBase = appConfig.getPropertyOrDefault("Markup.Codebase", new StringBuffer().append("http://").append(machineName).append("/edms/viewcafe").toString());
			String appServer = appConfig.getPropertyOrDefault("Markup.AppServer.Name", new StringBuffer().append("http://").append(machineName).append("/XMLServlet").toString());

			//
			// Populate revision information
			//
			String filePath = fileData.getDisplayName();
			String markupFile = WebFormHelper.markupFilePath(resourceId);
			String fileNamePrefix = "";
			locale = user.getLocale();
			String userId = "markup";

			//
			// Load markup file right.
			//
			boolean hasMarkupRight = hasMarkupRight(resourceId, user);
			//
			// Determine UI and file permissions
			//
			String UIProfile = uiProfileFor(hasMarkupRight);
			String filePermission = filePermissionFor(hasMarkupRight);

			//
			// Copy file to markup system
			//
			copySourceIfMissing(ENVIRONMENT_ROOT, filePath);
			copyTemplateIfMissing(ENVIRONMENT_ROOT, markupFile, is3D);

			//
			// Write template to response
			//
			viewTemplate.set("hostName", machineName);
			String originalFileName = DocUtils.stripPath(filePath);
			viewTemplate.set("originalFileName", originalFileName);
			viewTemplate.set("markupFileName", markupFile);
			viewTemplate.set("UIProfile", UIProfile);
			viewTemplate.set("filePermission", filePermission);
			viewTemplate.set("fileNamePrefix", fileNamePrefix);
			viewTemplate.set("userId", userId);
			viewTemplate.set("country", locale.getCountry());
			viewTemplate.set("language", locale.getLanguage());
			viewTemplate.set("originalFilePath", sourceDirectory);
			viewTemplate.set("markupFilePath", markupDirectory);
			viewTemplate.set("codebase", codeBase);
			viewTemplate.set("appServer", appServer);

			viewTemplate.write(out);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * getInstance is called before renderMarkup so that loadConfig has filled format2D by the time
	 * isNot2DFormat reads it.
	 */
	public void renderDocument(UserSession user, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//
		// Determine if markup or error template should be shown.
		//
		try {
			int i = Integer.parseInt(request.getParameter("resId"));
			FileData filedata = EdmsFileManager.getFileDataById(i, user.domainId);
			String file = filedata.getFileName();
			MarkupService instance = MarkupService.getInstance();
			if (DocUtil.isAllowedFileExtension(file)) {
				MarkupService.renderMarkup(user, request, response);
			} else {
				MarkupService.renderError(user, request, response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * Returns the text from the last dot, dot included. It returns "" when there is no dot or the
	 * only dot is at index 0: "part.v2.dwg" gives ".dwg", and ".cfg" gives "".
	 */
	private static String getExtension(String fileName) {
		int i;
		String extension = "";
		i = fileName.lastIndexOf(".");
		if (i > 0) {
			extension = fileName.substring(i);
		}
		return extension;
	}

	/**
	 * Copy source file to markup folders
	 */
	private static void copySourceIfMissing(String root, String markupFile) throws Exception {
		AppConfig appconfig = AppConfig.getInstance();
		String sourceDirectory = appconfig.getProperty("Markup.Source.Directory");
		String fs = markupFile;
		String fd = new StringBuffer().append(root).append(sourceDirectory).append("/").append(DocUtils.stripPath(markupFile)).toString();

		if (!(new File(fd)).exists()) {
			FileManager.copyAndMeasure(fd, fs);
		}
	}

	/**
	 * Copy the blank markup template when the markup file is missing
	 */
	private static void copyTemplateIfMissing(String root, String markupFile, boolean is3D) throws Exception {
		AppConfig appConfig = AppConfig.getInstance();
		String markupdirectory = appConfig.getProperty("Markup.Markup.Directory");
		String markupDir = new StringBuffer().append(root).append(markupdirectory).append("/").toString();
		String templateName = is3D ? "normal3d.xms" : "normal2d.xms";
		String templatePath = new StringBuffer().append(markupDir).append(templateName).toString();
		if (!(new File(markupFile)).exists()) {
			FileManager.copyAndMeasure(markupFile, templatePath);
		}
	}

	private static String markupViewName(boolean is3D) {
		if (is3D)
			return "oe_document_markup_3d";
		else
			return "oe_document_markup";
	}

	/**
	 * Matches by substring, so the upper-cased extension only has to occur somewhere in the
	 * format2D text. For example, ".DW" would match a list containing ".DWG". An extension not
	 * found there is treated as 3D.
	 */
	private static boolean isNot2DFormat(String fileName) {
		String extension = getExtension(fileName).toUpperCase();
		if (format2D.indexOf(extension) >= 0)
			return false;
		else
			return true;
	}

	/**
	 * A user with markup right gets UI profile "markup" and, from filePermissionFor, permission
	 * "author"; any other user gets "none" and "forced".
	 */
	private static String uiProfileFor(boolean hasMarkupRight) {
		String profile = "";
		if (hasMarkupRight)
			profile = "markup";
		else
			profile = "none";
		return profile;
	}

	private static String filePermissionFor(boolean hasMarkupRight) {
		String permission = "";
		if (hasMarkupRight)
			permission = "author";
		else
			permission = "forced";
		return permission;
	}

	/**
	 * True only when the security manager grants access code "MR" on this resource to the user
	 * within the user's domain.
	 */
	private static boolean hasMarkupRight(int resourceId, UserSession user) throws Exception {
		boolean allowed = false;
		String sUserId = user.userId;
		String sDomainId = user.domainId;
		if (EdmsSecurityManager.getInstance().canAccess(resourceId, sUserId, sDomainId, "MR")) {
			allowed = true;
		}
		return allowed;
	}
}
