/*
 * Modal dialog that edits one workflow assignment step: its name, a review schedule (a count plus
 * a day, week, month or year unit), participants, a notification choice and, depending on step
 * type, a loop-if or go-to choice. Callers give it the host panel, the cell, the step type, the
 * routing id and the new flag, then loadAssignment copies a WFAssignments into the controls, or
 * defaults for null. On Save the name is checked, collectAssignment writes the controls back into
 * the same object (creating one for a new step), and only a new assignment is passed to the host's
 * addAssignment. Participants come from the entry chooser or from a SearchView whose picks arrive
 * through itemSelected.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.EntryChooserPanel;
import asi.advclt.propertyimport.gui.ItemSelectionListener;
import asi.advclt.propertyimport.gui.SearchView;
import asi.edms.data.Operator;
import asi.edms.data.OperatorUser;
import asi.edms.data.WFAssignments;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Acts as the listener for its own buttons and as the ItemSelectionListener for the user search,
 * so every action of the dialog ends in one of this class's methods.
 */
public class AssignmentDefineDialog extends JDialog implements ActionListener, ItemSelectionListener
{
    /**
     * Panel that receives a new assignment on Save and handles Delete and the template rebuild;
     * setHost must supply it before Save or Delete is used.
     */
    private WorkflowDesignPanel host;

    private JLabel nameLabel = new JLabel();
    private JTextField nameField = new JTextField();
    private JLabel placeholderLabel = new JLabel();

    // review schedule
    private JLabel reviewScheduleLabel = new JLabel();
    /**
     * Holds the duration count, limited to 0 through 365 by the model installed in
     * layoutComponents; collectAssignment reads its value as an Integer.
     */
    private JSpinner scheduleSpinner = new JSpinner();
    /**
     * Unit of the duration; its index plus one is stored as the duration type, so Day(s)=1,
     * Week(s)=2, Month(s)=3 and Year(s)=4.
     */
    private JComboBox durationTypeCombo = new JComboBox(); 

    /**
     * These button texts are also the action commands that actionPerformed compares against.
     */
    private JButton saveButton = new JButton( "Save" );
    private JButton cancelButton = new JButton( "Cancel" );
    private JButton deleteButton = new JButton( "Delete" );
    private JButton routingButton = new JButton( "Routing" );

    private JLabel participantsLabel = new JLabel();
    /**
     * Supplies the id and name that the Add button turns into a participant.
     */
    private EntryChooserPanel operatorInput = new EntryChooserPanel();
    private JButton findUserButton = new JButton();
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    /**
     * Created lazily by getParticipantsList; layoutComponents builds it through
     * getParticipantsScroll, so the private methods that read this field directly find it set once
     * a constructor has returned.
     */
    private JList participantsList = null;
    private JScrollPane participantsScroll = null;

    private JLabel notifyByLabel = new JLabel();
    private JRadioButton emailRadio = new JRadioButton();
    private JRadioButton internalMessageRadio = new JRadioButton();
    private JRadioButton bothRadio = new JRadioButton();
    private JRadioButton noneRadio = new JRadioButton();
    private ButtonGroup notifyGroup = new ButtonGroup();

    private JLabel loopIfLabel = new JLabel();
    private JRadioButton approvedRadio = new JRadioButton();
    private JRadioButton rejectedRadio = new JRadioButton();
    private ButtonGroup loopGroup = new ButtonGroup();

    private JLabel goToLabel = new JLabel();
    private JRadioButton stopRadio = new JRadioButton();
    private JRadioButton startRadio = new JRadioButton();
    private JRadioButton previousStepRadio = new JRadioButton();
    private ButtonGroup goToGroup = new ButtonGroup();

    private int stepId;
    /**
     * Chooses which optional row is shown and which one collectAssignment stores in the reject id:
     * 3 means loop-if, 6 or 10 means go-to.
     */
    private int stepType;
    /**
     * Becomes the prevId, the step it follows, of an assignment that collectAssignment creates.
     */
    private int routingId;
    /**
     * When true, Save hands the assignment to host.addAssignment and Delete skips
     * host.deleteAssignment.
     */
    private boolean isNew = false;

    private SearchView operatorDialog = null;
    /**
     * The object being edited; loadAssignment sets it and collectAssignment writes into it in
     * place, so the edits reach whoever holds the same reference.
     */
    private WFAssignments assignment = null;
    /**
     * Design cell whose agree and reject links decide whether Routing may open; set through
     * setCell.
     */
    private MyCell cell;

    public AssignmentDefineDialog( Dialog owner )
    {
        super( owner, "Assignment Define", true );
        layoutComponents();
    }

    public AssignmentDefineDialog( Frame owner )
    {
        super( owner, "Assignment Define", true );
        layoutComponents();
    }

    /**
     * Places every control at fixed pixel bounds on a null layout, so moving or resizing one means
     * editing its Rectangle by hand.
     */
    private void layoutComponents()
    {
        Container cp = getContentPane();
        cp.setLayout( null );

        nameLabel.setText( "Name:" );
        nameLabel.setBounds( new Rectangle( 10, 10, 75, 15 ) );
        nameField.setBounds( new Rectangle( 105, 10, 265, 20 ) );

        reviewScheduleLabel.setText( "Review Schedule:" );
        reviewScheduleLabel.setBounds( new Rectangle( 10, 35, 120, 15 ) );

        // Start value 0, minimum 0, maximum 365, step 1.
        SpinnerNumberModel m = new SpinnerNumberModel( 0, 0, 365, 1 );
        scheduleSpinner.setModel( m );
        scheduleSpinner.setBounds( new Rectangle( 105, 35, 40, 20 ) );

        durationTypeCombo.setBounds( new Rectangle( 150, 35, 90, 20 ) );
        durationTypeCombo.addItem( "Day(s)" );
        durationTypeCombo.addItem( "Week(s)" );
        durationTypeCombo.addItem( "Month(s)" );
        durationTypeCombo.addItem( "Year(s)" );

        participantsLabel.setText( "Participant(s):" );
        participantsLabel.setBounds( new Rectangle( 10, 100, 75, 15 ) );
        operatorInput.setBounds( new Rectangle( 105, 100, 165, 20 ) );
        findUserButton.setText( "Find User" );
        findUserButton.setBounds( new Rectangle( 285, 100, 85, 20 ) );
        addButton.setText( "Add" );
        addButton.setBounds( new Rectangle( 105, 130, 73, 22 ) );
        removeButton.setText( "Remove" );
        removeButton.setBounds( new Rectangle( 197, 130, 80, 22 ) );


        notifyByLabel.setText( "Notify By:" );
        notifyByLabel.setBounds( new Rectangle( 10, 260, 75, 15 ) );
        emailRadio.setText( "Email" );
        emailRadio.setBounds( new Rectangle( 105, 260, 50, 22 ) );
        notifyGroup.add( emailRadio );
        internalMessageRadio.setText( "Internal Message" );
        internalMessageRadio.setBounds( new Rectangle( 160, 260, 110, 22 ) );
        notifyGroup.add( internalMessageRadio );
        bothRadio.setText( "Both" );
        bothRadio.setBounds( new Rectangle( 270, 260, 50, 22 ) );
        notifyGroup.add( bothRadio );
        noneRadio.setText( "None" );
        noneRadio.setBounds( new Rectangle( 320, 260, 55, 22 ) );
        notifyGroup.add( noneRadio );


        loopIfLabel.setText( "Loop if:" );
        loopIfLabel.setBounds( new Rectangle( 10, 290, 75, 15 ) );
        // The Loop-if row and the Go-to row share the band at y=290 and both start hidden;
        // setStepType shows at most one of them for a given type.
        loopIfLabel.setVisible( false );
        approvedRadio.setText( "Approved" );
        approvedRadio.setBounds( new Rectangle( 105, 290, 73, 22 ) );
        loopGroup.add( approvedRadio );
        approvedRadio.setVisible( false );
        rejectedRadio.setText( "Rejected" );
        rejectedRadio.setBounds( new Rectangle( 240, 290, 73, 22 ) );
        loopGroup.add( rejectedRadio );
        rejectedRadio.setVisible( false );

        goToLabel.setText( "Go to:" );
        goToLabel.setBounds( new Rectangle( 10, 290, 75, 15 ) );
        goToLabel.setVisible( false );
        stopRadio.setText( "Stop" );
        stopRadio.setBounds( new Rectangle( 105, 290, 53, 22 ) );
        goToGroup.add( stopRadio );
        stopRadio.setVisible( false );
        startRadio.setText( "Start" );
        startRadio.setBounds( new Rectangle( 160, 290, 53, 22 ) );
        goToGroup.add( startRadio );
        startRadio.setVisible( false );
        previousStepRadio.setText( "Previous Step" );
        previousStepRadio.setBounds( new Rectangle( 270, 290, 113, 22 ) );
        goToGroup.add( previousStepRadio );
        previousStepRadio.setVisible( false );

        saveButton.setBounds( new Rectangle( 50, 320, 73, 22 ) );
        cancelButton.setBounds( new Rectangle( 162, 320, 73, 22 ) );
        routingButton.setBounds( new Rectangle( 275, 320, 73, 22 ) );

        cp.add( rejectedRadio, null );
        cp.add( approvedRadio, null );
        cp.add( loopIfLabel, null );
        cp.add( stopRadio, null );
        cp.add( startRadio, null );
        cp.add( previousStepRadio, null );
        cp.add( goToLabel, null );
        cp.add( noneRadio, null );
        cp.add( bothRadio, null );
        cp.add( internalMessageRadio, null );
        cp.add( emailRadio, null );
        cp.add( getParticipantsScroll(), null );
        cp.add( removeButton, null );
        cp.add( addButton, null );
        cp.add( findUserButton, null );
        cp.add( operatorInput, null );
        cp.add( routingButton, null );
        cp.add( cancelButton, null );
        cp.add( saveButton, null );
        cp.add( notifyByLabel, null );
        cp.add( participantsLabel, null );
        cp.add( durationTypeCombo, null );
        cp.add( scheduleSpinner, null );
        cp.add( reviewScheduleLabel, null );
        cp.add( nameField, null );
        cp.add( nameLabel, null );

        // Each button is dispatched in actionPerformed by its action command, which for a JButton
        // defaults to its text.
        saveButton.addActionListener( this );
        cancelButton.addActionListener( this );
        deleteButton.addActionListener( this );
        routingButton.addActionListener( this );
        addButton.addActionListener( this );
        removeButton.addActionListener( this );
        findUserButton.addActionListener( this );

        addWindowListener( new DisposeOnCloseAdapter(this) );
    }

    /**
     * Builds the list on first call with a DefaultListModel, single selection and an operator
     * renderer; the participant methods cast the model back to DefaultListModel, so they depend on
     * this model type.
     */
    public JList getParticipantsList()
    {
        if ( participantsList == null )
        {
            try 
            {
                DefaultListModel myListModel = new DefaultListModel();
                participantsList = new JList( myListModel );
                participantsList.setName( "participantsList" );
                participantsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
                participantsList.setCellRenderer( new OperatorListCellRenderer() );
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
        return participantsList;
    }

    /**
     * Wraps the participant list on first call and gives it fixed bounds below the Add and Remove
     * buttons.
     */
    public JScrollPane getParticipantsScroll()
    {
        if ( participantsScroll == null )
        {
            try 
            {
                participantsScroll = new JScrollPane( getParticipantsList() );
                participantsScroll.setName( "groupPanel" );
                participantsScroll.setBounds( new Rectangle( 105, 155, 265, 95 ) );
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
        return participantsScroll;
    }

    public void setNew( boolean isNew )
    {
        this.isNew = isNew;
    }

    public void setStepId( int stepId )
    {
        this.stepId = stepId;
    }

    public void setRoutingId( int routingId )
    {
        this.routingId = routingId;
    }

    /**
     * Stores the type and toggles the rows: type 3 shows Loop if, types 6 and 10 show Go to, and
     * any other type hides both. collectAssignment reads the stored type, so this must be called
     * before Save.
     */
    public void setStepType( int stepType )
    {
        this.stepType = stepType;

        if ( stepType == 3 )
        {
            loopIfLabel.setVisible( true );
            approvedRadio.setVisible( true );
            rejectedRadio.setVisible( true );
        }
        else
        {
            loopIfLabel.setVisible( false );
            approvedRadio.setVisible( false );
            rejectedRadio.setVisible( false );
        }

        // The Go to row shows for a jump, whether typed 10 (designer) or 6 (server);
        // collectAssignment stores the Go to choice for both.
        if ( stepType == 6 || stepType == 10 )
        {
            goToLabel.setVisible( true );
            stopRadio.setVisible( true );
            startRadio.setVisible( true );
            previousStepRadio.setVisible( true );
        }
        else
        {
            goToLabel.setVisible( false );
            stopRadio.setVisible( false );
            startRadio.setVisible( false );
            previousStepRadio.setVisible( false );
        }
    }

    public void setHost( WorkflowDesignPanel host )
    {
        this.host = host;
    }

    /**
     * Matches the command against the button labels, so changing a label without changing its
     * string here leaves that button with no action; an unmatched command does nothing.
     */
    public void actionPerformed( ActionEvent e )
    {
        String cmd = e.getActionCommand();
        if ( cmd.equals( "Cancel" ) )
            dispose();
        else
        if ( cmd.equals( "Save" ) )
            saveAndClose();
        else
        if ( cmd.equals( "Delete" ) )
            deleteAssignment();
        else
        if ( cmd.equals( "Add" ) )
            addParticipant();
        else
        if ( cmd.equals( "Remove" ) )
            removeParticipant();
        else
        if ( cmd.equals( "Find User" ) )
            openUserFinder();
        else
        if ( cmd.equals( "Routing" ) )
            openRouting();
    }

    /**
     * Copies an assignment into the controls and keeps the reference for collectAssignment. With
     * null each control gets its default: an empty name, 0 Day(s), no participants, Email,
     * Approved and Stop.
     */
    public void loadAssignment( WFAssignments a )
    {
        this.assignment = a;

        if ( a == null )
        {
            nameField.setText( "" );

            scheduleSpinner.setValue( new Integer(0));
            durationTypeCombo.setSelectedIndex( 0 );

            fillParticipants( (List) null );

            emailRadio.setSelected( true );
            selectLoopResult( 0 );
            selectGoTo( 0 );
        }
        else
        {
            nameField.setText( a.getName() );

            scheduleSpinner.setValue( new Integer( a.getDuration() ) );
            durationTypeCombo.setSelectedIndex( getDurationIndex( a ) );

            fillParticipants( a.getWfAssignmentOperator() );

            selectNotifyPolicy( a.getNotificationPolicy() );

            // The reject id holds either the loop result or the go-to target, so both rows are set
            // from it; on save only the one that matches the step type is read back.
            selectLoopResult( a.getRejectId() );
            selectGoTo( a.getRejectId() );
        }
    }

    /*
     * Writes the dialog's values into the assignment and returns it.
     */
    public WFAssignments collectAssignment()
    {
        // Writes into the loaded assignment in place; a new step (loaded with null) gets a fresh
        // assignment that follows the step given by setRoutingId.
        if ( assignment == null )
        {
            assignment = new WFAssignments();
            // A new assignment takes its type from setStepType, so the type must be set before
            // Save for the new step to be typed correctly.
            assignment.setWfAssignmentId( IdCounter.nextId() );
            assignment.setPrevId( routingId );
            assignment.setTypeId( stepType );
        }
        assignment.setName( nameField.getText() );

        // The spinner model holds Integer values, so this cast matches what layoutComponents
        // installed.
        assignment.setDuration( (Integer) scheduleSpinner.getValue() );
        // Example: Week(s) sits at index 1 and is stored as 2.
        assignment.setDurationType( durationTypeCombo.getSelectedIndex() + 1 );

        // An empty list is stored as null rather than as an empty list.
        assignment.setWfAssignmentOperator( getParticipants() );

        assignment.setNotificationPolicy( getNotifyPolicy() );

        // For any step type other than 3, 6 or 10 the reject id is left as it was.
        if ( stepType == 3 )
        {
            assignment.setRejectId( getLoopResult() );
        }
        else
        if ( stepType == 6 || stepType == 10 )
        {
            assignment.setRejectId( getGoToTarget() );
        }

        return assignment;
    }

    /**
     * Replaces the list contents with the given elements in order; null leaves the list empty.
     * containsOperator later reads each element as an Operator.
     */
    private void fillParticipants( List participants )
    {
        DefaultListModel myListModel = (DefaultListModel) participantsList.getModel();
        myListModel.clear();

        if ( participants == null )
            return;

        for ( int i = 0; i < participants.size(); i++ )
            myListModel.addElement( participants.get( i ) );
    }

    /**
     * Maps a stored policy to a radio button: 1 Email, 2 Internal Message, 3 Both, 0 or 4 None;
     * any other value leaves the current selection unchanged.
     */
    private void selectNotifyPolicy( int notifyPolicy )
    {
        switch ( notifyPolicy )
        {
            case 1:
                emailRadio.setSelected( true );
                break;
            case 2:
                internalMessageRadio.setSelected( true );
                break;    
            case 3:
                bothRadio.setSelected( true );
                break;    
            case 0:
            case 4:
                noneRadio.setSelected( true );
                break;
        }
    }

    /**
     * Reverse of selectNotifyPolicy, except that None is always written as 4, so a policy loaded
     * as 0 is saved back as 4; when no radio button is selected it returns 1.
     */
    private int getNotifyPolicy()
    {
        int notifyPolicy = 1;

        if ( emailRadio.isSelected() )
        {
            notifyPolicy = 1;
        }
        else 
        if ( internalMessageRadio.isSelected() )
        {
            notifyPolicy = 2;
        }
        else 
        if ( bothRadio.isSelected() )
        {
            notifyPolicy = 3;
        }
        else 
        if ( noneRadio.isSelected() )
        {
            notifyPolicy = 4;
        }

        return notifyPolicy;
    }


    /**
     * 0 selects Approved and 1 selects Rejected; any other value changes nothing.
     */
    private void selectLoopResult( int loopResult )
    {
        switch( loopResult )
        {
            case 0:
                approvedRadio.setSelected( true );
                rejectedRadio.setSelected( false );
                break;
            case 1:
                approvedRadio.setSelected( false );
                rejectedRadio.setSelected( true );
                break;
        }
    }

    /**
     * Returns 1 only when Rejected is selected, so an empty selection counts as Approved, 0.
     */
    private int getLoopResult()
    {
        int loopResult = 0;

        if ( rejectedRadio.isSelected() )
        {
            loopResult = 1;
        }

        return loopResult;
    }

    /**
     * 0 selects Stop, 1 Start and 2 Previous Step; any other value changes nothing.
     */
    private void selectGoTo( int goTo )
    {
        switch( goTo )
        {
            case 0:
                stopRadio.setSelected( true );
                startRadio.setSelected( false );
                previousStepRadio.setSelected( false );
                break;
            case 1:
                stopRadio.setSelected( false );
                startRadio.setSelected( true );
                previousStepRadio.setSelected( false );
                break;
            case 2:
                stopRadio.setSelected( false );
                startRadio.setSelected( false );
                previousStepRadio.setSelected( true );
                break;
        }
    }

    /**
     * Start gives 1, Previous Step gives 2, and Stop or no selection gives 0.
     */
    private int getGoToTarget()
    {
        int goToTarget = 0;

        if ( startRadio.isSelected() )
        {
            goToTarget = 1;
        }
        else 
        if ( previousStepRadio.isSelected() )
        {
            goToTarget = 2;
        }

        return goToTarget;
    }

    /**
     * Only an exactly empty name fails, so a name made of spaces passes; on failure DialogMessages
     * shows the notice and the caller stops.
     */
    private boolean validateName()
    {
        boolean res = true;

        if ( nameField.getText().equals("") )
        {
            res = false;
            DialogMessages.showNameRequired(this);
        }

        return res;
    }

    /**
     * Turns the stored 1-based duration type into a combo index and clamps values below 1 to 0;
     * for example type 3 gives index 2, Month(s), and type 0 gives index 0, Day(s).
     */
    private int getDurationIndex( WFAssignments assignment )
    {
        int durTypeIndex = assignment.getDurationType() - 1;
        if ( durTypeIndex < 0 )
            durTypeIndex = 0;
        return durTypeIndex;
    }

    /**
     * Nothing is written when the name is empty. An existing assignment is already changed in
     * place by collectAssignment, so only a new one needs host.addAssignment.
     */
    private void saveAndClose()
    {
        if ( !validateName() )
            return;

        collectAssignment();
        if ( isNew )
            host.addAssignment( assignment );

        dispose();
    }

    /**
     * A new assignment was never added to the host, so only an existing one is removed; the
     * template is rebuilt in both cases before the dialog closes.
     */
    private void deleteAssignment()
    {
        if ( !isNew ) // Delete if not new
            host.deleteAssignment(assignment);

        host.buildTemplate();

        dispose();
    }

    /**
     * Routing needs the next steps wired: the cell must have an agree link, and a Decision cell
     * must also have a reject link. Otherwise a message is shown and nothing is saved.
     */
    private void openRouting()
    {
        boolean isFinished = 
           cell.getAgree() != null
            && ( !(cell instanceof Decision) || (cell.getReject() != null) );
 
        if ( isFinished )
        {
            // Saves and closes this dialog before handing the cell to DesignerDialog.openRouting.
            saveAndClose();
            DesignerDialog.openRouting( cell );
        }
        else
        {
            JOptionPane.showMessageDialog( this, "The next steps is not finished, the routing can not be set." );
        }
    }

    /**
     * Adds the entry chooser's current pick as an Operator with the code "G", unless an operator
     * with the same id is already in the list.
     */
    private void addParticipant()
    {
        String operatorId = operatorInput.getSelectedId();
        String operatorName = operatorInput.getSelectedName();
        if ( !containsOperator(operatorId) )
        {
            Operator operator = new Operator( operatorId, "G", operatorName );
            DefaultListModel myListModel = (DefaultListModel) participantsList.getModel();
            myListModel.addElement( operator );
        }
    }

    /**
     * getSelectedIndex returns -1 when nothing is selected, and then nothing is removed.
     */
    private void removeParticipant( )
    {
        int sel = participantsList.getSelectedIndex();
        if ( sel >=0 )
        {
            DefaultListModel myListModel = (DefaultListModel) participantsList.getModel();
            myListModel.remove( sel );
        }
    }

    /**
     * Opens the user search with this dialog passed as both arguments; any exception while
     * building or showing it is discarded and the dialog stays as it was.
     */
    private void openUserFinder()
    {
        try
        {
            operatorDialog = new SearchView(this, this);
            operatorDialog.show();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Copies the list model into a new LinkedList in display order; with no participants it
     * returns null, not an empty list.
     */
    private List getParticipants()
    {
        List participants = null;

        ListModel model = participantsList.getModel();

        for( int i=0; i < model.getSize(); i++ )
        {
            if ( participants == null )
                participants = new LinkedList<>();

            participants.add( model.getElementAt(i) );

        }

        return participants;
    }

    /**
     * Linear search by operator id that reads every element as an Operator; the first match ends
     * the scan.
     */
    private boolean containsOperator( String operatorId )
    {
        boolean res = false;

        ListModel model = participantsList.getModel();

        if ( model != null )
        {
            for( int i=0; i < model.getSize(); i++ )
            {
                String id = ((Operator) model.getElementAt(i)).getOperatorID();
                if ( operatorId.equals( id ) )
                {
                    res = true;
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Callback for a user picked in the search view: it converts the user with toOperator and
     * appends it unless the id is already listed.
     */
    public void itemSelected( OperatorUser operatorUser )
    {
        if ( !containsOperator( operatorUser.getOperatorId() ) )
        {
            Operator operator = operatorUser.toOperator();
            DefaultListModel myListModel = (DefaultListModel) participantsList.getModel();
            myListModel.addElement( operator );
        }
    }

    public void setCell(MyCell cell)
    {
        this.cell=cell;
    }
}
