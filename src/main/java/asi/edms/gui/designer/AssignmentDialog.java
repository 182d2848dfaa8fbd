/*
 * Modal dialog that edits one workflow assignment: its name, participant operators, notification
 * policy, notify-all flag and the action taken on rejection. The workflow panel, step id, step
 * type, previous id, editing flag and assignment are set through setters before the buttons are
 * used, because save and delete read those fields. Button clicks reach actionPerformed, which
 * dispatches by command string. Save either builds a new WFAssignments with a fresh id from
 * IdCounter and hands it to the workflow panel, or writes the form back into the assignment given
 * to setAssignment. Participants come from the user picker or from a SearchView that calls
 * itemSelected, and duplicates by operator id are skipped.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.EntryChooserPanel;
import asi.advclt.propertyimport.gui.ItemSelectionListener;
import asi.advclt.propertyimport.gui.SearchView;
import asi.edms.data.Operator;
import asi.edms.data.OperatorUser;
import asi.edms.data.WFAssignments;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class AssignmentDialog extends JDialog implements ActionListener, ItemSelectionListener {
	private WorkflowDesignPanel workflow;
   private JLabel nameLabel = new JLabel();
   private JTextField nameField = new JTextField();
   private JButton saveButton = new JButton("Save");
   private JButton cancelButton = new JButton("Cancel");
	private JButton deleteButton = new JButton("Delete");
   private JCheckBox notifyAllBox = new JCheckBox();
   private JLabel notificationLabel = new JLabel();
	private EntryChooserPanel userPicker = new EntryChooserPanel();
	private JButton findUserButton = new JButton();
	private JButton addButton = new JButton();	
	private JButton removeButton = new JButton();	
	private JList participantsList = null;	
	private JScrollPane groupPanel = null;	
	private JLabel notifyByLabel = new JLabel();
	private JRadioButton emailRadio = new JRadioButton();
	private JRadioButton internalMessageRadio = new JRadioButton();
	private JRadioButton bothRadio = new JRadioButton();
	private JRadioButton noneRadio = new JRadioButton();
	private ButtonGroup notifyGroup = new ButtonGroup();
	private JLabel nextActionLabel = new JLabel();
	private JRadioButton stopRadio = new JRadioButton();
	private JRadioButton backToSubmitterRadio = new JRadioButton();
    //go to previous step
    private JRadioButton backToPreviousRadio = new JRadioButton();
	private ButtonGroup nextActionGroup = new ButtonGroup();
	/**
	 * Id of the step whose operator save changes through applyOperatorChange.
	 */
	private int stepId;
	/**
	 * Only the value 6 makes save create an assignment when editing is true.
	 */
	private int stepType;
	/**
	 * Copied into every assignment built by createAssignment.
	 */
	private int prevId;
	/**
	 * When true, save builds a new assignment and delete only rebuilds the template; when false,
	 * save and delete act on the assignment passed to setAssignment.
	 */
	private boolean editing = false;
	private SearchView userSelectorDialog = null;
	/**
	 * Assignment shown in the form; null means the form was reset to defaults.
	 */
	private WFAssignments assignment = null;

	public AssignmentDialog(Frame owner) {
		super(owner, "Assignment Define", true);
		Container container = getContentPane();
		// With a null layout, each component's setBounds call fixes its place, so moving one means
		// editing its coordinates here.
		container.setLayout(null);
		nameLabel.setText("Name:");
		nameLabel.setBounds(10, 20, 65, 15);
		nameField.setBounds(105, 20, 265, 20);
      notificationLabel.setText("Notification(s):");
		notificationLabel.setBounds(10, 65, 75, 15);
      notifyAllBox.setText("Notify All Participants");
      notifyAllBox.setBounds(105, 65, 165, 22);
		userPicker.setBounds(105, 110, 165, 20);
		findUserButton.setText("Find User");
		findUserButton.setBounds(285, 110, 85, 20);
		addButton.setText("Add");
		addButton.setBounds(105, 140, 73, 22);
		removeButton.setText("Remove");
		removeButton.setBounds(197, 140, 80, 22);
		notifyByLabel.setText("Notify By:");
		notifyByLabel.setBounds(10, 270, 75, 15);
		emailRadio.setText("Email");
		emailRadio.setBounds(105, 270, 50, 22);
		notifyGroup.add(emailRadio);
		internalMessageRadio.setText("Internal Message");
		internalMessageRadio.setBounds(160, 270, 110, 22);
		notifyGroup.add(internalMessageRadio);
		bothRadio.setText("Both");
		bothRadio.setBounds(270, 270, 50, 22);
		notifyGroup.add(bothRadio);
		noneRadio.setText("None");
		noneRadio.setBounds(320, 270, 55, 22);
		notifyGroup.add(noneRadio);
		nextActionLabel.setText("Next Action:");
		nextActionLabel.setBounds(10, 50, 65, 15);
		stopRadio.setText("Stop");
		stopRadio.setBounds(105, 50, 53, 22);
		nextActionGroup.add(stopRadio);
		backToSubmitterRadio.setText("Back to Submitter");
		backToSubmitterRadio.setBounds(160, 50, 113, 22);
		nextActionGroup.add(backToSubmitterRadio);
        backToPreviousRadio.setText("Back to Previous Step");
        backToPreviousRadio.setBounds(250, 50, 133, 22);
		backToPreviousRadio.setVisible(false);
        nextActionGroup.add(backToPreviousRadio);
		saveButton.setBounds(30, 300, 73, 22);
		cancelButton.setBounds(300, 300, 73, 22);
		deleteButton.setBounds(300, 300, 75, 22);
		container.add(noneRadio, null);
		container.add(bothRadio, null);
		container.add(internalMessageRadio, null);
		container.add(emailRadio, null);
		container.add(notifyAllBox, null);
		// Creates the scroll pane and, through it, participantsList; fillParticipants,
		// getParticipants and the add and remove methods read that field directly and need it to
		// exist.
		container.add(getGroupPanel(), null);
		container.add(removeButton, null);		
		container.add(addButton, null);		
		container.add(findUserButton, null);			
		container.add(userPicker, null);
		container.add(cancelButton, null);
		container.add(notifyByLabel, null);
		container.add(notificationLabel, null);
		container.add(saveButton, null);		
		container.add(nameField, null);
		container.add(nameLabel, null);
		//register listener
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		deleteButton.addActionListener(this);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		findUserButton.addActionListener(this);
		
		addWindowListener(new DisposeOnCloseAdapter(this));
	}
	
  /**
   * Lazily creates a single-selection list backed by a DefaultListModel; other methods cast its
   * model to DefaultListModel, so the model must stay that type. If construction throws, the trace
   * is printed and the field stays null.
   */
  public JList getParticipantsList() {
	if (participantsList == null) {
		try {
		  DefaultListModel listModel = new DefaultListModel();
	  	  participantsList = new JList(listModel);
		  participantsList.setName("participantsList");
		  participantsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		  participantsList.setCellRenderer(new OperatorListCellRenderer());
		}
		catch (Exception ivjExc) {
		  ivjExc.printStackTrace();
		}
	}
	return participantsList;
  }

  public JScrollPane getGroupPanel() {
	if (groupPanel == null) {
		try {
		  groupPanel = new JScrollPane(getParticipantsList());
		  groupPanel.setName("groupPanel");
		  groupPanel.setBounds(105, 165, 265, 95);
		}
		catch (Exception ivjExc) {
		  ivjExc.printStackTrace();
		}
	}
	return groupPanel;
  }

	public void setEditing(boolean edit) {
		this.editing = edit;	
	}
	
	public void setStepId(int id) {
		this.stepId = id;	
	}

	public void setPrevId(int id) {
		this.prevId = id;	
	}	
	public void setStepType(int type) {
		this.stepType = type;					
	}
	
	public void setWorkflow(WorkflowDesignPanel panel) {
		this.workflow = panel;					
	}	
			
	
	/**
	 * A JButton's action command defaults to its text, so each branch matches a label set in the
	 * constructor; changing a button's text without changing the string here stops that button
	 * from working.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Cancel")) {
			dispose();
		}
		else if (command.equals("Save")) {
			save();
		}
		else if (command.equals("Delete")) {
			delete();		
		}
		else if (command.equals("Add")) {
			addParticipant();		
		}
		else if (command.equals("Remove")) {
			removeParticipant();
		}	
		else if (command.equals("Find User")) {
			findUser();
		}				
	}
	
	/**
	 * A null assignment resets the form to defaults: empty name and list, Email notification, Stop
	 * as next action and notify-all off. Otherwise each control is set from the assignment, and
	 * the object is kept so updateAssignment and delete can use it later.
	 */
	public void setAssignment(WFAssignments wfa) {
		assignment = wfa;
		if (assignment == null) {
			nameField.setText("");	
			fillParticipants((List) null);
			emailRadio.setSelected(true); 
			//stop on reject
			selectNextAction(0);
			notifyAllBox.setSelected(false);
		}
		else {
			nameField.setText(assignment.getName());
			fillParticipants(assignment.getWfAssignmentOperator());
			selectNotifyBy(assignment.getNotificationPolicy());
			selectNextAction(assignment.getRejectId());
			notifyAllBox.setSelected(assignment.isNotifyAll());
		}	
	}

	/**
	 * Builds a new assignment from the form; nextAction goes into the reject id, using the same
	 * codes as selectNextAction.
	 */
	public WFAssignments buildAssignment(int wfAssignmentId, int nextAction) {
	  WFAssignments assignment = createAssignment(wfAssignmentId);
	  //assignment step type
	  assignment.setTypeId(6);
	  assignment.setRejectId(nextAction);
      assignment.setNotifyAll(notifyAllBox.isSelected());
	  return assignment;
	}
	
	/**
	 * Sets only the id, previous id, name, participants and notification policy; type, reject id
	 * and notify-all are set by buildAssignment.
	 */
	public WFAssignments createAssignment(int id) {
		WFAssignments wfa = new WFAssignments();
		wfa.setWfAssignmentId(id);
		wfa.setPrevId(this.prevId);
		wfa.setName(nameField.getText());
		wfa.setWfAssignmentOperator(getParticipants());
		wfa.setNotificationPolicy(getNotifyBy());	
		return wfa;
	}

	/**
	 * Writes the form into the assignment kept by setAssignment instead of creating a new one, so
	 * a non-null assignment must have been set first; the same object is returned.
	 */
	public WFAssignments updateAssignment() {
		assignment.setName(nameField.getText());
		assignment.setWfAssignmentOperator(getParticipants());
		assignment.setNotificationPolicy(getNotifyBy());	
		assignment.setRejectId(getNextActionType());
      assignment.setNotifyAll(notifyAllBox.isSelected());
		return assignment;
	}
	
		
	/**
	 * Clears the list first so participants from an earlier assignment never remain; a null list
	 * leaves it empty. Elements are added unchanged, so they must be Operator objects for the cast
	 * in containsOperator to succeed.
	 */
	private void fillParticipants(List participants) {
		DefaultListModel dml = (DefaultListModel) participantsList.getModel();
		dml.clear();
		if (participants == null)
			return;
		for (int i = 0; i < participants.size(); i++) {
			Object p = participants.get(i);
			dml.addElement(p);	
		}		
	}	
	
	//notification policy: 1 email, 2 internal message, 3 both, 0 or 4 none
	private void selectNotifyBy(int notify) {
		// Codes outside 0 to 4 leave the current radio selection unchanged.
		switch (notify) {
			case 0:
			case 4:
				noneRadio.setSelected(true);
				break;
			case 1:
				emailRadio.setSelected(true); 
				break;
			case 2:
				internalMessageRadio.setSelected(true);
				break;
			case 3:
				bothRadio.setSelected(true);
				break;
		}		
	}	
	
	/**
	 * Returns 1 (email) if no radio is selected. None is written as 4, so a loaded policy of 0
	 * comes back as 4 after an update.
	 */
	private int getNotifyBy() {
		int notifyBy = 1;
		if (emailRadio.isSelected()) {
			notifyBy = 1;
		}
		else if (internalMessageRadio.isSelected()) {
			notifyBy = 2;	
		}
		else if (bothRadio.isSelected()) {
			notifyBy = 3;		
		}
		else if (noneRadio.isSelected()) {	
			notifyBy = 4;
		}
		return notifyBy;			
	}
	
	//next action: 0 stop, 1 back to submitter, 2 back to previous step
	private void selectNextAction(int nextAction) {
		// Values other than 0, 1 and 2 change nothing, so the previous selection stays.
		switch (nextAction) {
			case 0:
				stopRadio.setSelected(true);
				backToSubmitterRadio.setSelected(false);
                backToPreviousRadio.setSelected(false);
				break;
			case 1:
				stopRadio.setSelected(false);
				backToSubmitterRadio.setSelected(true);
                backToPreviousRadio.setSelected(false);
				break;
            case 2:
                stopRadio.setSelected(false);
                backToSubmitterRadio.setSelected(false);
                backToPreviousRadio.setSelected(true);
                break;
		}	
	}

	/**
	 * Stop and no selection both give 0; with Back to Previous Step chosen, the result is 2.
	 */
	private int getNextActionType() {
		int action = 0;
		if (backToSubmitterRadio.isSelected()) {
			action = 1;
		}
        else if (backToPreviousRadio.isSelected()) {
            action = 2;
        }
		return action;
	}
	
	
	/**
	 * Only an exactly empty name is rejected; a name made of spaces passes.
	 */
	private boolean validateInput() {
		boolean valid = true;
		if (nameField.getText().equals("")) {
			valid = false;
			DialogMessages.showNameRequired(this);		
		}	
		return valid;
	}
	
	private void save() {
		// On a validation failure this returns before dispose, so the dialog stays open for
		// correction.
		if (!validateInput())
			return;
		String name = nameField.getText();	
		int nextAction = getNextActionType();
		// With editing true and step type 6, a fresh id from IdCounter.nextId becomes the
		// assignment id; applyOperatorChange receives the step id, name, that id and the next
		// action, and then the assignment is added to the workflow. Other step types save nothing
		// but still close the dialog.
		if (editing) {
			int wfa = 0;	
			switch (stepType) {
				//assignment step
				case 6: 
					wfa = IdCounter.nextId(); 
					assignment = buildAssignment(wfa, nextAction);
					workflow.applyOperatorChange(stepId, name, wfa, nextAction);		
					workflow.addAssignment(assignment);				
					break;
				default:
					break;
			}
				
		}
		else {
			// Changes the assignment passed to setAssignment in place; the workflow panel is not
			// called here.
			updateAssignment();
		}
		dispose();	
	}
	
	/**
	 * Only when editing is false is the current assignment removed; buildTemplate runs in both
	 * cases before the dialog closes.
	 */
	private void delete() {
		if (!editing) {
			workflow.deleteAssignment(assignment);
		}
		workflow.buildTemplate();
		dispose();		
	}
	
	private void addParticipant() {
		//get selected operator and add it to resource list
		String name = userPicker.getSelectedName();
		String id = userPicker.getSelectedId();
		
		// The duplicate check compares the selected id against operator ids, and the new
		// operator is stored with that id and the name.
		if (!containsOperator(id)) {
			Operator op = new Operator(id, "G", name);
			((DefaultListModel) participantsList.getModel()).addElement(op);
		}
		
	}
	
	/**
	 * Does nothing when no row is selected, since getSelectedIndex then returns -1.
	 */
	private void removeParticipant() {
		int index = participantsList.getSelectedIndex();
		if (index >= 0) {
			DefaultListModel dml = (DefaultListModel) participantsList.getModel();
			dml.remove(index);
		}	
	}
	
	private void findUser() {
		try {
			// SearchView gets this dialog as both owner and ItemSelectionListener, so a chosen
			// user arrives through itemSelected.
			this.userSelectorDialog = new SearchView(this, this);
			userSelectorDialog.show();
		}
		catch (Exception e) {
		}
	}
	
		
	/**
	 * Returns null rather than an empty list when there are no participants, so an assignment
	 * saved with no participants carries a null operator list.
	 */
	private List getParticipants()	{
		List list = null;		
		ListModel lm = participantsList.getModel();
		for (int i = 0; i < lm.getSize(); i++) {
			if (list == null)
				list = new LinkedList();
			Object o = lm.getElementAt(i);
			list.add(o);
		}
		return list;
	}
	
	/**
	 * Compares against getOperatorID of each element; equals is called on the argument, so it must
	 * be non-null.
	 */
	private boolean containsOperator(String operatorID) {
		boolean found = false;
		ListModel lm = participantsList.getModel();
		if (lm != null) {
			for (int i = 0; i < lm.getSize(); i++) {
				if (operatorID.equals(((Operator) lm.getElementAt(i)).getOperatorID())) {
					found = true;
					break;
				}	
			}
		}	
		return found;
	}

    //adds the user chosen in the search view to the participants
    public void itemSelected(OperatorUser item){
        Operator operator = null;
        // Skips users whose operator id is already listed, so choosing the same user twice adds
        // them once; toOperator converts the search result to the Operator type the list holds.
        if (!containsOperator(item.getOperatorId())) {
            operator = item.toOperator();
            ((DefaultListModel) participantsList.getModel()).addElement(operator);
        }
    }
}
