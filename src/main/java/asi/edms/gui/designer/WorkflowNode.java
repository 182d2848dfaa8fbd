/*
 * Fixed 50 by 50 node in a workflow chain that paints a stop-sign or back-to-submitter icon with
 * its label in bold white, centred on top. The parent chain is kept as the design object. A left
 * click calls select, which either logs the node's depth while the workflow is modified, or
 * commits the parent chain and calls newMatrixAssignment or editMatrixAssignment. A right click
 * shows the no-routing menu. Hovering puts the label in the workflow's status, and leaving clears
 * it.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Represents an end node (by default "Stop") in a workflow chain.
 */
public class WorkflowNode
    extends DesignElementPanel implements MouseListener {
  private static final Dimension buttonSize = new Dimension(50, 50);
  private WorkflowDesignPanel workflow;
  private boolean highlighted = false;
  private String label = null;
  //index of the image to paint; by default, use the stop sign image, but can be changed to back to submitter
  private int imageIndex = 0;

  public WorkflowNode(WorkflowDesignPanel workflow, WorkflowChain parent,
                      String label) {
    this.workflow = workflow;
    designObject = parent;
    width = (int) buttonSize.getWidth();
    height = (int) buttonSize.getHeight();
    // The origin is the centre, 25 by 25, which paint uses to centre the label.
    originX = width / 2;
    originY = height / 2;
    setLayout(null);
    this.label = label;
    this.addMouseListener(this);
  }

  public WorkflowNode(WorkflowDesignPanel workflow, WorkflowChain parent) {
    this(workflow, parent, "Stop");
  }

  public void paint(Graphics g) {
    int buttonWidth = (int) buttonSize.getWidth();
    int buttonHeight = (int) buttonSize.getHeight();
    Graphics2D g2 = (Graphics2D) g;
    Image image = null;
    // Index 1 selects the back-to-submitter icon; 0 and any other value select the stop sign.
    switch (imageIndex) {
      case 0:
        //paint a stop sign image by default
        image = Icons.getStopSignIcon().getImage();
        break;
      case 1:
        //paint the back to submitter image
        image = Icons.getBackToSubmitterIcon().getImage();
        break;
      default:
        //paint a stop sign image by default
        image = Icons.getStopSignIcon().getImage();
    }
    g2.drawImage(image, 0, 0, buttonWidth, buttonHeight, this);
    //draw the label over the image
    FontMetrics fm = g2.getFontMetrics();
    // Centres the label horizontally: with the 25-pixel origin and a label 24 pixels wide, x is 25
    // - 12 = 13. y adds a quarter of the font height, for example 4 for a 16-pixel font, to drop
    // the baseline below centre.
    int x = this.originX - (fm.stringWidth(label)) / 2;
    int y = this.originY + fm.getHeight() / 4;
    Font oldFont = g2.getFont();
    g2.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
    g2.setColor(Color.WHITE);
    g2.drawString(label, x, y);
    g2.setFont(oldFont);
    g2.setColor(backgroundColor);
  }

  public void layoutContents() {
  }

  public void select() {
		if (workflow.isModified()) {
			workflow.logIndex(depth);
		}
		else {
		    // parentIndex is this node's position within its parent chain; at depth 0 the node's
		    // index is passed, and at any other depth the depth is passed.
		    int parentIndex = ((WorkflowChain) designObject).indexOf(this);
			workflow.setCommittedGraph((WorkflowChain) designObject);
			if (depth == 0) {
				workflow.newMatrixAssignment(this.index, parentIndex);
			}
			else {
				workflow.editMatrixAssignment(this.depth, parentIndex);
			}
		}
  }

  public void openContextMenu() {
	 workflow.showNoRouting();
  }

  public void setLabel(String label) {
    this.label = label;
    this.repaint();
  }

  /**
   * Unlike setLabel, this does not repaint, so the new icon appears at the next paint.
   */
  public void setImageIndex(int index) {
    this.imageIndex = index;
  }

  public void mouseEntered(MouseEvent e) {
    this.workflow.handleStatus(label);
  }

  public void mouseExited(MouseEvent e) {
    this.workflow.handleStatus("");
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Other mouse buttons are ignored.
   */
  public void mouseClicked(MouseEvent e) {
    switch (e.getButton()) {
      case MouseEvent.BUTTON1:
        select();
        break;
      case MouseEvent.BUTTON3:
        openContextMenu();
        break;
    }
  }
}
