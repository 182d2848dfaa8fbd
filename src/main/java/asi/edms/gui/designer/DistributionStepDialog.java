/*
 * Loads a WFEndStep into Swing controls, lets the user edit its participant list, and writes the
 * controls back into a step on Save. setStep fills the name field, the list model, the method
 * combo and the checkbox from a step and keeps that step. The Add and Remove buttons change only
 * the list model. commitStep then copies every control into the kept step, or into a new WFEndStep
 * when none was set, so setStep must run before the dialog is shown if an existing step is to be
 * edited in place.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.EntryChooserPanel;
import asi.edms.data.Operator;
import asi.edms.data.WFEndStep;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Modal editor for the workflow's distribution (end) step: name, the operators it goes to, the
 * distribution method (1 online URL, 2 package, 0 both) and whether the document is shown.
 */
public class DistributionStepDialog extends JDialog implements ActionListener
{
    private WorkflowDesignPanel controller;
    private MyCell cell;
    private WFEndStep endStep = null;
    private JTextField nameField = new JTextField();
    private EntryChooserPanel operatorInput = new EntryChooserPanel();
    /**
     * Holds the step's operators; the model must stay a DefaultListModel, because actionPerformed
     * and setStep cast it in order to add, remove and clear.
     */
    private JList participantsList = new JList( new DefaultListModel() );
    /**
     * The combo index is the distribution method id itself (0 both, 1 online URL, 2 package), so
     * setStep and commitStep pass it through without mapping.
     */
    private JComboBox methodCombo = new JComboBox( new String[] {"Online URL & Package", "Online URL", "Package"} );
    private JCheckBox showDocumentCheck = new JCheckBox( "Show Document" );

    public DistributionStepDialog( Frame owner )
    {
        super( owner, "Distribution Step Definition", true );
        Container cp = getContentPane();
        // With no layout manager, every child needs the explicit bounds set below; labels sit at x
        // 10 and fields at x 105, 265 wide.
        cp.setLayout( null );
        addLabel( cp, "Name:", 10 );
        nameField.setBounds( new Rectangle( 105, 10, 265, 20 ) );
        addLabel( cp, "Distribute to:", 40 );
        operatorInput.setBounds( new Rectangle( 105, 40, 265, 20 ) );
        addButton( cp, "Add", 105, 65 );
        addButton( cp, "Remove", 197, 65 );
        participantsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        participantsList.setCellRenderer( new OperatorListCellRenderer() );
        JScrollPane scroll = new JScrollPane( participantsList );
        scroll.setBounds( new Rectangle( 105, 90, 265, 150 ) );
        addLabel( cp, "Method:", 250 );
        methodCombo.setBounds( new Rectangle( 105, 250, 265, 20 ) );
        showDocumentCheck.setBounds( new Rectangle( 105, 280, 265, 22 ) );
        addButton( cp, "Save", 60, 330 );
        addButton( cp, "Cancel", 220, 330 );
        cp.add( nameField );
        cp.add( operatorInput );
        cp.add( scroll );
        cp.add( methodCombo );
        cp.add( showDocumentCheck );
        addWindowListener( new WindowCloseHandler(this) );
    }

    private void addLabel( Container cp, String text, int y )
    {
        JLabel label = new JLabel( text );
        label.setBounds( new Rectangle( 10, y, 90, 15 ) );
        cp.add( label );
    }

    private void addButton( Container cp, String text, int x, int y )
    {
        JButton button = new JButton( text );
        button.setBounds( new Rectangle( x, y, 85, 22 ) );
        button.addActionListener( this );
        cp.add( button );
    }

    public void setController( WorkflowDesignPanel controller )
    {
        this.controller = controller;
    }

    public void setCell( MyCell cell )
    {
        this.cell = cell;
    }

    /**
     * A button's action command is its caption, so the strings compared here must match the texts
     * given to addButton. Cancel disposes without touching the step, and Save writes the step and
     * then disposes.
     */
    public void actionPerformed( ActionEvent e )
    {
        String cmd = e.getActionCommand();
        // Add appends a new Operator built from the chooser's id and name with the type "G", and
        // does nothing when no entry is chosen; Remove does nothing when no row is selected.
        DefaultListModel model = (DefaultListModel) participantsList.getModel();
        if ( cmd.equals( "Cancel" ) )
            dispose();
        else if ( cmd.equals( "Save" ) )
        {
            // Only a completely empty name is refused; a name made of spaces passes.
            if ( nameField.getText().equals("") )
            {
                DialogMessages.showNameRequired(this);
                return;
            }
            commitStep();
            dispose();
        }
        else if ( cmd.equals( "Add" ) && operatorInput.getSelectedId() != null )
            model.addElement( new Operator( operatorInput.getSelectedId(), "G", operatorInput.getSelectedName() ) );
        else if ( cmd.equals( "Remove" ) && participantsList.getSelectedIndex() >= 0 )
            model.remove( participantsList.getSelectedIndex() );
    }

    /**
     * A null step clears the name and the list and returns, so the method and the checkbox keep
     * what they showed before, and a later commitStep creates a new step.
     */
    public void setStep( WFEndStep step )
    {
        endStep = step;
        DefaultListModel model = (DefaultListModel) participantsList.getModel();
        model.clear();
        nameField.setText( step == null ? "" : step.getName() );
        if ( step == null )
            return;
        List operators = step.getOperator();
        for ( int i = 0; operators != null && i < operators.size(); i++ )
            model.addElement( operators.get(i) );
        int method = step.getDistributionMethodId();
        // An id outside 0 to 2 falls back to index 0; for example, method 5 selects "Online URL &
        // Package".
        methodCombo.setSelectedIndex( method >= 0 && method <= 2 ? method : 0 );
        showDocumentCheck.setSelected( step.getShowDocument() );
    }

    /**
     * Writes the fields into the step (a new one if none was set) and returns it.
     */
    public WFEndStep commitStep()
    {
        if ( endStep == null )
            endStep = new WFEndStep();
        endStep.setName( nameField.getText() );
        // Stays null when the list is empty, so a step with no participants gets a null operator
        // list rather than an empty one.
        List operators = null;
        ListModel model = participantsList.getModel();
        for ( int i = 0; i < model.getSize(); i++ )
        {
            if ( operators == null )
                operators = new LinkedList();
            operators.add( model.getElementAt(i) );
        }
        endStep.setOperator( operators );
        endStep.setDistributionMethod( methodCombo.getSelectedIndex() );
        endStep.setShowDocument( showDocumentCheck.isSelected() );
        return endStep;
    }
}
