/*
 * A fixed 100 by 30 panel that draws a vertical line down its centre, in the highlight colour
 * while selected. setSelected keeps the inherited highlighted flag in step with the selection, and
 * paint picks its colour by that flag alone; the other setters only store values.
 */
package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The arrow between two elements of a chain; a selected arrow is where the next step is inserted.
 */
public class TransitionNode extends DesignElementPanel
{
    protected WorkflowDesignPanel workflow;
    private boolean selected = false;
    private boolean active = false;
    private boolean approved = true;
    private boolean initial = false;
    private int countValue = 0;
    private String label = "";
    private int imageIndex = 0;

    public TransitionNode(WorkflowDesignPanel workflow, WorkflowChain chain, Color color)
    {
        this.workflow = workflow;
        designObject = chain;
        backgroundColor = color;
        setLayout(null);
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        // paint reads highlighted, not selected, so both must change together.
        highlighted = selected;
        repaint();
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setApproved(boolean approved)
    {
        this.approved = approved;
    }

    public void setInitial(boolean initial)
    {
        this.initial = initial;
    }

    public void markRejected()
    {
        // This has the same effect as setApproved(false).
        approved = false;
    }

    public void hideHandle()
    {
        tipped = false;
    }

    public void setCountValue(int countValue)
    {
        this.countValue = countValue;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setImageIndex(int imageIndex)
    {
        this.imageIndex = imageIndex;
    }

    public void layoutContents()
    {
        width = 100;
        height = 30;
        originX = width / 2;
        // originY is the full height, so the line runs from the top edge to the bottom edge at x
        // 50.
        originY = height;
        setSize(width, height);
    }

    public void paint(Graphics g)
    {
        Graphics2D g2D = (Graphics2D)g;
        if (highlighted)
            ShapeDrawer.fillVerticalLineColor(g2D, originX, 0, originY, ShapeDrawer.getHighlightColor());
        else
            ShapeDrawer.fillVerticalLine(g2D, originX, 0, originY);
    }
}
