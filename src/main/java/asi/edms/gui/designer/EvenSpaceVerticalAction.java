/*
 * Spreads the selected MyCell cells evenly down the y axis: after sorting by vertical center, the
 * top and bottom cells keep their places and each cell between them is moved so consecutive
 * centers are equally far apart. Only y changes, and every moved cell's new bounds are passed
 * together in a single layout cache edit.
 */
package asi.edms.gui.designer;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

class EvenSpaceVerticalAction extends EditorAction
{

    public void perform()
    {
        Object selections[] = graph.getSelectionCells();
        SortedSet rects = new TreeSet(new Comparator() {

            public int compare(Object arg0, Object arg1)
            {
                // Returns -1 or 1 but never 0, so two cells with the same center y both stay in
                // the sorted set.
                if((arg0 instanceof DefaultGraphCell) && (arg1 instanceof DefaultGraphCell))
                {
                    DefaultGraphCell cell = (DefaultGraphCell)arg0;
                    DefaultGraphCell cell1 = (DefaultGraphCell)arg1;
                    Rectangle2D rect1 = GraphConstants.getBounds(cell.getAttributes());
                    Rectangle2D rect2 = GraphConstants.getBounds(cell1.getAttributes());
                    if(rect1.getCenterY() < rect2.getCenterY())
                        return -1;
                    else
                        return 1;
                } else
                {
                    return -1;
                }
            }

        });
        for(int i = 0; i < selections.length; i++)
            if(selections[i] instanceof MyCell)
                rects.add((MyCell)selections[i]);

        int rectsSize = rects.size();
        // Fewer than three cells leave nothing between the ends to move. Example: centers 50, 60,
        // 250 give spacing (250 - 50) / 2 = 100, so the middle cell's center goes to 150.
        if(rectsSize > 2)
        {
            int rectIdx = 0;
            Rectangle2D rect;
            rect = GraphConstants.getBounds(((DefaultGraphCell)rects.first()).getAttributes());
            double newPosition = rect.getCenterY();
            rect = GraphConstants.getBounds(((DefaultGraphCell)rects.last()).getAttributes());
            double spacing = (rect.getCenterY() - newPosition) / (double)(rects.size() - 1);
            HashMap attributes = new HashMap();
            for(Iterator iter = rects.iterator(); iter.hasNext();)
            {
                rectIdx++;
                DefaultGraphCell cell = (DefaultGraphCell)iter.next();
                if(rectIdx != 1 && rectIdx != rectsSize)
                {
                    newPosition += spacing;
                    rect = GraphConstants.getBounds(cell.getAttributes());
                    Rectangle2D rectClone = (Rectangle2D)rect.clone();
                    // The new top edge is the target center minus half the height; x, width and
                    // height are copied unchanged.
                    rectClone.setFrame(rect.getX(), newPosition - rect.getHeight() / 2D, rect.getWidth(), rect.getHeight());
                    Map cellAttributes = new HashMap();
                    cellAttributes.put("bounds", rectClone);
                    attributes.put(cell, cellAttributes);
                }
            }
            graph.getGraphLayoutCache().edit(attributes);

        }
    }

    /**
     * True for any non-empty selection, even one that perform leaves unchanged because it holds
     * fewer than three MyCell cells.
     */
    public boolean canPerform()
    {
        return !graph.isSelectionEmpty();
    }

    private final GraphEditorActions owner;
    private final JGraph graph;

    EvenSpaceVerticalAction(GraphEditorActions owner, String x0, JGraph graph)
    {
    	super(x0);
        this.owner = owner;
        this.graph = graph;
    }
}
