package asi.edmssvc;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import asi.edms.data.DocUtil;
import asi.edms.data.DocumentInfo;
import asi.edms.data.OperatorUser;
import asi.edms.data.UserSession;
import asi.edmsapi.IconResolver;
import asi.utility.AppConfig;
import asi.utility.Logger;

/**
 * This is the page link generation class for the two style of page navigation implemented to the system.
 * 1. << < > >> skim page navigation.
 * 2. number based nav containing both [<] [>] . [p][p][P][p][p] [>] [>>]
 */
public class PageNavigator {

  private Logger logger=null;
  private AppConfig config=null;
  /**
   * Created lazily by the first getInstance call and returned by every later call.
   */
  private static PageNavigator instance=null;

  //-------------------------------------------------------------------------------------------------------------------
  public static PageNavigator getInstance() throws Exception {
    // Only the first call constructs and initializes the object, so config and logger are set once
    // for the shared instance.
    if ( instance==null ) {
      instance=new PageNavigator();
      instance.initialize();
    }
    return instance;
  }
  private void initialize() throws Exception {
    // A failure to obtain AppConfig or Logger is printed and swallowed, so getInstance still
    // returns the instance with those fields left null.
    try {
      config=AppConfig.getInstance();
      logger=Logger.getInstance();
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }
  //-------------------------------------------------------------------------------------------------------------------  
  private String getImage(String imgAlias) {
    String image="";
    // Resolves an icon alias such as "nav_first" or "disable_nav_next" to the string used as an
    // img src attribute.
    IconResolver iconFinder=IconResolver.getInstance();
    image=iconFinder.getImage(imgAlias);
    return image;
  }

  /**
   * Returns the status value of the DocumentInfo at idx, which buildNavBar uses as the row id in a
   * setNavParam link; an empty list gives 0.
   */
  private int getIdAt(LinkedList list, int idx) {
    int id=0;
    // An index past the end is clamped to the last row (size 3, idx 9 gives 2), except idx 1,
    // which is left as is; with a one-row list, get(1) then throws and the catch yields 0.
    if ( idx>=list.size() && idx!=1 ) {
      idx=list.size()-1;
    }
    try {
      if ( list.size()>0 ) {
        DocumentInfo di=(DocumentInfo) list.get(idx);
        id=di.getStatus();
      }
    } catch ( Exception e ) {
    id=0;
  }
    return id;
  }

  /**
   * Returns the author of the DocumentInfo at idx, clamped to the last row like getIdAt; on an
   * empty list the index becomes -1, get throws and the result is "".
   */
  private String getValueAt(LinkedList list, int idx) {
    String value="";
    if ( idx>=list.size() ) {
      idx=list.size()-1;
    }
    try {
      DocumentInfo di=(DocumentInfo) list.get(idx);
      value=di.getAuthor();
    } catch ( Exception e ) {
    value="";
  }
    return value;
  }
  /**
   * Makes a value fit inside a single-quoted JavaScript string that itself sits in a double-quoted
   * href, so quotes or angle brackets cannot end either one; null becomes "".
   */
  private String jsStringLiteral(String value) {
    if ( value==null ) {
      return "";
    }
    StringBuilder sb=new StringBuilder(value.length());
    for ( int i=0;i<value.length();i++ ) {
      char c=value.charAt(i);
      if ( ( c>='a' && c<='z' ) || ( c>='A' && c<='Z' ) || ( c>='0' && c<='9' ) ) {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x",(int) c));
      }
    }
    return sb.toString();
  }
//-------------------------------------------------------------------------------------------------------------------
  /**
   * translate the number into vocabulary
   */
  private String directionName(String intStr) {
    // Any string other than the four codes keeps the default "First" (for example "5"), so the
    // result is never null or blank.
    String dirName="First";
    if ( intStr.equals("0") ) {
      dirName="First";
    }
    if ( intStr.equals("1") ) {
      dirName="Next";
    }
    if ( intStr.equals("-1") ) {
      dirName="Prev";
    }
    if ( intStr.equals("-9999") ) {
      dirName="Last";
    }
    return dirName;
  }

  //-------------------------------------------------------------------------------------------------------------------
  public String buildNavBar(UserSession usrSess,HttpServletRequest request) throws Exception {
    // Returns "" when the request has no "result_list" attribute or it is empty; otherwise it
    // returns four icons, each either a link or a disabled image.
    String navBar="";
    boolean hasNext=true;
    boolean hasPrev=true;
    // The session's rows per page is compared with the list length below; a list longer than one
    // page signals that another page exists in the direction travelled.
    int rowPerPage=usrSess.getRowCount();
    int len=0;
    //get page links
    LinkedList list=(LinkedList)request.getAttribute("result_list");
    if ( list!=null && ( list==null || list.size()!=0 ) ) {
      len=list.size();

      String pageFlag=request.getParameter("direction");
      // The raw direction and row_id parameters are normalized by DocUtil against the session, and
      // the result is turned into a code string for directionName.
      String direction=String.valueOf(
                           DocUtil.normalizePageIndex(usrSess,DocUtil.parseIntSafe(request.getParameter("direction")),
                                                      DocUtil.parseIntSafe(request.getParameter("row_id"))));
      if ( direction==null || direction.equals("") ) {
        direction="0";
      }
      String directionName=directionName(direction);
      if ( directionName!=null && directionName.trim().length()==0 && len<rowPerPage ) {
        return navBar;
      }
      // Previous and first are disabled on the first page, or when moving back returned no more
      // than one page of rows.
      if ( ( directionName!=null && directionName.trim().length()==0 )
           || ( directionName!=null && ( directionName.equals("First")
                                         || ( directionName.equals("Prev") && len<=rowPerPage ) ) ) ) {
        hasPrev=false;
      }
      // Next and last are disabled on the last page, or when moving forward or starting fresh
      // returned no more than one page of rows; for example, with 10 rows per page and direction
      // "1", 11 rows keep next enabled but 10 disable it.
      if ( directionName!=null && ( directionName.equals("Last")
                                    || ( ( directionName.equals("Next") || directionName.equals("First") ) && len<=rowPerPage ) ) ) {
        hasNext=false;
      }
      // By default the anchor rows are the first (index 0) and the last of the page
      // (rowPerPage-1).
      int idx5Prev=0;
      int idx5Next=rowPerPage-1;
      // When moving backward with an extra row, both anchors shift by one, so with 10 rows per
      // page and 11 rows they become indexes 1 and 10.
      if ( len>rowPerPage && ( direction.equals("-1") || direction.equals("-9999") ) ) {
        idx5Prev=1;
        idx5Next=rowPerPage;
      }
      // The anchor rows' status and author are passed to setNavParam, so the next request can
      // continue from the boundary of the shown page.
      int idPrev=getIdAt(list,idx5Prev);
      String valuePrev=getValueAt(list,idx5Prev);
      int idNext=getIdAt(list,idx5Next);
      String valueNext=getValueAt(list,idx5Next);
      if ( hasPrev ) {
        // Jumping to the first or last page sends fixed codes ('0' or '-9999') with no anchor row,
        // whereas previous and next send the anchor id and the escaped author.
        navBar+="&nbsp;<a href=\"Javascript:setNavParam('0',0,'');\"><img border=\"0\" src=\""+getImage("nav_first")+"\"></a>";
        navBar+="&nbsp;<a href=\"Javascript:setNavParam('-1','"+idPrev
                +"','"+jsStringLiteral(valuePrev)+"');\"><img border=\"0\" src=\"" +getImage("nav_previous")+"\"></a>";
      } else {
        // Disabled controls are plain images with no link.
        navBar+="&nbsp;<img border=\"0\" src=\""+ getImage("disable_nav_first")+"\">";
        navBar+="&nbsp;<img border=\"0\" src=\""+ getImage("disable_nav_previous")+"\">";
      }
      if ( hasNext ) {
        navBar+="&nbsp;<a href=\"Javascript:setNavParam('1','"+idNext +"','"+jsStringLiteral(valueNext)+"');\"><img border=\"0\" src=\"" +getImage("nav_next")+"\"></a>";
        navBar+="&nbsp;<a href=\"Javascript:setNavParam('-9999',-1,'');\"><img border=\"0\" src=\""+ getImage("nav_last")+"\"></a>";
      } else {
        navBar+="&nbsp;<img border=\"0\" src=\""+ getImage("disable_nav_next")+"\">";
        navBar+="&nbsp;<img border=\"0\" src=\""+ getImage("disable_nav_last")+"\">";
      }
    }
    return navBar;
  }

  //-------------------------------------------------------------------------------------------------------------------
  public String buildPageLinks(int paramId,int page,int totalPages,int maxPageLink) throws Exception {

    // Stays null when totalPages is 1 or less, so callers get null rather than "" for a single
    // page.
    String navLinks=null;
    int id=paramId;//it is id
    if ( totalPages>1 ) {
      AppConfig.getInstance();
      // A maxPageLink of 0 falls back to a window of 10 links; half_links centres the window on
      // the current page.
      int numLinks=(maxPageLink!=0)?maxPageLink:10;
      int half_links=numLinks/2;
      int pageCount=totalPages>0?totalPages:1;
      int start=0,end=0,b=0;

      String prev_disabled="<font face=helv,helvetica size=1"
                           +" color=gray><img border=\"0\" src=\""+getImage("nav_prev")+"\"></a>&nbsp; ";
      String next_disabled="<font face=helv,helvetica size=1"
                           +" color=gray><img border=\"0\" src=\""+getImage("nav_next")+"\"></a>";
      // Page arguments to showNextPrevPage are zero-based, so first sends 0 and last sends
      // pageCount-1, each together with the id passed in.
      String first_str="<a href=\"javascript:{showNextPrevPage('"+id+"', '"
                       +"0"+"');}\"><font face=helv,helvetica size=1"
                       +"><img border=\"0\" src=\""+getImage("nav_first")+"\"></font></a>&nbsp;";
      String last_str="&nbsp;<a href=\"javascript:{showNextPrevPage('"+id+"', '"+(pageCount-1)
                      + "');}\"><font face=helv,helvetica size=1"
                      +"><img border=\"0\" src=\""+ getImage("nav_last")+"\"></font></a>";

      // The window start is page-half_links, pulled back so a full window still fits before the
      // end and floored at 0; with 10 links, 20 pages and page 12 the start is 7, while at page 18
      // it is 10.
      if ( page-half_links>pageCount-numLinks ) {
        start=pageCount-numLinks;
      } else {
        start=page-half_links;
      }
      start=start>0?start:0;

      // The end is exclusive and capped at pageCount; at page 12 it is 18, so indexes 7 to 17
      // appear, labelled 8 to 18, while at page 0 it is 10.
      if ( page>half_links ) {
        end=page+half_links+1;
      } else {
        end=numLinks;
      }
      end=end>pageCount?pageCount:end;
      // The default gray strings assigned above are replaced in both branches, so prev_disabled
      // and next_disabled end up holding either the active link or the disabled image.
      if ( page>0 ) {
        String prev_str="<a href=\"javascript:{showNextPrevPage('"+id+"', '";
        String prev2_str="');}\"><font face=helv,helvetica size=1"
                         +"><img border=\"0\" src=\""+ getImage("nav_previous")+"\"></font></a>&nbsp;";
        prev_disabled=prev_str+(page-1)+prev2_str;
      }else{//under page0
          first_str="<font face=helv,helvetica size=1"
                    +"><img border=\"0\" src=\""+ getImage("disable_nav_first")+"\"></font>&nbsp;";
          prev_disabled="<font face=helv,helvetica size=1"
                        +"><img border=\"0\" src=\"" +getImage("disable_nav_previous")+"\"></font>&nbsp;";
      }
      // Next and last are active only before the final zero-based index pageCount-1.
      if ( page<pageCount-1 ) {////page less the last
        String next_str="<a href=\"javascript:{showNextPrevPage('"+id+"', '";
        String next2_str="');}\"><font face=helv,helvetica size=1"
                         +"><img border=\"0\" src=\"" +getImage("nav_next")+"\"></font></a>";
        next_disabled=next_str+(page+1)+next2_str;
      }else{//reach last
          last_str="&nbsp;<font face=helv,helvetica size=1><img border=\"0\" src=\"" +getImage("disable_nav_last")+"\"></font>";
          next_disabled="<font face=helv,helvetica size=1"
              +"><img border=\"0\" src=\""+ getImage("disable_nav_next")+"\"></font>";
      }
      navLinks=first_str+prev_disabled;
      // The current page is shown as coloured text without a link, and every other index is shown
      // one higher than its zero-based value.
      for ( b=start;b<end;b+=1 ) {
        if ( b==page ) {
          navLinks+="<font face=helv,helvetica size=1"
                    +", color=#ad2a36>"+ (b+1) +"</font> &nbsp;";
        } else {
          navLinks+="<a href=\"javascript:{showNextPrevPage('"+id+"', '"+b+"');}\"><font face=helv,helvetica size=1"
                    +">"+(b+1)+"</font></a> &nbsp;";
        }
      }
      navLinks+=next_disabled+last_str;
    }
    return navLinks;
  }

  //---------------------------------------------------------------------------
    private int getPageCount(HttpServletRequest request){
       // The total page count is read from the status field of the first row in "result_list"; it
       // stays 1 when the attribute is absent or the list is empty.
       int totalPage=1;
       if(request.getAttribute("result_list")!=null) {
    	 @SuppressWarnings("unchecked") 
    	 LinkedList<OperatorUser> list=( LinkedList<OperatorUser>)request.getAttribute("result_list");
         if ( list.size()>0 ) {
           OperatorUser firstRow = list.get(0);
           totalPage = firstRow.getStatus();
        }
      } 
     return totalPage;
   }

  /**
   * Builds a one-based numbered bar from the current_page parameter and the page count carried in
   * the result list, and returns "" when there is only one page.
   */
  public String buildPageNumbers(HttpServletRequest request) throws Exception {
      String navLinks="";
      int cpage=DocUtil.parseIntSafe(request.getParameter("current_page"));
      String subAct =request.getParameter("subaction") ;
      // After a user activate, suspend or delete action the bar is rebuilt as if on page 1.
      if(subAct !=null&&(subAct.equals("USER_ACTIVE")||subAct.equals("USER_SUSPEND")||subAct.equals("USER_DELETE"))){
          cpage=1;
      }
      // The window size is fixed at 6 links, so half_links is 3.
      int totalPages=6;
      int pageCount= getPageCount(request);
      if ( pageCount>1 ) {
     int maxPageLink=totalPages;

      int numLinks=(maxPageLink!=0)?maxPageLink
                   :6;
      int half_links=numLinks/2;
      pageCount=pageCount>0?pageCount:1;
      int start=0,end=0,b=0;
      String pageURL="<a href=\"javascript:{showNextPrevPage('";
      String prev_disabled="<font face=helv,helvetica size=1"
                           +" color=gray><img border=\"0\" src=\"../images/nav_prev.gif\"></a>&nbsp; ";
      String next_disabled="<font face=helv,helvetica size=1"
                           +" color=gray><img border=\"0\" src=\"../images/nav_next.gif\"></a>";
      String first_str=pageURL+1+"');}\"><font face=helv,helvetica size=1"
                        +"><img border=\"0\" src=\"../images/nav_first.gif\"></font></a>&nbsp;";
      String last_str=pageURL+pageCount+"');}\"><font face=helv,helvetica size=1"
                      +"><img border=\"0\" src=\"../images/nav_last.gif\"></font></a>";

      // Same window formula as buildPageLinks, but the loop below adds 1 to it; with 20 pages and
      // page 10 the start is 7 and the end is 14, so pages 8 to 14 appear, and at page 1 pages 1
      // to 6 appear.
      if ( cpage-half_links>pageCount-numLinks ) {
        start=pageCount-numLinks;
      } else {
        start=cpage-half_links;
      }
      start=start>0?start:0;

      if ( cpage>half_links ) {
        end=cpage+half_links+1;
      } else {
        end=numLinks;
      }
      end=end>pageCount?pageCount:end;
      int prev,next;
      // Previous is always rendered as a link and never goes below page 1; at page 1 it points at
      // page 1 again.
      if ( cpage>1 ) {
    	  prev=cpage-1;
      } else {
    	  prev=1;
      }
      String prev_str="<a href=\"javascript:{showNextPrevPage('"+prev+"');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/nav_prev.gif\"></font></a> &nbsp;";
      // Next stays a link on the last page but points at the current page instead of going past
      // pageCount.
      if ( cpage<pageCount ) {
    	  next=cpage+1;
      } else {
    	  next=cpage;
      }
      String next_str = "<a href=\"javascript:{showNextPrevPage('"+next+"');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/nav_next.gif\"></font></a> &nbsp;";
      navLinks+=first_str+prev_str;
      // The bounds are inclusive and one-based: b runs from start+1 to end, and b is both the
      // label and the argument.
      for ( b=start+1;b<=end;b+=1 ) {
    	if ( b==cpage ) {
        	navLinks+="<font face=helv,helvetica size=1"
                      +", color=#ad2a36>"+ b +"</font> &nbsp;";
        } else {
        	navLinks+="<a href=\"javascript:{showNextPrevPage('"+b+"');}\"><font face=helv,helvetica size=1>"+b+"</font></a> &nbsp;";
        }
      }
      navLinks+=next_str+last_str;
      }
      return navLinks;
  }
  //---------------------------------------------------------------------------

  public String buildPageNav(HttpServletRequest request,int totalPage) throws Exception {
    String navBar="";
    // A missing "page" parameter counts as page 1.
    String pNo = request.getParameter("page");
    if(pNo == null) pNo="1";
    int cpage=DocUtil.parseIntSafe(pNo);
    String prev_disabled=null,first_str=null,last_str=null,next_disabled=null;
    String disPrefix = "disable_";
    String imgSuffix = ".gif";
    DocUtil.getDiffPageSize();
    // On page 1 or below, first and previous are dead "#" links with disabled icons.
    if(cpage<=1)
    {
        first_str = "<a href=\"#\"><font face=helv,helvetica size=1"
              +"><img border=\"0\" src=\"../images/"+ disPrefix + "nav_first"+imgSuffix +"\"></font></a>&nbsp;";
        prev_disabled="<a href=\"#\"><font face=helv,helvetica size=1"
                      +"><img border=\"0\" src=\"../images/"+disPrefix + "nav_prev"+imgSuffix+"\"></font></a> &nbsp;";
    }
    else
    {
        // Relative codes are sent ('0' for first, '-1' for previous, '1' for next) to
        // showNextPrevPage on the parent window rather than page numbers, while last sends
        // totalPage.
        first_str = "<a href=\"javascript:{parent.showNextPrevPage('0');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+"nav_first"+imgSuffix+"\"></font></a>&nbsp;";
        prev_disabled="<a href=\"javascript:{parent.showNextPrevPage('-1');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+ "nav_prev"+imgSuffix+"\"></font></a> &nbsp;";

    }
    // Next and last are disabled only when the page equals totalPage exactly; a page beyond
    // totalPage keeps them active.
    if(cpage==totalPage)
    {
        next_disabled="<a href=\"#\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+disPrefix + "nav_next"+imgSuffix+"\"></font></a> &nbsp;";
        last_str="<a href=\"#\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+disPrefix + "nav_last"+imgSuffix+"\"></font></a>";

    }else
    {
        next_disabled="<a href=\"javascript:{parent.showNextPrevPage('1');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+"nav_next"+imgSuffix+"\"></font></a> &nbsp;";
        last_str="<a href=\"javascript:{parent.showNextPrevPage('"+totalPage+"');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+"nav_last"+imgSuffix+"\"></font></a>";
    }
    navBar=first_str+prev_disabled+"&nbsp;&nbsp;&nbsp;"+next_disabled+last_str;
    return navBar;
  }
  //----------------------------------------------------------------------------
  public String buildSimpleNav(int cpage, int totalPage) throws Exception {
    String navBar="";
    String prev_disabled=null,first_str=null,last_str=null,next_disabled=null;
    String disPrefix = "disable_";
    String imgSuffix = ".gif";
    // Nothing is rendered only when the page is 1 or below and equals totalPage, for example page
    // 1 of 1; otherwise the same four controls as buildPageNav are built, calling showNextPrevPage
    // in the same window.
    if ( cpage>1||totalPage!=cpage )
    {
      if ( cpage<=1 )
      {
        first_str="<a href=\"#\"><font face=helv,helvetica size=1"
                  +"><img border=\"0\" src=\"../images/"+disPrefix + "nav_first"+imgSuffix+"\"></font></a>&nbsp;";
        prev_disabled="<a href=\"#\"><font face=helv,helvetica size=1"
                      +"><img border=\"0\" src=\"../images/"+disPrefix + "nav_prev"+imgSuffix+"\"></font></a> &nbsp;";

      } else {
        first_str="<a href=\"javascript:{showNextPrevPage('0');}\"><font face=helv,helvetica size=1"
                  +"><img border=\"0\" src=\"../images/"+ "nav_first"+imgSuffix+"\"></font></a>&nbsp;";
        prev_disabled="<a href=\"javascript:{showNextPrevPage('-1');}\"><font face=helv,helvetica size=1"
                      +"><img border=\"0\" src=\"../images/"+ "nav_prev"+imgSuffix+"\"></font></a> &nbsp;";

      }
      if ( cpage==totalPage )
      {
        next_disabled="<a href=\"#\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+disPrefix + "nav_next"+imgSuffix+"\"></font></a> &nbsp;";
        last_str="<a href=\"#\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+disPrefix + "nav_last"+imgSuffix+"\"></font></a>";

      } else {
        next_disabled="<a href=\"javascript:{showNextPrevPage('1');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+"nav_next"+imgSuffix+"\"></font></a> &nbsp;";
        last_str="<a href=\"javascript:{showNextPrevPage('"+totalPage+"');}\"><font face=helv,helvetica size=1><img border=\"0\" src=\"../images/"+"nav_last"+imgSuffix+"\"></font></a>";
      }
      navBar=first_str+prev_disabled+"&nbsp;&nbsp;&nbsp;"+next_disabled+last_str;
    }
    return navBar;
  }
  //---------------------------------------------------------------------------
  public String buildNumberedNav(int totalPages, int page) throws Exception {
    // The window size comes from DocUtil.getMaxPerPage, falling back to 5 when that returns 0; ""
    // is returned for a single page.
    int maxPageLink=DocUtil.getMaxPerPage();
    String navLinks="";
    if ( totalPages>1 ) {
      AppConfig.getInstance();
      int numLinks=(maxPageLink!=0)?maxPageLink
                   :5;
      int half_links=numLinks/2;
      int pageCount=totalPages>0?totalPages:1;
      int start=0,end=0,b=0;
      String pageURL="<a href=\"javascript:{showNextPrevPage('";
      String prev_disabled="<font face=helv,helvetica size=1"
                           +" color=gray><img border=\"0\" src=\"../images/nav_prev.gif\"></a>&nbsp; ";
      String next_disabled="<font face=helv,helvetica size=1"
                           +" color=gray><img border=\"0\" src=\"../images/nav_next.gif\"></a>";
      String first_str=pageURL+1+"');}\"><font face=helv,helvetica size=1"
                        +"><img border=\"0\" src=\"../images/nav_first.gif\"></font></a>&nbsp;";
      String last_str=pageURL+pageCount+"');}\"><font face=helv,helvetica size=1"
                      +"><img border=\"0\" src=\"../images/nav_last.gif\"></font></a>";

      // This uses the same formula as buildPageNumbers with one-based pages; with 5 links and 10
      // pages, page 1 shows 1 to 5 and page 10 shows 6 to 10.
      if ( page-half_links>pageCount-numLinks ) {
        start=pageCount-numLinks;
      } else {
        start=page-half_links;
      }
      start=start>0?start:0;

      if ( page>half_links ) {
        end=page+half_links+1;
      } else {
        end=numLinks;
      }
      end=end>pageCount?pageCount:end;
      // Previous and first are disabled only on page 1 or below; otherwise previous links to
      // page-1, and first always targets page 1.
      if ( page>1 ) {
        String prev_str="<a href=\"javascript:{showNextPrevPage('"+(page-1)+"');}\">";
        String prev2_str="<font face=helv,helvetica size=1"
                         +"><img border=\"0\" src=\"../images/nav_prev.gif\"></font></a>&nbsp;";
        prev_disabled=prev_str+prev2_str;
      }else{//under page0
          first_str="<font face=helv,helvetica size=1"
                    +"><img border=\"0\" src=\"../images/disable_nav_first.gif\"></font>&nbsp;";
          prev_disabled="<font face=helv,helvetica size=1"
              +"><img border=\"0\" src=\"../images/disable_nav_prev.gif\"></font>&nbsp;";
      }
      // Next links to page+1 while the page is below pageCount; reaching pageCount disables both
      // next and last.
      if ( page<pageCount ) {////page less the last
        String next_str=pageURL+(page+1)+"');}\"><font face=helv,helvetica size=1"
                        +"><img border=\"0\" src=\"../images/nav_next.gif\"></font></a>&nbsp;";
        next_disabled=next_str;
      }else{//reach last
          last_str="<font face=helv,helvetica size=1"
                   +"><img border=\"0\" src=\"../images/disable_nav_last.gif\"></font>";
          next_disabled="<font face=helv,helvetica size=1"
              +"><img border=\"0\" src=\"../images/disable_nav_next.gif\"></font>&nbsp;";
      }
      navLinks+=first_str+prev_disabled;
      for ( b=start+1;b<=end;b+=1 ) {
        if ( b==page ) {
          navLinks+="<font face=helv,helvetica size=1"
                    +", color=#ad2a36>"+ b +"</font> &nbsp;";
        } else {
          navLinks+="<a href=\"javascript:{showNextPrevPage('"+b+"');}\"><font face=helv,helvetica size=1"
                    +">"+b+"</font></a> &nbsp;";
        }
      }
      navLinks+=next_disabled+last_str;
    }
    return navLinks;
  }

  //-------------------------------------------------------------------------------------------------------------------
  public String buildNavLinks(int total_pages,int page) throws Exception {
    // Stays null when total_pages is 1 or less.
    String navLinks=null;
    if ( total_pages>1 ) {
      AppConfig.getInstance();
      // The window size comes from DocUtil.getMaxPerPage, falling back to 5 when it returns 0.
      int maxPageLink=DocUtil.getMaxPerPage();
      int numLinks=(maxPageLink!=0)?maxPageLink:5;
      int half_links=numLinks/2;
      int start=0,end=0,b=0;
      String prev_disabled=new StringBuffer().append("<font face=helv,helvetica size=")
                           .append(1).append(" color=gray><img border=\"0\" src=\"")
                           .append(getImage("nav_previous")).append("\"></a>&nbsp; ").toString();
      String next_disabled=new StringBuffer().append("<font face=helv,helvetica size=")
                           .append(1)
                           .append(" color=gray><img border=\"0\" src=\"").append(getImage("nav_next"))
                           .append("\"></a>").toString();
      String first_str=new StringBuffer().append("<a href=\"javascript:showNextPrevPage('")
                       .append("0").append("');\"><font face=helv,helvetica size=").append(1)
                       .append("><img border=\"0\" src=\"").append(getImage("nav_first"))
                       .append("\"></font></a>&nbsp;").toString();
      String last_str=new StringBuffer().append("&nbsp;<a href=\"javascript:showNextPrevPage('")
                      .append(total_pages-1).append("');\"><font face=helv,helvetica size=")
                      .append(1).append("><img border=\"0\" src=\"")
                      .append(getImage("nav_last")).append("\"></font></a>").toString();

      // The zero-based window is computed as in buildPageLinks; with 5 links, 8 pages and page 6,
      // the start is 3 and the end is 8, so indexes 3 to 7 appear, labelled 4 to 8.
      if ( page-half_links>total_pages-numLinks ) {
        start=total_pages-numLinks;
      } else {
        start=page-half_links;
      }
      start=start>0?start
            :0;

      if ( page>half_links ) {
        end=page+half_links+1;
      } else {
        end=numLinks;
      }
      end=end>total_pages?total_pages
          :end;
      // Previous links to page-1 above index 0; at index 0 first and previous become plain
      // disabled icons.
      if ( page>0 ) {
        String prev_str=new StringBuffer().append("<a href=\"javascript:showNextPrevPage('")
                        .append(page-1).append("');\"><font face=helv,helvetica size=")
                        .append(1).append("><img border=\"0\" src=\"")
                        .append(getImage("nav_previous")).append("\"></font></a>&nbsp;").toString();
        prev_disabled=prev_str;
      }else{//under page0
          first_str=new StringBuffer().append("<font face=helv,helvetica size=")
                    .append(1).append("><img border=\"0\" src=\"")
                    .append(getImage("disable_nav_first")).append("\"></font>&nbsp;").toString();
          prev_disabled=new StringBuffer().append("<font face=helv,helvetica size=")
                        .append(1).append("><img border=\"0\" src=\"")
                        .append(getImage("disable_nav_previous")).append("\"></font>&nbsp;").toString();
      }
      // Next links to page+1 until the last index total_pages-1, after which next and last become
      // disabled icons.
      if ( page<total_pages-1 ) {////page less the last
        String next_str=new StringBuffer().append("<a href=\"javascript:showNextPrevPage('")
                        .append(page+1).append("');\"><font face=helv,helvetica size=")
                        .append(1).append("><img border=\"0\" src=\"")
                        .append(getImage("nav_next")).append("\"></font></a>").toString();
        
        next_disabled = next_str;
      }else{//reach last
          last_str=new StringBuffer().append("&nbsp;<font face=helv,helvetica size=")
                   .append(1).append("><img border=\"0\" src=\"")
                   .append(getImage("disable_nav_last")).append("\"></font>").toString();
          next_disabled=new StringBuffer().append("<font face=helv,helvetica size=")
                        .append(1).append("><img border=\"0\" src=\"")
                        .append(getImage("disable_nav_next")).append("\"></font>").toString();
      }
      // The returned string opens a table row, cell and nested table around the links, and its
      // closing tags are not part of the returned string.
      String open_tr="<tr><td nowrap colspan=5 align='right'>";
      open_tr+="<table border=0 cellpadding=0 cellspacing=0 width='100%'>";
      open_tr+="<tr><td height=20 nowrap align=center valign=middle>";
      navLinks=new StringBuffer().append(open_tr).append(first_str).append(prev_disabled).toString();
      // Links pass the zero-based index b while the text shows b+1, and the current index is
      // coloured text without a link.
      for ( b=start;b<end;b+=1 ) {
        if ( b==page ) {
          navLinks+="<font face=helv,helvetica size=1, color=#ad2a36>"
                    +( b+1 ) +"</font> &nbsp;";
        } else {
          navLinks+="<a href=\"javascript:showNextPrevPage('"+b+"');\"><font face=helv,helvetica size=1>"+ ( b+1 ) +"</font></a> &nbsp;";
        }
      }
      navLinks+=next_disabled+last_str;
    }
    return navLinks;
  }
  //----------------------------------------------------------------------------------

}
