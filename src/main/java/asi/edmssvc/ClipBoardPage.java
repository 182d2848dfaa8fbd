package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.StringPair;
import asi.edms.data.UserSession;
import asi.edmsapi.LabelResources;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

/**
 * Handles user requests related to the management of the clipboard.
 */
public class ClipBoardPage 
{
   /**
    * Single shared instance, created on first call to getInstance.
    */
   private static ClipBoardPage instance = null;

   /**
    * Default constructor.
    */
   private ClipBoardPage()
   {

   }

   /**
    * Returns reference to the singleton instance of this class.
    */
   public static ClipBoardPage getInstance()
   {
      // The null check and the creation run under one lock, so two callers never both create an
      // instance.
      synchronized ( "BLOCK" )
      {
         if ( instance == null )
         {
            instance = new ClipBoardPage();
         }
      }
      // Read outside the lock; after the first call it is never null again.
      return instance;
   }
   
   /**
    * Populates the contents of the "Clipboard" page with all the data.
    * @throws Exception
    */
   public void showClipBoard( UserSession session, HttpServletRequest request, HttpServletResponse response ) throws Exception
   {
      PrintWriter outputStream = response.getWriter();
      TemplateRenderer htmlPage = TemplateLoader.getTemplates().get( "oe_clip_board" ).createRenderer();
      // Labels come from the "G51." group in the session's locale and must be set before the page
      // is written.
      LabelResources.getInstance().populateLabels( htmlPage, "G51.", session.getLocale() );

      htmlPage.set( "actionURL", request.getRequestURI() );

      // Get information about the destination path
      int parentId = session.getSecondaryParentId();
      String name = DocumentMgr.getInstance().getDisplayName( session, parentId );
      htmlPage.set( "destinationPath", name );

      // Get the total number of items in the clipboard as well as the number of
      // items by copy and the number of items by cut.
      int total = DocumentMgr.getInstance().countChildrenOf( session );
      htmlPage.set( "totalItems", String.valueOf( total ) );

      // The value returned by findId for "COPY" and "CUT" is shown as the count of items for that
      // action.
      int totalByCopy = DocumentMgr.getInstance().findId( session, "COPY" );
      htmlPage.set( "totalByCopy", String.valueOf( totalByCopy ) );

      int totalByCut = DocumentMgr.getInstance().findId( session, "CUT" );
      htmlPage.set( "totalByCut", String.valueOf( totalByCut ) );

      // Get the list of items in the Clipboard
      String clipboardList = buildClipBoardOptions( session );
      htmlPage.set( "clipBoardList", clipboardList );

      // Return URL
      htmlPage.set( "parentResId", String.valueOf( parentId ) );
      htmlPage.set( "resId", String.valueOf( parentId ) );

      // Write the whole page first, then flush, so the response is not sent half-built.
      htmlPage.write( outputStream );
      outputStream.flush();
   }

   /**
    * Populates the contents of the "Clipboard" page with all the data and
    * refreshes the parent contents as well.
    * @throws Exception
    */
   public void showClipBoardWithRefresh( UserSession session, HttpServletRequest request, HttpServletResponse response ) throws Exception
   {
      PrintWriter outputStream = response.getWriter();
      TemplateRenderer htmlPage = TemplateLoader.getTemplates().get( "oe_clip_board" ).createRenderer();
      LabelResources.getInstance().populateLabels( htmlPage, "G51.", session.getLocale() );

      htmlPage.set( "actionURL", request.getRequestURI() );

      // Get information about the destination path
      int parentId = session.getSecondaryParentId();
      String name = DocumentMgr.getInstance().getDisplayName( session, parentId );
      htmlPage.set( "destinationPath", name );

      // Get the total number of items in the clipboard as well as the number of
      // items by copy and the number of items by cut.
      int total = DocumentMgr.getInstance().countChildrenOf( session );
      htmlPage.set( "totalItems", String.valueOf( total ) );

      int totalByCopy = DocumentMgr.getInstance().findId( session, "COPY" );
      htmlPage.set( "totalByCopy", String.valueOf( totalByCopy ) );

      int totalByCut = DocumentMgr.getInstance().findId( session, "CUT" );
      htmlPage.set( "totalByCut", String.valueOf( totalByCut ) );

      // Get the list of items in the Clipboard
      String clipboardList = buildClipBoardOptions( session );
      htmlPage.set( "clipBoardList", clipboardList );

      // Return URL
      htmlPage.set( "parentResId", String.valueOf( parentId ) );
      htmlPage.set( "resId", String.valueOf( parentId ) );

      // Refresh the parent
      htmlPage.set( "script", "window.opener.refresh();" );

      htmlPage.write( outputStream );
      outputStream.flush();
   }

   /**
    * Compiles and populates the options for the contents of the "Clipboard".
    * @param session
    * @return
    * @throws Exception
    */
   private String buildClipBoardOptions( UserSession session ) throws Exception
   {
      // Builds one option per clipboard record. Hashtable enumeration order is unspecified, so
      // options can come out in any order.
      String optionList = "";

      StringPair pair = null;
      String action = null;
      String name = null;
      String mode = null;
      String itemName = "";
      String value = null;
      String idString = null;
      String imageName = null;

      Hashtable records = DocumentMgr.getInstance().getTreeMap( session );
      Enumeration keys = records.keys();

      while ( keys.hasMoreElements() )
      {
         // Keys must be numeric strings; a non-numeric key makes parseInt throw and aborts the
         // whole list.
         idString = (String)keys.nextElement();
         pair = (StringPair)records.get( idString );

         action = pair.getFirst();
         if ( action.equals( "COPY" ) )
            itemName = "COPY: &nbsp;&nbsp;";
         else if ( action.equals( "CUT" ) )
            itemName = "CUT: &nbsp;&nbsp;&nbsp;";

         mode = pair.getSecond();

         name = DocumentMgr.getInstance().getDisplayName( session, Integer.parseInt( idString ) );
         // Records whose display name lookup gives null are left out of the list.
         if ( name != null )
         {
            // The option value packs id, action and mode separated by "::"; id 42, action COPY,
            // mode m gives "42::COPY::m".
            value = "<option value=\"" + idString + "::" + action + "::" + mode + "\">" + itemName + escapeHtml( name ) + "</option>\r\n";
            optionList = optionList + value;
         }
      }

      return optionList;
   }

   /**
    * Escapes HTML markup characters in the given text.
    */
   private static String escapeHtml( String text )
   {
      // Replaces the five HTML-special characters; "a<b" becomes "a&lt;b". text must not be null.
      StringBuilder sb = new StringBuilder( text.length() );
      for ( int i = 0; i < text.length(); i++ )
      {
         char c = text.charAt( i );
         switch ( c )
         {
            case '&': sb.append( "&amp;" ); break;
            case '<': sb.append( "&lt;" ); break;
            case '>': sb.append( "&gt;" ); break;
            case '"': sb.append( "&quot;" ); break;
            case '\'': sb.append( "&#39;" ); break;
            default: sb.append( c );
         }
      }
      return sb.toString();
   }
}//end ClipBoardPage
