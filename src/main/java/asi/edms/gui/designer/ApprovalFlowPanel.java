/*
 * Lays out and paints an approval-flow block in a workflow designer: a stack of WorkflowChain
 * rows, each placed left to right, joined by connector lines. The constructor builds two rows, a
 * top row holding a GroupHeaderNode and a rejected TransitionNode and a bottom row holding an
 * ArrowConnector, and points the header at the bottom row. layoutContents positions every row
 * through layoutGroup, records each row's top offset and width, then snapshots the rows so the
 * next pass adds only newly appended items to the panel. paint then picks one of four painters.
 * All four read the offsets and widths from the last layout, so layout must run before any paint.
 */
package asi.edms.gui.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.LinkedList;

public class ApprovalFlowPanel extends DesignElementPanel
{
    /**
     * Rows in top-to-bottom order; the constructor puts topRow first and bottomRow last, and the
     * painters treat the last entry as the bottom row.
     */
    private  LinkedList rows;
    /**
     * Clones of the rows taken at the end of each layout; layoutGroup adds to the panel only items
     * not found in the matching snapshot.
     */
    private LinkedList rowSnapshots;
    private WorkflowChain bottomRow;
    private WorkflowChain topRow;
    private ArrowConnector bottomNode;
    private Color baseColor;
    /**
     * Width of each row from the last layout; each row's horizontal connector starts at this x.
     */
    private int[] columnWidths;
    /**
     * Top of each row from the last layout, counted from 0 although rows are placed from y 10; a
     * row's connector line sits at its offset plus 45.
     */
    private int[] rowOffsets;
    /**
     * When true, paint uses the highlight-colored painter ahead of every other mode.
     */
    private boolean approvedMode = false;
    /**
     * These four flags only choose segment colors in paintApproved, through ShapeDrawer.pickColor.
     */
    private boolean inactiveHighlight = false;
    private boolean lineHighlight = false;
    private boolean activeHighlight = false;
    private boolean labelHighlight = false;
    /**
     * Starts true, so paintFlow is used until setFixedLayout(false) lets drawMode choose.
     */
    private boolean fixedLayout = true;
    /**
     * 0 selects paintPlain and any other value selects paintCompact, but only when neither
     * approvedMode nor fixedLayout is set.
     */
    private int drawMode = 0;

    public ApprovalFlowPanel(WorkflowDesignPanel owner, WorkflowChain designObject, Color baseColor)
    {
        // The lighter shade becomes both the panel background and the color passed to every node
        // panel created here.
        this.baseColor = baseColor.brighter();
        setBackground(this.baseColor);
        // Use null layout and reposition all the controls in
        // layoutContents().
        this.designObject = designObject;
        setLayout(null);
        rows = new LinkedList();
        rowSnapshots = new LinkedList();

        // Configure 'reject' row
        topRow = new WorkflowChain(owner);
        // The snapshot is cloned while the row is still empty, so the first layoutContents finds
        // none of the row's items in it and adds them all to the panel.
        rowSnapshots.add(topRow.clone());
        // Configure header controls
        GroupHeaderNode firstNode = new GroupHeaderNode(owner, this.topRow, this.baseColor);
        TransitionNode header = new TransitionNode(owner, this.topRow, this.baseColor);
        // The header keeps a reference back to this panel.
        firstNode.setData(this);
        header.markRejected();
        header.setInitial(true);
        // Add them to the top row
        topRow.add(firstNode);
        topRow.add(header);
        topRow.setRootNode(this);

        // Push the row to the rows list
        rows.add(topRow);

        // Configure 'accepted' row
        bottomRow = new WorkflowChain(owner);
        // Taken before the connector is added, for the same reason as the top row's snapshot.
        rowSnapshots.add(bottomRow.clone());
        bottomNode = new ArrowConnector(owner, bottomRow, this.baseColor);
        bottomNode.setInitial(true);
        // Add the node to the bottom row
        bottomRow.add(bottomNode);
        bottomRow.setRootNode(this);
        // Push the row to the list
        rows.add(bottomRow);
        // Point the connection
        firstNode.setTarget(bottomRow);
    }

    /**
     * Stacks the rows vertically with a 20-pixel gap, starting at y 10, and sizes the panel to the
     * widest row and the total height plus a 10-pixel margin. Example: two rows 30 and 40 high
     * give rowOffsets 0 and 50, rows placed at y 10 and 60, and contentHeight 120.
     */
    public void layoutContents()
    {
        int mx = 0;
        int my = 0;
        int len = rows.size();
        // Both arrays are reallocated on every pass, so their length always matches the current
        // row count.
        rowOffsets = new int[len];
        columnWidths = new int[len];

        // The bottom connector is left as it is only while it is alone in its row and the panel is
        // shown; in every other case it is hidden.
        if(bottomRow.size() <= 1 && isShown())
        {
            ;
        }
        else
            bottomNode.hide();
        Point pos = new Point(0, 10);
        Dimension szGroup;
        for(int i = 0; i < len; i++)
        {
            rowOffsets[i] = my;
            WorkflowChain group;
            WorkflowChain originalGroup = null;
            // A row with no matching snapshot gets a null original, so layoutGroup adds all of its
            // items to the panel.
            int idx = findSourceRow(i);
            group = (WorkflowChain)rows.get(i);
            if(idx != -1)
                originalGroup = (WorkflowChain)rowSnapshots.get(idx);
            szGroup = layoutGroup(pos, group, originalGroup);
            pos.translate(0, 20 + szGroup.height);
            columnWidths[i] = szGroup.width;
            if(szGroup.width > mx)
                mx = szGroup.width;
            my += 20 + szGroup.height;
        }

        // A 10-pixel margin is added to both extents, and the origin is set to the centre of the
        // content area.
        contentHeight = my + 10;
        contentWidth = mx + 10;
        originX = contentWidth / 2;
        originY = contentHeight / 2;
        // Snapshotting after placement means that items appended to a row later are the only ones
        // added to the panel on the next pass.
        snapshotRows();
    }

    /**
     * Places a chain's items left to right starting at pos and returns the total width and the
     * tallest height. Only the first item stays visible, and a GroupHeaderNode first item is also hidden
     * while the panel itself is hidden.
     */
    private Dimension layoutGroup(Point pos, WorkflowChain chain, WorkflowChain original)
    {
        int mx = 0;
        int my = 0;
        Point origin = new Point(pos);
        for(int i = 0; i < chain.size(); i++)
        {
            DesignElementPanel item;
            item = (DesignElementPanel)chain.get(i);
            // An item absent from the previous snapshot is new, so it is added to this panel and
            // the row's first item is repainted.
            if(original == null || original.indexOf(item) == -1)
            {
                add(item);
                repaint();
                ((DesignElementPanel)chain.get(0)).repaint();
            }
            if(i > 0)
            {
                item.hide();
            } else if(item instanceof GroupHeaderNode && !isShown())
            {
                item.hide();
            }

            // Each item is moved down by its gap for placement and back up afterwards, so the next
            // item starts on the original baseline while x advances by the item's width. Example:
            // an AbstractNodeButton that is not shown, 40 wide, reached at (0,10) is placed at
            // (0,30) and the next item starts at (40,10).
            int offs = gapAfter(item);
            origin.translate(0, offs);
            // The item lays out its own contents before its bounds are set from its current width
            // and height.
            item.layoutContents();
            item.setBounds(origin.x, origin.y, item.getWidth(), item.getHeight());
            origin.translate(item.getWidth(), -offs);
            if(item.getHeight() > my)
                my = item.getHeight();
            mx += item.getWidth();
        }

        return new Dimension(mx, my);
    }

    /**
     * Returns the index of the snapshot whose first element is the same object (compared with ==)
     * as the row's first element. The search stops with -1 at the first empty snapshot, so a
     * matching snapshot after it is never reached; -1 is also returned when nothing matches.
     */
    private int findSourceRow(int rowNo)
    {
        WorkflowChain row = (WorkflowChain)rows.get(rowNo);
        DesignElementPanel fromR1 = (DesignElementPanel)row.get(0);
        for(int i = 0; i < rowSnapshots.size(); i++)
        {
            row = (WorkflowChain)rowSnapshots.get(i);
            if(row.size() == 0)
                return -1;
            Object fromR2 = row.get(0);
            if(fromR1 == fromR2)
                return i;
        }

        return -1;
    }

    /**
     * Replaces the snapshot list with a clone of each current row, in the same order as rows.
     */
    private void snapshotRows()
    {
        rowSnapshots = new LinkedList();
        for(int i = 0; i < rows.size(); i++)
        {
            WorkflowChain row = (WorkflowChain)rows.get(i);
            rowSnapshots.add(row.clone());
        }

    }
    
    /**
     * The painter is chosen in priority order: approvedMode, then fixedLayout, then drawMode.
     * Because fixedLayout starts true, paintFlow is used until it is cleared.
     */
    public void paint(Graphics g)
    {
        if(approvedMode)
        {
            paintApproved(g);
            return;
        } else if(fixedLayout)
        {
            paintFlow(g);
            return;
        }
        if(drawMode == 0)
            paintPlain(g);
        else
            paintCompact(g);
    }

    /**
     * Draws the same connectors as paintFlow but colors each segment with ShapeDrawer.pickColor
     * from the highlight flags. The long return paths use longTop, which is on when either the
     * inactive or the active highlight is set. Each row's connector runs at its offset plus 45, so
     * a row at offset 50 has its connector at y 95.
     */
    public void paintApproved(Graphics g)
    {
        boolean longTop = inactiveHighlight | activeHighlight;
        Color onColor = ShapeDrawer.getHighlightColor();
        ShapeDrawer.getDefaultColor();
        Graphics2D g2D = (Graphics2D)g;
        int leftMargin = 45;
        int approvalDepth = rowOffsets.length;
        // yStart and yEnd are the connector heights of the first and last rows; the right-hand
        // vertical spans between them with one pixel of overlap at each end.
        int yStart = rowOffsets[0] + 20 + 25;
        int yEnd = rowOffsets[approvalDepth - 1] + 20 + 25;
        // Draw the left vertical line between rows
        for(int i = 0; i < approvalDepth - 1; i++)
        {
            // Joins each row to the next along the left margin, from 5 pixels below the row's
            // connector height down to the next row's connector.
            ShapeDrawer.fillVerticalLineColor(g2D, leftMargin, rowOffsets[i] + 50, rowOffsets[i + 1] + 20 + 25, ShapeDrawer.pickColor(lineHighlight));
        }

        // Draw horizontal connectors from each row to the right edge
        for(int i = 0; i < approvalDepth - 1; i++)
        {
            // Runs from the row's right end to just inside the panel's right edge; the last row is
            // skipped here and handled below.
            ShapeDrawer.fillHorizontalLineColor(g2D, columnWidths[i], contentWidth - 4, rowOffsets[i] + 20 + 25, ShapeDrawer.pickColor(activeHighlight));
        }

        Color rColor;
        if(isShown())
            rColor = ShapeDrawer.pickColor(activeHighlight);
        else
            rColor = ShapeDrawer.pickColor(inactiveHighlight);
        ShapeDrawer.fillVerticalLineColor(g2D, contentWidth - 5, yStart - 1, yEnd + 1, rColor);
        // When shown, an up arrow and a stub sit at the top of the left margin, and a return path
        // runs down the right edge, across the bottom and into the left margin. When hidden, only
        // a short stub above the first connector leads out to the right edge.
        if(isShown())
        {
            ShapeDrawer.fillUpTriangleAtColor(g2D, leftMargin, 10, onColor);
            ShapeDrawer.fillVerticalLineColor(g2D, leftMargin, 0, 10, onColor);
            // The return path uses the combined highlight only when the bottom row holds more than
            // its initial connector.
            if(bottomRow.size() > 1)
                rColor = ShapeDrawer.pickColor(longTop);
            else
                rColor = ShapeDrawer.pickColor(activeHighlight);
            ShapeDrawer.fillVerticalLineColor(g2D, contentWidth - 5,  contentHeight - 4,  yEnd + 1, rColor);
            ShapeDrawer.fillHorizontalLineColor(g2D, contentWidth - 4, leftMargin - 1, contentHeight - 5, rColor);
            ShapeDrawer.fillVerticalLineColor(g2D, leftMargin, contentHeight - 6, contentHeight, ShapeDrawer.pickColor(longTop));
        } else
        {
            ShapeDrawer.fillVerticalLineColor(g2D, contentWidth - 5, yStart - 10 - 1, yStart - 1, ShapeDrawer.pickColor(longTop));
            ShapeDrawer.fillHorizontalLineColor(g2D, contentWidth - 6, contentWidth, yStart - 10, ShapeDrawer.pickColor(longTop));
        }
        // In a shown panel whose bottom row holds only its connector, a stub runs down the left
        // margin; otherwise the last row gets its own horizontal connector.
        if(bottomRow.size() <= 1 && isShown())
            ShapeDrawer.fillVerticalLineColor(g2D, leftMargin, contentHeight - 10, contentHeight, ShapeDrawer.pickColor(longTop));
        else
        {
            int rw = rows.size() - 1;
            ShapeDrawer.fillHorizontalLineColor(g2D, columnWidths[rw], contentWidth - 4,
                                                rowOffsets[rw] + 20 + 25, ShapeDrawer.pickColor(inactiveHighlight));
        }
        g2D.setColor(ShapeDrawer.pickColor(lineHighlight));
        // The label baseline is the second row's top offset, so at least two rows must exist; the
        // constructor creates two.
        g2D.drawString("Approved", leftMargin + 4, rowOffsets[1]);
        Color base = ShapeDrawer.pickColor(labelHighlight);
        g2D.setColor(base);
    }

    /**
     * Draws the connectors in the default color: a left vertical between consecutive rows, a
     * horizontal from each row except the last to the right edge, and a right vertical from the
     * first row's connector to the last one's. The shown and hidden branches and the last-row rule
     * follow paintApproved, except that here the hidden branch's right vertical runs all the way
     * down to the last row.
     */
    public void paintFlow(Graphics g)
    {
        Graphics2D g2D = (Graphics2D)g;
        int leftMargin = 45;
        int approvalDepth = rowOffsets.length;
        int yStart = rowOffsets[0] + 20 + 25;
        int yEnd = rowOffsets[approvalDepth - 1] + 20 + 25;

        for(int i = 0; i < approvalDepth - 1; i++)
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, rowOffsets[i] + 50, rowOffsets[i + 1] + 20 + 25);

        for(int i = 0; i < approvalDepth - 1; i++)
            ShapeDrawer.fillHorizontalLine(g2D, columnWidths[i], contentWidth - 4, rowOffsets[i] + 20 + 25);

        ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, yStart - 1, yEnd + 1);
        if(isShown())
        {
            ShapeDrawer.fillUpTriangleAt(g2D, leftMargin, 10);
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, 0, 10);
            ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, contentHeight - 4, yEnd + 1);
            ShapeDrawer.fillHorizontalLine(g2D, contentWidth - 4, leftMargin - 1, contentHeight - 5);
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, contentHeight - 6, contentHeight);
        } else
        {
            ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, yStart - 10 - 1, yEnd + 1);
            ShapeDrawer.fillHorizontalLine(g2D, contentWidth - 6, contentWidth, yStart - 10);
        }
        if(bottomRow.size() <= 1 && isShown())
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, contentHeight - 10, contentHeight);
        else
        {
            int rw = rows.size() - 1;
            ShapeDrawer.fillHorizontalLine(g2D, columnWidths[rw], contentWidth - 4, rowOffsets[rw] + 20 + 25);
        }
        g2D.drawString("Approved", leftMargin + 4, rowOffsets[1]);
    }

    /**
     * Variant without the per-row horizontal connectors or the right-edge vertical between rows;
     * when shown, the right-edge return path is drawn only if the bottom row holds more than one
     * element.
     */
    public void paintPlain(Graphics g)
    {
        Graphics2D g2D = (Graphics2D)g;
        int leftMargin = 45;
        int approvalDepth = rowOffsets.length;
        int yStart = rowOffsets[0] + 20 + 25;
        int yEnd = rowOffsets[approvalDepth - 1] + 20 + 25;

        for(int i = 0; i < approvalDepth - 1; i++)
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, rowOffsets[i] + 50, rowOffsets[i + 1] + 20 + 25);

        if(isShown())
        {
            ShapeDrawer.fillUpTriangleAt(g2D, leftMargin, 10);
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, 0, 10);
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, contentHeight - 6, contentHeight);
            if(bottomRow.size() > 1)
            {
                ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, contentHeight - 4, yEnd + 1);
                ShapeDrawer.fillHorizontalLine(g2D, contentWidth - 4, leftMargin - 1, contentHeight - 5);
            }
        } else
        {
            ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, yStart - 10 - 1, yEnd + 1);
            ShapeDrawer.fillHorizontalLine(g2D, contentWidth - 6, contentWidth, yStart - 10);
        }
        if(bottomRow.size() <= 1 && isShown())
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, contentHeight - 10, contentHeight);
        else
        {
            int rw = rows.size() - 1;
            ShapeDrawer.fillHorizontalLine(g2D, columnWidths[rw], contentWidth - 4, rowOffsets[rw] + 20 + 25);
        }

        g2D.drawString("Approved", leftMargin + 4, rowOffsets[1]);
    }

    /**
     * Variant that keeps the per-row horizontal connectors but draws the right-edge vertical only
     * when shown, and never draws a connector or stub for the last row.
     */
    public void paintCompact(Graphics g)
    {
        Graphics2D g2D = (Graphics2D)g;
        int leftMargin = 45;
        int approvalDepth = rowOffsets.length;
        int yStart = rowOffsets[0] + 20 + 25;
        int yEnd = rowOffsets[approvalDepth - 1] + 20 + 25;

        for(int i = 0; i < approvalDepth - 1; i++)
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, rowOffsets[i] + 50, rowOffsets[i + 1] + 20 + 25);

        for(int i = 0; i < approvalDepth - 1; i++)
            ShapeDrawer.fillHorizontalLine(g2D, columnWidths[i], contentWidth - 4, rowOffsets[i] + 20 + 25);

        if(isShown())
        {
            ShapeDrawer.fillUpTriangleAt(g2D, leftMargin, 10);
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, 0, 10);
            ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, contentHeight - 4, yEnd + 1);
            ShapeDrawer.fillHorizontalLine(g2D, contentWidth - 4, leftMargin - 1, contentHeight - 5);
            ShapeDrawer.fillVerticalLine(g2D, leftMargin, contentHeight - 6, contentHeight);
            ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, yStart - 1, yEnd + 1);
        } else
        {
            ShapeDrawer.fillVerticalLine(g2D, contentWidth - 5, yStart - 10 - 1, yStart - 1);
            ShapeDrawer.fillHorizontalLine(g2D, contentWidth - 6, contentWidth, yStart - 10);
        }
        g2D.drawString("Approved", leftMargin + 4, rowOffsets[1]);
    }

    /**
     * Passes length to the header node as its value and offset as its offset.
     */
    public void setSpacing(int offset, int length)
    {
        GroupHeaderNode firstNode = getFirstCell();
        firstNode.setValue(length);
        firstNode.setOffset(offset);
    }

    public void setFirstValue(int value)
    {
        GroupHeaderNode firstNode = getFirstCell();
        firstNode.setValue(value);
    }

    public void setFirstLabel(String labelText)
    {
        GroupHeaderNode firstNode = getFirstCell();
        firstNode.setLabelText(labelText);
    }

    /**
     * Returns null instead of throwing if the top row is empty or its first element is not a
     * GroupHeaderNode. The setters below then throw NullPointerException.
     */
    public GroupHeaderNode getFirstCell()
    {
        GroupHeaderNode firstNode = null;
        try
        {
            firstNode = (GroupHeaderNode)((WorkflowChain)rows.get(0)).get(0);
        }
        catch(Exception ex) {}
        return firstNode;
    }

    public WorkflowChain getBottomRow()
    {
        return bottomRow;
    }

    public WorkflowChain getTopRow()
    {
        return topRow;
    }

    /**
     * Index 0 of the bottom row is where the constructor puts the ArrowConnector; any other type
     * at that index leaves the value unused.
     */
    public void setBottomValue(int value)
    {
        Object rcv = bottomRow.get(0);
        if(rcv instanceof ArrowConnector)
        {
            ArrowConnector pa = (ArrowConnector)rcv;
            pa.setValue(value);
        }
    }

    /**
     * Index 1 of the top row is where the constructor puts the TransitionNode; any other type at
     * that index leaves the value unused.
     */
    public void setTopValue(int value)
    {
        Object rcv = topRow.get(1);
        if(rcv instanceof TransitionNode)
        {
            TransitionNode pa = (TransitionNode)rcv;
            pa.setValue(value);
        }
    }

    /**
     * Vertical gap used by layoutGroup: 10 for StepNode and WorkflowNode; for AbstractNodeButton,
     * 10 when shown and 20 when not; 0 for anything else. The checks run in this order, so the
     * first matching type decides.
     */
    public int gapAfter(DesignElementPanel panel)
    {
        int adj = 0;
        if(panel instanceof StepNode)
            adj = 10;
        else if(panel instanceof WorkflowNode)
            adj = 10;
        else if(panel instanceof AbstractNodeButton)
            if(panel.isShown())
                adj = 10;
            else
                adj = 20;
        return adj;
    }

    public void setFixedLayout(boolean fl)
    {
        fixedLayout = fl;
    }

    public boolean isFreeLayout()
    {
        return !fixedLayout;
    }

    public void setDrawMode(int drawMode)
    {
        this.drawMode = drawMode;
    }
}
