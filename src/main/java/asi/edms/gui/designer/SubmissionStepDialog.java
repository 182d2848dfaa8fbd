/*
 * Modal dialog that edits a workflow start step: its name, its participants and a
 * no-transaction-view flag. setStep keeps a reference to the step and fills the controls from it.
 * Save, or a call to getStep, writes the controls back into that same object, and the step's
 * matrix is carried through unchanged. Participants are added from the entry chooser or from a
 * SearchView whose picks arrive through itemSelected, and each operator id is kept only once.
 * Routing requires the cell to have an agree link before it saves the step and opens
 * DesignerDialog.openRouting.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.EntryChooserPanel;
import asi.advclt.propertyimport.gui.ItemSelectionListener;
import asi.advclt.propertyimport.gui.SearchView;
import asi.edms.data.Operator;
import asi.edms.data.OperatorUser;
import asi.edms.data.WFStartStep;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Acts as the listener for its own buttons and for picks from the user search.
 */
public class SubmissionStepDialog extends JDialog implements ActionListener, ItemSelectionListener
{
    private WorkflowDesignPanel host;

    private JLabel nameLabel = new JLabel();
    private JTextField nameField = new JTextField();
    private JLabel participantsLabel = new JLabel();

    private JButton saveButton = new JButton( "Save" );
    private JButton cancelButton = new JButton( "Cancel" );
    private JButton routingButton = new JButton( "Routing" );

    private EntryChooserPanel operatorInput = new EntryChooserPanel();
    private JButton findUserButton = new JButton();
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    private JList participantsList = null;
    private JScrollPane participantsScroll = null;
    /**
     * Shown and saved as the step's checkViewPermission flag.
     */
    private JCheckBox noTransactionCheck = new JCheckBox();

    /**
     * Carried from the loaded step and written back unchanged, since no control here edits it; it
     * is null after a null step is loaded.
     */
    private List matrix = null;
    private SearchView operatorDialog = null;
    /**
     * The step being edited; applyToStep writes into this same object, so setStep must supply a
     * step before Save or getStep.
     */
    private WFStartStep startStep = null;
    /**
     * Design cell that openRouting checks for an agree link; set through setCell.
     */
    private MyCell cell;

    public SubmissionStepDialog( Frame owner )
    {
        super( owner, "Submission Step Definition", true );

        // Every control gets fixed pixel bounds on a null layout.
        Container cp = getContentPane();
        cp.setLayout( null );

        nameLabel.setText( "Name:" );
        nameLabel.setBounds( new Rectangle( 10, 10, 75, 15 ) );
        nameField.setBounds( new Rectangle( 105, 10, 265, 20 ) );

        participantsLabel.setText( "Participant(s):" );
        participantsLabel.setBounds( new Rectangle( 10, 40, 75, 15 ) );
        operatorInput.setBounds( new Rectangle( 105, 40, 165, 20 ) );
        findUserButton.setText( "Find User" );
        findUserButton.setBounds( new Rectangle( 285, 40, 85, 20 ) );
        addButton.setText( "Add" );
        addButton.setBounds( new Rectangle( 105, 65, 73, 22 ) );
        removeButton.setText( "Remove" );
        removeButton.setBounds( new Rectangle( 197, 65, 80, 22 ) );

        noTransactionCheck.setText( "No Transaction View" );
        noTransactionCheck.setBounds( new Rectangle( 10, 190, 145, 22 ) );

        saveButton.setBounds( new Rectangle( 40, 220, 73, 22 ) );
        cancelButton.setBounds( new Rectangle( 170, 220, 73, 22 ) );
        routingButton.setBounds( new Rectangle( 300, 220, 73, 22 ) );

        cp.add( noTransactionCheck );
        cp.add( getParticipantsScroll(), null );
        cp.add( removeButton, null );
        cp.add( addButton, null );
        cp.add( findUserButton, null );
        cp.add( operatorInput, null );
        cp.add( saveButton, null );
        cp.add( cancelButton, null );
        cp.add( routingButton, null );
        cp.add( participantsLabel, null );
        cp.add( nameField, null );
        cp.add( nameLabel, null );

        // Each button is dispatched in actionPerformed by its action command, which for a JButton
        // defaults to its text.
        saveButton.addActionListener( this );
        cancelButton.addActionListener( this );
        routingButton.addActionListener( this );
        addButton.addActionListener( this );
        removeButton.addActionListener( this );
        findUserButton.addActionListener( this );

        addWindowListener( new WindowClosingHandler(this) );
    }

    /**
     * Built on first call with a DefaultListModel, which the participant methods cast back to,
     * single selection and an operator renderer.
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
     * Wraps the participant list on first call and places it between the Add row and the check
     * box.
     */
    public JScrollPane getParticipantsScroll()
    {
        if ( participantsScroll == null )
        {
            try 
            {
                participantsScroll = new JScrollPane( getParticipantsList() );
                participantsScroll.setName( "groupPanel" );
                participantsScroll.setBounds( new Rectangle( 105, 90, 265, 95 ) );
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
        return participantsScroll;
    }

    public void setHost( WorkflowDesignPanel host )
    {
        this.host = host;
    }

    /**
     * Matches the command against the button labels, so a renamed label needs the same change
     * here; an unmatched command does nothing.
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
     * Stops without saving when the name is empty; otherwise it writes the controls into the step
     * and closes the dialog.
     */
    private void saveAndClose()
    {
        if ( !validateName() )
            return;

        applyToStep();

        dispose();
    }

    /**
     * Replaces the list contents with the given elements in order; null leaves the list empty.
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
     * Adds the entry chooser's current pick as an Operator with the code "G", unless the id is
     * already listed.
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
     * With no selection the index is -1 and nothing is removed.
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
     * Opens the user search with this dialog passed as both arguments; any exception is discarded
     * and the dialog stays open.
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
     * Only an exactly empty name fails, and on failure DialogMessages shows the notice.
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
     * Only the agree link is required here. When it is missing a message is shown and nothing is
     * saved; otherwise the step is saved and the dialog closed before the cell goes to the routing
     * dialog.
     */
    private void openRouting()
    {
        if ( cell.getAgree() == null )
        {
            JOptionPane.showMessageDialog( this, "The next steps is not finished, the routing can not be set." );
        }
        else
        {
            saveAndClose();
            DesignerDialog.openRouting( cell );
        }
    }

    /**
     * Copies the list model into a new LinkedList in display order, or returns null when there are
     * no participants.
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
     * Writes the name, the check box as checkViewPermission, the participants (null when empty)
     * and the held matrix into the step.
     */
    private void applyToStep()
    {
        startStep.setName( nameField.getText() );
        startStep.setCheckViewPermission( noTransactionCheck.isSelected() );
        startStep.setOperator( getParticipants() );
        startStep.setMatrix( matrix );
    }

    /**
     * Null resets the controls and clears matrix; otherwise the step's values fill the controls
     * and its matrix is kept to be written back.
     */
    private void loadStep()
    {
        if ( startStep == null )
        {
            nameField.setText( "" );
            noTransactionCheck.setSelected( false );
            fillParticipants( (List) null );
            matrix = null;
        }
        else
        {
            nameField.setText( startStep.getName() );
            noTransactionCheck.setSelected( startStep.getCheckViewPermission() );
            fillParticipants( startStep.getOperator() );
            matrix = startStep.getMatrix();
        }
    }

    /**
     * Keeps the caller's object, so later saves modify it directly, then fills the controls from
     * it.
     */
    public void setStep( WFStartStep step )
    {
        this.startStep = step;
        loadStep();
    }

    /**
     * Writes the current control values into the step before returning it, so the result follows
     * the controls whether or not Save was pressed.
     */
    public WFStartStep getStep()
    {
        applyToStep();
        return startStep;
    }

    /**
     * Linear search by operator id that reads each list element as an Operator and stops at the
     * first match.
     */
    private boolean containsOperator( String operatorId )
    {
        boolean res = false;

        ListModel model = participantsList.getModel();

        if ( model != null )
        {
            for( int i=0; i < model.getSize(); i++ )
            {
                Object obj = model.getElementAt(i);
                String id = ((Operator) obj).getOperatorID();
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
