/*
 * Spreads the selected MyCell cells evenly along the x axis: they are sorted by horizontal center,
 * the leftmost and rightmost stay in place, and each inner cell moves so the gaps between centers
 * are equal. Only x changes; each cell keeps its y, width and height, and all new bounds reach the
 * graph's layout cache in one edit call.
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

class EvenSpaceHorizontalAction
    extends EditorAction
{

    public void perform()
    {
        Object selections[] = graph.getSelectionCells();
        SortedSet rects = new TreeSet(new Comparator()
        {

            // Never returns 0, so cells with equal center x are all kept in the TreeSet instead of
            // being dropped as duplicates; a non-cell first argument counts as smaller.
            public int compare(Object arg0, Object arg1)
            {
                if((arg0 instanceof DefaultGraphCell) && (arg1 instanceof DefaultGraphCell))
                {
                    DefaultGraphCell cell = (DefaultGraphCell) arg0;
                    DefaultGraphCell cell1 = (DefaultGraphCell) arg1;
                    Rectangle2D rect1;
                    rect1 = GraphConstants.getBounds(cell.getAttributes());
                    Rectangle2D rect2;
                    rect2 = GraphConstants.getBounds(cell1.getAttributes());
                    if(rect1.getCenterX() < rect2.getCenterX())
                        return -1;
                    else
                        return 1;
                } else
                {
                    return -1;
                }
            }

        }
);
        for(int i = 0; i < selections.length; i++)
        {
            if(selections[i] instanceof MyCell)
                rects.add((MyCell) selections[i]);
        }

        int rectsSize = rects.size();
        // Needs at least three cells, since with two or fewer there is no inner cell. Example:
        // centers 100, 130, 350, 400 give spacing (400 - 100) / 3 = 100, moving the inner centers
        // to 200 and 300.
        if(rectsSize > 2)
        {
            int rectIdx = 0;
            Rectangle2D rect;
            rect = GraphConstants.getBounds(((DefaultGraphCell) rects.first()).getAttributes());
            double newPosition = rect.getCenterX();
            rect = GraphConstants.getBounds(((DefaultGraphCell) rects.last()).getAttributes());

            double spacing = (rect.getCenterX() - newPosition) / (double)(rects.size() - 1);
            HashMap attributes = new HashMap();
            for(Iterator iter = rects.iterator(); iter.hasNext();)
            {
                rectIdx++;
                DefaultGraphCell cell = (DefaultGraphCell) iter.next();
                if(rectIdx != 1 && rectIdx != rectsSize)
                {
                    newPosition += spacing;
                    rect = GraphConstants.getBounds(cell.getAttributes());
                    Rectangle2D rectClone = (Rectangle2D) rect.clone();
                    // setFrame takes the left edge, so half the width is subtracted from the
                    // target center.
                    rectClone.setFrame(newPosition - rect.getWidth() / 2D, rect.getY(), rect.getWidth(), rect.getHeight());
                    Map cellAttributes = new HashMap();
                    cellAttributes.put("bounds", rectClone);
                    attributes.put(cell, cellAttributes);
                }
            }
            graph.getGraphLayoutCache().edit(attributes);

        }
    }

    /**
     * Enabled for any non-empty selection, though perform changes nothing unless at least three
     * MyCell cells are selected.
     */
    public boolean canPerform()
    {
        return !graph.isSelectionEmpty();
    }

    EvenSpaceHorizontalAction(GraphEditorActions owner, String x0, JGraph graph)
    {
        super(x0);
        this.owner = owner;
        this.graph = graph;
    }

    private final GraphEditorActions owner;
    private final JGraph graph;

}
