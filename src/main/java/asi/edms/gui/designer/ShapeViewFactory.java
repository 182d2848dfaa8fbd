/*
 * JGraph view factory that builds ShapeVertexView for vertices, ApprovalEdgeView for edges and
 * SmartPortView for ports.
 */
package asi.edms.gui.designer;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.Edge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class ShapeViewFactory extends DefaultCellViewFactory
{
  protected VertexView createVertexView(Object cell)
  {
    return new ShapeVertexView(cell);
  }

  protected EdgeView createEdgeView(Edge e)
  {
    return new ApprovalEdgeView(e);
  }

  protected PortView createPortView(Port cell)
  {
    // PortView.SIZE is static, so zeroing it here changes the size used by every port view.
    PortView.SIZE = 0;
    return new SmartPortView(cell);
  }
}
