/*
 * Builds the page for starting a new forum by filling the "New_Forum" template with the form
 * action, session id, help links, fixed rows for moderator, chat recording and guest access, and
 * the logical path of the session's secondary parent folder. Callers fetch the shared instance
 * with getInstance, may call setSameNameFlag, then call writePage. The flag lives on the shared
 * instance, so once set to true it stays true for later pages until it is set back to false.
 */
package asi.edmssvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.UserSession;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 * Builds the page to start a new forum.
 *
 */
public class NewForumPage
{
  private static NewForumPage instance = null;
  /**
   * The object whose monitor getInstance locks while it creates the instance.
   */
  private static String lock="block";
  private Logger logger=null;
  private boolean sameNameFlag=false;

  /**
   * Default constructor for <code>NewForumPage</code>.
   *
   */
  public NewForumPage()
  {
    try{
    logger = Logger.getInstance();
    }catch(Exception e)
    {
    	e.printStackTrace();
    }

  }

  /**
   * Retrieve <code>singleton</code> instance.
   *
   * @return NewForumPage
   */
  public static NewForumPage getInstance()
  {
    // The null check runs outside the synchronized block, and the constructor is public, so more
    // than one instance can be created.
    if(instance == null)
      synchronized(lock)
      {
        instance = new NewForumPage();
      }

        return instance;
  }

  /**
   * Returns a fixed read-only MODERATOR text field whose label link calls the page's searchPerson
   * script to fill it.
   */
  private String buildModeratorRow(UserSession session)throws Exception
  {
  	StringBuffer result = null;
  	result = new StringBuffer("<tr>\n");
    result.append("<td nowrap align='right' class=fp_tableheader>&nbsp;&nbsp;<a href=\"javascript:searchPerson();\">Select Moderator:</a>&nbsp;</td>\n");
    result.append("<td align='left' class=fp_tabledata><input type=text name=\"MODERATOR\" size=20 readonly=true></td>\n");
    result.append("</tr>\n");
    return result.toString();

  }

  private String buildRecordingRow(UserSession session)throws Exception
  {
  	StringBuffer result = null;
  	result = new StringBuffer("<tr>\n");
    result.append("<td nowrap align='right' class=fp_tableheader><b>Chat Recording:</b></td>\n");
    // The checkbox is checked by default and posts CHATRECSTATUS=ON only while it stays ticked.
    result.append("<td align='left' class=fp_tabledata><input type=\"checkbox\" name=\"CHATRECSTATUS\" value=\"ON\" checked></td>\n");
    result.append("</tr>\n");
    return result.toString();

  }

  private String buildGuestRow(UserSession session)throws Exception
  {
  	StringBuffer result = null;
  	result = new StringBuffer("<tr>\n");
    result.append("<td nowrap align='right' class=fp_tableheader><b>Guest Allowed:</b></td>\n");
    // Checked by default; when ticked the form posts guestAllowed=T.
    result.append("<td align='left' class=fp_tabledata><input type=\"checkbox\" name=\"guestAllowed\" value=\"T\" checked></td>\n");
    result.append("</tr>\n");
    return result.toString();
  }

  public void setSameNameFlag(boolean aflag)
  {
  	sameNameFlag=aflag;
  }

  //Write the new forum page
  public void writePage(UserSession session, HttpServletRequest request, HttpServletResponse response)
                         throws Exception
  {
  	String actionURL=request.getRequestURI();
    String sessionId=session.getSessionId();
    java.io.PrintWriter writer = response.getWriter();
    TemplateRegistry templates = TemplateLoader.getTemplates();
    TemplateRenderer renderer =null;
    renderer=templates.get("New_Forum").createRenderer();
    renderer.set("actionURL",actionURL);
    renderer.set("sessionId",sessionId);
    renderer.set("HelpURL",DocUtils.getHelpContact());
	  renderer.set("SystemHelpTitle", DocUtils.getHelpTitle());

    renderer.set("Recording", buildRecordingRow(session));
    renderer.set("Moderator", buildModeratorRow(session));
    renderer.set("GuestAllowed", buildGuestRow(session));
    // The path label and its resource id both come from the session's secondary parent id, so they
    // describe the same folder.
    renderer.set("logicalPath",asi.edms.data.DocResourceQueryDao.getLogicalPath(session, session.getSecondaryParentId()));
    renderer.set("pathResId",String.valueOf(session.getSecondaryParentId()));
	  // When the flag is false SameNameFlag is not set at all, leaving the template's own handling
	  // of an unset value.
	  if(sameNameFlag)
      renderer.set("SameNameFlag","T");
  	renderer.write(writer);
  }
}
