/*
 * Serves the administrator's system-configuration page. handleConfigRequest first checks that the
 * session login is "system", then hands the request's "treatment" parameter to a page or action
 * object for one configuration area. Afterwards it renders the configuration manager template,
 * unless an earlier step has already written its own page. Every save treatment sets a flag, so
 * the status cache and message settings are reloaded once, after all dispatching.
 * handlePanelRequest picks one panel from the "serverslist" parameter and reports whether it wrote
 * one; the class is a lazily built singleton whose init sets the shared logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.StatusCache;
import asi.edms.data.UserSession;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 * This class is to handle the system configurations.
 */
public class AdminConfigHandler {
    /**
     * Static and set by init when the singleton is built; it stays null if Logger.getInstance
     * throws, because init only prints the stack trace.
     */
    private static Logger logger = null;
    private static AdminConfigHandler instance = null;
    /**
     * Its only use is as the monitor held while the singleton is created and initialised.
     */
    private static String lock = "block";

    /**
     * On the first call it builds the handler and runs init, which assigns the static logger;
     * later calls return the stored instance.
     */
    public static AdminConfigHandler getInstance() {
        if(instance == null) {
            synchronized(lock) {
                instance = new AdminConfigHandler();
                instance.init();
            }
        }
        return instance;
    }

    private AdminConfigHandler() {
    }

    private void init() {
        try {
            logger = Logger.getInstance();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the configuration manager template with the same menu script, header, footer and tab
     * parts as fillCommonPage, plus the locale labels and a form action pointing back at the
     * current URI. It also sets the server type codes, the alert script and whether an encryption
     * key is configured.
     */
    private void fillAdminPage(TemplateRenderer render, UserSession session,
                               HttpServletRequest request,
                               String error) throws Exception {
        String uri = request.getRequestURI();
        render.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
        render.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
        render.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
        render.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
        LabelResources.getInstance().populateLabels(render, null, session.getLocale());


        render.set("actionURL", uri);

        // These four codes are the same strings handlePanelRequest compares "serverslist" against,
        // so the page's selector posts back values that match a panel.
        render.set("emailServer", "EMAIL");
        render.set("ftpServer", "FTP");
        render.set("faxServer", "FAX");
        render.set("diskDrive", "DISK");
        // A null error gives an empty script, so the page shows no alert.
        render.set("errorMsg", buildAlertScript(error));
        // Written as the text "true" or "false" for the template.
        render.set("isSetEncPassword", Boolean.toString(EncryptionSettings.isConfigured()));
    }

    /**
     * Builds the page shown to non-system users: the same menu parts and labels as the manager
     * page, plus the user's full name and a fixed tool title.
     */
    private void fillCommonPage(TemplateRenderer render, UserSession session,
                                HttpServletRequest request) throws Exception {
        String uri = request.getRequestURI();
        render.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
        render.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
        render.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
        render.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
        LabelResources.getInstance().populateLabels(render, null, session.getLocale());

        render.set("actionURL", uri);
        render.set("UserName", session.getFullName());
        render.set("admintool", "System Configuration");
    }

    /**
     * Wraps the text in a JavaScript alert call, e.g. "Saved" gives alert('Saved'); and null gives
     * "".
     */
    private String buildAlertScript(String error) {
        if(error == null)
            return "";

        return new StringBuffer().append("alert('").append(error).append("');").toString();
    }

    /**
     * Returns 1 only when the trimmed login equals "system" exactly, case included: " system "
     * gives 1 and "System" gives 0. login must not be null, because trim is called on it.
     */
    private int getSystemFlag(String login) {
        int adminFlag = 0;
        if(login.trim().equals("system"))
            adminFlag = 1;
        return adminFlag;
    }

    public void handleConfigRequest(UserSession session,
                                    HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        PrintWriter writer = response.getWriter();
        String treatment = request.getParameter("treatment");
        String error = null;
        boolean abort = false;
        boolean configChange = false;

        TemplateRegistry templates = TemplateLoader.getTemplates();
        TemplateRenderer render = null;
        // When the flag is 0, only the not-authorized template is written and no treatment is
        // carried out.
        int flag = getSystemFlag(session.getUserLogin());
        if(flag == 0) {
            render = templates.get("admin_tool_not_authorized").createRenderer();
            fillCommonPage(render, session, request);
            render.write(writer);
        }
        else {
            // abort becomes true when a panel was written, so the manager page is not appended
            // after it; a missing or unknown "serverslist" value returns false and the manager
            // page renders.
            if(treatment != null && treatment.equals("showPanel")) {
                abort = handlePanelRequest(session, request, response);
            }
            // The treatment tests are separate ifs, but the strings differ, so one request matches
            // at most one of them; each save sets configChange.
            if(treatment != null && treatment.equals("configEmail")) {
                EmailConfigPage.getInstance().saveEmailConfig(session, request, response);
                configChange = true;
            }
            if(treatment != null && treatment.equals("configFtp")) {
                FtpConfigPage.getInstance().saveFtpConfig(session, request, response);
                configChange = true;
            }
            if(treatment != null && treatment.equals("configFax")) {
                FaxConfigAction.getInstance().saveSettings(session, request, response);
                configChange = true;
            }
            if(treatment != null && treatment.equals("configDisk")) {
                DriveConfigPage.getInstance().saveDriveConfig(session, request, response);
                configChange = true;
            }
            if(treatment != null && treatment.equals("configSession")) {
                SessionConfigController.getInstance().saveSessionTimeout(session, request, response);
                configChange = true;
            }
            if(treatment != null && treatment.equals("systemTimer")) {
                SystemTimerAction.getInstance().saveTimerConfig(session, request, response);
                configChange = true;
            }
            // Stop and restart do not set configChange, so neither triggers a cache reload.
            if(treatment != null && treatment.equals("systemTimerStop")) {
                SystemTimerAction.getInstance().resetServer(session, request, response);
            }
            if(treatment != null && treatment.equals("systemTimerRestart")) {
                SystemTimerAction.getInstance().restartServer(session, request, response);
            }
            // SetEncryptKey writes its own form and sets abort, so the manager page is not
            // written. doEncryptKey saves the key and then falls through to the manager page.
            if(treatment != null && treatment.equals("SetEncryptKey")) {
                EncryptionSettings.getInstance().showEncryptKey(session, request, response);
                abort = true;
            }
            else if(treatment != null && treatment.equals("doEncryptKey")) {
                EncryptionSettings.getInstance().saveEncryptKey(session, request, response);
            }

            // The reload runs once, after dispatching, so the saved settings are picked up by
            // StatusCache and MessageManager before the page is rendered.
            if(configChange == true) {
                StatusCache.loadCache();
                MessageManager.getInstance().reloadSettings();
            }
            if(abort == false) {
                render = templates.get("oe_system_confg_mgr").createRenderer();
                // error is still null on this path, so the page gets an empty alert script.
                fillAdminPage(render, session, request, error);
                render.write(writer);
            }
        }

    }

    /**
     * The else-if chain maps each "serverslist" value to one panel's display method. It returns
     * true when a panel was written, and false for null or any unlisted value.
     */
    private boolean handlePanelRequest(UserSession session,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        boolean hasPanel = false;
        String selection = request.getParameter("serverslist");

        if(selection != null && selection.equals("EMAIL")) {
            EmailConfigPage.getInstance().showEmailConfig(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("FTP")) {
            FtpConfigPage.getInstance().showFtpConfig(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("FAX")) {
            FaxConfigAction.getInstance().handleRequest(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("DISK")) {
            DriveConfigPage.getInstance().showDiskConfig(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("SetDefaultPanel")) {
            PanelService.getInstance().showPanels(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("SetSessionPanel")) {
            SessionConfigController.getInstance().showSessionConfig(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("SetSystemTimer")) {
            SystemTimerAction.getInstance().renderTimerConfig(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("SetEncryptKey")) {
            EncryptionSettings.getInstance().showEncryptKey(session, request, response);
            hasPanel = true;
        }
        else if(selection != null && selection.equals("SetUserStatus")) {
            StatusSettingHandler.getInstance().showStatusSetting(session, request, response);
            hasPanel = true;
        }

        return hasPanel;
    }

}
