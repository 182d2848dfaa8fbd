package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.AdvClientMain;
import asi.advclt.propertyimport.gui.DesktopServiceClient;
import asi.edms.data.OperatorRef;
import asi.edms.data.DocumentClass;
import asi.edms.data.WorkflowDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Swing panel that fills the workflow designer dialog from a WorkflowDefinition and reads the user's
 * choices back out of that dialog.
 */
public class WorkflowPropertiesPanel extends JPanel implements ActionListener {

	/**
	 * Both caches stay null until first populated, so each combo box is filled at most once per
	 * panel instance.
	 */
	Vector usersCache = null;
	List groupsCache = null;

	private JTextArea descriptionArea = new JTextArea(3, 30);
	private JTextField ownerField = new JTextField(12);
	private JTextField notifyField = new JTextField(6);

	public WorkflowPropertiesPanel() {
		// a new template is owned by the logged-in user
		if(AdvClientMain.loginConfig != null) {
			ownerField.setText(AdvClientMain.loginConfig.getUserId());
		}
		add(new JScrollPane(descriptionArea));
		add(new JLabel("Owner:"));
		add(ownerField);
		add(new JLabel("Notify:"));
		add(notifyField);
	}

	public String getDescriptionText() {
		return descriptionArea.getText();
	}

	public String getOwnerText() {
		return ownerField.getText();
	}

	public String getDomainText() {
		return window().getDomainField().getText();
	}

	public String getNotifyText() {
		return notifyField.getText();
	}
	
	
	
	
	/** The designer window holding this panel. */
	private DesignerDialog window() {
		return (DesignerDialog)SwingUtilities.getAncestorOfClass(DesignerDialog.class, this);
	}

	/**
	 * User has pressed the confirm button: the properties go into the template.
	 */
	private void handleConfirm() throws Exception {
		window().getManager().readFromUi();
	}

	
	/**
	 * Populate local user cache and combo box.
	 */
	public void populateUsers(JComboBox usersList) throws Exception {
		
		// On later calls nothing is added, so a combo box passed in after the first call stays
		// empty.
		if(usersCache == null) {
			// findMatchingUser reads this cache, so populateUsers must run before loadStep or no
			// users will match.
			usersCache = DesktopServiceClient.getInstance().getDocTypes(AdvClientMain.loginConfig);
			int size = usersCache.size();
			if(size > 0) {
				for(int i = 0; i < size; i++) {
					Object mountPath = usersCache.get(i);
					usersList.addItem(mountPath);
				}
			}
		}
	}
	
	
	/**
	 * Populate the local group cache, and combo box.
	 */
	public void populateGroups(JComboBox groupsList) throws Exception {
		
		if(groupsCache == null) {
			// This cache is not read anywhere in this class, unlike usersCache.
			groupsCache = DesktopServiceClient.getInstance().fetchGroupList(AdvClientMain.loginConfig);
			int size = groupsCache.size();
			if(size > 0) {
				for(int i = 0; i < size; i++) {
					Object mountPath = groupsCache.get(i);
					groupsList.addItem(mountPath);
				}
			}
		}
	}
	
	
	
	/**
	 *  User has pressed the cancel button: the template's properties are shown again.
	 */
	private void handleCancel() throws Exception {
		loadTemplate(window().getManager().getTemplate());
	}
	
	
	/**
	 * Returns null, not an empty list, when the group list is empty; callers must check for null.
	 */
	public List getSelectedGroups() throws Exception {
		List result = null;
		JList groupJList = window().getGroupJList();
		
		OperatorRef dr2 = null;
		for(int i = 0; i < groupJList.getModel().getSize(); i++) {
			if(result == null) {
				result = new LinkedList();
			}
			result.add(groupJList.getModel().getElementAt(i));
		}
		
		return result;
	}
	
	
	

	/**
	 * Maps the three type radios to 1..3 and returns 0 when none is selected; loadType uses the
	 * same numbering.
	 */
	public int getSelectedType() throws Exception {
		int result = 0;
		
		DesignerDialog window = window();
		if(window.getTypeOneRadio().isSelected()) {
			result = 1;
		}
		else if(window.getTypeTwoRadio().isSelected()) {
			result = 2;
		}
		else if(window.getTypeThreeRadio().isSelected()) {
			result = 3;
		}
		return result;
	}
	
	
	
	/**
	 * Returns 1 or 2 for the mode radios and 0 otherwise, matching the sequence values handled by
	 * loadMode.
	 */
	public int getSelectedKind() throws Exception {
		int result = 0;
		DesignerDialog window = window();
		if(window.getModeOneRadio().isSelected()) {
			result = 1;
		}
		else if(window.getModeTwoRadio().isSelected()) {
			result = 2;
		}
		return result;
	}
	
	
	/**
	 * Returns null when the user list is empty. Each element is cast to DocumentClass, so a
	 * different element type throws ClassCastException.
	 */
	public List getSelectedUsers() throws Exception {
		List result = null;
		JList userJList = window().getUserJList();
		
		DocumentClass dc = null;
		for(int i = 0; i < userJList.getModel().getSize(); i++) {
			if(result == null) {
				result = new LinkedList();
			}
			result.add((DocumentClass)userJList.getModel().getElementAt(i));
		}
		
		return result;
	}
	
	
	
	
	
	
	
	/**
	 * Load values from WorkflowDefinition into Workflow Designer.
	 */
	public void loadTemplate(WorkflowDefinition parsedDoc) throws Exception {
		// Needs the panel to sit in its designer window already, or this throws NullPointerException.
		DesignerDialog dlg = window();
		String sessionKey = AdvClientMain.loginConfig.getDomainId();


		descriptionArea.setText(parsedDoc.getDescription() == null ? "" : parsedDoc.getDescription());
		ownerField.setText(parsedDoc.getOwnerId() == null ? "" : parsedDoc.getOwnerId());
		notifyField.setText(parsedDoc.getNotifyType() == null ? "" : parsedDoc.getNotifyType());
		// Populate name.
		String name = parsedDoc.getName();
		if(name != null) {
			dlg.getNameField().setText(name);
		}
		else {
			dlg.getNameField().setText("");
		}
		
		
		// Resets the mode to none first, so the priority and domain branches below can each
		// override it. loadMode at the end has the final say.
		dlg.getModeNoneRadio().setSelected(true);
		// Populate priority and its resource path.
		int priority = parsedDoc.getSubmitFolderId();
		// A priority of zero or less counts as unset: the resource path is left blank and the
		// field shows "0".
		if(priority > 0) {
			String resourcePath = DesktopServiceClient.getInstance().getResourcePath(priority, sessionKey);
			dlg.getResourceField().setText(resourcePath);
			dlg.priorityField.setText(""+priority);
			dlg.getModeOneRadio().setSelected(true);
		}
		else {
			dlg.getResourceField().setText("");
			dlg.priorityField.setText("0");
		}
		
		// Populate the folder generator.
		String folderGenerator = parsedDoc.getFolderGenerator();
		// If both priority and folderGenerator are set, mode two wins, because it is selected later.
		if(folderGenerator != null) {
			dlg.getFolderField().setText(folderGenerator);
			dlg.getModeTwoRadio().setSelected(true);
		}
		else {
			dlg.getFolderField().setText("");
		}
		
		
		// Populate users or 'steps'.
		loadUsers(dlg, parsedDoc);
		
		// Populate autoSubmit.
		boolean autoSubmit = parsedDoc.isAutoSubmit();
		dlg.getAutoSubmitCheck().setSelected(autoSubmit);
		
		// Populate enabled.
		boolean enabled = parsedDoc.isEnabled();
		dlg.getEnabledCheck().setSelected(enabled);
		
		// Populate visible.
		boolean visible = parsedDoc.isVisible();
		dlg.getVisibleCheck().setSelected(visible);
		
		// Populate singleApprove.
		boolean singleApprove = parsedDoc.isSingleApprove();
		dlg.getSingleApproveCheck().setSelected(singleApprove);
		
		// Populate modified.
		boolean modified = parsedDoc.isModified();
		dlg.getModifiedCheck().setSelected(modified);

		
		// Populate reassignable.
		boolean reassignable = parsedDoc.isReassignable();
		dlg.getReassignableCheck().setSelected(reassignable);
		
		// Populate stepCount.
		int stepCount = parsedDoc.getReminderDays();
		// The spinner always shows the raw count, while the check box is ticked only for a count
		// above zero.
		dlg.getStepCountSpinner().setValue(new Integer(stepCount));
		if(stepCount > 0) {
			dlg.getStepCountCheck().setSelected(true);
		}
		else {
			dlg.getStepCountCheck().setSelected(false);
		}
		
		
		// Populate group 'assignments'.
		loadGroups(dlg, parsedDoc);
		
		
		
		// Populate 'type' sort order.
		loadType(dlg, parsedDoc);
		
		// Populate mode.
		loadMode(dlg, parsedDoc);
	
	}
	
	
	/**
	 * Select user chosen 'type' sort order radio button.
	 */
	private void loadType(DesignerDialog dlg, WorkflowDefinition parsedDoc) throws Exception {
		// A sortOrder outside 0..3 leaves the type radios unchanged.
		if(parsedDoc == null) {
			return;
		}
		
		// Populate 'type'.
		int sortOrder = parsedDoc.getSortOrder();
		if(sortOrder == 1) {
			dlg.getTypeOneRadio().setSelected(true);
		}
		else if(sortOrder == 2) {
			dlg.getTypeTwoRadio().setSelected(true);
		}
		else if(sortOrder == 3) {
			dlg.getTypeThreeRadio().setSelected(true);
		}
		else if(sortOrder == 0) {
			dlg.getTypeNoneRadio().setSelected(true);
		}
	}
	
	
	/**
	 * Select user chosen mode radio button.
	 */
	private void loadMode(DesignerDialog dlg, WorkflowDefinition parsedDoc) throws Exception {
		if(parsedDoc == null) {
			return;
		}
		
		// Populate mode.
		int sequence = parsedDoc.getTargetFolderOption();
		// A sequence outside 0..2 keeps the mode chosen earlier in loadStep.
		if(sequence == 0) {
			dlg.getModeNoneRadio().setSelected(true);
		}
		else if(sequence == 1) {
			dlg.getModeOneRadio().setSelected(true);
		}
		else if(sequence == 2) {
			dlg.getModeTwoRadio().setSelected(true);
		}
	}
	
	
	
	/**
	 * Look up the group or person for the supplied OperatorRef,
	 * based on its resourceType.
	 */
	private Object resolveAssignee(OperatorRef assignee) throws Exception {
		Object result = null;
		
		String sessionKey = AdvClientMain.loginConfig.getDomainId();
		
		// Only resource type "G" is looked up as a group; any other value, including lowercase, is
		// looked up as a person. A null resource type throws NullPointerException.
		if(assignee.getResourceType().equals("G")) {
			result = DesktopServiceClient.getInstance().getGroup(sessionKey, assignee.getResourceId());
		}
		else {
			result = DesktopServiceClient.getInstance().getPersonData(sessionKey, assignee.getResourceId());
		}
		
		return result;
	}
	
	
	
	
	
	/**
	 * Builds Groups list.
	 */
	private void loadGroups(DesignerDialog dlg, WorkflowDefinition parsedDoc) throws Exception {
		if(parsedDoc == null) {
			return;
		}
		
		// Populate group 'assignments'.
		List routes = parsedDoc.getApprovers();
		
		// Populate group list.
		if(routes != null) {
			// The list model must be a DefaultListModel, or this cast fails.
			DefaultListModel listModel = (DefaultListModel)dlg.getGroupJList().getModel();
			listModel.clear();
			for(int i = 0; i < routes.size(); i++) {
				// Resolve the assignee for an OperatorRef (read from a file); a group chosen in
				// this window stands as it is.
				Object assignee = routes.get(i) instanceof OperatorRef ? resolveAssignee((OperatorRef)routes.get(i)) : routes.get(i);
				
				// Make sure assignee is not null.
				if(assignee != null) {
					// Make sure we have not already added this assignee.
					if(listModel.indexOf(assignee) <= -1) {
						listModel.addElement(assignee);
					}
				}
			}
		}
		else {
			DefaultListModel listModel = (DefaultListModel)dlg.getGroupJList().getModel();
			listModel.clear();
		}
	}
	
	
	
	
	/**
	 * Builds Users list.
	 */
	private void loadUsers(DesignerDialog dlg, WorkflowDefinition parsedDoc) throws Exception {
		if(parsedDoc == null) {
			return;
		}
		
		// Populate user 'steps'.
		List steps = parsedDoc.getSteps();
			
		// Populate user list.
		if(steps != null) {
			DefaultListModel listModel = (DefaultListModel)dlg.getUserJList().getModel();
			listModel.clear();
			for(int i = 0; i < steps.size(); i++) {
				// Steps that match no cached user are dropped without any message.
				DocumentClass dc = (DocumentClass)steps.get(i);
				
				// Find the cached user matching this DocumentClass.
				Object candidate = findMatchingUser(dc);
				
				// Make sure candidate/user is not null.
				if(candidate != null) {
					// Make sure we have not already added this candidate.
					if(listModel.indexOf(candidate) <= -1) {
						listModel.addElement(candidate);
					}
				}
			}
		}
		else {
			DefaultListModel listModel = (DefaultListModel)dlg.getUserJList().getModel();
			listModel.clear();
		}
	}
	


	
	


	/**
	 * Return the cached user with the same class id as the candidate,
	 * otherwise return null.
	 */
	private DocumentClass findMatchingUser(DocumentClass candidate) {
		DocumentClass result = null;
		
		if(usersCache != null) {
			for(int i = 0; i < usersCache.size(); i++) {
				DocumentClass user = (DocumentClass)usersCache.get(i);
				// Matches on class id alone and returns the first hit. If the cache is still null,
				// every lookup returns null.
				if(user.getClassId() == candidate.getClassId()) {
					result = user;
					break;
				}
			}
		}
		
		return result;
	}
	
	
	
	
	
	
	/**
	 * Handle cancel and confirm button clicks.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// Exit, if designer window not available yet.
			DesignerDialog dlg = window();
			if(dlg == null) {
				return;
			}
			
			
			// The cast assumes every event source is a JComponent; any other source is caught
			// below and only printed.
			JComponent comp = (JComponent)e.getSource();
			if(comp == dlg.getConfirmButton()) {
				handleConfirm();
			}
			else if(comp == dlg.getCancelButton()) {
				handleCancel();
			}
		}
		catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	
	
}
