/*
 * Lets JGraph ask each MyCell whether it takes a link end at its port; any other port or parent is
 * accepted.
 */
package asi.edms.gui.designer;

import java.util.List;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;

/**
 * Graph model of a workflow design: a port takes an edge only when its step allows it.
 */
public class MyGraphModel extends DefaultGraphModel
{
    public MyGraphModel()
    {
    }

    public MyGraphModel(List roots, AttributeMap attributes)
    {
        super(roots, attributes);
    }

    /**
     * An edge that is not a MyEdge is passed on as null, so the cell judges only by its current
     * links; allowAddOut then accepts only when the cell has no out edge yet.
     */
    public boolean acceptsSource(Object edge, Object port)
    {
        return !(port instanceof DefaultPort) || !(((DefaultPort)port).getParent() instanceof MyCell)
            || ((MyCell)((DefaultPort)port).getParent()).allowAddOut((DefaultPort)port, (edge instanceof MyEdge) ? (MyEdge)edge : null);
    }

    public boolean acceptsTarget(Object edge, Object port)
    {
        return !(port instanceof DefaultPort) || !(((DefaultPort)port).getParent() instanceof MyCell)
            || ((MyCell)((DefaultPort)port).getParent()).allowAddIn((DefaultPort)port, (edge instanceof MyEdge) ? (MyEdge)edge : null);
    }
}
