/*
 * Shows one page of a folder's contents so the user can pick an existing file or folder, and
 * creates a virtual resource that points to it. handleRequest parses "resId" and "showPageNum" and
 * fills the shared menus and labels through fillCommonParts. It then fetches a FolderContentPage
 * from EdmsFileManager and renders its rows with buildDocumentList, which calls
 * buildDocumentOption for each listable record, plus pagination links. createVirtualResource
 * checks "currentFolderid", "virtualName" and "realResouceId", calls
 * EdmsFileManager.createFileResource, and returns a message for the user. Callers get the single
 * instance from getInstance, which creates it under a static lock.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileRecord;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.IconResolver;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class VirtualDocumentPage
{
   private static VirtualDocumentPage instance = null;

   private Logger logger = null;

   /**
    * Static lock object that serializes the check and creation of the singleton in getInstance.
    */
   private static String lock = "BLOCK";

   /**
    * Default constructor.
    */
   private VirtualDocumentPage()
   {
      // A failure to get the logger is printed and swallowed, so construction still succeeds with
      // logger left null.
      try
      {
         logger = Logger.getInstance();
      } catch ( Exception e )
      {
         e.printStackTrace();
      }
   }

   public static VirtualDocumentPage getInstance() throws Exception
   {
      synchronized ( lock )
      {
         if ( instance == null )
         {
            instance = new VirtualDocumentPage();
            instance.init();
         }
      }
      return instance;
   }

   private void init() throws Exception
   {
   }

   /**
     * Fills the menu parts, labels and request values common to the page.
     * @throws Exception
     */
   private void fillCommonParts( TemplateRenderer htmlPage, UserSession session, HttpServletRequest request ) throws Exception
   {
      // Populate the tabs menu
      htmlPage.set( "COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2, session ) );
      htmlPage.set( "COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0, session ) );
      htmlPage.set( "COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1, session ) );
      htmlPage.set( "COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml( 0, "black_keyboard.gif", session ) );

      // Populate labels
      LabelResources.getInstance().populateLabels( htmlPage, "G55.", session.getLocale() );

      // The action URL
      String actionURL = request.getRequestURI();
      htmlPage.set( "actionURL", actionURL );

      // The request values are echoed back into the page, escaped through escapeParameter.
      htmlPage.set( "virtualName", escapeParameter( request.getParameter( "virtualName" ) ) );

      htmlPage.set( "currentFolderid", escapeParameter( request.getParameter( "currentFolderid" ) ) );
   }

   /**
    * Null passes through unchanged. "&" is replaced first so the entities added by the later steps
    * are not escaped a second time. Example: a"b&c becomes a&quot;b&amp;c; if "&" were replaced
    * last, the result would contain &amp;quot;.
    */
   private String escapeParameter( String value )
   {
      return value == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets( value.replace( "&", "&amp;" ) ).replace( "\"", "&quot;" );
   }

   /**
     * Shows the page for creating a virtual resource, listing the contents
     * of the folder given by the "resId" parameter.
     * @throws Exception
     */
   public void handleRequest( UserSession session, HttpServletRequest request, HttpServletResponse response ) throws Exception
   {
      try
      {
         int resId = 0;
         String parentIdStr = null;
         // A missing or non-numeric resId leaves resId at 0, because parseInt(null) also throws
         // NumberFormatException.
         try
         {
            parentIdStr = request.getParameter( "resId" );
            resId = Integer.parseInt( parentIdStr );
         } catch ( NumberFormatException ne )
         {
         }

         PrintWriter p = response.getWriter();

         TemplateRenderer htmlPage = TemplateLoader.getTemplates().get( "oe_new_virtual_document" ).createRenderer();
         fillCommonParts( htmlPage, session, request );

         String domainId = session.getDomainId();
         String userId = session.getUserId();
         // The parent id from EdmsFileManager fills the "parentid" link, not resId itself.
         int accessibleParentId = EdmsFileManager.getAccessibleParentId( session, resId );

         // The session's row count sets how many records make up one page.
         int showRecordNum = session.getRowCount();

         int showPageNum = 1;
         // showPageNum falls back to 1 when the parameter is missing or not a number.
         try
         {
            showPageNum = Integer.parseInt( request.getParameter( "showPageNum" ) );
         } catch ( NumberFormatException ne )
         {
         }

         FolderContentPage result = EdmsFileManager.getFolderContentPaged( resId, userId, domainId, showPageNum, showRecordNum, 0 );
         // On a null result the page is still written, but without the list, path, parent id or
         // navigation.
         if ( result != null )
         {

            int pageCount = result.pageCount;
            List list = result.items;

            htmlPage.set( "linkList", buildDocumentList( request.getRequestURI(), session, list ) );
            htmlPage.set( "currentPath", result.logicalPath );
            htmlPage.set( "parentid", String.valueOf( accessibleParentId ) );

            // Add pagination links
            String navigation = WebFormHelper.buildPaginationLinks( resId, showPageNum, pageCount );
            htmlPage.set( "NAVIGATION", navigation );

         }

         htmlPage.write( p );
         p.flush();
      } catch ( Exception e )
      {
         e.printStackTrace();
         throw new ServletException( e );
      }
   }

   public String createVirtualResource( UserSession session, HttpServletRequest request ) throws Exception
   {
      String responseMsg = "";

      try
      {
         int folderId = 0;
         try
         {
            String idStr = request.getParameter( "currentFolderid" );
            folderId = Integer.parseInt( idStr );
         } catch ( NumberFormatException ne )
         {
         }

         String name = request.getParameter( "virtualName" );
         // Validation failures come back as user messages rather than exceptions, and nothing is
         // created.
         if ( name == null || name.equals( "" ) )
            return "Please provide a name or description.";

         int resourceId = 0;
         try
         {
            // A missing or non-numeric "realResouceId" leaves 0, which the next check rejects.
            String idStr = request.getParameter( "realResouceId" );
            resourceId = Integer.parseInt( idStr );
         } catch ( NumberFormatException ne )
         {
         }
         if ( resourceId == 0 )
            return "Please select a file or folder.";

         String domainId = session.getDomainId();
         String userId = session.getUserId();

         // This inner catch turns a creation failure into a message, so the outer catch only sees
         // failures from the earlier steps.
         try
         {
            EdmsFileManager.createFileResource( userId, folderId, name, domainId, resourceId );
            responseMsg = "The name of virtual resource " + name + " was created.";
         } catch ( Exception e )
         {
            e.printStackTrace();
            responseMsg = "Fail to create virtual resource.";
         }
      } catch ( Exception e )
      {
         e.printStackTrace();
         throw new ServletException( e );
      }

      return responseMsg;
   }

   /**
     * Builds the HTML rows for the listable resources of the given list.
     * @throws Exception
     */
   public String buildDocumentList( String resourceUrl, UserSession session, List fileRecordList ) throws Exception
   {
      String optionList = "";
      FileRecord resource = null;
      String oddStyle = "fbOdd";
      String evenStyle = "fbEven";
      String cssClassName = "";

      String domainId = session.getDomainId();

      // A null list yields an empty string.
      if ( fileRecordList != null )
      {
         for ( int i = 0;i < fileRecordList.size();i++ )
         {
            resource = (FileRecord)fileRecordList.get( i );
            if ( isListable( resource ) )
            {
               // The stripe comes from the index in the full list, not from the count of rows
               // shown. Example: if index 0 is listed, index 1 has type "V" and is skipped, and
               // index 2 is listed, rows 0 and 2 both get "fbOdd".
               if ( i % 2 == 0 )
                  cssClassName = oddStyle;
               else
                  cssClassName = evenStyle;

               String optionLine = buildDocumentOption( resource, cssClassName, session.getLocale() );
               optionList = optionList + optionLine;
            }
         }
      }

      return optionList;
   }

   /**
    * Renders one row from the "oe_virtual_document_option" template. Any failure is printed and
    * rethrown as ServletException.
    */
   public String buildDocumentOption( FileRecord resource, String cssClassName, Locale locale ) throws Exception
   {
      String optionLine = "";
      try
      {
         TemplateRenderer htmlPage = TemplateLoader.getTemplates().get( "oe_virtual_document_option" ).createRenderer();

         String resourceId = String.valueOf( resource.getId() );
         String name = resource.getName();
         String owner = resource.getThumbnail();		// thumbnail actually holds the Owner name
         String type = resource.getType();
         String typeDesc = getTypeLabel( type, locale );

         String iconName = getIconName( resource );
         String createDate = WebFormHelper.formatDateTime( resource.getCreated(), 2, locale );

         // Everything but folders is wrapped in an HTML comment
         if ( type.equals( "D" ) == false )
         {
            htmlPage.set( "dirlt", "<!--" );
            htmlPage.set( "dirgt", "//-->" );
         }

         htmlPage.set( "cssClassName", cssClassName );
         htmlPage.set( "resourceId", resourceId );
         htmlPage.set( "name", escapeParameter( name ) );
         htmlPage.set( "type", typeDesc );
         htmlPage.set( "owner", escapeParameter( owner ) );
         htmlPage.set( "image", iconName );
         htmlPage.set( "date", createDate );

         // Renders the filled row template to a string so the caller can concatenate the rows.
         optionLine = htmlPage.toString();
      } catch ( Exception e )
      {
         e.printStackTrace();
         throw new ServletException( e );
      }
      return optionLine;
   }

   /**
    * "D", "M", "U" and "L" get localized "G05." labels; every other type, including "F", shows
    * "N/A".
    */
   private String getTypeLabel( String type, Locale locale )
   {
      String description = "N/A";

      if ( type.equals( "D" ) )
         description = LabelResources.getInstance().getLabel( "G05.", locale, "Folder" );
      else if ( type.equals( "M" ) )
         description = LabelResources.getInstance().getLabel( "G05.", locale, "WebMeeting" );
      else if ( type.equals( "U" ) )
         description = LabelResources.getInstance().getLabel( "G05.", locale, "WebLink" );
      else if ( type.equals( "L" ) )
         description = LabelResources.getInstance().getLabel( "G05.", locale, "DriveMapping" );

      return description;
   }

   /**
    * Folders ("D") get a shared icon when read-only and a closed icon otherwise. Files ("F") use
    * their path's extension as the icon name. "U", "M" and "L" use fixed icons, and any other type
    * gets an empty string.
    */
   private String getIconName( FileRecord resource )
   {
      String type = resource.getType();
      String imageName = null;
      String icon = "";

      if ( type.equals( "D" ) )
      {
         if ( resource.isReadOnly() )
            icon = resolveIcon( "share_closed_folder" );
         else
            icon = resolveIcon( "closed_folder" );
      }
      else if ( type.equals( "F" ) )
      {
         // With a null path imageName stays null, and resolveIcon is called with null.
         if ( resource.getPath() != null )
            imageName = WebFormHelper.getExtension( resource.getPath() );

         icon = resolveIcon( imageName );
      }
      else if ( type.equals( "U" ) )
      {
         icon = resolveIcon( "link" );
      }
      else if ( type.equals( "M" ) )
      {
         icon = resolveIcon( "navForumA" );
      }
      else if ( type.equals( "L" ) )
      {
         icon = resolveIcon( "ic_local" );
      }

      return icon;
   }

   /**
   * Returns the proper HTML tag for the given image
   * @param name - name of the image file
   * @return HTML image string
   */
   private String resolveIcon( String name )
   {
      // Returns an empty string when IconResolver throws, so a row still renders without its
      // image.
      String iconString = "";

      try
      {
         iconString = IconResolver.getInstance().getIcon( name );
      } catch ( Exception e )
      {
         e.printStackTrace();
      }

      return iconString;
   }

   private boolean isListable( FileRecord resource )
   {
      String type = resource.getType();
      return isListableType( type );
   }

   /**
    * Leaves out types "V", "L", "M" and "U", so "D", "F" and any other type are listed.
    */
   private boolean isListableType( String type )
   {
      if ( type.equals( "V" ) )
         return false;
      if ( type.equals( "L" ) )
         return false;
      if ( type.equals( "M" ) )
         return false;
      if ( type.equals( "U" ) )
         return false;
      return true;
   }

}
