/*
 * Supplies a JGraph edge view with a shared renderer and a custom handle. The renderer draws the
 * line and end shapes with butt caps and miter joins, then the extra labels and the main label.
 * While an end is snapped, the handle tells the WorkflowGraph which end is moving (0 for source, 1
 * for target) and sets it back to 2 afterwards. When the source end lands on a port whose parent
 * MyCell has type id 7, the edge is flagged as a decision source. Its approve flag is then set
 * from whether that cell's agree value is null; a source on any other MyCell clears the decision
 * flag.
 */
package asi.edms.gui.designer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.tree.TreeNode;

import org.jgraph.JGraph;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.GraphModel;

public class ApprovalEdgeView extends	EdgeView
{
	/**
	 * Caches the renderer for performance. Is static for sharing among all edges
	 * of this type.
	 */
	public static transient EdgeRenderer edgeRenderer = new EdgeRenderer() {

		public void paint(Graphics g) {
	
			// Only leaf views draw shapes and labels; any other view paints just a selection
			// border.
			if (view.isLeaf()) {
			
				if (view.getShape() != null) {
					Graphics2D g2 = (Graphics2D) g;
					g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
							RenderingHints.VALUE_STROKE_PURE);
					
					int CAP_STYLE = BasicStroke.CAP_BUTT;
					
					int JOIN_STYLE = BasicStroke.JOIN_MITER;

					setOpaque(false);
					translateGraphics(g);
					g.setColor(getForeground());

					// A width of zero or less skips the line and end shapes, but the selection
					// outline and labels are still painted.
					if (lineWidth > 0) {
						g2.setStroke(new BasicStroke(lineWidth, CAP_STYLE,
								JOIN_STYLE));
						if (gradientColor != null && !preview)
							g2.setPaint(gradientColor);
						if (view.beginShape != null) {
							if (beginFill)
								g2.fill(view.beginShape);
							g2.draw(view.beginShape);
						}
						if (view.endShape != null) {
							if (endFill)
								g2.fill(view.endShape);
							g2.draw(view.endShape);
						}
						// The dash pattern is applied only after both end shapes are drawn, so
						// arrowheads stay solid and only the line is dashed.
						if (lineDash != null)
							g2.setStroke(new BasicStroke(lineWidth, CAP_STYLE,
									JOIN_STYLE, 10, lineDash, dashOffset));
						if (view.lineShape != null)
							g2.draw(view.lineShape);
					}
					
				if (selected) {
					g2.setStroke(GraphConstants.SELECTION_STROKE);
					g2.setColor(highlightColor);
					if (view.beginShape != null)
						g2.draw(view.beginShape);
					if (view.lineShape != null)
						g2.draw(view.lineShape);
					if (view.endShape != null)
						g2.draw(view.endShape);
				}
				// The stroke is reset to a plain 1-pixel stroke so the selection or dash stroke
				// does not carry over into label painting.
				g2.setStroke(new BasicStroke(1));
			
				g.setFont(extraLabelFont != null ? extraLabelFont : getFont());
				Object[] extraLabels = GraphConstants.getExtraLabels(view
						.getAllAttributes());
				JGraph graph = (JGraph) this.graph.get();
				if (extraLabels != null)
					for (int i = 0; i < extraLabels.length; i++)
						paintLabel(g, graph.convertValueToString(extraLabels[i]),
								getExtraLabelPosition(view, i), !simpleExtraLabels);
				// The main label is left out while this edge's cell is being edited in place.
				if (graph.getEditingCell() != view.getCell()) {
					g.setFont(getFont());
					Object label = graph.convertValueToString(view);
					if (label != null) {
						paintLabel(g, label.toString(),
								getLabelPosition(view), true);
							}
						}
				}
			} else {
				paintSelectionBorder(g);
			}
		}
	};

	/** Constructs a EdgeView for the specified cell. */
	public ApprovalEdgeView(Object cell) {
		super(cell);
	}

	/** Constructs a EdgeView. */
	public ApprovalEdgeView() {
		super();
	}

	public CellViewRenderer getRenderer() {
		return edgeRenderer;
	}

	public CellHandle getHandle(GraphContext context) {
		return new EdgeHandle(this, context) {
			// tell the graph which end is being connected while snapping
			protected boolean snap(boolean source, Point2D fixPoint) {
				if(source)
				{
					((WorkflowGraph)graph).setConnectMode(0, (MyEdge)edge.getCell());
				}else {
					((WorkflowGraph)graph).setConnectMode(1, (MyEdge)edge.getCell());
				}
				// The connect mode must be set before super.snap runs so the graph sees it during
				// snapping, and it is reset to 2 once snapping ends.
				boolean result = super.snap(source, fixPoint);
				((WorkflowGraph)graph).setConnectMode(2, (MyEdge)edge.getCell());
				return result;
			}

			protected ConnectionSet createConnectionSet(EdgeView edge,
					boolean allChanged) {
			
				Object e = edge.getCell();
				GraphModel model = graph.getModel();
				ConnectionSet cs = new ConnectionSet();
				Object sourceCell = null;
				Object targetCell = null;
				
				// The source is taken from the attached port view; when the edge is detached but
				// still has a parent view, the model's current source is used.
				if (edge.getSource() != null)
				{
					sourceCell = edge.getSource().getCell();
				}else {
					if (edge.getSourceParentView() != null)
					{
						sourceCell = model.getSource(e);
					}
				}
				
				if (edge.getTarget() != null)
				{
					targetCell = edge.getTarget().getCell();
				}else {
					if (edge.getTargetParentView() != null)
					{
						targetCell = model.getTarget(e);
					}
				}
				
				if (edge.getTarget() != null)
				{
					targetCell = edge.getTarget().getCell();
				}
				
				// The source is reconnected only on a full change, or when the source end was
				// dragged to a different cell.
				if(allChanged || (sourceCell != model.getSource(e) && source))
				{
					if (sourceCell instanceof DefaultPort)
					{
						TreeNode n = ((DefaultPort)sourceCell).getParent();
						if (n instanceof MyCell )
						{
							MyCell mc = (MyCell)n;
							if(mc.getTypeId() == 7)
							{
								// Flags change only when the edge had no source or the new port
								// belongs to a different cell, so moving between ports of the same
								// cell keeps the existing flags.
								if (model.getSource(e) == null || ((DefaultPort)model.getSource(e)).getParent() != (((DefaultPort)sourceCell).getParent()))
								{
										((MyEdge)e).setDecisionSource(true);
										if(mc.getAgree() == null)
										{
											((MyEdge)e).setApprove(true);
										}else 
										{
											((MyEdge)e).setApprove(false);
										}
								}
							}else
							{
								((MyEdge)e).setDecisionSource(false);
							}
						}
					}
					cs.connect(e, sourceCell, true);
				}
				
				// The target is reconnected only on a full change, or when the target end was
				// dragged to a different cell.
				if(allChanged || (targetCell != model.getTarget(e) && target))
				{
					cs.connect(e, targetCell, false);
				}
				return cs;
			}
		};
	}
}
