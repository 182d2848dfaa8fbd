/*
 * Renders the "oe_view" template as the form for creating or editing a view. handleRequest reads
 * the "subaction" parameter; for "EDIT_VIEW" it loads the view named by "viewId" from ViewManager,
 * and for the "System Default View" it hands non-administrators to asi.edmssvc.ViewManager
 * instead. fillViewPage then fills menus, labels and two option lists: the fields still available
 * and the fields already in the view. buildFieldOptions builds both lists and uses containsId to
 * leave out the fields already selected. The single instance comes from getInstance, which also
 * runs init to set the logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.ItemHolder;
import asi.edms.data.LabeledValue;
import asi.edms.data.UserSession;
import asi.edms.data.ViewManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class ViewEditPage
{

   private static ViewEditPage instance = null;
   private static String lock = "block";

   private TemplateRegistry htmlTemplates = null;
   private Template htmlTemplate = null;
   private TemplateRenderer htmlPage = null;

   private Logger logger = null;

   private ViewEditPage()
   {
   }

   private void init() throws Exception
   {
      logger = Logger.getInstance();
   }

   /**
    * Builds the instance and runs init inside the lock when none exists yet.
    */
   public static ViewEditPage getInstance() throws Exception
   {
      if ( instance == null )
         synchronized ( lock )
         {
            instance = new ViewEditPage();
            instance.init();
         }
      return instance;
   }

   /**
    * Returns null when fullList is null; otherwise it returns the concatenated option elements,
    * which may be empty. Each option's value is the field id, and its text is the field name's
    * label under the "G05." prefix. Example: if fullList holds ids 1, 2 and 3 and selectedList
    * holds 2, only options for 1 and 3 are produced; a null selectedList produces all three.
    */
   private String buildFieldOptions( List fullList, List selectedList, Locale locale ) throws Exception
   {
      String fieldOptions = null;
      if ( fullList != null )
      {
         StringBuffer sb = new StringBuffer();
         for ( int i = 0;i < fullList.size();i++ )
         {
            LabeledValue lv = (LabeledValue)fullList.get( i );

            // Fields that are already in the selected list are not offered
            // again among the available fields
            if ( containsId( lv.getFieldId(), selectedList ) == false )
            {
               sb.append( "<option value=\"" ).append( lv.getFieldId() ).append( "\">" );
               String value = LabelResources.getInstance().getLabel( "G05.", locale, lv.getFieldName() );
               sb.append( value );

               sb.append( "</option>" );
            }
         }
         fieldOptions = sb.toString();
      }

      return fieldOptions;
   }

   /**
    * Linear scan by field id; a null list counts as not containing the id.
    */
   private boolean containsId( int id, List list )
   {
      boolean found = false;

      if ( list != null )
      {

         for ( int i = 0;i < list.size();i++ )
         {
            LabeledValue lv = (LabeledValue)list.get( i );
            if ( id == lv.getFieldId() )
            {
               found = true;
               break;
            }
         }
      }

      return found;
   }

   /**
     * This method will fill the HTML page with all the data.
     */
   private void fillViewPage( TemplateRenderer htmlPage, UserSession session, String reqURI, String userId,
      ItemHolder itemHolder ) throws Exception
   {
      // Populate the tabs menu
      htmlPage.set( "COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2, session ) );
      htmlPage.set( "COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0, session ) );
      htmlPage.set( "COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1, session ) );
      htmlPage.set( "COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml( 11, session ) );

      // Populate any other labels
      LabelResources.getInstance().populateLabels( htmlPage, "G21.", session.getLocale() );

      // Fill out the action URL
      htmlPage.set( "actionURL", reqURI );
      // A null userId stays null; any other value has its angle brackets escaped before going into
      // the page.
      htmlPage.set( "userId", userId == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets( userId ) );

      // get all the fields and build drop down options for fields
      List fullList = ViewManager.getInstance().getFieldList();
      List selectedList = null;
      // Without a view being edited, selectedList stays null, so every field is offered as
      // available.
      if ( itemHolder != null )
         selectedList = itemHolder.getItems();
      if ( fullList != null )
      {
         String fieldList = buildFieldOptions( fullList, selectedList, session.getLocale() );
         htmlPage.set( "fieldList", fieldList );
      }

      if ( itemHolder != null )
      {
         // The default view's name field is rendered read-only, so it cannot be renamed.
         if ( itemHolder.getName().equals( "System Default View" ) )
         {
            htmlPage.set( "name_readonly", "readonly" );
         }

         htmlPage.set( "viewId", String.valueOf( itemHolder.getViewId() ) );
         htmlPage.set( "viewName", ValueUtil.escapeHtml( itemHolder.getName() ) );
         htmlPage.set( "viewOldName", itemHolder.getName() );
         // Passing null as the exclusion list makes every selected field appear in the selected
         // list.
         String selFieldList = buildFieldOptions( selectedList, null, session.getLocale() );
         htmlPage.set( "selFieldList", selFieldList );
      }
   }

   public void handleRequest( UserSession session, HttpServletRequest request, HttpServletResponse response ) throws Exception
   {
      PrintWriter outputStream = response.getWriter();
      // Runs TemplateLoader.load() on every request before the "oe_view" template is fetched.
      TemplateLoader.load();
      TemplateRenderer htmlPage = TemplateLoader.getTemplates().get( "oe_view" ).createRenderer();

      ItemHolder itemHolder = null;

      String subaction = request.getParameter( "subaction" );
      if ( subaction != null )
      {
         if ( subaction.equals( "EDIT_VIEW" ) )
         {
            String viewId = request.getParameter( "viewId" );
            // A missing or non-numeric viewId makes parseInt throw NumberFormatException, which
            // propagates to the caller.
            itemHolder = ViewManager.getInstance().getView( Integer.parseInt( viewId ) );
            // Only administrators may edit the system default view
            if ( itemHolder.getName().equals( "System Default View" ) )
            {
               if ( !session.userType.equals( "A" ) )
               {
                  // The other handler writes the response, so this method returns without writing
                  // the edit page.
                  asi.edmssvc.ViewManager.getInstance().handleRequest( session, request, response );
                  return;
               }
            }
         }
      }
      // itemHolder is null unless an edit was requested, which yields an empty form for a new
      // view.
      fillViewPage( htmlPage, session, request.getRequestURI(), request.getParameter( "userId" ), itemHolder );
      htmlPage.write( outputStream );
      outputStream.flush();
   }
}
