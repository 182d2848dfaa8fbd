/*
 * Renders the archive-management page. handleRequest loads the "oe_archivemanagement" template,
 * lets fillArchivePage set every placeholder, and writes the result to the response.
 * fillArchivePage reads the sort column and direction from request parameters and narrows them to
 * fixed choices with defaults. It then passes them to buildArchiveOptions, which gets the domain's
 * archives from ArchiveManager and turns each one into an HTML option. The handler is a lazily
 * created singleton and keeps no per-request state.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.ContactInfo;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.edms.data.ArchiveManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

public class ArchiveHandler
{
  /**
   * Shared instance, created by the first getInstance call.
   */
  private static ArchiveHandler instance = null;

  /**
   * Object that getInstance synchronizes on while it creates the instance.
   */
  private static String lock = "block";

  private ArchiveHandler()
  {

  }

  /**
   * Returns the shared handler, creating it and running init when none exists yet.
   */
  public static ArchiveHandler getInstance() throws Exception
  {
    if (instance == null)
    {
      synchronized (lock)
      {
        instance = new ArchiveHandler();
        instance.init();
      }
    }
    return instance;

  }

  private void init()
  {

  }

  public void handleRequest(UserSession session, HttpServletRequest req,
      HttpServletResponse resp) throws Exception
  {
    PrintWriter out = resp.getWriter();
    TemplateRegistry templates = TemplateLoader.getTemplates();

    String token = null;
    TemplateRenderer template = null;
    // A new renderer is created per request, so placeholder values never carry over between
    // requests.
    template = templates.get("oe_archivemanagement").createRenderer();
    fillArchivePage(template,session,req);
    template.write(out);
  }

  public void fillArchivePage(TemplateRenderer page, UserSession session,HttpServletRequest req)
      throws Exception
  {

    page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
        2, session));
    page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
        0, session));
    page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
        1, session));
    page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(
        4, session));
    // Labels are loaded with the "G71." prefix and then with a null prefix, both for the session
    // locale.
    LabelResources.getInstance().populateLabels(page, "G71.", session.getLocale());
    LabelResources.getInstance().populateLabels(page, null, session.getLocale());

    page.set("actionURL", req.getRequestURI());
    page.set("sessionId", session.getSessionId());
    page.set("domainId", session.getDomainId());

    page.set("CurrentNumber", String.valueOf(ArchiveManager.getInstance()
        .getArchiveCount(session.domainId)));
   
    page.set("Status", "disabled=true");
    
    // Only these four column names are accepted; a missing or other value falls back to
    // Create_Time, so getArchiveList always receives one of the four.
    String column = req.getParameter("column");
    if(column==null || !(column.equals("Archive_Name") || column.equals("Create_Time")
        || column.equals("u1.User_Login") || column.equals("Status")))
    	column="Create_Time";
    
    // The direction check ignores case, but the arrow choice below uses equals, so "ASC" is kept
    // as given and still gets the down arrow.
    String sortType = req.getParameter("sortType");
    if(sortType==null || !(sortType.equalsIgnoreCase("asc") || sortType.equalsIgnoreCase("desc")))
    	sortType="asc";
    
    page.set("column",column);
    page.set("sortType",sortType);
    
    page.set("ArchiveList", buildArchiveOptions(column, sortType, session.domainId));
    
    String sortUpPath = "../images/sort-up.gif";
    String sortDownPath = "../images/sort-down.gif";

    String sortUpImage = "<img src=\"" + sortUpPath + "\" border=\"0\">";
    String sortDownImage = "<img src=\"" + sortDownPath + "\" border=\"0\">";

    String sort1 = null;
    String sort2 = null;
    String sort3 = null;
    String sort4 = null;

    // Exactly one of the four sortImage slots gets an arrow and the rest stay null; for example
    // column=Status with sortType=desc puts the down-arrow img in sortImage4.
    if (column.equals("Archive_Name")) {
      sort1 = sortType.equals("asc") ? sortUpImage : sortDownImage;
    } else if (column.equals("Create_Time")) {
      sort2 = sortType.equals("asc") ? sortUpImage : sortDownImage;
    } else if (column.equals("u1.User_Login")) {
      sort3 = sortType.equals("asc") ? sortUpImage : sortDownImage;
    } else if (column.equals("Status")) {
      sort4 = sortType.equals("asc") ? sortUpImage : sortDownImage;
    }

    page.set("sortImage1", sort1);
    page.set("sortImage2", sort2);
    page.set("sortImage3", sort3);
    page.set("sortImage4", sort4);
    
          
  
    // The purge control is disabled unless the session user id matches the system person id,
    // compared without regard to case.
    if(!UserDataAccess.getSystemPerId()
        .equalsIgnoreCase(session.userId)) {
            page.set("PurgeEnableStatus", "disabled");
        }
        
    
    // A non-empty "message" request attribute becomes a JavaScript alert call placed in the page.
    String message = (String)req.getAttribute("message");
    if(message!=null&&!message.equals("")) {
        page.set("message", "alert(\""+message+"\");");
    }
 

  }

  /**
   * Concatenates one option per archive and returns an empty string when the list is null or
   * empty.
   */
  private String buildArchiveOptions(String column, String sortType, String domainId) throws Exception
  {

    String archiveList = "";
    List tmpList = ArchiveManager.getInstance().getArchiveList(column, sortType, domainId);
    if (tmpList != null)
    {
      for (int i = 0; i < tmpList.size(); i++)
      {
    	  ContactInfo archive = (ContactInfo) tmpList.get(i);

        String row = formatArchiveRow(ValueUtil.escapeHtml(archive.getArchiveName()), ValueUtil.escapeHtml(archive
            .getCreateTime()), ValueUtil.escapeHtml(archive.getCreateUser()),ValueUtil.escapeHtml(archive
            .getAccessLabel()));
        // The option value joins id, name, access label, create time, create user, last update
        // time and last update user with '#', each HTML-escaped, and the padded row follows as the
        // visible text.
        archiveList += "<option value=\"" + ValueUtil.escapeHtml(archive.getArchiveId()) + "#" + ValueUtil.escapeHtml(archive.getArchiveName()) + "#" + ValueUtil.escapeHtml(archive.getAccessLabel()) + "#" +
        ValueUtil.escapeHtml(archive.getCreateTime()) + "#" + ValueUtil.escapeHtml(archive.getCreateUser()) + "#" + ValueUtil.escapeHtml(archive.getLastUpdateTime()) + "#" + ValueUtil.escapeHtml(archive.getLastUpdateUser()) + "\">"
            + row;
      }

    }

    return archiveList;
  }


  /**
   * Builds the visible row by passing name, create time and create user to padOrTruncate with
   * widths 30, 30 and 20, then appending the status unchanged.
   */
  private String formatArchiveRow(String archiveName, String createTime, String createUser, String status)
  {
    String row = "";
    row += WebFormHelper.padOrTruncate(archiveName, 30);
    row += WebFormHelper.padOrTruncate(createTime, 30);
    row += WebFormHelper.padOrTruncate(createUser, 20);
    row += status;
    
    return row;

  }

}
