/*
 * handleGroupSetting loads a role and its members by the groupId parameter, but only when
 * subaction is GROUP_EDIT. populateGroupPage then fills either the edit fields or the blank create
 * form of the "oe_group_setting" template. buildGroupMemberOptions turns the member rows into
 * option tags for the member box. Any failure while building or writing the page is printed and
 * rethrown as a ServletException.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.utility.RoleDataAccess;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CodeEntry;
import asi.utility.GroupMember;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders the page for creating and editing a group.
 */
public class GroupSetting
{
    private static Logger logger = null;

    private static GroupSetting instance = null;

    private static String lock = "block";

    public static GroupSetting getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new GroupSetting();
                // init runs right after construction and sets the shared static logger.
                instance.init();
            }
        }

        return instance;
    }

    private GroupSetting()
    {
    }

    private void init()
    {
        try
        {
            logger = Logger.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }     
    
    public void handleGroupSetting(UserSession sessUser,HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        PrintWriter writer = response.getWriter();
        Template template = TemplateLoader.getTemplates().get("oe_group_setting");
        TemplateRenderer tpl = template.createRenderer();
        try
        {
            String subAction = request.getParameter("subaction");
            CodeEntry groupDetail = null;
            List memberList = null;
            
            String groupId = request.getParameter("groupId");
            
            // For any other or missing subaction, groupDetail and memberList stay null, so the
            // page renders in create mode.
            if (subAction != null && subAction.equals("GROUP_EDIT"))
            {
                groupDetail = RoleDataAccess.getInstance().getRole(sessUser.getDomainId(), groupId);
                
                memberList = RoleDataAccess.getInstance().getRoleMembers(sessUser.getDomainId(), groupId);
            }
            
            populateGroupPage(tpl, sessUser, request.getRequestURI(),subAction, groupDetail, memberList);
            
            tpl.write(writer);
            
            writer.flush();
        }
        catch (Exception e)
        {
            System.out.println("Error Message");
            e.printStackTrace();
            throw new ServletException(e);
        }
    }
    
    private void populateGroupPage(TemplateRenderer tpl, UserSession sessionUser, String actionUrl, String subAction, CodeEntry ce, List memberList) throws Exception
    {
        tpl.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, sessionUser));

        tpl.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, sessionUser));

        tpl.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, sessionUser));

        tpl.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, sessionUser));

        // Labels are populated twice: with no prefix for the shared set and with "G64." for this
        // page's own keys.
        LabelResources.getInstance().populateLabels(tpl, null, sessionUser.getLocale());// common labels

        LabelResources.getInstance().populateLabels(tpl, "G64.", sessionUser.getLocale());// page specific labels

        tpl.set("actionURL", actionUrl);

        // Edit mode needs both the GROUP_EDIT subaction and a loaded role; when the lookup
        // returned null, the page falls back to the create form even on an edit request. Name and
        // description are HTML-escaped before insertion, the role code fills groupId, and
        // treatment is set to "edit" or "add" to match.
        if ((subAction != null) && (subAction.equals("GROUP_EDIT")) && (ce != null))
        {

            tpl.set("groupName", ValueUtil.escapeHtml(ce.getName()));
           
            tpl.set("groupDesc", ValueUtil.escapeHtml(ce.getValue()));
            
            tpl.set("btnValue", "OK");
            
            String grpOption = buildGroupMemberOptions(memberList);

            tpl.set("groupMember", grpOption);

            tpl.set("groupId", ce.getCode());

            tpl.set("treatment", "edit");

            tpl.set("PageTitle", "Edit");
        }
        else
        {
            tpl.set("btnValue", "Create");

            tpl.set("treatment", "add");

            tpl.set("PageTitle", "New");
        }
    }
  
    
    /**
     * A null list gives an empty string, so the member box renders with no entries. Otherwise each
     * entry is cast to GroupMember, and any other type throws ClassCastException. Each member
     * becomes an option whose value is the member id and whose text is the escaped name.
     */
    private String buildGroupMemberOptions(List memberList)
    {
        String result = "";
        
        if (memberList != null)
        {
            for (int i = 0 ; i < memberList.size(); i++)
            {
                GroupMember groupMember = (GroupMember)memberList.get(i);

                result += "<option value=\"" + groupMember.getId() + "\">" + ValueUtil.escapeHtml(groupMember.getName());
            }
        }
                
        return result;
    }
}
