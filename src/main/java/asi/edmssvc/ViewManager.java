/*
 * Handles the page where list views and display preferences are managed, either for the session
 * user or for another user named by the "userId" parameter. handleRequest builds a UserSession for
 * that other user when needed and runs the save, delete, set or display update named by
 * "subaction". It then loads that user's views and renders "oe_view_manager" through populatePage.
 * The private helpers update both the UserSession passed to them and the stored settings in
 * asi.edms.data.ViewManager, keying storage by the "userId" request parameter rather than by the
 * session. That storage class shares this class's simple name, so it is always written fully
 * qualified.
 */
package asi.edmssvc;

import asi.edms.data.ItemHolder;
import asi.edms.data.LabeledValue;
import asi.edms.data.UserAttributes;
import asi.edms.data.UserSession;
import asi.edmsapi.DataFacade;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewManager
{
    private static ViewManager instance = null;
    private static String lock = "block";

    private TemplateRegistry pageFactory = null;
    private Template template = null;
    private TemplateRenderer page = null;

    private Logger logger = null;

    private ViewManager()
    {
        //
    }

    private void init() throws Exception
    {
        logger = Logger.getInstance();
    }

    public static ViewManager getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized(lock)
            {
                instance = new ViewManager();
                instance.init();
            }
        }

        return instance;
    }

    /**
     * Nothing is saved unless at least one field id arrives in "list2", and each value must parse
     * as an int or NumberFormatException propagates. A non-blank viewId updates that existing
     * view; without one, the settings are saved with no view id set.
     */
    private void saveView(UserSession sesSetting, HttpServletRequest req) throws Exception
    {
        String id = req.getParameter("viewId");
        String sName = req.getParameter("viewName");
        String[] sFlds = req.getParameterValues("list2");
        String userId = req.getParameter("userId");

        ItemHolder settings = new ItemHolder(sName);

        if (sFlds != null)
        {
            List items = new LinkedList();
            // The current view is read before saving so the check below compares against its id as
            // it was before this save.
            ItemHolder ih = asi.edms.data.ViewManager.getInstance().getCurrentView(userId);
            int setId2Del = 0;
            int savedId = 0;

            for (int i=0; i<sFlds.length; i++)
            {
                LabeledValue lv = new LabeledValue();
                lv.setFieldId(Integer.parseInt(sFlds[i]));

                items.add(lv);

                lv = null;
            }

            settings.setItems(items);

            if (id != null && id.trim().length() > 0)
            {
                setId2Del = Integer.parseInt(id);

                settings.setViewId(setId2Del);
            }

            savedId = asi.edms.data.ViewManager.getInstance().saveView(userId, settings);

            // The session settings are reloaded only when the saved view is the user's current
            // one, and the current view is then set to the returned id. Example: with view 7
            // current, saving viewId=7 reloads view 7 into the session, while saving view 9 leaves
            // the session untouched.
            if (ih != null && ih.getViewId() == setId2Del && setId2Del != 0 && savedId != 0)
            {
                //If saving the current view, update the current user settings
                sesSetting.setSettings(asi.edms.data.ViewManager.getInstance().getView(savedId));
                asi.edms.data.ViewManager.getInstance().setCurrentView(userId, savedId);
            }

            items = null;
        }
    }

    /**
     * If the view being removed is the user's current one, the current view is moved to the
     * default view first, when a default id above zero exists.
     */
    private void deleteView(UserSession sesSetting, HttpServletRequest req) throws Exception
    {
        String userId = req.getParameter("userId");
        String id = req.getParameter("viewId");

        if (asi.edms.data.ViewManager.getInstance().isUserCurrentView(userId, Integer.parseInt(id)))
        {
            if (asi.edms.data.ViewManager.getInstance().getDefaultViewId() > 0)
            {
                asi.edms.data.ViewManager.getInstance().setCurrentView(userId, asi.edms.data.ViewManager.getInstance().getDefaultViewId());
            }
        }

        if (id != null)
        {
            asi.edms.data.ViewManager.getInstance().deleteView(Integer.parseInt(id));
        }

        //Reset the view settings - the old current view may have been deleted
        sesSetting.setSettings(asi.edms.data.ViewManager.getInstance().getCurrentView(userId));
    }

    /**
     * A missing or blank viewId selects id 0, which is loaded into the session and also stored as
     * the current view.
     */
    private void setView(UserSession sesSetting, HttpServletRequest req) throws Exception
    {
        String id = req.getParameter("viewId");
        String userId = req.getParameter("userId");
        int setId2Set = 0;

        if (id != null && id.trim().length() > 0)
        {
            setId2Set = Integer.parseInt(id);
        }

        sesSetting.setSettings(asi.edms.data.ViewManager.getInstance().getView(setId2Set));
        asi.edms.data.ViewManager.getInstance().setCurrentView(userId, setId2Set);
    }

    /**
     * A null list yields null rather than an empty string. Null entries are skipped, and view
     * names are HTML-escaped in the option text.
     */
    private String buildViewOptions(ArrayList arl)
    {
        String retVal = null;

        if (arl != null)
        {
            StringBuffer sb = new StringBuffer();

            for (int i=0; i<arl.size(); i++)
            {
                ItemHolder ih = (ItemHolder)arl.get(i);

                if (ih != null)
                {
                    sb.append("<option value=\"");
                    sb.append(ih.getViewId());
                    sb.append("\">");
                    sb.append(ValueUtil.escapeHtml(ih.getName()));
                    sb.append("</option>");
                }
            }

            retVal = sb.toString();

            sb = null;
        }

        return retVal;
    }

    /**
     * A user without view settings is shown as "System Default View".
     */
    private String viewName(ItemHolder ih, Locale locale)
    {
        String retVal = "System Default View";

        if (ih != null)
        {
            retVal = ih.getName();
        }

        return retVal;
    }

    /**
     * A missing, non-numeric or out-of-byte-range value such as "300" leaves 0. The value goes to
     * both the session flags and storage, and populatePage treats 0 as list and any other value as
     * tree.
     */
    private void setDisplayType(UserSession sesSetting, HttpServletRequest req) throws Exception
    {
        byte displayType = 0; //default: LIST
        String userId = req.getParameter("userId");

        try
        {
            displayType = Byte.parseByte(req.getParameter("displayType"));
        }
        catch (Exception ex) {}

        sesSetting.setFlags(displayType);

        asi.edms.data.ViewManager.getInstance().setDisplayType(userId, displayType); //save it immediately
    }

    private void setThumbnailStatus(UserSession sesSetting, HttpServletRequest req) throws Exception
    {
        boolean tnstatus = false;
        String userId = req.getParameter("userId");

        // A missing thumbnailStatus throws on trim, and the empty catch then skips both updates,
        // leaving the setting as it was. Any present value other than "1" after trimming turns
        // thumbnails off and is saved.
        try
        {
            if (req.getParameter("thumbnailStatus").trim().equals("1"))
            {
                tnstatus = true;
            }

            sesSetting.setShowThumbnails(tnstatus);

            asi.edms.data.ViewManager.getInstance().setThumbnailStatus(userId, tnstatus); //save it immediately
        }
        catch (Exception ex) {}
    }

    /**
     * Save the items per page value from the user interface
     * to the user attributes and the session settings.
     * 
     * @param sesSetting
     * @param req
     * @return itemsPerPage
     * @throws Exception
     */
    private int saveItemsPerPage(UserSession sesSetting, HttpServletRequest req) throws Exception
    {
        int[] numItems = {0,0,0};
        String userId = req.getParameter("userId");

        // Only a positive whole number is stored, both as the "itemsPerPage" user attribute and as
        // the session row count. Missing, zero, negative or unparsable input returns 0 and changes
        // nothing, and a failure inside setAttribute is swallowed the same way. Example: "25"
        // stores 25 and returns 25.
        try
        {
            String itemsPerPage = req.getParameter("itemsPerPage");
            if (itemsPerPage != null && itemsPerPage.trim().length() > 0)
            {
                numItems[0] = Integer.parseInt(itemsPerPage.trim());
                if (numItems[0] > 0)
                {
                    new UserAttributes(userId).setAttribute("itemsPerPage", Integer.toString(numItems[0]));
                    sesSetting.setRowCount(numItems[0]);
                }
            }
        }
        catch (Exception ex)
        {
            ;
        }
        return numItems[0];
    }

    private void populatePage(HttpServletRequest req,
                              TemplateRenderer tpl,
                              UserSession adminUser,
                              UserSession activeUser,
                              String actionURL,
                              ArrayList lstViews) throws Exception
    {
        tpl.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, adminUser));
        tpl.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, adminUser));
        tpl.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, adminUser));
        tpl.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(11, adminUser));

        LabelResources.getInstance().populateLabels(tpl, "G20.", adminUser.getLocale());

        if (activeUser == null) // No other user requested: the session user's own settings are shown
        {
            activeUser = adminUser;
            tpl.set("itemsPerPage", Integer.toString(adminUser.getRowCount()));
        }
        else // Getting into execution here means you are accessing it from another user id
        {
            // get number of items per page from user attributes 
            UserAttributes userAttribute = new UserAttributes(activeUser.getUserId());
            // For another user, the count comes from stored attributes and shows "10" when none
            // has been saved, instead of from an in-memory row count.
            if (userAttribute.getAttribute("itemsPerPage") == null)
            {
                tpl.set("itemsPerPage", "10");
            }
            else
            {
                tpl.set("itemsPerPage", userAttribute.getAttribute("itemsPerPage"));
            }
        }

        tpl.set("userId", activeUser.getUserId());
        tpl.set("viewList", buildViewOptions(lstViews));
        // The current view name comes from activeUser's settings, which for another user were
        // built by buildUserContextFromProfile.
        tpl.set("currentView", ValueUtil.escapeHtml(viewName(activeUser.getSettings(), adminUser.getLocale())));
        tpl.set("actionURL", actionURL);

        // Flag 0 checks the list radio button; any other value checks tree.
        if (activeUser.getFlags() == 0)
        {
            tpl.set("isList", "checked");
            tpl.set("isTree", "");
        }
        else
        {
            tpl.set("isList", "");
            tpl.set("isTree", "checked");
        }

        if (activeUser.getShowThumbnails() == false)
        {
            tpl.set("isOff", "checked");
            tpl.set("isOn", "");
        }
        else
        {
            tpl.set("isOff", "");
            tpl.set("isOn", "checked");
        }

        // Panel options are filled only when a panel list comes back, and PersonalDefaultPanel
        // only when one is stored; otherwise those template fields are left unset.
        List panelList = DataFacade.getAllPanels();
        if (panelList != null)
        {
            PanelService.getInstance().fillPanelList(tpl, panelList);
        }

        String personalDefaultPanel = EdmsUserManager.getDefaultPanel(activeUser.getUserId());
        if (personalDefaultPanel != null)
        {
            tpl.set("PersonalDefaultPanel", personalDefaultPanel);
        }
    }

    public void handleRequest(UserSession sessionSetting,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception
    {
        ArrayList lstViews = null;
        PrintWriter out = response.getWriter();

        // TemplateLoader.load() runs on every request before the registry lookup.
        TemplateLoader.load();
        TemplateRenderer tpl = TemplateLoader.getTemplates().get("oe_view_manager").createRenderer();

        String subAction = request.getParameter("subaction");
        UserSession activeUser = null;

        String paramUserId = request.getParameter("userId");
        String domainId = sessionSetting.getDomainId();

        // Another user's context is built only when userId is non-blank and differs from the
        // session user's id, so passing your own id takes the same path as passing none.
        if (paramUserId != null && paramUserId.trim().length() > 0 && !paramUserId.equals(sessionSetting.getUserId()))
        {
            activeUser = EdmsUserManager.getInstance().buildUserContextFromProfile(paramUserId,
                sessionSetting.getDomainId(), request.getRemoteAddr());
        }

        // Each subaction is applied to the target user's session object, while the helpers read
        // "userId" from the request themselves when they write to storage.
        if (subAction != null)
        {
            boolean subUpdated = false;

            if (subAction.equals("SAVE_VIEW"))
            {
                if (activeUser == null)
                {
                    saveView(sessionSetting, request);
                }
                else
                {
                    saveView(activeUser, request);
                }

                subUpdated = true;
            }
            else if (subAction.equals("DELETE_VIEW"))
            {
                if (activeUser == null)
                {
                    deleteView(sessionSetting, request);
                }
                else
                {
                    deleteView(activeUser, request);
                }

                subUpdated = true;
            }
            else if (subAction.equals("SET_VIEW"))
            {
                if (activeUser == null)
                {
                    setView(sessionSetting, request);
                }
                else
                {
                    setView(activeUser, request);
                }

                subUpdated = true;
            }
            else if (subAction.equals("UPDATE_DISPLAY_TYPE"))
            {
                if (activeUser == null)
                {
                    setDisplayType(sessionSetting, request);
                    setThumbnailStatus(sessionSetting, request);
                    int numItemsPerPage = saveItemsPerPage(sessionSetting, request);
                    // Only for the session user is a positive items-per-page value also put into
                    // the HTTP session, since that session belongs to the requester and not to the
                    // edited user.
                    if (numItemsPerPage > 0)
                    {
                        UserAttributes.putToSession(request.getSession(), "itemsPerPage", Integer.toString(numItemsPerPage));
                    }
                }
                else
                {
                    setDisplayType(activeUser, request);
                    setThumbnailStatus(activeUser, request);
                    saveItemsPerPage(activeUser, request);
                }

                subUpdated = true;
            }
        }

        // Views are listed after any subaction has run, so the page reflects a save or delete made
        // in this same request.
        if (activeUser == null)
        {
            lstViews = (ArrayList) asi.edms.data.ViewManager.getInstance().getViewList(sessionSetting.getUserId(), domainId);
        }
        else
        {
            lstViews = (ArrayList) asi.edms.data.ViewManager.getInstance().getViewList(paramUserId, domainId);
        }

        populatePage(request, tpl, sessionSetting, activeUser, request.getRequestURI(), lstViews);
        tpl.write(out);

        out.flush();
    }
}
