/*
 * Vertex view for JGraph that picks one of four shared renderers from the cell's type id: ellipse,
 * octagon, diamond, or a default that can fill with a gradient. The renderers are static, so one
 * instance of each serves every vertex view. Each shape renderer paints its own outline, then lets
 * VertexRenderer draw the label with border, opacity and selection switched off. Diamond and
 * octagon vertices take their edge attachment points from their renderer's getPerimeterPoint.
 */
package asi.edms.gui.designer;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

public class ShapeVertexView extends VertexView
{
    public ShapeVertexView()
    {
    }

    public ShapeVertexView(Object cell)
    {
        super(cell);
    }

    public CellHandle getHandle(GraphContext context)
    {
        return super.getHandle(context);
    }

    /**
     * The octagon renderer does not override getPerimeterPoint, so it uses the calculation
     * inherited from VertexRenderer.
     */
    public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p)
    {
        if(getRenderer() == diamondRenderer)
            return ((VertexRenderer)getRenderer()).getPerimeterPoint(this, source, p);
        else
        if(getRenderer() == octagonRenderer)
            return ((VertexRenderer)getRenderer()).getPerimeterPoint(this, source, p);
        else
            return super.getPerimeterPoint(edge, source, p);
    }

    /**
     * Type ids 0 and 9 map to the ellipse, 6 and 10 to the octagon, 1, 8 and 11 to the default
     * renderer, and any other id to the diamond. The cast requires the cell to be a MyCell.
     */
    public CellViewRenderer getRenderer()
    {
        switch(((MyCell)getCell()).getTypeId())
        {
        case 0:
        case 9:
            return ellipseRenderer;

        case 6:
        case 10:
            return octagonRenderer;

        case 1:
        case 8:
        case 11:
            // The shared tracker is given this cell's assignments each time the default renderer
            // is requested.
            tracker.setAssignments(((MyCell)getCell()).getSgnmt());
            return renderer;
        }
        return diamondRenderer;
    }

    /**
     * A single instance shared by every ShapeVertexView.
     */
    static AssignmentPanel tracker = new AssignmentPanel();
    /**
     * Fills the whole vertex with the gradient paint when one is set outside preview, then clears
     * opacity so VertexRenderer does not paint a solid background over it; an
     * IllegalArgumentException thrown while painting is caught, and painting ends there.
     */
    protected static CellViewRenderer renderer = new VertexRenderer() {

        public void paint(Graphics g)
        {
            try
            {
                if(gradientColor != null && !preview && super.isOpaque())
                {
                    setOpaque(false);
                    Graphics2D g2 = (Graphics2D)g;
                    g2.setPaint(gradientColor);
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                super.paint(g);
            }
            catch(IllegalArgumentException e) { }
        }


    };
    protected static CellViewRenderer ellipseRenderer = new VertexRenderer() {

        // Grows the label's preferred size by one eighth in width and one half in height to make
        // room for the curved outline; 80 by 20 becomes 90 by 30.
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            d.width += d.width / 8;
            d.height += d.height / 2;
            return d;
        }

        // Returns the point where the line from the ellipse centre toward p meets the outline.
        public Point2D getPerimeterPoint(VertexView vertex, Point2D source, Point2D p)
        {
            Rectangle2D bounds = vertex.getBounds();
            double x = bounds.getX();
            double y = bounds.getY();
            // a and b are the half-axes of the bounds, and (cx, cy) is the centre.
            double a = (bounds.getWidth() + 1.0D) / 2D;
            double b = (bounds.getHeight() + 1.0D) / 2D;
            double cx = x + a;
            double cy = y + b;
            double xPosition = p.getX();
            double yPosition = p.getY();
            double dx = xPosition - cx;
            double dy = yPosition - cy;
            // A vertical line has no slope, so the point lies straight above or below the centre
            // at distance b.
            if(dx == 0.0D)
            {
                return new Point((int)cx, (int)(cy + (b * dy) / Math.abs(dy)));
            } else
            {
                // Intersect the line through the center and p with the ellipse
                double d = dy / dx;
                // Substituting y = d*x + h into the ellipse equation gives a quadratic in x; its
                // two roots are the two crossing points, and the one nearer p is returned.
                // Example: bounds (0, 0, 99, 49) give a = 50, b = 25 and centre (50, 25); for p =
                // (150, 25) the roots are x = 100 and x = 0, and (100, 25) is nearer.
                double h = cy - d * cx;
                double aa = a * a;
                double bb = b * b;
                double aa_dd = aa * d * d;
                double a2 = -2D * cx * (aa_dd + bb);
                double d2 = a2 * a2 - 4D * (aa_dd + bb) * (aa_dd * cx * cx + bb * cx * cx - aa * b * b);
                double root = Math.sqrt(d2);
                double xRoot1 = (-a2 + root) / (2D * (aa_dd + bb));
                double xRoot2 = (-a2 - root) / (2D * (aa_dd + bb));
                double yRoot1 = d * xRoot1 + h;
                double yRoot2 = d * xRoot2 + h;
                double dist1 = Math.pow(xRoot1 - xPosition, 2D) + Math.pow(yRoot1 - yPosition, 2D);
                double dist2 = Math.pow(xRoot2 - xPosition, 2D) + Math.pow(yRoot2 - yPosition, 2D);
                Point2D nearestPoint = null;
                if(dist1 < dist2)
                    nearestPoint = new java.awt.geom.Point2D.Double(xRoot1, yRoot1);
                else
                    nearestPoint = new java.awt.geom.Point2D.Double(xRoot2, yRoot2);
                return nearestPoint;
            }
        }

        public void paint(Graphics g)
        {
            // Fills and outlines an oval inset by the border width, then lets VertexRenderer draw
            // the label with border, opacity and selection off so it adds no rectangle. selected
            // is restored in the finally block and, if set, the oval is redrawn with the selection
            // stroke and highlight color.
            int b = borderWidth;
            Graphics2D g2 = (Graphics2D)g;
            Dimension d = getSize();
            boolean tmp = selected;
            if(super.isOpaque())
            {
                g.setColor(super.getBackground());
                if(gradientColor != null && !preview)
                {
                    setOpaque(false);
                    // When a gradient is set, setPaint replaces the background color just chosen,
                    // so the oval is filled with the gradient.
                    g2.setPaint(gradientColor);
                }
                g.fillOval(b - 1, b - 1, d.width - b, d.height - b);
            }
            if(bordercolor != null)
            {
                g.setColor(bordercolor);
                g2.setStroke(new BasicStroke(b));
                g.drawOval(b - 1, b - 1, d.width - b, d.height - b);
            }
            try
            {
                setBorder(null);
                setOpaque(false);
                selected = false;
                super.paint(g);
            }
            finally
            {
                selected = tmp;
            }
            if(selected)
            {
                g2.setStroke(GraphConstants.SELECTION_STROKE);
                g.setColor(highlightColor);
                g.drawOval(b - 1, b - 1, d.width - b, d.height - b);
            }
        }

    };
    protected static CellViewRenderer diamondRenderer = new VertexRenderer() {

        // Same enlargement as the ellipse: one eighth wider and half again as tall.
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            d.width += d.width / 8;
            d.height += d.height / 2;
            return d;
        }

        // Always returns the top-centre point of the bounds, whatever source and p are; bounds (0,
        // 0, 99, 49) give (50, 0).
        public Point2D getPerimeterPoint(VertexView vertex, Point2D source, Point2D p)
        {
            Rectangle2D bounds = vertex.getBounds();
            double x = bounds.getX();
            double y = bounds.getY();
            double a = (bounds.getWidth() + 1.0D) / 2D;
            double b = (bounds.getHeight() + 1.0D) / 2D;
            return new java.awt.geom.Point2D.Double(x + a, y);
        }

        public void paint(Graphics g)
        {
            int b = borderWidth;
            Graphics2D g2 = (Graphics2D)g;
            Dimension d = getSize();
            boolean tmp = selected;
            // Corners run left, top, right, bottom, each at the midpoint of a side; a 100 by 50
            // vertex with border 1 gets (0,24), (49,0), (99,24) and (49,49).
            int ax[] = new int[4];
            int ay[] = new int[4];
            ax[0] = b - 1;
            ax[1] = (d.width - 1) / 2;
            ax[2] = d.width - b;
            ax[3] = ax[1];
            ay[0] = (d.height - 1) / 2;
            ay[1] = b - 1;
            ay[2] = ay[0];
            ay[3] = d.height - b;
            if(super.isOpaque())
            {
                g.setColor(super.getBackground());
                if(gradientColor != null && !preview)
                {
                    setOpaque(false);
                    g2.setPaint(gradientColor);
                }
                g.fillPolygon(ax, ay, ax.length);
            }
            if(bordercolor != null)
            {
                g.setColor(bordercolor);
                g2.setStroke(new BasicStroke(b));
                g.drawPolygon(ax, ay, ax.length);
            }
            // With border, opacity and selection off, VertexRenderer draws only the label and no
            // rectangular frame over the diamond.
            try
            {
                setBorder(null);
                setOpaque(false);
                selected = false;
                super.paint(g);
            }
            finally
            {
                selected = tmp;
            }
            if(selected)
            {
                g2.setStroke(GraphConstants.SELECTION_STROKE);
                g.setColor(highlightColor);
                g.drawPolygon(ax, ay, ax.length);
            }
        }

    };
    protected static CellViewRenderer octagonRenderer = new VertexRenderer() {

        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            d.width += d.width / 8;
            d.height += d.height / 2;
            return d;
        }

        public void paint(Graphics g)
        {
            int b = borderWidth;
            Graphics2D g2 = (Graphics2D)g;
            Dimension d = getSize();
            boolean tmp = selected;
            // Eight corners cut at 29 and 71 percent of the width and height. They start at the
            // left end of the top edge and run clockwise on screen, and the outer sides are inset
            // by the border width.
            int ax[] = new int[8];
            int ay[] = new int[8];
            ax[0] = (int)((double)d.width * 0.29D);
            ax[1] = (int)((double)d.width * 0.71D);
            ax[2] = d.width - b;
            ax[3] = ax[2];
            ax[4] = (int)((double)d.width * 0.71D);
            ax[5] = (int)((double)d.width * 0.29D);
            ax[6] = b;
            ax[7] = b;
            ay[0] = b;
            ay[1] = b;
            ay[2] = (int)((double)d.height * 0.29D);
            ay[3] = (int)((double)d.height * 0.71D);
            ay[4] = d.height - b;
            ay[5] = ay[4];
            ay[6] = ay[3];
            ay[7] = ay[2];
            if(isOpaque())
            {
                g.setColor(getBackground());
                if(gradientColor != null && !preview)
                {
                    setOpaque(false);
                    g2.setPaint(gradientColor);
                }
                g.fillPolygon(ax, ay, ax.length);
            }
            if(bordercolor != null)
            {
                g.setColor(bordercolor);
                g2.setStroke(new BasicStroke(b));
                g.drawPolygon(ax, ay, ax.length);
            }
            try
            {
                setBorder(null);
                setOpaque(false);
                selected = false;
                super.paint(g);
            }
            finally
            {
                selected = tmp;
            }
            if(selected)
            {
                g2.setStroke(GraphConstants.SELECTION_STROKE);
                g.setColor(highlightColor);
                g.drawPolygon(ax, ay, ax.length);
            }
        }

    };
}
