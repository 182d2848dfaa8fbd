/*
 * A graph edge with a filled arrow at its target end and two flags whose combination sets its
 * label.
 */
package asi.edms.gui.designer;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * A link between two steps; a link leaving a decision is its approve or its reject path.
 */
public class MyEdge extends DefaultEdge
{
    private boolean approve = true;
    private boolean decisionSource = false;

    public MyEdge()
    {
        super(null);
        GraphConstants.setLineEnd(getAttributes(), GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(getAttributes(), true);
    }

    public boolean isApprove()
    {
        return approve;
    }

    public void setApprove(boolean approve)
    {
        this.approve = approve;
        // Only an edge leaving a decision gets an Approve or Reject label; any other edge has its
        // user object cleared, so no text shows.
        setUserObject(decisionSource ? (approve ? "Approve" : "Reject") : null);
    }

    public boolean isDecisionSource()
    {
        return decisionSource;
    }

    public void setDecisionSource(boolean decisionSource)
    {
        this.decisionSource = decisionSource;
        // Reapplies the label with the stored approve flag, so the two setters may be called in
        // either order.
        setApprove(approve);
    }
}
