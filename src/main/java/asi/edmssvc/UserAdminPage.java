/*
 * Serves the user-administration screens: an HTML user manager page and a current-sessions page,
 * each built by filling a named template with menus, localized labels, echoed search fields and
 * generated table rows, plus plain field responses for user listing, activation, suspension,
 * deletion and a readiness flag. Callers reach one shared instance through getInstance. Search
 * requests go from request parameters through buildSearchCriteria into an OperatorUser, which
 * searchUsers hands to EdmsUserManager. The code reads the total page count from the status of the
 * first returned user. The sessions page reads, and can invalidate entries in, the session list
 * shared through HttpServer.sessions.
 */
package asi.edmssvc;

import asi.edms.data.DocUtil;
import asi.edms.data.FileResource;
import asi.edms.data.OperatorUser;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.RoleDataAccess;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CodeEntry;
import asi.utility.HttpServer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UserAdminPage {
	
	/**
	 * Assigned by init from Logger.getInstance(). It stays null if that call throws, because init
	 * only prints the exception.
	 */
	private static Logger logger = null; 
	static private UserAdminPage instance = null;
	/**
	 * Monitor object for the synchronized block in getInstance.
	 */
	static private String lock = "block";
	
	/**
	 * On the first call, creates the instance and runs init on it inside a block synchronized on
	 * lock. Later calls return the stored instance unchanged.
	 */
	static public UserAdminPage getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new UserAdminPage();
				instance.init();
			}
		}
		return instance;
	}
	
	/**
	 * Runs once, right after construction in getInstance, to fill the shared static logger.
	 */
	private void init() {
		try{
    		logger = Logger.getInstance();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	private UserAdminPage() {
		
	}

    /**
     * Renders the "oe_userMgr_main" template. fillUserMgrPage fills every placeholder, including
     * running the user search, before the writer is flushed.
     */
    public void showUserMgr(UserSession s_session, HttpServletRequest s_req,
            HttpServletResponse s_resp)
        throws Exception
    {
        // The returned manager is not kept here; fillUserMgrPage fetches it again itself.
        EdmsUserManager.getInstance();
        PrintWriter pw = s_resp.getWriter();
        TemplateRenderer templateRenderer;
        templateRenderer = TemplateLoader.getTemplates().get("oe_userMgr_main").createRenderer();
        fillUserMgrPage(s_session, s_req, templateRenderer);
        templateRenderer.write(pw);
        pw.flush();
    }

    /**
     * Optionally invalidates one server session first, then renders the "oe_current_session"
     * template. Because the logout runs before the page is built, the invalidated session no
     * longer yields a row on the refreshed page.
     */
    public void showCurrentSessions(UserSession s_session, HttpServletRequest s_req,
            HttpServletResponse s_resp, String errMsg)
        throws Exception
    {
        String action = s_req.getParameter("subaction");
        if ("SESSION_LOGOUT".equals(action))
        {
            // The value is the hashCode that fillSessionPage wrote into a forceLogout button. A
            // missing or non-numeric parameter throws NumberFormatException, which propagates to
            // the caller.
            int code = Integer.parseInt(s_req.getParameter("hashCode"));
            List _sessions = HttpServer.sessions;
            for (int i = 0; i < _sessions.size(); i++)
            {
                // Only entries that are HttpSession instances are invalidated. The break stops
                // after the first hash match, so at most one session ends per request.
                Object sessionEntry = _sessions.get(i);
                if(sessionEntry.hashCode() == code && (sessionEntry instanceof HttpSession)){
                	((HttpSession)sessionEntry).invalidate();
                	break;
                }
            }

        }
        EdmsUserManager.getInstance();
        PrintWriter pw = s_resp.getWriter();
        TemplateRenderer templateRenderer;
        templateRenderer = TemplateLoader.getTemplates().get("oe_current_session").createRenderer();
        // Errors while filling or writing the page are printed and rethrown wrapped in a
        // ServletException.
        try
        {
            fillSessionPage(s_session, s_req, templateRenderer, errMsg);
            templateRenderer.write(pw);
            pw.flush();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServletException(ex);
        }
    }

    /**
     * Fills the sessions template. Menu parts use tab index 0, labels use the "G27." prefix, and
     * search inputs are echoed back HTML-escaped. Then it builds one table row per logged-in
     * server session.
     */
    private void fillSessionPage(UserSession s_session, HttpServletRequest s_req, TemplateRenderer t, String errMsg)
    	throws Exception
    {
        List users = null;
        t.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, s_session));
        t.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, s_session));
        t.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, s_session));
        t.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, s_session));
        LabelResources.getInstance().populateLabels(t, "G27.", s_session.getLocale());
        t.set("actionUrl", s_req.getRequestURI());
        t.set("login_id", escapeHtml(emptyIfNull(s_req.getParameter("searchNickName"))));
        t.set("first_name", escapeHtml(emptyIfNull(s_req.getParameter("searchFirstName"))));
        t.set("last_name", escapeHtml(emptyIfNull(s_req.getParameter("searchSurName"))));
        t.set("e_mail", escapeHtml(emptyIfNull(s_req.getParameter("searchEmail"))));
        t.set("groupList", buildGroupOptions(s_session, s_req.getParameter("searchGroup")));
        t.set("domain_id", s_session.domainId);
        // The login "system", compared case-insensitively, gets a selectable domain list. Any
        // other login only sees the name of its own domain.
        if(s_session.getUserLogin().equalsIgnoreCase("system"))
            t.set("domainName", buildDomainOptions(s_req.getParameter("searchDomain")));
        else
            t.set("domainName", getDomainName(s_session.domainId));
        // countSessions returns the size of the full user list, or 0 when it is null, so this
        // shows the number of known users.
        t.set("CurrentUsers", String.valueOf(countSessions(s_session, (ArrayList)EdmsUserManager.getInstance().getAllUsers())));
        t.set("Status", "disabled=true");
        t.set("Active", "Active");
        t.set("concurrent_sessions", "" + HttpServer.getSessionCount());
        StringBuffer sb = new StringBuffer();
        HttpSession self = s_req.getSession();
        List list = HttpServer.sessions;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // Each list entry is cast to HttpSession. A session is skipped when its attribute keyed by
        // its own id holds no UserSession, such as one that has not finished logging in.
        for (int i=0;i<list.size();i++)
        {
        	HttpSession session = (HttpSession) list.get(i);
            UserSession info = (UserSession)session.getAttribute(session.getId());
            if(info == null)
                continue;
            java.net.InetAddress address = InetAddress.getByName(info.ipAddress);
            String host_name = address.getHostName();
            sb.append("<tr><td>").append(escapeHtml(info.getUserLogin())).append("</td>").append("<td>").append(escapeHtml(host_name + "/" + info.ipAddress)).append("</td>").append("<td>").append(formatter.format(new Date(info.getTimestamp()))).append("</td>").append("<td>").append(info.getDomainName()).
            append("</td>").append("<td>").append(info.lookupLocalHost()).append("</td>").append("<td>");
            // The requester's own session gets an empty cell, so it offers no logout button. Every
            // other row gets a button whose forceLogout argument is that session's hashCode, which
            // the SESSION_LOGOUT branch of showCurrentSessions matches.
            if(self.equals(session))
            {
                sb.append("&nbsp;");
            } 
            else
            {
               sb.append("<input type='button' value='").append(LabelResources.getInstance().getLabel("G27.", s_session.getLocale(), "Logout")).append("' onclick='javascript:forceLogout(" + session.hashCode() + ");'>");
            }
            sb.append("</td></tr>");
        }

        t.set("result_area", sb.toString());
        // escapeHtml passes null through, so a missing current_page parameter sets a null value.
        t.set("current_page", escapeHtml(s_req.getParameter("current_page")));
        // Both values depend on a "result_list" request attribute. Without it, total_pages is "1"
        // and the navigation bar is empty.
        t.set("total_pages", getTotalPagesText(s_req));
        t.set("navigationBar", buildNavigationBar(s_req));
        t.set("errorMsg", errMsg);
    }

    /**
     * Fills the user manager template. It shares the menu, label, domain and search-echo setup
     * with fillSessionPage but uses tab index 4. It then runs the user search and writes one table
     * row per returned user, each with six command buttons.
     */
    private void fillUserMgrPage(UserSession s_session, HttpServletRequest s_req, TemplateRenderer t)
    	throws Exception
    {
        List users = null;
        t.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, s_session));
        t.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, s_session));
        t.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, s_session));
        t.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, s_session));
        LabelResources.getInstance().populateLabels(t, "G27.", s_session.getLocale());
        t.set("actionUrl", s_req.getRequestURI());
        t.set("groupList", buildGroupOptions(s_session, s_req.getParameter("searchGroup")));
        t.set("domain_id", s_session.domainId);
        if(s_session.getUserLogin().equalsIgnoreCase("system"))
            t.set("domainName", buildDomainOptions(s_req.getParameter("searchDomain")));
        else
            t.set("domainName", getDomainName(s_session.domainId));
        t.set("CurrentUsers", String.valueOf(countSessions(s_session, (ArrayList)EdmsUserManager.getInstance().getAllUsers())));
        t.set("Status", "disabled=true");
        t.set("concurrent_sessions", "" + HttpServer.getSessionCount());
        t.set("login_id", escapeHtml(emptyIfNull(s_req.getParameter("searchNickName"))));
        t.set("first_name", escapeHtml(emptyIfNull(s_req.getParameter("searchFirstName"))));
        t.set("last_name", escapeHtml(emptyIfNull(s_req.getParameter("searchSurName"))));
        t.set("e_mail", escapeHtml(emptyIfNull(s_req.getParameter("searchEmail"))));
        // The criteria carry the requested page number in the access level and the domain filter
        // in the alias.
        OperatorUser opUser = buildSearchCriteria(s_session, s_req);
        users = searchUsers(opUser.getAlias(), opUser);
        StringBuffer sb = new StringBuffer();
        for(int row = 0; users != null && row < users.size(); row++)
        {
            OperatorUser u = (OperatorUser)users.get(row);
            // Id and login are escaped once and reused in both the visible cell and every button's
            // script arguments.
            String id = escapeHtml(u.getOperatorId()), login = escapeHtml(u.getLoginName());
            // This is the shared tail of each onclick. It closes the command string and appends
            // the id and login arguments. For id 42 and login ann, the Activate button calls
            // userCommand('USER_ACTIVE', '42', 'ann').
            String call = "', '" + id + "', '" + login + "')\">";
            // The status column reads "Active" only when getFailedLogins() returns exactly 1; any
            // other value shows "Suspended".
            sb.append("<tr><td>").append(login).append("</td><td>").append(escapeHtml(emptyIfNull(u.getFirstName())))
              .append(" ").append(escapeHtml(emptyIfNull(u.getLastName()))).append("</td><td>")
              .append(escapeHtml(emptyIfNull(EdmsUserManager.getUserGroupNames(u.getOperatorId(), u.getAlias()))))
              .append("</td><td>").append(u.getFailedLogins() == 1 ? "Active" : "Suspended").append("</td><td>")
              .append("<input type=\"button\" value=\"Activate\" onclick=\"userCommand('USER_ACTIVE").append(call)
              .append("<input type=\"button\" value=\"Suspend\" onclick=\"userCommand('USER_SUSPEND").append(call)
              .append("<input type=\"button\" value=\"Delete\" onclick=\"userCommand('USER_DELETE").append(call)
              .append("<input type=\"button\" value=\"Notify\" onclick=\"userCommand('NOTIFY_USER").append(call)
              .append("<input type=\"button\" value=\"Set password\" onclick=\"userCommand('USER_SETPWD").append(call)
              .append("<input type=\"button\" value=\"Delegate\" onclick=\"userCommand('USER_DELEGATE").append(call)
              .append("</td></tr>");
        }
        t.set("userList", sb.toString());
        // The page shown is the one requested, parsed by buildSearchCriteria, rather than one
        // reported back by the search.
        t.set("current_page", String.valueOf(opUser.getAccessLevel()));
        // A null search result gives one page. Otherwise the count comes from the first user's
        // status, and an empty list also gives 1.
        t.set("total_pages", String.valueOf(users == null ? 1 : getPageCount(users)));
    }

    /**
     * Places the system info under the "userprofile" request attribute, replacing any earlier
     * value. It then lets RegistrationController render the "oe_admin_register" page.
     */
    public void showRegisterPage(UserSession s_session, HttpServletRequest s_req, HttpServletResponse s_res)
        throws Exception
    {
        if((UserInfo)s_req.getAttribute("userprofile") != null)
            s_req.removeAttribute("userprofile");
        s_req.setAttribute("userprofile", EdmsUserManager.getInstance().getSystemInfo());
        RegistrationController.getInstance().showPage(s_req, s_res, "oe_admin_register");
    }

    /**
     * Never returns null: null and "" both become "", and any other string is returned unchanged.
     */
    private String emptyIfNull(String s)
    {
        return s != null && !s.equals("") ? s : "";
    }

    /**
     * Replaces the five characters & < > " and ' with entities, so "a<b" becomes "a&lt;b". A null
     * input returns null rather than "".
     */
    private String escapeHtml(String s)
    {
        if(s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a select named searchDomain with a blank first option and one option per active
     * domain. Domain names are escaped. The option whose id equals searchDomain is marked
     * selected, so the blank one stays selected by default as well. Null entries are skipped. With
     * no domains, it returns a lone option text and no select element.
     */
    private String buildDomainOptions(String searchDomain)
        throws Exception
    {
        StringBuffer buf = new StringBuffer();
        List _list = null;
        _list = SystemDomainDao.listActiveDomains();
        if(_list != null && _list.size() > 0)
        {
            buf.append("<select name=\"searchDomain\" style=\"width:120px\"><option value=\"\" selected></option>");
            for(int i = 0; i < _list.size(); i++)
            {
                FileResource data = (FileResource)_list.get(i);
                if(data == null)
                    continue;
                String cn = escapeHtml(data.getName());
                String cv = data.getId();
                if(searchDomain != null && searchDomain.equals(cv))
                    buf.append("<option value=\"" + cv + "\" selected>" + cn + "</option>");
                else
                    buf.append("<option value=\"" + cv + "\">" + cn + "</option>");
            }

            buf.append("</select>");
        } else
        {
            buf.append("<option>No domain was found");
        }
        return buf.toString();
    }

    /**
     * Joins the name of the domain found through the profile's extension, if any, with each group
     * name, using ";" as separator. An extension resolving to "Sales" plus groups A and B gives
     * "Sales;A;B". It returns null when there is no profile and nothing was found.
     */
    private String getGroupNames(String user_id)
        throws Exception
    {
        String groupNames = null;
        UserInfo user = UserProfileDA.getInstance().getUserProfile(user_id);
        if(user != null)
        {
            if(user.getExtension() != null)
                groupNames = SystemDomainDao.findDomainNameById(user.getExtension());
            List groups = user.getGroups();
            if(groups != null)
            {
                for(int i = 0; i < groups.size(); i++)
                {
                    FileResource data = (FileResource)groups.get(i);
                    if(groupNames == null)
                        groupNames = data.getName();
                    else
                        groupNames = groupNames + ";" + data.getName();
                }

            }
        }
        return groupNames;
    }

    /**
     * The list must be non-empty to give anything but 1, and its first element must be an
     * OperatorUser. Its status field is read as the total page count.
     */
    private int getPageCount(List list)
    {
        int totalPages = 1;
        if(list.size() > 0)
        {
            OperatorUser user = (OperatorUser)list.get(0);
            totalPages = user.getStatus();
        }
        return totalPages;
    }

    /**
     * Reads the page count from the "result_list" request attribute, which must be a LinkedList of
     * OperatorUser when present. The result defaults to "1".
     */
    private String getTotalPagesText(HttpServletRequest req)
    {
        int totalPages = 1;
        if(req.getAttribute("result_list") != null)
        {
            LinkedList _list = (LinkedList)req.getAttribute("result_list");
            totalPages = getPageCount(_list);
        }
        return Integer.toString(totalPages);
    }

    /**
     * Returns "" when there is no "result_list" attribute, or when PageNavigator throws; in that
     * case the exception is only printed.
     */
    private String buildNavigationBar(HttpServletRequest s_req)
    {
        String ret = "";
        if((LinkedList)s_req.getAttribute("result_list") != null)
            try
            {
                ret = PageNavigator.getInstance().buildPageNumbers(s_req);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        return ret;
    }


    /**
     * Turns the search form into an OperatorUser used as a query. Null or empty text fields become
     * "", while the group is passed as received and may be null. The current page is parsed with
     * DocUtil.parseIntSafe and stored in the access level field.
     */
    private OperatorUser buildSearchCriteria(UserSession userSession, HttpServletRequest s_req)
        throws Exception
    {
        String alias = null;
        String searchNickName = s_req.getParameter("searchNickName");
        String searchFirstName = s_req.getParameter("searchFirstName");
        String searchSurName = s_req.getParameter("searchSurName");
        String searchEmail = s_req.getParameter("searchEmail");
        String searchPhone = s_req.getParameter("searchPhone");
        String searchFax = s_req.getParameter("searchFax");
        String current_page = s_req.getParameter("current_page");
        String searchGroup = s_req.getParameter("searchGroup");
        String active = null;
        // Only the "system" login may search another domain, taken from the searchDomain
        // parameter. Every other login is restricted to its own domainId.
        if(userSession.getUserLogin().equalsIgnoreCase("system"))
            alias = s_req.getParameter("searchDomain");
        else
            alias = userSession.domainId;
        int currentPage = DocUtil.parseIntSafe(current_page);
        searchNickName = searchNickName != null && searchNickName.length() > 0 ? searchNickName : "";
        searchFirstName = searchFirstName != null && searchFirstName.length() > 0 ? searchFirstName : "";
        searchSurName = searchSurName != null && searchSurName.length() > 0 ? searchSurName : "";
        searchEmail = searchEmail != null && searchEmail.length() > 0 ? searchEmail : "";
        searchPhone = searchPhone != null && searchPhone.length() > 0 ? searchPhone : "";
        searchFax = searchFax != null && searchFax.length() > 0 ? searchFax : "";
        OperatorUser opCriteria = new OperatorUser(searchNickName, searchFirstName, searchSurName, searchEmail, searchFax, searchPhone, searchGroup);
        opCriteria.setAccessLevel(currentPage);
        opCriteria.setAlias(alias);
        return opCriteria;
    }

    /**
     * An all-whitespace alias, such as the blank domain option, is turned into null before the
     * search. A null alias is passed on unchanged. The fixed argument 12 is passed with every
     * search.
     */
    private List searchUsers(String alias, OperatorUser opUser)
    {
        if(alias != null && alias.trim().equals(""))
            alias = null;
        return EdmsUserManager.searchUsers(alias, opUser, 12);
    }

    /**
     * Builds option elements for the group select, with escaped names and raw codes as values. The
     * first pass decides whether the blank option or the option matching searchGroup carries
     * "selected". A null or unmatched searchGroup selects the blank option. The result is "" when
     * the group list is null.
     */
    private String buildGroupOptions(UserSession userSession, String searchGroup)
        throws Exception
    {
        String grpList = "";
        List GroupList = null;
        GroupList = RoleDataAccess.getInstance().getGroupList(userSession.getDomainId());
        boolean flag = false;
        if(GroupList != null)
        {
        	// counts a match of searchGroup in the list (0 or 1)
        	int idx = 0;
            for(int i = 0; i < GroupList.size(); i++)
                if(((CodeEntry)GroupList.get(i)).getCode().equals(searchGroup))
                {
                    idx++;
                    break;
                }

            if(idx == 0)
            {
                grpList = grpList + "<option value=\"\" selected></option>";
                for(int i = 0; i < GroupList.size(); i++)
                {
                    CodeEntry data = (CodeEntry)GroupList.get(i);
                    grpList = grpList + "<option value=\"" + data.getCode() + "\">" + escapeHtml(data.getName()) + "</option>";
                }

            } else
            {
                grpList = grpList + "<option value=\"\" ></option>";
                for(int i = 0; i < GroupList.size(); i++)
                {
                    CodeEntry data = (CodeEntry)GroupList.get(i);
                    if(data.getCode().equals(searchGroup))
                        grpList = grpList + "<option value=\"" + data.getCode() + "\" selected>" + escapeHtml(data.getName()) + "</option>";
                    else
                        grpList = grpList + "<option value=\"" + data.getCode() + "\">" + escapeHtml(data.getName()) + "</option>";
                }

            }
        }
        return grpList;
    }

    private String getDomainName(String domainId)
        throws Exception
    {
        return SystemDomainDao.findDomainNameById(domainId);
    }

    /**
     * Refuses admin and template users and returns false for them. For anyone else, it marks the
     * user deleted first, then removes roles, document and workflow ACLs, notifications and
     * template monitors. It returns true only if all of these calls finish without throwing.
     */
    private boolean removeUser(UserSession s_session, String userId)
        throws Exception
    {
    	boolean result = false;
        EdmsUserManager userMgr;
        userMgr = EdmsUserManager.getInstance();

        if(userMgr != null && !userMgr.isAdmin(userId))
            if(!EdmsUserManager.getInstance().isTemplateUser(userId))
            {
                userMgr.markUserDeleted(s_session, userId);
                userMgr.deleteUserRoles(userId);
                userMgr.deleteDocAcl(userId);
                userMgr.deleteWfAcl(userId);
                userMgr.deleteDocNotifications(userId);
                userMgr.deleteWfTemplateMonitor(userId);
                result = true;
            }
        return result;
    }

    /**
     * The count depends only on lst: its size, or 0 when it is null.
     */
    private int countSessions(UserSession userSession, List lst)
    {
        int ret = 0;
        if(lst != null)
            ret = lst.size();
        return ret;
    }

    /**
     * Writes the search result as named fields rather than HTML. SIZE comes first, then nine
     * row-indexed fields per user, then TOTALPAGES and PAGEINDEX. TOTALPAGES is taken from the
     * first user's status and stays 0 for a null or empty result.
     */
    public void writeUserList(UserSession s_session, HttpServletRequest s_req, HttpServletResponse s_resp)
        throws Exception
    {
        List _list = null;
        PrintWriter pw = s_resp.getWriter();
        s_session.getUserId();
        OperatorUser opUser = buildSearchCriteria(s_session, s_req);
        String user_type = opUser.getAlias();
        int pageIdx = 0;
        int totalPages = 0;
        pageIdx = opUser.getAccessLevel();
        _list = searchUsers(user_type, opUser);
        if(_list != null)
        {
            int total = _list.size();
            WebFormHelper.writeField(pw, "SIZE", total);
            for(int row = 0; row < total; row++)
            {
                OperatorUser u = (OperatorUser)_list.get(row);
                if(row == 0)
                    totalPages = u.getStatus();
                // DOMAINNAMES receives getGroupNames, meaning the domain plus groups from the
                // profile. GROUP receives EdmsUserManager's group names for the user.
                String domainNames = getGroupNames(u.getOperatorId());
                String status = EdmsUserManager.getUserGroupNames(u.getOperatorId(), u.getAlias());
                WebFormHelper.writeField(pw, "USERID", row, u.getOperatorId());
                WebFormHelper.writeField(pw, "STATUS", row, u.getFailedLogins());
                WebFormHelper.writeField(pw, "LOGINID", row, u.getLoginName());
                WebFormHelper.writeField(pw, "FIRSTNAME", row, u.getFirstName());
                WebFormHelper.writeField(pw, "LASTNAME", row, u.getLastName());
                WebFormHelper.writeField(pw, "USERTYPE", row, u.getRoleName());
                WebFormHelper.writeField(pw, "EXPIREDATE", row, u.getShortName());
                WebFormHelper.writeField(pw, "GROUP", row, status);
                WebFormHelper.writeField(pw, "DOMAINNAMES", row, domainNames);
            }

        }
        WebFormHelper.writeField(pw, "TOTALPAGES", totalPages);
        WebFormHelper.writeField(pw, "PAGEINDEX", pageIdx);
        pw.flush();
        // The writer is closed after the fields, so nothing more can be written to this response.
        pw.close();
    }

    /**
     * The parsed user's title is used as the login name. An audit entry with code 70 is saved
     * whatever the activation returns, and RESULT carries the boolean outcome.
     */
    public void activateUser(UserSession s_session, HttpServletRequest s_req, HttpServletResponse s_resp)
        throws Exception
    {
        PrintWriter pw = s_resp.getWriter();
        UserInfo info = UserProfileAction.getInstance().parseUserFromRequest(s_session, s_req);
        String loginName = info.getTitle();
        String fullName = info.getFullName();
        boolean ret_code = EdmsUserManager.getInstance().activateUser(s_session, loginName);
        WebFormHelper.saveDocumentAttribute(s_session, 0, 70, "active " + fullName);
        WebFormHelper.writeField(pw, "RESULT", ret_code);
        pw.flush();
        pw.close();
    }

    /**
     * RESULT is 0 for an admin login, which is left untouched and not audited. It is 1 when
     * deactivation succeeds and 2 when it fails. Both of those cases first save an audit entry
     * with code 71.
     */
    public void suspendUser(UserSession s_session, HttpServletRequest s_req, HttpServletResponse s_resp)
        throws Exception
    {
        PrintWriter pw = s_resp.getWriter();
        int retCode = 0;
        boolean rs = false;
        UserInfo info = UserProfileAction.getInstance().parseUserFromRequest(s_session, s_req);
        int code = 0;
        String loginName = info.getTitle();
        String fullName = info.getFullName();
        if(EdmsUserManager.getInstance().isAdmin(loginName))
        {
            retCode = 0;
        } else
        {
            rs = EdmsUserManager.getInstance().deactivateUser(s_session, loginName);
            WebFormHelper.saveDocumentAttribute(s_session, 0, 71, "suspend " + fullName);
            if(rs)
                retCode = 1;
            else
                retCode = 2;
        }
        WebFormHelper.writeField(pw, "RESULT", retCode);
        pw.flush();
        pw.close();
    }

    /**
     * removeUser receives the raw userId parameter. The normalized id only feeds the audit text,
     * which is saved with code 69 when the removal succeeded.
     */
    public void deleteUser(UserSession s_session, HttpServletRequest s_req, HttpServletResponse s_resp)
        throws Exception
    {
        PrintWriter pw = s_resp.getWriter();
        String userId = s_req.getParameter("userId");
        EdmsUserManager uMgr = EdmsUserManager.getInstance();
        String orinamlUserId = uMgr.normalizeId(userId);
        boolean result = removeUser(s_session, userId);
        if(result)
            WebFormHelper.saveDocumentAttribute(s_session, 0, 69, "delete " + orinamlUserId);
        WebFormHelper.writeField(pw, "RESULT", result);
        pw.flush();
        pw.close();
    }

    /**
     * Despite the method name, RESULT carries the boolean from isSystemReady, not a count of
     * users.
     */
    public void writeUserCount(UserSession s_session, HttpServletRequest s_req, HttpServletResponse s_resp)
        throws Exception
    {
        PrintWriter pw = s_resp.getWriter();
        EdmsUserManager uMgr = EdmsUserManager.getInstance();
        boolean ret = uMgr.isSystemReady();
        WebFormHelper.writeField(pw, "RESULT", ret);
        pw.flush();
        pw.close();
    }

}
