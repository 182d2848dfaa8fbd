/*
 * Renders the delegate-login page and, when the form posts subaction USER_DELEGATE_LOGIN,
 * authenticates the named user on the current session's domain and opens that user's default
 * panel. handleDelegate is the entry point. delegateLogin calls authenticateDelegate, fills the
 * returned UserSession from view, messaging, notification and security lookups, and stores it in
 * the HTTP session. When the login fails, or when no subaction is given, populateMenu fills the
 * oe_delegate template with menus, form values and any error message, and the page is written out.
 * One shared instance is returned by getInstance, which sets its logger through init.
 */
package asi.edmssvc;

import asi.edms.common.AccessManager;
import asi.edms.data.DocumentMgr;
import asi.edms.data.MessageDataService;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.NotificationSettings;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserAttributes;
import asi.edms.data.UserSession;
import asi.edms.data.ViewManager;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelegateLogin
{

    /**
     * Set once in init, and it stays null if Logger.getInstance throws.
     */
    private static asi.utility.Logger logger = null;
    private static DelegateLogin instance = null;
    private static String lock = "block";

    /**
     * Creates the instance on the first call and runs init before returning it; later calls return
     * the same object.
     */
    public static DelegateLogin getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new DelegateLogin();
                instance.init();
            }
        }
        return instance;
    }

    private DelegateLogin()
    {
    }

    private void init()
    {
        try
        {
            this.logger = asi.utility.Logger.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads userId from the request and normalizes it to get the delegate login, with the current
     * session's login as the delegating user; all three values are echoed back into the form. A
     * successful delegate login hands the response to PanelService and returns without rendering
     * this page.
     */
    public void handleDelegate(asi.edms.data.UserSession ctx,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        String message = null;
        PrintWriter writer = response.getWriter();
        TemplateRenderer template = TemplateLoader.getTemplates().get("oe_delegate").createRenderer();

        String userId = request.getParameter("userId");
        String delegateLoginId = asi.edmsapi.EdmsUserManager.getInstance().normalizeId(userId);
        String delegateFromId = ctx.getUserLogin();


        String subaction = request.getParameter("subaction");
        if (subaction != null && subaction.equals("USER_DELEGATE_LOGIN"))
        {
            // The delegate is authenticated on the same domain as the current session.
            UserSession delegateUserSession = this.delegateLogin(request, ctx.getDomainId());
            if (delegateUserSession != null)
            {
                PanelService.getInstance().openDefaultPanel(delegateUserSession, request, response);
                return;
            }
            else
            {
                // Falls back to a built-in text when the Login.Error.Deligate_Failed property is
                // absent.
                message = asi.utility.AppConfig.getInstance().getProperty("Login.Error.Deligate_Failed");
                if (message == null)
                {
                    message = "Deligate Login Failed.";
                }
            }
        }

        // Generates the menus.
        populateMenu(request, ctx, template, userId, delegateLoginId, delegateFromId, message);

        // To set the buffer from template writer to printer.
        template.write(writer);
        // To flush the external printer.
        writer.flush();
    }

    /**
     * Returns null when authentication fails, so the caller can show the error; otherwise it
     * completes every session field before the session is stored.
     */
    private UserSession delegateLogin(HttpServletRequest request, String domainId) throws Exception
    {
        UserSession ctx = authenticateDelegate(request, domainId);
        if (ctx != null)
        {
            String userId = ctx.userId;

            ctx.setSettings(ViewManager.getInstance().getCurrentView(userId));
            // save the locale of the client.
            ctx.setLocale(request.getLocale());
            // set the user type
            ctx.setUserType(EdmsUserManager.normalizeName(ctx.userId));
            // save the screen buffer size
            ctx.setBufferSize(parseScreenHeight(request));
            // get the display flag from user view.
            ctx.setFlags(ViewManager.getInstance().getDisplayType(userId));
            // get the show thumbnail flag from user view.
            ctx.setShowThumbnails(ViewManager.getInstance().getThumbnailStatus(userId));

            ctx.ipAddress = request.getRemoteAddr();
            ctx.setSessionId(request.getSession().getId());
            ctx.setHomeFolderId(EdmsUserManager.getDefaultFolderForUser(ctx));
            // The secondary parent starts as the home folder, so this must follow setHomeFolderId.
            ctx.setSecondaryParentId(ctx.getHomeFolderId());

            // The unread-message check for the user is stored in the locked flag.
            ctx.setLocked(EdmsMessageManager.getInstance().hasUnreadMessages(userId));

            // The new-file check, over the configured new-file duration, is stored in the hidden
            // flag.
            ctx.setHidden(NewFileNotifier.getInstance().hasNewFiles(
                    ctx, NotificationSettings.getInstance().getNewFileDuration()));

            ctx.setDeleted(MessageDataService.getInstance().isValidPair(userId, ctx.getDomainId()));

            // session timeout.
            ctx.setTimestamp(System.currentTimeMillis());
            // The result of getSessionTimeout for the user is kept through setMaxRows.
            ctx.setMaxRows(EdmsUserManager.getSessionTimeout(userId));
            //set the page count of outbox.
            ctx.setPageIndex(EdmsMessageManager.getInstance().getDefaultEmailAccountId(userId));

            ctx.setActive(EdmsSecurityManager.getInstance().checkFullAccess(ctx));

            // The session is stored only after all fields above are filled, and its id is also
            // exposed to the request as loginSessionId.
            EdmsUserManager.getInstance().storeSessionUser(ctx, request.getSession());
            request.setAttribute("loginSessionId", ctx.getSessionId());

            // set the session attributes of the user
            UserAttributes.initForSession(userId, request.getSession());

            // Rows per page come from the user's itemsPerPage session attribute first, then from
            // FileList.itemsPerPage in configuration, then 10. For example, if the session value
            // "abc" fails to parse and the configured value is "25", the result is 25. A missing
            // value also falls through, because parseInt throws NumberFormatException on null.
            int rowCount = 10;
            try
            {
                rowCount = Integer.parseInt(UserAttributes.getFromSession(request.getSession(), "itemsPerPage"));
            }
            catch (NumberFormatException e)
            {
                try
                {
                    rowCount = Integer.parseInt(AppConfig.getInstance().getProperty("FileList.itemsPerPage"));
                }
                catch (NumberFormatException e1)
                {
                    rowCount = 10;
                }
            }
            ctx.setRowCount(rowCount);
        }
        return ctx;
    }

    /**
     * Returns screenHeight as an int, or 1024 when the parameter is missing or not a number.
     */
    private int parseScreenHeight(HttpServletRequest request)
    {
        int ret = 1024;
        try
        {
            ret = Integer.parseInt(request.getParameter("screenHeight"));
        }
        catch (NumberFormatException ex)
        {
        }
        return ret;
    }

    /*
     * Private method for the delegate login: authenticates the delegate and
     * fills the returned user context.
     */
    private UserSession authenticateDelegate(
            HttpServletRequest request, String domainId)
            throws Exception
    {
        // Stays null unless the security manager returns a context; any exception in the block is
        // logged and null is returned.
        UserSession ctx = null;

        try
        {
            // Get AccessManager
            if (AccessManager.getInstance() != null)
            {
                // From HTTP session
                String sessionId = request.getSession().getId();
                // User informations form request
                String loginId = request.getParameter("delegateLoginId");
                String delegateFromLoginId = request.getParameter("adminLoginId");
                String password = request.getParameter("newPassword");
                String uuid = request.getParameter("userId");
                // get IP address
                String ipAddress = request.getRemoteAddr();

                // The user id must belong to the login being authenticated.
                String expectedLoginId = (uuid != null) ? EdmsUserManager.getInstance().normalizeId(uuid) : null;
                // The normalized userId must equal delegateLoginId exactly. A missing userId or
                // any mismatch rejects the login before authenticate is called.
                if (expectedLoginId == null || !expectedLoginId.equals(loginId))
                {
                    logger.log("doDeligateLogin:username:" + loginId + " does not match userId:" + uuid);
                    return null;
                }

                // Get context from the security manager
                ctx = EdmsSecurityManager.getInstance().authenticate(domainId, loginId, delegateFromLoginId, password, sessionId);

                logger.log("doDeligateLogin:username:" + loginId + ", adminUser:" +
                        delegateFromLoginId + ", context:" + ctx);

                if (ctx != null)
                {

                    // The returned context is overwritten with this request's session, IP address,
                    // login, domain and user id before the name lookups and settings load that
                    // follow.
                    ctx.ipAddress = ipAddress;
                    ctx.setSessionId(sessionId);
                    ctx.setUserLogin(loginId);
                    ctx.setDomainId(domainId);
                    ctx.setUserId(uuid);

                    ctx.setFullName(EdmsUserManager.getInstance().getUserFullName(uuid));
                    ctx.setDomainName(SystemDomainDao.findDomainNameById(domainId));

                    // Passes the now-filled context to DocumentMgr.getSettings, so the ids must be
                    // set first.
                    DocumentMgr.getInstance().getSettings(ctx);

                    // Records the delegate login for this context through saveDocumentAttribute.
                    WebFormHelper.saveDocumentAttribute(ctx, 0, 68, "ADMIN Deligate Login");
                }
            }
        }
        catch (Exception e)
        {
            logger.logError("ControlServlet:doLogin:", e);
        }
        return ctx;
    }

    /*
     * Private method to generate all menus.
     */
    private void populateMenu(HttpServletRequest request,
            UserSession ctx, TemplateRenderer template, String loginId,
            String userId, String delegateFromId, String message) throws Exception
    {
        try
        {
            // The menu script, header and footer come from buildFormOptions with selectors 2, 0
            // and 1; the tab strip comes from getTabsHtml with 4.
            String for_temp_use = WebFormHelper.buildFormOptions(2, ctx);
            template.set("COMMON_PART_MENU_SCRIPT", for_temp_use);

            for_temp_use = WebFormHelper.buildFormOptions(0, ctx);
            template.set("COMMON_PART_MENU_HEADER", for_temp_use);

            for_temp_use = WebFormHelper.buildFormOptions(1, ctx);
            template.set("COMMON_PART_MENU_FOOTER", for_temp_use);

            for_temp_use = asi.edmsapi.HtmlPageBuilder.getInstance().getTabsHtml(4, ctx);
            template.set("COMMON_PART_MENU_ITEM", for_temp_use);


            template.set("actionURL", request.getRequestURI());
            // The parameter names are crossed: loginId holds the raw userId and userId holds the
            // normalized delegate login. As a result, the template gets userId and delegateLoginId
            // just as handleDelegate read them.
            template.set("userId", loginId);
            template.set("delegateLoginId", userId);
            template.set("adminLoginId", delegateFromId);
            template.set("message", message);
        }
        catch (Exception ex)
        {
            logger.logException(ex);
            // Any failure is logged and rethrown with a Registration Error prefix, so
            // handleDelegate writes no page.
            throw new Exception("Registration Error: " + ex.toString());
        }


    }
}
