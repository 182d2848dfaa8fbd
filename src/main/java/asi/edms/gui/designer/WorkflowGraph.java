package asi.edms.gui.designer;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;

/**
 * The designer's graph. While an end of an edge is dragged (connect mode 0 for the source end, 1
 * for the target end, 2 when done), only ports whose step allows the edge can be snapped to.
 */
public class WorkflowGraph extends JGraph
{
    private int connectMode = 2;
    private MyEdge connectEdge = null;

    public WorkflowGraph(GraphModel model, GraphLayoutCache view)
    {
        super(model, view);
    }

    public void setConnectMode(int mode, MyEdge edge)
    {
        connectMode = mode;
        connectEdge = edge;
    }

    /**
     * A null result hides the port, so the drag cannot snap to it. Ports whose parent is not a
     * MyCell are returned unchanged in every mode.
     */
    public PortView getPortViewAt(double x, double y, int tolerance)
    {
        PortView view = super.getPortViewAt(x, y, tolerance);
        if (view == null || connectMode == 2 || !(view.getCell() instanceof DefaultPort))
            return view;
        DefaultPort port = (DefaultPort)view.getCell();
        if (!(port.getParent() instanceof MyCell))
            return view;
        MyCell cell = (MyCell)port.getParent();
        // Mode 0 drags the source end, so the port would gain an outgoing edge. Mode 1 is the only
        // other mode that reaches here, and it asks about an incoming edge.
        boolean allowed = (connectMode == 0) ? cell.allowAddOut(port, connectEdge) : cell.allowAddIn(port, connectEdge);
        return allowed ? view : null;
    }
}
