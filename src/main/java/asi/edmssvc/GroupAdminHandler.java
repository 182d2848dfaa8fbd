/*
 * Creates, updates and deletes groups in the session's domain and replaces their member lists.
 * Each change records an audit entry through WebFormHelper.saveDocumentAttribute.
 * handleGroupRequest reads the treatment parameter and runs the matching private method. It then
 * redirects back to the group manager page with a flag that tells whether the change was refused.
 * All data calls go through RoleDataAccess.getInstance().
 */
package asi.edmssvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserSession;
import asi.utility.RoleDataAccess;
import asi.edmsapi.WebFormHelper;
import asi.utility.CodeEntry;
import asi.utility.Logger;

/**
 * This class handles the request of group administration/management
 */
public class GroupAdminHandler {

	private static GroupAdminHandler instance = null;
	private Logger logger = null;

	private static String lock = "BLOCK";

	private GroupAdminHandler() {
		try {
			logger = Logger.getInstance();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the instance inside a synchronized block on lock, so only the first caller constructs
	 * and initialises it.
	 */
	public static GroupAdminHandler getInstance() throws Exception 
	{
		synchronized(lock) 
		{
			if( instance == null ) 
			{	
				instance = new GroupAdminHandler();
				instance.init();
			}
		}
		return instance;
	}

	private void init() throws Exception 
	{
	}

	/**
	 * Returns true and changes nothing when a role with that name already exists in the domain.
	 * Otherwise it creates the group, records entry 57 labelled "Create New Group", and adds the
	 * MemberList values when any were sent.
	 */
	private boolean addGroup( UserSession session, HttpServletRequest request )
	throws Exception
	{

		boolean errorFlag = false;
		String groupId = null;
      
		String name = request.getParameter("Name");
		String desc = request.getParameter("Desc");
		String members[] = request.getParameterValues("MemberList");

		if( RoleDataAccess.getInstance().isRoleExist(session.getDomainId(), name) ) {
			errorFlag = true;
		} else {

			CodeEntry newGroup = new CodeEntry(name, desc);

			groupId = RoleDataAccess.getInstance().createGroup(session.getDomainId(), newGroup);
			WebFormHelper.saveDocumentAttribute( session, 0, 57, "Create New Group" );

			if( members != null )  {
				updateGroupMembers( session, groupId, members );
			}
			members = null;	
		}
		return errorFlag;
	}

	/**
	 * isRoleNameTaken receives groupId as well as the name, and a true result refuses the update.
	 * Unlike addGroup, members are always replaced, so an edit with no MemberList values clears
	 * the group and records entry 61.
	 */
	private boolean updateGroup( UserSession session, HttpServletRequest request )
	throws Exception
	{

		boolean errorFlag = false;

		String name = request.getParameter("Name");
		String desc = request.getParameter("Desc");
		String members[] = request.getParameterValues("MemberList");
		String groupId = request.getParameter("groupId");

		if( RoleDataAccess.getInstance().isRoleNameTaken( session.getDomainId(), name, groupId) ) {
			errorFlag = true;
		} else {

			CodeEntry updatedGroup = new CodeEntry(groupId, name, desc);

			RoleDataAccess.getInstance().updateGroup(updatedGroup);
			WebFormHelper.saveDocumentAttribute( session, 0, 58, "Update Group" );
			updateGroupMembers( session, groupId, members );
			members = null;
		}
		return errorFlag;
	}

	/**
	 * System roles are refused by returning true. Any other groupId is deleted and entry 59 is
	 * recorded.
	 */
	private boolean deleteGroup(UserSession session, HttpServletRequest req) throws Exception {

		String groupId = req.getParameter("groupId");

		boolean errorFlag = false;
		if( !RoleDataAccess.getInstance().isSystemRole(session.getDomainId(), groupId) ) 
		{
			RoleDataAccess.getInstance().deleteGroup(groupId);
			WebFormHelper.saveDocumentAttribute( session, 0, 59, "Delete Group" );
		} 
		else 
		{
			errorFlag = true;
		}
		return errorFlag;
	}


	/**
	 * Removes every existing member before adding the new ones, so the array fully replaces the
	 * old membership. Values are added in array order; for example, ["u1","u2"] gives two
	 * addMember calls and one entry 60. A null or empty array only clears the group and records
	 * entry 61.
	 */
	private void updateGroupMembers( UserSession session, String groupId, String members[] )
	throws Exception
	{
		RoleDataAccess.getInstance().deleteRoleMembers(groupId);

		if( members != null && members.length > 0) 
		{
			for( int i=0; i<members.length; i++ )
			{
				RoleDataAccess.getInstance().addMember(groupId, members[i]);
			}
			WebFormHelper.saveDocumentAttribute( session, 0, 60, "Add Member of Group" );
		}
		else
		{
			WebFormHelper.saveDocumentAttribute( session, 0, 61, "Delete Member of Group" );
		}
	}

	/**
	 * The redirect always goes to the group manager page. For example, a refused add on /app/svc
	 * redirects to /app/svc?action=ADMIN_REQUEST&subaction=GROUP_MANAGER&addErrorFlag=true. A
	 * missing or unknown treatment redirects without a flag. An exception from a handler
	 * propagates before any redirect is sent.
	 */
	public void handleGroupRequest(UserSession session, 
			HttpServletRequest req, HttpServletResponse res )
	throws Exception
	{
		String action = req.getParameter("treatment");

		String returnURL = new StringBuffer().append( req.getRequestURI() ).append("?action=ADMIN_REQUEST&subaction=GROUP_MANAGER" ).toString();

		boolean addErrorFlag = false;
		boolean editErrorFlag = false;
		boolean deleteErrorFlag = false;

		if( action != null ) {
			if( action.equals("add")) {
				addErrorFlag = addGroup( session, req );
				returnURL = new StringBuffer(returnURL).append("&addErrorFlag=").append(addErrorFlag).toString();
			} else if( action.equals("edit")) {
				editErrorFlag = updateGroup( session, req );
				returnURL = new StringBuffer(returnURL).append("&editErrorFlag=").append(editErrorFlag).toString();
			} else if( action.equals("delete")) {
				deleteErrorFlag = deleteGroup( session, req );
				returnURL = new StringBuffer(returnURL).append("&deleteErrorFlag=").append(deleteErrorFlag).toString();
			}
		}
		res.sendRedirect( returnURL ); 
	}
}
