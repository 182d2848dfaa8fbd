/*
 * Shows and saves the session timeout setting. showSessionConfig fills the session config template
 * with the menu parts, the labels, the form action and the current SessionTimeout read from
 * StatusCache, falling back to "10" when no value is cached. saveSessionTimeout takes a submitted
 * non-blank value and writes it through SystemConfig.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.StatusCache;
import asi.edms.data.SystemConfig;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 * @file SessionConfigController.java
 * @brief this class is to process session config
 */
public class SessionConfigController {
    private SessionConfigController() {
    }

    private static SessionConfigController instance =
        null;
    private static Logger logger = null;
    private static String lock = "block";

    /**
     * The first call that finds no instance creates it and fills the static logger shared by all
     * calls.
     */
    public static SessionConfigController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new SessionConfigController();
                instance.loadConfig();
            }
        }
        return instance;
    }

    /**
     * A failed logger lookup is printed and swallowed, which leaves logger null.
     */
    private void loadConfig() {
        try {
            logger = Logger.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void fillSessionConfig(TemplateRenderer renderer,
            UserSession userSession, HttpServletRequest request)
            throws Exception {
        String treatment = request.getRequestURI();
        String defaultTimeout = "10";
        renderer.set("COMMON_PART_MENU_SCRIPT",
                WebFormHelper.buildFormOptions(
                        2, userSession));
        renderer.set("COMMON_PART_MENU_HEADER",
                WebFormHelper.buildFormOptions(
                        0, userSession));
        renderer.set("COMMON_PART_MENU_FOOTER",
                WebFormHelper.buildFormOptions(
                        1, userSession));
        renderer.set(
                "COMMON_PART_MENU_ITEM",
                HtmlPageBuilder.getInstance().getTabsHtml(
                        4,
                        userSession));

        LabelResources.getInstance().populateLabels(renderer,
            null, userSession.getLocale());
        renderer.set("actionURL", treatment);
        // The same key names both the cached value and the template field, and readSessionTimeout
        // uses it as the form parameter name too.
        String key = "SessionTimeout";
        String sessionTimeout = StatusCache.getValue(key);
        // A null or empty cached value falls back to the default of "10".
        if (sessionTimeout != null && sessionTimeout.length() > 0) {
            renderer.set(key, sessionTimeout);
        } else {
            renderer.set(key, defaultTimeout);
        }

    }
    
    public void showSessionConfig(UserSession userSession,
        HttpServletRequest request, HttpServletResponse response)throws Exception {
        PrintWriter out = response.getWriter();
        TemplateRegistry templates = TemplateLoader.getTemplates();
        Template pageTemplate = null;
        pageTemplate = templates.get("oe_session_config");
        TemplateRenderer renderer = pageTemplate.createRenderer();
        fillSessionConfig(renderer, userSession, request);
        renderer.write(out);
    }
    
    /**
     * Blank or missing input leaves the configuration unchanged, and no response body is written
     * on either path.
     */
    public void saveSessionTimeout(UserSession userSession,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception{
        Hashtable configInfo = null;
        configInfo = readSessionTimeout(request);
        if (configInfo != null) {
            SystemConfig.getInstance().saveAll(configInfo);
        }
    }
    
    /**
     * Returns a one-entry table mapping SessionTimeout to the submitted value, or null when the
     * parameter is missing or only whitespace. The value is stored untrimmed, so " 15 " is saved
     * as " 15 ".
     */
    private Hashtable readSessionTimeout(HttpServletRequest request)
            throws Exception {
        Hashtable configInfo = null;
        String key = "SessionTimeout";
        String value = request.getParameter(key);
        if (value != null && value.trim().length() > 0) {
            configInfo = new Hashtable();
            configInfo.put(key, value);
        }

        return configInfo;
    }
}
