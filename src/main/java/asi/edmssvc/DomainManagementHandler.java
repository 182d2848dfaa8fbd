/*
 * Serves the domain-management admin page. handleRequest allows only the login "system" and shows
 * everyone else a not-authorized template filled by fillAdminPage. For the system user, the
 * "treatment" parameter picks add, edit, disable or active. Each action reads form fields, calls
 * SystemDomainDao and writes an audit entry through WebFormHelper.saveDocumentAttribute. The
 * domain list page is then rebuilt so it shows the change. For add and edit, a name that is
 * already taken sends the request to DomainSettingAction with an error before any change is made.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileResource;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

public class DomainManagementHandler
{
  /**
   * Shared instance, created by the first getInstance call.
   */
  private static DomainManagementHandler instance = null;

  /**
   * Object that getInstance synchronizes on while it creates the instance.
   */
  private static String lock = "block";

  private DomainManagementHandler()
  {
	  
  }

  /**
   * Returns the shared handler, creating it and running init when none exists yet.
   */
  public static DomainManagementHandler getInstance() throws Exception
  {
    if (instance == null)
    {
      synchronized (lock)
      {
        instance = new DomainManagementHandler();
        instance.init();
      }
    }
    return instance;

  }

  private void init() throws Exception
  {

  }

  /**
   * Each domain becomes an option whose value is "id:escaped name". The visible columns come from
   * flags: the OCR flag gives "Default", the ACL flag gives "AD" or "EDMS", the PDF flag gives
   * "Display", and type "D" gives "Disabled".
   */
  private String buildDomainOptions(UserSession session) throws Exception
  {

    String DomainList = "";
    List tmpList = SystemDomainDao.listAllDomains(session);
    if (tmpList != null)
    {
      for (int i = 0; i < tmpList.size(); i++)
      {
    	FileResource Domain = (FileResource) tmpList.get(i);

        String defaultStr = "";
        String kindStr = "";
        String displayStr = "";
        String statusStr = "Enabled";
        if (Domain.getOcrEnabled() == true)
        {
          defaultStr = "Default";
        }
        if (Domain.getAclFlag() == true)
        {
          kindStr = "AD";
        } else
        {
          kindStr = "EDMS";
        }
        if (Domain.getPdfEnabled() == true)
        {
          displayStr = "Display";
        }

        // A null type counts as enabled.
        if (Domain.getType() != null && Domain.getType().equals("D"))
        {
          statusStr = "Disabled";
        }
        String row = formatDomainRow(Domain.getName(), defaultStr, kindStr,
            displayStr, statusStr);
        DomainList += "<option value=\"" + Domain.getId() + ":" + ValueUtil.escapeHtml(Domain.getName()) + "\">"
            + row;
      }

    } 

    return DomainList;
  }

  /**
   * Does nothing when Name is missing or blank. Form fields map onto FileResource setters:
   * FileIdMode to path, ADHost to task name and ADUrl to file id. A flag is set only when its
   * parameter is exactly "1". The domain is saved through setDomainInfo and audited with code 78.
   */
  private void addDomain(UserSession session, HttpServletRequest req)
      throws Exception
  {
    String Name = req.getParameter("Name");
    String defaultD = req.getParameter("Default");
    String display = req.getParameter("Display");
    String fileIdMode = req.getParameter("FileIdMode");
    String adDomainFlag = req.getParameter("ADDomainFlag");
    String adHost = req.getParameter("ADHost");
    String adUrl = req.getParameter("ADUrl");

    if (Name != null && Name.trim().length() > 0)
    {

      FileResource Domain = new FileResource();
      // The name is stored untrimmed here, while editDomain trims it.
      Domain.setName(Name);
      Domain.setPath(fileIdMode);
      if (defaultD != null && defaultD.equals("1"))
      {
        Domain.setOcrEnabled(true);
      } else
      {
        Domain.setOcrEnabled(false);
      }
      if (display != null && display.equals("1"))
      {
        Domain.setPdfEnabled(true);
      } else
      {
        Domain.setPdfEnabled(false);
      }
      if (adDomainFlag != null && adDomainFlag.equals("1"))
      {
        Domain.setAclFlag(true);
      } else
      {
        Domain.setAclFlag(false);
      }
      Domain.setTaskName(adHost);
      Domain.setFileId(adUrl);
      SystemDomainDao.setDomainInfo(Domain, session);
      WebFormHelper.saveDocumentAttribute(session, 0, 78, "Add Domain:"
          + Name);
    }
  }

  private void editDomain(UserSession session, HttpServletRequest req)
      throws Exception
  {
    String Name = req.getParameter("Name");
    String defaultD = req.getParameter("Default");
    String display = req.getParameter("Display");
    String domainId = req.getParameter("domainId");
    String fileIdMode = req.getParameter("FileIdMode");
    System.out.println("fileIdMode="+fileIdMode);
    String adDomainFlag = req.getParameter("ADDomainFlag");
    String adHost = req.getParameter("ADHost");
    String adUrl = req.getParameter("ADUrl");
    // Both the id and the name must be non-blank; both are trimmed before the FileResource is
    // built.
    if (domainId != null && domainId.trim().length() > 0 && Name != null
        && Name.trim().length() > 0)
    {

      FileResource domain = new FileResource(domainId.trim(), Name.trim());
      domain.setPath(fileIdMode);

      if (defaultD != null && defaultD.equals("1"))
      {
        domain.setOcrEnabled(true);

      } else
      {
        domain.setOcrEnabled(false);
      }
      if (display != null && display.equals("1"))
      {
        domain.setPdfEnabled(true);
      } else
      {
        domain.setPdfEnabled(false);
      }
      if (adDomainFlag != null && adDomainFlag.equals("1"))
      {
        domain.setAclFlag(true);
      } else
      {
        domain.setAclFlag(false);
      }
      domain.setTaskName(adHost);
      domain.setFileId(adUrl);
      
      // Saves the changes and then records an audit entry with code 79.
      SystemDomainDao.updateDomain(domain, session);

      WebFormHelper.saveDocumentAttribute(session, 0, 79, "Edit Domain:"
          + Name);
    }
  }

  /**
   * Looks the domain up before disabling it so its name is still available for the audit entry
   * with code 80. The disable call runs even when the lookup returns null; only the audit entry is
   * skipped.
   */
  private void disableDomain(UserSession session, HttpServletRequest req)
      throws Exception
  {
    String domainId = req.getParameter("domainId");
    FileResource domain = SystemDomainDao.findDomain(domainId);
    SystemDomainDao.disableDomain(domainId, session);
    if (domain != null)
    {
      WebFormHelper.saveDocumentAttribute(session, 0, 80, "Add Domain:"
          + domain.getName());
    }
  }

  /**
   * Same order as disableDomain: look up, enable, then audit with code 81 only when the lookup
   * found the domain.
   */
  private void enableDomain(UserSession session, HttpServletRequest req)
      throws Exception
  {
    String domainId = req.getParameter("domainId");
    FileResource domain = SystemDomainDao.findDomain(domainId);
    SystemDomainDao.enableDomain(domainId, session);
    if (domain != null)
    {
      WebFormHelper.saveDocumentAttribute(session, 0, 81,
          "Enactive Domain:" + domain.getName());
    }
  }

  /**
   * Lays out fixed-width columns with &nbsp; padding: name to 32 and the three flag texts to 10,
   * with status unpadded. Padding counts the raw name, not the escaped text. For example, "Sales"
   * (5 chars) gets 27 spaces, and "Default" (7) gets 3. A null name yields an empty row.
   */
  private String formatDomainRow(String Name, String defaultDomain,
      String kind, String display, String Status)
  {
    String row = "";
    if (Name != null)
    {
      row += ValueUtil.escapeHtml(Name);
      row += spaces(32 - Name.length());
      row += defaultDomain;
      row += spaces(10 - defaultDomain.length());
      row += kind;
      row += spaces(10 - kind.length());
      row += display;
      row += spaces(10 - display.length());
      row += Status;
    }

    return row;

  }

  /**
   * Returns the given count of &nbsp; entities; zero or a negative count gives "", so text longer
   * than its column is neither padded nor cut.
   */
  private String spaces(int number)
  {
    String result = "";
    if (number > 0)
    {
      for (int i = 0; i < number; i++)
        result += "&nbsp;";
    }
    return result;
  }


  /**
   * Fills the list page: common menus, labels with the "G68." prefix and then with a null prefix,
   * session id, domain count, the option list and the Status attribute.
   */
  private void fillDomainPage(TemplateRenderer page, UserSession session,
      String actionURL) throws Exception
  {
    page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
        2, session));
    page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
        0, session));
    page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
        1, session));
    page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(
        4, session));
    LabelResources.getInstance().populateLabels(page, "G68.", session.getLocale());
    LabelResources.getInstance().populateLabels(page, null, session.getLocale());

    page.set("actionURL", actionURL);
    page.set("sessionId", session.getSessionId());
    page.set("CurrentNumber", String.valueOf(SystemDomainDao
        .countDomains(session)));

    page.set("DomainList", buildDomainOptions(session));

    page.set("Status", "disabled=true");

  }

  /**
   * Fills the not-authorized page with the common menus, the general labels, the user's full name
   * and the tool name.
   */
  private void fillAdminPage(TemplateRenderer page, UserSession session,
      String actionURL) throws Exception
  {
    String adminSideBarItem = "N/A";
    page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
        2, session));
    page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
        0, session));
    page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
        1, session));
    page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(
        4, session));
    LabelResources.getInstance().populateLabels(page, null, session.getLocale());
    page.set("actionURL", actionURL);
    page.set("UserName", session.getFullName());
    page.set("admintool", "Domain Management");

  }

  /**
   * Returns 1 only when the trimmed value equals "system" exactly, case-sensitive, and 0
   * otherwise.
   */
  private int getAccessLevel(String roles)
  {
    int result = 0;
    if (roles.trim().equals("system"))
    {

      result = 1;
    }

    return result;
  }

  public void handleRequest(UserSession session, HttpServletRequest req,
      HttpServletResponse resp) throws Exception
  {
    String treatment = req.getParameter("treatment");
    PrintWriter out = resp.getWriter();
    TemplateRegistry templates = TemplateLoader.getTemplates();

    String token = null;
    TemplateRenderer template = null;

    // The user login is what gets passed to the role check, so access depends on that login alone.
    if (getAccessLevel(session.getUserLogin()) == 0)
    {
      template = templates.get("admin_tool_not_authorized").createRenderer();
      fillAdminPage(template, session, req.getRequestURI());
    } else
    {
      template = templates.get("oe_domainmanagement").createRenderer();
      // The duplicate-name check runs before either action. On a clash, the error attribute is set
      // and DomainSettingAction renders the response, and the early return means this template is
      // never written.
      if (treatment != null
          && (treatment.equals("add") || treatment.equals("edit"))
          && SystemDomainDao.isDomainNameTaken(req.getParameter("Name"),
              		req.getParameter("domainId")))
      {
    	
    	  req.setAttribute("error", req.getParameter("Name") + " has been already existed.");
    	  DomainSettingAction.getInstance().renderDomainSetting(session, req, resp);
    	  return;
    	   
      }
      // A missing or unknown treatment performs no action and only redisplays the list.
      if (treatment != null && treatment.equals("add"))
      {
    	  addDomain(session, req);
      } else if (treatment != null && treatment.equals("edit"))
      {
    	  editDomain(session, req);
      } else if (treatment != null && treatment.equals("disable"))
      {
        disableDomain(session, req);
      } else if (treatment != null && treatment.equals("active"))
      {
        enableDomain(session, req);
      }

      // The page is filled after the action so the count and the list already show its effect.
      fillDomainPage(template, session, req.getRequestURI());

    }

    {
      template.write(out);
    }

  }
}
