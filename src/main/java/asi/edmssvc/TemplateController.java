/*
 * Turns a posted workflow template form into a WorkflowDefinition, saves it, and then renders the
 * template page. saveTemplate calls buildTemplate, which reads the scalar parameters itself. It
 * passes the list parameters to buildDocTypeList ("classId:sequence[:folder]" strings) and to
 * buildAclEntries ("id:type" strings for monitors). When no template name is posted, nothing is
 * saved but the page is still rendered. One eagerly created instance is shared through
 * getInstance.
 */
package asi.edmssvc;

import asi.edms.data.OperatorRef;
import asi.edms.data.DocumentClass;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.WebFormHelper;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateController {

    private static TemplateController instance = new TemplateController();

    public static TemplateController getInstance() throws Exception
    {
        return instance;
    }

    /**
     * Builds one access entry per "id:type" string; bit 1 of ownerType grants
     * read access and bit 2 grants write access.
     */
    private List buildAclEntries( int resourceId,String[] aclEntries, int ownerType ) 
    throws Exception
    {

        int r  = 0;
        int w  = 0;
        List aclList = null;

        // The two low bits of ownerType become the email and message notify flags of every entry.
        // For example, 3 gives r=1, w=1; 2 gives r=0, w=1; 1 gives r=1, w=0.
        r = ( ownerType & 1 ) == 1 ? 1:0;
        w = ( ownerType & 2 ) == 2 ? 1:0;

        // A null or empty array returns null, not an empty list.
        if( aclEntries!=null && aclEntries.length>0 )
        {
            LinkedList aclLinkedList = null;
            OperatorRef dr = null;
            for( int i=0; i<aclEntries.length; i++ )
            {
                if( aclLinkedList==null )
                {
                    aclLinkedList = new LinkedList();
                }
                dr = new OperatorRef( resourceId );
                // Each entry must contain a colon: "12:U" gives id "12" and type "U", while an
                // entry with no colon throws ArrayIndexOutOfBoundsException.
                String[] aclValues = aclEntries[i].split( ":" );
                dr.setResourceId( aclValues[0] );
                dr.setResourceType( aclValues[1] );
                dr.setNotifyByEmail( (byte)r );
                dr.setNotifyByMessage( (byte)w );

                aclLinkedList.add( dr );
                aclList = aclLinkedList;
                dr = null;
            }
        }

        return aclList;
    }

    /**
     * Builds a workflow template from the request parameters, or returns null
     * when no template name was posted.
     */
    private WorkflowDefinition buildTemplate( UserSession session, HttpServletRequest request )
    throws Exception
    {
        WorkflowDefinition template = null;
        String templateId = request.getParameter( "templateId" );
        String templateName = request.getParameter( "templateName" );
        String templateDesc = request.getParameter( "templateDesc" );
        String[] aclList = request.getParameterValues( "AclList" );
        String[] classList = request.getParameterValues( "TemplateDocTypeList" );
        String rLockType = request.getParameter( "RLockType" );
        String[] asgnList = request.getParameterValues( "asgnList" );
        String notifyList = request.getParameter( "NotifyList" );
        String notifyOpt = request.getParameter( "NotifyOpt" );
        String autoSubmit = request.getParameter( "AutoSubmit" );
        String verPromote = request.getParameter( "VerPromote" );
        String signRequired = request.getParameter( "signRequired" );
        String submitAsgnId = request.getParameter( "submitAsgnId" );
        String[] monitorList = request.getParameterValues( "monitorList" );
        String folderResIdStr = request.getParameter( "folderResId" );
        String className = request.getParameter( "className" );
        String rType = request.getParameter( "reminderType" );
        String directSubmitStr = request.getParameter( "directSubmit" ); 
        System.out.println( "direct submit value: " + directSubmitStr );
        
        // The policy value is later used as the ownerType bits of the monitor entries.
        int notificationPolicy = WebFormHelper.getIntParameter(request, "notificationPolicy", 1);
        int stepNumber = WebFormHelper.getIntParameterOrZero(request, "reminderDays");
        int sortOrderNo = WebFormHelper.getIntParameterOrZero(request, "newDocNotification");
        int folderResId = 0;
        // Without a templateName, the method returns null and nothing else is read into a
        // template.
        if ( templateName != null )
        {
            template = new WorkflowDefinition();
            
            int iTemplateId = -1;
            // A blank or missing templateId leaves the id at -1, and that value is also passed to
            // the monitor entries. An existing id makes the template manager supply the active
            // flag and the version.
            if ( templateId != null && templateId.trim().length() > 0 ) {
                iTemplateId = Integer.parseInt( templateId );
                template.setTemplateId( iTemplateId );
                template.setActive( asi.edms.data.TemplateManager.getInstance().checkTemplateAccess( session, Integer.parseInt(templateId)  ) );
                template.setVersion( asi.edms.data.TemplateManager.getInstance().getTemplateValue( session, Integer.parseInt(templateId) ) );
            }
            
            template.setName( templateName );
            template.setFolderGenerator( className );
            template.setDescription( templateDesc );
            // RLockType is required; a missing or non-numeric value throws NumberFormatException
            // out of saveTemplate.
            template.setLockType( Integer.parseInt( rLockType ) );
            template.setSteps( buildDocTypeList( session, classList ) );
            template.setOwnerId( session.userId );
            template.setNotifyType( WebFormHelper.classifyCode(notifyOpt) );
            // These checkboxes must equal "ON" exactly and only ever set their flags to true.
            // directSubmit, by contrast, is matched without regard to case and sets visible either
            // way.
            if( autoSubmit != null && autoSubmit.equals( "ON" ) )
            {
                template.setAutoSubmit( true );
            }
            
            if( verPromote != null && verPromote.equals( "ON" ) )
            {
                template.setEnabled( true );
            }

            template.setReminderDays( stepNumber );

            if( signRequired != null && signRequired.equals( "ON" ) )
            {
                template.setReassignable( true );
            }

            if(   (directSubmitStr != null)
                    &&(directSubmitStr.equalsIgnoreCase( "on" )))
            {
                template.setVisible( true );
            } 
            else
            {
                template.setVisible( false );
            }

            // Approvers are set only when at least one monitor was posted.
            if ( monitorList != null && monitorList.length > 0 )
            {
                template.setApprovers( buildAclEntries( iTemplateId, monitorList, notificationPolicy ) );
            }
            
            // A missing or non-numeric folder id falls back to 0.
            try {
                folderResId = Integer.parseInt( folderResIdStr );
            } catch (Exception e) {
                folderResId = 0;
            }
            template.setSubmitFolderId( folderResId );
            template.setSortOrder( sortOrderNo );
        }
        return template;
    }

    /**
     * Builds the document class list from "classId:sequence[:folder]" strings.
     */
    private List buildDocTypeList( UserSession session, String[] docTypeList )
    throws Exception
    {
        // A null array returns null; otherwise a list is returned, possibly empty.
        List list = null;
        if( docTypeList!=null )
        {

            list = new LinkedList();
            DocumentClass dt = null;
            int sequence = 0;

            for( int i=0; i<docTypeList.length; i++ )
            {
                dt = new DocumentClass();
                // "5:2:X" gives class 5, sequence 2 and folder "X". "5" alone gives sequence 0,
                // because the missing part is caught, and a folder built from the class id. A
                // non-numeric class id throws out of the method.
                String[] docValues = docTypeList[i].split( ":" );
                dt.setClassId(
                        Integer.parseInt( docValues[0] ) );
                try {
                    sequence = Integer.parseInt( docValues[1] );
                }
                catch ( Exception e ) {
                    sequence = 0;
                }
                dt.setSequence( sequence );

                if ( docValues != null && docValues.length > 2 ) {
                    dt.setFolder( docValues[2] );
                }
                else {
                    dt.setFolder( WebFormHelper.buildSeparatorString( dt.getClassId() ) );
                }

                // The display name is filled only when the class exists in the session's domain.
                DocumentClass docClass = EdmsDocumentClassManager.getInstance().getDocumentClass( session.getDomainId(), dt.getClassId() );
                if ( docClass != null )
                    dt.setName( docClass.getName() );
                
                dt.setPath( session.getDomainId() );
                list.add( dt );    
                dt = null;
            }
        }
        return list;
    }


    /**
     * Saves the posted template through the template manager and renders the
     * template page.
     */
    public void saveTemplate( UserSession session,
            HttpServletRequest request,
            HttpServletResponse response )
    throws Exception
    {
        // A null definition, meaning no template name was posted, skips the save, but the page is
        // rendered in either case.
        WorkflowDefinition wf = buildTemplate( session, request );
        if ( wf != null ) {
            asi.edms.data.TemplateManager.getInstance().saveTemplate( session, wf );    
        }

        WorkflowTemplatePage ctp = WorkflowTemplatePage.getInstance();
        ctp.render( session, request, response );
    }
}
