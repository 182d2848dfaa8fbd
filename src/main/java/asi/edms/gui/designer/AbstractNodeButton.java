/*
 * A clickable chain-editor node drawn as a rounded box with its label; a click hands the node to
 * the workflow panel through setFlowModel. Its size comes from layoutContents, which must run
 * before painting because paint reads width, height and originY.
 */
package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A selectable node of the chain editor with a label; a click makes it the panel's current
 * element, after which steps are inserted.
 */
public abstract class AbstractNodeButton extends DesignElementPanel
{
    protected WorkflowDesignPanel workflow;
    protected String label = "";
    protected int imageIndex = 0;
    private boolean selected = false;

    protected AbstractNodeButton(WorkflowDesignPanel workflow, WorkflowChain chain, String label)
    {
        this.workflow = workflow;
        designObject = chain;
        this.label = label;
        setLayout(null);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                AbstractNodeButton.this.workflow.setFlowModel(AbstractNodeButton.this);
            }
        });
    }

    public WorkflowChain getChain()
    {
        return (WorkflowChain)designObject;
    }

    public Color getColor()
    {
        return backgroundColor;
    }

    public int getId()
    {
        // Returns depth, the field setStepId writes, so this is the step id.
        return depth;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        repaint();
    }

    public void setLabel(String label)
    {
        this.label = label;
        repaint();
    }

    public void setImageIndex(int imageIndex)
    {
        this.imageIndex = imageIndex;
    }

    public void layoutContents()
    {
        width = 100;
        height = 40;
        // The origin is the centre, 50 by 20; paint puts the label baseline at originY + 5, which
        // is 25.
        originX = width / 2;
        originY = height / 2;
        setSize(width, height);
    }

    public void paint(Graphics g)
    {
        g.setColor(selected ? ShapeDrawer.getHighlightColor() : Color.lightGray);
        // The box leaves 5 pixels above and below: it starts at y 5 with height 30 inside the
        // 40-pixel panel.
        g.fillRoundRect(0, 5, width - 1, height - 10, 10, 10);
        g.setColor(Color.black);
        g.drawRoundRect(0, 5, width - 1, height - 10, 10, 10);
        g.drawString(label == null ? "" : label, 8, originY + 5);
    }
}
