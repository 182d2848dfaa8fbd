/*
 * Drives the operation-management page, where a person or a group is given a list of operations.
 * handleRequest acts on the treatment parameter. "add" refuses an id that already has operations
 * and otherwise stores the posted list, "edit" replaces the stored list, and "delete" clears it.
 * Each of these three also records a message through WebFormHelper.saveDocumentAttribute. After
 * any treatment, or none, the oe_operationmanagement template is filled with the menu parts,
 * labels, an operation count and an option list of pending persons and groups, and then written to
 * the response.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edms.data.ResourceRef;
import asi.edmsapi.EdmsOperationManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OperationManagementHandler {

	/**
	 * The shared handler returned by getInstance.
	 */
	private static OperationManagementHandler instance = null;
	
	/**
	 * Monitor around the construction in getInstance.
	 */
	private static String lock = "block";
	
	private static String separator = ",";
	
	private OperationManagementHandler() {
	}
	
	/**
	 * Creates the handler and runs init on the first call, and returns the same object afterwards.
	 */
	public static OperationManagementHandler getInstance() throws Exception {
		if (instance == null) {
			synchronized(lock) {
				instance = new OperationManagementHandler();
				instance.init();
			}
		}
		return instance;
	}

	private void init() throws Exception {
	}
	
	/**
	 * Turns the pending operations into HTML option elements; a null list yields "". Entries of
	 * type "P" are labelled "Member:" and entries of type "G" are labelled "Group:"; any other
	 * type is skipped. The value is "id:name:type", so id 7 with name "Ops" and type G gives
	 * value="7:Ops:G" and the label "Group:&nbsp;&nbsp;Ops".
	 */
	private String buildOptions(UserSession session) throws Exception {
		String optionMenu = "";
		List operations = EdmsOperationManager.getInstance().listPendingOperations(session);
		if (operations != null) {
			ResourceRef entry = null;
			for (int i = 0; i < operations.size(); i++) {
				entry = (ResourceRef)operations.get(i);
				// The escaped name is placed both inside the quoted value attribute and in the
				// visible text. String.valueOf turns a null name into "null".
				String name = escapeHtml(String.valueOf(entry.getName()));
				if (entry.getType().equals("P")) {
					optionMenu = new StringBuffer().append(optionMenu)
					.append("<option value=\"").append(entry.getId()).append(":")
					.append(name).append(":").append(entry.getType())
					.append("\">").append("Member:&nbsp;")
					.append(name).toString();
				} else if (entry.getType().equals("G")) {
					optionMenu = new StringBuffer().append(optionMenu)
					.append("<option value=\"").append(entry.getId()).append(":")
					.append(name).append(":").append(entry.getType())
					.append("\">").append("Group:&nbsp;&nbsp;")
					.append(name).toString();
				}
			}
		}
		return optionMenu;
	}
	
	/**
	 * Replaces rather than merges. updateOperation clears the existing list first, and then each
	 * posted id is recorded. A null array leaves the person or group with no operations. A
	 * non-numeric id throws partway through the loop, leaving only the ids before it recorded.
	 */
	private void saveOperations(UserSession session, String[] actionIds
			, String groupOrUserId, String userOrGroupType) throws Exception {
		// clear old action list on a specific Person/Group 
		EdmsOperationManager.getInstance().updateOperation(session, groupOrUserId, userOrGroupType);
		// add new action list to a specific Person/Group
		if (actionIds != null) {
			for (int i = 0; i < actionIds.length; i++) {
				EdmsOperationManager.getInstance().recordOperation(session
						, Integer.parseInt(actionIds[i]), groupOrUserId, userOrGroupType);
			}
		}
	}
	
	/**
	 * An id counts as available only when listOperationsFor returns null; an empty list still
	 * counts as taken.
	 */
	private boolean isNameAvailable(UserSession session, String ownerOrGroupId) throws Exception {
		boolean isAvailable = true;
		if (EdmsOperationManager.getInstance().listOperationsFor(session, ownerOrGroupId) != null) {
			isAvailable = false;
		}
		return isAvailable;
	}
	
	/**
	 * Escapes the five HTML-special characters. The input must not be null, which is why callers
	 * wrap values with String.valueOf.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The add form posts the display name as "Name", while the edit form uses "perOrGroupName". If
	 * the id or the type is missing, nothing is saved or recorded.
	 */
	private void addOperations(UserSession session, HttpServletRequest request) throws Exception {
		String groupAndUserId = request.getParameter("perOrGroupId");
		String userOrGroupName = request.getParameter("Name");
		String userOrGroupType = request.getParameter("userOrGroupType");
		String assignedActions[] = request.getParameterValues("AssignedActionList");
		if (groupAndUserId != null && userOrGroupType != null) {
			saveOperations(session, assignedActions, groupAndUserId, userOrGroupType);
		    // The numbers 75, 76 and 77 passed to saveDocumentAttribute separate the add, edit and
		    // delete records.
		    WebFormHelper.saveDocumentAttribute(session, 0, 75, new StringBuffer().append("Add Operations to ").append(userOrGroupName).toString());
		}
	}
	
	private void editOperations(UserSession session, HttpServletRequest request) throws Exception {
		String groupAndUserId = request.getParameter("perOrGroupId");
		String userOrGroupName = request.getParameter("perOrGroupName");
		String userOrGroupType = request.getParameter("userOrGroupType");
		String assignedActions[] = request.getParameterValues("AssignedActionList");
		if (groupAndUserId != null && userOrGroupType != null) {
			saveOperations(session, assignedActions, groupAndUserId, userOrGroupType);
		    WebFormHelper.saveDocumentAttribute(session, 0, 76, new StringBuffer().append("Edit Operations to ").append(userOrGroupName).toString());
		}
	}
	
	private void deleteOperations(UserSession session, HttpServletRequest request) throws Exception {
		// The delete request uses its own parameter names, groupAndUserId and userOrGroupName, not
		// the names used by add and edit.
		String groupAndUserId = request.getParameter("groupAndUserId");
		String userOrGroupName = request.getParameter("userOrGroupName");
		String userOrGroupType = request.getParameter("userOrGroupType");
		if (groupAndUserId != null && userOrGroupType != null) {
			// Delete performs only the clearing step of saveOperations and records nothing new.
			EdmsOperationManager.getInstance().updateOperation(session, groupAndUserId, userOrGroupType);
		    WebFormHelper.saveDocumentAttribute(session, 0, 77, new StringBuffer().append("Delete Operations to ").append(userOrGroupName).toString());
		}
	}
	
	private void fillPageAttributes(TemplateRenderer renderer, UserSession session, String requestUrl) throws Exception {
    	renderer.set ("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions (2, session));
    	renderer.set ("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions (0, session));
    	renderer.set ("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions (1, session));
    	renderer.set ("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
    	// Labels are filled twice, first with the "G67." prefix and then with a null prefix.
    	LabelResources.getInstance().populateLabels(renderer, "G67.", session.getLocale ());
    	LabelResources.getInstance().populateLabels(renderer, null, session.getLocale());
    	renderer.set ("actionURL", requestUrl);
    	renderer.set ("sessionId", session.getSessionId());
        // The count and the option list are read after any treatment has run, so they reflect the
        // change just made.
        renderer.set ("CurrentNumber", String.valueOf(EdmsOperationManager.getInstance().countOperations(session)));
        String groupAndUserList = buildOptions(session);
        renderer.set ("GroupAndUserList", groupAndUserList);
	}
	
	public void handleRequest(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String treatment = request.getParameter("treatment");
		// The writer and renderer are obtained before the treatment runs. When a duplicate add is
		// rejected, the renderer goes unused and OperationFormPage produces the response.
		PrintWriter writer = response.getWriter();
		TemplateRegistry templates = TemplateLoader.getTemplates();
		TemplateRenderer renderer = templates.get("oe_operationmanagement").createRenderer();
		if (treatment != null) {
			if (treatment.equals("add")) {
				// check whether the user/group is a new one
				String perOrGroupId = request.getParameter("perOrGroupId");
				// The duplicate check uses perOrGroupId, but the error message shows the escaped
				// "Name" parameter.
				if (!isNameAvailable(session, perOrGroupId)) {
					request.setAttribute("error", new StringBuffer().append(escapeHtml(String.valueOf(request.getParameter("Name")))).append(" has been already existed.").toString());
					OperationFormPage.getInstance().render(session, request, response);
					return;
				}
				
				// add new operations
				addOperations(session, request);
			} else if (treatment.equals("edit")) {
				// edit old operations
				editOperations(session, request);
			} else if (treatment.equals("delete")) {
				// delete old operations
				deleteOperations(session, request);
			}
		}
		// Reached after add, edit, delete or an unknown treatment, so an unrecognised value simply
		// redisplays the page.
		fillPageAttributes(renderer, session, request.getRequestURI());
		renderer.write(writer);
		
	}
	
}
