package asi.edms.gui.designer;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Base of the elements of the chain editor (steps, arrows, branch and loop groups). It holds the
 * element's geometry, its chain (designObject), and its ids: depth is the step's assignment id,
 * index the id of the step it follows.
 */
public abstract class DesignElementPanel extends JPanel
{
    protected Object designObject;
    protected int width;
    protected int height;
    protected int contentWidth;
    protected int contentHeight;
    protected int originX;
    protected int originY;
    /**
     * depth and index are the step and previous-step ids: setStepId writes depth, and both
     * setPrevId and setIndex write index.
     */
    protected int depth;
    protected int index;
    protected int value;
    protected int rejectId;
    protected Color backgroundColor = DesignerColors.white;
    protected boolean highlighted = false;
    protected boolean tipped = true;
    /**
     * A flag of this class, separate from Swing visibility. hideNode clears it and nothing here
     * sets it back to true.
     */
    protected boolean visible = true;
    protected boolean flipped = false;

    /**
     * Sets the element's size from its contents.
     */
    public abstract void layoutContents();

    public boolean isShown()
    {
        return visible;
    }

    public void hideNode()
    {
        visible = false;
    }

    public boolean isFlipped()
    {
        return flipped;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setStepId(int id)
    {
        depth = id;
    }

    /**
     * Same field as setIndex, so whichever is called last wins.
     */
    public void setPrevId(int id)
    {
        index = id;
    }

    public void setRejectId(int id)
    {
        rejectId = id;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
