/*
 * Produces the HTML table rows of a folder navigation tree from a list of ResourceInfo records.
 * renderTree walks the list and keeps only entries of type "D" or "M". For each one it emits a
 * draggable row with an indent spacer, a plus or minus expander icon, and a folder icon and name
 * built by folderLink or folderLinkWithInput. The row index names elements such as div,
 * treeFolderIcon, high and highright, and the emitted JavaScript handlers refer to them by those
 * names. After the loop, a script that highlights the last active row is appended.
 */
package asi.edmssvc;

import java.util.List;

import asi.edms.data.UserSession;
import asi.edms.data.ResourceInfo;
import asi.edmsapi.IconResolver;
import asi.utility.AppConfig;
import asi.utility.Logger;

/**
 * Builds the HTML rows of the folder tree navigation.
 */
public class FolderTreeRenderer {

    /**
     * Created lazily by getInstance and then returned to every later caller.
     */
    private static FolderTreeRenderer instance = null; 
    /**
     * Lock object synchronized on while the shared instance is created.
     */
    private static String syncLock = "block";    
 
    /**
     * renderTree adds indentWidth three times to nameWidth to get the cell width percentage.
     */
    private byte indentWidth = 3;
    private byte nameWidth = 30;
    private byte iconWidth = 12;
    private byte linkWidth = 30;
    private byte inputWidth = 25;
    private byte noSelection = -1;

    /**
     * Static, so every constructor call or init call overwrites the same field.
     */
    static AppConfig settings = null;
    private static Logger logger = null;
  
    /**
     * A failure while fetching the config or logger is printed and swallowed, so the static fields
     * keep their previous values.
     */
    public FolderTreeRenderer() {
	try {
	    settings = AppConfig.getInstance();		
	    logger = Logger.getInstance();
	} catch (Exception e) {
	    e.printStackTrace();
	} 		
    }

    /**
     * Creates the instance and runs init on the first call. Exceptions are printed, and whatever
     * instance exists at that point, possibly null, is returned.
     */
    public static FolderTreeRenderer getInstance() {

	try {
	    if (instance == null) {
		synchronized (syncLock) {
		    instance = new FolderTreeRenderer();
		    instance.init();
		}
    	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return instance;
    }    

  /**
   * Fetches the same singletons as the constructor, but lets any failure propagate to getInstance.
   */
  private void init() throws Exception {
    settings = AppConfig.getInstance();
    logger = Logger.getInstance();
  }

  /**
   * Looks up a navigation image through IconResolver.getImage. On failure the stack trace is
   * printed and "" is returned, which leaves an empty SRC in the markup.
   */
  private String getNavIconPath(String iconName) {
    String tag = "";
    try {
	tag = IconResolver.getInstance().getImage(iconName);
    } catch (Exception e) {
	e.printStackTrace();
    }
    return tag;
  }

  /**
   * Has the same "" fallback as getNavIconPath but uses IconResolver.getIcon. folderIcon uses it
   * for closed folders and uses getNavIconPath for open ones.
   */
  private static String getIconPath(String iconName) {
      
    String tag = "";
    try {
	tag = IconResolver.getInstance().getIcon(iconName);
    } catch (Exception e) {
	e.printStackTrace();
    }
    return tag;
  }

  /**
   * Builds a spacer image 1 pixel high that widens by 20 pixels per level, so level 2 gives
   * WIDTH=40. Level 0 or below yields "", so top-level rows have no indent.
   */
  private String indentImage(int level) {

    String html = "";

    if (level > 0) {
      html += "<img src='../images/minus.jpg' HEIGHT=1 border=0 WIDTH=";
      html += level * 20;
      html += ">";


    }

    return html;
  }

  /**
   * Truncates before escaping, so the 30-character limit counts raw characters and an entity is
   * never cut in half.
   */
  private String getFolderNameHtml(ResourceInfo folder) throws Exception {
    return escapeHtml(truncateName(folder.getName()));
  }

  /**
   * Emits a script only when renderTree recorded an active row (selected > 0). With brwsType 1 it
   * calls HighLight with the row index; with any other value it calls NE_HighLight on that row's
   * high and highright inputs.
   */
  private String highlightScript(int selected, int categoryId, String categoryName, int brwsType) throws Exception {

    String html = "";

    if (selected > 0) {

      html += "<SCRIPT LANGUAGE='JavaScript'>";

      if (brwsType==1) {  
        html += " HighLight(\"" + selected + "\"); ";
      }
      else html += " NE_HighLight(document.dummy.high"+selected+", document.dummy.highright"+selected+"); ";
      html += "</SCRIPT>";
    }

    return html;
  }

  /**
   * A forum entry (type "M") gets the forum icon, with name and description in its tooltip. Other
   * entries get an open icon when active and a closed one otherwise, using the shared-folder
   * variant when hidden. A non-hidden entry with nonzero priority gets no icon name, so its SRC
   * stays empty. The treeFolderIcon name is what the FolderMenu popup in the link builders
   * targets.
   */
  private String folderIcon(UserSession session, ResourceInfo rInfo, int index) throws Exception {
    String html = "";
    String name = escapeHtml(rInfo.getName());
    int id = rInfo.getId();
    String type = rInfo.getType();
    String descr = escapeHtml(rInfo.getSource());
    // escapeHtml passes null through, so a missing source falls back to the escaped name.
    if (descr==null ) descr = name;		  	  	      	

    if (type.equals("M")) {
      html += "<IMG title='"+name+"\r\n"+descr+"' SRC='"+ getNavIconPath("navForumA") + "' border=0 align=absmiddle>";
    }
    else {
      html += "<IMG name=\"treeFolderIcon"+index+"\" id=\"treeFolderIcon"+index+"\" title='"+descr+"' SRC='";

      if (rInfo.isActive()) {
        if (rInfo.isHidden()) html += getNavIconPath("navShareFolderOpen");
        else if (rInfo.getPriority()==0) html += getNavIconPath("navFolderOpen");
      }
      else {
        if (rInfo.isHidden()) html += getIconPath("share_closed_folder");
        else if (rInfo.getPriority()==0) html += getIconPath("closed_folder");
      }
      html += "' border=0 align=absmiddle>";
    }

    return html;
  }

  /**
   * Used by renderTree for inactive rows. The icon anchor's primary handler (href or onclick) pops
   * up FolderMenu at the icon, and the name anchor's primary handler opens the folder and
   * highlights the row. Both anchors also do that on double click. For brwsType other than 1, the
   * name sits between the high and highright inputs that NE_HighLight refers to.
   */
  private String folderLinkWithInput(UserSession session, String linkImageFunction, String linkFunction, ResourceInfo rInfo, int index, int brwsType) throws Exception {
      
    String html = "";
    int id = rInfo.getId();
    String name = rInfo.getName().replaceAll("'", "&rsquo;");
    String type = rInfo.getType();

    webMeetingScript(rInfo);

    if (brwsType==1) {
      html += "<a "+linkImageFunction+"=\"javascript:{setTempFocus('"+id+"'); popup('FolderMenu', 'treeFolderIcon"+index+"');}\" onmouseout=\"popdown();\" " ;
      html += linkFunction +   "=\"javascript:{openFolder('"+id+"');HighLight("+index+");} \">";	  
      html += folderIcon(session, rInfo, index);
      html += "</a>";

      html += "<a "+linkImageFunction+"=\"javascript:{openFolder('"+id+"');HighLight("+index+");} \" " ;
      html += linkFunction+"=\"javascript:{openFolder('"+id+"');HighLight("+index+");} \">";

      html += "<span ID=div"+index+" class=\"unselected\">";
      html += getFolderNameHtml(rInfo);
      html += "</span>";
      html += "</a>";
    }
    else {
      html += "<a "+linkImageFunction+"=\"javascript:{setTempFocus('"+id+"'); popup('FolderMenu', 'treeFolderIcon"+index+"');}\" onmouseout=\"popdown();\" " ;
      html += linkFunction +   "=\"javascript:{openFolder('"+id+"');NE_HighLight(document.dummy.high"+index+", document.dummy.highright"+index+");} \">";    
      html += folderIcon(session, rInfo, index);
      html += "</a>";

      html += "<a "+linkImageFunction+"=\"javascript:{openFolder('"+id+"');NE_HighLight(document.dummy.high"+index+", document.dummy.highright"+index+");} \" " ;
      html += linkFunction+"=\"javascript:{openFolder('"+id+"');NE_HighLight(document.dummy.high"+index+", document.dummy.highright"+index+");} \">";

      // This borderless, transparent input sits in front of the name, and its name must match the
      // high element passed to NE_HighLight.
      html += "<input type=text name=high"+index+" style=\"font-family:Tahoma, sans-serif; font-size:8pt; font-weight:bold; color:#FF0000; background-color:transparent; border:0; width:8px; text-align:right;\">";

      html += "<span ID=div"+index+" class=\"unselected\">";
      html += getFolderNameHtml(rInfo);
      html += "</span>";
      html += "</a>";

      html += "<input type=text name=highright"+index+" style=\"font-family:Tahoma, sans-serif; font-size:8pt; font-weight:bold; color:#FF0000; background-color:transparent; border:0; width:6px; text-align:right;\">";

    }
    return html;
  }

  /**
   * Used by renderTree for active rows. It builds the same markup as folderLinkWithInput but
   * without the ondblclick handlers, so only the primary handler opens the folder.
   */
  private String folderLink(UserSession session, String linkImageFunction, String linkFunction, ResourceInfo rInfo, int index, int brwsType) throws Exception {
 
    String html = "";
    int id = rInfo.getId();
    String name = rInfo.getName().replaceAll("'", "&rsquo;");
    String type = rInfo.getType();
  
    webMeetingScript(rInfo);

    if (brwsType==1) {
        html += "<a "+linkImageFunction+"=\"javascript:{setTempFocus('"+id+"'); popup('FolderMenu', 'treeFolderIcon"+index+"');}\" onmouseout=\"popdown();\" > " ;
        html += folderIcon(session, rInfo, index);
        html += "</a>";

        html += "<a "+linkImageFunction+"=\"javascript:{openFolder('"+id+"');HighLight("+index+");} \">";

        html += "<span ID=div"+index+" class=\"unselected\">";
        html += getFolderNameHtml(rInfo);
        html += "</span>";
      html += "</a>";
    }
    else {
      html += "<a "+linkImageFunction+"=\"javascript:{setTempFocus('"+id+"'); popup('FolderMenu', 'treeFolderIcon"+index+"');}\" onmouseout=\"popdown();\" > " ;
     
      html += folderIcon(session, rInfo, index);
      html += "</a>";

      html += "<a "+linkImageFunction+"=\"javascript:{openFolder('"+id+"');NE_HighLight(document.dummy.high"+index+", document.dummy.highright"+index+");} \">";

      html += "<input type=text name=high"+index+" style=\"font-family:Tahoma, sans-serif; font-size:8pt; font-weight:bold; color:#FF0000; background-color:transparent; border:0; width:8px; text-align:right;\">";

      html += "<span ID=div"+index+" class=\"unselected\">";
      html += getFolderNameHtml(rInfo);
      html += "</span>";
      html += "</a>";

      html += "<input type=text name=highright"+index+" style=\"font-family:Tahoma, sans-serif; font-size:8pt; font-weight:bold; color:#FF0000; background-color:transparent; border:0; width:6px; text-align:right;\">";

    }
    return html;
  }

  /**
   * Returns "" when folders is null, and in that case no highlight script is added. browser must
   * be non-null because indexOf is called on it.
   */
  public String renderTree(UserSession session, List folders,
                           String browser, int brwsType) throws Exception {
    
    String html = "";

    // 3 + 3 + 3 + 30 = 39, used as the cell width percentage of every row.
    int colPct = indentWidth + indentWidth + indentWidth + nameWidth;

    boolean ieMrMac = false;
    // indexOf > 0 needs both tokens after the first character. A user agent containing "MSIE 5.0;
    // Mac_PowerPC" sets this flag, and the links then use onclick instead of href.
    if (browser.indexOf("Mac") > 0 && browser.indexOf("MSIE") > 0) ieMrMac = true;

    String linkImageFunction;

    if (ieMrMac) {
      linkImageFunction = "onclick";
    }
  else {
      linkImageFunction = "href";
    }

    String linkFunction = "ondblclick";

    if (folders != null) {
	
      int selected = 0;
      int categoryId = 0;
      String categoryName = "";
      // Starts at 1 and counts only emitted rows, so it drifts from i whenever entries of other
      // types are skipped.
      int index = 1;
      for (int i = 0; i < folders.size(); i++) {
        ResourceInfo rInfo = (ResourceInfo) folders.get(i);
        if (rInfo.getType().equals("D") || rInfo.getType().equals("M")) {
          // getRowCount is read as a 1-based depth: a row count of 1 gives level 0 and no spacer.
          int level = rInfo.getRowCount() - 1;
          String indentImage = indentImage(level);
          int classId;
  	  int folderId = rInfo.getId();
          int classPriv = 0;	    	    
          String classIcon="";
          String classTitle= escapeHtml(rInfo.getName());

       
          // Passes the folder id to the page's moveTo and setDrag handlers, so each row can be
          // dragged and dropped on.
          html += "<tr ondrop=\"moveTo(" + folderId + ");\" ondragenter=\"cancelevent();\" ondragover=\"cancelevent();\" ondragstart=\"setDrag(" + folderId + ");\">";
          html += "<td align=\"left\" width=\"";
          html += colPct;
          html += "%\" nowrap>";

          if (level > 0) {
            html += indentImage;
          }


          // An active row gets a minus icon that opens its category; any other row gets a plus
          // icon that opens the folder itself. Each active row overwrites selected, so the last
          // active row is the one highlighted.
          if (rInfo.isActive()) {
            
            classId = rInfo.getCategory();          

            classIcon = getNavIconPath("minus");
            selected = index;
            categoryId = rInfo.getId();
            categoryName = rInfo.getName();
          }
          else {
            classId = folderId;
            classIcon = getNavIconPath("plus");
          } 

          html += "<a ";
          html += linkImageFunction;
          html += "=\"javascript:{openFolder('";
          html += classId;
          html += "');}\">";
          html += "<IMG title=\"";
          html += classTitle;
          html += "\" SRC=\"";
          html += classIcon;
          html += "\" border=0 align=absmiddle>";
          html += "</a>";
          html += "<font face=helv,helvetica size=1>";

          if (rInfo.isActive()) {
         
          html += folderLink(session, linkImageFunction, linkFunction, rInfo, index, brwsType);
     
        }
        else {

         
         html += folderLinkWithInput(session, linkImageFunction, linkFunction, rInfo, index, brwsType);

        }

        index ++;

        html += "</font>";
        html += "</td></tr>";
      }
    }

        // Runs once after the loop with the last active row's index, and emits nothing if no row
        // was active.
        html += highlightScript(selected, categoryId, categoryName, brwsType);
    }
    return html;
  }

  /**
   * Names over 30 characters become their first 27 characters plus "...", so a 35-character name
   * yields exactly 30. name must be non-null.
   */
  private static String truncateName(String name) {
    
    if (name.length() > 30) {
      String truncatedName = name.substring(0,27) + "...";
      return truncatedName;
    }
    return name;
  }

  /**
   * Returns null for null input. An apostrophe becomes &rsquo;, so escaped text can also sit
   * inside single-quoted attributes.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&rsquo;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Builds an fwebmeeting call for forum entries ("M"), and "" for other types or null input.
   */
  private String webMeetingScript(ResourceInfo rInfo) throws Exception {
    String script = "";
    if (rInfo != null) {
      if (rInfo.getType().equals("M")) {
        script = "fwebmeeting('"+rInfo.getId() +"', '"+rInfo.getName().replaceAll("'", "&rsquo;") +"');";
      }
    }

    return script;
  }
}
