/*
 * Renders the shared parts of the document pages (a header with a search box, a footer with a
 * domain list and clipboard count, a menu script with the session timeout, and a tab strip) by
 * filling named slots in templates from TemplateLoader. A single eagerly created instance holds
 * the default theme and the Workflow switch read at construction, plus a per-language menu cache
 * that getMenus rebuilds when the day changes. getPageHtml picks the header, footer or script
 * builder by page id. buildTabsHtml takes the cached menus, marks items from session flags in
 * applyMenuState and lays them out through buildTabStrip and buildTabHtml.
 */
package asi.edmsapi;

import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocStatusStyle;
import asi.edms.data.NotificationSettings;
import asi.edms.data.SelectableItem;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.ThemeDao;
import asi.edms.data.UserSession;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HtmlPageBuilder {
    /**
     * Created when the class loads, so the constructor's theme and Workflow lookups run once
     * before any caller reaches getInstance.
     */
    private static HtmlPageBuilder instance = new HtmlPageBuilder();
     
    /**
     * Maps a locale language code to its built menu list; getMenus clears it as a whole when the
     * day changes.
     */
    private Hashtable localizedMenuCache = null;
    private String themeName = null;
    /**
     * Passed to the menu script template; refreshTheme can reload it.
     */
    private String themeColor = null;
    /**
     * Set only at construction. It adds the task menu item, shifts the indices used by
     * applyMenuState and adds the process option to the search form.
     */
    private boolean workflowEnabled = false;
    /**
     * Holds year times 1000 plus day of year from the last cache fill; the starting value of -1
     * makes the first getMenus call clear and stamp the cache.
     */
    private int menuCacheDay = -1;
    private static String emptyMarker=null;
    private HtmlPageBuilder(){
        localizedMenuCache = new Hashtable();
        
        try{
            ThemeDao dao = ThemeDao.getInstance();
            DocStatusStyle theme = ThemeDao.getDefaultTheme();
            themeName = theme.getThemeName();
            themeColor = theme.getColorCode();
            
            String workflow = AppConfig.getInstance().getProperty("Workflow");
            if(workflow != null && workflow.equalsIgnoreCase("TRUE")){
                workflowEnabled = true;
            }
            
        }catch (Exception ex){
            //Default theme if loading fails
            themeName = "default";
            // Any failure, including one from the Workflow lookup after the theme was already
            // read, replaces both theme values with these defaults, and workflowEnabled stays
            // false.
            themeColor = " #FF6900";
        }
        
    }
    /**
     * Builds a fresh tab list in a fixed order: file management, task management (only with
     * workflow on), email, new files, favorites, message board, calendar. Labels are looked up
     * under the MENU. prefix for the locale, and applyMenuState depends on this order by index.
     */
    private List buildMenus(Locale locale){
        Object o=null;
         SelectableItem mnSearch=null;
        List menuList = new LinkedList();
 
        String workSpace = LabelResources.getInstance().getLabel("MENU.", locale, "FileManagement");
        mnSearch=new SelectableItem("javascript:mnFileMgr();" , workSpace, "menuPic2.gif", 0); 
        menuList.add(mnSearch);

        if(workflowEnabled){
            String processName = LabelResources.getInstance().getLabel("MENU.", locale, "TaskManagement");
            mnSearch = new SelectableItem("javascript:mnWorkflowManager();", processName, "menuPic3.gif", 3);
            menuList.add(mnSearch);
        }
        
        String notificationName = LabelResources.getInstance().getLabel("MENU.", locale, "Email");
        mnSearch = new SelectableItem("javascript:mnEmail();", notificationName, "", 10);
        menuList.add(mnSearch);

        String newFiles = LabelResources.getInstance().getLabel("MENU.", locale, "NewFile");
        mnSearch = new SelectableItem("javascript:mnNewFiles();", newFiles, "menuPic7.gif", 1);
        menuList.add(mnSearch);

        String favorites = LabelResources.getInstance().getLabel("MENU.", locale, "Favorites");
        mnSearch = new SelectableItem("javascript:mnFavorites();", favorites, "menuPic9.gif", 2);
        menuList.add(mnSearch);

        String bulletins = LabelResources.getInstance().getLabel("MENU.", locale, "MessageBoard");
        mnSearch = new SelectableItem("javascript:mnBulletin();", bulletins, "menuPic10.gif", 5);
        menuList.add(mnSearch);

        String calendar = LabelResources.getInstance().getLabel("MENU.", locale, "Calendar");
        // The time fields are zeroed before the epoch value is taken, and the value is passed in
        // seconds: a calendar at 1,000,000,000,000 ms gives viewCalendar('1000000000').
        Calendar calCalendar = Calendar.getInstance();
        calCalendar.set(Calendar.HOUR,0);
        calCalendar.set(Calendar.MINUTE,0);
        calCalendar.set(Calendar.SECOND,0);
        calCalendar.set(Calendar.MILLISECOND, 0);
        // The date is computed when the menus are built for a language; getMenus drops the
        // cached menus when the day changes.
        String calendarDate = String.valueOf(calCalendar.getTimeInMillis()/1000);
        String calendarURL = "javascript:viewCalendar('"+calendarDate+"');";
        mnSearch = new SelectableItem(calendarURL, calendar, "", 13);
        menuList.add(mnSearch);
                  
        return menuList;
    }
    
    public static HtmlPageBuilder getInstance(){
       return instance; 
    }
    
    /**
     * Rereads the default theme into the shared instance; on any failure the previous name and
     * color stay. The Workflow switch and the cached menus are left as they are.
     */
    public static void refreshTheme(){
        try{
            ThemeDao dao = ThemeDao.getInstance();
            DocStatusStyle theme = ThemeDao.getDefaultTheme();
            HtmlPageBuilder inst = instance;
            inst.themeName = theme.getThemeName();
            inst.themeColor = theme.getColorCode();
        } catch (Exception ex){
            //Do nothing    
        }
    }
    
    /**
     * Returns the cached list itself rather than a new one, so the selection flags that
     * applyMenuState sets on its items stay in the cache and the next caller for that language
     * sees them. The key is the language only, so two locales that differ only by country share
     * one list.
     */
    public List getMenus(Locale locale) {
        List menus = null;
        String language = locale.getLanguage();
        Calendar now = Calendar.getInstance();
        // DAY_OF_YEAR never exceeds 366, so each calendar day gets its own key: day 45 of year Y
        // yields Y*1000+45.
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        if(today != menuCacheDay){
            localizedMenuCache.clear();
            menuCacheDay = today;
        }
        menus = (List)localizedMenuCache.get(language);
        if(menus == null){
            menus = buildMenus(locale);
            localizedMenuCache.put(language, menus);
        }

        return menus;
    }
     
    /**
     * Page id 0 gives the header, 1 the footer and 2 the menu script; any other id returns an
     * empty string. The templates are fetched again on each call.
     */
    public String getPageHtml(int pageId, UserSession us, boolean withSearch) throws Exception{
        String result = "";
        Object templatesObj = null;
        TemplateRegistry templates = TemplateLoader.getTemplates();
        switch(pageId){
            case 0:
            result = buildHeaderHtml(templates, us, withSearch);
            break;
            case 1:
            result = buildFooterHtml(templates, us);
            break;
            case 2:
            result = buildMenuScript(templates, us);
            break;
        }//end switch
        return result;
    }//end getPageHtml
    
    public String getDefaultPageHtml(int pageId, UserSession us) throws Exception{  
        return getPageHtml(pageId, us, true);
    }

    /**
     * The search block is filled only when withSearch is true, and then us must not be null,
     * because buildSearchHtml reads its locale before checking it. The help and logout labels are
     * set only for a non-null session.
     */
    public String buildHeaderHtml(TemplateRegistry templates, UserSession us, boolean withSearch) throws Exception{
        TemplateRenderer headerTemplate = templates.get("common_page_header").createRenderer();
        if(withSearch){
            headerTemplate.set("simpleSearch", buildSearchHtml(templates, us));
        }
    
        if(us != null){
            headerTemplate.set("help", LabelResources.getInstance().getLabel("MENU.", us.getLocale(), "Help"));
            headerTemplate.set("logout", LabelResources.getInstance().getLabel("MENU.", us.getLocale(), "Logout"));
        }
        
        return headerTemplate.toString();
        
    }
    
    /**
     * Fills the search form with labels under the G60. prefix and the folder id taken from the
     * session's secondary parent id. Its toggle slots get either a CSS display keyword or a style
     * attribute that hides a block.
     */
    private String buildSearchHtml(TemplateRegistry templates, UserSession us) throws Exception{
        TemplateRenderer searchTemplate = templates.get("common_page_header_search").createRenderer();
        LabelResources.getInstance().populateLabels(searchTemplate, "G60.", us.getLocale());
        searchTemplate.set("actionUrl", DocUtils.getDocsBaseUrl());
        if(us != null){
            searchTemplate.set("searchFolderId", String.valueOf(us.getSecondaryParentId()));
            
            // getLocked drives the new-message indicator: inline shows it and none hides it. The
            // same flag marks the email tab in applyMenuState.
            if(us.getLocked()){
                searchTemplate.set("hasNewMsg", "inline");    
            } else {
                searchTemplate.set("hasNewMsg", "none");    
            }// end if
            
            // The e2Vault search is hidden whenever no e2Vault.Host property is configured.
            if(AppConfig.getInstance().getProperty("e2Vault.Host") == null){
                searchTemplate.set("hideE2VaultSearch", "style=\"display:none\"");
            }
				
				// A session whose getActive is false gets the admin tools block hidden.
				if (!us.getActive()){
                searchTemplate.set("hideAdminTools", "style=\"display:none\"");
			}
        }//end if
        
        
        if (NotificationSettings.getInstance().getSearchEngineOff()){
            //Evaluation version flag
            searchTemplate.set("evaluation", "TRUE"); 
        }
        
        // The label is looked up even when workflow is off; only the option insertion depends on
        // workflowEnabled.
        String processName = LabelResources.getInstance().getLabel("G60.", us.getLocale(), "ProcessName");
        if(workflowEnabled){
            searchTemplate.set("workflowOption", "<option value=\"process_name\">"+processName+"</option>");
        }
        
        return searchTemplate.toString(); 
    }
    
    /**
     * The user name, domain list and page size are filled only when the session has both a full
     * name and a domain name. The clipboard fields are handled separately and need only a non-null
     * session.
     */
    public String buildFooterHtml(TemplateRegistry templates, UserSession us) throws Exception{
        TemplateRenderer footerTemplate = templates.get("common_page_footer").createRenderer();
        if((us != null) && (us.fullName != null) && (us.domainName != null)){
            footerTemplate.set("userFullName", us.fullName);
            //The system user can navigate to every domain
            if(us.getUserLogin().equalsIgnoreCase("system")){
                footerTemplate.set("footDomainList", SystemDomainDao.buildDomainOptions(SystemDomainDao.listNonAdDomains(), us.domainId));
            } else {
                // Other logins get only the domains listed for their user id; both branches pass
                // the session's domainId to buildDomainOptions.
                footerTemplate.set("footDomainList", SystemDomainDao.buildDomainOptions(SystemDomainDao.listDomainsForUser(us.userId), us.domainId));
            }//end if
            footerTemplate.set("itemsPerPage", Integer.toString(us.getRowCount()));
        }// end if
        
        fillClipboardInfo(footerTemplate, us);
        
        return footerTemplate.toString();
    }
    
    /**
     * Does nothing for a null session. The clipboard total comes from countChildrenOf on the
     * session: any count above zero shows the full clipboard image, and zero or less shows the
     * empty one.
     */
    private void fillClipboardInfo(TemplateRenderer renderer,UserSession us) throws Exception{
        if(us != null){
            renderer.set("actionURL", DocUtils.getDocsBaseUrl());
            renderer.set("clipboard", LabelResources.getInstance().getLabel("MENU.",us.getLocale(),"Clipboard"));
            renderer.set("total", LabelResources.getInstance().getLabel("MENU.",us.getLocale(),"Total"));
            renderer.set("items", LabelResources.getInstance().getLabel("MENU.",us.getLocale(),"Items"));
      
            int total = DocumentMgr.getInstance().countChildrenOf(us);
            if(total > 0){
                renderer.set("clipboardImage", "<img src='../images/clipboard.gif' border='0' align='absmiddle'>");    
            }else{
                renderer.set("clipboardImage", "<img src='../images/clipboard_empty.gif' border='0' align='absmiddle'>");
            }
            renderer.set("totalItem", String.valueOf(total));
        }
    }
     
    /**
     * us must not be null, since getMaxRows is called outside the try. A non-zero value from
     * getMaxRows is used as the timeout in minutes. Zero falls back to the SessionTimeout status
     * value, and a missing or non-numeric value gives 10.
     */
    public String buildMenuScript(TemplateRegistry templates, UserSession us) throws Exception{
        int sessionTimeout = us.getMaxRows();
        try{
            if(sessionTimeout == 0){
                 sessionTimeout = Integer.parseInt(StatusCache.getValue("SessionTimeout"));    
            }
        }catch (Exception ex){
            sessionTimeout = 10;
        }
        
        TemplateRenderer menuScriptTemplate = templates.get("common_page_menu_script").createRenderer();
        menuScriptTemplate.set("actionUrl", DocUtils.getDocsBaseUrl());
        menuScriptTemplate.set("themeColor", themeColor);
        // Despite the slot name, the value is in milliseconds: 10 minutes becomes 60*1000*10 =
        // 600000.
        menuScriptTemplate.set("secondsTimeout", String.valueOf((60*1000)*sessionTimeout));
        
        return menuScriptTemplate.toString(); 
    }

    public String getTabsHtml(int selectedTab, UserSession us){
        return buildTabsHtml(selectedTab, null, us);
    }

    /**
     * Takes the cached menus for the session's language, marks items from session flags, builds
     * the tab cells and wraps them in the oe_menus template. A template failure is printed and
     * yields an empty string, while a null session fails earlier, at getLocale.
     */
    public String buildTabsHtml(int selectedTab, String defaultEvent, UserSession us){
        String html = "";
       
        Locale locale = us.getLocale();
        List menuList = getMenus(locale);
        menuList = applyMenuState(us, menuList);
        Object o = null;
        TemplateRenderer renderer = null;
        String tabItems = buildTabStrip(menuList, selectedTab);
        try {
            renderer = TemplateLoader.getTemplates().get("oe_menus").createRenderer();
            renderer.set("tabItems", tabItems);
            html = renderer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return html;
    }

    /**
     * Addresses items by their position in buildMenus order. Without workflow, index 1 (email)
     * takes getLocked and index 2 (new files) takes getHidden. With workflow, index 1 is the task
     * item and takes getDeleted, and email and new files move to indices 2 and 3, so the list must
     * hold at least three items, or four with workflow.
     */
    private List applyMenuState(UserSession us, List menuList) {
        int i = 0;

        //With workflow on, the task menu shifts the following items by one
        if(workflowEnabled){
            i = 1;
            ((SelectableItem)menuList.get(i)).setSelected(us.getDeleted());
        }
        ((SelectableItem)menuList.get(i + 1)).setSelected(us.getLocked());
        ((SelectableItem)menuList.get(i + 2)).setSelected(us.getHidden());
        return menuList;

    }

    /**
     * Emits an edge image cell and a link cell for one tab; getName goes into the href and getPath
     * becomes the link text. nextSelected holds whether the preceding tab was the chosen one, and
     * it picks the transition image on unselected middle tabs.
     */
    private String buildTabHtml(SelectableItem tabItem, boolean selected, boolean nextSelected, int idx){
        String html = "";
        String tabName = tabItem.getName();
        String tabPath = tabItem.getPath();

        // The first tab uses the first-tab edge images and never shows the new marker.
        if(idx == 0){
            if(selected){
                html += "<TD><IMG src=\"../images/tabLeftFirstOn.gif\"></TD>";
                html += "<TD style=\"BACKGROUND-IMAGE: url(../images/tabStripeOn.gif); BACKGROUND-REPEAT: repeat-x\"><A class=TabLink href=\"";
                html += tabName;
                html += "\">";
                html += tabPath;
                html += "</A></TD>";
            } else {
                html += "<TD><IMG src=\"../images/tabLeftFirstOff.gif\"></TD>";
                html += "<TD style=\"BACKGROUND-IMAGE: url(../images/tabStripeOff.gif); BACKGROUND-REPEAT: repeat-x\"><A class=TabLink href=\"";
                html += tabName;
                html += "\">";
                html += tabPath;
                html += "</A></TD>";
            }

        } else{
            if(selected){
                html += "<TD><IMG src=\"../images/tabMiddleOffOn.gif\"></TD>";

                html += "<TD style=\"BACKGROUND-IMAGE: url(../images/tabStripeOn.gif); BACKGROUND-REPEAT: repeat-x\"><A class=TabLink href=\"";
                html += tabName;
                html += "\">";
                html += tabPath;
                // The item's own selected flag, set by applyMenuState, adds the new image; it does
                // not depend on whether this tab is the chosen one.
                if(tabItem.isSelected()){
                    html += "<img src=\"../images/new.gif\" border=\"0\">";
                }//end test
                html += "</A></TD>";

            } else{
                // An unselected tab directly after the chosen one gets the on-to-off image;
                // otherwise it gets the off-to-off image.
                if(nextSelected){
                    html += "<TD><IMG src=\"../images/tabMiddleOnOff.gif\"></TD>";
                } else {
                    html += "<TD><IMG src=\"../images/tabMiddleOffOff.gif\"></TD>";
                }

                html += "<TD style=\"BACKGROUND-IMAGE: url(../images/tabStripeOff.gif); BACKGROUND-REPEAT: repeat-x\"><A class=TabLink href=\"";
                html += tabName;
                html += "\">";
                html += tabPath;
                if(tabItem.isSelected()){
                    html += "<img src=\"../images/new.gif\" border=\"0\">";
                }//end test
                html += "</A></TD>";

            }//end if


        }//end

        return html;
    } //end build



    /**
     * A tab is chosen when its level equals selectedTab, so several tabs are on if they share that
     * level and none are on if no level matches. After the loop, selection refers to the last
     * item, which picks the right-edge image; an empty list yields only the off edge. For example,
     * with levels 0, 10, 1, 2, 5, 13 and selectedTab 1, the third tab is on, the fourth gets
     * tabMiddleOnOff and the strip ends with tabRightLastOff.
     */
    private String buildTabStrip(List menuList, int selectedTab){
        boolean selection = false;
        boolean nextSelected = false;
        String beforeTabHtml = "";

        for(int i = 0; i < menuList.size(); i++){
            SelectableItem tabItem = (SelectableItem)menuList.get(i);
            selection = tabItem.getLevel() == selectedTab;
            beforeTabHtml += buildTabHtml(tabItem, selection, nextSelected, i);
            nextSelected = selection;

        }//end for

        if(selection){
            beforeTabHtml += "<TD><IMG src=\"../images/tabRightLastOn.gif\"></TD>";
        } else{
            beforeTabHtml += "<TD><IMG src=\"../images/tabRightLastOff.gif\"></TD>";
        }

        return beforeTabHtml;

    }//end build
}//end
