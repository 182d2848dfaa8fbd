/*
 * Walks the top-level cells of a JGraph model once, counting start and end cells and checking each
 * step's links through getAgree, getReject and hasInEdge, which scans the cell's ports. The
 * per-step checks throw during the walk, so they win over the start and end counts, which are
 * tested only after it.
 */
package asi.edms.gui.designer;

import java.util.Iterator;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;

/**
 * Checks a workflow graph: one start and one end step, every step reached by an edge and left by
 * one (a decision by its approve and its reject edge). The first fault is thrown with a message.
 */
public class GraphValidator
{
    public static void validateGraph(JGraph graph, DefaultGraphModel model) throws Exception
    {
        int starts = 0, ends = 0;
        for (int i = 0; i < model.getRootCount(); i++)
        {
            Object root = model.getRootAt(i);
            // Roots that are not steps, such as edges, are skipped.
            if (!(root instanceof MyCell))
                continue;
            MyCell cell = (MyCell)root;
            String name = "\"" + cell + "\"";
            if (cell instanceof Submission)
                starts++;
            else if (cell instanceof Distribution)
                ends++;
            // Only the start step may lack an incoming link; the end step is checked for one but
            // then skipped, as it needs no next step.
            if (!(cell instanceof Submission) && !hasInEdge(cell))
                throw new Exception("The step " + name + " is not reached by any link.");
            if (cell instanceof Distribution)
                continue;
            if (cell.getAgree() == null)
                throw new Exception("The step " + name + " has no next step.");
            if (cell instanceof Decision && cell.getReject() == null)
                throw new Exception("The decision " + name + " needs an approve and a reject link.");
        }
        if (starts != 1)
            throw new Exception("The workflow needs one start step.");
        if (ends != 1)
            throw new Exception("The workflow needs one end step.");
    }

    private static boolean hasInEdge(MyCell cell)
    {
        for (int i = 0; i < cell.getChildCount(); i++)
        {
            if (!(cell.getChildAt(i) instanceof DefaultPort))
                continue;
            for (Iterator it = ((DefaultPort)cell.getChildAt(i)).edges(); it.hasNext();)
            {
                MyEdge edge = (MyEdge)it.next();
                // Each edge is listed at both of its ports, so only edges whose target port
                // belongs to this cell count; a link from A to B counts for B, not for A.
                if (edge.getTarget() != null && cell.isNodeChild((DefaultPort)edge.getTarget()))
                    return true;
            }
        }
        return false;
    }
}
