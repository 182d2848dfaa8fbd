/*
 * Works out where an edge attaches to a port's parent cell in a JGraph graph. getLocation handles
 * three cases: a fixed offset attribute, an edge with a stop point, or no edge, which falls back
 * to the parent's centre. For edges, "port magic" moves the attach point so the edge runs straight
 * across when the two cells overlap on one axis, and clamps it to the side of the parent that
 * faces the stop point. computeAnchor and computeCoordinate choose that stop point from both
 * parents' bounds. shouldInvokePortMagic decides per cell class, with the classes looked up by
 * name and cached in static fields.
 */
package asi.edms.gui.designer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;

class SmartPortView extends PortView {

  /**
   * A single renderer is shared by every SmartPortView.
   */
  public static transient PortRenderer renderer = new PortRenderer();


  public SmartPortView(Object o) {
    super(o);
  }


  /**
   * Return the renderer for this view.
   */
  public CellViewRenderer getRenderer() {
    return renderer;
  }
  
  /**
   * Returns the location of this point, possibly offset
   * by some delta of a routing point.
   */
  public Point2D getLocation(EdgeView routingPoint, Point2D stopLocation) {
    CellView parentView = getParentView();
    if (parentView != null) {
      PortView routingPort = null;
      Point2D defLoc = null;
      // The port's offset attribute. When present it overrides the edge-based placement below.
      Point2D fixedPoint = GraphConstants.getOffset(allAttributes);
      if (routingPoint == null && fixedPoint == null) {
        defLoc = getCenterPoint(parentView);
      }
      if (fixedPoint != null) { // Absolute Point defined
        double x = fixedPoint.getX();
        double y = fixedPoint.getY();
        // Offsets with both coordinates in 0..1 are fractions of the parent bounds. For example,
        // (0.5, 1) on bounds x=10, w=100, y=20, h=40 gives (60, 60).
        if (0 <= x && x <= 1 &&
            0 <= y && y <= 1) { // Constrained within Bounds

          Rectangle2D b = parentView.getBounds();
          if (b != null) {
            // Calculate Point in Relative Coordinates
            defLoc = new Point2D.Double(b.getX() + b.getWidth()*x,
                           b.getY() + b.getHeight()*y);
          }

        } else {
          // Relative Location (Fallback Port is Parent Cell)
          Rectangle2D b = parentView.getBounds();
          // Obtain Absolute Flags 
          boolean xAbs = GraphConstants.isAbsoluteX(allAttributes);
          boolean yAbs = GraphConstants.isAbsoluteY(allAttributes);
          // Calculate Point in Absolute Coordinates
          x = (xAbs) ? x : x*(b.getWidth()-1)/1000;
          y = (yAbs) ? y : y*(b.getHeight()-1)/1000;
          // Add Absolute Location of Parent if no local Port exists
          Point2D loc = (routingPort != null) ? routingPort
            .getLocation(routingPoint, stopLocation) :
          new Point2D.Double(b.getX(), b.getY());
          defLoc = new Point2D.Double(loc.getX() + x,
                      loc.getY() + y);

        }
      } else {
        // An edge without a stop location attaches at the parent's centre.
        if (routingPoint != null) {
          if (stopLocation == null)
            return getCenterPoint(parentView);
          Rectangle2D b = parentView.getBounds();
          // Send Port Views for magic check
          SmartPortView absPV = null;
          // The opposite end of the edge must be a SmartPortView, or these casts throw
          // ClassCastException. The opposite port is kept only if it allows port magic itself.
          if (this == routingPoint.getTarget()) {
            if (routingPoint.getSource() != null &&
                ((SmartPortView)routingPoint.getSource())
                .shouldInvokePortMagic(routingPoint))
              absPV = (SmartPortView)routingPoint.getSource();
          } else if (this == routingPoint.getSource()) {
            if (routingPoint.getTarget() != null &&
                ((SmartPortView)routingPoint.getTarget())
                .shouldInvokePortMagic(routingPoint))
              absPV = (SmartPortView)routingPoint.getTarget();
          }
          
            // A stop location is recomputed only for a straight edge with just its two end points.
            // Here absPV always allows magic, so computeAnchor returns non-null.
            if (absPV != null && routingPoint.getPointCount()==2) {
            stopLocation = computeAnchor(absPV, this, routingPoint);
          }
          // Perimeter point of the parent facing stopLocation. Port magic may then adjust it.
          defLoc = parentView.getPerimeterPoint(routingPoint, defLoc,
                          stopLocation);
          // change Point location if the stopLocation is outside of the parentView's area
          if (shouldInvokePortMagic(routingPoint) && stopLocation != null) {
              
              // If the stop point lies inside the parent's horizontal span, its x is taken so the
              // edge runs vertically. Otherwise, if it lies inside the vertical span, its y is
              // taken. The checks below then move the point onto the facing edge. For example,
              // bounds x 100..200, y 50..90 and stop (150, 300) give (150, 90).
              if (stopLocation.getX() >= b.getX() && stopLocation.getX() <= b.getX()+b.getWidth()) {
                  defLoc.setLocation(stopLocation.getX(), defLoc.getY());
              }
              else if (stopLocation.getY() >= b.getY() && stopLocation.getY() <= b.getY()+b.getHeight()) {
                  defLoc.setLocation(defLoc.getX(), stopLocation.getY());
              }

              if (stopLocation.getX() < b.getX()) {
                  defLoc.setLocation(b.getX(), defLoc.getY());
              }
              else if (stopLocation.getX() > b.getX()+b.getWidth()) {
                  defLoc.setLocation(b.getX()+b.getWidth(), defLoc.getY());
              }

              if (stopLocation.getY() < b.getY()) {
                  defLoc.setLocation(defLoc.getX(), b.getY());
              }
              else if (stopLocation.getY() > b.getY()+b.getHeight()) {
                  defLoc.setLocation(defLoc.getX(), b.getY()+b.getHeight());
              }
          }
           
        }
      }
      return defLoc;
    } else
      return null;
  }

    /**
     * Picks one coordinate from two ranges. Overlapping ranges give the midpoint of the overlap:
     * [0,10] and [5,20] give 7.5. Disjoint ranges give the end of the first range that faces the
     * second: [30,40] against [0,10] gives 30, and [0,10] against [30,40] gives 10.
     */
    private static double computeCoordinate(double minX1, double maxX1, double minX2, double maxX2) {

    	double X1 = (minX1 > minX2)? minX1 : minX2;
    	double X2 = (maxX1 > maxX2)? maxX2 : maxX1;
    	
    	double result = 0.0d;
    	
    	// bars are intersecting
    	if (X1 <= X2) {
    		result = (X1 + X2) / 2;
    	}
    	else {
    		result = (minX1 >= maxX2)? minX1 : maxX1;    		
    	}
        return result;
    }
    
    /**
     * pv1 is the opposite port and pv2 is this one. When both allow magic, each axis takes the
     * midpoint of the overlap of the two bounds. When only pv1 does, pv2's centre collapses its
     * range to one point, so the result is that centre clamped into pv1's bounds. When only pv2
     * does, the result is pv1's centre. When neither does, the result is null.
     */
    private static Point2D computeAnchor(SmartPortView pv1, SmartPortView pv2, EdgeView pointView) {

        boolean magic1 = pv1.shouldInvokePortMagic(pointView);
        boolean magic2 = pv2.shouldInvokePortMagic(pointView);
    	Point2D result = null;

        Rectangle2D b1 = pv1.getParentView().getBounds();
        Rectangle2D b2 = pv2.getParentView().getBounds();
        
        if (magic1 && magic2) {
        	result = new Point2D.Double(computeCoordinate(b1.getX(), b1.getX()+b1.getWidth(), 
        			b2.getX(), b2.getX()+b2.getWidth()),
        			computeCoordinate(b1.getY(), b1.getY()+b1.getHeight(),
        					b2.getY(), b2.getY()+b2.getHeight()) );
        	return result;
        }
        if (magic1) {
        	result = new Point2D.Double(computeCoordinate(b1.getX(), b1.getX()+b1.getWidth(), 
        			b2.getX()+b2.getWidth()/2, b2.getX()+b2.getWidth()/2),
        			computeCoordinate(b1.getY(), b1.getY()+b1.getHeight(),
        					b2.getY()+b2.getHeight()/2, b2.getY()+b2.getHeight()/2) );
        	return result;
        }
        if (magic2) {
        	result = new Point2D.Double(b1.getCenterX(), b1.getCenterY()); 
        	return result;
        }
        
    	return result;
    }
    
    /**
     * Cells of class MyCell always allow magic, and Submission and Distribution cells never do.
     * Every other cell, and any parent that is not a ShapeVertexView, defers to PortView.
     */
    protected boolean shouldInvokePortMagic(EdgeView pointView) {
        if (getParentView() instanceof ShapeVertexView) {
            Class cls = ((ShapeVertexView)getParentView()).getCell().getClass();
            if (cls == ((aeClass==null)?(aeClass = loadClass("asi.edms.gui.designer.MyCell")):aeClass))
                return true;
            if (cls == ((submissionClass==null)?(submissionClass = loadClass("asi.edms.gui.designer.Submission")):submissionClass))
                return false;
            if (cls == ((distributionClass==null)?(distributionClass = loadClass("asi.edms.gui.designer.Distribution")):distributionClass))
                return false;
        }
        return super.shouldInvokePortMagic(pointView);
    }

    
    /**
     * A missing class is reported as NoClassDefFoundError, carrying the original message.
     */
    static Class loadClass(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
     }
    
    /**
     * Filled lazily on the first shouldInvokePortMagic call and shared by all instances.
     */
    static Class aeClass;
    static Class submissionClass;
    static Class distributionClass;

}
