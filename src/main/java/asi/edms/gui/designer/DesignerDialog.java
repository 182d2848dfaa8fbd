/*
 * Builds the modeless designer window: a Design tab holding a WorkflowDesigner, a Properties tab
 * holding a form laid out row by row, and a command bar of Open, Save, Save As and Send to Server.
 * The form is assembled with the row, flow, group and button helpers. Each button's listener
 * object is handed this dialog and reaches the controls through the getters below. Confirm and
 * Cancel are routed to the properties panel. The static openRouting opens a routing editor for one
 * step, collecting the operators of the steps it leads to.
 */
package asi.edms.gui.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The workflow designer window: the design panel, the template's properties, and the commands to
 * open, save and send the template to the server.
 */
public class DesignerDialog extends JDialog
{
    private WorkflowDesigner designPanel = new WorkflowDesigner();
    private WorkflowPropertiesPanel detailPanel = new WorkflowPropertiesPanel();
    private JTextField nameField = new JTextField(25);
    private JTextField folderField = new JTextField(25);
    private JTextField resourceField = new JTextField(25);
    private JTextField domainField = new JTextField(25);
    private JTextField inputField = new JTextField(10);
    /**
     * Public and starting at "0"; in the form priorityField sits under the caption Submit folder
     * id and countField in the Id counter row.
     */
    public JTextField priorityField = new JTextField("0", 5);
    public JTextField countField = new JTextField("0", 5);
    /**
     * The captions, not the field names, say what each box shows: enabledBox is Auto version,
     * reassignBox Signature required, singleApproveBox Allow changes, visibleBox Direct submit,
     * modifiedBox Validate backup user.
     */
    private JCheckBox autoSubmitBox = new JCheckBox("Auto submit");
    private JCheckBox enabledBox = new JCheckBox("Auto version");
    private JCheckBox reassignBox = new JCheckBox("Signature required");
    private JCheckBox singleApproveBox = new JCheckBox("Allow changes");
    private JCheckBox visibleBox = new JCheckBox("Direct submit");
    private JCheckBox modifiedBox = new JCheckBox("Validate backup user");
    private JCheckBox stepCountCheck = new JCheckBox("Reminder days");
    private JSpinner stepCountSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
    /**
     * Each radio set starts on None; group makes each set exclusive, so choosing another radio
     * clears None.
     */
    private JRadioButton typeNoneRadio = new JRadioButton("None", true);
    private JRadioButton typeOneRadio = new JRadioButton("E-mail");
    private JRadioButton typeTwoRadio = new JRadioButton("Message");
    private JRadioButton typeThreeRadio = new JRadioButton("Both");
    private JRadioButton modeNoneRadio = new JRadioButton("None", true);
    private JRadioButton modeOneRadio = new JRadioButton("Working folder");
    private JRadioButton modeTwoRadio = new JRadioButton("Folder generator");
    private JComboBox participantCombo = new JComboBox();
    private JComboBox documentClassCombo = new JComboBox();
    private JList groupList = new JList(new DefaultListModel());
    private JList documentClassList = new JList(new DefaultListModel());
    private JList operatorList = new JList(new DefaultListModel());
    private JButton confirmButton = new JButton("Confirm");
    private JButton cancelButton = new JButton("Cancel");
    private JLabel statusLabel = new JLabel(" ");
    private boolean loaded = false;
    private WorkflowManager manager = null;

    public DesignerDialog(Frame owner)
    {
        // false makes the dialog modeless, so the owner frame stays usable while it is open.
        super(owner, "Workflow Designer", false);
        JPanel props = new JPanel(new GridBagLayout());
        row(props, "Name:", nameField);
        row(props, "Folder generator:", folderField);
        row(props, "Resource:", resourceField);
        row(props, "Domain:", domainField);
        row(props, "Submit folder id:", priorityField);
        row(props, "Flags:", flow(new Component[] {autoSubmitBox, enabledBox, reassignBox, singleApproveBox, visibleBox, modifiedBox}));
        row(props, "", flow(new Component[] {stepCountCheck, stepCountSpinner}));
        row(props, "Notify method:", flow(group(new JRadioButton[] {typeNoneRadio, typeOneRadio, typeTwoRadio, typeThreeRadio})));
        row(props, "Target folder option:", flow(group(new JRadioButton[] {modeNoneRadio, modeOneRadio, modeTwoRadio})));
        row(props, "Description:", detailPanel);
        row(props, "Monitor groups:", flow(new Component[] {participantCombo, button("Add", new AddItemListener(this)), button("Remove", new RemoveItemListener(this))}));
        row(props, "", new JScrollPane(groupList));
        row(props, "Document classes:", flow(new Component[] {documentClassCombo, button("Add", new AddSelectedItemListener(this))}));
        row(props, "", new JScrollPane(documentClassList));
        row(props, "Participants:", flow(new Component[] {button("Find User", new ItemAddAction(this)), button("Remove", new RemoveParticipantListener(this))}));
        row(props, "", new JScrollPane(operatorList));
        row(props, "Id counter:", flow(new Component[] {inputField, countField, button("Reset", new ResetListener(this))}));
        row(props, "", flow(new Component[] {confirmButton, cancelButton}));
        // Confirm and Cancel go to the properties panel itself as ActionListener, not to a method
        // of this dialog.
        confirmButton.addActionListener(detailPanel);
        cancelButton.addActionListener(detailPanel);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Design", designPanel);
        tabs.addTab("Properties", new JScrollPane(props));
        // Save and Save As each get a separate OpenWorkflowListener instance.
        JPanel commands = flow(new Component[] {button("Open", new WorkflowOpenListener(this)), button("Save", new OpenWorkflowListener(this)), button("Save As", new OpenWorkflowListener(this)),
                                                button("Send to Server", new RunActionListener(this)), statusLabel});
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(commands, BorderLayout.SOUTH);
        addWindowListener(new WindowClosedHandler(this));
        try
        {
            // Both combos load inside one try: if populateGroups throws, populateUsers is skipped
            // and the error text goes to the status label instead of stopping construction.
            detailPanel.populateGroups(participantCombo);
            detailPanel.populateUsers(documentClassCombo);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
        }
        setSize(800, 600);
        setLocationRelativeTo(owner);
    }

    /**
     * Every call adds exactly one label in column 0 and one component in column 1, even with an
     * empty caption, so each component stays beside its caption; only the component stretches
     * horizontally.
     */
    private void row(JPanel panel, String label, Component comp)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(comp, c);
    }

    private static JPanel flow(Component[] comps)
    {
        // Left-aligned, with a 4-pixel gap between components and no vertical gap.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        for (int i = 0; i < comps.length; i++)
            panel.add(comps[i]);
        return panel;
    }

    private static Component[] group(JRadioButton[] radios)
    {
        // The group is not kept here: ButtonGroup.add stores it in each button's model, which
        // keeps the buttons exclusive. The same array is returned so it can go straight to flow.
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < radios.length; i++)
            group.add(radios[i]);
        return radios;
    }

    private static JButton button(String text, ActionListener listener)
    {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    public WorkflowDesigner getDesignPanel() { return designPanel; }
    public WorkflowManager getManager() { return manager; }
    void setManager(WorkflowManager manager) { this.manager = manager; }
    public WorkflowPropertiesPanel getDetailPanel() { return detailPanel; }
    public JTextField getNameField() { return nameField; }
    public JTextField getFolderField() { return folderField; }
    public JTextField getResourceField() { return resourceField; }
    public JTextField getDomainField() { return domainField; }
    public JTextField getInputField() { return inputField; }
    /**
     * Pairs such as getAutoSubmitBox and getAutoSubmitCheck return the same field, so a change
     * made under either name affects one widget.
     */
    public JCheckBox getAutoSubmitBox() { return autoSubmitBox; }
    public JCheckBox getAutoSubmitCheck() { return autoSubmitBox; }
    public JCheckBox getEnabledBox() { return enabledBox; }
    public JCheckBox getEnabledCheck() { return enabledBox; }
    public JCheckBox getReassignBox() { return reassignBox; }
    public JCheckBox getReassignableCheck() { return reassignBox; }
    public JCheckBox getSingleApproveBox() { return singleApproveBox; }
    public JCheckBox getSingleApproveCheck() { return singleApproveBox; }
    public JCheckBox getVisibleBox() { return visibleBox; }
    public JCheckBox getVisibleCheck() { return visibleBox; }
    public JCheckBox getModifiedBox() { return modifiedBox; }
    public JCheckBox getModifiedCheck() { return modifiedBox; }
    public JCheckBox getStepCountCheck() { return stepCountCheck; }
    public JSpinner getStepCountSpinner() { return stepCountSpinner; }
    public JRadioButton getTypeNoneRadio() { return typeNoneRadio; }
    public JRadioButton getTypeOneRadio() { return typeOneRadio; }
    public JRadioButton getTypeTwoRadio() { return typeTwoRadio; }
    public JRadioButton getTypeThreeRadio() { return typeThreeRadio; }
    public JRadioButton getModeNoneRadio() { return modeNoneRadio; }
    public JRadioButton getModeOneRadio() { return modeOneRadio; }
    public JRadioButton getModeTwoRadio() { return modeTwoRadio; }
    public JComboBox getParticipantCombo() { return participantCombo; }
    public JComboBox getDocumentClassCombo() { return documentClassCombo; }
    /** The groups list: CodeEntry items added from the participant combo. */
    public JList getItemList() { return groupList; }
    public JList getGroupJList() { return groupList; }
    /** The document classes list (WorkflowPropertiesPanel reads it as the template's users). */
    public JList getDocumentClassList() { return documentClassList; }
    public JList getUserJList() { return documentClassList; }
    public JList getOperatorList() { return operatorList; }
    public JList getParticipantsList() { return operatorList; }
    public JButton getConfirmButton() { return confirmButton; }
    public JButton getCancelButton() { return cancelButton; }

    public void showMessage(String message)
    {
        JOptionPane.showMessageDialog(this, message, "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    public void showError(String message)
    {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public void setStatus(String status)
    {
        statusLabel.setText(status);
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * Only resets the flag that setLoaded sets; no field or list is cleared.
     */
    public void onDialogClosed()
    {
        loaded = false;
    }

    /**
     * Opens the routing of a step: who, among the step's operators, passes the work to whom among
     * the operators of the next step(s).
     */
    public static void openRouting(MyCell cell)
    {
        // The view is owned by the frame holding the designer window reached through
        // WorkflowManager.instance.
        EditableView view = new EditableView(JOptionPane.getFrameForComponent(WorkflowManager.instance.getDesignerWindow()));
        // A Submission reads its operators and matrix from its start step; any other cell reads
        // them from its own assignment through getSgnmt.
        if (cell instanceof Submission)
        {
            view.setStartStep(((Submission)cell).getWFStartStep());
            view.loadPresenters(((Submission)cell).getWFStartStep().getOperator());
            view.loadRoutings(((Submission)cell).getWFStartStep().getMatrix());
        }
        else
        {
            view.setAssignments(cell.getSgnmt());
            view.loadPresenters(cell.getSgnmt().getWfAssignmentOperator());
            view.loadRoutings(cell.getSgnmt().getMatrix());
        }
        // Next-step operators are the agree target's followed by the reject target's, duplicates
        // kept: agree operators [A, B] and reject [B] give [A, B, B].
        List next = new ArrayList();
        addOperators(next, cell.getAgree());
        addOperators(next, cell.getReject());
        view.setCurrentStep(cell.toString());
        // String.valueOf prints "null" for a missing agree step; the reject part is appended only
        // when a reject step exists, giving "X / Y".
        view.setNextStep(String.valueOf(cell.getAgree()) + (cell.getReject() == null ? "" : " / " + cell.getReject()));
        view.loadTransactors(next);
        view.setBounds(301, 201, 500, 415);
        view.show();
    }

    private static void addOperators(List list, WorkflowStep step)
    {
        List operators = null;
        // Submission and Distribution are tested before MyCell, so they use their start or end
        // step operators even if they are also MyCell; null or any other step adds nothing, since
        // instanceof is false for null.
        if (step instanceof Submission)
            operators = ((Submission)step).getWFStartStep().getOperator();
        else if (step instanceof Distribution)
            operators = ((Distribution)step).getWFEndStep().getOperator();
        else if (step instanceof MyCell)
            operators = ((MyCell)step).getSgnmt().getWfAssignmentOperator();
        if (operators != null)
            list.addAll(operators);
    }
}
