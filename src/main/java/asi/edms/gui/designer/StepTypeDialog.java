/*
 * Modal dialog that offers four step types as icon buttons; clicking one calls the matching add
 * method on the owning WorkflowDesignPanel and then closes the dialog. Each button is built by its
 * getter on first call, which the constructor triggers. Each button sends its click back to
 * actionPerformed, which tells the buttons apart by their action command.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Icons;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;

public class StepTypeDialog
    extends JDialog
    implements ActionListener
{
  private WorkflowDesignPanel owner;
  private JButton sequenceButton = null;
  private JButton branchButton = null;
  private JButton loopButton = null;
  private JButton jumpButton = null;

  public StepTypeDialog(Frame parent, WorkflowDesignPanel owner)
  {
    super(parent, "Select a step type", true);
    Container contentPane = getContentPane();
    // With the row count fixed at one, GridLayout works out the column count from the number of
    // components, so all four buttons share one row.
    contentPane.setLayout(new GridLayout(1, 3));
    this.owner = owner;
    contentPane.add(getSequenceButton());
    contentPane.add(getBranchButton());
    contentPane.add(getLoopButton());
    contentPane.add(getJumpButton());
  }

  /**
   * Sequence calls addParallelStep, Branch calls addDecisionStep, Loop calls addBranchStep and
   * Jump calls addApprovalStep. These strings must match the commands set on the buttons. The
   * dialog is disposed after any command, matched or not.
   */
  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();
    if(cmd.equals("Sequence"))
      owner.addParallelStep();
    if(cmd.equals("Branch"))
      owner.addDecisionStep();
    if(cmd.equals("Loop"))
      owner.addBranchStep();
    if(cmd.equals("Jump"))
      owner.addApprovalStep();
    dispose();
  }

  /**
   * The border is removed and focus painting is off, so only the icon and the text below it show;
   * a HoverBorderListener is attached to the button.
   */
  public JButton getSequenceButton()
  {
    if(sequenceButton == null)
    {
      sequenceButton = new JButton();
      sequenceButton.setActionCommand("Sequence");
      sequenceButton.setBorder(null);
      sequenceButton.setFocusPainted(false);
      sequenceButton.setIcon(Icons.getSequenceIcon());
      sequenceButton.setText("Sequence");
      sequenceButton.setHorizontalTextPosition(SwingConstants.CENTER);
      sequenceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      sequenceButton.addActionListener(this);
        sequenceButton.addMouseListener(new HoverBorderListener(sequenceButton));
    }
    return sequenceButton;
  }

  /**
   * Built the same way as the sequence button, with its own command, icon and text, as are the
   * loop and jump buttons.
   */
  public JButton getBranchButton()
  {
    if(branchButton == null)
    {
      branchButton = new JButton();
      branchButton.setActionCommand("Branch");
      branchButton.setBorder(null);
      branchButton.setFocusPainted(false);
      branchButton.setIcon(Icons.getBranchIcon());
      branchButton.setText("Branch");
      branchButton.setHorizontalTextPosition(SwingConstants.CENTER);
      branchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      branchButton.addActionListener(this);
        branchButton.addMouseListener(new HoverBorderListener(branchButton));
    }
    return branchButton;
  }

  public JButton getLoopButton()
  {
    if(loopButton == null)
    {
      loopButton = new JButton();
      loopButton.setActionCommand("Loop");
      loopButton.setBorder(null);
      loopButton.setFocusPainted(false);
      loopButton.setIcon(Icons.getLoopIcon());
      loopButton.setText("Loop");
      loopButton.setHorizontalTextPosition(SwingConstants.CENTER);
      loopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      loopButton.addActionListener(this);
        loopButton.addMouseListener(new HoverBorderListener(loopButton));
    }
    return loopButton;
  }

  public JButton getJumpButton()
  {
    if(jumpButton == null)
    {
      jumpButton = new JButton();
      jumpButton.setActionCommand("Jump");
      jumpButton.setBorder(null);
      jumpButton.setFocusPainted(false);
      jumpButton.setIcon(Icons.getGotoIcon());
      jumpButton.setText("Jump");
      jumpButton.setHorizontalTextPosition(SwingConstants.CENTER);
      jumpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      jumpButton.addActionListener(this);
        jumpButton.addMouseListener(new HoverBorderListener(jumpButton));
    }
    return jumpButton;
  }
}
