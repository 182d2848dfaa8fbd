/*
 * A fixed-height panel that draws a framed box with the group's label; layoutContents sets the
 * size and origin that paint draws within, so it must run first.
 */
package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Header cell of a branch or loop group, showing the group's step name.
 */
public class GroupHeaderNode extends DesignElementPanel
{
    private WorkflowDesignPanel workflow;
    private Object data;
    private WorkflowChain target;
    private String labelText = "";
    private int labelSize = 0;
    private int offset = 0;

    public GroupHeaderNode(WorkflowDesignPanel workflow, WorkflowChain chain, Color color)
    {
        this.workflow = workflow;
        designObject = chain;
        backgroundColor = color;
        setLayout(null);
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public void setTarget(WorkflowChain target)
    {
        this.target = target;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setLabelText(String labelText)
    {
        this.labelText = labelText;
        repaint();
    }

    public void setLabelSize(int labelSize)
    {
        this.labelSize = labelSize;
    }

    /**
     * The width grows with the offset and the origin is the centre: an offset of 30 gives 130 by
     * 40, with the origin at 65, 20.
     */
    public void layoutContents()
    {
        width = 100 + offset;
        height = 40;
        originX = width / 2;
        originY = height / 2;
        setSize(width, height);
    }

    public void paint(Graphics g)
    {
        if (!isShown())
            return;
        g.setColor(Color.black);
        // The frame leaves 5 pixels above and below, and the text baseline sits 5 below the
        // centre, at 25 for the fixed height of 40.
        g.drawRect(0, 5, width - 1, height - 10);
        g.drawString(labelText == null ? "" : labelText, 8, originY + 5);
    }
}
